// Stand-in for the host (Minecraft 1.21.1): a block with values for its properties.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagFiles;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
	private final Block block;
	private final Map<Property<?>, Comparable<?>> values;

	public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
		this.block = block;
		this.values = values;
	}

	public static Map<Property<?>, Comparable<?>> firstValues(List<Property<?>> properties) {
		Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
		for (Property<?> property : properties)
			values.put(property, property.getPossibleValues().get(0));
		return values;
	}

	public Block getBlock() {
		return block;
	}

	public boolean is(Block other) {
		return block == other;
	}

	/** Tag membership comes from data packs, which the stand-in does not load: no block is in a tag. */
	public boolean is(TagKey<Block> tag) {
		return TagFiles.contains(tag, BuiltInRegistries.BLOCK.getKey(getBlock()));
	}

	public boolean isAir() {
		return block.properties().isAir;
	}

	public boolean hasProperty(Property<?> property) {
		return values.containsKey(property);
	}

	public <T extends Comparable<T>> T getValue(Property<T> property) {
		if (!values.containsKey(property))
			throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
		return property.getValueClass().cast(values.get(property));
	}

	public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
		if (!values.containsKey(property))
			throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
		if (!property.getPossibleValues().contains(value))
			throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
		Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
		changed.put(property, value);
		return new BlockState(block, changed);
	}

	/**
	 * Gives a liquid block's default fluid state at any level, unlike the game's, which tracks
	 * flowing levels.
	 */
	public FluidState getFluidState() {
		if (block instanceof LiquidBlock liquid)
			return liquid.getFluid().defaultFluidState();
		if (values.containsKey(BlockStateProperties.WATERLOGGED) && Boolean.TRUE.equals(values.get(BlockStateProperties.WATERLOGGED)))
			return Fluids.WATER.defaultFluidState();
		return Fluids.EMPTY.defaultFluidState();
	}

	public float getDestroySpeed(BlockGetter level, BlockPos pos) {
		return block.properties().destroyTime;
	}

	/**
	 * Only air and liquids count here; the game's reads a replaceable flag from the block's
	 * properties.
	 */
	public boolean canBeReplaced() {
		return isAir() || block.properties().liquid;
	}

	/**
	 * Solid means colliding and not liquid here; the game's judges the collision shape's size.
	 */
	public boolean isSolid() {
		return block.properties().hasCollision && !block.properties().liquid;
	}

	public boolean blocksMotion() {
		return isSolid();
	}

	public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
		return isSolid();
	}

	public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction direction) {
		return isSolid();
	}

	public boolean hasBlockEntity() {
		return block instanceof EntityBlock;
	}

	public SoundType getSoundType() {
		return block.properties().soundType;
	}

	/**
	 * Any colliding block is a full cube here, slabs too, unlike the game's per-block shapes.
	 */
	public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
		return block.properties().hasCollision ? Shapes.block() : Shapes.empty();
	}

	public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hitResult) {
		return block.useWithoutItem(this, level, hitResult.getBlockPos(), player, hitResult);
	}

	/**
	 * Compared by value, since setValue makes new objects; the game's states are shared instances.
	 */
	@Override
	public boolean equals(Object other) {
		return other instanceof BlockState state && state.block == block && state.values.equals(values);
	}

	@Override
	public int hashCode() {
		return block.hashCode() * 31 + values.hashCode();
	}

	@Override
	public String toString() {
		return BuiltInRegistries.BLOCK.getKey(block) + (values.isEmpty() ? "" : values.toString());
	}
}
