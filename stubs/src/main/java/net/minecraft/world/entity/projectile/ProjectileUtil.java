// Stand-in for the host (Minecraft 1.21.1): finds the nearest entity crossed by a segment
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** Nearest entity in the box whose (slightly grown) box the segment from start to end crosses, within the squared distance. */
    @Nullable
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter, double maxDistanceSqr) {
        double best = maxDistanceSqr;
        Entity found = null;
        Vec3 foundAt = null;
        for (Entity entity : shooter.level().getEntities(shooter, box, filter)) {
            // Every box grows by 0.3 here; Minecraft grows it by the entity's pick radius, zero
            // for most.
            AABB grown = entity.getBoundingBox().inflate(0.3);
            Optional<Vec3> clip = grown.clip(start, end);
            if (grown.contains(start)) {
                found = entity;
                foundAt = clip.orElse(start);
                best = 0.0;
            } else if (clip.isPresent()) {
                double d = start.distanceToSqr(clip.get());
                if (d < best) {
                    found = entity;
                    foundAt = clip.get();
                    best = d;
                }
            }
        }
        return found == null ? null : new EntityHitResult(found, foundAt);
    }

    /** Nearest entity in the box whose grown box the segment crosses, as a projectile would hit it. */
    @Nullable
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter) {
        double best = Double.MAX_VALUE;
        Entity found = null;
        for (Entity entity : level.getEntities(projectile, box, filter)) {
            Optional<Vec3> clip = entity.getBoundingBox().inflate(0.3).clip(start, end);
            if (clip.isPresent()) {
                double d = start.distanceToSqr(clip.get());
                if (d < best) {
                    found = entity;
                    best = d;
                }
            }
        }
        return found == null ? null : new EntityHitResult(found);
    }
}
