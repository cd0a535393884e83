/*
 * Resolves a heavy sword attack into one of three moves by comparing the attacker's current pitch
 * with the pitch stored in persistent data when the attack began. A large pitch change picks an
 * upward or downward vertical slash. Otherwise, a grounded attacker who is sprinting or inside a
 * dash window gets a forward dash, and anything else gets a slash in a random direction. Each move
 * plays an animation and a sound, damages living, non-allied, non-spectator entities in a box
 * built from the look vector, and records "Heavy" under lastAttackType when a player hits
 * something.
 */
package net.mcreator.kagurabachicraft.procedures;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.util.EffectUtils;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class ExecuteSwordHeavyAttackProcedure {
	// --- 変数たち ---
	private static final String LAST_ATTACK_TYPE_TAG = "lastAttackType";

	/**
	 * Minecraft pitch is negative when looking up, so a drop in pitch means the swing went upward.
	 * For example, a start of 10 and an end of -30 gives a change of -40, which is below -35 and
	 * picks the upward slash. A missing start key reads as 0.
	 */
	public static void execute(LevelAccessor world, LivingEntity attacker) {
		float initialPitch = attacker.getPersistentData().getFloat("heavyAttackInitialPitch");
		float finalPitch = attacker.getXRot();
		float pitchChange = finalPitch - initialPitch;
		final float VERTICAL_SWING_THRESHOLD = 35.0f;

		// The stored start pitch is consumed here, so a later call without a freshly stored value
		// reads 0 instead of this stale angle.
		attacker.getPersistentData().remove("heavyAttackInitialPitch");

		if (pitchChange < -VERTICAL_SWING_THRESHOLD) {
			performVerticalSlash(world, attacker, true);
		} else if (pitchChange > VERTICAL_SWING_THRESHOLD) {
			performVerticalSlash(world, attacker, false);
		} else {
			long currentTime = world.getLevelData().getGameTime();
			// isDashingUntilTick reads 0 when absent, which keeps the window closed for any
			// positive game time.
			boolean isDashing = (attacker instanceof Player p && p.isSprinting()) || (currentTime < attacker.getPersistentData().getLong("isDashingUntilTick"));

			if (isDashing && attacker.onGround()) {
				performDashAttack(world, attacker);
			} else {
				performRandomSlash(world, attacker);
			}
		}
	}

	// アニメーション再生用ヘルパーメソッド
	private static void playAnimation(LevelAccessor world, Entity entity, String animation) {
		// Only players are animated. On the client the animation is set directly; on the server it
		// is sent to every player in the dimension, which relies on a non-client LevelAccessor
		// being a ServerLevel.
		if (entity instanceof Player player) {
			if (world.isClientSide()) {
				SetupAnimationsHandler.setAnimationClientside(player, animation, true);
			} else {
				PacketDistributor.sendToPlayersInDimension((ServerLevel) world, new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage(animation, player.getId(), true), new CustomPacketPayload[0]);
			}
		}
	}

	// 上方/下方へのスラッシュ
	private static void performVerticalSlash(LevelAccessor world, LivingEntity attacker, boolean isUpward) {
		playAnimation(world, attacker, isUpward ? "sword_up" : "sword_overhead");

		final double slashRange = 6.0;
		final double slashHeight = 3.5;
		final double slashWidth = 1.5;
		double baseDamage = 7.0;

		Vec3 lookVec = attacker.getLookAngle();
		Vec3 startPos = attacker.getEyePosition(1.0f);
		Vec3 upVec = new Vec3(0, 1, 0);
		// rightVec is horizontal and perpendicular to the look. Looking straight up or down makes
		// the cross product near zero, which normalizes to a zero vector, so the width terms then
		// add nothing.
		Vec3 rightVec = lookVec.cross(upVec).normalize();
		ResourceLocation breakableTag = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "breakable_by_impact");

		world.playSound(null, BlockPos.containing(attacker.position()), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1.0F, 0.9F);

		// The box runs from the eye up by 3.5 for an upward slash, or down by 3.5 for a downward
		// one, to 6 blocks along the look. With the eye at y=65 looking level upward, y spans 65
		// to 68.5. Because the box is axis-aligned, a diagonal look widens it beyond 1.5 blocks.
		Vec3 boxCorner1 = startPos.add(rightVec.scale(-slashWidth / 2)).add(0, isUpward ? 0 : -slashHeight, 0);
		Vec3 boxCorner2 = startPos.add(lookVec.scale(slashRange)).add(rightVec.scale(slashWidth / 2)).add(0, isUpward ? slashHeight : 0, 0);
		AABB verticalHitBox = new AABB(boxCorner1, boxCorner2);

		List<Entity> entitiesInSlash = world.getEntities(attacker, verticalHitBox, e -> !e.isSpectator() && e instanceof LivingEntity && !e.isAlliedTo(attacker));
		if (!entitiesInSlash.isEmpty()) {
			float finalDamage = (float) DamageHelper.calculate(attacker, baseDamage, DamageHelper.DamageType.SWORD);
			DamageSource damageSource = attacker instanceof Player p ? attacker.level().damageSources().playerAttack(p) : attacker.level().damageSources().mobAttack(attacker);
			for (Entity target : entitiesInSlash) {
				target.hurt(damageSource, finalDamage);
				if (isUpward) {
					// Only vertical speed is overwritten: 0.9 launches upward and -0.6 slams down,
					// while horizontal motion is kept. hurtMarked then flags the new velocity to
					// be sent to clients.
					target.setDeltaMovement(target.getDeltaMovement().x, 0.9, target.getDeltaMovement().z);
				} else {
					target.setDeltaMovement(target.getDeltaMovement().x, -0.6, target.getDeltaMovement().z);
				}
				target.hurtMarked = true;

				if (attacker instanceof Player player) {
					player.getPersistentData().putString(LAST_ATTACK_TYPE_TAG, "Heavy");
				}
			}
		}

		Set<BlockPos> blocksToBreak = new HashSet<>();
		// Every block position in the hit box is tested. immutable() is needed because the stream
		// reuses one mutable position, and the Set drops duplicates.
		BlockPos.betweenClosedStream(verticalHitBox).forEach(pos -> {
			if (world.getBlockState(pos).is(BlockTags.create(breakableTag))) {
				blocksToBreak.add(pos.immutable());
			}
		});

		// The look's horizontal part is tilted by a vertical 1 or -1 before normalizing. The
		// debris is thrown upward for the upward slash and downward for the downward one.
		Vec3 attackDirection = isUpward ? new Vec3(lookVec.x, 1, lookVec.z).normalize() : new Vec3(lookVec.x, -1, lookVec.z).normalize();
		double force = isUpward ? 0.8 : 1.2;
		double lift = isUpward ? 1.0 : -0.2;
		double spread = 0.8;

		for (BlockPos pos : blocksToBreak) {
			EffectUtils.createDirectedFallingBlockEffect(world, Vec3.atCenterOf(pos), attackDirection, slashWidth, force, spread, lift, 1.5f, 40, attacker);
		}
	}

	// ダッシュ攻撃
	private static void performDashAttack(LevelAccessor world, LivingEntity attacker) {
		playAnimation(world, attacker, "dash");

		final double effectDashDistance = 22.0;
		Vec3 lookVec = attacker.getLookAngle();
		Vec3 startPos = attacker.getEyePosition(1.0f);
		ResourceLocation breakableTag = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "breakable_by_impact");

		world.playSound(null, BlockPos.containing(attacker.position()), SoundEvents.TRIDENT_RIPTIDE_3.value(), SoundSource.PLAYERS, 1.5F, 0.7F);
		// Replaces the attacker's velocity with 2.2 blocks per tick along the look, and hurtMarked
		// pushes it to the client.
		attacker.setDeltaMovement(lookVec.scale(2.2));
		attacker.hurtMarked = true;

		Set<BlockPos> blocksToBreak = new HashSet<>();
		// Particles are emitted only when the level is a ServerLevel, sampling the 22-block path
		// every 0.4 blocks, which gives about 55 points.
		if (world instanceof ServerLevel serverLevel) {
			for (double i = 0; i < effectDashDistance; i += 0.4) {
				Vec3 pathPoint = startPos.add(lookVec.scale(i));
				serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK, pathPoint.x, pathPoint.y, pathPoint.z, 2, 0.2, 0.2, 0.2, 0.0);
				serverLevel.sendParticles(ParticleTypes.SONIC_BOOM, pathPoint.x, pathPoint.y, pathPoint.z, 1, 0.0, 0.0, 0.0, 0.0);

				BlockPos.betweenClosedStream(BlockPos.containing(pathPoint).offset(-1, -1, -1), BlockPos.containing(pathPoint).offset(1, 1, 1)).forEach(blockPos -> {
					if (world.getBlockState(blockPos).is(BlockTags.create(breakableTag))) {
						blocksToBreak.add(blockPos.immutable());
					}
				});
			}
		}

		// A single falling-block effect is launched from the attacker's feet along the look.
		EffectUtils.createDirectedFallingBlockEffect(world, attacker.position(), lookVec, 3.0, 2.2, 0.6, 0.3, 2.0f, 40, attacker);
		// The box spans the whole 22-block path, grown by 2 blocks on every side; only targets
		// within 2 blocks of the dash line are hit.
		Vec3 dashEnd = startPos.add(lookVec.scale(effectDashDistance));
		AABB dashHitBox = new AABB(startPos, dashEnd).inflate(2.0);

		// contains(startPos) also counts targets whose grown box already surrounds the eye, in
		// addition to those whose grown box the start-to-end segment crosses.
		List<Entity> entitiesInDash = world.getEntities(attacker, dashHitBox, e -> !e.isSpectator() && e instanceof LivingEntity && !e.isAlliedTo(attacker) && (e.getBoundingBox().inflate(2.0).contains(startPos) || e.getBoundingBox().inflate(2.0).clip(startPos, dashEnd).isPresent()));
		if (!entitiesInDash.isEmpty()) {
			float finalDamage = (float) DamageHelper.calculate(attacker, 10.0, DamageHelper.DamageType.SWORD);
			DamageSource damageSource = attacker instanceof Player p ? attacker.level().damageSources().playerAttack(p) : attacker.level().damageSources().mobAttack(attacker);
			for (Entity target : entitiesInDash) {
				target.hurt(damageSource, finalDamage);
				// Overwrites each target's velocity: 1.2 times the look's horizontal part, plus
				// 0.4 upward.
				target.setDeltaMovement(lookVec.x * 1.2, 0.4, lookVec.z * 1.2);
				target.hurtMarked = true;

				if (attacker instanceof Player player) {
					player.getPersistentData().putString(LAST_ATTACK_TYPE_TAG, "Heavy");
				}
			}
		}
	}

	// 通常のスラッシュ攻撃
	private static void performRandomSlash(LevelAccessor world, LivingEntity attacker) {
		playAnimation(world, attacker, "sword_overhead");

		RandomSource random = world.getRandom();
		Vec3 lookVec = attacker.getLookAngle();
		Vec3 startPos = attacker.getEyePosition(1.0f);
		ResourceLocation breakableTag = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "breakable_by_impact");

		world.playSound(null, BlockPos.containing(attacker.position()), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1.0F, 0.7F);

		// 0 is a horizontal sweep, 1 is vertical, 2 rises to the right, and 3 rises to the left.
		int slashType = random.nextInt(4);
		double slashRange = 8.0;
		double slashWidth = 3.0;
		Vec3 slashDirection;
		Vec3 upVec = new Vec3(0, 1, 0);
		Vec3 rightVec = lookVec.cross(upVec).normalize();

		switch (slashType) {
		case 0:
			slashDirection = rightVec;
			break;
		case 1:
			slashDirection = upVec;
			break;
		case 2:
			slashDirection = rightVec.add(upVec).normalize();
			break;
		default:
			slashDirection = rightVec.scale(-1).add(upVec).normalize();
			break;
		}

		Set<BlockPos> blocksToBreak = new HashSet<>();
		// Samples a grid across the slash: i runs from -1.5 to 1.3 in 0.4 steps (8 values) and j
		// from 0 toward 8 in 0.4 steps (about 20). Each point is checked for a breakable block,
		// and about one point in three gets a sweep particle, half of those also a crit.
		for (double i = -slashWidth / 2; i <= slashWidth / 2; i += 0.4) {
			for (double j = 0; j < slashRange; j += 0.4) {
				Vec3 particlePos = startPos.add(lookVec.scale(j)).add(slashDirection.scale(i));
				if (world.getBlockState(BlockPos.containing(particlePos)).is(BlockTags.create(breakableTag))) {
					blocksToBreak.add(BlockPos.containing(particlePos).immutable());
				}
				if (world instanceof ServerLevel serverLevel && random.nextInt(3) == 0) {
					serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK, particlePos.x, particlePos.y, particlePos.z, 1, 0, 0, 0.0, 0.0);
					if (random.nextInt(2) == 0) {
						serverLevel.sendParticles(ParticleTypes.CRIT, particlePos.x, particlePos.y, particlePos.z, 1, 0.2, 0.2, 0.2, 0.01);
					}
				}
			}
		}

		for (BlockPos pos : blocksToBreak) {
			// Debris from every collected block is thrown along the look direction.
			EffectUtils.createDirectedFallingBlockEffect(world, Vec3.atCenterOf(pos), lookVec, 2.0, 0.7, 1.4, 0.6, 1.0f, 40, attacker);
		}

		// The box spans from 1.5 blocks back along the slash direction at the eye to 8 blocks
		// along the look plus 1.5 along the slash. For the vertical type with a level look, y
		// spans from eye minus 1.5 to eye plus 1.5.
		AABB slashHitBox = new AABB(startPos.add(slashDirection.scale(-slashWidth / 2)), startPos.add(lookVec.scale(slashRange)).add(slashDirection.scale(slashWidth / 2)));
		List<Entity> entitiesInSlash = world.getEntities(attacker, slashHitBox, e -> !e.isSpectator() && e instanceof LivingEntity && !e.isAlliedTo(attacker));
		if (!entitiesInSlash.isEmpty()) {
			float finalDamage = (float) DamageHelper.calculate(attacker, 6.0, DamageHelper.DamageType.SWORD);

			// Here the tag is written once before the damage loop, not once per target.
			if (attacker instanceof Player player) {
				player.getPersistentData().putString(LAST_ATTACK_TYPE_TAG, "Heavy");
			}

			DamageSource damageSource = attacker instanceof Player p ? attacker.level().damageSources().playerAttack(p) : attacker.level().damageSources().mobAttack(attacker);
			for (Entity target : entitiesInSlash) {
				target.hurt(damageSource, finalDamage);
				// push adds to the target's current velocity instead of replacing it.
				target.push(lookVec.x * 0.6, 0.4, lookVec.z * 0.6);
			}
		}
	}
}
