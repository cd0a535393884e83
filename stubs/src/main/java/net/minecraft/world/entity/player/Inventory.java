// Stand-in for the host (Minecraft 1.21.1): player inventory
package net.minecraft.world.entity.player;

public class Inventory {
}
