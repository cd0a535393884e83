/*
 * Kinds of contract objective; only the two turn-in kinds carry an item id, and requiresItemTurnIn
 * reports whether that id is non-null.
 */
package net.mcreator.kagurabachicraft.progression.contracts;

import javax.annotation.Nullable;

public enum ContractObjectiveType {
	TURN_IN_DATENSEKI_FRAGMENTS("datenseki_fragment"),
	TURN_IN_REFINED_DATENSEKI("refined_datenseki"),
	HOSTILE_COMBAT_TARGETS(null),
	KAMUNABI_TARGETS(null),
	HISHAKU_TARGETS(null),
	HISHAKU_OR_MERCENARY_TARGETS(null),
	KAMUNABI_OR_TEAM_CHIHIRO_TARGETS(null),
	NON_KAMUNABI_TARGETS(null),
	SORCERY_XP_EARNED(null);

	private final String turnInItemId;

	ContractObjectiveType(@Nullable String turnInItemId) {
		this.turnInItemId = turnInItemId;
	}

	public boolean requiresItemTurnIn() {
		return turnInItemId != null;
	}

	/**
	 * Returns null for every kind except the two turn-in kinds.
	 */
	public String turnInItemId() {
		return turnInItemId;
	}
}
