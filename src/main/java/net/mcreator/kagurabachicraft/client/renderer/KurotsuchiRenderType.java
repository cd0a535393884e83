package net.mcreator.kagurabachicraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

/**
 * Render type of the Kurotsuchi black orb: untextured position + colour triangles (the orb
 * renderer emits each sphere quad as two triangles), opaque and drawn from both sides. Extends
 * RenderType only to reach its protected factory and state shards.
 */
public final class KurotsuchiRenderType extends RenderType {
	/**
	 * 1536 is the buffer size in bytes. The two false flags are affectsCrumbling and sortOnUpload,
	 * so the opaque orb gets no crack overlay and its triangles are not depth-sorted.
	 */
	public static final RenderType BLACK_ORB = create("kagurabachi_craft_black_orb", DefaultVertexFormat.POSITION_COLOR,
			VertexFormat.Mode.TRIANGLES, 1536, false, false,
			RenderType.CompositeState.builder().setShaderState(POSITION_COLOR_SHADER).setCullState(NO_CULL).createCompositeState(false));

	/**
	 * Private and not called here; the class only holds BLACK_ORB.
	 */
	private KurotsuchiRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
			boolean sortOnUpload, Runnable setupState, Runnable clearState) {
		super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
	}
}
