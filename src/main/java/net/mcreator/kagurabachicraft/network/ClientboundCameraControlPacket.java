/*
 * Starts a side-view camera move between two points on the client, together with an after-image
 * teleport effect along the same path. Two coordinate triples, a duration and a distance are
 * encoded as six doubles, a long and a double, and decoded in that order. The handler drops
 * packets that are not client-bound and queues work on the main thread. That work builds start and
 * end vectors and hands them first to CameraManager and then to AfterImageManager. Registration
 * happens at common setup through KagurabachiCraftMod.addNetworkMessage.
 */
package net.mcreator.kagurabachicraft.network;

import net.mcreator.kagurabachicraft.KagurabachiCraftMod;
import net.mcreator.kagurabachicraft.client.AfterImageConfig;
import net.mcreator.kagurabachicraft.client.AfterImageManager;
import net.mcreator.kagurabachicraft.client.CameraManager;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD)
public record ClientboundCameraControlPacket(
    double sx, double sy, double sz,
    double ex, double ey, double ez,
    long durationMillis,
    double distance
) implements CustomPacketPayload {

    public static final Type<ClientboundCameraControlPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "clientbound_camera_control")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundCameraControlPacket> STREAM_CODEC =
            StreamCodec.of(
                (buf, msg) -> {
                    // Sequence is start x/y/z, end x/y/z, duration, distance. The decoder reads
                    // the same sequence, so reordering either side corrupts every field after the
                    // change.
                    buf.writeDouble(msg.sx); buf.writeDouble(msg.sy); buf.writeDouble(msg.sz);
                    buf.writeDouble(msg.ex); buf.writeDouble(msg.ey); buf.writeDouble(msg.ez);
                    buf.writeLong(msg.durationMillis);
                    buf.writeDouble(msg.distance);
                },
                (buf) -> new ClientboundCameraControlPacket(
                    buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readLong(), buf.readDouble()
                )
            );

    @Override
    public Type<ClientboundCameraControlPacket> type() {
        return TYPE;
    }

    public static void handleData(final ClientboundCameraControlPacket msg, final IPayloadContext context) {

        // Only client-bound deliveries are acted on. A packet arriving in the serverbound
        // direction is dropped without any error.
        if (context.flow() == PacketFlow.CLIENTBOUND) {
            context.enqueueWork(() -> {
                try {
                    Vec3 s = new Vec3(msg.sx, msg.sy, msg.sz);
                    Vec3 e = new Vec3(msg.ex, msg.ey, msg.ez);
    
                    CameraManager.activateSideViewCamera(context.player(), s, e, msg.durationMillis, msg.distance);
                    
                    // 適用されたアフターイメージ設定
                    AfterImageConfig config = new AfterImageConfig(
                        40,
                        0,
                        new Vec3(1.0, 1.0, 1.0),
                        0.7f,
                        10
                    );
    
                    AfterImageManager.createTeleportEffect(context.player(), s, e, config);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }
    
    /**
     * Runs on the mod event bus during common setup to register this packet's type, codec and
     * handler together.
     */
    @SubscribeEvent
    public static void registerMessage(FMLCommonSetupEvent event) {
        KagurabachiCraftMod.addNetworkMessage(TYPE, STREAM_CODEC, ClientboundCameraControlPacket::handleData);
    }
}
