/*
 * Holds the local player's HUD state in public static fields that other client code writes and the
 * HUD reads. parryWindowUntilTick is compared with the level's game time, and timingBarStartTick
 * is taken from it. reset puts most fields back to their declared defaults. The two helper methods
 * return false or do nothing while no level is loaded.
 */
package net.mcreator.kagurabachicraft.client.ui;

import net.minecraft.client.Minecraft;

public class ClientHudState {
    public static boolean isInCombat = false;
    public static int currentDodges = 0;
    public static int maxDodges = 0;
    // --- READINESS ---
    public static long parryReadyTick = 0;
    public static long lightReadyTick = 0;
    public static long heavyReadyTick = 0;
    public static long dashAttackReadyTick = 0;
    // Estado de Carregamento
    public static boolean isHeavyCharging = false;
    // --- ATIVIDADE ---
    public static long heavyActiveUntilTick = 0;
    public static long parryWindowUntilTick = 0;
    public static int thunderCharges = 0;
    public static int maxThunderCharges = 5;
    public static boolean showThunderCharges = false;
    // --- BARRA DE TEMPO ---
    public static boolean showTimingBar = false;
    public static long timingBarStartTick = 0;
    public static int timingWindowStartTicks = 0;
    public static int timingWindowEndTicks = 0;
    /**
     * The bar is 20 ticks long by default until startTimingBar supplies a length.
     */
    public static int timingBarTotalDurationTicks = 20;
    public static long inputFeedbackUntilTick = 0;
    public static int comboStep = 0;
    public static long comboResetTick = 0;
    public static long comboLastUpdateTick = 0;
    public static int parryChainCount = 0;
    public static boolean isBlocking = false;
    public static int movementState = 0;
    public static int airOptions = 0;
    /**
     * Defaults to 2, and reset sets it back to 2 instead of zero.
     */
    public static int airOptionsMax = 2;
    public static int airRearmTicks = 0;
    public static int clashState = 0;
    /**
     * String states start as "NONE" and reset writes "NONE" again, so readers compare against
     * "NONE" and not against null or empty.
     */
    public static String reactionState = "NONE";
    public static int reactionLockTicks = 0;
    public static String reactionLastOutcome = "NONE";
    public static String interactionState = "NONE";
    public static String interactionScene = "NONE";
    public static int interactionClusterSize = 0;
    public static boolean interactionFallbackInferenceUsed = false;
    public static float guardStress = 0.0f;
    public static String flowState = "NONE";
    public static String sceneContext = "NONE";
    /**
     * Starts as "HAND", and reset restores it.
     */
    public static String combatStyle = "HAND";
    public static String selectedHeavyAttackId = "";
    public static boolean overlayVerbose = false;
    // Jikai - Awakening Progress
    public static float jikaiAwakeningProgress = 0.0f;
    public static boolean jikaiAwakeningActive = false;
    public static boolean jikaiMriScanActive = false;
    public static boolean jikaiSpecialActive = false;

    /**
     * reset hides the bar through showTimingBar but leaves timingBarStartTick, the window fields,
     * timingBarTotalDurationTicks and maxThunderCharges as they are; the next startTimingBar call
     * overwrites the timing ones.
     */
    public static void reset() {
        isInCombat = false;
        currentDodges = 0;
        maxDodges = 0;
        parryReadyTick = 0;
        lightReadyTick = 0;
        heavyReadyTick = 0;
        dashAttackReadyTick = 0;
        isHeavyCharging = false;
        heavyActiveUntilTick = 0;
        parryWindowUntilTick = 0;
        showTimingBar = false;
        inputFeedbackUntilTick = 0;
        thunderCharges = 0;
        showThunderCharges = false;
        comboStep = 0;
        comboResetTick = 0;
        comboLastUpdateTick = 0;
        parryChainCount = 0;
        isBlocking = false;
        movementState = 0;
        airOptions = 0;
        airOptionsMax = 2;
        airRearmTicks = 0;
        clashState = 0;
        reactionState = "NONE";
        reactionLockTicks = 0;
        reactionLastOutcome = "NONE";
        interactionState = "NONE";
        interactionScene = "NONE";
        interactionClusterSize = 0;
        interactionFallbackInferenceUsed = false;
        guardStress = 0.0f;
        flowState = "NONE";
        sceneContext = "NONE";
        combatStyle = "HAND";
        selectedHeavyAttackId = "";
        overlayVerbose = false;
        jikaiAwakeningProgress = 0.0f;
        jikaiAwakeningActive = false;
        jikaiMriScanActive = false;
        jikaiSpecialActive = false;
    }

    /**
     * The window still counts as open on its last tick: with parryWindowUntilTick at 500 it is
     * open at game time 500 and closed at 501. With no level loaded it is reported closed.
     */
    public static boolean isParryWindowActive() {
        if (Minecraft.getInstance().level == null) return false;

        return Minecraft.getInstance().level.getGameTime() <= parryWindowUntilTick;
    }

    /**
     * With no level loaded nothing changes, including showTimingBar. The three arguments are
     * stored as given with no range checks, and the start tick is the current game time.
     */
    public static void startTimingBar(int windowStart, int windowEnd, int totalDuration) {
        if (Minecraft.getInstance().level == null) return;

        showTimingBar = true;
        timingBarStartTick = Minecraft.getInstance().level.getGameTime();
        timingWindowStartTicks = windowStart;
        timingWindowEndTicks = windowEnd;
        timingBarTotalDurationTicks = totalDuration;
    }
}
