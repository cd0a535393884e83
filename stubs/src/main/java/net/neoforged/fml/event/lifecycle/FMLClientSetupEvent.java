// Stand-in for the host (NeoForge 1.21.1): client setup, fired on the mod bus after common setup
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
	/**
	 * Runs the work at once on the caller's thread; NeoForge queues it until the dispatch ends.
	 */
	public CompletableFuture<Void> enqueueWork(Runnable work) {
		return CompletableFuture.runAsync(work, Runnable::run);
	}
}
