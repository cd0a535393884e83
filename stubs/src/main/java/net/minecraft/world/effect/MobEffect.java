// Stand-in for the host (Minecraft 1.21.1): mob effect
package net.minecraft.world.effect;

public class MobEffect {
}
