/*
 * Runs a charge-and-release earth ability entirely through the player's persistent NBT.
 * startCharge stamps the game tick. tickCharge runs while the charge is held: it drains SE and
 * draws a dust ring that widens with elapsed time. releasePlatform turns elapsed time into a
 * radius and block budget, scans a disc of ground, flood-fills outward and upward from it, and
 * writes numbered block chunks, metadata, nearby entities and the platform centre under
 * GansuiNbtKeys names. No block is moved here, and releasePlatform does nothing unless startCharge
 * ran first.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Charges a ground platform while held, then on release records every connected block and nearby
 * entity in the player's persistent NBT, split into chunk lists, for later work to move up by at
 * most LIFT_HEIGHT.
 */
public class ExecuteGansuiSpecialProcedure {

    // Constants
    private static final int MAX_CHARGE_TIME = 100; // 5 seconds
    /**
     * Radius grows linearly from 3 to 30 with the charge fraction, so half a charge gives 3 + 27 *
     * 0.5 = 16.5.
     */
    private static final int MIN_RADIUS = 3;
    private static final int MAX_RADIUS = 30;
    /**
     * The flood-fill budget is interpolated the same way, from 5000 at no charge to 200000 at full
     * charge.
     */
    private static final int MIN_BLOCKS = 5000;
    private static final int MAX_BLOCKS = 200000;
    /**
     * Entries per saved list pair, so a full 200000-block budget fills at most 20 chunks.
     */
    private static final int NBT_CHUNK_SIZE = 10000;
    /**
     * This is only an upper bound; liftPlatform lowers it so the highest block still fits under
     * the world ceiling.
     */
    private static final int LIFT_HEIGHT = 150;
    /**
     * Per-column scan depth range; scanBasePlatform draws nextInt(DEPTH_MAX) + 1, which gives 1 to
     * 6 blocks.
     */
    private static final int DEPTH_MIN = 1;
    private static final int DEPTH_MAX = 6;

    /**
     * The listed blocks return true directly; any other block counts as unbreakable only when its
     * destroy speed is negative. Both the base scan and the flood fill skip such blocks.
     */
    private static boolean isUnbreakable(BlockState state) {
        Block block = state.getBlock();
        if (block == Blocks.BEDROCK || block == Blocks.BARRIER || block == Blocks.END_PORTAL_FRAME
                || block == Blocks.END_PORTAL || block == Blocks.NETHER_PORTAL || block == Blocks.COMMAND_BLOCK
                || block == Blocks.CHAIN_COMMAND_BLOCK || block == Blocks.REPEATING_COMMAND_BLOCK
                || block == Blocks.STRUCTURE_BLOCK || block == Blocks.STRUCTURE_VOID || block == Blocks.JIGSAW
                || block == Blocks.MOVING_PISTON) {
            return true;
        }
        // Use hardness check as fallback for other unbreakable blocks
        // -1.0F is typical for unbreakable blocks
        float destroySpeed = state.getDestroySpeed(null, null);
        return destroySpeed < 0.0F;
    }

    /**
     * Overwrites any earlier start tick, so calling it again restarts the charge from zero.
     */
    public static void startCharge(Player player) {
        if (player == null)
            return;
        CompoundTag nbt = player.getPersistentData();
        nbt.putLong(GansuiSorcery.CHARGE_START_TICK_KEY, player.level().getGameTime());
    }

    /**
     * Elapsed ticks are capped at 100. For example, 40 ticks gives progress 0.4 and a ring radius
     * of 3 + 27 * 0.4 = 13.8.
     */
    public static void tickCharge(Player player) {
        if (player == null || !(player.level() instanceof ServerLevel serverLevel))
            return;

        CompoundTag nbt = player.getPersistentData();
        // If the key is absent, getLong yields 0, so the elapsed time is the whole game time and
        // caps at 100.
        long chargeStart = nbt.getLong(GansuiSorcery.CHARGE_START_TICK_KEY);
        long chargeTime = serverLevel.getGameTime() - chargeStart;
        chargeTime = Math.min(chargeTime, MAX_CHARGE_TIME);

        // SE Cost Check (1 SE per tick)
        double sePerTick = 1.0;
        // Creative players skip the cost. Other players pay 1 SE per call, and the change is
        // synced only when the balance covers it.
        if (!player.isCreative()) {
            KagurabachiCraftModVariables.PlayerVariables vars = player
                    .getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
            if (vars.currentSE >= sePerTick) {
                vars.currentSE -= sePerTick;
                vars.syncPlayerVariables(player);
            } else {
                // Running out of SE interrupts charging
                player.getPersistentData().remove(GansuiSorcery.CHARGE_START_TICK_KEY);
                // The start key is removed, so a release after this reads no start tick and lifts
                // nothing.
                return;
            }
        }

        // Visualize preview
        double chargeProgress = (double) chargeTime / MAX_CHARGE_TIME;
        double radius = MIN_RADIUS + (MAX_RADIUS - MIN_RADIUS) * chargeProgress;

        visualizeChargingPlatform(serverLevel, player, radius, chargeTime);
    }

    /**
     * Returns early unless a start tick exists. Otherwise it uses the same elapsed-time formula as
     * tickCharge. For example, 50 ticks gives radius 16.5 and maxBlocks 5000 + 195000 * 0.5 =
     * 102500.
     */
    public static void releasePlatform(Player player) {
        if (player == null || !(player.level() instanceof ServerLevel serverLevel))
            return;
        if (!player.getPersistentData().contains(GansuiSorcery.CHARGE_START_TICK_KEY))
            return;
        PlayerAnimationUtils.playAnimation(player, "fall1", true);
        CompoundTag nbt = player.getPersistentData();
        long chargeStart = nbt.getLong(GansuiSorcery.CHARGE_START_TICK_KEY);
        long chargeTime = serverLevel.getGameTime() - chargeStart;
        chargeTime = Math.min(chargeTime, MAX_CHARGE_TIME);

        double chargeProgress = (double) chargeTime / MAX_CHARGE_TIME;
        double radius = MIN_RADIUS + (MAX_RADIUS - MIN_RADIUS) * chargeProgress;
        int maxBlocks = (int) (MIN_BLOCKS + (MAX_BLOCKS - MIN_BLOCKS) * chargeProgress);

        liftPlatform(player, serverLevel, radius, maxBlocks);

        // The start key is cleared after the data is written, so a second release without a new
        // startCharge returns at the contains check.
        nbt.remove(GansuiSorcery.CHARGE_START_TICK_KEY);
    }

    /**
     * Places (int)(radius * 2) dust points evenly around a circle just above the feet; radius 13.8
     * gives 27 points spaced 2π/27 radians apart.
     */
    private static void visualizeChargingPlatform(ServerLevel level, Player player, double radius, long chargeTime) {
        Vec3 playerPos = player.position();
        BlockPos centerPos = player.blockPosition();

        // Draw circle particles at the radius
        int particlesPerCircle = (int) (radius * 2);
        for (int i = 0; i < particlesPerCircle; i++) {
            double angle = (double) i / particlesPerCircle * Math.PI * 2;
            double x = playerPos.x + Math.cos(angle) * radius;
            double z = playerPos.z + Math.sin(angle) * radius;

            level.sendParticles(new DustParticleOptions(new Vector3f(0.6F, 0.5F, 0.4F), 0.6F),
                    x, playerPos.y + 0.1, z, 1, 0, 0, 0, 0);
        }
    }

    /**
     * Gathers blocks and records them; the chunked data it writes is the only output besides the
     * chat message and effects.
     */
    private static void liftPlatform(Player player, ServerLevel level, double radius, int maxBlocks) {
        BlockPos centerPos = player.blockPosition();
        Vec3 playerPos = player.position();
        int worldMinY = level.getMinBuildHeight();
        int worldMaxY = level.getMaxBuildHeight();

        // 1. Scan base
        Set<BlockPos> platformBase = scanBasePlatform(level, playerPos, radius, centerPos.getY());
        if (platformBase.isEmpty()) {
            player.sendSystemMessage(Component.literal("No platform found!").withStyle(ChatFormatting.RED));
            return;
        }

        // 2. Find entire structure
        Set<BlockPos> allBlocks = floodFillStructure(level, platformBase, maxBlocks);

        // 3. Store ALL blocks in chunks for processing
        ListTag blocksToProcess = new ListTag();
        ListTag blocksToLift = new ListTag();

        int currentChunk = 0;
        int blocksInCurrentChunk = 0;
        CompoundTag nbt = player.getPersistentData();

        int totalBlocksProcessed = 0;
        // The highest Y in the structure bounds the lift. With worldMaxY 320 and a top block at
        // 200, liftHeight = min(150, 319 - 200) = 119; a top block at 319 or above gives 0.
        int structureTopY = worldMinY;
        for (BlockPos blockPos : allBlocks) {
            structureTopY = Math.max(structureTopY, blockPos.getY());
        }
        int liftHeight = Math.max(0, Math.min(LIFT_HEIGHT, worldMaxY - 1 - structureTopY));
        for (BlockPos blockPos : allBlocks) {
            BlockState blockState = level.getBlockState(blockPos);
            // Blocks are read again here, so anything that has become air since the flood fill is
            // left out of both lists and of the count.
            if (!blockState.isAir()) {
                // Calculate new Y position (lift by liftHeight)
                int newY = Math.min(blockPos.getY() + liftHeight, worldMaxY - 1);
                newY = Math.max(newY, worldMinY);

                // Store original position for processing
                CompoundTag blockTag = new CompoundTag();
                blockTag.putInt("x", blockPos.getX());
                blockTag.putInt("y", blockPos.getY());
                blockTag.putInt("z", blockPos.getZ());
                blocksToProcess.add(blockTag);

                // Store position data for lifting
                CompoundTag liftTag = new CompoundTag();
                liftTag.putInt("newX", blockPos.getX());
                liftTag.putInt("newY", newY);
                liftTag.putInt("newZ", blockPos.getZ());
                liftTag.putInt("originalY", blockPos.getY());
                // Save BlockState
                liftTag.put("state", NbtUtils.writeBlockState(blockState));
                blocksToLift.add(liftTag);

                blocksInCurrentChunk++;
                totalBlocksProcessed++;

                // Save chunk when full (NBT_CHUNK_SIZE)
                if (blocksInCurrentChunk >= NBT_CHUNK_SIZE) {
                    nbt.put(GansuiNbtKeys.blocksToProcessChunk(currentChunk), blocksToProcess);
                    nbt.put(GansuiNbtKeys.blocksToLiftChunk(currentChunk), blocksToLift);

                    // Reset for next chunk
                    blocksToProcess = new ListTag();
                    blocksToLift = new ListTag();
                    currentChunk++;
                    blocksInCurrentChunk = 0;
                }
            }
        }

        // Save final partial chunk if needed
        if (blocksInCurrentChunk > 0) {
            nbt.put(GansuiNbtKeys.blocksToProcessChunk(currentChunk), blocksToProcess);
            nbt.put(GansuiNbtKeys.blocksToLiftChunk(currentChunk), blocksToLift);
            currentChunk++;
        }

        // Store metadata
        nbt.putInt(GansuiNbtKeys.TOTAL_CHUNKS, currentChunk);
        nbt.putInt(GansuiNbtKeys.CURRENT_CHUNK, 0);
        nbt.putInt(GansuiNbtKeys.PROCESS_PHASE, 1);
        nbt.putInt(GansuiNbtKeys.PROCESS_OFFSET, 0);
        nbt.putInt(GansuiNbtKeys.LIFT_HEIGHT, liftHeight);

        player.sendSystemMessage(Component.literal(
                "§8Starting chunked teleportation of " + totalBlocksProcessed + " blocks in " + currentChunk
                        + " chunks"));

        // 4. Store entities info (no immediate teleport)
        AABB cylinderBox = new AABB(
                playerPos.x - radius, playerPos.y, playerPos.z - radius,
                playerPos.x + radius, playerPos.y + 10, playerPos.z + radius);

        List<Entity> entities = level.getEntities(null, cylinderBox);
        ListTag entitiesToTeleport = new ListTag();

        // Each entry holds only a UUID and the current position; nobody is teleported here.
        for (Entity entity : entities) {
            CompoundTag entityData = new CompoundTag();
            entityData.putUUID("uuid", entity.getUUID());
            entityData.putDouble("x", entity.getX());
            entityData.putDouble("y", entity.getY());
            entityData.putDouble("z", entity.getZ());
            entitiesToTeleport.add(entityData);
        }

        nbt.put(GansuiNbtKeys.ENTITIES_TO_TELEPORT, entitiesToTeleport);

        // Store platform info for finalization
        nbt.putBoolean(GansuiNbtKeys.PLATFORM_PROCESSING, true);
        nbt.putDouble(GansuiNbtKeys.PLATFORM_RADIUS, radius);
        nbt.putDouble(GansuiNbtKeys.PLATFORM_CENTER_X, playerPos.x);
        nbt.putDouble(GansuiNbtKeys.PLATFORM_CENTER_Y, playerPos.y);
        nbt.putDouble(GansuiNbtKeys.PLATFORM_CENTER_Z, playerPos.z);

        level.playSound(null, centerPos, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 0.8f, 0.8f);
        // Ten explosion particles appear 75 blocks above the centre, spread horizontally by half
        // the radius.
        level.sendParticles(ParticleTypes.EXPLOSION, playerPos.x, playerPos.y + 75, playerPos.z, 10, radius * 0.5, 5,
                radius * 0.5, 0.1);
    }

    /**
     * Walks every column whose centre (x + 0.5, z + 0.5) lies within the radius. With the centre
     * at (0.5, 0.5) and radius 3, column (3, 0) is at distance 3 and is kept, while column (3, 1)
     * is at distance √10 ≈ 3.16 and is skipped. Each column takes its own random depth.
     */
    private static Set<BlockPos> scanBasePlatform(ServerLevel level, Vec3 centerPos, double radius, int startY) {
        Set<BlockPos> platformBlocks = new HashSet<>();

        for (int x = (int) (centerPos.x - radius); x <= centerPos.x + radius; x++) {
            for (int z = (int) (centerPos.z - radius); z <= centerPos.z + radius; z++) {
                double distFromCenter = Math.sqrt(Math.pow(x + 0.5 - centerPos.x, 2) + Math.pow(z + 0.5 - centerPos.z, 2));
                if (distFromCenter > radius)
                    continue;

                // Randomize depth per column
                int depth = level.getRandom().nextInt(DEPTH_MAX) + 1;
                for (int y = startY; y > startY - depth; y--) {
                    BlockPos blockPos = new BlockPos(x, y, z);
                    BlockState blockState = level.getBlockState(blockPos);
                    if (!blockState.isAir() && !isUnbreakable(blockState)) {
                        platformBlocks.add(blockPos);
                    }
                }
            }
        }
        return platformBlocks;
    }

    /**
     * Breadth-first growth over 17 neighbours: dx and dz each run from -1 to 1, dy is 0 or 1, and
     * the zero offset is excluded. It therefore never grows downward. The size cap is checked once
     * per dequeued block, so the result can overshoot maxBlocks by up to 17.
     */
    private static Set<BlockPos> floodFillStructure(ServerLevel level, Set<BlockPos> startBlocks, int maxBlocks) {
        Set<BlockPos> allBlocks = new HashSet<>(startBlocks);
        Queue<BlockPos> queue = new LinkedList<>(startBlocks);
        int iterations = 0;

        while (!queue.isEmpty() && allBlocks.size() < maxBlocks) {
            BlockPos current = queue.poll();
            iterations++;

            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = 0; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0)
                            continue;

                        BlockPos neighbor = current.offset(dx, dy, dz);
                        if (!allBlocks.contains(neighbor)) {
                            BlockState state = level.getBlockState(neighbor);
                            if (!state.isAir() && !isUnbreakable(state)) {
                                allBlocks.add(neighbor);
                                queue.add(neighbor);
                            }
                        }
                    }
                }
            }
        }

        if (allBlocks.size() >= maxBlocks) {
            // Max blocks cap reached
        }

        return allBlocks;
    }
}
