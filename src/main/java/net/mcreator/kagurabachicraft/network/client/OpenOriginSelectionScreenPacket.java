/*
 * Empty client-bound payload that opens the origin selection screen. The client handler does so on
 * the main thread once a local player exists and that screen is not already showing.
 */
package net.mcreator.kagurabachicraft.network.client;

import net.mcreator.kagurabachicraft.client.screens.OriginSelectionScreen;
import net.mcreator.kagurabachicraft.network.ModNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenOriginSelectionScreenPacket() implements CustomPacketPayload {

	public static final Type<OpenOriginSelectionScreenPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "open_origin_selection_screen"));
	/**
	 * StreamCodec.unit writes nothing and decodes to this one shared instance, which is enough
	 * because the record has no fields.
	 */
	public static final StreamCodec<FriendlyByteBuf, OpenOriginSelectionScreenPacket> STREAM_CODEC = StreamCodec.unit(new OpenOriginSelectionScreenPacket());

	@Override
	public Type<OpenOriginSelectionScreenPacket> type() {
		return TYPE;
	}

	public static void handle(OpenOriginSelectionScreenPacket packet, IPayloadContext context) {
		if (!ModNetworking.isClientbound(context)) {
			return;
		}

		context.enqueueWork(() -> {
			Minecraft client = Minecraft.getInstance();
			if (client.player == null) {
				return;
			}

			// The instanceof check leaves an open origin screen as it is rather than recreating it
			// when the packet repeats.
			if (!(client.screen instanceof OriginSelectionScreen)) {
				client.setScreen(new OriginSelectionScreen());
			}
		});
	}
}
