/*
 * Lets a client pick a sorcery while holding the sorcery selector item; the packet carries only
 * the sorcery id string. On the server thread the handler confirms the main-hand item is the
 * selector, switches the player's sorcery through SorceryTransitionService with the SELECTOR
 * reason, grants the matching sword if the id has one and the inventory lacks it, and consumes one
 * selector outside creative mode.
 */
package net.mcreator.kagurabachicraft.network;

import java.util.Map;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.sorcery.SorceryTransitionService;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.registries.DeferredItem;

public record SelectSorceryPacket(String sorceryId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SelectSorceryPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "select_sorcery"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SelectSorceryPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeUtf(pkt.sorceryId),
                    buf -> new SelectSorceryPacket(buf.readUtf())
            );

    @Override
    public CustomPacketPayload.Type<SelectSorceryPacket> type() {
        return TYPE;
    }

    /**
     * Ids not listed here still switch the sorcery but grant no item. Map.of builds an immutable
     * map, and lookups are case-sensitive, so "murasama" matches nothing.
     */
    private static final Map<String, DeferredItem<Item>> SORCERY_SWORDS = Map.of(
            "CloudGouger", KagurabachiCraftModItems.CLOUD_GOUGER,
            "Enten", KagurabachiCraftModItems.ENTEN,
            "FlameBone", KagurabachiCraftModItems.FLAME_BONE,
            "Magatsumi", KagurabachiCraftModItems.MAGATSUMI,
            "Murasama", KagurabachiCraftModItems.MURASAMA,
            "Tobimune", KagurabachiCraftModItems.TOBIMUNE,
            "Kumeyuri", KagurabachiCraftModItems.KUMEYURI
    );

    public static void handle(SelectSorceryPacket msg, IPayloadContext context) {
        if (!ModNetworking.isServerbound(context)) return;
        context.enqueueWork(() -> {
            ServerPlayer player = ModNetworking.serverPlayer(context);
            if (player == null) return;

            ItemStack heldItem = player.getMainHandItem();
            // Checked before any change, so a packet sent without the selector in the main hand
            // switches nothing and consumes nothing.
            if (!heldItem.is(KagurabachiCraftModItems.SORCERY_SELECTOR.get())) return;

            SorceryTransitionService.switchSorcery(player, msg.sorceryId, SorceryTransitionService.Reason.SELECTOR);

            if (SORCERY_SWORDS.containsKey(msg.sorceryId)) {
                Item swordItem = SORCERY_SWORDS.get(msg.sorceryId).get();
                // Skips the grant when the inventory already holds a matching sword, so repeated
                // selection of the same sorcery doesn't stack copies.
                if (!player.getInventory().contains(new ItemStack(swordItem))) {
                    player.getInventory().add(new ItemStack(swordItem));
                }
            }

            if (!player.isCreative()) {
                // heldItem is the live main-hand stack, so shrink removes one selector from the
                // player's hand; it runs after the switch and the grant.
                heldItem.shrink(1);
            }
        });
    }
}
