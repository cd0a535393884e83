// Stand-in for the host (NeoForge 1.21.1): what a payload handler knows about where the payload came from
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
	/** The direction the payload travelled. */
	PacketFlow flow();

	/** Server-bound: the sending server player; client-bound: the client's player. */
	Player player();

	Connection connection();

	/** Runs the work on the game thread; client and server share the console's thread here. */
	CompletableFuture<Void> enqueueWork(Runnable work);
}
