/*
 * Handles the Warriors Path primary on the server. It plays a short select animation and asks
 * WarriorsPathMarkHelper to toggle the caster's primary mark. On success it shows a burst of
 * end-rod particles around the caster. When the toggle reports failure, refundAbility adds
 * PRIMARY_COST back to the caster's SE and clears the primary cooldown key, and no particles are
 * shown.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.WarriorsPath;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class ExecuteWarriorsPathPrimaryProcedure {
	private ExecuteWarriorsPathPrimaryProcedure() {
	}

	public static void execute(Player player) {
		if (!(player instanceof ServerPlayer serverPlayer) || player.level().isClientSide()) {
			return;
		}

		// 立即播放一次性选择动画，并在极短时间后切回空动画。
		// Play a one-shot select animation immediately, then return to empty soon after.
		PlayerAnimationUtils.playAnimation(player, "warriors_path_select", true);
		// The animation starts before the toggle result is known, so it plays even when the toggle
		// fails.
		PlayerAnimationUtils.requestCancelAfterTicks(player, 6);

		boolean success = WarriorsPathMarkHelper.togglePrimaryMark(serverPlayer);
		if (!success) {
			refundAbility(serverPlayer, AbilitySlot.PRIMARY, WarriorsPathConfig.PRIMARY_COST);
			return;
		}

		ServerLevel level = serverPlayer.serverLevel();
		level.sendParticles(
				ParticleTypes.END_ROD,
				serverPlayer.getX(),
				serverPlayer.getY() + serverPlayer.getBbHeight() * 0.48D,
				serverPlayer.getZ(),
				18,
				0.55D,
				0.35750000000000004D,
				0.55D,
				0.015D
		);
	}

	/**
	 * Adds the cost back to currentSE, capped at maxSE, and clears this slot's cooldown key.
	 * Creative players are skipped.
	 */
	private static void refundAbility(ServerPlayer player, AbilitySlot slot, double cost) {
		if (player == null || player.isCreative()) {
			return;
		}

		var vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		// Capped at maxSE: with currentSE 9400, maxSE 9500 and cost 150, the result is min(9500,
		// 9550) = 9500.
		vars.currentSE = Math.min(vars.maxSE, vars.currentSE + cost);
		vars.syncPlayerVariables(player);
		player.getPersistentData().remove(SorceryNbtKeys.cooldown("WarriorsPath", slot));
	}

}
