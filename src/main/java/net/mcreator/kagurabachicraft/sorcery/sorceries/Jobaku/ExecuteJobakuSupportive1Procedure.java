/*
 * Casts Quadrant Deploy on the server. It wipes the caster's old peg slots, then aims up to 64
 * blocks along the player's look for a living non-player, non-allied entity, falling back to the
 * first solid block or a point 20 blocks out. Four pegs are placed in a cross around that center,
 * each dropped onto nearby ground by snapToGround. Positions and HP go into the player's
 * persistent NBT slots 1 to 4, with PEG_COUNT set last; JobakuGeometryHelper and
 * JobakuPegDamageHandler later read those keys. Particles, two sounds and a chat message follow.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Jobaku;

import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Quadrant Deploy,  places four pegs around a target
 */
public class ExecuteJobakuSupportive1Procedure {

    /**
     * Written to PEG_COUNT once placement is done and used as the upper bound of the slot wipe in
     * clearAllPegs; the placement arrays and loop use a fixed 4 of their own.
     */
    private static final int MAX_PEGS = 4;
    /**
     * Ray length in blocks for both the entity search and the block clip.
     */
    private static final int PEG_RAYCAST_DISTANCE = 64;

    /**
     * Starting HP of each peg. JobakuPegDamageHandler subtracts five times the damage taken
     * nearby, so one 10-point hit within 2 blocks gives 50 - 50 = 0 and destroys the peg.
     */
    private static final int PEG_HP = 50;

    /**
     * Arm length for block or miss mode: pegs sit 5 blocks out on ±X and ±Z, so the cross spans 10
     * blocks.
     */
    private static final double BASE_OFFSET = 5.0;

    public static void execute(Player player) {
        // All peg state lives in server-side NBT, so client calls do nothing at all, not even the
        // animation.
        if (player == null || player.level().isClientSide()) return;

        // Trigger the deploy animation on the player model
        PlayerAnimationUtils.playAnimation(player, "jobaku_quadrant_deploy", true);

        // The same tag object that placePegAt and clearAllPegs fetch, so their writes show up
        // here.
        CompoundTag nbt = player.getPersistentData();

        // Everything else needs a ServerLevel for clip, particles and the entity search.
        if (player.level() instanceof ServerLevel serverLevel) {
            // Clear any existing pegs first
            clearAllPegs(player);

            Vec3 eyePos = player.getEyePosition();
            Vec3 lookVec = player.getLookAngle();
            Vec3 rayEndPos = eyePos.add(lookVec.scale(PEG_RAYCAST_DISTANCE));


            // First, check for entity hit
            AABB searchBox = player.getBoundingBox().expandTowards(lookVec.scale(PEG_RAYCAST_DISTANCE)).inflate(2.0);
            // Returns the nearest entity on the segment from the eye to rayEndPos that passes the
            // filter, or null. Other players, allies and the caster are never picked.
            EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
                    serverLevel,
                    player,
                    eyePos,
                    rayEndPos,
                    searchBox,
                    entity -> entity instanceof LivingEntity living &&
                            living.isAlive() &&
                            living != player &&
                            !(living instanceof Player) &&
                            !player.isAlliedTo(living)
            );

            Vec3[] pegPositions;
            Vec3 centerPoint;

            // A missed or filtered-out entity search drops through to block mode.
            if (entityHit != null && entityHit.getEntity() instanceof LivingEntity target) {
                // Entity hit mode: place pegs around the target
                centerPoint = new Vec3(target.getX(), target.getY(), target.getZ());
                // Half the target's width plus one block, never less than 1.5; a 0.6-wide mob
                // gives 0.3 + 1.0 = 1.3, raised to 1.5.
                double offset = Math.max(1.5, target.getBbWidth() / 2.0 + 1.0);

                pegPositions = new Vec3[4];
                // The order +X, -X, +Z, -Z fixes which peg lands in slots 1 to 4.
                pegPositions[0] = snapToGround(serverLevel, centerPoint.add(offset, 0, 0));
                pegPositions[1] = snapToGround(serverLevel, centerPoint.add(-offset, 0, 0));
                pegPositions[2] = snapToGround(serverLevel, centerPoint.add(0, 0, offset));
                pegPositions[3] = snapToGround(serverLevel, centerPoint.add(0, 0, -offset));
            } else {
                // Block/ground hit mode or miss: place pegs in cross pattern
                BlockHitResult hitResult = serverLevel.clip(new ClipContext(
                        eyePos,
                        rayEndPos,
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE,
                        player
                ));

                // The center is lifted 0.1 above the hit so snapToGround starts in the block above
                // the surface it hit.
                if (hitResult.getType() != HitResult.Type.MISS) {
                    centerPoint = hitResult.getLocation().add(0, 0.1, 0);
                } else {
                    // Default to projected area
                    centerPoint = eyePos.add(lookVec.scale(20.0));
                }

                // Cross pattern pegs
                pegPositions = new Vec3[4];
                pegPositions[0] = snapToGround(serverLevel, centerPoint.add(BASE_OFFSET, 0, 0));
                pegPositions[1] = snapToGround(serverLevel, centerPoint.add(-BASE_OFFSET, 0, 0));
                pegPositions[2] = snapToGround(serverLevel, centerPoint.add(0, 0, BASE_OFFSET));
                pegPositions[3] = snapToGround(serverLevel, centerPoint.add(0, 0, -BASE_OFFSET));
            }

            // Place all 4 pegs
            for (int i = 0; i < 4; i++) {
                // Slots are 1-based, matching the JobakuNbtKeys helpers.
                placePegAt(player, i + 1, pegPositions[i]);
            }

            // Set after all slots are written, since the damage handler walks slots 1 to
            // PEG_COUNT.
            nbt.putInt(JobakuNbtKeys.PEG_COUNT, MAX_PEGS);

            // Spawn effects
            if (player.level() instanceof ServerLevel particleSM) {
                // Central burst
                particleSM.sendParticles(
                        ParticleTypes.EXPLOSION_EMITTER,
                        centerPoint.x, centerPoint.y, centerPoint.z,
                        1, 0, 0, 0, 0
                );

                // Smoke ring
                for (int i = 0; i < 360; i += 30) {
                    // Twelve points, one every 30 degrees, on a 2-block circle.
                    double angle = Math.toRadians(i);
                    double radius = 2.0;
                    double x = centerPoint.x + Math.cos(angle) * radius;
                    double z = centerPoint.z + Math.sin(angle) * radius;
                    particleSM.sendParticles(ParticleTypes.LARGE_SMOKE, x, centerPoint.y, z, 5, 0.1, 0.1, 0.1, 0.02);
                }

                // Trail effects to each peg
                for (Vec3 pegPos : pegPositions) {
                    // A flat 5-block arm gives ten dust dots, at d = 0, 0.5 and so on up to 4.5. A
                    // peg lying on the center has distance 0, so its loop never runs.
                    Vec3 direction = pegPos.subtract(centerPoint).normalize();
                    double distance = centerPoint.distanceTo(pegPos);

                    for (double d = 0; d < distance; d += 0.5) {
                        Vec3 particlePos = centerPoint.add(direction.scale(d));
                        particleSM.sendParticles(
                                new DustParticleOptions(new org.joml.Vector3f(0.5f, 0.0f, 0.8f), 1.0f),
                                particlePos.x, particlePos.y + 0.5, particlePos.z,
                                1, 0, 0, 0, 0
                        );
                    }
                }
            }

            // Play sounds
            player.level().playSound(null, centerPoint.x, centerPoint.y, centerPoint.z,
                    net.minecraft.sounds.SoundEvents.ENDER_DRAGON_GROWL,
                    net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.2f);

            player.level().playSound(null, centerPoint.x, centerPoint.y, centerPoint.z,
                    net.minecraft.sounds.SoundEvents.PORTAL_TRIGGER,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 0.9f);

            player.sendSystemMessage(Component.literal("§5§lQuadrant Deploy! All 4 pegs placed."));
        }
    }

    /**
     * Walks down from the block holding the position, checking the block beneath for up to 6
     * steps. The first with any collision shape sets y to its base + 1.05. For example, y 70.1
     * over solid ground at 69 becomes 70.05. Partial shapes such as slabs still count as a full
     * block. If nothing is found, the position comes back unchanged.
     */
    private static Vec3 snapToGround(ServerLevel level, Vec3 position) {
        net.minecraft.core.BlockPos.MutableBlockPos cursor = net.minecraft.core.BlockPos.containing(position).mutable();
        for (int i = 0; i < 6; i++) {
            net.minecraft.core.BlockPos below = cursor.below();
            if (!level.getBlockState(below).getCollisionShape(level, below).isEmpty()) {
                return new Vec3(position.x, below.getY() + 1.05, position.z);
            }
            cursor.move(0, -1, 0);
        }
        return position;
    }

    /** Wipe all peg slots from NBT. */
    private static void clearAllPegs(Player player) {
        CompoundTag nbt = player.getPersistentData();
        // A missing key reads as 0, so a player who never deployed skips the wipe.
        int oldPegCount = nbt.getInt(JobakuNbtKeys.PEG_COUNT);

        if (oldPegCount > 0) {
            nbt.putInt(JobakuNbtKeys.PEG_COUNT, 0);
            for (int i = 1; i <= MAX_PEGS; i++) {
                nbt.remove(JobakuNbtKeys.pegX(i));
                nbt.remove(JobakuNbtKeys.pegY(i));
                nbt.remove(JobakuNbtKeys.pegZ(i));
                nbt.remove(JobakuNbtKeys.pegHp(i));
            }
        }
    }

    /** Write a peg position and set initial HP, plus play placement burst. */
    private static void placePegAt(Player player, int pegIndex, Vec3 position) {
        // Overwrites whatever the slot held but leaves PEG_COUNT alone; execute sets it once all
        // four slots are filled.
        CompoundTag nbt = player.getPersistentData();
        nbt.putDouble(JobakuNbtKeys.pegX(pegIndex), position.x);
        nbt.putDouble(JobakuNbtKeys.pegY(pegIndex), position.y);
        nbt.putDouble(JobakuNbtKeys.pegZ(pegIndex), position.z);
        nbt.putInt(JobakuNbtKeys.pegHp(pegIndex), PEG_HP);

        if (player.level() instanceof ServerLevel serverLevel) {
            // Smoke burst at placement
            serverLevel.sendParticles(ParticleTypes.SMOKE,
                    position.x, position.y, position.z, 10, 0.2, 0.2, 0.2, 0.03);

            serverLevel.sendParticles(ParticleTypes.ASH,
                    position.x, position.y, position.z, 8, 0.15, 0.15, 0.15, 0.03);

            // Ring of particles
            for (int i = 0; i < 360; i += 60) {
                double angle = Math.toRadians(i);
                double radius = 0.8;
                double x = position.x + Math.cos(angle) * radius;
                double z = position.z + Math.sin(angle) * radius;
                serverLevel.sendParticles(
                        new DustParticleOptions(new org.joml.Vector3f(0.5f, 0.0f, 0.8f), 1.0f),
                        x, position.y + 0.3, z, 2, 0.0, 0.05, 0.0, 0.02
                );
            }
        }
    }
}
