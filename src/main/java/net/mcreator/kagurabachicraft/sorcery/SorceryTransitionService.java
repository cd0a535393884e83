/*
 * Switches a player's equipped sorcery id in a fixed order. It validates the new id, interrupts
 * and clears the old sorcery's per-slot state, calls its deselect hook, and wipes shared runtime
 * and Enten flags. It then resets the HUD for every slot, stores and syncs the new id, and only
 * then calls the new sorcery's select hook. An empty id means no sorcery is equipped.
 */
package net.mcreator.kagurabachicraft.sorcery;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.network.sync.UpdateSorceryHudPacket;
import net.mcreator.kagurabachicraft.network.sync.UpdateSorceryTypePacket;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Enten.UpdateEntenCopiedAbilityStatePacket;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Jikai.JikaiRuntime;
import net.mcreator.kagurabachicraft.sorcery.sorceries.PineTree.PineTreeRuntime;
import net.mcreator.kagurabachicraft.sorcery.sorceries.WarriorsPath.WarriorsPathTraverseRuntime;
import net.mcreator.kagurabachicraft.styles.signature.SignatureTechniqueManager;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/// Cambia la sorcery equipada del jugador y limpia el estado de la anterior.
public final class SorceryTransitionService {
	/**
	 * Origin of a switch request, handed through to the transition cleanup.
	 */
	public enum Reason {
		SELECTOR,
		BLADE_CONTRACT,
		BLADE_DEATH_RESET,
		ADMIN,
		INTERNAL
	}

	private SorceryTransitionService() {
	}

	/**
	 * Returns true only when the stored id actually changes. It returns false for a null player,
	 * an unknown non-empty id, or the same id as now. For example, switching "" to "x" calls only
	 * x.onSelected, while "x" to "" calls only the deselect side.
	 */
	public static boolean switchSorcery(ServerPlayer player, @Nullable String nextSorceryId, Reason reason) {
		if (player == null) {
			return false;
		}
		String sanitizedNext = sanitizeSorceryId(nextSorceryId);
		// The empty id skips the registry check, so unequipping is always accepted.
		if (!sanitizedNext.isEmpty() && SorceryRegistry.get(sanitizedNext) == null) {
			return false;
		}

		var vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		String previousSorceryId = sanitizeSorceryId(vars.SorceryType);
		// When the id is unchanged, the value is still rewritten and resent to the client. No
		// hooks run, and SorceryTypeOld is left as it was.
		if (previousSorceryId.equals(sanitizedNext)) {
			vars.SorceryType = sanitizedNext;
			vars.syncPlayerVariables(player);
			PacketDistributor.sendToPlayer(player, new UpdateSorceryTypePacket(sanitizedNext));
			return false;
		}

		ISorcery previousSorcery = SorceryRegistry.get(previousSorceryId);
		// Only AbstractSorcery exposes the per-slot key getters, so other implementations get just
		// onDeselected.
		if (previousSorcery instanceof AbstractSorcery previousAbstract) {
			interruptAndClearAbilityRuntime(player, previousAbstract);
		}
		if (previousSorcery != null) {
			// This hook runs before the variables change, so the stored type still names the
			// previous sorcery here.
			previousSorcery.onDeselected(player, sanitizedNext);
		}

		// Cleanup and the HUD reset come before the new id is stored, so onSelected starts from
		// cleared state.
		cleanupTransitionState(player, reason);
		sendHudReset(player);

		// Keeps the previous sanitized id, which is empty when nothing was equipped.
		vars.SorceryTypeOld = previousSorceryId;
		vars.SorceryType = sanitizedNext;
		vars.syncPlayerVariables(player);
		PacketDistributor.sendToPlayer(player, new UpdateSorceryTypePacket(sanitizedNext));

		ISorcery nextSorcery = SorceryRegistry.get(sanitizedNext);
		if (nextSorcery != null) {
			nextSorcery.onSelected(player, previousSorceryId);
		}
		return true;
	}

	public static String sanitizeSorceryId(@Nullable String sorceryId) {
		if (sorceryId == null) {
			return "";
		}
		// Removes every double quote, then trims surrounding whitespace. For example, ` "abc" `
		// becomes `abc`, and a null id becomes "".
		return sorceryId.replace("\"", "").trim();
	}

	private static void cleanupTransitionState(ServerPlayer player, Reason reason) {
		JikaiRuntime.cleanupAll(player);
		PineTreeRuntime.cleanupAll(player);
		WarriorsPathTraverseRuntime.cleanupOwner(player);
		SignatureTechniqueManager.forceCleanup(player, true);
		clearSharedRuntimeFlags(player.getPersistentData());
		UpdateEntenCopiedAbilityStatePacket.clear(player);
	}

	/**
	 * For each slot, interruptAbility runs first, while the charge, channel, timed, hold and
	 * toggle keys still hold that slot's state. Those keys, the HUD tap-preview key and the radial
	 * menu keys are then removed, so nothing from the old sorcery carries into the new one.
	 */
	private static void interruptAndClearAbilityRuntime(ServerPlayer player, AbstractSorcery sorcery) {
		var nbt = player.getPersistentData();
		for (AbilitySlot slot : AbilitySlot.values()) {
			sorcery.interruptAbility(player, slot);
			nbt.remove(sorcery.getIsChargingKey(slot));
			nbt.remove(sorcery.getChargeStartTickKey(slot));
			nbt.remove(sorcery.getChargeSkipCooldownKey(slot));
			nbt.remove(sorcery.getIsChannelingKey(slot));
			nbt.remove(sorcery.getChannelStartTickKey(slot));
			nbt.remove(sorcery.getIsTimedActiveKey(slot));
			nbt.remove(sorcery.getTimedStartTickKey(slot));
			nbt.remove(sorcery.getIsHoldingKey(slot));
			nbt.remove(sorcery.getToggleKey(slot));
			nbt.remove(sorcery.getHudTapCooldownPreviewUntilKey(slot));
			nbt.remove(SorceryNbtKeys.radialMenuSelection(slot));
			nbt.remove(SorceryNbtKeys.radialMenuArmed(slot));
			nbt.remove(SorceryNbtKeys.radialMenuSelectionMade(slot));
			nbt.remove(SorceryNbtKeys.radialMenuOpen(slot));
		}
		// The directional attack selection is not per slot, so it is cleared once after the loop.
		nbt.remove("kbc_selected_directional_attack");
	}

	/**
	 * Every Enten copy, steal, Nishiki and red-stance key is removed on every switch, whichever
	 * sorcery was equipped before.
	 */
	private static void clearSharedRuntimeFlags(CompoundTag nbt) {
		nbt.remove(SorceryNbtKeys.ENTEN_USING_COPIED_ABILITY);
		nbt.remove(SorceryNbtKeys.ENTEN_COPIED_ABILITY_ACTIVE);
		nbt.remove(SorceryNbtKeys.ENTEN_COPIED_SORCERY_ID);
		nbt.remove(SorceryNbtKeys.ENTEN_COPIED_ABILITY_SLOT);
		nbt.remove(SorceryNbtKeys.ENTEN_COPIED_ACTIVATION_TYPE);
		nbt.remove(SorceryNbtKeys.ENTEN_COPIED_EXPIRES_AT_TICK);
		nbt.remove(SorceryNbtKeys.ENTEN_COPIED_RADIAL_OPTION_ID);
		nbt.remove(SorceryNbtKeys.ENTEN_CLEAR_COPIED_ABILITY_AT);
		nbt.remove(SorceryNbtKeys.ENTEN_RESTORE_SORCERY_TO);
		nbt.remove(SorceryNbtKeys.ENTEN_STOLEN_SORCERY_ID);
		nbt.remove(SorceryNbtKeys.ENTEN_STOLEN_SORCERY_END_TICK);
		nbt.remove(SorceryNbtKeys.ENTEN_NISHIKI_ACTIVE);
		nbt.remove(SorceryNbtKeys.ENTEN_NISHIKI_SUPPORT_ACTIVE);
		nbt.remove(SorceryNbtKeys.ENTEN_NISHIKI_BUFF_END_TICK);
		nbt.remove(SorceryNbtKeys.ENTEN_NISHIKI_SUPPORT_END_TICK);
		nbt.remove(SorceryNbtKeys.ENTEN_RED_STANCE_ACTIVE);
		nbt.remove(SorceryNbtKeys.ENTEN_RED_STANCE_END_TICK);
	}

	/**
	 * Sends one reset packet for each of the six slots.
	 */
	private static void sendHudReset(ServerPlayer player) {
		for (AbilitySlot slot : AbilitySlot.values()) {
			PacketDistributor.sendToPlayer(player, createResetHudPacket(slot));
		}
	}

	/**
	 * The all-false, all-zero payload with CLICK as the activation type clears the slot's HUD
	 * state on the client.
	 */
	private static UpdateSorceryHudPacket createResetHudPacket(AbilitySlot slot) {
		return new UpdateSorceryHudPacket(
				slot,
				false,
				false,
				0L,
				0,
				ActivationType.CLICK,
				false,
				0L,
				0,
				false,
				0L,
				0L,
				0L,
				0,
				0,
				0L,
				0L,
				0L
		);
	}
}
