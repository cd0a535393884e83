// Stand-in for the host (Minecraft 1.21.1): attribute modifier
package net.minecraft.world.entity.ai.attributes;

public record AttributeModifier() {
}
