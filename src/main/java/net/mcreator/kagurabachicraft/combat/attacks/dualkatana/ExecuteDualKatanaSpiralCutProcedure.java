/*
 * Runs the server-side heavy dual-katana spiral cut. execute plays the animation, sound and
 * particle spiral, dashes the player forward and deals one immediate area hit. It then arms a
 * 25-tick window in the player's persistent data: an active flag, an end tick and a rotation
 * value. tickSpiralCut reads that state on each call, keeps pushing the player and deals smaller
 * pulsed hits until game time reaches the end tick, then removes all three keys.
 */
package net.mcreator.kagurabachicraft.combat.attacks.dualkatana;

import java.util.List;

import net.mcreator.kagurabachicraft.combat.reaction.ImpactSystem;
import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.combat.style.StyleCombatProfile;
import net.mcreator.kagurabachicraft.combat.style.StyleCombatProfiles;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class ExecuteDualKatanaSpiralCutProcedure {
   public static void execute(LevelAccessor world, Player player) {
      // Runs only on the server with a non-null player, so the client branch of playAnimation is
      // never reached from this method.
      if (player != null && !world.isClientSide()) {
         playAnimation(world, player, "dual_sword_spiral");
         Vec3 lookVec = player.getLookAngle();
         StyleCombatProfile styleProfile = StyleCombatProfiles.forEntity(player);
         // Radius is 5 blocks scaled by heavyArc, with 0.85 as the lowest factor. For example,
         // heavyArc 0.5 gives 5 × 0.85 = 4.25, and heavyArc 1.2 gives 6.0. maxTargets stays at
         // least 1 even if the profile returns zero or less.
         double radius = 5.0 * Math.max(0.85F, styleProfile.heavyArc());
         int maxTargets = Math.max(1, styleProfile.maxHeavyTargets());
         world.playSound(
            null,
            player.blockPosition(),
            SoundEvents.TRIDENT_RIPTIDE_2.value(),
            SoundSource.PLAYERS,
            1.2F,
            0.9F
         );
         player.getPersistentData().putBoolean("isSpiralCutting", true);
         // The end tick is 25 game ticks from now, the same count passed to
         // requestCancelAfterTicks below, so the state window and the animation cancel line up.
         player.getPersistentData().putLong("spiralCutEndTick", world.getLevelData().getGameTime() + 25L);
         player.getPersistentData().putDouble("spiralCutRotation", 0.0);
         PlayerAnimationUtils.requestCancelAfterTicks(player, 25);
         // Applies a dash of 0.5 along the look direction plus 0.2 upward. Setting hurtMarked
         // makes the server push this velocity change to the client.
         ActorMovementRuntime.setVelocity(player, lookVec.scale(0.5).add(0.0, 0.2, 0.0));
         player.hurtMarked = true;
         if (world instanceof ServerLevel serverLevel) {
            createParticleSpiral(serverLevel, player.position().add(0.0, 1.0, 0.0), radius);
         }

         // This opening hit lands at once and is separate from the pulsed damage that
         // tickSpiralCut deals later.
         performSpiralAttack(world, player, radius, maxTargets);
      }
   }

   private static void performSpiralAttack(LevelAccessor world, Player player, double radius, int maxTargets) {
      Vec3 playerPos = player.position().add(0.0, 1.0, 0.0);
      // The hit area is a cube around the chest point, not a sphere: it reaches radius along each
      // axis, so its corners lie radius × √3 away.
      AABB spiralHitBox = new AABB(playerPos, playerPos).inflate(radius);
      List<Entity> entitiesInRange = world.getEntities(
         player, spiralHitBox, e -> !e.isSpectator() && e instanceof LivingEntity && !e.isAlliedTo(player)
      );
      if (!entitiesInRange.isEmpty()) {
         // Damage is calculated once from base 7.5 and shared by every target in this hit.
         float finalDamage = DamageHelper.calculate(player, 7.5, DamageHelper.DamageType.SWORD);
         int applied = 0;

         // Targets are taken in the order getEntities returns, so which ones fall past maxTargets
         // depends on that order.
         for (Entity target : entitiesInRange) {
            if (applied >= maxTargets) {
               break;
            }

            AttackData.dealDamage(player, target, finalDamage, "heavy_dual_katana_spiral_cut", null);
            applied++;
            if (target instanceof LivingEntity livingTarget) {
               ImpactSystem.setImpactForce(livingTarget, 1.25F, player);
            }
         }

         // The attack type is recorded only when at least one entity was in range.
         player.getPersistentData().putString("kbc_combat_last_attack_type", "Heavy");
      }
   }

   private static void createParticleSpiral(ServerLevel world, Vec3 center, double radius) {
      int particleCount = 50;

      for (int i = 0; i < particleCount; i++) {
         // 50 points trace two full turns (4π) while the radius grows linearly from 0 toward
         // radius. Height rises from center.y − 1 to just under center.y + 1. For example, i = 25
         // sits at angle 2π, half the radius, and y = center.y.
         double angle = (double)i / particleCount * Math.PI * 4.0;
         double currentRadius = radius * ((double)i / particleCount);
         double x = center.x + Math.cos(angle) * currentRadius;
         double z = center.z + Math.sin(angle) * currentRadius;
         double y = center.y + (double)i / particleCount * 2.0 - 1.0;
         world.sendParticles(ParticleTypes.SWEEP_ATTACK, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
         world.sendParticles(ParticleTypes.ENCHANTED_HIT, x, y, z, 2, 0.1, 0.1, 0.1, 0.02);
      }
   }

   public static void tickSpiralCut(LevelAccessor world, Player player) {
      // Does nothing unless execute has set the flag. Each earlier call adds 0.5 to the stored
      // rotation, which nothing else in this class reads.
      if (player.getPersistentData().getBoolean("isSpiralCutting")) {
         long currentTick = world.getLevelData().getGameTime();
         long endTick = player.getPersistentData().getLong("spiralCutEndTick");
         // Once game time reaches the end tick, all three keys are removed so later calls do
         // nothing, and the animation is stopped.
         if (currentTick >= endTick) {
            player.getPersistentData().remove("isSpiralCutting");
            player.getPersistentData().remove("spiralCutEndTick");
            player.getPersistentData().remove("spiralCutRotation");
            PlayerAnimationUtils.stopAnimation(player);
         } else {
            double currentRotation = player.getPersistentData().getDouble("spiralCutRotation");
            currentRotation += 0.5;
            player.getPersistentData().putDouble("spiralCutRotation", currentRotation);
            StyleCombatProfile styleProfile = StyleCombatProfiles.forEntity(player);
            double radius = 5.0 * Math.max(0.85F, styleProfile.heavyArc());
            int maxTargets = Math.max(1, styleProfile.maxHeavyTargets());
            Vec3 lookVec = player.getLookAngle();
            // Velocity is reapplied on each call with only 0.1 upward, so the player keeps moving
            // toward wherever they currently look.
            ActorMovementRuntime.setVelocity(player, lookVec.scale(0.5).add(0.0, 0.1, 0.0));
            player.hurtMarked = true;
            // Every even game tick draws a smaller spiral at 60% of the hit radius.
            if (currentTick % 2L == 0L && world instanceof ServerLevel serverLevel) {
               Vec3 playerPos = player.position().add(0.0, 1.0, 0.0);
               createParticleSpiral(serverLevel, playerPos, radius * 0.6);
            }

            Vec3 playerPos = player.position().add(0.0, 1.0, 0.0);
            AABB spiralHitBox = new AABB(playerPos, playerPos).inflate(radius);
            List<Entity> entitiesInRange = world.getEntities(
               player, spiralHitBox, e -> !e.isSpectator() && e instanceof LivingEntity && !e.isAlliedTo(player)
            );
            // Entities are looked up on every call, but damage is dealt only on game ticks
            // divisible by 5. Over 25 ticks that gives about five pulses from base 2.25, with no
            // impact force.
            if (!entitiesInRange.isEmpty() && currentTick % 5L == 0L) {
               float finalDamage = DamageHelper.calculate(player, 2.25, DamageHelper.DamageType.SWORD);
               int applied = 0;

               for (Entity target : entitiesInRange) {
                  if (applied >= maxTargets) {
                     break;
                  }

                  AttackData.dealDamage(player, target, finalDamage, "heavy_dual_katana_spiral_cut_tick", null);
                  applied++;
               }
            }

            // The sweep sound plays on game ticks divisible by 7.
            if (currentTick % 7L == 0L) {
               world.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.6F, 1.4F);
            }
         }
      }
   }

   /**
    * On the client the animation is set directly. On the server a message with the player's entity
    * id goes to every player in the same dimension.
    */
   private static void playAnimation(LevelAccessor world, Player player, String animation) {
      if (world.isClientSide()) {
         SetupAnimationsHandler.setAnimationClientside(player, animation, true);
      } else if (world instanceof ServerLevel serverLevel) {
         PacketDistributor.sendToPlayersInDimension(
            serverLevel, new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage(animation, player.getId(), true), new CustomPacketPayload[0]
         );
      }
   }
}
