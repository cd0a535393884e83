// Stand-in for the host (NeoForge 1.21.1): fired before (Pre) and after (Post) each tick of a level
package net.neoforged.neoforge.event.tick;

import java.util.function.BooleanSupplier;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public abstract class LevelTickEvent extends Event {
	private final Level level;

	/**
	 * hasTime is dropped in this stub, unlike NeoForge, which keeps it for haveTime().
	 */
	protected LevelTickEvent(BooleanSupplier hasTime, Level level) {
		this.level = level;
	}

	public Level getLevel() {
		return level;
	}

	public static class Pre extends LevelTickEvent {
		public Pre(BooleanSupplier hasTime, Level level) {
			super(hasTime, level);
		}
	}

	public static class Post extends LevelTickEvent {
		public Post(BooleanSupplier hasTime, Level level) {
			super(hasTime, level);
		}
	}
}
