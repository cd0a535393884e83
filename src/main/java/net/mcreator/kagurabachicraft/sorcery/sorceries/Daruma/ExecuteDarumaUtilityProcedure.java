/*
 * Handles a held ability by activation phase on the server. PRESS puts purple dust at the eyes.
 * Each TICK marks the current aim point from getTelekinesisTarget with a couple of smaller purple
 * particles. RELEASE does nothing. getTelekinesisTarget is public and finds the aim point with a
 * 32-block ray that stops only at blocks.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Daruma;

import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class ExecuteDarumaUtilityProcedure {
	public static void execute(Player player, Ability.ActivationPhase phase) {
		if (player == null || player.level().isClientSide()) {
			return;
		}
		if (phase == Ability.ActivationPhase.PRESS) {
			if (player.level() instanceof ServerLevel serverLevel) {
				Vec3 pos = player.getEyePosition();
				serverLevel.sendParticles(new DustParticleOptions(new Vector3f(0.5f, 0.1f, 0.5f), 1.0f), pos.x, pos.y, pos.z, 10, 0.2, 0.2, 0.2, 0.05);
			}
		} else if (phase == Ability.ActivationPhase.TICK) {
			if (player.level() instanceof ServerLevel serverLevel) {
				// getTelekinesisTarget returns null only on the client side, which the guard above
				// has already excluded.
				Vec3 targetPos = getTelekinesisTarget(player);
				if (targetPos != null) {
					serverLevel.sendParticles(new DustParticleOptions(new Vector3f(0.5f, 0.1f, 0.5f), 0.8f), targetPos.x, targetPos.y, targetPos.z, 2, 0.1, 0.1, 0.1, 0.0);
				}
			}
		} else if (phase == Ability.ActivationPhase.RELEASE) {
		}
	}

	/**
	 * Returns the block hit point, or the ray's far end if nothing is hit; it returns null on the
	 * client. Fluids and entities do not stop the ray.
	 */
	public static Vec3 getTelekinesisTarget(Player player) {
		if (player.level().isClientSide()) {
			return null;
		}
		Level level = player.level();
		Vec3 startPos = player.getEyePosition();
		Vec3 lookVec = player.getLookAngle();
		double maxRange = 32.0D;
		net.minecraft.world.phys.HitResult hitResult = level.clip(new net.minecraft.world.level.ClipContext(
				startPos, startPos.add(lookVec.scale(maxRange)),
				net.minecraft.world.level.ClipContext.Block.COLLIDER,
				net.minecraft.world.level.ClipContext.Fluid.NONE, player));
		if (hitResult.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK) {
			return hitResult.getLocation();
		}
		// For example, eyes at (0,70,0) looking along +Z give (0,70,32).
		return startPos.add(lookVec.scale(maxRange));
	}
}
