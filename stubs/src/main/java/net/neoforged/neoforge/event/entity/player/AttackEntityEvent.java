// Stand-in for the host (NeoForge 1.21.1): a player is about to attack an entity; cancelling stops the attack
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;

public class AttackEntityEvent extends PlayerEvent implements ICancellableEvent {
	public AttackEntityEvent(Player player) {
		super(player);
	}
}
