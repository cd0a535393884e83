/*
 * Renders each seed by handing a fixed item stack to the item renderer in ground display mode,
 * after rotating it about the vertical axis by its age and scaling it down. It bypasses the model
 * and texture path most entity renderers use.
 */
package net.mcreator.kagurabachicraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.mcreator.kagurabachicraft.entity.sorcery.PineSeedEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Draws the seed as the wheat seeds item, the icon of the Pine Tree seed shot, spinning in flight.
 */
public class PineSeedRenderer extends EntityRenderer<PineSeedEntity> {
	private final ItemRenderer itemRenderer;
	/**
	 * One stack is shared by every seed this renderer draws, and it is only read here.
	 */
	private final ItemStack stack = new ItemStack(Items.WHEAT_SEEDS);

	public PineSeedRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.itemRenderer = context.getItemRenderer();
		// A zero radius means no shadow is drawn under the seed.
		this.shadowRadius = 0.0F;
	}

	@Override
	public void render(PineSeedEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		// The push/pop pair keeps the spin and scale from reaching the base render called
		// afterwards, for instance its name tag.
		poseStack.pushPose();
		// 24 degrees a tick, about one turn a second.
		poseStack.mulPose(Axis.YP.rotationDegrees((entity.tickCount + partialTicks) * 24.0F));
		// This draws the ground-item size at 60 percent.
		poseStack.scale(0.6F, 0.6F, 0.6F);
		// The entity id is passed as the model's random seed, so a given seed entity keeps the
		// same look from frame to frame.
		this.itemRenderer.renderStatic(this.stack, ItemDisplayContext.GROUND, packedLight, OverlayTexture.NO_OVERLAY, poseStack, buffer, entity.level(), entity.getId());
		poseStack.popPose();
		super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	@Override
	public ResourceLocation getTextureLocation(PineSeedEntity entity) {
		// The block atlas only satisfies the base class, since the drawing above goes through the
		// item renderer.
		return TextureAtlas.LOCATION_BLOCKS;
	}
}
