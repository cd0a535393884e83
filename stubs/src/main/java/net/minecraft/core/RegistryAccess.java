// Stand-in for the host (Minecraft 1.21.1): access to all registries (the built-in ones here).
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
	RegistryAccess BUILT_IN = new RegistryAccess() {
	};

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	default <T> Optional<? extends HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
		// Every lookup goes to the built-in registries; Minecraft's access also holds the
		// data-driven ones.
		return Optional.of((MappedRegistry<T>) BuiltInRegistries.byKey((ResourceKey) key));
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	default <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
		return (Registry<T>) BuiltInRegistries.byKey((ResourceKey) key);
	}
}
