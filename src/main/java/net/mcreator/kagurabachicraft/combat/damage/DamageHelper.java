package net.mcreator.kagurabachicraft.combat.damage;

import net.mcreator.kagurabachicraft.combat.config.DamageCalculationConfig;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.progression.ClanCombatBonuses;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Utility class for damage calculations
 */
public class DamageHelper {
    
    /**
     * @deprecated Damage types are no longer used. All damage scales with sorcery level and power percentage.
     */
    @Deprecated
    public enum DamageType {
        /**
         * Values are kept only so old callers still compile. calculate ignores them.
         */
        SWORD, UNARMED, SORCERY
    }
    
    /**
     * Calculate damage dealt by a player - all damage scales with level and power.
     * All damage types (sword, unarmed, sorcery) scale with sorcery level and affect power percentage.
     * 
     * @param entity The entity dealing damage
     * @param baseDamage The base damage before multipliers
     * @param type Deprecated: kept for compatibility but all damage types scale equally
     * @return Final damage amount
     */
    @Deprecated
    public static float calculate(LivingEntity entity, double baseDamage, DamageType type) {
        // All damage scales with level and power - damage type is ignored
        return calculate(entity, baseDamage);
    }
    
    /**
     * Calculate damage - all damage scales with sorcery level and affects power percentage.
     * 
     * @param entity The entity dealing damage
     * @param baseDamage The base damage
     * @return Final damage amount after applying level multiplier, item bonus, and power percentage
     */
    public static float calculate(LivingEntity entity, double baseDamage) {
        // Without an entity, the base damage is returned unscaled. No level, item, power or clan
        // factor is applied.
        if (entity == null) {
            return (float)baseDamage;
        }
        
        // 1. Level-based scaling - ALL damage scales with level
        KagurabachiCraftModVariables.PlayerVariables vars = 
            entity.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
        // Level, power and clan factors all multiply the sum of base and item damage. For example,
        // base 4 plus a sword with +6 gives (4 + 3) × level × power × clan.
        double levelMultiplier = DamageCalculationConfig.getLevelMultiplier(vars.sorceryLevel);
        
        // 2. Item bonus - ALL damage items (swords, etc.) add 50% of their attack damage
        double itemDamage = getItemDamageBonus(entity);
        
        // 3. Power modifier - ALL damage affected by power percentage
        double powerMultiplier = PowerModifierEngine.getEffectivePowerPercent(entity, entity.level().getGameTime()) / 100.0;
        
        // 4. Apply multiplicative formula - everything scales together
        // All damage (swords, unarmed, sorcery) affected by level and power
        float finalDamage = (float)((baseDamage + itemDamage) * levelMultiplier * powerMultiplier * ClanCombatBonuses.damageMultiplier(entity));
        
        return finalDamage;
    }
    
    /**
     * Calculate Enchanted Blade skill damage - uses comprehensive multiplier system.
     * Applies level scaling, item bonus, power modifiers, skill bonus, and damage cap at 150 HP.
     * 
     * @param player The player casting the skill
     * @param baseAbilityDamage The base skill damage (varies by resources)
     * @return Final damage amount after all multipliers, capped at 150 HP
     */
    public static float calculateEnchantedBladeDamage(Player player, float baseAbilityDamage) {
        if (player == null) {
            return baseAbilityDamage;
        }
        
        // 1. Level-based scaling
        KagurabachiCraftModVariables.PlayerVariables vars = 
            player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
        // Reads the caster's sorcery level, not the target's.
        double levelMultiplier = DamageCalculationConfig.getLevelMultiplier(vars.sorceryLevel);
        
        // 2. Base Katana item damage (assume player has a katana equipped)
        double katanaDamage = 1.0 + getItemDamageBonus(player);
        
        // 3. Power modifier
        double powerMultiplier = PowerModifierEngine.getEffectivePowerPercent(player, 
            player.level().getGameTime()) / 100.0;
        
        // 4. Skill-specific bonus (25% more damage for Enchanted Blade)
        double skillBonus = 1.25;
        
        // 5. Apply multiplicative formula
        float finalDamage = (float)((baseAbilityDamage + katanaDamage) * levelMultiplier * powerMultiplier * skillBonus * ClanCombatBonuses.damageMultiplier(player));
        
        // 6. Apply damage cap (150 HP maximum)
        return net.mcreator.kagurabachicraft.combat.config.GameBalanceConfig.applyDamageCap(finalDamage, 150.0f);
    }
    
    /**
     * Get the damage bonus from attack damage items.
     * Katana, swords, and other damage weapons add 50% of their attack damage.
     */
    private static double getItemDamageBonus(LivingEntity entity) {
        // Only ADD_VALUE attack-damage modifiers on the main-hand stack count. Multiplicative
        // modifiers and off-hand items are ignored.
        double itemDamage = 0.0;
        
        // Check if the entity is holding an item with damage bonus
        net.minecraft.world.item.ItemStack heldItem = entity.getMainHandItem();
        
        // Check item attributes
        net.minecraft.world.item.component.ItemAttributeModifiers modifiersComponent = 
            heldItem.get(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS);
        // A stack with no attribute component contributes 0.
        if (modifiersComponent != null) {
            for (net.minecraft.world.item.component.ItemAttributeModifiers.Entry entry : modifiersComponent.modifiers()) {
                net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attributeHolder = entry.attribute();
                if (attributeHolder.is(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE)) {
                    net.minecraft.world.entity.ai.attributes.AttributeModifier modifier = entry.modifier();
                    // ADD_VALUE operation directly adds to base damage
                    if (modifier.operation() == net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE) {
                        // Add 50% of item's damage bonus
                        itemDamage += modifier.amount() / 2.0;
                    }
                }
            }
        }
        
        return itemDamage;
    }
    
    /**
     * Calculate damage for stacking resource consumption skills.
     * Applies stacking effect to base resource consumption, then applies comprehensive multiplier system.
     * 
     * @param player The player casting the skill
     * @param baseResourceCount The base number of resources consumed (before stacking)
     * @param damagePerResource Base damage per resource (before stacking effect)
     * @param maxBaseDamage Maximum base damage before multipliers
     * @return Final damage after stacking effects and all comprehensive multipliers
     */
    public static float calculateStackingResourceDamage(Player player, int baseResourceCount, 
                                                        float damagePerResource, float maxBaseDamage) {
        // Zero or negative resource counts deal no damage, rather than falling through to the base
        // katana bonus.
        if (player == null || baseResourceCount <= 0) {
            return 0.0f;
        }
        
        // 1. Calculate effective resource count with reduced stacking
        float effectiveCount = net.mcreator.kagurabachicraft.combat.config.GameBalanceConfig
            .calculateEffectiveResourceCount(baseResourceCount);
        
        // 2. Calculate base damage from consumed resources
        float baseDamage = effectiveCount * damagePerResource;
        // The cap limits only the pre-multiplier base, so the final damage can exceed
        // maxBaseDamage. Only the 150 cap in calculateEnchantedBladeDamage bounds the result.
        baseDamage = Math.min(baseDamage, maxBaseDamage); // Cap base damage
        
        // 3. Apply comprehensive multiplier system
        return calculateEnchantedBladeDamage(player, baseDamage);
    }
    
    /**
     * Calculate damage for charged abilities.
     * Applies charge scaling then comprehensive multipliers.
     * 
     * @param entity The entity casting the skill
     * @param chargeTicks Time charged in ticks
     * @param maxChargeTicks Maximum charge time in ticks
     * @param baseDamage Base damage before charge multiplier
     * @param maxChargeMultiplier Maximum charge multiplier
     * @param maxBaseDamage Maximum base damage before multipliers
     * @return Final damage after charge and all comprehensive multipliers
     */
    public static float calculateChargedDamage(LivingEntity entity, long chargeTicks, int maxChargeTicks,
                                               float baseDamage, float maxChargeMultiplier, 
                                               float maxBaseDamage) {
        if (entity == null) {
            return baseDamage;
        }
        
        // 1. Apply charge multiplier with diminishing returns
        float effectiveChargeRatio = net.mcreator.kagurabachicraft.combat.config.GameBalanceConfig
            .calculateEffectiveChargeRatio(chargeTicks, maxChargeTicks);
        // Linear between 1 and the maximum. For example, a ratio of 0.5 with a maximum of 3 gives
        // 2x.
        float chargeMultiplier = 1.0F + (effectiveChargeRatio * (maxChargeMultiplier - 1.0F));
        float chargedBaseDamage = baseDamage * chargeMultiplier;
        // As with stacking damage, only the base is capped. The later multipliers can still raise
        // the final value.
        chargedBaseDamage = Math.min(chargedBaseDamage, maxBaseDamage); // Cap base damage
        
        // 2. Apply comprehensive multiplier system (same as Enchanted Blade but without skill bonus)
        return calculate(entity, chargedBaseDamage);
    }
    
    /**
     * Apply diminishing returns to finisher skills (very large resource counts).
     * Reduces effectiveness of finisher scaling with extreme resource counts.
     * 
     * @param damage The calculated damage
     * @param maxDamage The maximum damage threshold for soft cap
     * @return Damage with soft cap applied
     */
    public static float applyFinisherSoftCap(float damage, float maxDamage) {
        return net.mcreator.kagurabachicraft.combat.config.GameBalanceConfig.applySoftCap(damage, maxDamage);
    }
}
