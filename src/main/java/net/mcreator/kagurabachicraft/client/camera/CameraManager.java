package net.mcreator.kagurabachicraft.client.camera;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Legacy over-shoulder camera, superseded by the Combat Mode camera.
 */
public class CameraManager {
	/**
	 * Shared logger name, so messages from all camera classes appear under one source.
	 */
	public static final Logger LOGGER = LogManager.getLogger("KagurabachiCraft");
	
	private static boolean overShoulderCameraActive = false;
	private static CameraType previousCameraType = CameraType.FIRST_PERSON;

	/**
	 * Parameters are ignored; calling this only turns the legacy camera off, never on.
	 */
	@Deprecated
	public static void activateSideViewCamera(Player player, Vec3 start, Vec3 end, long durationMillis, double distance) {
		// Only switches the legacy over-shoulder camera off if it is still active
		if (overShoulderCameraActive) {
			toggleOverShoulderCamera();
		}
	}

	@Deprecated
	public static void toggleOverShoulderCamera() {
		// Each call flips the state, so two calls in a row leave the flag where it started.
		overShoulderCameraActive = !overShoulderCameraActive;
		
		Minecraft mc = Minecraft.getInstance();
		if (overShoulderCameraActive) {
			// The camera type from before is kept, so turning the camera off restores it.
			previousCameraType = mc.options.getCameraType();
			if (mc.options.getCameraType() != CameraType.THIRD_PERSON_BACK) {
				mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
			}
			LOGGER.info("KagurabachiCraft: Legacy over-shoulder camera toggled ON (deprecated - use Combat Mode camera)");
		} else {
			mc.options.setCameraType(previousCameraType);
			LOGGER.info("KagurabachiCraft: Legacy over-shoulder camera toggled OFF");
		}
	}

	public static boolean isOverShoulderCameraActive() {
		return overShoulderCameraActive;
	}
}
