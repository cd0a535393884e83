// Stand-in for the host (Minecraft 1.21.1): experience orb
package net.minecraft.world.entity;

public class ExperienceOrb extends Entity {
}
