// Stand-in for the host (Minecraft 1.21.1): an object with synced data (an entity).
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
	void onSyncedDataUpdated(EntityDataAccessor<?> accessor);
}
