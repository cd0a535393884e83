/*
 * Maps each detected combat style to a fixed tuning profile held in an EnumMap filled once by the
 * static initializer, with a neutral default for anything unmapped.
 */
package net.mcreator.kagurabachicraft.combat.style;

import java.util.EnumMap;
import java.util.Map;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.mcreator.kagurabachicraft.combat.CombatStyleDetector.CombatStyle;
import net.minecraft.world.entity.LivingEntity;

public final class StyleCombatProfiles {
	/**
	 * Neutral fallback: every scale is 1.0, there is no parry bonus, and light and heavy attacks
	 * each allow one target.
	 */
	private static final StyleCombatProfile DEFAULT = new StyleCombatProfile(1.0F, 1.0F, 1.0F, 1.0F, 0, 1.0F, 1.0F, 1.0F, 1.0F, 1, 1);
	private static final Map<CombatStyle, StyleCombatProfile> PROFILES = new EnumMap<>(CombatStyle.class);

	static {
		// Values differ per style; for example SHEATHED_KATANA gets 10 extra parry-window ticks
		// and a 1.35 block reduction scale, while DUAL_KATANA allows up to 6 heavy targets.
		PROFILES.put(CombatStyle.HAND, new StyleCombatProfile(0.84F, 1.32F, 1.22F, 1.00F, 0, 1.00F, 1.22F, 1.00F, 1.18F, 1, 1));
		PROFILES.put(CombatStyle.DUAL_KATANA, new StyleCombatProfile(1.00F, 1.00F, 1.00F, 0.96F, 0, 1.35F, 1.42F, 0.95F, 1.16F, 2, 6));
		PROFILES.put(CombatStyle.SWORD, new StyleCombatProfile(1.24F, 0.86F, 0.95F, 1.00F, 0, 0.94F, 1.28F, 1.08F, 1.26F, 1, 3));
		PROFILES.put(CombatStyle.SHEATHED_KATANA, new StyleCombatProfile(0.88F, 1.00F, 1.05F, 1.35F, 10, 1.02F, 1.25F, 1.00F, 1.20F, 1, 1));
		PROFILES.put(CombatStyle.TRIDENT, new StyleCombatProfile(1.12F, 1.18F, 1.10F, 0.96F, 0, 1.20F, 1.32F, 1.08F, 1.24F, 2, 3));
	}

	private StyleCombatProfiles() {
	}

	public static StyleCombatProfile forStyle(CombatStyle style) {
		if (style == null)
			return DEFAULT;
		// A null style or any style without an entry yields DEFAULT, so callers never receive
		// null.
		return PROFILES.getOrDefault(style, DEFAULT);
	}

	public static StyleCombatProfile forEntity(LivingEntity entity) {
		if (entity == null)
			return DEFAULT;
		// The style is detected afresh on every call, so the profile follows whatever the entity
		// is currently using.
		return forStyle(CombatStyleDetector.detectStyle(entity));
	}
}
