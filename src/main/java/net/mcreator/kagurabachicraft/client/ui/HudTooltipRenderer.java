/*
 * Builds and draws a hover tooltip for the HUD ability slot that HudAnimationManager reports as
 * hovered, faded by that manager's tooltip fade value. renderTooltip asks buildTooltipContent for
 * styled lines (slot name, keybind, activation hint, status, charges) from
 * ClientSorceryState.buttonStates. It then passes them to renderTooltipBox, which sizes the box
 * from the widest line, keeps it on screen, and draws a bordered panel and text with every
 * colour's alpha scaled by the fade.
 */
package net.mcreator.kagurabachicraft.client.ui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.kagurabachicraft.client.ClientSorceryState;
import net.mcreator.kagurabachicraft.client.SorceryGuiKeybindHelper;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Renders tooltips for HUD elements
 * Shows ability slot information on hover
 */
public class HudTooltipRenderer {

    // Tooltip styling
    private static final int TOOLTIP_BG_COLOR = 0xE0100010; // Semi-transparent dark
    /**
     * Every colour here is packed ARGB, so applyAlpha can scale the top byte by the fade.
     */
    private static final int TOOLTIP_BORDER_COLOR = 0xFF505050; // Gray border
    private static final int TOOLTIP_HIGHLIGHT_COLOR = 0xFF8050A0; // Purple accent
    private static final int PADDING = 6;
    /**
     * Vertical step per line; empty spacer lines still take this step.
     */
    private static final int LINE_HEIGHT = 11;

    /**
     * Render tooltip for currently hovered ability slot
     */
    public static void renderTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // The hovered slot and fade both come from HudAnimationManager, so the tooltip fades out
        // after the hover ends while a slot is still reported.
        AbilitySlot hoveredSlot = HudAnimationManager.getHoveredSlot();
        float fade = HudAnimationManager.getTooltipFade();

        // A fade at or below 0.01 is treated as invisible, so nothing is drawn.
        if (hoveredSlot == null || fade <= 0.01f) {
            return;
        }

        // Get tooltip content
        List<Component> tooltipLines = buildTooltipContent(hoveredSlot);
        if (tooltipLines.isEmpty()) {
            return;
        }

        // Render tooltip box
        renderTooltipBox(guiGraphics, tooltipLines, mouseX + 12, mouseY - 12, fade);
    }

    /**
     * Line order is name, keybind, activation hint, then status and charges. Literal empty
     * components act as spacer rows: the renderer skips drawing them but still advances one
     * LINE_HEIGHT.
     */
    private static List<Component> buildTooltipContent(AbilitySlot slot) {
        List<Component> lines = new ArrayList<>();
        // May be null when the slot has no client state; the hint, status and charges sections are
        // then left out.
        ClientSorceryState.SlotState state = ClientSorceryState.buttonStates.get(slot);

        // Slot name (e.g., "Primary Ability")
        String slotName = getSlotDisplayName(slot);
        lines.add(Component.literal(slotName).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));

        // Keybind
        String keybind = getKeybindForSlot(slot);
        // A null label from the keybind helper drops the "Press:" line.
        if (keybind != null) {
            lines.add(Component.literal("Press: ")
                    .withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(keybind).withStyle(ChatFormatting.WHITE)));
        }

        // Activation type hint
        if (state != null && state.activationType != null) {
            String hint = getActivationHint(state.activationType);
            if (hint != null) {
                lines.add(Component.literal(""));
                lines.add(Component.literal(hint).withStyle(ChatFormatting.ITALIC, ChatFormatting.GRAY));
            }
        }

        // Status info
        if (state != null) {
            lines.add(Component.literal(""));

            // Status precedence: a toggled ability shows Active even while charging or on
            // cooldown, and charging or channeling outranks cooldown.
            if (state.isToggled) {
                lines.add(Component.literal("✓ Active").withStyle(ChatFormatting.GREEN));
            } else if (state.isChanneling || state.isCharging) {
                lines.add(Component.literal("⟳ Charging...").withStyle(ChatFormatting.YELLOW));
            } else if (!state.canUse) {
                lines.add(Component.literal("✗ On Cooldown").withStyle(ChatFormatting.RED));
            } else {
                lines.add(Component.literal("● Ready").withStyle(ChatFormatting.AQUA));
            }

            // Charges info
            if (state.maxCharges > 0) {
                // Shown only when maxCharges is above zero; an empty pool such as 0/3 is drawn
                // dark gray instead of white.
                lines.add(Component.literal("Charges: " + state.currentCharges + "/" + state.maxCharges)
                        .withStyle(state.currentCharges > 0 ? ChatFormatting.WHITE : ChatFormatting.DARK_GRAY));
            }
        }

        return lines;
    }

    private static String getSlotDisplayName(AbilitySlot slot) {
        // A switch expression with no default must cover every AbilitySlot constant, so adding a
        // slot stops compilation until it gets a name here.
        return switch (slot) {
            case PRIMARY -> "Primary Ability";
            case SECONDARY -> "Secondary Ability";
            case UTILITY -> "Utility Ability";
            case SPECIAL -> "Special Ability";
            case SUPPORTIVE_1 -> "Support Ability 1";
            case SUPPORTIVE_2 -> "Support Ability 2";
        };
    }

    private static String getKeybindForSlot(AbilitySlot slot) {
        return SorceryGuiKeybindHelper.getTooltipSlotKeybindLabel(slot);
    }

    private static String getActivationHint(ActivationType type) {
        return switch (type) {
            case CLICK -> "Click to activate";
            case TOGGLE -> "Click to toggle on/off";
            case CHARGE -> "Hold to charge, release to fire";
            case DYNAMIC_CHARGE -> "Hold to charge (damage scales)";
            case CHANNEL -> "Hold to channel continuously";
            case TAP_OR_CHARGE -> "Tap for quick use, hold to charge";
            case TAP_OR_CHANNEL -> "Tap for quick use, hold to channel";
            case CHARGES_BASED -> "Uses charges (regenerate over time)";
            // Activation types not listed give null, and buildTooltipContent then adds neither the
            // hint nor its blank spacer.
            default -> null;
        };
    }

    private static void renderTooltipBox(GuiGraphics guiGraphics, List<Component> lines, int x, int y, float alpha) {
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;

        // Calculate tooltip dimensions
        int maxWidth = 0;
        for (Component line : lines) {
            int lineWidth = font.width(line);
            if (lineWidth > maxWidth) {
                maxWidth = lineWidth;
            }
        }

        int width = maxWidth + PADDING * 2;
        // Example: 4 lines give 4*11 + 12 - 2 = 54 pixels tall; width is the widest line plus 12.
        int height = lines.size() * LINE_HEIGHT + PADDING * 2 - 2;

        // Ensure tooltip stays on screen
        int screenWidth = guiGraphics.guiWidth();
        int screenHeight = guiGraphics.guiHeight();

        // Shifts left so the box keeps a 4-pixel margin from the right edge.
        if (x + width > screenWidth - 4) {
            x = screenWidth - width - 4;
        }
        if (y + height > screenHeight - 4) {
            y = screenHeight - height - 4;
        }
        // Runs after the bottom clamp, so a box taller than the screen keeps its top at 4 and
        // overflows the bottom.
        if (y < 4) {
            y = 4;
        }

        // Apply fade alpha to colors
        int bgColor = applyAlpha(TOOLTIP_BG_COLOR, alpha);
        int borderColor = applyAlpha(TOOLTIP_BORDER_COLOR, alpha);
        int highlightColor = applyAlpha(TOOLTIP_HIGHLIGHT_COLOR, alpha);

        // Draw background
        PoseStack poseStack = guiGraphics.pose();
        poseStack.pushPose();
        // Raising z by 400 draws the tooltip over other HUD elements. pushPose and popPose keep
        // the shift from leaking into later rendering.
        poseStack.translate(0, 0, 400); // Render on top

        // Background fill
        guiGraphics.fill(x, y, x + width, y + height, bgColor);

        // Top border highlight
        guiGraphics.fill(x, y, x + width, y + 1, highlightColor);

        // Bottom border
        guiGraphics.fill(x, y + height - 1, x + width, y + height, borderColor);

        // Left border highlight
        guiGraphics.fill(x, y, x + 1, y + height, highlightColor);

        // Right border
        guiGraphics.fill(x + width - 1, y, x + width, y + height, borderColor);

        // Draw text lines
        int textY = y + PADDING;
        for (Component line : lines) {
            if (!line.getString().isEmpty()) {
                // Example: fade 0.5 gives (int)127.5 = 127 as the alpha byte of an otherwise white
                // colour.
                int textAlpha = (int) (alpha * 255);
                int textColor = (textAlpha << 24) | 0x00FFFFFF;
                guiGraphics.drawString(font, line, x + PADDING, textY, textColor);
            }
            textY += LINE_HEIGHT;
        }

        poseStack.popPose();
    }

    private static int applyAlpha(int color, float alpha) {
        // Scales the colour's own alpha rather than replacing it. Example: top byte 0xE0 (224) at
        // fade 0.5 becomes 112 (0x70); RGB is unchanged.
        int a = (int) ((color >> 24 & 0xFF) * alpha);
        return (a << 24) | (color & 0x00FFFFFF);
    }
}
