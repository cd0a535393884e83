package net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Earth Pillar
 * 
 * Mechanics:
 * - Collect the first 30 blocks found in the nearby area (radius search)
 * - Start building wall 3 blocks away from player in look direction
 * - Wall: 5 wide × 6 tall
 * 
 * Uses persistent NBT to track wall state across ticks.
 */
public class ExecuteGansuiSecondaryProcedure {

    private static final int SCAN_RADIUS = 8;
    private static final int WALL_WIDTH = 5;
    private static final int WALL_HEIGHT = 6;
    private static final int WALL_DISTANCE = 3;
    private static final TagKey<Block> GANSUI_TAG = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("minecraft", "mineable/pickaxe"));

    /**
     * Execute Earth Pillar: collect 30 blocks and set up wall building.
     * This initializes the wall state in NBT; the building itself happens elsewhere.
     */
    public static void execute(Player player) {
        if (!(player != null && player.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Trigger earth pillar animation
        PlayerAnimationUtils.playAnimation(player, "gansui_earth_pillar", true);

        // Collect blocks from nearby
        List<BlockPos> availableBlocks = findManipulatableBlocks(serverLevel, player, SCAN_RADIUS);
        // An empty scan refunds and clears the cooldown, in the same way as the under-30 case
        // below.
        if (availableBlocks.isEmpty()) {
            KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
            // Refund cost
            vars.currentSE += 250.0;
            vars.syncPlayerVariables(player);
            // Clear cooldown so player can recast immediately (failed cast detected)
            player.getPersistentData().remove(GansuiSorcery.SECONDARY_COOLDOWN_KEY);
            return;
        }

        // 30 matches the 5 x 6 wall, so anything less aborts with a refund.
        if (availableBlocks.size() < 30) {
            // Refund cost
            KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
            vars.currentSE += 250.0;
            vars.syncPlayerVariables(player);
            // Clear cooldown so player can recast immediately (failed cast detected)
            player.getPersistentData().remove(GansuiSorcery.SECONDARY_COOLDOWN_KEY);
            return;
        }

        // Calculate wall position: 3 blocks in look direction from player
        Vec3 playerPos = player.position();
        Vec3 playerDir = player.getLookAngle();
        // Offset from the feet position, so the wall centre sits at foot height along the full 3D
        // look vector.
        Vec3 wallCenter = playerPos.add(playerDir.scale(WALL_DISTANCE));

        // Store wall state in persistent NBT
        CompoundTag nbt = player.getPersistentData();
        nbt.putBoolean(GansuiNbtKeys.WALL_BUILDING, true);
        nbt.putInt(GansuiNbtKeys.WALL_PROGRESS, 0);
        nbt.putDouble(GansuiNbtKeys.WALL_CENTER_X, wallCenter.x);
        nbt.putDouble(GansuiNbtKeys.WALL_CENTER_Y, wallCenter.y);
        nbt.putDouble(GansuiNbtKeys.WALL_CENTER_Z, wallCenter.z);
        // Yaw is saved so later ticks can orient the wall as it was when cast, even after the
        // player turns.
        nbt.putDouble(GansuiNbtKeys.WALL_YAW, player.getYRot());

        // Store 30 selected block positions (source blocks)
        ListTag sourceBlocksList = new ListTag();
        // Takes the first 30 in scan order (x, then y, then z from the lowest corner), not a
        // random pick; only positions are stored, and states are read later.
        for (int i = 0; i < 30 && i < availableBlocks.size(); i++) {
            BlockPos pos = availableBlocks.get(i);
            CompoundTag blockTag = new CompoundTag();
            blockTag.putInt("x", pos.getX());
            blockTag.putInt("y", pos.getY());
            blockTag.putInt("z", pos.getZ());
            sourceBlocksList.add(blockTag);
        }
        nbt.put(GansuiNbtKeys.WALL_SOURCE_BLOCKS, sourceBlocksList);
        // The start time and progress reset on each cast, overwriting any wall still being built.
        nbt.putLong(GansuiNbtKeys.WALL_START_TIME, serverLevel.getGameTime());
    }

    /**
     * Find manipulatable blocks (has mineable/pickaxe tag) within radius.
     */
    private static List<net.minecraft.core.BlockPos> findManipulatableBlocks(ServerLevel level, Player player, int radius) {
        List<net.minecraft.core.BlockPos> blocks = new ArrayList<>();
        net.minecraft.core.BlockPos playerPos = player.blockPosition();

        int totalChecked = 0;
        int solidBlocks = 0;
        int matchedBlocks = 0;

        // A radius of 8 scans a 17 x 17 x 17 cube, which is 4,913 reads.
        for (int x = playerPos.getX() - radius; x <= playerPos.getX() + radius; x++) {
            for (int y = playerPos.getY() - radius; y <= playerPos.getY() + radius; y++) {
                for (int z = playerPos.getZ() - radius; z <= playerPos.getZ() + radius; z++) {
                    net.minecraft.core.BlockPos pos = new net.minecraft.core.BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    totalChecked++;

                    if (!state.isAir()) {
                        solidBlocks++;
                        boolean hasTag = state.is(GANSUI_TAG);
                        if (hasTag) {
                            matchedBlocks++;
                            blocks.add(pos);
                        }
                    }
                }
            }
        }

        return blocks;
    }
}
