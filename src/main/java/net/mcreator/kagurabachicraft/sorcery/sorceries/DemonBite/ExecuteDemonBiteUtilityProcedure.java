/*
 * On the server only, spends 55 gauge through DemonBiteRuntime and, if that succeeds, summons four
 * charms at the current game time; no cooldown is set here.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.DemonBite;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class ExecuteDemonBiteUtilityProcedure {
	private ExecuteDemonBiteUtilityProcedure() {
	}

	public static void execute(Player player) {
		if (!(player instanceof ServerPlayer serverPlayer))
			return;
		if (!DemonBiteRuntime.consumeGauge(player, 55.0F))
			return;
		DemonBiteRuntime.summonCharms(serverPlayer, 4, player.level().getGameTime());
	}
}
