// Stand-in for the host (NeoForge 1.21.1): common setup, fired on the mod bus after registration
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
	/** Work for the main thread; the stand-in dispatches setup on that one thread, so it runs at once. */
	public CompletableFuture<Void> enqueueWork(Runnable work) {
		work.run();
		return CompletableFuture.completedFuture(null);
	}
}
