/*
 * Names every key the Gansui sorcery uses in NBT and builds the per-chunk keys. Current keys come
 * from SorceryNbtKeys.state, or SorceryNbtKeys.cooldown for the special slot, with ID as the
 * sorcery and a snake_case suffix. Each LEGACY_ constant is a fixed camelCase literal for the same
 * value, so a reader can check the current key first and fall back to the old one, as the pillar
 * tick handler does with EARTH_PILLAR_DATA. The PILLAR_ keys without a state call are bare field
 * names used inside the pillar compound.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui;

import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;

/**
 * A holder of constants only: it is final and has a private constructor, so it is never subclassed
 * or instantiated.
 */
public final class GansuiNbtKeys {
    /**
     * ID is passed to every SorceryNbtKeys call here, including the chunk-key methods, so changing
     * it changes every current key; the LEGACY_ literals do not depend on it.
     */
    public static final String ID = "Gansui";

    private GansuiNbtKeys() {}

    /**
     * Names the compound that GansuiPillarTickHandler reads each call; its fields use the bare
     * inner keys below, and the handler removes both this key and its legacy twin when the pillar
     * ends.
     */
    public static final String EARTH_PILLAR_DATA = SorceryNbtKeys.state(ID, "earth_pillar_data");
    /**
     * Wall state is spread over separate keys (center coordinates, yaw, source blocks, start time)
     * rather than one compound, so each one is written, read and removed on its own, alongside its
     * LEGACY_ counterpart.
     */
    public static final String WALL_BUILDING = SorceryNbtKeys.state(ID, "wall_building");
    public static final String WALL_PROGRESS = SorceryNbtKeys.state(ID, "wall_progress");
    public static final String WALL_CENTER_X = SorceryNbtKeys.state(ID, "wall_center_x");
    public static final String WALL_CENTER_Y = SorceryNbtKeys.state(ID, "wall_center_y");
    public static final String WALL_CENTER_Z = SorceryNbtKeys.state(ID, "wall_center_z");
    public static final String WALL_YAW = SorceryNbtKeys.state(ID, "wall_yaw");
    public static final String WALL_SOURCE_BLOCKS = SorceryNbtKeys.state(ID, "wall_source_blocks");
    public static final String WALL_START_TIME = SorceryNbtKeys.state(ID, "wall_start_time");
    public static final String TOTAL_CHUNKS = SorceryNbtKeys.state(ID, "total_chunks");
    public static final String CURRENT_CHUNK = SorceryNbtKeys.state(ID, "current_chunk");
    public static final String PROCESS_PHASE = SorceryNbtKeys.state(ID, "process_phase");
    public static final String PROCESS_OFFSET = SorceryNbtKeys.state(ID, "process_offset");
    public static final String LIFT_HEIGHT = SorceryNbtKeys.state(ID, "lift_height");
    public static final String ENTITIES_TO_TELEPORT = SorceryNbtKeys.state(ID, "entities_to_teleport");
    public static final String PLATFORM_BLOCKS = SorceryNbtKeys.state(ID, "platform_blocks");
    public static final String PLATFORM_START_TIME = SorceryNbtKeys.state(ID, "platform_start_time");
    public static final String PLATFORM_CENTER_X = SorceryNbtKeys.state(ID, "platform_center_x");
    public static final String PLATFORM_CENTER_Y = SorceryNbtKeys.state(ID, "platform_center_y");
    public static final String PLATFORM_CENTER_Z = SorceryNbtKeys.state(ID, "platform_center_z");
    public static final String PLATFORM_RADIUS = SorceryNbtKeys.state(ID, "platform_radius");
    public static final String PLATFORM_PROCESSING = SorceryNbtKeys.state(ID, "platform_processing");
    public static final String PLATFORM_ACTIVE = SorceryNbtKeys.state(ID, "platform_active");
    /**
     * The special slot's own cooldown key, which the framework reads. Unlike the others, its legacy
     * counterpart uses snake_case (and is the same key), so it cannot be derived from the camelCase
     * pattern of the rest.
     */
    public static final String SPECIAL_COOLDOWN = SorceryNbtKeys.cooldown(ID, AbilitySlot.SPECIAL);
    public static final String BLOCKS_TO_DROP_QUEUE = SorceryNbtKeys.state(ID, "blocks_to_drop_queue");
    public static final String DROP_OFFSET = SorceryNbtKeys.state(ID, "drop_offset");
    public static final String DROP_START_TIME = SorceryNbtKeys.state(ID, "drop_start_time");
    public static final String BOULDER_CHARGE_START = SorceryNbtKeys.state(ID, "boulder_charge_start");
    public static final String BOULDER_PROJECTILE = SorceryNbtKeys.state(ID, "boulder_projectile");
    /**
     * The shockwave origin is likewise held as three separate coordinate keys, with its radius,
     * start tick and owner kept beside it.
     */
    public static final String SHOCKWAVE_X = SorceryNbtKeys.state(ID, "shockwave_x");
    public static final String SHOCKWAVE_Y = SorceryNbtKeys.state(ID, "shockwave_y");
    public static final String SHOCKWAVE_Z = SorceryNbtKeys.state(ID, "shockwave_z");
    public static final String SHOCKWAVE_CURRENT_RADIUS = SorceryNbtKeys.state(ID, "shockwave_current_radius");
    public static final String SHOCKWAVE_START_TICK = SorceryNbtKeys.state(ID, "shockwave_start_tick");
    public static final String SHOCKWAVE_OWNER = SorceryNbtKeys.state(ID, "shockwave_owner");
    public static final String BLOCKS_TO_PROCESS = SorceryNbtKeys.state(ID, "blocks_to_process");
    public static final String LIFTED_BLOCKS = SorceryNbtKeys.state(ID, "lifted_blocks");
    public static final String BLOCKS_REMOVED = SorceryNbtKeys.state(ID, "blocks_removed");
    public static final String WALL_BLOCKS = SorceryNbtKeys.state(ID, "wall_blocks");
    public static final String WALL_INDEX = SorceryNbtKeys.state(ID, "wall_index");
    public static final String WALL_DURATION = SorceryNbtKeys.state(ID, "wall_duration");
    /**
     * These PILLAR_ keys are namespaced through SorceryNbtKeys.state and are distinct from the
     * bare inner keys below, which the tick handler reads from inside the EARTH_PILLAR_DATA
     * compound; the two sets are not interchangeable.
     */
    public static final String PILLAR_ACTIVE = SorceryNbtKeys.state(ID, "pillar_active");
    public static final String PILLAR_TARGET = SorceryNbtKeys.state(ID, "pillar_target");
    public static final String PILLAR_BLOCKS = SorceryNbtKeys.state(ID, "pillar_blocks");
    public static final String PILLAR_BASE_X = SorceryNbtKeys.state(ID, "pillar_base_x");
    public static final String PILLAR_BASE_Y = SorceryNbtKeys.state(ID, "pillar_base_y");
    public static final String PILLAR_BASE_Z = SorceryNbtKeys.state(ID, "pillar_base_z");
    public static final String PILLAR_CURRENT_HEIGHT = SorceryNbtKeys.state(ID, "pillar_current_height");
    public static final String PILLAR_MAX_HEIGHT = SorceryNbtKeys.state(ID, "pillar_max_height");
    public static final String PILLAR_OWNER_UUID = SorceryNbtKeys.state(ID, "pillar_owner_uuid");
    public static final String PILLAR_TARGET_UUID = SorceryNbtKeys.state(ID, "pillar_target_uuid");
    public static final String PLATFORM_DURATION = SorceryNbtKeys.state(ID, "platform_duration");
    public static final String SHOCKWAVE_INDEX = SorceryNbtKeys.state(ID, "shockwave_index");
    public static final String CHARGE_START = SorceryNbtKeys.state(ID, "charge_start");

    /**
     * Inner keys are plain strings because they name fields inside the pillar compound, not
     * top-level entries. The handler reads the same inner names whether that compound sits under
     * the current or the legacy outer key. It reads x, y and z as doubles, the two heights as
     * ints, the UUIDs as int arrays, and launched and groundPillar as booleans.
     */
    public static final String PILLAR_X = "x";
    public static final String PILLAR_Y = "y";
    public static final String PILLAR_Z = "z";
    public static final String PILLAR_CURRENT_HEIGHT_INNER = "currentHeight";
    public static final String PILLAR_MAX_HEIGHT_INNER = "maxHeight";
    public static final String PILLAR_TARGET_UUID_INNER = "targetUUID";
    public static final String PILLAR_OWNER_UUID_INNER = "ownerUUID";
    public static final String PILLAR_LAUNCHED = "launched";
    public static final String PILLAR_GROUND = "groundPillar";

    /**
     * The suffix is built before namespacing: blocksToProcessChunk(3) passes
     * "blocks_to_process_chunk_3" to SorceryNbtKeys.state. The index is appended as is, so -1
     * gives "..._chunk_-1".
     */
    public static String blocksToProcessChunk(int chunkIndex) {
        return SorceryNbtKeys.state(ID, "blocks_to_process_chunk_" + chunkIndex);
    }

    /**
     * Works the same way as blocksToProcessChunk: index 0 gives the suffix
     * "blocks_to_lift_chunk_0", which is then namespaced under ID.
     */
    public static String blocksToLiftChunk(int chunkIndex) {
        return SorceryNbtKeys.state(ID, "blocks_to_lift_chunk_" + chunkIndex);
    }

    /**
     * Legacy keys are fixed literals with a "gansui" prefix and camelCase, and do not pass through
     * SorceryNbtKeys. Each pairs one-to-one with the current constant of the same name without
     * LEGACY_.
     */
    public static final String LEGACY_EARTH_PILLAR_DATA = "gansuiEarthPillarData";
    public static final String LEGACY_WALL_BUILDING = "gansuiWallBuilding";
    public static final String LEGACY_WALL_PROGRESS = "gansuiWallProgress";
    public static final String LEGACY_WALL_CENTER_X = "gansuiWallCenterX";
    public static final String LEGACY_WALL_CENTER_Y = "gansuiWallCenterY";
    public static final String LEGACY_WALL_CENTER_Z = "gansuiWallCenterZ";
    public static final String LEGACY_WALL_YAW = "gansuiWallYaw";
    public static final String LEGACY_WALL_SOURCE_BLOCKS = "gansuiWallSourceBlocks";
    public static final String LEGACY_WALL_START_TIME = "gansuiWallStartTime";
    public static final String LEGACY_TOTAL_CHUNKS = "gansuiTotalChunks";
    public static final String LEGACY_CURRENT_CHUNK = "gansuiCurrentChunk";
    public static final String LEGACY_PROCESS_PHASE = "gansuiProcessPhase";
    public static final String LEGACY_PROCESS_OFFSET = "gansuiProcessOffset";
    public static final String LEGACY_LIFT_HEIGHT = "gansuiLiftHeight";
    public static final String LEGACY_ENTITIES_TO_TELEPORT = "gansuiEntitiesToTeleport";
    public static final String LEGACY_PLATFORM_BLOCKS = "gansuiPlatformBlocks";
    public static final String LEGACY_PLATFORM_START_TIME = "gansuiPlatformStartTime";
    public static final String LEGACY_PLATFORM_CENTER_X = "gansuiPlatformCenterX";
    public static final String LEGACY_PLATFORM_CENTER_Y = "gansuiPlatformCenterY";
    public static final String LEGACY_PLATFORM_CENTER_Z = "gansuiPlatformCenterZ";
    public static final String LEGACY_PLATFORM_RADIUS = "gansuiPlatformRadius";
    public static final String LEGACY_PLATFORM_PROCESSING = "gansuiPlatformProcessing";
    public static final String LEGACY_PLATFORM_ACTIVE = "gansuiPlatformActive";
    public static final String LEGACY_SPECIAL_COOLDOWN = "gansui_special_cooldown";
    public static final String LEGACY_BLOCKS_TO_DROP_QUEUE = "gansuiBlocksToDropQueue";
    public static final String LEGACY_DROP_OFFSET = "gansuiDropOffset";
    public static final String LEGACY_DROP_START_TIME = "gansuiDropStartTime";
    public static final String LEGACY_BOULDER_CHARGE_START = "gansuiBoulderChargeStart";
    public static final String LEGACY_BOULDER_PROJECTILE = "gansuiBoulderProjectile";
    public static final String LEGACY_SHOCKWAVE_X = "gansuiShockwaveX";
    public static final String LEGACY_SHOCKWAVE_Y = "gansuiShockwaveY";
    public static final String LEGACY_SHOCKWAVE_Z = "gansuiShockwaveZ";
    public static final String LEGACY_SHOCKWAVE_CURRENT_RADIUS = "gansuiShockwaveCurrentRadius";
    public static final String LEGACY_SHOCKWAVE_START_TICK = "gansuiShockwaveStartTick";
    public static final String LEGACY_SHOCKWAVE_OWNER = "gansuiShockwaveOwner";
    public static final String LEGACY_BLOCKS_TO_PROCESS = "gansuiBlocksToProcess";
    public static final String LEGACY_LIFTED_BLOCKS = "gansuiLiftedBlocks";
    public static final String LEGACY_BLOCKS_REMOVED = "gansuiBlocksRemoved";
    public static final String LEGACY_WALL_BLOCKS = "gansuiWallBlocks";
    public static final String LEGACY_WALL_INDEX = "gansuiWallIndex";
    public static final String LEGACY_WALL_DURATION = "gansuiWallDuration";
    public static final String LEGACY_PILLAR_ACTIVE = "gansuiPillarActive";
    public static final String LEGACY_PILLAR_TARGET = "gansuiPillarTarget";
    public static final String LEGACY_PILLAR_BLOCKS = "gansuiPillarBlocks";
    public static final String LEGACY_PILLAR_BASE_X = "gansuiPillarBaseX";
    public static final String LEGACY_PILLAR_BASE_Y = "gansuiPillarBaseY";
    public static final String LEGACY_PILLAR_BASE_Z = "gansuiPillarBaseZ";
    public static final String LEGACY_PILLAR_CURRENT_HEIGHT = "gansuiPillarCurrentHeight";
    public static final String LEGACY_PILLAR_MAX_HEIGHT = "gansuiPillarMaxHeight";
    public static final String LEGACY_PILLAR_OWNER_UUID = "gansuiPillarOwnerUUID";
    public static final String LEGACY_PILLAR_TARGET_UUID = "gansuiPillarTargetUUID";
    public static final String LEGACY_PLATFORM_DURATION = "gansuiPlatformDuration";
    public static final String LEGACY_SHOCKWAVE_INDEX = "gansuiShockwaveIndex";
    public static final String LEGACY_CHARGE_START = "gansuiChargeStart";

    /**
     * The legacy chunk form has no underscore before the index: chunk 3 gives
     * "gansuiBlocksToProcess_chunk3", while the current form ends "_chunk_3". Code that moves data
     * between the two has to use both methods.
     */
    public static String legacyBlocksToProcessChunk(int chunkIndex) {
        return "gansuiBlocksToProcess_chunk" + chunkIndex;
    }

    /**
     * Chunk 3 gives "gansuiBlocksToLift_chunk3"; the index is appended without any separator.
     */
    public static String legacyBlocksToLiftChunk(int chunkIndex) {
        return "gansuiBlocksToLift_chunk" + chunkIndex;
    }
}
