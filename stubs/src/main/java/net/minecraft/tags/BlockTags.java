// Stand-in for the host (Minecraft 1.21.1): block tag keys.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Keys for a few vanilla block tags, under the ids vanilla uses, such as mineable/axe; unlike
 * vanilla, only the tags listed here exist on this class.
 */
public final class BlockTags {
	public static final TagKey<Block> BASE_STONE_NETHER = create(ResourceLocation.withDefaultNamespace("base_stone_nether"));
	public static final TagKey<Block> BASE_STONE_OVERWORLD = create(ResourceLocation.withDefaultNamespace("base_stone_overworld"));
	public static final TagKey<Block> DIRT = create(ResourceLocation.withDefaultNamespace("dirt"));
	public static final TagKey<Block> FENCES = create(ResourceLocation.withDefaultNamespace("fences"));
	public static final TagKey<Block> INCORRECT_FOR_GOLD_TOOL = create(ResourceLocation.withDefaultNamespace("incorrect_for_gold_tool"));
	public static final TagKey<Block> INCORRECT_FOR_NETHERITE_TOOL = create(ResourceLocation.withDefaultNamespace("incorrect_for_netherite_tool"));
	public static final TagKey<Block> INCORRECT_FOR_WOODEN_TOOL = create(ResourceLocation.withDefaultNamespace("incorrect_for_wooden_tool"));
	public static final TagKey<Block> LEAVES = create(ResourceLocation.withDefaultNamespace("leaves"));
	public static final TagKey<Block> LOGS = create(ResourceLocation.withDefaultNamespace("logs"));
	public static final TagKey<Block> MINEABLE_WITH_AXE = create(ResourceLocation.withDefaultNamespace("mineable/axe"));
	public static final TagKey<Block> MINEABLE_WITH_HOE = create(ResourceLocation.withDefaultNamespace("mineable/hoe"));
	public static final TagKey<Block> MINEABLE_WITH_PICKAXE = create(ResourceLocation.withDefaultNamespace("mineable/pickaxe"));
	public static final TagKey<Block> MINEABLE_WITH_SHOVEL = create(ResourceLocation.withDefaultNamespace("mineable/shovel"));
	public static final TagKey<Block> PLANKS = create(ResourceLocation.withDefaultNamespace("planks"));
	public static final TagKey<Block> SAND = create(ResourceLocation.withDefaultNamespace("sand"));
	public static final TagKey<Block> SAPLINGS = create(ResourceLocation.withDefaultNamespace("saplings"));
	public static final TagKey<Block> SLABS = create(ResourceLocation.withDefaultNamespace("slabs"));
	public static final TagKey<Block> STAIRS = create(ResourceLocation.withDefaultNamespace("stairs"));
	public static final TagKey<Block> WALLS = create(ResourceLocation.withDefaultNamespace("walls"));
	public static final TagKey<Block> WITHER_IMMUNE = create(ResourceLocation.withDefaultNamespace("wither_immune"));

	private BlockTags() {
	}

	public static TagKey<Block> create(ResourceLocation id) {
		return TagKey.create(Registries.BLOCK, id);
	}
}
