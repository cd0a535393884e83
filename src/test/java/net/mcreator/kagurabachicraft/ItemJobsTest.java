package net.mcreator.kagurabachicraft;

import static net.mcreator.kagurabachicraft.ModHarness.LEVEL;
import static net.mcreator.kagurabachicraft.ModHarness.PLAYER;
import static net.mcreator.kagurabachicraft.ModHarness.run;
import static net.mcreator.kagurabachicraft.ModHarness.vars;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.mcreator.kagurabachicraft.sorcery.SorceryRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/** Items, jobs J87-J89: the blades' stats and sheath state, the plain and developer items, the NPC spawn eggs' tooltips. */
class ItemJobsTest {
	/**
	 * Kept as a field so clear() discards whatever mob a test left, including the one the egg
	 * spawned.
	 */
	LivingEntity mob;

	@BeforeEach
	void fresh() {
		ModHarness.reset();
	}

	@AfterEach
	void clear() {
		if (mob != null)
			mob.discard();
		ModHarness.reset();
	}

	/** A light attack in combat mode on a still mob two blocks ahead; returns the damage it took. */
	float lightAttack() {
		run("tick 40"); // past any light-attack cooldown
		mob = KagurabachiCraftModEntities.DEBUG_CIGARETTE.get().create(LEVEL);
		// Two blocks along +Z and 1.4 up, with yaw 180 so it faces the player; no gravity keeps it
		// in place.
		mob.moveTo(PLAYER.getX(), PLAYER.getY() + 1.4, PLAYER.getZ() + 2, 180f, 0f);
		mob.setNoGravity(true);
		LEVEL.addFreshEntity(mob);
		float before = mob.getHealth();
		run("key combat_mode");
		// The attack key is held for one tick, then let go; a tap attacks on release.
		Minecraft.getInstance().options.keyAttack.setDown(true);
		run("tick 1");
		Minecraft.getInstance().options.keyAttack.setDown(false);
		run("tick 1");
		// The second press leaves combat mode, so every call starts outside it.
		run("key combat_mode");
		mob.discard();
		// The damage is the drop in health, read after the mob is discarded.
		return before - mob.getHealth();
	}

	/**
	 * J87: a new blade comes sheathed; the katana keeps its 100 uses, the Cloud Gouger is unbreakable; drawn, its attack
	 * damage adds to a light attack.
	 */
	@Test
	void blades() {
		// The unarmed baseline is taken before any blade is given.
		float unarmed = lightAttack();
		run("give katana");
		assertEquals(1, PLAYER.getMainHandItem().get(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT));
		assertEquals(100, PLAYER.getMainHandItem().get(DataComponents.MAX_DAMAGE));
		run("give cloud_gouger");
		assertEquals(1, PLAYER.getMainHandItem().get(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT));
		// No MAX_DAMAGE component means the item cannot break.
		assertFalse(PLAYER.getMainHandItem().has(DataComponents.MAX_DAMAGE));
		run("key toggle_katana_draw");
		assertEquals(0, PLAYER.getMainHandItem().get(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT));
		assertTrue(lightAttack() > unarmed);
	}

	/** J88: the random sorcery item switches to another registered sorcery on each use; the plain items do nothing on use. */
	@Test
	void miscItems() {
		run("give random_sorcery");
		run("use");
		// The first use must give a registered sorcery, and the second use a different one.
		String first = vars().SorceryType;
		assertTrue(SorceryRegistry.getAbstractSorcery(first).isPresent());
		run("use");
		assertNotEquals(first, vars().SorceryType);

		for (String plain : List.of("cigarettespack", "daruma", "10_yen_coin", "spider_web_display")) {
			run("give " + plain);
			// The harness reports "use: PASS" when the item did nothing on use.
			assertEquals("use: PASS", run("use"), plain);
		}
	}

	/** J89: an NPC spawn egg used on the ground spawns its story NPC there (one egg used up); its tooltip names the recommended level and the NPC's faction. */
	@Test
	void spawnEgg() {
		run("give samura_spawn_egg");
		List<Component> tooltip = new ArrayList<>();
		NeoForge.EVENT_BUS.post(new ItemTooltipEvent(PLAYER.getMainHandItem(), PLAYER, tooltip));
		// Exactly two lines: the recommended level first, then the faction.
		assertEquals(2, tooltip.size());
		assertTrue(tooltip.get(0).getString().contains("16"));
		assertTrue(tooltip.get(1).getString().contains("hishaku"));

		PLAYER.setXRot(90); // looking down at the grass
		String used = run("use");
		// The pitch is put back so later steps look ahead again.
		PLAYER.setXRot(0);
		assertTrue(PLAYER.getMainHandItem().isEmpty(), used);
		// Looks for a Samura standing at block 0,0,0, where the player was looking down.
		for (Entity e : LEVEL.getAllEntities())
			if (e.getType() == KagurabachiCraftModEntities.SAMURA.get() && e.blockPosition().equals(new BlockPos(0, 0, 0)))
				mob = (LivingEntity) e;
		assertTrue(mob != null && mob.getType() == KagurabachiCraftModEntities.SAMURA.get());
	}
}
