// Stand-in for the host (Minecraft 1.21.1): equipment slots
package net.minecraft.world.entity;

public enum EquipmentSlot {
}
