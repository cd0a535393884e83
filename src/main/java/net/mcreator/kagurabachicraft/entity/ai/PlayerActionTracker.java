package net.mcreator.kagurabachicraft.entity.ai;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Stores a per-player action log in persistent data for NPC reads. All methods act only on the
 * server side; on the client they return neutral defaults.
 */
public class PlayerActionTracker {
	private static final String ACTION_HISTORY_KEY = "player_action_history";
	private static final String LAST_ACTION_KEY = "player_last_action";
	private static final String LAST_ACTION_TICK_KEY = "player_last_action_tick";
	private static final String LAST_ATTACK_POS_KEY = "player_last_attack_pos";
	/**
	 * The history keeps the newest 10 actions. Older ones are dropped from the front.
	 */
	private static final int MAX_HISTORY_SIZE = 10;
	private static final int WHIFF_DETECTION_WINDOW_TICKS = 20; // 1 second

	public enum PlayerAction {
		LIGHT_ATTACK, HEAVY_ATTACK, DODGE, BLOCK, SORCERY_ABILITY, WHIFF, IDLE
	}

	/**
	 * Record player action for NPC to learn from
	 */
	public static void recordAction(Player player, PlayerAction action) {
		if (player == null || player.level().isClientSide())
			return;

		// Recording overwrites the last action and tick every time. A WHIFF recorded later
		// replaces the attack as the last action.
		CompoundTag nbt = player.getPersistentData();
		long currentTick = player.level().getGameTime();

		// Store last action
		nbt.putString(LAST_ACTION_KEY, action.name());
		nbt.putLong(LAST_ACTION_TICK_KEY, currentTick);

		// Store position for whiff detection
		if (action == PlayerAction.LIGHT_ATTACK || action == PlayerAction.HEAVY_ATTACK) {
			Vec3 pos = player.position();
			nbt.putDouble(LAST_ATTACK_POS_KEY + "_x", pos.x);
			nbt.putDouble(LAST_ATTACK_POS_KEY + "_y", pos.y);
			nbt.putDouble(LAST_ATTACK_POS_KEY + "_z", pos.z);
		}

		// Add to history
		List<String> history = getActionHistory(nbt);
		history.add(action.name());
		if (history.size() > MAX_HISTORY_SIZE) {
			history.remove(0);
		}
		saveActionHistory(nbt, history);
	}

	/**
	 * Get player's last action
	 */
	public static PlayerAction getLastAction(Player player) {
		if (player == null || player.level().isClientSide())
			return PlayerAction.IDLE;

		CompoundTag nbt = player.getPersistentData();
		if (!nbt.contains(LAST_ACTION_KEY)) {
			return PlayerAction.IDLE;
		}

		try {
			// Unknown stored names map to IDLE instead of throwing.
			return PlayerAction.valueOf(nbt.getString(LAST_ACTION_KEY));
		} catch (IllegalArgumentException e) {
			return PlayerAction.IDLE;
		}
	}

	/**
	 * Get last action tick
	 */
	public static long getLastActionTick(Player player) {
		if (player == null || player.level().isClientSide())
			return 0;

		CompoundTag nbt = player.getPersistentData();
		return nbt.getLong(LAST_ACTION_TICK_KEY);
	}

	/**
	 * Check if player acted recently (within last N ticks)
	 */
	public static boolean hasActionRecently(Player player, PlayerAction action, int ticks) {
		if (player == null || player.level().isClientSide())
			return false;

		long lastActionTick = getLastActionTick(player);
		long currentTick = player.level().getGameTime();
		// Ticks equal to the window still count. With ticks 30, an action 30 ticks ago is recent
		// and one 31 ticks ago is not.
		if (currentTick - lastActionTick > ticks) {
			return false;
		}
		return getLastAction(player) == action;
	}

	/**
	 * Detect if player attack whiffed (missed)
	 * Treats a recent attack made far from the target as a miss
	 */
	public static boolean detectWhiff(Player player, LivingEntity target) {
		// This is a side-effecting check: a detected whiff is recorded. The last action then
		// becomes WHIFF, so a second call in the window returns false.
		if (player == null || target == null || player.level().isClientSide())
			return false;

		CompoundTag nbt = player.getPersistentData();
		PlayerAction lastAction = getLastAction(player);

		// Only check for whiff on attack actions
		if (lastAction != PlayerAction.LIGHT_ATTACK && lastAction != PlayerAction.HEAVY_ATTACK) {
			return false;
		}

		long lastActionTick = getLastActionTick(player);
		long currentTick = player.level().getGameTime();

		// Only check recent actions
		if (currentTick - lastActionTick > WHIFF_DETECTION_WINDOW_TICKS) {
			return false;
		}

		// Check if last attack position was far from target
		if (!nbt.contains(LAST_ATTACK_POS_KEY + "_x")) {
			return false;
		}

		Vec3 attackPos = new Vec3(nbt.getDouble(LAST_ATTACK_POS_KEY + "_x"), nbt.getDouble(LAST_ATTACK_POS_KEY + "_y"), nbt.getDouble(LAST_ATTACK_POS_KEY + "_z"));

		double distanceToTarget = attackPos.distanceTo(target.position());
		double attackRange = lastAction == PlayerAction.LIGHT_ATTACK ? 5.0D : 8.0D;

		// If attack was too far from target, it was likely a whiff
		if (distanceToTarget > attackRange * 1.5D) {
			recordAction(player, PlayerAction.WHIFF);
			return true;
		}

		return false;
	}

	/**
	 * Predict player's next action based on pattern analysis
	 */
	public static PlayerAction predictNextAction(Player player) {
		if (player == null || player.level().isClientSide())
			return PlayerAction.IDLE;

		CompoundTag nbt = player.getPersistentData();
		List<String> history = getActionHistory(nbt);

		if (history.isEmpty()) {
			return PlayerAction.IDLE;
		}

		// Simple pattern recognition over the last three actions
		int historySize = Math.min(history.size(), 3);
		List<PlayerAction> recentActions = new ArrayList<>();

		for (int i = history.size() - historySize; i < history.size(); i++) {
			try {
				recentActions.add(PlayerAction.valueOf(history.get(i)));
			} catch (IllegalArgumentException e) {
				// Skip invalid entries
			}
		}

		// Check for repetition patterns
		if (recentActions.size() >= 2) {
			PlayerAction lastAction = recentActions.get(recentActions.size() - 1);
			PlayerAction secondLast = recentActions.get(recentActions.size() - 2);

			// If player is spamming light attacks, expect combo continuation
			if (lastAction == PlayerAction.LIGHT_ATTACK && secondLast == PlayerAction.LIGHT_ATTACK) {
				return PlayerAction.HEAVY_ATTACK; // Expect combo finisher
			}
		}

		// If player dodged, expect they'll attack back
		if (recentActions.size() >= 1 && recentActions.get(recentActions.size() - 1) == PlayerAction.DODGE) {
			return PlayerAction.LIGHT_ATTACK;
		}

		// If player blocking, expect heavy punish attempt
		if (recentActions.size() >= 1 && recentActions.get(recentActions.size() - 1) == PlayerAction.BLOCK) {
			return PlayerAction.HEAVY_ATTACK;
		}

		// Default: mild bias toward attack
		return PlayerAction.LIGHT_ATTACK;
	}

	/**
	 * Check if player is in vulnerable state (after whiff or attack)
	 */
	public static boolean isPlayerVulnerable(Player player) {
		if (player == null || player.level().isClientSide())
			return false;

		// Player is vulnerable if:
		// 1. Just whiffed
		if (hasActionRecently(player, PlayerAction.WHIFF, 30)) {
			return true;
		}

		// 2. Just attacked and no follow-up detected
		long lastActionTick = getLastActionTick(player);
		long currentTick = player.level().getGameTime();
		PlayerAction lastAction = getLastAction(player);

		// After attack without follow-up = vulnerable
		if (lastAction == PlayerAction.LIGHT_ATTACK || lastAction == PlayerAction.HEAVY_ATTACK) {
			// This is the reverse of the whiff window. The player counts as vulnerable only after
			// more than 40 ticks pass with an attack still as the last action.
			if (currentTick - lastActionTick > 40L) { // 2 seconds without follow-up
				return true;
			}
		}

		return false;
	}

	/**
	 * Check if player is currently blocking
	 */
	public static boolean isPlayerBlocking(Player player) {
		if (player == null || player.level().isClientSide())
			return false;

		// Check the block state flag in NBT
		CompoundTag nbt = player.getPersistentData();
		return nbt.getBoolean("kbc_combat_is_blocking");
	}

	/**
	 * Check if player is currently dodging
	 */
	public static boolean isPlayerDodging(Player player) {
		if (player == null || player.level().isClientSide())
			return false;

		// Check if player has dash state NBT
		CompoundTag nbt = player.getPersistentData();
		long currentTick = player.level().getGameTime();
		// Missing key reads as 0, which means not dashing.
		long dashUntil = nbt.getLong("isDashingUntilTick");

		return currentTick < dashUntil;
	}

	private static List<String> getActionHistory(CompoundTag nbt) {
		List<String> history = new ArrayList<>();
		if (nbt.contains(ACTION_HISTORY_KEY)) {
			// Stored as an int array of action ordinals
			int[] actionOrdinals = nbt.getIntArray(ACTION_HISTORY_KEY);
			for (int i = 0; i < Math.min(actionOrdinals.length, MAX_HISTORY_SIZE); i++) {
				// Out-of-range ordinals are dropped, but a negative ordinal would throw here.
				if (actionOrdinals[i] < PlayerAction.values().length) {
					history.add(PlayerAction.values()[actionOrdinals[i]].name());
				}
			}
		}
		return history;
	}

	private static void saveActionHistory(CompoundTag nbt, List<String> history) {
		// Save as int array of action ordinals
		int[] actionOrdinals = new int[history.size()];
		for (int i = 0; i < history.size(); i++) {
			try {
				PlayerAction action = PlayerAction.valueOf(history.get(i));
				actionOrdinals[i] = action.ordinal();
			} catch (IllegalArgumentException e) {
				// Unparseable names are saved as IDLE instead of being dropped.
				actionOrdinals[i] = PlayerAction.IDLE.ordinal();
			}
		}
		nbt.putIntArray(ACTION_HISTORY_KEY, actionOrdinals);
	}
}
