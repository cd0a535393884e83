// Stand-in for the host (Minecraft 1.21.1): a block that carries a block entity.
package net.minecraft.world.level.block;

public interface EntityBlock {
}
