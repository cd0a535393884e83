/*
 * Tracks dodge charges and blocking/parry timing for a player in the player's persistent NBT, with
 * every deadline stored as an absolute world game time in ticks. handleDodgeCharges sizes a charge
 * pool from seMastery and refills it one charge at a time. handleBlockingState turns sneaking into
 * a blocking flag and opens a short parry window when a block starts. Both methods keep their
 * state only in NBT keys, so their effect builds up over repeated calls; the dash deadline is read
 * here but never written.
 */
package net.mcreator.kagurabachicraft.procedures;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public class CombatStateProcedures {

    public static void handleDodgeCharges(Player player) {
        var vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
        CompoundTag nbt = player.getPersistentData();
        long currentTime = player.level().getGameTime();

        double seMastery = vars.seMastery;
        // One charge plus one for every two mastery levels above 1, capped at 5: seMastery 4.0
        // gives 1 + floor(3/2) = 2, and the Math.max keeps mastery below 1 at a single charge.
        int maxDodgeCharges = 1 + (int) Math.floor(Math.max(0, seMastery - 1) / 2.0);
        maxDodgeCharges = Math.min(maxDodgeCharges, 5);

        // The first call seeds a full pool and schedules the first refill 100 ticks later.
        if (!nbt.contains("dodgeChargesInitialized")) {
            nbt.putBoolean("dodgeChargesInitialized", true);
            nbt.putInt("dodgeCharges", maxDodgeCharges);
            nbt.putLong("dodgeNextRegenTick", currentTime + 100);
        }

        int currentDodgeCharges = nbt.getInt("dodgeCharges");

        if (currentDodgeCharges < maxDodgeCharges) {
            // At most one charge is added per call, and only after the deadline has passed; the
            // deadline is then reset from the current time, so refills come no faster than one per
            // 100 ticks.
            if (currentTime >= nbt.getLong("dodgeNextRegenTick")) {
                nbt.putInt("dodgeCharges", currentDodgeCharges + 1);
                nbt.putLong("dodgeNextRegenTick", currentTime + 100);
            }
        } else if (currentDodgeCharges > maxDodgeCharges) {
            // If mastery has dropped, surplus charges are clamped to the new maximum and the
            // refill deadline is left unchanged.
            nbt.putInt("dodgeCharges", maxDodgeCharges);
        }
    }

    public static void handleBlockingState(Player player) {
        var vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
        CompoundTag nbt = player.getPersistentData();
        long currentTime = player.level().getGameTime();

        // A missing key reads as 0, which counts as not dashing.
        boolean isDashing = currentTime < nbt.getLong("isDashingUntilTick");

        if (player.isShiftKeyDown() && !isDashing) {
            // The parry window opens only on the transition into blocking, not on every call while
            // sneak is held.
            if (!nbt.getBoolean("isBlocking")) {
                nbt.putBoolean("isBlocking", true);

                if (currentTime >= nbt.getLong("parryAttemptCooldownUntilTick")) {
                    // For example, seMastery 3 gives 5 + floor(4.5) = 9 ticks; the 20-tick cap is
                    // reached at seMastery 10.
                    int parryWindow = 5 + (int) Math.floor(vars.seMastery * 1.5);
                    parryWindow = Math.min(parryWindow, 20);

                    nbt.putLong("parryWindowUntilTick", currentTime + parryWindow);
                    // The cooldown runs from the start of the block, so a block started again
                    // within 30 ticks gets no parry window.
                    nbt.putLong("parryAttemptCooldownUntilTick", currentTime + 30);
                }
            }
        } else {
            if (nbt.getBoolean("isBlocking")) {
                nbt.putBoolean("isBlocking", false);
                // Releasing the block clears the window, so a parry cannot outlast the block.
                nbt.putLong("parryWindowUntilTick", 0);
            }
        }
    }
}
