package net.mcreator.kagurabachicraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

import net.mcreator.kagurabachicraft.core.KagurabachiCraftMod;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** J01: the mod loads through the stand-in loader (the console loads it once per JVM, see ModHarness). */
class ModLoadTest {
	/**
	 * Reading ModHarness.LOADED runs its static initialiser, so the mod loads even when this class
	 * runs before any other test.
	 */
	private static final StandInLoader.Result loaded = ModHarness.LOADED;

	@Test
	void theModClassIsConstructed() {
		// The mod id must equal the namespace used by the registry lookups below.
		assertEquals("kagurabachi_craft", loaded.container().getModId());
		assertInstanceOf(KagurabachiCraftMod.class, loaded.container().getInstance());
		// every class loaded, every subscriber registered, every registration and setup listener ran without error
		assertEquals(List.of(), loaded.problems());
	}

	@Test
	void registriesAreFilled() {
		// assertSame: the registry must hold the very object the holder resolves to.
		assertSame(KagurabachiCraftModItems.KATANA.get(),
				BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "katana")));
		assertSame(KagurabachiCraftModVariables.PLAYER_VARIABLES.get(), BuiltInRegistries.byKey(NeoForgeRegistries.Keys.ATTACHMENT_TYPES)
				.get(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "player_variables")));
	}

	@Test
	void payloadsAreRegistered() {
		// A null entry would mean the sync payload's id was never registered.
		assertNotNull(NetworkRegistry.get(KagurabachiCraftModVariables.PlayerVariablesSyncMessage.TYPE.id()));
	}

	@Test
	void subscribersAreOnTheirBuses() {
		assertTrue(loaded.subscribers().contains(KagurabachiCraftModVariables.EventBusVariableHandlers.class));
		assertTrue(loaded.subscribers().contains(KagurabachiCraftModDataComponents.class));
		// a mod-bus subscriber: it builds the component types when the registration event reaches it
		assertNotNull(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT);
		// the game bus: the mod's own server-tick listener runs the queued work
		AtomicBoolean ran = new AtomicBoolean();
		// Queued one tick ahead, so a single console tick must be enough to run it.
		KagurabachiCraftMod.queueServerWork(1, () -> ran.set(true));
		ModHarness.run("tick 1");
		assertTrue(ran.get());
	}
}
