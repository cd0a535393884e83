/*
 * Renders the daruma entity by drawing a new daruma item stack through the item renderer rather
 * than an entity model. The pose is turned to the entity's yaw and spun end over end only while
 * the entity reports moving. The pose is restored before the base renderer runs.
 */
package net.mcreator.kagurabachicraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.mcreator.kagurabachicraft.entity.sorcery.DarumaEntity;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the daruma as the mod's daruma item: standing still it faces its yaw, in flight it
 * tumbles.
 */
public class DarumaRenderer extends EntityRenderer<DarumaEntity> {
	/**
	 * Taken from the context once and reused every frame.
	 */
	private final ItemRenderer itemRenderer;

	public DarumaRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.itemRenderer = context.getItemRenderer();
		this.shadowRadius = 0.3F;
	}

	@Override
	public void render(DarumaEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		poseStack.pushPose();
		poseStack.mulPose(Axis.YP.rotationDegrees(-entityYaw));
		// isMoving() picks the case. At 30 degrees a tick a full turn takes 12 ticks, and
		// tickCount plus partialTicks keeps the spin smooth between ticks. At rest only the yaw
		// turn applies.
		if (entity.isMoving()) {
			// 30 degrees a tick end over end while thrown.
			poseStack.mulPose(Axis.XP.rotationDegrees((entity.tickCount + partialTicks) * 30.0F));
		}
		// GROUND applies the dropped-item display transform. The entity id is the seed for any
		// random model choice, so the same entity draws the same way every frame.
		this.itemRenderer.renderStatic(new ItemStack(KagurabachiCraftModItems.DARUMA.get()), ItemDisplayContext.GROUND, packedLight, OverlayTexture.NO_OVERLAY, poseStack, buffer,
				entity.level(), entity.getId());
		// Popped before super.render so the base renderer's output is not turned with the item.
		poseStack.popPose();
		super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	@Override
	public ResourceLocation getTextureLocation(DarumaEntity entity) {
		// Item quads come from the block atlas, so that atlas is reported as this entity's
		// texture.
		return TextureAtlas.LOCATION_BLOCKS;
	}
}
