package net.mcreator.kagurabachicraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.kagurabachicraft.entity.construct.SuspendedBlockEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Draws the synced block state of a suspended block as a full block centred on the entity.
 */
public class SuspendedBlockRenderer extends EntityRenderer<SuspendedBlockEntity> {
	private final BlockRenderDispatcher blockRenderer;

	public SuspendedBlockRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.blockRenderer = context.getBlockRenderDispatcher();
		// 0.5 block shadow radius, the same whatever block is held.
		this.shadowRadius = 0.5F;
	}

	@Override
	public void render(SuspendedBlockEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		BlockState state = entity.getBlockState();
		// The state may not have arrived yet, or it may be air; neither has a model to draw. The
		// early return also skips the name tag from super.render.
		if (state == null || state.isAir()) {
			return;
		}
		poseStack.pushPose();
		// Block models span 0..1 from their corner, so the corner is moved half a block back on x
		// and z to put the entity position under the block's centre.
		poseStack.translate(-0.5D, 0.0D, -0.5D);
		// The block is lit with the entity's packed light, not the light at its own cell.
		this.blockRenderer.renderSingleBlock(state, poseStack, buffer, packedLight, OverlayTexture.NO_OVERLAY);
		poseStack.popPose();
		super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	@Override
	public ResourceLocation getTextureLocation(SuspendedBlockEntity entity) {
		// Block models sample the blocks atlas, so this matches what renderSingleBlock draws.
		return TextureAtlas.LOCATION_BLOCKS;
	}
}
