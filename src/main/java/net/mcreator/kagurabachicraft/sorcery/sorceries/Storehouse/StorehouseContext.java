/*
 * Routing test used by the procedures: an entity counts as inside the Storehouse when its level's
 * dimension key equals STOREHOUSE_DIMENSION.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Storehouse;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Dimension helpers for Storehouse outside/inside routing.
 */
public final class StorehouseContext {
	/**
	 * Also used by the utility procedure to look up the Storehouse level when entering.
	 */
	public static final ResourceKey<Level> STOREHOUSE_DIMENSION = ResourceKey.create(Registries.DIMENSION,
			ResourceLocation.parse("kagurabachi_craft:storehouse"));

	private StorehouseContext() {
	}

	/**
	 * A null level counts as outside.
	 */
	public static boolean isInsideStorehouse(Level level) {
		return level != null && level.dimension() == STOREHOUSE_DIMENSION;
	}

	/**
	 * A null entity counts as outside.
	 */
	public static boolean isInsideStorehouse(Entity entity) {
		return entity != null && isInsideStorehouse(entity.level());
	}
}
