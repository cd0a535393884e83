package net.mcreator.kagurabachicraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.mcreator.kagurabachicraft.client.model.Modelcigarette;
import net.mcreator.kagurabachicraft.entity.sorcery.SignatureCigaretteAnchorEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Draws the anchor as the cigarette model with the same texture as the debug cigarette, turned to
 * the entity's yaw and pitch.
 */
public class SignatureCigaretteAnchorRenderer extends EntityRenderer<SignatureCigaretteAnchorEntity> {
	/**
	 * Same file as the debug cigarette's texture, so editing it changes the anchor too.
	 */
	private static final ResourceLocation TEXTURE = ResourceLocation.parse("kagurabachi_craft:textures/entities/cigarette.png");
	private final Modelcigarette<SignatureCigaretteAnchorEntity> model;

	public SignatureCigaretteAnchorRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.model = new Modelcigarette<>(context.bakeLayer(Modelcigarette.LAYER_LOCATION));
		// No shadow under the cigarette.
		this.shadowRadius = 0.0F;
	}

	@Override
	public void render(SignatureCigaretteAnchorEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		poseStack.pushPose();
		// 180 minus yaw is the facing turn the living-entity renderers use. entityYaw already
		// arrives interpolated for this frame.
		poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - entityYaw));
		// Pitch is interpolated by hand from last tick's xRotO, so the tilt moves smoothly between
		// ticks.
		poseStack.mulPose(Axis.XP.rotationDegrees(Mth.lerp(partialTicks, entity.xRotO, entity.getXRot())));
		// The model lies on the ground line at 24 units, so the usual mob flip and 1.5 block
		// shift bring the tube to the entity position.
		poseStack.scale(-1.0F, -1.0F, 1.0F);
		// -1.501 is the same shift the living-entity renderer uses after its flip; 24 model units
		// are 1.5 blocks.
		poseStack.translate(0.0F, -1.501F, 0.0F);
		// Colour -1 is opaque white, so the texture is drawn untinted. No-cull keeps the thin tube
		// visible from inside and behind.
		this.model.renderToBuffer(poseStack, buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)), packedLight, OverlayTexture.NO_OVERLAY, -1);
		poseStack.popPose();
		// Called after popPose, so the name tag sits at the entity rather than in the turned model
		// space.
		super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	@Override
	public ResourceLocation getTextureLocation(SignatureCigaretteAnchorEntity entity) {
		return TEXTURE;
	}
}
