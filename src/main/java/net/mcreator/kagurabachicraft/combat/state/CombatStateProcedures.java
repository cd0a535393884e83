/*
 * Keeps per-player dodge and block/parry state in persistent NBT under kbc_combat_* keys.
 * handleDodgeCharges grants charges one at a time on a gamerule-timed schedule.
 * handleBlockingState turns the sneak key into blocking. On the first tick of a press it calls
 * tryOpenParryWindow, which sizes the parry window and starts its cooldown. A press rejected
 * during cooldown is handed to the input buffer.
 */
package net.mcreator.kagurabachicraft.combat.state;

import net.mcreator.kagurabachicraft.combat.condition.CombatConditionRuntime;
import net.mcreator.kagurabachicraft.combat.flow.CombatFlowRuntime;
import net.mcreator.kagurabachicraft.combat.flow.CombatInputBufferRuntime;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.combat.style.StyleCombatProfiles;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.util.player.PlayerAction;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

public class CombatStateProcedures {
	public static void handleDodgeCharges(Player player) {
		var vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		CompoundTag nbt = player.getPersistentData();
		long currentTime = player.level().getGameTime();
		// Max charges increase with level: 1 at level 0-4, 2 at 5-9, 3 at 10-14, etc.
		int maxDodgeCharges = 1 + (vars.sorceryLevel / 5);
		maxDodgeCharges = Math.min(maxDodgeCharges, 5); // Cap at 5 charges
		// Initialize dodge charges if not set
		if (!nbt.contains("kbc_combat_dodge_charges_initialized")) {
			nbt.putBoolean("kbc_combat_dodge_charges_initialized", true);
			nbt.putInt("kbc_combat_dodge_charges", maxDodgeCharges);
			// 100 ticks is used when the level is not a ServerLevel, where the gamerule is not
			// read.
			int regenTicks = 100;
			if (player.level() instanceof ServerLevel serverLevel) {
				regenTicks = serverLevel.getGameRules().getInt(KagurabachiCraftModGameRules.KBC_DODGE_CHARGE_REGEN_TICKS);
			}
			nbt.putLong("kbc_combat_dodge_next_regen_tick", currentTime + regenTicks);
		}
		// Regenerate charges over time
		int currentDodgeCharges = nbt.getInt("kbc_combat_dodge_charges");
		if (currentDodgeCharges < maxDodgeCharges) {
			// At most one charge is granted per call, and the next regen is scheduled from the
			// current tick.
			if (currentTime >= nbt.getLong("kbc_combat_dodge_next_regen_tick")) {
				nbt.putInt("kbc_combat_dodge_charges", currentDodgeCharges + 1);
				int regenTicks = 100;
				if (player.level() instanceof ServerLevel serverLevel) {
					regenTicks = serverLevel.getGameRules().getInt(KagurabachiCraftModGameRules.KBC_DODGE_CHARGE_REGEN_TICKS);
				}
				nbt.putLong("kbc_combat_dodge_next_regen_tick", currentTime + regenTicks);
			}
		} else if (currentDodgeCharges > maxDodgeCharges) {
			// Clamp excess charges down if max was reduced
			nbt.putInt("kbc_combat_dodge_charges", maxDodgeCharges);
		}
	}

	public static void handleBlockingState(Player player) {
		CompoundTag nbt = player.getPersistentData();
		long currentTime = player.level().getGameTime();
		// An active dash suppresses blocking even while sneak is held.
		boolean isDashing = currentTime < nbt.getLong("kbc_combat_is_dashing_until_tick");
		boolean canBlock = PlayerActionFlags.isAllowed(player, PlayerAction.BLOCK);
		boolean canParry = PlayerActionFlags.isAllowed(player, PlayerAction.PARRY);
		boolean blockInputDown = player.isShiftKeyDown();
		// A press counts only on the tick sneak goes down. The was-down flag is stored before any
		// early return, so edges stay correct even while blocking is disallowed.
		boolean blockInputPressed = blockInputDown && !nbt.getBoolean("kbc_combat_block_input_was_down");
		nbt.putBoolean("kbc_combat_block_input_was_down", blockInputDown);
		// Without block permission, blocking, the parry window and the published intent are all
		// cleared.
		if (!canBlock) {
			if (nbt.getBoolean("kbc_combat_is_blocking")) {
				nbt.putBoolean("kbc_combat_is_blocking", false);
			}
			nbt.putLong("kbc_combat_parry_window_until", 0L);
			InteractionEngine.clearPublishedIntent(player);
			return;
		}
		if (!canParry) {
			nbt.putLong("kbc_combat_parry_window_until", 0L);
		}
		if (blockInputDown && !isDashing) {
			if (!nbt.getBoolean("kbc_combat_is_blocking")) {
				nbt.putBoolean("kbc_combat_is_blocking", true);
			}
			if (blockInputPressed && canParry) {
				// tryOpenParryWindow runs first. Only a failure while the cooldown is still
				// running buffers a parry. Failures for other reasons, such as running on the
				// client, are not buffered.
				if (!tryOpenParryWindow(player) && currentTime < nbt.getLong("kbc_combat_parry_attempt_cooldown_until")) {
					CombatInputBufferRuntime.request(player, CombatInputBufferRuntime.BufferedAction.PARRY);
				}
			}
			// The window is inclusive: until-tick 205 still counts as parry-ready at tick 205.
			boolean parryReady = canParry && currentTime <= nbt.getLong("kbc_combat_parry_window_until");
			InteractionEngine.publishDefensiveIntent(player, parryReady);
		} else {
			// The parry window is closed only when the player was blocking.
			if (nbt.getBoolean("kbc_combat_is_blocking")) {
				nbt.putBoolean("kbc_combat_is_blocking", false);
				nbt.putLong("kbc_combat_parry_window_until", 0L);
			}
			InteractionEngine.clearPublishedIntent(player);
		}
	}

	/**
	 * Returns false on the client, without parry permission, or during cooldown. On success it
	 * writes both the window end and the cooldown end.
	 */
	public static boolean tryOpenParryWindow(Player player) {
		if (player == null || player.level().isClientSide())
			return false;
		CompoundTag nbt = player.getPersistentData();
		long currentTime = player.level().getGameTime();
		if (!PlayerActionFlags.isAllowed(player, PlayerAction.PARRY))
			return false;
		if (currentTime < nbt.getLong("kbc_combat_parry_attempt_cooldown_until"))
			return false;
		var vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		int styleBonus = StyleCombatProfiles.forEntity(player).parryWindowBonusTicks();
		// Example: level 8 with style bonus 2 gives 5+2+2=9. The cap is max(10,12)=12, so the
		// window stays 9. A fatigue penalty of 3 makes it 6, and a flow delta of -10 floors it at
		// 1.
		int parryWindow = 5 + (vars.sorceryLevel / 4) + styleBonus;
		// Only a positive style bonus raises the cap above 10. A bonus of -3 leaves the cap at 10.
		int parryWindowCap = Math.max(10, 10 + Math.max(0, styleBonus));
		parryWindow = Math.min(parryWindow, parryWindowCap);
		parryWindow = Math.max(1, parryWindow - CombatConditionRuntime.getFatigueParryPenaltyTicks(player));
		parryWindow = Math.max(1, parryWindow + CombatFlowRuntime.getParryWindowDelta(player, currentTime));
		nbt.putLong("kbc_combat_parry_window_until", currentTime + parryWindow);
		int parryCooldownTicks = 100;
		if (player.level() instanceof ServerLevel serverLevel) {
			parryCooldownTicks = serverLevel.getGameRules().getInt(KagurabachiCraftModGameRules.KBC_PARRY_COOLDOWN_TICKS);
		}
		// The cooldown runs from the moment the window opens, whatever the parry's outcome.
		nbt.putLong("kbc_combat_parry_attempt_cooldown_until", currentTime + parryCooldownTicks);
		return true;
	}
}
