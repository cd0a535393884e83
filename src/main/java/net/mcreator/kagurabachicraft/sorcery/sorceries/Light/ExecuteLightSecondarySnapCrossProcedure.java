/*
 * Performs the snap strike of the Light secondary: it places two thin hard-light bars crossed at
 * the target, deals sorcery damage to the target and sends flash particles at the cross centre.
 * The bars are static constructs whose sizes and tick count come from the CROSS_* constants.
 * Nothing happens off a ServerLevel or for a null or dead target.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Light;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.entity.sorcery.HardLightConstructEntity;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class ExecuteLightSecondarySnapCrossProcedure {
	private static final float CROSS_WIDTH = 0.16F;
	private static final float CROSS_HEIGHT = 0.16F;
	private static final float CROSS_LENGTH = 3.0F;
	private static final int CROSS_VISUAL_TICKS = 7;

	private ExecuteLightSecondarySnapCrossProcedure() {}

	public static void execute(Player player, LivingEntity target) {
		if (!(player.level() instanceof ServerLevel level) || target == null || !target.isAlive()) return;

		Vec3 playerCenter = player.getBoundingBox().getCenter();
		Vec3 targetCenter = target.getBoundingBox().getCenter();
		Vec3 baseDirection = targetCenter.subtract(playerCenter).normalize();
		// Player and target centres that nearly coincide would give a zero vector, so the look
		// direction is used then.
		if (baseDirection.lengthSqr() <= 1.0E-6D) baseDirection = player.getLookAngle().normalize();

		// The cross centre sits 0.45 blocks past the target's centre, on the far side from the
		// player.
		Vec3 crossCenter = targetCenter.add(baseDirection.scale(0.45D));
		// One bar is turned +28° in yaw and tilted up by 0.22, the other −28° and tilted down, so
		// together they form an X through the cross centre.
		spawnCrossBar(level, player, crossCenter, rotateYaw(baseDirection, 28.0D).add(0.0D, 0.22D, 0.0D).normalize());
		spawnCrossBar(level, player, crossCenter, rotateYaw(baseDirection, -28.0D).add(0.0D, -0.22D, 0.0D).normalize());

		// Base damage is 7.5, passed through DamageHelper with the SORCERY type before it is
		// applied.
		float damage = DamageHelper.calculate(player, 7.5D, DamageHelper.DamageType.SORCERY);
		AttackData.dealDamage(player, target, damage, "light_secondary_snap_cross", null);

		level.sendParticles(ParticleTypes.FLASH, crossCenter.x, crossCenter.y, crossCenter.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
		level.sendParticles(ParticleTypes.END_ROD, crossCenter.x, crossCenter.y, crossCenter.z, 12, 0.25D, 0.25D, 0.25D, 0.02D);
	}

	private static void spawnCrossBar(ServerLevel level, Player owner, Vec3 center, Vec3 direction) {
		// Same radians-to-Minecraft-angle conversion as in
		// ExecuteLightSecondaryProcedure.movePlayer, so each bar lines up with its direction
		// vector.
		float yaw = (float) (Math.atan2(direction.z, direction.x) * 57.2957763671875) - 90.0F;
		float pitch = (float) (-Math.atan2(direction.y, Math.sqrt(direction.x * direction.x + direction.z * direction.z)) * 57.2957763671875);

		HardLightConstructEntity slash = HardLightConstructEntity.createStaticBar(level, owner, center,
				CROSS_WIDTH, CROSS_HEIGHT, CROSS_LENGTH, yaw, pitch, CROSS_VISUAL_TICKS, (byte) 1, false);
		level.addFreshEntity(slash);
	}

	private static Vec3 rotateYaw(Vec3 direction, double degrees) {
		double radians = Math.toRadians(degrees);
		double cos = Math.cos(radians);
		double sin = Math.sin(radians);
		// Rotates within the XZ plane and keeps Y as it is. For example, (1,0,0) turned by 90°
		// gives (0,0,1).
		return new Vec3(direction.x * cos - direction.z * sin, direction.y, direction.x * sin + direction.z * cos);
	}
}
