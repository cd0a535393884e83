// Stand-in for the host (Minecraft 1.21.1): AI goal
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
}
