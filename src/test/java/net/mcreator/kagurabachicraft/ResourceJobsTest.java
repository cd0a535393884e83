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
import net.mcreator.kagurabachicraft.entity.construct.SuspendedBlockEntity;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Storehouse.StorehouseContext;
import net.mcreator.kagurabachicraft.util.AdvancementUtils;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/** Jobs that read the data and assets the mod ships: the guide book and advancements, the Storehouse dimension, animations. */
class ResourceJobsTest {
	@BeforeEach
	void fresh() {
		ModHarness.reset();
	}

	@AfterEach
	void back() {
		ModHarness.discardEntities();
		// The Storehouse test can leave the player in another level, while other tests expect the
		// player in LEVEL at the spawn point.
		if (PLAYER.level() != LEVEL)
			PLAYER.teleportTo(LEVEL, 0.5, 0, 0.5, 0, 0);
	}

	/** A sorcery set by the admin command grants its guide entry's advancement, and that grants the matching blade advancement. */
	@Test
	void guideBookAndAdvancements() {
		// Both are revoked first, so the checks see grants made by this command, not by an earlier
		// test.
		AdvancementUtils.revoke(PLAYER, "kagurabachi_craft:guide/sorcery/enten");
		AdvancementUtils.revoke(PLAYER, "kagurabachi_craft:progression/sorcery/blade_enten");
		run("/kbc set sorceryType Enten");
		// The advancements are checked after a tick, so grants made on the following tick still
		// count.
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
		// Switches the sorcery-mode control to toggle, so the single press of sorcery_mode below
		// keeps sorcery mode on; combat mode is entered first.
		run("/kbc settings sorceryMode toggle");
		run("/kbc set sorceryType Storehouse");
		run("key combat_mode");
		run("key sorcery_mode");
		// Marks a Gansui platform as active, so the check below can show that the dimension change
		// removes it.
		PLAYER.getPersistentData().putBoolean("gansuiPlatformActive", true);
		run("key sneak 3");
		assertSame(StorehouseContext.STOREHOUSE_DIMENSION, PLAYER.level().dimension());
		assertFalse(PLAYER.getPersistentData().contains("gansuiPlatformActive"));
		// 120 ticks let the island be built and the player come to rest on it; they also run out
		// the utility's cooldown before the return trip.
		run("tick 120");
		assertTrue(PLAYER.onGround() && !PLAYER.level().getBlockState(PLAYER.blockPosition().below()).isAir());

		run("key sneak 3");
		assertSame(Level.OVERWORLD, PLAYER.level().dimension());
		// The return trip puts the player back at x 0.5, where the trip started.
		assertEquals(0.5, PLAYER.getX(), 1e-6);
	}

	/** The cancel that the mod schedules after the dance replaces it. */
	@Test
	void danceEnds() {
		// Looks up the client player's animation layer before the dance, so the same layer is read
		// after it.
		var layer = (ModifierLayer<?>) PlayerAnimationAccess.getPlayerAssociatedData(Minecraft.getInstance().player)
				.get(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "player_animation"));
		run("key dance");
		// 160 ticks outlast the dance, so the scheduled cancel has replaced it.
		run("tick 160");
		assertEquals("kagurabachi_craft:cancel", ((PlayerAnimationRegistry.PlayingAnimation) layer.getAnimation()).id().toString());
	}

	/** A block launched over 10 ticks from (0,5,8) to (0,5,18) is past the start and short of the target after 5 ticks. */
	@Test
	void suspendedBlockFlies() {
		// Launched from the block at (0,5,8) towards the point (0.5, 5.5, 18.5), with a 10-tick
		// flight.
		SuspendedBlockEntity block = new SuspendedBlockEntity(LEVEL, new BlockPos(0, 5, 8), Blocks.DIRT.defaultBlockState(), new Vec3(0.5, 5.5, 18.5), 10, 20);
		LEVEL.addFreshEntity(block);
		run("tick 5");
		// Read before discard, so the value is the live entity's position.
		double z = block.getZ();
		block.discard();
		// The bounds only require the block to have moved past z 9 and to be short of the target,
		// whatever the path's easing.
		assertTrue(z > 9 && z < 18.5, "z " + z);
	}

	/** A player's hit on a launched block inside a wall leaves the wall block there. */
	@Test
	void suspendedBlockKeepsWall() {
		LEVEL.setBlock(new BlockPos(0, 5, 8), Blocks.STONE.defaultBlockState(), 3);
		SuspendedBlockEntity block = new SuspendedBlockEntity(LEVEL, new BlockPos(0, 5, 8), Blocks.DIRT.defaultBlockState(), new Vec3(0.5, 5.5, 18.5), 10, 20);
		LEVEL.addFreshEntity(block);
		block.hurt(PLAYER.damageSources().playerAttack(PLAYER), 1);
		boolean stone = LEVEL.getBlockState(new BlockPos(0, 5, 8)).is(Blocks.STONE);
		// Puts air back before the assertion, so a failure does not leave stone for later tests.
		LEVEL.setBlock(new BlockPos(0, 5, 8), Blocks.AIR.defaultBlockState(), 3);
		assertTrue(stone);
	}

	/** A hanging block saved with its chunk and loaded again keeps its block and its target. */
	@Test
	void suspendedBlockSaved() {
		SuspendedBlockEntity block = new SuspendedBlockEntity(LEVEL, new BlockPos(0, 5, 8), Blocks.DIRT.defaultBlockState(), new Vec3(0.5, 5.5, 18.5), 2, 100);
		LEVEL.addFreshEntity(block);
		// Four ticks outlast this block's 2-tick flight, so it is hanging when saved.
		run("tick 4");
		// Writes the entity's fields without the type id, as a chunk save stores them for load to
		// read.
		CompoundTag saved = block.saveWithoutId(new CompoundTag());
		block.discard();
		// Built with the bare entity-type constructor, as loading from disk does, so the block and
		// target come only from load.
		SuspendedBlockEntity loaded = new SuspendedBlockEntity(KagurabachiCraftModEntities.SUSPENDED_BLOCK.get(), LEVEL);
		loaded.load(saved);
		LEVEL.addFreshEntity(loaded);
		run("tick 2");
		loaded.hurt(PLAYER.damageSources().playerAttack(PLAYER), 1);
		run("tick 1");
		assertTrue(loaded.getBlockState().is(Blocks.DIRT));
		// After the reload and the hit, the block stays dirt and nothing is placed at the target
		// position.
		assertTrue(LEVEL.getBlockState(new BlockPos(0, 5, 18)).isAir());
	}
}
