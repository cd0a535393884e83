// Stand-in for the host (Minecraft 1.21.1): move causes
package net.minecraft.world.entity;

public enum MoverType {
}
