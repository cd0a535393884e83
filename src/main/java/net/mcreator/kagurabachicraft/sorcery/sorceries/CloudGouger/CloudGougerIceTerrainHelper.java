/*
 * Swaps a block for the given ice state and queues the caller-supplied original state to come back
 * after restoreTicks game ticks, through the restore manager.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.CloudGouger;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

final class CloudGougerIceTerrainHelper {
    private CloudGougerIceTerrainHelper() {}

    static void placeTemporaryIce(ServerLevel level, BlockPos pos, BlockState originalState, BlockState iceState, int restoreTicks) {
        CloudGougerIceRestoreManager.scheduleRestore(level, pos, originalState, restoreTicks);

        level.setBlock(pos, iceState, 3);
    }
}
