/*
 * Holds the immutable outcome of one destruction pass: each broken position mapped to its state
 * before breaking, plus how many candidates were examined. One shared EMPTY instance serves every
 * early exit.
 */
package net.mcreator.kagurabachicraft.combat.destruction;

import java.util.Collections;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public final class DestructionExecutionResult {
   private static final DestructionExecutionResult EMPTY = new DestructionExecutionResult(Collections.emptyMap(), 0);
   private final Map<BlockPos, BlockState> brokenStates;
   private final int consideredCount;

   public DestructionExecutionResult(Map<BlockPos, BlockState> brokenStates, int consideredCount) {
      // Map.copyOf makes an unmodifiable snapshot and rejects null keys or values. Its iteration
      // order is unspecified, so the caller's insertion order is not kept.
      this.brokenStates = Map.copyOf(brokenStates);
      this.consideredCount = consideredCount;
   }

   public static DestructionExecutionResult empty() {
      return EMPTY;
   }

   public Map<BlockPos, BlockState> brokenStates() {
      return this.brokenStates;
   }

   public int consideredCount() {
      return this.consideredCount;
   }

   public int brokenCount() {
      return this.brokenStates.size();
   }
}
