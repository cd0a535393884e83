package net.mcreator.kagurabachicraft.entity.npc.hiruhiko;

import net.mcreator.kagurabachicraft.entity.npc.story.HiruhikoEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Hiruhiko CURTAIN CALL:
 * - Shockwave visuals at the current position
 * - Teleports to a random nearby safe position
 * - Partial heal on activation
 * - 3-second invincibility window stored in persistent data
 */
public final class NPCKumeyuriCurtainCallProcedure {
	private NPCKumeyuriCurtainCallProcedure() {}

	/**
	 * Invincibility, the used flag and the heal are all written before the server-level check, so
	 * they take effect even when no teleport or visuals happen.
	 */
	public static void execute(HiruhikoEntity caster) {
		if (caster == null || caster.level().isClientSide()) return;

		long now = caster.level().getGameTime();

		// 3-second invincibility (60 ticks)
		long invincibleUntil = now + 60L;
		// Stored as an absolute game-time tick, so readers compare it against the current game
		// time rather than counting down.
		caster.getPersistentData().putLong("kbc_npc_hiruhiko_invincible_until", invincibleUntil);
		caster.getPersistentData().putBoolean("kbc_npc_hiruhiko_curtain_call_used", true);

		// Heal 15% of max HP on activation
		float healAmount = caster.getMaxHealth() * 0.15f;
		// Capped at max health; for example at 40 max and 38 current, the 6-point heal only
		// reaches 40.
		caster.setHealth(Math.min(caster.getMaxHealth(), caster.getHealth() + healAmount));

		if (!(caster.level() instanceof ServerLevel level)) return;

		// ── Visual: dramatic shockwave from current position ──
		Vec3 oldPos = caster.position();
		level.sendParticles(ParticleTypes.EXPLOSION, oldPos.x, oldPos.y + 1.0, oldPos.z, 3, 0.3, 0.4, 0.3, 0.0);
		level.sendParticles(ParticleTypes.WITCH, oldPos.x, oldPos.y + 1.0, oldPos.z, 20, 0.4, 0.5, 0.4, 0.02);
		level.sendParticles(ParticleTypes.ENCHANT, oldPos.x, oldPos.y + 1.0, oldPos.z, 30, 0.5, 0.6, 0.5, 0.05);
		level.playSound(null, BlockPos.containing(oldPos), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.HOSTILE, 1.0f, 0.55f);

		// ── Teleport to a random nearby safe position ──
		Vec3 teleportPos = findSafeNearbyPos(caster, level);
		// After 16 failed attempts no spot is returned and the caster stays in place, still
		// keeping the heal and invincibility.
		if (teleportPos != null) {
			caster.teleportTo(teleportPos.x, teleportPos.y, teleportPos.z);
			// Arrival particles
			level.sendParticles(ParticleTypes.PORTAL, teleportPos.x, teleportPos.y + 1.0, teleportPos.z, 20, 0.4, 0.8, 0.4, 0.08);
			level.playSound(null, BlockPos.containing(teleportPos), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 0.9f, 1.15f);
		}
	}

	/**
	 * Samples up to 16 random points on a ring 4 to 8 blocks from the caster, at the caster's own
	 * height, and returns the first with air at feet and head over a non-air block; otherwise
	 * returns null.
	 */
	private static Vec3 findSafeNearbyPos(HiruhikoEntity caster, ServerLevel level) {
		int radius = 8;
		for (int attempt = 0; attempt < 16; attempt++) {
			double angle = caster.getRandom().nextDouble() * Math.PI * 2.0;
			// Distance falls in the range [4, 8), so the caster always moves at least 4 blocks
			// horizontally.
			double dist = 4.0 + caster.getRandom().nextDouble() * (radius - 4.0);
			double tx = caster.getX() + Math.cos(angle) * dist;
			double tz = caster.getZ() + Math.sin(angle) * dist;
			double ty = caster.getY();
			BlockPos candidate = BlockPos.containing(tx, ty, tz);
			// Check it's walkable (air at feet and head, non-air below)
			if (level.getBlockState(candidate).isAir()
					&& level.getBlockState(candidate.above()).isAir()
					&& !level.getBlockState(candidate.below()).isAir()) {
				return new Vec3(tx, ty, tz);
			}
		}
		return null;
	}
}
