package net.mcreator.kagurabachicraft.combat.attacks;

import net.mcreator.kagurabachicraft.combat.flow.CombatFlowRuntime;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Records the current game tick whenever a combat strike is initiated.
 * 
 * Call this from any attack procedure to track combat activity.
 */
public class AttackTickRecorder {

    /**
     * Writes the same tick under two keys, so readers of either key see this strike.
     */
    public static void execute(Player player) {
        if (player == null)
            return;

        CompoundTag nbt = player.getPersistentData();
        long now = player.level().getGameTime();
        nbt.putLong("kbc_combat_last_attack_tick", now);
        nbt.putLong("lastAttackTick", now);
        CombatFlowRuntime.markLightAttackStart(player, now);

        // Publish attack intent for unified interaction engine
        InteractionEngine.publishLivingAttackIntent(player, "", false);
    }

    /**
     * Same as the Player overload for any living entity. It skips the client-side check, so it
     * also writes when called on the client.
     */
    public static void execute(LivingEntity entity) {
        if (entity == null)
            return;

        long now = entity.level().getGameTime();
        entity.getPersistentData().putLong("kbc_combat_last_attack_tick", now);
        entity.getPersistentData().putLong("lastAttackTick", now);
        CombatFlowRuntime.markLightAttackStart(entity, now);

        // Publish attack intent for unified interaction engine
        InteractionEngine.publishLivingAttackIntent(entity, "", false);
    }

}
