/*
 * Tracks a guard stress value per entity in its persistent data. Resolved guard outcomes raise it
 * (slides, breaks, clashes) or lower it (parries, deflects). The server entity tick decays it over
 * time. The player clone handler wipes it on death and carries it over otherwise. Getters turn
 * stress into a block scale and a parry window penalty, and a guard slide that lifts stress to the
 * forced-break threshold upgrades that outcome to a guard break. Every stress read through the
 * getter and every stress update is clamped to the configured range.
 */
package net.mcreator.kagurabachicraft.combat.guard;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.reaction.ReactionOutcome;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionProfile;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionSceneModifier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber
public final class GuardStressRuntime {

    private GuardStressRuntime() {
    }

    @SubscribeEvent
    public static void onLivingTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity living)) {
            return;
        }

        // Only the server changes stress, so decay is not also run on client copies of the entity.
        if (living.level().isClientSide()) {
            return;
        }

        long now = living.level().getGameTime();
        decayGuardStress(living, now);
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // A player who died starts over with no stress. Any other clone keeps both the stress
        // value and the last-gain tick.
        if (event.isWasDeath()) {
            clear(event.getEntity());
            return;
        }

        copyPersistentState(event.getOriginal(), event.getEntity());
    }

    public static float getGuardStress(@Nullable LivingEntity entity) {
        if (entity == null) {
            return GuardStressConfig.MIN_VALUE;
        }

        // A missing key reads as 0, so an entity that never took stress reports the minimum.
        return clamp(entity.getPersistentData().getFloat(GuardStressNbtKeys.GUARD_STRESS));
    }

    public static float getBlockScaleMultiplier(@Nullable LivingEntity entity) {
        // At 50 stress the percent is 0.5 and the scale is 1 - 0.45 * 0.5 = 0.775. A null entity
        // has 0 stress and gets 1.0.
        float stressPercent = getGuardStress(entity) / GuardStressConfig.MAX_VALUE;
        float scale = 1.0F - GuardStressConfig.BLOCK_SCALE_MAX_PENALTY * stressPercent;
        return Math.max(GuardStressConfig.BLOCK_SCALE_MIN, Math.min(1.0F, scale));
    }

    public static int getParryWindowPenaltyTicks(@Nullable LivingEntity entity) {
        float stress = getGuardStress(entity);

        // Below 45 stress there is no penalty, from 45 up to just under 80 it is 1 tick, and from
        // 80 it is 2 ticks.
        if (stress >= 80.0F) {
            return 2;
        }

        if (stress >= 45.0F) {
            return 1;
        }

        return 0;
    }

    public static void addGuardStress(@Nullable LivingEntity entity, float amount, long now) {
        // Non-positive amounts return early, so they also leave the last-gain tick and the decay
        // grace period untouched.
        if (entity == null || amount <= 0.0F) {
            return;
        }

        CompoundTag nbt = entity.getPersistentData();
        nbt.putFloat(
                GuardStressNbtKeys.GUARD_STRESS,
                clamp(getGuardStress(entity) + amount)
        );
        // Writing this tick restarts the decay grace period.
        nbt.putLong(GuardStressNbtKeys.LAST_GUARD_STRESS_GAIN_TICK, now);
    }

    public static void relieveGuardStress(@Nullable LivingEntity entity, float amount) {
        if (entity == null || amount <= 0.0F) {
            return;
        }

        // Relief does not touch the last-gain tick, so it neither starts nor delays decay.
        entity.getPersistentData().putFloat(
                GuardStressNbtKeys.GUARD_STRESS,
                clamp(getGuardStress(entity) - amount)
        );
    }

    public static ReactionOutcome applyResolvedGuardPressure(
            @Nullable LivingEntity target,
            ReactionProfile profile,
            @Nullable ReactionOutcome outcome,
            float incomingDamage,
            long now
    ) {
        // Missing inputs pass the outcome back unchanged, which may itself be null.
        if (target == null || outcome == null || profile == null) {
            return outcome;
        }

        // Only a guard slide can change the returned outcome. Every other branch only updates
        // stress and yields the outcome it was given.
        return switch (outcome.baseOutcome()) {
            case GUARD_SLIDE -> applyGuardSlidePressure(
                    target,
                    profile,
                    outcome,
                    incomingDamage,
                    now
            );

            case GUARD_BREAK -> {
                addGuardStress(target, computeStressGain(profile, true, incomingDamage), now);
                yield outcome;
            }

            case PARRY -> {
                relieveGuardStress(target, GuardStressConfig.PARRY_RELIEF);
                yield outcome;
            }

            case DEFLECT -> {
                relieveGuardStress(target, GuardStressConfig.DEFLECT_RELIEF);
                yield outcome;
            }

            case SYSTEM_CLASH -> {
                // The gain is applied first and refreshes the last-gain tick, then the relief
                // follows. From 98 this gives 100 and then 93. From 0 it gives 4 and then 0.
                addGuardStress(target, GuardStressConfig.CLASH_GAIN, now);
                relieveGuardStress(target, GuardStressConfig.SYSTEM_CLASH_RELIEF);
                yield outcome;
            }

            default -> outcome;
        };
    }

    public static void clear(Player player) {
        if (player == null) {
            return;
        }

        CompoundTag nbt = player.getPersistentData();
        // Removing both keys makes later reads return 0 and measures the decay grace period from
        // tick 0.
        nbt.remove(GuardStressNbtKeys.GUARD_STRESS);
        nbt.remove(GuardStressNbtKeys.LAST_GUARD_STRESS_GAIN_TICK);
    }

    private static ReactionOutcome applyGuardSlidePressure(
            LivingEntity target,
            ReactionProfile profile,
            ReactionOutcome outcome,
            float incomingDamage,
            long now
    ) {
        float stressGain = computeStressGain(profile, false, incomingDamage);
        // This mirrors the clamped value that addGuardStress is about to store. With guardPressure
        // 2 and 10 damage, the gain is 8 + 13 + 7 = 28, so from 50 stress it reaches 78, which is
        // at least 72 and upgrades the slide.
        float nextStress = clamp(getGuardStress(target) + stressGain);

        addGuardStress(target, stressGain, now);

        if (nextStress < GuardStressConfig.FORCED_GUARD_BREAK_THRESHOLD) {
            return outcome;
        }

        return outcome.upgradeToGuardBreak(profile, ReactionSceneModifier.BREACH);
    }

    private static float computeStressGain(
            ReactionProfile profile,
            boolean guardBreak,
            float incomingDamage
    ) {
        // Negative damage counts as 0. Ten damage adds 7, and the 12 cap is reached at about 17.1
        // damage.
        float damageGain = Math.min(
                GuardStressConfig.MAX_DAMAGE_GAIN,
                Math.max(0.0F, incomingDamage) * GuardStressConfig.DAMAGE_GAIN_PER_POINT
        );

        float base = guardBreak
                ? GuardStressConfig.BASE_GUARD_BREAK_GAIN
                : GuardStressConfig.BASE_GUARD_SLIDE_GAIN;

        return base
                + profile.guardPressure() * GuardStressConfig.GUARD_PRESSURE_GAIN_PER_POINT
                + damageGain;
    }

    private static void decayGuardStress(LivingEntity entity, long now) {
        if (getGuardStress(entity) <= GuardStressConfig.MIN_VALUE) {
            return;
        }

        // Decay steps land only on game ticks divisible by 10, not on intervals counted from the
        // last gain.
        if (now % GuardStressConfig.DECAY_INTERVAL_TICKS != 0L) {
            return;
        }

        CompoundTag nbt = entity.getPersistentData();
        long lastGain = nbt.getLong(GuardStressNbtKeys.LAST_GUARD_STRESS_GAIN_TICK);

        // Decay waits 50 ticks after the last gain. With no stored gain tick, the wait is counted
        // from tick 0.
        if (now - lastGain < GuardStressConfig.DECAY_GRACE_TICKS) {
            return;
        }

        // Stress fades more slowly while in combat mode.
        float decay = nbt.getBoolean("kbc_combat_mode")
                ? 2.0F
                : 4.0F;

        // Outside combat mode, 40 stress drops 4 per step and reaches 0 after ten steps, which is
        // 100 ticks once the grace period is over.
        nbt.putFloat(
                GuardStressNbtKeys.GUARD_STRESS,
                clamp(getGuardStress(entity) - decay)
        );
    }

    private static void copyPersistentState(Player original, Player clone) {
        if (original == null || clone == null) {
            return;
        }

        CompoundTag source = original.getPersistentData();
        CompoundTag target = clone.getPersistentData();

        copyIfPresent(source, target, GuardStressNbtKeys.GUARD_STRESS);
        copyIfPresent(source, target, GuardStressNbtKeys.LAST_GUARD_STRESS_GAIN_TICK);
    }

    private static void copyIfPresent(CompoundTag source, CompoundTag target, String key) {
        if (source.contains(key)) {
            // The tag is copied so the clone does not share a tag object with the original player.
            target.put(key, source.get(key).copy());
        }
    }

    private static float clamp(float value) {
        return Math.max(
                GuardStressConfig.MIN_VALUE,
                Math.min(GuardStressConfig.MAX_VALUE, value)
        );
    }
}
