/*
 * Runs an NPC heavy attack in two phases, with all state kept in the entity's persistent NBT.
 * `execute` opens a windup: it sets a cooldown, a charging flag, a scheduled tick, the slam
 * choice, the starting facing and the direction key, then publishes the attack intent.
 * `performHeavyAttack` does nothing unless that charging flag is set, so it must follow `execute`.
 * It then releases either an upward slam launch or a forward strike, and the forward strike goes
 * to the sword dash or to the unarmed procedure depending on the entity type.
 */
package net.mcreator.kagurabachicraft.entity.npc;

import net.mcreator.kagurabachicraft.combat.condition.CombatConditionRuntime;
import net.mcreator.kagurabachicraft.combat.flow.CombatFlowRuntime;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.entity.construct.ChichiroVSSojoArcEntity;
import net.mcreator.kagurabachicraft.entity.npc.fatigue.NpcFatigueRuntime;
import net.mcreator.kagurabachicraft.entity.npc.story.HirotoSogaEntity;
import net.mcreator.kagurabachicraft.entity.npc.story.HiyukiEntity;
import net.mcreator.kagurabachicraft.entity.npc.story.SamuraEntity;
import net.mcreator.kagurabachicraft.entity.npc.story.SojoEntity;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public final class NPCHeavyAttackProcedure {
	private NPCHeavyAttackProcedure() {
	}

	public static void execute(LevelAccessor world, LivingEntity entity, boolean isSlamAttack) {
		if (entity == null || world.isClientSide()) {
			return;
		}

		CompoundTag nbt = entity.getPersistentData();
		long currentTime = world.getLevelData().getGameTime();
		// A missing key reads as 0, so an NPC that has never attacked passes this check.
		if (currentTime < nbt.getLong("kbc_combat_heavy_attack_cooldown_until")) {
			return;
		}
		// Refuses a second windup while one is still pending, so the stored facing and direction
		// are not overwritten mid-charge.
		if (nbt.getBoolean("kbc_combat_is_charging_heavy_attack")) {
			return;
		}

		// With `currentTime` 1000, the cooldown runs to 1060 and the release is scheduled for
		// 1010, so each 60-tick cooldown holds one 10-tick windup.
		nbt.putLong("kbc_combat_heavy_attack_cooldown_until", currentTime + 60L);
		nbt.putBoolean("kbc_combat_is_charging_heavy_attack", true);
		nbt.putLong("kbc_combat_heavy_attack_scheduled_tick", currentTime + 10L);
		nbt.putBoolean("kbc_combat_is_performing_slam_attack", isSlamAttack);
		nbt.putFloat("kbc_combat_heavy_attack_initial_yaw", entity.getYRot());
		nbt.putFloat("kbc_combat_heavy_attack_initial_pitch", entity.getXRot());
		nbt.putString("kbc_selected_directional_attack", isSlamAttack ? "slam" : "forward");
		CombatFlowRuntime.markNpcHeavyWindup(entity, currentTime);
		// Slam wins over type; otherwise sword users announce a dash and everyone else a forward
		// heavy.
		InteractionEngine.publishLivingAttackIntent(entity, isSlamAttack ? "npc_heavy_slam"
				: usesSwordHeavyLogic(entity) ? "npc_sword_heavy_dash" : "npc_heavy_forward", true);
	}

	public static void performHeavyAttack(LevelAccessor world, LivingEntity entity) {
		if (entity == null || world.isClientSide()) {
			return;
		}

		CompoundTag nbt = entity.getPersistentData();
		if (!nbt.getBoolean("kbc_combat_is_charging_heavy_attack")) {
			return;
		}

		// The charging flag is cleared before any effect runs, so a second call in the same tick
		// returns at the guard above.
		nbt.putBoolean("kbc_combat_is_charging_heavy_attack", false);
		nbt.remove("kbc_combat_heavy_attack_scheduled_tick");
		long now = world.getLevelData().getGameTime();
		NpcFatigueRuntime.addHeavyFatigue(entity, now);

		// The slam branch stays active for 24 ticks against 16 for forward, and launches the NPC
		// 0.8 upward; `hurtMarked` gets the new velocity sent to clients.
		if (nbt.getBoolean("kbc_combat_is_performing_slam_attack")) {
			nbt.remove("kbc_combat_is_performing_slam_attack");
			nbt.putLong("kbc_combat_heavy_attack_active_until_tick", now + 24L);
			InteractionEngine.publishLivingAttackIntent(entity, "npc_heavy_slam", true);
			CombatConditionRuntime.addFatigue(entity, 2.0F, now);
			ActorMovementRuntime.addVelocity(entity, new Vec3(0.0D, 0.80D, 0.0D));
			entity.hurtMarked = true;
			nbt.putBoolean("kbc_combat_is_slamming_down", true);
			nbt.remove("kbc_selected_directional_attack");
		} else {
			nbt.putLong("kbc_combat_heavy_attack_active_until_tick", now + 16L);
			CombatConditionRuntime.addFatigue(entity, 2.0F, now);
			if (usesSwordHeavyLogic(entity))
				NPCSwordHeavyAttackProcedure.performDashAttack(world, entity);
			else
				NPCUnarmedHeavyAttackProcedure.execute(world, entity);
			// The key is removed only after the unarmed procedure has run, because that procedure
			// reads it to pick slam or forward.
			nbt.remove("kbc_selected_directional_attack");
		}
	}

	/**
	 * These five types use the sword dash; every other `LivingEntity` falls through to unarmed
	 * logic.
	 */
	private static boolean usesSwordHeavyLogic(LivingEntity entity) {
		return entity instanceof SamuraEntity || entity instanceof HirotoSogaEntity || entity instanceof SojoEntity
				|| entity instanceof HiyukiEntity || entity instanceof ChichiroVSSojoArcEntity;
	}
}
