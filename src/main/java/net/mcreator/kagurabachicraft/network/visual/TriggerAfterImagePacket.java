/*
 * Asks the client to draw an after-image on one entity, either as a timed dash or as a teleport
 * from a start point to an end point. The wire format varies. A shared header holds the entity id,
 * target mode, config and effect type, followed by a duration for DASH or six doubles for
 * TELEPORT. The handler finds the entity in the client player's level and calls the matching
 * AfterImageManager method. The convenience constructors fill in whichever fields the chosen
 * effect does not use.
 */
package net.mcreator.kagurabachicraft.network.visual;

import net.mcreator.kagurabachicraft.client.visual.AfterImageConfig;
import net.mcreator.kagurabachicraft.client.visual.AfterImageManager;
import net.mcreator.kagurabachicraft.network.ModNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TriggerAfterImagePacket(int entityId, TriggerAfterImagePacket.TargetMode targetMode, AfterImageConfig config, int duration, TriggerAfterImagePacket.EffectType effectType, Vec3 startPos, Vec3 endPos) implements CustomPacketPayload {
   public static final Type<TriggerAfterImagePacket> TYPE = new Type(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "trigger_after_image"));
   public static final StreamCodec<FriendlyByteBuf, TriggerAfterImagePacket> STREAM_CODEC;

   /**
    * Builds a dash with PLAYER mode; both positions default to Vec3.ZERO and are not sent for
    * DASH.
    */
   public TriggerAfterImagePacket(int entityId, AfterImageConfig config, int duration) {
      this(entityId, TriggerAfterImagePacket.TargetMode.PLAYER, config, duration, TriggerAfterImagePacket.EffectType.DASH, Vec3.ZERO, Vec3.ZERO);
   }

   public TriggerAfterImagePacket(int entityId, TargetMode targetMode, AfterImageConfig config, int duration) {
      this(entityId, targetMode, config, duration, TriggerAfterImagePacket.EffectType.DASH, Vec3.ZERO, Vec3.ZERO);
   }

   /**
    * Builds a teleport with PLAYER mode; the duration is fixed at 0 and is not sent for TELEPORT.
    */
   public TriggerAfterImagePacket(int entityId, AfterImageConfig config, Vec3 startPos, Vec3 endPos) {
      this(entityId, TriggerAfterImagePacket.TargetMode.PLAYER, config, 0, TriggerAfterImagePacket.EffectType.TELEPORT, startPos, endPos);
   }

   public TriggerAfterImagePacket(int entityId, TargetMode targetMode, AfterImageConfig config, Vec3 startPos, Vec3 endPos) {
      this(entityId, targetMode, config, 0, TriggerAfterImagePacket.EffectType.TELEPORT, startPos, endPos);
   }

   public Type<TriggerAfterImagePacket> type() {
      return TYPE;
   }

   private static void write(FriendlyByteBuf buf, TriggerAfterImagePacket packet) {
      buf.writeVarInt(packet.entityId);
      // writeEnum stores the constant's ordinal as a varint, so reordering TargetMode or
      // EffectType changes the values on the wire. Both sides must therefore share the same
      // constant order.
      buf.writeEnum(packet.targetMode);
      // The config writes its own bytes between the header fields, and AfterImageConfig.read must
      // consume exactly those bytes or every later field is misread.
      packet.config.write(buf);
      buf.writeEnum(packet.effectType);
      // Only the fields the effect uses are written. DASH writes one varint, where a duration of
      // 20 costs one byte, and TELEPORT writes six doubles, 48 bytes.
      if (packet.effectType == TriggerAfterImagePacket.EffectType.DASH) {
         buf.writeVarInt(packet.duration);
      } else {
         buf.writeDouble(packet.startPos.x);
         buf.writeDouble(packet.startPos.y);
         buf.writeDouble(packet.startPos.z);
         buf.writeDouble(packet.endPos.x);
         buf.writeDouble(packet.endPos.y);
         buf.writeDouble(packet.endPos.z);
      }

   }

   private static TriggerAfterImagePacket read(FriendlyByteBuf buf) {
      int entityId = buf.readVarInt();
      TargetMode targetMode = buf.readEnum(TargetMode.class);
      AfterImageConfig config = AfterImageConfig.read(buf);
      EffectType effectType = buf.readEnum(EffectType.class);
      // These defaults stand for the fields that the effect type leaves off the wire. A decoded
      // DASH packet therefore holds Vec3.ZERO positions, and a decoded TELEPORT packet holds a
      // duration of 0.
      int duration = 0;
      Vec3 startPos = Vec3.ZERO;
      Vec3 endPos = Vec3.ZERO;
      if (effectType == TriggerAfterImagePacket.EffectType.DASH) {
         duration = buf.readVarInt();
      } else {
         startPos = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
         endPos = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
      }

      return new TriggerAfterImagePacket(entityId, targetMode, config, duration, effectType, startPos, endPos);
   }

   public static void handleData(TriggerAfterImagePacket message, IPayloadContext context) {
      if (ModNetworking.isClientbound(context)) {
         context.enqueueWork(() -> {
            Player player = ModNetworking.player(context);
            // If there is no client player, or the id matches no entity in its level, the effect
            // is silently dropped.
            if (player != null) {
               Entity entity = player.level().getEntity(message.entityId);
               if (entity != null) {
                  if (message.effectType == TriggerAfterImagePacket.EffectType.DASH) {
                     AfterImageManager.createDashEffect(entity, message.targetMode, message.config, message.duration);
                  } else {
                     AfterImageManager.createTeleportEffect(entity, message.targetMode, message.startPos, message.endPos, message.config);
                  }

               }
            }
         });
      }
   }

   static {
      STREAM_CODEC = StreamCodec.of(TriggerAfterImagePacket::write, TriggerAfterImagePacket::read);
   }

   public static enum TargetMode {
      PLAYER,
      HUMANOID_ENTITY;
   }

   public static enum EffectType {
      DASH,
      TELEPORT;
   }
}
