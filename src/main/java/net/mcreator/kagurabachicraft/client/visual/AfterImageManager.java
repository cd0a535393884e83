/*
 * Turns dash and teleport triggers on the client into short-lived ghost copies of an entity and
 * draws them. A teleport spreads snapshots along a line at once. A dash registers a per-entity
 * effect that the level tick handler counts down and samples into snapshots. Both tick and render
 * handlers share one synchronized snapshot list: ticks age and remove entries, and rendering draws
 * the survivors after entities, tinted and faded by the life they have left.
 */
package net.mcreator.kagurabachicraft.client.visual;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.mcreator.kagurabachicraft.network.visual.TriggerAfterImagePacket;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "kagurabachi_craft", value = Dist.CLIENT)
public final class AfterImageManager {
    private static final List<AfterImageSnapshot> SNAPSHOTS = Collections.synchronizedList(new ArrayList<>());
    /**
     * Running dash effects, keyed by entity id. A second trigger for the same entity replaces the
     * earlier effect.
     */
    private static final Map<Integer, ActiveDashEffect> ACTIVE_DASHES = new ConcurrentHashMap<>();
    private static final double BEHIND_OFFSET = 0.1;

    private record ActiveDashEffect(AfterImageConfig config, int ticksRemaining, TriggerAfterImagePacket.TargetMode targetMode) {
    }

    private AfterImageManager() {
    }

    /**
     * Only records the effect. Snapshots come from onLevelTick, so nothing appears before the next
     * client level tick.
     */
    public static void createDashEffect(Entity entity, TriggerAfterImagePacket.TargetMode targetMode, AfterImageConfig config, int duration) {
        if (entity == null)
            return;
        ACTIVE_DASHES.put(entity.getId(), new ActiveDashEffect(config, duration, targetMode));
    }

    public static void createTeleportEffect(Entity entity, TriggerAfterImagePacket.TargetMode targetMode, Vec3 start, Vec3 end, AfterImageConfig config) {
        if (entity == null)
            return;
        // Samples at i/(count-1) starting from i = 1, so the start point is skipped and the end
        // point is included. A count of 4 gives progress 1/3, 2/3 and 1, and a count of 1 or less
        // adds nothing.
        for (int i = 1; i < config.count(); i++) {
            float progress = (float) i / (config.count() - 1);
            Vec3 interpolatedPos = start.lerp(end, progress);
            AfterImageSnapshot snapshot = createSnapshot(entity, targetMode, interpolatedPos, config);
            if (snapshot != null) {
                SNAPSHOTS.add(snapshot);
            }
        }
    }

    public static void createDashEffect(Player player, AfterImageConfig config, int duration) {
        createDashEffect(player, TriggerAfterImagePacket.TargetMode.PLAYER, config, duration);
    }

    public static void createTeleportEffect(Player player, Vec3 start, Vec3 end, AfterImageConfig config) {
        createTeleportEffect(player, TriggerAfterImagePacket.TargetMode.PLAYER, start, end, config);
    }

    public static void stopDashEffect(int entityId) {
        ACTIVE_DASHES.remove(entityId);
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Server levels also raise this event; only client levels age and sample snapshots.
        if (!event.getLevel().isClientSide())
            return;
        // Each tick takes one from every snapshot's life and drops the snapshot at zero, so a life
        // of 20 lasts 20 ticks.
        SNAPSHOTS.removeIf(snapshot -> {
            snapshot.life--;
            return snapshot.life <= 0;
        });
        if (ACTIVE_DASHES.isEmpty() || Minecraft.getInstance().level == null)
            return;
        // Iterates over a copy, so the puts and removes below, and calls to stopDashEffect, change
        // only the live map and not the entries being walked.
        new ConcurrentHashMap<>(ACTIVE_DASHES).forEach((entityId, effect) -> {
            Entity entity = Minecraft.getInstance().level.getEntity(entityId);
            if (entity == null || entity.isRemoved()) {
                ACTIVE_DASHES.remove(entityId);
                return;
            }

            int newTicks = effect.ticksRemaining() - 1;
            // A duration of 3 is stored as 2, then 1, and the effect is removed on the third tick.
            // That final tick still samples, because the removal does not return.
            if (effect.ticksRemaining() != Integer.MAX_VALUE && newTicks <= 0) {
                ACTIVE_DASHES.remove(entityId);
            } else {
                ACTIVE_DASHES.put(entityId, new ActiveDashEffect(effect.config(), newTicks, effect.targetMode()));
            }

            // Sampling follows the entity's own tick count: a frequency of 3 takes a snapshot
            // whenever tickCount is a multiple of 3. A zero or negative frequency becomes 1, which
            // samples every tick.
            if (entity.tickCount % Math.max(1, effect.config().frequency()) == 0) {
                Vec3 snapshotPos = entity.position();
                Vec3 facing = normalizeHorizontal(entity.getLookAngle(), entity.getYRot());
                if (facing.lengthSqr() > 1.0E-6) {
                    snapshotPos = snapshotPos.add(facing.scale(-BEHIND_OFFSET));
                }
                AfterImageSnapshot snapshot = createSnapshot(entity, effect.targetMode(), snapshotPos, effect.config());
                if (snapshot != null) {
                    SNAPSHOTS.add(snapshot);
                }
            }
        });
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || SNAPSHOTS.isEmpty())
            return;
        Minecraft mc = Minecraft.getInstance();
        MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();

        PoseStack poseStack = event.getPoseStack();
        Vec3 cameraPos = event.getCamera().getPosition();
        Player localPlayer = mc.player;
        boolean firstPerson = mc.options.getCameraType() == CameraType.FIRST_PERSON;
        // Packed full block and sky light, so afterimages draw at full brightness whatever the
        // world lighting is.
        int packedLight = 0xF000F0;
        // Iterating a synchronized list needs a manual lock, or concurrent adds and removes could
        // break the loop.
        synchronized (SNAPSHOTS) {
            for (AfterImageSnapshot snapshot : SNAPSHOTS) {
                if (localPlayer != null && snapshot.shouldSkipRender(localPlayer, firstPerson)) {
                    continue;
                }

                poseStack.pushPose();
                poseStack.translate(snapshot.position.x - cameraPos.x,
                        snapshot.position.y - cameraPos.y,
                        snapshot.position.z - cameraPos.z);
                // Turns the model to the captured head yaw and flips it upright, since humanoid
                // model parts have y pointing down. It then offsets by 1.5 blocks so the model's
                // feet land on the snapshot position.
                poseStack.mulPose(Axis.YP.rotationDegrees(-snapshot.yHeadRot));
                poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));
                poseStack.translate(0, -1.5D, 0);
                snapshot.setupModelPose();
                // Opacity fades linearly with remaining life. For example, life 10 of 20 with
                // alpha 0.8 gives 0.4, packed as 102. A tint of (1, 0.5, 0) packs as 255, 127, 0
                // into the ARGB int.
                float fadeAlpha = Mth.clamp((float) snapshot.life / (float) snapshot.maxLife, 0.0F, 1.0F);
                float finalAlpha = snapshot.config.alpha() * fadeAlpha;
                int intAlpha = (int) (finalAlpha * 255.0F);
                int intRed = (int) (snapshot.config.color().x * 255.0D);
                int intGreen = (int) (snapshot.config.color().y * 255.0D);
                int intBlue = (int) (snapshot.config.color().z * 255.0D);
                int packedColor = (intAlpha << 24) | (intRed << 16) | (intGreen << 8) | intBlue;
                RenderType renderType = RenderType.entityTranslucent(snapshot.texture);
                VertexConsumer vertexConsumer = buffer.getBuffer(renderType);
                snapshot.renderModel(poseStack, vertexConsumer, packedLight, packedColor);
                poseStack.popPose();
            }
        }
    }

    @Nullable
    private static AfterImageSnapshot createSnapshot(Entity entity, TriggerAfterImagePacket.TargetMode mode, Vec3 position,
            AfterImageConfig config) {
        // PLAYER mode needs a client player for its skin and model. Other modes take any living
        // entity. Anything else gives no snapshot.
        if (mode == TriggerAfterImagePacket.TargetMode.PLAYER) {
            if (entity instanceof AbstractClientPlayer clientPlayer) {
                return new AfterImageSnapshot(clientPlayer, position, config);
            }
            return null;
        }

        if (entity instanceof LivingEntity livingEntity) {
            return createHumanoidSnapshot(livingEntity, position, config);
        }

        return null;
    }

    @Nullable
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static AfterImageSnapshot createHumanoidSnapshot(LivingEntity entity, Vec3 position, AfterImageConfig config) {
        Minecraft mc = Minecraft.getInstance();
        EntityRenderer<?> renderer = mc.getEntityRenderDispatcher().getRenderer(entity);
        // Only mobs drawn by a HumanoidMobRenderer can be copied, using that renderer's texture.
        if (!(renderer instanceof HumanoidMobRenderer humanoidRenderer)) {
            return null;
        }
        ResourceLocation texture = humanoidRenderer.getTextureLocation(entity);
        // SAMURA entities get the slim-armed layer. A fresh model is baked for each snapshot, so
        // each keeps its own pose flags.
        ModelLayerLocation layer = entity.getType() == KagurabachiCraftModEntities.SAMURA.get()
                ? ModelLayers.PLAYER_SLIM
                : ModelLayers.PLAYER;
        HumanoidModel<LivingEntity> model = new HumanoidModel<>(mc.getEntityModels().bakeLayer(layer));
        return new AfterImageSnapshot(entity, position, config, texture, model);
    }

    /**
     * Flattens a direction onto the ground plane. A nearly vertical vector falls back to the yaw
     * direction at zero pitch.
     */
    private static Vec3 normalizeHorizontal(Vec3 vector, float fallbackYaw) {
        Vec3 horizontal = new Vec3(vector.x, 0.0D, vector.z);
        if (horizontal.lengthSqr() > 1.0E-6) {
            return horizontal.normalize();
        }

        return Vec3.directionFromRotation(0.0F, fallbackYaw);
    }
}
