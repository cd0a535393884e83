// Stand-in for the host (NeoForge 1.21.1): a mob is about to be finalized on spawn; it may be cancelled
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.neoforge.event.entity.EntityEvent;

public class FinalizeSpawnEvent extends EntityEvent {
	private final Mob mob;
	private final MobSpawnType spawnType;
	private boolean spawnCancelled;

	public FinalizeSpawnEvent(Mob mob, MobSpawnType spawnType) {
		super(mob);
		this.mob = mob;
		this.spawnType = spawnType;
	}

	@Override
	public Mob getEntity() {
		return mob;
	}

	public MobSpawnType getSpawnType() {
		return spawnType;
	}

	public boolean isSpawnCancelled() {
		return spawnCancelled;
	}

	public void setSpawnCancelled(boolean spawnCancelled) {
		this.spawnCancelled = spawnCancelled;
	}
}
