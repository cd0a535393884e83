// Stand-in for the host (Minecraft 1.21.1): damage source
package net.minecraft.world.damagesource;

public class DamageSource {
}
