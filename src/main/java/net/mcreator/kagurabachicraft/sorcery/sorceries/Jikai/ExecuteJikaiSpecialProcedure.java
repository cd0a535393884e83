/*
 * Server-side handler for the special slot: it plays the scan animation with a 10-tick cancel
 * request and runs executeSpecial. On a false result it hands SPECIAL_COST, which is 0 in
 * JikaiConfig, to refundAbility and plays the fail sound.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Jikai;

import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class ExecuteJikaiSpecialProcedure {
	private ExecuteJikaiSpecialProcedure() {
	}

	public static void execute(Player entity) {
		if (!(entity instanceof ServerPlayer player) || entity.level().isClientSide()) {
			return;
		}

		PlayerAnimationUtils.playAnimation(player, "jikai_mri_scan", true);
		PlayerAnimationUtils.requestCancelAfterTicks(player, 10);
		boolean success = JikaiRuntime.executeSpecial(player);
		if (!success) {
			JikaiProcedureHelper.refundAbility(player, AbilitySlot.SPECIAL, JikaiConfig.SPECIAL_COST);
			JikaiProcedureHelper.playFailSound(player);
		}
	}
}
