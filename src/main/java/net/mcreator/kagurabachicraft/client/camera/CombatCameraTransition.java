package net.mcreator.kagurabachicraft.client.camera;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Combat Camera Transition Handler
 * 
 * Manages smooth transitions for combat camera parameters:
 * - Zoom distance interpolation
 * - Shoulder offset animations
 * - FOV changes
 * 
 * All animations use linear interpolation (lerp).
 */
@EventBusSubscriber(Dist.CLIENT)
public class CombatCameraTransition {
	
	// Current camera state (actively being rendered)
	private static double currentDistance = 0.0;
	private static double currentShoulderX = 0.0;
	private static double currentShoulderY = 0.0;
	private static float currentFOV = 1.0f;
	
	// Target camera state (what we're transitioning TO)
	private static double targetDistance = 0.0;
	private static double targetShoulderX = 0.0;
	private static double targetShoulderY = 0.0;
	private static float targetFOV = 1.0f;
	
	// State tracking
	private static boolean isInCombat = false;
	private static float transitionProgress = 0.0f;
	
	/**
	 * Linear interpolation helper
	 */
	public static double lerp(double start, double end, double t) {
		// With t between 0 and 1 the result lies between start and end; applied each tick it eases
		// toward the target, approaching it without ever reaching it exactly.
		return start + (end - start) * t;
	}
	
	/**
	 * Update target values based on combat state and player settings
	 */
	public static void updateTargets(boolean inCombat, KagurabachiCraftModVariables.PlayerVariables vars) {
		isInCombat = inCombat;
		
		// With the combat camera disabled in settings, entering combat aims at the neutral values,
		// the same as exiting.
		if (inCombat && vars.combatCameraEnabled) {
			// Entering combat: transition to combat camera settings
			targetDistance = vars.combatCameraDistance;
			targetShoulderX = vars.combatCameraShoulderX;
			targetShoulderY = vars.combatCameraShoulderY;
			targetFOV = vars.combatCameraFOV;
			
			// Reset transition progress when starting new transition
			transitionProgress = 0.0f;
		} else {
			// Exiting combat: transition back to normal
			targetDistance = 0.0;
			targetShoulderX = 0.0;
			targetShoulderY = 0.0;
			targetFOV = 1.0f;
			
			// Reset transition progress when starting new transition
			transitionProgress = 0.0f;
		}
	}
	
	/**
	 * Every local player tick, update camera interpolation
	 */
	@SubscribeEvent
	public static void onClientTick(PlayerTickEvent.Post event) {
		// Only run for the local player on the client side; other players tick on the client too
		if (!event.getEntity().level().isClientSide() || event.getEntity() != Minecraft.getInstance().player) {
			return;
		}
		
		// Each tick closes 15% of the remaining gap; with a gap of 4, one tick leaves 3.4.
		double lerpSpeed = 0.15;
		
		// Use slower lerp during active transitions for smoother animation
		if (transitionProgress < 1.0f) {
			// From 0, 0.08 per tick needs 13 ticks to reach 1.0; until then each tick closes only
			// 8% of the gap.
			transitionProgress += 0.08f; // ~13 ticks for full transition
			lerpSpeed = 0.08; // Slower during transition only
		}
		
		// Interpolate towards targets (linear lerp)
		currentDistance = lerp(currentDistance, targetDistance, lerpSpeed);
		currentShoulderX = lerp(currentShoulderX, targetShoulderX, lerpSpeed);
		currentShoulderY = lerp(currentShoulderY, targetShoulderY, lerpSpeed);
		currentFOV = (float) lerp(currentFOV, targetFOV, lerpSpeed);
	}
	
	/**
	 * Get current interpolated values for rendering
	 */
	public static double getCurrentDistance() {
		return currentDistance;
	}
	
	public static double getCurrentShoulderX() {
		return currentShoulderX;
	}
	
	public static double getCurrentShoulderY() {
		return currentShoulderY;
	}
	
	public static float getCurrentFOV() {
		return currentFOV;
	}
	
	public static boolean isInCombat() {
		return isInCombat;
	}
}
