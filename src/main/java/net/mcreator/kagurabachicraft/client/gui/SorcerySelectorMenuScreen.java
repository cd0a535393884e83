/*
 * Client-side container screen that lets the player browse registered sorceries, filter them by a
 * search query, inspect one, and confirm a choice that is sent to the server. The left column is a
 * paged list of eight rows with its own draggable scrollbar, and the right column shows either a
 * placeholder or the selected sorcery's abilities, five at a time, with a second scrollbar. Every
 * frame and every input handler rebuilds the filtered list and reconciles it with the selection
 * and scroll state through syncFilteredSelection before using indexes. The pixel offsets for the
 * list, the scrollbars and the info panel are repeated in the render and mouse methods, so a
 * layout change must be made in all of them together.
 */
package net.mcreator.kagurabachicraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.mcreator.kagurabachicraft.client.SorceryGuiKeybindHelper;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModScreens;
import net.mcreator.kagurabachicraft.network.SelectSorceryPacket;
import net.mcreator.kagurabachicraft.sorcery.ISorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryRegistry;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Enten.EntenSorcery;
import net.mcreator.kagurabachicraft.world.inventory.SorcerySelectorMenuMenu;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Screen state lives only in this instance: the selected sorcery, two scroll offsets and two drag
 * flags. The search text is also kept in lastSearchValue so that init can restore it when the
 * widgets are rebuilt.
 */
public class SorcerySelectorMenuScreen extends AbstractContainerScreen<SorcerySelectorMenuMenu>
        implements KagurabachiCraftModScreens.ScreenAccessor {
    private final Level world;
    private final int x, y, z;

    private final Player entity;
    private boolean menuStateUpdateActive = false;
    private ISorcery selectedSorcery = null;
    /**
     * Index into the filtered list of the first visible row. It is clamped to the range 0 to size
     * minus ITEMS_PER_PAGE.
     */
    private int scrollOffset = 0;
    private static final int ITEMS_PER_PAGE = 8;
    /**
     * Row pitch in pixels. Eight rows give 184 pixels, which fits inside the 188-pixel list box
     * drawn in renderSorceryList.
     */
    private static final int ITEM_HEIGHT = 23;
    private boolean isScrollbarDragging = false;
    /**
     * Distance from the top of the list thumb to the cursor at the moment it was grabbed. Dragging
     * subtracts this distance so the thumb does not jump to put its top under the mouse.
     */
    private double scrollbarDragOffset = 0.0;
    /**
     * Index of the first visible ability in the selected sorcery. It is reset to 0 whenever the
     * selection changes.
     */
    private int abilitiesScrollOffset = 0;
    private boolean isAbilitiesScrollbarDragging = false;
    private double abilitiesScrollbarDragOffset = 0.0;
    private static final int MAX_VISIBLE_ABILITIES = 5;
    private EditBox sorcerySearchBox;
    /**
     * Last search text seen by render. A difference from the box's current value means the query
     * changed and the list must go back to the top.
     */
    private String lastSearchValue = "";

    public SorcerySelectorMenuScreen(SorcerySelectorMenuMenu container, Inventory inventory, Component text) {
        super(container, inventory, text);
        this.world = container.world;
        this.x = container.x;
        this.y = container.y;
        this.z = container.z;
        this.entity = container.entity;
        // The panel size is stored before super.init runs, so the base container screen centres
        // the panel with leftPos and topPos computed from these values.
        this.imageWidth = 360;
        this.imageHeight = 268;
    }

    @Override
    public void updateMenuState(int elementType, String name, Object elementState) {
        menuStateUpdateActive = true;
        menuStateUpdateActive = false;
    }

    private static final ResourceLocation texture = ResourceLocation
            .parse("kagurabachi_craft:textures/screens/sorcery_selector_menu.png");

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        super.render(guiGraphics, mouseX, mouseY, partialTicks);

        // The search box is null until init has run. When the query changes, the list jumps back
        // to its first row so that a stale offset does not hide matching entries.
        if (sorcerySearchBox != null) {
            String currentSearch = sorcerySearchBox.getValue();
            if (!currentSearch.equals(lastSearchValue)) {
                lastSearchValue = currentSearch;
                this.scrollOffset = 0;
            }
        }


        // Draw order matters here. The custom list, the info panel and the scrollbars are painted
        // after the widgets and the tooltip, so they lie on top of them.
        renderTooltip(guiGraphics, mouseX, mouseY);
        renderSorceryList(guiGraphics, mouseX, mouseY);
        if (selectedSorcery != null) {
            renderSorceryInfo(guiGraphics, selectedSorcery);
        } else {
            renderInfoPlaceholder(guiGraphics);
        }
        renderScrollbar(guiGraphics, mouseX, mouseY);
        renderAbilitiesScrollbar(guiGraphics, mouseX, mouseY);
    }

    /**
     * Builds a fresh copy of the registry's list on every call, so filtering never changes the
     * registry itself. Matching is a case-insensitive substring test on the translated display
     * name, not on the id. For example, the query "EN" matches any name whose lowercase
     * translation contains "en".
     */
    private List<ISorcery> getFilteredSorceries() {
        List<ISorcery> allSorceries = new ArrayList<>(SorceryRegistry.getAll());
        // Before init creates the box, and for a blank query, nothing is filtered out.
        if (this.sorcerySearchBox == null) {
            return allSorceries;
        }

        String query = this.sorcerySearchBox.getValue();
        if (query == null || query.isBlank()) {
            return allSorceries;
        }

        String normalizedQuery = query.toLowerCase(Locale.ROOT);
        List<ISorcery> filtered = new ArrayList<>();

        for (ISorcery sorcery : allSorceries) {
            String displayName = Component.translatable(sorcery.getGuiInfo().getDisplayName()).getString()
                    .toLowerCase(Locale.ROOT);
            if (displayName.contains(normalizedQuery)) {
                filtered.add(sorcery);
            }
        }

        return filtered;
    }

    /**
     * Keeps the screen state valid after the filter changes. A selection that no longer matches
     * the query is dropped together with its ability scroll. The list offset is then clamped, so
     * that with 10 matches the largest offset is 2, and with 5 matches it is 0.
     */
    private void syncFilteredSelection(List<ISorcery> filteredSorceries) {
        if (this.selectedSorcery != null && !filteredSorceries.contains(this.selectedSorcery)) {
            this.selectedSorcery = null;
            this.abilitiesScrollOffset = 0;
        }

        int maxScroll = Math.max(0, filteredSorceries.size() - ITEMS_PER_PAGE);
        this.scrollOffset = Math.max(0, Math.min(maxScroll, this.scrollOffset));
    }

    /**
     * Re-filters on every frame, so results follow the query as it is typed. Rows are drawn from
     * scrollOffset onward, up to eight of them. The loop stops early when the filtered list runs
     * out.
     */
    private void renderSorceryList(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        List<ISorcery> allSorceries = getFilteredSorceries();
        syncFilteredSelection(allSorceries);
        int startX = this.leftPos + 10;
        int searchY = this.topPos + 28;
        int startY = this.topPos + 48;
        int itemWidth = 140;
        int listHeight = 188;
        guiGraphics.drawCenteredString(this.font,
                Component.translatable("ui.kagurabachi_craft.sorcery_selector.title").copy().withStyle(ChatFormatting.BOLD, ChatFormatting.GOLD),
                this.leftPos + this.imageWidth / 2, this.topPos + 8, 0xFFFFFF);

        // List box background in translucent black, followed by one-pixel grey lines at its top
        // and bottom edges.
        guiGraphics.fill(startX, startY, startX + itemWidth, startY + listHeight, 0x80000000);

        guiGraphics.fill(startX, startY, startX + itemWidth, startY + 1, 0xFF444444);
        guiGraphics.fill(startX, startY + listHeight - 1, startX + itemWidth, startY + listHeight, 0xFF444444);

        guiGraphics.drawString(this.font,
                Component.translatable("ui.kagurabachi_craft.sorcery_selector.search_label").copy().withStyle(ChatFormatting.YELLOW),
                startX, searchY - 10, 0xE0E0E0);

        for (int i = 0; i < ITEMS_PER_PAGE && i + scrollOffset < allSorceries.size(); i++) {
            ISorcery sorcery = allSorceries.get(i + scrollOffset);
            SorceryGuiInfo guiInfo = sorcery.getGuiInfo();
            int itemY = startY + i * ITEM_HEIGHT;
            // The hover band stops 2 pixels short of the next row, which leaves a gap between
            // rows. mouseClicked uses the same test, so what lights up is exactly what can be
            // clicked.
            boolean isHovered = mouseX >= startX && mouseX <= startX + itemWidth &&
                    mouseY >= itemY && mouseY <= itemY + ITEM_HEIGHT - 2;
            boolean isSelected = sorcery.equals(selectedSorcery);

            // The selection colour takes precedence over the hover colour. Unselected, unhovered
            // rows get a faint dark fill.
            int bgColor = isSelected ? 0x80FFD700 : (isHovered ? 0x60FFFFFF : 0x30000000);
            guiGraphics.fill(startX + 2, itemY + 1, startX + itemWidth - 2, itemY + ITEM_HEIGHT - 2, bgColor);

            // The selected row gets a solid gold one-pixel frame and faint gold lines just outside
            // its top and bottom.
            if (isSelected) {
                guiGraphics.fill(startX + 1, itemY, startX + itemWidth - 1, itemY + 1, 0xFFFFD700);
                guiGraphics.fill(startX + 1, itemY + ITEM_HEIGHT - 3, startX + itemWidth - 1, itemY + ITEM_HEIGHT - 2, 0xFFFFD700);
                guiGraphics.fill(startX + 1, itemY, startX + 2, itemY + ITEM_HEIGHT - 2, 0xFFFFD700);
                guiGraphics.fill(startX + itemWidth - 2, itemY, startX + itemWidth - 1, itemY + ITEM_HEIGHT - 2, 0xFFFFD700);
                guiGraphics.fill(startX, itemY - 1, startX + itemWidth, itemY, 0x40FFD700);
                guiGraphics.fill(startX, itemY + ITEM_HEIGHT - 2, startX + itemWidth, itemY + ITEM_HEIGHT - 1, 0x40FFD700);
            }

            guiGraphics.fill(startX + 4, itemY + 5, startX + 20, itemY + 21, 0x40000000);
            guiGraphics.renderFakeItem(guiInfo.getSorceryIcon(), startX + 3, itemY + 3);
            String displayName = Component.translatable(guiInfo.getDisplayName()).getString();
            // Long names are cut to 14 characters plus an ellipsis to fit the 140-pixel row. A
            // 20-character name is drawn as its first 14 characters followed by "...".
            if (displayName.length() > 14) {
                displayName = displayName.substring(0, 14) + "...";
            }
            guiGraphics.drawString(this.font, displayName, startX + 22, itemY + 7, isSelected ? 0xFFFFD700 : 0xFFFFFF);
        }
    }

    /**
     * Right panel for the selected sorcery: a gold-framed box, the title, the icon and a window of
     * up to five abilities. The window starts at abilitiesScrollOffset, and each ability takes a
     * 20-pixel row.
     */
    private void renderSorceryInfo(GuiGraphics guiGraphics, ISorcery sorcery) {
        SorceryGuiInfo guiInfo = sorcery.getGuiInfo();
        int startX = this.leftPos + 170;
        int startY = this.topPos + 48;
        int width = 180;
        int height = 168;
        guiGraphics.fill(startX, startY, startX + width, startY + height, 0x80000000);

        guiGraphics.fill(startX, startY, startX + width, startY + 1, 0xFFFFD700);
        guiGraphics.fill(startX, startY, startX + 1, startY + height, 0xFFFFD700);
        guiGraphics.fill(startX + width - 1, startY, startX + width, startY + height, 0xFFFFD700);
        guiGraphics.fill(startX, startY + height - 1, startX + width, startY + height, 0xFFFFD700);
        String title = Component.translatable(guiInfo.getDisplayName()).getString();
        if (title.length() > 12) {
            title = title.substring(0, 12) + "...";
        }
        // The section-sign codes make the title bold and gold. Titles are cut at 12 characters
        // because they are drawn centred in larger text styling.
        guiGraphics.drawCenteredString(this.font, "§l§6" + title, startX + width / 2, startY + 5, 0xFFFFFF);
        guiGraphics.renderFakeItem(guiInfo.getSorceryIcon(), startX + width / 2 - 8, startY + 20);

        int abilityY = startY + 45;
        guiGraphics.drawString(this.font,
                Component.translatable("ui.kagurabachi_craft.sorcery_selector.abilities").copy().withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD),
                startX + 5, abilityY, 0xFFFF00);
        // The first ability row starts at startY plus 59. The abilities scrollbar track starts at
        // the same height, and its 100-pixel length covers five rows of 20 pixels.
        abilityY += 14;
        int totalAbilities = guiInfo.getAbilities().size();
        int maxScroll = Math.max(0, totalAbilities - MAX_VISIBLE_ABILITIES);
        // Clamped again here because the ability count depends on the selection. With 7 abilities
        // the offset stays between 0 and 2.
        abilitiesScrollOffset = Math.max(0, Math.min(maxScroll, abilitiesScrollOffset));
        int startIdx = abilitiesScrollOffset;
        int endIdx = Math.min(totalAbilities, startIdx + MAX_VISIBLE_ABILITIES);
        for (int i = startIdx; i < endIdx; i++) {
            // Each listed ability is passed through the player-aware resolver, so that some
            // entries can show per-player data instead of the static description.
            SorceryGuiInfo.AbilityInfo ability = resolvePlayerAwareSelectorAbility(
                    sorcery,
                    guiInfo.getAbilities().get(i),
                    i
            );
            int relativeIndex = i - startIdx;
            int currentAbilityY = abilityY + relativeIndex * 20;
            guiGraphics.fill(startX + 6, currentAbilityY + 2, startX + 22, currentAbilityY + 18, 0x40000000);
            guiGraphics.renderFakeItem(ability.getIcon(), startX + 5, currentAbilityY);
            String abilityName = Component.translatable(ability.getName()).getString();
            if (abilityName.length() > 15) {
                abilityName = abilityName.substring(0, 15) + "...";
            }
            guiGraphics.drawString(this.font, abilityName, startX + 23, currentAbilityY + 2, 0xFFFFFF);
            // The second line of the row shows the ability's key binding as text, greyed with the
            // section-sign colour code.
            String keybindStr = SorceryGuiKeybindHelper.getKeybindDisplayString(ability.getKeybind());
            guiGraphics.drawString(this.font, "§7" + keybindStr, startX + 23, currentAbilityY + 11, 0xAAAAAA);
        }
    }

    /**
     * For EntenSorcery only, swaps the utility-slot entry for the version the sorcery builds for
     * the current player. Every other entry is returned unchanged. When the entry has no slot, its
     * list position stands in for the slot: index 0 maps to the first AbilitySlot constant. An
     * index past the end of the constants leaves the slot null, so the base entry is kept.
     */
    private SorceryGuiInfo.AbilityInfo resolvePlayerAwareSelectorAbility(ISorcery sorcery,
                                                                          SorceryGuiInfo.AbilityInfo base,
                                                                          int index) {
        if (base == null) {
            return null;
        }

        if (sorcery instanceof EntenSorcery entenSorcery && this.entity != null) {
            AbilitySlot slot = base.getSlot();
            if (slot == null) {
                AbilitySlot[] slots = AbilitySlot.values();
                if (index >= 0 && index < slots.length) {
                    slot = slots[index];
                }
            }

            if (slot == AbilitySlot.UTILITY) {
                return entenSorcery.getUtilityAbilityInfoForPlayer(this.entity);
            }

            return base;
        }

        return base;
    }

    /**
     * Shown in the right panel while nothing is selected. It has the same geometry as
     * renderSorceryInfo, but a grey frame and two centred hint lines.
     */
    private void renderInfoPlaceholder(GuiGraphics guiGraphics) {
        int startX = this.leftPos + 170;
        int startY = this.topPos + 48;
        int width = 180;
        int height = 168;
        guiGraphics.fill(startX, startY, startX + width, startY + height, 0x80000000);

        guiGraphics.fill(startX, startY, startX + width, startY + 1, 0xFF444444);
        guiGraphics.fill(startX, startY, startX + 1, startY + height, 0xFF444444);
        guiGraphics.fill(startX + width - 1, startY, startX + width, startY + height, 0xFF444444);
        guiGraphics.fill(startX, startY + height - 1, startX + width, startY + height, 0xFF444444);
        guiGraphics.drawCenteredString(this.font,
                Component.translatable("ui.kagurabachi_craft.sorcery_selector.no_selection"), startX + width / 2, startY + height / 2 - 10, 0xAAAAAA);
        guiGraphics.drawCenteredString(this.font,
                Component.translatable("ui.kagurabachi_craft.sorcery_selector.no_selection_hint"), startX + width / 2, startY + height / 2 + 2, 0xAAAAAA);
    }

    /**
     * Drawn only when the filtered list overflows one page. The thumb size is proportional to the
     * visible share, with a minimum of 20 pixels. With 20 matches, the thumb is max(20, 8/20 ×
     * 188) = 75 pixels. At offset 6 of a maximum of 12 it sits (int)(0.5 × 113) = 56 pixels down
     * the track.
     */
    private void renderScrollbar(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        List<ISorcery> allSorceries = getFilteredSorceries();
        syncFilteredSelection(allSorceries);
        // This early return also keeps maxScroll above zero in the division below.
        if (allSorceries.size() <= ITEMS_PER_PAGE) {
            return;
        }
        int scrollbarX = this.leftPos + 152;
        int scrollbarY = this.topPos + 48;
        int scrollbarHeight = 188;
        int scrollbarWidth = 6;
        guiGraphics.fill(scrollbarX, scrollbarY, scrollbarX + scrollbarWidth, scrollbarY + scrollbarHeight, 0x80000000);
        int maxScroll = allSorceries.size() - ITEMS_PER_PAGE;
        float scrollPercentage = (float) scrollOffset / maxScroll;
        int thumbHeight = Math.max(20, (int)((float)ITEMS_PER_PAGE / allSorceries.size() * scrollbarHeight));
        int thumbY = scrollbarY + (int)(scrollPercentage * (scrollbarHeight - thumbHeight));
        boolean isHovered = mouseX >= scrollbarX && mouseX <= scrollbarX + scrollbarWidth &&
                mouseY >= thumbY && mouseY <= thumbY + thumbHeight;
        // The thumb turns gold while hovered or dragged. A faint gold line then marks its top and
        // bottom edges.
        int thumbColor = isScrollbarDragging || isHovered ? 0xFFFFD700 : 0xFFAAAAAA;
        guiGraphics.fill(scrollbarX + 1, thumbY, scrollbarX + scrollbarWidth - 1, thumbY + thumbHeight, thumbColor);
        if (isHovered || isScrollbarDragging) {
            guiGraphics.fill(scrollbarX, thumbY - 1, scrollbarX + scrollbarWidth, thumbY, 0x40FFD700);
            guiGraphics.fill(scrollbarX, thumbY + thumbHeight, scrollbarX + scrollbarWidth, thumbY + thumbHeight + 1, 0x40FFD700);
        }
    }

    /**
     * Same scheme as the list scrollbar, but for the ability window, with a 100-pixel track and a
     * minimum thumb of 15 pixels. With 10 abilities the maximum offset is 5 and the thumb is 50
     * pixels. At offset 2 the thumb sits (int)(0.4 × 50) = 20 pixels down.
     */
    private void renderAbilitiesScrollbar(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (selectedSorcery == null) return;
        SorceryGuiInfo guiInfo = selectedSorcery.getGuiInfo();
        int totalAbilities = guiInfo.getAbilities().size();
        if (totalAbilities <= MAX_VISIBLE_ABILITIES) {
            return; // No need for scrollbar if all abilities fit
        }
        int startX = this.leftPos + 170;
        int startY = this.topPos + 48;
        int width = 180;
        // The track sits 7 pixels inside the panel's right edge, over the end of the ability rows.
        int scrollbarX = startX + width - 7;
        int scrollbarY = startY + 59;
        int scrollbarHeight = 100;
        int scrollbarWidth = 5;
        guiGraphics.fill(scrollbarX, scrollbarY, scrollbarX + scrollbarWidth, scrollbarY + scrollbarHeight, 0x80000000);
        int maxScroll = totalAbilities - MAX_VISIBLE_ABILITIES;
        float scrollPercentage = (float) abilitiesScrollOffset / maxScroll;
        int thumbHeight = Math.max(15, (int)((float)MAX_VISIBLE_ABILITIES / totalAbilities * scrollbarHeight));
        int thumbY = scrollbarY + (int)(scrollPercentage * (scrollbarHeight - thumbHeight));
        boolean isHovered = mouseX >= scrollbarX && mouseX <= scrollbarX + scrollbarWidth &&
                mouseY >= thumbY && mouseY <= thumbY + thumbHeight;
        int thumbColor = isAbilitiesScrollbarDragging || isHovered ? 0xFFFFD700 : 0xFFAAAAAA;
        guiGraphics.fill(scrollbarX + 1, thumbY, scrollbarX + scrollbarWidth - 1, thumbY + thumbHeight, thumbColor);
        if (isHovered || isAbilitiesScrollbarDragging) {
            guiGraphics.fill(scrollbarX, thumbY - 1, scrollbarX + scrollbarWidth, thumbY, 0x40FFD700);
            guiGraphics.fill(scrollbarX, thumbY + thumbHeight, scrollbarX + scrollbarWidth, thumbY + thumbHeight + 1, 0x40FFD700);
        }
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
        // Dims the whole screen first, then draws the translucent panel on top of it.
        guiGraphics.fill(0, 0, this.width, this.height, 0xCC000000);
        int panelX = this.leftPos;
        int panelY = this.topPos;
        int panelWidth = this.imageWidth;
        int panelHeight = this.imageHeight;
        guiGraphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0x80000000);

        // A two-pixel gold border around the panel, followed by small L-shaped gold accents inside
        // each of its four corners.
        guiGraphics.fill(panelX, panelY, panelX + panelWidth, panelY + 2, 0xFFFFD700);
        guiGraphics.fill(panelX, panelY, panelX + 2, panelY + panelHeight, 0xFFFFD700);
        guiGraphics.fill(panelX + panelWidth - 2, panelY, panelX + panelWidth, panelY + panelHeight, 0xFFFFD700);
        guiGraphics.fill(panelX, panelY + panelHeight - 2, panelX + panelWidth, panelY + panelHeight, 0xFFFFD700);
        guiGraphics.fill(panelX + 2, panelY + 2, panelX + 5, panelY + 3, 0xFFFFD700);
        guiGraphics.fill(panelX + 2, panelY + 2, panelX + 3, panelY + 5, 0xFFFFD700);
        guiGraphics.fill(panelX + panelWidth - 5, panelY + 2, panelX + panelWidth - 2, panelY + 3, 0xFFFFD700);
        guiGraphics.fill(panelX + panelWidth - 3, panelY + 2, panelX + panelWidth - 2, panelY + 5, 0xFFFFD700);
        guiGraphics.fill(panelX + 2, panelY + panelHeight - 3, panelX + 5, panelY + panelHeight - 2, 0xFFFFD700);
        guiGraphics.fill(panelX + 2, panelY + panelHeight - 5, panelX + 3, panelY + panelHeight - 2, 0xFFFFD700);
        guiGraphics.fill(panelX + panelWidth - 5, panelY + panelHeight - 3, panelX + panelWidth - 2, panelY + panelHeight - 2, 0xFFFFD700);
        guiGraphics.fill(panelX + panelWidth - 3, panelY + panelHeight - 5, panelX + panelWidth - 2, panelY + panelHeight - 2, 0xFFFFD700);
        // Vertical divider between the list column and the info column.
        int separatorX = this.leftPos + 160;
        guiGraphics.fill(separatorX, this.topPos + 25, separatorX + 1, this.topPos + 252, 0xFF444444);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The search box gets keys first. While it consumes them, keys such as the inventory key
        // type text instead of acting on the screen.
        if (this.sorcerySearchBox != null && this.sorcerySearchBox.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        // 256 is the GLFW code for Escape. It closes the container through the player rather than
        // only closing the screen.
        if (keyCode == 256) {
            this.minecraft.player.closeContainer();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Typed characters go to the search box first. Characters it does not take fall through to
        // the base screen.
        if (this.sorcerySearchBox != null && this.sorcerySearchBox.charTyped(codePoint, modifiers)) {
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    /**
     * Left empty so that the base container screen's default title and inventory labels are not
     * drawn over the custom layout.
     */
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }

    @Override
    public void init() {
        super.init();
        this.sorcerySearchBox = new EditBox(this.font, this.leftPos + 10, this.topPos + 28, 140, 16,
                Component.translatable("ui.kagurabachi_craft.sorcery_selector.search"));
        // Queries are capped at 64 characters.
        this.sorcerySearchBox.setMaxLength(64);
        this.sorcerySearchBox.setHint(Component.translatable("ui.kagurabachi_craft.sorcery_selector.search_hint"));
        this.sorcerySearchBox.setCanLoseFocus(true);
        this.sorcerySearchBox.setValue(this.lastSearchValue == null ? "" : this.lastSearchValue);
        this.addRenderableWidget(this.sorcerySearchBox);
        // The confirm button under the info panel sends the selected sorcery's id to the server in
        // a SelectSorceryPacket and then closes the container. With no selection, pressing it does
        // nothing.
        this.addRenderableWidget(Button.builder(
                 Component.translatable("ui.kagurabachi_craft.sorcery_selector.select_button"),
                (button) -> {
                    if (selectedSorcery != null) {
                        String sorceryId = selectedSorcery.getId();
                        PacketDistributor.sendToServer(new SelectSorceryPacket(sorceryId));
                        this.minecraft.player.closeContainer();
                    }
                })
                .bounds(this.leftPos + 170, this.topPos + 226, 180, 22)
                .build());
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (this.sorcerySearchBox != null && this.sorcerySearchBox.mouseClicked(mouseX, mouseY, button)) {
            // Focus is set on both the box and the screen, so that later key and character events
            // are routed to the search box.
            this.sorcerySearchBox.setFocused(true);
            this.setFocused(this.sorcerySearchBox);
            return true;
        }
        if (button != 0 && super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        if (button == 0) {
            // The thumb geometry is recomputed exactly as renderScrollbar draws it, so a click
            // hits the thumb that is on screen. Only a press on the thumb starts a drag. Clicking
            // elsewhere on the track does not move it.
            List<ISorcery> allSorceries = getFilteredSorceries();
            syncFilteredSelection(allSorceries);
            if (allSorceries.size() > ITEMS_PER_PAGE) {
                int scrollbarX = this.leftPos + 152;
                int scrollbarY = this.topPos + 48;
                int scrollbarHeight = 188;
                int scrollbarWidth = 6;
                int maxScroll = allSorceries.size() - ITEMS_PER_PAGE;
                float scrollPercentage = (float) scrollOffset / maxScroll;
                int thumbHeight = Math.max(20, (int)((float)ITEMS_PER_PAGE / allSorceries.size() * scrollbarHeight));
                int thumbY = scrollbarY + (int)(scrollPercentage * (scrollbarHeight - thumbHeight));

                if (mouseX >= scrollbarX && mouseX <= scrollbarX + scrollbarWidth &&
                        mouseY >= thumbY && mouseY <= thumbY + thumbHeight) {
                    isScrollbarDragging = true;
                    // Stores where on the thumb it was grabbed. mouseDragged subtracts this value
                    // to keep the grab point under the cursor.
                    scrollbarDragOffset = mouseY - thumbY;
                    return true;
                }
            }
            // Same hit test for the abilities thumb, using the geometry from
            // renderAbilitiesScrollbar.
            if (selectedSorcery != null) {
                SorceryGuiInfo guiInfo = selectedSorcery.getGuiInfo();
                int totalAbilities = guiInfo.getAbilities().size();
                if (totalAbilities > MAX_VISIBLE_ABILITIES) {
                    int startX = this.leftPos + 170;
                    int startY = this.topPos + 48;
                    int width = 180;
                    int scrollbarX = startX + width - 7;
                    int scrollbarY = startY + 59;
                    int scrollbarHeight = 100;
                    int scrollbarWidth = 5;
                    int maxScroll = totalAbilities - MAX_VISIBLE_ABILITIES;
                    float scrollPercentage = (float) abilitiesScrollOffset / maxScroll;
                    int thumbHeight = Math.max(15, (int)((float)MAX_VISIBLE_ABILITIES / totalAbilities * scrollbarHeight));
                    int thumbY = scrollbarY + (int)(scrollPercentage * (scrollbarHeight - thumbHeight));

                    if (mouseX >= scrollbarX && mouseX <= scrollbarX + scrollbarWidth &&
                            mouseY >= thumbY && mouseY <= thumbY + thumbHeight) {
                        isAbilitiesScrollbarDragging = true;
                        abilitiesScrollbarDragOffset = mouseY - thumbY;
                        return true;
                    }
                }
            }
            int startX = this.leftPos + 10;
            int startY = this.topPos + 48;
            int itemWidth = 140;
            // Row hit test matching the hover band in renderSorceryList. A hit selects the sorcery
            // and restarts its abilities at the top.
            for (int i = 0; i < ITEMS_PER_PAGE && i + scrollOffset < allSorceries.size(); i++) {
                ISorcery sorcery = allSorceries.get(i + scrollOffset);
                int itemY = startY + i * ITEM_HEIGHT;
                if (mouseX >= startX && mouseX <= startX + itemWidth &&
                        mouseY >= itemY && mouseY <= itemY + ITEM_HEIGHT - 2) {
                    selectedSorcery = sorcery;
                    abilitiesScrollOffset = 0;
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (isScrollbarDragging && button == 0) {
            List<ISorcery> allSorceries = getFilteredSorceries();
            syncFilteredSelection(allSorceries);
            if (allSorceries.size() > ITEMS_PER_PAGE) {
                int scrollbarY = this.topPos + 48;
                int scrollbarHeight = 188;
                int maxScroll = allSorceries.size() - ITEMS_PER_PAGE;
                int thumbHeight = Math.max(20, (int)((float)ITEMS_PER_PAGE / allSorceries.size() * scrollbarHeight));
                int newThumbY = (int)(mouseY - scrollbarDragOffset);
                int minThumbY = scrollbarY;
                int maxThumbY = scrollbarY + scrollbarHeight - thumbHeight;
                newThumbY = Math.max(minThumbY, Math.min(maxThumbY, newThumbY));

                float scrollPercentage = (float)(newThumbY - scrollbarY) / (scrollbarHeight - thumbHeight);
                scrollOffset = Math.round(scrollPercentage * maxScroll);
                scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset));
            }
            // The drag event is consumed even when the list has shrunk to one page, so it does not
            // reach other handlers while the flag is set.
            return true;
        }
        // Same mapping for the ability window. It needs a selection to still exist, because the
        // offset depends on that selection's ability count.
        if (isAbilitiesScrollbarDragging && button == 0 && selectedSorcery != null) {
            SorceryGuiInfo guiInfo = selectedSorcery.getGuiInfo();
            int totalAbilities = guiInfo.getAbilities().size();
            if (totalAbilities > MAX_VISIBLE_ABILITIES) {
                int startY = this.topPos + 48;
                int scrollbarY = startY + 59;
                int scrollbarHeight = 100;
                int maxScroll = totalAbilities - MAX_VISIBLE_ABILITIES;
                int thumbHeight = Math.max(15, (int)((float)MAX_VISIBLE_ABILITIES / totalAbilities * scrollbarHeight));
                int newThumbY = (int)(mouseY - abilitiesScrollbarDragOffset);
                int minThumbY = scrollbarY;
                int maxThumbY = scrollbarY + scrollbarHeight - thumbHeight;
                newThumbY = Math.max(minThumbY, Math.min(maxThumbY, newThumbY));

                float scrollPercentage = (float)(newThumbY - scrollbarY) / (scrollbarHeight - thumbHeight);
                abilitiesScrollOffset = Math.round(scrollPercentage * maxScroll);
                abilitiesScrollOffset = Math.max(0, Math.min(maxScroll, abilitiesScrollOffset));
            }
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Releasing the left button ends whichever drag is active. The list drag is checked first,
        // and only one drag can be started per click.
        if (button == 0) {
            if (isScrollbarDragging) {
                isScrollbarDragging = false;
                return true;
            }
            if (isAbilitiesScrollbarDragging) {
                isAbilitiesScrollbarDragging = false;
                return true;
            }
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Bounds of the right info panel. The wheel scrolls the abilities only while the cursor is
        // over this panel and the selection has more than five of them. Otherwise the wheel falls
        // through to the list.
        int rightPanelStartX = this.leftPos + 170;
        int rightPanelEndX = rightPanelStartX + 180;
        int rightPanelStartY = this.topPos + 48;
        int rightPanelEndY = rightPanelStartY + 168;
        if (selectedSorcery != null && mouseX >= rightPanelStartX && mouseX <= rightPanelEndX &&
                mouseY >= rightPanelStartY && mouseY <= rightPanelEndY) {
            SorceryGuiInfo guiInfo = selectedSorcery.getGuiInfo();
            int totalAbilities = guiInfo.getAbilities().size();
            if (totalAbilities > MAX_VISIBLE_ABILITIES) {
                int maxScroll = totalAbilities - MAX_VISIBLE_ABILITIES;
                // Each wheel event moves by exactly one entry, whatever its magnitude. Positive
                // scrollY moves up toward offset 0, and the result is clamped at both ends.
                if (scrollY > 0) {
                    abilitiesScrollOffset = Math.max(0, abilitiesScrollOffset - 1);
                } else if (scrollY < 0) {
                    abilitiesScrollOffset = Math.min(maxScroll, abilitiesScrollOffset + 1);
                }
                return true;
            }
        }
        // The list scrolls from anywhere on the screen. The event is consumed only when there is
        // more than one page, so with 8 or fewer matches it goes to the base screen.
        List<ISorcery> allSorceries = getFilteredSorceries();
        syncFilteredSelection(allSorceries);
        if (allSorceries.size() > ITEMS_PER_PAGE) {
            int maxScroll = allSorceries.size() - ITEMS_PER_PAGE;
            if (scrollY > 0) {
                scrollOffset = Math.max(0, scrollOffset - 1);
            } else if (scrollY < 0) {
                scrollOffset = Math.min(maxScroll, scrollOffset + 1);
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
}
