/*
 * Draws the combat HUD on the client each frame, on the pre-GUI render event: a row of ability
 * icons with cooldown text, dodge and thunder charge slots, a combo counter, an input flash, a
 * timing bar and a parry-window bar. onRenderGui checks that the GUI is visible and the player is
 * alive, then reads the "kbc_combat_mode" flag from the player's persistent data to decide whether
 * to draw the combat-only parts. All game values come from static fields of ClientHudState. This
 * class keeps its own static fields across frames for heavy-attack hold tracking and for the start
 * tick of the current parry window. Most icon helpers push a pose and reset the shader colour in a
 * finally block, so a tint does not carry over to later draws.
 */
package net.mcreator.kagurabachicraft.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.kagurabachicraft.client.ui.ClientHudState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * Client-side HUD renderer for combat UI.
 * Draws ability, dodge and parry icons using vanilla item stacks as icons.
 *
 */
@EventBusSubscriber(Dist.CLIENT)
public class CombatHudRenderer {

	// Heavy Attack UI timing:
	// Hold time (ticks) before the icon is considered "fully charged" and switches to the held/highlight state.
	private static final int HEAVY_HOLD_READY_TICKS = 5; // 5 ticks ~= 0.25s at 20 tps

	/**
	 * Game tick at which the attack key was last seen going down; -1 means not held. It is set on
	 * the press edge in drawCombatIcons and cleared on release or whenever combat mode is off.
	 */
	private static long heavyHoldStartTick = -1L;
	/**
	 * Key state from the previous frame, compared with the current state to detect the press edge.
	 */
	private static boolean wasHeavyHoldKeyDown = false;

	// Tick at which the current parry window (identified by its end tick) was first drawn.
	private static long parryWindowSeenEnd = -1L;
	/**
	 * Paired with parryWindowSeenEnd: the indicator works out the window's duration as its end
	 * tick minus this value.
	 */
	private static long parryWindowSeenStart = 0L;
	
	/**
	 * Each icon factory builds a new vanilla ItemStack on every call, so no stack is held between
	 * frames.
	 */
	private static ItemStack shieldIcon() { return new ItemStack(Items.SHIELD); }
	private static ItemStack lightAttackIcon() { return new ItemStack(Items.WOODEN_SWORD); }
	private static ItemStack heavyAttackIcon() { return new ItemStack(Items.IRON_SWORD); }
	private static ItemStack dashAttackIcon() { return new ItemStack(Items.RABBIT_FOOT); }
	private static ItemStack dodgeIcon() { return new ItemStack(Items.FEATHER); }
	private static ItemStack thunderIcon() { return new ItemStack(Items.LIGHTNING_ROD); }

	/**
	 * HIGHEST priority on the Pre event, so this listener runs ahead of other listeners of the
	 * same event.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
public static void onRenderGui(RenderGuiEvent.Pre event) {
    Minecraft mc = Minecraft.getInstance();
    Player player = mc.player;
    
    // Returns when the GUI is hidden or there is no level or living player, so later helpers can
    // use mc.level and mc.player without null checks.
    if (mc.options.hideGui || mc.level == null || player == null || player.isDeadOrDying()) return;
    
    GuiGraphics guiGraphics = event.getGuiGraphics();

    // Check if player is in combat mode BEFORE drawing HUD
    boolean isInCombat = player.getPersistentData().getBoolean("kbc_combat_mode");
    
    // The combat flag is read from the client player's persistent data again on every frame.
    if (isInCombat) {
        drawCombatIcons(guiGraphics);
        drawComboCounter(guiGraphics);
        drawInputFeedbackFlash(guiGraphics);
    } else {
        // Clearing both fields means a key still held when combat mode comes back on produces a
        // fresh press edge, so time spent outside combat does not count toward the hold.
        heavyHoldStartTick = -1L;
        wasHeavyHoldKeyDown = false;
    }
    
    // Other HUD elements (always visible)
    if (ClientHudState.showTimingBar) drawPerfectTimingBar(guiGraphics);
    
    // Needs both blocking and an active window; drawParryWindowIndicator also returns by itself
    // once the end tick is reached.
    if (ClientHudState.isBlocking && ClientHudState.isParryWindowActive()) {
        drawParryWindowIndicator(guiGraphics);
    }
}
    
    private static void drawInputFeedbackFlash(GuiGraphics guiGraphics) {
    	// The flash shows while game time is at or below inputFeedbackUntilTick, so the end tick
    	// itself is inclusive.
    	Minecraft mc = Minecraft.getInstance(); if (mc.level == null || mc.level.getGameTime() > ClientHudState.inputFeedbackUntilTick) return;
    	// A 44-pixel white strip, 2 pixels tall, centred horizontally at y=30; with a GUI width of
    	// 480, x runs from 218 to 262.
    	int w = guiGraphics.guiWidth(); int x = w / 2 - 22; int y = 30;
    	guiGraphics.fill(x, y, x + 44, y + 2, 0xAAFFFFFF);
    }

	// ================== Combat Icons (Centered, Fixed Order) ==================
	private static void drawCombatIcons(GuiGraphics guiGraphics) {
		PoseStack poseStack = guiGraphics.pose();
		// mc.level is non-null here because onRenderGui has already returned when it was null.
		Minecraft mc = Minecraft.getInstance(); long currentTime = mc.level.getGameTime();
		int screenWidth = guiGraphics.guiWidth(); int hudCenterX = screenWidth / 2; int y = 8;
		
		// The heavy-attack hold follows the vanilla attack key and the dash hold follows the use
		// key.
		boolean heavyHoldKeyDown = mc.options.keyAttack.isDown();
		boolean dashHoldKeyDown = mc.options.keyUse.isDown();
		
		// Update hold-to-ready tracking for Heavy Attack
		if (heavyHoldKeyDown && !wasHeavyHoldKeyDown) {
			// The timer starts only on the frame the key goes from up to down, not on every frame
			// it is held.
			heavyHoldStartTick = currentTime;
		}
		if (!heavyHoldKeyDown) {
			heavyHoldStartTick = -1L;
		}
		wasHeavyHoldKeyDown = heavyHoldKeyDown;
		// Ready means held for at least 5 ticks and off cooldown; pressed at tick 100 gives 4
		// ticks at 104 (not ready) and 5 at 105 (ready, if heavyReadyTick is at most 105).
		boolean heavyHoldReady = heavyHoldKeyDown && heavyHoldStartTick >= 0L && (currentTime - heavyHoldStartTick) >= HEAVY_HOLD_READY_TICKS && currentTime >= ClientHudState.heavyReadyTick;
		// Dash has no hold delay: holding the key while off cooldown is enough.
		boolean dashHoldReady = dashHoldKeyDown && currentTime >= ClientHudState.dashAttackReadyTick;
		
		// The row is pushed 300 units forward in z; the finally block pops it even if a draw
		// throws.
		poseStack.pushPose(); poseStack.translate(0, 0, 300);
		try {
			int iconSize = 16; int dodgeSpacing = 2; int abilitySpacing = 8;
			// With maxDodges 3 the dodge strip is 18*3-2 = 52 pixels wide, because there is no gap
			// after the last slot.
			int dodgesWidth = (iconSize + dodgeSpacing) * ClientHudState.maxDodges - dodgeSpacing;
			// Four 16-pixel icons, four 8-pixel gaps and the dodge strip; with 3 dodges that is
			// 148, and on a 480-wide GUI startX = 240-74-6 = 160.
			int totalWidth = iconSize * 4 + abilitySpacing * 4 + dodgesWidth; int extraShiftLeft = 6; int startX = hudCenterX - totalWidth / 2 - extraShiftLeft;
			
			// Left-to-right order is light, heavy, dodges, dash, shield; continuing the example,
			// light 160, heavy 184, dodges 208.
			int lightX = startX; int heavyX = lightX + iconSize + abilitySpacing; int dodgesStartX = heavyX + iconSize + abilitySpacing;
			// In the example dash is at 208+52+8 = 268 and shield at 292, so the row ends at 308,
			// matching the 148-pixel total.
			int dashX = dodgesStartX + dodgesWidth + abilitySpacing; int shieldX = dashX + iconSize + abilitySpacing;
			
			drawAbilityIcon(guiGraphics, lightAttackIcon(), lightX, y, ClientHudState.lightReadyTick, currentTime);
			drawHeavyAbilityIcon(guiGraphics, heavyAttackIcon(), heavyX, y, ClientHudState.heavyReadyTick, ClientHudState.isHeavyCharging, ClientHudState.heavyActiveUntilTick, currentTime, heavyHoldReady);
			drawDodgeIcons(guiGraphics, dodgesStartX, y);
			drawAbilityIconWithReadyHighlight(guiGraphics, dashAttackIcon(), dashX, y, ClientHudState.dashAttackReadyTick, currentTime, dashHoldReady);
			drawShieldIcon(guiGraphics, shieldX, y, ClientHudState.parryReadyTick, currentTime);
			
			if (ClientHudState.showThunderCharges) {
				// Thunder charges go on a second row 4 pixels below the icons, left-aligned with
				// the dodge strip.
				int iconY = y + iconSize + 4; drawThunderCharges(guiGraphics, dodgesStartX, iconY);
			}
		} finally { poseStack.popPose(); }
	}
	
	private static void drawPerfectTimingBar(GuiGraphics guiGraphics) {
    Minecraft mc = Minecraft.getInstance();
    long currentTime = mc.level.getGameTime();
    
    // Ticks since the timing bar started, which drives both the expiry check and the cursor.
    long elapsed = currentTime - ClientHudState.timingBarStartTick;
    
    // Once the duration has passed, the method hides the bar by clearing the shared flag itself,
    // so later frames skip it.
    if (elapsed > ClientHudState.timingBarTotalDurationTicks) {
        ClientHudState.showTimingBar = false;
        return;
    }
    
    PoseStack poseStack = guiGraphics.pose();
    poseStack.pushPose();
    poseStack.translate(0, 0, 350);
    
    int screenWidth = guiGraphics.guiWidth();
    int screenHeight = guiGraphics.guiHeight();
    
    int barWidth = 80;
    int barHeight = 5;
    // The bar is centred horizontally, 20 pixels below the vertical middle of the screen.
    int barX = (screenWidth - barWidth) / 2;
    int barY = screenHeight / 2 + 20;
    
    // Background
    guiGraphics.fill(barX, barY, barX + barWidth, barY + barHeight, 0xAA000000);
    
    // Perfect window (yellow)
    float perfectStartPercent = (float) ClientHudState.timingWindowStartTicks / ClientHudState.timingBarTotalDurationTicks;
    // The window edges become fractions of the bar; with total 20, start 8, end 12 and width 80,
    // the yellow band covers barX+32 to barX+48.
    float perfectEndPercent = (float) ClientHudState.timingWindowEndTicks / ClientHudState.timingBarTotalDurationTicks;
    
    int perfectStartX = barX + (int)(barWidth * perfectStartPercent);
    int perfectEndX = barX + (int)(barWidth * perfectEndPercent);
    
    guiGraphics.fill(perfectStartX, barY, perfectEndX, barY + barHeight, 0xAAFFFF00);
    
    // Moving cursor (white)
    float progress = (float) elapsed / ClientHudState.timingBarTotalDurationTicks;
    // The cursor moves linearly: 10 of 20 ticks puts it at barX+40.
    int cursorX = barX + (int)(barWidth * progress);
    guiGraphics.fill(cursorX, barY - 1, cursorX + 1, barY + barHeight + 1, 0xFFFFFFFF);
    
    poseStack.popPose();
}
	
	private static void drawDodgeIcons(GuiGraphics guiGraphics, int startX, int y) {
		PoseStack ps = guiGraphics.pose(); ps.pushPose();
		try {
			int iconSize = 16; int gap = 2;
			// One slot per maximum dodge; slots with an index below currentDodges are drawn lit
			// and the rest dimmed, so charges fill from the left.
			for (int i = 0; i < ClientHudState.maxDodges; i++) {
				int x = startX + i * (iconSize + gap);
				boolean available = i < ClientHudState.currentDodges;
				if (available) {
					RenderSystem.setShaderColor(1,1,1,1); guiGraphics.renderItem(dodgeIcon(), x, y);
				} else {
					// A spent slot is drawn grey at half alpha with blending on, and the colour is
					// reset at once so the next slot starts from white.
					RenderSystem.enableBlend(); RenderSystem.setShaderColor(0.5f,0.5f,0.5f,0.5f); guiGraphics.renderItem(dodgeIcon(), x, y); RenderSystem.disableBlend(); RenderSystem.setShaderColor(1,1,1,1);
				}
			}
		} finally { RenderSystem.setShaderColor(1,1,1,1); ps.popPose(); }
	}

	private static void drawThunderCharges(GuiGraphics guiGraphics, int startX, int y) {
		PoseStack ps = guiGraphics.pose(); ps.pushPose();
		try {
			int iconSize = 16; int gap = 2;
			for (int i = 0; i < ClientHudState.maxThunderCharges; i++) {
				// Uses the same 18-pixel slot step as the dodges; available charges get a gold
				// tint.
				int x = startX + i * (iconSize + gap); boolean available = i < ClientHudState.thunderCharges;
				if (available) { RenderSystem.setShaderColor(1.0f,0.9f,0.3f,1); guiGraphics.renderItem(thunderIcon(), x, y); }
				else { RenderSystem.enableBlend(); RenderSystem.setShaderColor(0.3f,0.3f,0.3f,0.5f); guiGraphics.renderItem(thunderIcon(), x, y); RenderSystem.disableBlend(); }
			}
		} finally { RenderSystem.setShaderColor(1,1,1,1); ps.popPose(); }
	}

	// ================= Shield (Parry) Icon =================
	private static void drawShieldIcon(GuiGraphics guiGraphics, int x, int y, long parryReadyTick, long currentTime) {
		PoseStack ps = guiGraphics.pose(); ps.pushPose();
		try {
			Minecraft mc = Minecraft.getInstance();
			Font font = mc.font;
			long remaining = parryReadyTick - currentTime;
			boolean ready = remaining <= 0;
			// Precedence is an active parry window (green), then off cooldown (white), then
			// cooldown (dimmed with a countdown).
			boolean parryWindowActive = ClientHudState.isParryWindowActive();
			
			if (parryWindowActive) {
				RenderSystem.setShaderColor(0.3f,1.0f,0.3f,1); 
				renderShieldItem(guiGraphics, font, x, y); 
				RenderSystem.setShaderColor(1,1,1,1);
			} else if (ready) { 
				RenderSystem.setShaderColor(1,1,1,1); 
				renderShieldItem(guiGraphics, font, x, y); 
			} else { 
				RenderSystem.enableBlend(); 
				RenderSystem.setShaderColor(0.5f,0.5f,0.5f,0.5f);
				renderShieldItem(guiGraphics, font, x, y);
				RenderSystem.setShaderColor(1,1,1,1); 
				RenderSystem.disableBlend();
				
				ps.pushPose();
				ps.translate(0, 0, 200);
				// Ticks become seconds at 20 per second with one decimal, so 30 remaining ticks
				// show as "1.5".
				float seconds = remaining / 20f; String txt = String.format("%.1f", seconds);
				// The text is centred over the 16-pixel icon (x+8 minus half its width) and set 4
				// pixels down.
				int tw = font.width(txt); int tx = x + 8 - tw / 2; int ty = y + 4;
				guiGraphics.drawString(font, txt, tx, ty, 0xFFFFFFFF, true);
				ps.popPose();
			}
		} finally { RenderSystem.setShaderColor(1,1,1,1); ps.popPose(); }
	}
	/**
	 * Draws the shield item and its vanilla decorations at the same position.
	 */
	private static void renderShieldItem(GuiGraphics guiGraphics, Font font, int x, int y) { ItemStack shield = shieldIcon(); guiGraphics.renderItem(shield, x, y); guiGraphics.renderItemDecorations(font, shield, x, y); }

	private static void drawAbilityIcon(GuiGraphics guiGraphics, ItemStack icon, int x, int y, long readyTick, long currentTime) {
		PoseStack ps = guiGraphics.pose(); ps.pushPose();
		try {
			// remaining <= 0 counts as ready, so the icon lights on readyTick itself.
			Minecraft mc = Minecraft.getInstance(); Font font = mc.font; long remaining = readyTick - currentTime; boolean ready = remaining <= 0;
			if (ready) { RenderSystem.setShaderColor(1,1,1,1); guiGraphics.renderItem(icon, x, y); guiGraphics.renderItemDecorations(font, icon, x, y); }
			else { RenderSystem.enableBlend(); RenderSystem.setShaderColor(0.5f,0.5f,0.5f,0.5f); guiGraphics.renderItem(icon, x, y); guiGraphics.renderItemDecorations(font, icon, x, y); RenderSystem.setShaderColor(1,1,1,1); RenderSystem.disableBlend(); drawCooldownText(guiGraphics, font, x, y, remaining); }
		} finally { RenderSystem.setShaderColor(1,1,1,1); ps.popPose(); }
	}

	private static void drawAbilityIconWithReadyHighlight(GuiGraphics guiGraphics, ItemStack icon, int x, int y, long readyTick, long currentTime, boolean highlightReady) {
		PoseStack ps = guiGraphics.pose(); ps.pushPose();
		try {
			Minecraft mc = Minecraft.getInstance();
			Font font = mc.font;
			long remaining = readyTick - currentTime;
			boolean ready = remaining <= 0;
			
			// The yellow highlight needs both conditions; holding the key during cooldown still
			// shows the dimmed icon and countdown.
			if (ready && highlightReady) {
				// Dash Attack held: make it more obvious (brighter yellow)
				RenderSystem.setShaderColor(1.0f, 0.92f, 0.25f, 1.0f);
				guiGraphics.renderItem(icon, x, y);
				guiGraphics.renderItemDecorations(font, icon, x, y);
			} else if (ready) {
				RenderSystem.setShaderColor(1,1,1,1);
				guiGraphics.renderItem(icon, x, y);
				guiGraphics.renderItemDecorations(font, icon, x, y);
			} else {
				RenderSystem.enableBlend();
				RenderSystem.setShaderColor(0.5f,0.5f,0.5f,0.5f);
				guiGraphics.renderItem(icon, x, y);
				guiGraphics.renderItemDecorations(font, icon, x, y);
				RenderSystem.setShaderColor(1,1,1,1);
				RenderSystem.disableBlend();
				drawCooldownText(guiGraphics, font, x, y, remaining);
			}
		} finally {
			RenderSystem.setShaderColor(1,1,1,1);
			ps.popPose();
		}
	}

	private static void drawHeavyAbilityIcon(GuiGraphics guiGraphics, ItemStack icon, int x, int y, long readyTick, boolean charging, long activeUntil, long currentTime, boolean highlightReady) {
		PoseStack ps = guiGraphics.pose(); ps.pushPose();
		try {
			Minecraft mc = Minecraft.getInstance();
			Font font = mc.font;
			
			long remaining = readyTick - currentTime;
			boolean onCooldown = remaining > 0;
			// activeUntil of 0 or less means no buff; otherwise the buff counts through
			// activeUntil inclusive.
			boolean buffActive = activeUntil > 0 && currentTime <= activeUntil;
			
			// The buff and charging states are checked before cooldown, so while either is on no
			// countdown text is drawn even if the ability is cooling down.
			if (buffActive) {
				// Heavy Attack buff active: green highlight
				RenderSystem.setShaderColor(0.35f, 1.0f, 0.35f, 1.0f);
				guiGraphics.renderItem(icon, x, y);
				guiGraphics.renderItemDecorations(font, icon, x, y);
			} else if (charging) {
				// Charging: yellow-ish highlight
				RenderSystem.setShaderColor(1.0f, 0.9f, 0.2f, 1.0f);
				guiGraphics.renderItem(icon, x, y);
				guiGraphics.renderItemDecorations(font, icon, x, y);
			} else if (!onCooldown && highlightReady) {
				// Heavy Attack charge held: make it more obvious (brighter yellow)
				RenderSystem.setShaderColor(1.0f, 0.92f, 0.25f, 1.0f);
				guiGraphics.renderItem(icon, x, y);
				guiGraphics.renderItemDecorations(font, icon, x, y);
			} else if (!onCooldown) {
				RenderSystem.setShaderColor(1,1,1,1);
				guiGraphics.renderItem(icon, x, y);
				guiGraphics.renderItemDecorations(font, icon, x, y);
			} else {
				RenderSystem.enableBlend();
				RenderSystem.setShaderColor(0.5f,0.5f,0.5f,0.5f);
				guiGraphics.renderItem(icon, x, y);
				guiGraphics.renderItemDecorations(font, icon, x, y);
				RenderSystem.setShaderColor(1,1,1,1);
				RenderSystem.disableBlend();
				drawCooldownText(guiGraphics, font, x, y, remaining);
			}
		} finally {
			RenderSystem.setShaderColor(1,1,1,1);
			ps.popPose();
		}
	}

	/**
	 * Shared countdown label for the ability icons, using the same seconds format and centring as
	 * the shield label and a z offset of 200 so it draws over the icon.
	 */
	private static void drawCooldownText(GuiGraphics guiGraphics, Font font, int x, int y, long remaining) { PoseStack ps = guiGraphics.pose(); ps.pushPose(); ps.translate(0, 0, 200); float seconds = remaining / 20f; String txt = String.format("%.1f", seconds); int tw = font.width(txt); int tx = x + 8 - tw / 2; int ty = y + 4; guiGraphics.drawString(font, txt, tx, ty, 0xFFFFFFFF, true); ps.popPose(); }

	// ================= Movement Context (compact) =================
	private static void drawMovementContext(GuiGraphics guiGraphics, int x, int y) {
		Minecraft mc = Minecraft.getInstance(); Font font = mc.font;
		// movementState 1 maps to AIR, 2 to WALL, and any other value to GROUND.
		String state = switch (ClientHudState.movementState) { case 1 -> "AIR"; case 2 -> "WALL"; default -> "GROUND"; };
		String line1 = "State: "+state+"  Air: "+ClientHudState.airOptions+"/"+ClientHudState.airOptionsMax;
		String line2; int color2;
		// A running rearm timer comes first; with no timer, ready is shown only in state 0 and
		// "--" otherwise.
		if (ClientHudState.airRearmTicks > 0) { line2 = String.format("Rearm: %.1fs", ClientHudState.airRearmTicks/20f); color2 = 0xFFFFAA44; }
		else if (ClientHudState.movementState == 0) { line2 = "Rearm: Ready"; color2 = 0xFF55FF55; }
		else { line2 = "Rearm: --"; color2 = 0xFFAAAAAA; }
		int width = Math.max(font.width(line1), font.width(line2));
		// The translucent box pads the wider of the two lines by 3 pixels on each side and covers
		// both lines.
		guiGraphics.fill(x - 3, y - 2, x + width + 3, y + font.lineHeight*2 + 4, 0x66000000);
		guiGraphics.drawString(font, line1, x, y, 0xFFFFFFFF, false);
		guiGraphics.drawString(font, line2, x, y + font.lineHeight, color2, false);
	}
	
	private static void drawComboCounter(GuiGraphics guiGraphics) {
    Minecraft mc = Minecraft.getInstance();
    if (mc.level == null || mc.player == null) return;
    long now = mc.level.getGameTime();
    int stage = ClientHudState.comboStep; 
    long reset = ClientHudState.comboResetTick;

    // The counter is hidden when there is no combo or once the reset tick has been reached.
    if (stage <= 0 || now >= reset) return;

    PoseStack ps = guiGraphics.pose();
    ps.pushPose();
    ps.translate(0, 0, 400);

    Font font = mc.font;
    int screenWidth = guiGraphics.guiWidth();
    int x = screenWidth - 60;
    int y = 10;
    long remain = reset - now;
    float timeLeft = remain / 20.0f;
    
    // Efeito de pulso quando combo aumenta
    float scale = 1.0f;
    // For 10 ticks after an update the text shrinks from 1.3x to 1x with an ease-out; at 5 ticks
    // progress goes 0.5 to 0.75, giving a scale of 1.075.
    if (now - ClientHudState.comboLastUpdateTick < 10) {
        long timeSinceUpdate = now - ClientHudState.comboLastUpdateTick;
        float progress = timeSinceUpdate / 10.0f;
        // Efeito de "bounce"
        progress = 1.0f - (1.0f - progress) * (1.0f - progress); // ease out
        scale = 1.0f + (1.3f - 1.0f) * (1.0f - progress);
    }
    
    // Cores baseadas no estágio
    int maxStages = 5;
    var mainHand = mc.player.getMainHandItem();
    boolean isSword = mainHand.is(ItemTags.create(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "swords")));
    // The combo ceiling is 5 when the main-hand item is in the kagurabachi_craft:swords tag and 4
    // otherwise, which moves the colour thresholds.
    if (!isSword) maxStages = 4;
    
    int color;
    // With a ceiling of 5, stages up to 2 are green, 3 is yellow and 4 or more orange; with 4,
    // stage 1 is green, 2 yellow and 3 or more orange.
    if (stage <= maxStages * 0.4) color = 0xFF00FF00; // Verde frames iniciais
    else if (stage <= maxStages * 0.7) color = 0xFFFFFF00; // Amarelo meio
    else color = 0xFFFF5500; // Laranja/vermelho frames finais

    String text = "x" + stage;
    int textWidth = font.width(text);
    
    // Background com transparência
    int bgPadding = 4;
    // The background is centred on x with 4 pixels of padding on each side of the text.
    int bgX = x - textWidth / 2 - bgPadding;
    int bgY = y - 2;
    int bgWidth = textWidth + bgPadding * 2;
    int bgHeight = font.lineHeight + 4;
    
    guiGraphics.fill(bgX, bgY, bgX + bgWidth, bgY + bgHeight, 0x80000000);
    
    // Texto com sombra deslocada manual (sem sombra nativa)
    ps.pushPose();
    // Translate to the anchor, scale, then translate back, so the pulse grows around (x, y)
    // instead of around the screen origin.
    ps.translate(x, y, 0);
    ps.scale(scale, scale, 1.0f);
    ps.translate(-x, -y, 0);
    
    // The black copy one pixel down and to the right is drawn first, then the coloured text over
    // it.
    guiGraphics.drawString(font, text, x - textWidth/2 + 1, y + 1, 0xFF000000, false);
    guiGraphics.drawString(font, text, x - textWidth/2, y, color, false);
    
    ps.popPose();
    
    // Barra de tempo do reset do combo
    int timerBarWidth = textWidth + bgPadding * 2;
    int timerBarHeight = 2;
    int timerBarX = bgX;
    int timerBarY = bgY + bgHeight + 2;
    
    // The bar is full while 1.5 s or more remain; 15 remaining ticks give 0.75 s, so a 20-pixel
    // bar fills 10 pixels.
    float timePercent = Math.min(1.0f, timeLeft / 1.5f); // Reset time é ~1.5s
    int timerFill = (int)(timerBarWidth * timePercent);
    
    guiGraphics.fill(timerBarX, timerBarY, timerBarX + timerBarWidth, timerBarY + timerBarHeight, 0x40000000);
    if (timerFill > 0) {
        // The fill reuses the counter's RGB with alpha replaced by 0xAA.
        guiGraphics.fill(timerBarX, timerBarY, timerBarX + timerFill, timerBarY + timerBarHeight, (color & 0xFFFFFF) | 0xAA000000);
    }
    
    // Pops the outer push; the scaling push was already popped.
    ps.popPose();
}

private static void drawParryWindowIndicator(GuiGraphics guiGraphics) {
    Minecraft mc = Minecraft.getInstance();
    if (mc.level == null || mc.player == null) return;
    
    long now = mc.level.getGameTime();
    long windowEnd = ClientHudState.parryWindowUntilTick;
    
    // Returns at the end tick, so the code below always sees now below windowEnd.
    if (now >= windowEnd) return;
    
    PoseStack ps = guiGraphics.pose();
    ps.pushPose();
    ps.translate(0, 0, 350);
    
    int screenWidth = guiGraphics.guiWidth();
    int screenHeight = guiGraphics.guiHeight();
    
    // Barra de tempo da janela de parry
    int barWidth = 100;
    int barHeight = 6;
    int barX = (screenWidth - barWidth) / 2;
    // The bar sits 60 pixels above the bottom edge, centred horizontally.
    int barY = screenHeight - 60;
    
    // A changed end tick marks a new window, and its start is taken as the first frame it is
    // drawn. Because now < windowEnd, the duration is at least 1 tick and the divisions below
    // never divide by zero.
    if (windowEnd != parryWindowSeenEnd) {
        parryWindowSeenEnd = windowEnd;
        parryWindowSeenStart = now;
    }
    long windowDuration = windowEnd - parryWindowSeenStart;
    // The perfect part is the first 30% of the window, truncated; a window first seen at tick 100
    // ending at 110 gives duration 10 and perfect part 3.
    long perfectWindowDuration = (long)(windowDuration * 0.3);
    
    // Calcular progresso
    long elapsed = now - (windowEnd - windowDuration);
    // windowEnd minus windowDuration equals parryWindowSeenStart, so this is elapsed over
    // duration; at tick 105 in the example, progress is 0.5 and the cursor sits 50 pixels in.
    float progress = Math.min(1.0f, elapsed / (float)(windowEnd - (windowEnd - windowDuration)));
    // In the example 3/10 = 0.3, so the first 30 pixels of the 100-pixel bar are green and the
    // rest yellow.
    float perfectProgress = Math.min(1.0f, perfectWindowDuration / (float)windowDuration);
    
    // Background
    guiGraphics.fill(barX, barY, barX + barWidth, barY + barHeight, 0xAA000000);
    
    // Janela perfeita (verde)
    int perfectStart = 0;
    int perfectEnd = (int)(barWidth * perfectProgress);
    if (perfectEnd > perfectStart) {
        guiGraphics.fill(barX + perfectStart, barY, barX + perfectEnd, barY + barHeight, 0xAA00FF00);
    }
    
    // Janela normal (amarelo)
    int normalStart = perfectEnd;
    int normalEnd = barWidth;
    if (normalEnd > normalStart) {
        guiGraphics.fill(barX + normalStart, barY, barX + normalEnd, barY + barHeight, 0xAAFFFF00);
    }
    
    // Cursor atual
    int cursorPos = (int)(barWidth * progress);
    guiGraphics.fill(barX + cursorPos, barY - 1, barX + cursorPos + 1, barY + barHeight + 1, 0xFFFFFFFF);
    
    // Texto indicativo
    Font font = mc.font;
    String label = "Parry Window";
    int labelWidth = font.width(label);
    int labelX = barX + (barWidth - labelWidth) / 2;
    // The label is centred over the bar, 12 pixels above it.
    int labelY = barY - 12;
    guiGraphics.drawString(font, label, labelX, labelY, 0xFFFFFFFF, false);
    
    ps.popPose();
}
}
