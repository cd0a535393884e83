// Stand-in for the host (Minecraft 1.21.1): all the entities of a level.
package net.minecraft.world.level.entity;

public interface LevelEntityGetter<T> {
	Iterable<T> getAll();
}
