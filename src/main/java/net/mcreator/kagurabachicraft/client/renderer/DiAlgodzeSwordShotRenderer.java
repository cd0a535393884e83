package net.mcreator.kagurabachicraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.mcreator.kagurabachicraft.entity.sorcery.DiAlgodzeSwordShotEntity;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the shot as the golden sword item, point first along the flight direction; a charged shot
 * is drawn larger.
 */
public class DiAlgodzeSwordShotRenderer extends EntityRenderer<DiAlgodzeSwordShotEntity> {
	private final ItemRenderer itemRenderer;

	public DiAlgodzeSwordShotRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.itemRenderer = context.getItemRenderer();
		this.shadowRadius = 0.0F;
	}

	@Override
	public void render(DiAlgodzeSwordShotEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		poseStack.pushPose();
		// The entity sets yaw and pitch from its motion. After the yaw turn -Z is the flight
		// direction; the pitch tilts it, and the last two turns bring the blade, drawn diagonally
		// up and right in the item sprite, onto -Z.
		poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - entityYaw));
		// Pitch is blended between the last and current tick so the blade does not step once a
		// tick.
		poseStack.mulPose(Axis.XP.rotationDegrees(-Mth.lerp(partialTicks, entity.xRotO, entity.getXRot())));
		poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
		poseStack.mulPose(Axis.ZP.rotationDegrees(45.0F));
		// A charged shot is drawn at 1.6 times the size of a normal one.
		float scale = entity.isCharged() ? 1.6F : 1.0F;
		poseStack.scale(scale, scale, scale);
		// FIXED uses the item-frame transform, which has no ground bob or offset; the entity id
		// keeps the model's random variation stable.
		this.itemRenderer.renderStatic(new ItemStack(KagurabachiCraftModItems.DI_ALGODZE_GOLDEN_SWORD.get()), ItemDisplayContext.FIXED, packedLight, OverlayTexture.NO_OVERLAY,
				poseStack, buffer, entity.level(), entity.getId());
		poseStack.popPose();
		// After popPose so the base render is not turned or scaled.
		super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	@Override
	public ResourceLocation getTextureLocation(DiAlgodzeSwordShotEntity entity) {
		// Item models draw from the block atlas.
		return TextureAtlas.LOCATION_BLOCKS;
	}
}
