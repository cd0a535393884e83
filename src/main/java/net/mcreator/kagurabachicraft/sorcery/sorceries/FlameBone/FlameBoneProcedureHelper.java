package net.mcreator.kagurabachicraft.sorcery.sorceries.FlameBone;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Small shared helpers for Flame Bone ability procedures.
 *
 * <p>The bone-specific cooldown keys are owned by {@link FlameBoneSorcery}; this class centralizes
 * common SE refund and soft-failure behavior.</p>
 */
final class FlameBoneProcedureHelper {
	private FlameBoneProcedureHelper() {
	}

	/**
	 * Consumes SE directly. Creative players and non-positive costs always succeed.
	 */
	static boolean consumeSe(ServerPlayer player, double cost) {
		// A null player is treated as success, so callers must not read a true result as proof
		// that SE was spent.
		if (player == null || player.isCreative() || cost <= 0.0)
			return true;
		var vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		// The check comes first so the balance is never driven negative; on failure nothing is
		// changed or synced.
		if (vars.currentSE < cost)
			return false;
		vars.currentSE -= cost;
		vars.syncPlayerVariables(player);
		return true;
	}

	/**
	 * Refunds SE, capped at the player's maximum, without touching cooldowns.
	 */
	static void refundSe(ServerPlayer player, double cost) {
		if (player == null || player.isCreative() || cost <= 0.0)
			return;
		var vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		// Capped at maxSE, so refunding 900 to a player at 1800 of 2000 leaves 2000, not 2700.
		vars.currentSE = Math.min(vars.maxSE, vars.currentSE + cost);
		vars.syncPlayerVariables(player);
	}

	/**
	 * Full soft-fail refund: returns the SE and clears all cooldown keys of the slot.
	 */
	static void refundAbility(ServerPlayer player, FlameBoneSorcery sorcery, AbilitySlot slot, double cost) {
		if (player == null || sorcery == null)
			return;
		refundSe(player, cost);
		// The SE refund runs before the cooldown keys are cleared; with a null sorcery neither the
		// SE nor the keys are touched.
		var nbt = player.getPersistentData();
		nbt.remove(sorcery.getCooldownKey(slot));
		nbt.remove(sorcery.getTapCooldownKey(slot));
		nbt.remove(sorcery.getChargeCooldownKey(slot));
		// The HUD preview key is removed too, so the cleared slot shows no stale tap cooldown.
		nbt.remove(sorcery.getHudTapCooldownPreviewUntilKey(slot));
	}

	/**
	 * Primary-specific cooldown helper: sets both the tap and the charge cooldown.
	 */
	static void setTapOrChargeCooldown(ServerPlayer player, FlameBoneSorcery sorcery, AbilitySlot slot, long readyAt, boolean hold) {
		if (player == null || sorcery == null)
			return;
		var nbt = player.getPersistentData();
		// Both keys get the same ready tick, so either input path of the primary is blocked until
		// readyAt.
		nbt.putLong(sorcery.getTapCooldownKey(slot), readyAt);
		nbt.putLong(sorcery.getChargeCooldownKey(slot), readyAt);
		// Only a tap shows the tap-cooldown HUD preview; a hold clears it.
		if (hold)
			sorcery.clearTapCooldownPreview(player, slot);
		else
			sorcery.showTapCooldownPreview(player, slot);
	}

	/**
	 * Secondary-specific cooldown helper. The hold branch sets only the charge cooldown, the tap
	 * branch only the tap cooldown and its HUD preview.
	 */
	static void setBranchCooldown(ServerPlayer player, FlameBoneSorcery sorcery, AbilitySlot slot, long readyAt, boolean holdBranch) {
		if (player == null || sorcery == null)
			return;
		var nbt = player.getPersistentData();
		if (holdBranch) {
			nbt.putLong(sorcery.getChargeCooldownKey(slot), readyAt);
			sorcery.clearTapCooldownPreview(player, slot);
		} else {
			nbt.putLong(sorcery.getTapCooldownKey(slot), readyAt);
			sorcery.showTapCooldownPreview(player, slot);
		}
	}

	/**
	 * Plays the shared fail sound for failed ability branches.
	 */
	static void playFailSound(ServerPlayer player) {
		if (player == null)
			return;
		// A null source player sends the sound to every nearby client, including the caster.
		player.level().playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_BASS.value(),
				SoundSource.PLAYERS, 0.85F, 0.55F);
	}

}
