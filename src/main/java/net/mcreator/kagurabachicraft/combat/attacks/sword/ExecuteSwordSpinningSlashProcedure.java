/*
 * Starts a one-second spinning sword attack on the server. It broadcasts the animation, stores
 * spin state (flag, end tick and rotation) in the player's persistent data, damps horizontal
 * motion while adding lift, draws a particle ring, and deals a single round of damage to
 * everything within a 4.5-block cube. tickSpinAttack has to be called by other code each tick to
 * advance the rotation, emit smaller rings and sounds, and clear the state and stop the animation
 * once the end tick is reached.
 */
package net.mcreator.kagurabachicraft.combat.attacks.sword;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.combat.reaction.ImpactSystem;
import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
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

public class ExecuteSwordSpinningSlashProcedure {

	public static void execute(LevelAccessor world, Player player) {
		if (player == null || world.isClientSide()) return;

		// Play animation
		playAnimation(world, player, "sword_spinning_slash");

        Vec3 playerPos = player.position().add(0, 1, 0);

        world.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.2F, 0.8F);

        // Start the spin sequence using persistent data
        player.getPersistentData().putBoolean("isSpinningSlash", true);
        // Ends 20 game ticks later; a spin started at game time 1000 is cleared by the first
        // tickSpinAttack call at 1020 or later.
        player.getPersistentData().putLong("spinningSlashEndTick", world.getLevelData().getGameTime() + 20); // 1 second spin
        player.getPersistentData().putDouble("spinningSlashRotation", 0.0);
		// Uses the same 20 ticks as the stored end tick, so the animation cancel and the state
		// cleanup line up.
		PlayerAnimationUtils.requestCancelAfterTicks(player, 20);

        // Halves horizontal speed and replaces vertical speed with 0.3, giving a small hop during
        // the spin.
        ActorMovementRuntime.setVelocity(player, player.getDeltaMovement().x * 0.5, 0.3, player.getDeltaMovement().z * 0.5);
        // Marks the player so the server sends the changed velocity to the client.
        player.hurtMarked = true;

		if (world instanceof ServerLevel serverLevel) {
			createParticleRing(serverLevel, playerPos, 4.5);
		}

		// Damage is dealt only here, once at the start; the per-tick method adds visuals and sound
		// but no hits.
		performSpinAttack(world, player);
	}

	private static void performSpinAttack(LevelAccessor world, Player player) {
        Vec3 playerPos = player.position().add(0, 1, 0);
		// A zero-size box at chest height inflated by 4.5 becomes a 9×9×9 cube, so corners reach
		// about 7.8 blocks away, beyond the 4.5 ring drawn for it.
		AABB spinHitBox = new AABB(playerPos, playerPos).inflate(4.5);
		
		// The player is passed as the excluded entity; the filter keeps non-spectator, non-allied
		// living entities.
		List<Entity> entitiesInRange = world.getEntities(player, spinHitBox, e -> 
			!e.isSpectator() && e instanceof LivingEntity && !e.isAlliedTo(player));

		if (!entitiesInRange.isEmpty()) {
			// Computed once from an 8.0 base with the SWORD type and shared by every target.
			float finalDamage = DamageHelper.calculate(player, 8.0, DamageHelper.DamageType.SWORD);
			
			// Tracks entities already damaged so each is hit at most once in this pass.
			Set<Entity> hitEntities = new HashSet<>();
			
			for (Entity target : entitiesInRange) {
				if (hitEntities.contains(target)) continue;

				AttackData.dealDamage(player, target, finalDamage, "heavy_sword_spinning_slash", null);
				if (target instanceof LivingEntity livingTarget) {
					ImpactSystem.setImpactForce(livingTarget, 1.25f, player);
				}
				
				hitEntities.add(target);
			}
			// Set only when at least one entity was in range.
			player.getPersistentData().putString("kbc_combat_last_attack_type", "Heavy");
		}
	}

    private static void createParticleRing(ServerLevel world, Vec3 center, double radius) {
        int particleCount = 40;
        for (int i = 0; i < particleCount; i++) {
            // Forty evenly spaced angles, 9° apart; for i = 10 the angle is π/2, placing the point
            // at center.x and center.z + radius.
            double angle = (double) i / particleCount * Math.PI * 2.0;
            double x = center.x + Math.cos(angle) * radius;
            double z = center.z + Math.sin(angle) * radius;
            world.sendParticles(ParticleTypes.SWEEP_ATTACK, x, center.y, z, 1, 0.0, 0.0, 0.0, 0.0);
            world.sendParticles(ParticleTypes.CRIT, x, center.y, z, 2, 0.1, 0.1, 0.1, 0.05);
        }
    }

    public static void tickSpinAttack(LevelAccessor world, Player player) {
        // A missing flag reads as false, so players not spinning return immediately.
        if (!player.getPersistentData().getBoolean("isSpinningSlash")) return;

        long currentTick = world.getLevelData().getGameTime();
        long endTick = player.getPersistentData().getLong("spinningSlashEndTick");

        // Using >= means the spin still ends if the exact end tick is skipped.
        if (currentTick >= endTick) {
            player.getPersistentData().remove("isSpinningSlash");
            player.getPersistentData().remove("spinningSlashEndTick");
            player.getPersistentData().remove("spinningSlashRotation");
			PlayerAnimationUtils.stopAnimation(player);
            return;
        }

        double currentRotation = player.getPersistentData().getDouble("spinningSlashRotation");
        // Grows by 0.3 per call, reaching about 6.0 over the 20-tick spin.
        currentRotation += 0.3;
        player.getPersistentData().putDouble("spinningSlashRotation", currentRotation);

        // On even game ticks a tighter 3.6-radius ring is drawn around the player.
        if (currentTick % 2 == 0) {
            if (world instanceof ServerLevel serverLevel) {
                Vec3 playerPos = player.position().add(0, 1, 0);
                createParticleRing(serverLevel, playerPos, 3.6);
            }
        }
        
        // Every fifth tick plays a quieter, higher-pitched sweep than the opening sound.
        if (currentTick % 5 == 0) {
            world.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.5F, 1.2F);
        }
    }

	private static void playAnimation(LevelAccessor world, Player player, String animation) {
		if (world.isClientSide()) {
			SetupAnimationsHandler.setAnimationClientside(player, animation, true);
		} else if (world instanceof ServerLevel serverLevel) {
			PacketDistributor.sendToPlayersInDimension(serverLevel,
				new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage(animation, player.getId(), true));
		}
	}
}
