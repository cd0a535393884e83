package net.mcreator.kagurabachicraft.entity.fish;

import net.mcreator.kagurabachicraft.sorcery.sorceries.Enten.AkaFishOnTickUpdateProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Aka (red) Enten fish of the Aka stance. The stance spawns it without AI;
 * AkaFishOnTickUpdateProcedure moves it around its owner and ends it with the stance.
 */
public class AkaFishEntity extends TamableAnimal {
	public AkaFishEntity(EntityType<AkaFishEntity> type, Level world) {
		super(type, world);
		this.xpReward = 0;
		// The fish swim through the air.
		this.setNoGravity(true);
	}

	/**
	 * Runs every tick on client and server alike, after the vanilla base tick; any side check is
	 * left to the procedure.
	 */
	@Override
	public void baseTick() {
		super.baseTick();
		AkaFishOnTickUpdateProcedure.execute(this.level(), this);
	}

	@Override
	public boolean isFood(ItemStack stack) {
		return false;
	}

	@Override
	public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
		// Sorcery fish never breed.
		return null;
	}

	public static AttributeSupplier.Builder createAttributes() {
		AttributeSupplier.Builder builder = Mob.createMobAttributes();
		// With AI off the procedure does the moving, so this speed has little effect.
		builder = builder.add(Attributes.MOVEMENT_SPEED, 0.3);
		builder = builder.add(Attributes.MAX_HEALTH, 10);
		return builder;
	}
}
