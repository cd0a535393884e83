/*
 * Defines a persistent Team Chichiro ally NPC whose stats and recommended level all come from
 * ShibaNPCConfig. The constructor sets the faction and the RecommendedLevel entry, equips nothing
 * and adds no boss bar, and loading sets the faction again. Goals run by priority: the combat goal
 * first, then a plain melee fallback, wandering and looking around. Faction targeting runs ahead
 * of retaliation.
 */
package net.mcreator.kagurabachicraft.entity.npc.ally;

import net.mcreator.kagurabachicraft.ai.FactionHurtByTargetGoal;
import net.mcreator.kagurabachicraft.ai.FactionTargetGoal;
import net.mcreator.kagurabachicraft.entity.ai.ShibaCombatGoal;
import net.mcreator.kagurabachicraft.entity.faction.FactionManager;
import net.mcreator.kagurabachicraft.entity.npc.config.ShibaNPCConfig;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

/**
 * Shiba: Team Chichiro ally who fights with teleportation; his moves live in entity/npc/shiba.
 * Stats come from ShibaNPCConfig; the combat goal drives every attack.
 */
public class ShibaEntity extends Monster {
	public ShibaEntity(EntityType<ShibaEntity> type, Level world) {
		super(type, world);
		// Killing him yields no experience.
		this.xpReward = 0;
		this.setNoAi(false);
		// He is kept in the world, together with removeWhenFarAway returning false.
		this.setPersistenceRequired();
		// Set at construction so the faction target goals can read it from the first tick.
		FactionManager.setEntityFaction(this, FactionManager.FACTION_TEAM_CHICHIRO);
		// Fatigue scaling only applies to mobs that carry a RecommendedLevel entry.
		this.getPersistentData().putInt("RecommendedLevel", ShibaNPCConfig.RECOMMENDED_LEVEL);
	}

	@Override
	protected void registerGoals() {
		super.registerGoals();
		// The combat goal runs ahead of the plain melee goal, which only acts while it is idle.
		this.goalSelector.addGoal(1, new ShibaCombatGoal(this));
		// A fallback melee goal at 1.2 times speed that gives up on targets it cannot see.
		this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2D, false) {
			@Override
			protected boolean canPerformAttack(LivingEntity entity) {
				// Reach holds when the squared distance is below own width squared plus the
				// target's width. For two mobs 0.6 wide, that is 0.36 + 0.6 = 0.96, or about 0.98
				// blocks between positions. The cooldown and line of sight must also pass.
				return isTimeToAttack() && this.mob.distanceToSqr(entity) < (double) (this.mob.getBbWidth() * this.mob.getBbWidth() + entity.getBbWidth())
						&& this.mob.getSensing().hasLineOfSight(entity);
			}
		});
		this.goalSelector.addGoal(3, new RandomStrollGoal(this, 1.0));
		// Priority 1 beats priority 2 for the target slot, so faction targeting outranks
		// retaliation.
		this.targetSelector.addGoal(1, new FactionTargetGoal(this));
		this.targetSelector.addGoal(2, new FactionHurtByTargetGoal(this));
		this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
		this.goalSelector.addGoal(5, new FloatGoal(this));
	}

	@Override
	public boolean removeWhenFarAway(double distanceToClosestPlayer) {
		// Distance from players never despawns him.
		return false;
	}

	public SoundEvent getHurtSound(DamageSource ds) {
		return BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("entity.generic.hurt"));
	}

	public SoundEvent getDeathSound() {
		return BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("entity.generic.death"));
	}

	@Override
	public void readAdditionalSaveData(CompoundTag compound) {
		// The faction is set after base loading, so it is applied on top of whatever was restored.
		super.readAdditionalSaveData(compound);
		// Loading must not leave the NPC without its faction.
		FactionManager.setEntityFaction(this, FactionManager.FACTION_TEAM_CHICHIRO);
	}

	public static void init(RegisterSpawnPlacementsEvent event) {
	}

	public static AttributeSupplier.Builder createAttributes() {
		// All values except step height come from ShibaNPCConfig. A step height of 0.6 climbs a
		// slab but not a full block.
		AttributeSupplier.Builder builder = Mob.createMobAttributes();
		builder = builder.add(Attributes.MOVEMENT_SPEED, ShibaNPCConfig.MOVEMENT_SPEED);
		builder = builder.add(Attributes.MAX_HEALTH, ShibaNPCConfig.MAX_HEALTH);
		builder = builder.add(Attributes.ARMOR, ShibaNPCConfig.ARMOR);
		builder = builder.add(Attributes.ATTACK_DAMAGE, ShibaNPCConfig.ATTACK_DAMAGE);
		builder = builder.add(Attributes.FOLLOW_RANGE, ShibaNPCConfig.FOLLOW_RANGE);
		builder = builder.add(Attributes.STEP_HEIGHT, 0.6);
		return builder;
	}
}
