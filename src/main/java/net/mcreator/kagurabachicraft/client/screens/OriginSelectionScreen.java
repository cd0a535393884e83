/*
 * Shows a modal panel that lists every origin from OriginDefinitions as a button, shows the chosen
 * origin's details on the right, and sends a SelectOriginPacket with its id to the server on
 * confirm. init builds one button per origin from a snapshot of the ordered definitions and
 * preselects the first. select() keeps the index in range and disables only the chosen button,
 * which marks it as selected. render recomputes the centred panel layout every frame. Escape is
 * ignored and onClose does nothing, so the screen closes itself only after confirmation.
 */
package net.mcreator.kagurabachicraft.client.screens;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.kagurabachicraft.client.ui.ClientTextRenderUtil;
import net.mcreator.kagurabachicraft.network.server.SelectOriginPacket;
import net.mcreator.kagurabachicraft.progression.OriginDefinition;
import net.mcreator.kagurabachicraft.progression.OriginDefinitions;
import net.mcreator.kagurabachicraft.progression.ProgressionDisplayHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;

public class OriginSelectionScreen extends Screen {
	private static final int MAX_PANEL_WIDTH = 420;
	private static final int MAX_PANEL_HEIGHT = 220;
	private static final int LIST_WIDTH = 146;
	private final List<Button> originButtons = new ArrayList<>();
	private List<OriginDefinition> origins = List.of();
	private int selectedIndex;

	public OriginSelectionScreen() {
		super(Component.translatable("ui.kagurabachi_craft.progression.origin_selection.title"));
	}

	@Override
	protected void init() {
		super.init();
		// Taking a snapshot keeps each button's captured index pointing at the same entry that
		// render and confirmSelection later read.
		origins = List.copyOf(OriginDefinitions.ordered());
		int x = this.panelX();
		int y = this.panelY();
		for (int i = 0; i < this.origins.size(); ++i) {
			int index = i;
			// Buttons stack 28px apart, starting 54px below the panel top, so the third origin (i
			// = 2) sits at y + 110. The lambda captures the per-iteration copy `index`, not the
			// loop variable.
			Button button = Button.builder(Component.translatable(this.origins.get(i).nameKey()), ignored -> this.select(index)).bounds(x + 12, y + 54 + i * 28, 126, 20).build();
			this.originButtons.add(this.addRenderableWidget(button));
		}
		// The confirm button is anchored 12px in from the panel's bottom-right corner. With a
		// 420px panel its left edge is x + 420 - 116 = x + 304.
		this.addRenderableWidget(Button.builder(Component.translatable("ui.kagurabachi_craft.progression.confirm"), ignored -> this.confirmSelection()).bounds(x + this.panelWidth() - 104 - 12, y + this.panelHeight() - 28, 104, 20).build());
		this.select(0);
	}

	@Override
	protected void renderBlurredBackground(float partialTick) {
	}

	@Override
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
		this.renderBackground(guiGraphics, mouseX, mouseY, partialTicks);
		// This gradient is drawn over the default background to dim the whole window behind the
		// panel.
		guiGraphics.fillGradient(0, 0, this.width, this.height, -788331256, -636874986);
		int x = this.panelX();
		int y = this.panelY();
		this.drawPanel(guiGraphics, x, y, this.panelWidth(), this.panelHeight());
		guiGraphics.drawString(this.font, this.title.copy().withStyle(ChatFormatting.BOLD), x + 12, y + 12, 0xFFFFFF);
		guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.progression.origin_selection.subtitle"), x + 12, y + 28, 0xAEB9C8);

		if (!this.origins.isEmpty()) {
			// The index is clamped again here, so render never reads past the list even if
			// selectedIndex were out of range.
			OriginDefinition origin = this.origins.get(Math.max(0, Math.min(this.selectedIndex, this.origins.size() - 1)));
			int detailsX = x + LIST_WIDTH + 8;
			// The details column runs from just right of the list to 12px inside the panel edge.
			// For a 420px panel that is 420 - 12 - 154 = 254px.
			int detailsWidth = x + this.panelWidth() - 12 - detailsX;
			guiGraphics.drawString(this.font, Component.translatable(origin.nameKey()).withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD), detailsX, y + 55, 0xFFFFFF);

			Component description = Component.translatable(origin.descriptionKey()).withStyle(ChatFormatting.GRAY);
			guiGraphics.drawWordWrap(this.font, description, detailsX, y + 71, detailsWidth, 0xBFC7D4);

			// The rows below the description start after its wrapped height plus a 10px gap, so a
			// longer translated description pushes them down rather than overlapping.
			int detailY = y + 71 + this.font.wordWrapHeight(description.getString(), detailsWidth) + 10;
			guiGraphics.drawString(this.font, ClientTextRenderUtil.clipToWidth(
				this.font,
				Component.translatable(
					"ui.kagurabachi_craft.progression.origin_selection.faction",
					Component.translatable(ProgressionDisplayHelper.factionNameKey(origin.startingFactionId()))
				).getString(),
				detailsWidth
			), detailsX, detailY, 0xFFFFFF);
			detailY += 14;
			guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.progression.origin_selection.reputation", origin.startingPublicFame(), origin.startingUnderworldInfamy(), origin.startingClanRenown()), detailsX, detailY, 0xD7C58A);
			detailY += 14;
			guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.progression.origin_selection.clan_chance"), detailsX, detailY, 0x7FD8E8);
			detailY += 18;
			Component warning = Component.translatable("ui.kagurabachi_craft.progression.origin_selection.permanent").withStyle(ChatFormatting.RED);
			guiGraphics.drawWordWrap(this.font, warning, detailsX, detailY, detailsWidth, 0xE38B8B);
		}

		super.render(guiGraphics, mouseX, mouseY, partialTicks);
	}

	@Override
	public boolean shouldCloseOnEsc() {
		return false;
	}

	@Override
	public void onClose() {
	}

	private void select(int index) {
		// The result always falls in [0, size - 1]: index 5 with three origins becomes 2, and an
		// empty list gives 0.
		this.selectedIndex = Math.max(0, Math.min(index, Math.max(0, this.origins.size() - 1)));
		for (int i = 0; i < this.originButtons.size(); ++i) {
			this.originButtons.get(i).active = i != this.selectedIndex;
		}
	}

	private void confirmSelection() {
		if (this.origins.isEmpty())
			return;
		// selectedIndex is valid here because select() clamps it and the empty case returned
		// above.
		PacketDistributor.sendToServer(new SelectOriginPacket(this.origins.get(this.selectedIndex).id()), new CustomPacketPayload[0]);
		if (this.minecraft != null) {
			this.minecraft.setScreen(null);
		}
	}

	private void drawPanel(GuiGraphics guiGraphics, int x, int y, int width, int height) {
		guiGraphics.fill(x, y, x + width, y + height, 0xF010141B);
		guiGraphics.fill(x, y, x + width, y + 1, 0xFF8AA0B8);
		guiGraphics.fill(x, y + height - 1, x + width, y + height, 0xFF2B3442);
		guiGraphics.fill(x, y, x + 1, y + height, 0xFF8AA0B8);
		guiGraphics.fill(x + width - 1, y, x + width, y + height, 0xFF2B3442);
	}

	private int panelWidth() {
		// On small windows the panel shrinks to leave 8px on each side. A 300px-wide window gives
		// a 284px panel at x = 8.
		return Math.min(MAX_PANEL_WIDTH, this.width - 16);
	}

	private int panelHeight() {
		return Math.min(MAX_PANEL_HEIGHT, this.height - 16);
	}

	private int panelX() {
		return (this.width - this.panelWidth()) / 2;
	}

	private int panelY() {
		return (this.height - this.panelHeight()) / 2;
	}
}
