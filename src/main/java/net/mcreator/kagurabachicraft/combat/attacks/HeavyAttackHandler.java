package net.mcreator.kagurabachicraft.combat.attacks;

import java.util.Locale;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.mcreator.kagurabachicraft.combat.attacks.dualkatana.ExecuteDualKatanaRazorFlightProcedure;
import net.mcreator.kagurabachicraft.combat.attacks.dualkatana.ExecuteDualKatanaSlashSphereProcedure;
import net.mcreator.kagurabachicraft.combat.attacks.hand.ExecuteHandImpactDriveProcedure;
import net.mcreator.kagurabachicraft.combat.attacks.hand.ExecuteHandKickHeavyProcedure;
import net.mcreator.kagurabachicraft.combat.attacks.sheathed.ExecuteSheathedKatanaRepulseDashProcedure;
import net.mcreator.kagurabachicraft.combat.attacks.sheathed.ExecuteSheathedKatanaShoveHeavyProcedure;
import net.mcreator.kagurabachicraft.combat.attacks.sword.ExecuteSwordClinchHeavyProcedure;
import net.mcreator.kagurabachicraft.combat.attacks.sword.ExecuteSwordDashAttackProcedure;
import net.mcreator.kagurabachicraft.combat.attacks.trident.ExecuteTridentDashPierceProcedure;
import net.mcreator.kagurabachicraft.combat.attacks.trident.ExecuteTridentHeavyImpaleProcedure;
import net.mcreator.kagurabachicraft.combat.condition.CombatConditionRuntime;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionExecutor;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionRequest;
import net.mcreator.kagurabachicraft.combat.flow.CombatFlowRuntime;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.combat.stats.CombatStatsTracker;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Handler for heavy attack and dash attack
 * Based on CombatStyleDetector, calls corresponding attack procedures
 * All calculations server-side only
 */
public final class HeavyAttackHandler {

	private HeavyAttackHandler() {
	}

	/**
	 * Executes heavy attack based on combat style
	 */
	public static void executeHeavyAttack(LevelAccessor world, Player player) {
		// The cooldown is checked here but written only at the end, after the style procedure has
		// run. A repeat call in the same tick is blocked only once that write has happened.
		if (!canExecuteHeavyAttack(world, player)) {
			return;
		}
		CombatStyleDetector.CombatStyle style = CombatStyleDetector.detectStyle(player);
		// The intent key is built from the enum name in lowercase with Locale.ROOT, so
		// "heavy_dual_katana" does not change with the server's default locale.
		InteractionEngine.publishLivingAttackIntent(player, "heavy_" + style.name().toLowerCase(Locale.ROOT), true);

		// Execute heavy attack based on style
		switch (style) {
			case SWORD -> ExecuteSwordClinchHeavyProcedure.execute(world, player);
			case HAND -> ExecuteHandKickHeavyProcedure.execute(world, player);
			case DUAL_KATANA -> ExecuteDualKatanaSlashSphereProcedure.execute(world, player);
			case SHEATHED_KATANA -> ExecuteSheathedKatanaShoveHeavyProcedure.execute(world, player);
			case TRIDENT -> ExecuteTridentHeavyImpaleProcedure.execute(world, player);
		}

		// Add fatigue after executing heavy attack
		CombatConditionRuntime.addFatigue(player, 2.0f, world.getLevelData().getGameTime());
		// Fatigue and the block breach follow the style procedure for every style, so no style can
		// skip them.
		applyUniversalHeavyMiniBreach(world, player, style);

		// Mark heavy attack start window
		CombatFlowRuntime.markHeavyAttackStart(player, world.getLevelData().getGameTime());
		// The shared active-until key is written for heavy attacks with a 14-tick window and for
		// dash attacks with a 12-tick window, so the later call overwrites the earlier value.
		markHeavyWindow(player, world.getLevelData().getGameTime(), 14L);

		// Apply cooldown
		applyHeavyCooldown(world, player);

		// Increment stats tracker
		CombatStatsTracker.incrementHeavyAttackCount(player);
	}

	/**
	 * Executes dash attack based on combat style
	 */
	public static void executeDashAttack(LevelAccessor world, Player player) {
		if (!canExecuteDashAttack(world, player)) {
			return;
		}
		CombatStyleDetector.CombatStyle style = CombatStyleDetector.detectStyle(player);
		InteractionEngine.publishLivingAttackIntent(player, "dash_" + style.name().toLowerCase(Locale.ROOT), true);

		// Execute dash attack based on style
		switch (style) {
			case SWORD -> ExecuteSwordDashAttackProcedure.execute(world, player);
			case HAND -> ExecuteHandImpactDriveProcedure.execute(world, player);
			case DUAL_KATANA -> ExecuteDualKatanaRazorFlightProcedure.execute(world, player);
			case SHEATHED_KATANA -> ExecuteSheathedKatanaRepulseDashProcedure.execute(world, player);
			case TRIDENT -> ExecuteTridentDashPierceProcedure.execute(world, player);
		}

		long now = world.getLevelData().getGameTime();
		// The dashing flag is stored as an expiry tick rather than a boolean, so readers compare
		// it with the game time and no reset step is needed. 12 ticks matches the heavy window
		// opened below.
		player.getPersistentData().putLong("kbc_combat_is_dashing_until_tick", now + 12L);

		// Mark dash attack start window
		CombatFlowRuntime.markDashAttackStart(player, now);
		markHeavyWindow(player, now, 12L);

		// Apply cooldown
		applyDashCooldown(world, player);

		// Increment stats tracker
		CombatStatsTracker.incrementDashAttackCount(player);
	}

	/**
	 * Overload that ignores the selection and routes by the current combat style.
	 */
	public static void executeHeavyAttack(LevelAccessor world, Player player, String ignoredSelection) {
		// The selection argument is never read. Routing depends only on the detected style.
		executeHeavyAttack(world, player);
	}

	/**
	 * Clears any leftover radial menu state from the player's data.
	 */
	public static void openHeavyAttackRadialMenu(ServerPlayer player) {
		if (player == null) {
			return;
		}
		CompoundTag nbt = player.getPersistentData();
		nbt.remove("kbc_combat_heavy_attack_radial_menu_open");
		nbt.remove("kbc_combat_heavy_attack_radial_menu_selection");
		nbt.remove("kbc_combat_heavy_attack_selection_made");
		nbt.remove("kbc_combat_heavy_attack_radial_armed");
	}

	/**
	 * Returns default attack key based on current combat style.
	 */
	public static String resolveLastSelectionOrDefault(Player player) {
		if (player == null) {
			// A null player falls back to the sword key without calling style detection.
			return "heavy_sword_core";
		}
		return defaultAttackForStyle(CombatStyleDetector.detectStyle(player));
	}

	/**
	 * Returns default attack key for a specific combat style.
	 */
	public static String defaultAttackForStyle(CombatStyleDetector.CombatStyle style) {
		return switch (style) {
			case SWORD -> "heavy_sword_core";
			case HAND -> "heavy_hand_core";
			case DUAL_KATANA -> "heavy_dual_core";
			case SHEATHED_KATANA -> "heavy_sheathed_core";
			case TRIDENT -> "heavy_trident_core";
		};
	}

	/**
	 * Provides a style-based representative heavy icon for HUD display.
	 */
	public static ItemStack getHudHeavyIcon(CombatStyleDetector.CombatStyle style, String ignoredSelection) {
		// The selection argument is not used. The icon depends only on the style.
		return switch (style) {
			case SWORD -> new ItemStack(Items.IRON_SWORD);
			case HAND -> new ItemStack(Items.IRON_NUGGET);
			case DUAL_KATANA -> new ItemStack(Items.GOLDEN_SWORD);
			case SHEATHED_KATANA -> new ItemStack(Items.SHIELD);
			case TRIDENT -> new ItemStack(Items.TRIDENT);
		};
	}

	/**
	 * Checks if player can perform a heavy/dash attack at all
	 * Requirements:
	 * - Server-side
	 * - Combat mode is active
	 * - Sorcery mode is not active
	 * - Player is able to perform combat
	 */
	private static boolean canExecuteCombatAbilityBase(LevelAccessor world, Player player) {
		// Server-side only
		if (world == null || player == null || world.isClientSide()) {
			return false;
		}

		// Check combat mode is enabled
		if (!player.getPersistentData().getBoolean("kbc_combat_mode")) {
			return false;
		}

		// Sorcery mode must be off
		if (player.getPersistentData().getBoolean("kbc_sorcery_mode")) {
			return false;
		}

		// Player must be able to perform combat
		if (!CombatStyleDetector.canPerformCombat(player)) {
			return false;
		}

		return true;
	}

	/**
	 * Checks if player can perform heavy attack (includes cooldown check)
	 */
	private static boolean canExecuteHeavyAttack(LevelAccessor world, Player player) {
		if (!canExecuteCombatAbilityBase(world, player)) {
			return false;
		}

		// Check cooldown
		long now = world.getLevelData().getGameTime();
		long heavyCooldown = player.getPersistentData().getLong("kbc_combat_heavy_attack_cooldown_until");

		// A missing key reads as 0, so a player with no recorded cooldown can attack. The check
		// allows the attack on the expiry tick itself.
		return now >= heavyCooldown;
	}

	/**
	 * Checks if player can perform dash attack (includes cooldown check)
	 */
	private static boolean canExecuteDashAttack(LevelAccessor world, Player player) {
		if (!canExecuteCombatAbilityBase(world, player)) {
			return false;
		}

		// Check cooldown
		long now = world.getLevelData().getGameTime();
		long dashCooldown = player.getPersistentData().getLong("kbc_combat_dash_attack_cooldown_until");

		return now >= dashCooldown;
	}

	/**
	 * Applies heavy attack cooldown
	 */
	private static void applyHeavyCooldown(LevelAccessor world, Player player) {
		long now = world.getLevelData().getGameTime();
		// 160 ticks applies only when the world is not a ServerLevel. Otherwise the game rule
		// value replaces it.
		int cooldownTicks = 160;
		if (world instanceof ServerLevel serverLevel) {
			cooldownTicks = serverLevel.getGameRules().getInt(KagurabachiCraftModGameRules.KBC_HEAVY_ATTACK_COOLDOWN_TICKS);
		}
		// Cooldown is stored as an absolute game tick. A gamerule of 160 at tick 1000 blocks heavy
		// attacks until tick 1160.
		player.getPersistentData().putLong("kbc_combat_heavy_attack_cooldown_until", now + cooldownTicks);
	}

	/**
	 * Applies dash attack cooldown
	 */
	private static void applyDashCooldown(LevelAccessor world, Player player) {
		long now = world.getLevelData().getGameTime();
		int cooldownTicks = 160;
		if (world instanceof ServerLevel serverLevel) {
			cooldownTicks = serverLevel.getGameRules().getInt(KagurabachiCraftModGameRules.KBC_DASH_ATTACK_COOLDOWN_TICKS);
		}
		player.getPersistentData().putLong("kbc_combat_dash_attack_cooldown_until", now + cooldownTicks);
	}

	private static void markHeavyWindow(Player player, long now, long durationTicks) {
		// Duration is clamped to at least one tick, so a zero or negative duration still opens a
		// window that ends after now.
		player.getPersistentData().putLong("kbc_combat_heavy_attack_active_until_tick", now + Math.max(1L, durationTicks));
	}

	/**
	 * Item drops are disabled for this breach. Client-side calls, and worlds that are not a Level,
	 * return before any blocks are touched.
	 */
	private static void applyUniversalHeavyMiniBreach(LevelAccessor world, Player player, CombatStyleDetector.CombatStyle style) {
		if (!(world instanceof Level level) || level.isClientSide()) {
			return;
		}
		Vec3 look = player.getLookAngle();
		// A near-zero look vector cannot be normalized, so it falls back to +Z so the breach
		// origin and direction stay defined.
		if (look.lengthSqr() < 1.0E-6) {
			look = new Vec3(0.0, 0.0, 1.0);
		} else {
			look = look.normalize();
		}
		// HAND gets a wider, farther and larger breach (2.65 radius, 1.9 offset, 12 blocks) than
		// the other styles (2.05, 1.45, 8).
		double radius = style == CombatStyleDetector.CombatStyle.HAND ? 2.65 : 2.05;
		double forwardOffset = style == CombatStyleDetector.CombatStyle.HAND ? 1.9 : 1.45;
		int maxBlocks = style == CombatStyleDetector.CombatStyle.HAND ? 12 : 8;
		// Origin is lifted to at least 0.6 blocks, or 45% of the bounding-box height if larger,
		// then pushed forward. For a 1.8-tall player that gives 0.81 up, plus 1.45 forward (1.9
		// for HAND).
		Vec3 origin = player.position().add(0.0, Math.max(0.6, player.getBbHeight() * 0.45), 0.0).add(look.scale(forwardOffset));
		DestructionExecutor.execute(DestructionRequest.builder(level, DestructionProfile.BURST_ARC)
				.attacker(player)
				.origin(origin)
				.direction(look)
				.radius(radius)
				.maxBlocksOverride(maxBlocks)
				.dropItems(false)
				.build());
	}
}
