/*
 * Runs a held crow-flight ability: a press starts the flight, each held tick drives the player
 * along their look direction, phases them through thin walls and damages or heals nearby entities,
 * and the release slows them down. Flight time comes from a reserve of ticks kept in the player's
 * persistent NBT, clamped to 0–300 and spent one per flight tick. Between flights,
 * tickReserveRegen refills the reserve in steps of 20 once 60 game ticks pass without channeling
 * or spending. Every spend and every channeling tick pushes that refill time 60 ticks ahead.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Tobimune;

import java.util.List;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.effects.CombatBurningHelper;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ExecuteTobimuneSecondaryProcedure {
    private static final double FLIGHT_SPEED = 1.5; // Very fast crow flight
    /**
     * Distance behind the player, along the horizontal look direction, where the feather and flame
     * trail is spawned.
     */
    private static final double TRAIL_OFFSET = 2.5;
    /**
     * Added on every side of the player's hitbox to form the area hit on each flight tick.
     */
    private static final double TRAIL_HIT_RADIUS = 2.8;
    /**
     * Per-player NBT flag name; while that flag is true, regen is held off.
     */
    private static final String SECONDARY_CHANNELING_KEY = SorceryNbtKeys.isChanneling("Tobimune", AbilitySlot.SECONDARY);

    /**
     * Returns false for a null player, on the client, or for any phase other than press, tick and
     * release; for a tick, the result says whether flight can continue.
     */
    public static boolean execute(Player player, Ability.ActivationPhase phase) {
        if (player == null || player.level().isClientSide()) {
            return false;
        }
        if (phase == Ability.ActivationPhase.PRESS) {
            beginFlight(player);
            return true;
        }
        if (phase == Ability.ActivationPhase.TICK) {
            return tickFlight(player);
        }
        if (phase == Ability.ActivationPhase.RELEASE) {
            endFlight(player);
            return true;
        }
        return false;
    }

    /**
     * Tag type 3 is an int and 4 is a long, so a missing or wrongly typed entry is replaced: the
     * reserve starts full at 300 and the first regen is scheduled 60 ticks out. An existing
     * reserve is rewritten in clamped form.
     */
    public static void ensureReserveInitialized(Player player) {
        if (player == null) {
            return;
        }
        CompoundTag nbt = player.getPersistentData();
        if (!nbt.contains(TobimuneNbtKeys.SECONDARY_RESERVE_TICKS, 3)) {
            nbt.putInt(TobimuneNbtKeys.SECONDARY_RESERVE_TICKS, 300);
        } else {
            nbt.putInt(TobimuneNbtKeys.SECONDARY_RESERVE_TICKS, clampReserveTicks(nbt.getInt(TobimuneNbtKeys.SECONDARY_RESERVE_TICKS)));
        }
        if (!nbt.contains(TobimuneNbtKeys.SECONDARY_REGEN_TICK, 4)) {
            nbt.putLong(TobimuneNbtKeys.SECONDARY_REGEN_TICK, player.level().getGameTime() + 60L);
        }
    }

    public static int getReserveTicks(Player player) {
        if (player == null) {
            return 0;
        }
        ensureReserveInitialized(player);
        return clampReserveTicks(player.getPersistentData().getInt(TobimuneNbtKeys.SECONDARY_RESERVE_TICKS));
    }

    public static void tickReserveRegen(Player player) {
        if (player == null || player.level().isClientSide()) {
            return;
        }
        ensureReserveInitialized(player);
        CompoundTag nbt = player.getPersistentData();
        long now = player.level().getGameTime();
        // Channeling keeps pushing the refill 60 ticks away, so regen can only land a full 60
        // ticks after flight stops.
        if (nbt.getBoolean(SECONDARY_CHANNELING_KEY)) {
            nbt.putLong(TobimuneNbtKeys.SECONDARY_REGEN_TICK, now + 60L);
            return;
        }
        int reserve = clampReserveTicks(nbt.getInt(TobimuneNbtKeys.SECONDARY_RESERVE_TICKS));
        if (reserve >= 300) {
            nbt.putLong(TobimuneNbtKeys.SECONDARY_REGEN_TICK, now + 60L);
            return;
        }
        long regenAt = nbt.getLong(TobimuneNbtKeys.SECONDARY_REGEN_TICK);
        // A stored zero counts as unscheduled and gets scheduled, rather than triggering an
        // immediate refill.
        if (regenAt <= 0L) {
            regenAt = now + 60L;
            nbt.putLong(TobimuneNbtKeys.SECONDARY_REGEN_TICK, regenAt);
        }
        if (now < regenAt) {
            return;
        }
        // Example, if called every tick: from empty, refills land 60, 120, … ticks after the last
        // spend, reaching 300 after 15 steps, that is 900 ticks.
        int nextReserve = Math.min(300, reserve + 20);
        nbt.putInt(TobimuneNbtKeys.SECONDARY_RESERVE_TICKS, nextReserve);
        nbt.putLong(TobimuneNbtKeys.SECONDARY_REGEN_TICK, now + 60L);
    }

    private static void beginFlight(Player player) {
        ensureReserveInitialized(player);
        // An empty reserve blocks the start; nothing is spent here, only in tickFlight.
        if (getReserveTicks(player) <= 0) {
            return;
        }
        PlayerAnimationUtils.playAnimation(player, "tobimune_crow_rush", true);
        player.getPersistentData().putLong(SorceryNbtKeys.TOBIMUNE_SECONDARY_START_TICK, player.level().getGameTime());
        // Initial sound
        player.level().playSound(null, player.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.PLAYERS, 0.8F, 1.5F);
    }

    private static boolean tickFlight(Player player) {
        ensureReserveInitialized(player);
        CompoundTag nbt = player.getPersistentData();
        int reserve = clampReserveTicks(nbt.getInt(TobimuneNbtKeys.SECONDARY_RESERVE_TICKS));
        // Returning false when the reserve is empty tells the caller that flight cannot go on.
        if (reserve <= 0) {
            return false;
        }
        PlayerAnimationUtils.playAnimation(player, "tobimune_crow_rush", true);

        // Teleport logic (Instantly phase through blocks)
        if (player.horizontalCollision || (player.verticalCollision && player.getDeltaMovement().y > 0)) {
            teleportThroughObstacle(player);
        }

        // Apply crow-like flight movement (very fast)
        Vec3 lookVec = player.getLookAngle();
        // At the standard 20 ticks per second, 1.5 per tick is about 30 blocks per second.
        ActorMovementRuntime.setVelocity(player, lookVec.scale(FLIGHT_SPEED));
        player.fallDistance = 0;
        if (player instanceof ServerPlayer serverPlayer) {
            // The player's own client drives its movement, so the new velocity is pushed to it
            // directly.
            serverPlayer.connection.send(new ClientboundSetEntityMotionPacket(serverPlayer));
        }

        if (player.level() instanceof ServerLevel level) {
            boolean isSuzaku = nbt.getBoolean(SorceryNbtKeys.TOBIMUNE_SUZAKU_ACTIVE);
            float suzakuMultiplier = isSuzaku ? TobimuneBlackFlamesRuntime.getSuzakuDamageMultiplier(player) : 1.0F;
            float baseDamage = 4.0F;
            // Damage is worked out once per tick and shared by all targets; without Suzaku the
            // multiplier is 1, so a hit starts at 4 before DamageHelper adjusts it.
            float damage = DamageHelper.calculate(player, baseDamage * suzakuMultiplier);
            // Allies get half the base, i.e. 2 times the multiplier.
            float allyHeal = isSuzaku ? baseDamage * 0.5F * suzakuMultiplier : 0.0F;
            CombatBurningHelper.BurnTier burnTier = TobimuneBlackFlamesRuntime.isEnhancedSuzaku(player) ? CombatBurningHelper.BurnTier.FLAME_BONE : CombatBurningHelper.BurnTier.EMBER;
            double trailX = player.getX() - lookVec.x * TRAIL_OFFSET;
            double trailY = player.getY(0.5D);
            double trailZ = player.getZ() - lookVec.z * TRAIL_OFFSET;
            level.sendParticles(KagurabachiCraftModParticleTypes.CROW_FEATHER.get(), trailX, trailY, trailZ, 8, 0.8,
                    1.0, 0.8, 0.12D);
            if (isSuzaku) {
                boolean blackFlames = TobimuneBlackFlamesRuntime.isEnhancedSuzaku(player);
                ParticleOptions flameParticle = TobimuneBlackFlamesRuntime.resolveFlameParticle(player);
                // The second burst around the player uses half this count, rounded down: 8 or 6.
                int trailFlameCount = blackFlames ? 17 : 12;
                level
                        .sendParticles(flameParticle, trailX, trailY, trailZ, trailFlameCount, 1.25D, 1.25D, 1.25D,
                                0.12D);
                level.sendParticles(flameParticle, player.getX(), player.getY(0.65D), player.getZ(),
                        trailFlameCount / 2, 0.7D, 0.95D, 0.7D, 0.02D);
            }
            // Damage on contact
            AABB trailBox = player.getBoundingBox().inflate(TRAIL_HIT_RADIUS);
            List<Entity> targets = level.getEntities(player, trailBox,
                    e -> e instanceof LivingEntity && e.isAttackable() && !e.isRemoved() && ((LivingEntity) e).isAlive());
            for (Entity target : targets) {
                if (target == player) continue;
                // Under Suzaku, allies are healed and never damaged; without Suzaku, the next
                // check still spares them but gives no healing.
                if (isSuzaku && target instanceof LivingEntity livingTarget && TobimuneSorcery.isSuzakuAlly(player, livingTarget)) {
                    if (allyHeal > 0.0F) {
                        livingTarget.heal(allyHeal);
                    }
                    continue;
                }
                if (target instanceof LivingEntity livingTarget && TobimuneSorcery.isSuzakuAlly(player, livingTarget)) {
                    continue;
                }
                // Runs on every flight tick for each entity still inside the box.
                AttackData.dealDamage(player, target, damage, "Tobimune_secondary_flight", null);
                if (isSuzaku && target instanceof LivingEntity livingTarget) {
                    CombatBurningHelper.applyBurn(player, livingTarget, burnTier,
                            CombatBurningHelper.durationFromSeconds(burnTier, 3), "Tobimune_secondary_flight");
                }
            }
            // One reserve tick is spent per flight tick, so a full reserve of 300 lasts 300 ticks;
            // at reserve 1, this tick drops it to 0 and returns false.
            reserve = Math.max(0, reserve - 1);
            nbt.putInt(TobimuneNbtKeys.SECONDARY_RESERVE_TICKS, reserve);
            nbt.putLong(TobimuneNbtKeys.SECONDARY_REGEN_TICK, player.level().getGameTime() + 60L);
            return reserve > 0;
        }
        // Reached only when the level is not a ServerLevel; no reserve is spent in that case.
        return true;
    }

    /**
     * Only horizontal speed is cut to a tenth; vertical motion is left as it is.
     */
    private static void endFlight(Player player) {
        // Slow down horizontally
        ActorMovementRuntime.scaleHorizontalVelocity(player, 0.1D);
        
        // Final sound
        player.level().playSound(null, player.blockPosition(), SoundEvents.ENDER_DRAGON_SHOOT, SoundSource.PLAYERS, 0.5F, 1.8F);
    }

    private static void teleportThroughObstacle(Player player) {
        Vec3 startPos = player.position();
        Vec3 lookVec = player.getLookAngle();
        double maxTeleportDist = 8.0;
        
        // Find how thick the wall is
        int wallThickness = 0;
        // Counts consecutive solid samples 1, 2, … blocks ahead of the feet along the look vector,
        // stopping at the first open one; if the first sample is open, thickness stays 0 and
        // nothing moves.
        for (int i = 1; i <= maxTeleportDist; i++) {
            Vec3 checkPosVec = startPos.add(lookVec.scale(i));
            BlockPos checkPos = BlockPos.containing(checkPosVec);
            if (player.level().getBlockState(checkPos).getCollisionShape(player.level(), checkPos).isEmpty()) {
                break;
            }
            wallThickness = i;
        }

        if (wallThickness <= 0) return;

        // Scan behind the wall to find open space
        for (double d = wallThickness + 1; d <= maxTeleportDist; d += 0.5) {
            // Example: solid at 1 and 2 and open at 3 gives thickness 2, so the search tries 3.0,
            // 3.5, … up to 8. A wall 8 samples thick leaves no spot to try, and the player stays
            // put.
            Vec3 tpVec = startPos.add(lookVec.scale(d));
            BlockPos tpPos = BlockPos.containing(tpVec);
            
            BlockState bodyState = player.level().getBlockState(tpPos);
            BlockState headState = player.level().getBlockState(tpPos.above());
            
            // Both the feet block and the block above must have no collision shape, so there is
            // room for a two-block-tall body.
            if (bodyState.getCollisionShape(player.level(), tpPos).isEmpty() && headState.getCollisionShape(player.level(), tpPos.above()).isEmpty()) {
                // Found a safe spot
                if (player instanceof ServerPlayer serverPlayer) {
                    // Only a ServerPlayer is moved, and it goes to the sampled point itself, not
                    // the block centre.
                    ActorMovementRuntime.moveTraversalEntity(player, tpVec);
                    serverPlayer.level().playSound(null, serverPlayer.blockPosition(), SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 0.6F, 1.8F);
                }
                return;
            }
        }
    }

    /**
     * Keeps the reserve within 0–300 whatever value was stored.
     */
    private static int clampReserveTicks(int value) {
        return Math.max(0, Math.min(300, value));
    }
}
