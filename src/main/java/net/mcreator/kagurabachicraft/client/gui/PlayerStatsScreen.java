/*
 * Client-side container screen that paints a player panel with three in-screen pages (stats,
 * sorcery abilities, signature techniques) and a tab that opens a separate technique library
 * screen. The mainPage field decides which branch renderCustomContent paints and which custom
 * click handler mouseClicked tries before the vanilla widgets. Every tab click changes the page
 * fields and calls rebuildWidgets, which recreates the button set for the new state. The sorcery
 * list geometry is recomputed the same way in the render, click and scroll paths, so the three
 * must change together. Player variables are read once from the entity's attached data, and a
 * signature selection is written to them locally after a packet is sent to the server.
 */
package net.mcreator.kagurabachicraft.client.gui;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.client.SorceryGuiKeybindHelper;
import net.mcreator.kagurabachicraft.client.gui.stats.CombatStatsRenderer;
import net.mcreator.kagurabachicraft.client.gui.stats.ProgressionStatsRenderer;
import net.mcreator.kagurabachicraft.client.screens.TechniqueLibraryScreen;
import net.mcreator.kagurabachicraft.client.ui.ClientTechniquePreviewState;
import net.mcreator.kagurabachicraft.client.ui.ClientTextRenderUtil;
import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.mcreator.kagurabachicraft.combat.config.DamageCalculationConfig;
import net.mcreator.kagurabachicraft.combat.stats.AbilityUsageTracker;
import net.mcreator.kagurabachicraft.combat.style.StyleCombatProfile;
import net.mcreator.kagurabachicraft.combat.style.StyleCombatProfiles;
import net.mcreator.kagurabachicraft.combat.technique.TechniqueCatalog;
import net.mcreator.kagurabachicraft.combat.technique.TechniqueCombatProfile;
import net.mcreator.kagurabachicraft.combat.technique.TechniqueEffectTag;
import net.mcreator.kagurabachicraft.combat.technique.TechniqueInteractionMatrix;
import net.mcreator.kagurabachicraft.combat.technique.TechniqueInteractionOutcome;
import net.mcreator.kagurabachicraft.combat.technique.TechniqueInteractionRule;
import net.mcreator.kagurabachicraft.combat.technique.TechniquePreviewSnapshot;
import net.mcreator.kagurabachicraft.combat.technique.TechniqueSourceType;
import net.mcreator.kagurabachicraft.combat.technique.TechniqueTag;
import net.mcreator.kagurabachicraft.combat.technique.TechniqueVariantDefinition;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.network.server.RequestTechniquePreviewPacket;
import net.mcreator.kagurabachicraft.network.server.SignatureTechniqueSelectionPacket;
import net.mcreator.kagurabachicraft.progression.mastery.MasteryProgressionService;
import net.mcreator.kagurabachicraft.sorcery.ISorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryRegistry;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Enten.EntenSorcery;
import net.mcreator.kagurabachicraft.styles.signature.SignatureTechniqueManager;
import net.mcreator.kagurabachicraft.styles.signature.SignatureTechniqueRegistry;
import net.mcreator.kagurabachicraft.world.inventory.PlayerStatsMenu;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Container screen whose renderBg and renderLabels are empty, so everything visible comes from the
 * widgets and from the custom drawing that render adds after super.render.
 */
public class PlayerStatsScreen extends AbstractContainerScreen<PlayerStatsMenu> {
	/**
	 * Width and height of the painted "select" box on the signature detail page; the click handler
	 * uses the same two constants so the hit box and the painted box line up.
	 */
	private static final int SELECT_BUTTON_WIDTH = 120;
	private static final int SELECT_BUTTON_HEIGHT = 20;
	/**
	 * Width of the right-hand signature list, shared by the list renderer, the click handler and
	 * the right edge of the detail area.
	 */
	private static final int SIGNATURE_LIST_WIDTH = 136;
	private final Player entity;
	/**
	 * Captured once in the constructor; the signature select click writes the new id into this
	 * same object so the detail page shows it as selected at once.
	 */
	private KagurabachiCraftModVariables.PlayerVariables playerVars;

	private enum SorcerySubTab {
		TECHNIQUES,
		INTERACTIONS
	}

	private enum TechniqueSourceFilter {
		ALL,
		SORCERY,
		SIGNATURE
	}
	/**
	 * 0 is stats, 1 is sorcery and 2 is signature; renderCustomContent draws nothing for any other
	 * value, though the tab buttons are still built.
	 */
	private int mainPage = 0;
	private int detailPage = -1;
	/**
	 * Empty means no explicit choice; getSignatureDetailDefinition then falls back to another
	 * definition and writes that definition's id back here.
	 */
	private String selectedSignatureTechniqueIdForDetail = "";
	/**
	 * Index into the flat ability list of the current sorcery, not into the list rows with
	 * headers; the sorcery tab sets it to 0, other tabs to -1, and the sorcery renderer resets any
	 * out-of-range value to 0.
	 */
	private int selectedAbilityIndex = -1;
	private SorcerySubTab sorcerySubTab = SorcerySubTab.TECHNIQUES;
	private TechniqueSourceFilter sourceFilter = TechniqueSourceFilter.ALL;
	/**
	 * Null means no tag filter; nextTechniqueTag steps through the enum constants and then back to
	 * null.
	 */
	private TechniqueTag techniqueTagFilter = null;
	private String techniqueSearch = "";
	/**
	 * Holds a key in the variantKey form "techniqueId|variantId"; an empty string means nothing is
	 * selected yet.
	 */
	private String selectedTechniqueVariantKey = "";
	/**
	 * Same key form as selectedTechniqueVariantKey but tracked separately, so the interactions
	 * anchor and the manager selection can differ.
	 */
	private String selectedInteractionAnchorKey = "";
	/**
	 * Scroll offsets count rows, not pixels, and each renderer clamps them against the size of its
	 * current list before use.
	 */
	private int techniqueListScroll = 0;
	private int interactionListScroll = 0;
	private int sorceryAbilityScroll = 0;
	private int statsSubPage = 0;
	/**
	 * Throttle state for requestTechniquePreview: the key and game tick of the last request
	 * actually sent.
	 */
	private String lastPreviewRequestKey = "";
	private long lastPreviewRequestTick = Long.MIN_VALUE;

	/**
	 * Stores the menu's player and its variables; the preset image size here is replaced by init
	 * once the window size is known.
	 */
	public PlayerStatsScreen(PlayerStatsMenu container, Inventory inventory, Component text) {
		super(container, inventory, text);
		this.entity = container.entity;
		this.playerVars = entity.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		this.imageWidth = 640;
		this.imageHeight = 360;
	}

	@Override
	public void init() {
		// The panel prefers 640 by 360 but shrinks to the window minus a 24 pixel margin, never
		// below 320 by 220. For a window 500 wide, maxWidth is 476 and imageWidth becomes 476; for
		// a window 300 wide, maxWidth is max(320, 276) = 320, so the panel stays 320 wide.
		int maxWidth = Math.max(320, this.width - 24);
		int maxHeight = Math.max(220, this.height - 24);
		this.imageWidth = Mth.clamp(640, 320, maxWidth);
		this.imageHeight = Mth.clamp(360, 220, maxHeight);
		// The sizes are set before super.init because the container screen derives leftPos and
		// topPos from imageWidth and imageHeight there, and every layout below is relative to
		// those.
		super.init();
		// Runs on every init, including a window resize, so the preview state is reset before any
		// card render reads it.
		ClientTechniquePreviewState.clear();
		this.rebuildWidgets();
	}

	@Override
	protected void rebuildWidgets() {
		// Every tab click calls this method again, so the old buttons are removed first; without
		// it each click would stack another full button set.
		this.clearWidgets();
		int gap = 4;
		// Each tab is its label's text width plus 18 pixels of padding, with a floor of 72 for
		// stats and 112 for the others. With labels 40, 60, 120 and 50 pixels wide, the widths are
		// 72, 112, 138 and 112.
		int statsWidth = Math.max(72, this.font.width(Component.translatable("ui.kagurabachi_craft.page.stats")) + 18);
		int sorceryWidth = Math.max(112, this.font.width(Component.translatable("ui.kagurabachi_craft.page.sorcery")) + 18);
		int signatureWidth = Math.max(112, this.font.width(Component.translatable("ui.kagurabachi_craft.page.signature")) + 18);
		int libraryWidth = Math.max(112, this.font.width(Component.translatable("ui.kagurabachi_craft.page.library")) + 18);
		// Four buttons have three gaps between them, and the row is centred inside the panel from
		// that total.
		int totalButtonWidth = statsWidth + sorceryWidth + signatureWidth + libraryWidth + (gap * 3);
		int startX = this.leftPos + (this.imageWidth - totalButtonWidth) / 2;
		// The stats tab resets the detail and ability selections and the signature detail id.
		this.addRenderableWidget(Button.builder(Component.translatable("ui.kagurabachi_craft.page.stats"), button -> {
			mainPage = 0;
			detailPage = -1;
			selectedSignatureTechniqueIdForDetail = "";
			selectedAbilityIndex = -1;
			this.rebuildWidgets();
		}).bounds(startX, this.topPos + 5, statsWidth, 20).build());
		// The sorcery tab scrolls the ability list back to the top and selects the first ability;
		// it does not touch detailPage.
		this.addRenderableWidget(Button.builder(Component.translatable("ui.kagurabachi_craft.page.sorcery"), button -> {
			mainPage = 1;
			selectedSignatureTechniqueIdForDetail = "";
			sorceryAbilityScroll = 0;
			selectedAbilityIndex = 0;
			this.rebuildWidgets();
		}).bounds(startX + statsWidth + gap, this.topPos + 5, sorceryWidth, 20).build());
		this.addRenderableWidget(Button.builder(Component.translatable("ui.kagurabachi_craft.page.signature"), button -> {
			mainPage = 2;
			detailPage = -1;
			selectedSignatureTechniqueIdForDetail = "";
			selectedAbilityIndex = -1;
			this.rebuildWidgets();
		}).bounds(startX + statsWidth + gap + sorceryWidth + gap, this.topPos + 5, signatureWidth, 20).build());
		// The library tab swaps to another screen and passes this screen along, without changing
		// any page state here.
		this.addRenderableWidget(Button.builder(Component.translatable("ui.kagurabachi_craft.page.library"), button -> {
			if (this.minecraft != null) {
				this.minecraft.setScreen(new TechniqueLibraryScreen(this));
			}
		}).bounds(startX + statsWidth + gap + sorceryWidth + gap + signatureWidth + gap, this.topPos + 5, libraryWidth, 20).build());

		// Sub-tab buttons exist only on the stats page: three buttons 76 wide with 4 pixel gaps
		// make a 236 pixel row centred under the main tabs.
		if (mainPage == 0) {
			int subW = 76;
			int subGap = 4;
			int subTotal = subW * 3 + subGap * 2;
			int subStartX = this.leftPos + (this.imageWidth - subTotal) / 2;
			int subY = this.topPos + 28;
			String[] subLabelKeys = {
				"ui.kagurabachi_craft.stats.subtab.main",
				"ui.kagurabachi_craft.stats.subtab.progression",
				"ui.kagurabachi_craft.stats.subtab.combat"
			};
			for (int i = 0; i < 3; i++) {
				// A final copy of the loop index is needed for the lambda to capture; each button
				// stores its own 0, 1 or 2 into statsSubPage.
				final int idx = i;
				this.addRenderableWidget(Button.builder(
						Component.translatable(subLabelKeys[i]),
						button -> {
							statsSubPage = idx;
							this.rebuildWidgets();
						}
					).bounds(subStartX + i * (subW + subGap), subY, subW, 16).build());
			}
		}
		// The back button appears only when a detail definition resolves; calling
		// getSignatureDetailDefinition here may itself write
		// selectedSignatureTechniqueIdForDetail. Back clears the id, and the next resolution falls
		// back to the player's selected signature or the first unlocked one.
		if (mainPage == 2 && getSignatureDetailDefinition() != null) {
			this.addRenderableWidget(Button.builder(Component.translatable("gui.back"), button -> {
				selectedSignatureTechniqueIdForDetail = "";
				this.rebuildWidgets();
			}).bounds(Math.min(this.width - 58, this.leftPos + this.imageWidth + 8), this.topPos + 5, 50, 20).build());
		}
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// The page-specific hit tests run before super, so clicks on the painted lists are
		// consumed before vanilla widgets see them. The mouse button number is not checked, so any
		// button selects.
		if (mainPage == 1 && handleSorceryPageClicks(mouseX, mouseY)) {
			return true;
		}
		if (mainPage == 2 && handleSignatureTechniqueClicks(mouseX, mouseY)) {
			return true;
		}
		if (super.mouseClicked(mouseX, mouseY, button)) {
			return true;
		}
		return false;
	}

	/**
	 * Hit-tests the same rows the list renderer paints: 20 pixel rows starting 35 pixels below the
	 * panel top, right-aligned with a 10 pixel margin. A click 45 pixels below listY falls in row
	 * 2, the third unlocked definition.
	 */
	private boolean handleSignatureTechniqueClicks(double mouseX, double mouseY) {
		List<SignatureTechniqueRegistry.Definition> unlocked = SignatureTechniqueManager.getUnlockedDefinitions(entity);
		int listWidth = SIGNATURE_LIST_WIDTH;
		int listX = this.leftPos + this.imageWidth - listWidth - 10;
		int listY = this.topPos + 35;
		for (int i = 0; i < unlocked.size(); i++) {
			int itemY = listY + i * 20;
			if (mouseX >= listX && mouseX < listX + listWidth && mouseY >= itemY && mouseY < itemY + 20) {
				// Only the detail id changes here; the player's actual selection changes only
				// through the select box below.
				selectedSignatureTechniqueIdForDetail = SignatureTechniqueRegistry.sanitizeId(unlocked.get(i).id());
				return true;
			}
		}
		// If no definition resolves there is no select box, so the click is left for other
		// handlers.
		SignatureTechniqueRegistry.Definition selected = getSignatureDetailDefinition();
		if (selected == null)
			return false;
		int selectBtnX = this.leftPos + 10;
		// The select box sits 8 pixels above the panel bottom, matching the position the detail
		// renderer paints.
		int selectBtnY = this.topPos + this.imageHeight - 20 - 8;
		int selectBtnW = SELECT_BUTTON_WIDTH;
		int selectBtnH = SELECT_BUTTON_HEIGHT;
		// Edges count as inside here, matching the inclusive hover test in the detail renderer.
		if (mouseX < selectBtnX || mouseX > selectBtnX + selectBtnW || mouseY < selectBtnY || mouseY > selectBtnY + selectBtnH) {
			return false;
		}
		String selectedId = SignatureTechniqueRegistry.sanitizeId(selected.id());
		String currentId = SignatureTechniqueRegistry.sanitizeId(playerVars.selectedSignatureTechniqueId);
		// Both ids are compared after sanitizeId, and the packet is sent only when they differ.
		// The local write lets the box turn to "selected" at once, and the click is consumed in
		// both cases.
		if (!selectedId.equals(currentId)) {
			PacketDistributor.sendToServer(new SignatureTechniqueSelectionPacket(selectedId));
			playerVars.selectedSignatureTechniqueId = selectedId;
		}
		return true;
	}

	@Override
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
		// Background, then the widgets from super, then the custom content, then tooltips last so
		// they draw over everything.
		this.renderBackground(guiGraphics, mouseX, mouseY, partialTicks);
		super.render(guiGraphics, mouseX, mouseY, partialTicks);
		renderCustomContent(guiGraphics, mouseX, mouseY);
		this.renderTooltip(guiGraphics, mouseX, mouseY);
	}

	/**
	 * Page dispatch mirrors mainPage; stats has its own sub-page dispatch in renderStatsPage.
	 */
	private void renderCustomContent(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		if (mainPage == 0) {
			renderStatsPage(guiGraphics);
		} else if (mainPage == 1) {
			renderSorcerySplitView(guiGraphics, mouseX, mouseY);
		} else if (mainPage == 2) {
			renderStylePage(guiGraphics, mouseX, mouseY);
		}
	}

	private void renderStylePage(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		renderSignatureTechniquePage(guiGraphics, mouseX, mouseY);
	}

	/**
	 * The list is always painted; the detail panel is painted only when a definition resolves,
	 * otherwise a centred prompt is shown in its place.
	 */
	private void renderSignatureTechniquePage(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		renderSignatureTechniqueListPage(guiGraphics, mouseX, mouseY);
		SignatureTechniqueRegistry.Definition definition = getSignatureDetailDefinition();
		if (definition != null) {
			renderSignatureTechniqueDetailPage(guiGraphics, definition, mouseX, mouseY);
		} else {
			guiGraphics.drawCenteredString(this.font, Component.translatable("ui.kagurabachi_craft.signature.select_prompt"), this.leftPos + (this.imageWidth - 100) / 2, this.height / 2, 0xAAAAAA);
		}
	}

	/**
	 * Paints the unlocked definitions in the order getUnlockedDefinitions returns, one 20 pixel
	 * row each, at the same origin the click handler tests.
	 */
	private void renderSignatureTechniqueListPage(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		int listWidth = SIGNATURE_LIST_WIDTH;
		int startX = this.leftPos + this.imageWidth - listWidth - 10;
		int topY = this.topPos + 35;
		List<SignatureTechniqueRegistry.Definition> unlocked = SignatureTechniqueManager.getUnlockedDefinitions(entity);
		guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.signature_techniques"), startX, this.topPos + 28, 0xFFFFFF);
		for (int i = 0; i < unlocked.size(); i++) {
			SignatureTechniqueRegistry.Definition definition = unlocked.get(i);
			int itemY = topY + i * 20;
			// Both sides go through sanitizeId, so a stored id still highlights its row when it is
			// formatted differently from the definition's own id.
			boolean isSelectedForDetail = SignatureTechniqueRegistry.sanitizeId(definition.id())
					.equals(SignatureTechniqueRegistry.sanitizeId(selectedSignatureTechniqueIdForDetail));
			boolean isHovered = mouseX >= startX && mouseX < (startX + listWidth) && mouseY >= itemY && mouseY < itemY + 20;
			// A colour of 0 has zero alpha, so rows that are neither selected nor hovered get no
			// visible fill; selection wins over hover.
			int bgColor = 0;
			if (isSelectedForDetail) {
				bgColor = 0x80404040;
			} else if (isHovered) {
				bgColor = 0x40FFFFFF;
			}
			// The fill is 18 pixels tall inside a 20 pixel row, leaving a 2 pixel gap between
			// rows.
			guiGraphics.fill(startX, itemY, startX + listWidth, itemY + 18, bgColor);
			guiGraphics.renderFakeItem(definition.iconCopy(), startX + 2, itemY + 1);
			String display = definition.displayName().getString();
			guiGraphics.drawString(this.font, clip(display, 18), startX + 24, itemY + 5, 0xFFFFFF);
		}
		// The empty message is centred on the list column at half the window height.
		if (unlocked.isEmpty()) {
			guiGraphics.drawCenteredString(this.font, Component.translatable("ui.kagurabachi_craft.signature.none_unlocked"), startX + listWidth / 2, this.height / 2, 0xAAAAAA);
		}
	}

	private void renderSignatureTechniqueDetailPage(GuiGraphics guiGraphics, SignatureTechniqueRegistry.Definition definition, int mouseX, int mouseY) {
		int startX = this.leftPos + 15;
		int startY = this.topPos + 35;
		// The detail area ends 20 pixels left of the list; the wrap width has a floor of 180. With
		// imageWidth 640, detailRight is leftPos + 484 and the wrap width is 469.
		int detailRight = this.leftPos + this.imageWidth - SIGNATURE_LIST_WIDTH - 20;
		int wrapWidth = Math.max(180, detailRight - startX);
		guiGraphics.renderFakeItem(definition.iconCopy(), startX, startY);
		guiGraphics.drawString(this.font, definition.displayName().copy().withStyle(ChatFormatting.BOLD), startX + 20, startY + 4, 0xFFFFFF);
		Component description = Component.translatable(SignatureTechniqueRegistry.descriptionKey(definition.id())).withStyle(ChatFormatting.GRAY);
		int textY = startY + 25;
		guiGraphics.drawWordWrap(this.font, description, startX, textY, wrapWidth, 0xAAAAAA);
		// The next line starts below however many lines the description wrapped to, plus 10 pixels
		// of spacing.
		textY += this.font.wordWrapHeight(description.getString(), wrapWidth) + 10;
		guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.signature.cost", definition.styleCost()).withStyle(ChatFormatting.AQUA), startX, textY, 0x55FFFF);
		textY += 12;
		guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.signature.cooldown", definition.cooldownTicks()).withStyle(ChatFormatting.RED), startX, textY, 0xFF5555);
		textY += 12;
		guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.signature.tap_tab").withStyle(ChatFormatting.GRAY), startX, textY, 0xAAAAAA);
		textY += 10;
		guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.signature.hold_tab").withStyle(ChatFormatting.GRAY), startX, textY, 0xAAAAAA);
		// Same geometry as the click handler, so the painted box and the clickable box coincide.
		int selectButtonX = this.leftPos + 10;
		int selectButtonY = this.topPos + this.imageHeight - 20 - 8;
		int selectButtonWidth = SELECT_BUTTON_WIDTH;
		int selectButtonHeight = SELECT_BUTTON_HEIGHT;
		String currentId = SignatureTechniqueRegistry.sanitizeId(playerVars.selectedSignatureTechniqueId);
		boolean isSelected = currentId.equals(SignatureTechniqueRegistry.sanitizeId(definition.id()));
		// The current selection is painted without a hover state; other definitions lighten when
		// the cursor is over the box.
		if (isSelected) {
			guiGraphics.fill(selectButtonX, selectButtonY, selectButtonX + selectButtonWidth, selectButtonY + selectButtonHeight, 0xFF00AA00);
			guiGraphics.drawCenteredString(this.font, Component.translatable("ui.kagurabachi_craft.signature.selected"), selectButtonX + selectButtonWidth / 2, selectButtonY + 6, 0xFFFFFF);
		} else {
			boolean isHovered = mouseX >= selectButtonX && mouseX <= selectButtonX + selectButtonWidth && mouseY >= selectButtonY && mouseY <= selectButtonY + selectButtonHeight;
			guiGraphics.fill(selectButtonX, selectButtonY, selectButtonX + selectButtonWidth, selectButtonY + selectButtonHeight, isHovered ? 0xFF555555 : 0xFF333333);
			guiGraphics.drawCenteredString(this.font, Component.translatable("ui.kagurabachi_craft.signature.select"), selectButtonX + selectButtonWidth / 2, selectButtonY + 6, 0xFFFFFF);
		}
	}

	/**
	 * Resolution order: the explicit detail id if isSignatureUnlocked accepts it, then the
	 * player's selected definition, then the first unlocked one, then null. The fallback branches
	 * write the chosen id back, so the list highlight follows the shown definition.
	 */
	private SignatureTechniqueRegistry.Definition getSignatureDetailDefinition() {
		SignatureTechniqueRegistry.Definition detail = SignatureTechniqueRegistry.get(selectedSignatureTechniqueIdForDetail);
		if (detail != null && isSignatureUnlocked(detail.id())) {
			return detail;
		}
		SignatureTechniqueRegistry.Definition selected = SignatureTechniqueManager.getSelectedDefinition(entity);
		if (selected != null) {
			selectedSignatureTechniqueIdForDetail = selected.id();
			return selected;
		}
		List<SignatureTechniqueRegistry.Definition> unlocked = SignatureTechniqueManager.getUnlockedDefinitions(entity);
		if (!unlocked.isEmpty()) {
			selectedSignatureTechniqueIdForDetail = unlocked.get(0).id();
			return unlocked.get(0);
		}
		return null;
	}

	/**
	 * Unlock status comes from a fixed switch mapping four ids to player variable flags; any other
	 * id counts as locked, so such a definition can only appear through the fallbacks in
	 * getSignatureDetailDefinition.
	 */
	private boolean isSignatureUnlocked(String signatureId) {
		String id = SignatureTechniqueRegistry.sanitizeId(signatureId);
		return switch (id) {
			case "iai" -> playerVars.StyleIaiWhitePurity;
			case "execution" -> playerVars.StyleVillainsExecution;
			case "hiruhiko" -> playerVars.SignatureTechniqueHiruhikoUnlocked;
			case "cigarette_cross_slash" -> playerVars.StyleCigarreteCrossSlash;
			default -> false;
		};
	}

	/**
	 * Frame layout: 6 pixels inset horizontally and 32 pixels from the top, with a 24 pixel title
	 * strip. The click and scroll handlers repeat these numbers.
	 */
	private void renderSorcerySplitView(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		ISorcery sorcery = SorceryRegistry.get(playerVars.SorceryType);
		int frameX = this.leftPos + 6;
		int frameY = this.topPos + 32;
		int frameW = this.imageWidth - 12;
		int frameH = this.imageHeight - 40;
		guiGraphics.fill(frameX, frameY, frameX + frameW, frameY + frameH, 0xD0151B24);
		guiGraphics.fill(frameX, frameY, frameX + frameW, frameY + 24, 0xC6282E3B);
		// With no sorcery registered for the player's type, only the message is drawn and nothing
		// below runs.
		if (sorcery == null) {
			guiGraphics.drawCenteredString(this.font, Component.translatable("ui.kagurabachi_craft.sorcery.empty"), this.leftPos + this.imageWidth / 2, frameY + frameH / 2, 0xAAAAAA);
			return;
		}
		SorceryGuiInfo guiInfo = sorcery.getGuiInfo();
		List<SorceryGuiInfo.AbilityInfo> abilities = guiInfo.getAbilities();
		if (abilities.isEmpty()) {
			guiGraphics.drawCenteredString(this.font, Component.translatable("ui.kagurabachi_craft.sorcery.empty_abilities"), this.leftPos + this.imageWidth / 2, frameY + frameH / 2, 0xAAAAAA);
			return;
		}
		// Keeps the stored index valid for the flat ability list, since the sorcery or its
		// abilities can change between frames.
		if (selectedAbilityIndex < 0 || selectedAbilityIndex >= abilities.size())
			selectedAbilityIndex = 0;
		List<SorceryListEntry> listEntries = buildSorceryListEntries(guiInfo);
		int listX = frameX + 6;
		int listY = frameY + 30;
		// The list takes 34 percent of the frame width, clamped to 130 to 220. A frameW of 628
		// gives 213.52, rounded to 214; a frameW of 308 gives 105, raised to 130.
		int listW = Mth.clamp((int) Math.round(frameW * 0.34), 130, 220);
		int listH = frameH - 36;
		int detailX = listX + listW + 8;
		int detailY = listY;
		int detailW = (frameX + frameW) - detailX - 6;
		int detailH = listH;
		int rowHeight = 22;
		// At least one row is always visible; maxScroll is how many entries do not fit. With listH
		// 284 there are 12 rows, so 15 entries allow a scroll of up to 3.
		int visibleRows = Math.max(1, listH / rowHeight);
		int maxScroll = Math.max(0, listEntries.size() - visibleRows);
		// Clamped every frame because the entry count can shrink while the stored scroll stays
		// large.
		sorceryAbilityScroll = Mth.clamp(sorceryAbilityScroll, 0, maxScroll);
		guiGraphics.renderFakeItem(guiInfo.getSorceryIcon(), frameX + 6, frameY + 4);
		guiGraphics.drawString(this.font, Component.translatable(guiInfo.getDisplayName()).copy().withStyle(ChatFormatting.BOLD), frameX + 26, frameY + 8, 0xFFFFFF);
		guiGraphics.fill(listX - 1, listY - 1, listX + listW + 1, listY + listH + 1, 0x70404B5E);
		guiGraphics.fill(listX, listY, listX + listW, listY + listH, 0xBC0D1219);
		guiGraphics.fill(detailX - 1, detailY - 1, detailX + detailW + 1, detailY + detailH + 1, 0x70404B5E);
		guiGraphics.fill(detailX, detailY, detailX + detailW, detailY + detailH, 0xBC0D1219);
		for (int row = 0; row < visibleRows; row++) {
			int index = row + sorceryAbilityScroll;
			if (index >= listEntries.size())
				break;
			SorceryListEntry entry = listEntries.get(index);
			int rowY = listY + row * rowHeight;
			boolean hovered = mouseX >= listX && mouseX < listX + listW && mouseY >= rowY && mouseY < rowY + rowHeight;
			// Header rows show a section title only; they have no icon and cannot be selected.
			if (entry.isHeader()) {
				guiGraphics.fill(listX + 1, rowY + 1, listX + listW - 1, rowY + rowHeight - 2, hovered ? 0x503E4554 : 0x38323A48);
				guiGraphics.drawString(this.font,
						Component.translatable(entry.getSectionTitleKey()).copy().withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
						listX + 6, rowY + 7, 0xFFD7A5);
			} else {
				// Each ability row goes through the player-aware resolver, so some sorceries can
				// show player-specific info in place of the static entry.
				SorceryGuiInfo.AbilityInfo ability = resolvePlayerAwareSorceryAbility(sorcery, entry.getAbility(), entry.getAbilityIndex());
				// Selection compares the stored ability index, not the row index, so header rows
				// above an ability do not shift which row is highlighted.
				boolean selected = entry.getAbilityIndex() == selectedAbilityIndex;
				int bg = selected ? 0x80405068 : hovered ? 0x50343B46 : 0;
				guiGraphics.fill(listX + 1, rowY + 1, listX + listW - 1, rowY + rowHeight - 2, bg);
				renderAbilityInfoIcon(guiGraphics, ability, listX + 4, rowY + 2);
				String abilityName = Component.translatable(ability.getName()).getString();
				// The character budget assumes roughly 7 pixels per character after the 34 pixels
				// of icon and padding, with a floor of 10; a 214 wide list allows 25 characters.
				int maxChars = Math.max(10, (listW - 34) / 7);
				guiGraphics.drawString(this.font, clip(abilityName, maxChars), listX + 24, rowY + 6, 0xFFFFFF);
			}
		}
		// The detail panel indexes the flat getAbilities list with the index stored from list
		// entries, so it relies on the sections numbering their abilities in the same order as
		// that flat list.
		SorceryGuiInfo.AbilityInfo selected = resolvePlayerAwareSorceryAbility(sorcery, abilities.get(selectedAbilityIndex), selectedAbilityIndex);
		int y = detailY + 8;
		renderAbilityInfoIcon(guiGraphics, selected, detailX + 8, y);
		guiGraphics.drawString(this.font, Component.translatable(selected.getName()).copy().withStyle(ChatFormatting.BOLD), detailX + 28, y + 4, 0xFFFFFF);
		y += 22;
		String keybind = SorceryGuiKeybindHelper.getKeybindDisplayString(selected.getKeybind());
		guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.technique.input", keybind), detailX + 8, y, 0xDDDDDD);
		y += 10;
		guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.technique.resource", selected.getCost(), selected.getCooldown()), detailX + 8, y, 0x55FFFF);
		y += 12;
		Component description = Component.translatable(selected.getDescription()).withStyle(ChatFormatting.GRAY);
		guiGraphics.drawWordWrap(this.font, description, detailX + 8, y, detailW - 16, 0xAAAAAA);
		y += this.font.wordWrapHeight(description.getString(), detailW - 16) + 8;
		// An ability without a slot falls back to the slot constant at the same position as its
		// index; past the last slot constant no slot is found and the usage count shows 0.
		AbilitySlot usageSlot = selected.getSlot();
		if (usageSlot == null) {
			AbilitySlot[] slots = AbilitySlot.values();
			if (selectedAbilityIndex >= 0 && selectedAbilityIndex < slots.length) {
				usageSlot = slots[selectedAbilityIndex];
			}
		}
		int usageCount = usageSlot == null ? 0
				: AbilityUsageTracker.getUsageCount(entity, playerVars.SorceryType, usageSlot.name());
		// Math.min keeps the usage line inside the panel even when a long description pushes y
		// past its bottom.
		guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.sorcery.times_used", usageCount), detailX + 8, Math.min(y, detailY + detailH - 12), 0x99E699);
		CombatStyleDetector.CombatStyle currentStyle = CombatStyleDetector.detectStyle(entity);
		StyleCombatProfile styleProfile = StyleCombatProfiles.forStyle(currentStyle);
		// The style block is pinned 34 pixels above the panel bottom rather than following the
		// description.
		int styleBlockY = detailY + detailH - 34;
		guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.sorcery.current_style", Component.translatable(styleNameKey(currentStyle))), detailX + 8, styleBlockY, 0xC7DBFF);
		// Scales are shown as whole percentages, and the parry bonus gets an explicit sign: 3
		// shows as "+3", 0 as "+0", and -2 as "-2".
		guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.sorcery.current_style.summary",
				scalePercent(styleProfile.hpScale()),
				scalePercent(styleProfile.stabilityScale()),
				scalePercent(styleProfile.blockReductionScale()),
				styleProfile.parryWindowBonusTicks() >= 0 ? ("+" + styleProfile.parryWindowBonusTicks()) : Integer.toString(styleProfile.parryWindowBonusTicks())), detailX + 8, styleBlockY + 10, 0x9FB2C7);
	}

	/**
	 * Technique manager layout: a fixed 108 by 136 list on the left gives 7 rows of 18 pixels (136
	 * / 18 = 7.5), with the selected variant's card to its right.
	 */
	private void renderTechniqueManagerPage(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		List<TechniqueVariantDefinition> filtered = getFilteredTechniqueVariants();
		// Passing false uses the manager key; when the selection has to fall back to the first
		// variant, this also sends a forced preview request.
		TechniqueVariantDefinition selected = ensureTechniqueSelection(filtered, false);
		int listX = this.leftPos + 6;
		int listY = this.topPos + 49;
		int listWidth = 108;
		int listHeight = 136;
		int visibleRows = Math.max(1, listHeight / 18);
		int maxScroll = Math.max(0, filtered.size() - visibleRows);
		techniqueListScroll = Mth.clamp(techniqueListScroll, 0, maxScroll);
		guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.technique.manager.title"), listX, this.topPos + 40, 0xFFFFFF);
		guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.technique.search").append(Component.literal(": " + techniqueSearch)), this.leftPos + 120, this.topPos + 40, 0xAAAAAA);
		guiGraphics.fill(listX - 1, listY - 1, listX + listWidth + 1, listY + listHeight + 1, 0x40000000);
		for (int row = 0; row < visibleRows; row++) {
			int index = row + techniqueListScroll;
			if (index >= filtered.size())
				break;
			TechniqueVariantDefinition variant = filtered.get(index);
			int rowY = listY + row * 18;
			boolean hovered = mouseX >= listX && mouseX <= listX + listWidth && mouseY >= rowY && mouseY <= rowY + 17;
			// Rows match on the variantKey string, so two variants that share a technique id are
			// told apart by their variant id.
			boolean selectedRow = selected != null && Objects.equals(variantKey(variant), selectedTechniqueVariantKey);
			int bg = selectedRow ? 0x80404040 : hovered ? 0x40FFFFFF : 0;
			guiGraphics.fill(listX, rowY, listX + listWidth, rowY + 17, bg);
			guiGraphics.renderFakeItem(variant.iconCopy(), listX + 2, rowY + 1);
			String name = Component.translatable(variant.displayNameKey()).getString();
			guiGraphics.drawString(this.font, clip(name, 13), listX + 22, rowY + 5, 0xFFFFFF);
		}
		int detailX = this.leftPos + 120;
		int detailY = this.topPos + 49;
		if (selected == null) {
			guiGraphics.drawWordWrap(this.font, Component.translatable("ui.kagurabachi_craft.technique.empty"), detailX, detailY + 10, 112, 0xAAAAAA);
			return;
		}
		renderTechniqueCard(guiGraphics, selected, detailX, detailY, 112);
	}

	/**
	 * Interactions layout: the variant list on the left picks an anchor, and the right column
	 * lists every other filtered variant with the outcome of the anchor against it.
	 */
	private void renderTechniqueInteractionsPage(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		List<TechniqueVariantDefinition> variants = getFilteredTechniqueVariants();
		TechniqueVariantDefinition anchor = ensureTechniqueSelection(variants, true);
		int leftX = this.leftPos + 6;
		int topY = this.topPos + 49;
		int leftWidth = 90;
		int leftHeight = 136;
		int visibleRows = Math.max(1, leftHeight / 18);
		int maxLeftScroll = Math.max(0, variants.size() - visibleRows);
		// This page reuses techniqueListScroll from the manager page, so the left list keeps the
		// same scroll offset when switching between the two.
		techniqueListScroll = Mth.clamp(techniqueListScroll, 0, maxLeftScroll);
		guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.technique.interactions.title"), leftX, this.topPos + 40, 0xFFFFFF);
		guiGraphics.fill(leftX - 1, topY - 1, leftX + leftWidth + 1, topY + leftHeight + 1, 0x40000000);
		for (int row = 0; row < visibleRows; row++) {
			int index = row + techniqueListScroll;
			if (index >= variants.size())
				break;
			TechniqueVariantDefinition variant = variants.get(index);
			int rowY = topY + row * 18;
			boolean hovered = mouseX >= leftX && mouseX <= leftX + leftWidth && mouseY >= rowY && mouseY <= rowY + 17;
			boolean selectedRow = anchor != null && Objects.equals(variantKey(variant), selectedInteractionAnchorKey);
			int bg = selectedRow ? 0x80404040 : hovered ? 0x40FFFFFF : 0;
			guiGraphics.fill(leftX, rowY, leftX + leftWidth, rowY + 17, bg);
			guiGraphics.renderFakeItem(variant.iconCopy(), leftX + 2, rowY + 1);
			guiGraphics.drawString(this.font, clip(Component.translatable(variant.displayNameKey()).getString(), 10), leftX + 22, rowY + 5, 0xFFFFFF);
		}
		if (anchor == null) {
			guiGraphics.drawWordWrap(this.font, Component.translatable("ui.kagurabachi_craft.technique.empty"), this.leftPos + 102, topY + 10, 132, 0xAAAAAA);
			return;
		}
		// The anchor is excluded by key comparison, so only the other variants appear in the right
		// column.
		List<TechniqueVariantDefinition> others = variants.stream().filter(v -> !variantKey(v).equals(variantKey(anchor))).toList();
		int maxRightScroll = Math.max(0, others.size() - visibleRows);
		interactionListScroll = Mth.clamp(interactionListScroll, 0, maxRightScroll);
		int rightX = this.leftPos + 102;
		int rightWidth = 132;
		guiGraphics.fill(rightX - 1, topY - 1, rightX + rightWidth + 1, topY + leftHeight + 1, 0x40000000);
		guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.technique.interactions.header", Component.translatable(anchor.displayNameKey())), rightX, this.topPos + 40, 0xAAAAAA);
		for (int row = 0; row < visibleRows; row++) {
			int index = row + interactionListScroll;
			if (index >= others.size())
				break;
			TechniqueVariantDefinition opponent = others.get(index);
			// The anchor is passed first and the opponent second, so each row shows how the anchor
			// fares against that opponent.
			TechniqueInteractionOutcome outcome = TechniqueInteractionMatrix.resolve(anchor, opponent);
			int rowY = topY + row * 18;
			guiGraphics.fill(rightX, rowY, rightX + rightWidth, rowY + 17, 0x20000000);
			guiGraphics.renderFakeItem(opponent.iconCopy(), rightX + 2, rowY + 1);
			guiGraphics.drawString(this.font, clip(Component.translatable(opponent.displayNameKey()).getString(), 11), rightX + 22, rowY + 2, 0xFFFFFF);
			// A leading "*" marks outcomes whose overrideRule flag is set; the text colour comes
			// from the rule itself.
			String marker = outcome.overrideRule() ? "*" : "";
			String rule = Component.translatable(outcome.rule().translationKey()).getString();
			guiGraphics.drawString(this.font, marker + rule, rightX + 22, rowY + 10, outcome.rule().color());
		}
	}

	/**
	 * Draws one variant as a card: icon and title, source label, wrapped description, then fixed
	 * 10 pixel lines for stats, preview numbers and counter hints.
	 */
	private void renderTechniqueCard(GuiGraphics guiGraphics, TechniqueVariantDefinition variant, int startX, int startY, int wrapWidth) {
		guiGraphics.renderFakeItem(variant.iconCopy(), startX, startY);
		guiGraphics.drawString(this.font, Component.translatable(variant.displayNameKey()).copy().withStyle(ChatFormatting.BOLD), startX + 18, startY + 3, 0xFFFFFF);
		guiGraphics.drawString(this.font, Component.translatable(sourceLabelKey(variant.sourceType())), startX + 18, startY + 13, 0xAAAAAA);
		int y = startY + 24;
		Component description = Component.translatable(variant.descriptionKey()).withStyle(ChatFormatting.GRAY);
		guiGraphics.drawWordWrap(this.font, description, startX, y, wrapWidth, 0xAAAAAA);
		// The description's wrapped height decides where the fixed-height lines start, so a long
		// description pushes them all down.
		y += this.font.wordWrapHeight(description.getString(), wrapWidth) + 4;
		guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.technique.difficulty", variant.difficulty().renderStars()), startX, y, 0xFFD700);
		y += 10;
		guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.technique.input", SorceryGuiKeybindHelper.getKeybindDisplayString(variant.keybind())), startX, y, 0xDDDDDD);
		y += 10;
		guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.technique.resource", variant.cost(), variant.cooldown()), startX, y, 0x55FFFF);
		y += 10;
		guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.technique.tags", joinTechniqueTags(variant.techniqueTags())), startX, y, 0xE0E0E0);
		y += 10;
		guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.technique.effect_tags", joinEffectTags(variant.effectTags())), startX, y, 0xE0E0E0);
		y += 10;
		TechniqueCombatProfile profile = variant.combatProfile();
		guiGraphics.drawString(this.font,
				Component.translatable("ui.kagurabachi_craft.technique.profile",
						format(profile.baseHpDamage()),
						format(profile.baseStabilityDamage()),
						format(profile.guardPressure()),
						format(profile.control()),
						format(profile.displacement()),
						format(profile.breachPower())),
				startX, y, 0xFFFFFF);
		y += 10;
		guiGraphics.drawString(this.font,
				Component.translatable("ui.kagurabachi_craft.technique.direct",
						profile.directThroughStability()
								? Component.translatable("ui.kagurabachi_craft.technique.yes").getString()
								: Component.translatable("ui.kagurabachi_craft.technique.no").getString()),
				startX, y, 0xFFD090);
		y += 10;
		// Preview data is looked up by the technique id string and the variant id; until a
		// snapshot exists, a waiting line takes its place.
		TechniquePreviewSnapshot preview = ClientTechniquePreviewState.get(variant.techniqueId().toString(), variant.variantId());
		if (preview == null) {
			guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.technique.preview_waiting"), startX, y, 0xAAAAAA);
			y += 10;
		} else {
			guiGraphics.drawString(this.font,
					Component.translatable("ui.kagurabachi_craft.technique.preview.base_current",
							format(preview.baseHpDamage()),
							format(preview.currentHpDamage()),
							format(preview.baseStabilityDamage()),
							format(preview.currentStabilityDamage())),
					startX, y, 0x88FFFF);
			y += 10;
			// The target comparison line is drawn only when the snapshot reports a lock target.
			if (preview.hasLockTarget()) {
				guiGraphics.drawString(this.font,
						Component.translatable("ui.kagurabachi_craft.technique.preview.vs_target",
								preview.lockTargetName(),
								format(preview.targetHpDamage()),
								format(preview.targetStabilityDamage())),
						startX, y, 0xFFAA66);
				y += 10;
			}
		}
		guiGraphics.drawWordWrap(this.font, Component.translatable("ui.kagurabachi_craft.technique.counters", buildCounterHints(variant)), startX, y, wrapWidth, 0xBBBBBB);
	}

	/**
	 * Renders up to ten entries of the player's ability usage history.
	 */
	private void renderAbilityHistory(GuiGraphics guiGraphics, int startX, int startY) {
		// Entries are shown in the order getAllUsage returns them, at most ten, 12 pixels apart.
		AbilityUsageTracker.UsageEntry[] history = AbilityUsageTracker.getAllUsage(entity);
		// With no usage at all only the empty message is drawn, without the title.
		if (history.length == 0) {
			guiGraphics.drawCenteredString(this.font, Component.translatable("ui.kagurabachi_craft.stats.ability_history.empty"),
					startX + (this.imageWidth - 120) / 2, startY + 50, 0xAAAAAA);
			return;
		}
		guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.stats.ability_history.title").withStyle(ChatFormatting.BOLD), startX, startY, 0xFFFFFF);
		startY += 15;
		int maxEntries = Math.min(10, history.length);
		for (int i = 0; i < maxEntries; i++) {
			AbilityUsageTracker.UsageEntry entry = history[i];
			// The label joins the raw sorcery id and slot with a space; nothing here translates
			// it.
			String abilityName = entry.sorceryId + " " + entry.slot;
			guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.stats.ability_history.entry", abilityName, entry.count), startX, startY + i * 12, 0xFFFFFF);
		}
	}

	/**
	 * Flattens sections into list rows: a header for each section with a non-blank title, then its
	 * abilities numbered by a running index across all sections. Sections A (titled, 2 abilities)
	 * and B (untitled, 1 ability) give header A, ability 0, ability 1, ability 2.
	 */
	private List<SorceryListEntry> buildSorceryListEntries(SorceryGuiInfo guiInfo) {
		List<SorceryListEntry> entries = new ArrayList<>();
		int abilityIndex = 0;
		for (SorceryGuiInfo.AbilitySection section : guiInfo.getSections()) {
			// Null sections are skipped and do not advance the ability index.
			if (section == null)
				continue;
			String titleKey = section.getTitleKey();
			if (titleKey != null && !titleKey.isBlank()) {
				entries.add(SorceryListEntry.header(titleKey));
			}
			for (SorceryGuiInfo.AbilityInfo ability : section.getAbilities()) {
				entries.add(SorceryListEntry.ability(ability, abilityIndex));
				abilityIndex++;
			}
		}
		// The flat getAbilities list is used only when the sections produced no rows at all; a
		// titled section with no abilities still counts, since its header is a row.
		if (!entries.isEmpty())
			return entries;
		for (SorceryGuiInfo.AbilityInfo ability : guiInfo.getAbilities()) {
			entries.add(SorceryListEntry.ability(ability, abilityIndex));
			abilityIndex++;
		}
		return entries;
	}

	/**
	 * Repeats the sorcery page layout from renderSorcerySplitView exactly; if either changes
	 * alone, clicks land on the wrong rows.
	 */
	private boolean handleSorceryPageClicks(double mouseX, double mouseY) {
		ISorcery sorcery = SorceryRegistry.get(playerVars.SorceryType);
		if (sorcery == null)
			return false;
		SorceryGuiInfo guiInfo = sorcery.getGuiInfo();
		List<SorceryGuiInfo.AbilityInfo> abilities = guiInfo.getAbilities();
		if (abilities.isEmpty())
			return false;
		List<SorceryListEntry> entries = buildSorceryListEntries(guiInfo);
		int frameX = this.leftPos + 6;
		int frameY = this.topPos + 32;
		int frameW = this.imageWidth - 12;
		int frameH = this.imageHeight - 40;
		int listX = frameX + 6;
		int listY = frameY + 30;
		int listW = Mth.clamp((int) Math.round(frameW * 0.34), 130, 220);
		int listH = frameH - 36;
		int rowHeight = 22;
		int visibleRows = Math.max(1, listH / rowHeight);
		int maxScroll = Math.max(0, entries.size() - visibleRows);
		// The scroll is clamped here too, so a click after the list shrank maps rows from a valid
		// offset.
		sorceryAbilityScroll = Mth.clamp(sorceryAbilityScroll, 0, maxScroll);
		for (int row = 0; row < visibleRows; row++) {
			int index = row + sorceryAbilityScroll;
			if (index >= entries.size())
				break;
			SorceryListEntry entry = entries.get(index);
			int rowY = listY + row * rowHeight;
			if (mouseX >= listX && mouseX < listX + listW && mouseY >= rowY && mouseY < rowY + rowHeight) {
				// A click on a header is consumed without changing the selection, so it does not
				// fall through to other widgets.
				if (entry.isHeader())
					return true;
				selectedAbilityIndex = entry.getAbilityIndex();
				return true;
			}
		}
		return false;
	}

	/**
	 * Applies the source, tag and search filters in turn, then sorts by source type order and then
	 * by lowercased translated name, so the order within a source depends on the client's
	 * language.
	 */
	private List<TechniqueVariantDefinition> getFilteredTechniqueVariants() {
		return TechniqueCatalog.variants().stream()
				.filter(this::matchesSourceFilter)
				.filter(this::matchesTagFilter)
				.filter(this::matchesSearchFilter)
				.sorted(Comparator.comparing((TechniqueVariantDefinition v) -> v.sourceType().ordinal())
						.thenComparing(v -> Component.translatable(v.displayNameKey()).getString().toLowerCase(Locale.ROOT)))
				.toList();
	}

	/**
	 * The switch covers each filter value, so every variant passes ALL and the other two match on
	 * the exact source type.
	 */
	private boolean matchesSourceFilter(TechniqueVariantDefinition variant) {
		return switch (sourceFilter) {
			case ALL -> true;
			case SORCERY -> variant.sourceType() == TechniqueSourceType.SORCERY;
			case SIGNATURE -> variant.sourceType() == TechniqueSourceType.SIGNATURE;
		};
	}

	private boolean matchesTagFilter(TechniqueVariantDefinition variant) {
		if (techniqueTagFilter == null)
			return true;
		return variant.techniqueTags().contains(techniqueTagFilter);
	}

	/**
	 * A null or blank query matches everything. Otherwise a case-insensitive substring of the
	 * translated name, the source id or the translated description is enough; "slash" matches any
	 * variant whose description contains "Slash".
	 */
	private boolean matchesSearchFilter(TechniqueVariantDefinition variant) {
		String query = techniqueSearch == null ? "" : techniqueSearch.trim().toLowerCase(Locale.ROOT);
		if (query.isEmpty())
			return true;
		String display = Component.translatable(variant.displayNameKey()).getString().toLowerCase(Locale.ROOT);
		String source = variant.sourceId().toLowerCase(Locale.ROOT);
		String description = Component.translatable(variant.descriptionKey()).getString().toLowerCase(Locale.ROOT);
		return display.contains(query) || source.contains(query) || description.contains(query);
	}

	/**
	 * Returns the current selection if its key is still in the filtered list, otherwise picks the
	 * first variant and stores its key; an empty list clears the key and returns null. Only the
	 * manager path sends a preview request, forced, and only when the selection moves.
	 */
	private TechniqueVariantDefinition ensureTechniqueSelection(List<TechniqueVariantDefinition> filtered, boolean interactionAnchor) {
		if (filtered.isEmpty()) {
			if (interactionAnchor) {
				selectedInteractionAnchorKey = "";
			} else {
				selectedTechniqueVariantKey = "";
			}
			return null;
		}
		String currentKey = interactionAnchor ? selectedInteractionAnchorKey : selectedTechniqueVariantKey;
		TechniqueVariantDefinition variant = findByKey(filtered, currentKey);
		if (variant != null)
			return variant;
		variant = filtered.get(0);
		if (interactionAnchor) {
			selectedInteractionAnchorKey = variantKey(variant);
		} else {
			selectedTechniqueVariantKey = variantKey(variant);
			requestTechniquePreview(variant, true);
		}
		return variant;
	}

	/**
	 * A null or blank key returns null at once, which makes ensureTechniqueSelection fall back to
	 * the first variant.
	 */
	private TechniqueVariantDefinition findByKey(List<TechniqueVariantDefinition> variants, String key) {
		if (key == null || key.isBlank())
			return null;
		for (TechniqueVariantDefinition variant : variants) {
			if (variantKey(variant).equals(key)) {
				return variant;
			}
		}
		return null;
	}

	/**
	 * The "|" separator keeps the technique id and the variant id apart in one string used for
	 * selection and throttling.
	 */
	private String variantKey(TechniqueVariantDefinition variant) {
		return variant.techniqueId() + "|" + variant.variantId();
	}

	/**
	 * Nothing is sent without a player and a level. A non-forced request for the same key within
	 * 10 game ticks of the last one is dropped: sent at tick 100, a repeat at 105 is skipped and
	 * one at 110 goes out. A forced request always sends and resets the window.
	 */
	private void requestTechniquePreview(TechniqueVariantDefinition variant, boolean force) {
		if (minecraft == null || minecraft.player == null || minecraft.level == null || variant == null)
			return;
		String key = variantKey(variant);
		long now = minecraft.level.getGameTime();
		if (!force && key.equals(lastPreviewRequestKey) && now - lastPreviewRequestTick < 10) {
			return;
		}
		lastPreviewRequestKey = key;
		lastPreviewRequestTick = now;
		PacketDistributor.sendToServer(new RequestTechniquePreviewPacket(variant.techniqueId().toString(), variant.variantId()));
	}

	/**
	 * Maps the current source filter to its label key, one case per filter value.
	 */
	private String sourceFilterTranslationKey() {
		return switch (sourceFilter) {
			case ALL -> "ui.kagurabachi_craft.technique.filter.source.all";
			case SORCERY -> "ui.kagurabachi_craft.technique.filter.source.sorcery";
			case SIGNATURE -> "ui.kagurabachi_craft.technique.filter.source.signature";
		};
	}

	/**
	 * With no tag filter the "all" label is used; otherwise the tag supplies its own key.
	 */
	private String tagFilterTranslationKey() {
		if (techniqueTagFilter == null)
			return "ui.kagurabachi_craft.technique.filter.tag.all";
		return techniqueTagFilter.translationKey();
	}

	/**
	 * Cycles the tag filter: null goes to the first constant, each constant to the next, and the
	 * last back to null. With tags A, B and C the order is null, A, B, C, null.
	 */
	private TechniqueTag nextTechniqueTag(TechniqueTag current) {
		TechniqueTag[] all = TechniqueTag.values();
		if (current == null)
			return all[0];
		int index = current.ordinal() + 1;
		if (index >= all.length)
			return null;
		return all[index];
	}

	/**
	 * Every source type other than SIGNATURE gets the sorcery label.
	 */
	private String sourceLabelKey(TechniqueSourceType type) {
		return type == TechniqueSourceType.SIGNATURE
				? "ui.kagurabachi_craft.technique.source.signature"
				: "ui.kagurabachi_craft.technique.source.sorcery";
	}

	/**
	 * An empty or null set gives the translated "none" text; otherwise the translated names are
	 * joined with ", " in the set's iteration order.
	 */
	private String joinTechniqueTags(Set<TechniqueTag> tags) {
		if (tags == null || tags.isEmpty()) {
			return Component.translatable("ui.kagurabachi_craft.technique.tag.none").getString();
		}
		return tags.stream().map(tag -> Component.translatable(tag.translationKey()).getString()).collect(Collectors.joining(", "));
	}

	/**
	 * Same joining rule as joinTechniqueTags, applied to effect tags with their own "none" key.
	 */
	private String joinEffectTags(Set<TechniqueEffectTag> tags) {
		if (tags == null || tags.isEmpty()) {
			return Component.translatable("ui.kagurabachi_craft.technique.effect.none").getString();
		}
		return tags.stream().map(tag -> Component.translatable(tag.translationKey()).getString()).collect(Collectors.joining(", "));
	}

	/**
	 * Lists up to three other catalog variants whose interaction against this variant resolves to
	 * COUNTER or ADVANTAGE, in catalog order. The other variant is passed first, so these are
	 * techniques that beat this one.
	 */
	private String buildCounterHints(TechniqueVariantDefinition variant) {
		List<TechniqueVariantDefinition> counters = TechniqueCatalog.variants().stream()
				.filter(other -> !variantKey(other).equals(variantKey(variant)))
				.filter(other -> {
					TechniqueInteractionRule rule = TechniqueInteractionMatrix.resolve(other, variant).rule();
					return rule == TechniqueInteractionRule.COUNTER || rule == TechniqueInteractionRule.ADVANTAGE;
				})
				.limit(3)
				.toList();
		if (counters.isEmpty()) {
			return Component.translatable("ui.kagurabachi_craft.technique.counter.none").getString();
		}
		return counters.stream().map(other -> Component.translatable(other.displayNameKey()).getString()).collect(Collectors.joining(", "));
	}

	/**
	 * Clipping is delegated to the shared text helper, with a limit counted in characters, not
	 * pixels.
	 */
	private String clip(String text, int maxChars) {
		return ClientTextRenderUtil.clipChars(text, maxChars);
	}

	/**
	 * Locale.ROOT keeps "." as the decimal point whatever the client locale is; 1.04 becomes
	 * "1.0".
	 */
	private String format(float value) {
		return String.format(Locale.ROOT, "%.1f", value);
	}

	/**
	 * A scale is shown as a whole percentage: 0.8 becomes "80%" and 1.15 becomes "115%".
	 */
	private String scalePercent(float scale) {
		return String.format(Locale.ROOT, "%.0f%%", scale * 100.0f);
	}

	/**
	 * A switch expression with one case per combat style and no default, so it must name every
	 * constant to compile.
	 */
	private String styleNameKey(CombatStyleDetector.CombatStyle style) {
		return switch (style) {
			case SWORD -> "ui.kagurabachi_craft.style.sword.name";
			case HAND -> "ui.kagurabachi_craft.style.hand.name";
			case DUAL_KATANA -> "ui.kagurabachi_craft.style.dual_katana.name";
			case SHEATHED_KATANA -> "ui.kagurabachi_craft.style.sheathed_katana.name";
			case TRIDENT -> "ui.kagurabachi_craft.style.trident.name";
		};
	}

	/**
	 * Sub-page 0 is the main stats, 1 is progression, and any other value shows combat.
	 */
	private void renderStatsPage(GuiGraphics guiGraphics) {
		if (statsSubPage == 0) {
			renderStatsMain(guiGraphics);
		} else if (statsSubPage == 1) {
			renderStatsProgression(guiGraphics);
		} else {
			renderStatsCombat(guiGraphics);
		}
	}

	/**
	 * Lays the main stats out as one centred vertical stack starting 48 pixels below the panel
	 * top, each block moving y down by a fixed step.
	 */
	private void renderStatsMain(GuiGraphics guiGraphics) {
		int centerX = this.leftPos + this.imageWidth / 2;
		int y = this.topPos + 48;
		int barWidth = 100;
		int barHeight = 4;
		int barX = centerX - barWidth / 2;
		guiGraphics.drawCenteredString(this.font,
				Component.translatable("ui.kagurabachi_craft.stats.player_title", entity.getName().getString()).withStyle(ChatFormatting.BOLD),
				centerX, y, 0xFFFFFF);
		y += 16;
		guiGraphics.renderFakeItem(new ItemStack(Items.NETHER_STAR), centerX - 8, y);
		y += 20;
		guiGraphics.drawCenteredString(this.font, Component.translatable("ui.kagurabachi_craft.stats.sorcery_level").withStyle(ChatFormatting.AQUA), centerX, y, 0x55FFFF);
		y += 12;
		// Damage multiplier, max HP and speed amplifier are all derived from the sorcery level by
		// the damage config.
		int level = playerVars.sorceryLevel;
		double multiplier = DamageCalculationConfig.getLevelMultiplier(level);
		double maxHP = DamageCalculationConfig.getMaxHPForLevel(level);
		int speedAmp = DamageCalculationConfig.getSpeedAmplifier(level);
		// The level is shown against a fixed cap of 20, and the bar fills level / 20 of its 100
		// pixels; level 5 fills 25 pixels.
		guiGraphics.drawCenteredString(this.font, Component.literal(level + " / 20").withStyle(ChatFormatting.GREEN), centerX, y, 0xFFFFFF);
		y += 12;
		guiGraphics.fill(barX, y, barX + barWidth, y + barHeight, 0x40000000);
		guiGraphics.fill(barX, y, barX + (int) (barWidth * level / 20.0f), y + barHeight, 0xAA55FFFF);
		y += barHeight + 6;
		guiGraphics.drawCenteredString(this.font,
				Component.translatable("ui.kagurabachi_craft.stats.damage_short").withStyle(ChatFormatting.RED)
						.append(Component.literal(String.format(Locale.ROOT, "%.1fx", multiplier)).withStyle(ChatFormatting.YELLOW))
						.append(Component.translatable("ui.kagurabachi_craft.stats.hp_short").withStyle(ChatFormatting.RED))
						.append(Component.literal(String.format(Locale.ROOT, "%.0f", maxHP)).withStyle(ChatFormatting.YELLOW))
						.append(Component.literal("  ").withStyle(ChatFormatting.GRAY))
						.append((speedAmp >= 0
								? Component.translatable("ui.kagurabachi_craft.stats.speed_bonus", (speedAmp + 1))
								: Component.translatable("ui.kagurabachi_craft.stats.speed_none")).withStyle(ChatFormatting.AQUA)),
				centerX, y, 0xFFFFFF);
		y += 18;
		// The grouping pattern uses the default locale's symbols; 12345 prints as "12,345" in an
		// English locale.
		DecimalFormat df = new DecimalFormat("#,###");
		guiGraphics.renderFakeItem(new ItemStack(Items.BLAZE_POWDER), centerX - 8, y);
		y += 20;
		guiGraphics.drawCenteredString(this.font, Component.translatable("ui.kagurabachi_craft.stats.spirit_energy").withStyle(ChatFormatting.LIGHT_PURPLE), centerX, y, 0xFF55FF);
		y += 12;
		guiGraphics.drawCenteredString(this.font, Component.literal(df.format(playerVars.currentSE) + " / " + df.format(playerVars.maxSE)).withStyle(ChatFormatting.AQUA), centerX, y, 0xFFFFFF);
		y += 12;
		// A max of zero or below gives an empty bar instead of dividing by zero.
		float seProgress = playerVars.maxSE > 0 ? (float) (playerVars.currentSE / playerVars.maxSE) : 0.0f;
		guiGraphics.fill(barX, y, barX + barWidth, y + barHeight, 0x40000000);
		guiGraphics.fill(barX, y, barX + (int) (barWidth * seProgress), y + barHeight, 0xAAFF55FF);
		y += barHeight + 14;
		// The mastery bars start 14 pixels below the spirit energy bar.
		renderMasteryGraphs(guiGraphics, centerX, y);
	}

	private void renderStatsProgression(GuiGraphics guiGraphics) {
		int centerX = this.leftPos + this.imageWidth / 2;
		ProgressionStatsRenderer.render(guiGraphics, this.font, this.entity, this.playerVars, centerX, this.topPos + 48);
	}

	private void renderStatsCombat(GuiGraphics guiGraphics) {
		int centerX = this.leftPos + this.imageWidth / 2;
		CombatStatsRenderer.render(guiGraphics, this.font, this.entity, centerX, this.topPos + 48);
	}

	private void renderMasteryGraphs(GuiGraphics guiGraphics, int centerX, int startY) {
		guiGraphics.drawCenteredString(this.font, Component.translatable("ui.kagurabachi_craft.stats.mastery_progress").withStyle(ChatFormatting.BOLD), centerX, startY, 0xFFFFFF);
		guiGraphics.drawCenteredString(this.font, Component.translatable("ui.kagurabachi_craft.stats.mastery_progress.info"), centerX, startY + 12, 0xAAAAAA);
		int graphY = startY + 37;
		int graphWidth = 220;
		int graphHeight = 6;
		int graphX = centerX - graphWidth / 2;
		int spacing = 27;
		// Double quotes are stripped and whitespace trimmed from the stored sorcery and style
		// types before they are used as mastery lookups.
		String activeSorcery = playerVars.SorceryType.replace("\"", "").trim();
		String activeStyle = playerVars.StyleType.replace("\"", "").trim();
		int sorceryRank = MasteryProgressionService.getSorceryMasteryRank(entity, activeSorcery);
		int styleRank = MasteryProgressionService.getStyleMasteryRank(entity, activeStyle);
		float sorceryProgress = MasteryProgressionService.getSorceryMasteryProgress(entity, activeSorcery);
		float styleProgress = MasteryProgressionService.getStyleMasteryProgress(entity, activeStyle);
		drawMasteryBar(guiGraphics, graphX, graphY, graphWidth, graphHeight, Component.translatable("ui.kagurabachi_craft.stats.mastery.sorcery"), sorceryRank, sorceryProgress, 0xFF55FFFF);
		drawMasteryBar(guiGraphics, graphX, graphY + spacing, graphWidth, graphHeight, Component.translatable("ui.kagurabachi_craft.stats.mastery.style"), styleRank, styleProgress, 0xFFFFAA55);
	}

	/**
	 * The label sits on the left and the rank text is right-aligned above the bar, with rank shown
	 * out of a fixed 5. A progress of 0.42 on a 220 wide bar shows 42 percent and fills 92 pixels;
	 * a fill width of 0 skips the coloured fill.
	 */
	private void drawMasteryBar(GuiGraphics guiGraphics, int x, int y, int width, int height, Component label, int rank, float progress, int color) {
		guiGraphics.drawString(this.font, label, x, y - 12, 0xFFFFFF);
		int percent = Math.round(progress * 100.0f);
		Component rankProgress = Component.translatable("ui.kagurabachi_craft.stats.mastery.rank_progress", rank, 5, percent);
		guiGraphics.drawString(this.font, rankProgress, x + width - this.font.width(rankProgress), y - 12, 0xAAAAAA);
		guiGraphics.fill(x, y, x + width, y + height, 0x40000000);
		int fillWidth = (int) (width * progress);
		if (fillWidth > 0) {
			guiGraphics.fill(x, y, x + fillWidth, y + height, color);
		}
	}

	/**
	 * A null base stays null. For the Enten sorcery, the utility slot (found directly or by the
	 * same index fallback as the usage count) is replaced with player-specific info; every other
	 * ability is returned unchanged.
	 */
	private SorceryGuiInfo.AbilityInfo resolvePlayerAwareSorceryAbility(ISorcery sorcery, SorceryGuiInfo.AbilityInfo base, int fallbackIndex) {
		if (base == null)
			return null;
		if (sorcery instanceof EntenSorcery entenSorcery && entity != null) {
			AbilitySlot slot = base.getSlot();
			if (slot == null) {
				AbilitySlot[] slots = AbilitySlot.values();
				if (fallbackIndex >= 0 && fallbackIndex < slots.length) {
					slot = slots[fallbackIndex];
				}
			}
			if (slot == AbilitySlot.UTILITY) {
				return entenSorcery.getUtilityAbilityInfoForPlayer(entity);
			}
			return base;
		}
		return base;
	}

	/**
	 * A texture icon, if present, is drawn as a full 16 by 16 image; otherwise the ability's item
	 * icon is rendered. A null ability draws nothing.
	 */
	private void renderAbilityInfoIcon(GuiGraphics guiGraphics, SorceryGuiInfo.AbilityInfo ability, int x, int y) {
		if (ability == null)
			return;
		ResourceLocation texture = ability.getIconTexture();
		if (texture != null) {
			guiGraphics.blit(texture, x, y, 0.0F, 0.0F, 16, 16, 16, 16);
			return;
		}
		guiGraphics.renderFakeItem(ability.getIcon(), x, y);
	}

	/**
	 * Defers to the container screen's tick with nothing added.
	 */
	@Override
	protected void containerTick() {
		super.containerTick();
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		if (mainPage == 1) {
			ISorcery sorcery = SorceryRegistry.get(playerVars.SorceryType);
			if (sorcery != null) {
				SorceryGuiInfo guiInfo = sorcery.getGuiInfo();
				List<SorceryListEntry> entries = buildSorceryListEntries(guiInfo);
				int frameX = this.leftPos + 6;
				int frameY = this.topPos + 32;
				int frameW = this.imageWidth - 12;
				int frameH = this.imageHeight - 40;
				int listX = frameX + 6;
				int listY = frameY + 30;
				int listW = Mth.clamp((int) Math.round(frameW * 0.34), 130, 220);
				int listH = frameH - 36;
				if (mouseX >= listX && mouseX <= listX + listW && mouseY >= listY && mouseY <= listY + listH) {
					int rowHeight = 22;
					int visibleRows = Math.max(1, listH / rowHeight);
					int maxScroll = Math.max(0, entries.size() - visibleRows);
					// When everything fits, maxScroll is 0 and the event is passed on instead of
					// being consumed.
					if (maxScroll > 0) {
						int direction = scrollY > 0 ? -1 : (scrollY < 0 ? 1 : 0);
						if (direction != 0) {
							sorceryAbilityScroll = Mth.clamp(sorceryAbilityScroll + direction, 0, maxScroll);
							return true;
						}
					}
				}
			}
		}
		return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	@Override
	public boolean charTyped(char codePoint, int modifiers) {
		return super.charTyped(codePoint, modifiers);
	}

	/**
	 * Left empty so the container screen paints no background texture of its own.
	 */
	@Override
	protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
	}

	/**
	 * Left empty so no title or inventory labels are drawn.
	 */
	@Override
	protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
	}

	@Override
	public boolean keyPressed(int key, int scanCode, int modifiers) {
		// Key code 256 closes through the player's closeContainer instead of only this screen, and
		// the key is consumed; all other keys go to super.
		if (key == 256) {
			if (this.minecraft != null && this.minecraft.player != null) {
				this.minecraft.player.closeContainer();
			}
			return true;
		}
		return super.keyPressed(key, scanCode, modifiers);
	}

	/**
	 * One row of the sorcery list: either a header with a title key, no ability and index -1, or
	 * an ability with its flat-list index and no title.
	 */
	private static final class SorceryListEntry {
		@Nullable
		private final String sectionTitleKey;
		@Nullable
		private final SorceryGuiInfo.AbilityInfo ability;
		/**
		 * Position of the ability in the flat ability list; headers carry -1.
		 */
		private final int abilityIndex;

		private SorceryListEntry(@Nullable String sectionTitleKey, @Nullable SorceryGuiInfo.AbilityInfo ability, int abilityIndex) {
			this.sectionTitleKey = sectionTitleKey;
			this.ability = ability;
			this.abilityIndex = abilityIndex;
		}

		public static SorceryListEntry header(String sectionTitleKey) {
			return new SorceryListEntry(sectionTitleKey, null, -1);
		}

		public static SorceryListEntry ability(SorceryGuiInfo.AbilityInfo ability, int abilityIndex) {
			return new SorceryListEntry(null, ability, abilityIndex);
		}

		/**
		 * Header status is decided only by the missing ability, so an ability entry built with a
		 * null ability would also count as a header.
		 */
		public boolean isHeader() {
			return this.ability == null;
		}

		@Nullable
		public String getSectionTitleKey() {
			return sectionTitleKey;
		}

		@Nullable
		public SorceryGuiInfo.AbilityInfo getAbility() {
			return ability;
		}

		public int getAbilityIndex() {
			return abilityIndex;
		}

	}
}
