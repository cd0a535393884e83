/*
 * Lets the client ask for a damage preview of one technique variant. The server looks up the
 * variant in TechniqueCatalog by technique and variant id. TechniquePreviewService.build then
 * computes a snapshot for the requesting player, and every snapshot field is copied into a
 * TechniquePreviewDataPacket sent back to that player only. A request whose ids match no variant
 * ends with no reply.
 */
package net.mcreator.kagurabachicraft.network.server;

import net.mcreator.kagurabachicraft.combat.technique.TechniqueCatalog;
import net.mcreator.kagurabachicraft.combat.technique.TechniquePreviewService;
import net.mcreator.kagurabachicraft.combat.technique.TechniquePreviewSnapshot;
import net.mcreator.kagurabachicraft.combat.technique.TechniqueVariantDefinition;
import net.mcreator.kagurabachicraft.network.ModNetworking;
import net.mcreator.kagurabachicraft.network.client.TechniquePreviewDataPacket;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RequestTechniquePreviewPacket(String techniqueId, String variantId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<RequestTechniquePreviewPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "request_technique_preview"));

    public static final StreamCodec<FriendlyByteBuf, RequestTechniquePreviewPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                // Both ids are plain strings, and only the catalog lookup on the server checks
                // that they form a valid pair.
                buf.writeUtf(pkt.techniqueId);
                buf.writeUtf(pkt.variantId);
            },
            buf -> new RequestTechniquePreviewPacket(buf.readUtf(), buf.readUtf())
    );

    @Override
    public CustomPacketPayload.Type<RequestTechniquePreviewPacket> type() {
        return TYPE;
    }

    public static void handle(RequestTechniquePreviewPacket packet, IPayloadContext context) {
        if (!ModNetworking.isServerbound(context)) {
            return;
        }
        context.enqueueWork(() -> {
            ServerPlayer player = ModNetworking.serverPlayer(context);
            if (player == null) {
                return;
            }

            // A null result means the pair names no known variant, and the request is then dropped
            // silently.
            TechniqueVariantDefinition variant = TechniqueCatalog.findVariant(packet.techniqueId, packet.variantId);
            if (variant == null) {
                return;
            }

            // The reply's ids come from the snapshot rather than the request, so the client
            // receives whatever ids the service reports.
            TechniquePreviewSnapshot snapshot = TechniquePreviewService.build(player, variant);
            // Arguments here are positional and must match the TechniquePreviewDataPacket
            // constructor order. Swapping two floats, such as base and current HP damage, would
            // still compile but would mislabel the values.
            PacketDistributor.sendToPlayer(player, new TechniquePreviewDataPacket(
                    snapshot.techniqueId(),
                    snapshot.variantId(),
                    snapshot.baseHpDamage(),
                    snapshot.baseStabilityDamage(),
                    snapshot.currentHpDamage(),
                    snapshot.currentStabilityDamage(),
                    snapshot.targetHpDamage(),
                    snapshot.targetStabilityDamage(),
                    snapshot.hasLockTarget(),
                    snapshot.lockTargetName()
            ));
        });
    }
}
