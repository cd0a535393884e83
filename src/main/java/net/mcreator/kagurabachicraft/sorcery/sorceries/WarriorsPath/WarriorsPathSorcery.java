/*
 * Defines the Warriors Path sorcery: four click abilities, each running its own procedure on
 * press, plus server-side upkeep and an automatic rescue hook. Per-player ticks prune marks and
 * advance traversals, and the server tick does wider sweeps every 20 and 40 ticks.
 * tryHandleAutoRescue is a static entry for damage events. When a hit would leave a marked entity
 * low on health, it starts a RESCUE_AUTO traversal for the mark's owner, spends the mark and
 * zeroes the damage.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.WarriorsPath;

import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class WarriorsPathSorcery extends AbstractSorcery {

   public static final String ID = "WarriorsPath";

   public WarriorsPathSorcery() {
      super("WarriorsPath");
   }

   @Override
   protected void defineAbilities() {
      // The number pairs here line up with the GUI's cost and cooldown text; for example, 10
      // matches "0.5s" at 20 ticks per second.
      this.registerAbility(new Ability(AbilitySlot.PRIMARY, ActivationType.CLICK, 150.0D, 10, (player, phase, choice) -> {
         // Only the PRESS phase acts; any other phase does nothing.
         if (phase == Ability.ActivationPhase.PRESS) {
            ExecuteWarriorsPathPrimaryProcedure.execute(player);
         }
      }));
      this.registerAbility(new Ability(AbilitySlot.SECONDARY, ActivationType.CLICK, 1200.0D, 120, (player, phase, choice) -> {
         if (phase == Ability.ActivationPhase.PRESS) {
            ExecuteWarriorsPathSecondaryProcedure.execute(player);
         }
      }));
      this.registerAbility(new Ability(AbilitySlot.UTILITY, ActivationType.CLICK, 900.0D, 80, (player, phase, choice) -> {
         if (phase == Ability.ActivationPhase.PRESS) {
            ExecuteWarriorsPathUtilityProcedure.execute(player);
         }
      }));
      this.registerAbility(new Ability(AbilitySlot.SPECIAL, ActivationType.CLICK, 2500.0D, 300, (player, phase, choice) -> {
         if (phase == Ability.ActivationPhase.PRESS) {
            ExecuteWarriorsPathSpecialProcedure.execute(player);
         }
      }));
   }

   @Override
   public void onTick(Player player) {
      super.onTick(player);
      if (!(player instanceof ServerPlayer serverPlayer) || player.level().isClientSide()) {
         return;
      }
      long now = serverPlayer.level().getGameTime();
      // Marks are pruned before the traversal tick, so the traversal sees the current mark set,
      // and legacy state is cleaned last.
      WarriorsPathMarkHelper.pruneMarks(serverPlayer, now);
      WarriorsPathTraverseRuntime.tickOwner(serverPlayer, now);
      WarriorsPathMarkHelper.cleanupLegacyRuntimeState(serverPlayer);
   }

   @Override
   public void onLivingDeath(Player player, LivingDeathEvent event) {
      if (player instanceof ServerPlayer serverPlayer) {
         // On the owner's death, any traversal, the stored marks and legacy state are all dropped.
         clearOwnerState(serverPlayer);
      }
   }

   @Override
   public void onServerTick(ServerTickEvent.Post event) {
      if (event.getServer() == null) {
         return;
      }
      // Cadence follows the server's tick count; mark pruning below still uses each player's level
      // game time.
      long now = event.getServer().getTickCount();
      // Every multiple of 40 is also a multiple of 20, so both flags are set on ticks such as 40
      // and 80.
      boolean doGlobalCleanup = now % 20L == 0L;
      boolean doLegacySweep = now % 40L == 0L;
      if (doGlobalCleanup) {
         for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            WarriorsPathTraverseRuntime.cleanupOwnerIfInvalid(player);
            if (WarriorsPathMarkHelper.isOwnerEligible(player)) {
               WarriorsPathMarkHelper.pruneMarks(player, player.level().getGameTime());
            } else {
               // An owner who is no longer eligible loses all stored marks, not just expired ones.
               player.getPersistentData().remove(WarriorsPathNbtKeys.MARKS);
            }
         }
      }
      // Because of the overlap above, this block runs every 20 ticks; the full entity sweep runs
      // only every 40.
      if (doGlobalCleanup || doLegacySweep) {
         for (ServerLevel level : event.getServer().getAllLevels()) {
            WarriorsPathTraverseRuntime.cleanupOrphans(level, level.getGameTime());
            if (doLegacySweep) {
               for (Entity entity : level.getAllEntities()) {
                  WarriorsPathMarkHelper.cleanupLegacyRuntimeState(entity);
               }
            }
         }
      }
   }

   public static void tryHandleAutoRescue(LivingDamageEvent.Pre event) {
      if (event == null || event.getEntity().level().isClientSide()) {
         return;
      }
      // Zero or negative damage cannot trigger a rescue.
      if (!(event.getEntity() instanceof LivingEntity target) || event.getNewDamage() <= 0.0F) {
         return;
      }
      if (!(target.level() instanceof ServerLevel level)) {
         return;
      }
      if (!isDangerousIncomingHit(target, event.getNewDamage())) {
         return;
      }
      long now = level.getGameTime();
      ServerPlayer owner = WarriorsPathMarkHelper.findRescueOwner(level, target, now);
      if (owner == null || !owner.isAlive()) {
         return;
      }
      // Only a living source entity counts as the attacker; otherwise the escape direction is
      // taken from the owner instead.
      LivingEntity attacker = event.getSource().getEntity() instanceof LivingEntity living ? living : null;
      Vec3 safeDestination = WarriorsPathSafeRouteHelper.resolveAutoRescueDestination(owner, target, attacker);
      if (safeDestination == null) {
         return;
      }
      boolean started = WarriorsPathTraverseRuntime.startTraversal(owner, target, safeDestination, WarriorsPathTraverseRuntime.TraverseMode.RESCUE_AUTO, 8, false);
      if (!started) {
         return;
      }
      // The mark is spent only after the traversal has started; if spending fails, that traversal
      // is stopped so no rescue happens without a mark.
      if (!WarriorsPathMarkHelper.consumeMark(owner, target.getUUID(), now)) {
         WarriorsPathTraverseRuntime.stopTraversalForTarget(owner, target.getUUID());
         return;
      }
      // The hit is cancelled only once both the traversal and the mark consumption have succeeded.
      event.setNewDamage(0.0F);
      level.sendParticles(ParticleTypes.END_ROD, target.getX(), target.getY() + target.getBbHeight() * 0.45D, target.getZ(), 26, 0.25D, 0.22D, 0.25D, 0.02D);
      level.playSound(null, target.blockPosition(), SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 0.7F, 1.2F);
      level.playSound(null, owner.blockPosition(), net.minecraft.sounds.SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.PLAYERS, 0.6F, 1.7F);
   }

   private static void clearOwnerState(ServerPlayer player) {
      WarriorsPathTraverseRuntime.cleanupOwner(player);
      player.getPersistentData().remove(WarriorsPathNbtKeys.MARKS);
      WarriorsPathMarkHelper.cleanupLegacyRuntimeState(player);
   }

   private static boolean isDangerousIncomingHit(LivingEntity target, float incomingDamage) {
      double currentHealth = target.getHealth();
      double maxHealth = target.getMaxHealth();
      double afterHit = currentHealth - (double) incomingDamage;
      // Dangerous when the health left after the hit would be at or below the larger of 4 and a
      // quarter of max health: with 20 max and 10 current, a 5-damage hit leaves 5 ≤ 5 and
      // qualifies, while a 4-damage hit leaves 6 and does not.
      return afterHit <= 0.0D || afterHit <= 4.0D || afterHit <= maxHealth * 0.25D;
   }

   @Override
   protected SorceryHudInfo createHudInfo() {
      // Six icon slots, two left empty; the GUI reads the primary, secondary, utility and special
      // icons back from this object.
      return new SorceryHudInfo(
         new ItemStack(Items.SPYGLASS),
         new ItemStack(Items.TRIDENT),
         new ItemStack(Items.CHORUS_FRUIT),
         ItemStack.EMPTY,
         new ItemStack(Items.TOTEM_OF_UNDYING),
         ItemStack.EMPTY
      );
   }

   @Override
   protected SorceryGuiInfo createGuiInfo() {
      return WarriorsPathSorceryGui.createGuiInfo(this);
   }
}
