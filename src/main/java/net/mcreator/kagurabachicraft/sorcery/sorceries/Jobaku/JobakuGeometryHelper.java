package net.mcreator.kagurabachicraft.sorcery.sorceries.Jobaku;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Helper class for geometry calculations using 4-peg system
 * Provides consistent methods for calculating The Execute's geometry across all procedures
 */
public class JobakuGeometryHelper {

    /**
     * Get all active peg positions from player NBT
     */
    public static Vec3[] getAllPegPositions(CompoundTag nbt) {
        int pegCount = nbt.getInt(JobakuNbtKeys.PEG_COUNT);
        // The array length follows the stored count. A missing count gives an empty array, and
        // slots missing from NBT come back as null entries.
        Vec3[] pegs = new Vec3[pegCount];

        for (int i = 0; i < pegCount; i++) {
            pegs[i] = getPegPosition(nbt, i + 1);
        }

        return pegs;
    }

    /**
     * Get a specific peg's position
     */
    public static Vec3 getPegPosition(CompoundTag nbt, int pegIndex) {
        // Only the X key is checked. A slot is treated as present once its X exists.
        if (!nbt.contains(JobakuNbtKeys.pegX(pegIndex))) return null;

        double x = nbt.getDouble(JobakuNbtKeys.pegX(pegIndex));
        double y = nbt.getDouble(JobakuNbtKeys.pegY(pegIndex));
        double z = nbt.getDouble(JobakuNbtKeys.pegZ(pegIndex));

        return new Vec3(x, y, z);
    }

    /**
     * Calculate the center point of all pegs (the area center)
     */
    public static Vec3 calculateCenter(Vec3[] pegs) {
        // Returns null for null or empty input, or when every entry is null, so callers must
        // handle a missing centre.
        if (pegs == null || pegs.length == 0) return null;

        double avgX = 0, avgY = 0, avgZ = 0;
        int count = 0;

        for (Vec3 peg : pegs) {
            if (peg != null) {
                avgX += peg.x;
                avgY += peg.y;
                avgZ += peg.z;
                count++;
            }
        }

        if (count == 0) return null;

        // This is the plain mean of the pegs. For a cross of radius 5 around (0,64,0), it gives
        // back (0,64,0).
        return new Vec3(avgX / count, avgY / count, avgZ / count);
    }


    /**
     * Create aligned bounding box for area damage regions.
     */
    public static AABB createBoundingBox(Vec3[] pegs) {
        // If every entry is null, the min and max stay at their extreme starting values and the
        // box becomes huge or inverted. Callers pass arrays from getAllPegPositions.
        if (pegs == null || pegs.length == 0) return null;

        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;

        for (Vec3 peg : pegs) {
            if (peg != null) {
                minX = Math.min(minX, peg.x);
                minY = Math.min(minY, peg.y);
                minZ = Math.min(minZ, peg.z);

                maxX = Math.max(maxX, peg.x);
                maxY = Math.max(maxY, peg.y);
                maxZ = Math.max(maxZ, peg.z);
            }
        }

        // Expand bounds to include damage-buffer zones around each peg
        minY -= 3.0;  // 3 blocks below lowest peg
        maxY += 3.0;  // 3 blocks above highest peg (covers jump area)
        minX -= 5.0;  // 5-block horizontal expansion
        minZ -= 5.0;
        maxX += 5.0;
        maxZ += 5.0;

        // For a radius-5 cross at y=64, this spans x and z from -10 to 10 and y from 61 to 67.
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Check if entity is inside the area
     */
    public static boolean isInsideJobakuArea(Entity entity, Vec3[] pegs) {

        // The result is false when there are no pegs. Any overlap of the entity's box counts as
        // inside.
        AABB area = createBoundingBox(pegs);
        if (area == null) return false;

        return entity.getBoundingBox().intersects(area);
    }

    /**
     * Get distance from position to the given peg
     */
    public static double getDistanceToPeg(Vec3 entityPos, Vec3 pegPos) {
        return entityPos.distanceTo(pegPos);
    }

    /**
     * Calculate perpendicular vector to base vector
     */
    public static Vec3 getPerpendicular(Vec3 baseVec) {
        // Choose a reference vector that's not parallel to baseVec
        Vec3 reference;
        // Below 0.9 on x, the vector cannot be nearly parallel to the X axis. This keeps the cross
        // product away from zero length.
        if (Math.abs(baseVec.x) < 0.9) {
            reference = new Vec3(1, 0, 0);
        } else {
            reference = new Vec3(0, 1, 0);
        }

        // Cross product gives perpendicular vector
        Vec3 perpendicular = reference.cross(baseVec);
        return perpendicular.normalize();
    }
}
