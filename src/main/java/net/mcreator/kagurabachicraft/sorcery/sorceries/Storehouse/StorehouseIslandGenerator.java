/*
 * Builds a floating end-stone island around a center point in a server level, placing blocks only
 * where there is air or void air so existing blocks stay. generateIsland seeds one Random and
 * passes it through three steps in a fixed order: a domed base hanging below the center, several
 * small brick platforms above it, and a brick disk at the center height. The number and order of
 * random draws never depends on what is already in the world, so the same seed always yields the
 * same layout. ensureIslandGenerated runs the build only while the center block is still empty.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Storehouse;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class StorehouseIslandGenerator {

    /**
     * Создает поверхность необъятной пустоты
     */
    public static void generateIsland(ServerLevel level, BlockPos center, long seed) {
        if (level == null || center == null) return;

        Random random = new Random(seed);
        // baseSize is the radius of the base square in blocks, and height is its greatest depth
        // below the center. With 32 and 16 the base spans up to 65 blocks across and about 17
        // blocks deep.
        int baseSize = 32;
        int height = 16;

        // Создаем базовую платформу
        generateBasePlatform(level, center, baseSize, height, random);

        // Создаем парящие вокселы
        generateVoxelSurfaces(level, center, baseSize, height, random);

        // Создаем центральную платформу для спавна игрока
        generateSpawnPlatform(level, center);
    }

    private static void generateBasePlatform(ServerLevel level, BlockPos center, int size, int height, Random random) {
        // Базовый блок поверхности
        BlockState baseBlock = Blocks.END_STONE.defaultBlockState();

        for (int x = -size; x <= size; x++) {
            for (int z = -size; z <= size; z++) {
                // The depth falls off linearly with distance, plus a small wobble. At x=16, z=0
                // the distance is 16 and normalizedDistance is 0.5, so heightFactor is 0.5 ± 0.1
                // and blockHeight is about 8, filling from the center level down to 8 below. Near
                // the rim the factor reaches zero or less and the column is skipped, which rounds
                // the square into a disk.
                double distance = Math.sqrt(x * x + z * z);
                double normalizedDistance = distance / size;

                // Создаем слегка неровную поверхность
                double noise = (random.nextDouble() - 0.5) * 0.2;
                double heightFactor = 1.0 - normalizedDistance + noise;

                if (heightFactor > 0) {
                    int blockHeight = (int) (height * heightFactor);
                    for (int y = 0; y <= blockHeight; y++) {
                        // Offsets use -y, so the base grows downward from the center level rather
                        // than rising above it.
                        BlockPos pos = center.offset(x, -y, z);

                        // Создаем только там, где воздух или void_air
                        if (level.getBlockState(pos).isAir() ||
                                level.getBlockState(pos).is(Blocks.VOID_AIR)) {
                            // Flag 3 notifies neighbours and also sends the change to clients.
                            level.setBlock(pos, baseBlock, 3);
                        }
                    }
                }
            }
        }
    }

    private static void generateVoxelSurfaces(ServerLevel level, BlockPos center, int size, int height, Random random) {
        // Makes 5 to 9 platforms. Each sits 2 to 13 blocks above the center (nextInt(height - 4)
        // is nextInt(12)), has a radius of 3 to 7, and is offset -32 to 31 on each horizontal
        // axis.
        int numPlatforms = 5 + random.nextInt(5);

        // Генерируем несколько парящих платформ
        for (int i = 0; i < numPlatforms; i++) {
            int platformY = center.getY() + 2 + random.nextInt(height - 4);
            int platformSize = 3 + random.nextInt(5);

            int platformX = center.getX() + random.nextInt(size * 2) - size;
            int platformZ = center.getZ() + random.nextInt(size * 2) - size;

            BlockPos platformCenter = new BlockPos(platformX, platformY, platformZ);

            // Создаем вокселную платформу
            generateVoxelPlatform(level, platformCenter, platformSize, random);
        }
    }

    private static void generateVoxelPlatform(ServerLevel level, BlockPos center, int size, Random random) {
        BlockState platformBlock = Blocks.END_STONE_BRICKS.defaultBlockState();

        for (int x = -size; x <= size; x++) {
            for (int z = -size; z <= size; z++) {
                double distance = Math.sqrt(x * x + z * z);

                if (distance <= size) {
                    // Случайное заполнение для вокселного эффекта
                    boolean shouldPlace = random.nextDouble() > (distance / size) * 0.3;

                    if (shouldPlace) {
                        BlockPos pos = center.offset(x, 0, z);

                        // Устанавливаем блок только если это воздух или void_air
                        if (level.getBlockState(pos).isAir() ||
                                level.getBlockState(pos).is(Blocks.VOID_AIR)) {
                            level.setBlock(pos, platformBlock, 3);
                        }

                        // Случайно добавляем блок выше для объема
                        if (random.nextDouble() < 0.1) {
                            BlockPos abovePos = pos.above();
                            if (level.getBlockState(abovePos).isAir() ||
                                    level.getBlockState(abovePos).is(Blocks.VOID_AIR)) {
                                level.setBlock(abovePos, platformBlock, 3);
                            }
                        }
                    }
                }
            }
        }
    }

    private static void generateSpawnPlatform(ServerLevel level, BlockPos center) {
        BlockState spawnBlock = Blocks.END_STONE_BRICKS.defaultBlockState();
        // A flat brick disk of radius 5 at the center's own height. Like the other steps, it fills
        // only empty positions, so any block already at that level is kept.
        int platformSize = 5;

        for (int x = -platformSize; x <= platformSize; x++) {
            for (int z = -platformSize; z <= platformSize; z++) {
                double distance = Math.sqrt(x * x + z * z);

                if (distance <= platformSize) {
                    BlockPos pos = center.offset(x, 0, z);

                    // Устанавливаем блок только если это воздух или void_air
                    if (level.getBlockState(pos).isAir() ||
                            level.getBlockState(pos).is(Blocks.VOID_AIR)) {
                        level.setBlock(pos, spawnBlock, 3);
                    }
                }
            }
        }
    }

    /**
     * Генерирует остров, если в его центре воздух или void_air
     */
    public static void ensureIslandGenerated(ServerLevel level, BlockPos islandPos, long seed) {
        // A generated island always has a solid center, because the base step fills it
        // (heightFactor there is at least 0.9). Later calls with the same position therefore do
        // nothing, and any non-empty center skips the build.
        BlockPos checkPos = islandPos;

        if (level.getBlockState(checkPos).isAir() ||
                level.getBlockState(checkPos).is(Blocks.VOID_AIR)) {
            generateIsland(level, islandPos, seed);
        }
    }
}
