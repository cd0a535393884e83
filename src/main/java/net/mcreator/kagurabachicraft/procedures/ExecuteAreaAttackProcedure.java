/*
 * Runs one step of a light melee combo for any living attacker and returns whether any target was
 * found. It first moves the combo step kept in persistent data forward, then sends a left or right
 * animation to every player in the dimension. Next it draws a particle trail along quadratic
 * Bezier curves, and each sample point also tries to break a block. It then hurts every living,
 * non-allied entity in a box along the look direction and sets an 8-tick cooldown. Sword slashes
 * are jittered in drawRandomizedSlash and mapped from local (right, up, forward) space in
 * drawSlashWithBezierCurve. Punches use drawUnarmedStrikeLines.
 */
package net.mcreator.kagurabachicraft.procedures;

import java.util.List;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.util.BlockBreaker;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class ExecuteAreaAttackProcedure {

	public static boolean execute(LevelAccessor world, LivingEntity attacker) {
		// Off the server this returns false without touching the combo state or the cooldown.
		if (!(world instanceof ServerLevel sl)) return false;
		// This is called once per attack, before any tryBreakBlock call made by the trail helpers.
		BlockBreaker.newTick();
		boolean hasCollided = false;
		ResourceLocation SWORDS_TAG = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "swords");
		// The sword path needs the item to be in the "swords" tag and the sheathed component not
		// to be 1. A missing component reads as 0, which counts as drawn.
		boolean isHoldingSword = attacker.getMainHandItem().is(ItemTags.create(SWORDS_TAG)) && attacker.getMainHandItem().getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0) != 1;
		CompoundTag nbt = attacker.getPersistentData();
		long currentTime = world.getLevelData().getGameTime();
		boolean flameBoneActive = nbt.getBoolean("flameBoneActive");
		int newStep = 1;
		long lastAttackTime = nbt.getLong("lastHandToHandAttackTick");
		int maxCombo = isHoldingSword ? 5 : 4;
		// The combo carries on only within 30 ticks of the last attack. If the last attack was at
		// tick 100, an attack at tick 125 moves the step on, and one at tick 130 starts again at
		// 1. After maxCombo it wraps, so a sword goes 5→1 and a fist goes 4→1.
		if (currentTime < lastAttackTime + 30) {
			newStep = nbt.getInt("comboStep") + 1;
			if (newStep > maxCombo) newStep = 1;
		}
		nbt.putInt("comboStep", newStep);
		nbt.putLong("lastHandToHandAttackTick", currentTime);
		if (attacker instanceof Player p) {
			String anim;
			// Odd steps swing or punch to the left, even steps to the right.
			if (isHoldingSword) { anim = (newStep % 2 != 0) ? "sword_to_left" : "sword_to_right"; }
			else { anim = (newStep % 2 != 0) ? "punch_left" : "punch_right"; }
			PacketDistributor.sendToPlayersInDimension(sl, new SetupAnimationsProcedure.KagurabachiCraftModAnimationMessage(anim, p.getId(), true));
		}
		double attackRange = isHoldingSword ? 4.5 : 3.5;
		double aabbInflateSize = isHoldingSword ? 1.0 : 0.8;

		// --- Gambar jejak tebasan/pukulan ---
		Vec3 lookVec = attacker.getLookAngle();
		Vec3 startPos = attacker.getEyePosition(1.0F);
		RandomSource random = sl.getRandom();

		// Kekuatan serangan terhadap blok, naik sesuai langkah combo
		float attackPowerForBlocks = (isHoldingSword ? 5.0F : 2.5F) * (1.0F + newStep / 2.0F);

		if (isHoldingSword) {
			Vec3 p0 = null, p1 = null, p2 = null;
			// The control points are local offsets: x along the attacker's right, y up, z forward.
			// Step 5 draws two crossing slashes, first top-left to bottom-right with 20 samples,
			// then the mirror with 25.
			switch (newStep) {
				case 1: p0 = new Vec3(1.8, 0.2, 3.5); p1 = new Vec3(0.0, 1.2, 4.5); p2 = new Vec3(-1.8, 0.2, 3.5); break;
				case 2: p0 = new Vec3(0.2, 2.0, 3.8); p1 = new Vec3(0.0, 0.5, 4.5); p2 = new Vec3(-0.2, -1.0, 3.8); break;
				case 3: p0 = new Vec3(-1.8, 1.8, 3.5); p1 = new Vec3(0.0, 0.5, 4.5); p2 = new Vec3(1.8, -0.8, 3.5); break;
				case 4: p0 = new Vec3(1.8, 1.8, 3.5); p1 = new Vec3(0.0, 0.5, 4.5); p2 = new Vec3(-1.8, -0.8, 3.5); break;
				case 5:
					Vec3 s1 = new Vec3(-1.8, 1.8, 3.5); Vec3 c1 = new Vec3(0.0, 0.6, 4.8); Vec3 e1 = new Vec3(1.8, -0.8, 3.5);
					drawRandomizedSlash(sl, attacker, s1, c1, e1, 20, flameBoneActive, random, attackPowerForBlocks); // Teruskan power
					p0 = new Vec3(1.8, 1.8, 3.5); p1 = new Vec3(0.0, 0.6, 4.8); p2 = new Vec3(-1.8, -0.8, 3.5);
					break;
				default: p0 = new Vec3(1.5, 0.2, 3.5); p1 = new Vec3(0.0, 0.8, 4.5); p2 = new Vec3(-1.5, 0.2, 3.5); break;
			}
			if (p0 != null) {
				drawRandomizedSlash(sl, attacker, p0, p1, p2, 25, flameBoneActive, random, attackPowerForBlocks); // Teruskan power
			}
		} else {
			drawUnarmedStrikeLines(sl, attacker, newStep, flameBoneActive, attackPowerForBlocks); // Teruskan power
		}

		// The box runs from the eyes to attackRange ahead (4.5 with a sword, 3.5 without) and is
		// then padded on every side by 1.0 or 0.8. It is axis-aligned, so a diagonal look gives a
		// wider box.
		AABB area = new AABB(startPos, startPos.add(lookVec.scale(attackRange))).inflate(aabbInflateSize);
		// The attacker itself is excluded by the first argument. Spectators, non-living entities
		// and allies are filtered out.
		List<Entity> targets = world.getEntities(attacker, area, e -> !e.isSpectator() && e instanceof LivingEntity && !e.isAlliedTo(attacker));

		if (!targets.isEmpty()) {
			hasCollided = true;
			// Damage is worked out once and the same amount is dealt to every target. A step with
			// no listed case leaves the base at 0.
			double baseDamage = 0;
			float finalDamage = 0;
			if (isHoldingSword) {
				switch (newStep) {
					case 1: baseDamage = 1.5; break;
					case 2: baseDamage = 1.5; break;
					case 3: baseDamage = 2; break;
					case 4: baseDamage = 2.5; break;
					case 5: baseDamage = 4; break;
				}
				finalDamage = DamageHelper.calculate(attacker, (float)baseDamage, DamageHelper.DamageType.SWORD);
			} else {
				switch (newStep) {
					case 1: baseDamage = 1.0; break;
					case 2: baseDamage = 1.5; break;
					case 3: baseDamage = 1.5; break;
					case 4: baseDamage = 3.0; break;
				}
				finalDamage = DamageHelper.calculate(attacker, (float) baseDamage, DamageHelper.DamageType.UNARMED);
			}

			if (attacker instanceof Player p) {
				String formattedDamage = String.format("%.1f", finalDamage);
				// The § codes show the step in bold and the damage in red. The true flag sends it
				// to the action bar.
				Component hudMessage = Component.literal("Combo: \u00a7l" + newStep + "\u00a7r | Damage: \u00a7c" + formattedDamage);
				p.displayClientMessage(hudMessage, true);
			}

			if (world instanceof Level level) {
				// Player attacks use playerAttack, so damage is credited to the player, while mobs
				// use mobAttack.
				DamageSource source = attacker instanceof Player attackingPlayer ? level.damageSources().playerAttack(attackingPlayer) : level.damageSources().mobAttack(attacker);
				for (Entity target : targets) {
					if (target instanceof LivingEntity living) {
						living.hurt(source, finalDamage);
						if (flameBoneActive) {
							living.igniteForSeconds(5.0f);
						}
						if (attacker instanceof Player p) {
							p.getPersistentData().putString("lastAttackType", "Light"); // Set tipe serangan
						}
						if (isHoldingSword) {
							// Knockback follows the horizontal look direction, scaled 0.1 for a
							// sword and 0.2 for a fist, with a fixed 0.1 lift.
							living.push(lookVec.x * 0.1, 0.1, lookVec.z * 0.1);
							world.playSound(null, target.blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1, 1.2f);
							playSwordHitEffect(sl, living, flameBoneActive);
						} else {
							living.push(lookVec.x * 0.2, 0.1, lookVec.z * 0.2);
							world.playSound(null, target.blockPosition(), SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.PLAYERS, 1f, 1.0f);
							Vec3 hitPos = living.position().add(0, living.getBbHeight() / 2, 0);
							sl.sendParticles(ParticleTypes.SONIC_BOOM, hitPos.x, hitPos.y, hitPos.z, 1, 0, 0, 0, 0);
							sl.sendParticles(ParticleTypes.POOF, hitPos.x, hitPos.y, hitPos.z, 25, 0.3, 0.3, 0.3, 0.1);
						}
					}
				}
			}
		} else {
			// A miss plays a quieter, higher sweep at the attacker instead.
			world.playSound(null, attacker.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.5f, 1.5f);
		}

		// --- Atur cooldown serangan ringan (8 tick) ---
		attacker.getPersistentData().putLong("lightAttackCooldownUntilTick", world.getLevelData().getGameTime() + 8);

		return hasCollided;
	}

	private static void drawRandomizedSlash(ServerLevel sl, LivingEntity attacker, Vec3 bp0, Vec3 bp1, Vec3 bp2, int distance, boolean fire, RandomSource random, float attackPower) {
		float randomFactor = 0.5f;
		// Each component is shifted by a value in [-0.25, 0.25), so no two slashes trace exactly
		// the same curve.
		Vec3 random0 = new Vec3((random.nextFloat() - 0.5f) * randomFactor, (random.nextFloat() - 0.5f) * randomFactor, (random.nextFloat() - 0.5f) * randomFactor);
		Vec3 random1 = new Vec3((random.nextFloat() - 0.5f) * randomFactor, (random.nextFloat() - 0.5f) * randomFactor, (random.nextFloat() - 0.5f) * randomFactor);
		Vec3 random2 = new Vec3((random.nextFloat() - 0.5f) * randomFactor, (random.nextFloat() - 0.5f) * randomFactor, (random.nextFloat() - 0.5f) * randomFactor);
		Vec3 finalP0 = bp0.add(random0);
		Vec3 finalP1 = bp1.add(random1);
		Vec3 finalP2 = bp2.add(random2);
		drawSlashWithBezierCurve(sl, attacker, finalP0, finalP1, finalP2, distance, fire, attackPower); // Teruskan power
	}

	private static void drawSlashWithBezierCurve(ServerLevel sl, LivingEntity attacker, Vec3 p0, Vec3 p1, Vec3 p2, int distance, boolean fire, float attackPower) {
		// Partial tick 0 is used and the origin sits 0.2 below the eyes.
		Vec3 start = attacker.getEyePosition(0.0F).subtract(0, 0.2, 0);
		Vec3 lookVec = attacker.getLookAngle();
		Vec3 upVec = new Vec3(0, 1, 0);
		// Up is world up, not camera up, so local y is always vertical while local z follows
		// pitch. Looking straight up or down makes the cross product zero, so the right offsets
		// add nothing.
		Vec3 rightVec = lookVec.cross(upVec).normalize();
		for (int i = 0; i <= distance; i++) {
			// There are distance+1 samples, t going from 0 to 1. At t=0.5 in sword case 1 (before
			// jitter), x=0.25*1.8+0+0.25*(-1.8)=0, y=0.05+0.6+0.05=0.7 and z=0.875+2.25+0.875=4.0.
			float t = (float)i / distance;
			double x = Math.pow(1 - t, 2) * p0.x + 2 * (1 - t) * t * p1.x + Math.pow(t, 2) * p2.x;
			double y = Math.pow(1 - t, 2) * p0.y + 2 * (1 - t) * t * p1.y + Math.pow(t, 2) * p2.y;
			double z = Math.pow(1 - t, 2) * p0.z + 2 * (1 - t) * t * p1.z + Math.pow(t, 2) * p2.z;
			Vec3 currentPointInLocalSpace = new Vec3(x, y, z);
			Vec3 currentPointInWorldSpace = start.add(rightVec.scale(currentPointInLocalSpace.x)).add(upVec.scale(currentPointInLocalSpace.y)).add(lookVec.scale(currentPointInLocalSpace.z));
			// Every sample tries to break the block containing it, so the whole arc can cut
			// terrain.
			BlockBreaker.tryBreakBlock(sl, BlockPos.containing(currentPointInWorldSpace), attackPower); // Teruskan power
			if (fire) {
				sl.sendParticles(ParticleTypes.FLAME, currentPointInWorldSpace.x, currentPointInWorldSpace.y, currentPointInWorldSpace.z, 1, 0, 0, 0, 0.01);
				// Lava is added on every fifth sample. Without fire, a firework spark is added on
				// every fourth.
				if (i % 5 == 0) {
					sl.sendParticles(ParticleTypes.LAVA, currentPointInWorldSpace.x, currentPointInWorldSpace.y, currentPointInWorldSpace.z, 1, 0, 0, 0, 0);
				}
			} else {
				sl.sendParticles(ParticleTypes.END_ROD, currentPointInWorldSpace.x, currentPointInWorldSpace.y, currentPointInWorldSpace.z, 1, 0, 0, 0, 0);
				if (i % 4 == 0) {
					sl.sendParticles(ParticleTypes.FIREWORK, currentPointInWorldSpace.x, currentPointInWorldSpace.y, currentPointInWorldSpace.z, 1, 0, 0, 0, 0.01);
				}
			}
		}
	}

	private static void playSwordHitEffect(ServerLevel sl, LivingEntity target, boolean fire) {
		RandomSource random = sl.getRandom();
		float arcAngle = random.nextFloat() * 180.0f;
		Vec3 center = target.position().add(0, target.getBbHeight() / 2.0, 0);
		Vec3 direction = new Vec3(0, 1, 0).yRot((float) Math.toRadians(arcAngle));
		// Five particles are placed at offsets -0.4, -0.2, 0, 0.2 and 0.4 along direction through
		// the target's mid-height.
		for (int i = -2; i <= 2; i++) {
			double distance = i * 0.2;
			Vec3 particlePos = center.add(direction.scale(distance));
			sl.sendParticles(fire ? ParticleTypes.FLAME : ParticleTypes.SWEEP_ATTACK, particlePos.x, particlePos.y, particlePos.z, 1, 0, 0, 0, 0);
		}
	}

	private static void drawUnarmedStrikeLines(ServerLevel sl, LivingEntity attacker, int comboStep, boolean fire, float attackPower) {
		Vec3 start = attacker.getEyePosition(0.0F).subtract(0, 0.4, 0);
		Vec3 lookVec = attacker.getLookAngle();
		Vec3 upVec = new Vec3(0, 1, 0);
		Vec3 rightVec = lookVec.cross(upVec).normalize();
		RandomSource random = sl.getRandom();
		// Even steps start 1.2 blocks to the right and odd steps 1.2 to the left, matching the
		// punch_right/punch_left animation choice.
		int handDirection = (comboStep % 2 == 0) ? 1 : -1;
		Vec3 p0 = start.add(rightVec.scale(1.2 * handDirection));
		// The middle control point is 1.5 ahead, shifted at random by up to ±0.75 sideways and
		// ±0.75 vertically, so each punch bends differently.
		Vec3 p1 = start.add(lookVec.scale(1.5)).add(rightVec.scale((random.nextFloat() - 0.5) * 1.5 * handDirection)).add(0, (random.nextFloat() - 0.5) * 1.5, 0);
		Vec3 p2 = start.add(lookVec.scale(3.0));
		// There are 16 samples, ending 3 blocks straight ahead at p2. These points are already in
		// world space, unlike the local-space sword curves.
		for (int i = 0; i <= 15; i++) {
			float t = (float)i / 15;
			double x = Math.pow(1 - t, 2) * p0.x + 2 * (1 - t) * t * p1.x + Math.pow(t, 2) * p2.x;
			double y = Math.pow(1 - t, 2) * p0.y + 2 * (1 - t) * t * p1.y + Math.pow(t, 2) * p2.y;
			double z = Math.pow(1 - t, 2) * p0.z + 2 * (1 - t) * t * p1.z + Math.pow(t, 2) * p2.z;
			BlockBreaker.tryBreakBlock(sl, BlockPos.containing(x, y, z), attackPower);
			sl.sendParticles(fire ? ParticleTypes.FLAME : ParticleTypes.END_ROD, x, y, z, 1, 0, 0, 0, 0);
		}
	}
}
