// Stand-in for the host (NeoForge 1.21.1): the registered payload types, with their codecs and handlers
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
	public record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
			IPayloadHandler<T> handler, boolean toServer, boolean toClient) {
		public boolean accepts(PacketFlow flow) {
			return flow == PacketFlow.SERVERBOUND ? toServer : toClient;
		}
	}

	private static final Map<ResourceLocation, Entry<?>> PAYLOADS = new HashMap<>();
	private static ServerPlayer connectedPlayer;

	private NetworkRegistry() {
	}

	static void add(ResourceLocation id, Entry<?> entry) {
		if (PAYLOADS.putIfAbsent(id, entry) != null)
			System.err.println("[stand-in] payload " + id + " registered twice; the first registration stays");
	}

	public static Entry<?> get(ResourceLocation id) {
		return PAYLOADS.get(id);
	}

	/** The server player whose client sends the server-bound payloads (one client, as in single-player). */
	public static ServerPlayer connectedPlayer() {
		return connectedPlayer;
	}

	public static void connect(ServerPlayer player) {
		connectedPlayer = player;
	}
}
