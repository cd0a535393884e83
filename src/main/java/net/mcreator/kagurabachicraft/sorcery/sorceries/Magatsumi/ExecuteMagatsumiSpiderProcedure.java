/*
 * Runs the Magatsumi spider ability on the server: it aims along the player's view, spawns a
 * spider at the chosen point, and opens a web zone of radius 9 there for 80 ticks. The zone's
 * state lives in the caster's persistent NBT: the active flag, end tick, centre and owner. execute
 * writes that state, tickWeb reads it each tick, and the intent-id handlers move or end it. While
 * the zone is active, it is republished to InteractionEngine under one publisher key. Living
 * targets inside it are marked webbed, slowed, and, if they are players, blocked from acting.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Magatsumi;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationPhenomenonCatalog;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationPhenomenonTracker;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationRuntime;
import net.mcreator.kagurabachicraft.util.player.PlayerActionBlockSource;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 蜘蛛の神楽術
 * 蜘蛛を召喚し、その位置に蜘蛛網の領域を展開する。
 */
public class ExecuteMagatsumiSpiderProcedure {
    // 蜘蛛網 zone を InteractionEngine へ公開するときの publisher key。
    public static final String INTERACTION_PUBLISHER_KEY = "magatsumi_spider_web_zone";
    // 蜘蛛網 zone を識別する intent id。
    private static final String WEB_INTENT_ID = "spider_web_zone";

    /**
     * Convenience overload that casts the unenhanced variant.
     */
    public static void execute(Player player) {
        execute(player, false);
    }

    /**
     * The order of steps matters: return on the client, play the sounds, confirm a ServerLevel,
     * pick a spawn point, spawn the spider, record the zone in NBT, publish it, then apply the
     * first round of effects.
     */
    public static void execute(Player player, boolean isEnhanced) {
        if (player == null)
            return;
        if (player.level().isClientSide())
            return;

        // 【音】蜘蛛の召喚音
        player.level().playSound(null, player.blockPosition(), SoundEvents.SPIDER_AMBIENT, SoundSource.PLAYERS, 1.5f,
                0.6f);
        player.level().playSound(null, player.blockPosition(), SoundEvents.WOOL_PLACE, SoundSource.PLAYERS, 1.0f, 0.5f);

        // The sounds play before this check, but the client side has already returned above, so
        // this only narrows the level type for the spawn and effect calls.
        if (!(player.level() instanceof ServerLevel serverLevel))
            return;

        // 【設定】領域展開パラメータ
        double radius = 9.0;
        // The range limits both the block pick and the entity ray cast, in blocks.
        double range = 40.0;

        // Determine spawn position.
        HitResult blockHit = player.pick(range, 0.0f, false);
        Vec3 targetPos = blockHit.getLocation();

        // Determine target entity via ray casting.
        Vec3 startPos = player.getEyePosition();
        Vec3 lookVec = player.getLookAngle();
        Vec3 endRay = startPos.add(lookVec.scale(range));
        // The player's box is swept along the whole look ray and grown by one block, so any entity
        // the ray could touch lies inside the search box.
        AABB searchBox = player.getBoundingBox().expandTowards(lookVec.scale(range)).inflate(1.0D);

        // The last argument is a squared distance, so a range of 40 becomes 1600. The filter skips
        // spectators, non-living entities and the caster.
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
                player,
                startPos,
                endRay,
                searchBox,
                e -> e instanceof LivingEntity && !e.isSpectator() && e != player,
                range * range);

        Vec3 spawnPos;
        // Spawn priority is a hit living entity first (its feet position), then a hit block face,
        // then the ground under the far end of the ray.
        if (entityHit != null) {
            net.minecraft.world.entity.Entity hitEntity = entityHit.getEntity();
            spawnPos = hitEntity.position();
        } else if (blockHit.getType() == HitResult.Type.BLOCK) {
            // The block hit is lifted 0.1 so the spawn point sits just above the struck surface.
            spawnPos = blockHit.getLocation().add(0, 0.1, 0);
        } else {
            // Fallback: align to ground under max range point.
            spawnPos = startPos.add(lookVec.scale(range));
            BlockPos groundPos = BlockPos.containing(spawnPos);
            int checks = 0;
            // Steps down at most 10 blocks looking for a non-air block. With the ray end at y=70
            // and ground at y=63, it stops after 7 steps.
            while (serverLevel.getBlockState(groundPos).isAir() && checks < 10) {
                groundPos = groundPos.below();
                checks++;
            }
            // If 10 steps find only air, spawnPos stays at the floating ray end.
            if (!serverLevel.getBlockState(groundPos).isAir()) {
                // The block centre plus 0.5 is the top face of a full block, so the spider stands
                // on the ground.
                spawnPos = Vec3.atCenterOf(groundPos).add(0, 0.5, 0);
            }
        }

        // SpiderEntity を生成する
        net.mcreator.kagurabachicraft.entity.sorcery.SpiderEntity spiderEntity =
                new net.mcreator.kagurabachicraft.entity.sorcery.SpiderEntity(
                        serverLevel, spawnPos, player, 80, isEnhanced);
        // The spider receives the caster and the figure 80, which matches the zone's tick length
        // set below.
        serverLevel.addFreshEntity(spiderEntity);

        // 【NBT保存】UUID保存・領域情報保存
        CompoundTag nbt = player.getPersistentData();
        // Stores the spider's UUID so other code can find this spider again by the key.
        nbt.putUUID(SorceryNbtKeys.MAGATSUMI_SPIDER_ENTITY, spiderEntity.getUUID());
        // 【NBT】領域フラグセット・領域情報保存
        nbt.putBoolean(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_ACTIVE, true);
        // tickWeb ends the zone once game time reaches this tick, so the zone lasts exactly 80
        // ticks after the cast.
        nbt.putLong(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_END_TICK, player.level().getGameTime() + 80);
        nbt.putDouble(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_X, spawnPos.x);
        nbt.putDouble(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_Y, spawnPos.y);
        nbt.putDouble(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_Z, spawnPos.z);
        // Records the caster as the web's owner alongside the zone centre.
        nbt.putUUID(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_OWNER, player.getUUID());
        // 蜘蛛網を InteractionEngine へ publish する
        publishWebInteractionObject(player, spawnPos, radius, player.level().getGameTime());

        // 【領域】描画フック
        drawWebPattern(serverLevel, spawnPos, radius);
        drawSpiderEyes(serverLevel, spawnPos, radius);

        // 【領域: 半径9 / 80tick】
        int initialDuration = 80;
        // Applies effects straight away, so targets are caught on the cast tick rather than
        // waiting for the first tickWeb.
        applyWebEffect(player, serverLevel, spawnPos, radius, initialDuration);
    }

    // tick ごとに活動中の zone を再公開し、範囲内の対象へ効果を適用する。期限切れなら zone を片付ける。
    public static void tickWeb(Player player) {
        if (player == null) {
            return;
        }
        if (player.level().isClientSide()) {
            return;
        }
        CompoundTag nbt = player.getPersistentData();
        // With no active zone, any leftover published object under this key is withdrawn on every
        // tick.
        if (!nbt.getBoolean(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_ACTIVE)) {
            InteractionEngine.clearPublishedRuntimeObjects(player, INTERACTION_PUBLISHER_KEY);
            return;
        }
        long endTime = nbt.getLong(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_END_TICK);
        long gameTime = player.level().getGameTime();
        // This check comes after endTime and gameTime are read, but nothing is changed unless the
        // level is a ServerLevel.
        if (!(player.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        Vec3 webCenter = new Vec3(
                nbt.getDouble(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_X),
                nbt.getDouble(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_Y),
                nbt.getDouble(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_Z));
        double radius = 9.0;
        // clearWebZone reads the centre from NBT before it deletes the keys. The removals that
        // follow repeat the ones it already made.
        if (gameTime >= endTime) {
            clearWebZone(player);
            nbt.remove(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_ACTIVE);
            nbt.remove(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_END_TICK);
            nbt.remove(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_X);
            nbt.remove(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_Y);
            nbt.remove(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_Z);
            nbt.remove(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_OWNER);
            nbt.remove(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_ENTITY);
            nbt.remove(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_STAND);
            return;
        }
        // The remaining ticks feed the effect duration, so on the last live tick targets are held
        // for only 1 tick. applyWebEffect also caps this at 80.
        int remainingTicks = (int) (endTime - gameTime);
        // Republishing every tick renews the short window that publishWebInteractionObject gives
        // the object.
        publishWebInteractionObject(player, webCenter, radius, gameTime);
        applyWebEffect(player, serverLevel, webCenter, radius, remainingTicks);
    }

    // intent id が蜘蛛網のものなら zone を解除する。
    public static void removeWebZoneByIntentId(LivingEntity owner, String intentId) {
        if (!(owner instanceof Player player)) {
            return;
        }
        // Only the exact web intent id matters. A null, blank or other id leaves the zone alone.
        if (intentId == null || intentId.isBlank() || !WEB_INTENT_ID.equals(intentId)) {
            return;
        }
        clearWebZone(player);
    }

    // intent id が蜘蛛網のものなら zone の center を横方向へずらして再公開する。
    public static void redirectWebZoneByIntentId(LivingEntity owner,
                                                 String intentId,
                                                 net.mcreator.kagurabachicraft.combat.interaction.InteractionSceneSpec sceneSpec,
                                                 int sign,
                                                 double strength) {
        if (!(owner instanceof Player player)) {
            return;
        }
        if (intentId == null || intentId.isBlank() || !WEB_INTENT_ID.equals(intentId)) {
            return;
        }
        CompoundTag nbt = player.getPersistentData();
        if (!nbt.getBoolean(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_ACTIVE)) {
            return;
        }
        Vec3 center = new Vec3(
                nbt.getDouble(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_X),
                nbt.getDouble(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_Y),
                nbt.getDouble(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_Z));
        // The scene direction is used when one is given, otherwise the caster's look. A near-zero
        // vector falls back to +Z, so normalize never works on a zero length.
        Vec3 baseDirection = sceneSpec != null ? sceneSpec.direction() : player.getLookAngle();
        if (baseDirection.lengthSqr() <= 1.0E-6D) {
            baseDirection = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            baseDirection = baseDirection.normalize();
        }
        // The direction is flattened to the horizontal plane, so the shift never moves the zone up
        // or down. A straight-up or straight-down direction also falls back to +Z.
        Vec3 horizontal = new Vec3(baseDirection.x, 0.0D, baseDirection.z);
        if (horizontal.lengthSqr() <= 1.0E-6D) {
            horizontal = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            horizontal = horizontal.normalize();
        }
        // This rotates the horizontal direction 90 degrees: facing (0,0,1) gives (-1,0,0), and
        // sign picks which side. A sign of 0 gives a zero vector and no shift.
        Vec3 side = new Vec3(-horizontal.z, 0.0D, horizontal.x).normalize().scale(sign);
        double radius = 9.0D;
        // The base offset is max(1.5, 9*0.35) = 3.15 blocks, times max(0.35, strength). A strength
        // of 1.0 moves the zone 3.15 blocks. A strength of 0.2 is raised to 0.35, which gives
        // about 1.10 blocks.
        Vec3 shiftedCenter = center.add(side.scale(Math.max(1.5D, radius * 0.35D) * Math.max(0.35D, strength)));
        // Writing the new centre back to NBT makes later tickWeb calls apply effects around the
        // shifted spot, not just the published object.
        nbt.putDouble(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_X, shiftedCenter.x);
        nbt.putDouble(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_Y, shiftedCenter.y);
        nbt.putDouble(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_Z, shiftedCenter.z);
        publishWebInteractionObject(player, shiftedCenter, radius, player.level().getGameTime());
    }

    // publisher と既存 mob effect も含めて zone を片付ける。
    private static void clearWebZone(Player player) {
        if (player == null) {
            return;
        }
        if (player.level() instanceof ServerLevel serverLevel) {
            Vec3 center = new Vec3(
                    player.getPersistentData().getDouble(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_X),
                    player.getPersistentData().getDouble(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_Y),
                    player.getPersistentData().getDouble(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_Z));
            // The centre must be read here, before the NBT keys below are removed. Otherwise it
            // would read as the origin.
            clearWebbedEffectsInArea(serverLevel, center, 9.0D);
        }
        InteractionEngine.clearPublishedRuntimeObjects(player, INTERACTION_PUBLISHER_KEY);
        CompoundTag nbt = player.getPersistentData();
        nbt.remove(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_ACTIVE);
        nbt.remove(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_END_TICK);
        nbt.remove(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_X);
        nbt.remove(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_Y);
        nbt.remove(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_Z);
        nbt.remove(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_OWNER);
        nbt.remove(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_ENTITY);
        nbt.remove(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_STAND);
    }

    // 蜘蛛網 zone を interaction object として共有 runtime 側へ公開する。
    private static void publishWebInteractionObject(Player owner, Vec3 center, double radius, long now) {
        if (owner == null || owner.level().isClientSide()) {
            return;
        }
        List<CompoundTag> runtimeObjects = new ArrayList<>();
        runtimeObjects.add(InteractionEngine.buildRuntimeObjectIntent(
                INTERACTION_PUBLISHER_KEY,
                WEB_INTENT_ID,
                "magatsumi_spider_web",
                InteractionProfileId.FIELD_TRAP,
                CombatStyleDetector.detectStyle(owner),
                InteractionIntentShape.field(Math.max(1.8D, radius * 0.65D), Math.max(2.4D, 3.0D)),
                1.05F,
                1.35F,
                0.45F,
                0.0F,
                0.45F,
                0.35F,
                0.30F,
                0.90F,
                0.25F,
                1,
                0.75F,
                net.mcreator.kagurabachicraft.combat.interaction.InteractionSceneType.PIN_IMPACT,
                Set.of(InteractionVerb.FIELD, InteractionVerb.BIND, InteractionVerb.ANCHOR, InteractionVerb.ABSORB),
                center,
                Vec3.ZERO,
                now - 1L,
                now + 4L));
        InteractionEngine.replacePublishedRuntimeObjects(owner, INTERACTION_PUBLISHER_KEY, runtimeObjects);
    }

    // zone 周辺で絡め取り状態の対象から状態と効果を解除する。
    private static void clearWebbedEffectsInArea(ServerLevel level, Vec3 center, double radius) {
        // Clears an axis-aligned box 9 blocks out horizontally and 2 blocks up and down from the
        // centre. This is a square in plan, unlike the circle used when applying effects.
        AABB area = new AABB(center, center).inflate(radius, 2.0D, radius);
        List<LivingEntity> entities = level.getEntitiesOfClass(
                LivingEntity.class,
                area,
                e -> e.isAlive() && !e.isRemoved() && !(e instanceof ArmorStand));
        for (LivingEntity entity : entities) {
            // Only entities carrying the webbed flag are touched. Their slowness and jump effects
            // are removed even if another source granted them.
            if (!entity.getPersistentData().getBoolean(SorceryNbtKeys.MAGATSUMI_WEBBED)) {
                continue;
            }
            entity.getPersistentData().remove(SorceryNbtKeys.MAGATSUMI_WEBBED);
            entity.getPersistentData().remove(SorceryNbtKeys.MAGATSUMI_WEBBED_UNTIL_TICK);
            entity.getPersistentData().remove(SorceryNbtKeys.MAGATSUMI_WEBBED_TRUE_WOUND);
            entity.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
            entity.removeEffect(MobEffects.JUMP);
            if (entity instanceof Player player) {
                // Lifts the action block for players, but only the one placed by the web source.
                PlayerActionFlags.clearAllBlocked(player, PlayerActionBlockSource.MAGATSUMI_WEB);
            }
        }
    }

    /**
     * Marks and slows every eligible living entity in a cylinder of the given radius, from the
     * centre's height up 3 blocks. Both the owner and armor stands are excluded. Because tickWeb
     * calls it each tick, the statuses are refreshed continuously rather than stacking.
     */
    private static void applyWebEffect(Player owner, ServerLevel level, Vec3 center, double radius, int effectDurationTicks) {
        if (effectDurationTicks <= 0) {
            return;
        }
        // The duration never exceeds 80 ticks, whatever the caller passes.
        int duration = Math.min(effectDurationTicks, 80);
        double minY = center.y;
        double maxY = center.y + 3.0D;
        AABB area = new AABB(
                center.x - radius, minY, center.z - radius,
                center.x + radius, maxY, center.z + radius);
        List<LivingEntity> entities = level.getEntitiesOfClass(
                LivingEntity.class,
                area,
                e -> e != owner && e.isAlive() && !e.isRemoved() && !(e instanceof ArmorStand));
        for (LivingEntity entity : entities) {
            // The counter policy is checked first, with the passive stack source. An entity it
            // refuses is skipped before any geometry test.
            if (!MagatsumiCounterPolicy.allowsStackApplication(entity, MagatsumiCounterPolicy.StackSource.PASSIVE)) {
                continue;
            }
            double dx = entity.getX() - center.x;
            double dz = entity.getZ() - center.z;
            // The query box is a square, so this trims it to a circle. An entity at dx=7, dz=7
            // gives 49+49=98 > 81 and is skipped although it lies in the box.
            if (dx * dx + dz * dz > radius * radius) {
                continue;
            }
            AABB entityBox = entity.getBoundingBox();
            // Keeps any entity whose hitbox overlaps the 3-block vertical band at all, even if its
            // feet sit below the centre.
            if (entityBox.maxY < minY || entityBox.minY > maxY) {
                continue;
            }
            // Adaptation can make a target ignore this status under the Magatsumi utility
            // phenomenon id. Such a target gets no flag and no effect.
            if (AdaptationRuntime.shouldIgnoreStatusApplication(
                    entity,
                    "magatsumi_web",
                    AdaptationPhenomenonCatalog.buildPhenomenonId("Magatsumi", net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot.UTILITY))) {
                continue;
            }
            CompoundTag targetNbt = entity.getPersistentData();
            targetNbt.putBoolean(SorceryNbtKeys.MAGATSUMI_WEBBED, true);
            // The webbed-until tick is reset to now + duration on each call. As the remaining
            // ticks fall, it settles on the zone's end tick.
            targetNbt.putLong(SorceryNbtKeys.MAGATSUMI_WEBBED_UNTIL_TICK, entity.level().getGameTime() + duration);
            // The true-wound flag is set only when absent, so an existing value, including false,
            // is kept across refreshes.
            if (!targetNbt.contains(SorceryNbtKeys.MAGATSUMI_WEBBED_TRUE_WOUND)) {
                targetNbt.putBoolean(SorceryNbtKeys.MAGATSUMI_WEBBED_TRUE_WOUND, true);
            }
            if (entity instanceof Player player) {
                // Players are blocked from all actions for the same capped duration, under the web
                // source, so clearWebbedEffectsInArea can release just this block.
                PlayerActionFlags.blockAllForTicks(player, PlayerActionBlockSource.MAGATSUMI_WEB, duration);
                // This records the exposure and the control contact for adaptation, using the same
                // phenomenon id that the ignore check above consults.
                AdaptationRuntime.markStatusExposure(player, "magatsumi_web", entity.level().getGameTime() + duration);
                AdaptationPhenomenonTracker.recordControlContact(player, null, AdaptationPhenomenonCatalog.buildPhenomenonId("Magatsumi", net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot.UTILITY));
            }
            // Amplifier 9 is slowness level 10. Both effects use the capped duration, so they
            // lapse together with the webbed-until tick. Jump boost at amplifier 128 is the jump
            // block that PlayerInputHandler reads for players; any other entity would just jump far
            // higher, so it gets none.
            entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, duration, 9, false, true, true));
            if (entity instanceof Player)
                entity.addEffect(new MobEffectInstance(MobEffects.JUMP, duration, 128, false, false, false));
        }
    }

    private static void drawWebPattern(ServerLevel level, Vec3 center, double radius) {
    }

    private static void drawSpiderEyes(ServerLevel level, Vec3 center, double radius) {
    }

}
