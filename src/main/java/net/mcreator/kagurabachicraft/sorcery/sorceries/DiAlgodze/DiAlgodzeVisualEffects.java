/*
 * Server-side particle helpers for Di Algodze: a small golden shard puff at one spot, a particle
 * line between two points, and a two-layer burst, each sent through ServerLevel.sendParticles so
 * nearby clients draw it.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.DiAlgodze;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

final class DiAlgodzeVisualEffects {
    private DiAlgodzeVisualEffects() {
    }

    static void emitAwakeShardDroneParticles(ServerLevel level, Vec3 position) {
        level.sendParticles(KagurabachiCraftModParticleTypes.GOLDEN_SHARD.get(), position.x, position.y, position.z, 2, 0.05, 0.05, 0.05, 0.001);
    }

    static void renderGoldLine(ServerLevel level, Vec3 start, Vec3 end, boolean dense) {
        Vec3 delta = end.subtract(start);
        // The number of steps grows with distance but never drops below 6. For a 10-block line a
        // dense call uses 24 steps and a plain one uses 15. The loop includes both ends, so it
        // draws 25 or 16 points.
        int steps = Math.max(6, (int) Math.ceil(delta.length() * (dense ? 2.4 : 1.5)));
        for (int i = 0; i <= steps; i++) {
            double t = i / (double) steps;
            Vec3 point = start.add(delta.scale(t));
            level.sendParticles(ParticleTypes.WAX_ON, point.x, point.y, point.z, dense ? 2 : 1, 0.02, 0.02, 0.02, 0.001);
            // Every other point gets an extra, tighter particle
            if ((i & 1) == 0) {
                level.sendParticles(ParticleTypes.WAX_ON, point.x, point.y, point.z, 1, 0.01, 0.01, 0.01, 0.0);
            }
        }
    }

    static void spawnGoldenBurst(ServerLevel level, Vec3 center, int count) {
        level.sendParticles(ParticleTypes.WAX_ON, center.x, center.y, center.z, count, 0.4, 0.4, 0.4, 0.01);
        // This uses integer division, so a count of 20 gives 10 hit particles, and a count of 5
        // gives 2, which is raised to 4.
        level.sendParticles(ParticleTypes.ENCHANTED_HIT, center.x, center.y, center.z, Math.max(4, count / 2), 0.35, 0.35, 0.35, 0.01);
    }
}
