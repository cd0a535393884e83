/*
 * Returns a lifted platform's blocks to the ground and runs a batched falling-block drop, both
 * driven by keys in the player's persistent data. On each server tick, tick first serves a pending
 * drop queue, one batch per call, and skips the platform timer while that queue exists. Otherwise
 * it drops an active platform once its start time is more than the duration in the past. A manual
 * request takes the same instant drop path. Both drop paths end by setting a special cooldown and
 * removing the platform keys, so a later tick finds nothing left to do.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class GansuiPlatformManager {

    private static final long PLATFORM_DURATION_TICKS = 1800; // 1.5 minutes
    /**
     * Added to the game time at the moment a drop finishes; e.g. a drop at time 5000 stores a
     * cooldown end of 7400.
     */
    private static final long COOLDOWN_AFTER_DROP_TICKS = 2400; // 2 min
    /**
     * Upper bound on queue entries turned into falling blocks in one call; a queue of 2500 entries
     * takes three ticks (1000, 1000, then 500).
     */
    private static final int FALLING_BLOCKS_PER_TICK = 1000;

    public static void tick(Player player) {
        // Null players and client-side players are ignored, so every state change happens on the
        // server level.
        if (player == null || !(player.level() instanceof ServerLevel level)) return;

        CompoundTag tag = player.getPersistentData();

        // Handle block drop queue
        if (tag.contains(GansuiNbtKeys.BLOCKS_TO_DROP_QUEUE, 9)) {
            processDropQueue(player, level, tag);
            return;
        }

        // Check if platform is active
        if (!tag.getBoolean(GansuiSorcery.PLATFORM_ACTIVE_KEY)) return;

        long startTime = tag.getLong(GansuiNbtKeys.PLATFORM_START_TIME);
        long currentTime = level.getGameTime();
        long elapsed = currentTime - startTime;

        // Auto-drop after duration
        if (elapsed > PLATFORM_DURATION_TICKS) {
            startPlatformDrop(player, level, tag);
        }
    }

    /**
     * Manual drop
     */
    public static void handleManualDrop(Player player) {
        if (player == null || !(player.level() instanceof ServerLevel level)) return;

        CompoundTag tag = player.getPersistentData();
        // The flag is cleared by the drop itself, so repeated requests after a drop do nothing.
        if (!tag.getBoolean(GansuiSorcery.PLATFORM_ACTIVE_KEY)) return;

        startPlatformDrop(player, level, tag);
    }

    private static void startPlatformDrop(Player player, ServerLevel level, CompoundTag tag) {
        // Type 10 selects compound entries; an absent or differently typed key yields an empty
        // list, so zero blocks move but the cooldown and message still follow.
        ListTag blocks = tag.getList(GansuiNbtKeys.PLATFORM_BLOCKS, 10);
        double originalY = tag.getDouble(GansuiNbtKeys.PLATFORM_CENTER_Y);

        int teleported = instantTeleportBlocks(level, blocks, originalY);

        // The queue and offset keys are cleared along with the flag, so tick will not also run a
        // batched drop for the same platform.
        tag.putBoolean(GansuiSorcery.PLATFORM_ACTIVE_KEY, false);
        tag.remove(GansuiNbtKeys.BLOCKS_TO_DROP_QUEUE);
        tag.remove(GansuiNbtKeys.DROP_OFFSET);
        tag.remove(GansuiNbtKeys.DROP_START_TIME);

        // The center is read before the center keys are removed further down; reversing that order
        // would place the sound and smoke at 0, 0, 0.
        Vec3 center = new Vec3(
                tag.getDouble(GansuiNbtKeys.PLATFORM_CENTER_X),
                tag.getDouble(GansuiNbtKeys.PLATFORM_CENTER_Y),
                tag.getDouble(GansuiNbtKeys.PLATFORM_CENTER_Z)
        );

        // A null player argument sends the explosion sound to everyone nearby, the owner included.
        level.playSound(null, BlockPos.containing(center),
                SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 0.8F, 1.2F);

        // Twenty smoke particles spread 50 blocks horizontally and 10 vertically around a point 75
        // blocks above the stored center height.
        level.sendParticles(ParticleTypes.SMOKE,
                center.x, center.y + 75, center.z,
                20, 50, 10, 50, 0.1);

        long cooldownUntil = level.getGameTime() + COOLDOWN_AFTER_DROP_TICKS;
        tag.putLong(GansuiNbtKeys.SPECIAL_COOLDOWN, cooldownUntil);

        tag.remove(GansuiNbtKeys.PLATFORM_START_TIME);
        tag.remove(GansuiNbtKeys.PLATFORM_RADIUS);
        tag.remove(GansuiNbtKeys.PLATFORM_CENTER_X);
        tag.remove(GansuiNbtKeys.PLATFORM_CENTER_Y);
        tag.remove(GansuiNbtKeys.PLATFORM_CENTER_Z);
        tag.remove(GansuiNbtKeys.PLATFORM_BLOCKS);

        player.sendSystemMessage(Component.literal("§8Platform dropped: " + teleported + " blocks returned to ground"));
    }

    /**
     * Teleport każdego bloku z powrotem na jego zapisaną oryginalną wysokość.
     * Bloki w swoich oryginalnych X i Z. Zwraca liczbę przeniesionych bloków.
     */
    private static int instantTeleportBlocks(ServerLevel level, ListTag blocks, double originalY) {
        // Each entry needs integer newX, newY and newZ values for the lifted spot, plus originalY.
        // Missing keys read as 0.
        int teleported = 0;
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag blockTag = blocks.getCompound(i);

            int x = blockTag.getInt("newX");
            int y = blockTag.getInt("newY");
            int z = blockTag.getInt("newZ");
            int originalBlockY = blockTag.getInt("originalY");

            BlockState state = Blocks.STONE.defaultBlockState();
            // An unreadable state skips the entry entirely, leaving its lifted block in place and
            // leaving it out of the count.
            try {
                state = NbtUtils.readBlockState(level.holderLookup(net.minecraft.core.registries.Registries.BLOCK),
                        blockTag.getCompound("state"));
            } catch (Exception e) {
                continue; // Skip invalid blocks
            }

            // Usuń z latającej pozycji, postaw w oryginalnej
            BlockPos liftedPos = new BlockPos(x, y, z);
            BlockPos originalPos = new BlockPos(x, originalBlockY, z);

            // Clearing the lifted spot comes before placing, so an entry whose lifted and original
            // heights match ends up holding the block, not air. Flag 3 notifies neighbours and
            // sends the change to clients.
            level.setBlock(liftedPos, Blocks.AIR.defaultBlockState(), 3);
            level.setBlock(originalPos, state, 3);
            teleported++;
        }
        return teleported;
    }

    private static void processDropQueue(Player player, ServerLevel level, CompoundTag tag) {
        ListTag queue = tag.getList(GansuiNbtKeys.BLOCKS_TO_DROP_QUEUE, 10);
        // A missing offset reads as 0, so the first batch starts at the head of the queue.
        int offset = tag.getInt(GansuiNbtKeys.DROP_OFFSET);
        double radius = tag.getDouble(GansuiNbtKeys.PLATFORM_RADIUS);

        // Example: offset 2000 with 2500 entries gives an end index of 2500, which makes this the
        // final batch.
        int endIdx = Math.min(offset + FALLING_BLOCKS_PER_TICK, queue.size());
        int spawned = 0;

        for (int i = offset; i < endIdx; i++) {
            CompoundTag blockTag = queue.getCompound(i);

            int x = blockTag.getInt("x");
            int y = blockTag.getInt("y");
            int z = blockTag.getInt("z");

            BlockState state = Blocks.STONE.defaultBlockState();
            try {
                state = NbtUtils.readBlockState(level.holderLookup(net.minecraft.core.registries.Registries.BLOCK),
                        blockTag.getCompound("state"));
            } catch (Exception e) {}

            BlockPos pos = new BlockPos(x, y, z);
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);

            FallingBlockEntity fallingBlock = FallingBlockEntity.fall(level, pos, state);
            // The entity may drop as an item if it cannot land, and it deals fall damage of 5 per
            // block fallen, capped at 20.
            fallingBlock.dropItem = true;
            fallingBlock.setHurtsEntities(5.0f, 20);

            spawned++;
        }

        // check if drop finished
        if (endIdx >= queue.size()){
            Vec3 center = new Vec3(
                    tag.getDouble(GansuiNbtKeys.PLATFORM_CENTER_X),
                    tag.getDouble(GansuiNbtKeys.PLATFORM_CENTER_Y),
                    tag.getDouble(GansuiNbtKeys.PLATFORM_CENTER_Z)
            );

            level.sendParticles(ParticleTypes.SMOKE,
                    center.x, center.y + 75, center.z,
                    20, radius * 0.5, 10, radius * 0.5, 0.1);

            long cooldownUntil = level.getGameTime() + COOLDOWN_AFTER_DROP_TICKS;
            tag.putLong(GansuiNbtKeys.SPECIAL_COOLDOWN, cooldownUntil);

            tag.remove(GansuiNbtKeys.BLOCKS_TO_DROP_QUEUE);
            tag.remove(GansuiNbtKeys.DROP_OFFSET);
            tag.remove(GansuiNbtKeys.DROP_START_TIME);
            tag.remove(GansuiNbtKeys.PLATFORM_START_TIME);
            tag.remove(GansuiNbtKeys.PLATFORM_RADIUS);
            tag.remove(GansuiNbtKeys.PLATFORM_CENTER_X);
            tag.remove(GansuiNbtKeys.PLATFORM_CENTER_Y);
            tag.remove(GansuiNbtKeys.PLATFORM_CENTER_Z);
            tag.remove(GansuiNbtKeys.PLATFORM_BLOCKS);
        } else {
            // Otherwise only the offset advances, and the next tick resumes from it.
            tag.putInt(GansuiNbtKeys.DROP_OFFSET, endIdx);
        }
    }
}
