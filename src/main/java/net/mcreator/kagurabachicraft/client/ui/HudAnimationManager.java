package net.mcreator.kagurabachicraft.client.ui;

import java.util.EnumMap;
import java.util.Map;

import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.minecraft.client.Minecraft;

/**
 * Client-only animation state for the ability slots, the overall HUD fade and tooltips. Everything
 * steps once per tick through lerp, so speeds are fractions per tick.
 */
public class HudAnimationManager {

    // Slot animation states
    private static final Map<AbilitySlot, SlotAnimation> slotAnimations = new EnumMap<>(AbilitySlot.class);

    // Global HUD fade
    private static float hudFadeProgress = 0f;
    private static float targetHudFade = 0f;
    private static long lastHudInteractionTick = 0;
    private static final int HUD_FADE_DELAY_TICKS = 100; // 5 seconds before fade
    private static final float FADE_SPEED = 0.1f;

    // Tooltip management
    private static AbilitySlot hoveredSlot = null;
    private static float tooltipFade = 0f;
    private static long tooltipHoverStart = 0;
    private static final int TOOLTIP_DELAY_TICKS = 20; // 1 second before showing tooltip

    /**
     * Represents animation state for a single slot.
     */
    public static class SlotAnimation {
        public float scale = 1f;
        public float targetScale = 1f;
        public float alpha = 1f;
        public float targetAlpha = 1f;
        public float glowIntensity = 0f;
        public float cooldownPulse = 0f;
        public boolean wasOnCooldown = false;
        public boolean wasActive = false;
        public float slideOffset = 0f;
        public float targetSlideOffset = 0f;

        /**
         * deltaTime is not used here, so every rate is fixed per tick rather than per frame.
         */
        public void update(float deltaTime) {
            // Smooth scale transition, snapping back to rest once reached
            scale = lerp(scale, targetScale, 0.2f);
            // Once scale is within 0.01 of the target, it snaps there and the target resets to 1.
            // A pulse therefore grows first and then eases back.
            if (Math.abs(scale - targetScale) < 0.01f) {
                scale = targetScale;
                targetScale = 1f;
            }

            // Smooth alpha transition
            alpha = lerp(alpha, targetAlpha, 0.15f);

            // Fade out glow
            glowIntensity = lerp(glowIntensity, 0f, 0.1f);

            // Fade out cooldown pulse
            cooldownPulse = lerp(cooldownPulse, 0f, 0.15f);

            // Slide animation
            slideOffset = lerp(slideOffset, targetSlideOffset, 0.15f);
        }

        public void pulseScale(float intensity) {
            // Example: onAbilityActivated passes 0.3, so the scale rises toward 1.3 and then
            // returns to 1.
            this.targetScale = 1f + intensity;
        }

        public void triggerGlow() {
            this.glowIntensity = 1f;
        }

        public void triggerCooldownPulse() {
            this.cooldownPulse = 1f;
            // A cooldown pulse also sets glow to full, so both decay together from 1.
            triggerGlow();
        }
    }

    /**
     * Gets or creates animation state for a slot.
     */
    public static SlotAnimation getSlotAnimation(AbilitySlot slot) {
        // Uses an EnumMap, so a null slot would throw.
        return slotAnimations.computeIfAbsent(slot, k -> new SlotAnimation());
    }

    /**
     * Updates all animations. Call once per tick.
     */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        long currentTick = mc.level.getGameTime();
        // deltaTime is passed to each slot animation, but the slot update ignores it.
        float deltaTime = mc.getTimer().getGameTimeDeltaPartialTick(false);

        // Update slot animations
        for (SlotAnimation anim : slotAnimations.values()) {
            anim.update(deltaTime);
        }

        // Update HUD fade based on inactivity
        if (currentTick - lastHudInteractionTick > HUD_FADE_DELAY_TICKS) {
            targetHudFade = 0.5f; // Fade to 50% when inactive
        } else {
            targetHudFade = 1f;
        }
        // hudFadeProgress starts at 0, so on first load it fades in toward 1 unless reset has
        // already set it to 1.
        hudFadeProgress = lerp(hudFadeProgress, targetHudFade, 0.1f);

        // Update tooltip fade
        if (hoveredSlot != null && currentTick - tooltipHoverStart > TOOLTIP_DELAY_TICKS) {
            tooltipFade = lerp(tooltipFade, 1f, 0.2f);
        } else {
            tooltipFade = lerp(tooltipFade, 0f, 0.3f);
        }
    }

    /**
     * Call when an ability is activated.
     */
    public static void onAbilityActivated(AbilitySlot slot) {
        SlotAnimation anim = getSlotAnimation(slot);
        anim.pulseScale(0.3f);
        markHudInteraction();
    }

    /**
     * Call when a cooldown completes.
     */
    public static void onCooldownComplete(AbilitySlot slot) {
        SlotAnimation anim = getSlotAnimation(slot);
        anim.triggerCooldownPulse();
        markHudInteraction();
    }

    /**
     * Call when hovering over a slot.
     */
    public static void setHoveredSlot(AbilitySlot slot) {
        // The hover start is restamped only when the slot changes, so hovering the same slot keeps
        // the delay running.
        if (hoveredSlot != slot) {
            hoveredSlot = slot;
            if (slot != null) {
                Minecraft mc = Minecraft.getInstance();
                tooltipHoverStart = mc.level != null ? mc.level.getGameTime() : 0;
            }
        }
    }

    /**
     * Clear hover state.
     */
    public static void clearHoveredSlot() {
        hoveredSlot = null;
    }

    public static AbilitySlot getHoveredSlot() {
        return hoveredSlot;
    }

    public static float getTooltipFade() {
        return tooltipFade;
    }

    public static float getHudFade() {
        return hudFadeProgress;
    }

    /**
     * Call on any HUD interaction to prevent fade.
     */
    public static void markHudInteraction() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            lastHudInteractionTick = mc.level.getGameTime();
        }
    }

    // === EASING FUNCTIONS ===

    /**
     * Ease out cubic - smooth deceleration.
     */
    public static float easeOutCubic(float x) {
        // Expects x in [0, 1]. Example: x = 0.5 gives 0.875.
        return 1 - (float) Math.pow(1 - x, 3);
    }

    /**
     * Ease out back - slight overshoot.
     */
    public static float easeOutBack(float x) {
        float c1 = 1.70158f;
        float c3 = c1 + 1;
        // Returns 0 at x = 0 and 1 at x = 1, and goes above 1 in between to give the overshoot.
        return 1 + c3 * (float) Math.pow(x - 1, 3) + c1 * (float) Math.pow(x - 1, 2);
    }

    /**
     * Linear interpolation.
     */
    public static float lerp(float current, float target, float speed) {
        // With a speed of 0.1 the value closes 10% of the remaining gap each call. It approaches
        // the target but never lands on it exactly.
        return current + (target - current) * speed;
    }

    /**
     * Reset all animations.
     */
    public static void reset() {
        slotAnimations.clear();
        hudFadeProgress = 1f;
        targetHudFade = 1f;
        tooltipFade = 0f;
        hoveredSlot = null;
    }
}
