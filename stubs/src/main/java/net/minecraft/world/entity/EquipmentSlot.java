// Stand-in for the host (Minecraft 1.21.1): equipment slots of a living entity
package net.minecraft.world.entity;

/**
 * Lacks Minecraft's BODY slot.
 */
public enum EquipmentSlot {
    MAINHAND,
    OFFHAND,
    FEET,
    LEGS,
    CHEST,
    HEAD
}
