// Stand-in for the host (Minecraft 1.21.1): the kinds of synced entity values the mod uses.
package net.minecraft.network.syncher;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Only copy here; Minecraft's serializers also hold the codec syncing values.
 */
public final class EntityDataSerializers {
	public static final EntityDataSerializer<Byte> BYTE = v -> v;
	public static final EntityDataSerializer<Integer> INT = v -> v;
	public static final EntityDataSerializer<Long> LONG = v -> v;
	public static final EntityDataSerializer<Float> FLOAT = v -> v;
	public static final EntityDataSerializer<Boolean> BOOLEAN = v -> v;
	public static final EntityDataSerializer<BlockPos> BLOCK_POS = BlockPos::immutable;
	public static final EntityDataSerializer<BlockState> BLOCK_STATE = v -> v;

	private EntityDataSerializers() {
	}
}
