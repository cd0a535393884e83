/*
 * Splits the health fraction into three bands for Sojo's combat phases, with each constant holding
 * its upper and lower ratio.
 */
package net.mcreator.kagurabachicraft.entity.ai;

// ===== ENUM DE FASES DE COMBATE =====
public enum SojoCombatPhase {
    PHASE_1(1.0f, 0.7f),      // 100-70% HP
    PHASE_2(0.7f, 0.4f),      // 70-40% HP
    PHASE_3(0.4f, 0.0f);      // 40-0% HP
    
    public final float minHealthRatio;
    public final float maxHealthRatio;
    
    SojoCombatPhase(float min, float max) {
        this.minHealthRatio = min;
        this.maxHealthRatio = max;
    }
    
    /**
     * The ratio is compared against each phase's lower bound, held in maxHealthRatio. So 0.75
     * gives PHASE_1, exactly 0.7 gives PHASE_2, and 0.4 or lower gives PHASE_3.
     */
    public static SojoCombatPhase getPhaseForHealth(float currentHealth, float maxHealth) {
        float ratio = currentHealth / maxHealth;
        if (ratio > PHASE_1.maxHealthRatio) return PHASE_1;
        if (ratio > PHASE_2.maxHealthRatio) return PHASE_2;
        return PHASE_3;
    }
}
