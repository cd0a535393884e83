/*
 * Performs an unarmed heavy attack chosen by the attacker's "selectedDirectionalAttack" persistent
 * string. "down" is a ground slam: it damages and launches living non-allied entities around the
 * block under the attacker, then spawns a radial falling-block effect. Any other value is a
 * forward blast that damages and knocks back entities in a box along the look direction, then
 * spawns a directed falling-block effect. Both branches scale base damage through DamageHelper and
 * credit the hit to the attacker, as a player or as a mob.
 */
package net.mcreator.kagurabachicraft.procedures;

import java.util.List;

import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.util.EffectUtils;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class ExecuteUnarmedHeavyAttackProcedure {

	public static void execute(LevelAccessor world, LivingEntity attacker) {
		world.getRandom();
		Vec3 lookVec = attacker.getLookAngle();
		Vec3 startPos = attacker.getEyePosition(1.0F);

		// A missing key reads as an empty string, which falls through to the forward branch and
		// the "punch_both" animation.
		String selectedAttack = attacker.getPersistentData().getString("selectedDirectionalAttack");

		if ("down".equals(selectedAttack)) {
			playAnimation(world, attacker, "punch_overhead", true);
			BlockPos impactPos = attacker.blockPosition().below();
			if (world instanceof ServerLevel _level)
				_level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, impactPos.getX() + 0.5, impactPos.getY() + 1, impactPos.getZ() + 0.5, 2, 0, 0, 0, 0);
			world.playSound(null, impactPos, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.5F, 1.0F);

			int groundSlamRadius = 5;
			// The single-block box around impactPos grows to 11 wide, 7 tall and 11 deep.
			AABB groundSlamBox = new AABB(impactPos).inflate(groundSlamRadius, 3.0, groundSlamRadius);
			// Passing attacker as the excluded entity keeps the attacker from hitting itself;
			// spectators, non-living entities and allies are filtered out.
			List<Entity> entitiesToSlam = world.getEntities(attacker, groundSlamBox, e -> !e.isSpectator() && e instanceof LivingEntity && !e.isAlliedTo(attacker));
			if (!entitiesToSlam.isEmpty()) {
				// Damage is worked out only when there is a target; the base is 6 here and 5 for
				// the forward blast.
				float finalDamage = DamageHelper.calculate(attacker, 6.0, DamageHelper.DamageType.UNARMED);
				DamageSource damageSource = attacker instanceof Player p ? attacker.level().damageSources().playerAttack(p) : attacker.level().damageSources().mobAttack(attacker);
				for (Entity target : entitiesToSlam) {
					target.hurt(damageSource, finalDamage);
					target.push(0, 0.8, 0);
				}
			}
			// מעבירים את attacker כפרמטר אחרון
			EffectUtils.createFallingBlockEffect(world, Vec3.atCenterOf(impactPos), groundSlamRadius, 0.7, 1.0, 2.0f, 40, attacker);

		} else {
			// "left" maps to kick_left and "right" to kick_right; every other value, including an
			// empty string, plays punch_both.
			String animation = "left".equals(selectedAttack) ? "kick_left" : "right".equals(selectedAttack) ? "kick_right" : "punch_both";
			playAnimation(world, attacker, animation, true);

			double distance = 4.0;
			// The blast centre sits 2 blocks ahead of the eyes, half the 4-block reach.
			Vec3 centerOfExplosion = startPos.add(lookVec.scale(distance / 2.0));

			if (world instanceof ServerLevel _level)
				_level.sendParticles(ParticleTypes.SONIC_BOOM, centerOfExplosion.x, centerOfExplosion.y, centerOfExplosion.z, 1, 0, 0, 0, 0);
			world.playSound(null, BlockPos.containing(centerOfExplosion), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 1.0F, 1.2F);

			// The box spans from the eyes to 4 blocks along the look vector, then extends 1.2 on
			// every side.
			AABB attackBox = new AABB(startPos, startPos.add(lookVec.scale(distance))).inflate(1.2);
			List<Entity> entitiesInArea = world.getEntities(attacker, attackBox, e -> !e.isSpectator() && e instanceof LivingEntity && !e.isAlliedTo(attacker));
			if (!entitiesInArea.isEmpty()) {
				float finalDamage = DamageHelper.calculate(attacker, 5.0, DamageHelper.DamageType.UNARMED);
				DamageSource damageSource = attacker instanceof Player p ? attacker.level().damageSources().playerAttack(p) : attacker.level().damageSources().mobAttack(attacker);
				for (Entity target : entitiesInArea) {
					target.hurt(damageSource, finalDamage);
					// Knockback adds 1.5 × look plus 0.4 upward. Looking straight along +X adds
					// (1.5, 0.4, 0) to the target's velocity.
					target.setDeltaMovement(target.getDeltaMovement().add(lookVec.scale(1.5).add(0, 0.4, 0)));
					// Marks the velocity change so the server sends it to clients.
					target.hurtMarked = true;
				}
			}

			EffectUtils.createDirectedFallingBlockEffect(world, centerOfExplosion, lookVec, 3.0, 1.4, 0.7, 0.4, 1.5f, 40, attacker);
		}
	}

	/**
	 * Animations apply only to players. On the client the animation is set directly; on the server
	 * it is broadcast to every player in the dimension.
	 */
	private static void playAnimation(LevelAccessor world, LivingEntity entity, String animation, boolean isHeavy) {
		if (entity instanceof Player player) {
			if (world.isClientSide()) {
				SetupAnimationsHandler.setAnimationClientside(player, animation, true);
			} else if (world instanceof ServerLevel serverLevel) {
				PacketDistributor.sendToPlayersInDimension(serverLevel, new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage(animation, player.getId(), true));
			}
		}
	}
}
