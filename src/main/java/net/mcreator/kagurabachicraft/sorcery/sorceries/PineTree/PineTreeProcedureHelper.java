/*
 * Charges and refunds a player's SE through the mod's synced player variables, and writes or
 * removes Pine Tree cooldown entries in the player's persistent NBT. Each SE change is followed by
 * syncPlayerVariables so the client sees the new value. Null and creative players are skipped for
 * every SE change, and consumeSe still reports success for them.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.PineTree;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Shared resource-accounting helpers for Pine Tree ability procedures.
 */
final class PineTreeProcedureHelper {
    private PineTreeProcedureHelper() {
    }

    /**
     * Returns seCost to the player, capped at maxSE, and removes the slot's cooldown key. For
     * creative players it returns early, so their cooldown key is left in place too.
     */
    static void refundAbility(ServerPlayer player, AbilitySlot slot, double seCost) {
        if (player == null || player.isCreative()) {
            return;
        }
        KagurabachiCraftModVariables.PlayerVariables vars =
                player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
        vars.currentSE = Math.min(vars.maxSE, vars.currentSE + seCost);
        vars.syncPlayerVariables(player);
        player.getPersistentData().remove(SorceryNbtKeys.cooldown("PineTree", slot));
    }

    /**
     * All or nothing: with 30 SE and a cost of 40 it returns false and deducts nothing. A cost of
     * zero or less succeeds without touching SE.
     */
    static boolean consumeSe(ServerPlayer player, double seCost) {
        if (player == null || player.isCreative() || seCost <= 0.0D) {
            return true;
        }
        KagurabachiCraftModVariables.PlayerVariables vars =
                player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
        if (vars.currentSE < seCost) {
            return false;
        }
        vars.currentSE = vars.currentSE - seCost;
        vars.syncPlayerVariables(player);
        return true;
    }

    static void refundSe(ServerPlayer player, double seCost) {
        if (player == null || player.isCreative() || seCost <= 0.0D) {
            return;
        }
        KagurabachiCraftModVariables.PlayerVariables vars =
                player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
        // The cap stops over-refunding; with maxSE 100, currentSE 90 and a refund of 25, the
        // result is 100.
        vars.currentSE = Math.min(vars.maxSE, vars.currentSE + seCost);
        vars.syncPlayerVariables(player);
    }

    /**
     * Writes the same expiry tick to both the tap and charge cooldown keys, then hides the tap
     * preview when a charge starts and shows it otherwise.
     */
    static void setTapOrChargeCooldown(ServerPlayer player, PineTreeSorcery sorcery, AbilitySlot slot, long until, boolean chargeStart) {
        if (player == null || sorcery == null) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        data.putLong(sorcery.getTapCooldownKey(slot), until);
        data.putLong(sorcery.getChargeCooldownKey(slot), until);
        if (chargeStart) {
            sorcery.clearTapCooldownPreview(player, slot);
        } else {
            sorcery.showTapCooldownPreview(player, slot);
        }
    }

    static void clearCooldown(ServerPlayer player, PineTreeSorcery sorcery, AbilitySlot slot) {
        if (player == null || sorcery == null || slot == null) {
            return;
        }
        // Removes all four cooldown-related keys for the slot, including the HUD preview expiry.
        CompoundTag data = player.getPersistentData();
        data.remove(sorcery.getCooldownKey(slot));
        data.remove(sorcery.getTapCooldownKey(slot));
        data.remove(sorcery.getChargeCooldownKey(slot));
        data.remove(sorcery.getHudTapCooldownPreviewUntilKey(slot));
    }

    static void playFailSound(ServerPlayer player) {
        if (player == null) {
            return;
        }
        // A null excluded player means the caster hears the low bass note along with anyone
        // nearby.
        player.level().playSound(
                null,
                player.blockPosition(),
                SoundEvents.NOTE_BLOCK_BASS.value(),
                SoundSource.PLAYERS,
                0.85F,
                0.55F
        );
    }
}
