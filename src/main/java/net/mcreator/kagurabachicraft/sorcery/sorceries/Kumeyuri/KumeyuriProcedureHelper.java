/*
 * Spends and refunds a player's SE, writes the shared ready time for tap-or-charge abilities and
 * plays a failure sound for the Kumeyuri procedures. The SE helpers read and write the player's
 * attached variables and sync them to the client after each change. The cooldown helper writes to
 * the player's persistent NBT and then shows or clears the tap cooldown preview.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Kumeyuri;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Shared SE, cooldown and feedback helpers for the Kumeyuri procedures.
 */
final class KumeyuriProcedureHelper {
	private KumeyuriProcedureHelper() {
	}

	/**
	 * Creative players, a null player and a non-positive cost all count as paid without touching
	 * SE; otherwise nothing is taken unless the full cost fits, e.g. 100 SE against a cost of 120
	 * returns false and leaves 100.
	 */
	static boolean consumeSe(ServerPlayer player, double cost) {
		if (player == null || player.isCreative() || cost <= 0.0D) {
			return true;
		}
		KagurabachiCraftModVariables.PlayerVariables variables = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		if (variables.currentSE < cost) {
			return false;
		}
		variables.currentSE -= cost;
		variables.syncPlayerVariables(player);
		return true;
	}

	static void refundSe(ServerPlayer player, double cost) {
		if (player == null || player.isCreative() || cost <= 0.0D) {
			return;
		}
		KagurabachiCraftModVariables.PlayerVariables variables = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		// The refund is capped at maxSE, so 950 SE with maxSE 1000 and a 120 refund ends at 1000
		// rather than 1070.
		variables.currentSE = Math.min(variables.maxSE, variables.currentSE + cost);
		variables.syncPlayerVariables(player);
	}

	/**
	 * Both the tap key and the charge key get the same readyAt, so either way of using the slot
	 * locks out the other until that time.
	 */
	static void setTapOrChargeCooldown(ServerPlayer player, KumeyuriSorcery sorcery, AbilitySlot slot, long readyAt, boolean chargeCast) {
		if (player == null || sorcery == null || slot == null) {
			return;
		}
		CompoundTag tag = player.getPersistentData();
		tag.putLong(sorcery.getTapCooldownKey(slot), readyAt);
		tag.putLong(sorcery.getChargeCooldownKey(slot), readyAt);
		if (chargeCast) {
			sorcery.clearTapCooldownPreview(player, slot);
		} else {
			sorcery.showTapCooldownPreview(player, slot);
		}
	}

	static void playFailSound(ServerPlayer player) {
		if (player == null) {
			return;
		}
		player.level().playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.PLAYERS, 0.85F, 0.55F);
	}
}
