package net.mcreator.kagurabachicraft.combat.damage;

import net.minecraft.world.entity.player.Player;

/**
 * @deprecated This class is deprecated.
 * Use {@link DamageHelper} directly instead.
 */
@Deprecated
public class EnchantedBladeDamageHelper {
    /**
     * @deprecated Use DamageHelper.calculateEnchantedBladeDamage() directly
     */
    @Deprecated
    public static float calculateDamage(Player player, float baseAbilityDamage) {
        // Kept only as a pass-through, so old callers get identical results.
        return DamageHelper.calculateEnchantedBladeDamage(player, baseAbilityDamage);
    }
}
