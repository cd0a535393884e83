// Stand-in for the host (Minecraft 1.21.1): a chunk column of any kind.
package net.minecraft.world.level.chunk;

public abstract class ChunkAccess {
}
