package net.mcreator.kagurabachicraft;

import static net.mcreator.kagurabachicraft.ModHarness.LEVEL;
import static net.mcreator.kagurabachicraft.ModHarness.PLAYER;
import static net.mcreator.kagurabachicraft.ModHarness.SERVER;
import static net.mcreator.kagurabachicraft.ModHarness.run;
import static net.mcreator.kagurabachicraft.ModHarness.vars;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.mcreator.kagurabachicraft.client.camera.CameraManager;
import net.mcreator.kagurabachicraft.client.gui.PlayerStatsScreen;
import net.mcreator.kagurabachicraft.client.gui.RadialMenuOverlay;
import net.mcreator.kagurabachicraft.client.gui.SettingsScreen;
import net.mcreator.kagurabachicraft.client.screens.TechniqueLibraryScreen;
import net.mcreator.kagurabachicraft.client.ui.ClientTechniquePreviewState;
import net.mcreator.kagurabachicraft.combat.technique.TechniqueCatalog;
import net.mcreator.kagurabachicraft.combat.targeting.LockOnManager;
import net.mcreator.kagurabachicraft.handlers.input.LockOnKeyHandler;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModKeyMappings;
import net.mcreator.kagurabachicraft.network.SetGamerulePacket;
import net.mcreator.kagurabachicraft.network.UpdateSettingsPacket;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.SorceryRegistry;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Jikai.JikaiNbtKeys;
import net.mcreator.kagurabachicraft.world.inventory.PlayerStatsMenu;
import net.mcreator.kagurabachicraft.world.inventory.SettingsMenu;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Keys, input packets and menus, jobs J13-J30: each key goes through the mod's own key mapping and client handler,
 * whose packet reaches the server handler; the tests check the server-side result (and the screen a key opens).
 */
class KeyJobsTest {
	@BeforeEach
	void fresh() {
		ModHarness.reset();
	}

	/**
	 * The player's persistent NBT, where the server keeps the mode flags, cooldowns and charges.
	 */
	private static CompoundTag nbt() {
		return PLAYER.getPersistentData();
	}

	/** Holds (or lets go of) a key as the host's input does, without a tick. */
	private static void hold(KeyMapping key, boolean down) {
		KeyMapping.set(key.getKey(), down);
	}

	/** Sends the server's variables to the client, as a login does. */
	private static void syncVars() {
		// Client handlers read the client's copy, so a change made on the server must be synced
		// before a key is pressed.
		vars().syncPlayerVariables(PLAYER);
	}

	/** J13: the combat key toggles combat mode (combat hunger and resistance on, food back and sorcery mode off on exit); in hold mode it lasts while held. */
	@Test
	void combatModeKey() {
		run("key combat_mode");
		assertTrue(nbt().getBoolean("kbc_combat_mode"));
		// Combat hunger takes one point of food: 20 becomes 19, and leaving combat mode gives it
		// back.
		assertEquals(19, PLAYER.getFoodData().getFoodLevel());
		assertTrue(PLAYER.hasEffect(MobEffects.DAMAGE_RESISTANCE));
		// Set directly so the exit can be checked to clear sorcery mode too.
		nbt().putBoolean("kbc_sorcery_mode", true);
		run("key combat_mode");
		assertFalse(nbt().getBoolean("kbc_combat_mode"));
		assertFalse(nbt().getBoolean("kbc_sorcery_mode"));
		assertEquals(20, PLAYER.getFoodData().getFoodLevel());

		vars().settingsCombatControlType = "hold";
		// In hold mode pressing enters combat mode and letting go leaves it, with no tick in
		// between.
		hold(KagurabachiCraftModKeyMappings.COMBAT_MODE, true);
		assertTrue(nbt().getBoolean("kbc_combat_mode"));
		hold(KagurabachiCraftModKeyMappings.COMBAT_MODE, false);
		assertFalse(nbt().getBoolean("kbc_combat_mode"));
	}

	/**
	 * J14: in combat mode sorcery mode lasts while its key is held (the default control type), or each press toggles it
	 * ("toggle"). Leaving combat mode ends it on the client too, so in the next combat mode the attack key is a light attack.
	 */
	@Test
	void sorceryModeKey() {
		run("key combat_mode");
		// The default sorcery control type is hold.
		hold(KagurabachiCraftModKeyMappings.SORCERY_MODE, true);
		assertTrue(nbt().getBoolean("kbc_sorcery_mode"));
		hold(KagurabachiCraftModKeyMappings.SORCERY_MODE, false);
		assertFalse(nbt().getBoolean("kbc_sorcery_mode"));

		vars().settingsSorceryControlType = "toggle";
		syncVars();
		run("key sorcery_mode");
		assertTrue(nbt().getBoolean("kbc_sorcery_mode"));
		run("key sorcery_mode");
		assertFalse(nbt().getBoolean("kbc_sorcery_mode"));

		// Sorcery mode is entered by toggle, then combat mode is left and entered again; the
		// attack must then be a light attack, so its cooldown is set.
		run("key sorcery_mode");
		run("key combat_mode");
		run("key combat_mode");
		run("tick 5");
		run("key attack");
		run("tick 1"); // a tap attacks when the key is let go
		assertTrue(nbt().getLong("kbc_combat_light_attack_cooldown_until") > LEVEL.getGameTime());
	}

	/** J15: in combat mode a slot key runs the active sorcery's ability (SE paid, cooldown set); outside combat mode nothing is sent. */
	@Test
	void sorcerySlotKey() {
		vars().SorceryType = "Gansui";
		vars().maxSE = 1000;
		vars().currentSE = 1000;
		syncVars();
		run("key supportive_skill_2");
		run("tick 1");
		// SE stays at its full 1000, since nothing was sent outside combat mode.
		assertEquals(1000, vars().currentSE, 1.0);

		run("key combat_mode");
		run("tick 5"); // the server sends the slot states the client checks
		run("key supportive_skill_2");
		run("tick 1");
		assertEquals("SUPPORTIVE_2", nbt().getString("kbc_last_used_ability_slot"));
		assertTrue(vars().currentSE < 1000);
		// The cooldown key depends on both the sorcery and the slot.
		String cooldown = SorceryRegistry.getAbstractSorcery("Gansui").orElseThrow().getCooldownKey(AbilitySlot.SUPPORTIVE_2);
		assertTrue(nbt().getLong(cooldown) > LEVEL.getGameTime());
	}

	/** J16: the awakening key toggles a full awakening of an awakening sorcery in combat mode; kbcAwakeningsEnabled off refuses it. */
	@Test
	void awakeningKey() {
		vars().SorceryType = "Jikai";
		syncVars();
		run("key combat_mode");
		// Progress is full, so only the game rule decides the first attempt.
		nbt().putFloat(JikaiNbtKeys.AWAKENING_PROGRESS, 100f);
		GameRules.BooleanValue enabled = SERVER.getGameRules().getRule(KagurabachiCraftModGameRules.KBC_AWAKENINGS_ENABLED);
		enabled.set(false, SERVER);
		try {
			run("key awakening_toggle");
			assertFalse(nbt().getBoolean(JikaiNbtKeys.AWAKENING_ACTIVE));
		} finally {
			enabled.set(true, SERVER);
		}
		run("tick 1"); // the handler acts on the tick the key goes down
		run("key awakening_toggle");
		assertTrue(nbt().getBoolean(JikaiNbtKeys.AWAKENING_ACTIVE));
		run("tick 1");
		run("key awakening_toggle");
		assertFalse(nbt().getBoolean(JikaiNbtKeys.AWAKENING_ACTIVE));
	}

	/** J17: holding the style key opens the radial selector of the unlocked techniques; a number key picks one on the server. */
	@Test
	void radialSelector() throws InterruptedException {
		vars().StyleIaiWhitePurity = true;
		vars().StyleVillainsExecution = true;
		vars().selectedSignatureTechniqueId = "execution";
		run("key combat_mode");
		hold(KagurabachiCraftModKeyMappings.USE_STYLE, true);
		// The radial opens only after the key has been held for a while; that time is wall-clock
		// time, so the test sleeps instead of ticking.
		Thread.sleep(250);
		run("tick 1");
		assertTrue(RadialMenuOverlay.isVisible());
		// The key event posted while the overlay is open picks a technique; letting go of the
		// style key closes the overlay.
		NeoForge.EVENT_BUS.post(new InputEvent.Key(49, 1));
		hold(KagurabachiCraftModKeyMappings.USE_STYLE, false);
		assertFalse(RadialMenuOverlay.isVisible());
		assertEquals("iai", vars().selectedSignatureTechniqueId);
	}

	/**
	 * J18: the lock-on key locks the mob in front, on the client and on the server; the cycle key moves the lock to the
	 * other mob on both sides (and back); the lock-on key releases it.
	 */
	@Test
	void lockOnKey() {
		// The server and client players stand at the same spot facing +Z. mob is straight ahead
		// and other is two blocks to the side.
		PLAYER.moveTo(0.5, 0, 0.5, 0f, 0f);
		Minecraft.getInstance().player.moveTo(0.5, 0, 0.5, 0f, 0f);
		Mob mob = KagurabachiCraftModEntities.SHIBA.get().create(LEVEL);
		mob.moveTo(0.5, 0, 4.5);
		LEVEL.addFreshEntity(mob);
		Mob other = KagurabachiCraftModEntities.SHIBA.get().create(LEVEL);
		other.moveTo(2.5, 0, 4.5);
		LEVEL.addFreshEntity(other);
		mob.setNoAi(true); // both stand still, so the one in front stays the best target
		other.setNoAi(true);
		try {
			run("key lock_on");
			assertEquals(mob.getId(), LockOnManager.getLockedTargetId());
			assertEquals(mob.getId(), nbt().getInt("kbc_lock_on_target_id"));
			run("tick 1"); // the handler acts on the tick the key goes down
			run("key lock_on_cycle_right");
			// LockOnManager holds the client's lock; the NBT id is the server's lock.
			assertEquals(Set.of(other.getId()), LockOnManager.getLockedTargetIds());
			assertEquals(other.getId(), nbt().getInt("kbc_lock_on_target_id"));
			run("tick 1");
			run("key lock_on_cycle_right");
			assertEquals(Set.of(mob.getId()), LockOnManager.getLockedTargetIds());
			assertEquals(mob.getId(), nbt().getInt("kbc_lock_on_target_id"));
			run("tick 1");
			run("key lock_on");
			// Releasing the lock writes 0 as the server's target id.
			assertEquals(0, nbt().getInt("kbc_lock_on_target_id"));
		} finally {
			mob.discard();
			other.discard();
			// Clears the client's lock state so it does not carry into later tests.
			LockOnKeyHandler.onPlayerReset();
		}
	}

	/** J19: in combat mode the dodge key dashes the player, spends a charge and starts the cooldown; a dodge on cooldown is buffered. */
	@Test
	void dodgeKey() {
		run("key dodge");
		// Outside combat mode no dodge happens, so no cooldown is written.
		assertEquals(0, nbt().getLong("kbc_combat_dodge_cooldown_until_tick"));
		run("key combat_mode");
		int charges = nbt().getInt("kbc_combat_dodge_charges");
		assertTrue(charges > 0);
		run("key dodge");
		// The player is measured from 0.5, 0, 0.5; a dodge must move them more than 0.1
		// horizontally.
		assertTrue(PLAYER.position().subtract(0.5, 0, 0.5).horizontalDistance() > 0.1);
		assertEquals(charges - 1, nbt().getInt("kbc_combat_dodge_charges"));
		assertTrue(nbt().getLong("kbc_combat_dodge_cooldown_until_tick") > LEVEL.getGameTime());
		// A second dodge while on cooldown is kept in the input buffer instead of running.
		run("key dodge");
		assertEquals("DODGE", nbt().getString("kbc_combat_input_buffer_action"));
	}

	/** J20: in combat mode and in the air the extra-jump key spends an air option and lifts the player; on the ground it does nothing. */
	@Test
	void extraJumpKey() {
		run("key combat_mode");
		run("tick 2");
		int options = nbt().getInt("kbc_movement_air_options");
		run("key extra_jump");
		// On the ground the count is unchanged.
		assertEquals(options, nbt().getInt("kbc_movement_air_options"));

		// Six blocks up and marked airborne, so the extra jump applies.
		PLAYER.moveTo(0.5, 6, 0.5);
		PLAYER.setOnGround(false);
		run("key extra_jump");
		assertEquals(options - 1, nbt().getInt("kbc_movement_air_options"));
		assertTrue(PLAYER.getY() > 6);
	}

	/** J21: the draw key sheathes or draws the held sword, each press flipping it; an item that is not a sword is left alone. */
	@Test
	void katanaDrawKey() {
		run("give katana");
		// Defaults to 0 if the component is absent; 1 - sheathed is the flipped value.
		int sheathed = PLAYER.getMainHandItem().getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0);
		run("key toggle_katana_draw");
		assertEquals(1 - sheathed, PLAYER.getMainHandItem().get(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT));
		run("key toggle_katana_draw");
		assertEquals(sheathed, PLAYER.getMainHandItem().get(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT));

		run("give minecraft:arrow");
		run("key toggle_katana_draw");
		// An arrow never gets the component, so it reads null.
		assertNull(PLAYER.getMainHandItem().get(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT));
	}

	/** J22: the aura-farming key starts the pose on the ground; standing still in combat mode earns style points; moving ends it. */
	@Test
	void auraFarmingKey() {
		run("key combat_mode");
		run("tick 2");
		run("key aura_farming");
		assertTrue(nbt().getBoolean("isAuraFarming"));
		// 25 ticks standing still in combat mode must earn style points.
		run("tick 25");
		assertTrue(nbt().getDouble("kbc_style_points") > 0);
		// Moving three blocks ends the pose on the next tick.
		PLAYER.moveTo(3.5, 0, 3.5);
		run("tick 1");
		assertFalse(nbt().getBoolean("isAuraFarming"));
	}

	/** J23: the dance key broadcasts the dance and schedules its end, which the server carries out. */
	@Test
	void danceKey() {
		long now = LEVEL.getGameTime();
		run("key dance");
		// The end is scheduled 157 ticks after the press; once those ticks run, the key is
		// removed.
		assertEquals(now + 157, nbt().getLong("kbc_cancel_animation_at_tick"));
		run("tick 157");
		assertFalse(nbt().contains("kbc_cancel_animation_at_tick"));
	}

	/**
	 * J24: the camera key goes to the server, whose packet turns the over-shoulder camera on (third person) on the client;
	 * the next press turns it off and restores the camera type from before.
	 */
	@Test
	void cameraKey() {
		// First person is set beforehand so its restore can be checked.
		Minecraft.getInstance().options.setCameraType(CameraType.FIRST_PERSON);
		run("key kagurabachi_camera");
		assertTrue(CameraManager.isOverShoulderCameraActive());
		assertEquals(CameraType.THIRD_PERSON_BACK, Minecraft.getInstance().options.getCameraType());
		run("key kagurabachi_camera");
		assertFalse(CameraManager.isOverShoulderCameraActive());
		assertEquals(CameraType.FIRST_PERSON, Minecraft.getInstance().options.getCameraType());
	}

	/**
	 * J25: a tap of the style key casts the selected signature technique, spending style points and starting its cooldown;
	 * the Execution, used from flat ground, carries the player forward.
	 */
	@Test
	void signatureTechniqueKey() {
		vars().StyleVillainsExecution = true;
		vars().selectedSignatureTechniqueId = "execution";
		run("key combat_mode");
		nbt().putDouble("kbc_style_points", 1000);
		Vec3 start = PLAYER.position();
		run("key use_style");
		double left = nbt().getDouble("kbc_style_points");
		// 1000 points with at most 300 left means the technique cost at least 700.
		assertTrue(left <= 300);
		assertTrue(nbt().getLong(SorceryNbtKeys.styleSignatureCooldownUntil("execution")) > LEVEL.getGameTime());
		run("key use_style");
		// on cooldown nothing is spent; only the tick's own drift of style points may show
		assertEquals(left, nbt().getDouble("kbc_style_points"), 1.0);
		run("tick 3");
		// Over 3 ticks the Execution must carry the player more than 5 blocks.
		assertTrue(PLAYER.position().distanceTo(start) > 5);
	}

	/** J26: the stats key opens the stats menu on the server and its screen on the client. */
	@Test
	void statsKey() {
		run("key open_player_stats");
		assertInstanceOf(PlayerStatsMenu.class, PLAYER.containerMenu);
		assertInstanceOf(PlayerStatsScreen.class, Minecraft.getInstance().screen);
	}

	/** J27: the technique library opened from the stats screen asks the server for a preview of the selected technique, which the client keeps. */
	@Test
	void techniqueLibraryPreview() {
		run("key open_player_stats");
		Minecraft mc = Minecraft.getInstance();
		mc.setScreen(new TechniqueLibraryScreen(mc.screen)); // what the stats screen's Library button does
		// Cleared after the screen opens, so any preview found comes from this tick's reply.
		ClientTechniquePreviewState.clear();
		run("tick 1");
		assertTrue(TechniqueCatalog.variants().stream()
				.anyMatch(v -> ClientTechniquePreviewState.get(v.techniqueId().toString(), v.variantId()) != null));
	}

	/** J28: the settings key opens the settings menu and screen; the screen's packets save the settings and (for an operator) set a kbc game rule. */
	@Test
	void settingsKey() {
		run("key open_settings");
		assertInstanceOf(SettingsMenu.class, PLAYER.containerMenu);
		assertInstanceOf(SettingsScreen.class, Minecraft.getInstance().screen);

		// Sent without a tick; the server's result is checked right after.
		PacketDistributor.sendToServer(new UpdateSettingsPacket("minimal", false, true, true, 4.0, 1.0, 0.5, 70f));
		assertEquals("minimal", vars().damageIndicatorTheme);
		assertFalse(vars().settingsShowDamageOnHUD);
		PacketDistributor.sendToServer(new SetGamerulePacket("kbcCombatModeGlowing", true, true, 0));
		assertTrue(SERVER.getGameRules().getBoolean(KagurabachiCraftModGameRules.KBC_COMBAT_MODE_GLOWING));
		// Sent again with the third argument false, so the shared server does not keep the rule
		// on.
		PacketDistributor.sendToServer(new SetGamerulePacket("kbcCombatModeGlowing", true, false, 0));
	}

	/** J30: in combat mode a hotbar key cannot change the selected slot; outside it can. */
	@Test
	void combatHotbarLock() {
		var inventory = Minecraft.getInstance().player.getInventory();
		inventory.selected = 0;
		run("key combat_mode");
		// The posted key event comes first; the slot is then changed by hand, and in combat mode
		// the tick must set it back to 0.
		NeoForge.EVENT_BUS.post(new InputEvent.Key(50, 1));
		inventory.selected = 1; // what the host's hotbar key does
		run("tick 1");
		assertEquals(0, inventory.selected);

		run("key combat_mode");
		NeoForge.EVENT_BUS.post(new InputEvent.Key(50, 1));
		inventory.selected = 1;
		run("tick 1");
		assertEquals(1, inventory.selected);
		// Slot 0 is put back for later tests.
		inventory.selected = 0;
	}
}
