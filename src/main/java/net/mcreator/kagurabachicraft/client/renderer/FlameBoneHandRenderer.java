/*
 * Renders the thrown flame bone hand as the mod's flame bone item instead of an entity model. The
 * pose is turned by yaw, then tilted by a pitch interpolated within the tick, and scaled up before
 * the item is drawn. The pose is restored before the base renderer runs with the world's packed
 * light.
 */
package net.mcreator.kagurabachicraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.mcreator.kagurabachicraft.entity.sorcery.FlameBoneHandEntity;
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
 * Draws the thrown hand as an enlarged flame bone item, turned to the yaw and pitch the entity
 * takes from its velocity, at full brightness.
 */
public class FlameBoneHandRenderer extends EntityRenderer<FlameBoneHandEntity> {
	/**
	 * Taken from the context once and reused for every frame.
	 */
	private final ItemRenderer itemRenderer;

	public FlameBoneHandRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.itemRenderer = context.getItemRenderer();
		this.shadowRadius = 0.0F;
	}

	@Override
	public void render(FlameBoneHandEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		poseStack.pushPose();
		// 180 minus the yaw turns the item toward the entity's heading. The next line tilts it by
		// the pitch, interpolated from xRotO to the current value with partialTicks so the turn
		// stays smooth between ticks.
		poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - entityYaw));
		poseStack.mulPose(Axis.XP.rotationDegrees(-Mth.lerp(partialTicks, entity.xRotO, entity.getXRot())));
		// 1.5 times the size of the item's FIXED display.
		poseStack.scale(1.5F, 1.5F, 1.5F);
		// 0xF000F0 is full block and sky light: the burning bone ignores world lighting.
		this.itemRenderer.renderStatic(new ItemStack(KagurabachiCraftModItems.FLAME_BONE.get()), ItemDisplayContext.FIXED, 0xF000F0, OverlayTexture.NO_OVERLAY, poseStack, buffer,
				entity.level(), entity.getId());
		// Popped before super.render, so whatever the base renderer draws is neither rotated nor
		// scaled. That step uses the world's packedLight, not full brightness.
		poseStack.popPose();
		super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	@Override
	public ResourceLocation getTextureLocation(FlameBoneHandEntity entity) {
		// Item quads come from the block atlas, so that atlas is reported as the texture.
		return TextureAtlas.LOCATION_BLOCKS;
	}
}
