package net.mcreator.kagurabachicraft.sorcery.sorceries.Tobimune;

import java.util.List;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.damage.PowerModifierEngine;
import net.mcreator.kagurabachicraft.combat.effects.CombatBurningHelper;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ExecuteTobimunePrimaryProcedure {
	/**
	 * Returns the spot the primary would move the player to. It returns the origin for a null
	 * player, so callers must not treat that as a real target.
	 */
	public static Vec3 computePreviewTargetPos(Player player) {
		if (player == null)
			return Vec3.ZERO;
		Vec3 preview = computeDefaultTargetPos(player);
		return findEntityTargetOrDefault(player, preview);
	}

	public static void execute(Player player) {
		if (player == null || player.level().isClientSide()) {
			return;
		}
		CompoundTag nbt = player.getPersistentData();
		// The target is computed again here, so a separate preview may differ if entities moved in
		// between.
		Vec3 finalTargetPos = computePreviewTargetPos(player);

		if (player instanceof ServerPlayer sp) {
			// Moves the player through the connection so the client snaps to the target, then
			// resets fall distance so the jump cannot deal fall damage.
			sp.connection.teleport(finalTargetPos.x, finalTargetPos.y, finalTargetPos.z, player.getYRot(), player.getXRot());
			player.fallDistance = 0;
		}

		if (player.level() instanceof ServerLevel level) {
			boolean isSuzaku = nbt.getBoolean(SorceryNbtKeys.TOBIMUNE_SUZAKU_ACTIVE);
			level.sendParticles(KagurabachiCraftModParticleTypes.CROW_FEATHER.get(), finalTargetPos.x, finalTargetPos.y + 1, finalTargetPos.z, 20, 0.5, 1.0, 0.5, 0.2);
			if (isSuzaku) {
				level.sendParticles(TobimuneBlackFlamesRuntime.resolveFlameParticle(player), finalTargetPos.x, finalTargetPos.y + 1, finalTargetPos.z, 10, 0.5, 1.0, 0.5, 0.1);
			}
			level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0F, 1.5F);
		}

		// Timed power modifier at 2.0 lasting one game tick from now.
		PowerModifierEngine.setTimedModifier(player, "tobimune_primary", 2.0F, 1L, player.level().getGameTime());

		// Damage nearby entities
		AABB attackArea = new AABB(finalTargetPos, finalTargetPos).inflate(2.5);
		// Hit box is a 5x5x5 cube centred on the landing point, covering 2.5 blocks each way.
		List<Entity> targets = player.level().getEntities(player, attackArea, entity -> entity instanceof LivingEntity && entity.isAttackable());
		boolean isSuzaku = nbt.getBoolean(SorceryNbtKeys.TOBIMUNE_SUZAKU_ACTIVE);
		float suzakuMultiplier = TobimuneBlackFlamesRuntime.getSuzakuDamageMultiplier(player);
		float baseDamage = 4.0F;
		// Example: with Suzaku active and a multiplier of 1.5, damage is 4 * 1.5 = 6 before
		// DamageHelper scales it.
		float damage = isSuzaku ? baseDamage * suzakuMultiplier : baseDamage;
		float finalDamage = DamageHelper.calculate(player, damage, DamageHelper.DamageType.SORCERY);
		// Allies heal half the unscaled Suzaku damage, e.g. 4 * 0.5 * 1.5 = 3. Without Suzaku they
		// heal 0.
		float allyHeal = isSuzaku ? baseDamage * 0.5F * suzakuMultiplier : 0.0F;
		CombatBurningHelper.BurnTier burnTier = TobimuneBlackFlamesRuntime.isEnhancedSuzaku(player) ? CombatBurningHelper.BurnTier.FLAME_BONE : CombatBurningHelper.BurnTier.EMBER;
		// With Suzaku, allies are healed and everyone else except the caster is damaged and set
		// burning for one second. Without Suzaku, allies and the caster are skipped and nothing
		// burns.
		for (Entity target : targets) {
			if (isSuzaku) {
				if (target instanceof LivingEntity livingTarget && TobimuneSorcery.isSuzakuAlly(player, livingTarget)) {
					if (allyHeal > 0.0F) {
						livingTarget.heal(allyHeal);
					}
				} else if (!target.is(player)) {
					AttackData.dealDamage(player, target, finalDamage, "Tobimune_primary", null);
					if (target instanceof LivingEntity livingTarget) {
						CombatBurningHelper.applyBurn(player, livingTarget, burnTier, CombatBurningHelper.durationFromSeconds(burnTier, 1), "Tobimune_primary_suzaku");
					}
				}
			} else if (!(target instanceof LivingEntity livingTarget) || (!target.is(player) && !TobimuneSorcery.isSuzakuAlly(player, livingTarget))) {
				AttackData.dealDamage(player, target, finalDamage, "Tobimune_primary", null);
			}
		}

		// Play primary technique animation
		PlayerAnimationUtils.playAnimation(player, "sword_to_right", false);
	}

	/**
	 * Spot just off the face where the look ray meets the first collidable block within 32
	 * blocks, so the player's hitbox stays clear of it. Fluids are ignored.
	 */
	private static Vec3 computeDefaultTargetPos(Player player) {
		Vec3 eyePos = player.getEyePosition();
		Vec3 lookVec = player.getLookAngle();
		double maxDistance = 32.0;

		// Raytrace to find block target
		HitResult hit = player.level().clip(new ClipContext(eyePos, eyePos.add(lookVec.scale(maxDistance)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
		if (hit.getType() == HitResult.Type.BLOCK && hit instanceof BlockHitResult blockHit) {
			Direction face = blockHit.getDirection();
			Vec3 loc = blockHit.getLocation();
			if (face == Direction.DOWN) {
				return loc.subtract(0, player.getBbHeight(), 0);
			}
			double halfWidth = player.getBbWidth() * 0.5;
			return loc.add(face.getStepX() * halfWidth, 0, face.getStepZ() * halfWidth);
		}
		if (hit.getType() != HitResult.Type.MISS) {
			return hit.getLocation();
		}
		// If no block hit, return max range position
		return player.position().add(lookVec.scale(maxDistance));
	}

	/**
	 * Chooses the nearest living entity inside a narrow cone around the look direction that has
	 * clear line of sight. The result stands 2 blocks short of it on the caster's side. Otherwise
	 * it returns defaultPos.
	 */
	private static Vec3 findEntityTargetOrDefault(Player player, Vec3 defaultPos) {
		Vec3 eyePos = player.getEyePosition();
		Vec3 lookVec = player.getLookAngle();
		double maxDistance = 32.0;
		LivingEntity closestTarget = null;
		double closestDistance = maxDistance;
		// Scan for entities in the player's look direction
		AABB searchBox = new AABB(eyePos, eyePos).inflate(maxDistance);
		List<LivingEntity> nearbyEntities = player.level().getEntitiesOfClass(LivingEntity.class, searchBox, entity -> entity != player && entity.isAlive() && entity.isAttackable());
		for (LivingEntity entity : nearbyEntities) {
			Vec3 entityCenter = entity.getBoundingBox().getCenter();
			Vec3 dirToEntity = entityCenter.subtract(eyePos);
			double distance = dirToEntity.length();
			if (distance > maxDistance)
				continue;
			// Check if entity is within camera view cone
			Vec3 normalizedDir = dirToEntity.normalize();
			double dotProduct = lookVec.dot(normalizedDir);
			// Only consider entities that are close to the look direction (narrow cone)
			if (dotProduct > 0.98 && distance < closestDistance) {
				// Check for obstacles between player and entity
				HitResult hitResult = player
						.level().clip(new ClipContext(eyePos, entityCenter, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
				// Check if there are players blocking the path between player and target
				boolean hasPlayerObstacle = false;
				AABB pathBox = new AABB(eyePos, entityCenter).inflate(0.5);
				List<Player> playersInPath = player.level().getEntitiesOfClass(Player.class, pathBox, p -> p != player && p.isAlive());
				for (Player obstaclePlayer : playersInPath) {
					Vec3 obstacleCenter = obstaclePlayer.getBoundingBox().getCenter();
					Vec3 dirToObstacle = obstacleCenter.subtract(eyePos);
					double obstacleDistance = dirToObstacle.length();
					// Only players closer than the target and within about 18 degrees of its
					// direction (dot > 0.95) block it.
					if (obstacleDistance < distance) {
						// Check if obstacle is in the same general direction
						Vec3 normalizedDirToTarget = dirToEntity.normalize();
						Vec3 normalizedDirToObstacle = dirToObstacle.normalize();
						double obstacleDot = normalizedDirToTarget.dot(normalizedDirToObstacle);
						if (obstacleDot > 0.95) {
							hasPlayerObstacle = true;
							break;
						}
					}
				}
				// Only target if no obstacles (blocks or players) and entity is clearly visible
				if (!hasPlayerObstacle && (hitResult.getType() == HitResult.Type.MISS || hitResult.getLocation().distanceTo(entityCenter) < 1.0)) {
					closestTarget = entity;
					closestDistance = distance;
				}
			}
		}
		// If we found a valid entity target, visually indicate it
		if (closestTarget != null) {
			// Visual indicator at entity position (visible to all players)
			if (player.level() instanceof ServerLevel level) {
				Vec3 entityCenter = closestTarget.getBoundingBox().getCenter();
				// These particles are sent on every call, including each preview.
				level.sendParticles(KagurabachiCraftModParticleTypes.CROW_FEATHER.get(), entityCenter.x, entityCenter.y, entityCenter.z, 5, 0.3, 0.5, 0.3, 0.1);
			}
			// Calculate position on the side of the entity facing the player
			Vec3 targetCenter = closestTarget.getBoundingBox().getCenter();
			Vec3 directionToTarget = targetCenter.subtract(eyePos).normalize();
			// Position the player 2 blocks short of the target
			return targetCenter.subtract(directionToTarget.scale(2.0));
		}
		// No valid entity target, use default behavior
		return defaultPos;
	}
}
