/*
 * Holds the last adrenaline, fatigue and guard stress values received in
 * UpdateCombatConditionPacket; each update replaces all three at once, and clear sets them back to
 * zero.
 */
package net.mcreator.kagurabachicraft.client.ui;

import net.mcreator.kagurabachicraft.network.sync.UpdateCombatConditionPacket;

public final class ClientCombatConditionState {
	private static float adrenaline;
	private static float fatigue;
	private static float guardStress;

	private ClientCombatConditionState() {
	}

	/**
	 * There is no null check, so a null packet throws here.
	 */
	public static void update(UpdateCombatConditionPacket packet) {
		adrenaline = packet.adrenaline();
		fatigue = packet.fatigue();
		guardStress = packet.guardStress();
	}

	public static float getAdrenaline() {
		return adrenaline;
	}

	public static float getFatigue() {
		return fatigue;
	}

	public static float getGuardStress() {
		return guardStress;
	}

	public static void clear() {
		adrenaline = 0.0f;
		fatigue = 0.0f;
		guardStress = 0.0f;
	}
}
