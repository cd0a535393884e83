package net.mcreator.kagurabachicraft;

import static net.mcreator.kagurabachicraft.ModHarness.LEVEL;
import static net.mcreator.kagurabachicraft.ModHarness.PLAYER;
import static net.mcreator.kagurabachicraft.ModHarness.SERVER;
import static net.mcreator.kagurabachicraft.ModHarness.run;
import static net.mcreator.kagurabachicraft.ModHarness.vars;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.mcreator.kagurabachicraft.client.screens.ClanLineageSelectionScreen;
import net.mcreator.kagurabachicraft.client.screens.ContractBoardScreen;
import net.mcreator.kagurabachicraft.client.screens.OriginSelectionScreen;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.network.server.SocialProgressionActionPacket;
import net.mcreator.kagurabachicraft.progression.contracts.ContractBoardAction;
import net.mcreator.kagurabachicraft.network.server.RequestContractBoardActionPacket;
import net.mcreator.kagurabachicraft.network.server.SelectOriginPacket;
import net.mcreator.kagurabachicraft.progression.mastery.MasteryProgressionService;
import net.mcreator.kagurabachicraft.util.AdvancementUtils;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Progression, jobs J79-J86: origin choice, contract and clan boards (right-clicked blocks whose screens open on the
 * client), kill and datenseki rewards, mastery from advancements, the changer items and the social packet.
 */
class ProgressionJobsTest {
	/**
	 * The board sits inside the player's reach, so right-clicks from the spawn point land on it
	 * and the server's distance check accepts packets sent from there.
	 */
	static final BlockPos BOARD = new BlockPos(0, 1, 2); // at eye height, two blocks ahead

	@BeforeEach
	void fresh() {
		ModHarness.reset();
	}

	@AfterEach
	void clear() {
		ModHarness.discardEntities();
		// Flag 3 updates neighbours and sends the change to clients. Clearing the spot keeps one
		// test's board or refinery from being used by the next.
		LEVEL.setBlock(BOARD, Blocks.AIR.defaultBlockState(), 3);
		// Fragments, refined datenseki and coins left here would throw off slotOf and countOf in
		// later tests.
		PLAYER.getInventory().items.replaceAll(s -> ItemStack.EMPTY);
		// Resets again after cleanup, so values this test changed do not stay in the shared
		// harness.
		ModHarness.reset();
	}

	/** Places the mod's block in front of the player and right-clicks it. */
	static void useBlock(String id) {
		// An id with no registered block gives air, which the assertion below then rejects.
		LEVEL.setBlock(BOARD, BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", id)).defaultBlockState(), 3);
		// Passes only when the harness reports that the use landed on a block.
		assertTrue(run("use").startsWith("use on block"));
	}

	/** Presses a button the screen keeps in the named field, as a click on it does. */
	static void press(Object screen, String field) throws ReflectiveOperationException {
		// getDeclaredField looks only at the screen's own class, so the button must be declared
		// there. setAccessible lets the test read it even when it is private.
		var f = screen.getClass().getDeclaredField(field);
		f.setAccessible(true);
		((Button) f.get(screen)).onPress();
	}

	static void render() {
		Minecraft mc = Minecraft.getInstance();
		// Renders one frame at mouse (0, 0) with partial tick 0; any exception while drawing fails
		// the test.
		mc.screen.render(new GuiGraphics(mc, mc.renderBuffers().bufferSource()), 0, 0, 0f);
	}

	/** J79: a new player is asked for an origin at login; a click on one and on confirm picks it and a starting sorcery; a second pick is ignored. */
	@Test
	void originSelection() {
		SERVER.getAdvancements().getAllAdvancements().forEach(a -> AdvancementUtils.revoke(PLAYER, a.id().toString())); // a new player
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(PLAYER)); // the player joins: progression is initialised
		// Read after login has set up progression, so the inequality below shows that confirming
		// the origin chose the sorcery.
		String noSorcery = vars().SorceryType;
		assertInstanceOf(OriginSelectionScreen.class, Minecraft.getInstance().screen);
		run("click civilian_sorcerer");
		run("click confirm");
		assertNull(Minecraft.getInstance().screen);
		assertTrue(vars().originChosen);
		assertEquals("civilian_sorcerer", vars().originId);
		assertNotEquals(noSorcery, vars().SorceryType);

		// The second pick goes straight to the server; once an origin is chosen it must not
		// replace it.
		PacketDistributor.sendToServer(new SelectOriginPacket("hishaku_initiate"));
		assertEquals("civilian_sorcerer", vars().originId);
		// Logging in again must not reopen the origin screen once an origin is chosen.
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(PLAYER));
		assertNull(Minecraft.getInstance().screen);
	}

	/**
	 * J80: right-clicking the Kamunabi board opens its screen; its primary button joins the faction (enough fame), the
	 * next accepts a contract, the abandon button drops it. Too little fame does not join; a request from too far from the
	 * board does nothing.
	 */
	@Test
	void contractBoard() throws ReflectiveOperationException {
		useBlock("kamunabi_contract_board");
		var screen = assertInstanceOf(ContractBoardScreen.class, Minecraft.getInstance().screen);
		render();
		press(screen, "primaryButton");
		assertEquals("unaffiliated", vars().primaryFactionId); // no fame yet

		// Ten fame is enough to join; zero, as above, is not.
		vars().publicFame = 10;
		press(screen, "primaryButton");
		assertEquals("kagurabachi_craft:kamunabi", vars().primaryFactionId);
		// Fetches the open screen again instead of reusing the first reference, so the press
		// reaches the screen open after joining.
		press((ContractBoardScreen) Minecraft.getInstance().screen, "primaryButton");
		assertFalse(vars().activeFactionContracts.getOrDefault("kagurabachi_craft:kamunabi", "").isBlank());

		// Twenty blocks away along x, too far from the board. The packet still names the board's
		// position, as the screen would.
		PLAYER.moveTo(20.5, 0, 0.5);
		PacketDistributor.sendToServer(new RequestContractBoardActionPacket("kagurabachi_craft:kamunabi", "", ContractBoardAction.ABANDON_CONTRACT, BOARD));
		assertFalse(vars().activeFactionContracts.getOrDefault("kagurabachi_craft:kamunabi", "").isBlank());
		// Back beside the board, or the same distance check would refuse the real abandon.
		PLAYER.moveTo(0.5, 0, 0.5);
		press((ContractBoardScreen) Minecraft.getInstance().screen, "abandonButton");
		assertTrue(vars().activeFactionContracts.getOrDefault("kagurabachi_craft:kamunabi", "").isBlank());
	}

	/** J81: right-clicking the clan registry board initialises progression and opens the clan screen. */
	@Test
	void clanRegistryBoard() {
		useBlock("clan_registry_board");
		assertInstanceOf(ClanLineageSelectionScreen.class, Minecraft.getInstance().screen);
		render();
		assertTrue(vars().progressionInitialized);
	}

	/** J82: killing a combat NPC of Kamunabi gives sorcery XP and underworld infamy; a kill in creative mode gives nothing. */
	@Test
	void killProgression() {
		// Sets only the creative build ability; the game mode itself stays as it is.
		PLAYER.getAbilities().instabuild = true;
		kill("hiroto_soga");
		assertEquals(0, vars().sorceryExperience);
		PLAYER.getAbilities().instabuild = false;
		kill("hiroto_soga");
		assertTrue(vars().sorceryExperience > 0);
		assertTrue(vars().underworldInfamy > 0);
	}

	/** Summons the NPC; the player hits it (taking the kill credit) and it is killed. */
	static void kill(String id) {
		run("summon " + id);
		// Takes the last living entity that is not a player. clear() discards earlier entities, so
		// this is the one just summoned.
		LivingEntity npc = null;
		for (Entity e : LEVEL.getAllEntities())
			if (e instanceof LivingEntity l && !(e instanceof Player) && l.isAlive())
				npc = l;
		// The hit records the player as the last attacker, so the death that follows is credited
		// to the player.
		npc.hurt(LEVEL.damageSources().playerAttack(PLAYER), 1f);
		// Clears the hurt cooldown the hit started, which would otherwise let the entity ignore or
		// reduce the next damage.
		npc.invulnerableTime = 0;
		npc.kill();
		assertFalse(npc.isAlive());
	}

	/**
	 * J83: breaking datenseki ore gives sorcery XP; the refinery turns fragments into refined datenseki, which restores
	 * SE when used (refused at full SE); too few fragments refine nothing.
	 */
	@Test
	void datenseki() {
		// Placed directly instead of through useBlock, because the ore is broken, not used.
		LEVEL.setBlock(BOARD, BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "datenseki_ore")).defaultBlockState(), 3);
		// Runs the server's survival break path, so the break hooks fire as they do for a mined
		// block.
		new ServerPlayerGameMode(PLAYER).destroyBlock(BOARD);
		assertTrue(vars().sorceryExperience > 0);

		// A single fragment is too few to refine, so no refined datenseki may appear.
		PLAYER.getInventory().add(new ItemStack(KagurabachiCraftModItems.DATENSEKI_FRAGMENT.get(), 1));
		useBlock("datenseki_refinery");
		assertEquals(-1, slotOf(KagurabachiCraftModItems.REFINED_DATENSEKI.get()));
		// 63 more makes a full stack of 64, enough for at least one refine.
		PLAYER.getInventory().add(new ItemStack(KagurabachiCraftModItems.DATENSEKI_FRAGMENT.get(), 63));
		useBlock("datenseki_refinery");
		assertTrue(slotOf(KagurabachiCraftModItems.REFINED_DATENSEKI.get()) >= 0);
		// Removes the refinery so the next "use" is an item use in the air, not a block use.
		LEVEL.setBlock(BOARD, Blocks.AIR.defaultBlockState(), 3);

		run("give refined_datenseki");
		vars().maxSE = 1000;
		vars().currentSE = 1000;
		// At full SE the use is refused and the single item stays in the hand.
		run("use");
		assertEquals(1, PLAYER.getMainHandItem().getCount());
		vars().currentSE = 0;
		// With SE at 0 the same use consumes the item and raises SE.
		run("use");
		assertTrue(vars().currentSE > 0);
		assertTrue(PLAYER.getMainHandItem().isEmpty());
	}

	/**
	 * Returns the first main-inventory slot holding the item, or -1 if there is none.
	 */
	static int slotOf(net.minecraft.world.item.Item item) {
		for (int i = 0; i < PLAYER.getInventory().items.size(); i++)
			if (PLAYER.getInventory().items.get(i).is(item))
				return i;
		return -1;
	}

	/** J84: earning the sorcery-rank-3 mastery advancement raises the current sorcery's mastery to rank 3. */
	@Test
	void masteryAdvancement() {
		run("/kbc set sorceryType Daruma");
		award("progression/mastery/sorcery_rank_3");
		assertTrue(MasteryProgressionService.getSorceryMasteryRank(PLAYER, "Daruma") >= 3);
	}

	/**
	 * A reward whose own XP or renown syncs the rewards again is paid once: mastery rank 3 at once pays fame
	 * 1 + 2 + 3 and 8 + 12 + 18 coins; renown 20 in the Kyonagi clan pays stage 1 and stage 2 (24 coins) once each.
	 */
	@Test
	void reentrantRewardsPaidOnce() {
		run("/kbc set sorceryType Daruma");
		award("progression/mastery/sorcery_rank_3");
		// Fame 1 + 2 + 3 = 6 for ranks 1 to 3, each paid once; any repeated payout would push it
		// past 6.
		assertEquals(6, vars().publicFame);
		// Coins 8 + 12 + 18 = 38.
		assertEquals(38, countOf(KagurabachiCraftModItems.TEN_YEN_COIN.get()));

		// Clears the inventory, entities and vars between the two halves, so the clan payout is
		// counted on its own.
		clear();
		run("/kbc set clan kyonagi");
		award("progression/faction/clan_renown_20");
		// Stage 1 and stage 2 fame, 2 + 4 = 6; a stage paid twice would raise it.
		assertEquals(2 + 4, vars().publicFame);
		assertEquals(24, countOf(KagurabachiCraftModItems.TEN_YEN_COIN.get()));
	}

	/** Awards the advancement the server loaded from the shipped file (its one criterion, "granted"), as /advancement grant does. */
	static void award(String path) {
		AdvancementHolder holder = SERVER.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", path));
		PLAYER.getAdvancements().revoke(holder, "granted"); // earned anew whatever ran before
		PLAYER.getAdvancements().award(holder, "granted");
	}

	static int countOf(net.minecraft.world.item.Item item) {
		// Sums every matching stack, since the coins may be spread over more than one slot.
		return PLAYER.getInventory().items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
	}

	/** J85: the origin, faction and clan changer items set what they name and say so in the action bar. */
	@Test
	void changerItems() {
		// Each changer is given into the main hand and used from there.
		run("give origin_hishaku");
		run("use");
		assertEquals("hishaku_initiate", vars().originId);
		run("give faction_mercenaries");
		run("use");
		assertEquals("kagurabachi_craft:mercenaries", vars().primaryFactionId);
		run("give clan_soga");
		run("use");
		// Checks only that the stored id contains "soga", so any prefix on the id is accepted.
		assertTrue(vars().clanLineageId.contains("soga"));
	}

	/** J86: the social progression packet initialises the player's progression. */
	@Test
	void socialAction() {
		// After reset, progression starts uninitialised, so the packet alone must set it up.
		assertFalse(vars().progressionInitialized);
		// The action text is arbitrary here; any action sets up progression.
		PacketDistributor.sendToServer(new SocialProgressionActionPacket("any"));
		assertTrue(vars().progressionInitialized);
		// Setting up progression without joining anything leaves the faction "unaffiliated".
		assertEquals("unaffiliated", vars().primaryFactionId);
	}
}
