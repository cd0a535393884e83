/*
 * Forwards the sorcery-mode key's press and release from client to server. The packet holds an
 * event type and a press duration in milliseconds, each a four-byte int. The server-side handler
 * queues pressAction on the main thread, and any failure in that work disconnects the sender with
 * the exception message. pressAction turns event type 0 into a press and every other value into a
 * release before calling ToggleSorceryModeProcedure.
 */
package net.mcreator.kagurabachicraft.network;

import net.mcreator.kagurabachicraft.sorcery.handlers.ToggleSorceryModeProcedure;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SorceryModeMessage(int eventType, int pressedms) implements CustomPacketPayload {

   public static final Type<SorceryModeMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "key_sorcery_mode"));
   public static final StreamCodec<RegistryFriendlyByteBuf, SorceryModeMessage> STREAM_CODEC = StreamCodec.of(
         (RegistryFriendlyByteBuf buffer, SorceryModeMessage message) -> {
            buffer.writeInt(message.eventType);
            buffer.writeInt(message.pressedms);
         },
         (RegistryFriendlyByteBuf buffer) -> new SorceryModeMessage(buffer.readInt(), buffer.readInt())
   );

   @Override
   public CustomPacketPayload.Type<SorceryModeMessage> type() {
      return TYPE;
   }

   public static void handleData(final SorceryModeMessage message, final IPayloadContext context) {
      // Packets arriving in the other direction are dropped without a message.
      if (ModNetworking.isServerbound(context)) {
         context.enqueueWork(() -> {
            pressAction(ModNetworking.serverPlayer(context), message.eventType, message.pressedms);
         }).exceptionally(e -> {
            context.connection().disconnect(Component.literal(e.getMessage()));
            return null;
         });
      }
   }

   public static void pressAction(Player entity, int type, int pressedms) {
      // Returns early when the context yields no server player.
      if (entity == null) return;
      Level world = entity.level();
      // Does nothing when the chunk at the player's block position is not loaded.
      if (!world.hasChunkAt(entity.blockPosition())) return;

      // Only 0 counts as pressed: type 0 passes true, while 1 or any other value, e.g. 2, passes
      // false.
      boolean isPressed = (type == 0);
      ToggleSorceryModeProcedure.execute(entity, isPressed);
   }
}
