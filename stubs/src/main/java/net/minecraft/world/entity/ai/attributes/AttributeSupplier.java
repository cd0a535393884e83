// Stand-in for the host (Minecraft 1.21.1): attribute defaults
package net.minecraft.world.entity.ai.attributes;

public class AttributeSupplier {
}
