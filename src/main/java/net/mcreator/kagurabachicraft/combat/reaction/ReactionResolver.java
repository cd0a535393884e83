/*
 * Decides how an incoming hit lands by trying, in a fixed order, a mutual clash, a player parry,
 * an NPC defense roll, a raised block, then a carry or launch, and falling back to a normal hit.
 * resolve is the only public entry point, and every other method is a helper it reaches directly
 * or through another helper. Timing state lives in each entity's persistent NBT as tick numbers
 * (attack ticks, heavy-attack windows, parry windows, NPC defense cooldowns), and each is compared
 * against request.now(). Scene events are built only when a short ray from an entity's eyes
 * strikes a block, except for GROUND_IMPACT, which needs no wall.
 */
package net.mcreator.kagurabachicraft.combat.reaction;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.mcreator.kagurabachicraft.combat.affinity.CombatAffinityEngine;
import net.mcreator.kagurabachicraft.entity.npc.NPCDefenseRuntime;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.util.player.PlayerAction;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ReactionResolver {
    /**
     * Both fighters must have attacked within this many ticks of now; e.g. now=100 with last
     * attacks at 95 and 94 gives gaps of 5 and 6, both within the window.
     */
    private static final long CLASH_WINDOW_TICKS = 6L;
    /**
     * Compared squared (30.25) against distanceToSqr, and also reused as the NPC reaction range.
     */
    private static final double CLASH_MAX_DISTANCE = 5.5;
    /**
     * A raised NPC block guards for 6 ticks; the next block roll waits 34 ticks and the next parry
     * roll 110 ticks from the tick they fired.
     */
    private static final long NPC_BLOCK_ACTIVE_TICKS = 6L;
    private static final long NPC_BLOCK_REACTION_COOLDOWN_TICKS = 34L;
    private static final long NPC_PARRY_REACTION_COOLDOWN_TICKS = 110L;

    private ReactionResolver() {
    }

    /**
     * Each early return ends resolution, so earlier checks win. A missing, identical, allied or
     * dead participant always gets a normal hit at the profile's damage scale. A clash returns
     * only when scores are close or the defender wins; if the attacker wins by more than 0.65 the
     * hit falls through to the parry, defense, block and force checks.
     */
    public static ReactionOutcome resolve(ReactionRequest request, ReactionProfile profile) {
        LivingEntity target = request.target();
        LivingEntity attacker = request.attacker();
        if (attacker == null || attacker.is(target) || attacker.isAlliedTo(target) || !attacker.isAlive() || !target.isAlive()) {
            return ReactionOutcome.normalHit(profile, profile.damageScale());
        }

        // Built from the defender's style and heavy state; only the clash path reads it.
        ReactionProfile defenderProfile = resolveProfileForDefender(target, request.now());
        if (isSystemicClash(request, profile, attacker, target)) {
            float attackerScore = resolveClashScore(attacker, profile, request.now());
            float defenderScore = resolveClashScore(target, defenderProfile, request.now());
            float scoreDelta = attackerScore - defenderScore;
            // E.g. attacker 1.5 vs defender 1.0 gives 0.5, a clash; 1.0 vs 2.0 gives -1.0, a
            // deflect; 2.0 vs 1.0 gives 1.0 and continues below.
            if (Math.abs(scoreDelta) <= 0.65F) {
                ReactionSceneEvent sceneEvent = tryCreateClashSceneEvent(request, profile, defenderProfile);
                return ReactionOutcome.systemClash(profile, sceneEvent);
            }
            if (scoreDelta < 0.0F) {
                return ReactionOutcome.deflect(profile);
            }
        }

        // Checked before NPC defense and blocking, so an open parry window beats a raised guard.
        if (shouldParryPlayer(request, attacker, target)) {
            return ReactionOutcome.parry(profile);
        }
        if (NPCDefenseRuntime.isManagedNpc(target)) {
            // A null result means the NPC did not react, and the ordinary block check still runs.
            ReactionOutcome npcDefenseOutcome = resolveNpcDefense(request, profile, attacker, target);
            if (npcDefenseOutcome != null) {
                return npcDefenseOutcome;
            }
        }
        if (shouldBlock(request, attacker, target)) {
            // Pressure of 2.2 or more marks the guard broken and swaps the wall splat for a
            // breach.
            boolean targetGuardBroken = profile.guardPressure() >= 2.2F;
            ReactionSceneEvent sceneEvent = tryCreateSceneEvent(
                    request,
                    profile,
                    targetGuardBroken ? ReactionSceneModifier.BREACH : ReactionSceneModifier.WALL_SPLAT
            );
            return ReactionOutcome.guardSlide(profile, targetGuardBroken, sceneEvent);
        }

        // Computed once; carry is tried before launch, so a hit that qualifies for both carries.
        boolean highForce = isHighForce(request, profile);
        if (highForce && shouldCarryTarget(request, attacker, target, profile)) {
            ReactionSceneEvent sceneEvent = tryCreateSceneEvent(request, profile, ReactionSceneModifier.BREACH);
            return ReactionOutcome.carry(profile, sceneEvent);
        }

        if (highForce && shouldLaunchTarget(request, attacker, target, profile)) {
            ReactionSceneEvent sceneEvent = tryCreateSceneEvent(request, profile, ReactionSceneModifier.GROUND_IMPACT);
            return ReactionOutcome.launch(profile, sceneEvent);
        }

        return ReactionOutcome.normalHit(profile, profile.damageScale());
    }

    /**
     * Zero or negative damage never clashes. Only the attacker's clashPriority is gated. An entity
     * with no recorded attack reads tick 0, so the gap to now is large and no clash happens.
     */
    private static boolean isSystemicClash(ReactionRequest request, ReactionProfile profile, LivingEntity attacker, LivingEntity target) {
        if (request.incomingDamage() <= 0.0F) {
            return false;
        }
        if (attacker.distanceToSqr(target) > CLASH_MAX_DISTANCE * CLASH_MAX_DISTANCE) {
            return false;
        }
        if (!isMutualFrontEngagement(attacker, target)) {
            return false;
        }

        long now = request.now();
        long attackerLastAttackTick = getLastAttackTick(attacker);
        long targetLastAttackTick = getLastAttackTick(target);
        return now - attackerLastAttackTick <= CLASH_WINDOW_TICKS
                && now - targetLastAttackTick <= CLASH_WINDOW_TICKS
                && profile.clashPriority() >= 0.85F;
    }

    /**
     * Needs the request's parry permission, the player's PARRY action flag, and now at or before
     * the stored window tick. A missing key reads as 0, so the window counts as closed once now is
     * past 0.
     */
    private static boolean shouldParryPlayer(ReactionRequest request, LivingEntity attacker, LivingEntity target) {
        if (!(target instanceof Player playerTarget) || !request.targetCanParry()) {
            return false;
        }
        if (!PlayerActionFlags.isAllowed(playerTarget, PlayerAction.PARRY)) {
            return false;
        }
        long parryWindowUntil = playerTarget.getPersistentData().getLong("kbc_combat_parry_window_until");
        return request.now() <= parryWindowUntil && isAttackFromFront(target, attacker);
    }

    @Nullable
    private static ReactionOutcome resolveNpcDefense(ReactionRequest request, ReactionProfile profile, LivingEntity attacker, LivingEntity npc) {
        CompoundTag npcData = npc.getPersistentData();
        long now = request.now();
        if (isHardCrowdControlled(npc, now)) {
            npcData.putBoolean("kbc_combat_is_blocking", false);
            return null;
        }

        // Same range as the clash check, plus line of sight and the attacker being in front.
        boolean canReact = npc.distanceToSqr(attacker) <= CLASH_MAX_DISTANCE * CLASH_MAX_DISTANCE
                && npc.hasLineOfSight(attacker)
                && isAttackFromFront(npc, attacker);
        if (!canReact) {
            return null;
        }

        long nextNpcParry = npcData.getLong("kbc_npc_defense_next_parry_react");
        // The random float lies in [0,1), so a 0.22 chance succeeds on roughly 22% of rolls once
        // the cooldown has passed.
        if (now >= nextNpcParry && npc.getRandom().nextFloat() < resolveNpcParryChance(npc)) {
            npcData.putLong("kbc_npc_defense_next_parry_react", now + NPC_PARRY_REACTION_COOLDOWN_TICKS);
            npcData.putLong("kbc_npc_defense_block_active_until", 0L);
            npcData.putBoolean("kbc_combat_is_blocking", false);
            return ReactionOutcome.parry(profile);
        }

        long blockActiveUntil = npcData.getLong("kbc_npc_defense_block_active_until");
        long nextNpcBlock = npcData.getLong("kbc_npc_defense_next_block_react");
        boolean blockActive = now <= blockActiveUntil;
        if (!blockActive && now >= nextNpcBlock && npc.getRandom().nextFloat() < resolveNpcBlockChance(npc)) {
            long activeUntil = now + NPC_BLOCK_ACTIVE_TICKS;
            npcData.putLong("kbc_npc_defense_block_active_until", activeUntil);
            npcData.putLong("kbc_npc_defense_next_block_react", now + NPC_BLOCK_REACTION_COOLDOWN_TICKS);
            npcData.putBoolean("kbc_combat_is_blocking", true);
            blockActive = true;
        }

        if (blockActive) {
            ReactionSceneEvent sceneEvent = tryCreateSceneEvent(request, profile, ReactionSceneModifier.WALL_SPLAT);
            return ReactionOutcome.guardSlide(profile, false, sceneEvent);
        }
        return null;
    }

    /**
     * Both request flags are required; only players also need the BLOCK action flag, while other
     * entities skip that check.
     */
    private static boolean shouldBlock(ReactionRequest request, LivingEntity attacker, LivingEntity target) {
        if (!request.targetBlocking() || !request.targetCanBlock()) {
            return false;
        }
        if (target instanceof Player playerTarget && !PlayerActionFlags.isAllowed(playerTarget, PlayerAction.BLOCK)) {
            return false;
        }
        return isAttackFromFront(target, attacker);
    }

    /**
     * Needs carryPower of at least 1 or a forceful affinity. Momentum below 0.07 is allowed only
     * for forceful hits with breachPower 1.3+ or damage 5.5+; e.g. forceful, breach 1.0, damage 6
     * still passes.
     */
    private static boolean shouldCarryTarget(ReactionRequest request, LivingEntity attacker, LivingEntity target, ReactionProfile profile) {
        boolean forcefulAffinity = CombatAffinityEngine.isForcefulImpact(request.attackId());
        if (profile.carryPower() < 1.0F && !forcefulAffinity) {
            return false;
        }

        double impactMomentum = resolveImpactMomentum(request, attacker);
        if (impactMomentum < 0.07) {
            boolean stableCarrySource = forcefulAffinity
                    && (profile.breachPower() >= 1.3F || request.incomingDamage() >= 5.5F);
            if (!stableCarrySource) {
                return false;
            }
        }

        return isAttackFromFront(target, attacker);
    }

    /**
     * Needs launchPower 0.5+ and a frontal hit, plus any one of momentum 0.03+, a forceful
     * affinity, or damage 6+.
     */
    private static boolean shouldLaunchTarget(ReactionRequest request, LivingEntity attacker, LivingEntity target, ReactionProfile profile) {
        if (profile.launchPower() < 0.5F) {
            return false;
        }

        double impactMomentum = resolveImpactMomentum(request, attacker);
        return isAttackFromFront(target, attacker)
                && (impactMomentum >= 0.03
                || CombatAffinityEngine.isForcefulImpact(request.attackId())
                || request.incomingDamage() >= 6.0F);
    }

    @Nullable
    private static ReactionSceneEvent tryCreateClashSceneEvent(ReactionRequest request, ReactionProfile attackerProfile, ReactionProfile defenderProfile) {
        LivingEntity attacker = request.attacker();
        LivingEntity target = request.target();
        if (attacker == null || target == null) {
            return null;
        }

        long now = request.now();
        boolean attackerHeavy = now <= attacker.getPersistentData().getLong("kbc_combat_heavy_attack_active_until_tick");
        boolean targetHeavy = now <= target.getPersistentData().getLong("kbc_combat_heavy_attack_active_until_tick");
        float clashStrength = attackerProfile.impulse()
                + defenderProfile.impulse()
                + attackerProfile.breachPower() * 0.45F
                + defenderProfile.breachPower() * 0.45F;
        if (!attackerHeavy && !targetHeavy && clashStrength < 2.35F) {
            return null;
        }

        Vec3 direction = normalizeHorizontal(target.position().subtract(attacker.position()));
        // Fighters at the same horizontal spot fall back to the attacker's look; a vertical look
        // leaves no direction and no event.
        if (direction.lengthSqr() <= 1.0E-6) {
            direction = normalizeHorizontal(attacker.getLookAngle());
        }
        if (direction.lengthSqr() <= 1.0E-6) {
            return null;
        }

        boolean targetHasWall = hasWallAhead(target, direction);
        boolean attackerHasWall = hasWallAhead(attacker, direction.scale(-1.0));
        if (!targetHasWall && !attackerHasWall) {
            return null;
        }

        ReactionSceneModifier modifier = (attackerHeavy && targetHeavy) || clashStrength >= 2.9F
                ? ReactionSceneModifier.BREACH
                : ReactionSceneModifier.WALL_SPLAT;
        Vec3 center = attacker.position().add(target.position()).scale(0.5)
                .add(0.0, Math.max(attacker.getBbHeight(), target.getBbHeight()) * 0.35, 0.0);
        double radius = modifier == ReactionSceneModifier.BREACH ? 2.0 : 1.5;
        double knockback = modifier == ReactionSceneModifier.BREACH ? 3.4 : 2.6;
        return new ReactionSceneEvent(modifier, center, direction, radius, knockback);
    }

    @Nullable
    private static ReactionSceneEvent tryCreateSceneEvent(ReactionRequest request, ReactionProfile profile, ReactionSceneModifier modifier) {
        boolean forcefulAffinity = CombatAffinityEngine.isForcefulImpact(request.attackId());
        if (modifier == ReactionSceneModifier.NONE || (!forcefulAffinity && profile.breachPower() < 1.0F)) {
            return null;
        }

        LivingEntity target = request.target();
        LivingEntity attacker = request.attacker();
        if (attacker == null) {
            return null;
        }

        Vec3 direction = resolveImpactDirection(request, attacker, target);
        double wallCheckDistance = forcefulAffinity
                ? 1.85 + Math.max(0.0, profile.impulse() * 0.45F)
                : 1.25;
        // GROUND_IMPACT is returned even without a wall; other modifiers require one.
        if (!hasWallAhead(target, direction, wallCheckDistance) && modifier != ReactionSceneModifier.GROUND_IMPACT) {
            return null;
        }

        Vec3 center = target.position().add(0.0, target.getBbHeight() * 0.45, 0.0);
        double force = Math.max(forcefulAffinity ? 1.9 : 1.6,
                profile.breachPower() * 1.2 + (forcefulAffinity ? 0.18F : 0.0F));
        double knockback = 3.0 + Math.max(0.0, profile.impulse() * 1.7) + (forcefulAffinity ? 1.0 : 0.0);
        return new ReactionSceneEvent(modifier, center, direction, force, knockback);
    }

    private static boolean hasWallAhead(LivingEntity target, Vec3 direction) {
        return hasWallAhead(target, direction, 1.25);
    }

    /**
     * Ray from the eyes along the normalized direction, at least one block long, against block
     * colliders with fluids ignored; only a block hit counts.
     */
    private static boolean hasWallAhead(LivingEntity target, Vec3 direction, double collisionDistance) {
        Vec3 eye = target.getEyePosition();
        Vec3 candidate = eye.add(direction.normalize().scale(Math.max(1.0, collisionDistance)));
        BlockHitResult hitResult = target.level().clip(
                new ClipContext(eye, candidate, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, target)
        );
        return hitResult.getType() == HitResult.Type.BLOCK;
    }

    /**
     * Any single condition is enough to try carry and launch.
     */
    private static boolean isHighForce(ReactionRequest request, ReactionProfile profile) {
        return profile.impulse() >= 1.35F
                || profile.carryPower() >= 1.15F
                || profile.breachPower() >= 1.35F
                || CombatAffinityEngine.isForcefulImpact(request.attackId())
                || request.incomingDamage() >= 7.5F;
    }

    /**
     * Momentum is squared horizontal speed. A direct entity other than the attacker, such as a
     * projectile, adds 0.018; e.g. a still attacker and a direct entity at 0.15 give
     * 0.0225+0.018=0.0405, enough for the launch gate but below the carry gate.
     */
    private static double resolveImpactMomentum(ReactionRequest request, LivingEntity attacker) {
        double attackerMomentum = attacker.getDeltaMovement().horizontalDistanceSqr();
        Entity directEntity = request.source().getDirectEntity();
        if (directEntity == null) {
            return attackerMomentum;
        }

        double directMomentum = directEntity.getDeltaMovement().horizontalDistanceSqr();
        if (directEntity != attacker) {
            // A direct entity other than the attacker gets a small flat momentum bonus.
            directMomentum += 0.018;
        }
        return Math.max(attackerMomentum, directMomentum);
    }

    /**
     * Falls back in order: a separate direct entity's motion, then its offset to the target, then
     * attacker to target, then attacker facing, then +Z. Every result is a horizontal unit vector.
     */
    private static Vec3 resolveImpactDirection(ReactionRequest request, LivingEntity attacker, LivingEntity target) {
        Entity directEntity = request.source().getDirectEntity();
        if (directEntity != null && directEntity != attacker) {
            Vec3 sourceMotion = normalizeHorizontalOrZero(directEntity.getDeltaMovement());
            if (sourceMotion.lengthSqr() > 1.0E-6) {
                return sourceMotion;
            }

            Vec3 sourceToTarget = normalizeHorizontalOrZero(target.position().subtract(directEntity.position()));
            if (sourceToTarget.lengthSqr() > 1.0E-6) {
                return sourceToTarget;
            }
        }

        Vec3 attackerToTarget = normalizeHorizontalOrZero(target.position().subtract(attacker.position()));
        if (attackerToTarget.lengthSqr() > 1.0E-6) {
            return attackerToTarget;
        }

        Vec3 attackFacing = normalizeHorizontalOrZero(attacker.getLookAngle());
        return attackFacing.lengthSqr() > 1.0E-6 ? attackFacing : new Vec3(0.0, 0.0, 1.0);
    }

    /**
     * E.g. clashPriority 1.0, impulse 1.0, horizontal speed 0.2 and a heavy attack give
     * 1.0+0.3+0.12+0.35=1.77.
     */
    private static float resolveClashScore(LivingEntity entity, ReactionProfile profile, long now) {
        float movement = (float) entity.getDeltaMovement().horizontalDistance();
        float heavyBonus = now <= entity.getPersistentData().getLong("kbc_combat_heavy_attack_active_until_tick") ? 0.35F : 0.0F;
        return profile.clashPriority() + profile.impulse() * 0.3F + movement * 0.6F + heavyBonus;
    }

    /**
     * TRIDENT reuses the sword profiles. The switch has no default, so a new style value needs its
     * own case here or this will not compile.
     */
    private static ReactionProfile resolveProfileForDefender(LivingEntity defender, long now) {
        var style = CombatStyleDetector.detectStyle(defender);
        boolean heavyActive = now <= defender.getPersistentData().getLong("kbc_combat_heavy_attack_active_until_tick");
        return switch (style) {
            case HAND -> ReactionProfiles.get(heavyActive ? ReactionProfileId.HAND_HEAVY : ReactionProfileId.HAND_LIGHT);
            case DUAL_KATANA -> ReactionProfiles.get(heavyActive ? ReactionProfileId.DUAL_HEAVY : ReactionProfileId.DUAL_LIGHT);
            case SWORD -> ReactionProfiles.get(heavyActive ? ReactionProfileId.SWORD_HEAVY : ReactionProfileId.SWORD_LIGHT);
            case TRIDENT -> ReactionProfiles.get(heavyActive ? ReactionProfileId.SWORD_HEAVY : ReactionProfileId.SWORD_LIGHT);
            case SHEATHED_KATANA -> ReactionProfiles.get(heavyActive ? ReactionProfileId.SHEATHED_HEAVY : ReactionProfileId.SHEATHED_LIGHT);
        };
    }

    /**
     * Each must have the other in front, so a side or rear hit never clashes.
     */
    private static boolean isMutualFrontEngagement(LivingEntity a, LivingEntity b) {
        return isAttackFromFront(a, b) && isAttackFromFront(b, a);
    }

    /**
     * A dot of 0.1 allows roughly 84 degrees either side of the horizontal look. A straight-up or
     * straight-down look, or shared horizontal position, yields a zero vector and false.
     */
    private static boolean isAttackFromFront(LivingEntity defender, LivingEntity attacker) {
        Vec3 forward = normalizeHorizontal(defender.getLookAngle());
        Vec3 toAttacker = normalizeHorizontal(attacker.position().subtract(defender.position()));
        if (forward.lengthSqr() <= 1.0E-6 || toAttacker.lengthSqr() <= 1.0E-6) {
            return false;
        }
        return forward.dot(toAttacker) >= 0.1;
    }

    /**
     * Returns ZERO for near-zero horizontal length; callers detect this by checking lengthSqr.
     */
    private static Vec3 normalizeHorizontal(Vec3 vector) {
        Vec3 horizontal = new Vec3(vector.x, 0.0, vector.z);
        return horizontal.lengthSqr() <= 1.0E-6 ? Vec3.ZERO : horizontal.normalize();
    }

    private static Vec3 normalizeHorizontalOrZero(Vec3 vector) {
        Vec3 horizontal = new Vec3(vector.x, 0.0, vector.z);
        return horizontal.lengthSqr() <= 1.0E-6 ? Vec3.ZERO : horizontal.normalize();
    }

    /**
     * Prefers the combat key when positive, else "lastAttackTick"; with neither present the result
     * is 0.
     */
    private static long getLastAttackTick(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        long combatLast = data.getLong("kbc_combat_last_attack_tick");
        if (combatLast > 0L) {
            return combatLast;
        }
        return data.getLong("lastAttackTick");
    }

    /**
     * Webbed, coin-stunned, or still inside the parry-stun window all count.
     */
    private static boolean isHardCrowdControlled(LivingEntity entity, long now) {
        CompoundTag data = entity.getPersistentData();
        if (data.getBoolean(SorceryNbtKeys.MAGATSUMI_WEBBED)) {
            return true;
        }
        if (data.getBoolean(SorceryNbtKeys.COIN_STUNNED)) {
            return true;
        }
        long parryStunnedUntil = data.getLong("kbc_combat_parry_stunned_until");
        return now <= parryStunnedUntil;
    }

    /**
     * Per-type parry chance; unlisted managed NPCs get 10%.
     */
    private static float resolveNpcParryChance(LivingEntity entity) {
        if (entity.getType() == KagurabachiCraftModEntities.SAMURA.get()) {
            return 0.22F;
        }
        if (entity.getType() == KagurabachiCraftModEntities.CHICHIRO_VS_SOJO_ARC.get()) {
            return 0.16F;
        }
        if (entity.getType() == KagurabachiCraftModEntities.SHIBA.get()) {
            return 0.14F;
        }
        return 0.10F;
    }

    /**
     * Per-type block chance; unlisted managed NPCs get 20%.
     */
    private static float resolveNpcBlockChance(LivingEntity entity) {
        if (entity.getType() == KagurabachiCraftModEntities.HIYUKI.get()) {
            return 0.28F;
        }
        if (entity.getType() == KagurabachiCraftModEntities.SAMURA.get()) {
            return 0.24F;
        }
        return 0.20F;
    }
}
