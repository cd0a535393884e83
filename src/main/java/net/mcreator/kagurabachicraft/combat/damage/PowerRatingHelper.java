package net.mcreator.kagurabachicraft.combat.damage;

import net.minecraft.world.entity.LivingEntity;

/**
 * El poder efectivo pasa por PowerModifierEngine para integrar buffs/debuffs nativos y temporales.
 * - Strength: +2% de poder por nivel de efecto.
 * - Weakness: -2% de poder por nivel de efecto.
 * - El cálculo lee el estado vivo de los efectos de la entidad.
 */
public final class PowerRatingHelper {

    public static final float BASE_POWER_PERCENT = PowerModifierEngine.BASE_POWER_PERCENT;
    public static final float POWER_PERCENT_PER_STRENGTH_LEVEL = PowerModifierEngine.POWER_PERCENT_PER_STRENGTH_LEVEL;
    public static final float POWER_PERCENT_PER_WEAKNESS_LEVEL = PowerModifierEngine.POWER_PERCENT_PER_WEAKNESS_LEVEL;
    public static final float MIN_POWER_PERCENT = PowerModifierEngine.MIN_POWER_PERCENT;
    public static final float MAX_POWER_PERCENT = PowerModifierEngine.MAX_POWER_PERCENT;

    private PowerRatingHelper() {
    }

    /**
     * With no entity or no level, time 0 is used, so modifiers with a positive expiry still count.
     */
    public static float calculatePowerPercent(LivingEntity entity) {
        long gameTime = entity == null || entity.level() == null ? 0L : entity.level().getGameTime();
        return PowerModifierEngine.getEffectivePowerPercent(entity, gameTime);
    }

    /**
     * Only Strength/Weakness count here. Custom modifiers and adrenaline/fatigue are ignored, with
     * the same 0..999 clamp.
     */
    public static float calculateVanillaPowerPercent(LivingEntity entity) {
        if (entity == null) {
            return BASE_POWER_PERCENT;
        }
        float total = BASE_POWER_PERCENT + PowerModifierEngine.getVanillaPercentDelta(entity);
        return Math.max(MIN_POWER_PERCENT, Math.min(MAX_POWER_PERCENT, total));
    }
}
