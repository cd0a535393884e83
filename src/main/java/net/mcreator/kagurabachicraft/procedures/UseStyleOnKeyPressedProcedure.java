/*
 * Spends a full style gauge on the player's selected style. On the server, once stylePoints in
 * persistent data reach 1000, the style id from the attached player variables is looked up in
 * StyleRegistry and run. The gauge is reset to zero and the new value sent to that player only
 * when the style reports success, so a failed or unknown style keeps the points.
 */
package net.mcreator.kagurabachicraft.procedures;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.network.sync.UpdateStyleDataPacket;
import net.mcreator.kagurabachicraft.styles.IStyle;
import net.mcreator.kagurabachicraft.styles.StyleRegistry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

public class UseStyleOnKeyPressedProcedure {

    public static void execute(Player player) {

        // Client calls return early, so the gauge is only read and spent on the server.
        if (player == null || player.level().isClientSide())
            return;

        CompoundTag nbt = player.getPersistentData();
        double stylePoints = nbt.getDouble("stylePoints");

        if (stylePoints < 1000)
            return;

        // Leer los datos adjuntos del jugador, no el NBT
        var data = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
        String selectedStyleId = data.StyleType;

        if (selectedStyleId == null || selectedStyleId.isEmpty())
            return;

        IStyle selectedStyle = StyleRegistry.get(selectedStyleId);

        if (selectedStyle == null)
            return;

        boolean executed = selectedStyle.execute(player);

        if (executed) {
            nbt.putDouble("stylePoints", 0.0);

            if (player instanceof ServerPlayer sp) {
                PacketDistributor.sendToPlayer(sp, new UpdateStyleDataPacket(0.0));
            }
        }
    }
}
