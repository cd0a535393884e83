/*
 * Turns a combat-mode slam or landing into an area impact around the player. On each server-side
 * player tick, persistent-data flags are read: without combat mode all slam flags are cleared,
 * without the slam flag only the old-style names are cleared, and with it the impact fires once
 * the player is on the ground or collides, after which the flags are cleared. doLandingEffect is a
 * separate entry scaled by fall distance. The impact plays a sound and particles, damages and sets
 * impact force on nearby living non-allied non-spectators, and breaks floor blocks; an accelerated
 * fall with Kurotsuchi's special active adds extra particles, an outward launch and falling-block
 * debris.
 */
package net.mcreator.kagurabachicraft.combat.damage;

import java.util.List;

import net.mcreator.kagurabachicraft.combat.reaction.ImpactSystem;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Kurotsuchi.KurotsuchiRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.EffectUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber
public final class SlamImpactHandler {

    private SlamImpactHandler() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player == null || player.level().isClientSide()) {
            return;
        }
        execute(player);
    }

    public static void execute(Player player) {
        CompoundTag nbt = player.getPersistentData();
        // Leaving combat mode drops any pending slam state so it cannot trigger later.
        if (!nbt.getBoolean("kbc_combat_mode")) {
            clearRuntimeKeys(nbt);
            return;
        }
        if (!nbt.getBoolean("kbc_combat_is_slamming_down")) {
            // Old-style keys are removed on every tick without a slam, so stale flags under the
            // older names never linger.
            clearLegacyKeys(nbt);
            return;
        }
        // Any horizontal or vertical collision counts as landing, so hitting a wall or ceiling
        // mid-slam also triggers the impact.
        if (!player.onGround() && !player.horizontalCollision && !player.verticalCollision) {
            return;
        }

        boolean acceleratedKurotsuchiFall = nbt.getBoolean("kbc_combat_is_accelerated_fall");
        // The accelerated flag alone raises the multiplier to 1.35; the extra Kurotsuchi effects
        // also need the special to be active.
        performLandingImpact(player.level(), player, acceleratedKurotsuchiFall ? 1.35F : 1.0F);
        // Clearing the flags right after the impact is what limits it to once per slam.
        clearRuntimeKeys(nbt);
    }

    /**
     * Solo aplica el impacto si el jugador está en modo combate.
     */
    public static void doLandingEffect(Player player, float fallDistance) {
        if (player == null || player.level().isClientSide()) {
            return;
        }
        if (!player.getPersistentData().getBoolean("kbc_combat_mode")) {
            return;
        }

        // The multiplier is fall distance over 10, clamped to 1..2; e.g. 15 blocks gives 1.5, 4
        // gives 1 and 30 gives 2.
        float multiplier = Math.max(1.0F, Math.min(2.0F, fallDistance / 10.0F));
        performLandingImpact(player.level(), player, multiplier);
    }

    private static void performLandingImpact(LevelAccessor world, Player player, float multiplier) {
        BlockPos position = player.blockPosition();
        // Both the accelerated-fall flag and an active Kurotsuchi special are needed for the extra
        // particles, launch and debris.
        boolean acceleratedKurotsuchiLanding = player.getPersistentData().getBoolean("kbc_combat_is_accelerated_fall")
            && KurotsuchiRuntime.isSpecialActive(player);

        world.playSound(
            null,
            position,
            SoundEvents.GENERIC_EXPLODE.value(),
            SoundSource.PLAYERS,
            1.2F * multiplier,
            1.0F
        );

        if (world instanceof ServerLevel serverLevel) {
            // Emitter count is 2 * multiplier truncated, at least 1; e.g. 1.35 gives 2.
            serverLevel.sendParticles(
                ParticleTypes.EXPLOSION_EMITTER,
                position.getX() + 0.5D,
                position.getY() + 1.0D,
                position.getZ() + 0.5D,
                Math.max(1, (int) (2.0F * multiplier)),
                0.0D,
                0.0D,
                0.0D,
                0.0D
            );

            if (acceleratedKurotsuchiLanding) {
                serverLevel.sendParticles(
                    ParticleTypes.EXPLOSION,
                    position.getX() + 0.5D,
                    position.getY() + 1.0D,
                    position.getZ() + 0.5D,
                    Math.max(3, (int) (6.0F * multiplier)),
                    0.45D,
                    0.2D,
                    0.45D,
                    0.02D
                );
                serverLevel.sendParticles(
                    ParticleTypes.SQUID_INK,
                    position.getX() + 0.5D,
                    position.getY() + 1.0D,
                    position.getZ() + 0.5D,
                    Math.max(18, (int) (30.0F * multiplier)),
                    0.9D,
                    0.35D,
                    0.9D,
                    0.03D
                );
                serverLevel.sendParticles(
                    ParticleTypes.LARGE_SMOKE,
                    position.getX() + 0.5D,
                    position.getY() + 0.8D,
                    position.getZ() + 0.5D,
                    Math.max(14, (int) (24.0F * multiplier)),
                    1.1D,
                    0.2D,
                    1.1D,
                    0.02D
                );
                serverLevel.sendParticles(
                    ParticleTypes.CLOUD,
                    position.getX() + 0.5D,
                    position.getY() + 0.2D,
                    position.getZ() + 0.5D,
                    Math.max(20, (int) (34.0F * multiplier)),
                    1.25D,
                    0.05D,
                    1.25D,
                    0.08D
                );
            }
        }

        // Radius is ceil(base * multiplier), at least 2; e.g. 3.5 * 1.35 = 4.725 gives 5, and 5.0
        // * 1.35 = 6.75 gives 7.
        int radius = Math.max(2, (int) Math.ceil((acceleratedKurotsuchiLanding ? 5.0D : 3.5D) * multiplier));
        // The box extends radius blocks horizontally but only 2.5 up and down around the player's
        // block.
        AABB area = new AABB(position).inflate(radius, 2.5D, radius);
        // Passing the player as the excluded entity leaves them out; allies and spectators are
        // filtered by the predicate.
        List<Entity> victims = world.getEntities(
            player,
            area,
            entity -> entity instanceof LivingEntity && !entity.isSpectator() && !entity.isAlliedTo(player)
        );

        // Damage is computed once from a base of 8 * multiplier through DamageHelper as unarmed,
        // then applied unchanged to every victim.
        float damage = DamageHelper.calculate(player, 8.0F * multiplier, DamageHelper.DamageType.UNARMED);
        for (Entity victim : victims) {
            if (victim instanceof LivingEntity living) {
                AttackData.dealDamage(player, living, damage, "reaction_landing_impact", null);
                // Impact force is 1.1 * multiplier but never below 0.8.
                ImpactSystem.setImpactForce(living, Math.max(0.8F, 1.1F * multiplier), player);
                if (acceleratedKurotsuchiLanding) {
                    // Empuje horizontal alejándose del jugador.
                    Vec3 away = living.position().subtract(player.position());
                    // A victim on the player's exact position would give a zero vector that cannot
                    // be normalized, so it is pushed along +Z instead.
                    if (away.lengthSqr() <= 0.000001D) {
                        away = new Vec3(0.0D, 0.0D, 1.0D);
                    } else {
                        // Y is dropped before normalizing so the outward push is horizontal and
                        // the lift comes only from the 0.45 * multiplier vertical speed.
                        away = new Vec3(away.x, 0.0D, away.z).normalize();
                    }
                    ActorMovementRuntime.setVelocity(
                        living,
                        away.x * 1.25D * multiplier,
                        0.45D * multiplier,
                        away.z * 1.25D * multiplier
                    );
                    // Resetting fall distance keeps earlier falling from counting toward the
                    // launched victim's fall damage.
                    living.fallDistance = 0.0F;
                }
            }
        }

        if (world instanceof Level level) {
            // Floor breaking uses the same radius as the victim box.
            EffectUtils.breakRandomFloorBlocks(level, Vec3.atCenterOf(position), radius, player);
            if (acceleratedKurotsuchiLanding) {
                // Debris radius is three quarters of the impact radius, at least 2.5.
                EffectUtils.createFallingBlockEffect(
                    level,
                    Vec3.atCenterOf(position),
                    Math.max(2.5D, radius * 0.75D),
                    0.5D * multiplier,
                    0.65D * multiplier,
                    3.0F,
                    18,
                    player
                );
            }
        }
    }

    /**
     * Removes every current-name slam flag, then the old-style names too.
     */
    private static void clearRuntimeKeys(CompoundTag nbt) {
        nbt.remove("kbc_combat_is_slamming_down");
        nbt.remove("kbc_combat_has_slam_dashed");
        nbt.remove("kbc_combat_is_diving_attack");
        nbt.remove("kbc_combat_is_jump_attacking");
        nbt.remove("kbc_combat_is_accelerated_fall");
        clearLegacyKeys(nbt);
    }

    private static void clearLegacyKeys(CompoundTag nbt) {
        nbt.remove("isSlammingDown");
        nbt.remove("hasSlamDashed");
        nbt.remove("isDivingAttack");
    }
}
