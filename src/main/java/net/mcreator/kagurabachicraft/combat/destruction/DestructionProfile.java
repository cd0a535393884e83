/*
 * Lists the destruction profiles. Each constant fixes four things: a block tag in the
 * kagurabachi_craft namespace that passes CombatBreakRules once past its protection veto, and a
 * fallback hardness threshold for untagged blocks. The other two are the budget class whose game
 * rule caps breaks and a path-like flag. DestructionPlanner switches on the constant itself to
 * choose a shape.
 */
package net.mcreator.kagurabachicraft.combat.destruction;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public enum DestructionProfile {
   LIGHT_SLASH("breakable_by_hand", 1.25, DestructionProfile.BudgetClass.SLASH, true),
   DASH_PATH("breakable_by_impact", 3.2, DestructionProfile.BudgetClass.IMPACT, true),
   SLAM_RING("breakable_by_impact", 2.2, DestructionProfile.BudgetClass.IMPACT, false),
   BEAM_PATH("breakable_by_light", 2.0, DestructionProfile.BudgetClass.IMPACT, true),
   BURST_ARC("breakable_by_impact", 3.8, DestructionProfile.BudgetClass.MAJOR, false),
   ULTIMATE_STAGE("breakable_by_impact", 4.2, DestructionProfile.BudgetClass.ULTIMATE, false);

   private final TagKey<Block> primaryTag;
   private final double fallbackHardnessThreshold;
   private final DestructionProfile.BudgetClass budgetClass;
   private final boolean pathLike;

   private DestructionProfile(String tagPath, double fallbackHardnessThreshold, DestructionProfile.BudgetClass budgetClass, boolean pathLike) {
      // Only the tag path differs between constants, so the four profiles naming
      // breakable_by_impact share one tag.
      this.primaryTag = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", tagPath));
      this.fallbackHardnessThreshold = fallbackHardnessThreshold;
      this.budgetClass = budgetClass;
      this.pathLike = pathLike;
   }

   public TagKey<Block> primaryTag() {
      return this.primaryTag;
   }

   public double fallbackHardnessThreshold() {
      return this.fallbackHardnessThreshold;
   }

   public DestructionProfile.BudgetClass budgetClass() {
      return this.budgetClass;
   }

   public boolean isPathLike() {
      return this.pathLike;
   }

   /**
    * Only SLAM_RING returns true.
    */
   public boolean isFloorOnly() {
      return this == SLAM_RING;
   }

   /**
    * Each class selects one budget game rule in DestructionExecutor.resolveBudget.
    */
   public static enum BudgetClass {
      SLASH,
      IMPACT,
      MAJOR,
      ULTIMATE;
   }
}
