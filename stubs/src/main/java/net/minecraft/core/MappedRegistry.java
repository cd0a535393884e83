// Stand-in for the host (Minecraft 1.21.1): a registry kept in insertion-ordered maps.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T>, HolderLookup.RegistryLookup<T> {
	private final ResourceKey<? extends Registry<T>> key;
	private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
	private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

	private final ResourceLocation defaultId;

	public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
		this(key, null);
	}

	/** A registry whose get gives the entry of defaultId (once registered) for an unknown id. */
	public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
		this.key = key;
		this.defaultId = defaultId;
	}

	@Override
	public ResourceKey<? extends Registry<T>> key() {
		return key;
	}

	@Override
	public synchronized Holder.Reference<T> register(ResourceLocation id, T value) {
		// A repeated id just rebinds its holder; the real registry throws on a duplicate key or
		// value, and on any register once frozen.
		Holder.Reference<T> ref = byId.computeIfAbsent(id, i -> new Holder.Reference<>(ResourceKey.create(key, i), null));
		ref.bindValue(value);
		byValue.put(value, id);
		return ref;
	}

	@Override
	public synchronized ResourceLocation getKey(T value) {
		return byValue.get(value);
	}

	@Override
	public synchronized T get(ResourceLocation id) {
		Holder.Reference<T> ref = byId.get(id);
		if (ref == null && defaultId != null)
			ref = byId.get(defaultId);
		return ref == null ? null : ref.value();
	}

	@Override
	public synchronized boolean containsKey(ResourceLocation id) {
		return byId.containsKey(id);
	}

	@Override
	public synchronized Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
		return Optional.ofNullable(byId.get(id));
	}

	@Override
	public Optional<Holder.Reference<T>> get(ResourceKey<T> k) {
		return getHolder(k.location());
	}

	@Override
	public synchronized Set<ResourceLocation> keySet() {
		return Collections.unmodifiableSet(byId.keySet());
	}

	@Override
	public synchronized Stream<T> stream() {
		return byId.values().stream().map(Holder.Reference::value).toList().stream();
	}

	@Override
	public Iterator<T> iterator() {
		return stream().iterator();
	}

	public HolderLookup.RegistryLookup<T> asLookup() {
		return this;
	}
}
