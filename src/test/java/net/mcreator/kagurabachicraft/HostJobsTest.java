package net.mcreator.kagurabachicraft;

import static net.mcreator.kagurabachicraft.ModHarness.LEVEL;
import static net.mcreator.kagurabachicraft.ModHarness.PLAYER;
import static net.mcreator.kagurabachicraft.ModHarness.SERVER;
import static net.mcreator.kagurabachicraft.ModHarness.vars;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.SorceryRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Host and lifecycle jobs J02-J07. */
class HostJobsTest {
	@BeforeEach
	void fresh() {
		ModHarness.reset();
	}

	/** J02: every mod entity type gets a renderer and every mod particle type a provider on the client. */
	@Test
	void clientRenderersAndParticleProvidersAreRegistered() {
		List<String> missing = new ArrayList<>();
		Minecraft mc = Minecraft.getInstance();
		for (ResourceLocation id : BuiltInRegistries.ENTITY_TYPE.keySet()) {
			// Only this mod's namespace is checked; vanilla types are skipped.
			if (!id.getNamespace().equals("kagurabachi_craft"))
				continue;
			// A type whose create returns null is listed as well, because it cannot be checked for
			// a renderer.
			Entity entity = BuiltInRegistries.ENTITY_TYPE.get(id).create(LEVEL);
			if (entity == null || mc.getEntityRenderDispatcher().getRenderer(entity) == null)
				missing.add("renderer " + id);
		}
		for (ResourceLocation id : BuiltInRegistries.PARTICLE_TYPE.keySet()) {
			ParticleType<?> type = BuiltInRegistries.PARTICLE_TYPE.get(id);
			// Only SimpleParticleType can be built here without options, so other particle types
			// are not checked. A null particle means no provider answered.
			if (id.getNamespace().equals("kagurabachi_craft") && type instanceof SimpleParticleType simple
					&& mc.particleEngine.createParticle(simple, mc.level, 0, 1, 0, 0, 0, 0) == null)
				missing.add("particle " + id);
		}
		// Comparing with an empty list puts every unregistered id into a single failure message.
		assertEquals(List.of(), missing);
	}

	/** J03: the variables reach the client on respawn and are carried to the new player entity after a death, with the guide's given-once flag and the advancement import version. */
	@Test
	void playerVariablesSyncToTheClientAndSurviveDeath() {
		vars().SorceryType = "Enten";
		vars().sorceryLevel = 7;
		// These keys are set on the old player so the clone can be checked for them.
		PLAYER.getPersistentData().putBoolean("kbc_guide_book_granted", true);
		PLAYER.getPersistentData().putInt("kbc_progression_advancement_import_version", 1);
		// The respawn event is posted directly; it must push the variables to the client player.
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(PLAYER, false));
		assertEquals("Enten", Minecraft.getInstance().player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).SorceryType);

		// A new ServerPlayer with the same profile takes the place of the entity after death, and
		// Clone is posted with wasDeath true.
		ServerPlayer reborn = new ServerPlayer(SERVER, LEVEL, PLAYER.getGameProfile());
		NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(reborn, PLAYER, true));
		KagurabachiCraftModVariables.PlayerVariables copied = reborn.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		assertEquals("Enten", copied.SorceryType);
		assertEquals(7, copied.sorceryLevel);
		assertTrue(reborn.getPersistentData().getBoolean("kbc_guide_book_granted"));
		assertEquals(1, reborn.getPersistentData().getInt("kbc_progression_advancement_import_version"));
	}

	/** The blade-contract pact list is saved at logout and loaded again at login. */
	@Test
	void pactSorceriesSurviveRelog() {
		ModHarness.run("give kagurabachi_craft:enten");
		// One tick passes before the save, so whatever the held blade adds to the pact list is in
		// place.
		ModHarness.run("tick 1");
		ServerPlayer loaded = new ServerPlayer(SERVER, LEVEL, PLAYER.getGameProfile());
		// Round-trips the player through NBT, as a logout and login do.
		loaded.load(PLAYER.saveWithoutId(new CompoundTag()));
		assertEquals(List.of("Enten"), loaded.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).pactSorceries);
	}

	/** J04: login recomputes derived progression (a starting sorcery once an origin is chosen) and hands out the guide once. */
	@Test
	void loginSynchronizesProgressionAndGrantsTheGuideOnce() {
		vars().originChosen = true;
		// With an origin chosen but no sorcery, login has to fill in a starting sorcery.
		vars().SorceryType = "";
		// The inventory is emptied so the first non-empty stack is the guide.
		PLAYER.getInventory().items.replaceAll(s -> ItemStack.EMPTY);
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(PLAYER));
		assertFalse(vars().SorceryType.isBlank());
		ItemStack book = PLAYER.getInventory().items.stream().filter(s -> !s.isEmpty()).findFirst().orElse(ItemStack.EMPTY);
		// The book is identified by the patchouli:book component in the saved stack.
		assertEquals("kagurabachi_craft:kagurabachi_guide",
				((CompoundTag) book.save(PLAYER.registryAccess())).getCompound("components").getString("patchouli:book"));
		// A second login must not give a second guide: the inventory still holds one stack.
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(PLAYER));
		assertEquals(1, PLAYER.getInventory().items.stream().filter(s -> !s.isEmpty()).count());
	}

	/** J05: the 28 sorceries are registered; the runtime regenerates SE each tick (not during the regen cooldown) and logout ends sorcery mode. */
	@Test
	void sorceryRuntimeRegeneratesAndCleansUp() {
		assertEquals(28, SorceryRegistry.getAll().size());
		// Regen at 1 per tick from 10 of 100 gives 15 after 5 ticks.
		vars().maxSE = 100;
		vars().currentSE = 10;
		vars().seRegenRate = 1;
		ModHarness.run("tick 5");
		assertEquals(15, vars().currentSE, 0.001);
		// While the regen cooldown is on, 5 more ticks leave SE at 15.
		vars().seRegenCooldown = true;
		ModHarness.run("tick 5");
		assertEquals(15, vars().currentSE, 0.001);

		PLAYER.getPersistentData().putBoolean("kbc_sorcery_mode", true);
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(PLAYER));
		assertFalse(PLAYER.getPersistentData().getBoolean("kbc_sorcery_mode"));
	}

	/** J06: the kbc game rules exist on the server and are read by the code, e.g. kbcCombatModeGlowing in combat mode. */
	@Test
	void gameRulesAreRegisteredAndRead() {
		GameRules.BooleanValue glowing = SERVER.getGameRules().getRule(KagurabachiCraftModGameRules.KBC_COMBAT_MODE_GLOWING);
		// The rule is off by default, so entering combat mode gives no glow.
		assertFalse(glowing.get());
		ModHarness.run("key combat_mode");
		assertFalse(PLAYER.hasEffect(MobEffects.GLOWING));
		glowing.set(true, SERVER);
		// try/finally puts the rule back, because the server and its game rules are shared by
		// every test.
		try {
			// The glow is applied on the next tick, not at the key press.
			ModHarness.run("tick 1");
			assertTrue(PLAYER.hasEffect(MobEffects.GLOWING));
		} finally {
			glowing.set(false, SERVER);
		}
	}

	/**
	 * J06: kbcShowDamageInChat gates the damage lines in chat (the player's own chat setting is on by default);
	 * kbcAirCombo gates the air lift of a hit in combat mode, which runs even when another listener cancelled the attack first.
	 */
	@Test
	void damageChatAndAirComboRulesAreRead() {
		// The summon output ends with the new entity's id after the last space.
		String summoned = ModHarness.run("summon minecraft:armor_stand");
		Entity stand = LEVEL.getEntity(Integer.parseInt(summoned.substring(summoned.lastIndexOf(' ') + 1)));
		GameRules.BooleanValue chat = SERVER.getGameRules().getRule(KagurabachiCraftModGameRules.KBC_SHOW_DAMAGE_IN_CHAT);
		GameRules.BooleanValue airCombo = SERVER.getGameRules().getRule(KagurabachiCraftModGameRules.KBC_AIR_COMBO);
		Consumer<AttackEntityEvent> cancelFirst = event -> event.setCanceled(true);
		try {
			// The chat rule is off by default, so a hit prints no "You dealt" line.
			assertFalse(ModHarness.printed(() -> ModHarness.run("hit")).contains("You dealt"));
			chat.set(true, SERVER);
			ModHarness.run("tick 10");
			assertTrue(ModHarness.printed(() -> ModHarness.run("hit")).contains("You dealt"));

			ModHarness.run("key combat_mode");
			airCombo.set(false, SERVER);
			// The player is off the ground because the lift applies only to hits in the air. With
			// the rule off, the vertical speed must not be 0.25.
			PLAYER.setOnGround(false);
			ModHarness.run("hit");
			assertNotEquals(0.25, PLAYER.getDeltaMovement().y, 0.001);
			airCombo.set(true, SERVER);
			// At HIGHEST priority this listener cancels the attack before the mod's listener runs.
			// The 0.25 lift must still appear.
			NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, AttackEntityEvent.class, cancelFirst);
			ModHarness.run("hit");
			assertEquals(0.25, PLAYER.getDeltaMovement().y, 0.001);
		} finally {
			// Unregistered so attacks in later tests are not cancelled.
			NeoForge.EVENT_BUS.unregister(cancelFirst);
			chat.set(false, SERVER);
			airCombo.set(true, SERVER);
			ModHarness.run("key combat_mode");
			stand.discard();
		}
	}

	/** J07: natural spawns are cancelled under kbcDisableAutoMobSpawns or kbcPerformanceMode; command spawns stay allowed. */
	@Test
	void performanceRulesGateSpawns() {
		EntityType<?> type = KagurabachiCraftModEntities.SHIBA.get();
		BlockPos pos = new BlockPos(3, 0, 3);
		GameRules.BooleanValue autoSpawns = SERVER.getGameRules().getRule(KagurabachiCraftModGameRules.KBC_DISABLE_AUTO_MOB_SPAWNS);
		GameRules.BooleanValue performance = SERVER.getGameRules().getRule(KagurabachiCraftModGameRules.KBC_PERFORMANCE_MODE);
		try {
			// Natural spawns are allowed by default. discard() returns the entity, so the check
			// still sees it while the world is cleared.
			assertNotNull(discard(type.spawn(LEVEL, pos, MobSpawnType.NATURAL)));
			autoSpawns.set(true, SERVER);
			assertNull(type.spawn(LEVEL, pos, MobSpawnType.NATURAL));
			// Command spawns pass even with the rule on.
			assertNotNull(discard(type.spawn(LEVEL, pos, MobSpawnType.COMMAND)));
			autoSpawns.set(false, SERVER);
			performance.set(true, SERVER);
			// Performance mode on its own also cancels natural spawns.
			assertNull(type.spawn(LEVEL, pos, MobSpawnType.NATURAL));
		} finally {
			autoSpawns.set(false, SERVER);
			performance.set(false, SERVER);
		}
	}

	/**
	 * Removes the spawned entity and returns it, so a cancelled (null) spawn can still be checked.
	 */
	private static Entity discard(Entity entity) {
		if (entity != null)
			entity.discard();
		return entity;
	}
}
