/*
 * Sends server-side particle bursts for destruction. emitDashBreakParticles puts smoke, plus glass
 * shards for glass blocks, over a sample of the broken positions, thinned so that at most 160
 * blocks get bursts per call. emitHighSpeedCollisionSmoke sends one smoke burst scaled by a
 * clamped intensity.
 */
package net.mcreator.kagurabachicraft.combat.destruction;

import java.util.Locale;
import java.util.Map;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class DestructionParticleEmitter {
   private static final int MAX_DASH_PARTICLE_SAMPLES = 160;

   private DestructionParticleEmitter() {
   }

   public static void emitDashBreakParticles(ServerLevel level, Map<BlockPos, BlockState> brokenStates, Vec3 direction) {
      if (level != null && brokenStates != null && !brokenStates.isEmpty()) {
         // A null or near-zero direction falls back to +Z, so normalize is never applied to a zero
         // vector.
         Vec3 dashDirection = direction != null && !(direction.lengthSqr() <= 1.0E-6) ? direction.normalize() : new Vec3(0.0, 0.0, 1.0);
         RandomSource random = level.random;
         int brokenCount = brokenStates.size();
         // For example, 400 broken blocks give a stride of ceil(400/160) = 3, so every third entry
         // is used, which makes 134 bursts. At 160 blocks or fewer, the stride is 1 and every
         // block gets a burst.
         int stride = Math.max(1, (int)Math.ceil(brokenCount / (double)MAX_DASH_PARTICLE_SAMPLES));
         int index = 0;

         for (Map.Entry<BlockPos, BlockState> entry : brokenStates.entrySet()) {
            if (index++ % stride == 0) {
               BlockPos pos = entry.getKey();
               BlockState state = entry.getValue();
               double x = pos.getX() + 0.5 + random.nextGaussian() * 0.08;
               double y = pos.getY() + 0.5 + random.nextDouble() * 0.2;
               double z = pos.getZ() + 0.5 + random.nextGaussian() * 0.08;
               double velocity = 0.05 + random.nextDouble() * 0.04;
               level.sendParticles(KagurabachiCraftModParticleTypes.BIG_SMOKE.get(), x, y, z, 12, 0.2, 0.2, 0.2, velocity);
               if (isGlassState(state)) {
                  level.sendParticles(
                     KagurabachiCraftModParticleTypes.BROKEN_GLASS.get(),
                     x,
                     y,
                     z,
                     10,
                     Math.abs(dashDirection.x) * 0.18 + 0.08,
                     0.18,
                     Math.abs(dashDirection.z) * 0.18 + 0.08,
                     0.08 + random.nextDouble() * 0.08
                  );
               }
            }
         }
      }
   }

   public static void emitHighSpeedCollisionSmoke(ServerLevel level, Vec3 pos, float intensity) {
      if (level != null && pos != null) {
         // Intensity is clamped to the range 0.2 to 2.4. An intensity of 1.0 gives 20 particles
         // with a spread of 0.32 and a speed of 0.1. An intensity of 3.0 clamps to 2.4, which
         // gives 36 particles (8 + 28.8, truncated).
         float clamped = Math.max(0.2F, Math.min(2.4F, intensity));
         int count = Math.max(8, Math.min(40, (int)(8.0F + clamped * 12.0F)));
         double spread = 0.2 + clamped * 0.12;
         level.sendParticles(
            KagurabachiCraftModParticleTypes.BIG_SMOKE.get(), pos.x, pos.y, pos.z, count, spread, spread * 0.7, spread, 0.05 + clamped * 0.05
         );
      }
   }

   /**
    * A null state is treated as not glass.
    */
   private static boolean isGlassState(BlockState state) {
      if (state == null) {
         return false;
      } else {
         String id = state.getBlock().getDescriptionId();
         return id != null && id.toLowerCase(Locale.ROOT).contains("glass");
      }
   }
}
