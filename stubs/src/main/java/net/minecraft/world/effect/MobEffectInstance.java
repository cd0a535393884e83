// Stand-in for the host (Minecraft 1.21.1): effect instance
package net.minecraft.world.effect;

public class MobEffectInstance {
}
