/*
 * Sends a technique damage preview from server to client: the technique and variant ids, base,
 * current and target HP and stability damage, and lock target state. The codec writes the ten
 * fields in declaration order and reads them back in the same order, because Java evaluates
 * constructor arguments left to right. On arrival, handle repacks the fields into a
 * TechniquePreviewSnapshot and passes it to ClientTechniquePreviewState.update as queued work.
 */
package net.mcreator.kagurabachicraft.network.client;

import net.mcreator.kagurabachicraft.client.ui.ClientTechniquePreviewState;
import net.mcreator.kagurabachicraft.combat.technique.TechniquePreviewSnapshot;
import net.mcreator.kagurabachicraft.network.ModNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TechniquePreviewDataPacket(
    String techniqueId, String variantId,
    float baseHpDamage, float baseStabilityDamage,
    float currentHpDamage, float currentStabilityDamage,
    float targetHpDamage, float targetStabilityDamage,
    boolean hasLockTarget, String lockTargetName
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<TechniquePreviewDataPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "technique_preview_data"));

    public static final StreamCodec<FriendlyByteBuf, TechniquePreviewDataPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                // Every string field must be non-null when encoded, since writeUtf has no null
                // form. lockTargetName is written even when hasLockTarget is false.
                buf.writeUtf(pkt.techniqueId);
                buf.writeUtf(pkt.variantId);
                buf.writeFloat(pkt.baseHpDamage);
                buf.writeFloat(pkt.baseStabilityDamage);
                buf.writeFloat(pkt.currentHpDamage);
                buf.writeFloat(pkt.currentStabilityDamage);
                buf.writeFloat(pkt.targetHpDamage);
                buf.writeFloat(pkt.targetStabilityDamage);
                buf.writeBoolean(pkt.hasLockTarget);
                buf.writeUtf(pkt.lockTargetName);
            },
            buf -> new TechniquePreviewDataPacket(
                    buf.readUtf(), buf.readUtf(),
                    buf.readFloat(), buf.readFloat(),
                    buf.readFloat(), buf.readFloat(),
                    buf.readFloat(), buf.readFloat(),
                    buf.readBoolean(), buf.readUtf()
            )
    );

    @Override
    public CustomPacketPayload.Type<TechniquePreviewDataPacket> type() {
        return TYPE;
    }

    public static void handle(TechniquePreviewDataPacket packet, IPayloadContext context) {
        // Returns without touching client state when ModNetworking.isClientbound rejects the
        // context.
        if (!ModNetworking.isClientbound(context)) {
            return;
        }
        context.enqueueWork(() -> {
            // The snapshot is built inside the queued task, so the client state is only replaced
            // when that task runs.
            var snapshot = new TechniquePreviewSnapshot(
                    packet.techniqueId, packet.variantId,
                    packet.baseHpDamage, packet.baseStabilityDamage,
                    packet.currentHpDamage, packet.currentStabilityDamage,
                    packet.targetHpDamage, packet.targetStabilityDamage,
                    packet.hasLockTarget, packet.lockTargetName
            );
            ClientTechniquePreviewState.update(snapshot);
        });
    }
}
