/*
 * Server-side handler for the primary slot's press, tick and release phases. A press starts the
 * hold through JikaiRuntime and plays the skewer animation. Each tick measures the held time and,
 * outside awakening, forces a release once the maximum charge is reached. Release picks the tap
 * branch or the awakened charge branch from the held time, checks that branch's own ready tick,
 * spends SE, runs the branch and sets its cooldown.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Jikai;

import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class ExecuteJikaiPrimaryProcedure {

	private ExecuteJikaiPrimaryProcedure() {
	}

	public static void execute(Player entity, Ability.ActivationPhase phase, JikaiSorcery sorcery) {
		if (!(entity instanceof ServerPlayer player) || entity.level().isClientSide()) {
			return;
		}

		if (phase == Ability.ActivationPhase.PRESS) {
			JikaiRuntime.onPrimaryPress(player);
			PlayerAnimationUtils.playAnimation(player, "jikai_skewer", true);
			PlayerAnimationUtils.requestCancelAfterTicks(player, 10);
			return;
		}

		if (phase == Ability.ActivationPhase.TICK) {
			JikaiRuntime.onPrimaryTick(player);
			long now = player.level().getGameTime();
			long chargeStart = player.getPersistentData().getLong(sorcery.getChargeStartTickKey(AbilitySlot.PRIMARY));
			long heldTicks = Math.max(0L, now - chargeStart);
			// While awakened, no forced release happens, so the charge branch can be held past 20
			// ticks. Otherwise, holding for 20 ticks (start 100, now 120) runs the release path as
			// if the key had gone up.
			if (!JikaiRuntime.isAwakeningActive(player) && heldTicks >= JikaiConfig.PRIMARY_MAX_CHARGE_TICKS) {
				execute(player, Ability.ActivationPhase.RELEASE, sorcery);
			}
			return;
		}

		if (phase != Ability.ActivationPhase.RELEASE) {
			return;
		}

		long now = player.level().getGameTime();
		long chargeStart = player.getPersistentData().getLong(sorcery.getChargeStartTickKey(AbilitySlot.PRIMARY));
		long heldTicks = Math.max(0L, now - chargeStart);
		boolean awakened = JikaiRuntime.isAwakeningActive(player);
		// Example: awakened, with the charge starting at tick 500 and released at 505, the hold is
		// 5 ticks, which is at least 4, so the charge branch costs 700 SE with a 160-tick
		// cooldown. Released at 503, it falls to the tap branch at 190 SE and 18 ticks.
		boolean chargeBranch = awakened && heldTicks >= JikaiConfig.AWAKEN_PRIMARY_CHARGE_THRESHOLD_TICKS;
		long readyAt = chargeBranch
				? player.getPersistentData().getLong(sorcery.getChargeCooldownKey(AbilitySlot.PRIMARY))
				: player.getPersistentData().getLong(sorcery.getTapCooldownKey(AbilitySlot.PRIMARY));
		if (now < readyAt) {
			JikaiRuntime.clearPrimaryHoldState(player);
			return;
		}

		double seCost = chargeBranch ? JikaiConfig.AWAKEN_PRIMARY_CHARGE_COST : JikaiConfig.PRIMARY_COST;
		// SE is taken before the effect runs and given back below if the runtime returns false, so
		// a failed cast sets no cooldown and costs nothing.
		if (!JikaiProcedureHelper.consumeSe(player, seCost)) {
			JikaiRuntime.clearPrimaryHoldState(player);
			JikaiProcedureHelper.playFailSound(player);
			return;
		}

		boolean success;
		if (chargeBranch) {
			success = JikaiRuntime.executeAwakenPrimaryCharge(player, now);
			if (success) {
				JikaiProcedureHelper.setBranchCooldown(player, sorcery, AbilitySlot.PRIMARY, now + JikaiConfig.AWAKEN_PRIMARY_CHARGE_COOLDOWN_TICKS, true);
			}
		} else {
			success = JikaiRuntime.onPrimaryRelease(player);
			if (success) {
				JikaiProcedureHelper.setBranchCooldown(player, sorcery, AbilitySlot.PRIMARY, now + JikaiConfig.PRIMARY_COOLDOWN_TICKS, false);
			}
		}
		if (!success) {
			JikaiProcedureHelper.refundSe(player, seCost);
			JikaiProcedureHelper.playFailSound(player);
		}
	}
}
