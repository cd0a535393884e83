/*
 * Runs Hiruhiko's melee and ability loop every tick while his target is alive. Each tick it chases
 * and faces the target, fires a pending charged heavy attack once its scheduled tick arrives, and
 * then checks the light attack and five abilities in a fixed order. Each ability keeps its own
 * "next tick" cooldown key in the entity's persistent data and has its own distance band. Each
 * ability also skips while the charge flag is set and rolls a fatigue-scaled chance. The cooldowns
 * are scaled by NpcFatigueRuntime, and successful specials add fatigue back through it.
 */
package net.mcreator.kagurabachicraft.entity.ai;

import java.util.EnumSet;

import net.mcreator.kagurabachicraft.entity.npc.NPCHeavyAttackProcedure;
import net.mcreator.kagurabachicraft.entity.npc.NPCLightAttackProcedure;
import net.mcreator.kagurabachicraft.entity.npc.fatigue.NpcFatigueRuntime;
import net.mcreator.kagurabachicraft.entity.npc.hiruhiko.NPCKumeyuriPrimaryProcedure;
import net.mcreator.kagurabachicraft.entity.npc.hiruhiko.NPCKumeyuriPuppetRiotProcedure;
import net.mcreator.kagurabachicraft.entity.npc.hiruhiko.NPCKumeyuriSecondaryProcedure;
import net.mcreator.kagurabachicraft.entity.npc.hiruhiko.NPCKumeyuriSupportiveProcedure;
import net.mcreator.kagurabachicraft.entity.npc.story.HiruhikoEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public class HiruhikoCombatGoal extends Goal {
	private final HiruhikoEntity hiruhiko;

	public HiruhikoCombatGoal(HiruhikoEntity hiruhiko) {
		this.hiruhiko = hiruhiko;
		// Claiming MOVE and LOOK keeps the goal selector from running this alongside other goals
		// that want to steer or turn the entity.
		this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
	}

	@Override
	public boolean canUse() {
		LivingEntity target = hiruhiko.getTarget();
		return target != null && target.isAlive();
	}

	@Override
	public boolean canContinueToUse() {
		// Continuation uses the same test, so the goal ends as soon as the target is cleared or
		// dies.
		return canUse();
	}

	@Override
	public boolean requiresUpdateEveryTick() {
		// Returning true makes tick run on every server tick rather than at a reduced rate.
		return true;
	}

	@Override
	public void tick() {
		LivingEntity target = hiruhiko.getTarget();
		// The target can be cleared or die between the selector's canUse check and this tick.
		if (target == null || !target.isAlive())
			return;

		double distance = hiruhiko.distanceTo(target);
		long gameTime = hiruhiko.level().getGameTime();
		CompoundTag nbt = hiruhiko.getPersistentData();

		// Check if charging heavy attack is ready to execute
		if (nbt.getBoolean("kbc_combat_is_charging_heavy_attack")) {
			// CompoundTag.getLong yields 0 for a missing key, so a missing schedule counts as
			// already due.
			long scheduledTick = nbt.getLong("kbc_combat_heavy_attack_scheduled_tick");
			if (gameTime >= scheduledTick) {
				NPCHeavyAttackProcedure.performHeavyAttack(hiruhiko.level(), hiruhiko);
			}
		}

		// Movement and positioning
		hiruhiko.getNavigation().moveTo(target, 1.35D);
		// This runs before any attack check, so the entity keeps closing in and facing the target
		// on ticks when every ability is on cooldown.
		hiruhiko.getLookControl().setLookAt(target, 35.0F, 35.0F);

		// Regular light attack
		if (distance <= 4.5D) {
			tryLightAttack(gameTime, target);
		}

		// The calls are independent and each has its own cooldown key. At a distance of 4, the
		// light, primary, supportive, puppet-riot and heavy checks are all evaluated in the same
		// tick.
		tryPrimary(gameTime, distance, target);
		trySecondary(gameTime, distance, target);
		trySupportive(gameTime, distance, target);
		tryPuppetRiot(gameTime, distance);
		tryHeavyAttack(gameTime, distance);
	}

	private void tryLightAttack(long gameTime, LivingEntity target) {
		CompoundTag nbt = hiruhiko.getPersistentData();
		long nextTick = nbt.getLong("kbc_npc_next_light_attack_tick");
		if (gameTime < nextTick)
			return;
		// Don't light-attack if charging a heavy attack
		if (nbt.getBoolean("kbc_combat_is_charging_heavy_attack"))
			return;
		NPCLightAttackProcedure.execute(hiruhiko.level(), hiruhiko, target);
		// The next light attack is scheduled from a base of 20 ticks, which NpcFatigueRuntime
		// scales.
		nbt.putLong("kbc_npc_next_light_attack_tick", gameTime + NpcFatigueRuntime.scaleCooldown(hiruhiko, 20));
	}

	private void tryPrimary(long gameTime, double distance, LivingEntity target) {
		if (distance > 5.0D)
			return;
		CompoundTag nbt = hiruhiko.getPersistentData();
		long nextTick = nbt.getLong("kbc_npc_next_special_attack_tick");
		if (gameTime < nextTick)
			return;
		// Don't use specials while charging heavy attack
		if (nbt.getBoolean("kbc_combat_is_charging_heavy_attack"))
			return;
		double chance = NpcFatigueRuntime.scaleChance(hiruhiko, 0.5D);
		// A roll at or above the scaled chance aborts. With an unscaled 0.5, a roll of 0.62 skips
		// this tick and a roll of 0.31 proceeds.
		if (hiruhiko.getRandom().nextDouble() >= chance)
			return;
		// Fatigue and the cooldown are applied only when the procedure reports success, so a
		// failed cast can be retried on the very next tick.
		if (NPCKumeyuriPrimaryProcedure.execute(hiruhiko, target)) {
			NpcFatigueRuntime.addSpecialFatigue(hiruhiko, gameTime);
			nbt.putLong("kbc_npc_next_special_attack_tick", gameTime + NpcFatigueRuntime.scaleCooldown(hiruhiko, 65));
		}
	}

	private void trySecondary(long gameTime, double distance, LivingEntity target) {
		// The band is inclusive at both ends. At exactly 5.0 both this and tryPrimary are
		// eligible.
		if (distance < 5.0D || distance > 14.0D)
			return;
		CompoundTag nbt = hiruhiko.getPersistentData();
		long nextTick = nbt.getLong("kbc_npc_next_teleport_tick");
		if (gameTime < nextTick)
			return;
		if (nbt.getBoolean("kbc_combat_is_charging_heavy_attack"))
			return;
		double chance = NpcFatigueRuntime.scaleChance(hiruhiko, 0.55D);
		if (hiruhiko.getRandom().nextDouble() >= chance)
			return;
		if (NPCKumeyuriSecondaryProcedure.execute(hiruhiko, target)) {
			NpcFatigueRuntime.addSpecialFatigue(hiruhiko, gameTime);
			nbt.putLong("kbc_npc_next_teleport_tick", gameTime + NpcFatigueRuntime.scaleCooldown(hiruhiko, 100));
		}
	}

	private void trySupportive(long gameTime, double distance, LivingEntity target) {
		if (distance > 9.0D)
			return;
		CompoundTag nbt = hiruhiko.getPersistentData();
		long nextTick = nbt.getLong("kbc_npc_next_supportive_tick");
		if (gameTime < nextTick)
			return;
		if (nbt.getBoolean("kbc_combat_is_charging_heavy_attack"))
			return;
		double chance = NpcFatigueRuntime.scaleChance(hiruhiko, 0.4D);
		if (hiruhiko.getRandom().nextDouble() >= chance)
			return;
		if (NPCKumeyuriSupportiveProcedure.execute(hiruhiko, target)) {
			NpcFatigueRuntime.addSpecialFatigue(hiruhiko, gameTime);
			nbt.putLong("kbc_npc_next_supportive_tick", gameTime + NpcFatigueRuntime.scaleCooldown(hiruhiko, 220));
		}
	}

	private void tryPuppetRiot(long gameTime, double distance) {
		if (distance > 12.0D)
			return;
		CompoundTag nbt = hiruhiko.getPersistentData();
		long nextTick = nbt.getLong("kbc_npc_next_alt_special_tick");
		if (gameTime < nextTick)
			return;
		if (nbt.getBoolean("kbc_combat_is_charging_heavy_attack"))
			return;
		double chance = NpcFatigueRuntime.scaleChance(hiruhiko, 0.7D);
		if (hiruhiko.getRandom().nextDouble() >= chance)
			return;
		if (NPCKumeyuriPuppetRiotProcedure.execute(hiruhiko)) {
			// Puppet riot adds signature fatigue instead of special fatigue and has the longest
			// base cooldown here, 500 ticks.
			NpcFatigueRuntime.addSignatureFatigue(hiruhiko, gameTime);
			nbt.putLong("kbc_npc_next_alt_special_tick", gameTime + NpcFatigueRuntime.scaleCooldown(hiruhiko, 500));
		}
	}

	private void tryHeavyAttack(long gameTime, double distance) {
		if (distance > 6.5D)
			return;
		CompoundTag nbt = hiruhiko.getPersistentData();
		long nextTick = nbt.getLong("kbc_npc_next_heavy_attack_tick");
		if (gameTime < nextTick)
			return;
		if (nbt.getBoolean("kbc_combat_is_charging_heavy_attack"))
			return;
		double chance = NpcFatigueRuntime.scaleChance(hiruhiko, 0.28D);
		if (hiruhiko.getRandom().nextDouble() >= chance)
			return;
		// The charged heavy attack is told whether the target is within light-attack reach (4.5)
		// or in the 4.5 to 6.5 band.
		boolean closeRange = distance <= 4.5D;
		NPCHeavyAttackProcedure.execute(hiruhiko.level(), hiruhiko, closeRange);
		// Unlike the specials, the heavy cooldown is written unconditionally, because execute's
		// result is not checked.
		nbt.putLong("kbc_npc_next_heavy_attack_tick", gameTime + NpcFatigueRuntime.scaleCooldown(hiruhiko, 80));
	}
}
