/*
 * Shared helpers for the Jikai ability procedures. They spend and refund the player's SE
 * (spiritual energy) in the synced player variables, set or clear per-slot cooldown ready ticks in
 * persistent NBT, and play a failure sound. A null or creative player skips every SE change, so
 * procedures can call these without checking game mode first.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Jikai;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

final class JikaiProcedureHelper {
	private JikaiProcedureHelper() {
	}

	/**
	 * Returns true without spending anything when the player is null, in creative, or the amount
	 * is zero or negative, so callers treat those cases as paid. Changed SE is synced to the
	 * client straight away.
	 */
	static boolean consumeSe(ServerPlayer player, double amount) {
		if (player == null || player.isCreative() || amount <= 0) {
			return true;
		}

		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		// The 0.000001 tolerance stops floating-point drift from refusing a cast, e.g. currentSE
		// 189.9999995 still pays a cost of 190 and ends near zero.
		if (vars.currentSE + 0.000001 < amount) {
			return false;
		}
		vars.currentSE -= amount;
		vars.syncPlayerVariables(player);
		return true;
	}

	static void refundSe(ServerPlayer player, double amount) {
		if (player == null || player.isCreative() || amount <= 0) {
			return;
		}

		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		// Clamped to maxSE, e.g. current 900, max 1000, refund 190 gives 1000, not 1090.
		vars.currentSE = Math.min(vars.maxSE, vars.currentSE + amount);
		vars.syncPlayerVariables(player);
	}

	/**
	 * Returns the SE and removes the slot's stored cooldown entry, so the slot is ready again at
	 * once; creative players are left untouched.
	 */
	static void refundAbility(ServerPlayer player, AbilitySlot slot, double refundSe) {
		if (player == null || player.isCreative()) {
			return;
		}

		refundSe(player, refundSe);
		player.getPersistentData().remove(SorceryNbtKeys.cooldown(JikaiSorcery.ID, slot));
	}

	static void setTapOrChargeCooldown(ServerPlayer player, JikaiSorcery sorcery, AbilitySlot slot, long readyTime,
			boolean heavyBranch) {
		if (player == null || sorcery == null) {
			return;
		}

		// Both the tap key and the charge key get the same ready tick, so neither branch can fire
		// before readyTime; heavyBranch only chooses whether the tap preview is shown or cleared.
		player.getPersistentData().putLong(sorcery.getTapCooldownKey(slot), readyTime);
		player.getPersistentData().putLong(sorcery.getChargeCooldownKey(slot), readyTime);
		if (heavyBranch) {
			sorcery.clearTapCooldownPreview(player, slot);
		} else {
			sorcery.showTapCooldownPreview(player, slot);
		}
	}

	/**
	 * Unlike setTapOrChargeCooldown, only the key for the branch that fired is written, so the
	 * other branch keeps its own ready tick.
	 */
	static void setBranchCooldown(ServerPlayer player, JikaiSorcery sorcery, AbilitySlot slot, long readyTime,
			boolean heavyBranch) {
		if (player == null || sorcery == null) {
			return;
		}

		if (heavyBranch) {
			player.getPersistentData().putLong(sorcery.getChargeCooldownKey(slot), readyTime);
			sorcery.clearTapCooldownPreview(player, slot);
		} else {
			player.getPersistentData().putLong(sorcery.getTapCooldownKey(slot), readyTime);
			sorcery.showTapCooldownPreview(player, slot);
		}
	}

	static void playFailSound(ServerPlayer player) {
		if (player == null) {
			return;
		}
		// A null source entity means the player who failed also hears the low bass note at their
		// block position.
		player.level().playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.PLAYERS,
				0.85f, 0.55f);
	}
}
