package net.mcreator.kagurabachicraft.ui.hud;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.mcreator.kagurabachicraft.client.ClientSorceryState;
import net.mcreator.kagurabachicraft.client.SorceryGuiKeybindHelper;
import net.mcreator.kagurabachicraft.client.ui.ClientHudState;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.sorcery.ISorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryRegistry;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Enten.EntenSorcery;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(Dist.CLIENT)
public class SorceryHudRenderer {

	private static final int ICON_SIZE = 18;
	private static final int ICON_SPACING = 22;

	// Activation type colors (ARGB)
	private static final int COLOR_CLICK = 0xFF00FF00; // Green
	private static final int COLOR_CHARGE = 0xFFFFFF00; // Yellow
	private static final int COLOR_DYNAMIC_CHARGE = 0xFFFF8C00; // DarkOrange
	private static final int COLOR_CHANNEL = 0xFF5555FF; // Light blue
	private static final int COLOR_TOGGLE = 0xFFFF55FF; // Magenta
	private static final int COLOR_SELECTOR = 0xFF00FFFF; // Cyan
	private static final int COLOR_TIMED = 0xFF0000AA; // Dark blue
	private static final int COLOR_HOLD = 0xFFFF69B4; // Pink
	private static final int COLOR_TAP_OR_CHARGE_TAP = 0xFF00FF00; // Green for Tap part
	private static final int COLOR_TAP_OR_CHARGE_CHARGE = 0xFFFFFF00; // Yellow for Charge part
	private static final int COLOR_TAP_OR_CHANNEL_TAP = 0xFF00FF00; // Green for Tap part
	private static final int COLOR_TAP_OR_CHANNEL_CHANNEL = 0xFF5555FF; // Blue for Channel part

	// Costs
	private static final int COLOR_SE_AFFORDABLE = 0xFF00DDFF; // Light blue
	private static final int COLOR_SE_EXPENSIVE = 0xFFFF0000; // Red

	// UI Colors and Styling
	private static final int PANEL_PADDING = 3;
	private static final int PANEL_BG_COLOR = 0x80000000;
	private static final int PANEL_BORDER_COLOR = 0x80FFFFFF;
	private static final int PANEL_SHADOW_COLOR = 0x40000000;
	private static final int SEPARATOR_COLOR = 0x60888888;
	private static final int TYPE_INDICATOR_SIZE = 4;

	/**
	 * Costs are keyed by slot and are refilled only when the sorcery type string changes. A slot
	 * whose ability is absent has no entry, and no cost label is drawn for it.
	 */
	private static final Map<AbilitySlot, Double> costCache = new HashMap<>();
	/**
	 * Starts as an empty string so that the first frame with any other type fills the cache.
	 */
	private static String cachedSorceryType = "";

	/** One visible hotbar slot after filtering hidden slots (see sorcery HUD info). */
	private static final class SlotRenderData {
		private final AbilitySlot slot;
		private final ItemStack icon;
		private final ResourceLocation texture;
		private final ClientSorceryState.SlotState state;
		private final boolean needsSorceryMode;

		private SlotRenderData(AbilitySlot slot, ItemStack icon, ResourceLocation texture, ClientSorceryState.SlotState state, boolean needsSorceryMode) {
			this.slot = slot;
			this.icon = icon;
			this.texture = texture;
			this.state = state;
			this.needsSorceryMode = needsSorceryMode;
		}
	}

	@SubscribeEvent(priority = EventPriority.NORMAL)
	public static void onRenderGui(RenderGuiEvent.Pre event) {
		Minecraft mc = Minecraft.getInstance();
		Player player = mc.player;

		// Check basic conditions
		if (mc.options.hideGui || mc.level == null || player == null || player.isDeadOrDying()) {
			return;
		}

		// Only show if in combat mode
		if (!player.getPersistentData().getBoolean("kbc_combat_mode"))
			return;

		// Get sorcery and its HUD info
		ISorcery sorcery = SorceryRegistry.get(ClientSorceryState.sorceryType);
		if (sorcery == null)
			return;

		SorceryHudInfo hudInfo = sorcery.getHudInfo();
		if (hudInfo == null)
			return;

		// Get slot icons from sorcery
		ItemStack primaryIcon = hudInfo.getPrimaryIcon();
		ResourceLocation primaryTexture = hudInfo.getPrimaryTexture();
		ItemStack secondaryIcon = hudInfo.getSecondaryIcon();
		ResourceLocation secondaryTexture = hudInfo.getSecondaryTexture();
		ItemStack supportive1Icon = hudInfo.getSupportive1Icon();
		ResourceLocation supportive1Texture = hudInfo.getSupportive1Texture();
		ItemStack supportive2Icon = hudInfo.getSupportive2Icon();
		ResourceLocation supportive2Texture = hudInfo.getSupportive2Texture();
		ItemStack utilityIcon = hudInfo.getUtilityIcon();
		ResourceLocation utilityTexture = hudInfo.getUtilityTexture();
		ItemStack specialIcon = hudInfo.getSpecialIcon();
		ResourceLocation specialTexture = hudInfo.getSpecialTexture();

		// Enten picks its utility icon per player, which overrides the static HUD info. The Jikai
		// check below runs afterwards, so it wins whenever both would apply.
		if (sorcery instanceof EntenSorcery entenSorcery) {
			utilityIcon = entenSorcery.getUtilityIconForPlayer(player);
			utilityTexture = entenSorcery.getUtilityTextureForPlayer(player);
		}

		// While Jikai awakening is active, four slots switch to fixed item icons. Their textures
		// are nulled because a non-null texture always wins over the icon when drawing.
		if ("Jikai".equals(ClientSorceryState.sorceryType) && ClientHudState.jikaiAwakeningActive) {
			primaryIcon = new ItemStack(Items.BLACK_DYE);
			primaryTexture = null;
			secondaryIcon = new ItemStack(Items.COMPASS);
			secondaryTexture = null;
			utilityIcon = new ItemStack(Items.IRON_BARS);
			utilityTexture = null;
			specialIcon = new ItemStack(KagurabachiCraftModItems.JIKAI_MASK.get());
			specialTexture = null;
		}

		GuiGraphics guiGraphics = event.getGuiGraphics();
		long currentTime = mc.level.getGameTime();

		int screenWidth = guiGraphics.guiWidth();
		int screenHeight = guiGraphics.guiHeight();

		// Update cost cache
		updateCostCache(sorcery);
		// The argument order here is primary, secondary, utility, special, then supportive, and it
		// must match the parameter order of buildVisibleSlots. Mixing up two pairs would swap
		// icons silently.
		List<SlotRenderData> visibleSlots = buildVisibleSlots(primaryIcon, primaryTexture,
				secondaryIcon, secondaryTexture, utilityIcon, utilityTexture,
				specialIcon, specialTexture, supportive1Icon, supportive1Texture,
				supportive2Icon, supportive2Texture);
		if (visibleSlots.isEmpty())
			return;
		// Width spans the first icon's left edge to the last icon's right edge, so gaps are
		// counted once per pair. With three slots: 2 * 22 + 18 = 62 pixels.
		final int HUD_WIDTH = (visibleSlots.size() - 1) * ICON_SPACING + ICON_SIZE;
		// The vanilla hotbar is 182 pixels wide and centred, so half its width is subtracted to
		// reach its left edge. The panel then sits 5 pixels further left, clear of the hotbar.
		final int HOTBAR_START_X = screenWidth / 2 - 91;
		int hudX = HOTBAR_START_X - HUD_WIDTH - 5;
		int hudY = screenHeight - 30;

		// Check if sorcery mode is enabled
		boolean isEnabled = player.getPersistentData().getBoolean("kbc_sorcery_mode");

		int panelWidth = HUD_WIDTH + (PANEL_PADDING * 2);
		int panelHeight = ICON_SIZE + (PANEL_PADDING * 2);
		int panelX = hudX - PANEL_PADDING;
		int panelY = hudY - PANEL_PADDING;

		// Draw subtle drop shadow
		guiGraphics.fill(panelX + 2, panelY + 2,
				panelX + panelWidth, panelY + panelHeight,
				PANEL_SHADOW_COLOR);

		// Main background
		guiGraphics.fill(panelX, panelY,
				panelX + panelWidth, panelY + panelHeight,
				PANEL_BG_COLOR);

		// Top border
		guiGraphics.fill(panelX, panelY,
				panelX + panelWidth, panelY + 1,
				PANEL_BORDER_COLOR);
		// Bottom border
		guiGraphics.fill(panelX, panelY + panelHeight - 1,
				panelX + panelWidth, panelY + panelHeight,
				PANEL_BORDER_COLOR);
		// Side borders
		guiGraphics.fill(panelX, panelY + 1,
				panelX + 1, panelY + panelHeight - 1,
				PANEL_BORDER_COLOR);
		guiGraphics.fill(panelX + panelWidth - 1, panelY + 1,
				panelX + panelWidth, panelY + panelHeight - 1,
				PANEL_BORDER_COLOR);

		// Render each visible slot with separator
		for (int i = 0; i < visibleSlots.size(); i++) {
			SlotRenderData slotData = visibleSlots.get(i);
			int slotX = hudX + i * ICON_SPACING;
			// Primary, secondary and utility slots also need sorcery mode switched on. Special and
			// supportive slots go only by their own state.
			boolean canUse = slotData.needsSorceryMode ? (isEnabled && slotData.state.canUse) : slotData.state.canUse;
			drawAbilityIcon(guiGraphics, slotData.icon, slotData.texture, slotX, hudY,
					slotData.slot, slotData.state, canUse, currentTime);

			// Draw separator after each slot except the last one
			if (i < visibleSlots.size() - 1) {
				// The separator sits 2 pixels left of the next slot's start, in the 4-pixel gap
				// between icons: 22 - 18 = 4.
				drawSeparator(guiGraphics, slotX + ICON_SPACING - 2, hudY, panelHeight);
			}
		}
	}

	/**
	 * Slots are always listed in this fixed order: primary, secondary, utility, special,
	 * supportive 1, supportive 2. The on-screen left-to-right order follows this list.
	 */
	private static List<SlotRenderData> buildVisibleSlots(
			ItemStack primaryIcon, ResourceLocation primaryTexture,
			ItemStack secondaryIcon, ResourceLocation secondaryTexture,
			ItemStack utilityIcon, ResourceLocation utilityTexture,
			ItemStack specialIcon, ResourceLocation specialTexture,
			ItemStack supportive1Icon, ResourceLocation supportive1Texture,
			ItemStack supportive2Icon, ResourceLocation supportive2Texture) {

		List<SlotRenderData> slots = new ArrayList<>();
		// Add Primary slot if visible
		addSlotIfVisible(slots, new SlotRenderData(
			AbilitySlot.PRIMARY, primaryIcon, primaryTexture, ClientSorceryState.primaryState, true));

		// Add Secondary slot if visible
		addSlotIfVisible(slots, new SlotRenderData(
			AbilitySlot.SECONDARY, secondaryIcon, secondaryTexture, ClientSorceryState.secondaryState, true));

		// Add Utility slot if visible
		addSlotIfVisible(slots, new SlotRenderData(
				AbilitySlot.UTILITY, utilityIcon, utilityTexture, ClientSorceryState.utilityState, true));
		// Add Special slot if visible (no sorcery mode required)
		addSlotIfVisible(slots, new SlotRenderData(
			AbilitySlot.SPECIAL, specialIcon, specialTexture, ClientSorceryState.specialState, false));

		// Add supportive slots if visible (no sorcery mode required)
		addSlotIfVisible(slots, new SlotRenderData(
			AbilitySlot.SUPPORTIVE_1, supportive1Icon, supportive1Texture, ClientSorceryState.supportive1State, false));
		addSlotIfVisible(slots, new SlotRenderData(
			AbilitySlot.SUPPORTIVE_2, supportive2Icon, supportive2Texture, ClientSorceryState.supportive2State, false));
		return slots;
	}

	/**
	 * A slot is kept if it has a texture or a non-empty item. A slot with neither takes no space,
	 * and the panel shrinks to fit.
	 */
	private static void addSlotIfVisible(List<SlotRenderData> slots, SlotRenderData data) {
		boolean hasTexture = data.texture != null;
		boolean hasIcon = data.icon != null && !data.icon.isEmpty();
		if (hasTexture || hasIcon) {
			slots.add(data);
		}
	}

	private static void updateCostCache(ISorcery sorcery) {
		String currentType = ClientSorceryState.sorceryType;
		// equals is called on the current type, so ClientSorceryState.sorceryType must not be null
		// here. The registry lookup has already returned a sorcery for it.
		if (!currentType.equals(cachedSorceryType)) {
			cachedSorceryType = currentType;
			// The cache must be cleared before refilling. Otherwise costs from the previous
			// sorcery would stay on slots the new one leaves empty.
			costCache.clear();
			// Cache all ability costs for current sorcery
			for (AbilitySlot slot : AbilitySlot.values()) {
				sorcery.getAbility(slot).ifPresent(ability -> {
					costCache.put(slot, ability.cost());
				});
			}
		}
	}

	private static void drawSeparator(GuiGraphics guiGraphics, int x, int y, int height) {
		guiGraphics.fill(x, y, x + 1, y + height, SEPARATOR_COLOR);
	}

	/** Keybind string for the small icon label. */
	private static String getKeybindLabel(AbilitySlot slot) {
		return SorceryGuiKeybindHelper.getHudSlotKeybindLabel(slot);
	}

	/**
	 * Key names longer than three characters are cut to their upper-cased first letter, so they
	 * fit the small label. For example, "Space" becomes "S".
	 */
	private static String getKeyName(KeyMapping key) {
		if (key == null)
			return "?";
		String name = key.getKey().getDisplayName().getString();
		if (name.length() > 3) {
			name = name.substring(0, 1).toUpperCase();
		} else {
			name = name.toUpperCase();
		}
		return name;
	}

	private static void drawActivationTypeIndicator(GuiGraphics guiGraphics, int x, int y, ActivationType type) {
		final Font font = Minecraft.getInstance().font;
		String symbol;
		int color;
		switch (type) {
			case CLICK -> {
				symbol = "C";
				color = COLOR_CLICK;
			}
			case CHARGE -> {
				symbol = "^";
				color = COLOR_CHARGE;
			}
			case DYNAMIC_CHARGE -> {
				symbol = "!";
				color = COLOR_DYNAMIC_CHARGE;
			}
			case CHANNEL -> {
				symbol = "~";
				color = COLOR_CHANNEL;
			}
			case TOGGLE -> {
				symbol = "T";
				color = COLOR_TOGGLE;
			}
			case SELECTOR -> {
				symbol = "S";
				color = COLOR_SELECTOR;
			}
			case TIMED_ACTIVATION -> {
				symbol = "R";
				color = COLOR_TIMED;
			}
			case HOLD_ACTIVATION -> {
				symbol = "H";
				color = COLOR_HOLD;
			}
			// Combined types use the colour of their non-tap part. The tap part is shown
			// separately by drawDualCooldownIndicators.
			case TAP_OR_CHARGE -> {
				symbol = "M";
				color = COLOR_TAP_OR_CHARGE_CHARGE;
			}
			case TAP_OR_CHANNEL -> {
				symbol = "N";
				color = COLOR_TAP_OR_CHANNEL_CHANNEL;
			}
			default -> {
				symbol = "?";
				color = 0xFFFFFFFF;
			}
		}

		PoseStack poseStack = guiGraphics.pose();
		poseStack.pushPose();
		// A Z of 200 lifts the text above rendered items, which would otherwise cover it.
		poseStack.translate(x, y, 200);
		poseStack.scale(0.7f, 0.7f, 1.0f);
		guiGraphics.drawString(font, symbol, 0, 0, color, false);
		poseStack.popPose();
	}

	private static void drawKeybindLabel(GuiGraphics guiGraphics, Font font, int x, int y, AbilitySlot slot) {
		String keyName = getKeybindLabel(slot);
		PoseStack poseStack = guiGraphics.pose();
		poseStack.pushPose();
		poseStack.translate(x, y, 200);
		poseStack.scale(0.7f, 0.7f, 1.0f);
		guiGraphics.drawString(font, keyName, 1, 1, 0xFF000000, false);
		guiGraphics.drawString(font, keyName, 0, 0, 0xFFFFFFFF, false);
		poseStack.popPose();
	}

	/**
	 * Same rendering as {@link #drawKeybindLabel} but applies a pulsing color for
	 * Jikai's SPECIAL slot while the ability is active.
	 */
	private static void drawKeybindLabelColored(GuiGraphics guiGraphics, Font font, int x, int y, AbilitySlot slot) {
		String keyName = getKeybindLabel(slot);
		int textColor = resolveKeybindLabelColor(slot);
		PoseStack poseStack = guiGraphics.pose();
		poseStack.pushPose();
		poseStack.translate(x, y, 200);
		poseStack.scale(0.7f, 0.7f, 1.0f);
		// Shadow
		guiGraphics.drawString(font, keyName, 1, 1, 0xFF000000, false);
		// Foreground (colored)
		guiGraphics.drawString(font, keyName, 0, 0, textColor, false);
		poseStack.popPose();
	}

	/**
	 * Returns a pale green pulse while Jikai's SPECIAL is active for the SPECIAL slot,
	 * otherwise returns pure white.
	 */
	private static int resolveKeybindLabelColor(AbilitySlot slot) {
		if (slot == AbilitySlot.SPECIAL
				&& "Jikai".equals(ClientSorceryState.sorceryType)
				&& ClientHudState.jikaiSpecialActive) {
			// Slow ~1.2s pulse based on wall-clock time
			float phase = (float)((System.currentTimeMillis() % 1200L) / 1200.0);
			float tPulse = 0.5f + 0.5f * Mth.sin(phase * (float)(Math.PI * 2.0));

			// Red and blue share one channel, green stays high
			float blend = 0.65f + 0.35f * tPulse;
			// blend stays within 0.65 to 1.0. That gives red and blue values of 92 to 105, and
			// green values of 239 to 255, so the clamps never cut anything off.
			int redBlue = Mth.clamp((int)(70.0f + 35.0f * blend), 0, 255);
			int g = Mth.clamp((int)(210.0f + 45.0f * blend), 0, 255);
			return 0xFF000000 | (redBlue << 16) | (g << 8) | redBlue;
		}
		return 0xFFFFFFFF;
	}

	private static void drawCostLabel(GuiGraphics guiGraphics, Font font, int x, int y, double cost,
			boolean canAfford, ActivationType activationType) {
		// Free abilities show no label. The caller checks the same thing first.
		if (cost <= 0)
			return;
		// The cost is rounded to a whole number for display, so 2.5 shows as "2".
		String costText = String.format("%.0f", cost);
		// Add "/t" suffix for channel/toggle types to indicate per-tick cost
		if (activationType == ActivationType.TOGGLE ||
				activationType == ActivationType.CHANNEL ||
				activationType == ActivationType.CHARGE ||
				activationType == ActivationType.DYNAMIC_CHARGE
				|| activationType == ActivationType.TAP_OR_CHANNEL) {
			costText += "/t";
		}
		int color = canAfford ? COLOR_SE_AFFORDABLE : COLOR_SE_EXPENSIVE;

		PoseStack poseStack = guiGraphics.pose();
		poseStack.pushPose();
		poseStack.translate(x, y, 200);
		poseStack.scale(0.6f, 0.6f, 1.0f);
		guiGraphics.drawString(font, costText, 0, 0, color, true);
		poseStack.popPose();
	}

	private static void drawAbilityIcon(GuiGraphics guiGraphics, ItemStack icon, ResourceLocation customTexture, int x, int y,
			AbilitySlot slot, ClientSorceryState.SlotState state, boolean canUse, long currentTime) {
		// Check if we should use custom texture instead of item icon
		if (customTexture != null) {
			drawAbilityIconTexture(guiGraphics, customTexture, x, y, slot, state, canUse, currentTime);
			return;
		}

		if (icon == null || icon.isEmpty())
			return;

		PoseStack poseStack = guiGraphics.pose();
		poseStack.pushPose();

		RenderSystem.enableBlend();
		try {
			Font font = Minecraft.getInstance().font;
			// readyTick is compared with game time in ticks. A value of zero or less means the
			// cooldown is over.
			long remaining = state.readyTick - currentTime;
			boolean ready = remaining <= 0;

			// Apply visual tint based on state
			if (ready && canUse) {
				// Ready and can use = Normal/Green/Pulse
				if (state.isToggled) {
					// Toggle ON = Green Tint
					RenderSystem.setShaderColor(0.5f, 1.0f, 0.5f, 1.0f);
				} else {
					// Normal Ready = Subtle Pulse
					float pulse = 1.0f + (float) (Math.sin(currentTime * 0.05) * 0.1);
					RenderSystem.setShaderColor(pulse, pulse, pulse, 1.0f);
				}
			} else if (ready && !canUse) {
				// Ready but cannot use = Pulsing/Blinking Effect (Red/Dark)
				float blink = (float) (0.6f + Math.abs(Math.sin(currentTime * 0.25f)) * 0.4f);
				RenderSystem.setShaderColor(1.0f, blink * 0.5f, blink * 0.5f, 1.0f);
			} else {
				// On Cooldown = Darkened + Semi-Transparent
				RenderSystem.setShaderColor(0.5f, 0.5f, 0.5f, 0.7f);
			}

			// Render item icon slightly larger
			poseStack.pushPose();
			poseStack.translate(x, y, 0);
			// This scales the 16-pixel item sprite up to ICON_SIZE. If ICON_SIZE changes, this
			// value must change with it.
			float scale = 1.125f; // 18/16 scale
			poseStack.scale(scale, scale, 1.0f);
			guiGraphics.renderItem(icon, 0, 0);
			poseStack.popPose();

			// Reset color
			RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

		} finally {
			RenderSystem.disableBlend();
			RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
			poseStack.popPose();
		}

		// Draw overlays (cooldown text, timers, etc)
		drawAbilityIconOverlays(guiGraphics, x, y, slot, state, canUse, currentTime);
	}

	/**
	 * Renders a custom icon from a texture file.
	 */
	private static void drawAbilityIconTexture(GuiGraphics guiGraphics, ResourceLocation texture, int x, int y,
			AbilitySlot slot, ClientSorceryState.SlotState state, boolean canUse, long currentTime) {
		PoseStack poseStack = guiGraphics.pose();
		poseStack.pushPose();

		RenderSystem.enableBlend();
		try {
			Font font = Minecraft.getInstance().font;
			long remaining = state.readyTick - currentTime;
			boolean ready = remaining <= 0;

			// Apply visual tint based on state
			if (ready && canUse) {
				if (state.isToggled) {
					RenderSystem.setShaderColor(0.5f, 1.0f, 0.5f, 1.0f);
				} else {
					float pulse = 1.0f + (float) (Math.sin(currentTime * 0.05) * 0.1);
					RenderSystem.setShaderColor(pulse, pulse, pulse, 1.0f);
				}
			} else if (ready && !canUse) {
				float blink = (float) (0.6f + Math.abs(Math.sin(currentTime * 0.25f)) * 0.4f);
				RenderSystem.setShaderColor(1.0f, blink * 0.5f, blink * 0.5f, 1.0f);
			} else {
				RenderSystem.setShaderColor(0.5f, 0.5f, 0.5f, 0.7f);
			}

			// Render texture icon
			guiGraphics.blit(texture, x, y, 0.0F, 0.0F, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);

			// Reset color
			RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

		} finally {
			RenderSystem.disableBlend();
			RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
			poseStack.popPose();
		}

		// Draw overlays (same as for item icons)
		drawAbilityIconOverlays(guiGraphics, x, y, slot, state, canUse, currentTime);
	}

	/**
	 * Draws the overlays shared by all icons (indicators, timers, keybind, cost, etc.)
	 */
	private static void drawAbilityIconOverlays(GuiGraphics guiGraphics, int x, int y,
			AbilitySlot slot, ClientSorceryState.SlotState state, boolean canUse, long currentTime) {
		Font font = Minecraft.getInstance().font;
		long remaining = state.readyTick - currentTime;
		boolean ready = remaining <= 0;


		PoseStack poseStack = guiGraphics.pose();

		drawActivationTypeIndicator(guiGraphics, x - 2, y - 2, state.activationType);
		drawKeybindLabelColored(guiGraphics, font, x + ICON_SIZE - 12, y - 8, slot);

		// A missing cache entry means the slot has no ability for this sorcery.
		Double cost = costCache.get(slot);

		if (cost != null && cost > 0) {
			drawCostLabel(guiGraphics, font, x + 3, y + ICON_SIZE + 1, cost, canUse, state.activationType);
		}

		// === EFFECT DURATION TIMER (for toggled/channeling abilities) ===
		// Display below the SE cost
		if (state.activationType == ActivationType.TOGGLE && state.isToggled && state.toggleEndTick > 0) {
			long effectRemaining = state.toggleEndTick - currentTime;
			if (effectRemaining > 0) {
				// 20 ticks make one second, so 50 ticks remaining shows as "2.5s".
				float effectSeconds = effectRemaining / 20.0f;

				int timerColor = 0xFFFFFF00; // Yellow

				// Draw with darker shadow outline
				drawEffectTimer(guiGraphics, font, x, y + ICON_SIZE + 12, effectSeconds, timerColor);
			}
		} else if (state.activationType == ActivationType.CHANNEL && state.isChanneling && state.channelEndTick > 0) {
			long effectRemaining = state.channelEndTick - currentTime;
			if (effectRemaining > 0) {
				float effectSeconds = effectRemaining / 20.0f;

				int timerColor = COLOR_CHANNEL; // Blue

				// Draw with darker shadow outline
				drawEffectTimer(guiGraphics, font, x, y + ICON_SIZE + 12, effectSeconds, timerColor);
			}
		}


		// Charge progress bar for abilities being charged while ready
		if (ready && state.isCharging) {
			// Progress bar from bottom to top
			long elapsed = currentTime - state.chargeStartTick;
			float progress;
			if (state.maxChargeTime > 0) {
				progress = Mth.clamp((float) elapsed / state.maxChargeTime, 0f, 1f);
			} else {
				// With no max charge time set, a default of 60 ticks (3 seconds) is used to reach
				// full charge.
				progress = Mth.clamp(elapsed / 60f, 0f, 1f);
			}

			// Rounding up means any charge above zero shows at least one pixel. For example, 0.5 ×
			// 18 = 9 pixels.
			int filledHeight = Mth.ceil(ICON_SIZE * progress);
			int startY = y + ICON_SIZE - filledHeight;

			// Base filled color - semi-transparent white
			int baseColor = 0xAAFFFFFF;

			int barColor;
			if (progress >= 1f) {
				// Full state: animated RED color
				float pulse = 0.7f + 0.3f * (float)Math.abs(Math.sin(currentTime * 0.3));
				// Alpha is scaled from 0xAA, so it ranges from about 119 to 170 while the bar
				// pulses red at full charge.
				int alpha = (int)(0xAA * pulse);
				barColor = (alpha << 24) | 0xFF5555;
			} else if (progress >= 0.7f) {
				// Fade towards yellow near full charge
				float blend = (progress - 0.7f) / 0.3f;
				barColor = interpolateColor(baseColor, 0xAAFFFF55, blend);
			} else {
				barColor = baseColor;
			}

			// Draw filled portion
			guiGraphics.fill(x, startY, x + ICON_SIZE, y + ICON_SIZE, barColor);
		} else if (state.isChanneling) {
			// CHANNEL ability: Show progress as decreasing bar (elapsed channel time)
			long channelDuration = currentTime - state.channelStartTick;
			// maxChargeTime also serves as the channel length here. When it is unset, 200 ticks
			// (10 seconds) is assumed.
			int maxDuration = state.maxChargeTime > 0 ? state.maxChargeTime : 200;
			float progress = Mth.clamp((float)channelDuration / maxDuration, 0f, 1f);

			// Inverted: bar starts full and decreases to empty
			int remainingHeight = Mth.ceil(ICON_SIZE * (1f - progress));
			int startY = y + ICON_SIZE - remainingHeight;

			// Semi-transparent white
			int channelColor = 0xAAFFFFFF;

			// Draw decreasing bar
			guiGraphics.fill(x, startY, x + ICON_SIZE, y + ICON_SIZE, channelColor);
		} else if (state.isTimedActive && state.maxTimedDuration > 0) {
			// TIMED ability: Show decreasing progress as time elapses
			long timedDuration = currentTime - state.timedStartTick;
			float timedProgress = Mth.clamp((float)timedDuration / state.maxTimedDuration, 0f, 1f);

			// Inverted: bar starts full and decreases to empty
			int remainingHeight = Mth.ceil(ICON_SIZE * (1f - timedProgress));
			int startY = y + ICON_SIZE - remainingHeight;

			// Semi-transparent blue
			int timedColor = 0xAA5555FF;

			// Draw decreasing bar
			guiGraphics.fill(x, startY, x + ICON_SIZE, y + ICON_SIZE, timedColor);
		}

		// === CHARGES_BASED: Draw charges counter in top-left corner ===
		if (state.activationType == ActivationType.CHARGES_BASED && state.maxCharges > 0) {
			// Draw with higher Z-level to appear above everything
			poseStack.pushPose();
			poseStack.translate(0, 0, 200);
			// Charges counter in top-left
			String chargesText = state.currentCharges + "/" + state.maxCharges;
			int chargesWidth = font.width(chargesText);

			// Position: top-left corner inside the icon
			int chargesX = x + 2; // Small padding from left edge
			int chargesY = y + 1; // Small padding from top edge

			// Color based on availability
			int chargesColor = (state.currentCharges > 0) ? 0xFFFFFF00 : 0xFFFF0000; // Yellow if available, red if depleted

			// Draw with shadow for readability
			guiGraphics.drawString(font, chargesText, chargesX, chargesY, chargesColor, true);

			// Display cooldown timer if charges are not full
			if (state.currentCharges < state.maxCharges) {
				long chargeRemaining = state.nextChargeRestoreTick - currentTime;
				if (chargeRemaining > 0) {
					float chargeSeconds = chargeRemaining / 20.0f;
					// Values above 10 seconds are cut to whole seconds, so 12.7 shows as "12".
					// Lower values keep one decimal place.
					String chargeCooldownText = chargeSeconds > 10.0f
							? String.valueOf((int) chargeSeconds)
							: String.format("%.1f", chargeSeconds);
					int chargeCooldownWidth = font.width(chargeCooldownText);
					int cooldownX = x + (ICON_SIZE / 2) - (chargeCooldownWidth / 2);
					int cooldownY = y + (ICON_SIZE / 2) - 4; // Centered
					guiGraphics.drawString(font, chargeCooldownText, cooldownX, cooldownY, 0xFFFFFFFF, true);
				}
			}
			poseStack.popPose();
		} else if (!ready) {
			poseStack.pushPose();
			poseStack.translate(0, 0, 200);
			float seconds = remaining / 20.0f;
			String cooldownText = seconds > 10.0f ? String.valueOf((int) seconds) : String.format("%.1f", seconds);
			int textWidth = font.width(cooldownText);
			int textX = x + (ICON_SIZE / 2) - (textWidth / 2);
			int textY = y + (ICON_SIZE / 2) - 4; // Centered (font height is ~8, so -4 centers it)
			guiGraphics.drawString(font, cooldownText, textX, textY, 0xFFFFFFFF, true);
			poseStack.popPose();
		}

		drawDualCooldownIndicators(guiGraphics, x, y, slot, state, currentTime);
	}

	// Helper method to show cooldown of both Tap and Charge/Channel parts
	private static void drawDualCooldownIndicators(GuiGraphics guiGraphics, int x, int y,
			AbilitySlot slot, ClientSorceryState.SlotState state, long currentTime) {
		if (state.activationType == ActivationType.TAP_OR_CHARGE) {
			// Tap cooldown (left corner)
			boolean tapReady = state.tapCooldownReady <= currentTime;
			int tapColor = tapReady ? COLOR_TAP_OR_CHARGE_TAP : 0xFF444444;
			guiGraphics.fill(x, y + ICON_SIZE - 3, x + 2, y + ICON_SIZE, tapColor);

			// Charge cooldown (right corner)
			boolean chargeReady = state.chargeCooldownReady <= currentTime;
			int chargeColor = chargeReady ? COLOR_TAP_OR_CHARGE_CHARGE : 0xFF444444;
			guiGraphics.fill(x + ICON_SIZE - 2, y + ICON_SIZE - 3, x + ICON_SIZE, y + ICON_SIZE, chargeColor);
		}
		// Arcs around the icon for TAP_OR_CHANNEL
		else if (state.activationType == ActivationType.TAP_OR_CHANNEL) {
			int centerX = x + ICON_SIZE / 2;
			int centerY = y + ICON_SIZE / 2;
			// The radius is 2 pixels larger than half the icon, so the ring sits just outside the
			// 18-pixel icon.
			int radius = ICON_SIZE / 2 + 2;
			int segments = 20;

			boolean tapReady = state.channelTapReady <= currentTime;
			boolean channelReady = state.channelChannelReady <= currentTime;

			int tapColor = tapReady ? COLOR_TAP_OR_CHANNEL_TAP : 0xFF444444;
			int channelColor = channelReady ? COLOR_TAP_OR_CHANNEL_CHANNEL : 0xFF444444;

			// Screen Y grows downward, so -180° to 0° traces the upper half of the ring. Twenty
			// steps over 180° gives 9° per square.
			drawThickArc(guiGraphics, centerX, centerY, radius, -180, 0, segments, tapColor, 2); // top
			drawThickArc(guiGraphics, centerX, centerY, radius, 0, 180, segments, channelColor, 2); // bottom
		}
	}

	// ======== HELPER METHODS ========

	private static void drawArc(GuiGraphics guiGraphics, int centerX, int centerY, int radius, int startAngle, int endAngle, int segments, int color) {
		RenderSystem.enableBlend();
		float angleStep = (float) (endAngle - startAngle) / segments;
		for (int i = 0; i < segments; i++) {
			float angle = startAngle + i * angleStep;
			double rad = Math.toRadians(angle);
			int x = centerX + (int) (Math.cos(rad) * radius);
			int y = centerY + (int) (Math.sin(rad) * radius);
			guiGraphics.fill(x, y, x + 2, y + 2, color);
		}
		RenderSystem.disableBlend();
	}

	// Thick arc helper (draws a small square per segment, sized by thickness)
	private static void drawThickArc(GuiGraphics guiGraphics, int centerX, int centerY, int radius,
			int startAngle, int endAngle, int segments, int color, int thickness) {
		RenderSystem.enableBlend();
		float angleStep = (float) (endAngle - startAngle) / segments;
		for (int i = 0; i < segments; i++) {
			float angle = startAngle + i * angleStep;
			double rad = Math.toRadians(angle);
			int x = centerX + (int) (Math.cos(rad) * radius);
			int y = centerY + (int) (Math.sin(rad) * radius);
			// With a thickness of 2 this draws 3×3 squares, since 2/2 + 1 on each side gives three
			// pixels.
			guiGraphics.fill(x - thickness / 2, y - thickness / 2,
					x + thickness / 2 + 1, y + thickness / 2 + 1, color);
		}
		RenderSystem.disableBlend();
	}

	/**
	 * Interpolates between two ARGB colors
	 */
	private static int interpolateColor(int color1, int color2, float progress) {
		// The progress value is clamped, so values outside 0 to 1 return one of the two end
		// colours.
		progress = Mth.clamp(progress, 0f, 1f);

		int a1 = (color1 >> 24) & 0xFF;
		int r1 = (color1 >> 16) & 0xFF;
		int g1 = (color1 >> 8) & 0xFF;
		int b1 = color1 & 0xFF;

		int a2 = (color2 >> 24) & 0xFF;
		int r2 = (color2 >> 16) & 0xFF;
		int g2 = (color2 >> 8) & 0xFF;
		int b2 = color2 & 0xFF;

		// Each channel is interpolated separately. The alpha byte is placed back at bit 24, and
		// the shift keeps the result correct even when alpha is above 0x7F.
		int a = (int) (a1 + (a2 - a1) * progress);
		int r = (int) (r1 + (r2 - r1) * progress);
		int g = (int) (g1 + (g2 - g1) * progress);
		int b = (int) (b1 + (b2 - b1) * progress);

		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	/**
	 * Draws the effect duration timer for toggled or channeling abilities
	 */
	private static void drawEffectTimer(GuiGraphics guiGraphics, Font font, int x, int y, float seconds, int color) {
		if (seconds <= 0)
			return;

		PoseStack poseStack = guiGraphics.pose();
		poseStack.pushPose();
		poseStack.translate(0, 0, 200);

		String timerText = seconds > 10.0f
				? String.valueOf((int) seconds) + "s"
				: String.format("%.1fs", seconds);
		int textWidth = font.width(timerText);
		int textX = x + (ICON_SIZE / 2) - (textWidth / 2);

		// Draw shadow
		guiGraphics.drawString(font, timerText, textX + 1, y + 1, 0xFF000000, false);
		// Draw text
		guiGraphics.drawString(font, timerText, textX, y, color, false);

		poseStack.popPose();
	}
}
