/*
 * Holds the NBT key names for Storehouse state. Most keys are namespaced through
 * SorceryNbtKeys.state with the ID "Storehouse". The ENTRY_ keys are plain field names used inside
 * each compound of a list, such as the block records and the anchor records. The LEGACY_ keys are
 * flat strings with a storehouse_ prefix.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Storehouse;

import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;

public final class StorehouseNbtKeys {
	private StorehouseNbtKeys() {
	}

	/**
	 * This has the same value as StorehouseSorcery.ID, so both produce the same namespaced keys.
	 */
	private static final String ID = "Storehouse";
	public static final String REGISTERED_ITEMS = SorceryNbtKeys.state(ID, "registered_items");
	public static final String REGISTERED_ENTITIES = SorceryNbtKeys.state(ID, "registered_entities");
	public static final String REGISTERED_BLOCKS = SorceryNbtKeys.state(ID, "registered_blocks");
	public static final String ISLAND_POS = SorceryNbtKeys.state(ID, "island_pos");
	public static final String LAST_ACCESSED = SorceryNbtKeys.state(ID, "last_accessed");
	public static final String SUBSPACE_MANIPULATION = SorceryNbtKeys.state(ID, "subspace_manipulation");
	public static final String RETURN_X = SorceryNbtKeys.state(ID, "return_x");
	public static final String RETURN_Y = SorceryNbtKeys.state(ID, "return_y");
	public static final String RETURN_Z = SorceryNbtKeys.state(ID, "return_z");
	public static final String RETURN_DIM = SorceryNbtKeys.state(ID, "return_dim");
	public static final String CLAIM_TARGET_UUID = SorceryNbtKeys.state(ID, "claim_target_uuid");
	public static final String CLAIM_IS_ALLY = SorceryNbtKeys.state(ID, "claim_is_ally");
	public static final String CLAIM_EXPIRES_AT = SorceryNbtKeys.state(ID, "claim_expires_at");
	public static final String AUCTION_ACTIVE_UNTIL = SorceryNbtKeys.state(ID, "auction_active_until");
	/**
	 * This is a list of compounds, each with ENTRY_POS, ENTRY_PREV_STATE, ENTRY_DIM and
	 * ENTRY_RESTORE_TICK. rewriteAisle writes it, and StorehouseMatterRuntime.tick and cleanupAll
	 * read and clear it.
	 */
	public static final String TEMP_MATTER_BLOCKS = SorceryNbtKeys.state(ID, "temp_matter_blocks");
	/**
	 * This is a list of compounds, each with ENTRY_UUID and ENTRY_EXPIRES_AT.
	 * StorehouseSorcery.cleanupProjectionAnchors prunes it.
	 */
	public static final String PROJECTION_ANCHORS = SorceryNbtKeys.state(ID, "projection_anchors");
	/**
	 * These names need no prefix because they are only looked up inside one list entry.
	 */
	public static final String ENTRY_POS = "pos";
	public static final String ENTRY_PREV_STATE = "prev_state";
	public static final String ENTRY_RESTORE_TICK = "restore_tick";
	public static final String ENTRY_DIM = "dim";
	public static final String ENTRY_UUID = "uuid";
	public static final String ENTRY_EXPIRES_AT = "expires_at";
	/**
	 * Legacy names exist for the first twelve state keys above. They do not exist for
	 * claim_is_ally, auction_active_until, temp_matter_blocks or projection_anchors.
	 */
	public static final String LEGACY_REGISTERED_ITEMS = "storehouse_registered_items";
	public static final String LEGACY_REGISTERED_ENTITIES = "storehouse_registered_entities";
	public static final String LEGACY_REGISTERED_BLOCKS = "storehouse_registered_blocks";
	public static final String LEGACY_ISLAND_POS = "storehouse_island_pos";
	public static final String LEGACY_LAST_ACCESSED = "storehouse_last_accessed";
	public static final String LEGACY_SUBSPACE_MANIPULATION = "storehouse_subspace_manipulation";
	public static final String LEGACY_RETURN_X = "storehouse_return_x";
	public static final String LEGACY_RETURN_Y = "storehouse_return_y";
	public static final String LEGACY_RETURN_Z = "storehouse_return_z";
	public static final String LEGACY_RETURN_DIM = "storehouse_return_dim";
	public static final String LEGACY_CLAIM_TARGET_UUID = "storehouse_claim_target_uuid";
	public static final String LEGACY_CLAIM_EXPIRES_AT = "storehouse_claim_expires_at";
}
