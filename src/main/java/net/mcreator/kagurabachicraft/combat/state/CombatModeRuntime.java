/*
 * Holds a player's hunger at fixed values while in combat mode and restores it afterwards.
 * onEnterCombat saves food and saturation in persistent NBT and then forces the combat values.
 * onExitCombat restores the saved values and removes the keys. A post-tick handler re-applies the
 * hunger values, Resistance and optional Glowing on every server tick while kbc_combat_mode is
 * set.
 */
package net.mcreator.kagurabachicraft.combat.state;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.network.sync.UpdateSorceryTypePacket;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber
public class CombatModeRuntime {
	/**
	 * The food level depends on health: 19 at full health and 17 once injured. Saturation is
	 * always held at 0.
	 */
	private static final int COMBAT_FOOD_WHEN_FULL_HP = 19;
	private static final int COMBAT_FOOD_WHEN_INJURED = 17;
	private static final float COMBAT_SATURATION = 0f;

	public static void onEnterCombat(Player player) {
		if (player.level().isClientSide())
			return;
		CompoundTag nbt = player.getPersistentData();
		FoodData foodData = player.getFoodData();
		// The saved values must be written before enforceCombatHunger overwrites them.
		nbt.putInt("kbc_combat_pre_food", foodData.getFoodLevel());
		nbt.putFloat("kbc_combat_pre_saturation", foodData.getSaturationLevel());
		enforceCombatHunger(player);
		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		if (player instanceof ServerPlayer serverPlayer) {
			// Pushes the player's current sorcery type to their client on entering combat.
			PacketDistributor.sendToPlayer(serverPlayer, new UpdateSorceryTypePacket(vars.SorceryType), new CustomPacketPayload[0]);
		}
	}

	public static void onExitCombat(Player player) {
		CompoundTag nbt = player.getPersistentData();
		// Leaving combat also ends sorcery mode and drops any pending hold press, on both sides, so
		// neither carries into normal play.
		nbt.putBoolean("kbc_sorcery_mode", false);
		nbt.remove("kbc_sorcery_mode_pending_hold_press");
		if (player.level().isClientSide())
			return;
		FoodData foodData = player.getFoodData();
		// The contains guards leave food untouched if exit runs without a saved value, for example
		// a second exit in a row.
		if (nbt.contains("kbc_combat_pre_food")) {
			foodData.setFoodLevel(nbt.getInt("kbc_combat_pre_food"));
			nbt.remove("kbc_combat_pre_food");
		}
		if (nbt.contains("kbc_combat_pre_saturation")) {
			foodData.setSaturation(nbt.getFloat("kbc_combat_pre_saturation"));
			nbt.remove("kbc_combat_pre_saturation");
		}
		// Glowing is removed on exit even when the gamerule is off. Resistance is not removed and
		// simply runs out.
		player.removeEffect(MobEffects.GLOWING);
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		Player player = event.getEntity();
		if (player == null || player.level().isClientSide() || !player.isAlive())
			return;
		if (!player.getPersistentData().getBoolean("kbc_combat_mode"))
			return;
		enforceCombatHunger(player);
		// The 60-tick effects are refreshed every tick, so they last through combat. Resistance at
		// amplifier 1, which is level II, lapses within 60 ticks of leaving.
		player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, 1, false, false, true));
		boolean showGlow = player.level().getGameRules().getBoolean(KagurabachiCraftModGameRules.KBC_COMBAT_MODE_GLOWING);
		if (showGlow) {
			player.addEffect(new MobEffectInstance(MobEffects.GLOWING, 60, 0, false, false, true));
		}
	}

	private static void enforceCombatHunger(Player player) {
		FoodData foodData = player.getFoodData();
		// The target is recomputed every tick, so taking damage drops the food level from 19 to 17
		// on the next tick.
		int targetFood = player.getHealth() >= player.getMaxHealth() ? COMBAT_FOOD_WHEN_FULL_HP : COMBAT_FOOD_WHEN_INJURED;
		if (foodData.getFoodLevel() != targetFood) {
			foodData.setFoodLevel(targetFood);
		}
		if (foodData.getSaturationLevel() != COMBAT_SATURATION) {
			foodData.setSaturation(COMBAT_SATURATION);
		}
	}
}
