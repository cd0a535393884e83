/*
 * Picks which living entities a dual-katana attack hits inside a given box and returns them in
 * priority order, at most the requested count. A candidate must not be a spectator, must be alive
 * and not allied to the player, and must pass CombatOcclusionHelper from the player's eye. The
 * first slot goes to the lock-on target if it is still a candidate. Otherwise it goes to the best
 * frontal score, or failing that to the nearest candidate. Later slots take frontal candidates
 * nearest first, then any leftovers nearest first, and every pass checks identity by UUID.
 */
package net.mcreator.kagurabachicraft.combat.attacks.dualkatana;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.mcreator.kagurabachicraft.combat.CombatOcclusionHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class DualKatanaTargetSelector {

    private DualKatanaTargetSelector() {

    }

    /**
     * Returns an immutable empty list when world or player is null, when maxTargets is not
     * positive, or when nothing passes the filter. Otherwise it returns a growable list with the
     * primary target first. Example with maxTargets 2: a locked enemy fills slot one, and the
     * nearest other enemy with a frontal score of at least 0.05 fills slot two; if no enemy scores
     * that high, the nearest leftover candidate does.
     */
    public static List<LivingEntity> selectPrimaryAndSecondary(final LevelAccessor world, final Player player, final AABB area, final int maxTargets) {
        if (world == null || player == null || maxTargets <= 0) {
            return List.of();
        }

        final List<LivingEntity> candidates = world.getEntitiesOfClass(
                LivingEntity.class,
                area,
                entity -> !entity.isSpectator()
                        && entity.isAlive()
                        && !entity.isAlliedTo(player)
                        && CombatOcclusionHelper.canHitTarget(world, player, player.getEyePosition(), entity)
        );
        if (candidates.isEmpty()) {
            return List.of();
        }

        final int cappedMaxTargets = Math.max(1, maxTargets);
        final List<LivingEntity> selected = new ArrayList<>(Math.min(cappedMaxTargets, candidates.size()));
        final LivingEntity primary = resolvePrimaryTarget(player, candidates);
        if (primary != null) {
            selected.add(primary);
        }
        // With a cap of one, only the primary is returned and both later passes are skipped.
        if (selected.size() >= cappedMaxTargets) {
            return selected;
        }

        final Vec3 look = flatten(player.getLookAngle());
        // The primary is excluded by UUID, and the rest are ordered by squared distance first,
        // with the higher score used only to break ties. The 0.05 threshold therefore decides who
        // is eligible but not the order.
        final List<LivingEntity> frontals = candidates.stream()
                .filter(target -> primary == null || !target.getUUID().equals(primary.getUUID()))
                .map(target -> new TargetScore(target, frontalScore(player, look, target)))
                .filter(score -> score.score() >= 0.05f)
                .sorted(Comparator
                        .comparingDouble((TargetScore score) -> player.distanceToSqr(score.target()))
                        .thenComparingDouble(score -> -score.score()))
                .map(TargetScore::target)
                .toList();
        for (LivingEntity target : frontals) {
            if (selected.size() >= cappedMaxTargets) {
                break;
            }
            if (!containsTarget(selected, target)) {
                selected.add(target);
            }
        }
        if (selected.size() >= cappedMaxTargets) {
            return selected;
        }

        // Fallback: completa da mais próxima para a mais distante.
        final List<LivingEntity> nearestRemaining = candidates.stream()
                .filter(target -> !containsTarget(selected, target))
                .sorted(Comparator.comparingDouble(player::distanceToSqr))
                .toList();
        // This pass ignores facing, so entities beside or behind the player can fill the slots
        // that are still open.
        for (LivingEntity target : nearestRemaining) {
            if (selected.size() >= cappedMaxTargets) {
                break;
            }
            selected.add(target);
        }
        return selected;
    }

    /**
     * A lock-on target wins outright. Otherwise the highest score of at least 0.10 wins, and if
     * none reaches that, the nearest candidate by squared distance is used.
     */
    private static LivingEntity resolvePrimaryTarget(final Player player, final List<LivingEntity> candidates) {
        final LivingEntity lockedTarget = resolveLockedTarget(player, candidates);
        if (lockedTarget != null) {
            return lockedTarget;
        }

        final Vec3 look = flatten(player.getLookAngle());
        return candidates.stream()
                .map(target -> new TargetScore(target, frontalScore(player, look, target)))
                .filter(score -> score.score() >= 0.10f)
                .max(Comparator.comparingDouble(TargetScore::score))
                .map(TargetScore::target)
                .orElseGet(() -> candidates.stream()
                        .min(Comparator.comparingDouble(player::distanceToSqr))
                        .orElse(null));
    }

    /**
     * Reads the lock flag and the entity id from the player's persistent data, and treats an id of
     * zero or less as no lock. The entity is checked again for being alive, allied and reachable,
     * and it must also appear among the candidates by UUID, so a lock on something outside the box
     * is ignored.
     */
    private static LivingEntity resolveLockedTarget(final Player player, final List<LivingEntity> candidates) {
        if (!player.getPersistentData().getBoolean("kbc_lock_on_active")) {
            return null;
        }

        final int lockedId = player.getPersistentData().getInt("kbc_lock_on_target_id");
        if (lockedId <= 0) {
            return null;
        }

        final Entity entity = player.level().getEntity(lockedId);
        if (!(entity instanceof LivingEntity locked)) {
            return null;
        }
        if (!locked.isAlive() || locked.isAlliedTo(player)) {
            return null;
        }
        if (!CombatOcclusionHelper.canHitTarget(player.level(), player, player.getEyePosition(), locked)) {
            return null;
        }
        return candidates.stream()
                .filter(candidate -> candidate.getUUID().equals(locked.getUUID()))
                .findFirst()
                .orElse(null);
    }

    /**
     * The score is the cosine between the horizontal look and the horizontal direction to the
     * target, minus up to 0.35 for 3D distance, with the full penalty at 18 blocks. Example: a
     * target straight ahead at 9 blocks scores 1 - 0.5 * 0.35 = 0.825, while one directly to the
     * side scores below zero. A degenerate direction returns -1, so it fails both thresholds.
     */
    private static float frontalScore(final Player player, final Vec3 look, final LivingEntity target) {
        final Vec3 toTarget = flatten(target.position().subtract(player.position()));
        if (look.lengthSqr() <= 1.0e-6 || toTarget.lengthSqr() <= 1.0e-6) {
            return -1.0f;
        }
        final double dot = look.dot(toTarget);
        final double distancePenalty = Math.min(1.0d, player.distanceTo(target) / 18.0d);
        return (float) (dot - (distancePenalty * 0.35d));
    }

    /**
     * Drops the vertical part and normalizes, so a target straight above or below, or a look
     * straight up, gives Vec3.ZERO.
     */
    private static Vec3 flatten(final Vec3 vector) {
        final Vec3 flattened = new Vec3(vector.x, 0.0d, vector.z);
        if (flattened.lengthSqr() <= 1.0e-6) {
            return Vec3.ZERO;
        }
        return flattened.normalize();
    }

    private static boolean containsTarget(final List<LivingEntity> selected, final LivingEntity candidate) {
        for (LivingEntity existing : selected) {
            if (existing.getUUID().equals(candidate.getUUID())) {
                return true;
            }
        }
        return false;
    }

    private record TargetScore(LivingEntity target, float score) {
    }
}
