/*
 * Carries out a guard-stance heavy draw cut on the server only, returning at once on the client or
 * when the world or player is null. A variant string sets the multipliers for damage, reach,
 * hitbox width and impact force, and unknown names fall through to the defaults. The player is
 * tagged in persistent data and a guard animation is broadcast. A smoke and ash trail breaks
 * blocks along the look line, two sounds play, and then each non-allied living entity in a box
 * around that line takes one shared damage value and an impact force. The two-argument overload
 * passes the default variant.
 */
package net.mcreator.kagurabachicraft.combat.attacks.sheathed;

import java.util.List;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;
import net.mcreator.kagurabachicraft.combat.reaction.ImpactSystem;
import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.BlockBreaker;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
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

public final class ExecuteSheathedKatanaGuardHeavyProcedure {
    private ExecuteSheathedKatanaGuardHeavyProcedure() {
    }

    public static void execute(LevelAccessor world, Player player) {
        execute(world, player, "guard_draw_cut");
    }

    public static void execute(LevelAccessor world, Player player, String variant) {
        if (world == null || player == null || world.isClientSide()) return;

        // A null or blank variant falls back to the default name. Any other unknown string keeps
        // its own text, so it gets default numbers but a distinct damage-source name in the hit
        // loop.
        String resolvedVariant = variant == null || variant.isBlank() ? "guard_draw_cut" : variant;
        // All the switches key on the same resolved string. For example, "black_arc" stretches the
        // reach to 6.3 × 1.16 = 7.308 and the hitbox padding to 1.35 × 1.22 = 1.647.
        double damageMultiplier = switch (resolvedVariant) {
            case "shadow_repulse" -> 0.86;
            case "black_arc" -> 0.92;
            default -> 1.0;
        };
        double rangeMultiplier = switch (resolvedVariant) {
            case "shadow_repulse" -> 0.90;
            case "black_arc" -> 1.16;
            default -> 1.0;
        };
        double radiusMultiplier = switch (resolvedVariant) {
            case "shadow_repulse" -> 1.05;
            case "black_arc" -> 1.22;
            default -> 1.0;
        };
        double knockbackHorizontal = switch (resolvedVariant) {
            case "shadow_repulse" -> 1.28;
            case "black_arc" -> 1.02;
            default -> 0.9;
        };
        double knockbackVertical = switch (resolvedVariant) {
            case "shadow_repulse" -> 0.34;
            case "black_arc" -> 0.25;
            default -> 0.28;
        };
        float impactMultiplier = switch (resolvedVariant) {
            case "shadow_repulse" -> 1.22F;
            case "black_arc" -> 1.08F;
            default -> 1.0F;
        };

        long now = world.getLevelData().getGameTime();
        // Stores the game tick at which the guard-heavy window ends, 10 ticks after this call.
        player.getPersistentData().putLong("kbc_combat_sheathed_katana_guard_heavy_until", now + 10);
        player.getPersistentData().putString("kbc_combat_last_attack_type", "Heavy");

        playAnimation(world, player, "guard");
        // Animation cancellation is requested after 12 ticks, which is two ticks past the stored
        // guard window.
        PlayerAnimationUtils.requestCancelAfterTicks(player, 12);

        Vec3 look = player.getLookAngle();
        Vec3 start = player.getEyePosition(1.0F);
        double heavyDistance = 6.3 * rangeMultiplier;
        double heavyRadius = 1.35 * radiusMultiplier;

        if (world instanceof ServerLevel serverLevel) {
            BlockBreaker.newTick();
            // Samples the look line every 0.22 blocks from the eyes. At the default reach of 6.3,
            // that gives points from 0 up to 6.16. Each point spawns smoke and tries one block
            // break of strength 4.1.
            for (double step = 0.0; step <= heavyDistance; step += 0.22) {
                Vec3 point = start.add(look.scale(step));
                serverLevel.sendParticles(ParticleTypes.SMOKE, point.x, point.y, point.z, 3, 0.11, 0.11, 0.11, 0.02);
                // Ash only spawns where the truncated step × 10 is even. Steps 0.22 and 0.44 give
                // 2 and 4, so both get ash, while later points depend on the truncated fraction.
                if ((int) (step * 10.0) % 2 == 0) {
                    serverLevel.sendParticles(ParticleTypes.WHITE_ASH, point.x, point.y, point.z, 1, 0.08, 0.08, 0.08, 0.0);
                }
                BlockBreaker.tryBreakGameplayBlock(serverLevel, BlockPos.containing(point), player, false, DestructionProfile.DASH_PATH, 4.1F);
            }
        }

        // Only "shadow_repulse" lowers the shield sound pitch, and only "black_arc" lowers the
        // sweep pitch.
        float shieldPitch = "shadow_repulse".equals(resolvedVariant) ? 0.82F : 1.15F;
        float sweepPitch = "black_arc".equals(resolvedVariant) ? 0.62F : 0.70F;
        world.playSound(null, player.blockPosition(), SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 1.0F, shieldPitch);
        world.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0F, sweepPitch);

        // The box spans the eye point and the line's end, padded on every side. Looking straight
        // along one axis at default values, it is 6.3 + 2.7 = 9.0 long and 2.7 wide on the other
        // two axes.
        AABB hitbox = new AABB(start, start.add(look.scale(heavyDistance))).inflate(heavyRadius);

        // Passing the player as the first argument excludes the player from the results. The
        // filter then keeps only living entities that are not spectators and not allied.
        List<Entity> targets = world.getEntities(
                player,
                hitbox,
                entity -> !entity.isSpectator()
                        && entity instanceof LivingEntity
                        && !entity.isAlliedTo(player)
        );

        // With no targets the method ends here, after the trail, block breaks and sounds have
        // already run.
        if (targets.isEmpty()) return;

        // Damage is computed once for all targets. For "shadow_repulse" the base passed in is 5.2
        // × 0.86 = 4.472.
        float finalDamage = DamageHelper.calculate(player, 5.2 * damageMultiplier);

        for (Entity target : targets) {
            AttackData.dealDamage(player, target, finalDamage, "heavy_sheathed_guard_" + resolvedVariant, null);
            if (target instanceof LivingEntity livingTarget) {
                // Impact force is 1.2 × 1.22 = 1.464 for "shadow_repulse" and 1.2 for the default
                // variant.
                ImpactSystem.setImpactForce(livingTarget, 1.2F * impactMultiplier, player);
            }
        }
    }

    /**
     * On a client world the animation is set locally; on a server level it is sent to every player
     * in that dimension.
     */
    private static void playAnimation(LevelAccessor world, Player player, String animation) {
        if (world.isClientSide()) {
            SetupAnimationsHandler.setAnimationClientside(player, animation, true);
        } else if (world instanceof ServerLevel serverLevel) {
            PacketDistributor.sendToPlayersInDimension(serverLevel,
                    new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage(animation, player.getId(), true));
        }
    }
}
