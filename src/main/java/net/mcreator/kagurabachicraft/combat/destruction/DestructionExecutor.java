/*
 * Runs one destruction request on the server. DestructionPlanner supplies the candidate positions.
 * A block budget is read from the game rule for the profile's budget class, and a request override
 * can lower it. Each candidate is filtered and passed to BlockBreaker until the budget of
 * successful breaks is spent. Every broken block gets vanilla break effects plus smoke or a glass
 * crash sound, and DASH_PATH results get an extra pass from DestructionParticleEmitter. A
 * non-server level, disabled gameplay destruction, no candidates or a budget of zero or less all
 * return the shared empty result.
 */
package net.mcreator.kagurabachicraft.combat.destruction;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.mcreator.kagurabachicraft.combat.audio.CombatSoundRouter;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.util.BlockBreaker;
import net.mcreator.kagurabachicraft.util.FloorProtectionRules;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class DestructionExecutor {
   private static final int UNDERFEET_PROTECTION_RADIUS = 1;
   private static final int UNDERFEET_PROTECTION_DEPTH = 12;
   private static final TagKey<Block> GLASS_TAG = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("minecraft", "glass"));
   private static final TagKey<Block> GLASS_PANES_TAG = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("minecraft", "glass_panes"));

   private DestructionExecutor() {
   }

   public static DestructionExecutionResult execute(DestructionRequest request) {
      Level level = request.level();
      if (!(level instanceof ServerLevel serverLevel)) {
         return DestructionExecutionResult.empty();
      } else if (!BlockBreaker.isGameplayDestructionEnabled(serverLevel)) {
         return DestructionExecutionResult.empty();
      } else {
         Set<BlockPos> candidates = DestructionPlanner.collectCandidates(request);
         if (candidates.isEmpty()) {
            return DestructionExecutionResult.empty();
         } else {
            // The override can only narrow the budget. For example, a rule of 40 with an override
            // of 12 gives 12, while an override of 0 or below is ignored.
            int budget = resolveBudget(serverLevel, request.profile());
            if (request.maxBlocksOverride() > 0) {
               budget = Math.min(budget, request.maxBlocksOverride());
            }

            if (budget <= 0) {
               return DestructionExecutionResult.empty();
            } else {
               Map<BlockPos, BlockState> broken = new LinkedHashMap<>();
               int considered = 0;

               for (BlockPos pos : candidates) {
                  // The budget counts successful breaks, not attempts. A candidate that fails the
                  // filters or fails to break still raises considered but uses no budget.
                  if (broken.size() >= budget) {
                     break;
                  }

                  considered++;
                  // The state is read before breaking so that the result map and the particles
                  // describe the block as it was.
                  BlockState state = serverLevel.getBlockState(pos);
                  if (passesFilters(serverLevel, request, pos, state) && BlockBreaker.tryBreakGameplayBlock(serverLevel, pos, request.attacker(), request.dropItems())) {
                     // immutable() stores a fixed copy, so the key cannot change later even if the
                     // loop's position is a mutable one.
                     broken.put(pos.immutable(), state);
                     emitBreakParticles(serverLevel, pos, state);
                  }
               }

               DestructionExecutionResult result = new DestructionExecutionResult(broken, considered);
               // DASH_PATH blocks get both the per-block effects above and this combined pass.
               if (request.profile() == DestructionProfile.DASH_PATH && result.brokenCount() > 0) {
                  DestructionParticleEmitter.emitDashBreakParticles(serverLevel, result.brokenStates(), request.direction());
               }

               return result;
            }
         }
      }
   }

   /**
    * Cheap rejections come first: air, bedrock, block-entity blocks and negative destroy speed.
    * Then come the attacker-based floor rules, the anti-drill rule, and last the profile's
    * breakability test. When the attacker is not a LivingEntity, livingAttacker is null and both
    * attacker height checks are skipped.
    */
   private static boolean passesFilters(ServerLevel level, DestructionRequest request, BlockPos pos, BlockState state) {
      if (!state.isAir() && !state.is(Blocks.BEDROCK) && !(state.getBlock() instanceof EntityBlock)) {
         if (state.getDestroySpeed(level, pos) < 0.0F) {
            return false;
         } else {
            LivingEntity livingAttacker = request.attacker() instanceof LivingEntity living ? living : null;
            if (FloorProtectionRules.shouldProtectDestruction(level, livingAttacker, pos)) {
               return false;
            } else if (livingAttacker != null && request.direction().y >= -0.5 && pos.getY() < resolveMinAllowedBreakY(livingAttacker)) {
               return false;
            } else if (livingAttacker != null && FloorProtectionRules.shouldSkipBreakUnderOwner(livingAttacker, pos, 1, 12)) {
               return false;
            } else if (!passesAntiDrill(request, pos)) {
               return false;
            } else {
               return CombatBreakRules.isCombatBreakable(level, pos, state, request.profile());
            }
         }
      } else {
         return false;
      }
   }

   /**
    * Only steeply downward directions (y below -0.5) are restricted. Such a strike needs a living
    * attacker, and it may only break blocks below the attacker's feet that are more than one block
    * away on X or Z. For example, an attacker at x 10.5, z 4.5 cannot break a block at x 11, z 5
    * below them, because both gaps are 0.5.
    */
   private static boolean passesAntiDrill(DestructionRequest request, BlockPos pos) {
      if (request.direction().y >= -0.5) {
         return true;
      } else if (!(request.attacker() instanceof LivingEntity attacker)) {
         return false;
      } else {
         double attackerY = attacker.getY();
         if (pos.getY() >= attackerY) {
            return false;
         } else {
            return Math.abs(pos.getX() - attacker.getX()) > 1.0 || Math.abs(pos.getZ() - attacker.getZ()) > 1.0;
         }
      }
   }

   /**
    * Each budget class reads its own game rule, and the switch covers every BudgetClass constant,
    * so no default branch is needed.
    */
   private static int resolveBudget(ServerLevel level, DestructionProfile profile) {
      return switch (profile.budgetClass()) {
         case SLASH -> level.getGameRules().getInt(KagurabachiCraftModGameRules.KBC_DESTRUCTION_BUDGET_SLASH);
         case IMPACT -> level.getGameRules().getInt(KagurabachiCraftModGameRules.KBC_DESTRUCTION_BUDGET_IMPACT);
         case MAJOR -> level.getGameRules().getInt(KagurabachiCraftModGameRules.KBC_DESTRUCTION_BUDGET_MAJOR);
         case ULTIMATE -> level.getGameRules().getInt(KagurabachiCraftModGameRules.KBC_DESTRUCTION_BUDGET_ULTIMATE);
      };
   }

   private static int resolveMinAllowedBreakY(LivingEntity attacker) {
      return (int)Math.floor(attacker.getEyeY() - 1.0);
   }

   private static void emitBreakParticles(ServerLevel level, BlockPos pos, BlockState state) {
      // Level event 2001 is the vanilla block-break effect, driven by the numeric id of the broken
      // state.
      level.levelEvent(2001, pos, Block.getId(state));
      // This glass test also accepts the vanilla glass and glass_panes tags, so it is broader than
      // the description-id test in DestructionParticleEmitter. Glass only gets the glass crash
      // sound, while any other block gets 24 smoke particles at its centre plus the regular crash
      // sound.
      boolean isGlass = state.is(GLASS_TAG) || state.is(GLASS_PANES_TAG) || state.getBlock().getDescriptionId().toLowerCase().contains("glass");
      if (isGlass) {
         CombatSoundRouter.playBlockBreakCrash(level, pos, true);
      } else {
         level.sendParticles(
            KagurabachiCraftModParticleTypes.BIG_SMOKE.get(), pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 24, 0.22, 0.22, 0.22, 0.03
         );
         CombatSoundRouter.playBlockBreakCrash(level, pos, false);
      }
   }
}
