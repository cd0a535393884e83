package net.mcreator.kagurabachicraft.combat.stability;

import net.mcreator.kagurabachicraft.combat.condition.CombatConditionRuntime;
import net.mcreator.kagurabachicraft.combat.config.DamageCalculationConfig;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationRuntime;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Jobaku.JobakuNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.sorceries.YellowChains.YellowChainsNbtKeys;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Core stability state for Sorcery Combat Mode, stored in the entity's persistent data.
 *
 * Layering:
 * 1. {@link #getMaxStability(LivingEntity)} defines the max Stability pool.
 * 2. {@link #updateTrueWound(LivingEntity)} merges all "cannot block" states into one flag.
 * 3. Hit processing consumes Stability first, then lets overspill reach HP.
 * 4. Regen / Break recovery are background ticks.
 */
public final class StabilityManager {

  private StabilityManager() {}

  /**
   * Returns the maximum Stability pool for the target:
   * - players scale off actual max HP, then shrink further for Adaptation
   * - combat NPCs use the configured max HP for their recommended level
   * - other entities fall back to their raw max HP
   */
  public static float getMaxStability(LivingEntity entity) {
    if (entity instanceof Player) {
      // The floor at 1 keeps the pool positive even with zero max health.
      float value = Math.max(1.0F, entity.getMaxHealth());
      if (AdaptationRuntime.isAdaptationSelected(entity)) {
        // Adaptation users keep roughly a third of their Stability pool.
        value *= 0.33F;
      }
      return Math.max(1.0F, value);
    }
    if (StabilityNpcTargets.isStabilityNpc(entity)) {
      // Example: level 10 on a managed reaction NPC gives getMaxHPForLevel(10) * 0.74.
      int npcLevel = readNpcRecommendedLevel(entity);
      float maxStability = (float) DamageCalculationConfig.getMaxHPForLevel(npcLevel);
      if (StabilityNpcTargets.isManagedReactionNpc(entity)) {
        // Managed reaction NPCs use a reduced stance pool.
        maxStability *= 0.74F;
      }
      return Math.max(1.0F, maxStability);
    }
    return Math.max(1.0F, entity.getMaxHealth());
  }

  private static int readNpcRecommendedLevel(LivingEntity entity) {
    int level = entity.getPersistentData().getInt("RecommendedLevel");
    if (level <= 0) return 1;
    // Recommended level is clamped to the range 1 to 20.
    return Math.max(1, Math.min(20, level));
  }

  /**
   * Ensures the current Stability field exists and stays inside the valid range.
   */
  public static void initializeIfMissing(LivingEntity entity) {
    CompoundTag nbt = entity.getPersistentData();
    if (!nbt.contains("kbc_combat_stability_current")) {
      nbt.putFloat("kbc_combat_stability_current", getMaxStability(entity));
      nbt.putLong("kbc_combat_stability_last_damaged_tick", entity.level().getGameTime());
    } else {
      float maxStability = getMaxStability(entity);
      // The stored value is clamped on every call, so a lowered max (for example when Adaptation
      // is selected) shrinks the current pool.
      float current = Math.max(0.0F, Math.min(maxStability, nbt.getFloat("kbc_combat_stability_current")));
      nbt.putFloat("kbc_combat_stability_current", current);
      if (!nbt.contains("kbc_combat_stability_last_damaged_tick")) {
        nbt.putLong("kbc_combat_stability_last_damaged_tick", entity.level().getGameTime());
      }
    }
  }

  public static float getCurrentStability(LivingEntity entity) {
    initializeIfMissing(entity);
    return entity.getPersistentData().getFloat("kbc_combat_stability_current");
  }

  /**
   * Writes are clamped to the range 0 to max.
   */
  public static void setCurrentStability(LivingEntity entity, float value) {
    float maxStability = getMaxStability(entity);
    float clamped = Math.max(0.0F, Math.min(maxStability, value));
    entity.getPersistentData().putFloat("kbc_combat_stability_current", clamped);
  }

  public static boolean isBroken(LivingEntity entity) {
    return entity.getPersistentData().getBoolean("kbc_combat_stability_broken");
  }

  public static boolean isTrueWound(LivingEntity entity) {
    return entity.getPersistentData().getBoolean("kbc_combat_true_wound");
  }

  /** Breaks Stability for a base of 80 ticks, adjusted by the entity's combat condition. */
  public static void breakStability(LivingEntity entity, long now) {
    CompoundTag nbt = entity.getPersistentData();
    nbt.putBoolean("kbc_combat_stability_broken", true);
    // The break length comes from the condition runtime, with 80 ticks passed as the base.
    nbt.putLong("kbc_combat_stability_broken_until",
        now + CombatConditionRuntime.getEffectiveBreakRecoveryTicks(entity, 80));
    // The break start is not stored here. The caller's last-damaged tick is used as the start.
    nbt.putFloat("kbc_combat_stability_current", 0.0F);
  }

  /**
   * Refills Stability linearly over the break window and clears the break once it ends.
   */
  public static void tickBreakRecovery(LivingEntity entity, long now) {
    CompoundTag nbt = entity.getPersistentData();
    if (!nbt.getBoolean("kbc_combat_stability_broken")) return;

    long brokenUntilTick = nbt.getLong("kbc_combat_stability_broken_until");
    // A missing end tick makes the break finish on this call.
    if (brokenUntilTick <= 0L) {
      brokenUntilTick = now;
    }

    float maxStability = getMaxStability(entity);
    long breakStartedAt = nbt.getLong("kbc_combat_stability_last_damaged_tick");
    // If the start is unusable, it assumes an 80-tick window ending at brokenUntil.
    if (breakStartedAt <= 0L || breakStartedAt > brokenUntilTick) {
      breakStartedAt = Math.max(0L, brokenUntilTick - 80L);
    }
    long duration = Math.max(1L, brokenUntilTick - breakStartedAt);
    long remaining = Math.max(0L, brokenUntilTick - now);
    // Example: a 100-tick window with 25 ticks left gives progress 0.75, so 75% of max.
    float progress = 1.0F - ((float) remaining / (float) duration);
    float recovered = maxStability * Math.max(0.0F, Math.min(1.0F, progress));
    nbt.putFloat("kbc_combat_stability_current", recovered);

    // Ending the break restores the full pool and clears the until-tick.
    if (now >= brokenUntilTick || recovered >= maxStability) {
      nbt.putFloat("kbc_combat_stability_current", maxStability);
      nbt.putBoolean("kbc_combat_stability_broken", false);
      nbt.remove("kbc_combat_stability_broken_until");
    }
  }

  /**
   * Recomputes the merged true-wound state from source-specific markers.
   */
  public static boolean updateTrueWound(LivingEntity entity) {
    CompoundTag nbt = entity.getPersistentData();
    // The flag is recomputed from scratch every call, so it clears as soon as every source marker
    // is false.
    boolean trueWound =
        nbt.getBoolean(JobakuNbtKeys.TARGET_TRAPPED)
            || nbt.getBoolean(SorceryNbtKeys.MAGATSUMI_WEBBED_TRUE_WOUND)
            || nbt.getBoolean(SorceryNbtKeys.COIN_STUNNED)
            || nbt.getBoolean(YellowChainsNbtKeys.TARGET_BOUND);
    nbt.putBoolean("kbc_combat_true_wound", trueWound);
    return trueWound;
  }

  /**
   * Allows two bypass modes:
   * - attacker-wide temporary window stored on the attacking player
   * - per-attack param override
   */
  public static boolean shouldIgnoreStability(DamageSource source, LivingEntity attacker, long now) {
    if (attacker instanceof Player playerAttacker) {
      long ignoreUntil = playerAttacker.getPersistentData().getLong(
          "kbc_combat_ignore_stability_until_tick"
      );
      // The window is inclusive of its end tick.
      if (ignoreUntil >= now) {
        return true;
      }
    }
    var params = AttackData.getParams(source);
    if (params == null) return false;
    return params.getBoolean(StabilityDamageParams.IGNORE_STABILITY);
  }

  /**
   * Reads the per-attack Stability cost multiplier, defaulting to 1.0 when missing or not positive.
   */
  public static float readStabilityMultiplier(DamageSource source) {
    var params = AttackData.getParams(source);
    if (params == null) return 1.0F;
    if (!params.contains(StabilityDamageParams.STABILITY_MULTIPLIER)) return 1.0F;
    float value = (float) params.getDouble(StabilityDamageParams.STABILITY_MULTIPLIER);
    return value > 0.0F ? value : 1.0F;
  }

  /**
   * Regenerates Stability after a delay since the last damage, only in combat mode
   * unless {@code allowWithoutCombatMode} is set.
   */
  public static void tickRegen(LivingEntity entity, long now, boolean allowWithoutCombatMode) {
    // Players without combat mode never regenerate; broken entities recover only through
    // tickBreakRecovery.
    if (!allowWithoutCombatMode && !entity.getPersistentData().getBoolean("kbc_combat_mode")) return;
    if (isBroken(entity)) return;

    CompoundTag nbt = entity.getPersistentData();
    long lastDamaged = nbt.getLong("kbc_combat_stability_last_damaged_tick");
    // A missing damage tick is treated as "just damaged", which starts the delay now.
    if (lastDamaged <= 0L) {
      lastDamaged = now;
      nbt.putLong("kbc_combat_stability_last_damaged_tick", now);
    }
    int regenDelayTicks = CombatConditionRuntime.getEffectiveStabilityRegenDelayTicks(
        entity, 200
    );
    // The base delay is 200 ticks, adjusted by the combat condition.
    if (now - lastDamaged < regenDelayTicks) return;

    float max = getMaxStability(entity);
    float current = getCurrentStability(entity);
    if (current >= max) return;

    // Regen is applied every 10 ticks once the delay has passed.
    long regenElapsed = now - lastDamaged - regenDelayTicks;
    // Regen fires only on exact multiples of 10 after the delay. Example: with a 200-tick delay,
    // it fires at 200, 210, 220 and so on.
    if (regenElapsed >= 0L && regenElapsed % 10L == 0L) {
      setCurrentStability(entity, current + CombatConditionRuntime.getEffectiveStabilityRegenAmount(entity, 1.0F));
    }
  }
}
