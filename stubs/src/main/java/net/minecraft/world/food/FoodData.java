// Stand-in for the host (Minecraft 1.21.1): food data
package net.minecraft.world.food;

public class FoodData {
}
