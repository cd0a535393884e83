/*
 * Empty server-to-client packet that runs ShaderHandler.activateIaiShader on the client. This has
 * the same effect as PlayEffectPacket with the "iai_white_purity" id, but carries no id. The codec
 * writes and reads nothing. Registration happens at common setup.
 */
package net.mcreator.kagurabachicraft.network;

import net.mcreator.kagurabachicraft.KagurabachiCraftMod;
import net.mcreator.kagurabachicraft.client.ShaderHandler;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD)
public record PlayShaderPacket() implements CustomPacketPayload {

    public static final Type<PlayShaderPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "play_shader"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PlayShaderPacket> STREAM_CODEC = StreamCodec.of(
            (RegistryFriendlyByteBuf buffer, PlayShaderPacket message) -> {
                // このパケットはデータを持たない
            },
            (RegistryFriendlyByteBuf buffer) -> new PlayShaderPacket());

    @Override
    public Type<PlayShaderPacket> type() {
        return TYPE;
    }

    public static void handleData(final PlayShaderPacket message, final IPayloadContext context) {
        // Only client-bound packets are handled, and the shader call is queued for the client's
        // main thread.
        if (context.flow() == PacketFlow.CLIENTBOUND) {
            context.enqueueWork(() -> {
                // クライアント側でシェーダーを再生
                ShaderHandler.activateIaiShader();
            }).exceptionally(e -> {
                context.connection().disconnect(Component.literal("Error playing shader: " + e.getMessage()));
                return null;
            });
        }
    }

    @SubscribeEvent
    public static void registerMessage(FMLCommonSetupEvent event) {
        KagurabachiCraftMod.addNetworkMessage(TYPE, STREAM_CODEC, PlayShaderPacket::handleData);
    }
}
