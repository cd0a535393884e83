/*
 * Places one temporary ice block: the caller's original state is handed to
 * CloudGougerIceRestoreManager for restoring after restoreTicks, then the ice is set with flag 3,
 * which updates neighbours and clients.
 */
package net.mcreator.kagurabachicraft.entity.npc.sojo;

import net.mcreator.kagurabachicraft.sorcery.sorceries.CloudGouger.CloudGougerIceRestoreManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

final class NPCCloudGougerIceTerrainHelper {
	private NPCCloudGougerIceTerrainHelper() {
	}

	static void placeTemporaryIce(
			ServerLevel level,
			BlockPos pos,
			BlockState originalState,
			BlockState iceState,
			int restoreTicks
	) {
		CloudGougerIceRestoreManager.scheduleRestore(level, pos, originalState, restoreTicks);
		level.setBlock(pos, iceState, 3);
	}
}
