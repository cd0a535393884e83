/*
 * Handles the chargeable first supportive. PRESS stores the game time under the slot's
 * charge-start key, plays the cast animation and schedules its cancel after 38 ticks. RELEASE
 * turns the stored tick into a held duration and passes it to the runtime, which decides whether
 * the cast happens. Other phases are ignored.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.DiAlgodze;

import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class ExecuteDiAlgodzeSupportive1Procedure {
    private ExecuteDiAlgodzeSupportive1Procedure() {
    }

    public static void execute(Player player, Ability.ActivationPhase phase, AbstractSorcery sorcery) {
        if (!(player instanceof ServerPlayer serverPlayer) || sorcery == null) {
            return;
        }
        CompoundTag nbt = serverPlayer.getPersistentData();
        if (phase == Ability.ActivationPhase.PRESS) {
            nbt.putLong(sorcery.getChargeStartTickKey(AbilitySlot.SUPPORTIVE_1), serverPlayer.level().getGameTime());
            PlayerAnimationUtils.playAnimation(serverPlayer, "diagoldze_supportive1_cast", true);
            PlayerAnimationUtils.requestCancelAfterTicks(serverPlayer, 38);
            return;
        }
        if (phase != Ability.ActivationPhase.RELEASE) {
            return;
        }
        long startTick = nbt.getLong(sorcery.getChargeStartTickKey(AbilitySlot.SUPPORTIVE_1));
        // Negative differences are clamped to 0 before the value is narrowed to int.
        int heldTicks = (int) Math.max(0L, serverPlayer.level().getGameTime() - startTick);
        if (!DiAlgodzeRuntime.executeSupportive1(serverPlayer, heldTicks)) {
            return;
        }
        // Cost and cooldown apply only after a successful cast: 540 SE and 110 ticks, which is 5.5
        // s.
        sorcery.consumeSE(serverPlayer, 540.0);
        nbt.putLong(sorcery.getCooldownKey(AbilitySlot.SUPPORTIVE_1), serverPlayer.level().getGameTime() + 110L);
    }
}
