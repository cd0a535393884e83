/*
 * Handles the utility slot of this sorcery on the server. In Suzaku mode a press spends 300 SE and
 * sets off a burst that damages, burns and knocks back non-allies nearby. Otherwise a press clears
 * leftover zone NBT, and the release picks by hold time between a tap swap (trading places with
 * the living entity nearest the look ray) and a charged swap net (permuting the positions of up to
 * 80 nearby entities, the player included). Each cast checks targets first, then SE, then writes
 * one ready-at tick to both cooldown keys. All moves go through moveEntityForSwap, which snaps
 * living entities onto standable blocks via findSafeCenter.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Tobimune;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.effects.CombatBurningHelper;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentProvider;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class TobimuneUtilityRuntime {
    private TobimuneUtilityRuntime() {
    }

    public static void handle(Player player, Ability.ActivationPhase phase, TobimuneSorcery sorcery) {
        // Only the server resolves casts, because all cast state lives in the player's persistent
        // data there.
        if (player == null || sorcery == null || player.level().isClientSide()) {
            return;
        }

        boolean suzaku = player.getPersistentData().getBoolean(SorceryNbtKeys.TOBIMUNE_SUZAKU_ACTIVE);
        if (suzaku) {
            if (phase == Ability.ActivationPhase.PRESS) {
                // Suzaku fires without any target check, and SE is paid before the cooldown is
                // written, so a failed payment leaves the cooldown untouched.
                if (!consumeUtilitySe(player, sorcery, 300.0)) {
                    return;
                }
                applyUtilityCooldown(player, sorcery, 80, false);
                explodeSuzaku(player);
            }
            return;
        }

        // 按下时清理残留的区域状态，松开时才结算。
        if (phase == Ability.ActivationPhase.PRESS) {
            clearState(player);
            return;
        }

        if (phase != Ability.ActivationPhase.RELEASE) {
            return;
        }

        // Held ticks are clamped to 10, so a charge cast needs the full hold. For example, a start
        // tick of 100 read at tick 115 gives 15, which is clamped to 10 and counts as a charge.
        long heldTicks = getHeldTicks(player, sorcery);
        boolean chargeCast = heldTicks >= 10L;
        if (chargeCast) {
            List<Entity> targets = collectExternalCrowTargets(player);
            // The player is always in the pool, so at least one other entity within 40 blocks is
            // needed. No SE is spent when the count is too low.
            if (targets.size() < 2) {
                return;
            }
            if (!consumeUtilitySe(player, sorcery, 1500.0)) {
                return;
            }
            applyUtilityCooldown(player, sorcery, 240, true);
            executeExternalCrowSwapNet(player, targets);
            return;
        }

        // A shorter hold is a tap swap, which is likewise skipped before payment when nothing is
        // aimed at.
        Entity tapTarget = findTapSwapTarget(player);
        if (tapTarget == null) {
            return;
        }
        if (!consumeUtilitySe(player, sorcery, 300.0)) {
            return;
        }
        applyUtilityCooldown(player, sorcery, 80, false);
        executeTapSwap(player, tapTarget);
    }

    /**
     * ZONE_ACTIVE is written as false rather than removed, while the center and radius keys are
     * deleted.
     */
    public static void clearState(Player player) {
        if (player == null) {
            return;
        }
        CompoundTag nbt = player.getPersistentData();
        nbt.putBoolean(TobimuneNbtKeys.UTILITY_ZONE_ACTIVE, false);
        nbt.remove(TobimuneNbtKeys.UTILITY_ZONE_CENTER_X);
        nbt.remove(TobimuneNbtKeys.UTILITY_ZONE_CENTER_Y);
        nbt.remove(TobimuneNbtKeys.UTILITY_ZONE_CENTER_Z);
        nbt.remove(TobimuneNbtKeys.UTILITY_ZONE_RADIUS);
    }

    /**
     * 兼容清理：若存在残留的区域 NBT，则将其移除。
     */
    public static void clearLegacyZoneStateIfPresent(Player player) {
        if (player == null) {
            return;
        }
        CompoundTag nbt = player.getPersistentData();
        // The active flag is read by value, so the false written by clearState does not match
        // again, and a cleared player is not rewritten on later calls.
        if (nbt.getBoolean(TobimuneNbtKeys.UTILITY_ZONE_ACTIVE)
                || nbt.contains(TobimuneNbtKeys.UTILITY_ZONE_CENTER_X)
                || nbt.contains(TobimuneNbtKeys.UTILITY_ZONE_CENTER_Y)
                || nbt.contains(TobimuneNbtKeys.UTILITY_ZONE_CENTER_Z)
                || nbt.contains(TobimuneNbtKeys.UTILITY_ZONE_RADIUS)) {
            clearState(player);
        }
    }

    /**
     * Mirrors the two non-Suzaku target checks in handle without spending SE or touching
     * cooldowns. It does not look at Suzaku mode or hold time.
     */
    public static boolean hasMeaningfulUtilityTargets(Player player) {
        if (player == null || player.level().isClientSide()) {
            return false;
        }
        return findTapSwapTarget(player) != null || collectExternalCrowTargets(player).size() >= 2;
    }

    private static long getHeldTicks(Player player, TobimuneSorcery sorcery) {
        // A missing start key reads as 0 in CompoundTag, which makes the elapsed time large, so it
        // clamps to a charge.
        long start = player.getPersistentData().getLong(sorcery.getChargeStartTickKey(AbilitySlot.UTILITY));
        // A start tick in the future gives a negative difference, which is floored to 0 and
        // treated as a tap.
        long held = Math.max(0L, player.level().getGameTime() - start);
        return Math.min(held, 10L);
    }

    private static boolean consumeUtilitySe(Player player, TobimuneSorcery sorcery, double cost) {
        // Creative players skip both the balance check and the deduction.
        if (player.isCreative()) {
            return true;
        }
        KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
        if (vars.currentSE < cost) {
            return false;
        }
        sorcery.consumeSE(player, cost);
        return true;
    }

    private static void applyUtilityCooldown(Player player, TobimuneSorcery sorcery, int cooldownTicks, boolean chargeCast) {
        if (player == null || sorcery == null) {
            return;
        }
        // Negative cooldowns are floored to 0. Tap and charge get the same ready tick, so either
        // cast blocks both.
        long readyAt = player.level().getGameTime() + Math.max(0, cooldownTicks);
        CompoundTag nbt = player.getPersistentData();
        nbt.putLong(sorcery.getTapCooldownKey(AbilitySlot.UTILITY), readyAt);
        nbt.putLong(sorcery.getChargeCooldownKey(AbilitySlot.UTILITY), readyAt);
        if (chargeCast) {
            sorcery.clearTapCooldownPreview(player, AbilitySlot.UTILITY);
        } else {
            sorcery.showTapCooldownPreview(player, AbilitySlot.UTILITY);
        }
    }

    // Crow Swap Net：将各目标的位置瞬间互相置换。
    private static void executeExternalCrowSwapNet(Player player, List<Entity> targets) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }

        // Positions are snapshotted before any entity moves, so later moves cannot change the
        // destinations already chosen.
        List<Vec3> sourcePositions = new ArrayList<>(targets.size());
        for (Entity entity : targets) {
            sourcePositions.add(entity.position());
        }
        List<Vec3> destinations = buildSwapDestinations(sourcePositions);

        level.playSound(null, player.blockPosition(), SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.0F);
        level.sendParticles(
                KagurabachiCraftModParticleTypes.CROW_FEATHER.get(),
                player.getX(),
                player.getY() + 1.0,
                player.getZ(),
                13,
                1.2,
                0.9,
                1.2,
                0.08
        );

        // The entity at index i goes to destination i. A removed entity is skipped, and its slot's
        // destination is left empty.
        for (int i = 0; i < targets.size(); i++) {
            Entity entity = targets.get(i);
            if (entity == null || entity.isRemoved()) {
                continue;
            }
            moveEntityForSwap(entity, destinations.get(i));
        }
    }

    private static void executeTapSwap(Player player, Entity target) {
        if (!(player.level() instanceof ServerLevel level) || target == null || target.isRemoved()) {
            return;
        }

        // Both positions are read before either move. The player lands near the target's old spot
        // and the target near the player's.
        Vec3 playerPos = player.position();
        Vec3 targetPos = target.position();
        moveEntityForSwap(player, findSafeCenter(player.level(), targetPos));
        moveEntityForSwap(target, findSafeCenter(target.level(), playerPos));

        // The sound plays at the player's new block position because it runs after the moves.
        level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.2F);
    }

    private static Entity findTapSwapTarget(Player player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return null;
        }
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        double range = 64.0;
        // The search box is 64 blocks out horizontally and max(8, 38.4) = 38.4 blocks vertically.
        AABB search = player.getBoundingBox().inflate(
                range,
                Math.max(8.0, range * 0.60D),
                range
        );
        List<LivingEntity> candidates = level.getEntitiesOfClass(LivingEntity.class, search, living ->
                living != player && living.isAlive() && !living.isRemoved()
        );

        LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;
        for (LivingEntity candidate : candidates) {
            Vec3 center = candidate.getBoundingBox().getCenter();
            Vec3 toTarget = center.subtract(eye);
            // The length of the center's projection onto the look vector. Anything behind the eye
            // or beyond 64 blocks along the ray is rejected.
            double forward = toTarget.dot(look);
            if (forward <= 0.0 || forward > range) {
                continue;
            }
            Vec3 closestRayPoint = eye.add(look.scale(forward));
            double rayDistanceSq = candidate.getBoundingBox().inflate(0.35)
                    .distanceToSqr(closestRayPoint);
            // Keeps candidates whose box, grown by 0.35, lies within 3 blocks (9 squared) of the
            // nearest ray point.
            if (rayDistanceSq > 9.0) {
                continue;
            }
            // Sideways miss outweighs distance. One block off at 20 ahead scores 16 + 20 = 36 and
            // beats a dead-on hit 40 ahead, which scores 40.
            double score = rayDistanceSq * 16.0D + forward;
            if (score < bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        return best;
    }

    // Crow Swap Net：收集周围存活的生物与非生物交互实体（含玩家自身），按距离排序并截取上限。
    private static List<Entity> collectExternalCrowTargets(Player player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return List.of();
        }
        Vec3 center = player.position();
        // The area is a cube reaching 40 blocks from the player's feet in every direction.
        AABB area = new AABB(center, center).inflate(40.0);

        // The set drops duplicates while keeping insertion order. The living query can already
        // hold the player, so the later add only matters when it did not.
        LinkedHashSet<Entity> pool = new LinkedHashSet<>();
        List<LivingEntity> livingTargets = level.getEntitiesOfClass(LivingEntity.class, area,
                living -> living.isAlive() && !living.isRemoved());
        pool.addAll(livingTargets);

        // Adds non-living entities that implement InteractionIntentProvider. Living ones already
        // came in through the first query.
        List<Entity> combatEntities = level.getEntities((Entity) null, area,
                entity -> entity instanceof InteractionIntentProvider
                        && !(entity instanceof LivingEntity)
                        && !entity.isRemoved());
        pool.addAll(combatEntities);
        pool.add(player);

        List<Entity> sorted = new ArrayList<>(pool);
        sorted.sort(Comparator.comparingDouble(entity -> entity.distanceToSqr(center)));
        // The cap works out to 80. Since the list is sorted nearest first, the player, at distance
        // 0, is always kept.
        int cap = Math.max(2, 80);
        if (sorted.size() > cap) {
            return new ArrayList<>(sorted.subList(0, cap));
        }
        return sorted;
    }

    private static List<Vec3> buildSwapDestinations(List<Vec3> sourcePositions) {
        List<Vec3> destinations = new ArrayList<>(sourcePositions);
        // With two entries a direct swap guarantees both move. Shuffling could return the same
        // order.
        if (destinations.size() == 2) {
            Collections.swap(destinations, 0, 1);
            return destinations;
        }

        // Up to six shuffles are tried. A result is rejected only when every position stays put,
        // so some entities may still keep their spot.
        for (int attempt = 0; attempt < 6; attempt++) {
            Collections.shuffle(destinations, ThreadLocalRandom.current());
            if (!isIdentityPermutation(sourcePositions, destinations)) {
                return destinations;
            }
        }

        // 多次打乱仍为恒等映射时，退化为固定偏移以确保真正置换。
        Collections.rotate(destinations, 1);
        return destinations;
    }

    private static boolean isIdentityPermutation(List<Vec3> source, List<Vec3> destinations) {
        // Lists of different size count as not identity. Positions compare by Vec3 value.
        if (source.size() != destinations.size()) {
            return false;
        }
        for (int i = 0; i < source.size(); i++) {
            if (!source.get(i).equals(destinations.get(i))) {
                return false;
            }
        }
        return true;
    }

    private static void moveEntityForSwap(Entity entity, Vec3 destination) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        Vec3 finalDestination = destination;
        // Two feathers mark the departure point before the move.
        level.sendParticles(
                KagurabachiCraftModParticleTypes.CROW_FEATHER.get(),
                entity.getX(),
                entity.getY() + 0.5,
                entity.getZ(),
                2,
                0.2,
                0.2,
                0.2,
                0.04
        );
        // Living entities are snapped to a standable block and teleported with fall reset. Others
        // go to the exact destination.
        if (entity instanceof LivingEntity living) {
            finalDestination = findSafeCenter(living.level(), destination);
            teleportLiving(living, finalDestination);
        } else {
            entity.teleportTo(destination.x, destination.y, destination.z);
        }
        level.sendParticles(
                KagurabachiCraftModParticleTypes.CROW_FEATHER.get(),
                finalDestination.x,
                finalDestination.y + 0.5,
                finalDestination.z,
                3,
                0.2,
                0.25,
                0.2,
                0.04
        );
    }

    private static void explodeSuzaku(Player player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        float multiplier = TobimuneBlackFlamesRuntime.getSuzakuDamageMultiplier(player);
        // The base 8.5 is scaled by the Suzaku multiplier, then passed through DamageHelper.
        float damage = DamageHelper.calculate(player, 8.5F * multiplier);
        double radius = 16.0
                * TobimuneBlackFlamesRuntime.getSuzakuRadiusMultiplier(player);

        // The burst center sits 0.9 above the feet.
        Vec3 center = player.position().add(0.0, 0.9, 0.0);

        level.playSound(null, player.blockPosition(), SoundEvents.DRAGON_FIREBALL_EXPLODE, SoundSource.PLAYERS, 0.8F, 0.9F);
        level.playSound(null, player.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 0.8F, 0.75F);
        level.sendParticles(KagurabachiCraftModParticleTypes.CROW_FEATHER.get(),
                center.x, center.y, center.z, 13, radius * 0.35D, 0.45D, radius * 0.35D, 0.14D);
        level.sendParticles(TobimuneBlackFlamesRuntime.resolveFlameParticle(player),
                center.x, center.y, center.z, 14, radius * 0.35D, 0.35D, radius * 0.35D, 0.12D);

        // With a radius multiplier of 1, the box reaches 16 blocks horizontally and 7.2 blocks
        // vertically from the center.
        AABB hitBox = new AABB(center, center).inflate(radius, radius * 0.45D, radius);
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, hitBox, living ->
                living != player
                        && living.isAlive()
                        && !living.isRemoved()
                        && !TobimuneSorcery.isSuzakuAlly(player, living));

        // Enhanced Suzaku applies the FLAME_BONE tier instead of EMBER, each lasting the tier's
        // duration for 4 seconds.
        var burnTier = TobimuneBlackFlamesRuntime.isEnhancedSuzaku(player)
                ? CombatBurningHelper.BurnTier.FLAME_BONE
                : CombatBurningHelper.BurnTier.EMBER;
        for (LivingEntity target : targets) {
            AttackData.dealDamage(player, target, damage, "Tobimune_utility_suzaku_burst", null);
            CombatBurningHelper.applyBurn(player, target, burnTier,
                    CombatBurningHelper.durationFromSeconds(burnTier, 4), "Tobimune_utility_suzaku_burst");
            Vec3 dir = target.position().subtract(center);
            // A target at the burst center has no usable direction, so it is pushed along +Z
            // instead.
            if (dir.lengthSqr() <= 1.0E-6D) {
                dir = new Vec3(0.0, 0.0, 1.0);
            }
            dir = dir.normalize();
            // The knockback is outward and horizontal at 3.8, plus a fixed 0.25 upward.
            target.push(dir.x * 3.8D, 0.25D, dir.z * 3.8D);
        }
    }

    private static Vec3 findSafeCenter(LevelAccessor level, Vec3 desired) {
        BlockPos base = BlockPos.containing(desired);
        // When dy is 0 both signs probe the base block. After that, each distance tries up before
        // down: +1, -1, up to ±5.
        for (int dy = 0; dy <= 5; dy++) {
            for (int sign : new int[]{1, -1}) {
                BlockPos probe = base.offset(0, dy * sign, 0);
                if (isSafeSpot(level, probe)) {
                    return Vec3.atBottomCenterOf(probe);
                }
            }
        }
        // If no spot within five blocks qualifies, the desired point is returned unchanged.
        return desired;
    }

    private static boolean isSafeSpot(LevelAccessor level, BlockPos pos) {
        // A spot is standable when there is a solid block underneath and collision-free space for
        // both the feet and the head.
        return level.getBlockState(pos.below()).isSolid()
                && level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
                && level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty();
    }

    private static void teleportLiving(LivingEntity entity, Vec3 destination) {
        // Players use the level-aware teleport, keeping their current yaw and pitch.
        if (entity instanceof ServerPlayer serverPlayer) {
            serverPlayer.teleportTo(
                    serverPlayer.serverLevel(),
                    destination.x,
                    destination.y,
                    destination.z,
                    serverPlayer.getYRot(),
                    serverPlayer.getXRot());
        } else {
            entity.teleportTo(destination.x, destination.y, destination.z);
        }
        // Fall distance is reset so height gathered before the swap does not apply on landing.
        entity.fallDistance = 0.0F;
    }
}
