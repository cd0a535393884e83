package net.mcreator.kagurabachicraft;

import static net.mcreator.kagurabachicraft.ModHarness.LEVEL;
import static net.mcreator.kagurabachicraft.ModHarness.PLAYER;
import static net.mcreator.kagurabachicraft.ModHarness.SERVER;
import static net.mcreator.kagurabachicraft.ModHarness.run;
import static net.mcreator.kagurabachicraft.ModHarness.vars;
import static net.mcreator.kagurabachicraft.SorceryJobsTest.cast;
import static net.mcreator.kagurabachicraft.SorceryJobsTest.cooldown;
import static net.mcreator.kagurabachicraft.SorceryJobsTest.count;
import static net.mcreator.kagurabachicraft.SorceryJobsTest.equip;
import static net.mcreator.kagurabachicraft.SorceryJobsTest.nbt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.mcreator.kagurabachicraft.entity.sorcery.DarumaEntity;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModKeyMappings;
import net.mcreator.kagurabachicraft.network.SorceryActivationPacket;
import net.mcreator.kagurabachicraft.network.server.RequestToggleAwakeningPacket;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.sorceries.FlameBone.FlameBoneNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui.GansuiSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Kumeyuri.KumeyuriBanquetHelper;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Jikai.JikaiNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Sumika.SumikaNbtKeys;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;

/** The rules the sorceries rest on (J15 slot activation, J05 runtime): SE cost, cooldown, sorcery mode, activation types, awakening rules. */
class SorceryRuleTest {
	private final SorceryJobsTest jobs = new SorceryJobsTest();

	@BeforeEach
	void fresh() {
		jobs.fresh();
	}

	@AfterEach
	void clear() {
		jobs.clear();
		java.util.Collections.fill(PLAYER.getInventory().items, ItemStack.EMPTY);
	}

	private static long lastUse() {
		return nbt().getLong("kbc_last_used_ability_tick");
	}

	/** A slot whose cost is above the player's SE is refused; a paid use starts the cooldown, which refuses the next press until it ends. */
	@Test
	void costAndCooldown() {
		LivingEntity mob = jobs.target();
		equip("LightningMenace", null);
		vars().currentSE = 100;
		cast(AbilitySlot.PRIMARY, 0);
		assertEquals(20, mob.getHealth());
		assertFalse(nbt().contains("kbc_last_used_ability_slot"));
		assertEquals(0, cooldown("LightningMenace", AbilitySlot.PRIMARY));

		vars().currentSE = SorceryJobsTest.SE;
		cast(AbilitySlot.PRIMARY, 0);
		long used = lastUse();
		assertTrue(mob.getHealth() < 20);
		assertTrue(vars().currentSE < SorceryJobsTest.SE);
		assertTrue(cooldown("LightningMenace", AbilitySlot.PRIMARY) > LEVEL.getGameTime());
		cast(AbilitySlot.PRIMARY, 0);
		assertEquals(used, lastUse());
		run("tick 20");
		cast(AbilitySlot.PRIMARY, 0);
		assertTrue(lastUse() > used);
	}

	/** Primary, secondary and utility need sorcery mode, the other slots do not; an unknown sorcery id runs nothing. */
	@Test
	void sorceryModeAndSorceryId() {
		equip("Daruma", null);
		KeyMapping.set(KagurabachiCraftModKeyMappings.SORCERY_MODE.getKey(), false);
		assertFalse(nbt().getBoolean("kbc_sorcery_mode"));
		cast(AbilitySlot.PRIMARY, 10);
		assertEquals(0, count(DarumaEntity.class));
		assertEquals(0, cooldown("Daruma", AbilitySlot.PRIMARY));
		cast(AbilitySlot.SUPPORTIVE_1, 0);
		assertEquals(5, count(DarumaEntity.class));

		vars().SorceryType = "NoSuchSorcery";
		nbt().remove("kbc_last_used_ability_slot");
		cast(AbilitySlot.SUPPORTIVE_2, 0);
		assertFalse(nbt().contains("kbc_last_used_ability_slot"));
	}

	/** A charge starts on press and is paid (cooldown) on release; a toggle flips on and off with its own state. */
	@Test
	void chargeAndToggle() {
		equip("AirborneSpikes", null);
		String charging = SorceryNbtKeys.isCharging("AirborneSpikes", AbilitySlot.SECONDARY);
		PacketDistributor.sendToServer(new SorceryActivationPacket(AbilitySlot.SECONDARY, Ability.ActivationPhase.PRESS));
		run("tick 10");
		assertTrue(nbt().getBoolean(charging));
		assertEquals(0, cooldown("AirborneSpikes", AbilitySlot.SECONDARY));
		PacketDistributor.sendToServer(new SorceryActivationPacket(AbilitySlot.SECONDARY, Ability.ActivationPhase.RELEASE));
		run("tick 1");
		assertFalse(nbt().getBoolean(charging));
		assertTrue(cooldown("AirborneSpikes", AbilitySlot.SECONDARY) > LEVEL.getGameTime());

		run("/kbc set sorceryType Coin");
		String toggled = SorceryNbtKeys.toggled("Coin", AbilitySlot.SPECIAL);
		cast(AbilitySlot.SPECIAL, 0);
		assertTrue(nbt().getBoolean(toggled));
		cast(AbilitySlot.SPECIAL, 0);
		assertFalse(nbt().getBoolean(toggled));
	}

	/** A full awakening runs down over time; kbcInfiniteAwakenings keeps it full; turning kbcAwakeningsEnabled off ends it. */
	@Test
	void awakeningRules() {
		GameRules.BooleanValue enabled = SERVER.getGameRules().getRule(KagurabachiCraftModGameRules.KBC_AWAKENINGS_ENABLED);
		GameRules.BooleanValue infinite = SERVER.getGameRules().getRule(KagurabachiCraftModGameRules.KBC_INFINITE_AWAKENINGS);
		try {
			equip("Jikai", null);
			run("/kbc set awake 100");
			PacketDistributor.sendToServer(new RequestToggleAwakeningPacket());
			run("tick 40");
			assertTrue(nbt().getBoolean(JikaiNbtKeys.AWAKENING_ACTIVE));
			assertTrue(nbt().getFloat(JikaiNbtKeys.AWAKENING_PROGRESS) < 100);

			infinite.set(true, SERVER);
			run("tick 40");
			assertEquals(100, nbt().getFloat(JikaiNbtKeys.AWAKENING_PROGRESS));

			enabled.set(false, SERVER);
			run("tick 1");
			assertFalse(nbt().getBoolean(JikaiNbtKeys.AWAKENING_ACTIVE));
		} finally {
			enabled.set(true, SERVER);
			infinite.set(false, SERVER);
		}
	}

	/**
	 * Input reaches the sorcery's own hooks: the awakening key works for Sumika and Kurotsuchi; a toggle or a held sword is
	 * put away while its cooldown runs; a press goes through the dispatcher to FlameBone's onPress (the hand comes back).
	 */
	@Test
	void inputJoins() {
		equip("Sumika", null);
		run("/kbc set awake 100");
		run("key awakening_toggle");
		run("tick 1");
		assertTrue(nbt().getBoolean(SumikaNbtKeys.AWAKENING_ACTIVE));
		String carapace = SorceryNbtKeys.toggled("Sumika", AbilitySlot.SPECIAL);
		run("tick 5"); // the HUD state, which the key handler reads, is sent every 5 ticks
		run("key special_move");
		run("tick 10");
		assertTrue(nbt().getBoolean(carapace));
		run("key special_move");
		assertFalse(nbt().getBoolean(carapace));
		assertTrue(cooldown("Sumika", AbilitySlot.SPECIAL) > LEVEL.getGameTime());

		run("/kbc set sorceryType Kurotsuchi");
		run("/kbc set awake 100");
		run("key awakening_toggle");
		run("tick 1");
		assertEquals(0, nbt().getFloat(SorceryNbtKeys.state("Kurotsuchi", "awaken_progress")));

		run("/kbc set sorceryType DiAlgodze");
		String weapon = SorceryNbtKeys.state("DiAlgodze", "golden_weapon_mode");
		cast(AbilitySlot.SUPPORTIVE_2, 0);
		assertEquals("SWORD", nbt().getString(weapon));
		cast(AbilitySlot.SUPPORTIVE_2, 0);
		assertEquals("NONE", nbt().getString(weapon));

		run("/kbc set sorceryType FlameBone");
		cast(AbilitySlot.SPECIAL, 0);
		cast(AbilitySlot.SECONDARY, 0);
		assertEquals("OUTBOUND", nbt().getString(FlameBoneNbtKeys.HAND_STATE));
		cast(AbilitySlot.SECONDARY, 0);
		run("tick 40");
		assertEquals("ATTACHED", nbt().getString(FlameBoneNbtKeys.HAND_STATE));
	}

	/**
	 * A release reads the real charge length (Isou's 1-tick tap does nothing), does not run the start step again (SmokeAxe's
	 * held barrage gets its cooldown), and a technique that set its own cooldown is not told "on cooldown" (Light's rush).
	 */
	@Test
	void chargeRelease() {
		LivingEntity mob = jobs.target();
		equip("Isou", null);
		cast(AbilitySlot.SECONDARY, 1);
		assertEquals(20, mob.getHealth());
		assertEquals(0, cooldown("Isou", AbilitySlot.SECONDARY));

		run("/kbc set sorceryType SmokeAxe");
		cast(AbilitySlot.SECONDARY, 25);
		assertTrue(cooldown("SmokeAxe", AbilitySlot.SECONDARY) > LEVEL.getGameTime());

		run("/kbc set sorceryType Light");
		String said = ModHarness.printed(() -> cast(AbilitySlot.SUPPORTIVE_1, 35));
		assertTrue(cooldown("Light", AbilitySlot.SUPPORTIVE_1) > LEVEL.getGameTime());
		assertFalse(said.contains("on_cooldown"), said);
	}

	/** SE spent while a slot is pressed and held for the given ticks, from full SE (it is let go after). */
	private static double spentHolding(AbilitySlot slot, int ticks) {
		vars().currentSE = SorceryJobsTest.SE;
		PacketDistributor.sendToServer(new SorceryActivationPacket(slot, Ability.ActivationPhase.PRESS));
		run("tick " + ticks);
		double spent = SorceryJobsTest.SE - vars().currentSE;
		PacketDistributor.sendToServer(new SorceryActivationPacket(slot, Ability.ActivationPhase.RELEASE));
		run("tick 20");
		return spent;
	}

	/**
	 * Each price is paid once: FlameBone's summon 50, Gansui's boulder 220 for the whole charge, Murasama's charges 30 / 20
	 * SE a tick up to the maximum charge (40 ticks of 60 held cost about 1200), CloudGouger's supportives 250 / 400 (with 308 SE
	 * the first still strikes).
	 */
	@Test
	void costsChargedOnce() {
		equip("FlameBone", null);
		assertEquals(50, spentHolding(AbilitySlot.SPECIAL, 1), 5);
		PLAYER.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY); // a held contract blade keeps its sorcery

		run("/kbc set sorceryType Gansui");
		assertEquals(220, spentHolding(AbilitySlot.SUPPORTIVE_1, 20), 30);

		run("/kbc set sorceryType Murasama");
		run("give murasama"); // sheathed, as the secondary needs
		assertEquals(1200, spentHolding(AbilitySlot.SECONDARY, 60), 100);
		PLAYER.getMainHandItem().set(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0); // drawn, for the primary
		assertEquals(200, spentHolding(AbilitySlot.PRIMARY, 10), 30);

		LivingEntity mob = jobs.target();
		run("/kbc set sorceryType CloudGouger");
		run("give cloud_gouger");
		PLAYER.getMainHandItem().set(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0);
		vars().currentSE = 308;
		cast(AbilitySlot.SUPPORTIVE_1, 0);
		assertTrue(mob.getHealth() < 20);
		assertEquals(400, spentHolding(AbilitySlot.SUPPORTIVE_2, 1), 5);
	}

	/** A timed activation runs its start step once: Kumeyuri's banquet pulse gives the mob in reach 2 stacks, not 4. */
	@Test
	void timedActivationStartsOnce() {
		LivingEntity mob = jobs.target();
		equip("Kumeyuri", "kumeyuri");
		PacketDistributor.sendToServer(new SorceryActivationPacket(AbilitySlot.UTILITY, Ability.ActivationPhase.PRESS));
		assertEquals(2, KumeyuriBanquetHelper.getBanquetDepth(mob, PLAYER, LEVEL.getGameTime()));
	}

	/** AirborneSpikes' charged wind spike hits a mob standing between two of its 3-block steps (the one 3 blocks ahead). */
	@Test
	void windSpikeHitsBetweenSteps() {
		LivingEntity mob = jobs.target();
		equip("AirborneSpikes", null);
		cast(AbilitySlot.UTILITY, 20);
		assertTrue(mob.getHealth() < 20, "health " + mob.getHealth());
	}

	/** Drawing DiAlgodze's golden sword puts a partly filled held stack away whole. */
	@Test
	void goldenSwordKeepsHeldStack() {
		equip("DiAlgodze", null);
		PLAYER.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COBBLESTONE, 10));
		cast(AbilitySlot.SUPPORTIVE_2, 0);
		assertEquals("SWORD", nbt().getString(SorceryNbtKeys.state("DiAlgodze", "golden_weapon_mode")));
		assertEquals(10, PLAYER.getInventory().items.stream().filter(s -> s.is(Items.COBBLESTONE)).mapToInt(ItemStack::getCount).sum());
	}

	/** Scrolling to a stack while the Adaptation sword is drawn keeps that stack when the sword comes back to the hand. */
	@Test
	void adaptationSwordKeepsSwitchedToStack() {
		equip("Adaptation", null);
		cast(AbilitySlot.SUPPORTIVE_1, 0);
		PLAYER.getInventory().items.set((PLAYER.getInventory().selected + 1) % 9, new ItemStack(Items.COBBLESTONE, 10));
		run("scroll -1");
		run("tick 2");
		assertEquals(10, PLAYER.getInventory().items.stream().filter(s -> s.is(Items.COBBLESTONE)).mapToInt(ItemStack::getCount).sum());
		run("scroll 1");
	}

	/** Nishiki turns off when SE runs out even after Enten was sheathed. */
	@Test
	void nishikiEndsWhenSheathed() {
		equip("Enten", "enten");
		cast(AbilitySlot.SPECIAL, 0);
		assertTrue(nbt().getBoolean(SorceryNbtKeys.ENTEN_NISHIKI_ACTIVE));
		PLAYER.getMainHandItem().set(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 1);
		vars().currentSE = 0;
		run("tick 2");
		assertFalse(nbt().getBoolean(SorceryNbtKeys.ENTEN_NISHIKI_ACTIVE));
	}

	/** Summoning the Flame Bone with a full inventory does not destroy the held item: it is dropped. */
	@Test
	void flameBoneFullInventoryDropsHeldItem() {
		equip("FlameBone", null);
		for (int i = 0; i < PLAYER.getInventory().items.size(); i++)
			PLAYER.getInventory().items.set(i, new ItemStack(Items.COBBLESTONE, 64));
		PLAYER.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BLAZE_ROD));
		cast(AbilitySlot.SPECIAL, 0);
		assertEquals(1, count(ItemEntity.class));
	}

	/** A Gansui platform charge cut off by running out of SE lifts nothing on release. */
	@Test
	void platformChargeOutOfSeLiftsNothing() {
		equip("Gansui", null);
		PacketDistributor.sendToServer(new SorceryActivationPacket(AbilitySlot.SPECIAL, Ability.ActivationPhase.PRESS));
		run("tick 5");
		vars().currentSE = 0;
		run("tick 2");
		PacketDistributor.sendToServer(new SorceryActivationPacket(AbilitySlot.SPECIAL, Ability.ActivationPhase.RELEASE));
		run("tick 20");
		assertFalse(nbt().getBoolean(GansuiSorcery.PLATFORM_ACTIVE_KEY));
		assertTrue(LEVEL.getBlockState(new BlockPos(0, -1, 3)).is(Blocks.GRASS_BLOCK));
	}
}
