/*
 * Server-side helpers shared by the Storehouse abilities. They ray-pick a living entity, choose a
 * horizontal direction from input or look, search for a standable spot near a point, teleport, and
 * keep a claim on a target. The claim is three keys in the owner's persistent NBT: target UUID,
 * ally flag and expiry tick. setClaim writes them together and clearClaim removes them together.
 * getClaimedTarget drops the claim when it has expired or its entity is not found alive. The usual
 * move sequence is resolveMovementDirection, then a desired point, then findSafePosition, then
 * teleportSafely.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Storehouse;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class StorehouseCombatHelper {
    private StorehouseCombatHelper() {
    }

    @Nullable
    public static LivingEntity resolvePriorityTarget(ServerPlayer player, double maxRange) {
        if (player == null || player.level().isClientSide())
            return null;

        Vec3 startPos = player.getEyePosition();
        Vec3 lookVec = player.getLookAngle();
        // A near-zero look vector is rebuilt from pitch and yaw so that normalize() does not work
        // on zero length.
        if (lookVec.lengthSqr() <= 1.0E-6D) {
            lookVec = Vec3.directionFromRotation(player.getXRot(), player.getYRot());
        }
        Vec3 endPos = startPos.add(lookVec.normalize().scale(maxRange));
        // The box is swept along the look and grown by 1.3 blocks. Entities outside it are never
        // tested.
        AABB searchBox = player.getBoundingBox()
                .expandTowards(lookVec.scale(maxRange))
                .inflate(1.3D);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                player.serverLevel(),
                player,
                startPos,
                endPos,
                searchBox,
                candidate -> candidate instanceof LivingEntity livingCandidate
                        && livingCandidate.isAlive()
                        && candidate != player);
        return hit != null && hit.getEntity() instanceof LivingEntity living ? living : null;
    }

    /**
     * Prefers the direction of current key input, flattened to the horizontal plane. For example,
     * at yaw 0 forward is (0,0,1) and right is (-1,0,0). zza=1 with xxa=1 then gives (1,0,1),
     * normalized to about (0.707,0,0.707).
     */
    public static Vec3 resolveMovementDirection(Player player) {
        float forwardInput = player.zza;
        float strafeInput = player.xxa;
        if (Math.abs(forwardInput) > 0.01F || Math.abs(strafeInput) > 0.01F) {
            Vec3 forward = Vec3.directionFromRotation(0.0F, player.getYRot()).normalize();
            Vec3 right = new Vec3(-forward.z, 0.0D, forward.x);
            // Strafe is negated because a positive xxa moves the player opposite to the right
            // vector.
            Vec3 movement = forward.scale(forwardInput).add(right.scale(-strafeInput));
            if (movement.lengthSqr() > 1.0E-6D)
                return movement.normalize();
        }

        // Without input, it uses the look vector with pitch dropped. Looking straight up or down
        // gives the fixed (0,0,1).
        Vec3 look = player.getLookAngle();
        if (look.lengthSqr() <= 1.0E-6D) {
            look = Vec3.directionFromRotation(player.getXRot(), player.getYRot());
        }

        Vec3 horizontal = new Vec3(look.x, 0.0D, look.z);
        if (horizontal.lengthSqr() <= 1.0E-6D)
            return new Vec3(0.0D, 0.0D, 1.0D);
        return horizontal.normalize();
    }

    @Nullable
    public static Vec3 findSafePosition(ServerLevel level, LivingEntity entity, Vec3 desiredPos, int radius, boolean requireGround) {
        BlockPos center = BlockPos.containing(desiredPos);
        for (int ring = 0; ring <= Math.max(0, radius); ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    // On rings past 0, only cells on the square's edge are tested, because inner
                    // cells were covered by smaller rings.
                    if (ring > 0 && Math.abs(dx) != ring && Math.abs(dz) != ring)
                        continue;
                    BlockPos pos = center.offset(dx, 0, dz);
                    Vec3 candidate = new Vec3(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D);
                    if (isSafe(level, entity, candidate, requireGround))
                        return candidate;
                }
            }
        }
        return null;
    }

    /**
     * Players go through the level-aware teleport within their own level, keeping their rotation.
     * Other entities use the plain positional teleport. Both branches report true.
     */
    public static boolean teleportSafely(LivingEntity entity, Vec3 pos) {
        if (entity instanceof ServerPlayer serverPlayer) {
            serverPlayer.teleportTo(serverPlayer.serverLevel(), pos.x, pos.y, pos.z, serverPlayer.getYRot(), serverPlayer.getXRot());
            return true;
        }
        entity.teleportTo(pos.x, pos.y, pos.z);
        return true;
    }

    public static void setClaim(ServerPlayer owner, LivingEntity target, long now) {
        CompoundTag nbt = owner.getPersistentData();
        nbt.putUUID(StorehouseNbtKeys.CLAIM_TARGET_UUID, target.getUUID());
        nbt.putBoolean(StorehouseNbtKeys.CLAIM_IS_ALLY, owner.isAlliedTo(target));
        // The expiry is absolute: with now=1000 and a 160-tick duration, the claim lasts through
        // tick 1160.
        nbt.putLong(StorehouseNbtKeys.CLAIM_EXPIRES_AT, now + StorehouseConfig.CLAIM_DURATION_TICKS);
    }

    public static void clearClaim(Player owner) {
        CompoundTag nbt = owner.getPersistentData();
        nbt.remove(StorehouseNbtKeys.CLAIM_TARGET_UUID);
        nbt.remove(StorehouseNbtKeys.CLAIM_IS_ALLY);
        nbt.remove(StorehouseNbtKeys.CLAIM_EXPIRES_AT);
    }

    @Nullable
    public static LivingEntity getClaimedTarget(ServerPlayer owner, long now) {
        CompoundTag nbt = owner.getPersistentData();
        if (!nbt.hasUUID(StorehouseNbtKeys.CLAIM_TARGET_UUID))
            return null;

        long expiresAt = nbt.getLong(StorehouseNbtKeys.CLAIM_EXPIRES_AT);
        // A missing or zero expiry reads as 0 and is treated as never expiring.
        if (expiresAt > 0L && now > expiresAt) {
            clearClaim(owner);
            return null;
        }

        UUID uuid = nbt.getUUID(StorehouseNbtKeys.CLAIM_TARGET_UUID);
        // Only the owner's current level is searched, so a target in another dimension counts as
        // gone and clears the claim.
        Entity entity = owner.serverLevel().getEntity(uuid);
        if (entity instanceof LivingEntity living && living.isAlive())
            return living;

        clearClaim(owner);
        return null;
    }

    public static boolean isClaimAlly(Player owner) {
        // Reads false when no claim is stored.
        return owner.getPersistentData().getBoolean(StorehouseNbtKeys.CLAIM_IS_ALLY);
    }

    public static boolean isAuctionActive(Player player, long now) {
        // A missing key reads as 0, so the auction counts as inactive for any positive game time.
        return player.getPersistentData().getLong(StorehouseNbtKeys.AUCTION_ACTIVE_UNTIL) > now;
    }

    /**
     * A spot is safe when its chunk is loaded and it is more than one block above the minimum and
     * more than two blocks below the maximum build height. The entity's current box, shifted so
     * its feet are at pos, must also hit no blocks. If ground is required, the block below must
     * have a non-empty collision shape.
     */
    private static boolean isSafe(ServerLevel level, LivingEntity entity, Vec3 pos, boolean requireGround) {
        BlockPos blockPos = BlockPos.containing(pos);
        if (!level.hasChunkAt(blockPos))
            return false;
        if (pos.y <= level.getMinBuildHeight() + 1 || pos.y >= level.getMaxBuildHeight() - 2)
            return false;
        if (!level.noCollision(entity, entity.getBoundingBox().move(pos.x - entity.getX(), pos.y - entity.getY(), pos.z - entity.getZ())))
            return false;
        if (!requireGround)
            return true;

        BlockPos below = blockPos.below();
        return !level.getBlockState(below).getCollisionShape(level, below).isEmpty();
    }
}
