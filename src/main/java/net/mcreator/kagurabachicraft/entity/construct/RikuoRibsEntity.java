package net.mcreator.kagurabachicraft.entity.construct;

import net.mcreator.kagurabachicraft.combat.attacks.ExecuteRikuoRibsAttackProcedure;
import net.mcreator.kagurabachicraft.sorcery.sorceries.FlameBone.FlameBoneSorcery;
import net.minecraft.nbt.CompoundTag;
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
 * Rikuo's Ribs: a rib cage that stands still, erupts once its attack delay has run out and then
 * crumbles. The eruption is ExecuteRikuoRibsAttackProcedure, which hits for the owner.
 */
public class RikuoRibsEntity extends TamableAnimal {
	/**
	 * Holds the tickCount at which the eruption ran. Its presence alone marks that the attack has
	 * already happened.
	 */
	private static final String ERUPTED_AT_KEY = "kbc_rikuo_ribs_erupted_at";
	/**
	 * Ticks the ribs stay in the world after the eruption.
	 */
	private static final int LINGER_TICKS = 20;

	public RikuoRibsEntity(EntityType<RikuoRibsEntity> type, Level world) {
		super(type, world);
		this.xpReward = 0;
		this.setNoAi(true);
	}

	@Override
	public void baseTick() {
		super.baseTick();
		// Countdown, eruption and removal all run on the server only, so the attack fires once
		// rather than once per side.
		if (this.level().isClientSide())
			return;
		CompoundTag nbt = this.getPersistentData();
		// The summoner seeds the delay; a missing delay reads 0 and erupts on the first tick.
		int delay = nbt.getInt(FlameBoneSorcery.RIBS_ATTACK_DELAY_KEY);
		// For example, a delay of 5 counts down over five ticks, the sixth tick erupts, and the
		// ribs are discarded 20 ticks after that.
		if (delay > 0) {
			nbt.putInt(FlameBoneSorcery.RIBS_ATTACK_DELAY_KEY, delay - 1);
			return;
		}
		// This branch is reached on every tick after the delay; the marker keeps the attack to a
		// single run.
		if (!nbt.contains(ERUPTED_AT_KEY)) {
			ExecuteRikuoRibsAttackProcedure.execute(this);
			nbt.putInt(ERUPTED_AT_KEY, this.tickCount);
		} else if (this.tickCount - nbt.getInt(ERUPTED_AT_KEY) >= LINGER_TICKS) {
			this.discard();
		}
	}

	@Override
	public boolean isFood(ItemStack stack) {
		return false;
	}

	@Override
	public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
		return null;
	}

	public static AttributeSupplier.Builder createAttributes() {
		AttributeSupplier.Builder builder = Mob.createMobAttributes();
		builder = builder.add(Attributes.MOVEMENT_SPEED, 0);
		builder = builder.add(Attributes.MAX_HEALTH, 20);
		builder = builder.add(Attributes.KNOCKBACK_RESISTANCE, 1);
		return builder;
	}
}
