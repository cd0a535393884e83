package net.mcreator.kagurabachicraft.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.destruction.CombatBreakRules;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The single place where combat breaks blocks. Every break is server-side, needs gameplay
 * destruction to be on, and counts against the attacker's per-tick cap from the game rule
 * kbcDestructionMaxBlocksPerAttackerPerTick.
 */
public final class BlockBreaker {
	/**
	 * Blocks broken per attacker since the last newTick() or game tick change.
	 */
	private static final Map<UUID, Integer> BROKEN_THIS_TICK = new HashMap<>();
	/**
	 * MIN_VALUE differs from any real game time, so the first break always resets the counts. The
	 * map and this field are only reached after isGameplayDestructionEnabled has ruled out client
	 * levels.
	 */
	private static long countedGameTime = Long.MIN_VALUE;

	private BlockBreaker() {
	}

	/**
	 * Called once at the start of an attack, before its batch of breaks, so each swing starts with
	 * a fresh per-attacker cap.
	 */
	public static void newTick() {
		// Two attacks calling this in the same tick each get the full cap again.
		BROKEN_THIS_TICK.clear();
	}

	/**
	 * Gameplay destruction follows the world's mobGriefing rule; client levels never break blocks.
	 */
	public static boolean isGameplayDestructionEnabled(Level level) {
		return level instanceof ServerLevel && level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
	}

	/**
	 * Cinematic mode lifts broken blocks as suspended debris instead of throwing them as falling
	 * blocks.
	 */
	public static boolean isCinematicDestructionMode(Level level) {
		return level != null && level.getGameRules().getBoolean(KagurabachiCraftModGameRules.KBC_CINEMATIC_DESTRUCTION);
	}

	/**
	 * Breaks the block if the profile allows it, with no limit on the block's hardness beyond the
	 * profile's own rules.
	 */
	public static boolean tryBreakGameplayBlock(Level level, BlockPos pos, @Nullable Entity attacker, boolean dropItems, DestructionProfile profile) {
		return tryBreakGameplayBlock(level, pos, attacker, dropItems, profile, Float.MAX_VALUE);
	}

	/**
	 * As the five-argument form, and a block harder than power is left standing. For example a
	 * power of 2.8 breaks dirt (0.5) and stone (1.5) but not obsidian (50).
	 */
	public static boolean tryBreakGameplayBlock(Level level, BlockPos pos, @Nullable Entity attacker, boolean dropItems, DestructionProfile profile, float power) {
		if (!isGameplayDestructionEnabled(level) || pos == null)
			return false;
		BlockState state = level.getBlockState(pos);
		if (state.isAir())
			return false;
		// Protection checks come first, so a protected floor block never breaks whatever the
		// profile says.
		LivingEntity livingAttacker = attacker instanceof LivingEntity living ? living : null;
		// Checks run from cheapest veto to the break itself: protection, the profile, hardness,
		// and only then the per-attacker count.
		if (FloorProtectionRules.shouldProtectDestruction(level, livingAttacker, pos))
			return false;
		if (!CombatBreakRules.isCombatBreakable(level, pos, state, profile))
			return false;
		if (state.getDestroySpeed(level, pos) > power)
			return false;
		return breakCounted(level, pos, attacker, dropItems);
	}

	/**
	 * For callers that already filtered the block themselves, such as DestructionExecutor; only the
	 * enabled check and the per-attacker cap apply here.
	 */
	public static boolean tryBreakGameplayBlock(Level level, BlockPos pos, @Nullable Entity attacker, boolean dropItems) {
		if (!isGameplayDestructionEnabled(level) || pos == null || level.getBlockState(pos).isAir())
			return false;
		return breakCounted(level, pos, attacker, dropItems);
	}

	/**
	 * Breaks without an attacker count when there is no attacker.
	 */
	private static boolean breakCounted(Level level, BlockPos pos, @Nullable Entity attacker, boolean dropItems) {
		long now = level.getGameTime();
		// The counts also reset whenever the game time moves on, so the cap holds per attack or
		// per tick, whichever resets first.
		if (now != countedGameTime) {
			countedGameTime = now;
			BROKEN_THIS_TICK.clear();
		}
		if (attacker != null) {
			// The cap is read on every call. A cap of 0 or less refuses every break that has an
			// attacker.
			int cap = level.getGameRules().getInt(KagurabachiCraftModGameRules.KBC_DESTRUCTION_MAX_BLOCKS_PER_ATTACKER_PER_TICK);
			int used = BROKEN_THIS_TICK.getOrDefault(attacker.getUUID(), 0);
			if (used >= cap)
				return false;
			// A failed destroyBlock is not counted against the attacker. For example, with a cap
			// of 3 the fourth successful break in a tick is refused.
			if (!level.destroyBlock(pos, dropItems))
				return false;
			BROKEN_THIS_TICK.put(attacker.getUUID(), used + 1);
			return true;
		}
		// Breaks with no attacker have no cap.
		return level.destroyBlock(pos, dropItems);
	}
}
