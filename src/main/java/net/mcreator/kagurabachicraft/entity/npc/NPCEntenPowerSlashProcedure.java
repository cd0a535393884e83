/*
 * Fires an ink slash along the attacker's look direction, on the server only, with its size and
 * damage scaled by the fish count. It plays sounds, publishes an interaction intent sized from the
 * same numbers, then moves a head point forward in 0.4-block steps. At each step it draws a wavy
 * particle trail behind the head, collects tagged blocks under those particles, and damages living
 * non-allied entities near the head. Each entity is damaged at most once per cast. The collected
 * blocks become falling-block effects only after the sweep ends.
 */
package net.mcreator.kagurabachicraft.entity.npc;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.combat.config.GameBalanceConfig;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionSceneType;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.entity.faction.FactionManager;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.mcreator.kagurabachicraft.util.EffectUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class NPCEntenPowerSlashProcedure {

	public static void execute(LivingEntity attacker, int fishConsumed) {
		// Client calls and a fish count of zero or less do nothing, so every size below is
		// computed from at least 1 fish.
		if (attacker == null || attacker.level().isClientSide() || fishConsumed <= 0)
			return;

		LevelAccessor world = attacker.level();

		// --- 音効 ---
		world.playSound(null, attacker.blockPosition(), SoundEvents.WITHER_SHOOT, SoundSource.HOSTILE, 1.5f, 0.8f);
		world.playSound(null, attacker.blockPosition(), SoundEvents.WITHER_DEATH, SoundSource.HOSTILE, 0.8f, 1.2f);

		if (world instanceof ServerLevel serverLevel) {
			RandomSource random = serverLevel.getRandom();
			// With 4 fish the distance is 16, the trail length 9.2 and the width 4.4, so the outer
			// loop runs 40 steps and each step draws 23 trail points.
			double slashDistance = 12.0 + (fishConsumed * 1.0);
			double slashLength = 8.0 + (fishConsumed * 0.3);
			double slashWidth = 4.0 + (fishConsumed * 0.1);
			double step = 0.4;

			InteractionEngine.publishCustomIntent(
					attacker,
					"enten_power_slash",
					InteractionProfileId.BEAM_LINE,
					InteractionIntentShape.lane(Math.max(1.3D, slashWidth), slashDistance + 2.5D),
					1.4F,
					1.22F,
					0.38F,
					0.20F,
					0.0F,
					0.28F,
					0.85F,
					1.2F,
					1.35F,
					2,
					1.0F,
					InteractionSceneType.SHEAR_PLANE,
					Set.of(
							InteractionVerb.BEAM,
							InteractionVerb.PIERCE,
							InteractionVerb.REDIRECTABLE,
							InteractionVerb.STRUCTURE_SHEAR
					),
					8
			);

			Vec3 lookVec = attacker.getLookAngle();
			Vec3 startPos = attacker.getEyePosition().add(lookVec.scale(1.5));

			// 幾何計算
			double randomAngle = random.nextDouble() * 2.0 * Math.PI;
			// horizontalVec and upVec are perpendicular to the look and to each other, and the
			// random angle mixes them into slashPlaneVec, so the wave's plane tilts differently on
			// each cast. Looking straight up or down makes horizontalVec a zero vector after
			// normalize, and the wave then collapses onto the look line.
			Vec3 horizontalVec = new Vec3(-lookVec.z, 0, lookVec.x).normalize();
			Vec3 upVec = lookVec.cross(horizontalVec).normalize();
			Vec3 slashPlaneVec = horizontalVec.scale(Math.cos(randomAngle)).add(upVec.scale(Math.sin(randomAngle)));

			// 攻撃力: 基礎値 + 魚の実効数に比例
			float baseDamage = 1.6800001f;
			float effectiveFishCount = GameBalanceConfig.calculateEffectiveResourceCount(fishConsumed);
			// Damage scales with the effective count from GameBalanceConfig, not the raw fish
			// count, adding 1.68 per effective fish on top of the base.
			float damage = DamageHelper.calculate(attacker, baseDamage + effectiveFishCount * 1.68f, DamageHelper.DamageType.SORCERY);

			List<Entity> alreadyHit = new ArrayList<>();
			// A set, so a block lying under several trail points is queued only once.
			Set<BlockPos> blocksToBreak = new HashSet<>();

			ResourceLocation breakableTag = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "breakable_by_impact");

			for (double i = 0; i < slashDistance; i += step) {
				Vec3 headPos = startPos.add(lookVec.scale(i));

				for (double j = 0; j < slashLength; j += step) {
					// The trail reaches back from the head by up to slashLength, so on early steps
					// its points fall behind startPos.
					Vec3 currentSegmentPos = headPos.subtract(lookVec.scale(j));
					// The sideways offset along slashPlaneVec swings between -slashWidth and
					// +slashWidth as i+j grows.
					double wave = Math.sin((i + j) * 1.2) * slashWidth;
					Vec3 particlePos = currentSegmentPos.add(slashPlaneVec.scale(wave));

					serverLevel.sendParticles(ParticleTypes.SQUID_INK, particlePos.x, particlePos.y, particlePos.z, 3, 0.1, 0.1, 0.1, 0.0);
					if (random.nextFloat() < 0.1)
						serverLevel.sendParticles(ParticleTypes.SOUL, particlePos.x, particlePos.y, particlePos.z, 1, 0.2, 0.2, 0.2, 0.05);

					BlockPos blockPos = BlockPos.containing(particlePos);
					BlockState blockState = world.getBlockState(blockPos);
					// Only non-air blocks in the breakable_by_impact block tag are collected.
					if (!blockState.isAir() && blockState.is(BlockTags.create(breakableTag)))
						blocksToBreak.add(blockPos.immutable());
				}

				// Hits are tested in a cube of half-size slashWidth around the head alone, not
				// along the wavy trail.
				AABB currentHitbox = new AABB(headPos, headPos).inflate(slashWidth, slashWidth, slashWidth);
				List<Entity> targets = world.getEntities(attacker, currentHitbox,
						e -> e instanceof LivingEntity && !e.is(attacker) && !attacker.isAlliedTo(e) && !FactionManager.areFriendly(attacker, e) && !alreadyHit.contains(e));

				for (Entity target : targets) {
					// 詳細情報を搭載
					CompoundTag params = new CompoundTag();
					params.putInt("fishConsumed", fishConsumed);
					params.putBoolean("isPowerSlash", true); // 専用フラグ

					AttackData.dealDamage(attacker, target, damage, "enten_power_slash", params);
					// Recording the target keeps later head positions, whose boxes overlap this
					// one, from damaging it again.
					alreadyHit.add(target);
				}
			}

			// Blocks are handled after every hit has been dealt, each one once, with the effect
			// pushed along the look direction.
			for (BlockPos pos : blocksToBreak) {
				EffectUtils.createDirectedFallingBlockEffect(world, net.minecraft.world.phys.Vec3.atCenterOf(pos), lookVec, 3.0, 0.8, 1.5, 0.6, 1.0f, 50, attacker);
			}
		}
	}
}
