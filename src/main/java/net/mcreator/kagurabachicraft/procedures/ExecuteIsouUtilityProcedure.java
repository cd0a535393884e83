package net.mcreator.kagurabachicraft.procedures;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public class ExecuteIsouUtilityProcedure {
	public static void execute(Entity entity) {
		if (entity == null)
			return;

		LevelAccessor world = entity.level();
		Vec3 lookVec = entity.getLookAngle();

		// This is not a directed attack, it's a self-movement.
		// Apply velocity directly to the entity.
		entity.setDeltaMovement(lookVec.scale(2.5).add(0, 0.2, 0));
		entity.hurtMarked = true;
		// Clearing fall distance means the dash itself never builds up fall damage from before it
		// began.
		entity.fallDistance = 0;

		// Sounds and particles should only be sent by the server.
		if (world instanceof ServerLevel serverLevel) {
			serverLevel.playSound(null, entity.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.8f, 1.5f);
			// Add a subtle trail of particles for the movement
			serverLevel.sendParticles(ParticleTypes.POOF, entity.getX(), entity.getY(0.5), entity.getZ(), 20, 0.3, 0.3, 0.3, 0.1);
		}
	}
}
