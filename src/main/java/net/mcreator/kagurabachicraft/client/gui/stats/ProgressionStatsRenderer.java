/*
 * Draws the progression block of the stats scroll as centred text lines from a running y cursor.
 * The values combine fields of the synced PlayerVariables with lookups in the faction, clan,
 * contract and sorcery helpers. Identity, reputation and sorcery rows come first, several of them
 * only when a lookup yields something. A divider follows, then a route section that appears only
 * when the primary faction id resolves to a FactionDefinition. Two private helpers perform the
 * searches: the next faction tier above the player's rank and the nearest clan renown milestone.
 * Each omitted optional row pulls the rows beneath it up.
 */
package net.mcreator.kagurabachicraft.client.gui.stats;

import java.util.Locale;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.progression.ClanLineageDefinition;
import net.mcreator.kagurabachicraft.progression.ClanLineageDefinitions;
import net.mcreator.kagurabachicraft.progression.ClanQuestDefinition;
import net.mcreator.kagurabachicraft.progression.ClanQuestDefinitions;
import net.mcreator.kagurabachicraft.progression.FactionDefinition;
import net.mcreator.kagurabachicraft.progression.FactionDefinitions;
import net.mcreator.kagurabachicraft.progression.FactionProgressionService;
import net.mcreator.kagurabachicraft.progression.FactionTierDefinition;
import net.mcreator.kagurabachicraft.progression.ProgressionDisplayHelper;
import net.mcreator.kagurabachicraft.progression.SorceryProgressionRules;
import net.mcreator.kagurabachicraft.progression.contracts.ContractDefinition;
import net.mcreator.kagurabachicraft.progression.contracts.ContractDefinitions;
import net.mcreator.kagurabachicraft.progression.contracts.ContractStateHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * Progression section of the stats scroll: origin / faction / faction tier /
 * clan / fame / infamy / renown / sorcery XP / clan milestone countdown /
 * faction route and active contract.
 *
 * <p>Pure presentational code — every value comes from the shared progression
 * helpers.
 */
public final class ProgressionStatsRenderer {
    /**
     * Vertical step in pixels between ordinary rows.
     */
    private static final int LINE_SPACING = 13;

    /**
     * Private constructor: only the static render method is meant to be used.
     */
    private ProgressionStatsRenderer() {
    }

    /**
     * vanillaPlayer is used only for the current-tier lookup; every other value is read from
     * playerVariables.
     */
    public static void render(GuiGraphics guiGraphics, Font font, Player vanillaPlayer,
                              KagurabachiCraftModVariables.PlayerVariables playerVariables, int centerX, int startY) {
        int y = startY;

        guiGraphics.drawCenteredString(font,
                Component.translatable("ui.kagurabachi_craft.stats.progression.title")
                        .withStyle(ChatFormatting.BOLD),
                centerX, y, 0xFFFFFF);
        y += 18;

        // Origin / primary faction.
        guiGraphics.drawCenteredString(font,
                Component.translatable("ui.kagurabachi_craft.stats.origin")
                        .withStyle(ChatFormatting.GRAY)
                        .append(Component.translatable(ProgressionDisplayHelper.originNameKey(playerVariables.originId))
                                .withStyle(ChatFormatting.WHITE)),
                centerX, y, 0xFFFFFF);
        y += LINE_SPACING;

        guiGraphics.drawCenteredString(font,
                Component.translatable("ui.kagurabachi_craft.stats.faction")
                        .withStyle(ChatFormatting.GRAY)
                        .append(Component.translatable(ProgressionDisplayHelper.factionNameKey(playerVariables.primaryFactionId))
                                .withStyle(ChatFormatting.WHITE)),
                centerX, y, 0xFFFFFF);
        y += LINE_SPACING;

        // The tier row is drawn only when getCurrentTier returns a tier for the primary faction;
        // on null no space is reserved.
        FactionTierDefinition currentTier = FactionProgressionService.getCurrentTier(vanillaPlayer, playerVariables.primaryFactionId);
        if (currentTier != null) {
            guiGraphics.drawCenteredString(font,
                    Component.translatable("ui.kagurabachi_craft.stats.faction_tier")
                            .withStyle(ChatFormatting.GRAY)
                            .append(Component.translatable(currentTier.titleKey()).withStyle(ChatFormatting.AQUA)),
                    centerX, y, 0xFFFFFF);
            y += LINE_SPACING;
        }

        // When clanNameKey returns an empty key, the name from clanName is shown as literal text,
        // so the line never translates an empty key; otherwise the key is translated.
        guiGraphics.drawCenteredString(font,
                Component.translatable("ui.kagurabachi_craft.stats.clan")
                        .withStyle(ChatFormatting.GRAY)
                        .append((ProgressionDisplayHelper.clanNameKey(playerVariables.clanLineageId).isEmpty()
                                ? Component.literal(ProgressionDisplayHelper.clanName(playerVariables.clanLineageId))
                                : Component.translatable(ProgressionDisplayHelper.clanNameKey(playerVariables.clanLineageId)))
                                .withStyle(ChatFormatting.WHITE)),
                centerX, y, 0xFFFFFF);
        y += LINE_SPACING;

        // Reputation row.
        guiGraphics.drawCenteredString(font,
                Component.translatable("ui.kagurabachi_craft.stats.fame")
                        .withStyle(ChatFormatting.GRAY)
                        .append(Component.literal(String.valueOf(playerVariables.publicFame)).withStyle(ChatFormatting.GOLD))
                        .append(Component.translatable("ui.kagurabachi_craft.stats.infamy")
                                .withStyle(ChatFormatting.GRAY))
                        .append(Component.literal(String.valueOf(playerVariables.underworldInfamy)).withStyle(ChatFormatting.RED))
                        .append(Component.translatable("ui.kagurabachi_craft.stats.renown")
                                .withStyle(ChatFormatting.GRAY))
                        .append(Component.literal(String.valueOf(playerVariables.clanRenown)).withStyle(ChatFormatting.AQUA)),
                centerX, y, 0xFFFFFF);
        y += LINE_SPACING;

        // Sorcery XP — required-for-next comes from the shared rules.
        int xpReq = playerVariables.sorceryLevel >= 20
                ? 0
                : SorceryProgressionRules.experienceRequiredForNextLevel(playerVariables.sorceryLevel);
        Component xpLine = playerVariables.sorceryLevel >= 20
                ? Component.translatable("ui.kagurabachi_craft.stats.sorcery_xp")
                        .withStyle(ChatFormatting.GRAY)
                        .append(Component.literal("MAX").withStyle(ChatFormatting.GREEN))
                : Component.translatable("ui.kagurabachi_craft.stats.sorcery_xp")
                        .withStyle(ChatFormatting.GRAY)
                        .append(Component.literal(playerVariables.sorceryExperience + " / " + xpReq)
                                .withStyle(ChatFormatting.LIGHT_PURPLE));
        guiGraphics.drawCenteredString(font, xpLine, centerX, y, 0xFFFFFF);
        y += LINE_SPACING;

        // When the id has no lineage, lineage is null, nextClanMilestone returns 0 and the
        // countdown row is skipped.
        ClanLineageDefinition lineage = ClanLineageDefinitions.get(playerVariables.clanLineageId);
        int nextClanMilestone = nextClanMilestone(playerVariables, lineage);
        if (nextClanMilestone > 0) {
            // The milestone is passed as a translation argument, so the localized text decides
            // where the number appears.
            guiGraphics.drawCenteredString(font,
                    Component.translatable("ui.kagurabachi_craft.stats.next_clan_milestone", nextClanMilestone)
                            .withStyle(ChatFormatting.GRAY),
                    centerX, y, 0xFFFFFF);
            y += LINE_SPACING;
        }

        // A 5 px gap, a faint divider and an 8 px gap separate the identity rows from the route
        // section.
        y += 5;
        guiGraphics.fill(centerX - 80, y, centerX + 80, y + 1, 0x40FFFFFF);
        y += 8;

        // Route progress — faction rank, next tier and active contract.
        String routeFactionId = playerVariables.primaryFactionId;
        FactionDefinition faction = FactionDefinitions.get(routeFactionId);
        if (faction != null) {
            // When the active contract id has no definition, contract is null and required falls
            // back to 0. The objective row is then replaced by the "next contract" line.
            String contractId = ContractStateHelper.getActiveFactionContractId(playerVariables, routeFactionId);
            ContractDefinition contract = ContractDefinitions.get(contractId);
            int rank = ContractStateHelper.getFactionRank(playerVariables, routeFactionId);
            int progress = ContractStateHelper.getActiveFactionContractProgress(playerVariables, routeFactionId);
            int required = contract == null ? 0 : contract.requiredAmount();
            guiGraphics.drawCenteredString(font,
                    Component.translatable("ui.kagurabachi_craft.stats.current_route")
                            .withStyle(ChatFormatting.GRAY)
                            .append(Component.translatable(faction.nameKey()).withStyle(ChatFormatting.WHITE))
                            .append(Component.translatable("ui.kagurabachi_craft.stats.rank_inline").withStyle(ChatFormatting.GRAY))
                            .append(Component.literal(String.valueOf(rank)).withStyle(ChatFormatting.AQUA)),
                    centerX, y, 0xFFFFFF);
            y += LINE_SPACING;

            // The next tier is looked up from the contract rank; the row is omitted when no tier
            // lies above it.
            FactionTierDefinition nextTier = nextTier(faction, rank);
            if (nextTier != null) {
                guiGraphics.drawCenteredString(font,
                        Component.translatable("ui.kagurabachi_craft.stats.next_faction_tier",
                                        nextTier.minimumRank(), Component.translatable(nextTier.titleKey()))
                                .withStyle(ChatFormatting.GRAY),
                        centerX, y, 0xFFFFFF);
                y += LINE_SPACING;
            }

            guiGraphics.drawCenteredString(font,
                    Component.translatable("ui.kagurabachi_craft.stats.contract")
                            .withStyle(ChatFormatting.GRAY)
                            .append(Component.translatable(ProgressionDisplayHelper.contractNameKey(contractId))
                                    .withStyle(ChatFormatting.WHITE)),
                    centerX, y, 0xFFFFFF);
            y += LINE_SPACING;
            if (contract != null) {
                // The objective key is built by appending the objective type's enum name,
                // lowercased with Locale.ROOT so the result does not depend on the user's locale.
                // The inner objective text receives required, and the outer line receives progress
                // and required.
                guiGraphics.drawCenteredString(font,
                        Component.translatable("ui.kagurabachi_craft.stats.contract_objective",
                                Component.translatable("ui.kagurabachi_craft.contract_board.objective."
                                        + contract.objectiveType().name().toLowerCase(Locale.ROOT), required),
                                progress, required),
                        centerX, y, 0xFFFFFF);
                y += LINE_SPACING;
            } else {
                // No resolvable contract: a prompt line is shown instead of a progress count.
                guiGraphics.drawCenteredString(font,
                        Component.translatable("ui.kagurabachi_craft.stats.next_contract").withStyle(ChatFormatting.GRAY),
                        centerX, y, 0xFFFFFF);
                y += LINE_SPACING;
            }
        }
    }

    /**
     * Returns the first tier in faction.tiers() order whose minimumRank is strictly greater than
     * currentRank, which is the next tier only if the list is ascending. Example: minima 0, 5, 10
     * with rank 5 give the tier at 10; a rank of 10 or more gives null.
     */
    private static FactionTierDefinition nextTier(FactionDefinition faction, int currentRank) {
        for (FactionTierDefinition tier : faction.tiers()) {
            if (tier.minimumRank() > currentRank) {
                return tier;
            }
        }
        return null;
    }

    /**
     * Finds the lowest renown value above the current renown among the perk unlock threshold and
     * every unclaimed clan quest. Example: renown 30, perk at 50, claimed stage 1, quests stage 1
     * at 20, stage 2 at 40, stage 3 at 80. Stage 1 is excluded as claimed, leaving min(50, 40, 80)
     * = 40. It returns 0 when nothing lies ahead or lineage is null.
     */
    private static int nextClanMilestone(KagurabachiCraftModVariables.PlayerVariables vars, ClanLineageDefinition lineage) {
        if (lineage == null) {
            return 0;
        }
        // The perk threshold is a candidate only while not yet reached; Integer.MAX_VALUE marks
        // "no candidate yet".
        int next = vars.clanRenown < lineage.perkUnlockRenown() ? lineage.perkUnlockRenown() : Integer.MAX_VALUE;
        // A missing claim entry counts as stage 0, so every quest with a positive stage is
        // considered.
        int currentStage = vars.clanQuestClaims.getOrDefault(lineage.id(), 0);
        for (ClanQuestDefinition quest : ClanQuestDefinitions.forClan(lineage.id())) {
            // A quest counts only if its stage is unclaimed and its renown requirement is still
            // above the current renown. An unclaimed quest already within reach is therefore not a
            // milestone.
            if (quest.stage() > currentStage && quest.requiredRenown() > vars.clanRenown) {
                next = Math.min(next, quest.requiredRenown());
            }
        }
        // If the sentinel is still present, no candidate was found; 0 then tells render to skip
        // the row.
        return next == Integer.MAX_VALUE ? 0 : next;
    }
}
