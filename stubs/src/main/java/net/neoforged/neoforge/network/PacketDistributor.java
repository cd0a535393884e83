// Stand-in for the host (NeoForge 1.21.1): sends payloads; each goes through its own codec to its registered handler
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
	private static final Connection CONNECTION = new Connection();

	private PacketDistributor() {
	}

	/**
	 * Handlers run in this process before the call returns; NeoForge sends the payload over the
	 * network connection instead.
	 */
	public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
		ServerPlayer sender = NetworkRegistry.connectedPlayer();
		deliver(PacketFlow.SERVERBOUND, sender, payload);
		for (CustomPacketPayload p : payloads)
			deliver(PacketFlow.SERVERBOUND, sender, p);
	}

	public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
		toClient(player, payload, payloads);
	}

	public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... payloads) {
		for (ServerPlayer player : level.players())
			toClient(player, payload, payloads);
	}

	public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
		if (!(entity.level() instanceof ServerLevel level))
			return;
		// Every player in the level counts as tracking in this stub, unlike NeoForge, which sends
		// only to players tracking the entity.
		for (ServerPlayer player : level.players())
			if (player != entity)
				toClient(player, payload, payloads);
	}

	/** Only the connected player has a client in this process; payloads for other players go nowhere. */
	private static void toClient(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
		if (player != NetworkRegistry.connectedPlayer())
			return;
		Player clientPlayer = Minecraft.getInstance().player;
		deliver(PacketFlow.CLIENTBOUND, clientPlayer, payload);
		for (CustomPacketPayload p : payloads)
			deliver(PacketFlow.CLIENTBOUND, clientPlayer, p);
	}

	@SuppressWarnings("unchecked")
	private static <T extends CustomPacketPayload> void deliver(PacketFlow flow, Player receiver, T payload) {
		NetworkRegistry.Entry<T> entry = (NetworkRegistry.Entry<T>) NetworkRegistry.get(payload.type().id());
		if (entry == null || !entry.accepts(flow)) {
			System.err.println("[stand-in] no " + flow + " handler for payload " + payload.type().id() + "; dropped");
			return;
		}
		if (receiver == null)
			return;
		StreamCodec<? super RegistryFriendlyByteBuf, T> codec = entry.codec();
		RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), receiver.registryAccess());
		try {
			codec.encode(buf, payload);
			entry.handler().handle(codec.decode(buf), new Context(flow, receiver));
		} catch (RuntimeException e) {
			// on the host this fails on the network thread and drops the connection; the sender goes on
			System.err.println("[stand-in] payload " + payload.type().id() + " failed: " + e);
		}
	}

	private record Context(PacketFlow flow, Player player) implements IPayloadContext {
		@Override
		public Connection connection() {
			return CONNECTION;
		}

		@Override
		public CompletableFuture<Void> enqueueWork(Runnable work) {
			// The work runs at once on the calling thread, where NeoForge queues it for the game
			// thread.
			CompletableFuture<Void> future = CompletableFuture.runAsync(work, Runnable::run);
			future.whenComplete((ignored, e) -> {
				if (e != null)
					System.err.println("[stand-in] queued work of a payload failed: " + e.getCause());
			});
			return future;
		}
	}
}
