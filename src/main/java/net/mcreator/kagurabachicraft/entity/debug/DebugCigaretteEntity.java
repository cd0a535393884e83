package net.mcreator.kagurabachicraft.entity.debug;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * Debug stand for the cigarette model: a still mob with no AI, used to look at the model in game.
 */
public class DebugCigaretteEntity extends Mob {
	/**
	 * With no AI and zero movement speed, it stays exactly where it was placed so the model can be
	 * inspected.
	 */
	public DebugCigaretteEntity(EntityType<DebugCigaretteEntity> type, Level world) {
		super(type, world);
		this.xpReward = 0;
		this.setNoAi(true);
	}

	public static AttributeSupplier.Builder createAttributes() {
		AttributeSupplier.Builder builder = Mob.createMobAttributes();
		builder = builder.add(Attributes.MOVEMENT_SPEED, 0);
		builder = builder.add(Attributes.MAX_HEALTH, 10);
		return builder;
	}
}
