/*
 * Launches the NPC toward the middle of the target's body by setting its velocity through
 * ActorMovementRuntime, then sends a puff and thunder burst and a sweep sound at the starting
 * point.
 */
package net.mcreator.kagurabachicraft.entity.npc.sojo;

import net.mcreator.kagurabachicraft.combat.audio.CombatSoundRouter;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * NPC ability procedure for Sojo quick dash/blink
 * Quickly dashes toward target, creating electric discharge
 */
public class NPCSojoDashProcedure {

	private static final double DASH_SPEED = 1.8;
	private static final double DASH_DISTANCE = 8.0;

	public static void execute(LivingEntity npc, LivingEntity target) {
		if (npc == null || target == null || npc.level().isClientSide())
			return;

		if (!(npc.level() instanceof ServerLevel serverLevel))
			return;

		Vec3 npcPos = npc.position();
		Vec3 targetPos = target.position().add(0, target.getBbHeight() / 2, 0);
		Vec3 direction = targetPos.subtract(npcPos).normalize();

		// Limit dash distance
		double distance = npcPos.distanceTo(targetPos);
		// Beyond 8 blocks the unit direction is shrunk rather than lengthened, so a farther target
		// gives a slower dash. At 16 blocks, horizontal speed drops from 1.8 to 0.9.
		if (distance > DASH_DISTANCE) {
			direction = direction.scale(DASH_DISTANCE / distance);
		}

		// Apply dash velocity
		Vec3 dashVector = new Vec3(direction.x * DASH_SPEED, Math.max(0.1, direction.y * 0.5), // Slight upward arc
				direction.z * DASH_SPEED);

		// The vertical component is half the direction's y, but never below 0.1, so every dash
		// lifts slightly even toward lower targets.
		ActorMovementRuntime.setVelocity(npc, dashVector);
		// Marks the entity so the velocity change is sent to clients.
		npc.hurtMarked = true;

		// Particle burst at dash start
		serverLevel.sendParticles(ParticleTypes.POOF, npc.getX(), npc.getY(0.5), npc.getZ(), 30, 0.4, 0.4, 0.4, 0.15);
		serverLevel.sendParticles(KagurabachiCraftModParticleTypes.THUNDER.get(), npc.getX(), npc.getY(0.5), npc.getZ(), 10, 0.2, 0.2, 0.2, 0.05);

		// Sound
		CombatSoundRouter.playSwordSweep(serverLevel, npc.blockPosition(), 0.7F, 1.8F, SoundSource.HOSTILE);
	}
}
