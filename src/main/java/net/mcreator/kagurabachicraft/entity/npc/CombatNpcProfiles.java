/*
 * Resolves a living entity to a combat profile by comparing its entity type with registered mod
 * types, then returns per-profile tuning: target max health, parry and block chances, and
 * membership tests. Every public query goes through profileId, so a new profile needs an enum
 * constant, a type check and a case in each switch. Null or unmatched entities resolve to NONE.
 */
package net.mcreator.kagurabachicraft.entity.npc;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class CombatNpcProfiles {

	private CombatNpcProfiles() {
	}

	public static boolean isCombatNpc(Entity entity) {
		// The pattern match rejects non-living entities and null before the lookup runs.
		return entity instanceof LivingEntity living && profileId(living) != ProfileId.NONE;
	}

	public static boolean isStabilityNpc(LivingEntity entity) {
		return profileId(entity) != ProfileId.NONE;
	}

	/**
	 * Only six profiles qualify; SOJO is a combat profile but is left out here.
	 */
	public static boolean isManagedReactionNpc(LivingEntity entity) {
		ProfileId profileId = profileId(entity);
		return profileId == ProfileId.SHIBA || profileId == ProfileId.HIYUKI || profileId == ProfileId.SAMURA || profileId == ProfileId.HIROTO || profileId == ProfileId.HIRUHIKO
				|| profileId == ProfileId.CHICHIRO_ARC;
	}

	public static boolean isManagedDefenseNpc(LivingEntity entity) {
		return profileId(entity) != ProfileId.NONE;
	}

	/**
	 * NONE keeps the entity's current max health. The switch covers every enum constant without a
	 * default, so adding a constant fails to compile until it gets a case here.
	 */
	public static double targetMaxHealth(LivingEntity entity) {
		return switch (profileId(entity)) {
			case NONE -> entity.getMaxHealth();
			case SOJO -> 75.0D;
			case SHIBA -> 125.0D;
			case HIYUKI -> 125.0D;
			case SAMURA -> 125.0D;
			case HIROTO -> 120.0D;
			case HIRUHIKO -> 100.0D;
			case CHICHIRO_ARC -> 75.0D;
		};
	}

	/**
	 * Profiles not listed, such as SOJO, HIYUKI and NONE, get 0.10.
	 */
	public static float parryChance(LivingEntity entity) {
		return switch (profileId(entity)) {
			case SHIBA -> 0.14F;
			case SAMURA -> 0.22F;
			case HIROTO -> 0.20F;
			case HIRUHIKO -> 0.18F;
			case CHICHIRO_ARC -> 0.16F;
			default -> 0.10F;
		};
	}

	public static float blockChance(LivingEntity entity) {
		return switch (profileId(entity)) {
			case HIYUKI -> 0.28F;
			case SAMURA -> 0.24F;
			case HIROTO -> 0.24F;
			case HIRUHIKO -> 0.20F;
			// HIRUHIKO's 0.20 above equals this fallback.
			default -> 0.20F;
		};
	}

	/**
	 * Checks run in order and the first matching type wins.
	 */
	private static ProfileId profileId(LivingEntity entity) {
		if (entity == null) {
			return ProfileId.NONE;
		}
		if (entity.getType() == KagurabachiCraftModEntities.SOJO.get()) {
			return ProfileId.SOJO;
		}
		if (entity.getType() == KagurabachiCraftModEntities.SHIBA.get()) {
			return ProfileId.SHIBA;
		}
		if (entity.getType() == KagurabachiCraftModEntities.HIYUKI.get()) {
			return ProfileId.HIYUKI;
		}
		if (entity.getType() == KagurabachiCraftModEntities.SAMURA.get()) {
			return ProfileId.SAMURA;
		}
		if (entity.getType() == KagurabachiCraftModEntities.HIROTO_SOGA.get()) {
			return ProfileId.HIROTO;
		}
		if (entity.getType() == KagurabachiCraftModEntities.HIRUHIKO.get()) {
			return ProfileId.HIRUHIKO;
		}
		if (entity.getType() == KagurabachiCraftModEntities.CHICHIRO_VS_SOJO_ARC.get()) {
			return ProfileId.CHICHIRO_ARC;
		}
		return ProfileId.NONE;
	}

	private enum ProfileId {
		NONE,
		SOJO,
		SHIBA,
		HIYUKI,
		SAMURA,
		HIROTO,
		HIRUHIKO,
		CHICHIRO_ARC
	}
}
