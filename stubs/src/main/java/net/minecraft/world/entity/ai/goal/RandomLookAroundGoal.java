// Stand-in for the host (Minecraft 1.21.1): look goal
package net.minecraft.world.entity.ai.goal;

public class RandomLookAroundGoal extends Goal {
}
