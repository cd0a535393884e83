/*
 * Launches the player on a sheathed-katana dash and, a short delay later, knocks back every living
 * entity around the player that is not allied with them. execute runs on the server only. It plays
 * the guard animation and sounds, sets the dash velocity and records the last attack type. It then
 * queues doRepulse through KagurabachiCraftMod.queueServerWork, so the burst happens wherever the
 * dash has carried the player, not at the start. doRepulse uses normalizeHorizontalOrFallback to
 * get flat push directions, and playAnimation sends the animation to every player in the
 * dimension.
 */
package net.mcreator.kagurabachicraft.combat.attacks.sheathed;

import java.util.List;

import net.mcreator.kagurabachicraft.combat.attacks.HeavyDashPathHelper;
import net.mcreator.kagurabachicraft.combat.audio.CombatSoundRouter;
import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.reaction.ImpactSystem;
import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.core.KagurabachiCraftMod;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ExecuteSheathedKatanaRepulseDashProcedure {
    /**
     * Number of server-work ticks between the launch in execute and doRepulse.
     */
    private static final int REPULSE_DELAY_TICKS = 6;
    /**
     * Horizontal inflation of the player's box for the repulse search. The vertical inflation is a
     * fixed 1.8, so the area is a flat box 9.2 blocks wider than the player on each horizontal
     * axis, not a sphere.
     */
    private static final double REPULSE_RADIUS = 4.6;

    private ExecuteSheathedKatanaRepulseDashProcedure() {
    }

    public static void execute(LevelAccessor world, Player player) {
        // Clients and null arguments do nothing, so the playAnimation call below always takes its
        // server branch.
        if (world == null || player == null || world.isClientSide()) {
            return;
        }

        playAnimation(world, player, "guard");
        PlayerAnimationUtils.requestCancelAfterTicks(player, 12);
        world.playSound(null, player.blockPosition(), SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 1.0F, 1.2F);
        CombatSoundRouter.playSwordSweep(player.level(), player.blockPosition(), 0.95F, 1.28F, SoundSource.PLAYERS);

        Vec3 direction = HeavyDashPathHelper.resolveOffensiveDashDirection(player, player.getLookAngle());
        final double baseDistance = 32.0;
        double effectiveDistance = baseDistance;
        if (world instanceof ServerLevel serverLevel) {
            // Only a ServerLevel asks the path helper for a reduced distance; otherwise the full
            // 32 is used.
            effectiveDistance = HeavyDashPathHelper.getEffectiveDashDistance(serverLevel, player, direction, baseDistance);
        }
        // The ratio of reachable to planned distance, capped at 1, scales the launch speed. For
        // example, 16 effective blocks gives a scale of 0.5 and a speed of 1.65 instead of 3.3.
        double movementScale = baseDistance <= 0.0 ? 0.0 : Math.min(1.0, effectiveDistance / baseDistance);
        final double speed = 3.3;
        ActorMovementRuntime.setVelocity(player,
                HeavyDashPathHelper.resolveOffensiveDashVelocity(player, direction, speed * movementScale));
        // Marks the player so the server resends its motion, letting the new velocity reach the
        // client.
        player.hurtMarked = true;
        // Clears accumulated fall distance so a dash started in mid-air does not end in fall
        // damage.
        player.fallDistance = 0.0F;
        // Written before the delayed repulse runs, so the tag reads Heavy even if the repulse
        // finds no one.
        player.getPersistentData().putString("kbc_combat_last_attack_type", "Heavy");

        // The task captures the player and re-reads player.level() when it runs, so the repulse
        // uses the player's level after the delay. A player who has died by then gets no repulse.
        KagurabachiCraftMod.queueServerWork(REPULSE_DELAY_TICKS, () -> {
            Level currentLevel = player.level();
            if (!(currentLevel instanceof ServerLevel serverLevel) || !player.isAlive()) {
                return;
            }
            doRepulse(serverLevel, player);
        });
    }

    private static void doRepulse(ServerLevel level, Player player) {
        Vec3 center = player.position().add(0.0, player.getBbHeight() * 0.45, 0.0);
        AABB area = player.getBoundingBox().inflate(REPULSE_RADIUS, 1.8, REPULSE_RADIUS);
        // Skips the caster, spectators, dead entities and allies; everything else in the box,
        // including other players, is hit.
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, area, candidate ->
                candidate.isAlive()
                        && !candidate.isSpectator()
                        && candidate != player
                        && !candidate.isAlliedTo(player));

        // With no targets, only a smaller cloud puff is shown: no damage, knockback or sweep
        // sound.
        if (targets.isEmpty()) {
            level.sendParticles(ParticleTypes.CLOUD, center.x, center.y, center.z, 22, 0.75, 0.35, 0.75, 0.04);
            return;
        }

        CompoundTag params = new CompoundTag();
        params.putDouble("stability_multiplier", 1.45);
        // Damage is computed once from the caster, so every target takes the same amount.
        float damage = DamageHelper.calculate(player, 4.056);

        for (LivingEntity target : targets) {
            AttackData.dealDamage(player, target, damage, "dash_sheathed_repulse_arc", params);
            ImpactSystem.setImpactForce(target, 1.5840001F, player);

            // A target standing straight above or below the caster has no horizontal offset and is
            // pushed along +Z.
            Vec3 away = normalizeHorizontalOrFallback(target.position().subtract(player.position()));
            // Replaces the target's velocity with 2.05 outward plus 0.24 upward instead of adding
            // to it.
            ActorMovementRuntime.setVelocity(target, away.scale(2.05).add(0.0, 0.24, 0.0));
        }

        level.sendParticles(ParticleTypes.CLOUD, center.x, center.y, center.z, 34, 1.2, 0.48, 1.2, 0.08);
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, center.x, center.y, center.z, 16, 1.05, 0.35, 1.05, 0.0);
        CombatSoundRouter.playSwordSweep(level, player.blockPosition(), 1.0F, 0.72F, SoundSource.PLAYERS);
    }

    private static Vec3 normalizeHorizontalOrFallback(Vec3 vector) {
        Vec3 horizontal = new Vec3(vector.x, 0.0, vector.z);
        // Horizontal parts with squared length at most 1e-6 map to a fixed +Z unit vector, so the
        // result always has length 1.
        if (horizontal.lengthSqr() <= 1.0E-6) {
            return new Vec3(0.0, 0.0, 1.0);
        }
        return horizontal.normalize();
    }

    /**
     * A client sets the animation locally; a server sends it, tagged with the player's entity id,
     * to all players in that dimension.
     */
    private static void playAnimation(LevelAccessor world, Player player, String animation) {
        if (world.isClientSide()) {
            SetupAnimationsHandler.setAnimationClientside(player, animation, true);
            return;
        }
        if (world instanceof ServerLevel serverLevel) {
            PacketDistributor.sendToPlayersInDimension(
                    serverLevel,
                    new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage(animation, player.getId(), true));
        }
    }
}
