/*
 * Sends block positions with their block states from server to client for rendering. The codec
 * writes a VarInt count and, per entry, the position followed by the state encoded as an NBT
 * compound; reading rebuilds a HashMap from that many pairs. The client-side handler queues the
 * decoded map on the client thread and passes it to GrabbedBlocksRenderer.
 */
package net.mcreator.kagurabachicraft.network;

import java.util.HashMap;
import java.util.Map;

import net.mcreator.kagurabachicraft.client.renderer.GrabbedBlocksRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpdateGrabbedBlocksPacket(Map<BlockPos, BlockState> blocks) implements CustomPacketPayload {
	public static final Type<UpdateGrabbedBlocksPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "update_grabbed_blocks"));
	public static final StreamCodec<RegistryFriendlyByteBuf, UpdateGrabbedBlocksPacket> STREAM_CODEC = StreamCodec.of(
			(buf, packet) -> write(buf, packet),
			buf -> read(buf)
	);

	private static void write(RegistryFriendlyByteBuf buf, UpdateGrabbedBlocksPacket packet)
	{
		// The count goes first so read knows how many pairs follow; an empty map writes just 0.
		buf.writeVarInt(packet.blocks.size());
		for (Map.Entry<BlockPos, BlockState> entry : packet.blocks.entrySet())
		{
			buf.writeBlockPos(entry.getKey());
			// Encoding the state as NBT keeps the block id together with its property values, so
			// the client rebuilds the exact state.
			buf.writeNbt(NbtUtils.writeBlockState(entry.getValue()));
		}
	}

	private static UpdateGrabbedBlocksPacket read(RegistryFriendlyByteBuf buf)
	{
		int size = buf.readVarInt();
		Map<BlockPos, BlockState> blocks = new HashMap<>();
		for (int i = 0; i < size; i++)
		{
			BlockPos pos = buf.readBlockPos();
			// The block id is resolved against the built-in block registry, and properties are
			// restored from the same compound.
			BlockState state = NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), buf.readNbt());
			blocks.put(pos, state);
		}
		return new UpdateGrabbedBlocksPacket(blocks);
	}

	@Override public Type<UpdateGrabbedBlocksPacket> type()
	{
		return TYPE;
	}

	public static void handle(UpdateGrabbedBlocksPacket message, final IPayloadContext context)
	{
		// Accepted only when going to the client, where the renderer runs.
		if (ModNetworking.isClientbound(context))
		{
			// Runs on the client thread, so the renderer receives the map outside the network
			// thread.
			context.enqueueWork(() -> GrabbedBlocksRenderer.setGrabbedBlocks(message.blocks));
		}
	}
}
