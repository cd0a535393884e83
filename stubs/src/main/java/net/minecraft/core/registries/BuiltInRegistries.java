// Stand-in for the host (Minecraft 1.21.1): the registry objects, one per registry key, filled at registration.
package net.minecraft.core.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
	private static final Map<ResourceKey<?>, MappedRegistry<?>> REGISTRIES = new ConcurrentHashMap<>();
	public static final MappedRegistry<Block> BLOCK = defaulted(Registries.BLOCK, "air");
	public static final MappedRegistry<Item> ITEM = defaulted(Registries.ITEM, "air");
	public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = byKey(Registries.ENTITY_TYPE);
	public static final MappedRegistry<SoundEvent> SOUND_EVENT = byKey(Registries.SOUND_EVENT);
	public static final MappedRegistry<ParticleType<?>> PARTICLE_TYPE = byKey(Registries.PARTICLE_TYPE);
	public static final MappedRegistry<DataComponentType<?>> DATA_COMPONENT_TYPE = byKey(Registries.DATA_COMPONENT_TYPE);

	private BuiltInRegistries() {
	}

	private static <T> MappedRegistry<T> defaulted(ResourceKey<? extends Registry<T>> key, String defaultPath) {
		MappedRegistry<T> r = new MappedRegistry<>(key, ResourceLocation.withDefaultNamespace(defaultPath));
		REGISTRIES.put(key, r);
		return r;
	}

	@SuppressWarnings("unchecked")
	public static <T> MappedRegistry<T> byKey(ResourceKey<? extends Registry<T>> key) {
		// Any key gets a new, empty registry the first time it is asked for. Minecraft's built-in
		// registries are a fixed set created at bootstrap.
		return (MappedRegistry<T>) REGISTRIES.computeIfAbsent(key, k -> new MappedRegistry<>(key));
	}
}
