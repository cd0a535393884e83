/*
 * Runs a server-only heavy impale that hits at most the four nearest valid entities in a box ahead
 * of the player, with reach and width scaled by the player's style profile. Targets are chosen
 * first, then a particle trail is drawn, then each target is damaged, given impact force and flung
 * away from the player. A shorter path breach follows the hits, and "Heavy" is stored as the
 * last-attack type. The step ordering differs from the dash pierce, where the breach runs before
 * the hits.
 */
package net.mcreator.kagurabachicraft.combat.attacks.trident;

import java.util.Comparator;
import java.util.List;

import net.mcreator.kagurabachicraft.combat.CombatOcclusionHelper;
import net.mcreator.kagurabachicraft.combat.attacks.HeavyDashPathHelper;
import net.mcreator.kagurabachicraft.combat.audio.CombatSoundRouter;
import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.reaction.ImpactSystem;
import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.combat.style.StyleCombatProfile;
import net.mcreator.kagurabachicraft.combat.style.StyleCombatProfiles;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Heavy attack: wide arc impale that can hit several enemies.
 */
public final class ExecuteTridentHeavyImpaleProcedure {
    private ExecuteTridentHeavyImpaleProcedure() {
    }

    public static void execute(LevelAccessor world, Player player) {
        if (world == null || player == null || world.isClientSide()) {
            return;
        }

        // The animation side depends only on the parity of tickCount: even ticks swing left and
        // odd ticks swing right. It is not tied to any stored combo state.
        String animation = (player.tickCount & 1) == 0 ? "sword_to_left" : "sword_to_right";
        playAnimation(world, player, animation);
        PlayerAnimationUtils.requestCancelAfterTicks(player, 13);
        CombatSoundRouter.playSwordSweep(player.level(), player.blockPosition(), 1.02F, 0.72F, SoundSource.PLAYERS);

        StyleCombatProfile styleProfile = StyleCombatProfiles.forEntity(player);
        Vec3 direction = HeavyDashPathHelper.normalizeOrFallback(player.getLookAngle());
        Vec3 start = player.getEyePosition(1.0F);
        // Reach is 8.4 times the heavy reach scale, floored at 0.9. A scale of 0.5 gives 7.56
        // blocks, and 1.2 gives 10.08.
        Vec3 end = start.add(direction.scale(8.4D * Math.max(0.9F, styleProfile.heavyReachScale())));
        // Horizontal inflation is 2.5 times the heavy arc, with the same 0.9 floor, so an arc of
        // 1.0 gives 2.5 blocks on each side.
        double radius = 2.5D * Math.max(0.9F, styleProfile.heavyArc());
        AABB hitbox = new AABB(start, end).inflate(radius, 1.8D, radius);
        // Candidates are sorted by squared distance from the player's position, not the eye, and
        // only the nearest four are kept. Occlusion is still tested from the eye.
        List<LivingEntity> targets = world.getEntitiesOfClass(
            LivingEntity.class,
            hitbox,
            living -> living.isAlive() && living != player && !living.isAlliedTo(player)
                && CombatOcclusionHelper.canHitTarget(world, player, start, living)
        ).stream()
            .sorted(Comparator.comparingDouble(player::distanceToSqr))
            .limit(4)
            .toList();

        // Damage is calculated even when the target list is empty. The loop below then simply does
        // nothing.
        float damage = DamageHelper.calculate(player, 15.2F);
        CompoundTag params = new CompoundTag();
        params.putDouble("stability_multiplier", 1.55D);

        if (world instanceof ServerLevel level) {
            // The loop bound is recomputed each pass. At the base reach of 8.4 the trail has 39
            // points.
            for (double step = 0.0D; step <= start.distanceTo(end); step += 0.22D) {
                Vec3 p = start.add(direction.scale(step));
                level.sendParticles(ParticleTypes.SWEEP_ATTACK, p.x, p.y, p.z, 1, 0.05D, 0.05D, 0.05D, 0.0D);
                level.sendParticles(ParticleTypes.CRIT, p.x, p.y, p.z, 5, 0.16D, 0.11D, 0.16D, 0.03D);
                if ((int) (step * 10.0D) % 2 == 0) {
                    level.sendParticles(ParticleTypes.ENCHANTED_HIT, p.x, p.y, p.z, 1, 0.05D, 0.04D, 0.05D, 0.002D);
                }
            }
        }

        for (LivingEntity target : targets) {
            AttackData.dealDamage(player, target, damage, "heavy_trident_impale_arc", params);
            ImpactSystem.setImpactForce(target, 2.4F, player);
            Vec3 away = target.position().subtract(player.position());
            // A target standing almost exactly on the player would normalize a near-zero vector,
            // so the look direction is used instead.
            if (away.lengthSqr() <= 1.0E-6D) {
                away = direction;
            } else {
                away = away.normalize();
            }
            // This uses setVelocity, so the 3.55 push plus 0.20 lift takes the place of the
            // target's motion. The dash pierce uses addVelocity instead.
            ActorMovementRuntime.setVelocity(target, away.scale(3.55D).add(0.0D, 0.20D, 0.0D));
            if (world instanceof ServerLevel level) {
                Vec3 pos = target.position().add(0.0D, target.getBbHeight() * 0.48D, 0.0D);
                level.sendParticles(ParticleTypes.SWEEP_ATTACK, pos.x, pos.y, pos.z, 6, 0.22D, 0.18D, 0.22D, 0.0D);
                level.sendParticles(ParticleTypes.CRIT, pos.x, pos.y, pos.z, 20, 0.34D, 0.28D, 0.34D, 0.08D);
                level.sendParticles(ParticleTypes.ENCHANTED_HIT, pos.x, pos.y, pos.z, 6, 0.24D, 0.20D, 0.24D, 0.012D);
            }
        }

        if (world instanceof ServerLevel level) {
            Vec3 breachOrigin = player.position().add(0.0D, player.getBbHeight() * 0.46D, 0.0D);
            // The breach runs after the hits, starts at 46% of body height and spans 5.5 blocks,
            // well short of the dash pierce's 12.5.
            HeavyDashPathHelper.applyOffensiveDashBreach(level, player, breachOrigin, direction, 5.5D, 2.0D, 16);
        }

        player.getPersistentData().putString("kbc_combat_last_attack_type", "Heavy");
    }

    /**
     * On the client this sets the animation locally. On a ServerLevel it broadcasts the animation
     * message to players in the same dimension.
     */
    private static void playAnimation(LevelAccessor world, Player player, String animation) {
        if (world.isClientSide()) {
            SetupAnimationsHandler.setAnimationClientside(player, animation, true);
            return;
        }
        if (world instanceof ServerLevel level) {
            PacketDistributor.sendToPlayersInDimension(level,
                new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage(animation, player.getId(), true));
        }
    }
}
