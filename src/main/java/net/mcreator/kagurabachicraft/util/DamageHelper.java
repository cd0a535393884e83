/*
 * A deprecated pass-through that forwards each calculation to the DamageHelper in the
 * combat.damage package with the same numeric arguments, returning its result unchanged. The
 * DamageType argument taken by the three-argument calculate and by calculateChargedDamage is
 * dropped before forwarding, so SWORD, UNARMED and SORCERY give identical results from either
 * method. Both calculate overloads therefore reach the same two-argument delegate and return the
 * same value for the same attacker and base damage.
 */
package net.mcreator.kagurabachicraft.util;

import net.minecraft.world.entity.player.Player;

/**
 * Legacy compatibility layer. New combat code should call
 * {@link net.mcreator.kagurabachicraft.combat.damage.DamageHelper} directly.
 */
@Deprecated
public class DamageHelper {

	@Deprecated
	public enum DamageType {
		SWORD,
		UNARMED,
		SORCERY
	}

	@Deprecated
	public static float calculate(net.minecraft.world.entity.LivingEntity attacker, double baseDamage, DamageType type) {
		// The type argument is ignored, so this overload returns exactly what the two-argument
		// calculate returns.
		return net.mcreator.kagurabachicraft.combat.damage.DamageHelper.calculate(attacker, baseDamage);
	}

	@Deprecated
	public static float calculate(net.minecraft.world.entity.LivingEntity attacker, double baseDamage) {
		return net.mcreator.kagurabachicraft.combat.damage.DamageHelper.calculate(attacker, baseDamage);
	}

	@Deprecated
	public static float calculateEnchantedBladeDamage(net.minecraft.world.entity.player.Player player, float baseAbilityDamage) {
		return net.mcreator.kagurabachicraft.combat.damage.DamageHelper.calculateEnchantedBladeDamage(player, baseAbilityDamage);
	}

	@Deprecated
	public static float calculateStackingResourceDamage(Player player, int resourceCount, float damagePerResource, float maxBaseDamage) {
		// The resource count, per-resource damage and cap are all forwarded unchanged, and any
		// clamping happens in the delegate.
		return net.mcreator.kagurabachicraft.combat.damage.DamageHelper.calculateStackingResourceDamage(player, resourceCount, damagePerResource, maxBaseDamage);
	}

	@Deprecated
	public static float calculateChargedDamage(net.minecraft.world.entity.LivingEntity entity, long chargeTicks, int maxChargeTicks, float baseDamage, float maxChargeMultiplier, float maxBaseDamage, DamageType damageType) {
		// The damageType argument is dropped, and the remaining six arguments are forwarded in the
		// same order.
		return net.mcreator.kagurabachicraft.combat.damage.DamageHelper.calculateChargedDamage(entity, chargeTicks, maxChargeTicks, baseDamage, maxChargeMultiplier, maxBaseDamage);
	}

	@Deprecated
	public static float applyFinisherSoftCap(float damage, float maxDamage) {
		return net.mcreator.kagurabachicraft.combat.damage.DamageHelper.applyFinisherSoftCap(damage, maxDamage);
	}
}
