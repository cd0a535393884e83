/*
 * Drives the local player's full-screen post-processing effects one shader at a time, since the
 * game renderer holds a single current effect that each branch recognises by comparing its name
 * with a shader location. The activate and set methods load a shader, or store state, in static
 * flags and counters. onPlayerTick then advances those counters every tick, feeds the shader's
 * uniforms and shuts it down when its time runs out. Effects are checked in a fixed priority
 * order: MRI scan, impact, iai, dash, butterfly, light speed rush, burning, magatsumi, then
 * kumeyuri intoxication. Most branches return once they have handled their own shader, so lower
 * ones wait.
 */
package net.mcreator.kagurabachicraft.client;

import net.mcreator.kagurabachicraft.client.ui.ClientHudState;
import net.mcreator.kagurabachicraft.combat.effects.CombatBurningHelper;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModMobEffects;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Registered only for the client distribution, so these static fields exist only on the client
 * side.
 */
@EventBusSubscriber(Dist.CLIENT)
public class ShaderHandler {

    /**
     * Set by activateIaiShader and cleared by the tick handler when the run ends or when the
     * current effect is no longer the iai shader; while it is set, another activation neither
     * reloads nor restarts the run.
     */
    private static boolean iaiShaderActive = false;
    /**
     * Counts up from 0 each tick; reaching IAI_SHADER_DURATION (25) shuts the shader down.
     */
    private static int iaiShaderTicks = 0;
    private static final int IAI_SHADER_DURATION = 25;
    private static final ResourceLocation IAI_SHADER_LOCATION = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "shaders/post/iai_white_purity.json");


    private static boolean dashShaderActive = false;
    /**
     * Counts down rather than up, and is refilled to DASH_SHADER_DURATION by every
     * activateEntenDashShader call.
     */
    private static int dashShaderTicksLeft = 0;
    private static final int DASH_SHADER_DURATION = 30;
    private static final ResourceLocation DASH_SHADER_LOCATION = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "shaders/post/enten_dash.json");

    private static boolean impactShaderActive = false;
    private static int impactShaderTicks = 0;
    /**
     * Chosen per type in activateImpactShader and used as the divisor for progress; every switch
     * arm sets a value above zero.
     */
    private static int impactShaderDuration = 0;
    /**
     * Selects the uniform preset in onPlayerTick; the initial empty value, or any type not in the
     * preset switch, matches no preset.
     */
    private static String currentImpactType = "";
    private static final ResourceLocation IMPACT_SHADER_LOCATION = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "shaders/post/impact_effect.json");

    private static boolean butterflyShaderActive = false;
    private static int butterflyShaderTicks = 0;
    /**
     * Overwritten on every activation with a value of at least 1, so the progress division never
     * divides by zero.
     */
    private static int butterflyShaderDuration = 30;
    private static final ResourceLocation BUTTERFLY_SHADER_LOCATION =
            ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "shaders/post/butterfly_dimension_cut.json");

    private static boolean lightSpeedRushShaderActive = false;
    private static int lightSpeedRushShaderTicks = 0;
    /**
     * Like the butterfly duration, replaced on activation and clamped to at least 1.
     */
    private static int lightSpeedRushShaderDuration = 12;
    private static final ResourceLocation LIGHT_SPEED_RUSH_SHADER_LOCATION =
            ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "shaders/post/light_speed_rush.json");

    /**
     * Tracks that the MRI shader was loaded because ClientHudState.jikaiMriScanActive was set; it
     * is used only to shut that shader down once the flag clears.
     */
    private static boolean jikaiMriShaderActive = false;
    private static int jikaiMriShaderTicks = 0;
    private static final ResourceLocation JIKAI_MRI_SHADER_LOCATION =
            ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "shaders/post/jikai_mri_scan.json");

    // 화상 효과용 변수
    private static boolean burnShaderActive = false;
    /**
     * Only feeds the Time uniform; it is reset when the burning effect disappears.
     */
    private static int burnShaderTicks = 0;
    private static final ResourceLocation BURN_SHADER_LOCATION = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "shaders/post/burn_status.json");
    private static boolean magatsumiWitherShaderActive = false;
    private static int magatsumiWitherShaderTicks = 0;
    /**
     * Counts consecutive ticks without the MAGATSUMI effect. Up to
     * MAGATSUMI_WITHER_MISSING_GRACE_TICKS (4) such ticks keep the shader up, and the fifth shuts
     * it down.
     */
    private static int magatsumiWitherMissingTicks = 0;
    private static final int MAGATSUMI_WITHER_MISSING_GRACE_TICKS = 4;
    private static final ResourceLocation MAGATSUMI_WITHER_SHADER_LOCATION = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "shaders/post/magatsumi_wither.json");
    private static boolean kumeyuriIntoxicationActive = false;
    private static int kumeyuriIntoxicationTicks = 0;
    /**
     * Intoxication state is pushed in through setKumeyuriIntoxicationState instead of being read
     * from a mob effect; depth, severity and profile tune the uniforms.
     */
    private static int kumeyuriIntoxicationDepth = 0;
    private static float kumeyuriIntoxicationSeverity = 0.0F;
    /**
     * Countdown decremented by the tick handler; reaching 0 clears all intoxication state.
     */
    private static int kumeyuriIntoxicationTicksLeft = 0;
    private static String kumeyuriIntoxicationProfile = "random";
    private static final ResourceLocation KUMEYURI_INTOXICATION_SHADER_LOCATION = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "shaders/post/kumeyuri_intoxication.json");

    /**
     * Loads the shader only when no iai run is in progress, so calling this mid-run does not
     * restart the 25-tick timer.
     */
    public static void activateIaiShader() {
        if (!iaiShaderActive) {
            Minecraft.getInstance().gameRenderer.loadEffect(IAI_SHADER_LOCATION);
            iaiShaderActive = true;
            iaiShaderTicks = 0;
        }
    }

    /**
     * Unlike iai, the countdown is reset below on every call. A dash during an active dash keeps
     * the loaded shader and refills it to 30 ticks.
     */
    public static void activateEntenDashShader() {
        if (!dashShaderActive) {
            Minecraft.getInstance().gameRenderer.loadEffect(DASH_SHADER_LOCATION);
            dashShaderActive = true;
        }
        dashShaderTicksLeft = DASH_SHADER_DURATION;
    }

    /**
     * The shader is loaded once, but the type, tick counter and duration are replaced on every
     * call. A new hit during an old one therefore restarts the curve with the new preset.
     */
    public static void activateImpactShader(String type) {
        if (!impactShaderActive) {
            Minecraft.getInstance().gameRenderer.loadEffect(IMPACT_SHADER_LOCATION);
            impactShaderActive = true;
        }
        currentImpactType = type;
        impactShaderTicks = 0;
        // Durations are in ticks. An unlisted type gets 10 ticks and later matches no FlashPower,
        // DistortPower or VignettePower preset, so only Intensity is updated for it.
        switch (type) {
            case "parry" -> impactShaderDuration = 15;
            case "clash" -> impactShaderDuration = 20;
            case "dodge" -> impactShaderDuration = 8;
            case "clash_family_steel", "clash_family_twin" -> impactShaderDuration = 18;
            case "clash_family_pressure", "clash_family_sheathed" -> impactShaderDuration = 16;
            case "impact_family_steel", "impact_family_twin", "impact_family_sheathed" -> impactShaderDuration = 12;
            case "impact_family_pressure" -> impactShaderDuration = 10;
            case "kumeyuri_banquet" -> impactShaderDuration = 20;
            case "kumeyuri_private_room" -> impactShaderDuration = 24;
            case "kumeyuri_curtain_call" -> impactShaderDuration = 28;
            default -> impactShaderDuration = 10;
        }
    }

    /**
     * Checks the renderer's actual effect as well as the flag. If something replaced the butterfly
     * shader while its flag stayed set, activation loads it again.
     */
    public static void activateButterflyShader(int durationTicks) {
        net.minecraft.client.renderer.PostChain current = Minecraft.getInstance().gameRenderer.currentEffect();
        if (!butterflyShaderActive || current == null || !current.getName().equals(BUTTERFLY_SHADER_LOCATION.toString())) {
            Minecraft.getInstance().gameRenderer.loadEffect(BUTTERFLY_SHADER_LOCATION);
            butterflyShaderActive = true;
        }
        butterflyShaderTicks = 0;
        butterflyShaderDuration = Math.max(1, durationTicks);
    }

    /**
     * Reloads only when the flag is clear; the counter and duration restart on every call.
     */
    public static void activateLightSpeedRushShader(int durationTicks) {
        if (!lightSpeedRushShaderActive) {
            Minecraft.getInstance().gameRenderer.loadEffect(LIGHT_SPEED_RUSH_SHADER_LOCATION);
            lightSpeedRushShaderActive = true;
        }
        lightSpeedRushShaderTicks = 0;
        lightSpeedRushShaderDuration = Math.max(1, durationTicks);
    }

    /**
     * Depth is clamped to at least 0 and severity to 0..1, and a null or blank profile falls back
     * to random. The countdown only grows: with 50 ticks left, a call with 20 keeps 50, while a
     * call with 80 raises it to 80. A depth of 0 leaves the state inactive even though the other
     * values are stored.
     */
    public static void setKumeyuriIntoxicationState(int depth, float severity, String profile, int ticksLeft) {
        kumeyuriIntoxicationDepth = Math.max(0, depth);
        kumeyuriIntoxicationSeverity = Math.max(0.0F, Math.min(1.0F, severity));
        kumeyuriIntoxicationProfile = (profile == null || profile.isBlank()) ? "random" : profile;
        kumeyuriIntoxicationTicksLeft = Math.max(kumeyuriIntoxicationTicksLeft, Math.max(1, ticksLeft));
        kumeyuriIntoxicationActive = kumeyuriIntoxicationDepth > 0 && kumeyuriIntoxicationTicksLeft > 0;
    }

    /**
     * Resets all intoxication fields to their defaults and shuts down the renderer's effect only
     * when it is the kumeyuri shader, leaving any other effect running.
     */
    public static void clearKumeyuriIntoxicationState() {
        kumeyuriIntoxicationActive = false;
        kumeyuriIntoxicationTicks = 0;
        kumeyuriIntoxicationDepth = 0;
        kumeyuriIntoxicationSeverity = 0.0F;
        kumeyuriIntoxicationTicksLeft = 0;
        kumeyuriIntoxicationProfile = "random";
        net.minecraft.client.renderer.PostChain current = Minecraft.getInstance().gameRenderer.currentEffect();
        if (current != null && current.getName().equals(KUMEYURI_INTOXICATION_SHADER_LOCATION.toString())) {
            Minecraft.getInstance().gameRenderer.shutdownEffect();
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // The event fires for every player in the client world; only the local player's tick
        // drives the screen effects.
        if (event.getEntity() != Minecraft.getInstance().player) return;

        // Read once here and re-read after each loadEffect, so later branches compare against
        // whatever is showing now.
        net.minecraft.client.renderer.PostChain currentEffect = Minecraft.getInstance().gameRenderer.currentEffect();
        // The MRI scan has top priority and is driven by a HUD flag instead of an activate call;
        // it reloads itself whenever another effect has taken its place.
        if (ClientHudState.jikaiMriScanActive) {
            if (currentEffect == null || !currentEffect.getName().equals(JIKAI_MRI_SHADER_LOCATION.toString())) {
                Minecraft.getInstance().gameRenderer.loadEffect(JIKAI_MRI_SHADER_LOCATION);
                currentEffect = Minecraft.getInstance().gameRenderer.currentEffect();
                jikaiMriShaderActive = true;
                jikaiMriShaderTicks = 0;
            }

            // If the load did not yield the MRI shader, control falls through to the branches
            // below instead of returning.
            if (currentEffect != null && currentEffect.getName().equals(JIKAI_MRI_SHADER_LOCATION.toString())) {
                // Only Time changes per tick; every other uniform is a fixed value.
                jikaiMriShaderTicks++;
                float pulse = 1.0f;
                currentEffect.setUniform("Intensity", pulse);
                currentEffect.setUniform("Time", jikaiMriShaderTicks);
                currentEffect.setUniform("ScanLine", 0.52f);
                currentEffect.setUniform("Desaturate", 0.62f);
                currentEffect.setUniform("TintR", 0.78f);
                currentEffect.setUniform("TintG", 0.82f);
                currentEffect.setUniform("TintB", 0.88f);
                return;
            }
        } else if (jikaiMriShaderActive) {
            // Runs once after the scan flag clears. It shuts down only a shader that is still the
            // MRI one, then resets the tracking fields.
            if (currentEffect != null && currentEffect.getName().equals(JIKAI_MRI_SHADER_LOCATION.toString())) {
                Minecraft.getInstance().gameRenderer.shutdownEffect();
            }
            jikaiMriShaderActive = false;
            jikaiMriShaderTicks = 0;
        }

        // 1. 타격 효과
        if (impactShaderActive) {
            // If another effect has displaced the impact shader, the else branch drops the flag.
            // In both cases the return below ends this tick before any lower-priority branch runs.
            if (currentEffect != null && currentEffect.getName().equals(IMPACT_SHADER_LOCATION.toString())) {
                impactShaderTicks++;
                // Progress runs from 1/duration up to 1, and the curve 4p(1-p) peaks at the
                // midpoint. With clash's 20 ticks, tick 5 gives 0.75, tick 10 gives 1.0 and tick
                // 20 gives 0, which is also the tick the shader shuts down.
                float progress = (float)impactShaderTicks / (float)impactShaderDuration;
                float intensity = 4.0f * progress * (1.0f - progress);
                currentEffect.setUniform("Intensity", intensity);

                switch (currentImpactType) {
                    case "parry" -> {
                        currentEffect.setUniform("FlashPower", 0.8f);
                        currentEffect.setUniform("DistortPower", 0.05f);
                        currentEffect.setUniform("VignettePower", 1.0f);
                    }
                    case "clash" -> {
                        currentEffect.setUniform("FlashPower", 0.0f);
                        currentEffect.setUniform("DistortPower", 0.03f);
                        currentEffect.setUniform("VignettePower", 0.0f);
                    }
                    case "dodge" -> {
                        currentEffect.setUniform("FlashPower", 0.0f);
                        currentEffect.setUniform("DistortPower", 0.02f);
                        currentEffect.setUniform("VignettePower", 0.8f);
                    }
                    case "clash_family_steel" -> {
                        currentEffect.setUniform("FlashPower", 0.0f);
                        currentEffect.setUniform("DistortPower", 0.034f);
                        currentEffect.setUniform("VignettePower", 0.25f);
                    }
                    case "clash_family_pressure" -> {
                        currentEffect.setUniform("FlashPower", 0.08f);
                        currentEffect.setUniform("DistortPower", 0.046f);
                        currentEffect.setUniform("VignettePower", 0.85f);
                    }
                    case "clash_family_twin" -> {
                        currentEffect.setUniform("FlashPower", 0.0f);
                        currentEffect.setUniform("DistortPower", 0.038f);
                        currentEffect.setUniform("VignettePower", 0.15f);
                    }
                    case "clash_family_sheathed" -> {
                        currentEffect.setUniform("FlashPower", 0.03f);
                        currentEffect.setUniform("DistortPower", 0.03f);
                        currentEffect.setUniform("VignettePower", 0.65f);
                    }
                    case "impact_family_steel" -> {
                        currentEffect.setUniform("FlashPower", 0.02f);
                        currentEffect.setUniform("DistortPower", 0.028f);
                        currentEffect.setUniform("VignettePower", 0.35f);
                    }
                    case "impact_family_pressure" -> {
                        currentEffect.setUniform("FlashPower", 0.05f);
                        currentEffect.setUniform("DistortPower", 0.042f);
                        currentEffect.setUniform("VignettePower", 0.95f);
                    }
                    case "impact_family_twin" -> {
                        currentEffect.setUniform("FlashPower", 0.01f);
                        currentEffect.setUniform("DistortPower", 0.032f);
                        currentEffect.setUniform("VignettePower", 0.40f);
                    }
                    case "impact_family_sheathed" -> {
                        currentEffect.setUniform("FlashPower", 0.0f);
                        currentEffect.setUniform("DistortPower", 0.026f);
                        currentEffect.setUniform("VignettePower", 0.55f);
                    }
                    case "kumeyuri_banquet" -> {
                        currentEffect.setUniform("FlashPower", 0.12f);
                        currentEffect.setUniform("DistortPower", 0.028f);
                        currentEffect.setUniform("VignettePower", 0.90f);
                    }
                    case "kumeyuri_private_room" -> {
                        currentEffect.setUniform("FlashPower", 0.0f);
                        currentEffect.setUniform("DistortPower", 0.040f);
                        currentEffect.setUniform("VignettePower", 1.20f);
                    }
                    case "kumeyuri_curtain_call" -> {
                        currentEffect.setUniform("FlashPower", 0.35f);
                        currentEffect.setUniform("DistortPower", 0.050f);
                        currentEffect.setUniform("VignettePower", 1.40f);
                    }
                }

                // Compares with >= so the run still ends if the counter passes the duration.
                if (impactShaderTicks >= impactShaderDuration) {
                    Minecraft.getInstance().gameRenderer.shutdownEffect();
                    impactShaderActive = false;
                }
            } else {
                impactShaderActive = false;
            }
            return;
        }

        // 2. 평결 (IAI)
        if (iaiShaderActive) {
            if (currentEffect != null && currentEffect.getName().equals(IAI_SHADER_LOCATION.toString())) {
                iaiShaderTicks++;
                float progress = (float)iaiShaderTicks / (float)IAI_SHADER_DURATION;
                // Flash rises linearly to its peak at 40% progress and falls to 0 at the end. The
                // strength curve is the same 4p(1-p) parabola as the impact one. At tick 10 of 25,
                // p is 0.4, so FlashIntensity is 0.8, DesaturationAmount 0.864 and VignettePower
                // 1.44.
                float flash = (progress < 0.4f) ? (progress / 0.4f) : (1.0f - (progress - 0.4f) / 0.6f);
                float effectStrength = 4.0f * progress * (1.0f - progress);

                currentEffect.setUniform("FlashIntensity", flash * 0.8f);
                currentEffect.setUniform("DesaturationAmount", effectStrength * 0.9f);
                currentEffect.setUniform("VignettePower", effectStrength * 1.5f);

                if (iaiShaderTicks >= IAI_SHADER_DURATION) {
                    Minecraft.getInstance().gameRenderer.shutdownEffect();
                    iaiShaderActive = false;
                }
            } else {
                iaiShaderActive = false;
            }
            return;
        }

        // 3. 엔텐
        if (dashShaderActive) {
            // A displaced dash shader just drops its flag; unlike butterfly, it is not reloaded.
            if (currentEffect == null || !currentEffect.getName().equals(DASH_SHADER_LOCATION.toString())) {
                dashShaderActive = false;
            } else {
                // Decrementing before use means the first update sees 29 ticks left. Intensity
                // stays 1.0 until fewer than 5 remain, then fades: 4 left gives 0.8 and 0 gives 0,
                // the tick the shader shuts down.
                dashShaderTicksLeft--;
                float intensity = 1.0f;
                if (dashShaderTicksLeft < 5) {
                    intensity = dashShaderTicksLeft / 5.0f;
                }
                currentEffect.setUniform("Intensity", intensity);

                if (dashShaderTicksLeft <= 0) {
                    Minecraft.getInstance().gameRenderer.shutdownEffect();
                    dashShaderActive = false;
                }
            }
            return;
        }

        if (butterflyShaderActive) {
            // If another effect has replaced the butterfly shader, it is loaded again. The flag
            // drops only when that reload also fails to become current.
            if (currentEffect == null || !currentEffect.getName().equals(BUTTERFLY_SHADER_LOCATION.toString())) {
                Minecraft.getInstance().gameRenderer.loadEffect(BUTTERFLY_SHADER_LOCATION);
                currentEffect = Minecraft.getInstance().gameRenderer.currentEffect();
                if (currentEffect == null || !currentEffect.getName().equals(BUTTERFLY_SHADER_LOCATION.toString())) {
                    butterflyShaderActive = false;
                    return;
                }
            }

            butterflyShaderTicks++;
            // Intensity ramps up over the first 15%, holds until 70%, then falls to 0. flashBoost
            // adds up to 0.6 during the first 25%, and the sum is capped at 1. With 30 ticks, tick
            // 3 gives 0.667 plus 0.36, capped to 1.0, and tick 27 gives 0.333.
            float progress = (float)butterflyShaderTicks / (float)butterflyShaderDuration;
            float intensity;
            if (progress < 0.15f) intensity = progress / 0.15f;
            else if (progress < 0.70f) intensity = 1.0f;
            else intensity = 1.0f - ((progress - 0.70f) / 0.30f);
            float flashBoost = Math.max(0f, 1.0f - (progress * 4.0f)) * 0.6f;
            intensity = Math.min(1.0f, intensity + flashBoost);

            currentEffect.setUniform("Intensity", intensity);
            currentEffect.setUniform("Time", (float)butterflyShaderTicks);
            // Distortion and chromatic strength follow intensity, so they fade out together with
            // it.
            currentEffect.setUniform("DistortPower", 0.12f * intensity);
            currentEffect.setUniform("ChromaticPower", 0.020f * intensity);
            currentEffect.setUniform("VignettePower", 0.0f);
            currentEffect.setUniform("TintR", 0.90f);
            currentEffect.setUniform("TintG", 0.85f);
            currentEffect.setUniform("TintB", 1.00f);

            if (butterflyShaderTicks >= butterflyShaderDuration) {
                Minecraft.getInstance().gameRenderer.shutdownEffect();
                butterflyShaderActive = false;
            }
            return;
        }

        if (lightSpeedRushShaderActive) {
            // A displaced rush shader drops its flag and ends the tick without reloading.
            if (currentEffect == null || !currentEffect.getName().equals(LIGHT_SPEED_RUSH_SHADER_LOCATION.toString())) {
                lightSpeedRushShaderActive = false;
                return;
            }

            lightSpeedRushShaderTicks++;
            // Ramps in over the first 18%, holds, then fades over the last 22%. With the 12-tick
            // default, tick 1 gives about 0.46, ticks 3 to 9 give 1.0, tick 10 gives about 0.76
            // and tick 12 gives 0.
            float progress = (float) lightSpeedRushShaderTicks / (float) lightSpeedRushShaderDuration;
            float intensity;
            if (progress < 0.18f) intensity = progress / 0.18f;
            else if (progress > 0.78f) intensity = Math.max(0.0f, 1.0f - ((progress - 0.78f) / 0.22f));
            else intensity = 1.0f;

            currentEffect.setUniform("Intensity", intensity);
            currentEffect.setUniform("Time", (float) lightSpeedRushShaderTicks);
            currentEffect.setUniform("CompressionPower", 0.18f * intensity);
            currentEffect.setUniform("DistortPower", 0.050f * intensity);
            currentEffect.setUniform("ChromaticPower", 0.0035f * intensity);

            // This branch has no return, so the burning, magatsumi and kumeyuri code below still
            // runs on the same tick; for example, the kumeyuri countdown keeps dropping.
            if (lightSpeedRushShaderTicks >= lightSpeedRushShaderDuration) {
                Minecraft.getInstance().gameRenderer.shutdownEffect();
                lightSpeedRushShaderActive = false;
            }
        }

        // 5. 화상 (Burn) 쉐이더
        MobEffectInstance burningEffect = Minecraft.getInstance().player.getEffect(KagurabachiCraftModMobEffects.BURNING);
        // Burning loads its shader only when no effect is showing at all, so it never replaces
        // another shader. If a different effect is current, the name check below fails and control
        // moves on.
        if (burningEffect != null) {
            if (currentEffect == null) {
                Minecraft.getInstance().gameRenderer.loadEffect(BURN_SHADER_LOCATION);
                currentEffect = Minecraft.getInstance().gameRenderer.currentEffect();
                burnShaderActive = true;
                burnShaderTicks = 0;
            }

            // The flag is set here as well, so a burn shader that became current while the flag
            // was clear is still tracked for shutdown.
            if (currentEffect != null && currentEffect.getName().equals(BURN_SHADER_LOCATION.toString())) {
                burnShaderActive = true;
                burnShaderTicks++;
                // The other uniforms scale from the helper's intensity. At 0.5, Heat is 0.775,
                // DistortPower 0.015, VignettePower 0.405 and TintG 0.42.
                float intensity = CombatBurningHelper.getClientShaderIntensity(burningEffect);
                currentEffect.setUniform("Intensity", intensity);
                currentEffect.setUniform("Time", (float) burnShaderTicks);
                currentEffect.setUniform("Heat", 0.4f + intensity * 0.75f);
                currentEffect.setUniform("DistortPower", 0.005f + intensity * 0.020f);
                currentEffect.setUniform("VignettePower", 0.18f + intensity * 0.45f);
                currentEffect.setUniform("TintR", 1.0f);
                currentEffect.setUniform("TintG", 0.34f + intensity * 0.16f);
                currentEffect.setUniform("TintB", 0.06f + intensity * 0.05f);
                return;
            }
        } else if (burnShaderActive) {
            // Shuts down only a shader that is still the burn one, then resets the flag and
            // counter either way.
            if (currentEffect != null && currentEffect.getName().equals(BURN_SHADER_LOCATION.toString())) {
                Minecraft.getInstance().gameRenderer.shutdownEffect();
            }
            burnShaderActive = false;
            burnShaderTicks = 0;
        }

        MobEffectInstance magatsumiWitherEffect = Minecraft.getInstance().player.getEffect(KagurabachiCraftModMobEffects.MAGATSUMI);
        if (magatsumiWitherEffect != null) {
            // Any tick with the effect present ends the grace period.
            magatsumiWitherMissingTicks = 0;
            boolean currentIsMagatsumi = currentEffect != null && currentEffect.getName().equals(MAGATSUMI_WITHER_SHADER_LOCATION.toString());
            boolean currentIsKumeyuri = currentEffect != null && currentEffect.getName().equals(KUMEYURI_INTOXICATION_SHADER_LOCATION.toString());
            // Collects every flag above that should keep its own shader on screen, including a
            // present burning effect.
            boolean hasHigherPriorityShaderActive = ClientHudState.jikaiMriScanActive
                    || impactShaderActive
                    || iaiShaderActive
                    || dashShaderActive
                    || butterflyShaderActive
                    || lightSpeedRushShaderActive
                    || burningEffect != null;

            // Loads the wither shader when it is not already showing and nothing is showing, the
            // kumeyuri shader is showing, or no higher-priority flag is set. In that last case the
            // current effect is shut down first; the kumeyuri shader is loaded over without a
            // shutdownEffect call.
            if (!currentIsMagatsumi && (currentEffect == null || currentIsKumeyuri || !hasHigherPriorityShaderActive)) {
                if (currentEffect != null && !currentIsKumeyuri) {
                    Minecraft.getInstance().gameRenderer.shutdownEffect();
                }
                Minecraft.getInstance().gameRenderer.loadEffect(MAGATSUMI_WITHER_SHADER_LOCATION);
                currentEffect = Minecraft.getInstance().gameRenderer.currentEffect();
                magatsumiWitherShaderTicks = 0;
                currentIsMagatsumi = currentEffect != null && currentEffect.getName().equals(MAGATSUMI_WITHER_SHADER_LOCATION.toString());
            }

            if (currentIsMagatsumi) {
                magatsumiWitherShaderActive = true;
                magatsumiWitherShaderTicks++;
                // Depth grows with the amplifier and caps at 1.0 from amplifier 9. Amplifier 0
                // gives depth 0.1 and Intensity 0.296, while amplifier 4 gives depth 0.5 and
                // Intensity 0.52.
                float depth = Math.min(1.0f, (magatsumiWitherEffect.getAmplifier() + 1) / 10.0f);
                float intensity = 0.24f + depth * 0.56f;
                currentEffect.setUniform("Intensity", intensity);
                currentEffect.setUniform("Time", (float) magatsumiWitherShaderTicks);
                currentEffect.setUniform("TrailPower", 0.10f + depth * 0.28f);
                currentEffect.setUniform("VignettePower", 0.45f + depth * 0.45f);
                currentEffect.setUniform("NoisePower", 0.03f + depth * 0.07f);
                return;
            }
        } else {
            // During the grace ticks this returns early and leaves the shader up. That also skips
            // the kumeyuri code, so its countdown pauses for those ticks.
            if (magatsumiWitherShaderActive) {
                magatsumiWitherMissingTicks++;
                if (magatsumiWitherMissingTicks <= MAGATSUMI_WITHER_MISSING_GRACE_TICKS) {
                    return;
                }
                if (currentEffect != null && currentEffect.getName().equals(MAGATSUMI_WITHER_SHADER_LOCATION.toString())) {
                    Minecraft.getInstance().gameRenderer.shutdownEffect();
                }
            }
            // Reached after the grace period or when the wither shader was never active; the
            // counters reset so the next application starts fresh.
            magatsumiWitherShaderActive = false;
            magatsumiWitherShaderTicks = 0;
            magatsumiWitherMissingTicks = 0;
        }

        // When intoxication is inactive, a leftover kumeyuri shader is shut down; any other effect
        // is left alone.
        if (!kumeyuriIntoxicationActive) {
            if (currentEffect != null && currentEffect.getName().equals(KUMEYURI_INTOXICATION_SHADER_LOCATION.toString())) {
                Minecraft.getInstance().gameRenderer.shutdownEffect();
            }
            return;
        }

        // The countdown drops on every tick that reaches this line, even when another shader keeps
        // the kumeyuri one off screen, so blocked time still counts against the duration.
        kumeyuriIntoxicationTicksLeft = Math.max(0, kumeyuriIntoxicationTicksLeft - 1);
        if (kumeyuriIntoxicationTicksLeft <= 0 || kumeyuriIntoxicationDepth <= 0) {
            clearKumeyuriIntoxicationState();
            return;
        }

        // Like burning, the intoxication shader loads only into an empty effect slot. If anything
        // else is current, the check below returns without touching uniforms.
        if (currentEffect == null) {
            Minecraft.getInstance().gameRenderer.loadEffect(KUMEYURI_INTOXICATION_SHADER_LOCATION);
            currentEffect = Minecraft.getInstance().gameRenderer.currentEffect();
            kumeyuriIntoxicationTicks = 0;
        }
        if (currentEffect == null || !currentEffect.getName().equals(KUMEYURI_INTOXICATION_SHADER_LOCATION.toString())) {
            return;
        }

        kumeyuriIntoxicationTicks++;
        // Profile names map to the numeric Profile uniform; random and any unknown name send 0.
        float profile = switch (kumeyuriIntoxicationProfile) {
            case "spin" -> 2.0f;
            case "drift" -> 1.0f;
            case "desync" -> 3.0f;
            default -> 0.0f;
        };
        // Severity below 0.12 is lifted to 0.12, and depth caps at 5. With severity 0.5 and depth
        // 2, depth becomes 0.4, so Intensity is 0.335, Wobble 0.008, Chromatic 0.0039, Vignette
        // 0.14 and Noise 0.035.
        float base = Math.max(0.12f, kumeyuriIntoxicationSeverity);
        float depth = Math.min(1.0f, kumeyuriIntoxicationDepth / 5.0f);
        currentEffect.setUniform("Intensity", base * (0.45f + depth * 0.55f));
        currentEffect.setUniform("Time", (float) kumeyuriIntoxicationTicks);
        currentEffect.setUniform("Wobble", 0.004f + depth * 0.010f);
        currentEffect.setUniform("Chromatic", 0.0015f + depth * 0.006f);
        currentEffect.setUniform("Vignette", 0.06f + depth * 0.20f);
        currentEffect.setUniform("Noise", 0.010f + base * 0.050f);
        currentEffect.setUniform("Profile", profile);
    }
}
