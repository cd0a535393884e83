/*
 * Fires a horizontal fan of five Daruma from the player's eyes, server side only. launchVolley
 * spreads the directions evenly and registers each Daruma through DarumaSorcery.addDaruma. It then
 * plays two launch sounds, sends a "daruma_volley" animation message to every player in the
 * dimension, and puts particles in front of the player.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Daruma;

import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

public class ExecuteDarumaSupportive1Procedure {
	public static void execute(Player player) {
		if (player == null || player.level().isClientSide()) {
			return;
		}
		launchVolley(player, 5);
	}

	private static void launchVolley(Player player, int count) {
		// A zero or negative count skips everything, including the sounds, packet and particles.
		if (count <= 0) {
			return;
		}
		Vec3 startPos = player.getEyePosition();
		Vec3 lookVec = player.getLookAngle();
		double spreadAngle = Math.toRadians(30.0);
		for (int i = 0; i < count; i++) {
			Vec3 direction = lookVec;
			if (count > 1) {
				// Centres the spread on the look direction: for count 5, offsets i-2 run from -2
				// to 2, times 30°/4, giving -15, -7.5, 0, 7.5 and 15 degrees. Count 1 skips this,
				// which also avoids dividing by zero.
				double angle = (i - (count - 1) / 2.0) * spreadAngle / (count - 1);
				// yRot turns about the vertical axis, so the fan spreads sideways only; pitch is
				// kept.
				direction = lookVec.yRot((float) angle);
			}
			// The look vector is unit length and rotation keeps length, so every Daruma starts
			// with speed 0.4.
			Vec3 velocity = direction.scale(0.4);
			DarumaSorcery.addDaruma(player, startPos, velocity);
		}
		player.level().playSound(null, player.blockPosition(), SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.PLAYERS, 1.0F, 0.9F);
		player.level().playSound(null, player.blockPosition(), SoundEvents.SHULKER_SHOOT, SoundSource.PLAYERS, 0.8F, 1.3F);
		if (player instanceof ServerPlayer) {
			PacketDistributor.sendToPlayersInDimension((ServerLevel) player.level(), new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage("daruma_volley", player.getId(), false));
		}
		if (player.level() instanceof ServerLevel serverLevel) {
			Vec3 handPos = startPos.add(lookVec.scale(0.5));
			// Particle count grows with the volley size: 15 for five shots, half a block in front
			// of the eyes.
			serverLevel.sendParticles(new DustParticleOptions(new Vector3f(0.7f, 0.1f, 0.1f), 1.2f), handPos.x, handPos.y, handPos.z, count * 3, 0.3, 0.3, 0.3, 0.1);
		}
	}
}
