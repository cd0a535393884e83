// Stand-in for the host (Minecraft 1.21.1): the sounds of a block.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
	public static final SoundType STONE = new SoundType("stone");
	public static final SoundType WOOD = new SoundType("wood");
	public static final SoundType DEEPSLATE = new SoundType("deepslate");
	public static final SoundType NETHERITE_BLOCK = new SoundType("netherite_block");

	/**
	 * Keeps only the break sound; the game's adds volume, pitch, other sounds.
	 */
	private final SoundEvent breakSound;

	public SoundType(String material) {
		this.breakSound = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block." + material + ".break"));
	}

	public SoundEvent getBreakSound() {
		return breakSound;
	}
}
