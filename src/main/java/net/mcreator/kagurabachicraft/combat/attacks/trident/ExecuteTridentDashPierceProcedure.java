/*
 * Runs a server-only heavy dash pierce: the player is launched along their look direction, a path
 * breach is applied over a 12.5-block segment, and every living, non-allied entity that is
 * unoccluded inside a box around that segment takes damage and forward knockback. The steps run in
 * a fixed order: animation and sound, player velocity, breach, hit scan, then a particle trail
 * along the path. Unlike the impale and light stab, the number of targets is not capped. The
 * last-attack type is stored as "Heavy" whether or not anything was hit.
 */
package net.mcreator.kagurabachicraft.combat.attacks.trident;

import java.util.List;

import net.mcreator.kagurabachicraft.combat.CombatOcclusionHelper;
import net.mcreator.kagurabachicraft.combat.attacks.HeavyDashPathHelper;
import net.mcreator.kagurabachicraft.combat.audio.CombatSoundRouter;
import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.reaction.ImpactSystem;
import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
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
 * Long-range dash pierce that hits every enemy along the path.
 */
public final class ExecuteTridentDashPierceProcedure {
    private ExecuteTridentDashPierceProcedure() {
    }

    /**
     * Returns at once on the client or with a null argument, so every effect below runs on the
     * logical server only.
     */
    public static void execute(LevelAccessor world, Player player) {
        if (world == null || player == null || world.isClientSide()) {
            return;
        }

        // Because execute has already returned on the client, playAnimation here always takes its
        // broadcast branch.
        playAnimation(world, player, "sword_overhead");
        PlayerAnimationUtils.requestCancelAfterTicks(player, 10);
        CombatSoundRouter.playSwordSweep(player.level(), player.blockPosition(), 1.08F, 0.76F, SoundSource.PLAYERS);

        Vec3 direction = HeavyDashPathHelper.normalizeOrFallback(player.getLookAngle());
        double distance = 12.5D;
        double speed = 2.35D;
        ActorMovementRuntime.setVelocity(player, direction.scale(speed));
        // Setting hurtMarked makes the server send the new motion to the client on the next tick,
        // so the launch is not lost to client-side prediction.
        player.hurtMarked = true;

        if (world instanceof ServerLevel level) {
            // The breach starts at 48% of the player's bounding-box height, roughly the torso,
            // rather than at the feet.
            Vec3 breachOrigin = player.position().add(0.0D, player.getBbHeight() * 0.48D, 0.0D);
            HeavyDashPathHelper.applyOffensiveDashBreach(level, player, breachOrigin, direction, distance, 2.2D, 22);

            Vec3 start = player.getEyePosition(1.0F);
            Vec3 end = start.add(direction.scale(distance));
            // The box is axis-aligned, so a diagonal dash covers more than a thin tube. For
            // example, looking 45° sideways gives a horizontal extent of about 12.5·cos45° ≈ 8.84
            // per axis, plus 2.0 inflation on each side.
            AABB hitbox = new AABB(start, end).inflate(2.0D, 1.6D, 2.0D);
            // Occlusion is tested from the eye position, so a target behind a wall inside the box
            // is skipped.
            List<LivingEntity> targets = world.getEntitiesOfClass(
                LivingEntity.class,
                hitbox,
                living -> living.isAlive() && living != player && !living.isAlliedTo(player)
                    && CombatOcclusionHelper.canHitTarget(world, player, start, living)
            );
            if (!targets.isEmpty()) {
                // Damage and the params tag are computed once and reused for every target. All
                // hits share the same CompoundTag instance.
                float damage = DamageHelper.calculate(player, 13.2F);
                CompoundTag params = new CompoundTag();
                params.putDouble("stability_multiplier", 1.4D);
                for (LivingEntity target : targets) {
                    AttackData.dealDamage(player, target, damage, "heavy_trident_dash_pierce", params);
                    ImpactSystem.setImpactForce(target, 2.0F, player);
                    // Knockback is added on top of the target's current motion: 1.5 along the dash
                    // plus a small 0.14 upward lift.
                    ActorMovementRuntime.addVelocity(target, direction.scale(1.5D).add(0.0D, 0.14D, 0.0D));
                    Vec3 pos = target.position().add(0.0D, target.getBbHeight() * 0.45D, 0.0D);
                    level.sendParticles(ParticleTypes.SWEEP_ATTACK, pos.x, pos.y, pos.z, 5, 0.2D, 0.16D, 0.2D, 0.0D);
                    level.sendParticles(ParticleTypes.CRIT, pos.x, pos.y, pos.z, 18, 0.32D, 0.24D, 0.32D, 0.06D);
                    level.sendParticles(ParticleTypes.ENCHANTED_HIT, pos.x, pos.y, pos.z, 5, 0.2D, 0.14D, 0.2D, 0.012D);
                }
            }

            // With distance 12.5 and a step of 0.22, the trail has about 57 points (0 through
            // 12.32).
            for (double s = 0.0D; s <= distance; s += 0.22D) {
                Vec3 p = start.add(direction.scale(s));
                level.sendParticles(ParticleTypes.SWEEP_ATTACK, p.x, p.y, p.z, 1, 0.04D, 0.04D, 0.04D, 0.0D);
                level.sendParticles(ParticleTypes.CRIT, p.x, p.y, p.z, 5, 0.12D, 0.10D, 0.12D, 0.025D);
                // The enchanted spark appears when the truncated tenths value is even. For
                // example, s=0.22 gives 2 and is drawn, while s≈1.10 gives 11 and is skipped, so
                // about half the points get one.
                if ((int) (s * 10.0D) % 2 == 0) {
                    level.sendParticles(ParticleTypes.ENCHANTED_HIT, p.x, p.y, p.z, 1, 0.05D, 0.05D, 0.05D, 0.002D);
                }
            }
        }

        player.getPersistentData().putString("kbc_combat_last_attack_type", "Heavy");
    }

    /**
     * On the client the animation is set locally. On a ServerLevel a message is sent to every
     * player in the same dimension.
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
