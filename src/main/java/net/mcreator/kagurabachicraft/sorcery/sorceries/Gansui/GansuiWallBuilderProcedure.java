/*
 * Raises a stone wall for a player one block per server tick, driven entirely by state in the
 * player's persistent NBT. While WALL_BUILDING is set, tick moves the next stored source block
 * into a 5-wide, 6-high grid laid out around a stored center and yaw. After more than 200 ticks
 * from WALL_START_TIME, despawnWall sets every grid position to air and removes the wall keys.
 * Placement and removal must compute positions identically, including the seeded jitter.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Gansui;

import net.mcreator.kagurabachicraft.util.FloorProtectionRules;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import java.util.Random;

public class GansuiWallBuilderProcedure {

  private static final int WALL_WIDTH = 5;
  private static final int WALL_HEIGHT = 6;
  /**
   * 200 ticks is 10 s at 20 ticks per second.
   */
  private static final long WALL_DURATION_TICKS = 200L;

  public static void tick(Player player) {
    if (player == null || !(player.level() instanceof ServerLevel serverLevel)) {
      return;
    }

    CompoundTag nbt = player.getPersistentData();
    // A missing key reads as false, so players with no wall return here.
    if (!nbt.getBoolean(GansuiNbtKeys.WALL_BUILDING)) {
      return;
    }

    int progress = nbt.getInt(GansuiNbtKeys.WALL_PROGRESS);
    long startTime = nbt.getLong(GansuiNbtKeys.WALL_START_TIME);
    long currentTime = serverLevel.getGameTime();

    // The check is strictly greater than: with a start of 1000, the wall is cleared at game time
    // 1201.
    if (currentTime - startTime > WALL_DURATION_TICKS) {
      despawnWall(player, serverLevel, nbt);
      nbt.putBoolean(GansuiNbtKeys.WALL_BUILDING, false);
      return;
    }

    // 5 × 6 gives 30 blocks, so the wall is complete after 30 ticks and then stands idle until
    // expiry.
    int totalBlocks = WALL_WIDTH * WALL_HEIGHT;
    if (progress < totalBlocks) {
      placeWallBlock(serverLevel, player, nbt, progress);
      // Progress advances even when placeWallBlock bails out for a missing source entry, so that
      // slot is skipped rather than retried.
      nbt.putInt(GansuiNbtKeys.WALL_PROGRESS, progress + 1);
    }
  }

  private static void placeWallBlock(ServerLevel level, Player player, CompoundTag nbt, int blockIndex) {
    Vec3 wallCenter = new Vec3(
        nbt.getDouble(GansuiNbtKeys.WALL_CENTER_X),
        nbt.getDouble(GansuiNbtKeys.WALL_CENTER_Y),
        nbt.getDouble(GansuiNbtKeys.WALL_CENTER_Z));

    // Slots fill row by row from the bottom; for example, index 7 gives row 1, col 2.
    int row = blockIndex / WALL_WIDTH;
    int col = blockIndex % WALL_WIDTH;

    double yaw = nbt.getDouble(GansuiNbtKeys.WALL_YAW);
    double yawRad = Math.toRadians(yaw);
    // With yaw 0, rightVec is (1, 0, 0) and forwardVec is (0, 0, 1).
    Vec3 rightVec = new Vec3(-Math.sin(yawRad - Math.PI / 2), 0, Math.cos(yawRad - Math.PI / 2));
    Vec3 forwardVec = new Vec3(-Math.sin(yawRad), 0, Math.cos(yawRad));

    // Columns 0–4 give offsets −2.5, −1.5, −0.5, 0.5 and 1.5 along rightVec.
    double horizontalOffset = col - WALL_WIDTH / 2.0;
    double verticalOffset = row;
    // The seed is start time plus index, so despawnWall regenerates the same jitter in [−0.2, 0.2)
    // for each slot.
    double randomVariation = (new Random(nbt.getLong(GansuiNbtKeys.WALL_START_TIME) + blockIndex).nextDouble() * 0.4) - 0.2;

    // Outer columns sit higher: col 0 gets 2.5 / 2.5 × 0.5 = 0.5, while col 2 gets 0.1.
    double distanceFromCenter = Math.abs(horizontalOffset) / (WALL_WIDTH / 2.0);
    double edgeBoost = distanceFromCenter * 0.5;

    Vec3 blockOffset = rightVec.scale(horizontalOffset)
        .add(0, verticalOffset + randomVariation + edgeBoost, 0)
        .add(forwardVec.scale(0.5));

    // Math.round rounds halves up, so 2.5 becomes 3 and −2.5 becomes −2.
    BlockPos wallBlockPos = new BlockPos(
        (int) Math.round(wallCenter.x + blockOffset.x),
        (int) Math.round(wallCenter.y + blockOffset.y),
        (int) Math.round(wallCenter.z + blockOffset.z));

    // 10 is the compound tag type; entries of any other type produce an empty list.
    var sourceBlocks = nbt.getList(GansuiNbtKeys.WALL_SOURCE_BLOCKS, 10);
    if (blockIndex >= sourceBlocks.size()) {
      return;
    }

    var sourceTag = sourceBlocks.getCompound(blockIndex);
    BlockPos sourcePos = new BlockPos(sourceTag.getInt("x"), sourceTag.getInt("y"), sourceTag.getInt("z"));
    // The state is read before the source is cleared, so the wall copies the original block.
    BlockState sourceState = level.getBlockState(sourcePos);
    // The source is removed only when the protection rule does not guard it; the wall block is
    // placed either way.
    if (!FloorProtectionRules.shouldProtectDestruction(level, player, sourcePos, 1,
        2)) {
      // Flag 3 updates neighbours and sends the change to clients.
      level.setBlock(sourcePos, Blocks.AIR.defaultBlockState(), 3);
    }

    level.setBlock(wallBlockPos, sourceState, 3);

    level.playSound(null, wallBlockPos, SoundEvents.STONE_PLACE, SoundSource.PLAYERS, 0.7f, 1.0f);

    level.sendParticles(
        new BlockParticleOption(ParticleTypes.BLOCK, sourceState),
        wallBlockPos.getX() + 0.5,
        wallBlockPos.getY() + 0.5,
        wallBlockPos.getZ() + 0.5,
        5,
        0.2, 0.2, 0.2,
        0.1);
  }

  /**
   * Clears every slot position with the same jitter and edge boost as placement, then deletes the wall keys so tick
   * stops at the next WALL_BUILDING check.
   */
  private static void despawnWall(Player player, ServerLevel level, CompoundTag nbt) {
    Vec3 wallCenter = new Vec3(
        nbt.getDouble(GansuiNbtKeys.WALL_CENTER_X),
        nbt.getDouble(GansuiNbtKeys.WALL_CENTER_Y),
        nbt.getDouble(GansuiNbtKeys.WALL_CENTER_Z));

    double yaw = nbt.getDouble(GansuiNbtKeys.WALL_YAW);
    double yawRad = Math.toRadians(yaw);
    Vec3 rightVec = new Vec3(-Math.sin(yawRad - Math.PI / 2), 0, Math.cos(yawRad - Math.PI / 2));
    Vec3 forwardVec = new Vec3(-Math.sin(yawRad), 0, Math.cos(yawRad));

    for (int row = 0; row < WALL_HEIGHT; row++) {
      for (int col = 0; col < WALL_WIDTH; col++) {
        double horizontalOffset = col - WALL_WIDTH / 2.0;
        double verticalOffset = row;
        // row × WALL_WIDTH + col equals the placement blockIndex, keeping the seeds aligned.
        double randomVariation = (new Random(nbt.getLong(GansuiNbtKeys.WALL_START_TIME) + row * WALL_WIDTH + col).nextDouble() * 0.4) - 0.2;
        double edgeBoost = Math.abs(horizontalOffset) / (WALL_WIDTH / 2.0) * 0.5;

        Vec3 blockOffset = rightVec.scale(horizontalOffset)
            .add(0, verticalOffset + randomVariation + edgeBoost, 0)
            .add(forwardVec.scale(0.5));

        BlockPos wallBlockPos = new BlockPos(
            (int) Math.round(wallCenter.x + blockOffset.x),
            (int) Math.round(wallCenter.y + blockOffset.y),
            (int) Math.round(wallCenter.z + blockOffset.z));

        // Every one of the 30 slots is cleared even if fewer were placed, so whatever occupies
        // those positions becomes air.
        level.setBlock(wallBlockPos, Blocks.AIR.defaultBlockState(), 3);
      }
    }

    nbt.remove(GansuiNbtKeys.WALL_BUILDING);
    nbt.remove(GansuiNbtKeys.WALL_PROGRESS);
    nbt.remove(GansuiNbtKeys.WALL_CENTER_X);
    nbt.remove(GansuiNbtKeys.WALL_CENTER_Y);
    nbt.remove(GansuiNbtKeys.WALL_CENTER_Z);
    nbt.remove(GansuiNbtKeys.WALL_SOURCE_BLOCKS);
    nbt.remove(GansuiNbtKeys.WALL_START_TIME);
  }
}
