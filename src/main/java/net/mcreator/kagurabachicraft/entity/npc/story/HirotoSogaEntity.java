/*
 * Defines a persistent Kamunabi NPC that holds a drawn katana, takes its stats from
 * HirotoSogaNPCConfig and shows a white boss bar to players who can see him. The constructor sets
 * the faction, the blade and RecommendedLevel, and loading sets the faction again. Goals run by
 * priority, with the combat goal before a plain melee fallback and faction targeting ahead of
 * retaliation. Each server AI step writes the health fraction to the bar, and its viewers follow
 * entity tracking.
 */
package net.mcreator.kagurabachicraft.entity.npc.story;

import net.mcreator.kagurabachicraft.ai.FactionHurtByTargetGoal;
import net.mcreator.kagurabachicraft.ai.FactionTargetGoal;
import net.mcreator.kagurabachicraft.entity.ai.HirotoSogaCombatGoal;
import net.mcreator.kagurabachicraft.entity.faction.FactionManager;
import net.mcreator.kagurabachicraft.entity.npc.config.HirotoSogaNPCConfig;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

/**
 * Hiroto Soga: Kamunabi sorcerer of Kurotsuchi; his moves live in entity/npc/hiroto.
 * Stats come from HirotoSogaNPCConfig; the combat goal drives every attack.
 */
public class HirotoSogaEntity extends Monster {
	/**
	 * Has no viewers until players start tracking the entity, and its progress is refreshed each
	 * server AI step.
	 */
	private final ServerBossEvent bossEvent = new ServerBossEvent(Component.translatable("entity.kagurabachi_craft.hiroto_soga"), BossEvent.BossBarColor.WHITE, BossEvent.BossBarOverlay.PROGRESS);

	public HirotoSogaEntity(EntityType<HirotoSogaEntity> type, Level world) {
		super(type, world);
		// No experience drops on death.
		this.xpReward = 0;
		this.setNoAi(false);
		// Since removeWhenFarAway also returns false, he stays however far players go.
		this.setPersistenceRequired();
		// Set here so the faction target goals see it from the first tick.
		FactionManager.setEntityFaction(this, FactionManager.FACTION_KAMUNABI);
		ItemStack katana = new ItemStack(KagurabachiCraftModItems.KATANA.get());
		// The blade is held drawn (sheathed component 0), so the light attacks use the sword.
		katana.set(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0);
		this.setItemSlot(EquipmentSlot.MAINHAND, katana);
		// Fatigue scaling only applies to mobs that carry a RecommendedLevel entry.
		this.getPersistentData().putInt("RecommendedLevel", HirotoSogaNPCConfig.RECOMMENDED_LEVEL);
	}

	@Override
	public void startSeenByPlayer(ServerPlayer player) {
		super.startSeenByPlayer(player);
		// Players the entity is sent to see the bar from then on.
		this.bossEvent.addPlayer(player);
	}

	@Override
	public void stopSeenByPlayer(ServerPlayer player) {
		super.stopSeenByPlayer(player);
		// Removing the player here hides the bar once he leaves view or is removed.
		this.bossEvent.removePlayer(player);
	}

	@Override
	protected void customServerAiStep() {
		super.customServerAiStep();
		// Health over max health is the 0 to 1 progress, so 40 of 160 health shows 0.25.
		this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
	}

	@Override
	protected void registerGoals() {
		super.registerGoals();
		// The combat goal runs ahead of the plain melee goal, which only acts while it is idle.
		this.goalSelector.addGoal(1, new HirotoSogaCombatGoal(this));
		// A fallback melee goal at 1.2 times speed that stops chasing targets it cannot see.
		this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2D, false) {
			@Override
			protected boolean canPerformAttack(LivingEntity entity) {
				// Attacks only after the cooldown, with line of sight, and when the squared
				// distance is under own width squared plus the target's width. Two mobs 0.6 wide
				// give 0.36 + 0.6 = 0.96.
				return isTimeToAttack() && this.mob.distanceToSqr(entity) < (double) (this.mob.getBbWidth() * this.mob.getBbWidth() + entity.getBbWidth())
						&& this.mob.getSensing().hasLineOfSight(entity);
			}
		});
		// Wanders at base speed and gives way to the melee goal when both need movement.
		this.goalSelector.addGoal(3, new RandomStrollGoal(this, 1.0));
		// Faction targeting at priority 1 outranks retaliation at priority 2 for the target slot.
		this.targetSelector.addGoal(1, new FactionTargetGoal(this));
		this.targetSelector.addGoal(2, new FactionHurtByTargetGoal(this));
		this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
		this.goalSelector.addGoal(5, new FloatGoal(this));
	}

	@Override
	public boolean removeWhenFarAway(double distanceToClosestPlayer) {
		// He never despawns because of player distance.
		return false;
	}

	public SoundEvent getHurtSound(DamageSource ds) {
		// The vanilla generic hurt sound, looked up in the registry on each call.
		return BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("entity.generic.hurt"));
	}

	public SoundEvent getDeathSound() {
		return BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("entity.generic.death"));
	}

	@Override
	public void readAdditionalSaveData(CompoundTag compound) {
		// Base loading runs first, so the faction set below is applied on top of it.
		super.readAdditionalSaveData(compound);
		// Loading must not leave the NPC without its faction.
		FactionManager.setEntityFaction(this, FactionManager.FACTION_KAMUNABI);
	}

	public static void init(RegisterSpawnPlacementsEvent event) {
	}

	public static AttributeSupplier.Builder createAttributes() {
		// Every value comes from HirotoSogaNPCConfig, step height included, layered on the default
		// mob attributes.
		AttributeSupplier.Builder builder = Mob.createMobAttributes();
		builder = builder.add(Attributes.MOVEMENT_SPEED, HirotoSogaNPCConfig.MOVEMENT_SPEED);
		builder = builder.add(Attributes.MAX_HEALTH, HirotoSogaNPCConfig.MAX_HEALTH);
		builder = builder.add(Attributes.ARMOR, HirotoSogaNPCConfig.ARMOR);
		builder = builder.add(Attributes.ATTACK_DAMAGE, HirotoSogaNPCConfig.ATTACK_DAMAGE);
		builder = builder.add(Attributes.FOLLOW_RANGE, HirotoSogaNPCConfig.FOLLOW_RANGE);
		builder = builder.add(Attributes.STEP_HEIGHT, HirotoSogaNPCConfig.STEP_HEIGHT);
		return builder;
	}
}
