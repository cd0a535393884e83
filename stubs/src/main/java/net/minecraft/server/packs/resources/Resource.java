// Stand-in for the host (Minecraft 1.21.1): one file of a resource pack.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public class Resource {
	private final IoSupplier streamSupplier;

	public Resource(IoSupplier streamSupplier) {
		this.streamSupplier = streamSupplier;
	}

	public InputStream open() throws IOException {
		return streamSupplier.get();
	}

	@FunctionalInterface
	public interface IoSupplier {
		InputStream get() throws IOException;
	}
}
