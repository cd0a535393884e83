/*
 * Client screen for one faction's contract board: a clickable list of that faction's contracts on
 * the left, details of the selected contract on the right, and a footer with a primary button
 * whose role changes, an abandon button and a done button. Everything shown is read on each frame
 * from the local player's synced variables. The buttons only send RequestContractBoardActionPacket
 * requests (faction id, contract id, action, board position) and change no player state locally.
 * selectedIndex is the one piece of mutable selection state, shared by init, render, mouseClicked
 * and refreshButtons. Layout is recomputed from the screen size on each call, so render and
 * mouseClicked must use the same row geometry.
 */
package net.mcreator.kagurabachicraft.client.screens;

import java.util.List;
import java.util.Locale;

import net.mcreator.kagurabachicraft.client.ui.ClientTextRenderUtil;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.network.server.RequestContractBoardActionPacket;
import net.mcreator.kagurabachicraft.progression.FactionDefinition;
import net.mcreator.kagurabachicraft.progression.FactionDefinitions;
import net.mcreator.kagurabachicraft.progression.FactionMembershipService;
import net.mcreator.kagurabachicraft.progression.FactionTierDefinition;
import net.mcreator.kagurabachicraft.progression.ProgressionDisplayHelper;
import net.mcreator.kagurabachicraft.progression.contracts.ContractBoardAction;
import net.mcreator.kagurabachicraft.progression.contracts.ContractDefinition;
import net.mcreator.kagurabachicraft.progression.contracts.ContractDefinitions;
import net.mcreator.kagurabachicraft.progression.contracts.ContractStateHelper;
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
import net.neoforged.neoforge.network.PacketDistributor;

public class ContractBoardScreen extends Screen {
	private static final int MAX_PANEL_WIDTH = 440;
	private static final int MAX_PANEL_HEIGHT = 260;
	/**
	 * Vertical step between contract rows; the drawn and clickable part of a row is ROW_HEIGHT - 2
	 * tall, leaving a 2-pixel gap between rows.
	 */
	private static final int ROW_HEIGHT = 38;

	private final String factionId;
	/**
	 * Stored never null; it is read only by findInitialSelection to preselect a contract by id.
	 */
	private final String requestedSelectionId;
	private final BlockPos boardPos;
	/**
	 * Index into ContractDefinitions.forFaction(factionId); readers clamp it before use, so it can
	 * sit out of range without failing.
	 */
	private int selectedIndex;
	/**
	 * Null until init runs, which is why refreshButtons checks both buttons before touching them.
	 */
	private Button primaryButton;
	private Button abandonButton;

	public ContractBoardScreen(String factionId, String requestedSelectionId, BlockPos boardPos) {
		super(Component.translatable(ProgressionDisplayHelper.factionNameKey(factionId)));
		this.factionId = factionId;
		this.requestedSelectionId = requestedSelectionId == null ? "" : requestedSelectionId;
		this.boardPos = boardPos;
	}

	@Override
	protected void init() {
		super.init();
		List<ContractDefinition> contracts = ContractDefinitions.forFaction(factionId);
		// init runs again when the screen is resized, which resets the selection to the requested
		// contract.
		selectedIndex = findInitialSelection(contracts);
		int x = panelX();
		int y = panelY();
		// Footer buttons are 20 tall and placed 27 above the panel bottom, leaving a 7-pixel
		// margin below them.
		int footerY = y + panelHeight() - 27;
		// The label is empty here; refreshButtons at the end of init sets the label and enabled
		// state. The button is right-aligned with a 10-pixel margin, and the abandon button ends 6
		// pixels to its left (-224 + 92 = -132).
		primaryButton = addRenderableWidget(Button.builder(Component.empty(), button -> performPrimaryAction())
				.bounds(x + panelWidth() - 126, footerY, 116, 20)
				.build());
		// Abandon sends the active contract id read at click time, not the id of the row that is
		// selected.
		abandonButton = addRenderableWidget(Button.builder(Component.translatable("ui.kagurabachi_craft.contract_board.abandon"), button ->
				sendAction(ContractBoardAction.ABANDON_CONTRACT, activeContractId()))
				.bounds(x + panelWidth() - 224, footerY, 92, 20)
				.build());
		addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
				.bounds(x + 10, footerY, 70, 20)
				.build());
		// Must come after both buttons are assigned, otherwise refreshButtons returns early and
		// the primary button keeps its empty label.
		refreshButtons();
	}

	/**
	 * Left empty so no blur is applied; the gradient drawn at the start of render darkens the
	 * scene instead.
	 */
	@Override
	protected void renderBlurredBackground(float partialTick) {
	}

	@Override
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
		renderBackground(guiGraphics, mouseX, mouseY, partialTicks);
		guiGraphics.fillGradient(0, 0, this.width, this.height, 0xD1030508, 0xDA0A0F16);

		int panelX = panelX();
		int panelY = panelY();
		int panelWidth = panelWidth();
		int panelHeight = panelHeight();
		drawPanel(guiGraphics, panelX, panelY, panelWidth, panelHeight);

		FactionDefinition faction = FactionDefinitions.get(factionId);
		// Fallback for an unknown faction id or a missing player; super.render still runs so the
		// widgets, including Done, are still drawn.
		if (faction == null || minecraft == null || minecraft.player == null) {
			guiGraphics.drawCenteredString(this.font, Component.translatable("ui.kagurabachi_craft.progression.unknown"), this.width / 2, this.height / 2, 0xFFFFFF);
			super.render(guiGraphics, mouseX, mouseY, partialTicks);
			return;
		}

		KagurabachiCraftModVariables.PlayerVariables vars = minecraft.player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		int rank = ContractStateHelper.getFactionRank(vars, factionId);
		FactionTierDefinition tier = faction.resolveTier(rank);
		String activeId = ContractStateHelper.getActiveFactionContractId(vars, factionId);
		int activeProgress = ContractStateHelper.getActiveFactionContractProgress(vars, factionId);
		List<ContractDefinition> contracts = ContractDefinitions.forFaction(factionId);
		// Clamps the selection to the current list, e.g. 3 contracts with selectedIndex 5 gives
		// min(5, 2) = 2; an empty list gives 0 and leaves selected null below.
		selectedIndex = Math.max(0, Math.min(selectedIndex, Math.max(0, contracts.size() - 1)));

		int contentWidth = panelWidth - 24;
		guiGraphics.drawString(this.font, ClientTextRenderUtil.clipToWidth(this.font, Component.translatable(faction.nameKey()).withStyle(ChatFormatting.BOLD).getString(), contentWidth), panelX + 12, panelY + 10, 0xFFFFFF);
		guiGraphics.drawString(this.font, ClientTextRenderUtil.clipToWidth(this.font, Component.translatable(faction.descriptionKey()).getString(), contentWidth), panelX + 12, panelY + 23, 0x8F9AAB);

		renderMembershipLine(guiGraphics, vars, faction, tier, rank, panelX + 12, panelY + 36, contentWidth);

		// The list takes a third of the panel width, clamped to 112..154: a 440-wide panel gives
		// 146, and a 300-wide panel gives 100, raised to 112. mouseClicked repeats this formula so
		// hit-testing matches the drawn rows.
		int listWidth = Math.min(154, Math.max(112, panelWidth / 3));
		int listX = panelX + 10;
		int listY = panelY + 58;
		for (int i = 0; i < contracts.size(); i++) {
			renderContractRow(guiGraphics, contracts.get(i), i, rank, activeId, listX, listY + i * ROW_HEIGHT, listWidth, mouseX, mouseY);
		}

		ContractDefinition selected = contracts.isEmpty() ? null : contracts.get(selectedIndex);
		int detailsX = listX + listWidth + 12;
		// Details fill the rest of the panel up to a 10-pixel right margin; for a 440-wide panel,
		// detailsX = panelX + 10 + 146 + 12 = panelX + 168, giving a width of 262.
		int detailsWidth = panelX + panelWidth - 10 - detailsX;
		if (selected != null)
			renderContractDetails(guiGraphics, selected, activeId, activeProgress, rank, detailsX, listY, detailsWidth);

		// Called on every frame so labels and enabled states follow the player variables after the
		// server handles a request.
		refreshButtons();
		super.render(guiGraphics, mouseX, mouseY, partialTicks);
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		int listWidth = Math.min(154, Math.max(112, panelWidth() / 3));
		int listX = panelX() + 10;
		int listY = panelY() + 58;
		List<ContractDefinition> contracts = ContractDefinitions.forFaction(factionId);
		for (int i = 0; i < contracts.size(); i++) {
			int rowY = listY + i * ROW_HEIGHT;
			// Same rectangle as the hover test in renderContractRow, so the 2-pixel gap under each
			// row does not select it. Rows are tested before super.mouseClicked, and buttons only
			// get a click that hits no row.
			if (mouseX >= listX && mouseX <= listX + listWidth && mouseY >= rowY && mouseY <= rowY + ROW_HEIGHT - 2) {
				selectedIndex = i;
				refreshButtons();
				return true;
			}
		}
		return super.mouseClicked(mouseX, mouseY, button);
	}

	/**
	 * Chooses one of three lines: rank, tier title and clan for members; current versus required
	 * stats for unaffiliated players; otherwise the name of the faction the player already belongs
	 * to.
	 */
	private void renderMembershipLine(GuiGraphics guiGraphics, KagurabachiCraftModVariables.PlayerVariables vars, FactionDefinition faction, FactionTierDefinition tier, int rank, int x, int y, int width) {
		Component line;
		if (FactionMembershipService.isMember(vars, factionId)) {
			line = Component.translatable("ui.kagurabachi_craft.contract_board.identity",
					rank,
					tier == null ? Component.translatable("ui.kagurabachi_craft.progression.none") : Component.translatable(tier.titleKey()),
					Component.translatable(ProgressionDisplayHelper.clanNameKey(vars.clanLineageId)));
		} else if (FactionMembershipService.isUnaffiliated(vars)) {
			// Arguments alternate between the player's current value and this faction's join
			// requirement for public fame, underworld infamy and clan renown.
			line = Component.translatable("ui.kagurabachi_craft.contract_board.recruitment",
					vars.publicFame,
					faction.joinPublicFameRequirement(),
					vars.underworldInfamy,
					faction.joinUnderworldInfamyRequirement(),
					vars.clanRenown,
					faction.joinClanRenownRequirement());
		} else {
			// Reached when the player is neither a member here nor unaffiliated; the line names
			// the faction stored in primaryFactionId.
			line = Component.translatable("ui.kagurabachi_craft.contract_board.other_faction", Component.translatable(ProgressionDisplayHelper.factionNameKey(vars.primaryFactionId)));
		}
		guiGraphics.drawString(this.font, ClientTextRenderUtil.clipToWidth(this.font, line.getString(), width), x, y, 0xC7DBFF);
	}

	private void renderContractRow(GuiGraphics guiGraphics, ContractDefinition contract, int index, int rank, String activeId,
			int x, int y, int width, int mouseX, int mouseY) {
		boolean hovered = mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + ROW_HEIGHT - 2;
		boolean selected = index == selectedIndex;
		// Background priority is selected, then hovered, then idle.
		guiGraphics.fill(x, y, x + width, y + ROW_HEIGHT - 2, selected ? 0x883B5570 : hovered ? 0x55303A48 : 0x33232B35);
		// Rows whose unlockRank is above the player's rank draw both text lines greyed out.
		int color = rank >= contract.unlockRank() ? 0xFFFFFF : 0x777777;
		guiGraphics.drawString(this.font, ClientTextRenderUtil.clipToWidth(this.font, Component.translatable(contract.nameKey()).getString(), width - 12), x + 6, y + 6, color);
		guiGraphics.drawString(this.font, statusFor(contract, activeId, rank), x + 6, y + 21, color);
	}

	private void renderContractDetails(GuiGraphics guiGraphics, ContractDefinition contract, String activeId, int activeProgress,
			int rank, int x, int y, int wrapWidth) {
		boolean unlocked = rank >= contract.unlockRank();
		guiGraphics.drawString(this.font, ClientTextRenderUtil.clipToWidth(this.font, Component.translatable(contract.nameKey()).getString(), wrapWidth), x, y, unlocked ? 0xFFFFFF : 0x888888);
		y += 14;
		Component description = Component.translatable(contract.descriptionKey()).withStyle(ChatFormatting.GRAY);
		guiGraphics.drawWordWrap(this.font, description, x, y, wrapWidth, 0xAAAAAA);
		// Advances by the wrapped height of the description plus a 6-pixel gap, so a multi-line
		// description does not overlap the objective line.
		y += this.font.wordWrapHeight(description.getString(), wrapWidth) + 6;

		// Stored progress belongs only to the active contract; it is drawn only in the active
		// branch below.
		int progress = contract.id().equals(activeId) ? activeProgress : 0;
		// The translation key comes from the objective enum name (see objectiveKey) and takes
		// requiredAmount as its argument.
		Component objective = Component.translatable(objectiveKey(contract), contract.requiredAmount());
		guiGraphics.drawWordWrap(this.font, objective, x, y, wrapWidth, 0xDDDDDD);
		y += this.font.wordWrapHeight(objective.getString(), wrapWidth) + 3;

		if (contract.id().equals(activeId)) {
			guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.contract_board.progress", progress, contract.requiredAmount()), x, y, 0x55FF55);
			y += 12;
			// The line showing how many turn-in items the player is carrying appears only for an
			// active contract whose objective requires an item turn-in.
			if (contract.objectiveType().requiresItemTurnIn()) {
				guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.contract_board.inventory", countTurnInItems(contract)), x, y, 0x7FD7FF);
				y += 12;
			}
		}

		guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.contract_board.rewards").withStyle(ChatFormatting.GOLD), x, y, 0xFFD700);
		y += 12;
		guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.contract_board.reward.progression",
				contract.sorceryXpReward(), contract.factionRankReward(), contract.clanRenownReward()), x, y, 0xE0E0E0);
		y += 11;
		guiGraphics.drawString(this.font, Component.translatable("ui.kagurabachi_craft.contract_board.reward.reputation",
				contract.publicFameReward(), contract.underworldInfamyReward()), x, y, 0xE0E0E0);
		y += 11;
		// Clipped to the column width because the item name can be long; an item id that does not
		// resolve shows the "none" text.
		guiGraphics.drawString(this.font, ClientTextRenderUtil.clipToWidth(this.font, Component.translatable("ui.kagurabachi_craft.contract_board.reward.item",
				contract.rewardItemCount(), rewardItemName(contract)).getString(), wrapWidth), x, y, 0xE0E0E0);
	}

	/**
	 * Button state logic. A non-member gets Join, enabled only when unaffiliated and meeting the
	 * faction requirements. A member with an active contract gets Submit (enabled when carrying at
	 * least one turn-in item) or a disabled Tracking label. A member without one gets Accept,
	 * enabled when their rank reaches the selected contract's unlockRank. Abandon is shown only to
	 * a member with an active contract.
	 */
	private void refreshButtons() {
		if (primaryButton == null || abandonButton == null || minecraft == null || minecraft.player == null)
			return;
		KagurabachiCraftModVariables.PlayerVariables vars = minecraft.player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		FactionDefinition faction = FactionDefinitions.get(factionId);
		ContractDefinition selected = selectedContract();
		// A null result means the active id resolves to no definition, and the code treats that
		// the same as having no active contract.
		ContractDefinition active = ContractDefinitions.get(activeContractId());
		boolean member = FactionMembershipService.isMember(vars, factionId);
		abandonButton.visible = member && active != null;
		abandonButton.active = abandonButton.visible;

		if (!member) {
			primaryButton.setMessage(Component.translatable("ui.kagurabachi_craft.contract_board.join"));
			primaryButton.active = FactionMembershipService.isUnaffiliated(vars) && FactionMembershipService.meetsRequirements(vars, faction);
		} else if (active != null) {
			if (active.objectiveType().requiresItemTurnIn()) {
				primaryButton.setMessage(Component.translatable("ui.kagurabachi_craft.contract_board.submit"));
				primaryButton.active = countTurnInItems(active) > 0;
			} else {
				primaryButton.setMessage(Component.translatable("ui.kagurabachi_craft.contract_board.tracking"));
				primaryButton.active = false;
			}
		} else {
			primaryButton.setMessage(Component.translatable("ui.kagurabachi_craft.contract_board.accept"));
			primaryButton.active = selected != null && ContractStateHelper.getFactionRank(vars, factionId) >= selected.unlockRank();
		}
	}

	/**
	 * Checks conditions in the same order as refreshButtons: join when not a member, then submit
	 * for an item turn-in contract, then accept the selected contract. refreshButtons disables the
	 * button in the tracking case.
	 */
	private void performPrimaryAction() {
		if (minecraft == null || minecraft.player == null)
			return;
		KagurabachiCraftModVariables.PlayerVariables vars = minecraft.player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		if (!FactionMembershipService.isMember(vars, factionId)) {
			sendAction(ContractBoardAction.JOIN_FACTION, "");
			return;
		}
		ContractDefinition active = ContractDefinitions.get(activeContractId());
		if (active != null && active.objectiveType().requiresItemTurnIn()) {
			sendAction(ContractBoardAction.SUBMIT_ITEMS, active.id());
			return;
		}
		ContractDefinition selected = selectedContract();
		if (selected != null)
			sendAction(ContractBoardAction.ACCEPT_CONTRACT, selected.id());
	}

	private void sendAction(ContractBoardAction action, String contractId) {
		// A null contract id is sent as "", so the packet always carries a string.
		PacketDistributor.sendToServer(new RequestContractBoardActionPacket(factionId, contractId == null ? "" : contractId, action, boardPos));
	}

	private ContractDefinition selectedContract() {
		List<ContractDefinition> contracts = ContractDefinitions.forFaction(factionId);
		if (contracts.isEmpty())
			return null;
		// Clamps again because the contract list is fetched anew and may be shorter than when the
		// index was set.
		return contracts.get(Math.max(0, Math.min(selectedIndex, contracts.size() - 1)));
	}

	private String activeContractId() {
		// Returns "" without a player, so callers get a string in every case.
		if (minecraft == null || minecraft.player == null)
			return "";
		return ContractStateHelper.getActiveFactionContractId(minecraft.player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES), factionId);
	}

	private int findInitialSelection(List<ContractDefinition> contracts) {
		for (int i = 0; i < contracts.size(); i++) {
			if (contracts.get(i).id().equals(requestedSelectionId))
				return i;
		}
		// Falls back to the first row when no id matches, which includes the empty requested id.
		return 0;
	}

	private Component statusFor(ContractDefinition contract, String activeId, int rank) {
		// The active status takes priority over the locked one, so an active contract above the
		// player's rank still shows as active.
		if (contract.id().equals(activeId))
			return Component.translatable("ui.kagurabachi_craft.contract_board.status.active").withStyle(ChatFormatting.GREEN);
		if (rank < contract.unlockRank())
			return Component.translatable("ui.kagurabachi_craft.contract_board.status.locked", contract.unlockRank()).withStyle(ChatFormatting.DARK_GRAY);
		return Component.translatable("ui.kagurabachi_craft.contract_board.status.available").withStyle(ChatFormatting.AQUA);
	}

	private int countTurnInItems(ContractDefinition contract) {
		// Returns 0 when there is no player or the objective has no turn-in item.
		if (minecraft == null || minecraft.player == null || !contract.objectiveType().requiresItemTurnIn())
			return 0;
		// The turn-in id is a path inside the kagurabachi_craft namespace. An unknown id resolves
		// to air in the defaulted item registry, which the next check treats as no item.
		Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", contract.objectiveType().turnInItemId()));
		if (item == null || item == Items.AIR)
			return 0;
		int count = 0;
		// Inventory.items is the main inventory only, so armor and offhand stacks are not counted.
		for (ItemStack stack : minecraft.player.getInventory().items) {
			if (stack.is(item))
				count += stack.getCount();
		}
		return count;
	}

	private Component rewardItemName(ContractDefinition contract) {
		// Looked up like the turn-in item; an unresolved id falls back to the "none" text instead
		// of showing an air item name.
		Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", contract.rewardItemId()));
		return item == null || item == Items.AIR
				? Component.translatable("ui.kagurabachi_craft.progression.none")
				: new ItemStack(item).getHoverName();
	}

	private static String objectiveKey(ContractDefinition contract) {
		// The enum constant name is lowercased with Locale.ROOT, so a constant named ABC_DEF gives
		// the suffix abc_def whatever the system locale.
		return "ui.kagurabachi_craft.contract_board.objective." + contract.objectiveType().name().toLowerCase(Locale.ROOT);
	}

	private void drawPanel(GuiGraphics guiGraphics, int x, int y, int width, int height) {
		// Fills the background, then draws a 1-pixel border: the top and left edges share one
		// color, and the bottom and right edges share another.
		guiGraphics.fill(x, y, x + width, y + height, 0xF010141B);
		guiGraphics.fill(x, y, x + width, y + 1, 0xFF8AA0B8);
		guiGraphics.fill(x, y + height - 1, x + width, y + height, 0xFF2B3442);
		guiGraphics.fill(x, y, x + 1, y + height, 0xFF8AA0B8);
		guiGraphics.fill(x + width - 1, y, x + width, y + height, 0xFF2B3442);
	}

	private int panelWidth() {
		// Capped at the maximum and at the screen width minus 16, leaving at least 8 pixels on
		// each side; a 300-wide screen gives 284.
		return Math.min(MAX_PANEL_WIDTH, this.width - 16);
	}

	private int panelHeight() {
		return Math.min(MAX_PANEL_HEIGHT, this.height - 16);
	}

	private int panelX() {
		// Centers the panel horizontally, e.g. a 480-wide screen gives a 440-wide panel at x = 20.
		return (this.width - panelWidth()) / 2;
	}

	private int panelY() {
		return (this.height - panelHeight()) / 2;
	}
}
