/*
 * Performs a single-target sheathed shove. After the guard animation and sounds, it picks one
 * target and, if one exists, damages it, sets impact force, flings it horizontally away and marks
 * the attack as Heavy. resolvePrimaryTarget prefers a usable lock-on target from the player's
 * persistent data. Otherwise it scores nearby hittable entities by distance plus how far they sit
 * from the player's facing. normalizeHorizontalOrFallback gives flat unit vectors for both the
 * scoring and the push, and playAnimation sends the animation to players in the dimension.
 */
package net.mcreator.kagurabachicraft.combat.attacks.sheathed;

import java.util.Comparator;
import java.util.List;

import net.mcreator.kagurabachicraft.combat.CombatOcclusionHelper;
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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ExecuteSheathedKatanaShoveHeavyProcedure {
    private static final double HEAVY_KNOCKBACK_MULTIPLIER = 1.5;

    private ExecuteSheathedKatanaShoveHeavyProcedure() {
    }

    public static void execute(LevelAccessor world, Player player) {
        if (world == null || player == null || world.isClientSide()) {
            return;
        }

        // Animation, cancel timer and sounds run before a target is chosen. A shove that finds
        // nobody still animates and sounds, but deals nothing and leaves the last-attack tag
        // unchanged.
        playAnimation(world, player, "guard");
        PlayerAnimationUtils.requestCancelAfterTicks(player, 10);
        world.playSound(null, player.blockPosition(), SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 1.0F, 0.85F);
        CombatSoundRouter.playSwordSweep(player.level(), player.blockPosition(), 0.80F, 0.95F, SoundSource.PLAYERS);

        LivingEntity target = resolvePrimaryTarget(player);
        if (target == null) {
            return;
        }

        CompoundTag params = new CompoundTag();
        params.putDouble("stability_multiplier", 1.35);
        float damage = DamageHelper.calculate(player, 4.264);
        AttackData.dealDamage(player, target, damage, "heavy_sheathed_shove", params);
        ImpactSystem.setImpactForce(target, 2.556f, player);

        Vec3 push = normalizeHorizontalOrFallback(target.position().subtract(player.position()));
        // Overwrites the target's velocity with 4.68 horizontally away from the player plus 0.28
        // upward.
        ActorMovementRuntime.setVelocity(target, push.scale(4.68).add(0.0, 0.28, 0.0));

        // Only reached when a target was found and hit.
        player.getPersistentData().putString("kbc_combat_last_attack_type", "Heavy");

        // execute has already returned on clients, so this branch runs whenever world is a
        // ServerLevel. Particles appear at 45% of the target's height.
        if (world instanceof ServerLevel serverLevel) {
            Vec3 pos = target.position().add(0.0, target.getBbHeight() * 0.45, 0.0);
            serverLevel.sendParticles(ParticleTypes.CLOUD, pos.x, pos.y, pos.z, 10, 0.22, 0.14, 0.22, 0.02);
            serverLevel.sendParticles(ParticleTypes.CRIT, pos.x, pos.y, pos.z, 8, 0.20, 0.16, 0.20, 0.03);
        }
    }

    /**
     * Returns null only when the lock-on is unusable and the area scan finds no candidate.
     */
    private static LivingEntity resolvePrimaryTarget(Player player) {
        Vec3 eye = player.getEyePosition(1.0F);
        // A usable locked target is returned whatever its distance, since the 6.2-block box below
        // only applies without one. An id that matches no entity, or a dead, allied or blocked
        // entity, falls through to the scan.
        if (player.getPersistentData().getBoolean("kbc_lock_on_active")) {
            int targetId = player.getPersistentData().getInt("kbc_lock_on_target_id");
            Entity locked = player.level().getEntity(targetId);
            if (locked instanceof LivingEntity living
                    && living.isAlive()
                    && !living.isAlliedTo(player)
                    && CombatOcclusionHelper.canHitTarget(player.level(), player, eye, living)) {
                return living;
            }
        }

        // Flattening the facing means looking up or down does not change which side counts as in
        // front.
        Vec3 look = normalizeHorizontalOrFallback(player.getLookAngle());
        AABB area = player.getBoundingBox().inflate(6.2, 2.2, 6.2);
        List<LivingEntity> candidates = player.level().getEntitiesOfClass(LivingEntity.class, area, target ->
                target != player
                        && target.isAlive()
                        && !target.isSpectator()
                        && !target.isAlliedTo(player)
                        && CombatOcclusionHelper.canHitTarget(player.level(), player, eye, target));
        if (candidates.isEmpty()) {
            return null;
        }

        // Sort key is squared distance plus 6.5 times (1 minus the cosine of the horizontal
        // angle), so the penalty is 0 straight ahead, 6.5 to the side and 13 behind. For example,
        // a target 3 blocks ahead scores 9, and one 2 blocks behind scores 4 + 13 = 17, so the
        // target in front wins although it is farther away.
        candidates.sort(Comparator.comparingDouble(target -> {
            Vec3 toTarget = normalizeHorizontalOrFallback(target.position().subtract(player.position()));
            double frontalPenalty = 1.0 - look.dot(toTarget);
            return player.distanceToSqr(target) + frontalPenalty * 6.5;
        }));
        // getFirst needs a non-empty list, which the empty check above ensures.
        return candidates.getFirst();
    }

    private static Vec3 normalizeHorizontalOrFallback(Vec3 vector) {
        Vec3 horizontal = new Vec3(vector.x, 0.0, vector.z);
        // Near-vertical offsets fall back to +Z so the scoring dot product and the push always use
        // a unit vector.
        if (horizontal.lengthSqr() <= 1.0E-6) {
            return new Vec3(0.0, 0.0, 1.0);
        }
        return horizontal.normalize();
    }

    private static void playAnimation(LevelAccessor world, Player player, String animation) {
        // On a client the animation is set locally; on a server it goes to every player in the
        // caster's dimension.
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
