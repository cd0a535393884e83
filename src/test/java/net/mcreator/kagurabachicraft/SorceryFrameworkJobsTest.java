package net.mcreator.kagurabachicraft;

import static net.mcreator.kagurabachicraft.ModHarness.LEVEL;
import static net.mcreator.kagurabachicraft.ModHarness.PLAYER;
import static net.mcreator.kagurabachicraft.ModHarness.SERVER;
import static net.mcreator.kagurabachicraft.ModHarness.run;
import static net.mcreator.kagurabachicraft.ModHarness.vars;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.mcreator.kagurabachicraft.client.ClientSorceryState;
import net.mcreator.kagurabachicraft.client.gui.SorcerySelectorMenuScreen;
import net.mcreator.kagurabachicraft.combat.config.DamageCalculationConfig;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.network.SelectSorceryPacket;
import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryRegistry;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.mcreator.kagurabachicraft.sorcery.sorceries.AirborneSpikes.AirborneSpikesConfig;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** The sorcery framework, jobs J44-J48. */
class SorceryFrameworkJobsTest {
	@BeforeEach
	void fresh() {
		ModHarness.reset();
		// Clears any hurt cooldown left from before, so damage dealt in the tests is not ignored.
		PLAYER.invulnerableTime = 0;
		run("tick 1"); // game time past 0, where an unset parry window (0) would still count as open
	}

	@AfterEach
	void clear() {
		// A blade or selector left in a slot would be bound or held in the next test.
		Collections.fill(PLAYER.getInventory().items, ItemStack.EMPTY);
	}

	/** J44: using the selector opens its screen; picking a row and the select button switches the sorcery and uses the selector up. */
	@Test
	void chooseSorceryWithSelector() {
		run("give sorcery_selector");
		run("use");
		Screen screen = assertInstanceOf(SorcerySelectorMenuScreen.class, Minecraft.getInstance().screen);
		// The selector panel is 360 by 268, centred on the screen. For example, a width of 854
		// gives left (854 - 360) / 2 = 247.
		int left = (screen.width - 360) / 2;
		int top = (screen.height - 268) / 2;
		// The first click picks the first sorcery row; the second presses the select button near
		// the panel's bottom.
		screen.mouseClicked(left + 20, top + 53, 0);
		screen.mouseClicked(left + 180, top + 230, 0);
		// The choice reaches the server as a packet, and one tick lets it be applied.
		run("tick 1");
		// The first row must list the registry's first sorcery, so the screen's order must follow
		// getAll's order.
		assertEquals(SorceryRegistry.getAll().iterator().next().getId(), vars().SorceryType);
		// The selector is used up by the choice.
		assertTrue(PLAYER.getMainHandItem().isEmpty());
	}

	/** J44: the choice is refused unless the selector is held. */
	@Test
	void selectionNeedsTheSelectorInHand() {
		String before = vars().SorceryType;
		// Sent with nothing held; the server must check the hand, not just trust the packet.
		PacketDistributor.sendToServer(new SelectSorceryPacket("Enten"));
		run("tick 1");
		assertEquals(before, vars().SorceryType);
	}

	/** J45: holding an unowned enchanted blade binds it, adds its pact and switches to its sorcery; someone else's blade does nothing. */
	@Test
	void holdingABladeFormsAContract() {
		String before = vars().SorceryType;
		ItemStack foreign = new ItemStack(KagurabachiCraftModItems.TOBIMUNE.get());
		// The owner is a string that is no player's UUID, so the blade counts as someone else's.
		foreign.set(KagurabachiCraftModDataComponents.BLADE_OWNER_COMPONENT, "someone else");
		PLAYER.setItemInHand(InteractionHand.MAIN_HAND, foreign);
		// Binding happens during a tick while the blade is held, so a tick must pass before the
		// checks.
		run("tick 1");
		assertEquals(before, vars().SorceryType);
		assertTrue(vars().pactSorceries.isEmpty());

		// The harness's give puts the blade in the main hand, which the next check reads.
		run("give enten");
		run("tick 1");
		assertEquals(PLAYER.getUUID().toString(), PLAYER.getMainHandItem().get(KagurabachiCraftModDataComponents.BLADE_OWNER_COMPONENT));
		assertTrue(vars().pactSorceries.contains("Enten"));
		assertEquals("Enten", vars().SorceryType);
	}

	/** J45: on death the player's blades lose their owner and the pacts go, unless kbcKeepEnchantedBladesContractAfterDeath. */
	@Test
	void deathStripsBladeContracts() {
		ItemStack blade = ownedBlade();
		// The death event is posted directly, so the player does not really die and the vars stay
		// in place.
		NeoForge.EVENT_BUS.post(new LivingDeathEvent(PLAYER, LEVEL.damageSources().generic()));
		assertFalse(blade.has(KagurabachiCraftModDataComponents.BLADE_OWNER_COMPONENT));
		assertFalse(vars().pactSorceries.contains("Enten"));

		GameRules.BooleanValue keep = SERVER.getGameRules().getRule(KagurabachiCraftModGameRules.KBC_KEEP_ENCHANTED_BLADES_CONTRACT_AFTER_DEATH);
		// The rule is switched back off in finally, so a failed check does not leave it on for
		// other tests.
		keep.set(true, SERVER);
		try {
			blade = ownedBlade();
			NeoForge.EVENT_BUS.post(new LivingDeathEvent(PLAYER, LEVEL.damageSources().generic()));
			assertTrue(blade.has(KagurabachiCraftModDataComponents.BLADE_OWNER_COMPONENT));
			assertTrue(vars().pactSorceries.contains("Enten"));
		} finally {
			keep.set(false, SERVER);
		}
	}

	private static ItemStack ownedBlade() {
		ItemStack blade = new ItemStack(KagurabachiCraftModItems.ENTEN.get());
		blade.set(KagurabachiCraftModDataComponents.BLADE_OWNER_COMPONENT, PLAYER.getUUID().toString());
		// Slot 9 is the first slot past the hotbar, so the blade is carried but not held.
		PLAYER.getInventory().items.set(9, blade);
		vars().pactSorceries.add("Enten");
		return blade;
	}

	/** J46: on respawn max SE and max health follow the sorcery level and SE is refilled. */
	@Test
	void derivedStatsOnRespawn() {
		// Level 5 with SE at 0 shows both the recomputed maxima and the refill.
		vars().sorceryLevel = 5;
		vars().currentSE = 0;
		try {
			NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(PLAYER, false));
			assertEquals(DamageCalculationConfig.getMaxSEForLevel(5), vars().maxSE);
			assertEquals(vars().maxSE, vars().currentSE);
			assertEquals(DamageCalculationConfig.getMaxHPForLevel(5), PLAYER.getAttributeValue(Attributes.MAX_HEALTH), 0.001);
		} finally {
			// Back to level 1, and a second respawn brings max health back down for later tests.
			vars().sorceryLevel = 1;
			NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(PLAYER, false));
		}
	}

	/** J47: a hit interrupts a charging ability; status damage does not. */
	@Test
	void chargeInterruptedByHit() {
		AbstractSorcery sorcery = charging();
		LivingEntity attacker = KagurabachiCraftModEntities.DEBUG_CIGARETTE.get().create(LEVEL);
		// Two blocks in front of the player, so the attacker is a nearby damage source.
		attacker.moveTo(PLAYER.getX(), PLAYER.getY(), PLAYER.getZ() + 2);
		LEVEL.addFreshEntity(attacker);
		try {
			CompoundTag status = new CompoundTag();
			// Marks the hit as status damage, which must leave the charge running.
			status.putBoolean(AttackData.PARAM_STATUS_DAMAGE, true);
			AttackData.dealDamage(attacker, PLAYER, 1f, "test_status", status);
			assertTrue(sorcery.isAbilityRuntimeActiveForPlayer(PLAYER, AbilitySlot.SECONDARY));
			// Clears the hurt cooldown the status hit started, so the mob attack is not ignored.
			PLAYER.invulnerableTime = 0;
			PLAYER.hurt(LEVEL.damageSources().mobAttack(attacker), 1f);
			assertFalse(sorcery.isAbilityRuntimeActiveForPlayer(PLAYER, AbilitySlot.SECONDARY));
		} finally {
			attacker.discard();
		}
	}

	/** J47/J48 rest on the ability rules: a press without the SE cost starts nothing; a release pays the cost and starts the cooldown. */
	@Test
	void chargeCostAndCooldown() {
		AbstractSorcery sorcery = charging();
		run("tick 3");
		sorcery.onRelease(PLAYER, AbilitySlot.SECONDARY);
		assertFalse(sorcery.isAbilityRuntimeActiveForPlayer(PLAYER, AbilitySlot.SECONDARY));
		// SE 1000 minus the secondary's cost, paid once on release. For example, a cost of 100
		// would leave 900.
		assertEquals(1000 - AirborneSpikesConfig.SECONDARY_COST, vars().currentSE, 0.001);
		assertFalse(sorcery.isAbilityUsable(PLAYER, AbilitySlot.SECONDARY));

		// Resets, then sets the sorcery again, so the press below can only fail for lack of SE.
		ModHarness.reset();
		assertTrue(run("/kbc set sorceryType AirborneSpikes").startsWith("result 1"));
		// 10 SE is below the secondary's cost, so the press must not start the charge.
		vars().currentSE = 10;
		sorcery.onPress(PLAYER, AbilitySlot.SECONDARY);
		assertFalse(sorcery.isAbilityRuntimeActiveForPlayer(PLAYER, AbilitySlot.SECONDARY));
	}

	/** AirborneSpikes chosen, its charged secondary pressed (as the slot key's packet does on the server). */
	private static AbstractSorcery charging() {
		assertTrue(run("/kbc set sorceryType AirborneSpikes").startsWith("result 1"));
		vars().maxSE = 1000;
		vars().currentSE = 1000;
		AbstractSorcery sorcery = SorceryRegistry.getAbstractSorcery("AirborneSpikes").orElseThrow();
		sorcery.onPress(PLAYER, AbilitySlot.SECONDARY);
		assertTrue(sorcery.isAbilityRuntimeActiveForPlayer(PLAYER, AbilitySlot.SECONDARY));
		return sorcery;
	}

	/**
	 * Storehouse: shift with its supportive stores the block looked at; shift with its secondary opens the archive, whose
	 * screen shows the stored count and block names.
	 */
	@Test
	void storehouseArchive() {
		assertTrue(run("/kbc set sorceryType Storehouse").startsWith("result 1"));
		vars().maxSE = 1000;
		vars().currentSE = 1000;
		AbstractSorcery sorcery = SorceryRegistry.getAbstractSorcery("Storehouse").orElseThrow();
		PLAYER.setXRot(90f); // looking down at the grass
		// Shift picks the store and archive forms of these slots. It is released in finally so
		// later tests do not run while sneaking.
		PLAYER.setShiftKeyDown(true);
		try {
			sorcery.onPress(PLAYER, AbilitySlot.SUPPORTIVE_1);
			sorcery.onPress(PLAYER, AbilitySlot.SECONDARY);
		} finally {
			PLAYER.setShiftKeyDown(false);
			PLAYER.setXRot(0f);
		}
		Minecraft mc = Minecraft.getInstance();
		List<String> drawn = new ArrayList<>();
		// Overrides drawString to record every text drawn while the archive screen renders.
		mc.screen.render(new GuiGraphics(mc, mc.renderBuffers().bufferSource()) {
			@Override
			public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
				drawn.add(text);
				return super.drawString(font, text, x, y, color, dropShadow);
			}
		}, 0, 0, 0f);
		// The one block stored by the supportive press.
		assertTrue(drawn.contains("Blocks: 1"), drawn.toString());
		assertTrue(drawn.stream().anyMatch(t -> t.startsWith("block.minecraft.gr")), drawn.toString()); // grass_block, cut to the list's width
	}

	/** J48: the client learns the sorcery type and, every 5 ticks in combat mode, each slot's state (here a charge in progress). */
	@Test
	void sorceryHudState() {
		// Combat mode is required for the periodic slot sync checked below.
		run("key combat_mode");
		charging();
		// The sorcery type reaches the client before any tick passes.
		assertEquals("AirborneSpikes", ClientSorceryState.sorceryType);
		// Five ticks cover one full sync period, so at least one slot update arrives.
		run("tick 5");
		ClientSorceryState.SlotState secondary = ClientSorceryState.buttonStates.get(AbilitySlot.SECONDARY);
		assertEquals(ActivationType.CHARGE, secondary.activationType);
		assertTrue(secondary.isCharging);
	}
}
