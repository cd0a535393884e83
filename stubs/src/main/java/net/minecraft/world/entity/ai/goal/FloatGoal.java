// Stand-in for the host (Minecraft 1.21.1): float goal
package net.minecraft.world.entity.ai.goal;

public class FloatGoal extends Goal {
}
