// Stand-in for the host (Minecraft 1.21.1): effect categories
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL,
    HARMFUL,
    NEUTRAL
}
