// Stand-in for the host (NeoForge 1.21.1): an explosion has computed what it hits (Detonate)
package net.neoforged.neoforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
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

	/** The blocks in this event's list are the ones the explosion goes on to break. */
	public static class Detonate extends ExplosionEvent {
		private final List<BlockPos> affectedBlocks;

		public Detonate(Level level, Explosion explosion, List<BlockPos> affectedBlocks) {
			super(level, explosion);
			this.affectedBlocks = affectedBlocks;
		}

		public List<BlockPos> getAffectedBlocks() {
			return affectedBlocks;
		}
	}
}
