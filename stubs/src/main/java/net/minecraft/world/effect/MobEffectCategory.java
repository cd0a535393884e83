// Stand-in for the host (Minecraft 1.21.1): effect category
package net.minecraft.world.effect;

public enum MobEffectCategory {
}
