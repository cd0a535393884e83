/*
 * Performs a server-side lightning strike in front of a player. It plays the strike animation and
 * a thunder sound, then picks up to four nearby living, non-allied targets inside a forward arc
 * and damages each one, applies an impact reaction and spawns particles on it. Candidates are
 * first narrowed by a box stretched along the look direction, then kept only if they pass an arc
 * test against the nearest point of their bounding box, then sorted nearest first. A block breach
 * is then tried along the same direction, and a flash and thunder burst at the bolt origin close
 * the strike.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.LightningMenace;

import java.util.Comparator;
import java.util.List;

import net.mcreator.kagurabachicraft.combat.attacks.HeavyDashPathHelper;
import net.mcreator.kagurabachicraft.combat.audio.CombatSoundRouter;
import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionExecutionResult;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionRuntimeManager;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ExecuteLightningMenacePrimaryProcedure {
	private ExecuteLightningMenacePrimaryProcedure() {
	}

	public static void execute(Player player) {
		// Client copies return here, so damage and block breaking run once on the server, where
		// the ServerLevel cast is valid.
		if (player == null || player.level().isClientSide())
			return;
		ServerLevel level = (ServerLevel) player.level();
		Vec3 eyes = player.getEyePosition();
		Vec3 rawLook = player.getLookAngle();
		// Fall back to the rotation-derived direction when the look vector is degenerate
		Vec3 look = (rawLook.lengthSqr() <= 1.0E-6D ? Vec3.directionFromRotation(player.getXRot(), player.getYRot()) : rawLook).normalize();
		double radius = 8.0D;
		PlayerAnimationUtils.playAnimation(player, "lightning_menace_strike", true);
		PlayerAnimationUtils.requestCancelAfterTicks(player, 7);
		CombatSoundRouter.playThunderImpact(level, player.blockPosition(), 0.8F, 1.35F, SoundSource.PLAYERS);

		// With radius 8 this gives 1.76, above the 1.1 floor, so the box grows 1.76 sideways and
		// 2.2 vertically around the segment from the eyes to 8 blocks ahead.
		double lateralInflate = Math.max(1.1D, radius * 0.22D);
		AABB area = new AABB(eyes, eyes.add(look.scale(radius)))
				.inflate(lateralInflate, 2.20D, lateralInflate);
		// Sorting uses distance from the player's position, not the eyes, and the limit keeps the
		// four closest survivors of the arc test.
		List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, area,
				target -> target != player && target.isAlive() && !player.isAlliedTo(target)).stream()
				.filter(target -> isInsideFrontArc(player, eyes, look, target, radius))
				.sorted(Comparator.comparingDouble(player::distanceToSqr))
				.limit(4L)
				.toList();

		float damage = DamageHelper.calculate(player, 6.0D);
		// One context tag is built once and shared by every hit in the loop.
		CompoundTag attackContext = new CompoundTag();
		attackContext.putDouble("stability_multiplier", 1.55D);
		for (LivingEntity target : targets) {
			AttackData.dealDamage(player, target, damage, "lightning_menace_primary", attackContext);
			ReactionRuntimeManager.applyImpactCollision(target, 3.60F, player);
			level.sendParticles(KagurabachiCraftModParticleTypes.THUNDER.get(),
					target.getX(), target.getY() + target.getBbHeight() * 0.50D, target.getZ(), 14,
					0.25D, 0.25D, 0.25D, 0.03D);
		}

		// Targets were already chosen, so blocks broken here cannot change who was hit.
		tryPrimaryBreach(level, player, eyes, look);
		Vec3 boltOrigin = eyes.add(look.scale(1.20D));
		level.sendParticles(ParticleTypes.FLASH, boltOrigin.x, boltOrigin.y, boltOrigin.z, 1, 0.0D,
				0.0D, 0.0D, 0.0D);
		level.sendParticles(KagurabachiCraftModParticleTypes.THUNDER.get(),
				boltOrigin.x, boltOrigin.y, boltOrigin.z, 12, 0.35D, 0.20D, 0.35D, 0.03D);
	}

	private static void tryPrimaryBreach(ServerLevel level, Player player, Vec3 eyes, Vec3 look) {
		Vec3 breachOrigin = eyes.add(look.scale(1.20D));
		DestructionExecutionResult result = HeavyDashPathHelper.applyOffensiveDashBreach(
				level,
				player,
				breachOrigin,
				look,
				8.0D,
				2.80D,
				36);
		// Returning when nothing broke means the cloud and the second thunder sound only mark a
		// breach that actually happened.
		if (result.brokenCount() <= 0) {
			return;
		}
		level.sendParticles(ParticleTypes.CLOUD, breachOrigin.x, breachOrigin.y, breachOrigin.z, 9,
				0.25D, 0.18D, 0.25D, 0.02D);
		CombatSoundRouter.playThunderImpact(level, BlockPos.containing(breachOrigin), 0.65F, 1.32F, SoundSource.PLAYERS);
	}

	/**
	 * Distance is measured to the nearest point of the target's box, so a large mob counts once
	 * its edge is within range.
	 */
	private static boolean isInsideFrontArc(Player player, Vec3 eyes, Vec3 look, LivingEntity target, double radius) {
		Vec3 closest = closestPointOnBox(target.getBoundingBox(), eyes);
		Vec3 toTarget = closest.subtract(eyes);
		double distance = toTarget.length();
		// A distance of 0.01 or less means the eyes are inside or touching the box; rejecting it
		// also avoids normalizing a near-zero vector.
		if (distance <= 0.01D || distance > radius) {
			return false;
		}
		double rawFacingDot = look.dot(toTarget.normalize());
		// Very close targets pass with a lenient facing test, which accepts targets nearly beside
		// the player.
		if (distance <= 2.35D && rawFacingDot > -0.15D) {
			return true;
		}
		double forward = look.dot(toTarget);
		if (forward <= 0.08D) {
			return false;
		}
		double dot = forward / distance;
		// A cosine of 0.42 is roughly a 65 degree half-angle; for example, a target 5 blocks away
		// at cosine 0.5 behind a wall passes here but fails the final test.
		if (dot < 0.42D) {
			return false;
		}
		// The clamp leaves 0.62 unchanged, so a target without line of sight needs a cosine of at
		// least 0.62.
		return distance < 1.35D || player.hasLineOfSight(target)
				|| dot >= Mth.clamp(0.62D, 0.0D, 0.98D);
	}

	/**
	 * Clamping each axis into the box gives its nearest point, and a point already inside the box
	 * is returned as is.
	 */
	private static Vec3 closestPointOnBox(AABB bounds, Vec3 point) {
		return new Vec3(
				Mth.clamp(point.x, bounds.minX, bounds.maxX),
				Mth.clamp(point.y, bounds.minY, bounds.maxY),
				Mth.clamp(point.z, bounds.minZ, bounds.maxZ));
	}
}
