/*
 * Runs the primary storehouse ability on the server, choosing a branch by whether
 * StorehouseContext reports the caster inside the storehouse. Outside, it scans a box swept 9
 * blocks along the view, keeps living non-allied entities that pass a cone and line-of-sight test,
 * and damages the nearest five through AttackData with a stability multiplier parameter before
 * drawing a particle trail. Inside, it hands the attack to
 * StorehouseMatterRuntime.eruptShelfSpears and passes whether the auction window is active. Both
 * branches start an animation and ask for it to be cancelled a few ticks later.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Storehouse;

import java.util.Comparator;
import java.util.List;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ExecuteStorehousePrimaryProcedure {
	private ExecuteStorehousePrimaryProcedure() {
	}

	public static void execute(Player player) {
		// Non-server players and client-side calls return at once, so damage, particles and sounds
		// below only ever run on the server level.
		if (!(player instanceof ServerPlayer serverPlayer) || player.level().isClientSide()) {
			return;
		}

		if (StorehouseContext.isInsideStorehouse(serverPlayer)) {
			executeInside(serverPlayer);
		} else {
			executeOutside(serverPlayer);
		}
	}

	private static void executeOutside(ServerPlayer player) {
		ServerLevel level = player.serverLevel();
		Vec3 eye = player.getEyePosition();
		Vec3 look = player.getLookAngle();
		// A near-zero look vector gives no usable direction, so the direction is rebuilt from
		// pitch and yaw instead.
		if (look.lengthSqr() <= 1.0E-6) {
			look = Vec3.directionFromRotation(player.getXRot(), player.getYRot());
		}
		Vec3 direction = look.normalize();
		double range = 9.0;
		PlayerAnimationUtils.playAnimation(player, "storehouse_transport", true);
		PlayerAnimationUtils.requestCancelAfterTicks(player, 8);

		float damage = DamageHelper.calculate(player, 7.5);
		CompoundTag params = new CompoundTag();
		params.putDouble("stability_multiplier", 1.15);

		// The caster's hitbox is swept 9 blocks along the view and padded by 1.7 on every side;
		// this is only a broad pass, and isInFrontArc does the real filtering.
		AABB search = player.getBoundingBox().expandTowards(direction.scale(range)).inflate(1.7);
		// Survivors are sorted by squared distance from the player and capped at five, so with
		// seven valid targets the two farthest are not hit.
		List<LivingEntity> targets = level.getEntitiesOfClass(
				LivingEntity.class,
				search,
				entity -> entity != player && entity.isAlive() && !player.isAlliedTo(entity)
		).stream().filter(target -> isInFrontArc(player, eye, direction, target, range))
				.sorted(Comparator.comparingDouble(player::distanceToSqr))
				.limit(5L)
				.toList();

		for (LivingEntity target : targets) {
			AttackData.dealDamage(player, target, damage, "storehouse_hidden_arsenal", params);
			Vec3 c = target.getBoundingBox().getCenter();
			level.sendParticles(ParticleTypes.SWEEP_ATTACK, c.x, c.y, c.z, 1, 0.0, 0.0, 0.0, 0.0);
			level.sendParticles(ParticleTypes.CRIT, c.x, c.y, c.z, 8, 0.2, 0.24, 0.2, 0.02);
		}

		for (int i = 0; i < 4; i++) {
			// Trail points sit 1.0, 2.6, 4.2 and 5.8 blocks ahead of the eyes (1.0 + i * 1.6),
			// covering most of the 9-block range.
			Vec3 point = eye.add(direction.scale(1.0 + i * 1.6));
			level.sendParticles(ParticleTypes.SQUID_INK, point.x, point.y - 0.25, point.z, 4, 0.12, 0.08, 0.12, 0.0);
			level.sendParticles(ParticleTypes.CRIT, point.x, point.y - 0.1, point.z, 3, 0.06, 0.06, 0.06, 0.0);
		}

		level.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_RIPTIDE_2.value(),
				SoundSource.PLAYERS, 0.6f, 1.55f);
	}

	private static void executeInside(ServerPlayer player) {
		ServerLevel level = player.serverLevel();
		// The auction state is read at the current game tick; it changes both the spear eruption
		// and the sound pitch (0.9 empowered, 0.75 otherwise).
		boolean empowered = StorehouseCombatHelper.isAuctionActive(player, level.getGameTime());
		StorehouseMatterRuntime.eruptShelfSpears(player, 12.0, 4, 8.5f, empowered);
		PlayerAnimationUtils.playAnimation(player, "storehouse_subspace_toggle", true);
		PlayerAnimationUtils.requestCancelAfterTicks(player, 8);
		level.playSound(null, player.blockPosition(), SoundEvents.END_PORTAL_FRAME_FILL,
				SoundSource.PLAYERS, 0.7f, empowered ? 0.9f : 0.75f);
	}

	/**
	 * Distance is measured from the eyes to the target's box centre, and anything within 0.01 or
	 * beyond range is rejected. A dot of at least 0.78 keeps targets within about 39 degrees of
	 * the view (acos 0.78 ≈ 38.7°), and line of sight is only skipped for targets closer than 1.4
	 * blocks.
	 */
	private static boolean isInFrontArc(Player player, Vec3 eye, Vec3 direction, LivingEntity target, double range) {
		Vec3 targetCenter = target.getBoundingBox().getCenter();
		Vec3 toTarget = targetCenter.subtract(eye);
		double distance = toTarget.length();
		if (distance <= 0.01 || distance > range) {
			return false;
		}

		double dot = direction.dot(toTarget.normalize());
		return dot >= 0.78 && (distance < 1.4 || player.hasLineOfSight(target));
	}
}
