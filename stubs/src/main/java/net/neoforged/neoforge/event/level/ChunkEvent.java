// Stand-in for the host (NeoForge 1.21.1): a chunk of a level is loaded
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.neoforged.bus.api.Event;

public abstract class ChunkEvent extends Event {
	private final ChunkAccess chunk;

	protected ChunkEvent(ChunkAccess chunk) {
		this.chunk = chunk;
	}

	public ChunkAccess getChunk() {
		return chunk;
	}

	public static class Load extends ChunkEvent {
		public Load(ChunkAccess chunk) {
			super(chunk);
		}
	}
}
