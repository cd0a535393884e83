// Stand-in for the host (Minecraft 1.21.1): block positions and block states as NBT.
package net.minecraft.nbt;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class NbtUtils {
	private NbtUtils() {
	}

	public static Tag writeBlockPos(BlockPos pos) {
		return new IntArrayTag(new int[] {pos.getX(), pos.getY(), pos.getZ()});
	}

	public static Optional<BlockPos> readBlockPos(CompoundTag tag, String key) {
		int[] a = tag.getIntArray(key);
		return a.length == 3 ? Optional.of(new BlockPos(a[0], a[1], a[2])) : Optional.empty();
	}

	public static CompoundTag writeBlockState(BlockState state) {
		CompoundTag tag = new CompoundTag();
		ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
		// Only Name is written, and reading always yields the block's default state. Minecraft
		// also stores and restores the state's Properties.
		tag.putString("Name", id == null ? "minecraft:air" : id.toString());
		return tag;
	}

	public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
		ResourceLocation id = tag.contains("Name", Tag.TAG_STRING) ? ResourceLocation.tryParse(tag.getString("Name")) : null;
		if (id == null)
			return Blocks.AIR.defaultBlockState();
		return blocks.get(ResourceKey.create(Registries.BLOCK, id)).map(h -> h.value().defaultBlockState()).orElse(Blocks.AIR.defaultBlockState());
	}
}
