/*
 * Runs the server-side heavy dual-katana whirlwind. execute plays two sounds and a particle
 * vortex, lifts the player and deals one area hit. It then arms a 30-tick window in persistent
 * data: a flag, an end tick, a rotation value and a hit counter. tickWhirlwind advances that state
 * on each call, repeating the same hit on game ticks divisible by 5. At the end tick it removes
 * the keys, stops the animation and emits an explosion particle.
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

public class ExecuteDualKatanaWhirlwindProcedure {
   public static void execute(LevelAccessor world, Player player) {
      // Only the server path runs, so the client branch of playAnimation is unused from here.
      if (player != null && !world.isClientSide()) {
         playAnimation(world, player, "dual_sword_whirlwind");
         Vec3 playerPos = player.position().add(0.0, 1.0, 0.0);
         StyleCombatProfile styleProfile = StyleCombatProfiles.forEntity(player);
         // Radius uses a 5.5 base with the same 0.85 lowest factor. For example, heavyArc 1.0
         // gives 5.5 and heavyArc 0.6 gives 4.675.
         double radius = 5.5 * Math.max(0.85F, styleProfile.heavyArc());
         int maxTargets = Math.max(1, styleProfile.maxHeavyTargets());
         world.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.5F, 0.7F);
         world.playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.8F, 1.5F);
         player.getPersistentData().putBoolean("isWhirlwinding", true);
         // The 30-tick end matches the animation cancel request below.
         player.getPersistentData().putLong("whirlwindEndTick", world.getLevelData().getGameTime() + 30L);
         player.getPersistentData().putDouble("whirlwindRotation", 0.0);
         player.getPersistentData().putInt("whirlwindHitCount", 0);
         PlayerAnimationUtils.requestCancelAfterTicks(player, 30);
         // Keeps only 20% of horizontal speed and sets a 0.4 upward launch, so the move starts
         // almost in place and rises.
         ActorMovementRuntime.setVelocity(player, player.getDeltaMovement().x * 0.2, 0.4, player.getDeltaMovement().z * 0.2);
         player.hurtMarked = true;
         if (world instanceof ServerLevel serverLevel) {
            createParticleVortex(serverLevel, playerPos, radius);
         }

         performWhirlwindHit(world, player, radius, maxTargets);
      }
   }

   private static void performWhirlwindHit(LevelAccessor world, Player player, double radius, int maxTargets) {
      Vec3 playerPos = player.position().add(0.0, 1.0, 0.0);
      // The cube-shaped box around the chest point reaches radius along each axis.
      AABB whirlwindHitBox = new AABB(playerPos, playerPos).inflate(radius);
      List<Entity> entitiesInRange = world.getEntities(
         player, whirlwindHitBox, e -> !e.isSpectator() && e instanceof LivingEntity && !e.isAlliedTo(player)
      );
      if (!entitiesInRange.isEmpty()) {
         // Damage comes from base 4.0 and is shared by up to maxTargets entities, taken in list
         // order. Each hit entity also gets impact force 0.625.
         float finalDamage = DamageHelper.calculate(player, 4.0, DamageHelper.DamageType.SWORD);
         int applied = 0;

         for (Entity target : entitiesInRange) {
            if (applied >= maxTargets) {
               break;
            }

            AttackData.dealDamage(player, target, finalDamage, "heavy_dual_katana_whirlwind", null);
            applied++;
            if (target instanceof LivingEntity livingTarget) {
               ImpactSystem.setImpactForce(livingTarget, 0.625F, player);
            }
         }

         // The attack type and hit counter update only when some entity was in range. The counter
         // counts hit waves, not entities: a wave that strikes three targets adds 1.
         player.getPersistentData().putString("kbc_combat_last_attack_type", "Heavy");
         int hitCount = player.getPersistentData().getInt("whirlwindHitCount");
         player.getPersistentData().putInt("whirlwindHitCount", hitCount + 1);
      }
   }

   private static void createParticleVortex(ServerLevel world, Vec3 center, double radius) {
      int particleCount = 60;

      for (int i = 0; i < particleCount; i++) {
         // 60 points trace one turn (2π) outward from the center to the full radius. Height
         // wobbles by sin(3θ) × 0.5, giving three bumps per turn. Every fifth point also emits a
         // crit particle.
         double angle = (double)i / particleCount * Math.PI * 2.0;
         double currentRadius = radius * ((double)i / particleCount);
         double x = center.x + Math.cos(angle) * currentRadius;
         double z = center.z + Math.sin(angle) * currentRadius;
         double y = center.y + Math.sin(angle * 3.0) * 0.5;
         world.sendParticles(ParticleTypes.SWEEP_ATTACK, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
         world.sendParticles(ParticleTypes.ENCHANTED_HIT, x, y, z, 2, 0.1, 0.1, 0.1, 0.05);
         if (i % 5 == 0) {
            world.sendParticles(ParticleTypes.CRIT, x, y, z, 1, 0.05, 0.05, 0.05, 0.02);
         }
      }
   }

   public static void tickWhirlwind(LevelAccessor world, Player player) {
      // Does nothing unless the flag is set. Each call before the end adds 0.6 to the stored
      // rotation, which nothing else in this class reads.
      if (player.getPersistentData().getBoolean("isWhirlwinding")) {
         long currentTick = world.getLevelData().getGameTime();
         long endTick = player.getPersistentData().getLong("whirlwindEndTick");
         // Removes all four keys so later calls stop, then marks the finish with a single
         // explosion emitter at chest height.
         if (currentTick >= endTick) {
            player.getPersistentData().remove("isWhirlwinding");
            player.getPersistentData().remove("whirlwindEndTick");
            player.getPersistentData().remove("whirlwindRotation");
            player.getPersistentData().remove("whirlwindHitCount");
            PlayerAnimationUtils.stopAnimation(player);
            if (world instanceof ServerLevel serverLevel) {
               Vec3 playerPos = player.position().add(0.0, 1.0, 0.0);
               serverLevel.sendParticles(ParticleTypes.EXPLOSION_EMITTER, playerPos.x, playerPos.y, playerPos.z, 1, 0.0, 0.0, 0.0, 0.0);
            }
         } else {
            double currentRotation = player.getPersistentData().getDouble("whirlwindRotation");
            currentRotation += 0.6;
            player.getPersistentData().putDouble("whirlwindRotation", currentRotation);
            StyleCombatProfile styleProfile = StyleCombatProfiles.forEntity(player);
            double radius = 5.5 * Math.max(0.85F, styleProfile.heavyArc());
            int maxTargets = Math.max(1, styleProfile.maxHeavyTargets());
            // Only while grounded, horizontal speed is cut to 30% and a small 0.1 lift is applied.
            // In the air the player's own momentum is left unchanged.
            if (player.onGround()) {
               ActorMovementRuntime.setVelocity(player, player.getDeltaMovement().x * 0.3, 0.1, player.getDeltaMovement().z * 0.3);
               player.hurtMarked = true;
            }

            // The full-radius vortex is redrawn on even game ticks.
            if (currentTick % 2L == 0L && world instanceof ServerLevel serverLevel) {
               Vec3 playerPos = player.position().add(0.0, 1.0, 0.0);
               createParticleVortex(serverLevel, playerPos, radius);
            }

            int ticksPerHit = 5;
            // The whole hit is reused, so every fifth game tick also applies impact force and
            // bumps the hit counter. Over 30 ticks that gives about six waves after the opening
            // hit.
            if (currentTick % ticksPerHit == 0L) {
               performWhirlwindHit(world, player, radius, maxTargets);
            }

            if (currentTick % 10L == 0L) {
               // The sweep sound plays on game ticks divisible by 10.
               world.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.7F, 1.5F);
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
