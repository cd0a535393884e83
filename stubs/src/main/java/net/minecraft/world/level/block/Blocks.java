// Stand-in for the host (Minecraft 1.21.1): the vanilla blocks the mod names, registered under minecraft ids.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.entity.TrialSpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;

/**
 * Registers only the blocks listed here, and gives them only strength, collision and air or liquid
 * properties. Several are plain Block where the game uses a class of its own, so what that class
 * does is missing: grass, sand, magma, soul sand, wither rose, nether portal, end portal frame and
 * structure void.
 */
public class Blocks {
	public static final Block AIR = register("air", new AirBlock(BlockBehaviour.Properties.of().noCollission().air()));
	public static final Block BARRIER = register("barrier", new BarrierBlock(BlockBehaviour.Properties.of().strength(-1.0F, 3600001.0F)));
	public static final Block BEDROCK = register("bedrock", new Block(BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F)));
	public static final Block BLUE_ICE = register("blue_ice", new Block(BlockBehaviour.Properties.of().strength(2.8F)));
	public static final Block BONE_BLOCK = register("bone_block", new RotatedPillarBlock(BlockBehaviour.Properties.of().strength(2.0F)));
	/**
	 * This block, like the anonymous command block, end gateway, end portal, jigsaw and structure
	 * block below, keeps the default newBlockEntity and so gets no block entity, unlike the game,
	 * which gives each one.
	 */
	public static final Block CHAIN_COMMAND_BLOCK = register("chain_command_block", new BaseEntityBlock(BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F)) {
	});
	public static final Block COBBLESTONE = register("cobblestone", new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F)));
	public static final Block COMMAND_BLOCK = register("command_block", new BaseEntityBlock(BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F)) {
	});
	public static final Block DIRT = register("dirt", new Block(BlockBehaviour.Properties.of().strength(0.5F)));
	public static final Block END_GATEWAY = register("end_gateway", new BaseEntityBlock(BlockBehaviour.Properties.of().noCollission().strength(-1.0F, 3600000.0F)) {
	});
	public static final Block END_PORTAL = register("end_portal", new BaseEntityBlock(BlockBehaviour.Properties.of().noCollission().strength(-1.0F, 3600000.0F)) {
	});
	public static final Block END_PORTAL_FRAME = register("end_portal_frame", new Block(BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F)));
	public static final Block END_STONE = register("end_stone", new Block(BlockBehaviour.Properties.of().strength(3.0F, 9.0F)));
	public static final Block END_STONE_BRICKS = register("end_stone_bricks", new Block(BlockBehaviour.Properties.of().strength(3.0F, 9.0F)));
	public static final Block GLASS = register("glass", new Block(BlockBehaviour.Properties.of().strength(0.3F)));
	public static final Block GLASS_PANE = register("glass_pane", new IronBarsBlock(BlockBehaviour.Properties.of().strength(0.3F)));
	public static final Block GOLD_BLOCK = register("gold_block", new Block(BlockBehaviour.Properties.of().strength(3.0F, 6.0F)));
	public static final Block GRASS_BLOCK = register("grass_block", new Block(BlockBehaviour.Properties.of().strength(0.6F)));
	public static final Block GRAVEL = register("gravel", new Block(BlockBehaviour.Properties.of().strength(0.6F)));
	public static final Block JIGSAW = register("jigsaw", new BaseEntityBlock(BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F)) {
	});
	public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, BlockBehaviour.Properties.of().noCollission().strength(100.0F).liquid()));
	public static final Block LIGHT = register("light", new LightBlock(BlockBehaviour.Properties.of().noCollission().strength(-1.0F, 3600000.8F)));
	public static final Block LIGHT_BLUE_STAINED_GLASS = register("light_blue_stained_glass", new Block(BlockBehaviour.Properties.of().strength(0.3F)));
	public static final Block LIGHT_GRAY_CONCRETE = register("light_gray_concrete", new Block(BlockBehaviour.Properties.of().strength(1.8F)));
	public static final Block MAGMA_BLOCK = register("magma_block", new Block(BlockBehaviour.Properties.of().strength(0.5F)));
	public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F)));
	public static final Block MOVING_PISTON = register("moving_piston", new BaseEntityBlock(BlockBehaviour.Properties.of().strength(-1.0F)) {
	});
	public static final Block NETHER_PORTAL = register("nether_portal", new Block(BlockBehaviour.Properties.of().noCollission().strength(-1.0F)));
	public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(BlockBehaviour.Properties.of().strength(2.0F)));
	public static final Block OAK_PLANKS = register("oak_planks", new Block(BlockBehaviour.Properties.of().strength(2.0F, 3.0F)));
	public static final Block OAK_WOOD = register("oak_wood", new RotatedPillarBlock(BlockBehaviour.Properties.of().strength(2.0F)));
	public static final Block OBSIDIAN = register("obsidian", new Block(BlockBehaviour.Properties.of().strength(50.0F, 1200.0F)));
	public static final Block PACKED_ICE = register("packed_ice", new Block(BlockBehaviour.Properties.of().strength(0.5F)));
	public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F)));
	public static final Block QUARTZ_BLOCK = register("quartz_block", new Block(BlockBehaviour.Properties.of().strength(0.8F)));
	public static final Block RED_STAINED_GLASS = register("red_stained_glass", new Block(BlockBehaviour.Properties.of().strength(0.3F)));
	public static final Block REPEATING_COMMAND_BLOCK = register("repeating_command_block", new BaseEntityBlock(BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F)) {
	});
	public static final Block SAND = register("sand", new Block(BlockBehaviour.Properties.of().strength(0.5F)));
	public static final Block SMOOTH_QUARTZ = register("smooth_quartz", new Block(BlockBehaviour.Properties.of().strength(2.0F, 6.0F)));
	public static final Block SOUL_SAND = register("soul_sand", new Block(BlockBehaviour.Properties.of().strength(0.5F)));
	public static final Block SPAWNER = register("spawner", new BaseEntityBlock(BlockBehaviour.Properties.of().strength(5.0F)) {
		@Override
		public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
			return new SpawnerBlockEntity(pos, state);
		}
	});
	public static final Block SPRUCE_LEAVES = register("spruce_leaves", new LeavesBlock(BlockBehaviour.Properties.of().strength(0.2F)));
	public static final Block SPRUCE_LOG = register("spruce_log", new RotatedPillarBlock(BlockBehaviour.Properties.of().strength(2.0F)));
	public static final Block SPRUCE_WOOD = register("spruce_wood", new RotatedPillarBlock(BlockBehaviour.Properties.of().strength(2.0F)));
	public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F)));
	public static final Block STONE_BRICKS = register("stone_bricks", new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F)));
	public static final Block STRUCTURE_BLOCK = register("structure_block", new BaseEntityBlock(BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F)) {
	});
	public static final Block STRUCTURE_VOID = register("structure_void", new Block(BlockBehaviour.Properties.of().noCollission()));
	public static final Block TRIAL_SPAWNER = register("trial_spawner", new BaseEntityBlock(BlockBehaviour.Properties.of().strength(50.0F)) {
		@Override
		public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
			return new TrialSpawnerBlockEntity(pos, state);
		}
	});
	public static final Block VOID_AIR = register("void_air", new AirBlock(BlockBehaviour.Properties.of().noCollission().air()));
	public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, BlockBehaviour.Properties.of().noCollission().strength(100.0F).liquid()));
	public static final Block WHITE_CONCRETE = register("white_concrete", new Block(BlockBehaviour.Properties.of().strength(1.8F)));
	public static final Block WHITE_CONCRETE_POWDER = register("white_concrete_powder", new Block(BlockBehaviour.Properties.of().strength(0.5F)));
	public static final Block WHITE_WOOL = register("white_wool", new Block(BlockBehaviour.Properties.of().strength(0.8F)));
	public static final Block WITHER_ROSE = register("wither_rose", new Block(BlockBehaviour.Properties.of().noCollission().instabreak()));

	private static <T extends Block> T register(String name, T block) {
		return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
	}
}
