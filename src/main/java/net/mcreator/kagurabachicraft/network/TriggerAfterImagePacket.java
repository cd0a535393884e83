/*
 * Tells the client to draw an after-image for one player entity, either as a dash lasting a number
 * of ticks or as a teleport between two positions. The two convenience constructors fill the
 * fields that the chosen effect does not use with defaults. After the shared entity id, config and
 * effect type, the codec writes only the fields that the effect uses. On the client the handler
 * resolves the id in the local level and passes the data to AfterImageManager.
 */
package net.mcreator.kagurabachicraft.network;

import net.mcreator.kagurabachicraft.client.AfterImageConfig;
import net.mcreator.kagurabachicraft.client.AfterImageManager;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S2C Packet to trigger a client-side after-image effect.
 * <p>
 * チカラの残像エフェクトを起動させるための S2C パケット。
 */
public record TriggerAfterImagePacket(
        int playerId, AfterImageConfig config, int duration,
        EffectType effectType, Vec3 startPos, Vec3 endPos) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<TriggerAfterImagePacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "trigger_after_image"));

    public enum EffectType {
        DASH,
        TELEPORT
    }

    // Constructor for Dash effect / ダッシュ効果用のコンストラクタ
    public TriggerAfterImagePacket(int playerId, AfterImageConfig config, int duration) {
        // Both positions stay at Vec3.ZERO and are never put on the wire for a dash.
        this(playerId, config, duration, EffectType.DASH, Vec3.ZERO, Vec3.ZERO);
    }

    // Constructor for Teleport effect / テレポート効果用のコンストラクタ
    public TriggerAfterImagePacket(int playerId, AfterImageConfig config, Vec3 startPos, Vec3 endPos) {
        // Duration is 0 here, and the codec does not send it, so the decoded teleport also carries
        // 0.
        this(playerId, config, 0, EffectType.TELEPORT, startPos, endPos);
    }

    /**
     * Layout: varint id, the bytes from AfterImageConfig.write, the enum, then either one varint
     * (dash) or six doubles (teleport: start x, y, z, then end x, y, z, 48 bytes).
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TriggerAfterImagePacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeVarInt(packet.playerId);
                packet.config.write(buf);
                buf.writeEnum(packet.effectType);

                // A dash packet built through the canonical constructor loses any positions in
                // transit, and a teleport packet loses its duration.
                if (packet.effectType == EffectType.DASH) {
                    buf.writeVarInt(packet.duration);
                } else if (packet.effectType == EffectType.TELEPORT) {
                    buf.writeDouble(packet.startPos.x);
                    buf.writeDouble(packet.startPos.y);
                    buf.writeDouble(packet.startPos.z);
                    buf.writeDouble(packet.endPos.x);
                    buf.writeDouble(packet.endPos.y);
                    buf.writeDouble(packet.endPos.z);
                }
            },
            (buf) -> {
                int playerId = buf.readVarInt();
                AfterImageConfig config = AfterImageConfig.read(buf);
                EffectType effectType = buf.readEnum(EffectType.class);
                // These defaults match the unused values set by the convenience constructors, so a
                // decoded packet equals one built by the matching constructor.
                int duration = 0;
                Vec3 startPos = Vec3.ZERO;
                Vec3 endPos = Vec3.ZERO;

                if (effectType == EffectType.DASH) {
                    duration = buf.readVarInt();
                } else if (effectType == EffectType.TELEPORT) {
                    // Java evaluates arguments left to right, so x, y and z are read in the order
                    // they were written.
                    startPos = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
                    endPos = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
                }
                return new TriggerAfterImagePacket(playerId, config, duration, effectType, startPos, endPos);
            }
    );

    @Override
    public Type<TriggerAfterImagePacket> type() {
        return TYPE;
    }

    public static void handleData(TriggerAfterImagePacket message, IPayloadContext context) {
        if (context.flow() == PacketFlow.CLIENTBOUND) {
            context.enqueueWork(() -> {
                // The local player's level maps the network id to an entity; an id that is not
                // loaded there gives null, and nothing is drawn.
                Entity entity = context.player().level().getEntity(message.playerId);
                // An entity with that id that is not a player is also ignored.
                if (entity instanceof Player player) {
                    if (message.effectType == EffectType.DASH) {
                        AfterImageManager.createDashEffect(player, message.config, message.duration);
                    } else if (message.effectType == EffectType.TELEPORT) {
                        AfterImageManager.createTeleportEffect(player, message.startPos, message.endPos, message.config);
                    }
                }
            });
        }
    }
}
