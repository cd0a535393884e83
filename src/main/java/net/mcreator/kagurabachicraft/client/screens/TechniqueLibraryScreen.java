/*
 * Draws a three-tab client screen for the mod's techniques: definitions and their variants with a
 * scrolling detail text, matchup outcomes between a chosen anchor variant and the other variants,
 * and fixed cards for five combat styles. All selection, filter, search and scroll state lives in
 * a TechniqueLibraryViewModel, and the screen keeps only drag and preview-throttle state itself.
 * Every render, click, scroll and drag call rebuilds the same Layout from the window size, so
 * drawing and hit-testing always share one geometry. Widget buttons change view-model state and
 * then rebuild all widgets so their labels follow it. Choosing a variant sends a preview request
 * to the server, and the detail text shows a waiting line until ClientTechniquePreviewState holds
 * an answer.
 */
package net.mcreator.kagurabachicraft.client.screens;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.client.SorceryGuiKeybindHelper;
import net.mcreator.kagurabachicraft.client.ui.ClientTechniquePreviewState;
import net.mcreator.kagurabachicraft.client.ui.ClientTextRenderUtil;
import net.mcreator.kagurabachicraft.client.ui.TechniqueLibraryViewModel;
import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.mcreator.kagurabachicraft.combat.style.StyleCombatProfile;
import net.mcreator.kagurabachicraft.combat.style.StyleCombatProfiles;
import net.mcreator.kagurabachicraft.combat.technique.TechniqueCatalog;
import net.mcreator.kagurabachicraft.combat.technique.TechniqueCombatProfile;
import net.mcreator.kagurabachicraft.combat.technique.TechniqueDefinition;
import net.mcreator.kagurabachicraft.combat.technique.TechniqueDifficulty;
import net.mcreator.kagurabachicraft.combat.technique.TechniqueEffectTag;
import net.mcreator.kagurabachicraft.combat.technique.TechniqueInteractionMatrix;
import net.mcreator.kagurabachicraft.combat.technique.TechniqueInteractionOutcome;
import net.mcreator.kagurabachicraft.combat.technique.TechniqueInteractionRule;
import net.mcreator.kagurabachicraft.combat.technique.TechniquePreviewSnapshot;
import net.mcreator.kagurabachicraft.combat.technique.TechniqueSourceType;
import net.mcreator.kagurabachicraft.combat.technique.TechniqueTag;
import net.mcreator.kagurabachicraft.combat.technique.TechniqueVariantDefinition;
import net.mcreator.kagurabachicraft.network.server.RequestTechniquePreviewPacket;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Scroll offsets are counted in rows or lines, not pixels. Each list re-clamps its own offset
 * while it is drawn, so a list that shrinks after a filter change cannot leave an offset past its
 * end.
 */
public class TechniqueLibraryScreen extends Screen {
	private static final int ROW_HEIGHT = 22;
	/**
	 * Used by both technique lists (definitions and variants), while ROW_HEIGHT serves only the
	 * interaction anchor list.
	 */
	private static final int VARIANT_ROW_HEIGHT = 22;
	private static final int INTERACTION_ROW_HEIGHT = 30;
	private static final int STYLE_ROW_HEIGHT = 24;
	/**
	 * Pixel step between detail text lines, and also the divisor that turns the detail body height
	 * into a count of visible lines.
	 */
	private static final int DETAIL_LINE_HEIGHT = 10;

	/**
	 * Screen reopened by onClose, reached through the back button and the Escape key.
	 */
	private final Screen parent;
	private final TechniqueLibraryViewModel viewModel = new TechniqueLibraryViewModel();
	/**
	 * Recreated on every widget rebuild, and null while the Styles tab is shown because that tab
	 * has no search.
	 */
	private EditBox searchBox;
	/**
	 * Records which scrollbar the current mouse press grabbed. handleScrollbarGrab sets it,
	 * mouseReleased resets it to NONE, and while it is not NONE mouseDragged moves that list
	 * instead of passing the drag on.
	 */
	private DragTarget dragTarget = DragTarget.NONE;
	/**
	 * Variant key and game tick of the last preview packet sent, read by requestTechniquePreview
	 * to skip unforced repeats.
	 */
	private String lastPreviewRequestKey = "";
	private long lastPreviewRequestTick = Long.MIN_VALUE;

	/**
	 * One constant per draggable scrollbar, with NONE meaning no drag is in progress.
	 */
	private enum DragTarget {
		NONE,
		TECHNIQUE_DEFINITION_LIST,
		TECHNIQUE_VARIANT_LIST,
		TECHNIQUE_DETAIL,
		INTERACTION_ANCHOR,
		INTERACTION_LIST
	}

	/**
	 * The title comes from a translation key and is drawn in bold in the frame header by render.
	 */
	public TechniqueLibraryScreen(Screen parent) {
		super(Component.translatable("ui.kagurabachi_craft.page.library"));
		this.parent = parent;
	}

	/**
	 * Preview snapshots are cleared on every init, which in Minecraft also runs on window resize,
	 * so the detail text falls back to the waiting line until the server answers new requests.
	 */
	@Override
	protected void init() {
		super.init();
		ClientTechniquePreviewState.clear();
		rebuildLibraryWidgets();
	}

	/**
	 * Rebuilds every widget from current view-model state. It runs from init and from every tab
	 * and filter button, so each button label always shows the current tab, filter or toggle
	 * value.
	 */
	private void rebuildLibraryWidgets() {
		this.clearWidgets();
		Layout layout = buildLayout();
		// The back and tab buttons sit on the header row. The filter buttons share y+42 with the
		// search box rectangle from buildLayout, so they form a single row.
		int rowY = layout.frame().y() + 18;
		int filterY = layout.frame().y() + 42;

		int x = layout.frame().x() + 12;
		int techniquesTabWidth = 76;
		int interactionsTabWidth = 86;
		int styleTabWidth = 68;
		// Narrow frames get narrower tabs: the row from back button to styles tab spans 296 px
		// normally (50+4+76+6+86+6+68) and 274 px below 540.
		if (layout.frame().width() < 540) {
			techniquesTabWidth = 68;
			interactionsTabWidth = 78;
			styleTabWidth = 62;
		}

		// The back button is 50 px wide, so advancing x by 54 leaves a 4 px gap before the first
		// tab.
		this.addRenderableWidget(Button.builder(CommonComponents.GUI_BACK, button -> onClose()).bounds(x, rowY, 50, 20).build());
		x += 54;
		this.addRenderableWidget(Button.builder(Component.translatable(TechniqueLibraryViewModel.Tab.TECHNIQUES.translationKey()), button -> {
			viewModel.setCurrentTab(TechniqueLibraryViewModel.Tab.TECHNIQUES);
			rebuildLibraryWidgets();
		}).bounds(x, rowY, techniquesTabWidth, 20).build());
		x += techniquesTabWidth + 6;
		this.addRenderableWidget(Button.builder(Component.translatable(TechniqueLibraryViewModel.Tab.INTERACTIONS.translationKey()), button -> {
			viewModel.setCurrentTab(TechniqueLibraryViewModel.Tab.INTERACTIONS);
			rebuildLibraryWidgets();
		}).bounds(x, rowY, interactionsTabWidth, 20).build());
		x += interactionsTabWidth + 6;
		this.addRenderableWidget(Button.builder(Component.translatable(TechniqueLibraryViewModel.Tab.STYLES.translationKey()), button -> {
			viewModel.setCurrentTab(TechniqueLibraryViewModel.Tab.STYLES);
			rebuildLibraryWidgets();
		}).bounds(x, rowY, styleTabWidth, 20).build());

		// The Styles tab has no search or filters, so only the tab row is built and the stale
		// search box reference is dropped.
		if (viewModel.currentTab() == TechniqueLibraryViewModel.Tab.STYLES) {
			searchBox = null;
			return;
		}

		int sourceWidth = 66;
		int tagWidth = 66;
		int detailsWidth = 76;
		// Filter buttons are placed from the frame's right edge leftwards with a 12 px margin and
		// 4 px gaps. Example: a frame at x=10 that is 600 wide has right=610, giving detailsX=522,
		// tagX=452 and sourceX=382.
		int detailsX = layout.frame().right() - 12 - detailsWidth;
		int tagX = detailsX - 4 - tagWidth;
		int sourceX = tagX - 4 - sourceWidth;
		// Shrink the filter buttons when they would overlap the search box
		if (sourceX < layout.searchBox().right() + 8) {
			sourceWidth = 56;
			tagWidth = 56;
			detailsWidth = 68;
			detailsX = layout.frame().right() - 12 - detailsWidth;
			tagX = detailsX - 4 - tagWidth;
			sourceX = tagX - 4 - sourceWidth;
		}
		int searchX = layout.searchBox().x();
		// The search box stretches up to 8 px short of the source button but is never narrower
		// than 120. With searchX=22 and sourceX=382 the bound is max(142, 374)=374 and the width
		// is 352, which replaces the width that buildLayout computed.
		int searchRightBound = Math.max(searchX + 120, sourceX - 8);
		int searchWidth = Math.max(120, searchRightBound - searchX);
		// Frames under 520 px take another 12 px off the search box, with a floor of 112.
		if (layout.frame().width() < 520) {
			searchWidth = Math.max(112, searchWidth - 12);
		}

		// Each filter button changes view-model state first and then rebuilds, so the new label
		// comes from the changed state.
		this.addRenderableWidget(Button.builder(Component.translatable(viewModel.sourceFilter().translationKey()), button -> {
			viewModel.cycleSourceFilter();
			rebuildLibraryWidgets();
		}).bounds(sourceX, filterY, sourceWidth, 20).build());
		this.addRenderableWidget(Button.builder(Component.translatable(tagFilterTranslationKey()), button -> {
			viewModel.cycleTechniqueTagFilter();
			rebuildLibraryWidgets();
		}).bounds(tagX, filterY, tagWidth, 20).build());
		this.addRenderableWidget(Button.builder(Component.translatable(detailsToggleTranslationKey()), button -> {
			viewModel.toggleDetailsExpanded();
			rebuildLibraryWidgets();
		}).bounds(detailsX, filterY, detailsWidth, 20).build());

		// The box is refilled from the view model on each rebuild, so a query survives tab and
		// filter changes. The responder writes each edit straight to the view model, and because
		// lists read filtered data on every frame, typing needs no rebuild.
		searchBox = new EditBox(this.font, searchX, layout.searchBox().y(), searchWidth, layout.searchBox().height(), Component.translatable("ui.kagurabachi_craft.technique.search"));
		searchBox.setMaxLength(64);
		searchBox.setValue(viewModel.searchQuery());
		searchBox.setResponder(viewModel::setSearchQuery);
		this.addRenderableWidget(searchBox);
		this.setInitialFocus(searchBox);
	}

	/**
	 * Works only on the Techniques tab with a loaded level. Render makes the same unforced
	 * request, and the throttle in requestTechniquePreview keeps both paths to at most one packet
	 * per 10 game ticks for an unchanged variant.
	 */
	@Override
	public void tick() {
		super.tick();
		if (viewModel.currentTab() != TechniqueLibraryViewModel.Tab.TECHNIQUES || minecraft == null || minecraft.level == null) {
			return;
		}

		// Selection is resolved as a chain: filtered definitions, then the selected definition,
		// then its variants, then the selected variant. The same chain is repeated in render,
		// scroll, click and drag handling so that all of them see the same selection.
		List<TechniqueDefinition> definitions = viewModel.filteredDefinitions();
		TechniqueDefinition selectedDefinition = viewModel.ensureSelectedDefinition(definitions);
		List<TechniqueVariantDefinition> variants = viewModel.variantsForDefinition(selectedDefinition);
		TechniqueVariantDefinition selected = viewModel.ensureSelectedTechnique(variants);
		if (selected != null) {
			requestTechniquePreview(selected, false);
		}
	}

	/**
	 * Returns to the parent screen instead of closing the UI. In Minecraft, a null parent makes
	 * setScreen close back to the game.
	 */
	@Override
	public void onClose() {
		if (minecraft != null) {
			minecraft.setScreen(parent);
		}
	}

	/**
	 * Key code 256 is GLFW Escape, which is routed straight to onClose before any widget or
	 * default handling sees it.
	 */
	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (keyCode == 256) {
			onClose();
			return true;
		}
		return super.keyPressed(keyCode, scanCode, modifiers);
	}

	/**
	 * Widgets get the first chance at a click. Only clicks they do not consume reach the handler
	 * for the current tab.
	 */
	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		if (super.mouseClicked(mouseX, mouseY, button)) {
			return true;
		}
		Layout layout = buildLayout();
		return switch (viewModel.currentTab()) {
			case TECHNIQUES -> handleTechniqueTabClick(layout, mouseX, mouseY);
			case INTERACTIONS -> handleInteractionsTabClick(layout, mouseX, mouseY);
			case STYLES -> handleStylesTabClick(layout, mouseX, mouseY);
		};
	}

	/**
	 * Any release ends a scrollbar drag, whichever button was pressed.
	 */
	@Override
	public boolean mouseReleased(double mouseX, double mouseY, int button) {
		dragTarget = DragTarget.NONE;
		return super.mouseReleased(mouseX, mouseY, button);
	}

	/**
	 * A drag without a grabbed scrollbar keeps the default Screen handling. With one, the offset
	 * follows the cursor's y through updateDraggedScroll.
	 */
	@Override
	public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
		if (dragTarget == DragTarget.NONE) {
			return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
		}
		Layout layout = buildLayout();
		updateDraggedScroll(layout, mouseY);
		return true;
	}

	/**
	 * The wheel moves one row per notch whatever the delta size. Positive scrollY (wheel up) gives
	 * -1, toward the start of the list, and a zero delta falls through to the default handling.
	 */
	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		int direction = scrollY > 0 ? -1 : scrollY < 0 ? 1 : 0;
		if (direction == 0) {
			return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
		}

		Layout layout = buildLayout();
		if (viewModel.currentTab() == TechniqueLibraryViewModel.Tab.TECHNIQUES) {
			List<TechniqueDefinition> definitions = viewModel.filteredDefinitions();
			TechniqueDefinition selectedDefinition = viewModel.ensureSelectedDefinition(definitions);
			List<TechniqueVariantDefinition> variants = viewModel.variantsForDefinition(selectedDefinition);
			TechniqueVariantDefinition selected = viewModel.ensureSelectedTechnique(variants);

			Rect definitionPanel = techniqueDefinitionPanel(layout);
			Rect variantPanel = techniqueVariantPanel(layout);
			Rect detailBodyRect = computeDetailBodyRect(layout, selected);
			// maxScroll here is computed the same way as when the body is drawn. Example: 25
			// wrapped lines in a 120 px body show 12 lines, so the offset stays within 0..13.
			if (detailBodyRect.contains(mouseX, mouseY)) {
				int maxScroll = Math.max(0, buildTechniqueDetailLines(selected, detailBodyRect.width() - 8).size() - visibleDetailLines(detailBodyRect));
				viewModel.setDetailScroll(Mth.clamp(viewModel.detailScroll() + direction, 0, maxScroll));
				return true;
			}
			if (definitionPanel.contains(mouseX, mouseY)) {
				// Definitions use VARIANT_ROW_HEIGHT here, as renderDefinitionList does, so wheel
				// limits match the rows that are drawn.
				int maxScroll = Math.max(0, definitions.size() - visibleRows(definitionPanel, VARIANT_ROW_HEIGHT));
				viewModel.setDefinitionListScroll(Mth.clamp(viewModel.definitionListScroll() + direction, 0, maxScroll));
				return true;
			}
			if (variantPanel.contains(mouseX, mouseY)) {
				int maxScroll = Math.max(0, variants.size() - visibleRows(variantPanel, VARIANT_ROW_HEIGHT));
				viewModel.setVariantListScroll(Mth.clamp(viewModel.variantListScroll() + direction, 0, maxScroll));
				return true;
			}
		} else if (viewModel.currentTab() == TechniqueLibraryViewModel.Tab.INTERACTIONS) {
			List<TechniqueVariantDefinition> filtered = viewModel.filteredVariants();
			TechniqueVariantDefinition anchor = viewModel.ensureInteractionAnchor(filtered);
			if (layout.listPanel().contains(mouseX, mouseY)) {
				int maxScroll = Math.max(0, filtered.size() - visibleRows(layout.listPanel(), ROW_HEIGHT));
				viewModel.setInteractionAnchorScroll(Mth.clamp(viewModel.interactionAnchorScroll() + direction, 0, maxScroll));
				return true;
			}
			if (layout.detailPanel().contains(mouseX, mouseY)) {
				int maxScroll = Math.max(0, viewModel.interactionOpponents(filtered, anchor).size() - visibleRows(layout.detailPanel(), INTERACTION_ROW_HEIGHT));
				viewModel.setInteractionListScroll(Mth.clamp(viewModel.interactionListScroll() + direction, 0, maxScroll));
				return true;
			}
		} else if (layout.listPanel().contains(mouseX, mouseY)) {
			return true;
		}

		return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	/**
	 * Order: dim background, frame, widgets, title, tab content. Widgets are drawn by hand between
	 * the frame and the tab content so that the frame fills lie underneath them.
	 */
	@Override
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
		this.renderBackground(guiGraphics, mouseX, mouseY, partialTicks);
		Layout layout = buildLayout();
		drawFrame(guiGraphics, layout);
		for (Renderable renderable : this.renderables) {
			renderable.render(guiGraphics, mouseX, mouseY, partialTicks);
		}
		guiGraphics.drawString(this.font, title.copy().withStyle(ChatFormatting.BOLD), layout.frame().x() + 12, layout.frame().y() + 8, 0xFFFFFF);

		switch (viewModel.currentTab()) {
			case TECHNIQUES -> renderTechniqueTab(guiGraphics, layout, mouseX, mouseY);
			case INTERACTIONS -> renderInteractionsTab(guiGraphics, layout, mouseX, mouseY);
			case STYLES -> renderStylesTab(guiGraphics, layout, mouseX, mouseY);
		}
	}

	private void drawFrame(GuiGraphics guiGraphics, Layout layout) {
		// Draws the full-screen dim gradient, then the frame body, a 40 px header band, a 1 px
		// accent line at y+41 and a 2 px strip along the bottom.
		guiGraphics.fillGradient(0, 0, width, height, 0xD1030508, 0xDA0A0F16);
		guiGraphics.fill(layout.frame().x(), layout.frame().y(), layout.frame().right(), layout.frame().bottom(), 0xE1141A22);
		guiGraphics.fill(layout.frame().x(), layout.frame().y(), layout.frame().right(), layout.frame().y() + 40, 0xE6282E3B);
		guiGraphics.fill(layout.frame().x(), layout.frame().y() + 41, layout.frame().right(), layout.frame().y() + 42, 0xB0977E50);
		guiGraphics.fill(layout.frame().x(), layout.frame().bottom() - 2, layout.frame().right(), layout.frame().bottom(), 0x66323D52);

		// Each panel gets a 1 px border by filling a rectangle 1 px larger on each side and then
		// painting the panel fill over it.
		guiGraphics.fill(layout.listPanel().x() - 1, layout.listPanel().y() - 1, layout.listPanel().right() + 1, layout.listPanel().bottom() + 1, 0x70343A48);
		guiGraphics.fill(layout.detailPanel().x() - 1, layout.detailPanel().y() - 1, layout.detailPanel().right() + 1, layout.detailPanel().bottom() + 1, 0x70343A48);
		guiGraphics.fill(layout.listPanel().x(), layout.listPanel().y(), layout.listPanel().right(), layout.listPanel().bottom(), 0xBD0D1219);
		guiGraphics.fill(layout.detailPanel().x(), layout.detailPanel().y(), layout.detailPanel().right(), layout.detailPanel().bottom(), 0xBD0D1219);
	}

	/**
	 * Runs the selection chain again on every frame and requests a preview unforced. The per-frame
	 * call is cheap because of the throttle.
	 */
	private void renderTechniqueTab(GuiGraphics guiGraphics, Layout layout, int mouseX, int mouseY) {
		List<TechniqueDefinition> definitions = viewModel.filteredDefinitions();
		TechniqueDefinition selectedDefinition = viewModel.ensureSelectedDefinition(definitions);
		List<TechniqueVariantDefinition> variants = viewModel.variantsForDefinition(selectedDefinition);
		TechniqueVariantDefinition selectedVariant = viewModel.ensureSelectedTechnique(variants);
		if (selectedVariant != null) {
			requestTechniquePreview(selectedVariant, false);
		}
		Rect definitionPanel = techniqueDefinitionPanel(layout);
		Rect variantPanel = techniqueVariantPanel(layout);
		drawSubpanel(guiGraphics, definitionPanel);
		drawSubpanel(guiGraphics, variantPanel);

		guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.technique.section.techniques"), definitionPanel.x(), definitionPanel.y() - 12, 0xFFFFFF);
		renderDefinitionList(guiGraphics, definitionPanel, definitions, selectedDefinition, mouseX, mouseY);

		guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.technique.section.variants"), variantPanel.x(), variantPanel.y() - 12, 0xFFFFFF);
		renderVariantList(guiGraphics, variantPanel, variants, selectedVariant, mouseX, mouseY);

		renderTechniqueDetails(guiGraphics, layout, selectedVariant);
	}

	/**
	 * Uses the same enlarged-fill border trick as drawFrame and adds a 1 px highlight along the
	 * top edge.
	 */
	private void drawSubpanel(GuiGraphics guiGraphics, Rect panel) {
		guiGraphics.fill(panel.x() - 1, panel.y() - 1, panel.right() + 1, panel.bottom() + 1, 0x884C5A73);
		guiGraphics.fill(panel.x(), panel.y(), panel.right(), panel.bottom(), 0x99202836);
		guiGraphics.fill(panel.x(), panel.y(), panel.right(), panel.y() + 1, 0x663B465A);
	}

	private void renderDefinitionList(
		GuiGraphics guiGraphics,
		Rect panel,
		List<TechniqueDefinition> definitions,
		@Nullable TechniqueDefinition selected,
		int mouseX,
		int mouseY
	) {
		// The offset is re-clamped on each frame. Example: 30 definitions in a 110 px panel show 5
		// rows, so the maximum is 25. If a search then leaves 3, the maximum drops to 0 and the
		// offset is reset to 0.
		int visibleRows = visibleRows(panel, VARIANT_ROW_HEIGHT);
		int maxScroll = Math.max(0, definitions.size() - visibleRows);
		viewModel.setDefinitionListScroll(Mth.clamp(viewModel.definitionListScroll(), 0, maxScroll));

		if (definitions.isEmpty()) {
			guiGraphics.drawWordWrap(this.font, Component.translatable("ui.kagurabachi_craft.technique.empty"), panel.x() + 8, panel.y() + 8, panel.width() - 16, 0xAAAAAA);
			return;
		}

		// The row index is the row plus the scroll offset, and the loop stops early when the list
		// ends inside the visible window.
		for (int row = 0; row < visibleRows; row++) {
			int index = row + viewModel.definitionListScroll();
			if (index >= definitions.size()) {
				break;
			}
			TechniqueDefinition definition = definitions.get(index);
			int rowY = panel.y() + row * VARIANT_ROW_HEIGHT;
			boolean hovered = mouseX >= panel.x() && mouseX < panel.right() && mouseY >= rowY && mouseY < rowY + VARIANT_ROW_HEIGHT;
			// Definitions are matched by technique id string, ignoring case, rather than by object
			// identity.
			boolean selectedRow = selected != null && definition.techniqueId().toString().equalsIgnoreCase(selected.techniqueId().toString());
			int bg = selectedRow ? 0x80405068 : hovered ? 0x50343B46 : 0x00000000;
			// The highlight stops 7 px before the right edge so it never covers the 4 px scrollbar
			// track at right-5.
			guiGraphics.fill(panel.x() + 1, rowY + 1, panel.right() - 7, rowY + VARIANT_ROW_HEIGHT - 2, bg);
			// The first variant's icon stands for the whole definition. A definition with no
			// variants is drawn without an icon.
			TechniqueVariantDefinition iconVariant = definition.variants().isEmpty() ? null : definition.variants().get(0);
			if (iconVariant != null) {
				guiGraphics.renderFakeItem(iconVariant.iconCopy(), panel.x() + 5, rowY + 3);
			}
			// Subtracting 46 px covers the 25 px left indent plus room for the scrollbar.
			String name = clipToWidth(Component.translatable(definition.sourceDisplayNameKey()).getString(), panel.width() - 46);
			String count = Component.translatable("ui.kagurabachi_craft.technique.count", definition.variants().size()).getString();
			guiGraphics.drawString(this.font, name, panel.x() + 25, rowY + 4, 0xFFFFFF);
			guiGraphics.drawString(this.font, clipToWidth(count, panel.width() - 46), panel.x() + 25, rowY + 13, 0x9FA8B5);
		}

		drawScrollbar(guiGraphics, panel, definitions.size(), visibleRows, viewModel.definitionListScroll(), 0xFF7C879B);
	}

	private void renderVariantList(
		GuiGraphics guiGraphics,
		Rect panel,
		List<TechniqueVariantDefinition> variants,
		@Nullable TechniqueVariantDefinition selected,
		int mouseX,
		int mouseY
	) {
		int visibleRows = visibleRows(panel, VARIANT_ROW_HEIGHT);
		int maxScroll = Math.max(0, variants.size() - visibleRows);
		viewModel.setVariantListScroll(Mth.clamp(viewModel.variantListScroll(), 0, maxScroll));

		if (variants.isEmpty()) {
			guiGraphics.drawWordWrap(this.font, Component.translatable("ui.kagurabachi_craft.technique.empty"), panel.x() + 8, panel.y() + 8, panel.width() - 16, 0xAAAAAA);
			return;
		}

		for (int row = 0; row < visibleRows; row++) {
			int index = row + viewModel.variantListScroll();
			if (index >= variants.size()) {
				break;
			}
			TechniqueVariantDefinition variant = variants.get(index);
			int rowY = panel.y() + row * VARIANT_ROW_HEIGHT;
			boolean hovered = mouseX >= panel.x() && mouseX < panel.right() && mouseY >= rowY && mouseY < rowY + VARIANT_ROW_HEIGHT;
			// Variants are matched by the view model's variantKey, the same key used to throttle
			// preview requests.
			boolean selectedRow = selected != null && TechniqueLibraryViewModel.variantKey(variant).equals(TechniqueLibraryViewModel.variantKey(selected));
			int bg = selectedRow ? 0x8050606A : hovered ? 0x50343B46 : 0x00000000;
			guiGraphics.fill(panel.x() + 1, rowY + 1, panel.right() - 7, rowY + VARIANT_ROW_HEIGHT - 2, bg);
			guiGraphics.renderFakeItem(variant.iconCopy(), panel.x() + 4, rowY + 2);
			String name = clipToWidth(Component.translatable(variant.displayNameKey()).getString(), panel.width() - 40);
			guiGraphics.drawString(this.font, name, panel.x() + 24, rowY + 4, 0xFFFFFF);
			guiGraphics.drawString(this.font, clipToWidth(variant.difficulty().renderStars(), panel.width() - 40), panel.x() + 24, rowY + 12, 0xD9B768);
		}

		drawScrollbar(guiGraphics, panel, variants.size(), visibleRows, viewModel.variantListScroll(), 0xFF7C879B);
	}

	/**
	 * Draws a header (icon, bold name, source label), then two chip blocks, then a scrolling body.
	 * The body rectangle comes from computeDetailBodyRect, the same rectangle used by wheel, click
	 * and drag handling, so the drawn text and its hit area agree.
	 */
	private void renderTechniqueDetails(GuiGraphics guiGraphics, Layout layout, @Nullable TechniqueVariantDefinition selected) {
		Rect panel = layout.detailPanel();
		if (selected == null) {
			guiGraphics.drawWordWrap(this.font, Component.translatable("ui.kagurabachi_craft.technique.empty"), panel.x() + 10, panel.y() + 10, panel.width() - 20, 0xAAAAAA);
			return;
		}

		guiGraphics.renderFakeItem(selected.iconCopy(), panel.x() + 10, panel.y() + 10);
		guiGraphics.drawString(this.font, Component.translatable(selected.displayNameKey()).copy().withStyle(ChatFormatting.BOLD), panel.x() + 30, panel.y() + 11, 0xFFFFFF);
		guiGraphics.drawString(this.font, Component.translatable(sourceLabelKey(selected.sourceType())), panel.x() + 30, panel.y() + 21, 0xA9B1BC);

		int chipsY = panel.y() + 34;
		chipsY = renderTechniqueTagChipBlock(guiGraphics, panel.x() + 10, chipsY, panel.width() - 18, Component.translatable("ui.kagurabachi_craft.technique.tags.title"), selected.techniqueTags());
		chipsY = renderEffectTagChipBlock(guiGraphics, panel.x() + 10, chipsY + 2, panel.width() - 18, Component.translatable("ui.kagurabachi_craft.technique.effect_tags.title"), selected.effectTags());

		Rect bodyRect = computeDetailBodyRect(layout, selected);
		// The wrap width is reduced by 8 px so text clears the scrollbar on the right of the body.
		List<FormattedCharSequence> lines = buildTechniqueDetailLines(selected, bodyRect.width() - 8);
		int visibleLines = visibleDetailLines(bodyRect);
		int maxScroll = Math.max(0, lines.size() - visibleLines);
		viewModel.setDetailScroll(Mth.clamp(viewModel.detailScroll(), 0, maxScroll));

		for (int i = 0; i < visibleLines; i++) {
			int lineIndex = i + viewModel.detailScroll();
			if (lineIndex >= lines.size()) {
				break;
			}
			guiGraphics.drawString(this.font, lines.get(lineIndex), bodyRect.x(), bodyRect.y() + i * DETAIL_LINE_HEIGHT, 0xFFFFFF);
		}

		// Lines past the window are not drawn. The thumb is drawn only when the lines overflow the
		// body.
		drawScrollbar(guiGraphics, bodyRect, lines.size(), visibleLines, viewModel.detailScroll(), 0xFF67C7E8);
	}

	/**
	 * The left panel lists the filtered variants to choose an anchor from. The right panel lists
	 * the opponents the view model returns for that anchor.
	 */
	private void renderInteractionsTab(GuiGraphics guiGraphics, Layout layout, int mouseX, int mouseY) {
		List<TechniqueVariantDefinition> filtered = viewModel.filteredVariants();
		TechniqueVariantDefinition anchor = viewModel.ensureInteractionAnchor(filtered);
		List<TechniqueVariantDefinition> opponents = viewModel.interactionOpponents(filtered, anchor);
		guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.technique.interactions.title"), layout.listPanel().x(), layout.listPanel().y() - 12, 0xFFFFFF);
		renderInteractionAnchorList(guiGraphics, layout.listPanel(), filtered, anchor, mouseX, mouseY);
		renderInteractionResults(guiGraphics, layout.detailPanel(), anchor, opponents, mouseX, mouseY);
	}

	/**
	 * Shows a fixed five-style list that does not scroll. If the view model's style is not in that
	 * list, SWORD is selected and written back so that later clicks and cards agree.
	 */
	private void renderStylesTab(GuiGraphics guiGraphics, Layout layout, int mouseX, int mouseY) {
		List<CombatStyleDetector.CombatStyle> styles = styleEntries();
		CombatStyleDetector.CombatStyle selectedStyle = viewModel.ensureSelectedStyle();
		if (!styles.contains(selectedStyle)) {
			selectedStyle = CombatStyleDetector.CombatStyle.SWORD;
			viewModel.selectStyle(selectedStyle);
		}
		guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.style.section.styles"), layout.listPanel().x(), layout.listPanel().y() - 12, 0xFFFFFF);

		int visibleRows = visibleRows(layout.listPanel(), STYLE_ROW_HEIGHT);
		// Rows past the panel height are simply not drawn, because this list has no scroll offset.
		for (int row = 0; row < visibleRows && row < styles.size(); row++) {
			CombatStyleDetector.CombatStyle style = styles.get(row);
			int rowY = layout.listPanel().y() + row * STYLE_ROW_HEIGHT;
			boolean hovered = mouseX >= layout.listPanel().x() && mouseX < layout.listPanel().right() && mouseY >= rowY && mouseY < rowY + STYLE_ROW_HEIGHT;
			boolean selectedRow = style == selectedStyle;
			// Unlike the technique lists, rows that are neither selected nor hovered still get a
			// faint fill.
			int bg = selectedRow ? 0x8050606A : hovered ? 0x50343B46 : 0x3013181F;
			guiGraphics.fill(layout.listPanel().x() + 1, rowY + 1, layout.listPanel().right() - 1, rowY + STYLE_ROW_HEIGHT - 2, bg);
			guiGraphics.renderFakeItem(styleIcon(style), layout.listPanel().x() + 5, rowY + 4);
			guiGraphics.drawString(this.font, Component.translatable(styleNameKey(style)), layout.listPanel().x() + 25, rowY + 5, 0xFFFFFF);
			guiGraphics.drawString(this.font, clipToWidth(Component.translatable(styleRoleKey(style)).getString(), layout.listPanel().width() - 36), layout.listPanel().x() + 25, rowY + 14, 0xA9B1BC);
		}

		renderStyleCard(guiGraphics, layout.detailPanel(), selectedStyle);
	}

	private void renderInteractionAnchorList(
		GuiGraphics guiGraphics,
		Rect panel,
		List<TechniqueVariantDefinition> filtered,
		@Nullable TechniqueVariantDefinition anchor,
		int mouseX,
		int mouseY
	) {
		// Same pattern as the definition list, but with ROW_HEIGHT rows and the interaction anchor
		// offset.
		int visibleRows = visibleRows(panel, ROW_HEIGHT);
		int maxScroll = Math.max(0, filtered.size() - visibleRows);
		viewModel.setInteractionAnchorScroll(Mth.clamp(viewModel.interactionAnchorScroll(), 0, maxScroll));

		if (filtered.isEmpty()) {
			guiGraphics.drawWordWrap(this.font, Component.translatable("ui.kagurabachi_craft.technique.empty"), panel.x() + 8, panel.y() + 10, panel.width() - 16, 0xAAAAAA);
			return;
		}

		for (int row = 0; row < visibleRows; row++) {
			int index = row + viewModel.interactionAnchorScroll();
			if (index >= filtered.size()) {
				break;
			}
			TechniqueVariantDefinition variant = filtered.get(index);
			int rowY = panel.y() + row * ROW_HEIGHT;
			boolean hovered = mouseX >= panel.x() && mouseX < panel.right() && mouseY >= rowY && mouseY < rowY + ROW_HEIGHT;
			boolean selectedRow = anchor != null && TechniqueLibraryViewModel.variantKey(variant).equals(TechniqueLibraryViewModel.variantKey(anchor));
			int bg = selectedRow ? 0x80405068 : hovered ? 0x50343B46 : 0x00000000;
			guiGraphics.fill(panel.x() + 1, rowY + 1, panel.right() - 7, rowY + ROW_HEIGHT - 2, bg);
			guiGraphics.renderFakeItem(variant.iconCopy(), panel.x() + 5, rowY + 4);
			String name = clipToWidth(Component.translatable(variant.displayNameKey()).getString(), panel.width() - 42);
			guiGraphics.drawString(this.font, name, panel.x() + 25, rowY + 5, 0xFFFFFF);
			// The second line shows the short source filter label, not the longer label used in
			// the detail header.
			guiGraphics.drawString(this.font, clipToWidth(shortSourceLabel(variant.sourceType()), panel.width() - 42), panel.x() + 25, rowY + 15, 0xA9B1BC);
		}

		drawScrollbar(guiGraphics, panel, filtered.size(), visibleRows, viewModel.interactionAnchorScroll(), 0xFF7C879B);
	}

	/**
	 * The results rectangle starts 32 px below the panel top to leave room for the wrapped header.
	 * handleInteractionsTabClick and updateDraggedScroll build the same rectangle by hand, so all
	 * three must change together.
	 */
	private void renderInteractionResults(
		GuiGraphics guiGraphics,
		Rect panel,
		@Nullable TechniqueVariantDefinition anchor,
		List<TechniqueVariantDefinition> opponents,
		int mouseX,
		int mouseY
	) {
		if (anchor == null) {
			guiGraphics.drawWordWrap(this.font, Component.translatable("ui.kagurabachi_craft.technique.empty"), panel.x() + 10, panel.y() + 10, panel.width() - 20, 0xAAAAAA);
			return;
		}

		Component header = Component.translatable("ui.kagurabachi_craft.technique.interactions.header", Component.translatable(anchor.displayNameKey()));
		guiGraphics.drawWordWrap(this.font, header, panel.x() + 10, panel.y() + 10, panel.width() - 20, 0xFFFFFF);

		Rect resultsRect = new Rect(panel.x() + 8, panel.y() + 32, panel.width() - 16, panel.height() - 40);
		int visibleRows = visibleRows(resultsRect, INTERACTION_ROW_HEIGHT);
		int maxScroll = Math.max(0, opponents.size() - visibleRows);
		viewModel.setInteractionListScroll(Mth.clamp(viewModel.interactionListScroll(), 0, maxScroll));

		if (opponents.isEmpty()) {
			guiGraphics.drawWordWrap(this.font, Component.translatable("ui.kagurabachi_craft.technique.empty"), resultsRect.x(), resultsRect.y() + 6, resultsRect.width() - 10, 0xAAAAAA);
			return;
		}

		for (int row = 0; row < visibleRows; row++) {
			int index = row + viewModel.interactionListScroll();
			if (index >= opponents.size()) {
				break;
			}
			TechniqueVariantDefinition opponent = opponents.get(index);
			// The outcome is resolved per visible row with the anchor as the first argument, so it
			// reads from the anchor's side.
			TechniqueInteractionOutcome outcome = TechniqueInteractionMatrix.resolve(anchor, opponent);
			int rowY = resultsRect.y() + row * INTERACTION_ROW_HEIGHT;
			boolean hovered = mouseX >= resultsRect.x() && mouseX < resultsRect.right() && mouseY >= rowY && mouseY < rowY + INTERACTION_ROW_HEIGHT;
			guiGraphics.fill(resultsRect.x() + 1, rowY + 1, resultsRect.right() - 7, rowY + INTERACTION_ROW_HEIGHT - 2, hovered ? 0x50343B46 : 0x3013181F);

			guiGraphics.renderFakeItem(opponent.iconCopy(), resultsRect.x() + 4, rowY + 6);
			guiGraphics.drawString(this.font, clipToWidth(Component.translatable(opponent.displayNameKey()).getString(), resultsRect.width() - 38), resultsRect.x() + 24, rowY + 5, 0xFFFFFF);

			// A leading "*" marks outcomes that come from an override rule
			String outcomeText = (outcome.overrideRule() ? "* " : "") + Component.translatable(outcome.rule().translationKey()).getString();
			// The outcome label takes its text colour from the rule itself.
			guiGraphics.drawString(this.font, outcomeText, resultsRect.x() + 24, rowY + 15, outcome.rule().color());
			// The summary starts at x+92 and is clipped to width-94, leaving the left part of the
			// line for the outcome label.
			guiGraphics.drawString(this.font, clipToWidth(Component.translatable(outcome.summaryTranslationKey()).getString(), resultsRect.width() - 94), resultsRect.x() + 92, rowY + 15, 0xB7BEC8);
		}

		drawScrollbar(guiGraphics, resultsRect, opponents.size(), visibleRows, viewModel.interactionListScroll(), 0xFFE9B75F);
	}

	/**
	 * Scrollbar grabs are tested before rows because row hit areas reach the panel's right edge
	 * and include the scrollbar track. Without this order, a click on a thumb would select a row.
	 */
	private boolean handleTechniqueTabClick(Layout layout, double mouseX, double mouseY) {
		List<TechniqueDefinition> definitions = viewModel.filteredDefinitions();
		TechniqueDefinition selectedDefinition = viewModel.ensureSelectedDefinition(definitions);
		List<TechniqueVariantDefinition> variants = viewModel.variantsForDefinition(selectedDefinition);
		TechniqueVariantDefinition selectedVariant = viewModel.ensureSelectedTechnique(variants);

		Rect definitionPanel = techniqueDefinitionPanel(layout);
		Rect variantPanel = techniqueVariantPanel(layout);

		if (handleScrollbarGrab(mouseX, mouseY, definitionPanel, definitions.size(), visibleRows(definitionPanel, VARIANT_ROW_HEIGHT), DragTarget.TECHNIQUE_DEFINITION_LIST)) {
			return true;
		}
		if (handleScrollbarGrab(mouseX, mouseY, variantPanel, variants.size(), visibleRows(variantPanel, VARIANT_ROW_HEIGHT), DragTarget.TECHNIQUE_VARIANT_LIST)) {
			return true;
		}
		Rect detailBody = computeDetailBodyRect(layout, selectedVariant);
		List<FormattedCharSequence> lines = buildTechniqueDetailLines(selectedVariant, detailBody.width() - 8);
		if (handleScrollbarGrab(mouseX, mouseY, detailBody, lines.size(), visibleDetailLines(detailBody), DragTarget.TECHNIQUE_DETAIL)) {
			return true;
		}

		int visibleDefinitionRows = visibleRows(definitionPanel, VARIANT_ROW_HEIGHT);
		for (int row = 0; row < visibleDefinitionRows; row++) {
			int index = row + viewModel.definitionListScroll();
			if (index >= definitions.size()) {
				break;
			}
			int rowY = definitionPanel.y() + row * VARIANT_ROW_HEIGHT;
			if (mouseX >= definitionPanel.x() && mouseX < definitionPanel.right() && mouseY >= rowY && mouseY < rowY + VARIANT_ROW_HEIGHT) {
				viewModel.selectDefinition(definitions.get(index));
				// After a new definition is picked, the variant list and its selection are
				// resolved again so the forced preview request goes to the variant that will now
				// be shown.
				List<TechniqueVariantDefinition> updatedVariants = viewModel.variantsForDefinition(viewModel.ensureSelectedDefinition(definitions));
				TechniqueVariantDefinition updatedSelected = viewModel.ensureSelectedTechnique(updatedVariants);
				if (updatedSelected != null) {
					requestTechniquePreview(updatedSelected, true);
				}
				return true;
			}
		}

		int visibleVariantRows = visibleRows(variantPanel, VARIANT_ROW_HEIGHT);
		for (int row = 0; row < visibleVariantRows; row++) {
			int index = row + viewModel.variantListScroll();
			if (index >= variants.size()) {
				break;
			}
			int rowY = variantPanel.y() + row * VARIANT_ROW_HEIGHT;
			if (mouseX >= variantPanel.x() && mouseX < variantPanel.right() && mouseY >= rowY && mouseY < rowY + VARIANT_ROW_HEIGHT) {
				TechniqueVariantDefinition variant = variants.get(index);
				viewModel.selectTechnique(variant);
				// A click forces the request, bypassing the 10-tick throttle, so a repeated click
				// on the same variant still asks the server again.
				requestTechniquePreview(variant, true);
				return true;
			}
		}

		// Returns false when nothing is hit, so the click is left unhandled.
		return false;
	}

	/**
	 * The row index is used directly as the list index because the style list never scrolls.
	 */
	private boolean handleStylesTabClick(Layout layout, double mouseX, double mouseY) {
		List<CombatStyleDetector.CombatStyle> styles = styleEntries();
		int visibleRows = visibleRows(layout.listPanel(), STYLE_ROW_HEIGHT);
		for (int row = 0; row < visibleRows && row < styles.size(); row++) {
			int rowY = layout.listPanel().y() + row * STYLE_ROW_HEIGHT;
			if (mouseX >= layout.listPanel().x() && mouseX < layout.listPanel().right() && mouseY >= rowY && mouseY < rowY + STYLE_ROW_HEIGHT) {
				viewModel.selectStyle(styles.get(row));
				return true;
			}
		}
		return false;
	}

	private boolean handleInteractionsTabClick(Layout layout, double mouseX, double mouseY) {
		List<TechniqueVariantDefinition> filtered = viewModel.filteredVariants();
		TechniqueVariantDefinition anchor = viewModel.ensureInteractionAnchor(filtered);
		List<TechniqueVariantDefinition> opponents = viewModel.interactionOpponents(filtered, anchor);

		if (handleScrollbarGrab(mouseX, mouseY, layout.listPanel(), filtered.size(), visibleRows(layout.listPanel(), ROW_HEIGHT), DragTarget.INTERACTION_ANCHOR)) {
			return true;
		}

		// Must match the results rectangle built in renderInteractionResults, or grabbing the
		// thumb would miss the drawn bar.
		Rect resultsRect = new Rect(layout.detailPanel().x() + 8, layout.detailPanel().y() + 32, layout.detailPanel().width() - 16, layout.detailPanel().height() - 40);
		if (handleScrollbarGrab(mouseX, mouseY, resultsRect, opponents.size(), visibleRows(resultsRect, INTERACTION_ROW_HEIGHT), DragTarget.INTERACTION_LIST)) {
			return true;
		}

		int visibleRows = visibleRows(layout.listPanel(), ROW_HEIGHT);
		for (int row = 0; row < visibleRows; row++) {
			int index = row + viewModel.interactionAnchorScroll();
			if (index >= filtered.size()) {
				break;
			}
			int rowY = layout.listPanel().y() + row * ROW_HEIGHT;
			if (mouseX >= layout.listPanel().x() && mouseX < layout.listPanel().right() && mouseY >= rowY && mouseY < rowY + ROW_HEIGHT) {
				viewModel.selectInteractionAnchor(filtered.get(index));
				return true;
			}
		}

		return false;
	}

	/**
	 * Only a list that overflows can be grabbed, which is the same condition drawScrollbar uses to
	 * draw one, so an invisible bar never catches clicks. A grab jumps the offset to the cursor at
	 * once, before any drag.
	 */
	private boolean handleScrollbarGrab(double mouseX, double mouseY, Rect panel, int totalItems, int visibleItems, DragTarget target) {
		if (totalItems <= visibleItems) {
			return false;
		}
		Rect scrollbar = scrollbarRect(panel);
		if (!scrollbar.contains(mouseX, mouseY)) {
			return false;
		}
		dragTarget = target;
		updateDraggedScroll(buildLayout(), mouseY);
		return true;
	}

	/**
	 * Totals and visible counts are recomputed from current view-model state on every move, with
	 * each branch mirroring its render path, so a list that changes mid-drag is still mapped
	 * correctly.
	 */
	private void updateDraggedScroll(Layout layout, double mouseY) {
		if (dragTarget == DragTarget.NONE) {
			return;
		}

		if (dragTarget == DragTarget.TECHNIQUE_DEFINITION_LIST) {
			Rect definitionPanel = techniqueDefinitionPanel(layout);
			int total = viewModel.filteredDefinitions().size();
			int visible = visibleRows(definitionPanel, VARIANT_ROW_HEIGHT);
			viewModel.setDefinitionListScroll(scrollFromMouseY(mouseY, definitionPanel, total, visible));
			return;
		}

		if (dragTarget == DragTarget.TECHNIQUE_VARIANT_LIST) {
			List<TechniqueDefinition> definitions = viewModel.filteredDefinitions();
			TechniqueDefinition selectedDefinition = viewModel.ensureSelectedDefinition(definitions);
			List<TechniqueVariantDefinition> variants = viewModel.variantsForDefinition(selectedDefinition);
			Rect variantPanel = techniqueVariantPanel(layout);
			int visible = visibleRows(variantPanel, VARIANT_ROW_HEIGHT);
			viewModel.setVariantListScroll(scrollFromMouseY(mouseY, variantPanel, variants.size(), visible));
			return;
		}

		if (dragTarget == DragTarget.TECHNIQUE_DETAIL) {
			List<TechniqueDefinition> definitions = viewModel.filteredDefinitions();
			TechniqueDefinition selectedDefinition = viewModel.ensureSelectedDefinition(definitions);
			List<TechniqueVariantDefinition> variants = viewModel.variantsForDefinition(selectedDefinition);
			TechniqueVariantDefinition selected = viewModel.ensureSelectedTechnique(variants);
			Rect detailBody = computeDetailBodyRect(layout, selected);
			List<FormattedCharSequence> lines = buildTechniqueDetailLines(selected, detailBody.width() - 8);
			int visible = visibleDetailLines(detailBody);
			viewModel.setDetailScroll(scrollFromMouseY(mouseY, detailBody, lines.size(), visible));
			return;
		}

		if (dragTarget == DragTarget.INTERACTION_ANCHOR) {
			int total = viewModel.filteredVariants().size();
			int visible = visibleRows(layout.listPanel(), ROW_HEIGHT);
			viewModel.setInteractionAnchorScroll(scrollFromMouseY(mouseY, layout.listPanel(), total, visible));
			return;
		}

		if (dragTarget == DragTarget.INTERACTION_LIST) {
			List<TechniqueVariantDefinition> filtered = viewModel.filteredVariants();
			TechniqueVariantDefinition anchor = viewModel.ensureInteractionAnchor(filtered);
			int total = viewModel.interactionOpponents(filtered, anchor).size();
			Rect resultsRect = new Rect(layout.detailPanel().x() + 8, layout.detailPanel().y() + 32, layout.detailPanel().width() - 16, layout.detailPanel().height() - 40);
			int visible = visibleRows(resultsRect, INTERACTION_ROW_HEIGHT);
			viewModel.setInteractionListScroll(scrollFromMouseY(mouseY, resultsRect, total, visible));
		}
	}

	// Maps the mouse position on the scrollbar track to a scroll offset, centring the thumb on the cursor
	private int scrollFromMouseY(double mouseY, Rect panel, int totalItems, int visibleItems) {
		// Example: a bar 106 px high with 20 items and 5 visible has a 27 px thumb and 79 px of
		// travel, and the maximum offset is 15. The cursor at bar.y+53 gives 53-13.5=39.5, and
		// 39.5/79*15=7.5, which rounds to offset 8.
		int maxScroll = Math.max(0, totalItems - visibleItems);
		if (maxScroll <= 0) {
			return 0;
		}
		Rect scrollbar = scrollbarRect(panel);
		int thumbHeight = thumbHeight(scrollbar.height(), totalItems, visibleItems);
		int travel = Math.max(1, scrollbar.height() - thumbHeight);
		double relative = Mth.clamp(mouseY - scrollbar.y() - thumbHeight / 2.0D, 0.0D, travel);
		return Mth.clamp((int) Math.round((relative / travel) * maxScroll), 0, maxScroll);
	}

	/**
	 * The thumb position is scaled from offset to pixels. Example: offset 15 of a maximum 15 with
	 * 79 px of travel puts the thumb at bar.y+79, flush with the bottom.
	 */
	private void drawScrollbar(GuiGraphics guiGraphics, Rect panel, int totalItems, int visibleItems, int currentScroll, int color) {
		if (totalItems <= visibleItems) {
			return;
		}
		Rect scrollbar = scrollbarRect(panel);
		guiGraphics.fill(scrollbar.x(), scrollbar.y(), scrollbar.right(), scrollbar.bottom(), 0x40283038);
		int thumbHeight = thumbHeight(scrollbar.height(), totalItems, visibleItems);
		// The floor of 1 keeps the division below defined, although the early return already
		// guarantees that totalItems exceeds visibleItems.
		int maxScroll = Math.max(1, totalItems - visibleItems);
		int travel = Math.max(1, scrollbar.height() - thumbHeight);
		int thumbY = scrollbar.y() + (int) Math.round((double) currentScroll / maxScroll * travel);
		guiGraphics.fill(scrollbar.x(), thumbY, scrollbar.right(), thumbY + thumbHeight, color);
	}

	/**
	 * The thumb height is the visible fraction of the bar, rounded, and kept between 14 px and the
	 * full bar. Example: 5 of 20 items in a 106 px bar gives round(26.5)=27. An empty list gets
	 * the full bar.
	 */
	private int thumbHeight(int scrollbarHeight, int totalItems, int visibleItems) {
		if (totalItems <= 0) {
			return scrollbarHeight;
		}
		return Mth.clamp((int) Math.round(scrollbarHeight * ((double) visibleItems / totalItems)), 14, scrollbarHeight);
	}

	private Rect scrollbarRect(Rect panel) {
		// A 4 px wide track ending 1 px inside the panel's right edge, inset 2 px at the top and
		// bottom.
		return new Rect(panel.right() - 5, panel.y() + 2, 4, panel.height() - 4);
	}

	/**
	 * Integer division drops a partial last row, and the floor of 1 keeps every list showing at
	 * least one row. Example: 110/22=5.
	 */
	private int visibleRows(Rect panel, int rowHeight) {
		return Math.max(1, panel.height() / rowHeight);
	}

	/**
	 * The upper half of the list panel, after an 8 px gap, with a 40 px minimum. Example: a 300 px
	 * list panel gives (300-8)/2=146.
	 */
	private Rect techniqueDefinitionPanel(Layout layout) {
		int splitGap = 8;
		int splitHeight = Math.max(40, (layout.listPanel().height() - splitGap) / 2);
		return new Rect(layout.listPanel().x(), layout.listPanel().y(), layout.listPanel().width(), splitHeight);
	}

	/**
	 * Starts 8 px below the definition panel and runs to the list panel's bottom. In the 300 px
	 * example, y is top+154 and the height is 146.
	 */
	private Rect techniqueVariantPanel(Layout layout) {
		Rect definitionPanel = techniqueDefinitionPanel(layout);
		int splitGap = 8;
		int y = definitionPanel.bottom() + splitGap;
		return new Rect(layout.listPanel().x(), y, layout.listPanel().width(), Math.max(40, layout.listPanel().bottom() - y));
	}

	/**
	 * Estimates where the chip blocks end instead of measuring the drawn chips, so scroll and
	 * click code can get the body without drawing. Example: a 400 px panel fits (382-8)/64=5 chips
	 * per row, so 3 tags end at top+58, 7 effects end at 60+36=top+96, and the body starts at
	 * top+100.
	 */
	private Rect computeDetailBodyRect(Layout layout, @Nullable TechniqueVariantDefinition selected) {
		if (selected == null) {
			return new Rect(layout.detailPanel().x() + 10, layout.detailPanel().y() + 38, layout.detailPanel().width() - 18, layout.detailPanel().height() - 48);
		}
		int chipsY = layout.detailPanel().y() + 34;
		chipsY = estimateTagChipBlockBottom(chipsY, layout.detailPanel().width() - 18, selected.techniqueTags().size());
		chipsY = estimateTagChipBlockBottom(chipsY + 2, layout.detailPanel().width() - 18, selected.effectTags().size());
		int bodyY = chipsY + 4;
		return new Rect(
			layout.detailPanel().x() + 10,
			bodyY,
			layout.detailPanel().width() - 18,
			Math.max(32, layout.detailPanel().bottom() - bodyY - 10)
		);
	}

	/**
	 * Profile numbers come from StyleCombatProfiles. Each drawWrappedLine returns the y below its
	 * text, so blocks stack correctly however many lines each one wraps to.
	 */
	private void renderStyleCard(
		GuiGraphics guiGraphics,
		Rect panel,
		CombatStyleDetector.CombatStyle style
	) {
		StyleCombatProfile profile = StyleCombatProfiles.forStyle(style);
		guiGraphics.renderFakeItem(styleIcon(style), panel.x() + 10, panel.y() + 10);
		guiGraphics.drawString(this.font, Component.translatable(styleNameKey(style)).copy().withStyle(ChatFormatting.BOLD), panel.x() + 30, panel.y() + 11, 0xFFFFFF);
		guiGraphics.drawString(this.font, Component.translatable(styleRoleKey(style)), panel.x() + 30, panel.y() + 21, 0xA9B1BC);

		int x = panel.x() + 10;
		int y = panel.y() + 36;
		int wrapWidth = panel.width() - 20;
		y = drawWrappedLine(guiGraphics, Component.translatable("ui.kagurabachi_craft.style.card.strength", Component.translatable(styleStrengthKey(style))), x, y, wrapWidth, 0xD9E8FF);
		y = drawWrappedLine(guiGraphics, Component.translatable("ui.kagurabachi_craft.style.card.weakness", Component.translatable(styleWeaknessKey(style))), x, y + 2, wrapWidth, 0xEBC2AE);
		// The light and heavy lines repeat the same HP, stability and guard scales and differ only
		// in arc, reach and the maximum number of targets.
		y = drawWrappedLine(guiGraphics,
			Component.translatable(
				"ui.kagurabachi_craft.style.card.light",
				scalePercent(profile.hpScale()),
				scalePercent(profile.stabilityScale()),
				scalePercent(profile.guardPressureScale()),
				format(profile.lightArc()),
				format(profile.lightReachScale()),
				profile.maxLightTargets()
			),
			x, y + 6, wrapWidth, 0x8FE4FF);
		y = drawWrappedLine(guiGraphics,
			Component.translatable(
				"ui.kagurabachi_craft.style.card.heavy",
				scalePercent(profile.hpScale()),
				scalePercent(profile.stabilityScale()),
				scalePercent(profile.guardPressureScale()),
				format(profile.heavyArc()),
				format(profile.heavyReachScale()),
				profile.maxHeavyTargets()
			),
			x, y + 2, wrapWidth, 0xB3D8FF);
		y = drawWrappedLine(guiGraphics,
			Component.translatable(
				"ui.kagurabachi_craft.style.card.defense",
				scalePercent(profile.blockReductionScale()),
				profile.parryWindowBonusTicks() >= 0 ? "+" + profile.parryWindowBonusTicks() : Integer.toString(profile.parryWindowBonusTicks())
			),
			x, y + 2, wrapWidth, 0xCBE8BC);
		y = drawWrappedLine(guiGraphics,
			Component.translatable(
				"ui.kagurabachi_craft.style.card.action_set",
				Component.translatable(styleLightActionKey(style)),
				Component.translatable(styleHeavyActionKey(style)),
				Component.translatable(styleDashActionKey(style))
			),
			x, y + 2, wrapWidth, 0xE0D7FF);
		y = drawWrappedLine(guiGraphics, Component.translatable("ui.kagurabachi_craft.style.card.matchup_good", Component.translatable(styleGoodVsKey(style))), x, y + 6, wrapWidth, 0xB8E1A5);
		drawWrappedLine(guiGraphics, Component.translatable("ui.kagurabachi_craft.style.card.matchup_bad", Component.translatable(styleBadVsKey(style))), x, y + 2, wrapWidth, 0xE8B8A5);
	}

	/**
	 * Same floor-of-1 rule as visibleRows, using 10 px text lines.
	 */
	private int visibleDetailLines(Rect detailBodyRect) {
		return Math.max(1, detailBodyRect.height() / DETAIL_LINE_HEIGHT);
	}

	// Approximates the chip block height assuming chips of roughly 64px each
	private int estimateTagChipBlockBottom(int startY, int maxWidth, int itemCount) {
		// An empty block is 24 px (a 12 px title plus a 12 px "none" line), matching what the
		// render methods return for no tags. A full block is title plus 12 px per row, which also
		// matches them as long as the row estimate holds.
		if (itemCount <= 0) {
			return startY + 24;
		}
		int perRow = Math.max(1, (maxWidth - 8) / 64);
		int rows = (itemCount + perRow - 1) / perRow;
		return startY + 12 + rows * 12;
	}

	/**
	 * Lays chips left to right and wraps to a new 12 px row when the next chip would pass
	 * lineLimit. It returns the y just below the last row, so the caller can stack the next block
	 * under it.
	 */
	private int renderTechniqueTagChipBlock(
		GuiGraphics guiGraphics,
		int x,
		int y,
		int maxWidth,
		Component title,
		Set<TechniqueTag> tags
	) {
		guiGraphics.drawString(this.font, title, x, y, 0xD2DBE6);
		int drawY = y + 12;
		int drawX = x;
		int lineLimit = x + maxWidth - 8;
		// Null and empty sets both draw the "none" line and return y+24.
		if (tags == null || tags.isEmpty()) {
			guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.technique.tag.none"), x, drawY, 0x8F99A7);
			return drawY + 12;
		}

		int idx = 0;
		for (TechniqueTag tag : tags) {
			String label = Component.translatable(tag.translationKey()).getString();
			// A chip is its label width plus 12 px, capped at the full line width, so one very
			// long label takes a whole row and is clipped instead of overflowing.
			int chipWidth = Math.min(lineLimit - x, this.font.width(label) + 12);
			if (drawX + chipWidth > lineLimit) {
				drawX = x;
				drawY += 12;
			}
			int bg = tagChipColor(tag, idx++);
			drawChip(guiGraphics, drawX, drawY, chipWidth, 10, bg);
			// The label is clipped to the chip width minus 8 px, leaving 4 px of padding on each
			// side.
			guiGraphics.drawString(this.font, clipToWidth(label, chipWidth - 8), drawX + 4, drawY + 1, 0xF4F7FA);
			drawX += chipWidth + 4;
		}
		return drawY + 12;
	}

	/**
	 * Same flow layout as renderTechniqueTagChipBlock, but for effect tags, with its own colours
	 * and "none" key.
	 */
	private int renderEffectTagChipBlock(
		GuiGraphics guiGraphics,
		int x,
		int y,
		int maxWidth,
		Component title,
		Set<TechniqueEffectTag> tags
	) {
		guiGraphics.drawString(this.font, title, x, y, 0xD2DBE6);
		int drawY = y + 12;
		int drawX = x;
		int lineLimit = x + maxWidth - 8;
		if (tags == null || tags.isEmpty()) {
			guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.technique.effect.none"), x, drawY, 0x8F99A7);
			return drawY + 12;
		}

		int idx = 0;
		for (TechniqueEffectTag tag : tags) {
			String label = Component.translatable(tag.translationKey()).getString();
			int chipWidth = Math.min(lineLimit - x, this.font.width(label) + 12);
			if (drawX + chipWidth > lineLimit) {
				drawX = x;
				drawY += 12;
			}
			int bg = effectChipColor(tag, idx++);
			drawChip(guiGraphics, drawX, drawY, chipWidth, 10, bg);
			guiGraphics.drawString(this.font, clipToWidth(label, chipWidth - 8), drawX + 4, drawY + 1, 0xF4F7FA);
			drawX += chipWidth + 4;
		}
		return drawY + 12;
	}

	/**
	 * Draws a 1 px border by filling the full rectangle and then painting the inset 1 px inside
	 * it.
	 */
	private void drawChip(GuiGraphics guiGraphics, int x, int y, int width, int height, int color) {
		int border = 0xAA111722;
		guiGraphics.fill(x, y, x + width, y + height, border);
		guiGraphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, color);
	}

	private int tagChipColor(TechniqueTag tag, int index) {
		// Each base is an ARGB value with alpha 0xD0, and the switch has no default, so a new
		// TechniqueTag constant needs a case here to compile.
		int base = switch (tag) {
			case BURST -> 0xD0782F39;
			case CONTROL -> 0xD02F5B78;
			case MOBILITY -> 0xD02E6A67;
			case SETUP -> 0xD04D3D73;
			case ANTI_CC -> 0xD03F6B47;
			case UTILITY -> 0xD0474F62;
			case FINISHER -> 0xD0874A2D;
			case PRESSURE -> 0xD06D5632;
		};
		// Slight per-chip tint so neighbouring chips of the same tag stay distinguishable
		int[] accents = new int[]{0x000000, 0x060A0C, 0x040A08};
		// The index counts chips within one block, so the accent cycles every three chips.
		// floorMod keeps it non-negative.
		return base + accents[Math.floorMod(index, accents.length)];
	}

	private int effectChipColor(TechniqueEffectTag tag, int index) {
		// Effect chips use alpha 0xCF and their own accents, and the switch likewise has to cover
		// every TechniqueEffectTag.
		int base = switch (tag) {
			case STUN -> 0xCF66429A;
			case ROOT -> 0xCF3F7A62;
			case IGNORE_STABILITY -> 0xCF964A3E;
			case TRUE_WOUND -> 0xCF983439;
			case STABILITY_BREAK -> 0xCF3E5C99;
			case GUARD_BREAK -> 0xCF8B6A35;
			case CARRY -> 0xCF2E6E86;
			case BREACH -> 0xCF8E4F2E;
			case BEAM -> 0xCF3D6599;
			case AOE -> 0xCF5A5A86;
			case DISPEL -> 0xCF488A53;
			case DEBUFF -> 0xCF7A4A84;
		};
		int[] accents = new int[]{0x000000, 0x060A0A, 0x030706};
		return base + accents[Math.floorMod(index, accents.length)];
	}

	/**
	 * Always lists the description, input key, cost and cooldown, and difficulty. When expanded it
	 * adds role, counters, risk, combat profile, the direct-through-stability flag and the server
	 * preview. The line count changes with expansion and preview arrival, which is why every
	 * caller recomputes its scroll limits from this list.
	 */
	private List<FormattedCharSequence> buildTechniqueDetailLines(@Nullable TechniqueVariantDefinition variant, int wrapWidth) {
		if (variant == null) {
			return List.of();
		}

		List<FormattedCharSequence> lines = new ArrayList<>();
		appendWrappedLines(lines, Component.translatable(variant.descriptionKey()).withStyle(ChatFormatting.GRAY), wrapWidth);
		appendBlankLine(lines);
		// The keybind is turned into display text by SorceryGuiKeybindHelper.
		appendWrappedLines(lines, Component.translatable("ui.kagurabachi_craft.technique.input", SorceryGuiKeybindHelper.getKeybindDisplayString(variant.keybind())), wrapWidth);
		appendWrappedLines(lines, Component.translatable("ui.kagurabachi_craft.technique.resource", variant.cost(), variant.cooldown()).withStyle(ChatFormatting.AQUA), wrapWidth);
		appendWrappedLines(lines, Component.translatable("ui.kagurabachi_craft.technique.difficulty", variant.difficulty().renderStars()).withStyle(ChatFormatting.GOLD), wrapWidth);
		if (!viewModel.detailsExpanded()) {
			return lines;
		}

		appendBlankLine(lines);
		appendWrappedLines(lines, Component.translatable("ui.kagurabachi_craft.technique.role", buildRoleLabel(variant)).withStyle(ChatFormatting.WHITE), wrapWidth);
		appendWrappedLines(lines, Component.translatable("ui.kagurabachi_craft.technique.counter", buildCounterHints(variant)).withStyle(ChatFormatting.GRAY), wrapWidth);
		appendWrappedLines(lines, Component.translatable("ui.kagurabachi_craft.technique.risk", buildRiskLabel(variant)).withStyle(ChatFormatting.GOLD), wrapWidth);

		appendBlankLine(lines);
		appendWrappedLines(lines, Component.translatable("ui.kagurabachi_craft.technique.section.details").withStyle(ChatFormatting.BOLD, ChatFormatting.WHITE), wrapWidth);
		TechniqueCombatProfile profile = variant.combatProfile();
		appendWrappedLines(lines, Component.translatable("ui.kagurabachi_craft.technique.profile",
			format(profile.baseHpDamage()),
			format(profile.baseStabilityDamage()),
			format(profile.guardPressure()),
			format(profile.control()),
			format(profile.displacement()),
			format(profile.breachPower())
		), wrapWidth);
		// The boolean is shown as the translated yes or no text, not as true or false.
		appendWrappedLines(lines, Component.translatable("ui.kagurabachi_craft.technique.direct", profile.directThroughStability() ? Component.translatable("ui.kagurabachi_craft.technique.yes").getString() : Component.translatable("ui.kagurabachi_craft.technique.no").getString()).withStyle(ChatFormatting.GOLD), wrapWidth);

		appendBlankLine(lines);
		appendWrappedLines(lines, Component.translatable("ui.kagurabachi_craft.technique.section.preview").withStyle(ChatFormatting.BOLD, ChatFormatting.WHITE), wrapWidth);
		// Looked up by technique id string and variant id, the same pair sent in the request
		// packet. It is null until the server answers.
		TechniquePreviewSnapshot preview = ClientTechniquePreviewState.get(variant.techniqueId().toString(), variant.variantId());
		if (preview == null) {
			appendWrappedLines(lines, Component.translatable("ui.kagurabachi_craft.technique.preview_waiting").withStyle(ChatFormatting.GRAY), wrapWidth);
		} else {
			appendWrappedLines(lines, Component.translatable("ui.kagurabachi_craft.technique.preview.base_current",
				format(preview.baseHpDamage()),
				format(preview.currentHpDamage()),
				format(preview.baseStabilityDamage()),
				format(preview.currentStabilityDamage())
			).withStyle(ChatFormatting.AQUA), wrapWidth);
			// The line against a target is added only when the snapshot reports a lock target.
			if (preview.hasLockTarget()) {
				appendWrappedLines(lines, Component.translatable("ui.kagurabachi_craft.technique.preview.vs_target",
					preview.lockTargetName(),
					format(preview.targetHpDamage()),
					format(preview.targetStabilityDamage())
				).withStyle(ChatFormatting.GOLD), wrapWidth);
			}
		}
		return lines;
	}

	/**
	 * The first matching test wins, so order matters. FINISHER beats everything, and tag pairs are
	 * tested before single tags. Example: {BURST, MOBILITY} gives mobility_burst, not burst. Tags
	 * that match nothing, such as only PRESSURE, fall back to utility.
	 */
	private String buildRoleLabel(TechniqueVariantDefinition variant) {
		if (variant.techniqueTags().contains(TechniqueTag.FINISHER)) {
			return Component.translatable("ui.kagurabachi_craft.technique.role.finisher").getString();
		}
		if (variant.techniqueTags().contains(TechniqueTag.CONTROL) && variant.techniqueTags().contains(TechniqueTag.SETUP)) {
			return Component.translatable("ui.kagurabachi_craft.technique.role.control_setup").getString();
		}
		if (variant.techniqueTags().contains(TechniqueTag.MOBILITY) && variant.techniqueTags().contains(TechniqueTag.BURST)) {
			return Component.translatable("ui.kagurabachi_craft.technique.role.mobility_burst").getString();
		}
		if (variant.techniqueTags().contains(TechniqueTag.UTILITY) && variant.techniqueTags().contains(TechniqueTag.ANTI_CC)) {
			return Component.translatable("ui.kagurabachi_craft.technique.role.anti_cc").getString();
		}
		if (variant.techniqueTags().contains(TechniqueTag.BURST)) {
			return Component.translatable("ui.kagurabachi_craft.technique.role.burst").getString();
		}
		if (variant.techniqueTags().contains(TechniqueTag.CONTROL)) {
			return Component.translatable("ui.kagurabachi_craft.technique.role.control").getString();
		}
		if (variant.techniqueTags().contains(TechniqueTag.MOBILITY)) {
			return Component.translatable("ui.kagurabachi_craft.technique.role.mobility").getString();
		}
		return Component.translatable("ui.kagurabachi_craft.technique.role.utility").getString();
	}

	/**
	 * High for THREE_STARS difficulty or FINISHER. Medium for SETUP, CONTROL or PRESSURE. Low
	 * otherwise.
	 */
	private String buildRiskLabel(TechniqueVariantDefinition variant) {
		if (variant.difficulty() == TechniqueDifficulty.THREE_STARS || variant.techniqueTags().contains(TechniqueTag.FINISHER)) {
			return Component.translatable("ui.kagurabachi_craft.technique.risk.high").getString();
		}
		if (variant.techniqueTags().contains(TechniqueTag.SETUP) || variant.techniqueTags().contains(TechniqueTag.CONTROL) || variant.techniqueTags().contains(TechniqueTag.PRESSURE)) {
			return Component.translatable("ui.kagurabachi_craft.technique.risk.medium").getString();
		}
		return Component.translatable("ui.kagurabachi_craft.technique.risk.low").getString();
	}

	/**
	 * The wrap width is floored at 40 px so very narrow panels still split text.
	 */
	private void appendWrappedLines(List<FormattedCharSequence> lines, Component component, int wrapWidth) {
		lines.addAll(this.font.split(component, Math.max(40, wrapWidth)));
	}

	/**
	 * A single space, rather than an empty sequence, so the gap takes a full line and counts
	 * toward scrolling.
	 */
	private void appendBlankLine(List<FormattedCharSequence> lines) {
		lines.add(FormattedCharSequence.forward(" ", Style.EMPTY));
	}

	/**
	 * Needs a player and a level, so nothing is sent from the title screen or during loading.
	 */
	private void requestTechniquePreview(TechniqueVariantDefinition variant, boolean force) {
		if (minecraft == null || minecraft.player == null || minecraft.level == null || variant == null) {
			return;
		}

		String key = TechniqueLibraryViewModel.variantKey(variant);
		long now = minecraft.level.getGameTime();
		// Throttle repeated requests for the same variant unless forced
		if (!force && key.equals(lastPreviewRequestKey) && now - lastPreviewRequestTick < 10L) {
			return;
		}

		// The key and tick are stored only when a packet is really sent. Example: an unforced
		// request at tick 105 after one at tick 100 for the same variant is skipped, while one at
		// tick 110 goes out because 110-100 is not below 10.
		lastPreviewRequestKey = key;
		lastPreviewRequestTick = now;
		PacketDistributor.sendToServer(new RequestTechniquePreviewPacket(variant.techniqueId().toString(), variant.variantId()));
	}

	/**
	 * A null tag filter means all tags.
	 */
	private String tagFilterTranslationKey() {
		TechniqueTag tag = viewModel.techniqueTagFilter();
		return tag == null ? "ui.kagurabachi_craft.technique.filter.tag.all" : tag.translationKey();
	}

	private String detailsToggleTranslationKey() {
		return viewModel.detailsExpanded() ? "ui.kagurabachi_craft.technique.details.hide" : "ui.kagurabachi_craft.technique.details.show";
	}

	/**
	 * Any source type other than SIGNATURE is labelled as sorcery.
	 */
	private String sourceLabelKey(TechniqueSourceType type) {
		return type == TechniqueSourceType.SIGNATURE ? "ui.kagurabachi_craft.technique.source.signature" : "ui.kagurabachi_craft.technique.source.sorcery";
	}

	private String shortSourceLabel(TechniqueSourceType type) {
		return type == TechniqueSourceType.SIGNATURE
			? Component.translatable("ui.kagurabachi_craft.technique.filter.source.signature").getString()
			: Component.translatable("ui.kagurabachi_craft.technique.filter.source.sorcery").getString();
	}

	/**
	 * Threat is scored from the variant's side first (HARD_DISADVANTAGE 3, DISADVANTAGE 2), and
	 * the reverse matchup (COUNTER 3, ADVANTAGE 2) is checked only when that scores 0. Only scores
	 * of 2 or more are kept, sorted by threat and then by name, and at most two are joined with
	 * commas. This runs over the whole catalog each time the detail lines are built.
	 */
	private String buildCounterHints(TechniqueVariantDefinition variant) {
		// Rank other variants by how strongly they beat this one, checking both matchup directions
		List<CounterCandidate> counters = TechniqueCatalog.variants().stream()
			.filter(other -> !TechniqueLibraryViewModel.variantKey(other).equals(TechniqueLibraryViewModel.variantKey(variant)))
			.map(other -> {
				// A variant is never scored against itself, because the filter above drops its own
				// key.
				TechniqueInteractionRule matchup = TechniqueInteractionMatrix.resolve(variant, other).rule();
				int threat = switch (matchup) {
					case HARD_DISADVANTAGE -> 3;
					case DISADVANTAGE -> 2;
					default -> 0;
				};
				if (threat == 0) {
					TechniqueInteractionRule reverse = TechniqueInteractionMatrix.resolve(other, variant).rule();
					threat = switch (reverse) {
						case COUNTER -> 3;
						case ADVANTAGE -> 2;
						default -> 0;
					};
				}
				return new CounterCandidate(other, threat);
			})
			.filter(candidate -> candidate.threat() >= 2)
			.sorted((first, second) -> {
				int byThreat = Integer.compare(second.threat(), first.threat());
				if (byThreat != 0) {
					return byThreat;
				}
				// Names are lowercased with Locale.ROOT so that ties sort the same way whatever
				// the system locale.
				String left = Component.translatable(first.variant().displayNameKey()).getString().toLowerCase(Locale.ROOT);
				String right = Component.translatable(second.variant().displayNameKey()).getString().toLowerCase(Locale.ROOT);
				return left.compareTo(right);
			})
			.limit(2)
			.toList();

		if (counters.isEmpty()) {
			return Component.translatable("ui.kagurabachi_craft.technique.counter.none").getString();
		}
		return counters.stream()
			.map(candidate -> Component.translatable(candidate.variant().displayNameKey()).getString())
			.collect(Collectors.joining(", "));
	}

	/**
	 * Pairs a candidate variant with its threat score for sorting.
	 */
	private record CounterCandidate(TechniqueVariantDefinition variant, int threat) {
	}

	private String clipToWidth(String text, int maxWidth) {
		return ClientTextRenderUtil.clipToWidth(this.font, text, maxWidth);
	}

	/**
	 * One decimal place with Locale.ROOT, so the decimal mark is always a point. Example: 2.25F
	 * prints as "2.3".
	 */
	private String format(float value) {
		return String.format(Locale.ROOT, "%.1f", value);
	}

	/**
	 * Returns the y below the wrapped text plus a 2 px gap, measuring the same width that was
	 * drawn.
	 */
	private int drawWrappedLine(GuiGraphics guiGraphics, Component line, int x, int y, int width, int color) {
		guiGraphics.drawWordWrap(this.font, line, x, y, width, color);
		return y + this.font.wordWrapHeight(line.getString(), width) + 2;
	}

	/**
	 * Example: 1.25F becomes "125%". The doubled percent sign prints a literal %.
	 */
	private String scalePercent(float scale) {
		return String.format(Locale.ROOT, "%.0f%%", scale * 100.0F);
	}

	/**
	 * Rendering and click handling both index this one list, so row N always maps to the same
	 * style in both.
	 */
	private List<CombatStyleDetector.CombatStyle> styleEntries() {
		return List.of(
			CombatStyleDetector.CombatStyle.SWORD,
			CombatStyleDetector.CombatStyle.HAND,
			CombatStyleDetector.CombatStyle.DUAL_KATANA,
			CombatStyleDetector.CombatStyle.SHEATHED_KATANA,
			CombatStyleDetector.CombatStyle.TRIDENT
		);
	}

	/**
	 * The vanilla item icon drawn beside each style in the list and on the card.
	 */
	private ItemStack styleIcon(CombatStyleDetector.CombatStyle style) {
		return switch (style) {
			case SWORD -> new ItemStack(Items.DIAMOND_SWORD);
			case HAND -> new ItemStack(Items.IRON_INGOT);
			case DUAL_KATANA -> new ItemStack(Items.NETHERITE_SWORD);
			case SHEATHED_KATANA -> new ItemStack(Items.SHIELD);
			case TRIDENT -> new ItemStack(Items.TRIDENT);
		};
	}

	/**
	 * This helper and the eight after it map the five styles to translation keys under
	 * ui.kagurabachi_craft.style. Each switch has no default, so a new CombatStyle constant needs
	 * a case in every one of them to compile.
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

	private String styleRoleKey(CombatStyleDetector.CombatStyle style) {
		return switch (style) {
			case SWORD -> "ui.kagurabachi_craft.style.sword.role";
			case HAND -> "ui.kagurabachi_craft.style.hand.role";
			case DUAL_KATANA -> "ui.kagurabachi_craft.style.dual_katana.role";
			case SHEATHED_KATANA -> "ui.kagurabachi_craft.style.sheathed_katana.role";
			case TRIDENT -> "ui.kagurabachi_craft.style.trident.role";
		};
	}

	private String styleStrengthKey(CombatStyleDetector.CombatStyle style) {
		return switch (style) {
			case SWORD -> "ui.kagurabachi_craft.style.sword.strength";
			case HAND -> "ui.kagurabachi_craft.style.hand.strength";
			case DUAL_KATANA -> "ui.kagurabachi_craft.style.dual_katana.strength";
			case SHEATHED_KATANA -> "ui.kagurabachi_craft.style.sheathed_katana.strength";
			case TRIDENT -> "ui.kagurabachi_craft.style.trident.strength";
		};
	}

	private String styleWeaknessKey(CombatStyleDetector.CombatStyle style) {
		return switch (style) {
			case SWORD -> "ui.kagurabachi_craft.style.sword.weakness";
			case HAND -> "ui.kagurabachi_craft.style.hand.weakness";
			case DUAL_KATANA -> "ui.kagurabachi_craft.style.dual_katana.weakness";
			case SHEATHED_KATANA -> "ui.kagurabachi_craft.style.sheathed_katana.weakness";
			case TRIDENT -> "ui.kagurabachi_craft.style.trident.weakness";
		};
	}

	private String styleGoodVsKey(CombatStyleDetector.CombatStyle style) {
		return switch (style) {
			case SWORD -> "ui.kagurabachi_craft.style.sword.good_vs";
			case HAND -> "ui.kagurabachi_craft.style.hand.good_vs";
			case DUAL_KATANA -> "ui.kagurabachi_craft.style.dual_katana.good_vs";
			case SHEATHED_KATANA -> "ui.kagurabachi_craft.style.sheathed_katana.good_vs";
			case TRIDENT -> "ui.kagurabachi_craft.style.trident.good_vs";
		};
	}

	private String styleBadVsKey(CombatStyleDetector.CombatStyle style) {
		return switch (style) {
			case SWORD -> "ui.kagurabachi_craft.style.sword.bad_vs";
			case HAND -> "ui.kagurabachi_craft.style.hand.bad_vs";
			case DUAL_KATANA -> "ui.kagurabachi_craft.style.dual_katana.bad_vs";
			case SHEATHED_KATANA -> "ui.kagurabachi_craft.style.sheathed_katana.bad_vs";
			case TRIDENT -> "ui.kagurabachi_craft.style.trident.bad_vs";
		};
	}

	private String styleLightActionKey(CombatStyleDetector.CombatStyle style) {
		return switch (style) {
			case SWORD -> "ui.kagurabachi_craft.style.sword.action.light";
			case HAND -> "ui.kagurabachi_craft.style.hand.action.light";
			case DUAL_KATANA -> "ui.kagurabachi_craft.style.dual_katana.action.light";
			case SHEATHED_KATANA -> "ui.kagurabachi_craft.style.sheathed_katana.action.light";
			case TRIDENT -> "ui.kagurabachi_craft.style.trident.action.light";
		};
	}

	private String styleHeavyActionKey(CombatStyleDetector.CombatStyle style) {
		return switch (style) {
			case SWORD -> "ui.kagurabachi_craft.style.sword.action.heavy";
			case HAND -> "ui.kagurabachi_craft.style.hand.action.heavy";
			case DUAL_KATANA -> "ui.kagurabachi_craft.style.dual_katana.action.heavy";
			case SHEATHED_KATANA -> "ui.kagurabachi_craft.style.sheathed_katana.action.heavy";
			case TRIDENT -> "ui.kagurabachi_craft.style.trident.action.heavy";
		};
	}

	private String styleDashActionKey(CombatStyleDetector.CombatStyle style) {
		return switch (style) {
			case SWORD -> "ui.kagurabachi_craft.style.sword.action.dash";
			case HAND -> "ui.kagurabachi_craft.style.hand.action.dash";
			case DUAL_KATANA -> "ui.kagurabachi_craft.style.dual_katana.action.dash";
			case SHEATHED_KATANA -> "ui.kagurabachi_craft.style.sheathed_katana.action.dash";
			case TRIDENT -> "ui.kagurabachi_craft.style.trident.action.dash";
		};
	}

	/**
	 * The frame fills the window minus 10 px on the sides and 2 px top and bottom, but never goes
	 * below 380x260, so small windows overflow. The list width starts at 36% of the content width
	 * (180..280), is cut to leave the detail panel at least 250, and is then cut further to keep
	 * it at least 140. Example: a window 400 wide gives content 356, list 180 then 160, and detail
	 * 186.
	 */
	private Layout buildLayout() {
		int frameX = 10;
		int frameY = 2;
		int frameWidth = Math.max(380, width - 20);
		int frameHeight = Math.max(260, height - 4);

		int headerHeight = 68;
		int contentX = frameX + 12;
		int contentY = frameY + headerHeight;
		int contentWidth = frameWidth - 24;
		int contentHeight = Math.max(120, frameHeight - headerHeight - 10);

		int gap = 10;
		int detailMin = 250;
		// Example: a window 640 wide gives content 596, so the list is round(214.56)=215 and the
		// detail panel is 371.
		int listWidth = Mth.clamp((int) Math.round(contentWidth * 0.36D), 180, 280);
		if (contentWidth - listWidth - gap < detailMin) {
			listWidth = Math.max(160, contentWidth - gap - detailMin);
		}
		if (listWidth > contentWidth - gap - 140) {
			listWidth = Math.max(140, contentWidth - gap - 140);
		}

		Rect frame = new Rect(frameX, frameY, frameWidth, frameHeight);
		Rect listPanel = new Rect(contentX, contentY, listWidth, contentHeight);
		Rect detailPanel = new Rect(contentX + listWidth + gap, contentY, contentWidth - listWidth - gap, contentHeight);
		// Only the x, y and height of this rectangle set the search box. rebuildLibraryWidgets
		// uses its width just to test for overlap with the filter buttons and then computes its
		// own width.
		int searchWidth = Mth.clamp((int) Math.round(contentWidth * 0.28D), 170, 280);
		Rect searchBox = new Rect(frameX + 12, frameY + 42, searchWidth, 20);
		return new Layout(frame, searchBox, listPanel, detailPanel);
	}

	/**
	 * Recomputed on demand and never stored, so it always reflects the current window size.
	 */
	private record Layout(Rect frame, Rect searchBox, Rect listPanel, Rect detailPanel) {
	}

	/**
	 * contains is half-open, excluding the right and bottom edges, which matches the row hit tests
	 * elsewhere so adjacent rows never both claim a pixel.
	 */
	private record Rect(int x, int y, int width, int height) {
		private int right() {
			return x + width;
		}

		private int bottom() {
			return y + height;
		}

		private boolean contains(double mouseX, double mouseY) {
			return mouseX >= x && mouseX < right() && mouseY >= y && mouseY < bottom();
		}
	}
}
