// Stand-in for the host (Minecraft 1.21.1): effect constants
package net.minecraft.world.effect;

public class MobEffects {
}
