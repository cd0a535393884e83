package net.mcreator.kagurabachicraft.client.camera;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Combat Camera Handler
 * 
 * Controls the combat camera system:
 * - Sets camera targets on combat entry and exit
 * - Applies the shoulder offset via RenderLevelStageEvent
 * 
 * Integrates with CombatCameraTransition for smooth animations.
 */
@EventBusSubscriber(Dist.CLIENT)
public class CombatCameraHandler {
	private static final Logger LOGGER = LogManager.getLogger("KagurabachiCraft");
	
	// Camera state tracking
	private static boolean wasInCombatLastTick = false;
	
	/**
	 * Render event for camera transformations
	 * Applies shoulder offset via PoseStack
	 */
	@SubscribeEvent
	public static void onRenderLevelStage(RenderLevelStageEvent event) {
		// Only act at the AFTER_SKY stage
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) {
			// Render events fire once per stage, so without this filter the offset would be
			// applied several times per frame.
			return;
		}
		
		Minecraft mc = Minecraft.getInstance();
		Player player = mc.player;
		
		// Safety check: Ensure player is valid
		if (player == null) {
			return;
		}
		
		// Check if in combat mode
		boolean inCombat = player.getPersistentData().getBoolean("kbc_combat_mode");
		
		// Camera transformations apply only in third-person back view
		boolean isThirdPerson = mc.options.getCameraType() == CameraType.THIRD_PERSON_BACK;
		
		if (inCombat && isThirdPerson) {
			// Just entered combat mode - set target values (only once per combat session)
			if (!wasInCombatLastTick) {
				KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
				CombatCameraTransition.updateTargets(true, vars);
				wasInCombatLastTick = true;
				LOGGER.info("Combat camera activated - entering Combat Mode with third person view");
			}
			
			// Get interpolated values from CombatCameraTransition
			double distance = CombatCameraTransition.getCurrentDistance();
			double shoulderX = CombatCameraTransition.getCurrentShoulderX();
			double shoulderY = CombatCameraTransition.getCurrentShoulderY();
			
			// Only apply translation if distance is non-zero
			if (distance <= 0.01) {
				return;
			}
			
			PoseStack poseStack = event.getPoseStack();
			
			// Apply shoulder offset (horizontal and vertical)
			poseStack.translate(-shoulderX, -shoulderY, 0.0);
		} else {
			// Just exited combat mode or switched camera - reset targets (only once)
			if (wasInCombatLastTick) {
				KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
				CombatCameraTransition.updateTargets(false, vars);
				wasInCombatLastTick = false;
				LOGGER.debug("Combat camera deactivated - exiting combat or switched camera mode");
			}
		}
	}
}
