// Stand-in for the host (Minecraft 1.21.1): attribute
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
}
