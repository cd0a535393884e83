package net.mcreator.kagurabachicraft;

import static net.mcreator.kagurabachicraft.ModHarness.PLAYER;
import static net.mcreator.kagurabachicraft.ModHarness.SERVER;
import static net.mcreator.kagurabachicraft.ModHarness.command;
import static net.mcreator.kagurabachicraft.ModHarness.source;
import static net.mcreator.kagurabachicraft.ModHarness.vars;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;

import net.mcreator.kagurabachicraft.entity.faction.FactionManager;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModMobEffects;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.progression.FactionProgressionService;
import net.mcreator.kagurabachicraft.progression.contracts.ContractStateHelper;
import net.mcreator.kagurabachicraft.util.KagurabachiLogger;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.item.ItemStack;

/** The /kbc commands, jobs J08-J12, run as the player with permission level 2 (operator) or 0. */
class CommandJobsTest {
	/**
	 * Permission levels passed to source(): 2 is the operator level the admin subcommands need, 0
	 * is a plain player.
	 */
	private static final int OP = 2;
	private static final int PLAIN = 0;

	@BeforeEach
	void fresh() {
		ModHarness.reset();
	}

	@AfterEach
	void clear() {
		// Tier rewards paid by the rank commands put coins in the inventory, so the inventory is
		// emptied after every test.
		PLAYER.getInventory().items.replaceAll(s -> ItemStack.EMPTY); // tier rewards pay coins
	}

	/** J08: an operator sets a player value; a plain player cannot; arguments out of range or unknown are refused. */
	@Test
	void setPlayerValues() {
		// command() returns 1 when the command ran and 0 when it was refused, so the tests check
		// that count rather than the chat text.
		assertEquals(1, command(source(OP), "kbc set level 5"));
		assertEquals(5, vars().sorceryLevel);
		assertEquals(1, command(source(OP), "kbc set sorceryType Enten"));
		assertEquals("Enten", vars().SorceryType);

		assertEquals(0, command(source(PLAIN), "kbc set level 9"));
		assertEquals(0, command(source(OP), "kbc set level 21"));
		// Kept in a variable so its failure list can be read afterwards: the unknown sorcery gives
		// exactly one failure.
		CommandSourceStack op = source(OP);
		assertEquals(0, command(op, "kbc set sorceryType NoSuchSorcery"));
		assertEquals(1, op.getFailures().size());
		assertEquals(5, vars().sorceryLevel);
		assertEquals("Enten", vars().SorceryType);
	}

	/** J09: sorcery XP is added; a signature technique is unlocked (and selected) then locked; an unknown one is refused. */
	@Test
	void grantAndRevoke() {
		assertEquals(1, command(source(OP), "kbc add sorceryXP 5"));
		// Either field may hold the added XP, since enough XP can turn into a level.
		assertTrue(vars().sorceryExperience > 0 || vars().sorceryLevel > 1);
		assertEquals(1, command(source(OP), "kbc add signature iai"));
		assertTrue(vars().StyleIaiWhitePurity);
		// Unlocking also selects the technique, and removing it clears the selection to an empty
		// id.
		assertEquals("iai", vars().selectedSignatureTechniqueId);
		assertEquals(1, command(source(OP), "kbc remove signature iai"));
		assertFalse(vars().StyleIaiWhitePurity);
		assertEquals("", vars().selectedSignatureTechniqueId);

		assertEquals(0, command(source(OP), "kbc add signature nothing"));
		// A zero amount is refused rather than accepted as a no-op.
		assertEquals(0, command(source(OP), "kbc add sorceryXP 0"));
		// Plain players are refused, so the flag stays false from the removal above.
		assertEquals(0, command(source(PLAIN), "kbc add signature iai"));
		assertFalse(vars().StyleIaiWhitePurity);
	}

	/** J10: debug flags are set for the player; a zero delta is refused; a plain player cannot use them. */
	@Test
	void adminDebugTools() {
		assertEquals(1, command(source(OP), "kbc debug signatureNoCooldown true"));
		// The debug flags are kept in the player's persistent NBT under these keys.
		assertTrue(PLAYER.getPersistentData().getBoolean("kbc_style_signature_debug_no_cooldown"));
		assertEquals(1, command(source(OP), "kbc debug styleInfinitePoints true"));
		assertTrue(PLAYER.getPersistentData().getBoolean("kbc_style_debug_infinite_points"));

		assertEquals(0, command(source(OP), "kbc debug magatsumiWither add 0"));
		assertEquals(0, command(source(PLAIN), "kbc debug styleInfinitePoints false"));
		// Still true: the refused plain attempt changed nothing.
		assertTrue(PLAYER.getPersistentData().getBoolean("kbc_style_debug_infinite_points"));
	}

	/** J11: a plain player changes their own settings; an unknown control type or faction is refused. */
	@Test
	void playerSettings() {
		assertEquals(1, command(source(PLAIN), "kbc settings sorceryMode HOLD"));
		// The value HOLD is accepted in upper case and stored in lower case.
		assertEquals("hold", vars().settingsSorceryControlType);
		assertEquals(1, command(source(PLAIN), "kbc settings showDamageHUD false"));
		assertFalse(vars().settingsShowDamageOnHUD);

		assertEquals(0, command(source(PLAIN), "kbc settings sorceryMode sometimes"));
		// An unknown mode leaves the stored value as it was.
		assertEquals("hold", vars().settingsSorceryControlType);
		assertEquals(0, command(source(PLAIN), "kbc settings faction set nowhere"));
	}

	/** J12: the player's own debug logging toggles; status and help answer; perf and global need permission 2. */
	@Test
	void loggerDebugStatusAndHelp() {
		assertEquals(1, command(source(PLAIN), "kbc debug on"));
		assertTrue(KagurabachiLogger.isDebugEnabledFor(PLAYER));
		// A bare "kbc debug" flips the current state, so two calls bring it back on.
		assertEquals(1, command(source(PLAIN), "kbc debug"));
		assertFalse(KagurabachiLogger.isDebugEnabledFor(PLAYER));
		assertEquals(1, command(source(PLAIN), "kbc debug"));
		assertTrue(KagurabachiLogger.isDebugEnabledFor(PLAYER));
		assertEquals(1, command(source(PLAIN), "kbc debug off"));
		assertFalse(KagurabachiLogger.isDebugEnabledFor(PLAYER));

		CommandSourceStack plain = source(PLAIN);
		assertEquals(1, command(plain, "kbc status"));
		assertEquals(1, command(plain, "kbc help"));
		// perf and debug global need permission 2, so the plain source is refused.
		assertEquals(0, command(plain, "kbc perf"));
		assertEquals(0, command(plain, "kbc debug global"));
		assertEquals(1, command(source(OP), "kbc perf"));
	}

	/**
	 * Leaving a faction clears what FactionManager reads; the contract setters reach the faction maps (rank
	 * 6 is the elite tier) on the server and the client alike.
	 */
	@Test
	void factionSettersReachFactionSystem() {
		assertEquals(1, command(source(PLAIN), "kbc settings faction set hishaku"));
		assertEquals(1, command(source(PLAIN), "kbc settings faction clear"));
		assertNull(FactionManager.getEntityFaction(PLAYER));

		String kamunabi = FactionManager.FACTION_KAMUNABI;
		// Rank 3 is given first, so the command below changes a rank the player already holds.
		ContractStateHelper.ensureFactionRankAtLeast(PLAYER, vars(), kamunabi, 3);
		assertEquals(1, command(source(OP), "kbc set kamunabiRank 6"));
		assertEquals(1, command(source(OP), "kbc set hishakuProgress 4"));
		assertEquals(6, ContractStateHelper.getFactionRank(vars(), kamunabi));
		assertTrue(FactionProgressionService.getCurrentTier(PLAYER, kamunabi).titleKey().endsWith("elite"));
		assertEquals(4, ContractStateHelper.getActiveFactionContractProgress(vars(), FactionManager.FACTION_HISHAKU));
		// This is the client's copy of the variables; its maps must equal the server's, so the
		// setters have to sync.
		var client = Minecraft.getInstance().player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		assertEquals(vars().factionRanks, client.factionRanks);
		assertEquals(vars().activeFactionContractProgress, client.activeFactionContractProgress);
	}

	/** /kbc set kamunabiRank and hishakuRank pay the tier rewards the rank reaches, as a rank gained in play does. */
	@Test
	void rankCommandsPayTiers() {
		assertEquals(1, command(source(OP), "kbc set kamunabiRank 6"));
		assertEquals(1, command(source(OP), "kbc set hishakuRank 6"));
		// Rank 6 leaves 5 tier claims recorded for each faction.
		assertEquals(5, vars().factionTierClaims.get(FactionManager.FACTION_KAMUNABI));
		assertEquals(5, vars().factionTierClaims.get(FactionManager.FACTION_HISHAKU));
	}

	/** Each faction that /kbc set faction suggests, typed as suggested, is taken. */
	@Test
	void factionSuggestionsCanBeTyped() throws Exception {
		// The faction argument is the first child of "kbc set faction". It is cast to
		// ArgumentCommandNode to reach its suggestion provider.
		var node = (ArgumentCommandNode<CommandSourceStack, ?>) SERVER.getCommands().getDispatcher().getRoot()
				.getChild("kbc").getChild("set").getChild("faction").getChildren().iterator().next();
		// The context has no parsed arguments and the builder starts empty, so every faction is
		// suggested; get() waits for the future.
		var suggestions = node.getCustomSuggestions().getSuggestions(new CommandContext<>(source(OP), "kbc set faction ", Map.of()), new SuggestionsBuilder("")).get().getList();
		for (String faction : suggestions)
			assertEquals(1, command(source(OP), "kbc set faction " + faction), faction);
	}

	/** /kbc debug magatsumiWither set and add lower the depth as well as raise it (depth N is amplifier N - 1). */
	@Test
	void magatsumiDepthGoesDown() {
		// Depth 9 is set first, so setting depth 2 must lower it: amplifier 1.
		assertEquals(1, command(source(OP), "kbc debug magatsumiWither set 9 200"));
		assertEquals(1, command(source(OP), "kbc debug magatsumiWither set 2 100"));
		assertEquals(1, PLAYER.getEffect(KagurabachiCraftModMobEffects.MAGATSUMI).getAmplifier());
		// With no duration given, depth 9 (amplifier 8) plus -4 gives depth 5, which is amplifier
		// 4.
		assertEquals(1, command(source(OP), "kbc debug magatsumiWither set 9"));
		assertEquals(1, command(source(OP), "kbc debug magatsumiWither add -4"));
		assertEquals(4, PLAYER.getEffect(KagurabachiCraftModMobEffects.MAGATSUMI).getAmplifier());
	}

	/** Without the owner's passive the depth decays one step every 40 ticks. */
	@Test
	void magatsumiDepthDecays() {
		assertEquals(1, command(source(OP), "kbc debug magatsumiWither set 5 400"));
		// 45 ticks pass one 40-tick step but not a second, so depth 5 (amplifier 4) falls to depth
		// 4 (amplifier 3).
		ModHarness.run("tick 45");
		assertEquals(3, PLAYER.getEffect(KagurabachiCraftModMobEffects.MAGATSUMI).getAmplifier());
	}
}
