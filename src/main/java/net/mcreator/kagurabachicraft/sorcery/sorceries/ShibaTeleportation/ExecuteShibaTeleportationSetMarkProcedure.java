/*
 * Records the player's block position and dimension id as the return mark, replacing any earlier
 * one, for the return procedure to read.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.ShibaTeleportation;

import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class ExecuteShibaTeleportationSetMarkProcedure {
    public static void execute(Entity entity) {
        if (entity == null || !(entity instanceof Player player)) return;
        final CompoundTag nbt = player.getPersistentData();
        final BlockPos playerPos = player.blockPosition();
        final String dimension = player.level().dimension().location().toString();
        // The position is stored packed with asLong on whichever side this runs. Only the server
        // plays the sound and sends the message.
        nbt.putLong(ShibaTeleportationSorcery.RETURN_MARK_POS_KEY, playerPos.asLong());
        // The return procedure compares this string with the current dimension before it uses the
        // mark.
        nbt.putString(ShibaTeleportationSorcery.RETURN_MARK_DIM_KEY, dimension);
        PlayerAnimationUtils.playAnimation(player, "shiba_mark", true);
        if (player.level() instanceof ServerLevel serverLevel) {
            serverLevel.playSound(null, playerPos, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.5f, 1.8f);
            player.sendSystemMessage(Component.translatable("message.kagurabachi_craft.shiba.return_mark_set"));
        }
    }
}
