/*
 * Server-side handler for the secondary slot: it plays the polarity animation, runs the secondary
 * effect with a null second argument, and on failure passes the slot and SECONDARY_COST to
 * refundAbility and plays the fail sound.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Jikai;

import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class ExecuteJikaiSecondaryProcedure {
	private ExecuteJikaiSecondaryProcedure() {
	}

	public static void execute(Player entity) {
		if (!(entity instanceof ServerPlayer player) || entity.level().isClientSide()) {
			return;
		}

		PlayerAnimationUtils.playAnimation(player, "jikai_polarity", true);
		PlayerAnimationUtils.requestCancelAfterTicks(player, 8);
		boolean success = JikaiRuntime.executeSecondary(player, null);
		if (!success) {
			JikaiProcedureHelper.refundAbility(player, AbilitySlot.SECONDARY, JikaiConfig.SECONDARY_COST);
			JikaiProcedureHelper.playFailSound(player);
		}
	}
}
