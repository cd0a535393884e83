/*
 * Computes an entity's effective power percent and stores timed percent modifiers for it.
 * Modifiers live as a list of compounds (source id, percent delta, absolute expiry tick) under one
 * key of the entity's persistent data; readers prune entries whose expiry tick has passed first,
 * and writers build a new list and put it back instead of editing the stored one. The effective
 * value is 100 plus 2 per Strength level minus 2 per Weakness level, plus the summed custom
 * deltas, plus adrenaline minus fatigue from CombatConditionRuntime, clamped to 0..999. Callers
 * pass the game time explicitly, so writes and reads must use the same clock.
 */
package net.mcreator.kagurabachicraft.combat.damage;

import net.mcreator.kagurabachicraft.combat.condition.CombatConditionRuntime;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

public final class PowerModifierEngine {
   public static final float BASE_POWER_PERCENT = 100.0F;
   public static final float POWER_PERCENT_PER_STRENGTH_LEVEL = 2.0F;
   public static final float POWER_PERCENT_PER_WEAKNESS_LEVEL = 2.0F;
   public static final float MIN_POWER_PERCENT = 0.0F;
   /**
    * Clamp bounds for getEffectivePowerPercent; e.g. a total of -20 reads 0 and a total of 1200
    * reads 999.
    */
   public static final float MAX_POWER_PERCENT = 999.0F;

   /**
    * Source ids passed as sourceId; clearSource and setTimedModifier match them by exact string
    * equality.
    */
   public static final String SOURCE_COIN_HIT = "coin_hit";
   public static final String SOURCE_COIN_SPECIAL = "coin_special";
   public static final String SOURCE_ENTEN_NISHIKI = "enten_nishiki";
   public static final String SOURCE_CLOUD_GOUGER_PRIMARY = "cloud_gouger_primary";
   public static final String SOURCE_CLOUD_GOUGER_SECONDARY = "cloud_gouger_secondary";
   public static final String SOURCE_CLOUD_GOUGER_ICE = "cloud_gouger_ice";
   public static final String SOURCE_CLOUD_GOUGER_FOG = "cloud_gouger_fog";
   public static final String SOURCE_CLOUD_GOUGER_SPECIAL = "cloud_gouger_special";
   public static final String SOURCE_MURASAMA_SUPPORTIVE_1 = "murasama_supportive_1";
   public static final String SOURCE_TOBIMUNE_PRIMARY = "tobimune_primary";
   public static final String SOURCE_SHIBA_SECONDARY = "shiba_secondary";
   public static final String SOURCE_KUMEYURI_UTILITY = "kumeyuri_utility";
   public static final String SOURCE_KUMEYURI_SUPPORTIVE_2 = "kumeyuri_supportive_2";
   public static final String SOURCE_KUMEYURI_BANQUET = "kumeyuri_banquet";
   public static final String SOURCE_PARRY_STAGGER = "parry_stagger";
   public static final String SOURCE_CLASH_LOST = "clash_lost";
   public static final String SOURCE_STYLE_IAI_CAST = "style_iai_cast";
   public static final String SOURCE_DEMON_BITE_CHARM_KILLER = "demon_bite_charm_killer";
   public static final String SOURCE_KUROTSUCHI_SPECIAL = "kurotsuchi_special";

   /**
    * Persistent-data key for the modifier list; it is removed entirely whenever the list becomes
    * empty.
    */
   private static final String CUSTOM_MODIFIERS_TAG = "kbc_power_modifiers";
   private static final String FIELD_SOURCE_ID = "source_id";
   private static final String FIELD_PERCENT_DELTA = "percent_delta";
   private static final String FIELD_EXPIRES_AT_TICK = "expires_at_tick";

   private PowerModifierEngine() {}

   /**
    * Appends a new entry even when the same source already has one, so deltas from one source
    * stack; blank ids, zero deltas and non-positive durations are ignored.
    */
   public static void addTimedModifier(LivingEntity entity, String sourceId, float percentDelta, long durationTicks, long nowGameTime) {
      if (entity == null || sourceId == null || sourceId.isBlank() || durationTicks <= 0L || percentDelta == 0.0F) {
         return;
      }
      // Pruning first keeps expired entries from piling up in the stored list.
      pruneExpired(entity, nowGameTime);
      // Works on a copy and puts it back; e.g. at tick 1000 with a duration of 60 the entry
      // expires at tick 1060.
      ListTag modifiers = getOrCopyModifiers(entity);
      CompoundTag modifier = new CompoundTag();
      modifier.putString(FIELD_SOURCE_ID, sourceId);
      modifier.putFloat(FIELD_PERCENT_DELTA, percentDelta);
      modifier.putLong(FIELD_EXPIRES_AT_TICK, nowGameTime + durationTicks);
      modifiers.add(modifier);
      entity.getPersistentData().put(CUSTOM_MODIFIERS_TAG, modifiers);
   }

   public static void setTimedModifier(LivingEntity entity, String sourceId, float percentDelta, long durationTicks, long nowGameTime) {
      if (entity == null || sourceId == null || sourceId.isBlank()) {
         return;
      }
      // Removing every entry of this source first makes the call replace instead of stack; with a
      // zero delta or non-positive duration it ends up only clearing the source.
      clearSource(entity, sourceId);
      addTimedModifier(entity, sourceId, percentDelta, durationTicks, nowGameTime);
   }

   public static void clearSource(LivingEntity entity, String sourceId) {
      if (entity == null || sourceId == null || sourceId.isBlank()) {
         return;
      }
      // Type 10 asks for a list of compounds; a missing key reads as an empty list, so absent data
      // means no modifiers.
      ListTag modifiers = entity.getPersistentData().getList(CUSTOM_MODIFIERS_TAG, 10);
      if (modifiers.isEmpty()) {
         return;
      }
      ListTag filtered = new ListTag();
      for (int index = 0; index < modifiers.size(); index++) {
         CompoundTag modifier = modifiers.getCompound(index);
         if (!sourceId.equals(modifier.getString(FIELD_SOURCE_ID))) {
            filtered.add(modifier.copy());
         }
      }
      // An empty result removes the key instead of storing an empty list.
      if (filtered.isEmpty()) {
         entity.getPersistentData().remove(CUSTOM_MODIFIERS_TAG);
      } else {
         entity.getPersistentData().put(CUSTOM_MODIFIERS_TAG, filtered);
      }
   }

   /**
    * Returns true only when stored data was rewritten or removed because at least one entry
    * expired. An entry expires on the tick equal to its expiry, e.g. expires_at_tick 1060 is
    * dropped when now is 1060.
    */
   public static boolean pruneExpired(LivingEntity entity, long nowGameTime) {
      if (entity == null) {
         return false;
      }
      ListTag modifiers = entity.getPersistentData().getList(CUSTOM_MODIFIERS_TAG, 10);
      if (modifiers.isEmpty()) {
         // An empty or missing list still has its key removed, but reports no change.
         entity.getPersistentData().remove(CUSTOM_MODIFIERS_TAG);
         return false;
      }

      boolean changed = false;
      ListTag filtered = new ListTag();
      for (int index = 0; index < modifiers.size(); index++) {
         CompoundTag modifier = modifiers.getCompound(index);
         if (modifier.getLong(FIELD_EXPIRES_AT_TICK) <= nowGameTime) {
            changed = true;
            continue;
         }
         filtered.add(modifier.copy());
      }

      if (filtered.isEmpty()) {
         entity.getPersistentData().remove(CUSTOM_MODIFIERS_TAG);
         return true;
      }
      // A list with no expired entries is left as stored and reports false.
      if (changed || filtered.size() != modifiers.size()) {
         entity.getPersistentData().put(CUSTOM_MODIFIERS_TAG, filtered);
         return true;
      }
      return false;
   }

   /**
    * Sums percent_delta over live entries only, since expired ones are pruned first; e.g. entries
    * of +10 and -4 give 6.
    */
   public static float getCustomPercentDelta(LivingEntity entity, long nowGameTime) {
      if (entity == null) {
         return 0.0F;
      }
      pruneExpired(entity, nowGameTime);
      ListTag modifiers = entity.getPersistentData().getList(CUSTOM_MODIFIERS_TAG, 10);
      float total = 0.0F;
      for (int index = 0; index < modifiers.size(); index++) {
         total += modifiers.getCompound(index).getFloat(FIELD_PERCENT_DELTA);
      }
      return total;
   }

   public static float getVanillaPercentDelta(LivingEntity entity) {
      if (entity == null) {
         return 0.0F;
      }
      return getEffectLevel(entity, MobEffects.DAMAGE_BOOST) * POWER_PERCENT_PER_STRENGTH_LEVEL
         - getEffectLevel(entity, MobEffects.WEAKNESS) * POWER_PERCENT_PER_WEAKNESS_LEVEL;
   }

   /**
    * Example: Strength I (+2), custom +10, adrenaline 5 and fatigue 3 give 100+2+10+5-3 = 114; a
    * null entity reads the base 100.
    */
   public static float getEffectivePowerPercent(LivingEntity entity, long nowGameTime) {
      if (entity == null) {
         return BASE_POWER_PERCENT;
      }
      float total = BASE_POWER_PERCENT
         + getVanillaPercentDelta(entity)
         + getCustomPercentDelta(entity, nowGameTime)
         + CombatConditionRuntime.getAdrenalinePowerDelta(entity, nowGameTime)
         - CombatConditionRuntime.getFatiguePowerDelta(entity, nowGameTime);
      return clamp(total, MIN_POWER_PERCENT, MAX_POWER_PERCENT);
   }

   public static boolean hasActiveCustomModifiers(LivingEntity entity, long nowGameTime) {
      if (entity == null) {
         return false;
      }
      pruneExpired(entity, nowGameTime);
      return !entity.getPersistentData().getList(CUSTOM_MODIFIERS_TAG, 10).isEmpty();
   }

   /**
    * Returns 0 when the effect is absent, otherwise amplifier plus one.
    */
   private static int getEffectLevel(LivingEntity entity, Holder<MobEffect> effectHolder) {
      if (effectHolder == null || !entity.hasEffect(effectHolder)) {
         return 0;
      }
      MobEffectInstance instance = entity.getEffect(effectHolder);
      return instance == null ? 0 : instance.getAmplifier() + 1;
   }

   /**
    * Returns a copy so the caller can append without touching the stored list before putting it
    * back.
    */
   private static ListTag getOrCopyModifiers(LivingEntity entity) {
      return entity.getPersistentData().getList(CUSTOM_MODIFIERS_TAG, 10).copy();
   }

   private static float clamp(float value, float min, float max) {
      return Math.max(min, Math.min(max, value));
   }
}
