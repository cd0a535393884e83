// Stand-in for the host (Minecraft 1.21.1): client animation state
package net.minecraft.world.entity;

public class AnimationState {
}
