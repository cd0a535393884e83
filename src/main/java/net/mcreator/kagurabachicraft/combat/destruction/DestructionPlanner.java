/*
 * Turns a DestructionRequest into an ordered set of block positions to try. Explicit candidates
 * win outright. Otherwise the profile picks a shape: a capsule swept along the direction for
 * slash, dash and beam profiles, random picks from floor rings for SLAM_RING, or a hollow
 * spherical shell for burst and ultimate profiles. The LinkedHashSet drops duplicates and keeps
 * insertion order, which sets the order DestructionExecutor tries blocks in before its budget runs
 * out.
 */
package net.mcreator.kagurabachicraft.combat.destruction;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class DestructionPlanner {
   private DestructionPlanner() {
   }

   public static Set<BlockPos> collectCandidates(DestructionRequest request) {
      LinkedHashSet<BlockPos> result = new LinkedHashSet<>();
      // Explicit candidates bypass every shape rule, including the cutoff for downward paths.
      if (!request.explicitCandidates().isEmpty()) {
         result.addAll(request.explicitCandidates());
         return result;
      } else {
         switch (request.profile()) {
            case LIGHT_SLASH:
               // The radius passed per profile is a minimum; a larger request.radius() widens the
               // path.
               collectPathCandidates(request, 0.65, result);
               break;
            case DASH_PATH:
               collectPathCandidates(request, 1.15, result);
               break;
            case BEAM_PATH:
               collectPathCandidates(request, 0.65, result);
               break;
            case SLAM_RING:
               collectFloorRingCandidates(request, result);
               break;
            case BURST_ARC:
            case ULTIMATE_STAGE:
               collectBurstShellCandidates(request, result);
         }

         return result;
      }
   }

   private static void collectPathCandidates(DestructionRequest request, double profileRadius, Set<BlockPos> out) {
      Vec3 direction = request.direction();
      // A steeply downward path collects no positions at all.
      if (direction.y < -0.5) {
         return;
      } else {
         double radius = Math.max(profileRadius, request.radius());
         // The length is at least the diameter. For example, radius 1.15 with length 0 gives
         // length 2.3 and samples at t = 0, 0.3, ..., 2.1. Only offsets with distSq 0 or 1 fit, so
         // each sample adds its own block and the six face neighbours.
         double length = Math.max(request.length(), radius * 2.0);
         if (!(length <= 0.0) && !(radius <= 0.0)) {
            int offset = (int)Math.ceil(radius);

            // t multiplies the direction as given, so the spacing between samples is 0.3 times the
            // direction's length.
            for (double t = 0.0; t <= length; t += 0.3) {
               Vec3 sample = request.origin().add(direction.scale(t));

               for (int dx = -offset; dx <= offset; dx++) {
                  for (int dy = -offset; dy <= offset; dy++) {
                     for (int dz = -offset; dz <= offset; dz++) {
                        double distSq = dx * dx + dy * dy + dz * dz;
                        // Integer offsets are added to the sample's fractional position before
                        // containing rounds down. The sphere is therefore made of offsets around
                        // the sample point, not of block centres.
                        if (!(distSq > radius * radius)) {
                           out.add(BlockPos.containing(sample.x + dx, sample.y + dy, sample.z + dz));
                        }
                     }
                  }
               }
            }
         }
      }
   }

   private static void collectFloorRingCandidates(DestructionRequest request, Set<BlockPos> out) {
      Level level = request.level();
      Vec3 direction = request.direction();
      {
         // The game-rule values are clamped: depth to 1 through 5 layers, and picks per layer to 1
         // through 20.
         int maxDepth = clamp(level.getGameRules().getInt(KagurabachiCraftModGameRules.KBC_DESTRUCTION_MAX_DEPTH), 1, 5);
         int blocksPerLayer = clamp(level.getGameRules().getInt(KagurabachiCraftModGameRules.KBC_DESTRUCTION_BLOCKS_PER_LAYER), 1, 20);
         // For example, radius 3 gives an inner radius of 1.05. That excludes the centre column
         // and its four direct neighbours (distance 0 and 1), but keeps the diagonals at about
         // 1.41.
         double radius = Math.max(1.0, request.radius() * 1.0);
         double innerRadius = Math.max(0.65, radius * 0.35);
         int centerX = (int)Math.floor(request.origin().x);
         int centerZ = (int)Math.floor(request.origin().z);
         // Layers start one block below the origin's block and step downward one block per layer.
         int baseY = (int)Math.floor(request.origin().y) - 1;
         int blockRadius = (int)Math.ceil(radius);

         for (int layer = 0; layer < maxDepth; layer++) {
            int targetY = baseY - layer;
            List<BlockPos> layerCandidates = new ArrayList<>();

            for (int dx = -blockRadius; dx <= blockRadius; dx++) {
               for (int dz = -blockRadius; dz <= blockRadius; dz++) {
                  double dist = Math.sqrt(dx * dx + dz * dz);
                  if (!(dist < innerRadius) && !(dist > radius)) {
                     layerCandidates.add(new BlockPos(centerX + dx, targetY, centerZ + dz));
                  }
               }
            }

            // Shuffling and then taking the first entries picks a random subset of up to
            // blocksPerLayer positions from each ring.
            shuffle(level, layerCandidates);
            int take = Math.min(blocksPerLayer, layerCandidates.size());

            for (int i = 0; i < take; i++) {
               out.add(layerCandidates.get(i).immutable());
            }
         }
      }
   }

   private static void collectBurstShellCandidates(DestructionRequest request, Set<BlockPos> out) {
      double radius = Math.max(1.0, request.radius());
      // For example, radius 4 keeps offsets whose distance lies between 1.68 and 4, leaving the
      // core of the sphere untouched.
      double inner = radius * 0.42;
      int blockRadius = (int)Math.ceil(radius);
      Vec3 center = request.origin();

      for (int dx = -blockRadius; dx <= blockRadius; dx++) {
         for (int dy = -blockRadius; dy <= blockRadius; dy++) {
            for (int dz = -blockRadius; dz <= blockRadius; dz++) {
               double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
               if (!(dist < inner) && !(dist > radius)) {
                  out.add(BlockPos.containing(center.x + dx, center.y + dy, center.z + dz));
               }
            }
         }
      }
   }

   private static int clamp(int value, int min, int max) {
      return Math.max(min, Math.min(max, value));
   }

   /**
    * Fisher–Yates shuffle using the level's RandomSource; each swap target is drawn from the
    * unshuffled prefix, including the position itself.
    */
   private static void shuffle(Level level, List<BlockPos> list) {
      RandomSource random = level.getRandom();

      for (int i = list.size() - 1; i > 0; i--) {
         int j = random.nextInt(i + 1);
         BlockPos tmp = list.get(i);
         list.set(i, list.get(j));
         list.set(j, tmp);
      }
   }
}
