package net.mcreator.kagurabachicraft.procedures;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Client side of UpdateSphereTargetsPacket: outlines the bounding box of every entity the server
 * reports as inside the sphere, in purple and through walls.
 */
@EventBusSubscriber(modid = "kagurabachi_craft", value = Dist.CLIENT)
public final class SphereOutlineRenderer {
	/**
	 * Always replaced as a whole and never changed in place. List.copyOf throws on a null element,
	 * so a list holding null ids is rejected here.
	 */
	private static List<Integer> targetIds = List.of();

	private SphereOutlineRenderer() {
	}

	/**
	 * Replaces the whole list; an empty list clears every outline.
	 */
	public static void updateTargetIds(List<Integer> ids) {
		targetIds = ids == null ? List.of() : List.copyOf(ids);
	}

	@SubscribeEvent
	public static void onRenderLevel(RenderLevelStageEvent event) {
		// The event fires once per stage every frame, so without the stage check the boxes would
		// be drawn several times a frame.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || targetIds.isEmpty())
			return;
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null)
			return;
		List<Entity> targets = new ArrayList<>();
		// Ids that the client cannot resolve or whose entity is dead are skipped for this frame
		// only. They stay in the list until the next update.
		for (int id : targetIds) {
			Entity entity = mc.level.getEntity(id);
			if (entity != null && entity.isAlive())
				targets.add(entity);
		}
		// Returning here means the buffer below is only begun when at least one box will be added,
		// so buildOrThrow always has vertices.
		if (targets.isEmpty())
			return;
		PoseStack poseStack = event.getPoseStack();
		Vec3 cam = event.getCamera().getPosition();
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		// Depth testing is off so the outlines show through walls; it is restored below.
		RenderSystem.disableDepthTest();
		RenderSystem.setShader(GameRenderer::getPositionColorShader);
		// DEBUG_LINES draws each pair of vertices as a separate segment, which is why line() adds
		// exactly two vertices.
		BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.POSITION_COLOR);
		Matrix4f m = poseStack.last().pose();
		for (Entity entity : targets) {
			// The box is moved into camera space, since the level pose stack is centred on the camera.
			AABB box = entity.getBoundingBox().move(-cam.x, -cam.y, -cam.z);
			float x0 = (float) box.minX, y0 = (float) box.minY, z0 = (float) box.minZ;
			float x1 = (float) box.maxX, y1 = (float) box.maxY, z1 = (float) box.maxZ;
			// Four bottom edges, four top edges, four vertical edges.
			line(buffer, m, x0, y0, z0, x1, y0, z0);
			line(buffer, m, x1, y0, z0, x1, y0, z1);
			line(buffer, m, x1, y0, z1, x0, y0, z1);
			line(buffer, m, x0, y0, z1, x0, y0, z0);
			line(buffer, m, x0, y1, z0, x1, y1, z0);
			line(buffer, m, x1, y1, z0, x1, y1, z1);
			line(buffer, m, x1, y1, z1, x0, y1, z1);
			line(buffer, m, x0, y1, z1, x0, y1, z0);
			line(buffer, m, x0, y0, z0, x0, y1, z0);
			line(buffer, m, x1, y0, z0, x1, y1, z0);
			line(buffer, m, x1, y0, z1, x1, y1, z1);
			line(buffer, m, x0, y0, z1, x0, y1, z1);
		}
		// One draw call covers every target's twelve edges.
		BufferUploader.drawWithShader(buffer.buildOrThrow());
		// Restored after the draw so the rest of the frame gets back its depth test and unblended
		// drawing.
		RenderSystem.enableDepthTest();
		RenderSystem.disableBlend();
	}

	private static void line(BufferBuilder buffer, Matrix4f m, float x0, float y0, float z0, float x1, float y1, float z1) {
		// The purple of the Raven's Nest highlight (100, 50, 150) at about 80% opacity.
		buffer.addVertex(m, x0, y0, z0).setColor(0.39F, 0.20F, 0.59F, 0.8F);
		buffer.addVertex(m, x1, y1, z1).setColor(0.39F, 0.20F, 0.59F, 0.8F);
	}
}
