/*
 * Builds a tabbed settings screen that edits the player's own display and combat-camera options
 * and, at permission level 2, also offers an admin tool for mastery and sorcery and an editor for
 * the mod's game rules. Every change to page, scroll, search, filter or sort updates fields and
 * then calls rebuildWidgets, which clears every widget and recreates the tabs and the current page
 * from those fields. Player options are written straight into the locally held player variables
 * and then sent in full with an update packet; admin actions and game-rule edits go to the server
 * as their own packets. Game-rule edits are also kept in a pending map so rebuilt controls show
 * them before the server's reply arrives. renderBg and renderLabels repeat the rule list's row
 * layout from buildGamerulesTab, so row stripes, text and controls line up only while all three
 * use the same positions and row height.
 */
package net.mcreator.kagurabachicraft.client.gui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.mcreator.kagurabachicraft.core.KagurabachiCraftMod;
import net.mcreator.kagurabachicraft.network.AdminActionPacket;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.network.SetGamerulePacket;
import net.mcreator.kagurabachicraft.network.UpdateSettingsPacket;
import net.mcreator.kagurabachicraft.sorcery.SorceryRegistry;
import net.mcreator.kagurabachicraft.util.KBCGameruleMeta;
import net.mcreator.kagurabachicraft.world.inventory.SettingsMenu;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * The panel size lives in imageWidth and imageHeight and is recomputed on each init; leftPos and
 * topPos come from the superclass and anchor every absolute widget position below.
 */
public class SettingsScreen extends AbstractContainerScreen<SettingsMenu> {
    /**
     * Player taken from the menu; used for permission checks, reading player data and game rules,
     * and sending local error messages.
     */
    private final Player entity;
    /**
     * Fetched in init and changed in place by the player and camera actions before each settings
     * packet, so the screen shows a new value without waiting for the server.
     */
    private KagurabachiCraftModVariables.PlayerVariables playerVars;

    /**
     * Lower bounds for the panel; init grows the panel to the window size minus 24 but never below
     * these values.
     */
    private static final int MIN_PANEL_WIDTH = 320;
    private static final int MIN_PANEL_HEIGHT = 240;
    /**
     * Height of the tab bar; renderBg draws the divider at this offset and the camera labels count
     * down from it.
     */
    private static final int TAB_HEIGHT = 32;
    private static final int CONTENT_PADDING = 16;
    private static final int ELEMENT_SPACING = 10;
    private static final int BUTTON_HEIGHT = 24;

    // Modern Color Scheme
    private static final int COLOR_BACKGROUND = 0xE0101010;
    /**
     * Colours are ARGB ints as GuiGraphics.fill expects, with the high byte as alpha.
     */
    private static final int COLOR_PANEL = 0xF0202020;
    private static final int COLOR_TAB_ACTIVE = 0xFF3A3A3A;
    private static final int COLOR_TAB_INACTIVE = 0xFF2A2A2A;
    private static final int COLOR_BORDER = 0xFF505050;
    private static final int COLOR_ACCENT = 0xFF4A90E2;

    /**
     * Selected tab: 0 display settings, 1 camera, 2 admin, 3 rules. Pages 2 and 3 are built, drawn
     * and given input only while the player has permission level 2.
     */
    private int currentPage = 0;
    /**
     * Pixels that camera content is shifted upward; mouseScrolled clamps it to
     * 0..(cameraContentHeight - visible height).
     */
    private int cameraScrollOffset = 0;
    /**
     * Unscrolled height of the camera page, written by buildCameraSettings on each build and read
     * by mouseScrolled.
     */
    private int cameraContentHeight = 0;
    private static final int CAMERA_SCROLL_STEP = 16;
    /**
     * Same scroll scheme as the camera page, but for the rule list; clampGamerulesScroll keeps it
     * within range after each build.
     */
    private int gamerulesScrollOffset = 0;
    private int gamerulesContentHeight = 0;
    /**
     * Each rule row is 42 px tall. Row widgets, background stripes and labels all step by this
     * value, so changing it moves all three together.
     */
    private static final int GAMERULES_ROW_HEIGHT = 42;
    private static final int GAMERULES_VALUE_WIDTH = 58;
    private static final int GAMERULES_BTN_WIDTH = 22;
    private static final int GAMERULES_TOGGLE_WIDTH = 88;
    private static final int GAMERULES_SEARCH_HEIGHT = 20;
    private static final int GAMERULES_CHIP_HEIGHT = 20;
    private static final int GAMERULES_SCROLL_STEP = 18;
    /**
     * Ids that the PERFORMANCE filter selects. The COMBAT filter is the exact complement, so every
     * row belongs to exactly one of those two filters.
     */
    private static final Set<String> PERFORMANCE_RULE_IDS = Set.of(
            "kbcPerformanceMode",
            "kbcDisableAutoMobSpawns",
            "kbcDisableSpawners",
            "kbcDisableBlockDrops",
            "kbcDisableMobLoot",
            "kbcDisableExperienceDrops",
            "kbcSuppressItemEntities",
            "kbcSuppressExperienceOrbs",
            "kbcNpcFarTickThrottling",
            "kbcNpcFarTickRadius",
            "kbcNpcFarTickInterval"
    );
    /**
     * Replaced by a new EditBox on every rebuild of the rules tab; the typed text survives because
     * gameruleSearchQuery holds it.
     */
    private EditBox gameruleSearchBox;
    private enum GameruleFilter { ALL, BOOLEAN, INTEGER, PERFORMANCE, COMBAT }
    /**
     * Sort modes advance in declaration order through cycleGameruleSortMode and wrap back to
     * DEFAULT.
     */
    private enum GameruleSortMode { DEFAULT, NAME_ASC, NAME_DESC, TYPE }

    /**
     * One rule in the list. Each constructor sets exactly one of the two entries and leaves the
     * other null, and the id is copied from that entry.
     */
    private static final class GameruleRow {
        private final String id;
        private final KBCGameruleMeta.BooleanEntry booleanEntry;
        private final KBCGameruleMeta.IntegerEntry integerEntry;

        private GameruleRow(KBCGameruleMeta.BooleanEntry entry) {
            this.id = entry.id();
            this.booleanEntry = entry;
            this.integerEntry = null;
        }

        private GameruleRow(KBCGameruleMeta.IntegerEntry entry) {
            this.id = entry.id();
            this.booleanEntry = null;
            this.integerEntry = entry;
        }

        /**
         * A row is boolean exactly when it was built from a BooleanEntry; every other row carries
         * an IntegerEntry.
         */
        private boolean isBoolean() {
            return booleanEntry != null;
        }
    }
    /**
     * Raw search text, kept across rebuilds; it is lowercased and trimmed only when compared.
     */
    private String gameruleSearchQuery = "";
    private GameruleFilter gameruleFilter = GameruleFilter.ALL;
    private GameruleSortMode gameruleSortMode = GameruleSortMode.DEFAULT;
    /**
     * Set after the first load attempt even when a file is missing or fails to parse, so the
     * language files are read at most once per screen instance.
     */
    private boolean gameruleLangCacheLoaded = false;
    /**
     * Language-file text keyed by translation key, used only to widen the search so a rule matches
     * in either Russian or English whatever language is active.
     */
    private final Map<String, String> gameruleRuTranslations = new HashMap<>();
    private final Map<String, String> gameruleEnTranslations = new HashMap<>();

    // Track all gamerule editboxes for focus management
    private final List<EditBox> gameruleEditBoxes = new ArrayList<>();
    /**
     * Parallel to gameruleEditBoxes: the entry at index i belongs to the box at index i. Both
     * lists are cleared and filled together in buildGamerulesTab, and commitGameruleEditBox relies
     * on that pairing for the min/max clamp.
     */
    private final List<KBCGameruleMeta.IntegerEntry> gameruleEditEntries = new ArrayList<>();

    // Pending gamerule values — stores user intent before server round-trip
    private final Map<String, Object> pendingGameruleValues = new HashMap<>();

    /**
     * Order sets the cycling sequence of the theme arrows; currentThemeIndex indexes into this
     * list.
     */
    private final List<String> themes = Arrays.asList("yellow", "white", "red", "black", "blue", "purple");
    private int currentThemeIndex;
    private Button themeDisplayButton;

    /**
     * Admin inputs, recreated on each admin-page build; sendAdminAction reads them when a button
     * fires.
     */
    private EditBox targetPlayerBox;
    private EditBox valueBox;
    /**
     * Parallel to adminMasteryNames. The key forms the action strings "set_<key>" and
     * "add_<key>_xp", and index 0 (sorcery) versus 1 (style) also decides what the second selector
     * shows.
     */
    private final List<String> adminMasteryKeys = Arrays.asList("sorcery_mastery", "style_mastery");
    private final List<String> adminMasteryNames = Arrays.asList("Sorcery Mastery", "Style Mastery");
    private int currentMasteryIndex;
    /**
     * Filled from the sorcery registry in init; it may be empty, which cycleSorcery and
     * sendAdminAction both check.
     */
    private List<String> sorceryIds = new ArrayList<>();
    /**
     * Style choices, indexed by currentSorceryIndex modulo this list's size so one selector index
     * serves both sorcery and style.
     */
    private final List<String> styleIds = Arrays.asList("SWORD", "HAND", "DUAL_KATANA", "SHEATHED_KATANA");
    /**
     * Shared by the sorcery and style selectors. It only ever ranges over sorceryIds, so style
     * lookups take it modulo the style count.
     */
    private int currentSorceryIndex;

    /**
     * Starts at the minimum size; init replaces the size once the window dimensions are known.
     */
    public SettingsScreen(SettingsMenu container, Inventory inventory, Component text) {
        super(container, inventory, text);
        this.entity = container.entity;

        // Default panel dimensions
        this.imageWidth = MIN_PANEL_WIDTH;
        this.imageHeight = MIN_PANEL_HEIGHT;
    }

    /**
     * Sizes the panel, lets the superclass centre it, reloads the player data and selector
     * indexes, then builds the widgets. It runs on first open and again when the window is
     * resized.
     */
    @Override
    public void init() {
        // Size the panel to the window BEFORE super.init() positions it
        this.imageWidth = Math.max(MIN_PANEL_WIDTH, width - 24);
        // Leaves a 12 px margin per side; for example an 854x480 window gives an 830x456 panel.
        this.imageHeight = Math.max(MIN_PANEL_HEIGHT, height - 24);

        // The superclass derives leftPos and topPos from imageWidth and imageHeight here, so the
        // size must be set before this call or the panel would be centred with the old size.
        super.init();

        this.playerVars = entity.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
        // indexOf returns -1 for a stored theme not in the list, and max turns that into the first
        // theme.
        this.currentThemeIndex = Math.max(0, themes.indexOf(playerVars.damageIndicatorTheme));

        // Initialize sorcery types
        this.sorceryIds = SorceryRegistry.getAll().stream().map(s -> s.getId()).collect(Collectors.toList());
        this.currentMasteryIndex = 0;
        this.currentSorceryIndex = 0;

        rebuildWidgets();
    }

    /**
     * Clears every widget and builds the tab row plus the current page. Any widget reference held
     * in a field afterwards points at a new object. On page 2 or 3 without permission, only the
     * tabs are built.
     */
    protected void rebuildWidgets() {
        this.clearWidgets();

        // Tab navigation
        buildTabs();

        // Build content based on current page
        if (currentPage == 0) {
            buildPlayerSettings();
        } else if (currentPage == 1) {
            buildCameraSettings();
        } else if (currentPage == 2 && entity.hasPermissions(2)) {
            buildAdminPanel();
        } else if (currentPage == 3 && entity.hasPermissions(2)) {
            buildGamerulesTab();
        }
    }

    /**
     * Centres the tab row in the panel. With four tabs the row is 72*4 + 3*8 = 312 px wide, so on
     * a 320 px panel it starts at leftPos + 4.
     */
    private void buildTabs() {
        int tabWidth = 72;
        int totalTabs = entity.hasPermissions(2) ? 4 : 2;
        int totalWidth = tabWidth * totalTabs + (totalTabs - 1) * 8;
        int startX = leftPos + (imageWidth - totalWidth) / 2;

        Button playerTab = Button.builder(Component.literal("Settings").withStyle(ChatFormatting.WHITE), b -> {
            currentPage = 0;
            pendingGameruleValues.clear(); // discard gamerule edits when leaving Rules tab
            rebuildWidgets();
        }).bounds(startX, topPos + 4, tabWidth, BUTTON_HEIGHT).build();
        // The tab for the current page is disabled, which both marks it as selected and stops it
        // from rebuilding the page.
        playerTab.active = currentPage != 0;
        addRenderableWidget(playerTab);

        Button cameraTab = Button.builder(Component.literal("Camera").withStyle(ChatFormatting.AQUA), b -> {
            currentPage = 1;
            pendingGameruleValues.clear(); // discard gamerule edits when leaving Rules tab
            rebuildWidgets();
        }).bounds(startX + tabWidth + 8, topPos + 4, tabWidth, BUTTON_HEIGHT).build();
        cameraTab.active = currentPage != 1;
        addRenderableWidget(cameraTab);

        if (entity.hasPermissions(2)) {
            Button adminTab = Button.builder(Component.literal("Admin").withStyle(ChatFormatting.RED), b -> {
                currentPage = 2;
                pendingGameruleValues.clear();
                rebuildWidgets();
            }).bounds(startX + (tabWidth + 8) * 2, topPos + 4, tabWidth, BUTTON_HEIGHT).build();
            adminTab.active = currentPage != 2;
            addRenderableWidget(adminTab);

            // Unlike the other tabs, this one keeps the pending rule values, since it leads into
            // the rules page rather than away from it.
            Button gamerulesTab = Button.builder(Component.literal("Rules").withStyle(ChatFormatting.GOLD), b -> {
                currentPage = 3;
                rebuildWidgets();
            }).bounds(startX + (tabWidth + 8) * 3, topPos + 4, tabWidth, BUTTON_HEIGHT).build();
            gamerulesTab.active = currentPage != 3;
            addRenderableWidget(gamerulesTab);
        }
    }

    /**
     * Only the theme arrows and the two toggles are widgets here. The headings and the theme name
     * are drawn each frame in renderLabels, so cycling the theme needs no rebuild.
     */
    private void buildPlayerSettings() {
        int startY = topPos + TAB_HEIGHT + 20;
        int centerX = leftPos + imageWidth / 2;

        // Theme Selector - centered
        int themeY = startY + 50;
        int themeAreaWidth = 200;
        int themeStartX = centerX - themeAreaWidth / 2;

        // Theme cycle buttons with better centering
        addRenderableWidget(Button.builder(Component.literal("◀").withStyle(ChatFormatting.WHITE), b -> cycleTheme(-1)).bounds(themeStartX, themeY, 30, BUTTON_HEIGHT).tooltip(Tooltip.create(Component.literal("Previous theme"))).build());
        addRenderableWidget(Button.builder(Component.literal("▶").withStyle(ChatFormatting.WHITE), b -> cycleTheme(1)).bounds(themeStartX + themeAreaWidth - 30, themeY, 30, BUTTON_HEIGHT).tooltip(Tooltip.create(Component.literal("Next theme"))).build());

        // Settings toggles - vertical layout
        int settingsY = themeY + 60;
        final int H = BUTTON_HEIGHT;
        final int G = ELEMENT_SPACING;
        // The button text is built from the current flag when the button is created, so toggleHud
        // must rebuild to show the new state.
        addRenderableWidget(Button.builder(getToggleText("Damage Indicator on HUD", playerVars.settingsShowDamageOnHUD), b -> toggleHud()).bounds(leftPos + CONTENT_PADDING, settingsY, imageWidth - CONTENT_PADDING * 2, H).tooltip(Tooltip.create(Component.literal("Toggle damage numbers above health bar"))).build());
        addRenderableWidget(Button.builder(getToggleText("Damage Messages in Chat", playerVars.settingsShowDamageInChat), b -> toggleChat()).bounds(leftPos + CONTENT_PADDING, settingsY + H + G, imageWidth - CONTENT_PADDING * 2, H).tooltip(Tooltip.create(Component.literal("Toggle damage messages in chat window"))).build());
    }

    /**
     * Lays out the camera rows from a start line moved up by cameraScrollOffset. The -/+ pairs sit
     * at each end of a 250 px band, and renderLabels draws each value between them.
     */
    private void buildCameraSettings() {
        int startY = topPos + TAB_HEIGHT + 20;
        int centerX = leftPos + imageWidth / 2;
        int sliderWidth = 250;
        int sliderX = centerX - sliderWidth / 2;

        // The scroll offset is subtracted once here, so every later row moves with it.
        int currentY = startY + 15 - cameraScrollOffset;

        final int H = BUTTON_HEIGHT;
        final int G = 10;

        // Combat Camera Mode toggle
        currentY += 30;
        addRenderableWidget(Button.builder(getToggleText("Combat Camera", playerVars.combatCameraEnabled), b -> toggleCombatCamera()).bounds(leftPos + 16, currentY, imageWidth - 32, H).tooltip(Tooltip.create(Component.literal("Enable custom camera in Combat Mode"))).build());
        currentY += 40;

        // Camera Distance
        addRenderableWidget(Button.builder(Component.literal("-"), b -> adjustCameraDistance(-0.1)).bounds(sliderX, currentY, 30, H).build());
        addRenderableWidget(Button.builder(Component.literal("+"), b -> adjustCameraDistance(0.1)).bounds(sliderX + sliderWidth - 30, currentY, 30, H).build());
        currentY += 35;

        // Camera Shoulder X
        addRenderableWidget(Button.builder(Component.literal("-"), b -> adjustShoulderX(-0.1)).bounds(sliderX, currentY, 30, H).build());
        addRenderableWidget(Button.builder(Component.literal("+"), b -> adjustShoulderX(0.1)).bounds(sliderX + sliderWidth - 30, currentY, 30, H).build());
        currentY += 35;

        // Camera Shoulder Y
        addRenderableWidget(Button.builder(Component.literal("-"), b -> adjustShoulderY(-0.1)).bounds(sliderX, currentY, 30, H).build());
        addRenderableWidget(Button.builder(Component.literal("+"), b -> adjustShoulderY(0.1)).bounds(sliderX + sliderWidth - 30, currentY, 30, H).build());
        currentY += 35;

        // Camera FOV
        addRenderableWidget(Button.builder(Component.literal("-"), b -> adjustFOV(-0.05f)).bounds(sliderX, currentY, 30, H).build());
        addRenderableWidget(Button.builder(Component.literal("+"), b -> adjustFOV(0.05f)).bounds(sliderX + sliderWidth - 30, currentY, 30, H).build());
        currentY += 45;

        // Reset Button
        addRenderableWidget(Button.builder(Component.literal("Reset to Defaults").withStyle(ChatFormatting.YELLOW), b -> resetCameraSettings()).bounds(centerX - 80, currentY, 160, H).tooltip(Tooltip.create(Component.literal("Reset all camera settings to default values"))).build());

        // Save content height for scroll limits (independent of the current scroll position)
        int totalContentHeight = currentY + H - startY + cameraScrollOffset;
        this.cameraContentHeight = totalContentHeight;
    }

    /**
     * Two columns split at the panel centre. For a 320 px panel each column is 320/2 - 24 = 136 px
     * wide and the right column starts at leftPos + 168.
     */
    private void buildAdminPanel() {
        int startY = topPos + TAB_HEIGHT + 20;
        int leftCol = leftPos + 16;
        int rightCol = leftPos + imageWidth / 2 + 8;
        int colWidth = imageWidth / 2 - 16 - 8;
        final int H = BUTTON_HEIGHT; // Using local constant for readability

        // Global XP Setup - More compact layout
        int currentY = startY + 25;
        // Defaults to the viewing player's own name; 16 characters is the limit on input.
        targetPlayerBox = new EditBox(font, leftCol, currentY, colWidth, 20, Component.literal("Target Player"));
        targetPlayerBox.setValue(entity.getName().getString());
        targetPlayerBox.setMaxLength(16);
        addRenderableWidget(targetPlayerBox);

        // Parsed as a double by sendAdminAction for the level and XP actions; it is ignored for
        // the sorcery-type action.
        valueBox = new EditBox(font, rightCol, currentY, colWidth, 20, Component.literal("Value"));
        valueBox.setValue("100");
        valueBox.setMaxLength(10);
        addRenderableWidget(valueBox);

        currentY += 40;

        // Mastery Type Controls - Single row
        int masteryY = currentY + 15;
        addRenderableWidget(Button.builder(Component.literal("◀"), b -> cycleMastery(-1)).bounds(leftCol, masteryY, 24, H).build());
        addRenderableWidget(Button.builder(Component.literal("▶"), b -> cycleMastery(1)).bounds(leftCol + colWidth - 24, masteryY, 24, H).build());

        // Sends "set_sorcery_mastery" or "set_style_mastery" depending on the selected mastery
        // track.
        addRenderableWidget(Button.builder(Component.literal("Set Level").withStyle(ChatFormatting.GREEN), b -> sendAdminAction("set_" + adminMasteryKeys.get(currentMasteryIndex))).bounds(rightCol, masteryY - 2, colWidth / 2 - 2, H).tooltip(Tooltip.create(Component.literal("Set mastery level to specified value"))).build());
        addRenderableWidget(Button.builder(Component.literal("Add XP").withStyle(ChatFormatting.BLUE), b -> sendAdminAction("add_" + adminMasteryKeys.get(currentMasteryIndex) + "_xp")).bounds(rightCol + colWidth / 2 + 2, masteryY - 2, colWidth / 2 - 2, H).tooltip(Tooltip.create(Component.literal("Add XP to mastery"))).build());

        currentY += 60;
        // Style controls
        int styleY = currentY + 15;
        addRenderableWidget(Button.builder(Component.literal("◀"), b -> cycleSorcery(-1)).bounds(leftCol, styleY, 24, H).build());
        addRenderableWidget(Button.builder(Component.literal("▶"), b -> cycleSorcery(1)).bounds(leftCol + colWidth - 24, styleY, 24, H).build());
        addRenderableWidget(Button.builder(Component.literal("◀"), b -> cycleSorcery(-1)).bounds(leftCol, styleY, 24, H).build());
        addRenderableWidget(Button.builder(Component.literal("▶"), b -> cycleSorcery(1)).bounds(leftCol + colWidth - 24, styleY, 24, H).build());
        // Placed 25 px above the sorcery arrows. It always uses sorceryIds at currentSorceryIndex,
        // whichever mastery track is selected.
        addRenderableWidget(Button.builder(Component.literal("Set Sorcery").withStyle(ChatFormatting.LIGHT_PURPLE), b -> sendAdminAction("set_sorcery_type")).bounds(leftCol, styleY - 25, colWidth, 20).tooltip(Tooltip.create(Component.literal("Set sorcery type for player"))).build());
    }

    /**
     * Rebuilds the whole rules page: search box, filter chips, sort button, then one control set
     * per filtered and sorted rule that overlaps the list area. Integer rows also register their
     * value box for key routing and Enter commits.
     */
    private void buildGamerulesTab() {
        // Cleared first so the box and entry lists hold only this build's widgets and stay
        // index-aligned.
        gameruleEditBoxes.clear();
        gameruleEditEntries.clear();
        ensureGameruleSearchLanguageCache();

        final int contentX = leftPos + CONTENT_PADDING;
        final int contentWidth = imageWidth - CONTENT_PADDING * 2;
        final int searchY = getGamerulesSearchY();
        final int chipsY = getGamerulesChipsY();
        final int sortY = getGamerulesSortY();
        final int listTop = getGamerulesListTop();
        final int listBottom = getGamerulesListBottom();
        // Right-aligns the value box and its two buttons. With a 288 px content width: valueX =
        // contentX + 180, minusX = +240, plusX = +264, and the plus button ends at +286.
        final int valueX = contentX + contentWidth - (GAMERULES_VALUE_WIDTH + GAMERULES_BTN_WIDTH * 2 + 6);
        final int minusX = valueX + GAMERULES_VALUE_WIDTH + 2;
        final int plusX = minusX + GAMERULES_BTN_WIDTH + 2;
        final int toggleX = contentX + contentWidth - GAMERULES_TOGGLE_WIDTH;
        final int clearButtonWidth = 52;
        // The search box keeps at least 80 px, even when a narrow panel leaves less room next to
        // the Clear button.
        final int searchWidth = Math.max(80, contentWidth - clearButtonWidth - 6);

        gameruleSearchBox = new EditBox(font, contentX, searchY, searchWidth, GAMERULES_SEARCH_HEIGHT, Component.literal("Search gamerules"));
        gameruleSearchBox.setMaxLength(80);
        gameruleSearchBox.setHint(Component.literal("Search by name/description (RU + EN)"));
        gameruleSearchBox.setValue(gameruleSearchQuery);
        // Fires on every text change. Changed text resets the scroll to the top and rebuilds, and
        // the rebuild replaces the box, so focus is restored on the new one. The equality check
        // skips the call caused by setValue during the build.
        gameruleSearchBox.setResponder(nextValue -> {
            if (!nextValue.equals(gameruleSearchQuery)) {
                gameruleSearchQuery = nextValue;
                gamerulesScrollOffset = 0;
                rebuildWidgets();
                if (gameruleSearchBox != null) {
                    gameruleSearchBox.setFocused(true);
                }
            }
        });
        addRenderableWidget(gameruleSearchBox);

        addRenderableWidget(Button.builder(Component.literal("Clear").withStyle(ChatFormatting.GRAY), b -> {
            gameruleSearchQuery = "";
            gamerulesScrollOffset = 0;
            rebuildWidgets();
        }).bounds(contentX + searchWidth + 6, searchY, clearButtonWidth, GAMERULES_SEARCH_HEIGHT).build());

        // Each chip returns the x for the next one, which is its width plus a 4 px gap; the five
        // chips take 294 px.
        int chipX = contentX;
        chipX = addGameruleFilterChip(chipX, chipsY, 42, "All", GameruleFilter.ALL);
        chipX = addGameruleFilterChip(chipX, chipsY, 56, "Boolean", GameruleFilter.BOOLEAN);
        chipX = addGameruleFilterChip(chipX, chipsY, 52, "Integer", GameruleFilter.INTEGER);
        chipX = addGameruleFilterChip(chipX, chipsY, 78, "Performance", GameruleFilter.PERFORMANCE);
        addGameruleFilterChip(chipX, chipsY, 66, "Combat", GameruleFilter.COMBAT);

        addRenderableWidget(Button.builder(Component.literal("Sort: " + getGameruleSortModeLabel()).withStyle(ChatFormatting.AQUA), b -> {
            cycleGameruleSortMode();
            gamerulesScrollOffset = 0;
            rebuildWidgets();
        }).bounds(contentX, sortY, 190, GAMERULES_CHIP_HEIGHT).build());

        final GameRules gameRules = entity.level().getGameRules();
        // Rows already searched, filtered and sorted; their order fixes each row's y position.
        final List<GameruleRow> visibleRows = getVisibleGameruleRows();

        int currentY = listTop - gamerulesScrollOffset;

        for (GameruleRow row : visibleRows) {
            // A row gets widgets if any part of it overlaps listTop..listBottom; rows outside
            // still advance currentY so positions stay right. For example, with listTop 126 and
            // offset 50 the first row spans 76..118 and is skipped, and the second row at 118 is
            // built.
            boolean isVisible = currentY + GAMERULES_ROW_HEIGHT > listTop && currentY < listBottom;
            if (isVisible) {
                if (row.isBoolean()) {
                    GameRules.Key<GameRules.BooleanValue> key = KBCGameruleMeta.getBooleanKey(row.id);
                    if (key != null) {
                        // A pending value wins over the client's game rules, because those update
                        // only after the server applies the change and syncs it back.
                        boolean current = pendingGameruleValues.containsKey(row.id)
                                ? (Boolean) pendingGameruleValues.get(row.id)
                                : gameRules.getBoolean(key);
                        String descKey = KBCGameruleMeta.getDescriptionKey(row.id);

                        // The lambda captures this build's current value, so a click always sends
                        // its inverse; the rebuild that follows then captures the new value.
                        addRenderableWidget(Button.builder(
                                current
                                        ? Component.literal("ON").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD)
                                        : Component.literal("OFF").withStyle(ChatFormatting.RED, ChatFormatting.BOLD),
                                b -> sendGameruleUpdate(row.id, true, !current, 0)
                        ).bounds(toggleX, currentY + 8, GAMERULES_TOGGLE_WIDTH, GAMERULES_CHIP_HEIGHT + 4)
                                .tooltip(Tooltip.create(Component.translatable(descKey)))
                                .build());
                    }
                } else {
                    GameRules.Key<GameRules.IntegerValue> key = KBCGameruleMeta.getIntegerKey(row.id);
                    if (key != null && row.integerEntry != null) {
                        KBCGameruleMeta.IntegerEntry entry = row.integerEntry;
                        int current = pendingGameruleValues.containsKey(row.id)
                                ? ((Number) pendingGameruleValues.get(row.id)).intValue()
                                : gameRules.getInt(key);
                        String descKey = KBCGameruleMeta.getDescriptionKey(row.id);

                        EditBox valueBox = new EditBox(font, valueX, currentY + 8, GAMERULES_VALUE_WIDTH, 22, Component.translatable(descKey));
                        valueBox.setValue(String.valueOf(current));
                        valueBox.setMaxLength(6);
                        // Allows only an optional leading minus followed by digits. A lone "-"
                        // gets through here and is rejected later when parsed.
                        valueBox.setFilter(s -> s.isEmpty() || s.matches("-?\\d*"));
                        valueBox.setTooltip(Tooltip.create(Component.translatable(descKey)));
                        addRenderableWidget(valueBox);
                        gameruleEditBoxes.add(valueBox);
                        gameruleEditEntries.add(entry);

                        // Ranges wider than 50 step by 10, others by 1; for example 0..100 steps
                        // by 10 and 1..20 by 1. Either way the result is clamped into the entry's
                        // range.
                        int step = (entry.max() - entry.min()) > 50 ? 10 : 1;
                        addRenderableWidget(Button.builder(Component.literal("-"),
                                        b -> sendGameruleUpdate(row.id, false, false, Mth.clamp(current - step, entry.min(), entry.max())))
                                .bounds(minusX, currentY + 8, GAMERULES_BTN_WIDTH, GAMERULES_CHIP_HEIGHT + 4)
                                .tooltip(Tooltip.create(Component.translatable(descKey)))
                                .build());

                        addRenderableWidget(Button.builder(Component.literal("+"),
                                        b -> sendGameruleUpdate(row.id, false, false, Mth.clamp(current + step, entry.min(), entry.max())))
                                .bounds(plusX, currentY + 8, GAMERULES_BTN_WIDTH, GAMERULES_CHIP_HEIGHT + 4)
                                .tooltip(Tooltip.create(Component.translatable(descKey)))
                                .build());
                    }
                }
            }
            currentY += GAMERULES_ROW_HEIGHT;
        }

        int totalRows = visibleRows.size();
        // Counts every filtered row, not only the built ones, so the scroll range covers the whole
        // list.
        gamerulesContentHeight = totalRows * GAMERULES_ROW_HEIGHT;
        clampGamerulesScroll();
    }

    /**
     * The rules layout stacks downward from the tab bar: search at topPos + 44, chips at +70, sort
     * at +96, list from +126 down to 8 px above the panel bottom.
     */
    private int getGamerulesSearchY() {
        return topPos + TAB_HEIGHT + 12;
    }

    private int getGamerulesChipsY() {
        return getGamerulesSearchY() + GAMERULES_SEARCH_HEIGHT + 6;
    }

    private int getGamerulesSortY() {
        return getGamerulesChipsY() + GAMERULES_CHIP_HEIGHT + 6;
    }

    private int getGamerulesListTop() {
        return getGamerulesSortY() + GAMERULES_CHIP_HEIGHT + 10;
    }

    private int getGamerulesListBottom() {
        return topPos + imageHeight - 8;
    }

    /**
     * Keeps the offset valid when the list shrinks, for example after a search. Ten rows give 420
     * px; on a 240 px panel the list shows 106 px, so the limit is 314.
     */
    private void clampGamerulesScroll() {
        int visibleHeight = Math.max(1, getGamerulesListBottom() - getGamerulesListTop());
        int maxScroll = Math.max(0, gamerulesContentHeight - visibleHeight);
        gamerulesScrollOffset = Mth.clamp(gamerulesScrollOffset, 0, maxScroll);
    }

    /**
     * Selected chips are yellow and disabled, others gray. Picking one resets the scroll and
     * rebuilds, and the return value is the x after a 4 px gap.
     */
    private int addGameruleFilterChip(int x, int y, int width, String label, GameruleFilter filter) {
        Button button = Button.builder(Component.literal(label).withStyle(
                        filter == gameruleFilter
                                ? ChatFormatting.YELLOW
                                : ChatFormatting.GRAY
                ), b -> {
                    gameruleFilter = filter;
                    gamerulesScrollOffset = 0;
                    rebuildWidgets();
                })
                .bounds(x, y, width, GAMERULES_CHIP_HEIGHT)
                .build();
        button.active = gameruleFilter != filter;
        addRenderableWidget(button);
        return x + width + 4;
    }

    private String getGameruleSortModeLabel() {
        return switch (gameruleSortMode) {
            case DEFAULT -> "Default";
            case NAME_ASC -> "Name A-Z";
            case NAME_DESC -> "Name Z-A";
            case TYPE -> "Type";
        };
    }

    private void cycleGameruleSortMode() {
        gameruleSortMode = switch (gameruleSortMode) {
            case DEFAULT -> GameruleSortMode.NAME_ASC;
            case NAME_ASC -> GameruleSortMode.NAME_DESC;
            case NAME_DESC -> GameruleSortMode.TYPE;
            case TYPE -> GameruleSortMode.DEFAULT;
        };
    }

    /**
     * Boolean rules first, then integer rules, in the order the metadata returns them; this is the
     * order DEFAULT sort keeps.
     */
    private List<GameruleRow> getAllGameruleRows() {
        List<GameruleRow> rows = new ArrayList<>();
        for (KBCGameruleMeta.BooleanEntry entry : KBCGameruleMeta.getBooleanRules()) {
            rows.add(new GameruleRow(entry));
        }
        for (KBCGameruleMeta.IntegerEntry entry : KBCGameruleMeta.getIntegerRules()) {
            rows.add(new GameruleRow(entry));
        }
        return rows;
    }

    /**
     * Applies the search first and then the type or category filter, then sorts by the current
     * mode. It is called on each build and also on every frame by renderBg and renderLabels.
     */
    private List<GameruleRow> getVisibleGameruleRows() {
        List<GameruleRow> rows = new ArrayList<>();

        for (GameruleRow row : getAllGameruleRows()) {
            if (!matchesGameruleSearch(row.id)) {
                continue;
            }
            if (!matchesGameruleFilter(row)) {
                continue;
            }
            rows.add(row);
        }

        // Sorts by the rule's display name in the active language, lowercased, so case does not
        // affect order.
        Comparator<GameruleRow> nameComparator = Comparator
                .comparing((GameruleRow row1) -> normalizeSearchText(Component.translatable(KBCGameruleMeta.getNameKey(row1.id)).getString()));

        switch (gameruleSortMode) {
            case NAME_ASC -> rows.sort(nameComparator);
            case NAME_DESC -> rows.sort(nameComparator.reversed());
            // TYPE puts boolean rows before integer rows and sorts by name within each group.
            case TYPE -> rows.sort(Comparator
                    .comparing((GameruleRow row1) -> row1.isBoolean() ? 0 : 1)
                    .thenComparing(nameComparator));
            case DEFAULT -> { }
        }

        return rows;
    }

    private boolean matchesGameruleFilter(GameruleRow row) {
        return switch (gameruleFilter) {
            case ALL -> true;
            case BOOLEAN -> row.isBoolean();
            case INTEGER -> !row.isBoolean();
            case PERFORMANCE -> PERFORMANCE_RULE_IDS.contains(row.id);
            case COMBAT -> !PERFORMANCE_RULE_IDS.contains(row.id);
        };
    }

    /**
     * Matches a lowercased, trimmed substring against one string joining the id, both keys, the
     * active-language name and description, and the Russian and English texts from the cached
     * files. A blank query matches everything; for example " Spawn " searches for "spawn".
     */
    private boolean matchesGameruleSearch(String id) {
        String query = normalizeSearchText(gameruleSearchQuery);
        if (query.isEmpty()) {
            return true;
        }

        String nameKey = KBCGameruleMeta.getNameKey(id);
        String descKey = KBCGameruleMeta.getDescriptionKey(id);
        String currentName = Component.translatable(nameKey).getString();
        String currentDesc = Component.translatable(descKey).getString();
        String ruName = gameruleRuTranslations.getOrDefault(nameKey, "");
        String ruDesc = gameruleRuTranslations.getOrDefault(descKey, "");
        String enName = gameruleEnTranslations.getOrDefault(nameKey, "");
        String enDesc = gameruleEnTranslations.getOrDefault(descKey, "");

        String haystack = String.join(" ", id, nameKey, descKey, currentName, currentDesc, ruName, ruDesc, enName, enDesc);
        return normalizeSearchText(haystack).contains(query);
    }

    private String normalizeSearchText(String input) {
        // Null becomes an empty string, so missing text simply fails to match.
        return input == null ? "" : input.toLowerCase(Locale.ROOT).trim();
    }

    /**
     * Loads both language maps once, lazily, the first time the rules tab is built.
     */
    private void ensureGameruleSearchLanguageCache() {
        if (gameruleLangCacheLoaded) {
            return;
        }
        loadGameruleLanguageMap("ru_ru", gameruleRuTranslations);
        loadGameruleLanguageMap("en_us", gameruleEnTranslations);
        gameruleLangCacheLoaded = true;
    }

    /**
     * Reads this mod's language JSON for the given locale and keeps only primitive values as
     * strings. A missing resource manager or resource returns early, and parse or IO errors are
     * logged at debug level, leaving the map with whatever was read before the failure.
     */
    private void loadGameruleLanguageMap(String locale, Map<String, String> target) {
        if (minecraft == null || minecraft.getResourceManager() == null) {
            return;
        }

        final ResourceLocation langPath = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "lang/" + locale + ".json");
        try {
            Optional<Resource> resourceOpt = minecraft.getResourceManager().getResource(langPath);
            if (resourceOpt.isEmpty()) {
                return;
            }

            Resource resource = resourceOpt.get();
            // try-with-resources closes the stream even if parsing throws.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(resource.open(), StandardCharsets.UTF_8))) {
                JsonObject json = GsonHelper.parse(reader);
                for (Map.Entry<String, JsonElement> langEntry : json.entrySet()) {
                    if (langEntry.getValue().isJsonPrimitive()) {
                        target.put(langEntry.getKey(), langEntry.getValue().getAsString());
                    }
                }
            }
        } catch (Exception exception) {
            KagurabachiCraftMod.LOGGER.debug("Failed to load gamerule language map for {}", locale, exception);
        }
    }

    /**
     * Commits only the first focused value box: its text is parsed, clamped to the entry's min/max
     * and sent. Text that does not parse as an int sends nothing but still drops focus.
     */
    private void commitGameruleEditBox() {
        for (int i = 0; i < gameruleEditBoxes.size(); i++) {
            EditBox box = gameruleEditBoxes.get(i);
            if (!box.isFocused()) {
                continue;
            }

            KBCGameruleMeta.IntegerEntry entry = gameruleEditEntries.get(i);
            Integer value = parseGameruleEditValue(box);
            if (value != null) {
                int clamped = Mth.clamp(value, entry.min(), entry.max());
                sendGameruleUpdate(entry.id(), false, false, clamped);
            }
            box.setFocused(false);
            break;
        }
    }

    /**
     * Empty text counts as 0, and text that is not a valid int, such as "-", gives null. With at
     * most six characters, for example "999999", the parse cannot overflow an int.
     */
    private static Integer parseGameruleEditValue(EditBox box) {
        try {
            return Integer.parseInt(box.getValue().isEmpty() ? "0" : box.getValue());
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    private void sendGameruleUpdate(String id, boolean isBoolean, boolean boolVal, int intVal) {
        // Store the pending value immediately — rebuildWidgets() reads from here
        // instead of stale in-memory GameRules, so toggles/+/- buttons always work
        // correctly even if the server hasn't applied the change yet.
        pendingGameruleValues.put(id, isBoolean ? boolVal : intVal);
        PacketDistributor.sendToServer(new SetGamerulePacket(id, isBoolean, boolVal, intVal));
        rebuildWidgets();
    }

    // --- Action Methods ---
    private void cycleTheme(int direction) {
        currentThemeIndex = (currentThemeIndex + direction + themes.size()) % themes.size();
        playerVars.damageIndicatorTheme = themes.get(currentThemeIndex);
        sendSettingsUpdate();
    }

    /**
     * Flips the local flag, sends the full settings snapshot, and rebuilds so the toggle text
     * shows the new state.
     */
    private void toggleHud() {
        playerVars.settingsShowDamageOnHUD = !playerVars.settingsShowDamageOnHUD;
        sendSettingsUpdate();
        rebuildWidgets();
    }

    private void toggleChat() {
        playerVars.settingsShowDamageInChat = !playerVars.settingsShowDamageInChat;
        sendSettingsUpdate();
        rebuildWidgets();
    }

    /**
     * Wraps within the two tracks. No rebuild is needed because renderLabels reads the index each
     * frame.
     */
    private void cycleMastery(int direction) {
        currentMasteryIndex = (currentMasteryIndex + direction + adminMasteryKeys.size()) % adminMasteryKeys.size();
    }

    /**
     * The empty check avoids a modulo by zero when the registry has no sorceries.
     */
    private void cycleSorcery(int direction) {
        if (!sorceryIds.isEmpty()) {
            currentSorceryIndex = (currentSorceryIndex + direction + sorceryIds.size()) % sorceryIds.size();
        }
    }

    /**
     * Builds an AdminActionPacket from the action name, the target box, a selected id and a
     * number. The value box is parsed before the target is checked, so a bad number is reported
     * even when the target is empty, and in either error case no packet is sent.
     */
    private void sendAdminAction(String action) {
        try {
            double value = action.equals("set_sorcery_type") ? 0.0 : Double.parseDouble(valueBox.getValue());
            String stringValue = "";
            if (action.equals("set_sorcery_type")) {
                stringValue = sorceryIds.isEmpty() ? "" : sorceryIds.get(currentSorceryIndex);
            } else if (action.contains("sorcery_mastery")) {
                stringValue = sorceryIds.isEmpty() ? "" : sorceryIds.get(currentSorceryIndex);
            } else if (action.contains("style_mastery")) {
                // Style ids are indexed modulo their count because the shared index ranges over
                // sorceryIds; index 5 selects "HAND".
                stringValue = styleIds.get(currentSorceryIndex % styleIds.size());
            }
            String target = targetPlayerBox.getValue();
            if (target.isEmpty()) {
                // The section-sign code colours the local message red; it reaches only this client
                // and the server is not contacted.
                entity.sendSystemMessage(Component.literal("§cTarget player cannot be empty."));
                return;
            }
            PacketDistributor.sendToServer(new AdminActionPacket(action, target, stringValue, value));
        } catch (NumberFormatException e) {
            entity.sendSystemMessage(Component.literal("§cInvalid number format in value box."));
        }
    }

    /**
     * Always sends all eight display and camera fields together, so the server receives the whole
     * current state rather than the single changed field.
     */
    private void sendSettingsUpdate() {
        PacketDistributor.sendToServer(new UpdateSettingsPacket(
                playerVars.damageIndicatorTheme,
                playerVars.settingsShowDamageOnHUD,
                playerVars.settingsShowDamageInChat,
                playerVars.combatCameraEnabled,
                playerVars.combatCameraDistance,
                playerVars.combatCameraShoulderX,
                playerVars.combatCameraShoulderY,
                playerVars.combatCameraFOV
        ));
    }

    private void toggleCombatCamera() {
        playerVars.combatCameraEnabled = !playerVars.combatCameraEnabled;
        sendSettingsUpdate();
        rebuildWidgets();
    }

    /**
     * Clamped to 2.0..8.0. Repeated 0.1 steps in double can drift slightly, and the label rounds
     * this away with one decimal place.
     */
    private void adjustCameraDistance(double amount) {
        playerVars.combatCameraDistance = Mth.clamp(playerVars.combatCameraDistance + amount, 2.0, 8.0);
        sendSettingsUpdate();
    }

    private void adjustShoulderX(double amount) {
        playerVars.combatCameraShoulderX = Mth.clamp(playerVars.combatCameraShoulderX + amount, -2.0, 2.0);
        sendSettingsUpdate();
    }

    /**
     * Vertical shoulder offset is clamped to -1.0..2.0, a narrower lower bound than the horizontal
     * one.
     */
    private void adjustShoulderY(double amount) {
        playerVars.combatCameraShoulderY = Mth.clamp(playerVars.combatCameraShoulderY + amount, -1.0, 2.0);
        sendSettingsUpdate();
    }

    /**
     * Clamped to 0.8..1.3; renderLabels shows it as a truncated percent, so a float just below a
     * whole value, such as 114.99, shows as 114%.
     */
    private void adjustFOV(float amount) {
        playerVars.combatCameraFOV = Mth.clamp(playerVars.combatCameraFOV + amount, 0.8f, 1.3f);
        sendSettingsUpdate();
    }

    /**
     * Restores the four numeric camera values but leaves the combat-camera toggle as it is; the
     * rebuild is not needed for the numbers, which renderLabels draws each frame.
     */
    private void resetCameraSettings() {
        playerVars.combatCameraDistance = 4.5;
        playerVars.combatCameraShoulderX = 0.8;
        playerVars.combatCameraShoulderY = 0.3;
        playerVars.combatCameraFOV = 1.1f;
        sendSettingsUpdate();
        rebuildWidgets();
    }

    // --- Rendering and Helper Methods ---
    private Component getToggleText(String label, boolean value) {
        Component status = value ? Component.literal("ON").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD) : Component.literal("OFF").withStyle(ChatFormatting.RED, ChatFormatting.BOLD);
        return Component.literal(label + ": ").withStyle(ChatFormatting.WHITE).append(status);
    }

    /**
     * Draws the background first, then the superclass pass (panel, widgets and labels), clipped to
     * the panel on the rules page so scrolled rows do not spill past its edges. On the admin page
     * the two inputs are drawn again after that pass, and tooltips come last so they sit above
     * everything.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // Render the background before any clipping is enabled
        renderBackground(guiGraphics, mouseX, mouseY, partialTicks);

        // Enable scroll clipping for gamerules content area (prevents widgets rendering outside)
        if (currentPage == 3 && entity.hasPermissions(2)) {
            // Clip region covers the whole panel, including the tab bar
            guiGraphics.enableScissor(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight);
        }

        super.render(guiGraphics, mouseX, mouseY, partialTicks);

        if (currentPage == 3 && entity.hasPermissions(2)) {
            guiGraphics.disableScissor();
        }

        if (currentPage == 2 && entity.hasPermissions(2)) {
            if (targetPlayerBox != null) targetPlayerBox.render(guiGraphics, mouseX, mouseY, partialTicks);
            if (valueBox != null) valueBox.render(guiGraphics, mouseX, mouseY, partialTicks);
        }
        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }

    /**
     * Draws a full-screen dim, a 2 px border, the panel and the tab-bar divider. On the rules page
     * it adds a backdrop behind the search box and the list area.
     */
    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
        // Dim the screen and draw the bordered panel
        guiGraphics.fill(0, 0, this.width, this.height, COLOR_BACKGROUND);
        guiGraphics.fill(leftPos - 2, topPos - 2, leftPos + imageWidth + 2, topPos + imageHeight + 2, COLOR_BORDER);
        guiGraphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, COLOR_PANEL);

        // Draw only tab bar divider — content borders would bleed over widgets
        guiGraphics.fill(leftPos, topPos + TAB_HEIGHT, leftPos + imageWidth, topPos + TAB_HEIGHT + 1, COLOR_BORDER);

        // Content area background for Rules tab — narrow sub-panels
        if (currentPage == 3 && entity.hasPermissions(2)) {
            int cx = leftPos + CONTENT_PADDING;
            int cw = imageWidth - CONTENT_PADDING * 2;
            int searchY = getGamerulesSearchY();
            int listTop = getGamerulesListTop();
            int listBottom = getGamerulesListBottom();

            guiGraphics.fill(cx - 2, searchY - 2, cx + cw + 2, searchY + GAMERULES_SEARCH_HEIGHT + 2, 0x6637402A);
            guiGraphics.fill(cx - 2, listTop - 4, cx + cw + 2, listBottom, 0x44202020);

            // Alternating row colors inside list
            int currentY = listTop - gamerulesScrollOffset;
            int totalRows = getVisibleGameruleRows().size();
            for (int row = 0; row < totalRows; row++) {
                if (currentY + GAMERULES_ROW_HEIGHT > listTop && currentY < listBottom) {
                    // Alternates by position in the filtered and sorted list, so stripes move with
                    // filtering and sorting.
                    int rowColor = (row % 2 == 0) ? 0x55312A1E : 0x55302822;
                    guiGraphics.fill(cx, currentY + 1, cx + cw, currentY + GAMERULES_ROW_HEIGHT - 1, rowColor);
                }
                currentY += GAMERULES_ROW_HEIGHT;
            }
        }
    }

    /**
     * Escape closes through the player so the container close also reaches the server. Otherwise a
     * focused search box or rule value box, and then a focused admin box, gets the key first, so
     * typed keys never reach the superclass's own key handling.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // ESC always closes GUI
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            this.minecraft.player.closeContainer();
            return true;
        }
        // If a gamerule EditBox is focused, route the key there — don't close
        if (currentPage == 3 && entity.hasPermissions(2)) {
            if (gameruleSearchBox != null && gameruleSearchBox.isFocused()) {
                return gameruleSearchBox.keyPressed(keyCode, scanCode, modifiers);
            }

            for (EditBox box : gameruleEditBoxes) {
                if (box.isFocused()) {
                    // Enter in a value box commits it instead of being passed to the box.
                    if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                        commitGameruleEditBox();
                        return true;
                    }
                    return box.keyPressed(keyCode, scanCode, modifiers);
                }
            }
        }

        if (currentPage == 2 && entity.hasPermissions(2)) {
            if (targetPlayerBox != null && targetPlayerBox.isFocused()) return targetPlayerBox.keyPressed(keyCode, scanCode, modifiers);
            if (valueBox != null && valueBox.isFocused()) return valueBox.keyPressed(keyCode, scanCode, modifiers);
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Scrolling down gives a negative verticalAmount, which raises the offset; one notch is 16 px
     * on the camera page and 18 px on the rules page. Both pages rebuild so the widget positions
     * follow, and both consume the event.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (currentPage == 1) {
            // Camera tab: scroll content
            int visibleHeight = imageHeight - TAB_HEIGHT - 20;
            int maxScroll = Math.max(0, cameraContentHeight - visibleHeight);
            int scrollDelta = (int) (-verticalAmount * CAMERA_SCROLL_STEP);
            cameraScrollOffset = Mth.clamp(cameraScrollOffset + scrollDelta, 0, maxScroll);
            rebuildWidgets();
            return true;
        }

        if (currentPage == 3 && entity.hasPermissions(2)) {
            int visibleHeight = Math.max(1, getGamerulesListBottom() - getGamerulesListTop());
            int maxScroll = Math.max(0, gamerulesContentHeight - visibleHeight);
            int scrollDelta = (int) (-verticalAmount * GAMERULES_SCROLL_STEP);
            gamerulesScrollOffset = Mth.clamp(gamerulesScrollOffset + scrollDelta, 0, maxScroll);
            rebuildWidgets();
            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Sends typed characters to the same focused box that keyPressed would pick, in the same
     * order: search box, rule value boxes, then admin boxes.
     */
    @Override
    public boolean charTyped(char character, int modifiers) {
        // Forward typed chars to focused gamerule EditBox
        if (currentPage == 3 && entity.hasPermissions(2)) {
            if (gameruleSearchBox != null && gameruleSearchBox.isFocused()) {
                return gameruleSearchBox.charTyped(character, modifiers);
            }
            for (EditBox box : gameruleEditBoxes) {
                if (box.isFocused()) {
                    return box.charTyped(character, modifiers);
                }
            }
        }

        if (currentPage == 2 && entity.hasPermissions(2)) {
            if (targetPlayerBox != null && targetPlayerBox.isFocused()) return targetPlayerBox.charTyped(character, modifiers);
            if (valueBox != null && valueBox.isFocused()) return valueBox.charTyped(character, modifiers);
        }
        return super.charTyped(character, modifiers);
    }

    /**
     * Runs with coordinates relative to the panel's top-left corner, so x and y here omit leftPos
     * and topPos, unlike the widget positions built elsewhere.
     */
    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int centerX = imageWidth / 2;

        if (currentPage == 0) {
            guiGraphics.drawCenteredString(font, Component.literal("Display Settings").withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD), centerX, 44, 0xFFFFFF);
            guiGraphics.drawCenteredString(font, Component.literal("Damage Indicator Theme").withStyle(ChatFormatting.GRAY), centerX, 70, 0xAAAAAA);
            String themeName = themes.get(currentThemeIndex);
            // Capitalises only the first letter, for example "purple" becomes "Purple".
            String displayName = themeName.substring(0, 1).toUpperCase() + themeName.substring(1);
            ChatFormatting themeColor = getThemeColor(themeName);
            guiGraphics.drawCenteredString(font, Component.literal(displayName).withStyle(themeColor, ChatFormatting.BOLD), centerX, 90, 0xFFFFFF);
        } else if (currentPage == 1) {
            // Camera Settings Title
            guiGraphics.drawCenteredString(font, Component.literal("Combat Camera Settings").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD), centerX, 40, 0xFFFFFF);

            // Scrolling content
            int currentY = TAB_HEIGHT + 35 - cameraScrollOffset;
            currentY += 30 + 40;

            // Distance
            guiGraphics.drawString(font, "Distance:", 16, currentY - 15, 0xCCCCCC);
            String distanceText = String.format("%.1f", playerVars.combatCameraDistance);
            guiGraphics.drawCenteredString(font, Component.literal(distanceText).withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD), centerX, currentY + 6, 0xFFFFFF);
            currentY += 35;

            // Shoulder X
            guiGraphics.drawString(font, "Shoulder X (Right/Left):", 16, currentY - 15, 0xCCCCCC);
            String shoulderXText = String.format("%.1f", playerVars.combatCameraShoulderX);
            guiGraphics.drawCenteredString(font, Component.literal(shoulderXText).withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD), centerX, currentY + 6, 0xFFFFFF);
            currentY += 35;

            // Shoulder Y
            guiGraphics.drawString(font, "Shoulder Y (Up/Down):", 16, currentY - 15, 0xCCCCCC);
            String shoulderYText = String.format("%.1f", playerVars.combatCameraShoulderY);
            guiGraphics.drawCenteredString(font, Component.literal(shoulderYText).withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD), centerX, currentY + 6, 0xFFFFFF);
            currentY += 35;

            // FOV
            guiGraphics.drawString(font, "Field of View:", 16, currentY - 15, 0xCCCCCC);
            // The cast truncates toward zero, so a FOV of 1.1 shows as 110%.
            int fovPercent = (int)(playerVars.combatCameraFOV * 100);
            String fovText = fovPercent + "%";
            guiGraphics.drawCenteredString(font, Component.literal(fovText).withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD), centerX, currentY + 6, 0xFFFFFF);
        } else if (currentPage == 2 && entity.hasPermissions(2)) {
            guiGraphics.drawCenteredString(font, Component.literal("Admin Panel").withStyle(ChatFormatting.RED, ChatFormatting.BOLD), centerX, 40, 0xFFFFFF);

            // Labels positions - more compact layout
            int labelY = TAB_HEIGHT + 32;
            final int masteryY = labelY + 55;
            final int qtySizeColWidth = imageWidth / 2 - 16 - 8;

            guiGraphics.drawString(font, "Target Player:", 16, labelY, 0xCCCCCC);
            guiGraphics.drawString(font, "Value / XP:", imageWidth / 2 + 8, labelY, 0xCCCCCC);

            // Mastery Track label
            guiGraphics.drawString(font, "Mastery Track:", 16, masteryY, 0xCCCCCC);

            // Mastery name display
            int masteryDisplayY = masteryY + 18;
            int centerCol1 = 16 + (qtySizeColWidth) / 2;
            guiGraphics.drawCenteredString(font, Component.literal(adminMasteryNames.get(currentMasteryIndex)).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), centerCol1, masteryDisplayY, 0xFFFFFF);

            // Style label
            int styleLabelY = masteryY + 60;
            // Track 0 shows a sorcery id and track 1 a style id, both driven by the shared
            // selector index.
            guiGraphics.drawString(font, (currentMasteryIndex == 0) ? "Sorcery:" : "Style:", 16, styleLabelY, 0xCCCCCC);

            // Style name display
            String sorceryText = (currentMasteryIndex == 0) ? (sorceryIds.isEmpty() ? "None" : sorceryIds.get(currentSorceryIndex)) : styleIds.get(currentSorceryIndex % styleIds.size());
            int sorceryDisplayY = styleLabelY + 18;
            int centerCol2 = 16 + (qtySizeColWidth) / 2;
            guiGraphics.drawCenteredString(font, Component.literal(sorceryText).withStyle(ChatFormatting.LIGHT_PURPLE), centerCol2, sorceryDisplayY, 0xFFFFFF);

        } else if (currentPage == 3 && entity.hasPermissions(2)) {
            // ---- KBC Game Rules tab ----
            guiGraphics.drawCenteredString(font, Component.literal("KBC Game Rules").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), centerX, 40, 0xFFFFFF);
            List<GameruleRow> visibleRows = getVisibleGameruleRows();
            int totalVisible = visibleRows.size();
            // The total counts every rule before search and filter, so "Found" reads as matches
            // out of all rules.
            int totalAll = KBCGameruleMeta.getBooleanRules().size() + KBCGameruleMeta.getIntegerRules().size();
            guiGraphics.drawString(font,
                    Component.literal("Found: " + totalVisible + " / " + totalAll + "  |  Filter: " + gameruleFilter.name() + "  |  Sort: " + getGameruleSortModeLabel()).withStyle(ChatFormatting.GRAY),
                    16, 46, 0xB0B0B0);

            // Converts the list bounds from screen space into this method's panel-relative space
            // so they can be compared with row positions here.
            int listTop = getGamerulesListTop() - topPos;
            int listBottom = getGamerulesListBottom() - topPos;
            int labelX = 22;

            // Reserves 132 px on the right for the row controls; a 320 px panel leaves 320 - 32 -
            // 132 = 156 px for text.
            int labelMaxWidth = imageWidth - CONTENT_PADDING * 2 - 132;

            int currentY = listTop - gamerulesScrollOffset;
            for (GameruleRow row : visibleRows) {
                boolean isVisible = currentY + GAMERULES_ROW_HEIGHT > listTop && currentY < listBottom;

                if (isVisible) {
                    String id = row.id;
                    String name = Component.translatable(KBCGameruleMeta.getNameKey(id)).getString();
                    String desc = Component.translatable(KBCGameruleMeta.getDescriptionKey(id)).getString();

                    if (font.width(name) > labelMaxWidth) {
                        // Text cut to 10 px under the limit, plus "..", so the shortened text
                        // stays inside the limit.
                        name = font.plainSubstrByWidth(name, Math.max(4, labelMaxWidth - 10)) + "..";
                    }
                    if (font.width(desc) > labelMaxWidth) {
                        desc = font.plainSubstrByWidth(desc, Math.max(4, labelMaxWidth - 10)) + "..";
                    }

                    // The name is drawn at 7 px and the description at 21 px into the 42 px row,
                    // left of the controls placed at 8 px.
                    guiGraphics.drawString(font, name, labelX, currentY + 7, 0xF2F2F2);
                    guiGraphics.drawString(font, desc, labelX, currentY + 21, 0x9FA7B2);
                }

                currentY += GAMERULES_ROW_HEIGHT;
            }
        }
    }

    /**
     * Maps a theme name to the chat colour used for its label. "black" maps to dark gray, and an
     * unknown name falls back to white.
     */
    private ChatFormatting getThemeColor(String theme) {
        return switch (theme.toLowerCase()) {
            case "yellow" -> ChatFormatting.YELLOW;
            case "white" -> ChatFormatting.WHITE;
            case "red" -> ChatFormatting.RED;
            case "black" -> ChatFormatting.DARK_GRAY;
            case "blue" -> ChatFormatting.BLUE;
            case "purple" -> ChatFormatting.LIGHT_PURPLE;
            default -> ChatFormatting.WHITE;
        };
    }
}
