/*
 * Temporarily replaces blocks in the client's level with chosen block states and puts the real
 * blocks back later. createFakeBlocks records each position's real state and an expiry time in
 * wall-clock milliseconds. tick restores the positions whose time has passed, and clearAll
 * restores every remembered block at once. The two maps are keyed by the same positions.
 */
package net.mcreator.kagurabachicraft.client.illusion;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class FakeBlockManager {
    private final Map<BlockPos, BlockState> originalBlocks = new HashMap<>();
    private final Map<BlockPos, Long> fakeBlockEndTimes = new HashMap<>();

    public void createFakeBlocks(CompoundTag data) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        // Type 10 is the compound tag id. A missing or mismatched list reads as empty, so nothing
        // is changed.
        ListTag blockList = data.getList("blocks", 10);
        long currentTime = System.currentTimeMillis();

        for (int i = 0; i < blockList.size(); i++) {
            CompoundTag blockData = blockList.getCompound(i);
            BlockPos pos = new BlockPos(blockData.getInt("x"), blockData.getInt("y"), blockData.getInt("z"));
            String blockName = blockData.getString("block");
            int duration = blockData.getInt("duration");

            BlockState original = mc.level.getBlockState(pos);
            // Keep the real block if this position is already faked
            originalBlocks.putIfAbsent(pos, original);

            // Any block name not listed falls back to stone.
            BlockState fakeBlock = switch (blockName) {
                case "minecraft:stone" -> Blocks.STONE.defaultBlockState();
                case "minecraft:cobblestone" -> Blocks.COBBLESTONE.defaultBlockState();
                case "minecraft:stone_bricks" -> Blocks.STONE_BRICKS.defaultBlockState();
                case "minecraft:obsidian" -> Blocks.OBSIDIAN.defaultBlockState();
                case "minecraft:lava" -> Blocks.LAVA.defaultBlockState();
                case "minecraft:air" -> Blocks.AIR.defaultBlockState();
                case "minecraft:magma_block" -> Blocks.MAGMA_BLOCK.defaultBlockState();
                case "minecraft:soul_sand" -> Blocks.SOUL_SAND.defaultBlockState();
                default -> Blocks.STONE.defaultBlockState();
            };

            // Flag 3 combines the neighbour-update flag (1) and the send-to-client flag (2).
            mc.level.setBlock(pos, fakeBlock, 3);
            // Re-faking a position replaces its end time, so a newer duration can extend or
            // shorten the illusion, while the saved original stays unchanged.
            fakeBlockEndTimes.put(pos, currentTime + (duration * 50L));
        }
    }

    public void tick() {
        long currentTime = System.currentTimeMillis();
        Minecraft mc = Minecraft.getInstance();
        // Expired entries are removed during the iteration itself. The block is only restored if
        // its original is known and a level exists.
        fakeBlockEndTimes.entrySet().removeIf(entry -> {
            if (currentTime > entry.getValue()) {
                BlockPos pos = entry.getKey();
                if (originalBlocks.containsKey(pos) && mc.level != null) {
                    mc.level.setBlock(pos, originalBlocks.get(pos), 3);
                    originalBlocks.remove(pos);
                }
                return true;
            }
            return false;
        });
    }

    /**
     * Restores every remembered block regardless of its expiry time. With no level loaded, the
     * originals are dropped without being restored.
     */
    public void clearAll() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            for (Map.Entry<BlockPos, BlockState> entry : originalBlocks.entrySet()) {
                mc.level.setBlock(entry.getKey(), entry.getValue(), 3);
            }
        }
        originalBlocks.clear();
        fakeBlockEndTimes.clear();
    }
}
