/*
 * Carries a chosen style id from the client to the server as one UTF string. On the server the
 * handler takes the sender's player variables from their attached data. It overwrites StyleType
 * with the received id as is, then calls syncPlayerVariables for that player. If any step throws,
 * the sender is disconnected with an error message.
 */
package net.mcreator.kagurabachicraft.network;

import net.mcreator.kagurabachicraft.core.KagurabachiCraftMod;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD)
public record SelectStylePacket(String styleId) implements CustomPacketPayload {

    public static final Type<SelectStylePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "select_style"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SelectStylePacket> STREAM_CODEC = StreamCodec.of(
            (RegistryFriendlyByteBuf buffer, SelectStylePacket message) -> {
                buffer.writeUtf(message.styleId);
            },
            (RegistryFriendlyByteBuf buffer) -> new SelectStylePacket(buffer.readUtf()));

    @Override
    public Type<SelectStylePacket> type() {
        return TYPE;
    }

    public static void handleData(final SelectStylePacket message, final IPayloadContext context) {
        if (context.flow() == PacketFlow.SERVERBOUND) {
            context.enqueueWork(() -> {
                // プレイヤー変数を取得
                Player player = context.player();
                KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
                
                // StyleTypeを更新
                vars.StyleType = message.styleId();
                
                // プレイヤーデータを同期
                vars.syncPlayerVariables(player);
            }).exceptionally(e -> {
                context.connection().disconnect(Component.literal("Error selecting style: " + e.getMessage()));
                return null;
            });
        }
    }

    /**
     * Registers the type, codec and handler on the mod event bus during common setup.
     */
    @SubscribeEvent
    public static void registerMessage(FMLCommonSetupEvent event) {
        KagurabachiCraftMod.addNetworkMessage(TYPE, STREAM_CODEC, SelectStylePacket::handleData);
    }
}
