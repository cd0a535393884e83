// Stand-in for the host (Minecraft 1.21.1): a registry of named values (filled by DeferredRegister at registration).
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
	ResourceKey<? extends Registry<T>> key();

	ResourceLocation getKey(T value);

	T get(ResourceLocation id);

	boolean containsKey(ResourceLocation id);

	Optional<Holder.Reference<T>> getHolder(ResourceLocation id);

	Set<ResourceLocation> keySet();

	Stream<T> stream();

	Holder.Reference<T> register(ResourceLocation id, T value);

	default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
		return getHolder(key.location()).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key));
	}



	static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
		registry.register(id, value);
		return value;
	}

	static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
		return registry.register(id, value);
	}
}
