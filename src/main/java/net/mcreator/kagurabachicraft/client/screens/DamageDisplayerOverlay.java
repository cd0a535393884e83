/*
 * Shows short-lived floating damage numbers near the center of the HUD. addDamageIndicator formats
 * the value, picks a random horizontal offset and colors (a fixed pair for stability, otherwise
 * from the player's theme setting), and appends a splash stamped with its creation time to a
 * shared static list. onRenderGui handles the client RenderGuiEvent.Pre and, in one removeIf pass,
 * draws each splash rising and fading over DURATION and removes the expired ones. Turning off the
 * HUD setting discards all pending splashes.
 */
package net.mcreator.kagurabachicraft.client.screens;

import com.mojang.blaze3d.vertex.PoseStack;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(Dist.CLIENT)
public class DamageDisplayerOverlay {
    /**
     * Immutable record of one splash; its position and alpha are computed at draw time from
     * creationTime, so no per-frame state is stored.
     */
    private static class DamageSplash {
        final String text;
        final long creationTime;
        final int xOffset;
        final int color;
        final int outlineColor;

        DamageSplash(String text, long creationTime, int xOffset, int color, int outlineColor) {
            this.text = text;
            this.creationTime = creationTime;
            this.xOffset = xOffset;
            this.color = color;
            this.outlineColor = outlineColor;
        }
    }

    private static final List<DamageSplash> damageIndicators = new ArrayList<>();
    /**
     * At most one decimal place, with no trailing zero: 12.36 gives "12.4" and 5.0 gives "5".
     */
    private static final DecimalFormat DAMAGE_FORMAT = new DecimalFormat("#.#");
    private static final Random random = new Random();
    /**
     * In milliseconds, because age is computed from System.currentTimeMillis differences.
     */
    private static final long DURATION = 1000;
    private static final int FLOAT_HEIGHT = 30; // Pixels to float up

    public static void addDamageIndicator(float damage) {
        addDamageIndicator(damage, false);
    }

    public static void addDamageIndicator(float damage, boolean isStability) {
        String text = DAMAGE_FORMAT.format(damage);
        // The upper bound is exclusive, so the offset falls in -15..14.
        int xOffset = random.nextInt(-15, 15); 
        
        // Theme color logic
        int color = 0xFFFF55; 
        int outlineColor = 0x333333;

        Player player = Minecraft.getInstance().player;
        // No splash is recorded without a player, since the theme is read from player data.
        if (player == null) return;

        if (isStability) {
            // Stability is always Cyan
            color = 0x55FFFF;
            outlineColor = 0x001020;
        } else {
            KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
            String theme = vars.damageIndicatorTheme;

            // Any theme string not listed falls through to the default colors.
            switch (theme) {
                case "white" -> { color = 0xFFFFFF; outlineColor = 0x333333; }
                case "red" -> { color = 0xFF5555; outlineColor = 0x000000; }
                case "purple" -> { color = 0xFF55FF; outlineColor = 0x000000; }
                case "blue" -> { color = 0x5555FF; outlineColor = 0x000000; }
                case "black" -> { color = 0x333333; outlineColor = 0xFFFFFF; }
                default -> { // yellow
                    color = 0xFFFF55; outlineColor = 0x333333;
                }
            }
        }
        
        // Wall-clock creation time; onRenderGui measures each splash's age against it.
        damageIndicators.add(new DamageSplash(text, System.currentTimeMillis(), xOffset, color, outlineColor));
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Pre event) {
        Player player = Minecraft.getInstance().player;
        // While the GUI is hidden, splashes are kept but keep aging, so most expire before they
        // can be seen.
        if (player == null || damageIndicators.isEmpty() || Minecraft.getInstance().options.hideGui) return;

        // Check if damage numbers are enabled
        KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
        if (!vars.settingsShowDamageOnHUD) {
            // Clearing here means splashes added while the setting is off are not shown later when
            // it is turned back on.
            damageIndicators.clear(); // Clear if disabled
            return;
        }

        GuiGraphics guiGraphics = event.getGuiGraphics();
        Font font = Minecraft.getInstance().font;
        int screenWidth = guiGraphics.guiWidth();
        int screenHeight = guiGraphics.guiHeight();

        // removeIf both draws and prunes: expired splashes return true and are removed, and drawn
        // ones return false and are kept.
        damageIndicators.removeIf(splash -> {
            long age = System.currentTimeMillis() - splash.creationTime;
            if (age > DURATION) return true;

            // Animation Progress (0.0 to 1.0)
            float progress = (float) age / DURATION;
            
            // Float up: 0 -> FLOAT_HEIGHT
            int yOffset = (int) (progress * FLOAT_HEIGHT);
            
            // Alpha: 1.0 -> 0.0 (keeps opaque for first 75% then fades out quick)
            int alpha = 255;
            // The last quarter of the lifetime fades out linearly; at age 900 ms, progress is 0.9,
            // fadeProgress is 0.6 and alpha is 102, while the rise is 27 pixels.
            if (progress > 0.75f) {
                float fadeProgress = (progress - 0.75f) * 4f; // 0 to 1
                alpha = (int) (255 * (1.0f - fadeProgress));
            }
            alpha = Math.max(0, alpha);
            
            // Set alpha in colors
            int finalColorWithAlpha = (alpha << 24) | (splash.color & 0x00FFFFFF);
            int finalOutlineWithAlpha = (alpha << 24) | (splash.outlineColor & 0x00FFFFFF);

            int x = screenWidth / 2 + splash.xOffset;
            int y = screenHeight / 2 - yOffset;

            // Scale logic: Draw with a transformation
            PoseStack poseStack = guiGraphics.pose();
            // Translating to (x, y), scaling, then translating back makes the 1.2 scale grow the
            // text around that point instead of the screen origin.
            poseStack.pushPose();
            
            // Translate to the position
            poseStack.translate(x, y, 0);
            
            // Scale up slightly
            float scale = 1.2f; 
            poseStack.scale(scale, scale, scale);
            
            // Translate back so the scaling is anchored at (x, y)
            poseStack.translate(-x, -y, 0);
            
            // Draw text with outline
            guiGraphics.drawString(font, splash.text, x + 1 - font.width(splash.text) / 2, y + 1, finalOutlineWithAlpha, false);
            guiGraphics.drawString(font, splash.text, x - font.width(splash.text) / 2, y, finalColorWithAlpha, false);
            
            // Restores the pose so the scale does not affect later HUD drawing.
            poseStack.popPose();
            
            return false;
        });
    }
}
