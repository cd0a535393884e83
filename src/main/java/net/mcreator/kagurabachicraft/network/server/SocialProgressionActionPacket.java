/*
 * Lets a client prompt the server about social progression, carrying an action id string. After
 * the serverbound check, the handler resolves the player on the main thread and calls
 * PlayerProgressionService.ensureInitialized for them. The action id is decoded into the record,
 * but the handler passes only the player on.
 */
package net.mcreator.kagurabachicraft.network.server;

import net.mcreator.kagurabachicraft.network.ModNetworking;
import net.mcreator.kagurabachicraft.progression.PlayerProgressionService;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SocialProgressionActionPacket(String actionId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SocialProgressionActionPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft","social_progression_action"));
    /**
     * The wire form is the single action string, written by the first lambda and read back by the
     * second.
     */
    public static final StreamCodec<FriendlyByteBuf, SocialProgressionActionPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buffer, packet) -> buffer.writeUtf(packet.actionId),
                    buffer -> new SocialProgressionActionPacket(buffer.readUtf())
            );

    @Override
    public CustomPacketPayload.Type<SocialProgressionActionPacket> type() {
        return TYPE;
    }

    public static void handle(SocialProgressionActionPacket packet, IPayloadContext context) {
        if (!ModNetworking.isServerbound(context))
            return;

        context.enqueueWork(() -> {
            ServerPlayer player = ModNetworking.serverPlayer(context);
            if (player == null)
                return;

            // This runs for every action id, because nothing in this handler branches on the id's
            // value.
            PlayerProgressionService.ensureInitialized(player);
        });
    }
}
