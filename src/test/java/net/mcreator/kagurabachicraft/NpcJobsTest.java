package net.mcreator.kagurabachicraft;

import static net.mcreator.kagurabachicraft.ModHarness.LEVEL;
import static net.mcreator.kagurabachicraft.ModHarness.PLAYER;
import static net.mcreator.kagurabachicraft.ModHarness.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.mcreator.kagurabachicraft.entity.npc.NPCLightAttackProcedure;
import net.mcreator.kagurabachicraft.entity.npc.NPCUnarmedHeavyAttackProcedure;
import net.mcreator.kagurabachicraft.entity.npc.NPCSwordHeavyAttackProcedure;
import net.mcreator.kagurabachicraft.entity.npc.hiruhiko.NPCKumeyuriSecondaryProcedure;
import net.mcreator.kagurabachicraft.entity.npc.sojo.NPCCloudGougerChainLightningProcedure;
import net.mcreator.kagurabachicraft.entity.ai.SojoThunderManager;
import net.mcreator.kagurabachicraft.entity.npc.fatigue.NpcFatigueNbtKeys;
import net.mcreator.kagurabachicraft.entity.npc.hiroto.NPCKurotsuchiSupportiveProcedure;
import net.mcreator.kagurabachicraft.entity.npc.hiyuki.NPCHiyukiBoneBurstProcedure;
import net.mcreator.kagurabachicraft.entity.npc.story.HiruhikoEntity;
import net.mcreator.kagurabachicraft.entity.npc.story.HirotoSogaEntity;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModMobEffects;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.Vec3;

/**
 * NPCs and their behaviour, jobs J90-J99: a story NPC is summoned next to the player, given the player as its target and
 * left to its own AI for some ticks; the test checks what its combat goal, faction rules, fatigue and defence do.
 */
class NpcJobsTest {
	@BeforeEach
	void fresh() {
		ModHarness.reset();
	}

	@AfterEach
	void clear() {
		ModHarness.discardEntities();
		ModHarness.reset();
	}

	/** Summons the NPC two blocks from the player, as the console does. */
	static Mob summon(String id) {
		assertTrue(run("summon " + id).startsWith("summoned"), id);
		Mob found = null;
		for (Entity e : LEVEL.getAllEntities())
			if (e instanceof Mob mob && !mob.isRemoved())
				found = mob;
		return found;
	}

	/** The NPC fights the player: its AI runs until the player is hurt (at most 200 ticks), which it must be. */
	static Mob fights(String id) {
		Mob npc = summon(id);
		npc.setTarget(PLAYER);
		for (int i = 0; i < 40 && PLAYER.getHealth() >= PLAYER.getMaxHealth(); i++)
			run("tick 5");
		assertTrue(PLAYER.getHealth() < PLAYER.getMaxHealth(), id + " never hurt its target");
		return npc;
	}

	/** J90: Samura's combat goal attacks its target. */
	@Test
	void samura() {
		fights("samura");
	}

	/** J91: Hiroto Soga's combat goal attacks its target. */
	@Test
	void hirotoSoga() {
		fights("hiroto_soga");
	}

	/** J92: Hiruhiko's combat goal attacks its target. */
	@Test
	void hiruhiko() {
		fights("hiruhiko");
	}

	/** J93: Hiyuki's combat goal attacks its target. */
	@Test
	void hiyuki() {
		fights("hiyuki");
	}

	/** J94: Sojo's combat goal attacks its target and builds its thunder charges. */
	@Test
	void sojo() {
		Mob npc = fights("sojo");
		run("tick 40");
		assertTrue(npc.getPersistentData().getInt("sojo_thunder_charges") > 0);
	}

	/** J95: Shiba's combat goal attacks its target. */
	@Test
	void shiba() {
		fights("shiba");
	}

	/** J96: Chichiro (VS Sojo arc)'s combat goal attacks its target. */
	@Test
	void chichiro() {
		fights("chichiro_vs_sojo_arc");
	}

	/**
	 * J90-J96: the story NPCs hold their blades drawn, so their light attack (as their combat goals swing it) is the sword
	 * combo, whose reach (4.5 blocks) hits a target five blocks away; an unarmed swing (3.5) would miss.
	 */
	@Test
	void storyNpcsSwingTheirBlades() {
		for (String id : List.of("samura", "hiroto_soga", "hiruhiko", "hiyuki", "sojo", "chichiro_vs_sojo_arc")) {
			Mob npc = summon(id);
			npc.setNoAi(true);
			npc.moveTo(PLAYER.getX() + 5, PLAYER.getY(), PLAYER.getZ());
			PLAYER.setHealth(PLAYER.getMaxHealth());
			PLAYER.invulnerableTime = 0;
			NPCLightAttackProcedure.execute(LEVEL, npc, PLAYER);
			assertTrue(PLAYER.getHealth() < PLAYER.getMaxHealth(), id + " missed");
			npc.discard();
		}
	}

	/** J97: NPCs of one faction (Samura and Hiruhiko, Hishaku) cannot target each other; one of a hostile faction (Hiroto, Kamunabi) can. */
	@Test
	void factionHostility() {
		Mob samura = summon("samura");
		Mob hiruhiko = summon("hiruhiko");
		Mob hiroto = summon("hiroto_soga");
		samura.setTarget(hiruhiko);
		assertNull(samura.getTarget());
		samura.setTarget(hiroto);
		assertSame(hiroto, samura.getTarget());
	}

	/**
	 * J97: NPC moves spare a Kamunabi player, a friend of their faction: Hiyuki's Flame Bone blade and bone burst do not burn
	 * it; Hiroto's gravity well, null-gravity burst and an unarmed slam do not pull, pin, launch or knock it back.
	 */
	@Test
	void factionFriendSpared() {
		run("/kbc set faction kamunabi");
		Mob hiyuki = summon("hiyuki");
		hiyuki.setNoAi(true);
		hiyuki.getPersistentData().putBoolean("flameBoneActive", true);
		run("tick 1");
		NPCLightAttackProcedure.execute(LEVEL, hiyuki, PLAYER);
		assertFalse(PLAYER.hasEffect(KagurabachiCraftModMobEffects.BURNING), "blade");
		NPCHiyukiBoneBurstProcedure.execute(hiyuki);
		assertFalse(PLAYER.hasEffect(KagurabachiCraftModMobEffects.BURNING), "bone burst");
		HirotoSogaEntity hiroto = (HirotoSogaEntity) summon("hiroto_soga");
		hiroto.setNoAi(true);
		Vec3 still = PLAYER.getDeltaMovement();
		NPCKurotsuchiSupportiveProcedure.executeGravityWell(hiroto, hiyuki);
		NPCKurotsuchiSupportiveProcedure.executeNullGravityBurst(hiroto);
		hiroto.getPersistentData().putString("kbc_selected_directional_attack", "slam");
		NPCUnarmedHeavyAttackProcedure.execute(LEVEL, hiroto);
		assertFalse(PLAYER.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) || PLAYER.hasEffect(MobEffects.LEVITATION), "pinned or launched");
		assertEquals(still, PLAYER.getDeltaMovement(), "pulled or knocked back");
	}

	/** J98: an NPC with a target gains fatigue each second; without one, after four seconds, it loses it again. */
	@Test
	void npcFatigue() {
		PLAYER.setInvulnerable(true);
		Mob npc = summon("hiroto_soga");
		npc.setTarget(PLAYER);
		run("tick 60");
		float tired = npc.getPersistentData().getFloat(NpcFatigueNbtKeys.FATIGUE);
		assertTrue(tired > 0);
		npc.setTarget(null);
		npc.setNoAi(true);
		run("tick 200");
		assertTrue(npc.getPersistentData().getFloat(NpcFatigueNbtKeys.FATIGUE) < tired);
		PLAYER.setInvulnerable(false);
	}

	/** J99: an NPC hit by the player in front of it blocks or parries some of the hits (a reaction cooldown starts). */
	@Test
	void npcDefense() {
		Mob npc = summon("samura");
		npc.setNoAi(true);
		npc.setYRot(90); // facing the player, who stands at -x
		npc.yHeadRot = 90;
		npc.yBodyRot = 90;
		for (int i = 0; i < 20; i++) {
			npc.invulnerableTime = 0;
			run("hit");
			run("tick 2");
		}
		assertTrue(npc.getPersistentData().getLong("kbc_npc_defense_next_parry_react") > 0
				|| npc.getPersistentData().getLong("kbc_npc_defense_next_block_react") > 0);
	}

	/** J97: Hiruhiko's fan dance does not knock back a Hishaku player, a friend of its faction, standing in its cone beside its target. */
	@Test
	void fanDanceSparesFactionFriend() {
		run("/kbc set faction hishaku");
		Mob hiroto = summon("hiroto_soga");
		hiroto.setNoAi(true);
		HiruhikoEntity hiruhiko = (HiruhikoEntity) summon("hiruhiko");
		hiruhiko.setNoAi(true);
		hiruhiko.moveTo(PLAYER.getX() + 8, PLAYER.getY(), PLAYER.getZ(), 90, 0); // facing the player at -x
		hiroto.moveTo(PLAYER.getX(), PLAYER.getY(), PLAYER.getZ() + 1);
		Vec3 still = PLAYER.getDeltaMovement();
		assertTrue(NPCKumeyuriSecondaryProcedure.execute(hiruhiko, hiroto));
		assertEquals(still, PLAYER.getDeltaMovement(), "knocked back");
	}

	/** J97: a player caught in Hiroto's gravity well cannot jump while it holds (the jump key does not lift the player). */
	@Test
	void gravityWellPinsPlayer() {
		HirotoSogaEntity hiroto = (HirotoSogaEntity) summon("hiroto_soga");
		hiroto.setNoAi(true);
		assertTrue(NPCKurotsuchiSupportiveProcedure.executeGravityWell(hiroto, PLAYER));
		run("tick 20");
		run("hold jump");
		run("tick 5");
		run("release jump");
		assertTrue(PLAYER.getY() < 0.1, "jumped to " + PLAYER.getY());
	}

	/** J97: Samura's dash, facing diagonally, spares a player far off the dash line though inside its bounding box. */
	@Test
	void diagonalDashSparesTargetOffLine() {
		Mob samura = summon("samura");
		samura.setNoAi(true);
		samura.moveTo(PLAYER.getX() - 14, PLAYER.getY(), PLAYER.getZ() - 1, -45, 0); // dashing toward +x +z
		NPCSwordHeavyAttackProcedure.performDashAttack(LEVEL, samura);
		assertEquals(PLAYER.getMaxHealth(), PLAYER.getHealth());
	}

	/** Samura's wide slash, looking level from a block above the player, hits the player in front below its eye line. */
	@Test
	void levelWideSlashHitsLowerTarget() {
		Mob samura = summon("samura");
		samura.setNoAi(true);
		samura.moveTo(PLAYER.getX() - 3, PLAYER.getY() + 1, PLAYER.getZ(), -90, 0); // facing +x, level
		NPCSwordHeavyAttackProcedure.performRandomSlash(LEVEL, samura);
		assertTrue(PLAYER.getHealth() < PLAYER.getMaxHealth(), "player not hit");
	}

	/** An NPC with a recommended level above the player's scales the damage left after the player's resistance. */
	@Test
	void levelScalingKeepsResistance() {
		Mob samura = summon("samura");
		samura.setNoAi(true);
		samura.getPersistentData().putInt("RecommendedLevel", 3); // player level 1: x1.5
		PLAYER.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 100, 2)); // -60%
		PLAYER.hurt(LEVEL.damageSources().mobAttack(samura), 10.0F);
		assertTrue(PLAYER.getMaxHealth() - PLAYER.getHealth() < 10.0F, "took " + (PLAYER.getMaxHealth() - PLAYER.getHealth()));
	}

	/** J94: Sojo's chain lightning strikes each wet entity once: one that an arc from a nearer one struck (at 0.6 times) is not struck again. */
	@Test
	void chainLightningStrikesEachOnce() {
		Mob sojo = summon("sojo");
		sojo.setNoAi(true);
		SojoThunderManager.setCharges(sojo, 2);
		ArmorStand[] stands = new ArmorStand[3]; // the target, then wet ones 1 and 2 blocks from it
		for (int i = 0; i < 3; i++) {
			stands[i] = new ArmorStand(EntityType.ARMOR_STAND, LEVEL);
			stands[i].moveTo(PLAYER.getX() + 6 + i, PLAYER.getY(), PLAYER.getZ() + 4);
			stands[i].addEffect(new MobEffectInstance(KagurabachiCraftModMobEffects.WETNESS, 200));
			LEVEL.addFreshEntity(stands[i]);
		}
		NPCCloudGougerChainLightningProcedure.execute(sojo, stands[0]);
		float nearLoss = stands[1].getMaxHealth() - stands[1].getHealth();
		float farLoss = stands[2].getMaxHealth() - stands[2].getHealth();
		assertTrue(nearLoss > 0 && farLoss < nearLoss * 0.9F, "near " + nearLoss + ", far " + farLoss);
	}
}
