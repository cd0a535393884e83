package net.mcreator.kagurabachicraft.client.screens;

import java.util.List;

import net.mcreator.kagurabachicraft.sorcery.sorceries.Storehouse.StorehouseDataSyncPacket;
import net.mcreator.kagurabachicraft.world.inventory.StorehouseMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Read-only view of the Storehouse archive: the stored item, entity and block totals and the
 * stored entity types and block names, as last synced by StorehouseDataSyncPacket.
 */
public class StorehouseManagementScreen extends AbstractContainerScreen<StorehouseMenu> {
	/**
	 * Eight lines fit the panel. The list starts at topPos + 42, the last entry is at topPos + 124
	 * and the "+N more" line at topPos + 134, inside the 170 px height.
	 */
	private static final int MAX_LIST_LINES = 8;

	public StorehouseManagementScreen(StorehouseMenu container, Inventory inventory, Component text) {
		super(container, inventory, text);
		// Width fits three counts at offsets 8, 84 and 168, and two 108 px lists at 8 and 124.
		this.imageWidth = 240;
		this.imageHeight = 170;
	}

	@Override
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
		// super.render draws the background, so the text drawn after it lies on top.
		super.render(guiGraphics, mouseX, mouseY, partialTicks);
		int left = this.leftPos + 8;
		int top = this.topPos + 8;
		// 0xFFFFD700 is opaque gold. The title is drawn here because renderLabels draws nothing.
		guiGraphics.drawString(this.font, this.title, left, top, 0xFFFFD700);
		guiGraphics.drawString(this.font, "Items: " + count("items_count", StorehouseDataSyncPacket.ClientStorehouseCache.getItemsCount()), left, top + 16, 0xFFFFFF);
		guiGraphics.drawString(this.font, "Entities: " + count("entities_count", StorehouseDataSyncPacket.ClientStorehouseCache.getEntitiesCount()), left + 76, top + 16, 0xFFFFFF);
		guiGraphics.drawString(this.font, "Blocks: " + count("blocks_count", StorehouseDataSyncPacket.ClientStorehouseCache.getBlocksCount()), left + 160, top + 16, 0xFFFFFF);
		renderList(guiGraphics, "Entities", StorehouseDataSyncPacket.ClientStorehouseCache.getEntityTypes(), left, top + 34);
		renderList(guiGraphics, "Blocks", StorehouseDataSyncPacket.ClientStorehouseCache.getBlockNames(), left + 116, top + 34);
	}

	/**
	 * The open menu's state holds the counts as strings under "0:" keys once a sync arrives while
	 * it is open; before that the client cache of the last sync is shown.
	 */
	private String count(String name, int cached) {
		// Any stored type is accepted; its toString is what is shown.
		Object value = this.menu.getMenuState().get("0:" + name);
		// With no "0:" entry yet, the cached count from the last sync fills in.
		return value != null ? value.toString() : String.valueOf(cached);
	}

	/**
	 * Shows at most MAX_LIST_LINES entries and a "+N more" line for the rest.
	 */
	private void renderList(GuiGraphics guiGraphics, String heading, List<String> entries, int x, int y) {
		guiGraphics.drawString(this.font, heading, x, y, 0xFFFFD700);
		// Example: 11 entries show 8 lines and "+3 more". An empty list shows only the heading.
		int shown = Math.min(entries.size(), MAX_LIST_LINES);
		for (int i = 0; i < shown; i++) {
			// Names are cut to 108 px so the Entities list does not run into the Blocks column 116
			// px to the right.
			guiGraphics.drawString(this.font, this.font.plainSubstrByWidth(entries.get(i), 108), x, y + 12 + i * 10, 0xCCCCCC);
		}
		if (entries.size() > shown) {
			guiGraphics.drawString(this.font, "+" + (entries.size() - shown) + " more", x, y + 12 + shown * 10, 0x888888);
		}
	}

	@Override
	protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
		// Dark panel with a gold frame, as in the other mod menus.
		int x = this.leftPos;
		int y = this.topPos;
		// Alpha 0xC0 makes the panel about three-quarters opaque.
		guiGraphics.fill(x, y, x + this.imageWidth, y + this.imageHeight, 0xC0000000);
		// The four fills that follow are one-pixel gold edges: top, bottom, left, right.
		guiGraphics.fill(x, y, x + this.imageWidth, y + 1, 0xFFFFD700);
		guiGraphics.fill(x, y + this.imageHeight - 1, x + this.imageWidth, y + this.imageHeight, 0xFFFFD700);
		guiGraphics.fill(x, y, x + 1, y + this.imageHeight, 0xFFFFD700);
		guiGraphics.fill(x + this.imageWidth - 1, y, x + this.imageWidth, y + this.imageHeight, 0xFFFFD700);
	}

	@Override
	protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		// Title and counts are drawn in render; the default inventory labels do not apply to a
		// slotless menu.
	}
}
