/*
 * Deals mod damage through a private DamageSource subclass that carries an NBT compound describing
 * the attack, and lets damage listeners read that compound back. All three deal methods build the
 * compound with buildAttackData. It holds the attack id and the optional params. When there is an
 * attacker, it also holds an interaction block derived from the attacker's inferred interaction
 * profile and detected combat style. The static getters only find data on sources created here,
 * and any other DamageSource yields null. Status damage has no attacker, so its compound never
 * gets an interaction block.
 */
package net.mcreator.kagurabachicraft.util;

import java.util.Locale;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfile;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfiles;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.combat.style.StyleCombatProfile;
import net.mcreator.kagurabachicraft.combat.style.StyleCombatProfiles;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class AttackData {
	// Define the keys as constants for consistency
	public static final String FIELD_ATTACK_ID = "attack_id";
	public static final String FIELD_PARAMS = "params";
	public static final String FIELD_INTERACTION = "interaction";

	// Behavior-relevant params
	public static final String PARAM_DISABLE_CARRY = "disable_carry";
	public static final String PARAM_STATUS_DAMAGE = "status_damage";

	/**
	 * These keys name the fields inside the interaction sub-compound written by
	 * buildInteractionData, not top-level fields.
	 */
	public static final String INTERACTION_PROFILE_ID = "profile_id";
	public static final String INTERACTION_WINDOW_START = "window_start";
	public static final String INTERACTION_WINDOW_END = "window_end";
	public static final String INTERACTION_SHAPE_KIND = "shape_kind";
	public static final String INTERACTION_RADIUS = "radius";
	public static final String INTERACTION_LENGTH = "length";
	public static final String INTERACTION_POWER = "power";
	public static final String INTERACTION_INTEGRITY = "integrity";
	public static final String INTERACTION_REDIRECTABILITY = "redirectability";
	public static final String INTERACTION_SPLIT_BIAS = "split_bias";
	public static final String INTERACTION_CLINCH_BIAS = "clinch_bias";
	public static final String INTERACTION_PIN_BIAS = "pin_bias";
	public static final String INTERACTION_CARRY_STRENGTH = "carry_strength";
	public static final String INTERACTION_GUARD_PRESSURE = "guard_pressure";
	public static final String INTERACTION_SHEAR_POWER = "shear_power";
	public static final String INTERACTION_PRIORITY_BAND = "priority_band";
	public static final String INTERACTION_SCENE_BIAS = "scene_bias";
	public static final String INTERACTION_SCENE_PRESET = "scene_preset";
	public static final String INTERACTION_STYLE = "style";
	public static final String INTERACTION_VERBS = "verbs";

	// Custom DamageSource that carries our NBT data
	private static class SorceryDamageSource extends DamageSource {
		/**
		 * The getter returns this compound as is, so a listener that mutates it changes the data
		 * seen by later listeners of the same source.
		 */
		private final CompoundTag attackData;

		SorceryDamageSource(Level level, @Nullable Entity attacker, CompoundTag data) {
			// The damage type is always player_attack, even for status damage with a null
			// attacker. The lookups throw if that type is missing from the registry.
			super(level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DamageTypes.PLAYER_ATTACK), attacker);
			this.attackData = data;
		}

		CompoundTag getAttackData() {
			return this.attackData;
		}

		@Override
		public Component getLocalizedDeathMessage(LivingEntity killedEntity) {
			// Status damage has no source entity, so its death message names "sorcery" as the
			// killer.
			String attackerName = this.getEntity() != null ? this.getEntity().getDisplayName().getString() : "sorcery";
			return Component.literal(killedEntity.getDisplayName().getString() + " was overwhelmed by " + attackerName);
		}
	}

	public static void dealDamage(LivingEntity attacker, Entity target, float damage, String attackId, @javax.annotation.Nullable CompoundTag params) {
		// Targets that aren't living entities are silently ignored.
		if (!(target instanceof LivingEntity livingTarget))
			return;

		// Allies and the attacker itself are skipped here. Damage to oneself has to go through
		// dealSelfDamage, which has no such check.
		if (attacker.isAlliedTo(livingTarget) || attacker.is(livingTarget))
			return;

		CompoundTag data = buildAttackData(attacker, attackId, params);
		// The attack intent is published before hurt is called, and whether or not the hurt call
		// then lands.
		InteractionEngine.publishLivingAttackIntent(attacker, attackId, false);

		SorceryDamageSource source = new SorceryDamageSource(attacker.level(), attacker, data);
		// The damage is passed unchanged, so any scaling has to be applied by the caller
		// beforehand.
		livingTarget.hurt(source, damage);
	}

	/**
	 * Deal damage directly to self for mechanics where the user incurs a cost.
	 * Allows friendly fire here because it's an intentional backlash.
	 */
	public static void dealSelfDamage(LivingEntity self, float damage, String attackId, @javax.annotation.Nullable CompoundTag params) {
		// The user is passed as the attacker, so self damage still gets an interaction block built
		// from the user's own profile and style.
		CompoundTag data = buildAttackData(self, attackId, params);
		SorceryDamageSource source = new SorceryDamageSource(self.level(), self, data);
		self.hurt(source, damage);
	}

	/**
	 * Status/bleed damage carries no attacker entity. It skips the owner and the
	 * owner's allies, and marks the params as status damage.
	 */
	public static void dealStatusDamage(@javax.annotation.Nullable LivingEntity owner, LivingEntity target, float damage, String attackId, @javax.annotation.Nullable CompoundTag params) {
		// A null target, or damage of zero or less, does nothing. A null owner skips the self and
		// ally check entirely.
		if (target == null || damage <= 0f)
			return;
		if (owner != null && (owner.is(target) || owner.isAlliedTo(target)))
			return;

		// Params are copied so the status flag added next doesn't change the caller's compound.
		CompoundTag effectiveParams = params == null ? new CompoundTag() : params.copy();
		effectiveParams.putBoolean(PARAM_STATUS_DAMAGE, true);

		CompoundTag data = buildAttackData(null, attackId, effectiveParams);
		SorceryDamageSource source = new SorceryDamageSource(target.level(), null, data);
		target.hurt(source, damage);
	}

	private static CompoundTag buildAttackData(@Nullable LivingEntity attacker, String attackId, @javax.annotation.Nullable CompoundTag params) {
		CompoundTag data = new CompoundTag();
		// A null attack id is stored as an empty string, so getAttackId returns "" rather than
		// null for such sources.
		data.putString(FIELD_ATTACK_ID, attackId == null ? "" : attackId);
		if (params != null)
			data.put(FIELD_PARAMS, params);

		if (attacker != null) {
			CompoundTag interactionData = buildInteractionData(attacker, attackId, params);
			if (!interactionData.isEmpty())
				data.put(FIELD_INTERACTION, interactionData);
		}
		return data;
	}

	public static CompoundTag buildInteractionData(@Nullable LivingEntity attacker, @Nullable String attackId, @Nullable CompoundTag params) {
		CompoundTag data = new CompoundTag();
		if (attacker == null)
			return data;

		InteractionProfileId profileId = InteractionProfiles.infer(attacker, attackId, params);
		InteractionProfile profile = InteractionProfiles.get(profileId);
		CombatStyleDetector.CombatStyle combatStyle = CombatStyleDetector.detectStyle(attacker);
		StyleCombatProfile styleProfile = StyleCombatProfiles.forStyle(combatStyle);
		// Whether the attack counts as heavy decides which reach and arc scales the style profile
		// provides for the shape below.
		boolean heavyWindow = isHeavyAttack(attackId, profileId);
		float reachScale = heavyWindow ? styleProfile.heavyReachScale() : styleProfile.lightReachScale();
		float arcScale = heavyWindow ? styleProfile.heavyArc() : styleProfile.lightArc();
		long now = attacker.level().getGameTime();
		// Power uses the same guardPressureScale that is later applied to guard pressure, so a
		// style's guard scale affects both fields.
		float inferredPower = InteractionProfiles.inferPower(attacker, attackId, profileId) * styleProfile.guardPressureScale();

		data.putString(INTERACTION_PROFILE_ID, profileId.name());
		// The interaction window opens two ticks in the past
		data.putLong(INTERACTION_WINDOW_START, now - 2L);
		// The window ends at least 4 ticks ahead. For example, at game time 1000 with a profile
		// runtime of 2 ticks, the window runs from 998 to 1004. With a runtime of 10 it ends at
		// 1010.
		data.putLong(INTERACTION_WINDOW_END, now + Math.max(4, profile.runtimeTicks()));
		data.putString(INTERACTION_SHAPE_KIND, profile.defaultShape().kind().name());
		// The profile radius is multiplied by the arc scale with a floor of 0.2. For example, 1.5
		// times 0.8 gives 1.2, while 0.1 times 1.0 is raised to 0.2. Length works the same way
		// using the reach scale.
		data.putDouble(INTERACTION_RADIUS, Math.max(0.2D, profile.defaultShape().radius() * arcScale));
		data.putDouble(INTERACTION_LENGTH, Math.max(0.2D, profile.defaultShape().length() * reachScale));
		// Power is floored at 0.1, so an inferred power of zero or less is still stored as 0.1.
		data.putFloat(INTERACTION_POWER, Math.max(0.1F, inferredPower));
		data.putFloat(INTERACTION_INTEGRITY, profile.integrity());
		data.putFloat(INTERACTION_REDIRECTABILITY, profile.redirectability());
		data.putFloat(INTERACTION_SPLIT_BIAS, profile.splitBias());
		data.putFloat(INTERACTION_CLINCH_BIAS, profile.clinchBias());
		data.putFloat(INTERACTION_PIN_BIAS, profile.pinBias());
		float carryStrength = profile.carryStrength();
		// A disable_carry flag in the params zeroes the carry strength. Params without the key
		// read as false and keep the profile value.
		if (params != null && params.getBoolean(PARAM_DISABLE_CARRY))
			carryStrength = 0f;
		data.putFloat(INTERACTION_CARRY_STRENGTH, carryStrength);
		data.putFloat(INTERACTION_GUARD_PRESSURE, profile.guardPressure() * styleProfile.guardPressureScale());
		data.putFloat(INTERACTION_SHEAR_POWER, profile.shearPower());
		data.putInt(INTERACTION_PRIORITY_BAND, profile.priorityBand());
		data.putFloat(INTERACTION_SCENE_BIAS, InteractionProfiles.inferSceneBias(attackId, profileId));
		data.putString(INTERACTION_SCENE_PRESET, profile.scenePreset().name());
		data.putString(INTERACTION_STYLE, combatStyle.name());
		data.put(INTERACTION_VERBS, toVerbList(profile.verbs()));
		return data;
	}

	// Helper to retrieve data from the source
	public static @javax.annotation.Nullable CompoundTag getInteractionData(DamageSource source) {
		CompoundTag data = getAttackData(source);
		// The interaction block is only returned when it is stored as a compound, and sources
		// without one give null.
		if (data == null || !data.contains(FIELD_INTERACTION, Tag.TAG_COMPOUND))
			return null;
		return data.getCompound(FIELD_INTERACTION);
	}

	// Helper to retrieve the full attack data compound from the source
	public static @javax.annotation.Nullable CompoundTag getAttackData(DamageSource source) {
		// Only sources created by this class carry data. Vanilla and other mod sources return
		// null.
		if (source instanceof SorceryDamageSource sorcerySource) {
			return sorcerySource.getAttackData();
		}
		return null;
	}

	// Helper to retrieve just the attack ID
	public static @javax.annotation.Nullable String getAttackId(DamageSource source) {
		CompoundTag data = getAttackData(source);
		if (data != null && data.contains(FIELD_ATTACK_ID, Tag.TAG_STRING)) {
			return data.getString(FIELD_ATTACK_ID);
		}
		return null;
	}

	// Helper to retrieve the optional parameters compound
	public static @javax.annotation.Nullable CompoundTag getParams(DamageSource source) {
		CompoundTag data = getAttackData(source);
		if (data != null && data.contains(FIELD_PARAMS, Tag.TAG_COMPOUND)) {
			return data.getCompound(FIELD_PARAMS);
		}
		return null;
	}

	/**
	 * Verbs are stored as their enum names, in the order the profile iterates them.
	 */
	private static ListTag toVerbList(Iterable<InteractionVerb> verbs) {
		ListTag result = new ListTag();
		for (InteractionVerb verb : verbs)
			result.add(StringTag.valueOf(verb.name()));
		return result;
	}

	private static boolean isHeavyAttack(@Nullable String attackId, InteractionProfileId profileId) {
		// Any of the four heavy profile ids counts as heavy, whatever the attack id is.
		if (profileId == InteractionProfileId.SWORD_HEAVY
				|| profileId == InteractionProfileId.HAND_HEAVY
				|| profileId == InteractionProfileId.DUAL_HEAVY
				|| profileId == InteractionProfileId.SHEATHED_HEAVY)
			return true;
		if (attackId == null || attackId.isBlank())
			return false;
		// Otherwise an id containing "heavy" in any case counts as heavy, so "sword_Heavy_2" is
		// heavy, while a null or blank id is not. Locale.ROOT keeps the lowercasing independent of
		// the server's default locale.
		String lower = attackId.toLowerCase(java.util.Locale.ROOT);
		return lower.contains("heavy");
	}

}
