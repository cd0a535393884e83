/*
 * Names a visual effect by string id, sent from the server as one UTF string. The client handler
 * maps the id to a ShaderHandler call. "iai_white_purity" activates the iai shader, while
 * "enten_dash", "parry", "clash" and "dodge" pass their own id to activateImpactShader. Any other
 * id matches no case and silently does nothing. If the queued work throws, the client disconnects
 * with a message naming the error.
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
public record PlayEffectPacket(String effectId) implements CustomPacketPayload {

    public static final Type<PlayEffectPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "play_effect"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PlayEffectPacket> STREAM_CODEC = StreamCodec.of(
            (RegistryFriendlyByteBuf buffer, PlayEffectPacket message) -> {
                buffer.writeUtf(message.effectId);
            },
            (RegistryFriendlyByteBuf buffer) -> new PlayEffectPacket(buffer.readUtf()));

    @Override
    public Type<PlayEffectPacket> type() {
        return TYPE;
    }

    public static void handleData(final PlayEffectPacket message, final IPayloadContext context) {
        if (context.flow() == PacketFlow.CLIENTBOUND) {
            context.enqueueWork(() -> {
                // エフェクトIDに応じたシェーダーを適用
                switch (message.effectId()) {
                    case "iai_white_purity" -> ShaderHandler.activateIaiShader();
                    case "enten_dash" -> ShaderHandler.activateImpactShader(message.effectId());
                    case "parry", "clash", "dodge" -> ShaderHandler.activateImpactShader(message.effectId());
                }
            }).exceptionally(e -> {
                context.connection().disconnect(Component.literal("Error playing effect: " + e.getMessage()));
                return null;
            });
        }
    }

    @SubscribeEvent
    public static void registerMessage(FMLCommonSetupEvent event) {
        KagurabachiCraftMod.addNetworkMessage(TYPE, STREAM_CODEC, PlayEffectPacket::handleData);
    }
}
