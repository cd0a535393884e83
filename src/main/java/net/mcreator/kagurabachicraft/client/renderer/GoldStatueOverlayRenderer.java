/*
 * Draws a gold-tinted, translucent, full-bright copy of each living entity whose client stability
 * snapshot holds a status id starting with gold_statue, once the world's entities have been
 * rendered. Each frame, onRenderLevel walks the renderable entities and filters them with
 * hasGoldStatueStatus. It passes each match to renderGoldDuplicate, which bakes a fresh player or
 * humanoid model, copies the live renderer model's current pose into it and hands it to
 * renderWorldModel to place and draw. An entity whose renderer is neither a player renderer nor a
 * humanoid mob renderer gets no copy.
 */
package net.mcreator.kagurabachicraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.mcreator.kagurabachicraft.client.ui.ClientStabilityState;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@EventBusSubscriber(value = Dist.CLIENT, modid = "kagurabachi_craft")
public final class GoldStatueOverlayRenderer {
	/**
	 * Passed as the model's vertex colour, so it tints the copy's texture.
	 */
	private static final int GOLD_COLOR = 0xFFF0C86A;
	/**
	 * Passed as the packed light value, so the copy is lit at full brightness wherever it stands.
	 */
	private static final int FULLBRIGHT = 0xF000F0;

	private GoldStatueOverlayRenderer() {
	}

	@SubscribeEvent
	public static void onRenderLevel(RenderLevelStageEvent event) {
		// Only the after-entities stage draws, so the copy is added over the normally rendered
		// body in the same frame.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES)
			return;

		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null)
			return;

		var buffers = mc.renderBuffers().bufferSource();
		PoseStack pose = event.getPoseStack();
		Vec3 cam = event.getCamera().getPosition();

		Player localPlayer = mc.player;
		// In first person, the local player's own copy is skipped so that nothing is drawn around
		// the camera position.
		boolean firstPerson = mc.options.getCameraType() == CameraType.FIRST_PERSON;

		for (Entity entity : mc.level.entitiesForRendering()) {
			if (!(entity instanceof LivingEntity living))
				continue;
			if (!hasGoldStatueStatus(living))
				continue;
			if (firstPerson && localPlayer != null && living.equals(localPlayer))
				continue;

			renderGoldDuplicate(mc, pose, buffers, cam, living);
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void renderGoldDuplicate(Minecraft mc, PoseStack pose, MultiBufferSource buffers, Vec3 cam, LivingEntity living) {
		EntityRenderer<?> renderer = mc.getEntityRenderDispatcher().getRenderer(living);

		if (living instanceof AbstractClientPlayer acp && renderer instanceof PlayerRenderer playerRenderer) {
			// The skin's model type picks the slim or wide player layer, so the copy's arm shape
			// matches the skin texture.
			boolean slim = acp.getSkin().model() == PlayerSkin.Model.SLIM;
			ModelLayerLocation layer = slim ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER;

			PlayerModel duplicate = new PlayerModel(mc.getEntityModels().bakeLayer(layer), slim);
			PlayerModel liveModel = (PlayerModel) playerRenderer.getModel();

			// The renderer's one model holds the pose of whichever entity it drew last, so it is
			// posed for this entity first, as the renderer does, and the copy takes that pose.
			liveModel.riding = acp.isPassenger();
			liveModel.young = acp.isBaby();
			liveModel.crouching = acp.isCrouching();
			// Attack and swim amounts use partial tick 1.0 and setupAnim gets the plain tick count
			// as age, so these poses change per tick rather than per frame.
			liveModel.attackTime = acp.getAttackAnim(1.0F);
			liveModel.swimAmount = acp.getSwimAmount(1.0F);
			liveModel.setupAnim(acp, acp.walkAnimation.position(), acp.walkAnimation.speed(), acp.tickCount, acp.yHeadRot - acp.yBodyRot, acp.getXRot());
			duplicate.head.copyFrom(liveModel.head);
			duplicate.hat.copyFrom(liveModel.hat);
			duplicate.body.copyFrom(liveModel.body);
			duplicate.rightArm.copyFrom(liveModel.rightArm);
			duplicate.leftArm.copyFrom(liveModel.leftArm);
			duplicate.rightLeg.copyFrom(liveModel.rightLeg);
			duplicate.leftLeg.copyFrom(liveModel.leftLeg);
			// The player model's outer-layer parts are copied as well; the humanoid branch below
			// has no such parts to copy.
			duplicate.jacket.copyFrom(liveModel.jacket);
			duplicate.leftSleeve.copyFrom(liveModel.leftSleeve);
			duplicate.rightSleeve.copyFrom(liveModel.rightSleeve);
			duplicate.leftPants.copyFrom(liveModel.leftPants);
			duplicate.rightPants.copyFrom(liveModel.rightPants);
			duplicate.crouching = liveModel.crouching;
			duplicate.riding = liveModel.riding;
			duplicate.young = liveModel.young;
			duplicate.attackTime = liveModel.attackTime;
			duplicate.swimAmount = liveModel.swimAmount;

			// The player's own skin texture is used, so the gold colour tints the skin's colours.
			renderWorldModel(pose, buffers, cam, living, duplicate, acp.getSkin().texture());
			return;
		}

		if (renderer instanceof HumanoidMobRenderer humanoidRenderer && humanoidRenderer.getModel() instanceof HumanoidModel<?> liveModel) {
			// The SAMURA entity type gets the slim player layer; every other humanoid mob gets the
			// wide player layer, whatever model its own renderer uses.
			HumanoidModel duplicate = new HumanoidModel(mc.getEntityModels().bakeLayer(
					living.getType() == KagurabachiCraftModEntities.SAMURA.get() ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER));

			// As above, the shared model is posed for this entity before its pose is copied.
			liveModel.riding = living.isPassenger();
			liveModel.young = living.isBaby();
			liveModel.crouching = living.isCrouching();
			liveModel.attackTime = living.getAttackAnim(1.0F);
			liveModel.swimAmount = living.getSwimAmount(1.0F);
			((HumanoidModel) liveModel).setupAnim(living, living.walkAnimation.position(), living.walkAnimation.speed(), living.tickCount, living.yHeadRot - living.yBodyRot, living.getXRot());
			duplicate.head.copyFrom(liveModel.head);
			duplicate.hat.copyFrom(liveModel.hat);
			duplicate.body.copyFrom(liveModel.body);
			duplicate.rightArm.copyFrom(liveModel.rightArm);
			duplicate.leftArm.copyFrom(liveModel.leftArm);
			duplicate.rightLeg.copyFrom(liveModel.rightLeg);
			duplicate.leftLeg.copyFrom(liveModel.leftLeg);
			duplicate.crouching = liveModel.crouching;
			duplicate.riding = liveModel.riding;
			duplicate.young = liveModel.young;
			duplicate.attackTime = liveModel.attackTime;
			duplicate.swimAmount = liveModel.swimAmount;

			// The texture comes from the mob's own renderer, so the copy carries the mob's normal
			// skin.
			ResourceLocation texture = humanoidRenderer.getTextureLocation(living);
			renderWorldModel(pose, buffers, cam, living, duplicate, texture);
		}
	}

	private static void renderWorldModel(PoseStack pose, MultiBufferSource buffers, Vec3 cam, LivingEntity living,
			HumanoidModel<? extends LivingEntity> model, ResourceLocation texture) {
		pose.pushPose();
		// The event's pose stack is camera-relative, so positions are offset by the camera; an
		// entity at x 10.5 with the camera at x 8.0 is drawn 2.5 blocks along +X.
		pose.translate(
				living.getX() - cam.x,
				living.getY() - cam.y,
				living.getZ() - cam.z);
		// The copy turns with the head's yaw, not the body's, so a turned head rotates the whole
		// copy.
		pose.mulPose(Axis.YP.rotationDegrees(-living.yHeadRot));
		// Entity models are built with Y pointing down; the flip and the 1.5-block shift stand the
		// model upright with its feet at the entity's position.
		pose.mulPose(Axis.XP.rotationDegrees(180.0F));
		pose.translate(0.0D, -1.5D, 0.0D);

		// The translucent render type lets the colour's alpha take effect, and the shared buffer
		// source is not flushed here.
		VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucent(texture));
		model.renderToBuffer(pose, vc, FULLBRIGHT, OverlayTexture.NO_OVERLAY, GOLD_COLOR);

		// Popping restores the event's pose stack for the other renderers in the same stage.
		pose.popPose();
	}

	/**
	 * Returns false for a null entity or one with no client snapshot; otherwise returns true at
	 * the first non-null status id starting with gold_statue, so ids with a suffix, such as
	 * gold_statue_2, also match.
	 */
	public static boolean hasGoldStatueStatus(LivingEntity entity) {
		if (entity == null)
			return false;
		ClientStabilityState.StabilitySnapshot snap = ClientStabilityState.get(entity.getId());
		if (snap == null)
			return false;
		for (String id : snap.orderedStatusIds) {
			if (id != null && id.startsWith("gold_statue")) {
				return true;
			}
		}
		return false;
	}
}
