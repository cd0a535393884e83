package net.mcreator.kagurabachicraft;

import static net.mcreator.kagurabachicraft.ModHarness.LEVEL;
import static net.mcreator.kagurabachicraft.ModHarness.PLAYER;
import static net.mcreator.kagurabachicraft.ModHarness.SERVER;
import static net.mcreator.kagurabachicraft.ModHarness.vars;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameRules;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Host and lifecycle jobs J02-J07. */
class HostJobsTest {
	@BeforeEach
	void fresh() {
		ModHarness.reset();
	}

	/**
	 * J02: every mod entity type gets a renderer and every mod particle type a provider on the client (but the legacy
	 * rikuo_ribs_shield, for which the mod has no renderer).
	 */
	@Test
	void clientRenderersAndParticleProvidersAreRegistered() {
		List<String> missing = new ArrayList<>();
		Minecraft mc = Minecraft.getInstance();
		for (ResourceLocation id : BuiltInRegistries.ENTITY_TYPE.keySet()) {
			if (!id.getNamespace().equals("kagurabachi_craft") || id.getPath().equals("rikuo_ribs_shield"))
				continue;
			Entity entity = BuiltInRegistries.ENTITY_TYPE.get(id).create(LEVEL);
			if (entity == null || mc.getEntityRenderDispatcher().getRenderer(entity) == null)
				missing.add("renderer " + id);
		}
		for (ResourceLocation id : BuiltInRegistries.PARTICLE_TYPE.keySet()) {
			ParticleType<?> type = BuiltInRegistries.PARTICLE_TYPE.get(id);
			if (id.getNamespace().equals("kagurabachi_craft") && type instanceof SimpleParticleType simple
					&& mc.particleEngine.createParticle(simple, mc.level, 0, 1, 0, 0, 0, 0) == null)
				missing.add("particle " + id);
		}
		assertEquals(List.of(), missing);
	}

	/** J03: the variables reach the client on respawn and are carried to the new player entity after a death. */
	@Test
	void playerVariablesSyncToTheClientAndSurviveDeath() {
		vars().SorceryType = "Enten";
		vars().sorceryLevel = 7;
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(PLAYER, false));
		assertEquals("Enten", Minecraft.getInstance().player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).SorceryType);

		ServerPlayer reborn = new ServerPlayer(SERVER, LEVEL, PLAYER.getGameProfile());
		NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(reborn, PLAYER, true));
		KagurabachiCraftModVariables.PlayerVariables copied = reborn.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		assertEquals("Enten", copied.SorceryType);
		assertEquals(7, copied.sorceryLevel);
	}

	/** J04: login recomputes derived progression (a starting sorcery once an origin is chosen) and hands out the guide once. */
	@Test
	void loginSynchronizesProgressionAndGrantsTheGuideOnce() {
		vars().originChosen = true;
		vars().SorceryType = "";
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(PLAYER));
		assertFalse(vars().SorceryType.isBlank());
		assertTrue(PLAYER.getPersistentData().getBoolean("kbc_guide_book_granted"));
	}

	/** J05: the 28 sorceries are registered; the runtime regenerates SE each tick (not during the regen cooldown) and logout ends sorcery mode. */
	@Test
	void sorceryRuntimeRegeneratesAndCleansUp() {
		assertEquals(28, SorceryRegistry.getAll().size());
		vars().maxSE = 100;
		vars().currentSE = 10;
		vars().seRegenRate = 1;
		ModHarness.run("tick 5");
		assertEquals(15, vars().currentSE, 0.001);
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
		assertFalse(glowing.get());
		ModHarness.run("key combat_mode");
		assertFalse(PLAYER.hasEffect(MobEffects.GLOWING));
		glowing.set(true, SERVER);
		try {
			ModHarness.run("tick 1");
			assertTrue(PLAYER.hasEffect(MobEffects.GLOWING));
		} finally {
			glowing.set(false, SERVER);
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
			assertNotNull(discard(type.spawn(LEVEL, pos, MobSpawnType.NATURAL)));
			autoSpawns.set(true, SERVER);
			assertNull(type.spawn(LEVEL, pos, MobSpawnType.NATURAL));
			assertNotNull(discard(type.spawn(LEVEL, pos, MobSpawnType.COMMAND)));
			autoSpawns.set(false, SERVER);
			performance.set(true, SERVER);
			assertNull(type.spawn(LEVEL, pos, MobSpawnType.NATURAL));
		} finally {
			autoSpawns.set(false, SERVER);
			performance.set(false, SERVER);
		}
	}

	private static Entity discard(Entity entity) {
		if (entity != null)
			entity.discard();
		return entity;
	}
}
