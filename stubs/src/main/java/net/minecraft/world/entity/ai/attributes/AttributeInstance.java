// Stand-in for the host (Minecraft 1.21.1): attribute instance
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
}
