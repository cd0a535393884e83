/*
 * Runs the Warriors Path utility on the server as a short phase step for the caster. A direction
 * from WarriorsPathSafeRouteHelper is checked, turned into a destination with a distance of 10,
 * and handed to a six-tick PHASE_STEP traversal on the caster itself. Failure at any of these
 * steps adds UTILITY_COST back, clears the utility cooldown key and plays the fail note.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.WarriorsPath;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class ExecuteWarriorsPathUtilityProcedure {
	private ExecuteWarriorsPathUtilityProcedure() {
	}

	public static void execute(Player player) {
		if (!(player instanceof ServerPlayer serverPlayer) || player.level().isClientSide()) {
			return;
		}

		Vec3 direction = WarriorsPathSafeRouteHelper.resolveUtilityDirection(serverPlayer);
		// A squared length at or below 1.0E-6 means a length of at most 0.001, treated as no
		// usable direction.
		if (direction.lengthSqr() <= 1.0E-6D) {
			refundAbility(serverPlayer, AbilitySlot.UTILITY, WarriorsPathConfig.UTILITY_COST);
			failSound(serverPlayer);
			return;
		}

		// The caster is passed as both entities, so the step moves the caster itself.
		Vec3 destination = WarriorsPathSafeRouteHelper.resolvePhaseDestination(
				serverPlayer,
				serverPlayer,
				direction,
				10.0D
		);

		if (destination == null) {
			refundAbility(serverPlayer, AbilitySlot.UTILITY, WarriorsPathConfig.UTILITY_COST);
			failSound(serverPlayer);
			return;
		}

		boolean started = WarriorsPathTraverseRuntime.startTraversal(
				serverPlayer,
				serverPlayer,
				destination,
				WarriorsPathTraverseRuntime.TraverseMode.PHASE_STEP,
				6,
				false
		);

		if (!started) {
			refundAbility(serverPlayer, AbilitySlot.UTILITY, WarriorsPathConfig.UTILITY_COST);
			failSound(serverPlayer);
			return;
		}

		PlayerAnimationUtils.playAnimation(serverPlayer, "warriors_path_evacuate", true);
		PlayerAnimationUtils.requestCancelAfterTicks(serverPlayer, 6);
		// Fall distance is reset only after the traversal has started, so a failed attempt leaves
		// accumulated fall distance intact.
		serverPlayer.fallDistance = 0.0F;

		ServerLevel level = serverPlayer.serverLevel();
		level.sendParticles(
				ParticleTypes.END_ROD,
				serverPlayer.getX(),
				serverPlayer.getY() + serverPlayer.getBbHeight() * 0.45D,
				serverPlayer.getZ(),
				18,
				0.2D,
				0.15D,
				0.2D,
				0.02D
		);
		level.playSound(null, serverPlayer.blockPosition(), SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 0.65F, 1.12F);
	}

	private static void failSound(ServerPlayer player) {
		player.level().playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.PLAYERS, 0.85F, 0.55F);
	}

	private static void refundAbility(ServerPlayer player, AbilitySlot slot, double cost) {
		if (player == null || player.isCreative()) {
			return;
		}

		var vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		// Capped at maxSE: with currentSE 100, maxSE 5000 and cost 900, the result is 1000.
		vars.currentSE = Math.min(vars.maxSE, vars.currentSE + cost);
		vars.syncPlayerVariables(player);
		player.getPersistentData().remove(SorceryNbtKeys.cooldown("WarriorsPath", slot));
	}

}
