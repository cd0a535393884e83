/*
 * Shows the player's current clan lineage: its name and description, renown against the perk
 * threshold, the perk, and each quest stage with its rewards. init reads the clan id from the
 * player's attached variables once and resolves the definition. render re-reads those variables
 * every frame for renown and claimed stages. All layout comes from a centered panel capped at
 * 450x250, with a Done button that closes the screen.
 */
package net.mcreator.kagurabachicraft.client.screens;

import net.mcreator.kagurabachicraft.client.ui.ClientTextRenderUtil;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.progression.ClanLineageDefinition;
import net.mcreator.kagurabachicraft.progression.ClanLineageDefinitions;
import net.mcreator.kagurabachicraft.progression.ClanQuestDefinition;
import net.mcreator.kagurabachicraft.progression.ClanQuestDefinitions;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class ClanLineageSelectionScreen extends Screen {
	private static final int MAX_PANEL_WIDTH = 450;
	private static final int MAX_PANEL_HEIGHT = 250;
	/**
	 * This defaults to the "none" value, which hasClan treats as no clan, until init reads the
	 * player's data.
	 */
	private String currentClanId = "none";
	private ClanLineageDefinition currentClan;

	public ClanLineageSelectionScreen(BlockPos boardPos) {
		super(Component.translatable("ui.kagurabachi_craft.progression.clan_selection.title"));
	}

	@Override
	protected void init() {
		super.init();
		// init runs again on resize, so the clan is resolved again and the Done button is placed
		// again at the panel's bottom-left.
		if (minecraft != null && minecraft.player != null)
			currentClanId = minecraft.player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).clanLineageId;
		currentClan = hasClan() ? ClanLineageDefinitions.get(currentClanId) : null;
		int x = panelX();
		int y = panelY();
		addRenderableWidget(Button.builder(Component.translatable("gui.done"), ignored -> onClose())
				.bounds(x + 12, y + panelHeight() - 28, 70, 20).build());
	}

	@Override
	protected void renderBlurredBackground(float partialTick) {
	}

	@Override
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
		renderBackground(guiGraphics, mouseX, mouseY, partialTicks);
		guiGraphics.fillGradient(0, 0, width, height, 0xD1030508, 0xDA0A0F16);

		int x = panelX();
		int y = panelY();
		drawPanel(guiGraphics, x, y, panelWidth(), panelHeight());
		guiGraphics.drawString(font, title.copy().withStyle(ChatFormatting.BOLD), x + 12, y + 12, 0xFFFFFF);
		guiGraphics.drawString(font, Component.translatable(hasClan()
				? "ui.kagurabachi_craft.progression.clan_selection.current"
				: "ui.kagurabachi_craft.progression.clan_selection.subtitle"), x + 12, y + 27, 0xAEB9C8);
		if (currentClan != null && minecraft != null && minecraft.player != null) {
			KagurabachiCraftModVariables.PlayerVariables vars = minecraft.player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
			renderClanDetails(guiGraphics, currentClan, vars, x + 12, y + 50, panelWidth() - 24);
		} else {
			guiGraphics.drawWordWrap(font, Component.translatable("ui.kagurabachi_craft.progression.clan_selection.no_clan")
					.withStyle(ChatFormatting.GRAY), x + 12, y + 54, panelWidth() - 24, 0xBFC7D4);
		}

		// This is called last so the widgets, here the Done button, draw over the panel.
		super.render(guiGraphics, mouseX, mouseY, partialTicks);
	}

	/**
	 * y works as a cursor: it advances by fixed steps after single lines, and by wordWrapHeight
	 * plus 5 px after each wrapped block so the text that follows does not overlap.
	 */
	private void renderClanDetails(GuiGraphics guiGraphics, ClanLineageDefinition clan, KagurabachiCraftModVariables.PlayerVariables vars, int x, int y, int wrapWidth) {
		guiGraphics.drawString(font, Component.translatable(clan.nameKey())
				.withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD), x, y, 0xFFFFFF);
		y += 14;
		Component description = Component.translatable(clan.descriptionKey()).withStyle(ChatFormatting.GRAY);
		guiGraphics.drawWordWrap(font, description, x, y, wrapWidth, 0xBFC7D4);
		y += font.wordWrapHeight(description.getString(), wrapWidth) + 5;

		guiGraphics.drawString(font, Component.translatable("ui.kagurabachi_craft.progression.clan_selection.renown",
				vars.clanRenown, clan.perkUnlockRenown()), x, y, 0xFFD76A);
		y += 13;
		// The perk unlocks once renown reaches the threshold: renown 40 against a threshold of 50
		// shows locked in grey, and 50 shows unlocked in green.
		boolean perkUnlocked = vars.clanRenown >= clan.perkUnlockRenown();
		Component perk = Component.translatable("ui.kagurabachi_craft.progression.clan_selection.perk",
				Component.translatable(clan.perkNameKey()), Component.translatable(perkUnlocked
						? "ui.kagurabachi_craft.progression.unlocked" : "ui.kagurabachi_craft.progression.locked"));
		guiGraphics.drawString(font, ClientTextRenderUtil.clipToWidth(font, perk.getString(), wrapWidth), x, y,
				perkUnlocked ? 0x66FF88 : 0xAAAAAA);
		y += 12;
		Component perkDescription = Component.translatable(clan.perkDescriptionKey()).withStyle(ChatFormatting.DARK_GRAY);
		guiGraphics.drawWordWrap(font, perkDescription, x, y, wrapWidth, 0x999999);
		y += font.wordWrapHeight(perkDescription.getString(), wrapWidth) + 5;

		// The stored value is the highest claimed stage, and 0 when absent; with 2, stages 1 and 2
		// show as claimed and stage 3 shows as locked.
		int claimedStage = vars.clanQuestClaims.getOrDefault(clan.id(), 0);
		guiGraphics.drawString(font, Component.translatable("ui.kagurabachi_craft.progression.clan_selection.milestones")
				.withStyle(ChatFormatting.GOLD), x, y, 0xFFD700);
		y += 12;
		// Each stage takes 23 px: an 11-px status line, then an indented reward line clipped to
		// the width.
		for (ClanQuestDefinition quest : ClanQuestDefinitions.forClan(clan.id())) {
			Component status = Component.translatable(quest.stage() <= claimedStage
					? "ui.kagurabachi_craft.progression.claimed" : "ui.kagurabachi_craft.progression.locked");
			guiGraphics.drawString(font, Component.translatable("ui.kagurabachi_craft.progression.clan_selection.stage",
					quest.stage(), quest.requiredRenown(), status), x, y, quest.stage() <= claimedStage ? 0x66FF88 : 0xC9C9C9);
			y += 11;
			guiGraphics.drawString(font, ClientTextRenderUtil.clipToWidth(font,
					Component.translatable("ui.kagurabachi_craft.progression.clan_selection.stage_reward",
							quest.sorceryExperienceReward(), quest.publicFameReward(), quest.underworldInfamyReward(),
							quest.rewardItemCount(), rewardItemName(quest)).getString(), wrapWidth),
					x + 6, y, 0x9099A8);
			y += 12;
		}
	}

	private Component rewardItemName(ClanQuestDefinition quest) {
		// The item registry defaults to air, so an id with no registered item yields air and the
		// none label is shown.
		Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", quest.rewardItemId()));
		return item != null && item != Items.AIR ? new ItemStack(item).getHoverName()
				: Component.translatable("ui.kagurabachi_craft.progression.none");
	}

	private boolean hasClan() {
		// A null or blank value, a literal pair of double quotes and "none" all count as no clan.
		return currentClanId != null && !currentClanId.isBlank() && !"\"\"".equals(currentClanId) && !"none".equals(currentClanId);
	}

	@Override
	public boolean shouldCloseOnEsc() {
		return true;
	}

	private void drawPanel(GuiGraphics guiGraphics, int x, int y, int width, int height) {
		guiGraphics.fill(x, y, x + width, y + height, 0xF010141B);
		// The top and left edges use the lighter color and the bottom and right edges the darker
		// one, giving a bevel.
		guiGraphics.fill(x, y, x + width, y + 1, 0xFF8AA0B8);
		guiGraphics.fill(x, y + height - 1, x + width, y + height, 0xFF2B3442);
		guiGraphics.fill(x, y, x + 1, y + height, 0xFF8AA0B8);
		guiGraphics.fill(x + width - 1, y, x + width, y + height, 0xFF2B3442);
	}

	private int panelWidth() {
		// This keeps an 8-px margin on each side on small screens: a width of 400 gives a 384-px
		// panel at x = 8.
		return Math.min(MAX_PANEL_WIDTH, width - 16);
	}

	private int panelHeight() {
		return Math.min(MAX_PANEL_HEIGHT, height - 16);
	}

	private int panelX() {
		return (width - panelWidth()) / 2;
	}

	private int panelY() {
		return (height - panelHeight()) / 2;
	}
}
