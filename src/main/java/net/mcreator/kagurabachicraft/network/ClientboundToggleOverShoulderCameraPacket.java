/*
 * Empty packet from the server that makes the client call CameraManager.toggleOverShoulderCamera
 * once per packet received. The codec writes and reads nothing. Registration happens at common
 * setup.
 */
package net.mcreator.kagurabachicraft.network;

import net.mcreator.kagurabachicraft.KagurabachiCraftMod;
import net.mcreator.kagurabachicraft.client.CameraManager;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD)
public record ClientboundToggleOverShoulderCameraPacket() implements CustomPacketPayload {
    public static final Type<ClientboundToggleOverShoulderCameraPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "clientbound_toggle_camera")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundToggleOverShoulderCameraPacket> STREAM_CODEC =
        StreamCodec.of(
            (buf, msg) -> {},
            (buf) -> new ClientboundToggleOverShoulderCameraPacket()
        );

    @Override
    public Type<ClientboundToggleOverShoulderCameraPacket> type() {
        return TYPE;
    }

    public static void handleData(final ClientboundToggleOverShoulderCameraPacket msg, final IPayloadContext context) {
        // Packets not flowing toward the client are ignored. The toggle is queued so it runs on
        // the client's main thread.
        if (context.flow() == PacketFlow.CLIENTBOUND) {
            context.enqueueWork(() -> {
                // サーバーから来たパケットでカメラを切り替える
                CameraManager.toggleOverShoulderCamera();
            });
        }
    }

    /**
     * Called on the mod event bus at common setup to register the type, empty codec and handler.
     */
    @SubscribeEvent
    public static void registerMessage(FMLCommonSetupEvent event) {
        KagurabachiCraftMod.addNetworkMessage(TYPE, STREAM_CODEC, ClientboundToggleOverShoulderCameraPacket::handleData);
    }
}
