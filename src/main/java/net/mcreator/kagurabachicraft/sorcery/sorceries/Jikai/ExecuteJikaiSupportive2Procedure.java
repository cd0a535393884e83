/*
 * Server-side handler for the second supportive slot: it plays the wall animation with an 8-tick
 * cancel request and runs executeSupportive2. On failure it passes SUPPORTIVE_2_COST to
 * refundAbility for this slot and plays the fail sound. Unlike the primary procedure, it takes no
 * SE here.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Jikai;

import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class ExecuteJikaiSupportive2Procedure {

	private ExecuteJikaiSupportive2Procedure() {
	}

	public static void execute(Player entity) {
		if (!(entity instanceof ServerPlayer player) || entity.level().isClientSide()) {
			return;
		}
		PlayerAnimationUtils.playAnimation(player, "jikai_wall", true);
		PlayerAnimationUtils.requestCancelAfterTicks(player, 8);
		boolean success = JikaiRuntime.executeSupportive2(player);
		if (!success) {
			JikaiProcedureHelper.refundAbility(player, AbilitySlot.SUPPORTIVE_2, JikaiConfig.SUPPORTIVE_2_COST);
			JikaiProcedureHelper.playFailSound(player);
		}
	}
}
