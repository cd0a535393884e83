/*
 * Drives Hiyuki's combat each tick while her target is alive. She chases and faces the target,
 * fires a due charged heavy attack, and advances any active flame dash. She then tries a light
 * attack up close, a flame dash at range, and one distance-dependent special. The specials share a
 * single cooldown key, and the distance band plus a second random roll pick which procedure runs.
 * Being webbed by Magatsumi blocks the dash and all specials but not the light attack. Cooldowns
 * and fatigue go through NpcFatigueRuntime.
 */
package net.mcreator.kagurabachicraft.entity.ai;

import java.util.EnumSet;

import net.mcreator.kagurabachicraft.entity.npc.NPCHeavyAttackProcedure;
import net.mcreator.kagurabachicraft.entity.npc.NPCLightAttackProcedure;
import net.mcreator.kagurabachicraft.entity.npc.fatigue.NpcFatigueRuntime;
import net.mcreator.kagurabachicraft.entity.npc.hiyuki.NPCHiyukiBoneBurstProcedure;
import net.mcreator.kagurabachicraft.entity.npc.hiyuki.NPCHiyukiFlameDashProcedure;
import net.mcreator.kagurabachicraft.entity.npc.hiyuki.NPCHiyukiHeavyExplosionProcedure;
import net.mcreator.kagurabachicraft.entity.npc.hiyuki.NPCHiyukiSummonRibsProcedure;
import net.mcreator.kagurabachicraft.entity.npc.story.HiyukiEntity;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public class HiyukiCombatGoal extends Goal {
	private final HiyukiEntity hiyuki;

	public HiyukiCombatGoal(HiyukiEntity hiyuki) {
		this.hiyuki = hiyuki;
		this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
	}

	@Override
	public boolean canUse() {
		LivingEntity target = hiyuki.getTarget();
		return target != null && target.isAlive();
	}

	@Override
	public boolean canContinueToUse() {
		return canUse();
	}

	@Override
	public boolean requiresUpdateEveryTick() {
		return true;
	}

	@Override
	public void tick() {
		LivingEntity target = hiyuki.getTarget();
		if (target == null || !target.isAlive())
			return;

		double distance = hiyuki.distanceTo(target);
		long gameTime = hiyuki.level().getGameTime();
		CompoundTag nbt = hiyuki.getPersistentData();

		float healthPercent = hiyuki.getHealth() / hiyuki.getMaxHealth();

		// Movement and positioning
		hiyuki.getNavigation().moveTo(target, 1.45D);
		// Movement is issued before the heavy-attack and dash handling, so a dash started later in
		// the tick can override the path's velocity.
		hiyuki.getLookControl().setLookAt(target, 35.0F, 35.0F);

		// Check if charging heavy attack is ready to execute
		if (nbt.getBoolean("kbc_combat_is_charging_heavy_attack")) {
			long scheduledTick = nbt.getLong("kbc_combat_heavy_attack_scheduled_tick");
			if (gameTime >= scheduledTick) {
				NPCHeavyAttackProcedure.performHeavyAttack(hiyuki.level(), hiyuki);
			}
		}

		// Continue dash if active
		NPCHiyukiFlameDashProcedure.tickDash(hiyuki);

		// Regular attacks
		if (distance <= 5.0D) {
			tryLightAttack(gameTime, target);
		}

		// Use flame dash for mobility
		if (distance > 8.0D && distance <= 20.0D) {
			// The dash covers 8 to 20 blocks. Between 8 and 10 it shares that range with the
			// mid-range specials, so both can fire in the same tick.
			tryDash(gameTime, target);
		}

		// Special abilities based on distance
		trySpecialAction(gameTime, distance);
	}

	private void tryLightAttack(long gameTime, LivingEntity target) {
		CompoundTag nbt = hiyuki.getPersistentData();
		long nextTick = nbt.getLong("kbc_npc_next_light_attack_tick");
		if (gameTime < nextTick)
			return;
		if (nbt.getBoolean("kbc_combat_is_charging_heavy_attack"))
			return;
		NPCLightAttackProcedure.execute(hiyuki.level(), hiyuki, target);
		nbt.putLong("kbc_npc_next_light_attack_tick", gameTime + NpcFatigueRuntime.scaleCooldown(hiyuki, 18));
	}

	private void tryDash(long gameTime, LivingEntity target) {
		CompoundTag nbt = hiyuki.getPersistentData();
		// Don't dash if webbed
		if (nbt.getBoolean(SorceryNbtKeys.MAGATSUMI_WEBBED))
			return;
		long nextTick = nbt.getLong("kbc_npc_next_dash_tick");
		if (gameTime < nextTick)
			return;
		NPCHiyukiFlameDashProcedure.execute(hiyuki, target);
		NpcFatigueRuntime.addSpecialFatigue(hiyuki, gameTime);
		// The dash cooldown and fatigue are applied whenever execute is called, because its
		// outcome is not checked.
		nbt.putLong("kbc_npc_next_dash_tick", gameTime + NpcFatigueRuntime.scaleCooldown(hiyuki, 40));
	}

	private void trySpecialAction(long gameTime, double distance) {
		CompoundTag nbt = hiyuki.getPersistentData();
		// Don't use specials if webbed
		if (nbt.getBoolean(SorceryNbtKeys.MAGATSUMI_WEBBED))
			return;
		if (nbt.getBoolean("kbc_combat_is_charging_heavy_attack"))
			return;

		long nextTick = nbt.getLong("kbc_npc_next_special_attack_tick");
		if (gameTime < nextTick)
			return;
		double chance = NpcFatigueRuntime.scaleChance(hiyuki, 1.0D);
		// With a base chance of 1.0, any failure here comes only from fatigue scaling lowering the
		// chance. The retry delay is far shorter than a real special cooldown.
		if (hiyuki.getRandom().nextDouble() >= chance) {
			// Failed roll: short wait, then try again
			nbt.putLong("kbc_npc_next_special_attack_tick", gameTime + NpcFatigueRuntime.scaleCooldown(hiyuki, 30L));
			return;
		}

		// Close range specials (0-5)
		double roll = hiyuki.getRandom().nextDouble();
		// A cd of 0 marks that no special fired. It is checked at the end to decide whether to
		// commit a cooldown.
		long cd = 0L;
		// Up close, the roll splits into explosion (<0.25), bone burst (0.25 to 0.55) and heavy
		// AOE (0.55 to 0.75). Rolls of 0.75 or more do nothing. For example, a roll of 0.6 at
		// distance 3 runs the heavy attack with cd 60.
		if (distance <= 5.0D) {
			if (roll < 0.25D) {
				NPCHiyukiHeavyExplosionProcedure.execute(hiyuki);
				cd = 120L; // 6 seconds
			} else if (roll < 0.55D) {
				NPCHiyukiBoneBurstProcedure.execute(hiyuki);
				cd = 60L; // 3 seconds
			} else if (roll < 0.75D) {
				NPCHeavyAttackProcedure.execute(hiyuki.level(), hiyuki, true); // Heavy AOE attack
				cd = 60L; // 3 seconds
			}
		}
		// Mid range specials (5-10)
		else if (distance <= 10.0D) {
			// At 5 to 10 blocks, rolls below 0.45 give bone burst and rolls from 0.45 to 0.7 give
			// ribs. The remaining 30% does nothing.
			if (roll < 0.45D) {
				NPCHiyukiBoneBurstProcedure.execute(hiyuki);
				cd = 60L; // 3 seconds
			} else if (roll < 0.7D) {
				NPCHiyukiSummonRibsProcedure.execute(hiyuki);
				cd = 60L; // 3 seconds
			}
		}
		// Long range specials (beyond 20)
		else if (distance > 20.0D) {
			// Targets between 10 and 20 blocks fall through every branch, so no special is used
			// there and only the dash applies.
			if (roll < 0.45D) {
				NPCHiyukiSummonRibsProcedure.execute(hiyuki);
				cd = 60L; // 3 seconds
			}
		}

		// When nothing fired, neither fatigue nor a cooldown is written, so the next tick rolls
		// again immediately.
		if (cd > 0L) {
			NpcFatigueRuntime.addSpecialFatigue(hiyuki, gameTime);
			nbt.putLong("kbc_npc_next_special_attack_tick", gameTime + NpcFatigueRuntime.scaleCooldown(hiyuki, cd));
		}
	}
}
