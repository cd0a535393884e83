/*
 * Carries the storehouse counts and name lists from server to client and applies them on the
 * client. The codec writes three int counts, then each string list as an int length followed by
 * its UTF strings, and the decoder reads them back in exactly that order, so the two lambdas must
 * always change together. On arrival, handleData stores everything in the static
 * ClientStorehouseCache. If the player has a StorehouseMenu open, it also copies the three counts
 * into that menu's state as strings.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Storehouse;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.kagurabachicraft.world.inventory.StorehouseMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record StorehouseDataSyncPacket(int itemsCount, int entitiesCount, int blocksCount, List<String> entityTypes, List<String> blockNames) implements CustomPacketPayload {
   public static final CustomPacketPayload.Type<StorehouseDataSyncPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "storehouse_data_sync"));
   public static final StreamCodec<RegistryFriendlyByteBuf, StorehouseDataSyncPacket> STREAM_CODEC = StreamCodec.of((RegistryFriendlyByteBuf buf, StorehouseDataSyncPacket packet) -> {
      buf.writeInt(packet.itemsCount);
      buf.writeInt(packet.entitiesCount);
      buf.writeInt(packet.blocksCount);
      buf.writeInt(packet.entityTypes.size());
      for (String type : packet.entityTypes) {
         buf.writeUtf(type);
      }
      buf.writeInt(packet.blockNames.size());
      for (String name : packet.blockNames) {
         buf.writeUtf(name);
      }
   }, (RegistryFriendlyByteBuf buf) -> {
      int itemsCount = buf.readInt();
      int entitiesCount = buf.readInt();
      int blocksCount = buf.readInt();
      // The length prefix written by the encoder bounds each read loop; a mismatch between writer
      // and reader would shift every later field.
      int entityTypesSize = buf.readInt();
      List<String> entityTypes = new ArrayList<>();
      for (int i = 0; i < entityTypesSize; i++) {
         entityTypes.add(buf.readUtf());
      }
      int blockNamesSize = buf.readInt();
      List<String> blockNames = new ArrayList<>();
      for (int i = 0; i < blockNamesSize; i++) {
         blockNames.add(buf.readUtf());
      }
      return new StorehouseDataSyncPacket(itemsCount, entitiesCount, blocksCount, entityTypes, blockNames);
   });
   
   @Override
   public CustomPacketPayload.Type<StorehouseDataSyncPacket> type() {
      return TYPE;
   }
   
   public static void handleData(final StorehouseDataSyncPacket message, final IPayloadContext context) {
      // Packets flowing toward the server are ignored, so only data sent by the server ever
      // touches client state.
      if (context.flow() == PacketFlow.CLIENTBOUND) {
         // enqueueWork runs the update on the main thread, where reading
         // Minecraft.getInstance().player and its open menu is expected.
         context.enqueueWork(() -> {
            ClientStorehouseCache.updateData(
                  message.itemsCount,
                  message.entitiesCount,
                  message.blocksCount,
                  message.entityTypes,
                  message.blockNames
            );
            // The cache is updated even when there is no player or no matching menu. Menu state is
            // refreshed only when a StorehouseMenu is the open container, and values go in as
            // decimal strings, e.g. a count of 7 becomes "7".
            if (Minecraft.getInstance().player != null) {
               AbstractContainerMenu containerMenu = Minecraft.getInstance().player.containerMenu;
               if (containerMenu instanceof StorehouseMenu menu) {
                  menu.getMenuState().put("0:items_count", String.valueOf(message.itemsCount));
                  menu.getMenuState().put("0:entities_count", String.valueOf(message.entitiesCount));
                  menu.getMenuState().put("0:blocks_count", String.valueOf(message.blocksCount));
               }
            }
         });
      }
   }
   
   /**
    * Static holder of the last synced values, shared by all client code in the process. Until the
    * first packet arrives, it reports zero counts and empty lists.
    */
   public static class ClientStorehouseCache {
      private static int itemsCount = 0;
      private static int entitiesCount = 0;
      private static int blocksCount = 0;
      private static List<String> entityTypes = new ArrayList<>();
      private static List<String> blockNames = new ArrayList<>();
      
      public static void updateData(int items, int entities, int blocks, List<String> entityTypesList, List<String> blockNamesList) {
         itemsCount = items;
         entitiesCount = entities;
         blocksCount = blocks;
         // Incoming lists are copied here and the getters copy again, so no caller can change the
         // cached lists through a reference it holds.
         entityTypes = new ArrayList<>(entityTypesList);
         blockNames = new ArrayList<>(blockNamesList);
      }
      
      public static int getItemsCount() {
         return itemsCount;
      }
      
      public static int getEntitiesCount() {
         return entitiesCount;
      }
      
      public static int getBlocksCount() {
         return blocksCount;
      }
      
      public static List<String> getEntityTypes() {
         return new ArrayList<>(entityTypes);
      }
      
      public static List<String> getBlockNames() {
         return new ArrayList<>(blockNames);
      }
   }
}
