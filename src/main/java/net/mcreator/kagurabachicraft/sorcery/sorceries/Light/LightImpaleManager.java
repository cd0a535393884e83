/*
 * Tracks an impaled state on living entities and picks the enemy a player is aiming at. The state
 * lives in the target's persistent data as three values: an expiry game tick, the owning player's
 * UUID and a start tick. applyImpaled writes all three and clear removes all three, while
 * isImpaledActive drops them once the expiry has passed, so checking the state can also end it.
 * findAimedTarget narrows nearby entities to a view cone with a clear line of sight. It then
 * returns the one closest to the look direction.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Light;

import java.util.Comparator;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class LightImpaleManager {
    private LightImpaleManager() {
    }

    /**
     * Cosine of the widest accepted angle between the look vector and the direction to a target,
     * about 47 degrees off centre.
     */
    private static final double DEFAULT_MIN_DOT = 0.68D;

    public static void applyImpaled(Player owner, LivingEntity target, int durationTicks) {
        if (owner == null || target == null || durationTicks <= 0) {
            return;
        }

        // The expiry is stored as an absolute game tick; for example, time 1000 plus 50 ticks
        // stores 1050. A second call overwrites the owner, expiry and start tick.
        long now = target.level().getGameTime();
        var nbt = target.getPersistentData();
        nbt.putLong(LightNbtKeys.IMPALED_UNTIL_TICK, now + durationTicks);
        nbt.putUUID(LightNbtKeys.IMPALED_OWNER_UUID, owner.getUUID());
        // This key is spelled out here and in clear rather than taken from LightNbtKeys, so both
        // spellings must stay identical.
        nbt.putLong("kbc_combat_status_pierced_since_tick", now);
    }

    public static boolean isImpaledActive(LivingEntity target, long now) {
        if (target == null) {
            return false;
        }

        var nbt = target.getPersistentData();
        // A target that was never impaled has no key, so it reads as 0 and reports false. In that
        // case clear simply finds nothing to remove.
        long untilTick = nbt.getLong(LightNbtKeys.IMPALED_UNTIL_TICK);
        if (untilTick <= now) {
            clear(target);
            return false;
        }

        return true;
    }

    public static boolean isImpaledBy(Player owner, LivingEntity target, long now) {
        if (owner == null || target == null || !isImpaledActive(target, now)) {
            return false;
        }

        // Expiry was already checked above, so only the owner match is left to test.
        var nbt = target.getPersistentData();
        return nbt.hasUUID(LightNbtKeys.IMPALED_OWNER_UUID)
                && owner.getUUID().equals(nbt.getUUID(LightNbtKeys.IMPALED_OWNER_UUID));
    }

    public static void clear(LivingEntity target) {
        if (target == null) {
            return;
        }

        var nbt = target.getPersistentData();
        nbt.remove(LightNbtKeys.IMPALED_UNTIL_TICK);
        nbt.remove(LightNbtKeys.IMPALED_OWNER_UUID);
        nbt.remove("kbc_combat_status_pierced_since_tick");
    }

    public static Optional<LivingEntity> findAimedTarget(Player player, double range) {
        return findAimedTarget(player, range, DEFAULT_MIN_DOT);
    }

    public static Optional<LivingEntity> findAimedTarget(Player player, double range, double minDot) {
        if (player == null) {
            return Optional.empty();
        }

        Vec3 eyePos = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        // The box is only a coarse prefilter. The exact distance check below measures from the eye
        // to each target's box centre.
        AABB searchBox = player.getBoundingBox().inflate(range);

        // getEntities leaves the player out. Dead entities, spectators and allies are dropped
        // before the geometric tests.
        return player.level().getEntities(player, searchBox, entity ->
                        entity instanceof LivingEntity living
                                && living.isAlive()
                                && !entity.isSpectator()
                ).stream()
                .map(LivingEntity.class::cast)
                .filter(target -> !player.isAlliedTo(target))
                .filter(target -> {
                    Vec3 toTarget = target.getBoundingBox().getCenter().subtract(eyePos);
                    // Rejects targets beyond range, and targets whose centre lies on the eye,
                    // since normalizing a near-zero vector gives no direction.
                    if (toTarget.lengthSqr() > (range * range) || toTarget.lengthSqr() <= 1e-6) {
                        return false;
                    }

                    return look.dot(toTarget.normalize()) >= minDot && hasLineOfSight(player, eyePos, target);
                })
                .min(Comparator
                        .comparingDouble((LivingEntity target) -> {
                            Vec3 toTarget = target.getBoundingBox().getCenter().subtract(eyePos).normalize();
                            return 1.0D - look.dot(toTarget);
                        })
                        .thenComparingDouble(target -> eyePos.distanceToSqr(target.getBoundingBox().getCenter())));
    }

    public static Player resolveOwner(LivingEntity target) {
        // Only a server level is used for the UUID lookup; on the client this returns null. Expiry
        // is not checked here, so callers that need live state should call isImpaledActive first.
        if (target == null || !(target.level() instanceof ServerLevel serverLevel)) {
            return null;
        }

        var nbt = target.getPersistentData();
        if (!nbt.hasUUID(LightNbtKeys.IMPALED_OWNER_UUID)) {
            return null;
        }

        UUID ownerUuid = nbt.getUUID(LightNbtKeys.IMPALED_OWNER_UUID);
        // Returns null when the level finds no player with that UUID.
        return serverLevel.getPlayerByUUID(ownerUuid);
    }

    private static boolean hasLineOfSight(Player player, Vec3 eyePos, LivingEntity target) {
        Vec3 targetCenter = target.getBoundingBox().getCenter();
        BlockHitResult blockHit = player.level().clip(new ClipContext(
                eyePos,
                targetCenter,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
        ));

        if (blockHit.getType() == HitResult.Type.MISS) {
            return true;
        }

        // A block hit still counts as clear sight if it lies about as far away as the target
        // centre, comparing squared distances. A width of 0.6 gives an allowance of 0.36. With the
        // target at 10 blocks (100), a hit at 9.99 blocks (about 99.8) passes, while a hit at 9.9
        // blocks (98.0) fails.
        double blockDistanceSq = eyePos.distanceToSqr(blockHit.getLocation());
        double targetDistanceSq = eyePos.distanceToSqr(targetCenter);
        double allowance = Math.max(0.25D, target.getBbWidth() * target.getBbWidth());
        return blockDistanceSq + allowance >= targetDistanceSq;
    }
}
