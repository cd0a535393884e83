/*
 * Sends a string effect id to the client, which turns it into a ShaderHandler call on the main
 * thread. Ids starting with clash_family_ or impact_family_ go straight to the impact shader with
 * the id unchanged. Other ids are matched in a switch, and an id that no case names triggers
 * nothing. If the queued work fails, the connection is closed with the error message.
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

public record PlayEffectPacket(String effectId) implements CustomPacketPayload {
   public static final Type<PlayEffectPacket> TYPE = new Type(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "play_effect"));
   public static final StreamCodec<RegistryFriendlyByteBuf, PlayEffectPacket> STREAM_CODEC = StreamCodec.of((buffer, message) -> {
      // The id is the whole payload, written as a length-prefixed UTF-8 string that readUtf reads
      // back.
      buffer.writeUtf(message.effectId);
   }, (buffer) -> {
      return new PlayEffectPacket(buffer.readUtf());
   });

   public Type<PlayEffectPacket> type() {
      return TYPE;
   }

   public static void handleData(PlayEffectPacket message, IPayloadContext context) {
      if (ModNetworking.isClientbound(context)) {
         // 🔥 客户端专属处理
         context.enqueueWork(() -> {
            // The prefix check runs first, so a family id such as impact_family_slash never
            // reaches the switch.
            if (!message.effectId.startsWith("clash_family_") && !message.effectId.startsWith("impact_family_")) {
               switch (message.effectId) {
                  case "iai_white_purity":
                     ShaderHandler.activateIaiShader();
                     break;
                  case "enten_dash":
                     ShaderHandler.activateImpactShader(message.effectId);
                     break;
                  case "parry":
                  case "clash":
                  case "dodge":
                     ShaderHandler.activateImpactShader(message.effectId);
                     break;
                  case "kumeyuri_banquet":
                     ShaderHandler.activateImpactShader("kumeyuri_banquet");
                     return;
                  case "kumeyuri_private_room":
                     ShaderHandler.activateImpactShader("kumeyuri_private_room");
                     return;
                  case "kumeyuri_curtain_call":
                     ShaderHandler.activateImpactShader("kumeyuri_curtain_call");
                     return;
                  case "butterfly_dimension_cut":
                     // The fixed arguments here, 60 and 12, are passed as they are, because the
                     // packet carries no duration of its own.
                     ShaderHandler.activateButterflyShader(60);
                     break;
                  case "light_speed_rush":
                     ShaderHandler.activateLightSpeedRushShader(12);
               }
            } else {
               ShaderHandler.activateImpactShader(message.effectId);
            }
         }).exceptionally(e -> {
            // 异常传播处理
            context.connection().disconnect(Component.literal("Error playing effect: " + e.getMessage()));
            return null;
         });
      }
   }
}
