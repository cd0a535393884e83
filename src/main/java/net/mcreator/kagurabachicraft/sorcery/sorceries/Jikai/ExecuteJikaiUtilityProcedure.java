/*
 * Server-side handler for the utility slot: it plays the repulsion animation with a 7-tick cancel
 * request and runs executeUtility. If that returns false, it passes UTILITY_COST to refundAbility
 * and plays the fail sound. This method makes no cost or cooldown check of its own.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Jikai;

import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class ExecuteJikaiUtilityProcedure {
	private ExecuteJikaiUtilityProcedure() {
	}

	public static void execute(Player entity) {
		if (!(entity instanceof ServerPlayer player) || entity.level().isClientSide()) {
			return;
		}

		PlayerAnimationUtils.playAnimation(player, "jikai_repulsion", true);
		PlayerAnimationUtils.requestCancelAfterTicks(player, 7);
		boolean success = JikaiRuntime.executeUtility(player);
		if (!success) {
			JikaiProcedureHelper.refundAbility(player, AbilitySlot.UTILITY, JikaiConfig.UTILITY_COST);
			JikaiProcedureHelper.playFailSound(player);
		}
	}
}
