// Stand-in for the host (Minecraft 1.21.1): something that holds item stacks in slots.
package net.minecraft.world;

public interface Container {
}
