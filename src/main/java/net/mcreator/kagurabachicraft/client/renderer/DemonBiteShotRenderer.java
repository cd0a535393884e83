package net.mcreator.kagurabachicraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.mcreator.kagurabachicraft.client.model.DemonBiteEntityModel;
import net.mcreator.kagurabachicraft.entity.sorcery.DemonBiteShotEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Draws the shot as a flying demon head with its jaws snapping, larger for a big shot.
 */
public class DemonBiteShotRenderer extends EntityRenderer<DemonBiteShotEntity> {
	private static final ResourceLocation TEXTURE = ResourceLocation.parse("kagurabachi_craft:textures/entities/demon_bite.png");
	private final DemonBiteEntityModel<DemonBiteShotEntity> model;

	public DemonBiteShotRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.model = new DemonBiteEntityModel<>(context.bakeLayer(DemonBiteEntityModel.LAYER_LOCATION));
		this.shadowRadius = 0.0F;
	}

	@Override
	public void render(DemonBiteShotEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		poseStack.pushPose();
		// The entity's yaw follows its horizontal motion, so the open mouth (model -Z) leads.
		poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - entityYaw));
		// A big shot is drawn at full size, a normal shot at 55%.
		float scale = entity.isBigShot() ? 1.0F : 0.55F;
		poseStack.scale(-scale, -scale, scale);
		// The head hangs about 18 units below its pivot, so lifting the pivot 0.6 blocks centres
		// it on the entity.
		poseStack.translate(0.0F, -0.6F, 0.0F);
		// Uses the tick count plus the partial tick, so the snapping stays smooth between ticks.
		float age = entity.tickCount + partialTicks;
		// The model is shared by every shot, so the last entity's pose is cleared first.
		this.model.resetPose();
		// Mouth wide open, the jaw snapping half shut about twice a second.
		this.model.applyPose(1.0F, 0.5F + 0.5F * Mth.sin(age * 0.6F));
		this.model.renderToBuffer(poseStack, buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)), packedLight, OverlayTexture.NO_OVERLAY, -1);
		poseStack.popPose();
		// After popPose so the base render is not scaled or flipped.
		super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	@Override
	public ResourceLocation getTextureLocation(DemonBiteShotEntity entity) {
		return TEXTURE;
	}
}
