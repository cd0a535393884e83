/*
 * Performs a forward sword clinch that hits the nearest hittable entities in a flat box ahead of
 * the player, up to a number set by the player's style. StyleCombatProfiles supplies the profile
 * that scales reach, box width and the target cap. Each hit deals damage, sets impact force,
 * flings the target away, applies the YellowChains light-attack disable and spawns particles. The
 * Heavy tag is written only when at least one target was hit. playAnimation sends the swing
 * animation to players in the dimension.
 */
package net.mcreator.kagurabachicraft.combat.attacks.sword;

import java.util.Comparator;
import java.util.List;

import net.mcreator.kagurabachicraft.combat.CombatOcclusionHelper;
import net.mcreator.kagurabachicraft.combat.audio.CombatSoundRouter;
import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.reaction.ImpactSystem;
import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.combat.style.StyleCombatProfile;
import net.mcreator.kagurabachicraft.combat.style.StyleCombatProfiles;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.sorcery.sorceries.YellowChains.YellowChainsStatusEffects;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ExecuteSwordClinchHeavyProcedure {
    private static final double HEAVY_KNOCKBACK_MULTIPLIER = 1.5;

    private ExecuteSwordClinchHeavyProcedure() {
    }

    public static void execute(LevelAccessor world, Player player) {
        // Server only; a client or null argument does nothing.
        if (world == null || player == null || world.isClientSide()) {
            return;
        }

        playAnimation(world, player, "sword_to_right");
        PlayerAnimationUtils.requestCancelAfterTicks(player, 12);
        CombatSoundRouter.playSwordSweep(player.level(), player.blockPosition(), 1.0F, 0.78F, SoundSource.PLAYERS);

        StyleCombatProfile styleProfile = StyleCombatProfiles.forEntity(player);
        Vec3 look = normalizeHorizontalOrFallback(player.getLookAngle());
        Vec3 start = player.getEyePosition(1.0F);
        // Reach and width follow the style profile but never drop below 85% of their base. A reach
        // scale of 1.2 gives 7.92 blocks, and a scale of 0.5 is raised to 0.85, giving 5.61.
        double range = 6.6 * Math.max(0.85F, styleProfile.heavyReachScale());
        double radius = 2.25 * Math.max(0.85F, styleProfile.heavyArc());
        // The box runs from the eye to the end of the flattened look, widened by radius
        // horizontally and 1.15 vertically. Because look has no vertical part, the box stays at
        // eye height whatever the pitch. Since the box is axis-aligned, a diagonal facing covers
        // more area than a straight one.
        AABB hitbox = new AABB(start, start.add(look.scale(range))).inflate(radius, 1.15, radius);

        // getEntities already leaves out the player. The filter keeps living, non-spectator,
        // non-allied entities that CombatOcclusionHelper says can be hit from the eye.
        List<Entity> targets = world.getEntities(player, hitbox, candidate -> {
            if (!(candidate instanceof LivingEntity living)
                    || !living.isAlive()
                    || living.isSpectator()
                    || living.isAlliedTo(player)) {
                return false;
            }
            return CombatOcclusionHelper.canHitTarget(world, player, start, living);
        }).stream().sorted(Comparator.comparingDouble(player::distanceToSqr)).toList();
        if (targets.isEmpty()) {
            return;
        }

        // At least one target is allowed even if the profile returns zero or a negative count.
        int maxTargets = Math.max(1, styleProfile.maxHeavyTargets());
        CompoundTag params = new CompoundTag();
        params.putDouble("stability_multiplier", 1.30);
        float damage = DamageHelper.calculate(player, 6.58);
        int applied = 0;
        for (Entity target : targets) {
            if (!(target instanceof LivingEntity livingTarget)) {
                continue;
            }
            // The cap is checked before each hit, so the hit count is the smaller of the cap and
            // the list size. For example, three candidates with a cap of 2 means the two nearest
            // are hit.
            if (applied >= maxTargets) {
                break;
            }

            AttackData.dealDamage(player, livingTarget, damage, "heavy_sword_clinch", params);
            ImpactSystem.setImpactForce(livingTarget, 2.5875f, player);
            Vec3 pushDir = normalizeHorizontalOrFallback(livingTarget.position().subtract(player.position()));
            // Overwrites the target's velocity with 4.68 away from the player plus 0.18 upward.
            ActorMovementRuntime.setVelocity(livingTarget, pushDir.scale(4.68).add(0.0, 0.18, 0.0));

            // Each hit target also gets the YellowChains light-attack disable, with 20 passed as
            // its length.
            YellowChainsStatusEffects.applyDisableLightAttack(livingTarget, 20);
            if (world instanceof ServerLevel serverLevel) {
                Vec3 pos = livingTarget.position().add(0.0, livingTarget.getBbHeight() * 0.45, 0.0);
                serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK, pos.x, pos.y, pos.z, 2, 0.20, 0.12, 0.20, 0.0);
                serverLevel.sendParticles(ParticleTypes.CRIT, pos.x, pos.y, pos.z, 10, 0.28, 0.20, 0.28, 0.04);
            }
            applied++;
        }
        // A clinch that connects with no one leaves the previous last-attack type in place.
        if (applied > 0) {
            player.getPersistentData().putString("kbc_combat_last_attack_type", "Heavy");
        }
    }

    private static Vec3 normalizeHorizontalOrFallback(Vec3 vector) {
        Vec3 horizontal = new Vec3(vector.x, 0.0, vector.z);
        if (horizontal.lengthSqr() <= 1.0E-6) {
            return new Vec3(0.0, 0.0, 1.0);
        }
        return horizontal.normalize();
    }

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
