/*
 * Decides how counter effects on a target change Magatsumi infection. resolveCounterState picks
 * exactly one state on each call, and every other method maps that state to a yes/no answer or a
 * number, so none of them keeps state between calls. Nishiki and black flames fully counter the
 * infection: no stacks, no damage-over-time and the shortest decay interval. Suzaku blocks only
 * passive stacks, shrinks active gain and uses its own decay interval.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Magatsumi;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModMobEffects;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Enten.EntenSorcery;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Tobimune.TobimuneBlackFlamesRuntime;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public final class MagatsumiCounterPolicy {
    private MagatsumiCounterPolicy() {
    }

    /**
     * MagatsumiInfectionManager passes ACTIVE for stacks earned by hits, and only the Suzaku state
     * treats the two sources differently.
     */
    public enum StackSource {
        PASSIVE,
        ACTIVE
    }

    public enum CounterState {
        NONE,
        SUZAKU,
        NISHIKI,
        BLACK_FLAMES
    }

    /**
     * Passive stacks are refused under any counter, while active stacks are refused only under
     * Nishiki or black flames and still pass under Suzaku.
     */
    public static boolean allowsStackApplication(LivingEntity target, StackSource source) {
        CounterState state = resolveCounterState(target);
        if (state == CounterState.NISHIKI || state == CounterState.BLACK_FLAMES) {
            return false;
        }
        if (state == CounterState.SUZAKU && source == StackSource.PASSIVE) {
            return false;
        }
        return true;
    }

    /**
     * A non-positive gain or a full counter yields 0. Suzaku scales the gain by 0.75 and floors
     * it, with a minimum of 1: 5 becomes 3, and 1 becomes 0, which is raised to 1. Suzaku
     * therefore slows active stacking but never stops it.
     */
    public static int scaleActiveGain(LivingEntity target, int gain) {
        if (gain <= 0) {
            return 0;
        }
        CounterState state = resolveCounterState(target);
        if (state == CounterState.NISHIKI || state == CounterState.BLACK_FLAMES) {
            return 0;
        }
        if (state == CounterState.SUZAKU) {
            int scaled = Mth.floor(gain * MagatsumiConfig.MAGATSUMI_SUZAKU_ACTIVE_GAIN_MULTIPLIER);
            return Math.max(1, scaled);
        }
        return gain;
    }

    public static boolean blocksDot(LivingEntity target) {
        CounterState state = resolveCounterState(target);
        return state == CounterState.NISHIKI || state == CounterState.BLACK_FLAMES;
    }

    /**
     * This is true for every state except NONE.
     */
    public static boolean suppressesPassiveGrowth(LivingEntity target) {
        CounterState state = resolveCounterState(target);
        return state == CounterState.NISHIKI || state == CounterState.SUZAKU || state == CounterState.BLACK_FLAMES;
    }

    /**
     * The caller's default is returned only when no counter is present.
     */
    public static int resolveDecayInterval(LivingEntity target, int defaultDecayInterval) {
        CounterState state = resolveCounterState(target);
        if (state == CounterState.NISHIKI) {
            return MagatsumiConfig.MAGATSUMI_COUNTERED_DECAY_INTERVAL_TICKS;
        }
        if (state == CounterState.BLACK_FLAMES) {
            return MagatsumiConfig.MAGATSUMI_COUNTERED_DECAY_INTERVAL_TICKS;
        }
        if (state == CounterState.SUZAKU) {
            return MagatsumiConfig.MAGATSUMI_SUZAKU_DECAY_INTERVAL_TICKS;
        }
        return defaultDecayInterval;
    }

    /**
     * Uses the same condition as blocksDot.
     */
    public static boolean isFullyCountered(LivingEntity target) {
        CounterState state = resolveCounterState(target);
        return state == CounterState.NISHIKI || state == CounterState.BLACK_FLAMES;
    }

    /**
     * Checks run in a fixed priority, so a target with both black flames and Suzaku reports
     * BLACK_FLAMES. A null target reports NONE, which the other methods treat as uncountered.
     * Suzaku is detected either by the persistent-data flag or by the SUZAKU effect.
     */
    public static CounterState resolveCounterState(LivingEntity target) {
        if (target == null) {
            return CounterState.NONE;
        }
        if (TobimuneBlackFlamesRuntime.isBlackFlamesActive(target)) {
            return CounterState.BLACK_FLAMES;
        }
        if (EntenSorcery.isNishikiActiveOn(target)) {
            return CounterState.NISHIKI;
        }
        if (target.getPersistentData().getBoolean(SorceryNbtKeys.TOBIMUNE_SUZAKU_ACTIVE)
                || target.hasEffect(KagurabachiCraftModMobEffects.SUZAKU)) {
            return CounterState.SUZAKU;
        }
        return CounterState.NONE;
    }
}
