/*
 * An empty network payload: encoding writes nothing and decoding builds a fresh instance. On
 * receipt, the handler queues a call to RavensNestHighlightRenderer.clear on the main thread, but
 * only when the packet travelled from server to client.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Tobimune;

import net.mcreator.kagurabachicraft.client.renderer.RavensNestHighlightRenderer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ClearRavensNestHighlightPacket() implements CustomPacketPayload {
	public static final Type<ClearRavensNestHighlightPacket> TYPE = new Type(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "clear_ravens_nest_highlight"));
	/**
	 * Nothing is written, so every instance is interchangeable and the decoder only has to create
	 * a new one.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, ClearRavensNestHighlightPacket> STREAM_CODEC = StreamCodec.of((buf, msg) -> {
	}, buf -> new ClearRavensNestHighlightPacket());

	@Override
	public Type<ClearRavensNestHighlightPacket> type() {
		return TYPE;
	}

	public static void handleData(ClearRavensNestHighlightPacket message, IPayloadContext context) {
		// Packets arriving in the other direction are ignored.
		if (context.flow() == PacketFlow.CLIENTBOUND) {
			context.enqueueWork(() -> RavensNestHighlightRenderer.clear());
		}
	}
}
