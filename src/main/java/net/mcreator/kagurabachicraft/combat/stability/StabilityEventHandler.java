/*
 * Puts a Stability pool in front of HP for players in combat mode and for stability NPCs. Each
 * server-side damage event ends one of three ways: straight to HP (true wound, broken, or bypass),
 * fully absorbed by Stability, or Stability breaks and the overspill goes to HP. Each server tick
 * also keeps every tracked entity's Stability state current. Every 5 game ticks it pushes that
 * state, plus a status list built for each viewer, to players within 32 blocks.
 */
package net.mcreator.kagurabachicraft.combat.stability;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.kagurabachicraft.combat.audio.CombatSoundRouter;
import net.mcreator.kagurabachicraft.combat.condition.CombatConditionRuntime;
import net.mcreator.kagurabachicraft.combat.damage.DamageDisplayHandler;
import net.mcreator.kagurabachicraft.combat.technique.TechniqueBalanceTable;
import net.mcreator.kagurabachicraft.entity.npc.NPCDefenseRuntime;
import net.mcreator.kagurabachicraft.network.sync.UpdateStabilityPacket;
import net.mcreator.kagurabachicraft.sorcery.SorceryDispatcher;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationPhenomenonTracker;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Coin.CoinSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.DiAlgodze.DiAlgodzeRuntime;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Jikai.JikaiRuntime;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Kumeyuri.KumeyuriBanquetHelper;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber
public final class StabilityEventHandler {

    private StabilityEventHandler() {}

    /**
     * Lowest priority makes this run after other listeners, so it works on their final
     * getNewDamage value.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDamagePre(LivingDamageEvent.Pre event) {
        if (event.getEntity().level().isClientSide()) return;
        if (event.getNewDamage() <= 0) return;

        LivingEntity target = event.getEntity();
        boolean isPlayer = target instanceof Player;
        boolean isStabilityNpc = StabilityNpcTargets.isStabilityNpc(target);
        if (!isPlayer && !isStabilityNpc) return;
        // Players take part only while their kbc_combat_mode flag is set; stability NPCs always
        // take part.
        if (isPlayer && !target.getPersistentData().getBoolean("kbc_combat_mode")) return;

        LivingEntity attacker = event.getSource().getEntity() instanceof LivingEntity e ? e : null;
        // Magic damage to a player whose coin self-damage flag is set skips the Stability layer
        // and keeps its vanilla amount.
        if (target instanceof Player targetPlayer
                && event.getSource().is(DamageTypes.MAGIC)
                && targetPlayer.getPersistentData().getBoolean(CoinSorcery.SPECIAL_SELF_DAMAGE_ACTIVE_KEY)) {
            return;
        }
        String attackId = AttackData.getAttackId(event.getSource());
        TechniqueBalanceTable.AttackBalance attackBalance = TechniqueBalanceTable.resolveAttackBalance(attackId);
        // The attacker may be null here; the resolved balance supplies hpScale and stabilityScale
        // for every path below.
        attackBalance = TechniqueBalanceTable.applyStyleScales(attackBalance, attacker, attackId);
        long now = target.level().getGameTime();

        StabilityManager.initializeIfMissing(target);
        // The true-wound flag is rebuilt from its source markers on each hit, so it is current
        // before the branch below.
        boolean trueWound = StabilityManager.updateTrueWound(target);
        // NPC resistance only ever scales the HP portion; Stability consumption uses the raw
        // incoming damage.
        boolean applyNpcHpResistance = NPCDefenseRuntime.isManagedNpc(target);

        if (trueWound || StabilityManager.isBroken(target)) {
            float hpDamage = event.getNewDamage() * attackBalance.hpScale();
            if (applyNpcHpResistance) {
                hpDamage = ApplyNPCResistanceProcedure.execute(target, event.getSource(), hpDamage);
            }
            event.setNewDamage(hpDamage);
            if (hpDamage > 0.0F) {
                // Adrenaline is 1.35 times the HP damage, capped at 18. Example: 10 HP gives 13.5,
                // and 20 HP gives 18.
                CombatConditionRuntime.addAdrenaline(target, Math.min(18.0F, hpDamage * 1.35F), now);
                CombatSoundRouter.playHpImpact(target.level(), target.blockPosition());
            }
            return;
        }

        // The bypass check needs a living attacker, so environmental damage can never skip
        // Stability here.
        if (attacker != null && StabilityManager.shouldIgnoreStability(event.getSource(), attacker, now)) {
            float hpDamage = event.getNewDamage() * attackBalance.hpScale();
            if (applyNpcHpResistance) {
                hpDamage = ApplyNPCResistanceProcedure.execute(target, event.getSource(), hpDamage);
            }
            event.setNewDamage(hpDamage);
            if (hpDamage > 0.0F) {
                CombatConditionRuntime.addAdrenaline(target, Math.min(18.0F, hpDamage * 1.35F), now);
                CombatSoundRouter.playHpImpact(target.level(), target.blockPosition());
            }
            return;
        }

        float incomingDamage = event.getNewDamage();
        // The 0.01 floor keeps the division at 178 away from zero. Example: param 1.5 times scale
        // 0.8 gives 1.2, so 10 incoming costs 12 Stability.
        float multiplier = Math.max(0.01F,
                StabilityManager.readStabilityMultiplier(event.getSource()) * attackBalance.stabilityScale());
        float stabilityDamage = incomingDamage * multiplier;
        float currentStability = StabilityManager.getCurrentStability(target);

        // A hit that exactly equals the current Stability empties the pool without breaking it.
        if (currentStability >= stabilityDamage) {
            StabilityManager.setCurrentStability(target, currentStability - stabilityDamage);
            // Stamping this tick restarts the regen delay in tickRegen.
            target.getPersistentData().putLong(
                    "kbc_combat_stability_last_damaged_tick",
                    now
            );
            // This copy is needed because the lambda below can only capture an effectively final
            // value.
            float finalStabilityDamage = stabilityDamage;
            if (attacker instanceof Player attackerPlayer) {
                DamageDisplayHandler.displayStabilityDamage(attackerPlayer, target, finalStabilityDamage);
                SorceryDispatcher.getActiveSorcery(attackerPlayer).ifPresent(sorcery ->
                        sorcery.onStabilityDamageDealt(attackerPlayer, target, finalStabilityDamage, attackId)
                );
            }
            if (target instanceof Player targetPlayer && attacker != null) {
                AdaptationPhenomenonTracker.recordDamageContact(targetPlayer, attacker, attackId);
            }
            if (attacker == null && target instanceof Player targetPlayer) {
                DamageDisplayHandler.displayEnvironmentalStabilityDamage(targetPlayer, finalStabilityDamage);
            }
            // The hit is fully absorbed, so no HP damage goes through. Adrenaline is 0.45 times
            // the Stability cost, capped at 10.
            event.setNewDamage(0.0F);
            CombatConditionRuntime.addAdrenaline(target, Math.min(10.0F, stabilityDamage * 0.45F), now);
            CombatSoundRouter.playStabilityImpact(target.level(), target.blockPosition());
            return;
        }

        // Converts the remaining Stability back into raw damage. Example: 6 Stability at
        // multiplier 1.2 absorbs 5, so 10 incoming leaves 5 overspill.
        float absorbedHpEquivalent = currentStability / multiplier;
        float overspillDamage = Math.max(0.0F, incomingDamage - absorbedHpEquivalent);
        float absorbedStability = currentStability;
        StabilityManager.breakStability(target, now);
        // This is written after breakStability so that tickBreakRecovery measures its linear
        // refill from this tick.
        target.getPersistentData().putLong(
                "kbc_combat_stability_last_damaged_tick",
                now
        );
        if (attacker instanceof Player attackerPlayer) {
            DamageDisplayHandler.displayStabilityDamage(attackerPlayer, target, absorbedStability);
            SorceryDispatcher.getActiveSorcery(attackerPlayer).ifPresent(sorcery ->
                    sorcery.onStabilityDamageDealt(attackerPlayer, target, absorbedStability, attackId)
            );
        }
        if (target instanceof Player targetPlayer && attacker != null) {
            AdaptationPhenomenonTracker.recordDamageContact(targetPlayer, attacker, attackId);
        }
        if (attacker == null && target instanceof Player targetPlayer) {
            DamageDisplayHandler.displayEnvironmentalStabilityDamage(targetPlayer, absorbedStability);
        }
        // A break always adds a fixed 16 adrenaline and 8 fatigue, whatever the overspill.
        CombatConditionRuntime.addAdrenaline(target, 16.0F, now);
        CombatConditionRuntime.addFatigue(target, 8.0F, now);
        // hpScale and NPC resistance apply only to the overspill, after absorption was worked out
        // on unscaled damage.
        overspillDamage *= attackBalance.hpScale();
        if (applyNpcHpResistance) {
            overspillDamage = ApplyNPCResistanceProcedure.execute(target, event.getSource(), overspillDamage);
        }
        event.setNewDamage(overspillDamage);
        // The Stability impact sound always plays on a break; the HP sound plays only if some
        // damage went through.
        CombatSoundRouter.playStabilityImpact(target.level(), target.blockPosition());
        if (overspillDamage > 0.0F) {
            CombatConditionRuntime.addAdrenaline(target, Math.min(18.0F, overspillDamage * 1.35F), now);
            CombatSoundRouter.playHpImpact(target.level(), target.blockPosition());
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity living) || living.level().isClientSide()) return;
        long now = living.level().getGameTime();

        if (living instanceof Player player) {
            StabilityManager.initializeIfMissing(player);
            StabilityManager.updateTrueWound(player);
            StabilityManager.tickBreakRecovery(player, now);
            // Passing false makes player regen depend on combat mode, and the same flag is sent in
            // the sync.
            StabilityManager.tickRegen(player, now, false);

            // Syncing only every 5 game ticks limits packet traffic.
            if (now % 5L == 0L) {
                syncStabilityToNearbyPlayers(player, player.getPersistentData().getBoolean("kbc_combat_mode"));
            }
            return;
        }

        // Entities that are neither players nor stability NPCs are never initialised or synced.
        if (!StabilityNpcTargets.isStabilityNpc(living)) return;
        StabilityManager.initializeIfMissing(living);
        StabilityManager.updateTrueWound(living);
        StabilityManager.tickBreakRecovery(living, now);
        // NPCs regen without combat mode and always sync as in combat.
        StabilityManager.tickRegen(living, now, true);

        if (now % 5L == 0L) {
            syncStabilityToNearbyPlayers(living, true);
        }
    }

    /**
     * The Stability values and base status list are read once, then each viewer gets a packet with
     * their own status list.
     */
    private static void syncStabilityToNearbyPlayers(LivingEntity entity, boolean inCombatMode) {
        if (!(entity.level() instanceof ServerLevel serverLevel)) return;

        float current = StabilityManager.getCurrentStability(entity);
        float max = StabilityManager.getMaxStability(entity);
        boolean broken = StabilityManager.isBroken(entity);
        boolean trueWound = StabilityManager.isTrueWound(entity);
        long now = entity.level().getGameTime();
        List<String> baseOrderedStatusIds = StabilityOverheadStatusManager.collectOrderedStatuses(entity, now).stream()
                .map(StabilityOverheadStatus::networkId)
                .toList();

        // The box grows by 32 blocks on each side, so a player target also receives its own
        // packet.
        AABB syncArea = entity.getBoundingBox().inflate(32);
        List<ServerPlayer> viewers = serverLevel.getEntitiesOfClass(
                ServerPlayer.class,
                syncArea,
                player -> true
        );

        for (ServerPlayer viewer : viewers) {
            UpdateStabilityPacket packet = new UpdateStabilityPacket(
                    entity.getId(),
                    current,
                    max,
                    broken,
                    trueWound,
                    inCombatMode,
                    buildViewerOrderedStatusIds(entity, viewer, now, baseOrderedStatusIds)
            );
            PacketDistributor.sendToPlayer(viewer, packet);
        }
    }

    private static List<String> buildViewerOrderedStatusIds(LivingEntity entity,
                                                            ServerPlayer viewer,
                                                            long now,
                                                            List<String> baseOrderedStatusIds) {
        // A fresh copy for each viewer keeps the inserts below out of the shared base list.
        List<String> orderedStatusIds = new ArrayList<>(baseOrderedStatusIds);
        // A player looking at itself gets only the base statuses, with no owner-specific markers.
        if (entity == viewer) {
            return orderedStatusIds;
        }

        // The intox depth is shown only to a Kumeyuri owner.
        if (KumeyuriBanquetHelper.isKumeyuriOwner(viewer)) {
            int depth = KumeyuriBanquetHelper.getBanquetDepth(entity, viewer, now);
            if (depth > 0) {
                orderedStatusIds.add(0, "intox:" + depth);
            }
        }

        // Sand depth is read for this viewer, so each owner sees their own stacks.
        int sandDepth = JikaiRuntime.getOwnerSandStackDepth(entity, viewer, now);
        if (sandDepth > 0) {
            orderedStatusIds.add(0, "sand:" + sandDepth);
        }

        if (DiAlgodzeRuntime.isGoldStatueActive(entity)) {
            orderedStatusIds.add(0, "gold_statue");
        }

        int goldDepth = DiAlgodzeRuntime.getOwnerGildStackDepth(entity, viewer, now);
        if (goldDepth > 0) {
            // Each add(0) pushes to the front, so the final order starts gold, gold_statue, sand,
            // intox, then the base list. Example: ["gold:2","gold_statue","sand:1","intox:3",
            // ...base].
            orderedStatusIds.add(0, "gold:" + goldDepth);
        }
        return orderedStatusIds;
    }

}
