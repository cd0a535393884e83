/*
 * Dashes the attacker along its look and damages living non-allied entities in a line of boxes
 * ahead of it, on the server only. Dash speed, reach and damage all grow with the effective fish
 * count from GameBalanceConfig, and damage is capped. The one-argument overload uses 8 fish.
 */
package net.mcreator.kagurabachicraft.entity.npc;

import java.util.List;

import net.mcreator.kagurabachicraft.combat.config.GameBalanceConfig;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.entity.faction.FactionManager;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class NPCEntenSecondaryProcedure {

	public static void execute(LivingEntity attacker) {
		execute(attacker, 8);
	}

	public static void execute(LivingEntity attacker, int fishConsumed) {
		if (attacker == null || attacker.level().isClientSide())
			return;

		// 個体数が0以下なら処理しない
		if (fishConsumed <= 0)
			return;

		LevelAccessor world = attacker.level();
		InteractionEngine.publishLivingAttackIntent(attacker, "enten_shred", true);

		world.playSound(null, attacker.blockPosition(), SoundEvents.WITHER_DEATH, SoundSource.PLAYERS, 1.2f, 1.5f);

		float effectiveFishCount = GameBalanceConfig.calculateEffectiveResourceCount(fishConsumed);
		double dashMultiplier = 3.0 + (effectiveFishCount * 0.2);
		double dashDistance = 15.0 + (effectiveFishCount * 2.0);

		// NPC用に倍率と上限を適用
		float damagePerFish = 2.5f;
		// Damage grows by 2.5 per effective fish up to a cap of 7.5. An effective count of 2 gives
		// 5.0, and 3 or more gives 7.5.
		float baseDamage = Math.min(effectiveFishCount * damagePerFish, damagePerFish * 3.0f);

		float damage = DamageHelper.calculate(attacker, baseDamage, DamageHelper.DamageType.SORCERY);

		Vec3 lookVec = attacker.getLookAngle();
		// Horizontal speed follows the look scaled by dashMultiplier, while vertical speed is a
		// fixed 0.25 lift whatever the pitch.
		ActorMovementRuntime.setVelocity(attacker, lookVec.x * dashMultiplier, 0.25,
				lookVec.z * dashMultiplier);
		// Marks the velocity change so it is sent to clients.
		attacker.hurtMarked = true;

		// There is one box per whole block of reach, since the cast truncates: a reach of 17.8
		// gives 17 boxes, each 1 block further along the look from the eye.
		for (int i = 0; i < (int) dashDistance; i++) {
			Vec3 currentPos = attacker.getEyePosition().add(lookVec.scale(i));
			AABB area = new AABB(currentPos, currentPos).inflate(2.5, 2.0, 2.5);

			List<Entity> targets = world.getEntities(attacker, area,
					e -> e instanceof LivingEntity && !e.is(attacker) && !attacker.isAlliedTo(e) && !FactionManager.areFriendly(attacker, e));

			for (Entity target : targets) {
				// 詳細情報付与
				CompoundTag params = new CompoundTag();
				params.putInt("fishConsumed", fishConsumed);
				params.putBoolean("isShred", true); // 専用フラグ
				// These flags travel with the hit into dealDamage, marking it as a shred and
				// setting disable_carry.
				params.putBoolean("disable_carry", true);

				AttackData.dealDamage(attacker, target, damage, "enten_shred", params);
			}
		}
	}
}
