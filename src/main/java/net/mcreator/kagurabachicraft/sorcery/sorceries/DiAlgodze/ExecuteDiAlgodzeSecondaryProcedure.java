/*
 * Handles the tap-or-hold secondary in two phases. PRESS saves the current game time under the
 * slot's charge-start key and starts the charge loop animation. RELEASE reads that tick back to
 * get the held ticks, picks the tap or charged form, and checks that form's own cooldown and SE.
 * Only after the runtime reports success does it spend SE and record the matching cooldown. Any
 * other phase does nothing.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.DiAlgodze;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class ExecuteDiAlgodzeSecondaryProcedure {
    private ExecuteDiAlgodzeSecondaryProcedure() {
    }

    public static void execute(Player player, Ability.ActivationPhase phase, AbstractSorcery sorcery) {
        if (!(player instanceof ServerPlayer serverPlayer) || sorcery == null) {
            return;
        }
        CompoundTag nbt = serverPlayer.getPersistentData();
        if (phase == Ability.ActivationPhase.PRESS) {
            nbt.putLong(sorcery.getChargeStartTickKey(AbilitySlot.SECONDARY), serverPlayer.level().getGameTime());
            PlayerAnimationUtils.playAnimation(serverPlayer, "diagoldze_secondary_charge_loop", true);
            PlayerAnimationUtils.requestCancelAfterTicks(serverPlayer, 28);
            return;
        }
        if (phase != Ability.ActivationPhase.RELEASE) {
            return;
        }
        long startTick = nbt.getLong(sorcery.getChargeStartTickKey(AbilitySlot.SECONDARY));
        // A start tick later than the current game time would give a negative hold, so the
        // difference is clamped to 0 before the cast to int.
        int heldTicks = (int) Math.max(0L, serverPlayer.level().getGameTime() - startTick);
        // Holding for 10 ticks or more, which is half a second, counts as a charged cast; the
        // runtime charges the volley on the same threshold.
        boolean charged = heldTicks >= DiAlgodzeConfig.SECONDARY_CHARGE_THRESHOLD_TICKS;
        // The chosen form must itself be ready and affordable, by the rule isAbilityUsable applies
        // to each form at the press.
        if (serverPlayer.level().getGameTime() < nbt.getLong(charged ? sorcery.getChargeCooldownKey(AbilitySlot.SECONDARY) : sorcery.getTapCooldownKey(AbilitySlot.SECONDARY))
                || serverPlayer.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).currentSE < (charged ? DiAlgodzeConfig.SECONDARY_CHARGE_SE_COST : DiAlgodzeConfig.SECONDARY_TAP_SE_COST)) {
            return;
        }
        PlayerAnimationUtils.playAnimation(serverPlayer, "diagoldze_secondary_release", true);
        // A charged cast costs 900 SE with a 160-tick cooldown, which is 8.0 s at 20 ticks per
        // second. A tap costs 420 SE with a 70-tick cooldown, which is 3.5 s.
        double seCost = charged ? 900.0 : 420.0;
        int cooldown = charged ? 160 : 70;
        // If the runtime declines, the release animation has already started, but no SE is spent
        // and no cooldown is set.
        if (!DiAlgodzeRuntime.executeSecondary(serverPlayer, heldTicks)) {
            return;
        }
        sorcery.consumeSE(serverPlayer, seCost);
        // The tap and charged forms keep separate cooldown keys, so using one leaves the other's
        // cooldown untouched.
        if (charged) {
            serverPlayer.getPersistentData().putLong(sorcery.getChargeCooldownKey(AbilitySlot.SECONDARY), serverPlayer.level().getGameTime() + cooldown);
        } else {
            serverPlayer.getPersistentData().putLong(sorcery.getTapCooldownKey(AbilitySlot.SECONDARY), serverPlayer.level().getGameTime() + cooldown);
        }
    }
}
