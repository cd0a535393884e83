/*
 * Runs the Warriors Path secondary on the server. It picks a marked target for intervention, works
 * out a destination from the mark type, and starts a traversal through
 * WarriorsPathTraverseRuntime. Each failure point (no selection, dead target, no destination,
 * traversal refused) adds SECONDARY_COST back, clears the secondary cooldown key and plays a low
 * bass note. The target's mark is consumed only after the traversal has started, or when the
 * selected target is already dead.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.WarriorsPath;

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
import net.minecraft.world.phys.Vec3;

public final class ExecuteWarriorsPathSecondaryProcedure {
	private ExecuteWarriorsPathSecondaryProcedure() {
	}

	public static void execute(Player player) {
		if (!(player instanceof ServerPlayer serverPlayer) || player.level().isClientSide()) {
			return;
		}

		long now = serverPlayer.level().getGameTime();
		WarriorsPathMarkHelper.MarkSelection selection = WarriorsPathMarkHelper.selectForIntervention(serverPlayer, now);
		if (selection == null) {
			refundAbility(serverPlayer, AbilitySlot.SECONDARY, WarriorsPathConfig.SECONDARY_COST);
			failSound(serverPlayer);
			return;
		}

		LivingEntity target = selection.target();
		// A dead target's mark is consumed before refunding, unlike the other failure paths, which
		// leave marks in place.
		if (!target.isAlive()) {
			WarriorsPathMarkHelper.consumeMark(serverPlayer, target.getUUID(), now);
			refundAbility(serverPlayer, AbilitySlot.SECONDARY, WarriorsPathConfig.SECONDARY_COST);
			failSound(serverPlayer);
			return;
		}

		Vec3 destination;
		WarriorsPathTraverseRuntime.TraverseMode mode;
		boolean controlLock;
		if (selection.type() == WarriorsPathMarkType.RESCUE_MARK) {
			// getLastHurtByMob may be null when nothing has hurt the target recently; the helper
			// receives it as is.
			LivingEntity threat = target.getLastHurtByMob();
			destination = WarriorsPathSafeRouteHelper.resolveRescueDestination(serverPlayer, target, threat);
			mode = WarriorsPathTraverseRuntime.TraverseMode.RESCUE_PULL;
			controlLock = false;
		} else {
			// Any type other than RESCUE_MARK takes the peel path, which looks up the protected
			// entity by the UUID stored in the selection; only this path sets controlLock.
			LivingEntity protectedTarget = WarriorsPathMarkHelper.resolveProtectedTarget(serverPlayer, selection.protectedTargetUuid());
			destination = WarriorsPathSafeRouteHelper.resolvePeelDestination(serverPlayer, target, protectedTarget);
			mode = WarriorsPathTraverseRuntime.TraverseMode.PEEL_PUSH;
			controlLock = true;
		}

		if (destination == null) {
			refundAbility(serverPlayer, AbilitySlot.SECONDARY, WarriorsPathConfig.SECONDARY_COST);
			failSound(serverPlayer);
			return;
		}

		boolean started = WarriorsPathTraverseRuntime.startTraversal(
				serverPlayer,
				target,
				destination,
				mode,
				WarriorsPathConfig.SECONDARY_RUNTIME_TICKS,
				controlLock
		);

		if (!started) {
			refundAbility(serverPlayer, AbilitySlot.SECONDARY, WarriorsPathConfig.SECONDARY_COST);
			failSound(serverPlayer);
			return;
		}

		// Consuming only after a successful start keeps the mark available when routing or the
		// runtime refuses the move.
		WarriorsPathMarkHelper.consumeMark(serverPlayer, target.getUUID(), now);

		PlayerAnimationUtils.playAnimation(serverPlayer, "warriors_path_push", true);
		PlayerAnimationUtils.requestCancelAfterTicks(serverPlayer, 8);

		ServerLevel level = serverPlayer.serverLevel();
		// Effects center on the target at half its bounding-box height, while the sound plays at
		// the caster's position.
		Vec3 center = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
		level.sendParticles(ParticleTypes.END_ROD, center.x, center.y, center.z, 22, 0.28D, 0.22D, 0.28D, 0.02D);
		level.playSound(null, serverPlayer.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 0.65F, 1.35F);
	}

	private static void failSound(ServerPlayer player) {
		player.level().playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.PLAYERS, 0.85F, 0.55F);
	}

	private static void refundAbility(ServerPlayer player, AbilitySlot slot, double cost) {
		if (player == null || player.isCreative()) {
			return;
		}

		var vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		// Capped at maxSE: with currentSE 500 and maxSE 1500, adding 1200 yields 1500, not 1700.
		vars.currentSE = Math.min(vars.maxSE, vars.currentSE + cost);
		vars.syncPlayerVariables(player);
		player.getPersistentData().remove(SorceryNbtKeys.cooldown("WarriorsPath", slot));
	}

}
