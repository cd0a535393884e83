/*
 * Server-side handler for the first supportive slot, split over press and release. Press only
 * plays the drift animation, and tick and other phases are ignored. Release picks the hold or tap
 * branch from the held time. Both branches share one SE cost and one cooldown length but keep
 * separate ready ticks.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Jikai;

import net.mcreator.kagurabachicraft.combat.audio.CombatSoundRouter;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

public final class ExecuteJikaiSupportive1Procedure {

	private ExecuteJikaiSupportive1Procedure() {
	}

	public static void execute(Player entity, Ability.ActivationPhase phase, JikaiSorcery sorcery) {
		if (!(entity instanceof ServerPlayer player) || entity.level().isClientSide()) {
			return;
		}

		if (phase == Ability.ActivationPhase.PRESS) {
			PlayerAnimationUtils.playAnimation(player, "jikai_drift", true);
			PlayerAnimationUtils.requestCancelAfterTicks(player, 8);
			return;
		}

		if (phase != Ability.ActivationPhase.RELEASE) {
			return;
		}

		long now = player.level().getGameTime();
		long chargeStart = player.getPersistentData().getLong(sorcery.getChargeStartTickKey(AbilitySlot.SUPPORTIVE_1));
		long heldTicks = Math.max(0L, now - chargeStart);
		// Example: with the charge starting at 200, a release at 205 is 5 ticks, so it is a tap. A
		// release at 210 is 10 ticks, at least 8, so it takes the hold branch, whose ready tick is
		// read from the charge key.
		boolean holdBranch = heldTicks >= JikaiConfig.SUPPORTIVE_1_HOLD_THRESHOLD_TICKS;
		long readyAt = holdBranch
				? player.getPersistentData().getLong(sorcery.getChargeCooldownKey(AbilitySlot.SUPPORTIVE_1))
				: player.getPersistentData().getLong(sorcery.getTapCooldownKey(AbilitySlot.SUPPORTIVE_1));
		if (now < readyAt) {
			// A cooldown hit returns silently, with no fail sound and no SE taken, unlike the SE
			// failure below.
			return;
		}

		if (!JikaiProcedureHelper.consumeSe(player, JikaiConfig.SUPPORTIVE_1_COST)) {
			JikaiProcedureHelper.playFailSound(player);
			return;
		}

		boolean success = JikaiRuntime.executeSupportive1(player, holdBranch);
		if (!success) {
			JikaiProcedureHelper.refundSe(player, JikaiConfig.SUPPORTIVE_1_COST);
			JikaiProcedureHelper.playFailSound(player);
			return;
		}

		// The cooldown and sound follow only a successful cast. The boolean stores the ready tick
		// under the charge key for holds and under the tap key for taps.
		JikaiProcedureHelper.setTapOrChargeCooldown(player, sorcery, AbilitySlot.SUPPORTIVE_1, now + JikaiConfig.SUPPORTIVE_1_COOLDOWN_TICKS, holdBranch);
		CombatSoundRouter.playMagnetism(player.level(), player.blockPosition(), 0.45F, 1.25F, SoundSource.PLAYERS);
	}
}
