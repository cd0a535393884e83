/*
 * Forwards the katana-draw key from client to server as an event type and a press duration, each a
 * four-byte int. The server-side handler queues pressAction on the main thread and disconnects the
 * sender with the exception message if that work fails. pressAction needs a player whose chunk is
 * loaded and calls ToggleKatanaDrawOnKeyPressedProcedure only for event type 0; other types do
 * nothing.
 */
package net.mcreator.kagurabachicraft.network;

import net.mcreator.kagurabachicraft.item.utility.ToggleKatanaDrawOnKeyPressedProcedure;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ToggleKatanaDrawMessage(int eventType, int pressedms) implements CustomPacketPayload {
   public static final Type<ToggleKatanaDrawMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "key_toggle_katana_draw"));
   /**
    * Write and read both handle eventType then pressedms; changing the order on one side alone
    * would swap the two values.
    */
   public static final StreamCodec<RegistryFriendlyByteBuf, ToggleKatanaDrawMessage> STREAM_CODEC = StreamCodec.of(
      (RegistryFriendlyByteBuf buffer, ToggleKatanaDrawMessage message) -> {
         buffer.writeInt(message.eventType);
         buffer.writeInt(message.pressedms);
      },
      (RegistryFriendlyByteBuf buffer) -> new ToggleKatanaDrawMessage(buffer.readInt(), buffer.readInt())
   );

   public CustomPacketPayload.Type<ToggleKatanaDrawMessage> type() {
      return TYPE;
   }

   public static void handleData(final ToggleKatanaDrawMessage message, final IPayloadContext context) {
      if (ModNetworking.isServerbound(context)) {
         // exceptionally receives anything thrown by pressAction or the procedure and closes the
         // connection with that exception's message as the reason.
         context.enqueueWork(() -> pressAction(ModNetworking.serverPlayer(context), message.eventType, message.pressedms)).exceptionally(e -> {
            context.connection().disconnect(Component.literal(e.getMessage()));
            return null;
         });
      }
   }

   public static void pressAction(Player entity, int type, int pressedms) {
      // Null when the context yields no server player.
      if (entity == null) {
         return;
      }

      Level world = entity.level();
      double x = entity.getX();
      double y = entity.getY();
      double z = entity.getZ();
      // An unloaded chunk at the player's block position ends the action before the procedure
      // runs.
      if (!world.hasChunkAt(entity.blockPosition())) {
         return;
      }

      // Only the press event, type 0, toggles the draw; a release, e.g. type 1, leaves it as it
      // is.
      if (type == 0) {
         ToggleKatanaDrawOnKeyPressedProcedure.execute(entity);
      }
   }
}
