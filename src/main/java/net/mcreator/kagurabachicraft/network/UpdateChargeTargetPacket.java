/*
 * Sends a world position chosen on the client to the server, which stores it in the sender's
 * persistent NBT as three separate double keys. The codec writes x, y and z as doubles and
 * rebuilds a Vec3 from them in the same order. The handler runs on the server thread, skips
 * packets in the wrong direction or with no resolvable player, and each accepted packet overwrites
 * the three previous values.
 */
package net.mcreator.kagurabachicraft.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet sent from client to server to update the player's charge target
 */
public record UpdateChargeTargetPacket(Vec3 targetPos) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<UpdateChargeTargetPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "update_charge_target"));

    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateChargeTargetPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        // Three eight-byte doubles, 24 bytes in all, keep the coordinates at full
                        // precision.
                        buf.writeDouble(pkt.targetPos.x());
                        buf.writeDouble(pkt.targetPos.y());
                        buf.writeDouble(pkt.targetPos.z());
                    },
                    buf -> new UpdateChargeTargetPacket(
                            new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble())
                    )
            );

    @Override
    public CustomPacketPayload.Type<UpdateChargeTargetPacket> type() {
        return TYPE;
    }

    public static void handle(UpdateChargeTargetPacket message, IPayloadContext context) {
        if (!ModNetworking.isServerbound(context)) return;
        context.enqueueWork(() -> {
            ServerPlayer player = ModNetworking.serverPlayer(context);
            if (player == null) return;
            // Store the target position in player's persistent data
            Vec3 pos = message.targetPos();
            CompoundTag nbt = player.getPersistentData();
            // Readers elsewhere must use these exact key names; each axis is its own double tag,
            // not one combined tag.
            nbt.putDouble("tobimuneTargetX", pos.x());
            nbt.putDouble("tobimuneTargetY", pos.y());
            nbt.putDouble("tobimuneTargetZ", pos.z());
        });
    }
}
