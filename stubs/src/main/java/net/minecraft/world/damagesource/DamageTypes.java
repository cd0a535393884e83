// Stand-in for the host (Minecraft 1.21.1): damage type keys
package net.minecraft.world.damagesource;

public class DamageTypes {
}
