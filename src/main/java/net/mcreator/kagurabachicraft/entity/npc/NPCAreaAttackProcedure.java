/*
 * Runs one server-side light attack for any living entity: it advances a combo counter kept in the
 * attacker's persistent data, draws particle arcs for a sword or unarmed strike, and breaks blocks
 * along those same arcs. It then gathers hostile living targets in a box along the look direction
 * and applies damage, optional burning, sounds and hit particles. The state shared between calls
 * is the persistent keys comboStep, lastHandToHandAttackTick and lightAttackCooldownUntilTick.
 * BlockBreaker.newTick is called before any of the helper methods' block-break calls. The return
 * value says whether any target passed the filter.
 */
package net.mcreator.kagurabachicraft.entity.npc;

import java.util.List;

import net.mcreator.kagurabachicraft.combat.CombatOcclusionHelper;
import net.mcreator.kagurabachicraft.combat.audio.CombatSoundRouter;
import net.mcreator.kagurabachicraft.combat.config.CombatConfig;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;
import net.mcreator.kagurabachicraft.combat.effects.CombatBurningHelper;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.entity.faction.FactionManager;
import net.mcreator.kagurabachicraft.entity.npc.config.HiyukiNPCConfig;
import net.mcreator.kagurabachicraft.entity.npc.config.SojoNPCConfig;
import net.mcreator.kagurabachicraft.entity.npc.story.HiyukiEntity;
import net.mcreator.kagurabachicraft.entity.npc.story.SojoEntity;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.item.CloudGougerItem;
import net.mcreator.kagurabachicraft.item.EntenItem;
import net.mcreator.kagurabachicraft.item.FlameBoneItem;
import net.mcreator.kagurabachicraft.item.KumeyuriItem;
import net.mcreator.kagurabachicraft.item.MagatsumiItem;
import net.mcreator.kagurabachicraft.item.MurasamaItem;
import net.mcreator.kagurabachicraft.item.TobimuneItem;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.BlockBreaker;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * NPCAreaAttackProcedure 類別說明：
 * - 負責模擬 NPC（如日向/操樹）或玩家觸發的近戰攻擊判定、連擊邏輯與視覺特效。
 * - 包含範圍傷害檢測、視線判定、方塊破壞、以及刀光粒子繪製。
 */
public class NPCAreaAttackProcedure {

    /**
     * execute 方法：執行攻擊的主入口。
     * 負責判定攻擊方式（劍或徒手）、更新連擊數、散發粒子、判定傷害實體，並套用最終傷害數值。
     */
public static boolean execute(LevelAccessor world, LivingEntity attacker) {
		// Any non-server level returns false before combo state, cooldown or blocks are touched.
		if (!(world instanceof ServerLevel serverLevel))
			return false;

		// This runs before the slash and strike helpers, so it comes ahead of every
		// tryBreakGameplayBlock call this attack makes.
		BlockBreaker.newTick();
		boolean hasHitEntity = false;
		ResourceLocation swordTag = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "swords");

		ItemStack mainHandStack = attacker.getMainHandItem();
		Item mainHandItem = mainHandStack.getItem();
		boolean isMagatsumi = mainHandItem instanceof MagatsumiItem;
		// Because && binds tighter than ||, Magatsumi always counts as a sword, even when sheathed
		// or untagged. A tagged sword whose sheathed component is 1 falls back to the unarmed
		// path, and a missing component defaults to 0, which counts as unsheathed.
		boolean isSwordAttack = mainHandStack.is(ItemTags.create(swordTag))
				&& mainHandStack.getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0) != 1
				|| isMagatsumi;
		boolean isMurasamaAttack = mainHandItem instanceof MurasamaItem;
		boolean isFlameBone = mainHandItem instanceof FlameBoneItem;
		boolean isEnten = mainHandItem instanceof EntenItem;
		boolean isTobimune = mainHandItem instanceof TobimuneItem;
		boolean isCloudGouger = mainHandItem instanceof CloudGougerItem;
		boolean isKumeyuri = mainHandItem instanceof KumeyuriItem;
		CompoundTag nbt = attacker.getPersistentData();
		long currentTime = world.getLevelData().getGameTime();
		boolean flameBoneActive = nbt.getBoolean("flameBoneActive");
		boolean suzakuActive = nbt.getBoolean("SuzakuActive");
		int comboStep = 1;
		long lastAttackTime = nbt.getLong("lastHandToHandAttackTick");
		int maxCombo = isSwordAttack ? 5 : 4;

		// The combo continues only if this call comes within 30 game ticks of the last one. For
		// example, a previous attack at tick 100 and now tick 125 gives step = stored + 1. Past
		// maxCombo the step wraps to 1, so sword step 5 becomes 1, and an unarmed attack after a
		// stored sword step of 5 gives 6 > 4, which is also 1.
		if (currentTime < lastAttackTime + 30) {
			comboStep = nbt.getInt("comboStep") + 1;
			if (comboStep > maxCombo) comboStep = 1;
		}

		// Both keys are written before any hit test, so a missed swing still advances the combo
		// and restarts the 30-tick window.
		nbt.putInt("comboStep", comboStep);
		nbt.putLong("lastHandToHandAttackTick", currentTime);

		// Reach and padding feed the attack box below: 4.5 and 1.0 for swords, 3.5 and 0.8
		// unarmed.
		double distance = isSwordAttack ? 4.5 : 3.5;
		double size = isSwordAttack ? 1.0 : 0.8;
		Vec3 lookVec = attacker.getLookAngle();
		Vec3 startPos = attacker.getEyePosition(1.0F);

		RandomSource random = serverLevel.getRandom();
		float blockAttackPower = isSwordAttack ? 5.0F : 2.5F;
		// Float division scales power with the step. Sword step 3 gives 5 × (1 + 1.5) = 12.5, and
		// unarmed step 1 gives 2.5 × 1.5 = 3.75.
		blockAttackPower *= 1.0F + comboStep / 2.0F;

		if (isSwordAttack) {
			Vec3 baseStart = null, baseControl = null, baseEnd = null;

			// The points are in the attacker's local frame, with x to the right, y up and z
			// forward, and are mapped to world space in drawSlashWithBezierCurve. Step 1 is a
			// level right-to-left sweep, step 2 runs top to bottom, and steps 3 and 4 are mirrored
			// diagonals.
			switch (comboStep) {
				case 1 -> {
					baseStart = new Vec3(1.8, 0.2, 3.5);
					baseControl = new Vec3(0, 1.2, 4.5);
					baseEnd = new Vec3(-1.8, 0.2, 3.5);
				}
				case 2 -> {
					baseStart = new Vec3(0.2, 2.0, 3.8);
					baseControl = new Vec3(0, 0.5, 4.5);
					baseEnd = new Vec3(-0.2, -1.0, 3.8);
				}
				case 3 -> {
					baseStart = new Vec3(-1.8, 1.8, 3.5);
					baseControl = new Vec3(0, 0.5, 4.5);
					baseEnd = new Vec3(1.8, -0.8, 3.5);
				}
				case 4 -> {
					baseStart = new Vec3(1.8, 1.8, 3.5);
					baseControl = new Vec3(0, 0.5, 4.5);
					baseEnd = new Vec3(-1.8, -0.8, 3.5);
				}
				case 5 -> {
					// Step 5 first draws an extra 20-point diagonal from upper left to lower
					// right. The mirrored 25-point slash below then crosses it.
					drawRandomizedSlash(
							serverLevel,
							attacker,
							new Vec3(-1.8, 1.8, 3.5),
							new Vec3(0, 0.6, 4.8),
							new Vec3(1.8, -0.8, 3.5),
							20,
							flameBoneActive,
							isMurasamaAttack,
							random,
							blockAttackPower
					);
					baseStart = new Vec3(1.8, 1.8, 3.5);
					baseControl = new Vec3(0, 0.6, 4.8);
					baseEnd = new Vec3(-1.8, -0.8, 3.5);
				}
				// Only reached if comboStep falls outside 1 to 5.
				default -> {
					baseStart = new Vec3(1.5, 0.2, 3.5);
					baseControl = new Vec3(0, 0.8, 4.5);
					baseEnd = new Vec3(-1.5, 0.2, 3.5);
				}
			}

			if (baseStart != null) {
				drawRandomizedSlash(
						serverLevel,
						attacker,
						baseStart,
						baseControl,
						baseEnd,
						25,
						flameBoneActive,
						isMurasamaAttack,
						random,
						blockAttackPower
				);
			}
		} else {
			drawUnarmedStrikeLines(serverLevel, attacker, comboStep, flameBoneActive, blockAttackPower);
		}

		// The box is axis-aligned, running from the eye to the end of the reach and padded on
		// every axis. Looking along +x with a sword, it spans from eye.x − 1 to eye.x + 5.5 and ±1
		// on y and z. Diagonal looks therefore cover a larger volume.
		AABB attackBox = new AABB(startPos, startPos.add(lookVec.scale(distance))).inflate(size);
		// The attacker itself is excluded by the first argument. The filter keeps only living,
		// non-spectator targets that are neither allied nor faction friends and pass the occlusion
		// check, so the instanceof check inside the loop never skips anything.
		List<Entity> entitiesInArea = world.getEntities(
				attacker,
				attackBox,
				entity -> !entity.isSpectator()
						&& entity instanceof LivingEntity livingTarget
						&& !entity.isAlliedTo(attacker)
						&& !FactionManager.areFriendly(attacker, entity)
						&& CombatOcclusionHelper.canHitTarget(world, attacker, livingTarget)
		);

		// A hit is reported as soon as any entity passes the filter, whatever the damage call then
		// does.
		if (!entitiesInArea.isEmpty()) {
			hasHitEntity = true;
			double baseDamage = 0.0D;
			float finalDamage = 0.0F;
			if (isSwordAttack) {
				// Damage is computed once per swing and reused for every target in the box.
				baseDamage = resolveSwordBaseDamage(attacker, comboStep);
				finalDamage = DamageHelper.calculate(attacker, (float) baseDamage, DamageHelper.DamageType.SWORD);
			} else {
				// Unarmed steps run only from 1 to 4 because maxCombo is 4, so each reachable step
				// has a value here.
				switch (comboStep) {
					case 1 -> baseDamage = 1.0D;
					case 2 -> baseDamage = 1.5D;
					case 3 -> baseDamage = 1.5D;
					case 4 -> baseDamage = 3.0D;
				}
				finalDamage = DamageHelper.calculate(attacker, (float) baseDamage, DamageHelper.DamageType.UNARMED);
			}

			String attackId = isSwordAttack ? "npc_light_sword_combo" : "npc_light_unarmed_combo";
			// Published once per swing, before any damage, under the same id that the damage and
			// burn calls use.
			InteractionEngine.publishLivingAttackIntent(attacker, attackId, false);

			for (Entity target : entitiesInArea) {
				if (!(target instanceof LivingEntity livingTarget)) continue;
				AttackData.dealDamage(attacker, livingTarget, finalDamage, attackId, null);
				// Flame Bone, held or flagged active, takes precedence. Tobimune's ember burn
				// applies only when SuzakuActive is set and no Flame Bone condition holds.
				if (isFlameBone || flameBoneActive) {
					CombatBurningHelper.applyBurn(
							attacker,
							livingTarget,
							CombatBurningHelper.BurnTier.FLAME_BONE,
							110,
							attackId + "_flame_bone"
					);
				} else if (isTobimune && suzakuActive) {
					CombatBurningHelper.applyBurn(
							attacker,
							livingTarget,
							CombatBurningHelper.BurnTier.EMBER,
							60,
							attackId + "_suzaku"
					);
				}

				if (isSwordAttack) {
					// The sweep plays at each target's block, so several targets produce several
					// sounds.
					CombatSoundRouter.playSwordSweep(serverLevel, target.blockPosition(), 0.9F, 1.18F, SoundSource.PLAYERS);
					playSwordHitEffect(serverLevel, livingTarget, flameBoneActive);
				} else {
					// Hit particles sit at the target's mid-height: its position plus half its
					// bounding-box height.
					Vec3 hitPos = livingTarget.position().add(0, livingTarget.getBbHeight() / 2.0F, 0);
					serverLevel.sendParticles(ParticleTypes.SONIC_BOOM, hitPos.x, hitPos.y, hitPos.z, 1, 0.0, 0.0, 0.0, 0.0);
					serverLevel.sendParticles(ParticleTypes.POOF, hitPos.x, hitPos.y, hitPos.z, 25, 0.3, 0.3, 0.3, 0.1);
				}
			}
		} else {
			// On a miss, a quieter, higher-pitched sweep plays at the attacker instead.
			if (isSwordAttack) {
				CombatSoundRouter.playSwordSweep(serverLevel, attacker.blockPosition(), 0.5F, 1.5F, SoundSource.PLAYERS);
			} else {
				world.playSound(null, attacker.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.5F, 1.5F);
			}
		}

		// The cooldown is stamped 8 ticks ahead on every server-side call, hit or miss. This
		// method only writes it and never checks it.
		attacker.getPersistentData().putLong("lightAttackCooldownUntilTick", world.getLevelData().getGameTime() + 8L);
		return hasHitEntity;
	}

    /**
     * drawRandomizedSlash 方法：繪製稍微偏移隨機位置的刀光軌跡。
     */
private static void drawRandomizedSlash(
		ServerLevel level,
		LivingEntity attacker,
		Vec3 start,
		Vec3 control,
		Vec3 end,
		int count,
		boolean isFiery,
		boolean isMurasama,
		RandomSource random,
		float power
) {
		// Each coordinate of each of the three points moves by a uniform amount in [-0.25, 0.25),
		// so repeated slashes of one step never trace the same curve.
		float jitter = 0.5f;
		Vec3 startOffset = new Vec3((random.nextFloat() - 0.5f) * jitter, (random.nextFloat() - 0.5f) * jitter, (random.nextFloat() - 0.5f) * jitter);
		Vec3 controlOffset = new Vec3((random.nextFloat() - 0.5f) * jitter, (random.nextFloat() - 0.5f) * jitter, (random.nextFloat() - 0.5f) * jitter);
		Vec3 endOffset = new Vec3((random.nextFloat() - 0.5f) * jitter, (random.nextFloat() - 0.5f) * jitter, (random.nextFloat() - 0.5f) * jitter);
		drawSlashWithBezierCurve(level, attacker, start.add(startOffset), control.add(controlOffset), end.add(endOffset), count, isFiery, isMurasama, power);
	}

    /**
     * drawSlashWithBezierCurve 方法：使用二次貝茲曲線繪製刀光路徑，並處理每個點的方塊破壞與粒子渲染。
     */
private static void drawSlashWithBezierCurve(
		ServerLevel level,
		LivingEntity attacker,
		Vec3 start,
		Vec3 control,
		Vec3 end,
		int count,
		boolean isFiery,
		boolean isMurasama,
		float power
) {
		// The frame is anchored 0.2 below the eye. right is look × world-up. When looking straight
		// up or down, that cross product is near zero and normalize yields the zero vector, so
		// local x offsets then add nothing.
		Vec3 anchor = attacker.getEyePosition(0.0f).subtract(0.0, 0.2, 0.0);
		Vec3 look = attacker.getLookAngle();
		Vec3 up = new Vec3(0.0, 1.0, 0.0);
		Vec3 right = look.cross(up).normalize();
		DustParticleOptions pRed = new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 1.0f);
		Item handItem = attacker.getMainHandItem().getItem();
		boolean isFlame = handItem instanceof FlameBoneItem;
		boolean isEnten = handItem instanceof EntenItem;
		boolean isTobimune = handItem instanceof TobimuneItem;
		boolean isCloudG = handItem instanceof CloudGougerItem;
		boolean isKumeyuri = handItem instanceof KumeyuriItem;

		// The loop takes count + 1 samples, with t running from 0 to 1 inclusive, so count 25
		// places 26 points.
		for (int i = 0; i <= count; i++) {
			float t = (float) i / count;
			// This is the quadratic Bezier (1−t)²·P0 + 2(1−t)t·P1 + t²·P2, and it does not pass
			// through the control point. At t = 0.5 for step 1: x = 0.45 + 0 − 0.45 = 0, y = 0.05
			// + 0.6 + 0.05 = 0.7, z = 0.875 + 2.25 + 0.875 = 4.0.
			double x = Math.pow(1 - t, 2) * start.x + 2 * (1 - t) * t * control.x + Math.pow(t, 2) * end.x;
			double y = Math.pow(1 - t, 2) * start.y + 2 * (1 - t) * t * control.y + Math.pow(t, 2) * end.y;
			double z = Math.pow(1 - t, 2) * start.z + 2 * (1 - t) * t * control.z + Math.pow(t, 2) * end.z;
			Vec3 localPos = new Vec3(x, y, z);
			Vec3 worldPos = anchor.add(right.scale(localPos.x)).add(up.scale(localPos.y)).add(look.scale(localPos.z));

			// Blocks are tried at every sampled point, so breakage follows exactly the path the
			// particles draw.
			BlockBreaker.tryBreakGameplayBlock(level, BlockPos.containing(worldPos), attacker, false, DestructionProfile.LIGHT_SLASH, power);

			// Murasama is checked first, then the held-item types, then the isFiery flag, then the
			// default. isFiery therefore only matters when none of these items is held.
			if (isMurasama) {
				level.sendParticles(pRed, worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0);
			} else if (isFlame) {
				level.sendParticles(ParticleTypes.LAVA, worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0);
				// The modulo checks thin out the secondary particle. i % 3 fires at 0, 3, 6 and so
				// on, which is 9 of 26 points when count is 25.
				if (i % 3 == 0) level.sendParticles(ParticleTypes.FLAME, worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0.01);
			} else if (isEnten) {
				level.sendParticles(ParticleTypes.SQUID_INK, worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0);
				if (i % 4 == 0) level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0.01);
			} else if (isTobimune) {
				if (i % 3 == 0) level.sendParticles(KagurabachiCraftModParticleTypes.CROW_FEATHER.get(), worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0);
				if (i % 8 == 0) level.sendParticles(ParticleTypes.FIREWORK, worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0.01);
			} else if (isCloudG) {
				level.sendParticles(ParticleTypes.CLOUD, worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0);
				if (i % 3 == 0) level.sendParticles(ParticleTypes.SMOKE, worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0.01);
			} else if (isKumeyuri) {
				level.sendParticles(ParticleTypes.BUBBLE, worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0);
				if (i % 4 == 0) level.sendParticles(ParticleTypes.DRIPPING_WATER, worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0.01);
			} else if (isFiery) {
				level.sendParticles(ParticleTypes.FLAME, worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0.01);
				if (i % 5 == 0) level.sendParticles(ParticleTypes.LAVA, worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0);
			} else {
				level.sendParticles(ParticleTypes.END_ROD, worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0);
				if (i % 4 == 0) level.sendParticles(ParticleTypes.FIREWORK, worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0.01);
			}
		}
	}

    /**
     * playSwordHitEffect 方法：當刀劈中目標時，在目標身上生成一排斬擊粒子效果。
     */
private static void playSwordHitEffect(ServerLevel level, LivingEntity target, boolean isFiery) {
		RandomSource random = level.getRandom();
		// A random heading from 0 to 180 degrees around the vertical gives a horizontal line. Five
		// points, −0.4 to 0.4 in steps of 0.2, sit at the target's mid-height along it.
		float angle = random.nextFloat() * 180f;
		Vec3 axis = new Vec3(0, 1, 0).yRot((float) Math.toRadians(angle));

		for (int i = -2; i <= 2; i++) {
			double offset = i * 0.2;
			Vec3 p = target.position().add(0, target.getBbHeight() / 2f, 0).add(axis.scale(offset));
			level.sendParticles(isFiery ? ParticleTypes.FLAME : ParticleTypes.SWEEP_ATTACK, p.x, p.y, p.z, 1, 0, 0, 0, 0);
		}
	}

    /**
     * resolveSwordBaseDamage 方法：根據 NPC 類型（日向、操樹或一般）與連擊步數，取得對應的劍擊基礎傷害數值。
     */
    private static double resolveSwordBaseDamage(LivingEntity attacker, int comboStep) {
        double[] damageTable;
        // Hiyuki is checked before Sojo; any other attacker uses the shared combat table.
        if (attacker instanceof HiyukiEntity) {
            damageTable = HiyukiNPCConfig.LIGHT_ATTACK_SWORD_DAMAGE;
        } else if (attacker instanceof SojoEntity) {
            damageTable = SojoNPCConfig.LIGHT_ATTACK_SWORD_DAMAGE;
        } else {
            damageTable = CombatConfig.LIGHT_ATTACK_SWORD_DAMAGE;
        }

        // The step is clamped into the table. Step 5 with a 3-entry table reads index 2, and step
        // 0 reads index 0.
        int index = Math.max(0, Math.min(comboStep - 1, damageTable.length - 1));
        return damageTable[index];
    }

    /**
     * drawUnarmedStrikeLines 方法：當玩家/NPC 徒手攻擊時，繪製具隨機偏移與彎曲特性的視覺線條。
     */
    private static void drawUnarmedStrikeLines(ServerLevel level, LivingEntity attacker, int comboStep, boolean isFiery, float power) {
		// The anchor sits 0.4 below the eye, lower than the 0.2 used for sword slashes.
		Vec3 anchor = attacker.getEyePosition(0.0f).subtract(0.0, 0.4, 0.0);
		Vec3 look = attacker.getLookAngle();
		Vec3 up = new Vec3(0.0, 1.0, 0.0);
		Vec3 right = look.cross(up).normalize();
		RandomSource random = level.getRandom();

		// Odd steps start 1.2 to the left (right scaled by −1) and even steps start on the right,
		// so unarmed blows alternate sides.
		int side = (comboStep % 2 == 0) ? 1 : -1;
		Vec3 start = anchor.add(right.scale(1.2 * side));
		// Unlike sword slashes, these points are already in world space. The control point is 1.5
		// ahead with random offsets of up to ±0.75 sideways and ±0.75 vertically, and the line
		// ends 3.0 straight ahead.
		Vec3 control = anchor.add(look.scale(1.5)).add(right.scale((random.nextFloat() - 0.5) * 1.5 * side)).add(0, (random.nextFloat() - 0.5) * 1.5, 0);
		Vec3 end = anchor.add(look.scale(3.0));
		Item handItem = attacker.getMainHandItem().getItem();
		boolean isFlame = handItem instanceof FlameBoneItem;
		boolean isEnten = handItem instanceof EntenItem;
		boolean isTobimune = handItem instanceof TobimuneItem;
		boolean isCloudG = handItem instanceof CloudGougerItem;
		boolean isKumeyuri = handItem instanceof KumeyuriItem;

		// The count is fixed at 16 samples, t = 0, 1/15 and so on up to 1, each tried for block
		// breaking before its particle.
		for (int step = 0; step <= 15; step++) {
			float t = step / 15f;
			double x = Math.pow(1 - t, 2) * start.x + 2 * (1 - t) * t * control.x + Math.pow(t, 2) * end.x;
			double y = Math.pow(1 - t, 2) * start.y + 2 * (1 - t) * t * control.y + Math.pow(t, 2) * end.y;
			double z = Math.pow(1 - t, 2) * start.z + 2 * (1 - t) * t * control.z + Math.pow(t, 2) * end.z;

			BlockBreaker.tryBreakGameplayBlock(level, BlockPos.containing(x, y, z), attacker, false, DestructionProfile.LIGHT_SLASH, power);

			if (isFlame) {
				level.sendParticles(ParticleTypes.LAVA, x, y, z, 1, 0, 0, 0, 0);
			} else if (isEnten) {
				level.sendParticles(ParticleTypes.SQUID_INK, x, y, z, 1, 0, 0, 0, 0);
			} else if (isTobimune) {
				if (step % 3 == 0) level.sendParticles(KagurabachiCraftModParticleTypes.CROW_FEATHER.get(), x, y, z, 1, 0, 0, 0, 0);
			} else if (isCloudG) {
				level.sendParticles(ParticleTypes.CLOUD, x, y, z, 1, 0, 0, 0, 0);
			} else if (isKumeyuri) {
				level.sendParticles(ParticleTypes.BUBBLE, x, y, z, 1, 0, 0, 0, 0);
			} else {
				// isFiery only picks flame over end rod when none of the special items is held.
				level.sendParticles(isFiery ? ParticleTypes.FLAME : ParticleTypes.END_ROD, x, y, z, 1, 0, 0, 0, 0);
			}
		}
	}
}
