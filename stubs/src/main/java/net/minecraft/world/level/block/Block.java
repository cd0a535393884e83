// Stand-in for the host (Minecraft 1.21.1): a block kind with its states.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/**
 * Builds each block's states from its property definition and numbers them.
 */
public class Block extends BlockBehaviour implements ItemLike {
	public static final int UPDATE_ALL = 3;
	private static final List<BlockState> STATES_BY_ID = new ArrayList<>();
	private static final Map<BlockState, Integer> IDS = new HashMap<>();

	protected final StateDefinition<Block, BlockState> stateDefinition;
	private BlockState defaultBlockState;

	public Block(Properties properties) {
		super(properties);
		StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
		createBlockStateDefinition(builder);
		this.stateDefinition = builder.create();
		this.defaultBlockState = new BlockState(this, BlockState.firstValues(stateDefinition.getProperties()));
	}

	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
	}

	protected final void registerDefaultState(BlockState state) {
		this.defaultBlockState = state;
	}

	public final BlockState defaultBlockState() {
		return defaultBlockState;
	}

	/** A number for each state, handed out the first time a state is asked for. */
	public static int getId(BlockState state) {
		// Unlike the game, where numbers are fixed at registration, a number here depends on the
		// order of calls, and 0 goes to whichever state is asked for first, not necessarily air.
		if (state == null)
			return 0;
		synchronized (IDS) {
			return IDS.computeIfAbsent(state, s -> {
				STATES_BY_ID.add(s);
				return STATES_BY_ID.size() - 1;
			});
		}
	}

	public static BlockState stateById(int id) {
		synchronized (IDS) {
			return id >= 0 && id < STATES_BY_ID.size() ? STATES_BY_ID.get(id) : Blocks.AIR.defaultBlockState();
		}
	}

	public String getDescriptionId() {
		return "block." + BuiltInRegistries.BLOCK.getKey(this).getNamespace() + "." + BuiltInRegistries.BLOCK.getKey(this).getPath();
	}

	@Override
	public Item asItem() {
		Item item = BuiltInRegistries.ITEM.get(BuiltInRegistries.BLOCK.getKey(this));
		return item != null ? item : Items.AIR;
	}

	@Override
	public String toString() {
		return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
	}
}
