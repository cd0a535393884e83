/*
 * Carries a damage amount and a stability flag to the client, where the handler queues a call that
 * adds a damage indicator to the on-screen overlay. The codec decodes the bytes into the record,
 * and the handler then passes both fields on from the main thread.
 */
package net.mcreator.kagurabachicraft.network.visual;

import net.mcreator.kagurabachicraft.client.screens.DamageDisplayerOverlay;
import net.mcreator.kagurabachicraft.network.ModNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DisplayDamagePacket(float damageAmount, boolean isStability) implements CustomPacketPayload {
   public static final Type<DisplayDamagePacket> TYPE = new Type(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "display_damage"));
   /**
    * Writes the float before the boolean, five bytes in all, and the reader must consume them in
    * this same order.
    */
   public static final StreamCodec<RegistryFriendlyByteBuf, DisplayDamagePacket> STREAM_CODEC = StreamCodec.of((buf, packet) -> {
      buf.writeFloat(packet.damageAmount);
      buf.writeBoolean(packet.isStability);
   }, (buf) -> {
      return new DisplayDamagePacket(buf.readFloat(), buf.readBoolean());
   });

   public Type<DisplayDamagePacket> type() {
      return TYPE;
   }

   public static void handleData(DisplayDamagePacket message, IPayloadContext context) {
      if (ModNetworking.isClientbound(context)) {
         context.enqueueWork(() -> {
            DamageDisplayerOverlay.addDamageIndicator(message.damageAmount, message.isStability);
         });
      }
   }
}
