package net.mcreator.kagurabachicraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@EventBusSubscriber(Dist.CLIENT)
public class CameraManager {

	public static final Logger LOGGER = LogManager.getLogger("KagurabachiCraft");

	// ---- СОСТОЯНИЕ КАМЕРЫ ----
	private static boolean overShoulderCameraActive = false; // true => "виртуальная плечевая" (эмулируется через F5)

	// Параметры смещения камеры (в блоках)
	private static final double OFFSET_X = 0.65;
	/**
	 * Offsets are negated when applied, so this lowers the view by 0.25 and moves it 0.65 to the
	 * side.
	 */
	private static final double OFFSET_Y = -0.25;
	private static final double OFFSET_Z = 0.0;

	/**
	 * Выключает камеру "через плечо", если она активна.
	 */
	public static void activateSideViewCamera(Player player, Vec3 start, Vec3 end, long durationMillis,
			double distance) {
		// Only switches the shoulder view off; the positions, duration and distance arguments are
		// not read.
		if (overShoulderCameraActive) {
			// Если уже была, выключим
			toggleOverShoulderCamera();
		}
	}

	/**
	 * Переключает режим камеры "через плечо" (или отключает, если был активен). Чтобы она действительно была видна,
	 * заставляем игрока перейти в "THIRD_PERSON_BACK" (F5).
	 */
	public static void toggleOverShoulderCamera() {
		// Turning it off leaves the camera type unchanged, so the player stays in third person.
		overShoulderCameraActive = !overShoulderCameraActive;
		Minecraft mc = Minecraft.getInstance();

		if (overShoulderCameraActive) {
			// Включаем F5 (THIRD_PERSON_BACK), если он не уже такой
			if (mc.options.getCameraType() != CameraType.THIRD_PERSON_BACK) {
				mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
			}
			LOGGER.info("KagurabachiCraft: Over-shoulder camera ACTIVATED.");
		} else {
			// Режим камеры не меняем, просто выключаем оффсет
			LOGGER.info("KagurabachiCraft: Over-shoulder camera DEACTIVATED.");
		}
	}

	/**
	 * Ивент рендера уровня. При каждом кадре (AFTER_SKY), если overShoulderCameraActive == true и мы действительно в
	 * CameraType.THIRD_PERSON_BACK, добавляем матричный оффсет.
	 */
	@SubscribeEvent
	public static void onRenderLevelStage(RenderLevelStageEvent event) {
		// Applied only at AFTER_SKY, so the translation affects what is drawn after that stage on
		// this frame's pose stack.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) {
			return;
		}

		if (!overShoulderCameraActive) {
			return;
		}

		Minecraft mc = Minecraft.getInstance();
		// Проверяем, что игрок в THIRD_PERSON_BACK (F5), иначе нет смысла смещать
		if (mc.options.getCameraType() != CameraType.THIRD_PERSON_BACK) {
			// Игрок сменил режим камеры — отключаем смещение
			overShoulderCameraActive = false;
			LOGGER.info("KagurabachiCraft: Camera mode auto-deactivated due to F5 switch.");
			return;
		}

		// Берём PoseStack из события
		PoseStack poseStack = event.getPoseStack();

		poseStack.translate(-OFFSET_X, -OFFSET_Y, -OFFSET_Z);

	}

	/**
	 * При выходе игрока выключаем камеру, иначе она "прилипнет".
	 */
	@SubscribeEvent
	public static void onPlayerLogout(ClientPlayerNetworkEvent.LoggingOut event) {
		// Clears the mode on disconnect so the offset is not still active when the player joins
		// the next world.
		if (overShoulderCameraActive) {
			overShoulderCameraActive = false;
		}
	}

}
