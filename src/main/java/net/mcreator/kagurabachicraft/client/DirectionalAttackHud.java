/*
 * Draws a radial attack picker over the screen each frame while the shared client state says the
 * player is aiming. In sorcery mode it places every option from the state's current map by its
 * direction key on a 50-pixel circle. Otherwise it draws fixed heavy-attack icons on a 40-pixel
 * cross: two for a drawn sword, four unarmed. The entry whose direction key equals selectedAttack
 * is drawn opaque with white text, and the rest are dimmed.
 */
package net.mcreator.kagurabachicraft.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Map;

import net.mcreator.kagurabachicraft.sorcery.SelectorInfo;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * Handles the rendering of the directional attack HUD.
 */
@EventBusSubscriber(Dist.CLIENT)
public class DirectionalAttackHud {

    // A single map to define the angles, used by all selector types for consistency.
    private static final Map<String, Float> DIRECTION_ANGLES = Map.of(
        "right", 0.0f,
        "down_right", 45.0f,
        "down", 90.0f,
        "down_left", 135.0f,
        "left", 180.0f,
        "up_left", -135.0f,
        "up", -90.0f,
        "up_right", -45.0f,

        "forward", -999.0f 
    );

    // --- Defines for Unarmed Attacks ---
    private static final AttackInfo UNARMED_FORWARD = new AttackInfo(new ItemStack(Items.IRON_NUGGET), "Forward Punch");
    /**
     * The left and right kicks share one icon and differ only in label and screen position.
     */
    private static final AttackInfo UNARMED_LEFT = new AttackInfo(new ItemStack(Items.LEATHER_BOOTS), "Left Kick");
    private static final AttackInfo UNARMED_RIGHT = new AttackInfo(new ItemStack(Items.LEATHER_BOOTS), "Right Kick");
    private static final AttackInfo UNARMED_DOWN = new AttackInfo(new ItemStack(Items.ANVIL), "Overhead Punch");
    
    // --- Defines for Sword Attacks ---
    private static final AttackInfo SWORD_UP = new AttackInfo(new ItemStack(Items.FEATHER), "Upward Slash");
    private static final AttackInfo SWORD_DOWN = new AttackInfo(new ItemStack(Items.NETHERITE_SWORD), "Downward Slash");

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onRenderGui(RenderGuiEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        
        // Nothing is drawn before a player exists, while the GUI is hidden, or when not aiming.
        if (mc.player == null || mc.options.hideGui || !ClientDirectionalAttackState.isAiming) {
            return;
        }
        
        drawDirectionalHud(event.getGuiGraphics());
    }

    private static void drawDirectionalHud(GuiGraphics guiGraphics) {
        // Sorcery aiming takes precedence; isSwordDrawn is only consulted in the heavy-attack
        // branch.
        if (ClientDirectionalAttackState.isSorceryAiming) {
            drawSorcerySelector(guiGraphics);
        } else {
            drawHeavyAttackSelector(guiGraphics);
        }
    }

    private static void drawSorcerySelector(GuiGraphics guiGraphics) {
        int centerX = guiGraphics.guiWidth() / 2;
        int centerY = guiGraphics.guiHeight() / 2;
        final int radius = 50;

        String currentSelection = ClientDirectionalAttackState.selectedAttack;

        // An empty options map draws nothing. Iteration order does not matter because each
        // option's position comes from its own key.
        for (Map.Entry<String, SelectorInfo.Option> entry : ClientDirectionalAttackState.currentSelectorOptions.entrySet()) {
            String direction = entry.getKey();
            SelectorInfo.Option option = entry.getValue();

            // Unknown keys fall back to 0 degrees, the right slot, so several unknown keys would
            // overlap there. 'forward' is handled by the check below, so its mapped angle is never
            // used.
            float angleRad = (float) Math.toRadians(DIRECTION_ANGLES.getOrDefault(direction, 0.0f));

            int x, y;

            if ("forward".equals(direction)) {
                x = centerX;
                y = centerY;
            } else {
                // Screen y grows downward, so positive angles point below centre. For example,
                // down_left at 135 degrees gives cos ≈ -0.707 and sin ≈ 0.707, putting the icon
                // about 35 pixels left of and 35 below centre; the int cast truncates toward zero.
                x = centerX + (int) (radius * Mth.cos(angleRad));
                y = centerY + (int) (radius * Mth.sin(angleRad));
            }

            // Highlighting compares the direction key with selectedAttack, so the state must hold
            // direction keys, not labels.
            drawAttackIcon(guiGraphics, option.icon(), option.label(), x, y, direction.equals(currentSelection));
        }
    }

    private static void drawHeavyAttackSelector(GuiGraphics guiGraphics) {
        int centerX = guiGraphics.guiWidth() / 2;
        int centerY = guiGraphics.guiHeight() / 2;
        final int radius = 40;

        String currentAttack = ClientDirectionalAttackState.selectedAttack;

        // The sword layout uses only the 'up' and 'down' keys, while the unarmed layout puts
        // 'forward' in the top slot that 'up' uses for the sword.
        if (ClientDirectionalAttackState.isSwordDrawn) {
            drawAttackIcon(guiGraphics, SWORD_UP.icon, SWORD_UP.label, centerX, centerY - radius, "up".equals(currentAttack));
            drawAttackIcon(guiGraphics, SWORD_DOWN.icon, SWORD_DOWN.label, centerX, centerY + radius, "down".equals(currentAttack));
        } else {
            drawAttackIcon(guiGraphics, UNARMED_FORWARD.icon, UNARMED_FORWARD.label, centerX, centerY - radius, "forward".equals(currentAttack));
            drawAttackIcon(guiGraphics, UNARMED_LEFT.icon, UNARMED_LEFT.label, centerX - radius, centerY, "left".equals(currentAttack));
            drawAttackIcon(guiGraphics, UNARMED_RIGHT.icon, UNARMED_RIGHT.label, centerX + radius, centerY, "right".equals(currentAttack));
            drawAttackIcon(guiGraphics, UNARMED_DOWN.icon, UNARMED_DOWN.label, centerX, centerY + radius, "down".equals(currentAttack));
        }
    }

    /**
     * Helper method to draw an icon with its corresponding text label.
     */
    private static void drawAttackIcon(GuiGraphics guiGraphics, ItemStack icon, String label, int x, int y, boolean isSelected) {
        // Selected entries draw at full alpha with white text; others draw at 0.4 alpha with grey
        // 0xA0A0A0 text.
        float alpha = isSelected ? 1.0f : 0.4f;
        int color = isSelected ? 0xFFFFFF : 0xA0A0A0;

        // Render the item
        RenderSystem.enableBlend();
        // Blending must be on for the shader-colour alpha to dim the item. Colour and blend are
        // both reset right after, so later GUI drawing is not tinted or translucent.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha);
        // Items render as 16x16 squares from their top-left corner, so subtracting 8 centres the
        // icon on (x, y).
        guiGraphics.renderItem(icon, x - 8, y - 8);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f); // Reset color for other elements
        RenderSystem.disableBlend();

        // Render the text label
        Font font = Minecraft.getInstance().font;
        Component text = Component.literal(label);
        int textWidth = font.width((FormattedText) text);
        // Half the measured width is subtracted to centre the label under the icon, 10 pixels
        // below its centre, drawn with a drop shadow.
        guiGraphics.drawString(font, text, x - (textWidth / 2), y + 10, color, true);
    }
    
    /**
     * Record to hold the information for an attack option.
     */
    private record AttackInfo(ItemStack icon, String label) {}
}
