/*
 * Handles the chargeable utility like the first supportive but plays no animation. PRESS records
 * the start tick and schedules an animation cancel after 38 ticks. RELEASE hands the held tick
 * count to the runtime.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.DiAlgodze;

import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class ExecuteDiAlgodzeUtilityProcedure {
    private ExecuteDiAlgodzeUtilityProcedure() {
    }

    public static void execute(Player player, Ability.ActivationPhase phase, AbstractSorcery sorcery) {
        if (!(player instanceof ServerPlayer serverPlayer) || sorcery == null) {
            return;
        }
        CompoundTag nbt = serverPlayer.getPersistentData();
        if (phase == Ability.ActivationPhase.PRESS) {
            nbt.putLong(sorcery.getChargeStartTickKey(AbilitySlot.UTILITY), serverPlayer.level().getGameTime());
            PlayerAnimationUtils.requestCancelAfterTicks(serverPlayer, 38);
            return;
        }
        if (phase != Ability.ActivationPhase.RELEASE) {
            return;
        }
        long startTick = nbt.getLong(sorcery.getChargeStartTickKey(AbilitySlot.UTILITY));
        // The game-time difference is clamped to 0, so a stored tick ahead of the current time
        // counts as no hold.
        int heldTicks = (int) Math.max(0L, serverPlayer.level().getGameTime() - startTick);
        if (!DiAlgodzeRuntime.executeUtility(serverPlayer, heldTicks)) {
            return;
        }
        // Only a successful runtime cast spends 700 SE and sets a 180-tick cooldown, which is 9.0
        // s.
        sorcery.consumeSE(serverPlayer, 700.0);
        nbt.putLong(sorcery.getCooldownKey(AbilitySlot.UTILITY), serverPlayer.level().getGameTime() + 180L);
    }
}
