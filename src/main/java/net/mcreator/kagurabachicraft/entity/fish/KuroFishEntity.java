package net.mcreator.kagurabachicraft.entity.fish;

import net.mcreator.kagurabachicraft.sorcery.sorceries.Enten.KuroFishTickUpdateProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Kuro (black) Enten fish. It follows its owner; KuroFishTickUpdateProcedure counts down its
 * lifetime, drops it when the owner is gone and trails ink while it moves.
 */
public class KuroFishEntity extends TamableAnimal {
	public KuroFishEntity(EntityType<KuroFishEntity> type, Level world) {
		super(type, world);
		this.xpReward = 0;
		// The fish swim through the air.
		this.setNoGravity(true);
	}

	@Override
	protected void registerGoals() {
		super.registerGoals();
		// Starts following at normal speed once more than 4 blocks from its owner, and stops
		// within 1.5 blocks.
		this.goalSelector.addGoal(1, new FollowOwnerGoal(this, 1.0D, 4.0F, 1.5F));
	}

	@Override
	public void baseTick() {
		super.baseTick();
		// Runs on both sides every tick after the vanilla base tick; the current position is
		// passed along for the ink trail.
		KuroFishTickUpdateProcedure.execute(this.level(), this.getX(), this.getY(), this.getZ(), this);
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
		builder = builder.add(Attributes.MOVEMENT_SPEED, 0.3);
		builder = builder.add(Attributes.MAX_HEALTH, 10);
		return builder;
	}
}
