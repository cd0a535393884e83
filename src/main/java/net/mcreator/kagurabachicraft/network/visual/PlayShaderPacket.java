/*
 * Tells the client to start the iai shader. The record has no fields, so the packet's arrival is
 * the whole message. The handler queues the shader call on the main thread and closes the
 * connection if that work throws.
 */
package net.mcreator.kagurabachicraft.network.visual;

import net.mcreator.kagurabachicraft.client.ShaderHandler;
import net.mcreator.kagurabachicraft.network.ModNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PlayShaderPacket() implements CustomPacketPayload {
   public static final Type<PlayShaderPacket> TYPE = new Type(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "play_shader"));
   /**
    * The encoder writes nothing and the decoder reads nothing, so the payload body is empty.
    */
   public static final StreamCodec<RegistryFriendlyByteBuf, PlayShaderPacket> STREAM_CODEC = StreamCodec.of((buffer, message) -> {
   }, (buffer) -> {
      return new PlayShaderPacket();
   });

   public Type<PlayShaderPacket> type() {
      return TYPE;
   }

   public static void handleData(PlayShaderPacket message, IPayloadContext context) {
      if (ModNetworking.isClientbound(context)) {
         // 🔥 客户端专属处理
         context.enqueueWork(() -> {
            // This is the same call that PlayEffectPacket makes for the iai_white_purity id.
            ShaderHandler.activateIaiShader();
         }).exceptionally(e -> {
            // 异常传播处理
            context.connection().disconnect(Component.literal("Error playing shader: " + e.getMessage()));
            return null;
         });
      }
   }
}
