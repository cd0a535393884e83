// Stand-in for the host (Minecraft 1.21.1): what a player may do (game mode abilities)
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean instabuild;
}
