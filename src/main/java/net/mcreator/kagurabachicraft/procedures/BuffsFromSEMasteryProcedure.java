/*
 * On every player tick, while the KBC_BUFFS_FROM_SE_MASTERY rule is on, reads seMastery from the
 * player's attached variables and grants hidden 60-tick effects for each threshold reached. The
 * thresholds are checked separately, so several apply in one tick. Because the effects are renewed
 * every tick, they last as long as the rule and the mastery level hold, and run out about 3
 * seconds later.
 */
package net.mcreator.kagurabachicraft.procedures;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber
public class BuffsFromSEMasteryProcedure {
	/**
	 * Post fires once per player tick on both sides; the effect calls below are limited to the
	 * server.
	 */
	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		execute(event, event.getEntity().level(), event.getEntity());
	}

	/**
	 * Public entry point that runs the same checks without an event.
	 */
	public static void execute(LevelAccessor world, Entity entity) {
		execute(null, world, entity);
	}

	private static void execute(@Nullable Event event, LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		// When the rule is off nothing is renewed, and the existing effects simply expire.
		if (world.getLevelData().getGameRules().getBoolean(KagurabachiCraftModGameRules.KBC_BUFFS_FROM_SE_MASTERY)) {
			// Health Boost thresholds run in ascending order, each with a larger amplifier, so the
			// highest one reached wins.
			if (entity.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).seMastery >= 1) {
				if (entity instanceof LivingEntity _livEnt1 && !_livEnt1.level().isClientSide())
					_livEnt1.addEffect(new MobEffectInstance(MobEffects.HEALTH_BOOST, 60, 0, false, false));
			}
			// E.g. seMastery 2 applies amplifier 0 and then amplifier 1, ending at Health Boost
			// II.
			if (entity.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).seMastery >= 2) {
				if (entity instanceof LivingEntity _livEnt3 && !_livEnt3.level().isClientSide())
					_livEnt3.addEffect(new MobEffectInstance(MobEffects.HEALTH_BOOST, 60, 1, false, false));
			}
			if (entity.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).seMastery >= 4) {
				if (entity instanceof LivingEntity _livEnt5 && !_livEnt5.level().isClientSide())
					_livEnt5.addEffect(new MobEffectInstance(MobEffects.HEALTH_BOOST, 60, 2, false, false));
			}
			if (entity.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).seMastery >= 6) {
				// The amplifiers step 0, 1, 2, 5, 9, 14 for mastery 1, 2, 4, 6, 8, 10.
				if (entity instanceof LivingEntity _livEnt7 && !_livEnt7.level().isClientSide())
					_livEnt7.addEffect(new MobEffectInstance(MobEffects.HEALTH_BOOST, 60, 5, false, false));
			}
			if (entity.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).seMastery >= 8) {
				if (entity instanceof LivingEntity _livEnt9 && !_livEnt9.level().isClientSide())
					_livEnt9.addEffect(new MobEffectInstance(MobEffects.HEALTH_BOOST, 60, 9, false, false));
			}
			if (entity.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).seMastery >= 10) {
				if (entity instanceof LivingEntity _livEnt11 && !_livEnt11.level().isClientSide())
					_livEnt11.addEffect(new MobEffectInstance(MobEffects.HEALTH_BOOST, 60, 14, false, false));
			}
			// Speed and Resistance have their own thresholds, checked after Health Boost and not
			// in numeric order.
			if (entity.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).seMastery >= 3) {
				if (entity instanceof LivingEntity _livEnt13 && !_livEnt13.level().isClientSide())
					_livEnt13.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 60, 0, false, false));
			}
			if (entity.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).seMastery >= 5) {
				if (entity instanceof LivingEntity _livEnt15 && !_livEnt15.level().isClientSide())
					_livEnt15.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 60, 1, false, false));
			}
			if (entity.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).seMastery >= 7) {
				if (entity instanceof LivingEntity _livEnt17 && !_livEnt17.level().isClientSide())
					_livEnt17.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, 0, false, false));
			}
			// At mastery 8 the player ends the tick with Health Boost amplifier 9, Speed amplifier
			// 2 and Resistance amplifier 0.
			if (entity.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).seMastery >= 8) {
				if (entity instanceof LivingEntity _livEnt19 && !_livEnt19.level().isClientSide())
					_livEnt19.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 60, 2, false, false));
			}
			if (entity.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).seMastery >= 9) {
				if (entity instanceof LivingEntity _livEnt21 && !_livEnt21.level().isClientSide())
					_livEnt21.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, 1, false, false));
			}
		}
	}
}
