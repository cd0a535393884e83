/*
 * Defines the NBT key strings under which Pine Tree ability state is saved. The namespaced keys
 * are all built by SorceryNbtKeys.state with the sorcery name "PineTree" and a suffix, and they
 * fall into groups for constructs and seeds, the utility runtime, chaos leaf ghosts, the vein
 * runtime, the traverse runtime and the special runtime. The ENTRY_ constants are bare field names
 * that go through no such helper. The class only holds constants and cannot be instantiated.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.PineTree;

import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;

/**
 * Canonical NBT key layout for PineTree runtime/state data.
 */
public final class PineTreeNbtKeys {
    /**
     * Each suffix string here is part of the stored key, so changing a suffix makes data saved
     * under the old key unreachable through these constants, even if the Java constant name stays
     * the same.
     */
    public static final String CONSTRUCTS = SorceryNbtKeys.state("PineTree", "constructs");
    public static final String SEEDS = SorceryNbtKeys.state("PineTree", "seeds");

    /**
     * The six UTILITY_RUNTIME keys share the "utility_runtime_" suffix prefix, which keeps them
     * grouped under one namespace apart from the vein, traverse and special runtimes.
     */
    public static final String UTILITY_RUNTIME_ACTIVE =
            SorceryNbtKeys.state("PineTree", "utility_runtime_active");
    public static final String UTILITY_RUNTIME_COLUMNS =
            SorceryNbtKeys.state("PineTree", "utility_runtime_columns");
    public static final String UTILITY_RUNTIME_PROGRESS_WIDTH =
            SorceryNbtKeys.state("PineTree", "utility_runtime_progress_width");
    public static final String UTILITY_RUNTIME_PROGRESS_HEIGHT =
            SorceryNbtKeys.state("PineTree", "utility_runtime_progress_height");
    public static final String UTILITY_RUNTIME_EXPIRES_AT =
            SorceryNbtKeys.state("PineTree", "utility_runtime_expires_at");
    public static final String UTILITY_RUNTIME_NEXT_GROWTH_TICK =
            SorceryNbtKeys.state("PineTree", "utility_runtime_next_growth_tick");
    public static final String CHAOS_LEAF_GHOSTS = SorceryNbtKeys.state("PineTree", "chaos_leaf_ghosts");
    /**
     * The vein keys all carry the "vein_" suffix prefix, which keeps them separate from the
     * similarly named traverse keys below, such as the two last-sample coordinates.
     */
    public static final String VEIN_ACTIVE = SorceryNbtKeys.state("PineTree", "vein_active");
    public static final String VEIN_NEXT_GROWTH_TICK = SorceryNbtKeys.state("PineTree", "vein_next_growth_tick");
    public static final String VEIN_NEXT_DRAIN_TICK = SorceryNbtKeys.state("PineTree", "vein_next_drain_tick");
    public static final String VEIN_ROUTE_ID = SorceryNbtKeys.state("PineTree", "vein_route_id");
    public static final String VEIN_FRONTIER = SorceryNbtKeys.state("PineTree", "vein_frontier");
    public static final String VEIN_NODES = SorceryNbtKeys.state("PineTree", "vein_nodes");
    public static final String VEIN_NEXT_CONTROL_TICK = SorceryNbtKeys.state("PineTree", "vein_next_control_tick");
    public static final String VEIN_LAST_SAMPLE_X = SorceryNbtKeys.state("PineTree", "vein_last_sample_x");
    public static final String VEIN_LAST_SAMPLE_Z = SorceryNbtKeys.state("PineTree", "vein_last_sample_z");
    public static final String VEIN_TARGET_HIT_WINDOW =
            SorceryNbtKeys.state("PineTree", "vein_target_hit_window");
    public static final String TRAVERSE_ACTIVE = SorceryNbtKeys.state("PineTree", "traverse_active");
    /**
     * Several traverse suffixes differ from their constant names, for example
     * "traverse_last_growth" for TRAVERSE_LAST_GROWTH_TICK, so the string, not the constant name,
     * is the value that must stay stable.
     */
    public static final String TRAVERSE_LAST_GROWTH_TICK =
            SorceryNbtKeys.state("PineTree", "traverse_last_growth");
    public static final String TRAVERSE_NEXT_DRAIN_TICK =
            SorceryNbtKeys.state("PineTree", "traverse_next_drain");
    public static final String TRAVERSE_ACTIVE_GROUP_ID =
            SorceryNbtKeys.state("PineTree", "traverse_active_group");
    public static final String TRAVERSE_GROUP_COUNTER =
            SorceryNbtKeys.state("PineTree", "traverse_group_counter");
    public static final String TRAVERSE_GROUP_COLLAPSE_AT =
            SorceryNbtKeys.state("PineTree", "traverse_group_collapse_at");
    /**
     * Root, last-node and last-sample positions are stored as separate per-axis keys rather than
     * as one packed position, and the last-sample pair keeps only X and Z.
     */
    public static final String TRAVERSE_ROOT_X =
            SorceryNbtKeys.state("PineTree", "traverse_root_x");
    public static final String TRAVERSE_ROOT_Y =
            SorceryNbtKeys.state("PineTree", "traverse_root_y");
    public static final String TRAVERSE_ROOT_Z =
            SorceryNbtKeys.state("PineTree", "traverse_root_z");
    public static final String TRAVERSE_LAST_NODE_X =
            SorceryNbtKeys.state("PineTree", "traverse_last_node_x");
    public static final String TRAVERSE_LAST_NODE_Y =
            SorceryNbtKeys.state("PineTree", "traverse_last_node_y");
    public static final String TRAVERSE_LAST_NODE_Z =
            SorceryNbtKeys.state("PineTree", "traverse_last_node_z");
    public static final String TRAVERSE_LAST_SAMPLE_X =
            SorceryNbtKeys.state("PineTree", "traverse_last_sample_x");
    public static final String TRAVERSE_LAST_SAMPLE_Z =
            SorceryNbtKeys.state("PineTree", "traverse_last_sample_z");
    /**
     * The special runtime stores its origin as three separate coordinate keys, alongside start and
     * end ticks and the branch and cluster collections.
     */
    public static final String SPECIAL_RUNTIME_ACTIVE =
            SorceryNbtKeys.state("PineTree", "special_runtime_active");
    public static final String SPECIAL_RUNTIME_START_TICK =
            SorceryNbtKeys.state("PineTree", "special_runtime_start_tick");
    public static final String SPECIAL_RUNTIME_END_TICK =
            SorceryNbtKeys.state("PineTree", "special_runtime_end_tick");
    public static final String SPECIAL_RUNTIME_ORIGIN_X =
            SorceryNbtKeys.state("PineTree", "special_runtime_origin_x");
    public static final String SPECIAL_RUNTIME_ORIGIN_Y =
            SorceryNbtKeys.state("PineTree", "special_runtime_origin_y");
    public static final String SPECIAL_RUNTIME_ORIGIN_Z =
            SorceryNbtKeys.state("PineTree", "special_runtime_origin_z");
    public static final String SPECIAL_RUNTIME_BRANCHES =
            SorceryNbtKeys.state("PineTree", "special_runtime_branches");
    public static final String SPECIAL_RUNTIME_CLUSTERS =
            SorceryNbtKeys.state("PineTree", "special_runtime_clusters");

    /**
     * Unlike every field above, these names are not passed through SorceryNbtKeys.state, so they
     * carry no "PineTree" namespace of their own.
     */
    public static final String ENTRY_DIM = "dim";
    public static final String ENTRY_POS = "pos";
    public static final String ENTRY_ROOT_POS = "root_pos";
    public static final String ENTRY_PREV_STATE = "prev_state";
    public static final String ENTRY_BLOCK_STATE = "block_state";
    public static final String ENTRY_EXPIRES_AT = "expires_at";
    public static final String ENTRY_COLLAPSE_AT = "collapse_at";
    public static final String ENTRY_KIND = "kind";
    public static final String ENTRY_GROUP = "group";
    public static final String ENTRY_MODE = "mode";
    public static final String ENTRY_TARGET_UUID = "target_uuid";
    public static final String ENTRY_TRIGGER_TICK = "trigger_tick";
    public static final String ENTRY_RADIUS = "radius";
    public static final String ENTRY_X = "x";
    public static final String ENTRY_Y = "y";
    public static final String ENTRY_Z = "z";
    public static final String ENTRY_STACK = "stack";
    public static final String ENTRY_ID = "id";
    public static final String ENTRY_META = "meta";
    public static final String ENTRY_OFFSET = "offset";
    public static final String ENTRY_MAX_HEIGHT = "max_height";
    public static final String ENTRY_DX = "dx";
    public static final String ENTRY_DY = "dy";
    public static final String ENTRY_DZ = "dz";
    public static final String ENTRY_PHASE = "phase";
    public static final String ENTRY_SEGMENTS_LEFT = "segments_left";
    public static final String ENTRY_OWNER_PASSABLE = "owner_passable";
    public static final String ENTRY_TEMP_OPEN = "temp_open";

    /**
     * The private constructor stops instances from being created, so the class only serves its
     * static constants.
     */
    private PineTreeNbtKeys() {
    }
}
