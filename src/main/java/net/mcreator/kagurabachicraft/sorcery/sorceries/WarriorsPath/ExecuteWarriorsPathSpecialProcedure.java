/*
 * Runs the Warriors Path special on the server. It gathers up to three participants: the caster,
 * then marked emergency-rescue targets, then the nearest friendly living entities around the
 * caster. It starts an EMERGENCY_ROUTE traversal for each participant that gets a destination, and
 * participants are deduplicated by UUID throughout. The ability counts as used if at least one
 * traversal starts; only when none start does it add SPECIAL_COST back, clear the special cooldown
 * key and play the fail note.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.WarriorsPath;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ExecuteWarriorsPathSpecialProcedure {
	private ExecuteWarriorsPathSpecialProcedure() {
	}

	public static void execute(Player player) {
		if (!(player instanceof ServerPlayer serverPlayer) || player.level().isClientSide()) {
			return;
		}

		long now = serverPlayer.level().getGameTime();
		// The caster always takes index 0, which is passed to the destination helper and excluded
		// from mark consumption.
		List<LivingEntity> participants = new ArrayList<>();
		participants.add(serverPlayer);

		// Together with the caster, SPECIAL_MAX_TARGETS gives the cap of 3 used below.
		List<LivingEntity> marked = WarriorsPathMarkHelper.collectEmergencyRescueTargets(serverPlayer, now, WarriorsPathConfig.SPECIAL_MAX_TARGETS);
		for (LivingEntity living : marked) {
			if (participants.stream().noneMatch(existing -> existing.getUUID().equals(living.getUUID()))) {
				participants.add(living);
			}
		}

		// Example: if one marked ally is found, participants is [caster, ally] with size 2, so the
		// nearest friendly entity not already listed is added to reach 3.
		if (participants.size() < 3) {
			AABB area = serverPlayer.getBoundingBox().inflate(10.0D);
			List<LivingEntity> nearby = serverPlayer.serverLevel().getEntitiesOfClass(
					LivingEntity.class,
					area,
					nearbyEntity -> nearbyEntity != serverPlayer
							&& nearbyEntity.isAlive()
							&& WarriorsPathMarkHelper.isFriendlyToCaster(serverPlayer, nearbyEntity)
			);
			// Sorting by squared distance puts the closest allies first, so the cap of 3 keeps the
			// nearest ones.
			nearby.sort(Comparator.comparingDouble(entity -> entity.distanceToSqr(serverPlayer)));

			for (LivingEntity candidate : nearby) {
				if (participants.size() >= 3) {
					break;
				}
				if (participants.stream().noneMatch(existing -> existing.getUUID().equals(candidate.getUUID()))) {
					participants.add(candidate);
				}
			}
		}

		int started = 0;
		for (int i = 0; i < participants.size(); i++) {
			LivingEntity target = participants.get(i);
			// The list index is passed so the helper knows each participant's position; a null
			// destination skips just this participant.
			Vec3 destination = WarriorsPathSafeRouteHelper.resolveEmergencyDestination(serverPlayer, target, i);
			if (destination == null) {
				continue;
			}

			// Each traversal runs for 8 ticks with control lock off.
			boolean ok = WarriorsPathTraverseRuntime.startTraversal(
					serverPlayer,
					target,
					destination,
					WarriorsPathTraverseRuntime.TraverseMode.EMERGENCY_ROUTE,
					8,
					false
			);

			if (ok) {
				started++;
				// Index 0 is the caster itself, which carries no mark.
				if (i > 0) {
					// Allies added from the nearby search also reach this call, though they were
					// not collected as marked.
					WarriorsPathMarkHelper.consumeMark(serverPlayer, target.getUUID(), now);
				}
			}
		}

		// Partial success keeps the cost: with three participants and one started traversal, no
		// refund occurs.
		if (started <= 0) {
			refundAbility(serverPlayer, AbilitySlot.SPECIAL, WarriorsPathConfig.SPECIAL_COST);
			failSound(serverPlayer);
			return;
		}

		PlayerAnimationUtils.playAnimation(serverPlayer, "warriors_path_mass_push", true);
		PlayerAnimationUtils.requestCancelAfterTicks(serverPlayer, 10);

		ServerLevel level = serverPlayer.serverLevel();
		Vec3 center = serverPlayer.position().add(0.0D, 1.0D, 0.0D);
		level.sendParticles(ParticleTypes.SONIC_BOOM, center.x, center.y, center.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
		level.sendParticles(ParticleTypes.END_ROD, center.x, center.y, center.z, 40, 1.25D, 0.55D, 1.25D, 0.04D);
		level.playSound(null, serverPlayer.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.PLAYERS, 0.6F, 1.5F);
	}

	private static void failSound(ServerPlayer player) {
		player.level().playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.PLAYERS, 0.85F, 0.55F);
	}

	private static void refundAbility(ServerPlayer player, AbilitySlot slot, double cost) {
		if (player == null || player.isCreative()) {
			return;
		}

		var vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		vars.currentSE = Math.min(vars.maxSE, vars.currentSE + cost);
		vars.syncPlayerVariables(player);
		player.getPersistentData().remove(SorceryNbtKeys.cooldown("WarriorsPath", slot));
	}

}
