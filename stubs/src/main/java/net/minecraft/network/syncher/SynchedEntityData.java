// Stand-in for the host (Minecraft 1.21.1): an entity's synced values, kept by accessor id.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
	private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();
	private final SyncedDataHolder entity;
	private final Object[] values;
	private boolean dirty;

	private SynchedEntityData(SyncedDataHolder entity, Object[] values) {
		this.entity = entity;
		this.values = values;
	}

	/** Ids count on from the ids of the superclasses, as each class defines its own after its parent's. */
	public static <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> owner, EntityDataSerializer<T> serializer) {
		synchronized (ID_COUNTS) {
			int id;
			if (ID_COUNTS.containsKey(owner)) {
				id = ID_COUNTS.get(owner) + 1;
			} else {
				id = 0;
				for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
					if (ID_COUNTS.containsKey(c)) {
						id = ID_COUNTS.get(c) + 1;
						break;
					}
				}
			}
			if (id > 254)
				throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
			ID_COUNTS.put(owner, id);
			return new EntityDataAccessor<>(id, serializer);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T get(EntityDataAccessor<T> accessor) {
		if (accessor.id() >= values.length || values[accessor.id()] == null)
			throw new IllegalArgumentException("Data value id " + accessor.id() + " was not defined");
		return (T) values[accessor.id()];
	}

	public <T> void set(EntityDataAccessor<T> accessor, T value) {
		set(accessor, value, false);
	}

	/**
	 * dirty is set but nothing here reads it; Minecraft packs dirty values to send to clients.
	 */
	public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
		T old = get(accessor);
		if (force || !Objects.equals(old, value)) {
			values[accessor.id()] = accessor.serializer().copy(value);
			dirty = true;
			entity.onSyncedDataUpdated(accessor);
		}
	}

	public static class Builder {
		private final SyncedDataHolder entity;
		private final Map<Integer, Object> values = new HashMap<>();

		public Builder(SyncedDataHolder entity) {
			this.entity = entity;
		}

		public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
			if (values.containsKey(accessor.id()))
				throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
			values.put(accessor.id(), accessor.serializer().copy(value));
			return this;
		}

		/**
		 * Ids missing below the largest stay null and throw only on get; Minecraft's build throws
		 * for any id the class defines but leaves undefined.
		 */
		public SynchedEntityData build() {
			int n = values.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1;
			Object[] arr = new Object[n];
			values.forEach((id, v) -> arr[id] = v);
			return new SynchedEntityData(entity, arr);
		}
	}
}
