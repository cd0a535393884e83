package net.mcreator.kagurabachicraft;

import static net.mcreator.kagurabachicraft.ModHarness.LEVEL;
import static net.mcreator.kagurabachicraft.ModHarness.PLAYER;
import static net.mcreator.kagurabachicraft.ModHarness.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;

/** Combat and movement jobs J31-J43. */
class CombatJobsTest {
	private LivingEntity target;

	@BeforeEach
	void fresh() {
		ModHarness.reset();
	}

	@AfterEach
	void clear() {
		if (target != null)
			target.discard();
	}

	/** A small still mob (no AI, no gravity) at eye height, the given blocks in front of the player (who looks along +z). */
	private LivingEntity dummy(double ahead) {
		target = KagurabachiCraftModEntities.DEBUG_CIGARETTE.get().create(LEVEL);
		target.moveTo(PLAYER.getX(), PLAYER.getY() + 1.4, PLAYER.getZ() + ahead);
		target.setNoGravity(true);
		LEVEL.addFreshEntity(target);
		return target;
	}

	/** Holds a vanilla button (attack or use) for the given ticks, then lets it go for a tick. */
	private static void hold(KeyMapping button, int ticks) {
		button.setDown(true);
		run("tick " + ticks);
		button.setDown(false);
		run("tick 1");
	}

	/** J31: in combat mode a tap of the attack button is a light attack that hits the mob in front. */
	@Test
	void lightAttack() {
		LivingEntity mob = dummy(2);
		float before = mob.getHealth();
		run("key combat_mode");
		System.out.println("DBG0 " + PLAYER.getPersistentData());
		Minecraft.getInstance().options.keyAttack.setDown(true);
		run("tick 1");
		System.out.println("DBG1 " + PLAYER.getPersistentData() + " client " + Minecraft.getInstance().player.getPersistentData());
		Minecraft.getInstance().options.keyAttack.setDown(false);
		run("tick 1");
		System.out.println("DBG2 " + PLAYER.getPersistentData());
		assertTrue(mob.getHealth() < before, "health " + mob.getHealth());
	}
}
