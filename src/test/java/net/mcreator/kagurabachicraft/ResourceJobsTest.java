package net.mcreator.kagurabachicraft;

import static net.mcreator.kagurabachicraft.ModHarness.LEVEL;
import static net.mcreator.kagurabachicraft.ModHarness.PLAYER;
import static net.mcreator.kagurabachicraft.ModHarness.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Storehouse.StorehouseContext;
import net.mcreator.kagurabachicraft.util.AdvancementUtils;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** Jobs that read the data and assets the mod ships: the guide book and advancements, the Storehouse dimension, animations. */
class ResourceJobsTest {
	@BeforeEach
	void fresh() {
		ModHarness.reset();
	}

	@AfterEach
	void back() {
		if (PLAYER.level() != LEVEL)
			PLAYER.teleportTo(LEVEL, 0.5, 0, 0.5, 0, 0);
	}

	/** A sorcery set by the admin command grants its guide entry's advancement, and that grants the matching blade advancement. */
	@Test
	void guideBookAndAdvancements() {
		AdvancementUtils.revoke(PLAYER, "kagurabachi_craft:guide/sorcery/enten");
		AdvancementUtils.revoke(PLAYER, "kagurabachi_craft:progression/sorcery/blade_enten");
		run("/kbc set sorceryType Enten");
		run("tick 1");
		assertTrue(AdvancementUtils.has(PLAYER, "kagurabachi_craft:guide/sorcery/enten"));
		assertTrue(AdvancementUtils.has(PLAYER, "kagurabachi_craft:progression/sorcery/blade_enten"));
	}

	/**
	 * The Storehouse utility (sorcery mode + sneak) takes the player to the Storehouse level, onto the island it builds
	 * there, and the dimension change clears Gansui's data; used again after its cooldown, it takes the player back.
	 */
	@Test
	void storehouseEnterAndLeave() {
		run("/kbc settings sorceryMode toggle");
		run("/kbc set sorceryType Storehouse");
		run("key combat_mode");
		run("key sorcery_mode");
		PLAYER.getPersistentData().putBoolean("gansuiPlatformActive", true);
		run("key sneak 3");
		assertSame(StorehouseContext.STOREHOUSE_DIMENSION, PLAYER.level().dimension());
		assertFalse(PLAYER.getPersistentData().contains("gansuiPlatformActive"));
		run("tick 120");
		assertTrue(PLAYER.onGround() && !PLAYER.level().getBlockState(PLAYER.blockPosition().below()).isAir());

		run("key sneak 3");
		assertSame(Level.OVERWORLD, PLAYER.level().dimension());
		assertEquals(0.5, PLAYER.getX(), 1e-6);
	}

	/** The cancel that the mod schedules after the dance replaces it. */
	@Test
	void danceEnds() {
		var layer = (ModifierLayer<?>) PlayerAnimationAccess.getPlayerAssociatedData(Minecraft.getInstance().player)
				.get(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "player_animation"));
		run("key dance");
		run("tick 160");
		assertEquals("kagurabachi_craft:cancel", ((PlayerAnimationRegistry.PlayingAnimation) layer.getAnimation()).id().toString());
	}
}
