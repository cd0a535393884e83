package net.mcreator.kagurabachicraft.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/**
 * Ore that yields Datenseki fragments; the break rewards are handled by ProgressionDatensekiHooks.
 */
public class DatensekiOreBlock extends Block {
	/**
	 * Hardness 4.5 with blast resistance 3, the same pair the vanilla deepslate ores use.
	 */
	public DatensekiOreBlock() {
		// Mined like deepslate ores: a pickaxe is needed for the drops.
		super(BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).strength(4.5f, 3f).requiresCorrectToolForDrops().sound(SoundType.DEEPSLATE));
	}
}
