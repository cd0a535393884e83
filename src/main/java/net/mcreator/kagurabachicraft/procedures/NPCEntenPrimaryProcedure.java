package net.mcreator.kagurabachicraft.procedures;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 
 * ENTEN NPC - PRIMARY ATTACK (Kagura's Loyal Fang, Shadow Cilian's Jaws) - TARGETED CRESCENT SLASHES
 * 
 * This attack performs a forward-flying, piercing energy slash.
 * It simulates a long, animated shark jaw opening and closing as it travels forward.
 * It uses a sine wave to create the particle pattern.
 * 
 */
public class NPCEntenPrimaryProcedure {
	/**
	 * Runs only on the server, and only when both entities are present. It steps a slash head from
	 * in front of the attacker toward the target, drawing a trailing wave behind it and damaging
	 * each living non-ally once.
	 */
	public static void execute(LivingEntity attacker, LivingEntity target) {
		if (attacker == null || target == null || attacker.level().isClientSide())
			return;

		LevelAccessor world = attacker.level();
		if (!(world instanceof ServerLevel serverLevel))
			return;

		// The random source is the server level's own. It sets the slash length to between 20 and
		// 25 blocks and picks the tilt of the wave plane.
		RandomSource random = serverLevel.getRandom();

		// --- 1. Parameters Setup ---
		double slashDistance = 20.0 + random.nextDouble() * 5.0;
		double slashLength = 5.0; // How long the particle trail is
		double slashWidth = 1.2; // The amplitude of the sine wave
		double step = 0.5; // Particle density

		// --- 2. Vector Setup ---
		Vec3 directionVec = new Vec3(target.getX() - attacker.getX(), target.getEyeY() - attacker.getEyeY(), target.getZ() - attacker.getZ()).normalize();
		// The slash starts 1.5 blocks ahead of the eyes, so the first hitbox is centred out in
		// front of the attacker.
		Vec3 startPos = attacker.getEyePosition().add(directionVec.scale(1.5));

		// Create a vector for the "width" of the wave, perpendicular to the look
		// vector
		double randomAngle = random.nextDouble() * 2 * Math.PI;
		// This is the horizontal perpendicular to the aim. If the target sits straight above or
		// below, x and z are both zero and normalize yields a zero vector, which flattens the
		// wave.
		Vec3 horizontalVec = new Vec3(-directionVec.z, 0, directionVec.x).normalize();
		Vec3 upVec = directionVec.cross(horizontalVec).normalize();
		// A random angle turns the wave plane about the aim axis. At an angle of 0 the wave is
		// horizontal, and at π/2 it is vertical.
		Vec3 slashPlaneVec = horizontalVec.scale(Math.cos(randomAngle)).add(upVec.scale(Math.sin(randomAngle)));

		// --- 3. Damage Calculation ---
		float damage = DamageHelper.calculate(attacker, 8.0, DamageHelper.DamageType.SORCERY);
		// Each entity is damaged at most once per slash, even though the 2-block hitboxes overlap
		// every 0.5 block. The list lookup is linear, which is acceptable for a few targets.
		List<Entity> alreadyHit = new ArrayList<>();

		// --- 4. Create & Animate Particle Wave and Handle Collision ---
		for (double i = 0; i < slashDistance; i += step) {
			// With a 0.5 step over 20 to 25 blocks, the head advances 40 to 50 times. Each step
			// draws 10 trail points, so one slash sends about 400 to 500 particle packets.
			Vec3 headPos = startPos.add(directionVec.scale(i));

			// --- Draw the wave segment ---
			for (double j = 0; j < slashLength; j += step) {
				// Position along the trail from the head
				Vec3 currentSegmentPos = headPos.subtract(directionVec.scale(j));

				// Calculate the sine wave oscillation
				double wave = Math.sin((i + j) * 1.5) * slashWidth; // The * 1.5 controls the "tightness" of the wave

				Vec3 particlePos = currentSegmentPos.add(slashPlaneVec.scale(wave));

				serverLevel.sendParticles(ParticleTypes.SQUID_INK, particlePos.x, particlePos.y, particlePos.z, 2, 0.05, 0.05, 0.05, 0.0);
			}

			// --- Collision Check at the head of each step ---
			AABB currentHitbox = new AABB(headPos, headPos).inflate(2.0, 2.0, 2.0);
			// The hitbox is a 4-block cube around the head. Allies, the attacker itself and
			// anything already hit are filtered out before any damage is dealt.
			List<Entity> targets = world.getEntities(attacker, currentHitbox, e -> e instanceof LivingEntity && !e.is(attacker) && !alreadyHit.contains(e) && !attacker.isAlliedTo(e));

			for (Entity hitTarget : targets) {
				AttackData.dealDamage(attacker, hitTarget, damage, "enten_primary", null);
				alreadyHit.add(hitTarget);
			}
		}
	}
}
