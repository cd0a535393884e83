// Stand-in for the host (Minecraft 1.21.1): melee goal
package net.minecraft.world.entity.ai.goal;

public class MeleeAttackGoal extends Goal {
}
