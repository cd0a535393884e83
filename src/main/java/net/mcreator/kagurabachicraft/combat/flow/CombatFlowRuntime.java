/*
 * Tracks each living entity's attack timing and momentum in its persistent data on the server.
 * Marking an attack start opens a startup window and a commit window and flags the attack as
 * pending; if nothing confirms it before the commit window ends, the post-tick handler turns it
 * into a whiff-vulnerable window. Resolving an exchange confirms attacks and grants timed
 * advantage or disadvantage, which then shift the startup of later attacks and the parry window.
 * Queries compare these stored ticks against the current game time.
 */
package net.mcreator.kagurabachicraft.combat.flow;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.guard.GuardStressRuntime;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionBaseOutcome;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionOutcome;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber
public final class CombatFlowRuntime {
    private CombatFlowRuntime() {
    }

    /**
     * Converts an unconfirmed attack into a whiff once its commit window has passed. Example: a
     * light attack marked at tick 100 commits until 111; without confirmation the check fires at
     * tick 112 and sets whiff vulnerability until 120.
     */
    @SubscribeEvent
    public static void onLivingTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity living) || living.level().isClientSide()) return;
        long now = living.level().getGameTime();
        CompoundTag nbt = living.getPersistentData();
        if (!nbt.getBoolean(CombatFlowNbtKeys.PENDING_ATTACK_ACTIVE)) return;
        long commitUntil = nbt.getLong(CombatFlowNbtKeys.ATTACK_COMMIT_UNTIL);
        // A missing commit end reads as 0 and is skipped; the last commit tick itself still counts
        // as committed.
        if (commitUntil > 0L && now > commitUntil) {
            // Floored at 1 so a missing or zero duration still gives a one-tick whiff window.
            int whiffTicks = Math.max(1, nbt.getInt(CombatFlowNbtKeys.PENDING_WHIFF_DURATION));
            nbt.putLong(CombatFlowNbtKeys.WHIFF_VULNERABLE_UNTIL, now + whiffTicks);
            clearPendingAttack(nbt);
        }
    }

    /**
     * A death respawn wipes all flow state; any other clone copies the keys that are present, and
     * since they hold absolute game times the windows continue unchanged.
     */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        if (event.isWasDeath()) {
            clear(event.getEntity());
            return;
        }
        copyPersistentState(event.getOriginal(), event.getEntity());
    }

    /**
     * Startup is the base 4 ticks shifted by current momentum: 3 with advantage only, 6 with
     * disadvantage only, 5 with both, never below 1.
     */
    public static void markLightAttackStart(LivingEntity entity, long now) {
        if (entity == null) return;
        int startup = Math.max(1, CombatFlowConfig.LIGHT_STARTUP_TICKS + getAttackStartupDelta(entity, now));
        markAttackStart(entity, now, startup, CombatFlowConfig.LIGHT_COMMIT_TICKS, CombatFlowConfig.LIGHT_WHIFF_VULNERABLE_TICKS);
    }

    public static void markHeavyAttackStart(LivingEntity entity, long now) {
        if (entity == null) return;
        int startup = Math.max(1, CombatFlowConfig.HEAVY_STARTUP_TICKS + getAttackStartupDelta(entity, now));
        markAttackStart(entity, now, startup, CombatFlowConfig.HEAVY_COMMIT_TICKS, CombatFlowConfig.HEAVY_WHIFF_VULNERABLE_TICKS);
    }

    public static void markDashAttackStart(LivingEntity entity, long now) {
        if (entity == null) return;
        int startup = Math.max(1, CombatFlowConfig.DASH_STARTUP_TICKS + getAttackStartupDelta(entity, now));
        markAttackStart(entity, now, startup, CombatFlowConfig.DASH_COMMIT_TICKS, CombatFlowConfig.DASH_WHIFF_VULNERABLE_TICKS);
    }

    /**
     * The windup length is the startup, and windup plus 12, so 22 ticks, is the commit window,
     * with heavy whiff timing.
     */
    public static void markNpcHeavyWindup(LivingEntity entity, long now) {
        if (entity == null) return;
        int startup = Math.max(1, CombatFlowConfig.NPC_HEAVY_WINDUP_TICKS + getAttackStartupDelta(entity, now));
        markAttackStart(entity, now, startup, CombatFlowConfig.NPC_HEAVY_WINDUP_TICKS + 12, CombatFlowConfig.HEAVY_WHIFF_VULNERABLE_TICKS);
    }

    /**
     * Ending the pending state stops the tick handler from turning this attack into a whiff, and
     * removing the startup end stops startup counter-hit vulnerability.
     */
    public static void markAttackConfirmed(LivingEntity entity, long now) {
        if (entity == null) return;
        CompoundTag nbt = entity.getPersistentData();
        long commitUntil = nbt.getLong(CombatFlowNbtKeys.ATTACK_COMMIT_UNTIL);
        // This also removes the commit end, which is why it is read first and written back below.
        clearPendingAttack(nbt);
        // Keep the commit end so the light chain buffer still works after a landed attack.
        if (commitUntil > 0L) {
            nbt.putLong(CombatFlowNbtKeys.ATTACK_COMMIT_UNTIL, commitUntil);
        }
        if (nbt.getLong(CombatFlowNbtKeys.ATTACK_STARTUP_UNTIL) > 0L) {
            nbt.remove(CombatFlowNbtKeys.ATTACK_STARTUP_UNTIL);
        }
    }

    /**
     * Both the startup and the whiff window count, each inclusive of its end tick.
     */
    public static boolean isCounterHitVulnerable(LivingEntity entity, long now) {
        return entity != null && (isInStartup(entity, now) || isWhiffVulnerable(entity, now));
    }

    public static boolean isInStartup(LivingEntity entity, long now) {
        if (entity == null) return false;
        return now <= entity.getPersistentData().getLong(CombatFlowNbtKeys.ATTACK_STARTUP_UNTIL);
    }

    public static boolean isWhiffVulnerable(LivingEntity entity, long now) {
        if (entity == null) return false;
        return now <= entity.getPersistentData().getLong(CombatFlowNbtKeys.WHIFF_VULNERABLE_UNTIL);
    }

    /**
     * Holds only in the last 5 ticks of the commit window, inclusive: with a commit end of 111 it
     * is true for ticks 106 through 111.
     */
    public static boolean isInLightChainBuffer(LivingEntity entity, long now) {
        if (entity == null) return false;
        long commitUntil = entity.getPersistentData().getLong(CombatFlowNbtKeys.ATTACK_COMMIT_UNTIL);
        return commitUntil > 0L && now <= commitUntil && commitUntil - now <= CombatFlowConfig.LIGHT_CHAIN_BUFFER_TICKS;
    }

    /**
     * Same rule on the whiff window with 4 ticks: for a whiff end of 120 it holds from tick 116
     * through 120.
     */
    public static boolean isInDodgeCancelBuffer(LivingEntity entity, long now) {
        if (entity == null) return false;
        long whiffUntil = entity.getPersistentData().getLong(CombatFlowNbtKeys.WHIFF_VULNERABLE_UNTIL);
        return whiffUntil > 0L && now <= whiffUntil && whiffUntil - now <= CombatFlowConfig.DODGE_CANCEL_BUFFER_TICKS;
    }

    /**
     * No counter hit or no outcome returns the input as is. Hit and guard outcomes get the
     * counter-hit damage scale; every other outcome passes 1.0 for damage but still gets the
     * impulse scale and lock bonus.
     */
    public static ReactionOutcome applyCounterHitTuning(@Nullable ReactionOutcome outcome, boolean counterHit, long now) {
        if (!counterHit || outcome == null) return outcome;
        ReactionOutcome tunedOutcome = switch (outcome.baseOutcome()) {
            case NORMAL_HIT, STAGGER, LAUNCH, CARRY, GUARD_SLIDE, GUARD_BREAK -> outcome.tuned(CombatFlowConfig.COUNTER_HIT_DAMAGE_SCALE, CombatFlowConfig.COUNTER_HIT_IMPULSE_SCALE,
                    CombatFlowConfig.COUNTER_HIT_LOCK_BONUS_TICKS, 0, false, null);
            default -> outcome.tuned(1.0f, CombatFlowConfig.COUNTER_HIT_IMPULSE_SCALE,
                    CombatFlowConfig.COUNTER_HIT_LOCK_BONUS_TICKS, 0, false, null);
        };
        return tunedOutcome;
    }

    /**
     * The attacker's pending attack is confirmed for any non-null exchange; for parry, clash,
     * deflect and guard outcomes the target's is confirmed too, so neither side is later marked as
     * whiffing.
     */
    public static void applyResolvedExchange(@Nullable LivingEntity attacker, @Nullable LivingEntity target, @Nullable ReactionOutcome outcome, boolean counterHit, long now) {
        if (attacker == null || target == null || outcome == null) return;
        markAttackConfirmed(attacker, now);
        ReactionBaseOutcome baseOutcome = outcome.baseOutcome();
        if (baseOutcome == ReactionBaseOutcome.PARRY || baseOutcome == ReactionBaseOutcome.SYSTEM_CLASH
                || baseOutcome == ReactionBaseOutcome.DEFLECT || baseOutcome == ReactionBaseOutcome.GUARD_SLIDE
                || baseOutcome == ReactionBaseOutcome.GUARD_BREAK) {
            markAttackConfirmed(target, now);
        }
        // A counter hit bypasses the outcome table: 16 ticks of advantage for the attacker, 14 of
        // disadvantage for the target, plus the target's counter-hit tick.
        if (counterHit) {
            target.getPersistentData().putLong(CombatFlowNbtKeys.LAST_COUNTER_HIT_TICK, now);
            grantAdvantage(attacker, now, CombatFlowConfig.MAJOR_ADVANTAGE_TICKS);
            grantDisadvantage(target, now, CombatFlowConfig.MAJOR_DISADVANTAGE_TICKS);
            return;
        }
        // Clean hits give the attacker 12 ticks of advantage and the target 10 of disadvantage;
        // guard break, parry and deflect give 16 and 14; a system clash gives both sides 12 ticks
        // of advantage; guard slide and any other outcome change nothing.
        switch (baseOutcome) {
            case NORMAL_HIT, STAGGER, LAUNCH, CARRY -> {
                grantAdvantage(attacker, now, CombatFlowConfig.ADVANTAGE_TICKS);
                grantDisadvantage(target, now, CombatFlowConfig.DISADVANTAGE_TICKS);
            }
            case GUARD_BREAK, PARRY, DEFLECT -> {
                grantAdvantage(attacker, now, CombatFlowConfig.MAJOR_ADVANTAGE_TICKS);
                grantDisadvantage(target, now, CombatFlowConfig.MAJOR_DISADVANTAGE_TICKS);
            }
            case SYSTEM_CLASH -> {
                grantAdvantage(attacker, now, CombatFlowConfig.ADVANTAGE_TICKS);
                grantAdvantage(target, now, CombatFlowConfig.ADVANTAGE_TICKS);
            }
            default -> {
            }
        }
    }

    /**
     * Callers add this to the base startup and clamp the result to at least 1.
     */
    public static int getAttackStartupDelta(LivingEntity entity, long now) {
        if (entity == null) return 0;
        int delta = 0;
        if (hasAdvantage(entity, now)) {
            delta += CombatFlowConfig.ADVANTAGE_ATTACK_STARTUP_DELTA;
        }
        if (hasDisadvantage(entity, now)) {
            delta += CombatFlowConfig.DISADVANTAGE_ATTACK_STARTUP_DELTA;
        }
        return delta;
    }

    /**
     * Advantage adds 1 and disadvantage subtracts 2, then the guard-stress parry penalty is
     * subtracted; advantage with a penalty of 2 gives -1.
     */
    public static int getParryWindowDelta(LivingEntity entity, long now) {
        if (entity == null) return 0;
        int delta = 0;
        if (hasAdvantage(entity, now)) {
            delta += CombatFlowConfig.ADVANTAGE_PARRY_WINDOW_DELTA;
        }
        if (hasDisadvantage(entity, now)) {
            delta += CombatFlowConfig.DISADVANTAGE_PARRY_WINDOW_DELTA;
        }
        delta -= GuardStressRuntime.getParryWindowPenaltyTicks(entity);
        return delta;
    }

    public static boolean wasRecentCounterHit(LivingEntity entity, long now) {
        return entity != null && now - entity.getPersistentData().getLong(CombatFlowNbtKeys.LAST_COUNTER_HIT_TICK) <= CombatFlowConfig.COUNTER_HIT_DEBUG_TICKS;
    }

    /**
     * One label by priority: whiff, then a counter hit within 20 ticks, then overlapping momentum,
     * then either side alone, else neutral.
     */
    public static String resolveFlowDebugState(LivingEntity entity, long now) {
        if (entity == null) return "NONE";
        if (isWhiffVulnerable(entity, now)) return "WHIFF";
        if (wasRecentCounterHit(entity, now)) return "COUNTERED";
        boolean advantage = hasAdvantage(entity, now);
        boolean disadvantage = hasDisadvantage(entity, now);
        if (advantage && disadvantage) return "SCRAMBLE";
        if (advantage) return "ADV";
        if (disadvantage) return "DISADV";
        return "NEUTRAL";
    }

    public static boolean hasAdvantage(LivingEntity entity, long now) {
        return entity != null && now <= entity.getPersistentData().getLong(CombatFlowNbtKeys.ADVANTAGE_UNTIL);
    }

    public static boolean hasDisadvantage(LivingEntity entity, long now) {
        return entity != null && now <= entity.getPersistentData().getLong(CombatFlowNbtKeys.DISADVANTAGE_UNTIL);
    }

    public static void clear(Player player) {
        if (player == null) return;
        CompoundTag nbt = player.getPersistentData();
        nbt.remove(CombatFlowNbtKeys.ATTACK_STARTUP_UNTIL);
        nbt.remove(CombatFlowNbtKeys.ATTACK_COMMIT_UNTIL);
        nbt.remove(CombatFlowNbtKeys.PENDING_ATTACK_ACTIVE);
        nbt.remove(CombatFlowNbtKeys.PENDING_WHIFF_DURATION);
        nbt.remove(CombatFlowNbtKeys.WHIFF_VULNERABLE_UNTIL);
        nbt.remove(CombatFlowNbtKeys.ADVANTAGE_UNTIL);
        nbt.remove(CombatFlowNbtKeys.DISADVANTAGE_UNTIL);
        nbt.remove(CombatFlowNbtKeys.LAST_COUNTER_HIT_TICK);
    }

    /**
     * The commit end is never earlier than the startup end, and a new attack ends any earlier
     * whiff window.
     */
    private static void markAttackStart(LivingEntity entity, long now, int startupTicks, int commitTicks, int whiffVulnerableTicks) {
        CompoundTag nbt = entity.getPersistentData();
        nbt.putLong(CombatFlowNbtKeys.ATTACK_STARTUP_UNTIL, now + Math.max(1, startupTicks));
        nbt.putLong(CombatFlowNbtKeys.ATTACK_COMMIT_UNTIL, now + Math.max(startupTicks, commitTicks));
        nbt.putBoolean(CombatFlowNbtKeys.PENDING_ATTACK_ACTIVE, true);
        nbt.putInt(CombatFlowNbtKeys.PENDING_WHIFF_DURATION, Math.max(1, whiffVulnerableTicks));
        nbt.remove(CombatFlowNbtKeys.WHIFF_VULNERABLE_UNTIL);
    }

    /**
     * Only extends the window: an end at 120 survives a 12-tick grant at tick 100, which would
     * give 112. Non-positive durations are ignored.
     */
    private static void grantAdvantage(LivingEntity entity, long now, int durationTicks) {
        if (entity == null || durationTicks <= 0) return;
        long until = now + durationTicks;
        CompoundTag nbt = entity.getPersistentData();
        if (until > nbt.getLong(CombatFlowNbtKeys.ADVANTAGE_UNTIL)) {
            nbt.putLong(CombatFlowNbtKeys.ADVANTAGE_UNTIL, until);
        }
    }

    private static void grantDisadvantage(LivingEntity entity, long now, int durationTicks) {
        if (entity == null || durationTicks <= 0) return;
        long until = now + durationTicks;
        CompoundTag nbt = entity.getPersistentData();
        if (until > nbt.getLong(CombatFlowNbtKeys.DISADVANTAGE_UNTIL)) {
            nbt.putLong(CombatFlowNbtKeys.DISADVANTAGE_UNTIL, until);
        }
    }

    /**
     * The startup end and any whiff window are left in place.
     */
    private static void clearPendingAttack(CompoundTag nbt) {
        nbt.remove(CombatFlowNbtKeys.PENDING_ATTACK_ACTIVE);
        nbt.remove(CombatFlowNbtKeys.PENDING_WHIFF_DURATION);
        nbt.remove(CombatFlowNbtKeys.ATTACK_COMMIT_UNTIL);
    }

    private static void copyPersistentState(Player original, Player clone) {
        if (original == null || clone == null) return;
        CompoundTag source = original.getPersistentData();
        CompoundTag target = clone.getPersistentData();
        copyIfPresent(source, target, CombatFlowNbtKeys.ATTACK_STARTUP_UNTIL);
        copyIfPresent(source, target, CombatFlowNbtKeys.ATTACK_COMMIT_UNTIL);
        copyIfPresent(source, target, CombatFlowNbtKeys.PENDING_ATTACK_ACTIVE);
        copyIfPresent(source, target, CombatFlowNbtKeys.PENDING_WHIFF_DURATION);
        copyIfPresent(source, target, CombatFlowNbtKeys.WHIFF_VULNERABLE_UNTIL);
        copyIfPresent(source, target, CombatFlowNbtKeys.ADVANTAGE_UNTIL);
        copyIfPresent(source, target, CombatFlowNbtKeys.DISADVANTAGE_UNTIL);
        copyIfPresent(source, target, CombatFlowNbtKeys.LAST_COUNTER_HIT_TICK);
    }

    /**
     * Absent keys leave the clone's own value; present ones are stored as a copy of the tag.
     */
    private static void copyIfPresent(CompoundTag source, CompoundTag target, String key) {
        if (source.contains(key)) {
            target.put(key, source.get(key).copy());
        }
    }
}
