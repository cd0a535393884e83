package net.mcreator.kagurabachicraft.client.gui;

import net.mcreator.kagurabachicraft.network.clash.ClashQTEInputPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Clash HUD Overlay
 * Displays the clash QTE input timing slider
 */
@EventBusSubscriber(Dist.CLIENT)
public class ClashHudOverlay {
	
	private static boolean isVisible = false;
	/**
	 * Zone is a fraction of the bar: start 0.25 and width 0.5 cover 25% to 75% of the sweep.
	 */
	private static float successZoneStart = 0.25f; 
	private static float successZoneWidth = 0.5f;  
	
	private static long startTime = 0;
	/**
	 * One full left-to-right sweep of the marker takes 1.5 seconds, then it wraps to the left
	 * edge.
	 */
	private static final int SLIDER_DURATION_MS = 1500; 
	
	/**
	 * Render overlay each frame
	 */
	@SubscribeEvent
	public static void onRenderGui(RenderGuiEvent.Pre event) {
		if (!isVisible) return;
		if (Minecraft.getInstance().options.hideGui) return;
		
		GuiGraphics guiGraphics = event.getGuiGraphics();
		int screenWidth = guiGraphics.guiWidth();
		int screenHeight = guiGraphics.guiHeight();
		
		// Draw slider bar (centered, below screen middle)
		int barWidth = 200;
		int barHeight = 12;
		int sliderX = (screenWidth - barWidth) / 2;
		int sliderY = (screenHeight / 2) + 50;
		
		// 1. Draw background frame
		guiGraphics.fill(sliderX, sliderY, sliderX + barWidth, sliderY + barHeight, 0xFF000000);
		guiGraphics.fill(sliderX + 1, sliderY + 1, sliderX + barWidth - 1, sliderY + barHeight - 1, 0xFF888888);
		
		// 2. Draw success zone (orange segment)
		int successStart = sliderX + 1 + (int)((barWidth - 2) * successZoneStart);
		// The inner bar is 198 pixels wide, so the default zone starts 49 pixels in and is 99
		// pixels wide.
		int successWidth = (int)((barWidth - 2) * successZoneWidth);
		guiGraphics.fill(successStart, sliderY + 1, successStart + successWidth, sliderY + barHeight - 1, 0xFFFFA500);
		
		// 3. Draw moving slider position (white marker traveling left to right)
		long currentTime = System.currentTimeMillis();
		long elapsed = currentTime - startTime;
		// The remainder makes the marker loop; at 2000 ms elapsed the progress is 500/1500, about
		// 0.33.
		float progress = (float)(elapsed % SLIDER_DURATION_MS) / SLIDER_DURATION_MS;
		// Uses 196 pixels so the 4 pixel marker stays inside the frame at progress near 1.
		int sliderPos = (int)((barWidth - 4) * progress);
		
		guiGraphics.fill(sliderX + 1 + sliderPos, sliderY + 1, 
						 sliderX + 5 + sliderPos, sliderY + barHeight - 1, 0xFFFFFFFF);
	}
	
	/**
	 * Left click while the slider is shown submits the QTE attempt
	 */
	@SubscribeEvent
	public static void onMouseButton(InputEvent.MouseButton.Post event) {
		// Button 0 is the left button and action 1 is a press, so releases are ignored.
		if (event.getButton() == 0 && event.getAction() == 1) { // Left click (Key pressed)
			// If currently in a clash, any click is an attempt
			if (isVisible) {
				if (isSliderInSuccessZone()) {
					// A miss sends nothing; either way the click uses up the attempt and hides the
					// slider.
					PacketDistributor.sendToServer(new ClashQTEInputPacket(), new CustomPacketPayload[0]);
				}
				setVisible(false);
			}
		}
	}
	
	/**
	 * Update visibility
	 */
	public static void setVisible(boolean visible) {
		isVisible = visible;
		if (visible) {
			// Restarting the clock makes each attempt begin with the marker at the left edge.
			startTime = System.currentTimeMillis(); // Reset slider animation
		}
	}
	
	/**
	 * Values are stored unchecked; a start plus width above 1 lets the zone run past the bar's
	 * end.
	 */
	public static void setQTEParameters(float start, float width) {
		successZoneStart = start;
		successZoneWidth = width;
	}
	
	public static boolean isSliderInSuccessZone() {
		long currentTime = System.currentTimeMillis();
		long elapsed = currentTime - startTime;
		float progress = (float)(elapsed % SLIDER_DURATION_MS) / SLIDER_DURATION_MS;
		// Uses the same formula as drawing, so the hit test matches the marker's position on
		// screen.
		return progress >= successZoneStart && progress <= (successZoneStart + successZoneWidth);
	}
}
