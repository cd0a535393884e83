/*
 * Server-side NeoForge event hooks that tie the mod's combat systems to entity join, tick, damage
 * and critical-hit events. When a combat NPC joins a level it gets its stability health profile
 * and a Resistance effect, and every post-tick refreshes that effect, runs NPC runtimes behind a
 * performance gate, migrates legacy persistent-data keys and expires status flags (coin stun, web,
 * wall-slap). Incoming damage passes an ordered chain in the pre-damage hook: gold statue, coin
 * self-damage bypass, coin multiplier, disabled attackers, reaction engine or NPC defense, level
 * scaling, parry and block, then stats and lifesteal. The post-damage hook uses up the web
 * true-wound flag, and the critical-hit hook cancels one crit on request.
 */
package net.mcreator.kagurabachicraft.handlers.event;

import net.mcreator.kagurabachicraft.combat.clash.ExecuteParryProcedure;
import net.mcreator.kagurabachicraft.combat.damage.HandleImpactProcedureProcedure;
import net.mcreator.kagurabachicraft.combat.effects.CombatBurningHelper;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionEngine;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionRuntimeManager;
import net.mcreator.kagurabachicraft.combat.stability.StabilityManager;
import net.mcreator.kagurabachicraft.combat.stability.StabilityNpcTargets;
import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.combat.stats.CombatStatsTracker;
import net.mcreator.kagurabachicraft.entity.npc.CombatNpcProfiles;
import net.mcreator.kagurabachicraft.entity.npc.NPCDefenseRuntime;
import net.mcreator.kagurabachicraft.entity.npc.samura.NPCSamuraIaiRuntime;
import net.mcreator.kagurabachicraft.entity.npc.story.SamuraEntity;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModMobEffects;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.performance.KbcPerformanceEventHandler;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Coin.CoinSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.DiAlgodze.DiAlgodzeRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.player.PlayerAction;
import net.mcreator.kagurabachicraft.util.player.PlayerActionBlockSource;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber
public class GlobalEventHandler {

    /**
     * Thin wrappers over CombatNpcProfiles, so the NPC checks and the health target used by the
     * handlers come from one profile source.
     */
    private static boolean isCombatNPC(Entity entity) {
        return CombatNpcProfiles.isCombatNpc(entity);
    }

    private static double getTargetMaxHealthForStabilityNpc(LivingEntity living) {
        return CombatNpcProfiles.targetMaxHealth(living);
    }

    /**
     * Sets the NPC's base max health to its profile value, caps current health to the new maximum,
     * then makes sure stability data exists; a missing MAX_HEALTH attribute skips all three steps.
     */
    private static void applyStabilityNpcHealthProfile(LivingEntity living) {
        AttributeInstance maxHealth = living.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth == null) {
            return;
        }

        double targetHealth = getTargetMaxHealthForStabilityNpc(living);
        // Writes only when the base differs by more than 0.001, so the repeated join calls do not
        // rewrite an equal value through floating-point noise.
        if (Math.abs(maxHealth.getBaseValue() - targetHealth) > 0.001D) {
            maxHealth.setBaseValue(targetHealth);
        }

        // Lowering the maximum does not lower current health here, so it is capped: an NPC at 60
        // health with a new target of 40 is set to 40. getMaxHealth includes attribute modifiers,
        // not just the base.
        if (living.getHealth() > living.getMaxHealth()) {
            living.setHealth(living.getMaxHealth());
        }

        StabilityManager.initializeIfMissing(living);
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        Entity entity = event.getEntity();
        // Attributes and effects are applied only on the server; the client copy of the entity is
        // left alone.
        if (entity.level().isClientSide()) {
            return;
        }

        if (isCombatNPC(entity) && entity instanceof LivingEntity living) {
            if (StabilityNpcTargets.isStabilityNpc(living)) {
                applyStabilityNpcHealthProfile(living);
            }

            // Apply NPC damage resistance at the level set by the game rule
            int resistLevel = entity.level().getGameRules().getInt(KagurabachiCraftModGameRules.KBC_NPC_RESISTANCE_LEVEL);
            if (resistLevel > 0) {
                living.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, resistLevel - 1, false, false, true));
            }
        }
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        if (entity instanceof LivingEntity living) {
            // Computed once per tick and reused below, so the resistance refresh, NPC defense,
            // Samura iai and the reaction tick for managed NPCs all follow the same performance
            // decision.
            boolean canRunManagedNpcTick = KbcPerformanceEventHandler.shouldRunManagedNpcTick(living);

            // Обновляем сопротивление, пока NPC жив
            if (!entity.level().isClientSide() && canRunManagedNpcTick && isCombatNPC(entity) && living.isAlive()) {
                int resistLevel = entity.level().getGameRules().getInt(KagurabachiCraftModGameRules.KBC_NPC_RESISTANCE_LEVEL);
                if (resistLevel > 0) {
                    living.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, resistLevel - 1, false, false, true));
                }
            }

            if (!entity.level().isClientSide() && canRunManagedNpcTick && NPCDefenseRuntime.isManagedNpc(living)) {
                NPCDefenseRuntime.tick(living);
            }

            // The iai runtime runs only while the persistent flag is set and gets the current
            // target, which may be null, and the level's game time.
            if (!entity.level().isClientSide() && canRunManagedNpcTick && entity instanceof SamuraEntity samura && living.getPersistentData().getBoolean("kbc_npc_samura_iai_active")) {
                NPCSamuraIaiRuntime.tick(samura, samura.getTarget(), living.level().getGameTime());
            }

            CompoundTag entityData = living.getPersistentData();
            // Переносим устаревшие NBT-ключи NPC на актуальные до тика реакций.
            migrateLegacyNpcCombatState(entityData);
            // Unmanaged entities tick reactions every tick; managed NPCs only when the performance
            // gate allows it, in line with their other runtimes.
            if (!NPCDefenseRuntime.isManagedNpc(living) || canRunManagedNpcTick) {
                ReactionRuntimeManager.tick(living);
            }
            // Переносим устаревшие wall-slap ключи на актуальные
            if (!entityData.contains(SorceryNbtKeys.ISOU_WALL_SLAPPABLE) && entityData.contains("isWallSlappable")) {
                entityData.putBoolean(SorceryNbtKeys.ISOU_WALL_SLAPPABLE, entityData.getBoolean("isWallSlappable"));
            }
            if (!entityData.contains(SorceryNbtKeys.ISOU_WALL_SLAM_CHECK_UNTIL_TICK) && entityData.contains("wallSlamCheckUntilTick")) {
                entityData.putLong(SorceryNbtKeys.ISOU_WALL_SLAM_CHECK_UNTIL_TICK, entityData.getLong("wallSlamCheckUntilTick"));
            }

            // Owner data is kept only while the Magatsumi effect lasts; once the effect is gone
            // its owner and timing keys are dropped together.
            if (entityData.hasUUID(SorceryNbtKeys.MAGATSUMI_EFFECT_OWNER) && !living.hasEffect(KagurabachiCraftModMobEffects.MAGATSUMI)) {
                entityData.remove(SorceryNbtKeys.MAGATSUMI_EFFECT_OWNER);
                entityData.remove(SorceryNbtKeys.MAGATSUMI_LAST_DAMAGE_TICK);
                entityData.remove(SorceryNbtKeys.MAGATSUMI_STACK_LAST_TIME_TICK);
            }

            if (entityData.contains(SorceryNbtKeys.FIRE_EFFECT_ATTACK_ID) && !living.hasEffect(KagurabachiCraftModMobEffects.BURNING)) {
                CombatBurningHelper.clearBurnState(living);
            }

            // The stun ends only when game time is strictly past the stored tick; on expiry it
            // also removes Slowness and lifts the player's coin-stun action block.
            if (entityData.getBoolean(SorceryNbtKeys.COIN_STUNNED)) {
                long until = entityData.getLong(SorceryNbtKeys.COIN_STUNNED_UNTIL_TICK);
                long now = living.level().getGameTime();
                if (now > until) {
                    entityData.remove(SorceryNbtKeys.COIN_STUNNED);
                    entityData.remove(SorceryNbtKeys.COIN_STUNNED_UNTIL_TICK);
                    living.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
                    if (living instanceof Player player) {
                        PlayerActionFlags.clearAllBlocked(player, PlayerActionBlockSource.COIN_STUN);
                    }
                } else {
                    if (living instanceof Player player) {
                        // Re-blocks every tick with at least one tick left: with until 1000 and
                        // now 990 the block is 10 ticks, and at now 1000 it is still active with
                        // the floor of 1.
                        int remainingTicks = (int) Math.max(1L, until - now);
                        PlayerActionFlags.blockAllForTicks(player, PlayerActionBlockSource.COIN_STUN, remainingTicks);
                    }
                    // Traversal is halted on every stunned tick for any living entity, not only
                    // players.
                    ActorMovementRuntime.haltTraversal(living);
                }
            }

            if (entityData.contains(SorceryNbtKeys.CLOUD_GOUGER_STUNNED_UNTIL_TICK)) {
                long stunnedUntilTick = entityData.getLong(SorceryNbtKeys.CLOUD_GOUGER_STUNNED_UNTIL_TICK);
                // Only a positive stored tick expires; a zero or negative value stays until
                // something else removes it.
                if (stunnedUntilTick > 0L && living.level().getGameTime() > stunnedUntilTick) {
                    entityData.remove(SorceryNbtKeys.CLOUD_GOUGER_STUNNED_UNTIL_TICK);
                }
            }

            // Magatsumi Webbed tick
            if (entityData.getBoolean(SorceryNbtKeys.MAGATSUMI_WEBBED)) {
                // If the target has Suzaku effect, accelerate their recovery
                if (!living.level().isClientSide() && living.hasEffect(KagurabachiCraftModMobEffects.SUZAKU)) {
                    // Pulling the end tick back by one each tick while game time advances by one
                    // makes the remaining time fall by two per tick: 20 ticks left run out after
                    // 11 ticks instead of 21.
                    entityData.putLong(SorceryNbtKeys.MAGATSUMI_WEBBED_UNTIL_TICK, entityData.getLong(SorceryNbtKeys.MAGATSUMI_WEBBED_UNTIL_TICK) - 1L);
                }

                long until = entityData.getLong(SorceryNbtKeys.MAGATSUMI_WEBBED_UNTIL_TICK);
                long now = living.level().getGameTime();
                if (now > until) {
                    entityData.remove(SorceryNbtKeys.MAGATSUMI_WEBBED);
                    entityData.remove(SorceryNbtKeys.MAGATSUMI_WEBBED_UNTIL_TICK);
                    // The true-wound flag is dropped with the web, so a later web starts without a
                    // leftover wound marker.
                    entityData.remove(SorceryNbtKeys.MAGATSUMI_WEBBED_TRUE_WOUND);
                    if (living instanceof Player player) {
                        PlayerActionFlags.clearAllBlocked(player, PlayerActionBlockSource.MAGATSUMI_WEB);
                    }
                } else {
                    if (living instanceof Player player) {
                        // Same floor-at-one rule as the coin stun, under its own block source, so
                        // ending one block does not clear the other.
                        int remainingTicks = (int) Math.max(1L, until - now);
                        PlayerActionFlags.blockAllForTicks(player, PlayerActionBlockSource.MAGATSUMI_WEB, remainingTicks);
                    }
                    ActorMovementRuntime.haltTraversal(living);
                }
            }

            // Wall-slap: impact on horizontal collision until the check window ends or the entity lands
            if (entityData.getBoolean(SorceryNbtKeys.ISOU_WALL_SLAPPABLE)) {
                long now = entity.level().getLevelData().getGameTime();
                long checkUntil = entityData.getLong(SorceryNbtKeys.ISOU_WALL_SLAM_CHECK_UNTIL_TICK);
                // The new and legacy keys are both removed; leaving the legacy ones would let the
                // migration above copy them back on the next tick. The return is harmless because
                // this is the last block.
                if (now > checkUntil || entity.onGround()) {
                    entityData.remove(SorceryNbtKeys.ISOU_WALL_SLAPPABLE);
                    entityData.remove(SorceryNbtKeys.ISOU_WALL_SLAM_CHECK_UNTIL_TICK);
                    entityData.remove("isWallSlappable");
                    entityData.remove("wallSlamCheckUntilTick");
                    return;
                }

                // The impact fires once, on the first tick with horizontal collision, and clearing
                // the keys right after keeps it from repeating.
                if (entity.horizontalCollision) {
                    HandleImpactProcedureProcedure.execute(entity.level(), entity);
                    entityData.remove(SorceryNbtKeys.ISOU_WALL_SLAPPABLE);
                    entityData.remove(SorceryNbtKeys.ISOU_WALL_SLAM_CHECK_UNTIL_TICK);
                    entityData.remove("isWallSlappable");
                    entityData.remove("wallSlamCheckUntilTick");
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLivingDamagePost(LivingDamageEvent.Post event) {
        // Runs after damage is applied and only for positive damage on the server.
        LivingEntity target = event.getEntity();
        if (target == null) {
            return;
        }
        if (target.level().isClientSide()) {
            return;
        }
        if (event.getNewDamage() <= 0.0f) {
            return;
        }

        CompoundTag targetData = target.getPersistentData();
        // Only the first damaging hit during a web with the true-wound flag set updates the true
        // wound; the flag is set false so later hits do not.
        if (targetData.getBoolean(SorceryNbtKeys.MAGATSUMI_WEBBED) && targetData.getBoolean(SorceryNbtKeys.MAGATSUMI_WEBBED_TRUE_WOUND)) {
            targetData.putBoolean(SorceryNbtKeys.MAGATSUMI_WEBBED_TRUE_WOUND, false);
            StabilityManager.updateTrueWound(target);
        }
    }

    @SubscribeEvent
    public static void onLivingDamagePre(LivingDamageEvent.Pre event) {
        // A gold statue target takes no damage, and the early return skips every later step,
        // including stats recording.
        if (event.getEntity() instanceof LivingEntity target && DiAlgodzeRuntime.isGoldStatueActive(target)) {
            event.setNewDamage(0.0F);
            return;
        }

        // Magic damage to a player with the coin special self-damage key set passes through
        // unchanged, skipping all multipliers, parry, block and stats.
        boolean coinSpecialSelfDamage = false;
        if (event.getEntity() instanceof Player targetPlayer) {
            coinSpecialSelfDamage = event.getSource().is(DamageTypes.MAGIC)
                    && targetPlayer.getPersistentData().getBoolean(CoinSorcery.SPECIAL_SELF_DAMAGE_ACTIVE_KEY);
        }
        if (coinSpecialSelfDamage) {
            return;
        }

        boolean hasReactionDamage = false;
        if (event.getSource().getEntity() instanceof LivingEntity attacker) {
            if (event.getEntity() != attacker && attacker instanceof Player attackerPlayer) {
                CompoundTag attackerData = attackerPlayer.getPersistentData();
                String sorceryType = attackerPlayer.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).SorceryType;
                // Quotes are stripped from the stored sorcery type, and null counts as empty, so
                // it never matches "Coin".
                boolean isCoinActive = "Coin".equals(sorceryType != null ? sorceryType.replace("\"", "") : "");
                boolean isSpecialToggled = attackerData.getBoolean(SorceryNbtKeys.toggled("Coin", AbilitySlot.SPECIAL));
                boolean isPhysicalHit = event.getSource().is(DamageTypes.PLAYER_ATTACK);
                boolean isSorceryAttack = AttackData.getAttackData(event.getSource()) != null;

                // The 2.5x bonus needs combat mode, the Coin sorcery, its special toggled, a
                // player-attack damage type and no attached attack data: 8 damage becomes 20.
                // Self-hits are excluded above.
                if (attackerData.getBoolean("kbc_combat_mode") && isCoinActive && isSpecialToggled && isPhysicalHit && !isSorceryAttack) {
                    event.setNewDamage(event.getNewDamage() * 2.5f);
                }
            }

            // A coin-stunned or webbed attacker deals no damage, even if the bonus above was just
            // applied, and nothing after this step runs.
            if (attacker.getPersistentData().getBoolean(SorceryNbtKeys.COIN_STUNNED)) {
                event.setNewDamage(0.0f);
                return;
            }

            if (attacker.getPersistentData().getBoolean(SorceryNbtKeys.MAGATSUMI_WEBBED)) {
                event.setNewDamage(0.0f);
                return;
            }

            // Reaction engine goes first; NPC defense only runs when it did not handle the hit.
            hasReactionDamage = ReactionEngine.handleLivingDamagePre(event);

            if (!hasReactionDamage && event.getEntity() instanceof LivingEntity defenderNpc
                    && NPCDefenseRuntime.isManagedNpc(defenderNpc)) {
                NPCDefenseRuntime.handleIncomingHit(event, defenderNpc, attacker);
                // If NPC defense cancels the hit entirely, scaling and stats are skipped.
                if (event.getNewDamage() <= 0.0f) {
                    return;
                }
            }

            // Dynamic NPC Difficulty Scaling
            if (event.getEntity() instanceof Player victim) {
                // Any attacker carrying this key scales damage against a player whose sorceryLevel
                // is below it; an absent or zero key turns scaling off.
                int missingLevels = attacker.getPersistentData().getInt("RecommendedLevel");
                if (missingLevels > 0) {
                    int playerLevel = victim.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).sorceryLevel;
                    if (playerLevel < missingLevels) {
                        int levelDiff = missingLevels - playerLevel;
                        // +25% damage per missing level
                        float multiplier = 1.0f + (levelDiff * 0.25f);
                        // This scales the current damage, so armor, resistance and earlier
                        // reductions are kept. With a level gap of 2 the multiplier is 1.5, so
                        // 10 damage becomes 15.
                        event.setNewDamage(event.getNewDamage() * multiplier);
                    }
                }
            }
        }

        // Parry and block resolve only when the reaction engine did not handle the hit; without a
        // living attacker that flag stays false, so damage from non-living sources can be parried
        // or blocked too.
        if (event.getEntity() instanceof Player nbtPlayer && !hasReactionDamage) {
            CompoundTag entityData = nbtPlayer.getPersistentData();
            long now = nbtPlayer.level().getGameTime();

                boolean canResolveParry = PlayerActionFlags.isAllowed(nbtPlayer, PlayerAction.PARRY);
                boolean canResolveBlock = PlayerActionFlags.isAllowed(nbtPlayer, PlayerAction.BLOCK);

                // While parry is not allowed the window is zeroed, so a window opened earlier
                // cannot be used once parry is allowed again.
                if (!canResolveParry) {
                entityData.putLong("kbc_combat_parry_window_until", 0L);
            }

            // The window end is inclusive: with an end of 500, a hit at tick 500 is parried. The
            // damage becomes zero, the source entity, possibly null, is passed to the parry, and
            // the window is removed so it catches only one hit.
            if (canResolveParry && now <= entityData.getLong("kbc_combat_parry_window_until")) {
                event.setNewDamage(0.0F);
                ExecuteParryProcedure.execute(nbtPlayer, event.getSource().getEntity());
                entityData.remove("kbc_combat_parry_window_until");
                return;
            }

            boolean isBlocking = entityData.getBoolean("kbc_combat_is_blocking");
                // Blocking keeps 70% of the damage, so 10 becomes 7, and a guard animation is sent
                // to every player in the dimension.
                if (isBlocking && canResolveBlock) {
                if (!nbtPlayer.level().isClientSide() && nbtPlayer.level() instanceof ServerLevel sl3) {
                    PacketDistributor.sendToPlayersInDimension(sl3, new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage("guard", nbtPlayer.getId(), true));
                }
                event.setNewDamage(event.getNewDamage() * 0.7F);
            } else if (!canResolveBlock && isBlocking) {
                entityData.putBoolean("kbc_combat_is_blocking", false);
            }
        }

        // Track damage taken by player
        if (event.getEntity() instanceof Player hurtPlayer && !hurtPlayer.level().isClientSide() && event.getNewDamage() > 0) {
            // Taken damage is recorded after parry, block or the reaction engine, so it is the reduced amount.
            CombatStatsTracker.recordDamageTaken(hurtPlayer, event.getNewDamage());
        }

        // Track damage dealt by player
        if (event.getSource().getEntity() instanceof Player attacker) {
            // Dealt damage is recorded at the amount left after every modifier above.
            if (!attacker.level().isClientSide() && event.getNewDamage() > 0) {
                CombatStatsTracker.recordDamageDealt(attacker, event.getNewDamage());

                CompoundTag attackData = AttackData.getAttackData(event.getSource());
                if (attackData != null) {
                    String attackId = attackData.getString("attack_id");
                    if (attackId != null && attackId.startsWith("magatsumi")) {
                        // Attacks whose attack_id starts with "magatsumi" heal the attacker by 10%
                        // of the damage dealt: 20 damage heals 2.
                        float heal = (float) (event.getNewDamage() * 0.10D);
                        if (heal > 0.0f) {
                            attacker.heal(heal);
                        }
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onCriticalHit(CriticalHitEvent event) {
        Player player = event.getEntity();
        // The multiplier is reset to 1.0 and the flag removed, so the request cancels only the
        // next critical hit.
        if (player != null && player.getPersistentData().getBoolean("kbc_skill_attack_no_crit")) {
            event.setDamageMultiplier(1.0F);
            player.getPersistentData().remove("kbc_skill_attack_no_crit");
        }
    }

    /**
     * Maps each legacy NPC combat key to its current name; the copy helpers leave an existing
     * current key untouched, so running this on every tick of every living entity changes only
     * entities that still lack the new keys.
     */
    private static void migrateLegacyNpcCombatState(CompoundTag entityData) {
        copyLongIfAbsent(entityData, "npc_light_attack_tick", "kbc_npc_next_light_attack_tick");
        copyLongIfAbsent(entityData, "npc_special_tick", "kbc_npc_next_special_attack_tick");
        copyLongIfAbsent(entityData, "npc_dash_tick", "kbc_npc_next_dash_tick");
        copyLongIfAbsent(entityData, "npc_teleport_tick", "kbc_npc_next_teleport_tick");
        copyLongIfAbsent(entityData, "npc_heavy_attack_tick", "kbc_npc_next_heavy_attack_tick");

        copyLongIfAbsent(entityData, "npc_enten_special_tick", "kbc_npc_next_alt_special_tick");
        copyLongIfAbsent(entityData, "npc_enten_supportive2_tick", "kbc_npc_next_supportive_tick");

        copyBooleanIfAbsent(entityData, "isChargingHeavyAttack", "kbc_combat_is_charging_heavy_attack");
        copyLongIfAbsent(entityData, "heavyAttackScheduledTick", "kbc_combat_heavy_attack_scheduled_tick");
        copyBooleanIfAbsent(entityData, "isPerformingSlamAttack", "kbc_combat_is_performing_slam_attack");
        copyBooleanIfAbsent(entityData, "npc_is_blocking", "kbc_combat_is_blocking");
        copyLongIfAbsent(entityData, "npc_block_until_tick", "kbc_npc_defense_block_active_until");

        // Set to true when any of the three legacy flags is true, and only while the current key
        // is absent; it is never written as false here.
        if (!entityData.contains("kbc_npc_special_runtime_used")) {
            boolean legacyUsed = entityData.getBoolean("phoenix_evasion_used")
                    || entityData.getBoolean("enten_buffs_used")
                    || entityData.getBoolean("bone_shield_used");
            if (legacyUsed) {
                entityData.putBoolean("kbc_npc_special_runtime_used", true);
            }
        }
    }

    /**
     * Copies the value to the target key only when the target is absent and the source exists, and
     * leaves the source key in place.
     */
    private static void copyLongIfAbsent(CompoundTag entityData, String sourceKey, String targetKey) {
        if (!entityData.contains(targetKey) && entityData.contains(sourceKey)) {
            entityData.putLong(targetKey, entityData.getLong(sourceKey));
        }
    }

    /**
     * Same rule as copyLongIfAbsent, for boolean flags.
     */
    private static void copyBooleanIfAbsent(CompoundTag entityData, String sourceKey, String targetKey) {
        if (!entityData.contains(targetKey) && entityData.contains(sourceKey)) {
            entityData.putBoolean(targetKey, entityData.getBoolean(sourceKey));
        }
    }
}
