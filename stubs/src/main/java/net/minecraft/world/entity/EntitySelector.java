// Stand-in for the host (Minecraft 1.21.1): entity predicates
package net.minecraft.world.entity;

public final class EntitySelector {
}
