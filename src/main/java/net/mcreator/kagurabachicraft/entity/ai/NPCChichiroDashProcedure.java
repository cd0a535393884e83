/*
 * Launches an entity toward its target in a single server-side velocity burst. It aims at the
 * target's mid-height, sets velocity through ActorMovementRuntime, and then plays soul-fire and
 * smoke particles and a sword-sweep sound at the entity's position. It keeps no state between
 * calls. Any ongoing movement afterward is left to the physics and movement runtime.
 */
package net.mcreator.kagurabachicraft.entity.ai;

import net.mcreator.kagurabachicraft.combat.audio.CombatSoundRouter;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Chichiro's Dash ability
 *
 * Soul flame speed burst
 * Dashes toward the target
 */
public class NPCChichiroDashProcedure {
	private static final double DASH_SPEED = 1.6D;
	private static final double DASH_DISTANCE = 10.0D;

	public static void execute(LivingEntity npc, LivingEntity target) {
		if (npc == null || target == null || npc.level().isClientSide())
			return;
		if (!(npc.level() instanceof ServerLevel level))
			return;

		Vec3 npcPos = npc.position();
		// The aim point is lifted to half the target's height while the origin is the NPC's feet,
		// which gives the direction a slight upward tilt against level ground.
		Vec3 targetPos = target.position().add(0, target.getBbHeight() / 2.0F, 0);
		Vec3 direction = targetPos.subtract(npcPos).normalize();

		// Limit dash distance
		double distanceToTarget = npcPos.distanceTo(targetPos);
		if (distanceToTarget > DASH_DISTANCE) {
			// Scaling the unit vector shrinks it for far targets. At 20 blocks it becomes length
			// 0.5, so the horizontal speed drops to half of DASH_SPEED.
			direction = direction.scale(DASH_DISTANCE / distanceToTarget);
		}

		// Apply dash velocity
		Vec3 dashVelocity = new Vec3(direction.x * DASH_SPEED, Math.max(0.1D, direction.y * 0.5D), direction.z * DASH_SPEED);
		// The vertical term is halved and floored at 0.1, so even a downward aim gives a small
		// lift. If the two positions coincide, normalize gives a zero vector and the result is (0,
		// 0.1, 0).
		ActorMovementRuntime.setVelocity(npc, dashVelocity);
		// Setting hurtMarked makes the server send the changed velocity to clients on the next
		// update.
		npc.hurtMarked = true;

		// Visual effects
		level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, npc.getX(), npc.getY(0.5D), npc.getZ(), 15, 0.3D, 0.3D, 0.3D, 0.1D);
		level.sendParticles(ParticleTypes.SMOKE, npc.getX(), npc.getY(0.5D), npc.getZ(), 10, 0.2D, 0.2D, 0.2D, 0.05D);

		// Sound effect
		CombatSoundRouter.playSwordSweep(level, npc.blockPosition(), 0.7F, 1.5F, SoundSource.HOSTILE);
	}
}
