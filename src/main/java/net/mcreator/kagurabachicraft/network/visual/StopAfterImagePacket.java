/*
 * Tells the client to stop the dash after-image effect for one entity id. The handler queues
 * AfterImageManager.stopDashEffect on the main thread.
 */
package net.mcreator.kagurabachicraft.network.visual;

import net.mcreator.kagurabachicraft.client.visual.AfterImageManager;
import net.mcreator.kagurabachicraft.network.ModNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record StopAfterImagePacket(int entityId) implements CustomPacketPayload {
   public static final Type<StopAfterImagePacket> TYPE = new Type(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "stop_after_image"));
   /**
    * Uses a plain FriendlyByteBuf codec, and the id is a single varint, so ids from 0 to 127 cost
    * one byte.
    */
   public static final StreamCodec<FriendlyByteBuf, StopAfterImagePacket> STREAM_CODEC = StreamCodec.of((buf, packet) -> {
      buf.writeVarInt(packet.entityId);
   }, (buf) -> {
      return new StopAfterImagePacket(buf.readVarInt());
   });

   public Type<StopAfterImagePacket> type() {
      return TYPE;
   }

   public static void handleData(StopAfterImagePacket message, IPayloadContext context) {
      if (ModNetworking.isClientbound(context)) {
         context.enqueueWork(() -> {
            // Passes the raw id on without resolving an entity, unlike TriggerAfterImagePacket.
            AfterImageManager.stopDashEffect(message.entityId);
         });
      }
   }
}
