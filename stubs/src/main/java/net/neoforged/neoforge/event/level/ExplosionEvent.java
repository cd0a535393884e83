// Stand-in for the host (NeoForge 1.21.1): an explosion has computed what it hits (Detonate)
package net.neoforged.neoforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public abstract class ExplosionEvent extends Event {
	private final Level level;
	private final Explosion explosion;

	protected ExplosionEvent(Level level, Explosion explosion) {
		this.level = level;
		this.explosion = explosion;
	}

	public Level getLevel() {
		return level;
	}

	public Explosion getExplosion() {
		return explosion;
	}

	/** The blocks and entities in this event's lists are the ones the explosion goes on to affect. */
	public static class Detonate extends ExplosionEvent {
		private final List<BlockPos> affectedBlocks;
		private final List<Entity> affectedEntities;

		public Detonate(Level level, Explosion explosion, List<BlockPos> affectedBlocks, List<Entity> affectedEntities) {
			super(level, explosion);
			this.affectedBlocks = affectedBlocks;
			this.affectedEntities = affectedEntities;
		}

		public List<BlockPos> getAffectedBlocks() {
			return affectedBlocks;
		}

		public List<Entity> getAffectedEntities() {
			return affectedEntities;
		}
	}
}
