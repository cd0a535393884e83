package net.mcreator.kagurabachicraft.sorcery.sorceries.Tobimune;

import net.mcreator.kagurabachicraft.client.ClientSorceryState;
import net.mcreator.kagurabachicraft.client.renderer.RavensNestHighlightRenderer;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Client-side Tobimune tick, called for every player by SorceryClientEventRouter (client only).
 */
public final class TobimuneClientHandler {
	private TobimuneClientHandler() {
	}

	/**
	 * Drops any Raven's Nest highlight once the local player no longer has Tobimune selected, so a
	 * highlight cannot outlive the sorcery that set it.
	 */
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		// The router calls this for every player, so it acts only for the local player's own tick.
		if (!event.getEntity().level().isClientSide() || event.getEntity() != Minecraft.getInstance().player)
			return;
		// A null sorceryType also counts as not Tobimune. clear() then runs on every tick while
		// another sorcery is selected.
		if (!TobimuneSorcery.ID.equals(ClientSorceryState.sorceryType)) {
			RavensNestHighlightRenderer.clear();
		}
	}
}
