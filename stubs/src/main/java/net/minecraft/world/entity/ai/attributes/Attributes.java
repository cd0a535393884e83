// Stand-in for the host (Minecraft 1.21.1): attribute constants
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
}
