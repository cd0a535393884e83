/*
 * Drives banquet intoxication on non-player living entities. applyBanquetFromNPC raises a
 * per-caster depth stored in the target's persistent data under BANQUET_TARGET_STATES, clamping it
 * to 1–6 and letting it decay from the last pressure tick. tickForLevel is called with the current
 * game tick and acts every fourth tick. For each entity holding that list, tick asks
 * KumeyuriIntoxicationRuntime for the dominant state and layers penalties by depth: status effects
 * and particles for any living entity, and for Mobs also look jitter, target loss, shoves and ally
 * targeting.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Kumeyuri;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class KumeyuriNPCIntoxicationRuntime {
	/**
	 * Work runs only on ticks divisible by 4, while each effect lasts 8 ticks, twice the gap, so
	 * effects stay on without a break between refreshes.
	 */
	private static final int TICK_INTERVAL = 4;
	private static final int EFFECT_DURATION_TICKS = 8;

	private KumeyuriNPCIntoxicationRuntime() {
	}

	/**
	 * Players, non-living entities and dead entities are skipped, as is anything without the
	 * banquet list, so only marked NPCs pay the per-entity cost.
	 */
	public static void tickForLevel(ServerLevel level, long now) {
		if (now % TICK_INTERVAL != 0) {
			return;
		}
		for (Entity entity : level.getAllEntities()) {
			if (!(entity instanceof LivingEntity living) || entity instanceof Player || !living.isAlive()) {
				continue;
			}
			if (!living.getPersistentData().contains(KumeyuriNbtKeys.BANQUET_TARGET_STATES)) {
				continue;
			}
			tick(living, now, level);
		}
	}

	/**
	 * Returns the new depth, or 0 when nothing was applied: null or self-targeted calls, a
	 * non-positive delta, the black-flames hard counter, or a passed counter-resist roll. Example:
	 * stored depth 2, last pressure 100, now 200 gives elapsed 100, decayed depth 1, and with
	 * delta 2 the result is 3.
	 */
	public static int applyBanquetFromNPC(LivingEntity caster, LivingEntity target, int deltaDepth, long now) {
		if (caster == null || target == null || target == caster || deltaDepth <= 0) {
			return 0;
		}

		if (KumeyuriBanquetHelper.isBlackFlamesHardCounter(target)) {
			return 0;
		}

		if (KumeyuriBanquetHelper.isBanquetCountered(target)
				&& target.getRandom().nextDouble() < KumeyuriBanquetHelper.resolveCounterResistChance(target, 0)) {
			return 0;
		}

		// Type 10 selects compound entries; the list is edited as a copy and written back only
		// once the update is complete.
		ListTag states = target.getPersistentData().getList(KumeyuriNbtKeys.BANQUET_TARGET_STATES, 10).copy();
		CompoundTag state = null;
		for (int i = 0; i < states.size(); i++) {
			if (caster.getUUID().toString().equals(states.getCompound(i).getString("caster_uuid"))) {
				state = states.getCompound(i).copy();
				break;
			}
		}
		// A caster with no entry starts from zeroed fields, so computeDepthFromState returns 0 for
		// it.
		if (state == null) {
			state = new CompoundTag();
			state.putString("caster_uuid", caster.getUUID().toString());
			state.putInt("depth", 0);
			state.putLong("last_pressure_tick", 0L);
			state.putLong("false_scene_cooldown_until", 0L);
		}

		int current = computeDepthFromState(target, state, now);
		int newDepth = Math.min(6, Math.max(1, current + deltaDepth));

		state.putInt("depth", newDepth);
		state.putLong("last_pressure_tick", now);

		// The world seed is read only from a server level; elsewhere 0 is passed to
		// enrichStateForPair.
		long worldSeed = level(target);
		KumeyuriIntoxicationRuntime.enrichStateForPair(caster.getUUID(), target.getUUID(), worldSeed, state, now, null);

		upsertState(states, caster.getUUID().toString(), state);
		target.getPersistentData().put(KumeyuriNbtKeys.BANQUET_TARGET_STATES, states);

		// Player targets are skipped by tickForLevel but still get a 30-duration banquet mark
		// packet and a visual sync here.
		if (target instanceof ServerPlayer targetPlayer) {
			CompoundTag visualData = new CompoundTag();
			visualData.putInt("depth", newDepth);
			visualData.putInt("duration", 30);
			KumeyuriIllusionPacket.sendToPlayer(targetPlayer, "banquet_mark", visualData);

			KumeyuriIntoxicationRuntime.syncVisualStateForPlayer(targetPlayer, now);
		}

		return newDepth;
	}

	private static void tick(LivingEntity npc, long now, ServerLevel level) {
		Optional<KumeyuriIntoxicationRuntime.IntoxicationState> stateOpt = KumeyuriIntoxicationRuntime
				.getDominantState(npc, now);
		if (stateOpt.isEmpty()) {
			return;
		}
		KumeyuriIntoxicationRuntime.IntoxicationState state = stateOpt.get();
		// Only the dominant state's depth and profile drive this tick, even when several casters
		// have entries.
		int depth = state.depth();
		String profile = state.profile();
		if (depth <= 0) {
			return;
		}

		applySlownessAndWeakness(npc, depth);
		emitParticles(npc, level, depth, now);
		if (!(npc instanceof Mob mob)) {
			return;
		}
		if (depth >= 3) {
			applyLookConfusion(mob, depth, profile, now);
		}
		if (depth >= 4) {
			applyTargetLoss(mob, depth, profile, now);
		}
		if (depth >= 5) {
			applyGravityChaos(mob, depth, now);
		}
		if (depth >= 5) {
			applyAllyAggression(mob, level, depth, now);
		}
	}

	private static void applySlownessAndWeakness(LivingEntity npc, int depth) {
		// Slowness amplifier is 0 at depths 1–2, 1 at 3–4 and 2 at 5–6. Weakness starts at depth 2
		// and blindness at 6.
		int slowAmp = depth >= 5 ? 2 : depth >= 3 ? 1 : 0;
		npc.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, EFFECT_DURATION_TICKS, slowAmp, false, false,
				false));
		if (depth >= 2) {
			int weakAmp = depth >= 4 ? 1 : 0;
			npc.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, EFFECT_DURATION_TICKS, weakAmp, false, false, false));
		}
		if (depth >= 6) {
			npc.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, EFFECT_DURATION_TICKS, 0, false, false, false));
		}
	}

	private static void applyLookConfusion(Mob mob, int depth, String profile, long now) {
		// Chance grows 0.12 per depth above 3: 0.15 at depth 3, 0.51 at 6. At depth 6 the spin
		// profile gets range 210, so the yaw moves up to ±210 degrees.
		float chance = 0.15f + (depth - 3) * 0.12f;
		if (mob.getRandom().nextFloat() >= chance) {
			return;
		}
		float range = switch (profile) {
		case "spin" -> 120f + depth * 15f;
		case "drift" -> 60f + depth * 10f;
		case "desync" -> 90f + depth * 12f;
		default -> 75f + depth * 10f;
		};
		float newYaw = mob.getYRot() + (mob.getRandom().nextFloat() - 0.5f) * 2f * range;
		mob.setYRot(newYaw);
		mob.setYHeadRot(newYaw);
		// yRotO is set as well, so the turn is not interpolated from the old yaw.
		mob.yRotO = newYaw;
	}

	private static void applyTargetLoss(Mob mob, int depth, String profile, long now) {
		// Chance is 0.08 at depth 4 and 0.20 at 6; desync multiplies it by 1.6, giving 0.32 at
		// depth 6.
		float base = 0.08f + (depth - 4) * 0.06f;
		float chance = "desync".equals(profile) ? base * 1.6f : base;
		if (mob.getRandom().nextFloat() >= chance) {
			return;
		}
		mob.setTarget(null);
		// Strength is 0.28 at depth 4 and 0.36 at 6. Each horizontal axis is pushed by up to
		// ±strength.
		float strength = 0.12f + depth * 0.04f;
		Vec3 kick =
				new Vec3(
						(mob.getRandom().nextDouble() - 0.5D) * strength * 2D,
						0.0D,
						(mob.getRandom().nextDouble() - 0.5D) * strength * 2D);
		mob.setDeltaMovement(mob.getDeltaMovement().add(kick));
		// Flags the entity so the changed motion is sent to clients.
		mob.hurtMarked = true;
	}

	private static void applyGravityChaos(Mob mob, int depth, long now) {
		if (mob.getRandom().nextFloat() >= 0.20f) {
			return;
		}
		// Intensity is 0.18 at depth 5 and 0.26 at 6. At depth 6 that gives up to ±0.39
		// horizontally and 0 to 0.39 upward.
		float intensity = 0.18f + (depth - 5) * 0.08f;
		Vec3 chaos =
				new Vec3(
						(mob.getRandom().nextDouble() - 0.5D) * intensity * 3D,
						mob.getRandom().nextDouble() * intensity * 1.5D,
						(mob.getRandom().nextDouble() - 0.5D) * intensity * 3D);
		mob.setDeltaMovement(mob.getDeltaMovement().add(chaos));
		mob.hurtMarked = true;
	}

	private static void applyAllyAggression(Mob mob, ServerLevel level, int depth, long now) {
		if (mob.getRandom().nextFloat() >= 0.08f) {
			return;
		}
		// 8% per tick, searching 6 blocks horizontally and 3 vertically around the mob for living
		// allies other than itself.
		AABB box = mob.getBoundingBox().inflate(6.0, 3.0, 6.0);
		List<LivingEntity> allies =
				level.getEntitiesOfClass(
						LivingEntity.class,
						box,
						e -> e != mob && e.isAlive() && mob.isAlliedTo(e));
		if (allies.isEmpty()) {
			return;
		}
		LivingEntity confused = allies.get(mob.getRandom().nextInt(allies.size()));
		mob.setTarget(confused);
	}

	private static void emitParticles(LivingEntity npc, ServerLevel level, int depth, long now) {
		// Combined with the 4-tick gate, particles appear only on ticks divisible by 12. Spawn
		// chance is 0.4 + 0.08 × depth, so 0.88 at depth 6.
		if (now % 12L != 0L) {
			return;
		}
		if (npc.getRandom().nextFloat() >= (0.4f + depth * 0.08f)) {
			return;
		}
		double cx = npc.getX();
		double cy = npc.getY() + npc.getBbHeight() * 0.75D;
		double cz = npc.getZ();
		level.sendParticles(ParticleTypes.WITCH, cx, cy, cz, depth, 0.25D, 0.2D, 0.25D, 0.015D);
		if (depth >= 3) {
			level.sendParticles(ParticleTypes.ENCHANT, cx, cy, cz, depth * 2, 0.3D, 0.25D, 0.3D, 0.04D);
		}
		if (depth >= 5) {
			level.sendParticles(ParticleTypes.END_ROD, cx, cy, cz, 3, 0.4D, 0.3D, 0.4D, 0.02D);
		}
	}

	// Depth holds for 80 ticks after the last pressure, then drops one level every 40 ticks.
	private static int computeDepthFromState(LivingEntity target, CompoundTag state, long now) {
		// Negative stored depths count as 0.
		int stored = Math.max(0, state.getInt("depth"));
		if (stored <= 0)
			return 0;
		long last = state.getLong("last_pressure_tick");
		long elapsed = Math.max(0L, now - last);

		if (KumeyuriBanquetHelper.isBanquetCountered(target)) {
			double acc = KumeyuriBanquetHelper.resolveCounterDecayAcceleration(target, stored);
			// Acceleration can only lengthen elapsed time; the max keeps a factor below 1 from
			// slowing decay.
			elapsed = Math.max(elapsed, Math.round(elapsed * acc));
		}

		if (elapsed < 80L)
			return stored;
		// Example: elapsed 200 gives 1 + 120 / 40 = 4 steps, so stored depth 6 becomes 2.
		long steps = 1L + (elapsed - 80L) / 40L;
		return Math.max(0, stored - (int) steps);
	}

	private static void upsertState(ListTag states, String casterUuidStr, CompoundTag newState) {

		// Iterating backwards keeps indices valid while removing, and every duplicate entry for
		// the caster is dropped before the single fresh copy is appended.
		for (int i = states.size() - 1; i >= 0; i--) {
			if (casterUuidStr.equals(states.getCompound(i).getString("caster_uuid"))) {
				states.remove(i);
			}
		}
		states.add(newState.copy());
	}

	/**
	 * Returns the server world seed, or 0 when the entity is not in a ServerLevel.
	 */
	private static long level(LivingEntity entity) {
		if (entity.level() instanceof ServerLevel serverLevel) {
			return serverLevel.getSeed();
		}
		return 0L;
	}
}
