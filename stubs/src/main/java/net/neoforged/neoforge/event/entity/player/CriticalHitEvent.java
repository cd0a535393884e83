// Stand-in for the host (NeoForge 1.21.1): decides whether a player's hit is critical and by how much
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class CriticalHitEvent extends PlayerEvent {
	private final boolean criticalHit;
	private float damageMultiplier;

	public CriticalHitEvent(Player player, boolean criticalHit, float damageMultiplier) {
		super(player);
		this.criticalHit = criticalHit;
		this.damageMultiplier = damageMultiplier;
	}

	public boolean isCriticalHit() {
		return criticalHit;
	}

	public float getDamageMultiplier() {
		return damageMultiplier;
	}

	public void setDamageMultiplier(float damageMultiplier) {
		this.damageMultiplier = damageMultiplier;
	}
}
