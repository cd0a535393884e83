/*
 * Draws the combat block of the stats scroll as a column of centred text lines, taking every
 * number from CombatStatsTracker for the given player. A local y cursor starts at startY and moves
 * down after each line. Ordinary rows advance it by LINE_SPACING, while the title and group breaks
 * use larger steps, so rows stack strictly in call order. The damage-ratio row is the only
 * conditional line; every other row is always drawn, including the divider and the three static
 * footer lines. Nothing is stored between calls, so the method can be called every frame.
 */
package net.mcreator.kagurabachicraft.client.gui.stats;

import java.text.DecimalFormat;
import java.util.Locale;

import net.mcreator.kagurabachicraft.combat.stats.CombatStatsTracker;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * Compact combat section for the stats scroll.  Numbers only — no progress
 * bars, no animation.  All values are read from {@link CombatStatsTracker}.
 */
public final class CombatStatsRenderer {
    /**
     * Vertical step in pixels between ordinary rows; the title and group breaks use their own
     * larger offsets.
     */
    private static final int LINE_SPACING = 13;

    /**
     * Private constructor: the class exposes only the static render entry point and is never
     * instantiated.
     */
    private CombatStatsRenderer() {
    }

    /**
     * Every line is centred on centerX, and the divider is also measured from it; startY is the
     * top of the title. The method returns nothing, so a caller that needs the block's height must
     * work it out separately.
     */
    public static void render(GuiGraphics guiGraphics, Font font, Player vanillaPlayer, int centerX, int startY) {
        int y = startY;

        // Section title.
        guiGraphics.drawCenteredString(font,
                Component.translatable("ui.kagurabachi_craft.stats.combat.title")
                        .withStyle(ChatFormatting.BOLD),
                centerX, y, 0xFFFFFF);
        // 18 px after the bold title, 5 more than a normal row, separates it from the data rows.
        y += 18;

        double totalDealt = CombatStatsTracker.getTotalDamageDealt(vanillaPlayer);
        double totalReceived = CombatStatsTracker.getTotalDamageTaken(vanillaPlayer);
        // The pattern "#,###" prints whole numbers with grouping and no decimals, so fractional
        // damage is rounded half-even, e.g. 12345.6 becomes "12,346". The grouping symbol comes
        // from the default locale, because no Locale is passed.
        DecimalFormat df = new DecimalFormat("#,###");

        // Row 1 — damage dealt / received.
        guiGraphics.drawCenteredString(font,
                Component.translatable("ui.kagurabachi_craft.stats.damage_dealt")
                        .withStyle(ChatFormatting.GRAY)
                        .append(Component.literal(df.format(totalDealt)).withStyle(ChatFormatting.GREEN)),
                centerX, y, 0xFFFFFF);
        y += LINE_SPACING;
        guiGraphics.drawCenteredString(font,
                Component.translatable("ui.kagurabachi_craft.stats.damage_taken")
                        .withStyle(ChatFormatting.GRAY)
                        .append(Component.literal(df.format(totalReceived)).withStyle(ChatFormatting.RED)),
                centerX, y, 0xFFFFFF);
        y += LINE_SPACING;

        // Row 2 — D:T ratio.
        if (totalReceived > 0) {
            guiGraphics.drawCenteredString(font,
                    Component.translatable("ui.kagurabachi_craft.stats.dt_ratio")
                            .withStyle(ChatFormatting.GRAY)
                            .append(Component.literal(String.format(Locale.ROOT, "%.2f:1", totalDealt / totalReceived))
                                    .withStyle(ChatFormatting.YELLOW)),
                    centerX, y, 0xFFFFFF);
            y += LINE_SPACING;
        }

        // Row 3 — combo + parry/dodge.
        int maxCombo = CombatStatsTracker.getMaxCombo(vanillaPlayer);
        int parries = CombatStatsTracker.getParryCount(vanillaPlayer);
        int dodges = CombatStatsTracker.getDodgeCount(vanillaPlayer);
        guiGraphics.drawCenteredString(font,
                Component.translatable("ui.kagurabachi_craft.stats.max_combo")
                        .withStyle(ChatFormatting.GRAY)
                        .append(Component.literal(String.valueOf(maxCombo)).withStyle(ChatFormatting.AQUA)),
                centerX, y, 0xFFFFFF);
        y += LINE_SPACING;
        // Parries and dodges share one line, with the dodges label appended between the two counts
        // as a separator.
        guiGraphics.drawCenteredString(font,
                Component.translatable("ui.kagurabachi_craft.stats.parries")
                        .withStyle(ChatFormatting.GRAY)
                        .append(Component.literal(String.valueOf(parries)).withStyle(ChatFormatting.GREEN))
                        .append(Component.translatable("ui.kagurabachi_craft.stats.dodges")
                                .withStyle(ChatFormatting.GRAY))
                        .append(Component.literal(String.valueOf(dodges)).withStyle(ChatFormatting.AQUA)),
                centerX, y, 0xFFFFFF);
        // The extra 10 px sets the attack-count group apart from the combo and defence rows above
        // it.
        y += LINE_SPACING + 10;

        // Row 4 — attack counts.
        int lights = CombatStatsTracker.getLightAttackCount(vanillaPlayer);
        int heavies = CombatStatsTracker.getHeavyAttackCount(vanillaPlayer);
        guiGraphics.drawCenteredString(font,
                Component.translatable("ui.kagurabachi_craft.stats.light_attacks")
                        .withStyle(ChatFormatting.GRAY)
                        .append(Component.literal(String.valueOf(lights)).withStyle(ChatFormatting.WHITE))
                        .append(Component.translatable("ui.kagurabachi_craft.stats.heavy_attacks")
                                .withStyle(ChatFormatting.GRAY))
                        .append(Component.literal(String.valueOf(heavies)).withStyle(ChatFormatting.GOLD)),
                centerX, y, 0xFFFFFF);
        y += LINE_SPACING;

        int dashes = CombatStatsTracker.getDashAttackCount(vanillaPlayer);
        int techs = CombatStatsTracker.getTechniqueUseCount(vanillaPlayer);
        guiGraphics.drawCenteredString(font,
                Component.translatable("ui.kagurabachi_craft.stats.dash_attacks")
                        .withStyle(ChatFormatting.GRAY)
                        .append(Component.literal(String.valueOf(dashes)).withStyle(ChatFormatting.AQUA))
                        .append(Component.translatable("ui.kagurabachi_craft.stats.techniques_used")
                                .withStyle(ChatFormatting.GRAY))
                        .append(Component.literal(String.valueOf(techs)).withStyle(ChatFormatting.LIGHT_PURPLE)),
                centerX, y, 0xFFFFFF);
        y += LINE_SPACING;

        int sorc = CombatStatsTracker.getSorceryUseCount(vanillaPlayer);
        int sig = CombatStatsTracker.getSignatureTechniqueUseCount(vanillaPlayer);
        guiGraphics.drawCenteredString(font,
                Component.translatable("ui.kagurabachi_craft.stats.sorceries_used")
                        .withStyle(ChatFormatting.GRAY)
                        .append(Component.literal(String.valueOf(sorc)).withStyle(ChatFormatting.AQUA))
                        .append(Component.translatable("ui.kagurabachi_craft.stats.signatures_used")
                                .withStyle(ChatFormatting.GRAY))
                        .append(Component.literal(String.valueOf(sig)).withStyle(ChatFormatting.YELLOW)),
                centerX, y, 0xFFFFFF);
        y += LINE_SPACING;

        int awak = CombatStatsTracker.getAwakeningUseCount(vanillaPlayer);
        guiGraphics.drawCenteredString(font,
                Component.translatable("ui.kagurabachi_craft.stats.awakenings_used")
                        .withStyle(ChatFormatting.GRAY)
                        .append(Component.literal(String.valueOf(awak)).withStyle(ChatFormatting.RED)),
                centerX, y, 0xFFFFFF);
        // 6 px beyond a normal row leaves space above the divider.
        y += LINE_SPACING + 6;

        // Footer — small divider + a static combat scaling summary.
        guiGraphics.fill(centerX - 80, y, centerX + 80, y + 1, 0x30FFFFFF);
        y += 10;
        // These footer lines use only translation keys and tracker values, so they read the same
        // for every player.
        guiGraphics.drawCenteredString(font,
                Component.translatable("ui.kagurabachi_craft.stats.linear_scaling")
                        .withStyle(ChatFormatting.DARK_GRAY),
                centerX, y, 0x888888);
        y += 12;
        guiGraphics.drawCenteredString(font,
                Component.translatable("ui.kagurabachi_craft.stats.linear_scaling_values")
                        .withStyle(ChatFormatting.DARK_GRAY),
                centerX, y, 0xAAAAAA);
        y += 12;
        guiGraphics.drawCenteredString(font,
                Component.translatable("ui.kagurabachi_craft.stats.speed_thresholds")
                        .withStyle(ChatFormatting.DARK_GRAY),
                centerX, y, 0x888888);
    }
}
