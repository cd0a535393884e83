// Stand-in for the host (Minecraft 1.21.1): projectile helpers
package net.minecraft.world.entity.projectile;

public final class ProjectileUtil {
}
