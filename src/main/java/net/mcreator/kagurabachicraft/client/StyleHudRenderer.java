/*
 * Draws the style HUD before the rest of the GUI each frame while the player is in combat mode and
 * has positive style points. It picks a rank icon by point thresholds, fills a bar with progress
 * inside that rank's band, and prints the points. If a signature technique is selected, it also
 * draws the technique's icon, its name dimmed by cooldown, its style cost in green or red, and its
 * cooldown time. Points and cooldowns are read from ClientStyleState, and the combat flag is read
 * from the player's persistent data.
 */
package net.mcreator.kagurabachicraft.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Locale;

import net.mcreator.kagurabachicraft.styles.signature.SignatureTechniqueManager;
import net.mcreator.kagurabachicraft.styles.signature.SignatureTechniqueRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(Dist.CLIENT)
public class StyleHudRenderer {

    /**
     * There are four rank icons, C through S, and the point thresholds below choose one of them.
     */
    private static final ResourceLocation STYLE_C = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "textures/screens/style_c.png");
    private static final ResourceLocation STYLE_B = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "textures/screens/style_b.png");
    private static final ResourceLocation STYLE_A = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "textures/screens/style_a.png");
    private static final ResourceLocation STYLE_S = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "textures/screens/style_s.png");

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onRenderGui(RenderGuiEvent.Pre event) {
        Player player = Minecraft.getInstance().player;
        if (player == null) return;
        if (!player.getPersistentData().getBoolean("kbc_combat_mode")) return;
        if (ClientStyleState.currentStylePoints <= 0) return;

        GuiGraphics guiGraphics = event.getGuiGraphics();

        int x = 45;
        int y = 15;
        int iconSize = 64;
        int barWidth = 64;
        int barHeight = 6;

        double points = ClientStyleState.currentStylePoints;
        ResourceLocation rankTexture;
        double lowerBound;
        double upperBound;
        // The bands are C for [0,200), B for [200,500), A for [500,1000) and S for 1000 and above,
        // with S filling toward 1100. For example, 350 points gives rank B with progress
        // (350-200)/300 = 0.5.
        if (points >= 1000) {
            rankTexture = STYLE_S;
            lowerBound = 1000;
            upperBound = 1100;
        } else if (points >= 500) {
            rankTexture = STYLE_A;
            lowerBound = 500;
            upperBound = 1000;
        } else if (points >= 200) {
            rankTexture = STYLE_B;
            lowerBound = 200;
            upperBound = 500;
        } else {
            rankTexture = STYLE_C;
            lowerBound = 0;
            upperBound = 200;
        }

        double progress = (upperBound - lowerBound) > 0 ? (points - lowerBound) / (upperBound - lowerBound) : 1.0;
        // The clamp keeps the fill inside the bar when S-rank points pass 1100; for example, 1300
        // gives 3.0, which is clamped to 1.0.
        progress = Math.max(0, Math.min(1.0, progress));

        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        guiGraphics.blit(rankTexture, x, y, 0.0F, 0.0F, iconSize, iconSize, iconSize, iconSize);
        RenderSystem.disableBlend();

        // The bar is centered under the icon, and because barWidth equals iconSize, barX ends up
        // equal to x.
        int barX = x + (iconSize / 2) - (barWidth / 2);
        int barY = y + iconSize + 2;

        // Each fill paints over the one before, so the order is frame, then grey track, then
        // progress; this leaves a one-pixel border around the bar.
        guiGraphics.fill(barX - 1, barY - 1, barX + barWidth + 1, barY + barHeight + 1, 0xFF000000);
        guiGraphics.fill(barX, barY, barX + barWidth, barY + barHeight, 0xFF555555);

        int barColor = 0xFFFFAA00;
        // The fill width is truncated to whole pixels, so progress 0.5 fills 32 of the 64 pixels.
        guiGraphics.fill(barX, barY, barX + (int) (barWidth * progress), barY + barHeight, barColor);

        // The readout always uses 1100 as the denominator, whatever the current rank.
        String pointsText = String.format(Locale.ROOT, "Style %.0f/%.0f", points, 1100.0);
        guiGraphics.drawString(Minecraft.getInstance().font, pointsText, barX - 2, barY + barHeight + 3, 0xFFFFFF);

        SignatureTechniqueRegistry.Definition selected = SignatureTechniqueManager.getSelectedDefinition(player);
        if (selected != null) {
            int selectedX = x + iconSize + 6;
            int selectedY = y + 20;
            guiGraphics.renderFakeItem(selected.iconCopy(), selectedX, selectedY);

            long nowTick = player.level().getGameTime();
            long cooldownLeft = ClientStyleState.getSignatureCooldownLeft(selected.id(), nowTick);
            // The ratio is remaining ticks over the technique's total cooldown, and max(1, ...)
            // avoids dividing by zero when cooldownTicks is 0. For example, 30 ticks left of 60
            // gives 0.5.
            float cooldownRatio = cooldownLeft > 0
                    ? Math.min(1.0F, (float) cooldownLeft / Math.max(1, selected.cooldownTicks()))
                    : 0.0F;

            int nameColor = 0xFFFFFF;
            if (cooldownRatio > 0.0F) {
                // The alpha rises from 90 to 210 as the ratio goes from 0 to 1, and an alpha-only
                // colour darkens the 16x16 icon; a ratio of 0.5 gives alpha 150.
                int overlayAlpha = (int) (90.0F + 120.0F * cooldownRatio);
                guiGraphics.fill(selectedX, selectedY, selectedX + 16, selectedY + 16, overlayAlpha << 24);

                // The name is greyed by scaling all three channels equally; a ratio of 1 gives
                // channel 114, and the clamp keeps the value between 60 and 255.
                int channel = (int) (255.0F * (1.0F - 0.55F * cooldownRatio));
                channel = Math.max(60, Math.min(255, channel));
                nameColor = (0xFF << 24) | (channel << 16) | (channel << 8) | channel;
            }

            guiGraphics.drawString(Minecraft.getInstance().font, selected.displayName(), selectedX + 18, selectedY + 4, nameColor);

            // Points are floored before comparing with the integer cost, so 199.7 points against a
            // cost of 200 shows a red "199/200".
            int currentStyle = (int) Math.floor(points);
            int requiredStyle = selected.styleCost();
            boolean enoughStyle = currentStyle >= requiredStyle;
            int styleCostColor = enoughStyle ? 0xFF7CFF7C : 0xFFFF6A6A;
            String styleCostText = currentStyle + "/" + requiredStyle;
            guiGraphics.drawString(Minecraft.getInstance().font, styleCostText, selectedX + 18, selectedY + 14, styleCostColor);

            // Cooldown ticks are divided by 20, Minecraft's ticks per second, so 30 ticks shows
            // "CD: 1.5s".
            String cooldownText = cooldownLeft > 0
                    ? "CD: " + String.format(Locale.ROOT, "%.1fs", cooldownLeft / 20.0F)
                    : "CD: READY";
            int cooldownColor = cooldownLeft > 0 ? 0xFF8ED6FF : 0xFF9DF59D;
            guiGraphics.drawString(Minecraft.getInstance().font, cooldownText, selectedX + 18, selectedY + 24, cooldownColor);
        }
    }
}
