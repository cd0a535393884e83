/*
 * Receives a target position and stores it on the server player who sent it. The codec sends x, y
 * and z as three doubles and reads them back in the same order to rebuild the Vec3. handle queues
 * its work on the main game thread. It drops the packet if there is no player or any coordinate is
 * not finite, and otherwise writes the three coordinates into the player's persistent NBT.
 */
package net.mcreator.kagurabachicraft.sorcery.types.tobimune;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpdateTobimuneTargetPacket(Vec3 targetPos) implements CustomPacketPayload {
    
    public static final CustomPacketPayload.Type<UpdateTobimuneTargetPacket> TYPE = new CustomPacketPayload.Type<>(
        ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "update_tobimune_target")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateTobimuneTargetPacket> STREAM_CODEC = StreamCodec.of(
        (buf, packet) -> {
            buf.writeDouble(packet.targetPos.x());
            buf.writeDouble(packet.targetPos.y());
            buf.writeDouble(packet.targetPos.z());
        },
        buf -> new UpdateTobimuneTargetPacket(new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()))
    );

    @Override
    public Type<UpdateTobimuneTargetPacket> type() {
        return TYPE;
    }

    public static void handle(final UpdateTobimuneTargetPacket message, final IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (player == null) return;

            Vec3 target = message.targetPos();
            // A NaN or infinite coordinate returns early, so the earlier stored target stays
            // unchanged.
            if (target == null
                    || !Double.isFinite(target.x())
                    || !Double.isFinite(target.y())
                    || !Double.isFinite(target.z())) {
                return;
            }

            // Each put replaces the value from the previous packet, so only the latest target is
            // kept.
            CompoundTag nbt = player.getPersistentData();
            nbt.putDouble("tobimuneTargetX", message.targetPos().x());
            nbt.putDouble("tobimuneTargetY", message.targetPos().y());
            nbt.putDouble("tobimuneTargetZ", message.targetPos().z());
        });
    }
}
