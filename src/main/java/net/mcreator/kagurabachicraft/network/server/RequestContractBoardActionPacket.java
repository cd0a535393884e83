/*
 * Sends a contract board action from client to server: faction id, contract id, the action and the
 * board position. The server first asks ContractBoardRouter.isValidBoardInteraction to accept the
 * player, faction and position. It then applies the action with handleBoardAction and sends an
 * OpenContractBoardScreenPacket back with the same faction, contract and position. A request that
 * fails validation changes nothing and gets no reply.
 */
package net.mcreator.kagurabachicraft.network.server;

import net.mcreator.kagurabachicraft.network.ModNetworking;
import net.mcreator.kagurabachicraft.network.client.OpenContractBoardScreenPacket;
import net.mcreator.kagurabachicraft.progression.contracts.ContractBoardAction;
import net.mcreator.kagurabachicraft.progression.contracts.ContractBoardRouter;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RequestContractBoardActionPacket(
    String factionId,
    String contractId,
    ContractBoardAction action,
    BlockPos boardPos
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<RequestContractBoardActionPacket> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "request_contract_board_action"));

    public static final StreamCodec<FriendlyByteBuf, RequestContractBoardActionPacket> STREAM_CODEC = StreamCodec.of(
        (buffer, packet) -> {
            buffer.writeUtf(packet.factionId);
            buffer.writeUtf(packet.contractId);
            // The action is sent as its ordinal, so client and server need the same
            // ContractBoardAction constant order. Reordering the constants changes which action a
            // number means.
            buffer.writeVarInt(packet.action.ordinal());
            buffer.writeBlockPos(packet.boardPos);
        },
        buffer -> new RequestContractBoardActionPacket(buffer.readUtf(), buffer.readUtf(), ContractBoardAction.values()[buffer.readVarInt()], buffer.readBlockPos())
    );

    @Override
    public CustomPacketPayload.Type<RequestContractBoardActionPacket> type() {
        return TYPE;
    }

    public static void handle(RequestContractBoardActionPacket packet, IPayloadContext context) {
        if (!ModNetworking.isServerbound(context)) {
            return;
        }
        context.enqueueWork(() -> {
            ServerPlayer player = ModNetworking.serverPlayer(context);
            if (player == null) return;

            if (!ContractBoardRouter.isValidBoardInteraction(player, packet.factionId, packet.boardPos)) return;

            ContractBoardRouter.handleBoardAction(player, packet.factionId, packet.contractId, packet.action, packet.boardPos);
            // The screen packet is sent only after handleBoardAction returns, so it goes out once
            // the action has been applied on the server.
            PacketDistributor.sendToPlayer(player, new OpenContractBoardScreenPacket(
                packet.factionId,
                packet.contractId,
                packet.boardPos
            ));
        });
    }
}
