/*
 * Carries an NBT compound from server to client, where its type string picks which
 * RealityDistortionManager action to run. sendToPlayer stamps the type into the tag and sends it.
 * On arrival, handle queues handleClientDistortion on the main thread, and that method passes the
 * whole tag to the chosen manager method.
 */
package net.mcreator.kagurabachicraft.network.visual;

import net.mcreator.kagurabachicraft.client.illusion.RealityDistortionManager;
import net.mcreator.kagurabachicraft.network.ModNetworking;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RealityDistortionPacket(CompoundTag data) implements CustomPacketPayload {
   public static final Type<RealityDistortionPacket> TYPE = new Type(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "reality_distortion"));
   public static final StreamCodec<RegistryFriendlyByteBuf, RealityDistortionPacket> STREAM_CODEC;

   public static void handle(RealityDistortionPacket message, IPayloadContext context) {
      if (ModNetworking.isClientbound(context)) {
         context.enqueueWork(() -> {
            handleClientDistortion(message.data);
         });
      }
   }

   @OnlyIn(Dist.CLIENT)
   private static void handleClientDistortion(CompoundTag data) {
      String type = data.getString("type");
      // A value that no case names reaches the default branch, which only prints to standard error
      // and activates nothing.
      switch (type) {
         case "void_realm":
            RealityDistortionManager.activateVoidRealm(data);
            break;
         case "mirror_world":
            RealityDistortionManager.activateMirrorWorld(data);
            break;
         case "camera_rotation":
            RealityDistortionManager.activateCameraRotation(data);
            break;
         case "control_inversion":
            RealityDistortionManager.activateControlInversion(data);
            break;
         case "end_distortion":
            RealityDistortionManager.endDistortion(data);
            break;
         default:
            System.err.println("Unknown reality distortion type: " + type);
      }

   }

   public static void sendToPlayer(ServerPlayer player, String type, CompoundTag data) {
      // Writes the type into the caller's own tag, replacing any earlier type key, so the caller's
      // tag is changed after this call.
      data.putString("type", type);
      // The empty array means no further payloads are sent along with this one.
      PacketDistributor.sendToPlayer(player, new RealityDistortionPacket(data), new CustomPacketPayload[0]);
   }

   public Type<RealityDistortionPacket> type() {
      return TYPE;
   }

   static {
      // The tag is the only field; it is encoded with the vanilla compound-tag codec and rebuilt
      // through the record constructor.
      STREAM_CODEC = StreamCodec.composite(ByteBufCodecs.COMPOUND_TAG, RealityDistortionPacket::data, RealityDistortionPacket::new);
   }
}
