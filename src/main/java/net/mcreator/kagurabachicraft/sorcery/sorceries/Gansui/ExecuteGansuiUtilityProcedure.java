/*
 * Handles one cast of a pillar ability that branches on where the player looks. A pitch above 50
 * launches the caster upward and queues a pillar under their feet. Otherwise the first entity
 * crossed by a 20-block sight line gets a pillar beneath it, and failing that, the block the ray
 * hits gets one on top. Each branch that records data writes a single compound under
 * EARTH_PILLAR_DATA, which replaces any earlier one, starting at height 0 with a maximum of 8.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui;

import java.util.List;
import java.util.Optional;

import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ExecuteGansuiUtilityProcedure {

    /**
     * Shared reach for both the entity search and the block ray.
     */
    private static final int RAYCAST_DISTANCE = 20;

    public static void execute(Player player) {
        if (player == null || !(player.level() instanceof ServerLevel serverLevel))
            return;
        PlayerAnimationUtils.playAnimation(player, "gansui_build_wall", true);

        float pitch = player.getXRot();

        // Check if player is looking at their feet (pitch > 50 degrees down)
        if (isLookingAtFeet(pitch)) {
            launchPlayerUpward(player, serverLevel);
            // Create pillar under player
            createPillarUnderPlayer(player, serverLevel);
            return;
        }

        // Raycast from player's eyes
        Vec3 eyePos = player.getEyePosition();
        Vec3 lookVec = player.getViewVector(1.0F);
        Vec3 targetVec = eyePos.add(lookVec.scale(RAYCAST_DISTANCE));

        // Check for entity first
        Optional<EntityHitResult> entityHit = raycastForEntity(player, eyePos, targetVec);

        Entity target = null;
        if (entityHit.isPresent()) {
            target = entityHit.get().getEntity();
        }

        if (target != null) {
            // Found entity - lift it
            liftEntityWithPillar(player, serverLevel, target);
        } else {
            // No entity - create pillar from ground
            createGroundPillar(player, serverLevel, eyePos, lookVec);
        }
    }

    /**
     * The bound is strict, so a pitch of exactly 50 falls through to the raycast path.
     */
    private static boolean isLookingAtFeet(float pitch) {
        return pitch > 50.0F;
    }

    private static void launchPlayerUpward(Player player, ServerLevel serverLevel) {
        // Launch player upward using velocity
        ActorMovementRuntime.setVerticalVelocity(player, 1.5D);

        // Play sound
        serverLevel.playSound(null, player.blockPosition(),
                SoundEvents.STONE_PLACE, SoundSource.PLAYERS, 1.0f, 0.7f);
    }

    private static void createPillarUnderPlayer(Player player, ServerLevel serverLevel) {
        // Get block position under player
        BlockPos pillarBase = BlockPos.containing(player.getX(), player.getY() - 1, player.getZ());

        // Start pillar data storage
        CompoundTag nbt = player.getPersistentData();

        CompoundTag pillarData = new CompoundTag();
        // X and Z are shifted to the block centre, while Y stays at the block's bottom face.
        pillarData.putDouble("x", pillarBase.getX() + 0.5);
        pillarData.putDouble("y", pillarBase.getY());
        pillarData.putDouble("z", pillarBase.getZ() + 0.5);
        pillarData.putInt("currentHeight", 0);
        pillarData.putInt("maxHeight", 8);
        // Target and owner are both the caster, and groundPillar marks this entry the same way as
        // a pillar from the block-hit path.
        pillarData.putUUID("targetUUID", player.getUUID()); // Targeting self
        pillarData.putUUID("ownerUUID", player.getUUID());
        pillarData.putBoolean("launched", false);
        pillarData.putBoolean("groundPillar", true);

        nbt.put(GansuiNbtKeys.EARTH_PILLAR_DATA, pillarData);

        // Play sound
        serverLevel.playSound(null, pillarBase,
                SoundEvents.STONE_PLACE, SoundSource.PLAYERS, 1.0f, 0.7f);
    }

    /**
     * The pillar goes under the target's feet. This entry writes no groundPillar key, so a
     * getBoolean read of it returns false.
     */
    private static void liftEntityWithPillar(Player player, ServerLevel serverLevel, Entity target) {
        CompoundTag nbt = player.getPersistentData();

        // Calculate pillar base position under entity
        CompoundTag pillarData = new CompoundTag();
        Vec3 targetPos = target.position();
        BlockPos pillarBase = BlockPos.containing(targetPos.x, targetPos.y - 1, targetPos.z);

        pillarData.putDouble("x", pillarBase.getX() + 0.5);
        pillarData.putDouble("y", pillarBase.getY());
        pillarData.putDouble("z", pillarBase.getZ() + 0.5);
        pillarData.putInt("currentHeight", 0);
        pillarData.putInt("maxHeight", 8);
        pillarData.putUUID("targetUUID", target.getUUID());
        pillarData.putUUID("ownerUUID", player.getUUID());
        pillarData.putBoolean("launched", false);

        nbt.put(GansuiNbtKeys.EARTH_PILLAR_DATA, pillarData);

        serverLevel.playSound(null, pillarBase,
                SoundEvents.STONE_PLACE, SoundSource.PLAYERS, 1.0f, 0.7f);
    }

    /**
     * The block ray uses outline shapes and passes through fluids. On a miss nothing is stored and
     * no sound plays, so the cast has no effect beyond the animation.
     */
    private static void createGroundPillar(Player player, ServerLevel serverLevel, Vec3 eyePos, Vec3 lookVec) {
        Vec3 targetVec = eyePos.add(lookVec.scale(RAYCAST_DISTANCE));
        HitResult hitResult = serverLevel.clip(new ClipContext(eyePos, targetVec,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));

        if (hitResult.getType() == HitResult.Type.BLOCK) {
            BlockHitResult blockHit = (BlockHitResult) hitResult;
            BlockPos hitPos = blockHit.getBlockPos();

            // Create pillar at hit position
            BlockPos pillarBase = hitPos.above();

            CompoundTag nbt = player.getPersistentData();

            CompoundTag pillarData = new CompoundTag();
            pillarData.putDouble("x", pillarBase.getX() + 0.5);
            pillarData.putDouble("y", pillarBase.getY());
            pillarData.putDouble("z", pillarBase.getZ() + 0.5);
            pillarData.putInt("currentHeight", 0);
            pillarData.putInt("maxHeight", 8);
            // Unlike the other branches, no target or owner UUID is stored here.
            pillarData.putBoolean("launched", false);
            pillarData.putBoolean("groundPillar", true);

            nbt.put(GansuiNbtKeys.EARTH_PILLAR_DATA, pillarData);

            serverLevel.playSound(null, pillarBase,
                    SoundEvents.STONE_PLACE, SoundSource.PLAYERS, 1.0f, 0.7f);
        }
    }

    /**
     * Keeps only entities whose bounding box the eye-to-end segment actually crosses; the box
     * around the segment, inflated by 2, just narrows the search. The caster is excluded.
     */
    private static Optional<EntityHitResult> raycastForEntity(Player player, Vec3 start, Vec3 end) {
        // Create AABB from start to end with slight inflation
        AABB searchBox = new AABB(start, end).inflate(2.0);

        // Find entities in the box
        List<Entity> entities = player.level().getEntities(player, searchBox,
                e -> e.getBoundingBox().clip(start, end).isPresent());

        if (entities.isEmpty())
            return Optional.empty();

        // Find closest entity to start
        Entity closest = null;
        double closestDist = Double.MAX_VALUE;

        for (Entity entity : entities) {
            // Candidates are ranked by squared distance from the eyes to each entity's position,
            // not to the point where the ray enters its box.
            double dist = entity.distanceToSqr(start);
            if (dist < closestDist) {
                closestDist = dist;
                closest = entity;
            }
        }

        // Whenever the list is non-empty a closest entity is always found, so the empty branch
        // here is not reached in practice.
        return closest != null ? Optional.of(new EntityHitResult(closest)) : Optional.empty();
    }
}
