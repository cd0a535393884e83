// Stand-in for the host (Minecraft 1.21.1): lightning bolt
package net.minecraft.world.entity;

public class LightningBolt extends Entity {
}
