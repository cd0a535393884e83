package net.mcreator.kagurabachicraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.mcreator.kagurabachicraft.client.model.DemonBiteEntityModel;
import net.mcreator.kagurabachicraft.entity.sorcery.DemonBiteCharmEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws a charm as a small demon head, and a head manifest at full size; the jaw closes over the
 * synced bite ticks.
 */
public class DemonBiteCharmRenderer extends EntityRenderer<DemonBiteCharmEntity> {
	private static final ResourceLocation TEXTURE = ResourceLocation.parse("kagurabachi_craft:textures/entities/demon_bite.png");
	/** Bites start at 6 ticks (see DemonBiteCharmEntity.configureHeadManifest) and count down. */
	private static final float BITE_TICKS = 6.0F;
	private final DemonBiteEntityModel<DemonBiteCharmEntity> model;

	public DemonBiteCharmRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.model = new DemonBiteEntityModel<>(context.bakeLayer(DemonBiteEntityModel.LAYER_LOCATION));
		this.shadowRadius = 0.0F;
	}

	@Override
	public void render(DemonBiteCharmEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		poseStack.pushPose();
		poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - entityYaw));
		// A charm is drawn at 35% size; a manifest head at full size.
		float scale = entity.isHeadManifest() ? 1.0F : 0.35F;
		// Negative x and y flip the model the way a mob model is flipped.
		poseStack.scale(-scale, -scale, scale);
		poseStack.translate(0.0F, -0.6F, 0.0F);
		// The one model serves every charm, so the last entity's pose is cleared first.
		this.model.resetPose();
		// Example: 3 ticks left at half a tick gives 2.5 / 6 ≈ 0.42, so the second pose value is
		// about 0.58.
		int biteTicks = entity.getBiteTicks();
		if (biteTicks > 0) {
			// The jaw starts open and shuts as the counter runs out: 6 ticks left is 0, none left 1.
			this.model.applyPose(1.0F, 1.0F - Math.min(1.0F, (biteTicks - partialTicks) / BITE_TICKS));
		} else {
			// At rest the first pose value is 0.2 of the 1.0 used while biting, and the second is
			// 0.
			this.model.applyPose(0.2F, 0.0F);
		}
		this.model.renderToBuffer(poseStack, buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)), packedLight, OverlayTexture.NO_OVERLAY, -1);
		poseStack.popPose();
		// After popPose so the base render is not scaled or flipped.
		super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	@Override
	public ResourceLocation getTextureLocation(DemonBiteCharmEntity entity) {
		return TEXTURE;
	}
}
