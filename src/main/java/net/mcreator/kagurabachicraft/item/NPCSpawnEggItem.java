/*
 * Spawn egg that also carries a recommended level and looks up its entity's faction through
 * FactionManager.
 */
package net.mcreator.kagurabachicraft.item;

import net.mcreator.kagurabachicraft.entity.faction.FactionManager;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;

public class NPCSpawnEggItem extends SpawnEggItem {
	/**
	 * Own copy of the constructor's entity type, used only by getFactionId.
	 */
	private final EntityType<? extends Mob> entityType;
	/**
	 * Stored as given and only read back; no range is enforced here.
	 */
	private final int recommendedLevel;

	public NPCSpawnEggItem(EntityType<? extends Mob> type, int primaryColor, int secondaryColor, int recommendedLevel, Item.Properties properties) {
		super(type, primaryColor, secondaryColor, properties);
		this.entityType = type;
		this.recommendedLevel = recommendedLevel;
	}

	public int getRecommendedLevel() {
		return recommendedLevel;
	}

	public String getFactionId() {
		return FactionManager.getEntityTypeFaction(entityType);
	}
}
