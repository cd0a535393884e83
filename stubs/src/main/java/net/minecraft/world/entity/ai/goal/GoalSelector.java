// Stand-in for the host (Minecraft 1.21.1): goal selector
package net.minecraft.world.entity.ai.goal;

public class GoalSelector {
}
