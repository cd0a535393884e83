/*
 * Carries a cue name and an NBT tag from the server to one player's client, where the name selects
 * an IllusionManager handler. sendToPlayer wraps the pair in this record and sends it, and
 * STREAM_CODEC writes and reads the name and the tag. On arrival, handle accepts only clientbound
 * traffic and defers the work to the main thread with enqueueWork. There, handleClientIllusion
 * switches on the name to pick a handler.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Kumeyuri;

import net.mcreator.kagurabachicraft.client.illusion.IllusionManager;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Network packet for server-to-client Kumeyuri cue/state messages.
 *
 * The packet maps cue names to the cue implementations in IllusionManager.
 */
public record KumeyuriIllusionPacket(String illusionType, CompoundTag data) implements CustomPacketPayload {
	/**
	 * The kagurabachi_craft namespace and kumeyuri_illusion path identify this payload type on
	 * both sides.
	 */
	public static final CustomPacketPayload.Type<KumeyuriIllusionPacket> TYPE = new CustomPacketPayload.Type<>(
			ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "kumeyuri_illusion"));
	/**
	 * The string is written before the tag and read back in that same order; reordering one side
	 * alone would break decoding.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, KumeyuriIllusionPacket> STREAM_CODEC = StreamCodec.of(
			(buf, packet) -> {
				buf.writeUtf(packet.illusionType);
				buf.writeNbt(packet.data);
			}, buf -> new KumeyuriIllusionPacket(buf.readUtf(), buf.readNbt()));

	@Override
	public CustomPacketPayload.Type<KumeyuriIllusionPacket> type() {
		return TYPE;
	}

	public static void handle(KumeyuriIllusionPacket message, IPayloadContext context) {
		// Anything not flowing server-to-client is dropped without work.
		if (context.flow() != PacketFlow.CLIENTBOUND) {
			return;
		}
		// enqueueWork moves the dispatch off the network thread and onto the main thread before
		// client state is touched.
		context.enqueueWork(() -> handleClientIllusion(message.illusionType, message.data));
	}

	@OnlyIn(Dist.CLIENT)
	private static void handleClientIllusion(String type, CompoundTag data) {
		// Unknown names fall into the empty default and are ignored; several cases share one
		// handler through comma-separated labels.
		switch (type) {
			case "fake_blocks" -> IllusionManager.handleFakeBlocks(data);
			case "fake_mobs" -> IllusionManager.handleFakeMobs(data);
			case "swap_players" -> IllusionManager.handleSwapPlayers(data);
			case "rotate_camera" -> IllusionManager.handleRotateCamera(data);
			case "invert_controls" -> IllusionManager.handleInvertControls(data);
			case "kumeyuri_chaos", "banquet_mark" -> IllusionManager.handleBanquetMark(data);
			case "banquet_state_sync" -> IllusionManager.handleBanquetStateSync(data);
			case "banquet_clear" -> IllusionManager.handleBanquetClear(data);
			case "room_pulse" -> IllusionManager.handleRoomPulse(data);
			case "curtain_call" -> IllusionManager.handleCurtainCall(data);
			case "false_collapse" -> IllusionManager.handleFalseCollapse(data);
			case "wall_collision", "invisible_blocks", "world_fall" -> IllusionManager.handleLegacySafeCue(data);
			case "clear_illusions" -> IllusionManager.clearAllIllusions();
			default -> { }
		}
	}

	/**
	 * The caller supplies the tag, which the codec later encodes as is.
	 */
	public static void sendToPlayer(ServerPlayer player, String type, CompoundTag data) {
		PacketDistributor.sendToPlayer(player, new KumeyuriIllusionPacket(type, data));
	}
}
