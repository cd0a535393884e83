package net.mcreator.kagurabachicraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.mcreator.kagurabachicraft.client.model.CentipedeEntityModel;
import net.mcreator.kagurabachicraft.entity.sorcery.CentipedeEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the centipede with its segmented model; an enhanced centipede writhes twice as fast.
 */
public class CentipedeEntityRenderer extends EntityRenderer<CentipedeEntity> {
	private static final ResourceLocation TEXTURE = ResourceLocation.parse("kagurabachi_craft:textures/entities/centipede.png");
	private final CentipedeEntityModel<CentipedeEntity> model;

	public CentipedeEntityRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.model = new CentipedeEntityModel<>(context.bakeLayer(CentipedeEntityModel.LAYER_LOCATION));
		this.shadowRadius = 0.4F;
	}

	@Override
	public void render(CentipedeEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		poseStack.pushPose();
		// 180 minus yaw turns the model's front to the entity's heading, as mob renderers do.
		poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - entityYaw));
		// The model is built like a mob model, y pointing down with the ground at 24 units, so it
		// gets the same flip and shift as a mob.
		poseStack.scale(-1.0F, -1.0F, 1.0F);
		// 1.5 blocks is the 24-unit ground line, so the model's feet rest on the entity's
		// position.
		poseStack.translate(0.0F, -1.501F, 0.0F);
		// Only the age drives the animation, so doubling it doubles the writhing speed for an
		// enhanced centipede.
		float age = (entity.tickCount + partialTicks) * (entity.isEnhanced() ? 2.0F : 1.0F);
		// Limb swing and head angles are passed as 0; the model animates from age alone.
		this.model.setupAnim(entity, 0.0F, 0.0F, age, 0.0F, 0.0F);
		this.model.renderToBuffer(poseStack, buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)), packedLight, OverlayTexture.NO_OVERLAY, -1);
		poseStack.popPose();
		// Called after popPose so the base render, such as the name tag, works in untransformed
		// space.
		super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	@Override
	public ResourceLocation getTextureLocation(CentipedeEntity entity) {
		return TEXTURE;
	}
}
