/*
 * Runs HirotoSogaEntity's combat on each tick while its target lives, using the same
 * persistent-NBT cooldown keys and fatigue scaling as ChichiroCombatGoal, plus the Kurotsuchi
 * special runtime. Each tick advances that runtime, releases a due heavy attack, chases and faces
 * the target, and switches the runtime on once below half health. It then tries light attack,
 * utility and special actions by distance. The runtime is cleaned up when the goal stops or the
 * target is gone.
 */
package net.mcreator.kagurabachicraft.entity.ai;

import java.util.EnumSet;

import net.mcreator.kagurabachicraft.entity.npc.NPCHeavyAttackProcedure;
import net.mcreator.kagurabachicraft.entity.npc.NPCLightAttackProcedure;
import net.mcreator.kagurabachicraft.entity.npc.fatigue.NpcFatigueRuntime;
import net.mcreator.kagurabachicraft.entity.npc.hiroto.NPCKurotsuchiPrimaryProcedure;
import net.mcreator.kagurabachicraft.entity.npc.hiroto.NPCKurotsuchiSecondaryProcedure;
import net.mcreator.kagurabachicraft.entity.npc.hiroto.NPCKurotsuchiSpecialRuntime;
import net.mcreator.kagurabachicraft.entity.npc.hiroto.NPCKurotsuchiSupportiveProcedure;
import net.mcreator.kagurabachicraft.entity.npc.hiroto.NPCKurotsuchiUtilityProcedure;
import net.mcreator.kagurabachicraft.entity.npc.story.HirotoSogaEntity;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public class HirotoSogaCombatGoal extends Goal {
	private final HirotoSogaEntity hiroto;

	public HirotoSogaCombatGoal(HirotoSogaEntity hiroto) {
		this.hiroto = hiroto;
		this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
	}

	@Override
	public boolean canUse() {
		LivingEntity target = hiroto.getTarget();
		return target != null && target.isAlive();
	}

	@Override
	public boolean canContinueToUse() {
		return this.canUse();
	}

	@Override
	public boolean requiresUpdateEveryTick() {
		return true;
	}

	@Override
	public void stop() {
		// Cleanup here and in tick covers both the selector stopping the goal and a target that is
		// gone when a tick starts.
		NPCKurotsuchiSpecialRuntime.cleanup(hiroto);
	}

	@Override
	public void tick() {
		LivingEntity target = hiroto.getTarget();
		if (target == null || !target.isAlive()) {
			NPCKurotsuchiSpecialRuntime.cleanup(hiroto);
			return;
		}

		double distance = hiroto.distanceTo(target);
		long gameTime = hiroto.level().getGameTime();
		float healthPercent = hiroto.getHealth() / hiroto.getMaxHealth();

		CompoundTag nbt = hiroto.getPersistentData();

		NPCKurotsuchiSpecialRuntime.tick(hiroto);

		if (nbt.getBoolean("kbc_combat_is_charging_heavy_attack")) {
			if (gameTime >= nbt.getLong("kbc_combat_heavy_attack_scheduled_tick")) {
				NPCHeavyAttackProcedure.performHeavyAttack(hiroto.level(), hiroto);
			}
		}

		hiroto.getNavigation().moveTo(target, 1.45);
		hiroto.getLookControl().setLookAt(target, 35.0f, 35.0f);

		// Activation happens once: the used flag is set here and never cleared by this goal, and
		// the isActive check stops a second activation while one is running.
		if (healthPercent < 0.5f && !nbt.getBoolean("kbc_npc_special_runtime_used")
				&& !NPCKurotsuchiSpecialRuntime.isActive(hiroto)) {
			NPCKurotsuchiSpecialRuntime.activate(hiroto);
			NpcFatigueRuntime.addSignatureFatigue(hiroto, gameTime);
			nbt.putBoolean("kbc_npc_special_runtime_used", true);
		}

		// Light attacks reach 5 blocks and utility actions cover above 6 up to 20, so nothing in
		// this pair fires between 5 and 6 blocks.
		if (distance <= 5.0) {
			tryLightAttack(gameTime, target);
		}

		if (distance > 6.0 && distance <= 20.0) {
			tryDash(gameTime, target);
		}

		trySpecialAction(gameTime, distance, target);
	}

	private void tryLightAttack(long gameTime, LivingEntity target) {
		CompoundTag nbt = hiroto.getPersistentData();
		long nextAttack = nbt.getLong("kbc_npc_next_light_attack_tick");

		if (gameTime < nextAttack)
			return;
		if (nbt.getBoolean("kbc_combat_is_charging_heavy_attack"))
			return;

		NPCLightAttackProcedure.execute(hiroto.level(), hiroto, target);

		// Example: at tick 500 with an unscaled 18-tick cooldown, the next light attack is allowed
		// at tick 518.
		nbt.putLong("kbc_npc_next_light_attack_tick", gameTime + NpcFatigueRuntime.scaleCooldown(hiroto, 18));
	}

	private void tryDash(long gameTime, LivingEntity target) {
		CompoundTag nbt = hiroto.getPersistentData();

		// No casteo si está enredado
		if (nbt.getBoolean(SorceryNbtKeys.MAGATSUMI_WEBBED))
			return;

		long nextDash = nbt.getLong("kbc_npc_next_dash_tick");

		if (gameTime < nextDash)
			return;

		// Intentar usar habilidades de utilidad (Regen, Speed, Dash)
		if (NPCKurotsuchiUtilityProcedure.execute(hiroto, target)) {
			NpcFatigueRuntime.addSpecialFatigue(hiroto, gameTime);
			nbt.putLong("kbc_npc_next_dash_tick", gameTime + NpcFatigueRuntime.scaleCooldown(hiroto, 35));
		}
	}

	private void trySpecialAction(long gameTime, double distance, LivingEntity target) {
		CompoundTag nbt = hiroto.getPersistentData();

		// No casteo si está enredado o cargando heavy
		if (nbt.getBoolean(SorceryNbtKeys.MAGATSUMI_WEBBED))
			return;
		if (nbt.getBoolean("kbc_combat_is_charging_heavy_attack"))
			return;

		long nextSpecial = nbt.getLong("kbc_npc_next_special_attack_tick");

		if (gameTime < nextSpecial)
			return;
		// On a failed fatigue roll nothing is cast, and the next special check waits 30 ticks
		// before scaling.
		if (hiroto.getRandom().nextDouble() >= NpcFatigueRuntime.scaleChance(hiroto, 1.0)) {
			nbt.putLong("kbc_npc_next_special_attack_tick", gameTime + NpcFatigueRuntime.scaleCooldown(hiroto, 30L));
			return;
		}

		// A procedure may decline and return false. Then no fatigue or cooldown is applied, and
		// the special is retried on the next tick.
		boolean casted = false;
		double roll = hiroto.getRandom().nextDouble();

		// Lógica de IA según distancia
		if (distance <= 5.0) {
			// Melee Range
			if (roll < 0.3) {
				NPCHeavyAttackProcedure.execute(hiroto.level(), hiroto, true);
				casted = true;
			} else if (roll < 0.62) { // 32% Tsuchigumo (Burst)
				casted = NPCKurotsuchiSupportiveProcedure.executeNullGravityBurst(hiroto);
			} else { // 38% Primaria (Poigaru)
				casted = NPCKurotsuchiPrimaryProcedure.execute(hiroto, target);
			}
		} else if (distance > 20.0) {
			// Long Range
			if (roll < 0.6) { // 60% Secundaria (Stinger)
				casted = NPCKurotsuchiSecondaryProcedure.execute(hiroto, target);
			} else { // 40% Primaria (Poigaru / Mass)
				casted = NPCKurotsuchiPrimaryProcedure.execute(hiroto, target);
			}
		} else {
			// Mid Range (5.0 - 20.0)
			if (distance >= 7.0 && roll < 0.4) { // 40% Supportive (Gravity Well)
				casted = NPCKurotsuchiSupportiveProcedure.executeGravityWell(hiroto, target);
			} else if (roll < 0.75) { // 35% Primaria (Poigaru)
				casted = NPCKurotsuchiPrimaryProcedure.execute(hiroto, target);
			} else { // 25% Secundaria (Stinger)
				casted = NPCKurotsuchiSecondaryProcedure.execute(hiroto, target);
			}
		}

		if (casted) {
			NpcFatigueRuntime.addSpecialFatigue(hiroto, gameTime);
			// After a successful cast, fatigue is added before the 60-tick special cooldown is
			// scaled and stored.
			nbt.putLong("kbc_npc_next_special_attack_tick", gameTime + NpcFatigueRuntime.scaleCooldown(hiroto, 60));
		}
	}
}
