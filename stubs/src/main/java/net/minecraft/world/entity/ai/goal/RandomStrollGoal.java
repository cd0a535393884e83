// Stand-in for the host (Minecraft 1.21.1): stroll goal
package net.minecraft.world.entity.ai.goal;

public class RandomStrollGoal extends Goal {
}
