/*
 * Decides whether combat destruction may remove one block under a given profile. isCombatBreakable
 * runs its checks in a fixed order. A protection veto comes first, then the profile's primary tag,
 * then the vanilla mining tags or a list of soft block kinds. The last check compares the block's
 * destroy speed against the profile's fallback hardness threshold. isDashBreachable is the same
 * test pinned to DASH_PATH.
 */
package net.mcreator.kagurabachicraft.combat.destruction;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BarrierBlock;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.ChainBlock;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.ScaffoldingBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StainedGlassPaneBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.WebBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class CombatBreakRules {
   private CombatBreakRules() {
   }

   /**
    * The veto runs first, so a protected block is refused even if it carries the profile tag or a
    * mining tag. For example, take a block with no tag, no soft kind and destroy speed 2.0. It
    * passes DASH_PATH (threshold 3.2) but fails LIGHT_SLASH (threshold 1.25).
    */
   public static boolean isCombatBreakable(LevelAccessor level, BlockPos pos, BlockState state, DestructionProfile profile) {
      if (isExplicitlyProtected(level, pos, state)) {
         return false;
      } else if (state.is(profile.primaryTag())) {
         return true;
      } else if (isToolBreakable(state) || isSoftCombatMaterial(state)) {
         return true;
      } else {
         // Uses <=, so a destroy speed exactly equal to the threshold still counts as breakable.
         return state.getDestroySpeed(level, pos) <= profile.fallbackHardnessThreshold();
      }
   }

   public static boolean isDashBreachable(LevelAccessor level, BlockPos pos, BlockState state) {
      return isCombatBreakable(level, pos, state, DestructionProfile.DASH_PATH);
   }

   /**
    * Returns true for air, for a fixed list of portal, command, structure and barrier blocks, and
    * for any block class that holds a block entity. Any other block with a negative destroy speed,
    * which marks it unbreakable, also returns true.
    */
   private static boolean isExplicitlyProtected(LevelAccessor level, BlockPos pos, BlockState state) {
      Block block = state.getBlock();
      if (state.isAir()) {
         return true;
      } else if (!state.is(Blocks.BEDROCK) && !state.is(Blocks.BARRIER) && !state.is(Blocks.END_PORTAL) && !state.is(Blocks.END_GATEWAY) && !state.is(Blocks.NETHER_PORTAL) && !state.is(Blocks.END_PORTAL_FRAME) && !state.is(Blocks.COMMAND_BLOCK) && !state.is(Blocks.CHAIN_COMMAND_BLOCK) && !state.is(Blocks.REPEATING_COMMAND_BLOCK) && !state.is(Blocks.STRUCTURE_BLOCK) && !state.is(Blocks.JIGSAW) && !(block instanceof BarrierBlock) && !(block instanceof BaseEntityBlock) && !(block instanceof EntityBlock)) {
         return state.getDestroySpeed(level, pos) < 0.0F;
      } else {
         return true;
      }
   }

   /**
    * A block in any of the four vanilla mining tags passes whatever its hardness, so the fallback
    * threshold only decides for untagged blocks.
    */
   private static boolean isToolBreakable(BlockState state) {
      return state.is(BlockTags.MINEABLE_WITH_PICKAXE) || state.is(BlockTags.MINEABLE_WITH_AXE) || state.is(BlockTags.MINEABLE_WITH_SHOVEL) || state.is(BlockTags.MINEABLE_WITH_HOE);
   }

   /**
    * Most soft kinds are matched by block class. Glass is also matched by a description id
    * containing "glass" in any case. Any state holding a fluid also counts, including a
    * waterlogged block of another kind.
    */
   private static boolean isSoftCombatMaterial(BlockState state) {
      Block block = state.getBlock();
      return state.is(BlockTags.LEAVES) || block instanceof LeavesBlock || block.getDescriptionId().toLowerCase(Locale.ROOT).contains("glass") || block instanceof StainedGlassPaneBlock || block instanceof IronBarsBlock || block instanceof ChainBlock || block instanceof DoorBlock || block instanceof TrapDoorBlock || block instanceof FenceGateBlock || block instanceof VineBlock || block instanceof LadderBlock || block instanceof WebBlock || block instanceof SlabBlock || block instanceof StairBlock || block instanceof CarpetBlock || block instanceof ScaffoldingBlock || block instanceof LiquidBlock || block instanceof CrossCollisionBlock || block instanceof PipeBlock || !state.getFluidState().isEmpty();
   }
}
