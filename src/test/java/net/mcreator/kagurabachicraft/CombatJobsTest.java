package net.mcreator.kagurabachicraft;

import static net.mcreator.kagurabachicraft.ModHarness.drawnHud;
import static net.mcreator.kagurabachicraft.ModHarness.LEVEL;
import static net.mcreator.kagurabachicraft.ModHarness.PLAYER;
import static net.mcreator.kagurabachicraft.ModHarness.SERVER;
import static net.mcreator.kagurabachicraft.ModHarness.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;

import net.mcreator.kagurabachicraft.client.gui.ClashHudOverlay;
import net.mcreator.kagurabachicraft.client.ui.ClientCombatConditionState;
import net.mcreator.kagurabachicraft.client.ui.ClientPowerState;
import net.mcreator.kagurabachicraft.client.ui.ClientStabilityState;
import net.mcreator.kagurabachicraft.combat.attacks.StyleHeavyRuntimeManager;
import net.mcreator.kagurabachicraft.combat.attacks.sword.ExecuteSwordDashAttackProcedure;
import net.mcreator.kagurabachicraft.combat.clash.ClashManager;
import net.mcreator.kagurabachicraft.combat.guard.GuardStressRuntime;
import net.mcreator.kagurabachicraft.combat.stability.StabilityManager;
import net.mcreator.kagurabachicraft.entity.npc.CombatNpcProfiles;
import net.mcreator.kagurabachicraft.handlers.input.LockOnKeyHandler;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Combat and movement jobs J31-J43, driven as the player would: buttons, shift, hits, falls, commands. */
class CombatJobsTest {
	private final List<Entity> spawned = new ArrayList<>();

	@BeforeEach
	void fresh() {
		ModHarness.reset();
		// Cleared so the first hurt of a test is not absorbed by invulnerability left from an
		// earlier one.
		PLAYER.invulnerableTime = 0;
		sneak(false); // ticks too: game time past 0, where an unset parry window (0) would still count as open
	}

	@AfterEach
	void clear() {
		// Spawned mobs are discarded so they are not in range in later tests.
		spawned.forEach(Entity::discard);
		Minecraft.getInstance().options.keyShift.setDown(false);
		// Puts the floor back under the start spot, which waterWalking replaces with water and the
		// landing slam may break.
		LEVEL.setBlock(new BlockPos(0, -1, 0), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
	}

	private static CompoundTag data() {
		return PLAYER.getPersistentData();
	}

	private static long now() {
		return LEVEL.getGameTime();
	}

	/** A small still mob (no AI, no gravity) at eye height the given blocks in front of the player (who looks along +z), facing him. */
	private LivingEntity dummy(double ahead) {
		LivingEntity mob = KagurabachiCraftModEntities.DEBUG_CIGARETTE.get().create(LEVEL);
		// 1.4 above the feet is eye height; yaw 180 faces -z, back toward the player looking along
		// +z.
		mob.moveTo(PLAYER.getX(), PLAYER.getY() + 1.4, PLAYER.getZ() + ahead, 180f, 0f);
		mob.setNoGravity(true);
		LEVEL.addFreshEntity(mob);
		spawned.add(mob);
		return mob;
	}

	/** Presses or releases the sneak key (the client tells the server); the server sees it one tick later. */
	private static void sneak(boolean down) {
		Minecraft.getInstance().options.keyShift.setDown(down);
		// Two ticks: one for the client to send the key state, one for the server to act on it.
		run("tick 2");
	}

	/** Holds a vanilla button (attack or use) for the given ticks, then lets it go for a tick. */
	private static void hold(KeyMapping button, int ticks) {
		button.setDown(true);
		run("tick " + ticks);
		button.setDown(false);
		// The tick after release lets the press resolve on the server, whether tap or held.
		run("tick 1");
	}

	private static KeyMapping attackButton() {
		return Minecraft.getInstance().options.keyAttack;
	}

	private static <T extends GameRules.Value<T>> T rule(GameRules.Key<T> key) {
		return SERVER.getGameRules().getRule(key);
	}

	/** Drops the player from 8 blocks up and ticks until he stands on the ground (at most 60 ticks). */
	private static void fall() {
		// From y 8 to the floor at 0 is an 8-block fall: over 5, so it slams, and at most 10, so
		// combat mode takes no damage.
		PLAYER.moveTo(PLAYER.getX(), 8, PLAYER.getZ());
		PLAYER.setOnGround(false);
		// Capped at 60 ticks so a player who never lands cannot hang the test.
		for (int i = 0; i < 60 && !PLAYER.onGround(); i++)
			run("tick 1");
		run("tick 1"); // the server learns the landing from the client after its tick
	}

	/** J31: in combat mode a tap of the attack button is a light attack that hits the mob in front and starts the rule's cooldown. */
	@Test
	void lightAttack() {
		LivingEntity mob = dummy(2);
		float before = mob.getHealth();
		run("key combat_mode");
		hold(attackButton(), 1);
		assertTrue(mob.getHealth() < before, "health " + mob.getHealth());
		// The stored value is an absolute game tick: now plus the rule's ticks.
		assertEquals(now() + rule(KagurabachiCraftModGameRules.KBC_LIGHT_ATTACK_COOLDOWN_TICKS).get(),
				data().getLong("kbc_combat_light_attack_cooldown_until"));
	}

	/** J31: holding the attack button is promoted to a heavy attack, the use button is the dash attack; each starts its rule's cooldown. */
	@Test
	void heavyAndDashAttacks() {
		dummy(2);
		run("key combat_mode");
		// Six ticks held is long enough to be promoted to a heavy attack.
		hold(attackButton(), 6);
		assertEquals(rule(KagurabachiCraftModGameRules.KBC_HEAVY_ATTACK_COOLDOWN_TICKS).get(),
				data().getLong("kbc_combat_heavy_attack_cooldown_until") - now(), 2);
		hold(Minecraft.getInstance().options.keyUse, 2);
		assertEquals(rule(KagurabachiCraftModGameRules.KBC_DASH_ATTACK_COOLDOWN_TICKS).get(),
				data().getLong("kbc_combat_dash_attack_cooldown_until") - now(), 2);
	}

	/** J31: a tap during the light cooldown is buffered and fires when it ends, chaining the combo; past kbcComboTimeoutTicks the combo restarts. */
	@Test
	void lightAttackBufferAndCombo() {
		dummy(2);
		run("key combat_mode");
		hold(attackButton(), 1);
		long firstCooldown = data().getLong("kbc_combat_light_attack_cooldown_until");
		// Only 2 ticks on, so the second tap falls inside the first one's cooldown and is
		// buffered.
		run("tick 2");
		hold(attackButton(), 1);
		// Buffered, not fired: the cooldown end has not moved.
		assertEquals(firstCooldown, data().getLong("kbc_combat_light_attack_cooldown_until"));
		run("tick 10");
		assertTrue(data().getLong("kbc_combat_light_attack_cooldown_until") > firstCooldown);
		// Step 2: the buffered tap chained onto the first.
		assertEquals(2, data().getInt("kbc_combat_combo_step"));

		GameRules.IntegerValue timeout = rule(KagurabachiCraftModGameRules.KBC_COMBO_TIMEOUT_TICKS);
		int old = timeout.get();
		// With a 5-tick timeout, the next tap finds the combo timed out and starts again at step
		// 1.
		timeout.set(5, SERVER);
		try {
			hold(attackButton(), 1);
			assertEquals(1, data().getInt("kbc_combat_combo_step"));
		} finally {
			// Put back in finally so a failed assertion does not leave the shorter timeout for
			// later tests.
			timeout.set(old, SERVER);
		}
	}

	/** J31: out of combat mode or in sorcery mode the buttons arm nothing; in combat mode the vanilla hit is cancelled. */
	@Test
	void combatInputNeedsCombatModeOutsideSorceryMode() {
		LivingEntity mob = dummy(2);
		hold(attackButton(), 1);
		assertFalse(data().contains("kbc_combat_light_attack_cooldown_until"));
		run("key combat_mode");
		// Sorcery mode is set on both the server's and the client player's data, so neither side
		// arms the attack.
		data().putBoolean("kbc_sorcery_mode", true);
		Minecraft.getInstance().player.getPersistentData().putBoolean("kbc_sorcery_mode", true);
		hold(attackButton(), 1);
		assertFalse(data().contains("kbc_combat_light_attack_cooldown_until"));
		float before = mob.getHealth();
		// A direct vanilla hit in combat mode is cancelled, so the mob's health stays the same.
		PLAYER.attack(mob);
		assertEquals(before, mob.getHealth());
	}

	/** J32: shift in combat mode blocks and its press opens a parry window: the first hit is parried (no damage, attacker stunned), a later one is guarded (less stability lost than unguarded, guard stress). */
	@Test
	void guardAndParry() {
		LivingEntity mob = dummy(2);
		run("key combat_mode");
		sneak(true);
		assertTrue(data().getBoolean("kbc_combat_is_blocking"));
		float stability = StabilityManager.getCurrentStability(PLAYER);
		PLAYER.hurt(LEVEL.damageSources().mobAttack(mob), 10f);
		// Parried: stability and health are both unchanged.
		assertEquals(stability, StabilityManager.getCurrentStability(PLAYER));
		assertEquals(PLAYER.getMaxHealth(), PLAYER.getHealth());
		assertEquals(1, data().getInt("kbc_combat_parry_chain_count"));
		assertTrue(mob.getPersistentData().getLong("kbc_combat_parry_stunned_until") > now());

		// Twenty ticks move past the parry window, so the next hit is guarded, not parried.
		run("tick 20");
		float guarded = stabilityLost(mob);
		assertTrue(GuardStressRuntime.getGuardStress(PLAYER) > 0f);
		sneak(false);
		run("tick 20");
		// The unguarded loss after shift is released is the baseline the guarded loss must stay
		// below.
		assertTrue(guarded < stabilityLost(mob), "guarded " + guarded);
	}

	private static float stabilityLost(LivingEntity attacker) {
		float before = StabilityManager.getCurrentStability(PLAYER);
		// Cleared so each measuring hit lands despite the one before it.
		PLAYER.invulnerableTime = 0;
		PLAYER.hurt(LEVEL.damageSources().mobAttack(attacker), 6f);
		return before - StabilityManager.getCurrentStability(PLAYER);
	}

	/** J32: a second shift press within kbcParryCooldownTicks opens no window; after it, one opens again. */
	@Test
	void parryCooldownFromGameRule() {
		GameRules.IntegerValue cooldown = rule(KagurabachiCraftModGameRules.KBC_PARRY_COOLDOWN_TICKS);
		int old = cooldown.get();
		cooldown.set(20, SERVER);
		try {
			run("key combat_mode");
			sneak(true);
			// The attempt cooldown starts at the press: now + 20.
			assertEquals(now() + 20, data().getLong("kbc_combat_parry_attempt_cooldown_until"));
			sneak(false);
			// The second press comes about 10 ticks after the first (2 + 6 + 2), inside the
			// 20-tick cooldown.
			run("tick 6");
			sneak(true);
			assertTrue(data().getLong("kbc_combat_parry_window_until") < now());
			sneak(false);
			// The third press comes about 27 ticks after the first (10 + 2 + 13 + 2), past the
			// cooldown, so a window opens.
			run("tick 13");
			sneak(true);
			assertTrue(data().getLong("kbc_combat_parry_window_until") >= now());
		} finally {
			cooldown.set(old, SERVER);
		}
	}

	/** Dodge charges in combat mode: 1 + level / 5 of them; a dodge spends one, which comes back after kbcDodgeChargeRegenTicks. */
	@Test
	void dodgeChargesRegenerateByRule() {
		GameRules.IntegerValue regen = rule(KagurabachiCraftModGameRules.KBC_DODGE_CHARGE_REGEN_TICKS);
		int old = regen.get();
		regen.set(8, SERVER);
		try {
			ModHarness.vars().sorceryLevel = 10;
			run("key combat_mode");
			// At level 10 there are 1 + 10 / 5 = 3 charges.
			assertEquals(3, data().getInt("kbc_combat_dodge_charges"));
			run("key dodge");
			assertEquals(2, data().getInt("kbc_combat_dodge_charges"));
			// Regen is set to 8, so 8 ticks bring the spent charge back.
			run("tick 8");
			assertEquals(3, data().getInt("kbc_combat_dodge_charges"));
		} finally {
			regen.set(old, SERVER);
		}
	}

	/** J33: a combat NPC joining the level gets its profile health and the resistance of kbcNpcResistanceLevel. */
	@Test
	void npcStatSetupOnJoin() {
		GameRules.IntegerValue resistance = rule(KagurabachiCraftModGameRules.KBC_NPC_RESISTANCE_LEVEL);
		resistance.set(2, SERVER);
		try {
			Mob npc = KagurabachiCraftModEntities.SHIBA.get().create(LEVEL);
			npc.moveTo(8, 0, 8);
			npc.setNoAi(true);
			LEVEL.addFreshEntity(npc);
			spawned.add(npc);
			MobEffectInstance effect = npc.getEffect(MobEffects.DAMAGE_RESISTANCE);
			assertNotNull(effect);
			// Amplifiers count from zero, so rule level 2 shows as amplifier 1.
			assertEquals(1, effect.getAmplifier());
			assertEquals(CombatNpcProfiles.targetMaxHealth(npc), npc.getMaxHealth(), 0.001);
		} finally {
			resistance.set(0, SERVER);
		}
	}

	/** J33: a critical hit while the skill no-crit flag is set deals plain damage and uses the flag up; the next one crits. */
	@Test
	void skillFlagSuppressesOneCrit() {
		float plain = damageOfHit(dummy(1.5));
		// Being airborne with a fall distance of 1 is what makes the next player hit a critical.
		PLAYER.moveTo(PLAYER.getX(), 1, PLAYER.getZ());
		PLAYER.setOnGround(false);
		PLAYER.fallDistance = 1f;
		data().putBoolean("kbc_skill_attack_no_crit", true);
		assertEquals(plain, damageOfHit(dummy(1.5)), 0.001f);
		// The flag is removed once used, so it covers one hit only.
		assertFalse(data().contains("kbc_skill_attack_no_crit"));
		assertTrue(damageOfHit(dummy(1.5)) > plain);
	}

	private static float damageOfHit(LivingEntity mob) {
		float before = mob.getHealth();
		PLAYER.attack(mob);
		return before - mob.getHealth();
	}

	/** J34: a player's hit from behind deals kbcBackstabDamageModifier percent more; from the front or the side, or with kbcBackstabDamage off, it does not. */
	@Test
	void backstabBonus() {
		LivingEntity front = dummy(2);
		LivingEntity side = dummy(2.5);
		side.setYRot(90f);
		// Spaced 2, 2.5 and 3 ahead so each mob takes its own hit; yaw 90 turns one sideways, and
		// yaw 0 turns one away, so the player is behind it.
		LivingEntity back = dummy(3);
		back.setYRot(0f);
		front.hurt(LEVEL.damageSources().playerAttack(PLAYER), 4f);
		side.hurt(LEVEL.damageSources().playerAttack(PLAYER), 4f);
		back.hurt(LEVEL.damageSources().playerAttack(PLAYER), 4f);
		// Each has 10 health: a plain 4 leaves 6, while from behind 4 plus 25 percent is 5, which
		// leaves 5.
		assertEquals(6f, front.getHealth(), 0.001f);
		assertEquals(6f, side.getHealth(), 0.001f);
		assertEquals(5f, back.getHealth(), 0.001f);

		GameRules.BooleanValue backstab = rule(KagurabachiCraftModGameRules.KBC_BACKSTAB_DAMAGE);
		backstab.set(false, SERVER);
		try {
			// Cleared so the second hit is not absorbed by the first's invulnerability.
			back.invulnerableTime = 0;
			back.hurt(LEVEL.damageSources().playerAttack(PLAYER), 4f);
			// With the bonus off a plain 4 taken from 5 leaves 1.
			assertEquals(1f, back.getHealth(), 0.001f);
		} finally {
			backstab.set(true, SERVER);
		}
	}

	/** J36: a player's hit sends the damage number to the client, whose overlay draws it; with the HUD setting off none is drawn. */
	@Test
	void damageNumbers() {
		LivingEntity mob = dummy(2);
		mob.hurt(LEVEL.damageSources().playerAttack(PLAYER), 4f);
		// The drawn text is the damage value itself.
		assertTrue(drawnHud().contains("4"));

		ModHarness.vars().settingsShowDamageOnHUD = false;
		mob.invulnerableTime = 0;
		mob.hurt(LEVEL.damageSources().playerAttack(PLAYER), 3f);
		assertFalse(drawnHud().contains("3"));
	}

	/** J37: in combat mode a fall of 10 blocks or less does no damage; out of combat mode it does. */
	@Test
	void fallDamageOverride() {
		run("key combat_mode");
		fall();
		assertEquals(PLAYER.getMaxHealth(), PLAYER.getHealth());

		run("key combat_mode");
		fall();
		assertTrue(PLAYER.getHealth() < PLAYER.getMaxHealth());
	}

	/** J38: landing from 5-10 blocks in combat mode slams: mobs around take damage. */
	@Test
	void landingSlam() {
		LivingEntity mob = dummy(2);
		float before = mob.getHealth();
		run("key combat_mode");
		fall();
		assertTrue(mob.getHealth() < before, "health " + mob.getHealth());
	}

	/** In combat mode, where the reaction engine handles the hit, the damage taken is still counted. */
	@Test
	void damageTakenCountedInCombatMode() {
		LivingEntity mob = dummy(2);
		run("key combat_mode");
		PLAYER.hurt(LEVEL.damageSources().mobAttack(mob), 5f);
		assertTrue(ModHarness.vars().combatDamageTaken > 0, "taken " + ModHarness.vars().combatDamageTaken);
	}

	/** A heavy kick (combat mode, empty hand) drives a mob into the wall behind it: the collision hurts on top of the kick. */
	@Test
	void kickIntoWallHurts() {
		for (int x = -2; x <= 2; x++)
			for (int y = 0; y < 10; y++)
				LEVEL.setBlock(new BlockPos(x, y, 3), Blocks.STONE.defaultBlockState(), 3);
		try {
			LivingEntity mob = dummy(2);
			// At z 2.5 the mob stands half a block in front of the wall at z 3, so the kick drives
			// it into the stone.
			mob.moveTo(0.5, 0, 2.5);
			run("key combat_mode");
			hold(attackButton(), 6);
			run("tick 2");
			assertFalse(mob.isAlive(), "health " + mob.getHealth()); // 10 health: the kick alone leaves 3.88
		} finally {
			// The wall is taken down in finally so it is gone even if the assertion fails.
			for (int x = -2; x <= 2; x++)
				for (int y = 0; y < 10; y++)
					LEVEL.setBlock(new BlockPos(x, y, 3), Blocks.AIR.defaultBlockState(), 3);
		}
	}

	/** J39: in combat mode hits wear the stability pool before health; a hit past what is left breaks it, the rest reaches health, and the client sees it broken. */
	@Test
	void stabilityAbsorbsThenBreaks() {
		LivingEntity mob = dummy(2);
		run("key combat_mode");
		float pool = StabilityManager.getCurrentStability(PLAYER);
		PLAYER.hurt(LEVEL.damageSources().mobAttack(mob), 5f);
		assertTrue(StabilityManager.getCurrentStability(PLAYER) < pool);
		assertEquals(PLAYER.getMaxHealth(), PLAYER.getHealth());

		breakGuard(mob);
		assertTrue(StabilityManager.isBroken(PLAYER));
		assertTrue(PLAYER.getHealth() < PLAYER.getMaxHealth());
		run("tick 5");
		assertTrue(ClientStabilityState.get(PLAYER.getId()).broken);
	}

	/** A hit on a worn-down stability pool (1 left). */
	private static void breakGuard(LivingEntity attacker) {
		// With 1 stability left, a 6-damage hit breaks the pool and the rest reaches health.
		StabilityManager.setCurrentStability(PLAYER, 1f);
		PLAYER.invulnerableTime = 0;
		PLAYER.hurt(LEVEL.damageSources().mobAttack(attacker), 6f);
	}

	/** J40: a broken guard tires the player and strength raises his power; both reach the client. */
	@Test
	void conditionAndPowerSync() {
		LivingEntity mob = dummy(2);
		run("key combat_mode");
		breakGuard(mob);
		// Strength at amplifier 1 for 200 ticks raises power above 100 percent.
		PLAYER.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 200, 1));
		// Five ticks for the condition and power data to reach the client.
		run("tick 5");
		assertTrue(ClientCombatConditionState.getFatigue() > 0f);
		assertTrue(ClientPowerState.getPowerPercent(PLAYER.getId()) > 100f);
	}

	/** J41: /kbc debug clash shows the QTE; a click in the zone wins the rounds and the clash ends; a second start is refused. */
	@Test
	void clashQte() throws InterruptedException {
		// The command's result starts with 1 when the clash starts and with 0 when it is refused.
		assertTrue(run("/kbc debug clash").startsWith("result 1"));
		assertTrue(data().getBoolean("inClash"));
		assertTrue(run("/kbc debug clash").startsWith("result 0"));
		for (int round = 0; round < 2; round++) {
			// The slider moves in real time, not in ticks, so the test sleeps until it sits in the
			// zone before clicking.
			while (!ClashHudOverlay.isSliderInSuccessZone())
				Thread.sleep(5);
			run("key attack");
			// Forty ticks let each round resolve before the next.
			run("tick 40");
		}
		assertFalse(data().getBoolean("inClash"));
		// The winner is not slowed; clashLoserIsSlowed checks the loser.
		assertFalse(PLAYER.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
	}

	/** J42: a hit while airborne in combat mode floats the player up and clears his fall distance. */
	@Test
	void airComboFloat() {
		LivingEntity mob = dummy(1.5);
		run("key combat_mode");
		PLAYER.moveTo(PLAYER.getX(), 1, PLAYER.getZ());
		PLAYER.setOnGround(false);
		PLAYER.fallDistance = 1f;
		PLAYER.attack(mob);
		// The float sets the upward speed to 0.25.
		assertEquals(0.25, PLAYER.getDeltaMovement().y, 0.001);
		assertEquals(0f, PLAYER.fallDistance);
	}

	/** J18: with the server's kbcTargetLockEnabled off, the lock-on key locks no target on the server. */
	@Test
	void targetLockRule() {
		dummy(3);
		run("/gamerule kbcTargetLockEnabled false");
		try {
			run("key lock_on");
			// 0 means no target id is stored.
			assertEquals(0, data().getInt("kbc_lock_on_target_id"));
		} finally {
			run("/gamerule kbcTargetLockEnabled true");
			// Clears the client's lock-on state whatever the assertion found.
			LockOnKeyHandler.onPlayerReset();
		}
	}

	/** J43: in combat mode the player walks on water; out of it he sinks. */
	@Test
	void waterWalking() {
		LEVEL.setBlock(new BlockPos(0, -1, 0), Blocks.WATER.defaultBlockState(), 3);
		run("key combat_mode");
		run("tick 10");
		// Above -0.2 means standing on the water surface at y 0, not sinking into it.
		assertTrue(PLAYER.getY() > -0.2, "y " + PLAYER.getY());
		run("key combat_mode");
		run("tick 10");
		assertTrue(PLAYER.getY() < -0.2, "y " + PLAYER.getY());
	}

	/** A login resets combat mode (the flag that the code reads), so the server starts out of it as the new client player does. */
	@Test
	void loginEndsCombatMode() {
		run("key combat_mode");
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(PLAYER));
		assertFalse(data().getBoolean("kbc_combat_mode"));
	}

	/** A wall run counts its ticks (at most 100); landing clears the count, so the next wall run has them all again. */
	@Test
	void landingClearsWallRunCount() {
		// A stone wall at x 2, 4 blocks high, from z -2 to 16, for the player to run along.
		for (int y = 0; y < 4; y++)
			for (int z = -2; z <= 16; z++)
				LEVEL.setBlock(new BlockPos(2, y, z), Blocks.STONE.defaultBlockState(), 3);
		try {
			run("key combat_mode");
			run("look 0 0");
			// x 1.6 puts the player against the wall face at x 2.
			PLAYER.moveTo(1.6, 0, 0.5);
			run("hold sprint");
			run("hold forward");
			run("tick 2");
			run("key jump");
			run("tick 5");
			assertTrue(data().getInt("kbc_movement_wall_run_ticks") > 0);
			run("release forward");
			run("release sprint");
			// Forty ticks to drop off the wall and land.
			run("tick 40");
			assertTrue(PLAYER.onGround());
			assertEquals(0, data().getInt("kbc_movement_wall_run_ticks"));
		} finally {
			// Released again in finally so the keys are not still held in later tests.
			run("release forward");
			run("release sprint");
			for (int y = 0; y < 4; y++)
				for (int z = -2; z <= 16; z++)
					LEVEL.setBlock(new BlockPos(2, y, z), Blocks.AIR.defaultBlockState(), 3);
		}
	}

	/** A dodge in the air bends toward where the player looks: a back dodge (away from the look along +z) turns round. */
	@Test
	void airDodgeSteersToLook() {
		run("key combat_mode");
		run("look 0 0");
		// Six blocks up so the dodge happens in the air.
		run("tp 0.5 6 0.5");
		run("tick 1");
		run("hold left");
		run("key dodge");
		run("release left");
		run("tick 10");
		// A back dodge alone would carry the player toward -z; staying above -2 shows it turned
		// toward the look along +z.
		assertTrue(PLAYER.getZ() > -2, "z " + PLAYER.getZ());
	}

	/** A landing slam in combat mode breaks floor blocks around the landing spot. */
	@Test
	void landingSlamBreaksFloor() {
		run("key combat_mode");
		fall();
		int broken = 0;
		// A 9 by 9 area, two layers deep, under the landing spot.
		for (int x = -4; x <= 4; x++)
			for (int z = -4; z <= 4; z++)
				for (int y = -2; y <= -1; y++)
					if (LEVEL.getBlockState(new BlockPos(x, y, z)).isAir())
						broken++;
		assertTrue(broken > 0);
	}

	/** A diagonal sword dash hits the mob on its line and spares one 4 blocks to the side of it. */
	@Test
	void diagonalSwordDashHitsOnlyItsLine() {
		LivingEntity aside = dummy(6);
		LivingEntity onLine = dummy(0);
		onLine.moveTo(3.5, 1.4, 3.5);
		// Yaw -45 looks along +x and +z together, through the mob at 3.5, 3.5; the mob 6 ahead
		// lies about 4.2 blocks off that line.
		run("look -45 0");
		try {
			// Called directly, without the keys or combat mode.
			ExecuteSwordDashAttackProcedure.execute(LEVEL, PLAYER);
			assertTrue(onLine.getHealth() < onLine.getMaxHealth());
			assertEquals(aside.getMaxHealth(), aside.getHealth());
		} finally {
			run("look 0 0");
		}
	}

	/** The dual katana slash sphere spends its target slots (6) on mobs only, never on the player himself. */
	@Test
	void dualSlashSphereHitsAllItsTargets() {
		for (InteractionHand hand : InteractionHand.values()) {
			ItemStack drawn = new ItemStack(KagurabachiCraftModItems.KATANA.get());
			drawn.set(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0);
			PLAYER.setItemInHand(hand, drawn);
		}
		try {
			List<LivingEntity> mobs = new ArrayList<>();
			for (int i = 1; i <= 6; i++)
				mobs.add(dummy(i * 0.8));
			run("key combat_mode");
			StyleHeavyRuntimeManager.startDualSlashSphere(PLAYER);
			run("tick 1");
			for (LivingEntity mob : mobs)
				assertTrue(mob.getHealth() < mob.getMaxHealth(), "mob " + mobs.indexOf(mob));
		} finally {
			PLAYER.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
		}
	}

	/** A rival player logs in 3 blocks away; both start a clash, and the one with the higher sorcery level leads it. */
	private static ServerPlayer clashRival(int sorceryLevel) {
		// The UUID comes from the name, so the rival has the same id on every run.
		ServerPlayer rival = new ServerPlayer(SERVER, LEVEL, new GameProfile(UUID.nameUUIDFromBytes("ClashRival".getBytes()), "ClashRival"));
		rival.moveTo(0.5, 0, 3.5, 180f, 0f);
		SERVER.getPlayerList().placeNewPlayer(rival);
		rival.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).sorceryLevel = sorceryLevel;
		ClashManager.tryInitiateClash(rival);
		ClashManager.tryInitiateClash(PLAYER);
		run("tick 1");
		assertTrue(data().getBoolean("inClash"));
		return rival;
	}

	/** When the clash leader logs out, the clash ends for the player left in it. */
	@Test
	void clashEndsWhenLeaderLogsOut() {
		// Sorcery level 9 makes the rival the leader, so the leader is the one removed.
		SERVER.getPlayerList().remove(clashRival(9));
		run("tick 2");
		ModHarness.discardEntities();
		assertFalse(data().getBoolean("inClash"));
		assertFalse(PLAYER.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
	}

	/** The loser of a clash is slowed for 60 ticks after it ends. */
	@Test
	void clashLoserIsSlowed() {
		ServerPlayer rival = clashRival(0);
		try {
			// 200 health keeps the rival alive through the lost rounds, so the clash ends on
			// rounds, not by death.
			rival.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200);
			rival.setHealth(200);
			for (int round = 0; round < 2; round++) {
				ClashManager.onQTEInput(PLAYER);
				// 41 ticks per round, one more than the QTE test waits.
				run("tick 41");
			}
			assertFalse(rival.getPersistentData().getBoolean("inClash"));
			MobEffectInstance slowness = rival.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
			assertNotNull(slowness);
			// Amplifier 2 is Slowness III.
			assertEquals(2, slowness.getAmplifier());
		} finally {
			// Removed in finally so the rival is not still logged in for later tests.
			SERVER.getPlayerList().remove(rival);
			ModHarness.discardEntities();
		}
	}
}
