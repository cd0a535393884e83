/*
 * Runs the three phases of the Light secondary, a held channel. On press it either snaps the
 * player next to an aimed target and strikes with a cross slash, or spawns a forward
 * LightBeamEntity and stores its entity ID in persistent data. Each tick it pays spirit energy and
 * ends the channel when the beam is gone, energy runs short or 100 ticks have passed. On release
 * it removes the beam and sets a 300 cooldown only if the ability actually fired. Two
 * persistent-data keys, the beam ID and the has-fired flag, carry state between phases; interrupt
 * clears them without any cooldown.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Light;

import java.util.Optional;

import net.mcreator.kagurabachicraft.entity.sorcery.LightBeamEntity;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class ExecuteLightSecondaryProcedure {
	private ExecuteLightSecondaryProcedure() {}

	public static void execute(Player player, Ability.ActivationPhase phase, LightSorcery sorcery) {
		if (player == null || player.level().isClientSide()) return;

		// Any other phase value is ignored.
		switch (phase) {
			case PRESS -> onPress(player);
			case TICK -> onTick(player, sorcery);
			case RELEASE -> onRelease(player, sorcery);
		default -> {
		}
		}
	}

	private static void onPress(Player player) {
		CompoundTag nbt = player.getPersistentData();
		// Removes any beam left from an earlier channel before a new one starts.
		discardTrackedBeam(player);
		nbt.putBoolean(LightNbtKeys.SECONDARY_HAS_FIRED, false);

		Vec3 direction = player.getLookAngle().normalize();

		Optional<LivingEntity> snapTarget = LightImpaleManager.findAimedTarget(player, 6.0D, 0.78D);
		if (snapTarget.isPresent()) {
			LivingEntity target = snapTarget.get();
			Vec3 targetCenter = target.getBoundingBox().getCenter();
			// The snap spot is 1.25 blocks behind the target's centre along the horizontal look
			// direction, with the Y of the look ignored. Y is the target's centre minus half the
			// player's height, but never below the target's feet: for a 1.8-tall player and a
			// target at y=64 with centre 64.9, that is max(64, 64.0) = 64.
			double snapY = Math.max(target.getY(), targetCenter.y - player.getBbHeight() * 0.5D);
			Vec3 snapPos = new Vec3(targetCenter.x - direction.x * 1.25D, snapY, targetCenter.z - direction.z * 1.25D);

			movePlayer(player, snapPos, direction);
			ExecuteLightSecondarySnapCrossProcedure.execute(player, target);
			// A snap counts as fired at once, so release will apply the cooldown.
			nbt.putBoolean(LightNbtKeys.SECONDARY_HAS_FIRED, true);
		} else {
			LightBeamEntity beam = LightBeamEntity.createForwardChannel(player.level(), player, 5.5F, 16.0D, 0.65F, 100, 6, 4);
			player.level().addFreshEntity(beam);
			nbt.putInt(LightNbtKeys.SECONDARY_BEAM_ENTITY_ID, beam.getId());
		}

		PlayerAnimationUtils.playAnimation(player, "light_attack_sword", true);
		player.level().playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.85F, 1.8F);
	}

	private static void onTick(Player player, LightSorcery sorcery) {
		CompoundTag nbt = player.getPersistentData();
		long startTick = nbt.getLong(sorcery.getChannelStartTickKey(AbilitySlot.SECONDARY));
		// Clamped so that a start tick stored later than the current game time gives 0 instead of
		// a negative count.
		long heldTicks = Math.max(0L, player.level().getGameTime() - startTick);

		Entity beam = getTrackedBeam(player);
		if (beam == null || !beam.isAlive()) {
			sorcery.triggerAbility(player, AbilitySlot.SECONDARY, Ability.ActivationPhase.RELEASE);
			return;
		}

		// Creative players skip the cost. Others need at least 55 energy on every tick, which is
		// then taken, or the channel ends through RELEASE.
		if (!player.isCreative()) {
			if (sorcery.getCurrentSpiritEnergy(player) < 55.0D) {
				sorcery.triggerAbility(player, AbilitySlot.SECONDARY, Ability.ActivationPhase.RELEASE);
				return;
			}
			sorcery.consumeCustomCost(player, 55.0D);
		}

		// A beam only counts as fired once it has lived more than one tick. A release before that
		// sets no cooldown.
		if (beam.tickCount > 1) nbt.putBoolean(LightNbtKeys.SECONDARY_HAS_FIRED, true);
		if (heldTicks >= 100L) {
			sorcery.triggerAbility(player, AbilitySlot.SECONDARY, Ability.ActivationPhase.RELEASE);
		}
	}

	private static void onRelease(Player player, LightSorcery sorcery) {
		CompoundTag nbt = player.getPersistentData();
		// Read before the cleanup below, because the flag decides the cooldown.
		boolean hadActiveBeam = nbt.getBoolean(LightNbtKeys.SECONDARY_HAS_FIRED);

		discardTrackedBeam(player);
		if (hadActiveBeam) {
			sorcery.setManualCooldown(player, AbilitySlot.SECONDARY, 300);
		}
		nbt.remove(LightNbtKeys.SECONDARY_HAS_FIRED);
		PlayerAnimationUtils.stopAnimation(player);
	}

	private static Entity getTrackedBeam(Player player) {
		int entityId = player.getPersistentData().getInt(LightNbtKeys.SECONDARY_BEAM_ENTITY_ID);
		// A missing key reads as 0, so no stored beam gives null instead of a lookup of ID 0.
		return entityId > 0 ? player.level().getEntity(entityId) : null;
	}

	private static void discardTrackedBeam(Player player) {
		Entity beam = getTrackedBeam(player);
		if (beam != null) beam.discard();
		// The key is removed even when the entity no longer exists, so a stale ID is never used
		// again.
		player.getPersistentData().remove(LightNbtKeys.SECONDARY_BEAM_ENTITY_ID);
	}

	/**
	 * Clears the same state as release but sets no cooldown, for callers that cut the channel
	 * short.
	 */
	public static void interrupt(Player player) {
		if (player == null) return;
		discardTrackedBeam(player);
		player.getPersistentData().remove(LightNbtKeys.SECONDARY_HAS_FIRED);
		PlayerAnimationUtils.stopAnimation(player);
	}

	private static void movePlayer(Player player, Vec3 position, Vec3 direction) {
		// Multiplying by 57.29577… turns radians into degrees. Subtracting 90 gives Minecraft yaw,
		// where direction (0,0,1) gives atan2 = 90° and so yaw 0. Pitch is negated, so looking
		// upward gives a negative pitch.
		float yaw = (float) (Math.atan2(direction.z, direction.x) * 57.2957763671875) - 90.0F;
		float pitch = (float) (-Math.atan2(direction.y, Math.sqrt(direction.x * direction.x + direction.z * direction.z)) * 57.2957763671875);
		ActorMovementRuntime.moveTraversalEntity(player, position, yaw, pitch);
	}
}
