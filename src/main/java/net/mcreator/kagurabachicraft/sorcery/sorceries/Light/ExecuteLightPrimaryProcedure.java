/*
 * Fires the Light primary: it spawns a LightLanceEntity just in front of the player's eyes, moving
 * along the look direction, and plays launch sounds and flash particles at the spawn point.
 * Nothing happens on the client or for a null player.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Light;

import net.mcreator.kagurabachicraft.entity.sorcery.LightLanceEntity;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class ExecuteLightPrimaryProcedure {
	private ExecuteLightPrimaryProcedure() {}

	public static void execute(Player player) {
		if (player == null || player.level().isClientSide()) return;

		// The cast is valid only because client-side calls returned above.
		ServerLevel level = (ServerLevel) player.level();
		Vec3 direction = player.getLookAngle().normalize();
		// Starts the lance 0.75 blocks out along the unit look vector, ahead of the player's own
		// eye point. Velocity is 2.75 blocks per tick along that same vector.
		Vec3 spawnPos = player.getEyePosition().add(direction.scale(0.75));
		Vec3 velocity = direction.scale(2.75D);

		LightLanceEntity lance = new LightLanceEntity(level, player, spawnPos, velocity);
		lance.configure(12.0F, 6.0F, 32.0D, 1.8F, 0.12F, 140);
		level.addFreshEntity(lance);

		// A null player argument plays the sound to everyone nearby, the caster included.
		level.playSound(null, player.blockPosition(), SoundEvents.ENDER_EYE_LAUNCH, SoundSource.PLAYERS, 0.9F, 1.35F);
		level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.45F, 1.8F);
		level.sendParticles(ParticleTypes.FLASH, spawnPos.x, spawnPos.y, spawnPos.z, 1, 0, 0, 0, 0);
		level.sendParticles(ParticleTypes.END_ROD, spawnPos.x, spawnPos.y, spawnPos.z, 8, 0.08, 0.08, 0.08, 0.01);
	}
}
