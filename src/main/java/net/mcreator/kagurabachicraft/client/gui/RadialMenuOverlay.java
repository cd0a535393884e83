/*
 * Draws and drives a client-side radial selection menu as a HUD overlay. openMenu stores a
 * context, an optional ability slot and a copy of the options in static state. Each GUI render
 * frame lays the options on a circle, updates the highlighted index from the mouse direction, and
 * draws icons, labels and costs. A choice is made either by a number key in onKeyInput or by a
 * caller invoking one of the confirm methods, which re-read the mouse direction. Both paths end in
 * selectOption, which sends a selection packet to the server and closes the menu. All state is
 * static and shared by the handlers, so only one menu exists at a time and a new openMenu call
 * replaces the previous one.
 */
package net.mcreator.kagurabachicraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.kagurabachicraft.client.handlers.SorceryInputHandler;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.ISorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryRegistry;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.RadialMenuContext;
import net.mcreator.kagurabachicraft.sorcery.ability.RadialMenuOption;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

import org.jetbrains.annotations.Nullable;

@EventBusSubscriber(value = Dist.CLIENT)
public class RadialMenuOverlay {
    /**
     * Gate for rendering and for both input handlers; nothing is drawn or consumed while false.
     */
    private static boolean isVisible = false;
    /**
     * Decides which packet selectOption sends; closeMenu does not reset it, so it keeps the last
     * opened context.
     */
    private static RadialMenuContext currentContext = RadialMenuContext.SORCERY_SLOT;
    @Nullable
    private static AbilitySlot currentSlot = null;
    private static List<RadialMenuOption> currentOptions = new ArrayList<>();
    /**
     * Index into currentOptions, or -1 when nothing is highlighted yet; the render pass and
     * refreshSelectionFromMouse only overwrite it with a non-negative index.
     */
    private static int selectedIndex = -1;
    /**
     * Start of the scale/fade animation in milliseconds; set by both openMenu and closeMenu.
     */
    private static long openTime = 0;

    // Stockage de la hotbar slot sauvegardée
    private static int savedHotbarSlot = -1;

    // Constantes de rendu
    private static final int ICON_SIZE = 20;
    /**
     * Distance in GUI pixels from the screen centre to each icon centre at full scale; multiplied
     * by the animated scale.
     */
    private static final int ICON_OFFSET = 55;
    /**
     * Radius in GUI-scaled pixels around the centre where mouse direction is ignored, so a barely
     * moved cursor does not pick an option.
     */
    private static final int MOUSE_DEADZONE_RADIUS = 14;
    private static final long ANIMATION_DURATION_MS = 200;
    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 1.0f;

    /**
     * Ouvre le menu radial pour une capacité donnée
     */
    public static void openMenu(RadialMenuContext context, @Nullable AbilitySlot slot, List<RadialMenuOption> options) {
        // Sauvegarder la hotbar slot actuelle
        Minecraft mc = Minecraft.getInstance();
        // Records the hotbar slot at opening so onKeyInput can restore it after number keys, which
        // also switch hotbar slots.
        if (mc.player != null) {
            savedHotbarSlot = mc.player.getInventory().selected;
        }

        currentContext = context;
        currentSlot = slot;
        // The options are copied, so later changes to the caller's list do not affect the menu,
        // and closeMenu's clear() leaves the caller's list untouched.
        currentOptions = new ArrayList<>(options);
        isVisible = true;
        // A fresh menu starts with no highlight until the mouse leaves the dead zone or a key is
        // pressed.
        selectedIndex = -1;
        openTime = System.currentTimeMillis();
    }

    /**
     * Ferme le menu radial
     */
    public static void closeMenu() {
        isVisible = false;
        currentSlot = null;
        currentOptions.clear();
        selectedIndex = -1;
        savedHotbarSlot = -1;
        // Resetting openTime here restarts the animation clock for whatever is drawn next.
        openTime = System.currentTimeMillis();
    }

    public static boolean isMenuOpenForSlot(AbilitySlot slot) {
        // Compares by identity; a null argument matches a menu that was opened without a slot.
        return isVisible && currentSlot == slot;
    }

    /**
     * Returns true only if an option was actually sent. The mouse direction is re-read first so
     * the confirmation uses the current cursor position rather than the last rendered frame.
     */
    public static boolean confirmCurrentSelectionForSlot(@Nullable AbilitySlot slot) {
        if (!isVisible || currentSlot != slot) {
            return false;
        }

        refreshSelectionFromMouse();
        // Still -1 when the cursor stayed inside the dead zone since opening; in that case nothing
        // is confirmed and the menu stays open.
        if (selectedIndex < 0 || selectedIndex >= currentOptions.size()) {
            return false;
        }

        selectOption(selectedIndex);
        return true;
    }

    /**
     * Same as the slot variant, but matches on the menu context instead of the slot.
     */
    public static boolean confirmCurrentSelectionForContext(RadialMenuContext context) {
        if (!isVisible || currentContext != context) {
            return false;
        }

        refreshSelectionFromMouse();
        if (selectedIndex < 0 || selectedIndex >= currentOptions.size()) {
            return false;
        }

        selectOption(selectedIndex);
        return true;
    }

    /**
     * Vérifie si le menu est actuellement visible
     */
    public static boolean isVisible() {
        return isVisible;
    }

    /**
     * Sélectionne une option et envoie le packet correspondant
     */
    private static void selectOption(int index) {
        // Out-of-range indexes are ignored silently; onKeyInput already filters, but the confirm
        // paths rely on this check too.
        if (index < 0 || index >= currentOptions.size()) {
            return;
        }

        RadialMenuOption option = currentOptions.get(index);
        // Signature technique selections are sent with only the option id, whatever currentSlot
        // holds.
        if (currentContext == RadialMenuContext.SIGNATURE_TECHNIQUE) {
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new net.mcreator.kagurabachicraft.network.server.SignatureTechniqueSelectionPacket(option.id()));
            closeMenu();
            return;
        }

        if (currentSlot != null) {
            // The release suppression is registered before the packet is sent so the key release
            // ending this menu interaction is not handled as a normal ability input for that slot.
            SorceryInputHandler.markSuppressNextRelease(currentSlot);
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new net.mcreator.kagurabachicraft.network.server.RadialMenuSelectionPacket(currentSlot, option.id()));
            closeMenu();
        } else {
            // Without a slot outside the signature context, no packet is sent and the menu just
            // closes.
            closeMenu();
        }
    }

    /**
     * Dessine un disque avec gradient radial à l'aide de GuiGraphics
     */
    private static void drawCircleWithGradient(GuiGraphics guiGraphics, int centerX, int centerY,
                                               int radius, float alpha,
                                               int rayCount, double startAngle, double angleStep) {
        // Dessiner des rayons émanant du centre
        for (int i = 0; i < rayCount; i++) {
            // Rays use the same start angle and step as the icons, so each ray points toward one
            // option.
            double angle = startAngle + i * angleStep;
            drawRay(guiGraphics, centerX, centerY, angle, radius, alpha);
        }
    }

    /**
     * Dessine un rayon du centre vers l'extérieur avec gradient
     */
    private static void drawRay(GuiGraphics guiGraphics, int centerX, int centerY,
                                double angle, int maxLength, float alpha) {
        // Dessiner des segments du centre vers l'extérieur
        int segments = 25;
        // Starting at 1 with prevLength from seg-1 makes 24 consecutive pieces from the centre out
        // to 24/25 of maxLength.
        for (int seg = 1; seg < segments; seg++) {
            float progress = (float) seg / segments;
            int length = (int) (maxLength * progress);
            int prevLength = (int) (maxLength * ((float) (seg - 1) / segments));
            
            // Alpha décroissant de l'intérieur vers l'extérieur
            float segAlpha = alpha * (1.0f - progress) * 0.8f;
            // Only the alpha byte varies and the RGB stays black. With alpha 1, segment 1 gives
            // 1*(1-0.04)*0.8 = 0.768, i.e. byte 195, while segment 24 gives 0.032, i.e. byte 8, so
            // the ray fades outward.
            int color = ((int) (segAlpha * 255) << 24) | 0x000000;
            
            int x1 = (int) (centerX + Math.cos(angle) * prevLength);
            int y1 = (int) (centerY + Math.sin(angle) * prevLength);
            int x2 = (int) (centerX + Math.cos(angle) * length);
            int y2 = (int) (centerY + Math.sin(angle) * length);
            
            drawSmoothLine(guiGraphics, x1, y1, x2, y2, 3, color);
        }
    }

    /**
     * Dessine une ligne épaisse par pixels (algorithme Bresenham)
     */
    private static void drawSmoothLine(GuiGraphics guiGraphics, int x1, int y1, int x2, int y2, int thickness, int color) {
        // Standard Bresenham stepping: err tracks the accumulated deviation from the ideal line,
        // and each step moves x, y or both toward (x2, y2), ending exactly on the endpoint.
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        int sx = x1 < x2 ? 1 : -1;
        int sy = y1 < y2 ? 1 : -1;
        int err = dx - dy;

        int x = x1, y = y1;
        while (true) {
            // Remplir un carré autour du pixel pour l'épaisseur
            int halfThick = thickness / 2;
            // With thickness 3, halfThick is 1, so each point fills a 2x2 square from x-1 to x+1.
            guiGraphics.fill(x - halfThick, y - halfThick, x + halfThick, y + halfThick, color);

            if (x == x2 && y == y2) break;

            int e2 = 2 * err;
            if (e2 > -dy) {
                err -= dy;
                x += sx;
            }
            if (e2 < dx) {
                err += dx;
                y += sy;
            }
        }
    }

    /**
     * Détermine quelle option est sélectionnée basée sur la direction de la souris.
     */
    private static int getMouseDirectionSelection(int centerX, int centerY, int guiWidth, int guiHeight) {
        if (currentOptions.isEmpty()) {
            return -1;
        }

        Minecraft mc = Minecraft.getInstance();
        // Raw mouse coordinates are in window pixels and are scaled into GUI coordinates. For
        // example, a 1920-pixel-wide window with a 480-wide GUI divides by 4.
        double mouseX = mc.mouseHandler.xpos() * guiWidth / mc.getWindow().getScreenWidth();
        double mouseY = mc.mouseHandler.ypos() * guiHeight / mc.getWindow().getScreenHeight();

        double dx = mouseX - centerX;
        double dy = mouseY - centerY;
        if (dx * dx + dy * dy < (double) (MOUSE_DEADZONE_RADIUS * MOUSE_DEADZONE_RADIUS)) {
            return -1;
        }

        int optionCount = currentOptions.size();
        // Option 0 sits straight up, because screen y grows downward and atan2 gives -π/2 for a
        // cursor directly above the centre.
        double startAngle = -Math.PI / 2;
        double angleStep = 2.0 * Math.PI / optionCount;
        double angle = Math.atan2(dy, dx);
        double normalized = angle - startAngle;

        // Wraps the offset into [0, 2π) so the division below sees a non-negative angle.
        while (normalized < 0.0) {
            normalized += 2.0 * Math.PI;
        }
        while (normalized >= 2.0 * Math.PI) {
            normalized -= 2.0 * Math.PI;
        }

        // Adding half a step centres each sector on its option. With 4 options, a cursor straight
        // up gives floor((0 + π/4)/(π/2)) = 0, and a cursor to the right gives floor((π/2 +
        // π/4)/(π/2)) = 1. A cursor just left of straight up gives normalized near 2π and index 4.
        int index = (int) Math.floor((normalized + (angleStep / 2.0)) / angleStep);
        // Folds that index back into range, so 4 with 4 options becomes 0, the top option.
        return Mth.positiveModulo(index, optionCount);
    }

    private static void refreshSelectionFromMouse() {
        if (!isVisible || currentOptions.isEmpty()) {
            selectedIndex = -1;
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        // Without a window there is no scaled size to measure, so the highlight is cleared.
        if (mc.getWindow() == null) {
            selectedIndex = -1;
            return;
        }

        int resolvedIndex = getMouseDirectionSelection(
            mc.getWindow().getGuiScaledWidth() / 2,
            mc.getWindow().getGuiScaledHeight() / 2,
            mc.getWindow().getGuiScaledWidth(),
            mc.getWindow().getGuiScaledHeight()
        );

        // A cursor inside the dead zone keeps the previous highlight instead of clearing it.
        if (resolvedIndex >= 0) {
            selectedIndex = resolvedIndex;
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Pre event) {
        // Hidden while the player has the HUD turned off.
        if (!isVisible || Minecraft.getInstance().options.hideGui) {
            return;
        }

        if (currentOptions.isEmpty()) {
            return;
        }

        GuiGraphics guiGraphics = event.getGuiGraphics();
        net.minecraft.client.gui.Font font = Minecraft.getInstance().font;

        int screenWidth = guiGraphics.guiWidth();
        int screenHeight = guiGraphics.guiHeight();
        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;

        // Rafraîchit la sélection selon la position de la souris
        int resolvedIndex = getMouseDirectionSelection(centerX, centerY, screenWidth, screenHeight);
        if (resolvedIndex >= 0) {
            selectedIndex = resolvedIndex;
        }

        // Calculer l'animation
        long elapsed = System.currentTimeMillis() - openTime;
        float rawProgress = Math.min(1.0f, (float) elapsed / ANIMATION_DURATION_MS);
        float animationProgress = isVisible ? easeOut(rawProgress) : easeIn(1.0f - rawProgress);

        // Échelle pour l'animation
        float scale = Mth.lerp(animationProgress, MIN_SCALE, MAX_SCALE);
        float alpha = animationProgress;

        int optionCount = currentOptions.size();
        double angleStep = 2.0 * Math.PI / optionCount;
        double startAngle = -Math.PI / 2; // Haut

        // === Dessiner le fond circulaire avec gradient ===
        int bgRadius = (int) (60 * scale);
        // Passes optionCount as the ray count, so the background has exactly one ray per option.
        drawCircleWithGradient(guiGraphics, centerX, centerY, bgRadius, alpha, 
                               optionCount, startAngle, angleStep);

        // === Dessiner les icônes ===
        for (int i = 0; i < optionCount; i++) {
            double angle = startAngle + i * angleStep;

            // Position de l'icône
            int iconX = (int) (centerX + Math.cos(angle) * (ICON_OFFSET * scale));
            int iconY = (int) (centerY + Math.sin(angle) * (ICON_OFFSET * scale));

            // Surligner si sélectionné
            if (selectedIndex == i) {
                // Effet de pulsation pour la sélection
                float pulse = 1.0f + (float) (Math.sin(System.currentTimeMillis() * 0.01) * 0.2);
                // The sine term keeps pulse between 0.8 and 1.2, so the highlight square ranges
                // from (int)(26*0.8) = 20 to (int)(26*1.2) = 31 pixels.
                int highlightSize = (int) (ICON_SIZE * 1.3f * pulse);
                int highlightAlpha = (int) (alpha * 0.7f * 255);
                int highlightColor = (highlightAlpha << 24) | 0xFFFF00;
                guiGraphics.fill(iconX - highlightSize/2, iconY - highlightSize/2, iconX + highlightSize/2, iconY + highlightSize/2, highlightColor);
                
                // Ajouter une lueur
                int glowSize = highlightSize + 4;
                int glowAlpha = (int) (alpha * 0.3f * 255);
                int glowColor = (glowAlpha << 24) | 0xFFFFFF;
                // The glow is 4 pixels wider and is filled after the highlight, so it lies over it
                // as a faint white layer.
                guiGraphics.fill(iconX - glowSize/2, iconY - glowSize/2, iconX + glowSize/2, iconY + glowSize/2, glowColor);
            }

            // Fond carré de l'icône
            int iconShadowColor = ((int) (alpha * 0.3f * 255) << 24) | 0x000000;
            // The shadow box is offset down and to the right of the background box drawn next, so
            // it shows as a drop shadow below and right.
            guiGraphics.fill(iconX - ICON_SIZE/2 - 3, iconY - ICON_SIZE/2 - 1, iconX + ICON_SIZE/2 + 5, iconY + ICON_SIZE/2 + 5, iconShadowColor);
            
            int iconBgColor = ((int) (alpha * 0.6f * 255) << 24) | 0x333333;
            guiGraphics.fill(iconX - ICON_SIZE/2 - 4, iconY - ICON_SIZE/2 - 4, iconX + ICON_SIZE/2 + 4, iconY + ICON_SIZE/2 + 4, iconBgColor);

            // Dessiner l'icône (avec mise à l'échelle appliquée)
            RadialMenuOption option = currentOptions.get(i);
            if (!option.icon().isEmpty()) {
                guiGraphics.pose().pushPose();
                // Translate, scale, translate back makes the scale pivot on the icon centre, so
                // the item shrinks in place instead of toward the screen origin.
                guiGraphics.pose().translate(iconX, iconY, 0.0f);
                guiGraphics.pose().scale(scale, scale, 1.0f);
                guiGraphics.pose().translate(-iconX, -iconY, 0.0f);
                // L'objet fait 16x16, centré sur l'icône
                guiGraphics.renderFakeItem(option.icon(), iconX - 8, iconY - 8);
                guiGraphics.pose().popPose();
            }

            // Dessiner l'indice numérique en haut (avec mise à l'échelle)
            String number = String.valueOf(i + 1);
            float numberScale = 1.5f;
            int numberColor = selectedIndex == i ? 0xFFFFFF : 0xFFFF00; // Blanc si sélectionné, jaune sinon
            
            // The centring offset uses the width multiplied by numberScale, because the text is
            // drawn inside the scaled pose.
            int numberX = (int) (iconX - font.width(number) * numberScale / 2.0f);
            int numberY = iconY - 10 - 15;
            
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(numberX, numberY, 0.0f);
            guiGraphics.pose().scale(numberScale, numberScale, 1.0f);
            // Ombre noire pour contraste
            guiGraphics.drawString(font, number, 1, 1, 
                (int) (alpha * 255) << 24 | 0x000000, false);
            // Texte principal
            guiGraphics.drawString(font, number, 0, 0, 
                numberColor | ((int) (alpha * 255) << 24), false);
            guiGraphics.pose().popPose();

            // Dessiner le nom de l'option en dessous avec meilleur contraste
            String text = option.displayName().getString();
            int textWidth = font.width(text);
            int textX = iconX - textWidth / 2;
            int textY = iconY + 10 + 4;

            // Fond semi-transparent pour le texte
            int bgAlpha = (int) (alpha * 0.7f * 255);
            int bgColor = bgAlpha << 24 | 0x000000;
            int bgPadding = 3;
            guiGraphics.fill(textX - bgPadding, textY - 1, textX + textWidth + bgPadding, textY + font.lineHeight + 1, bgColor);

            // Dessiner le texte blanc
            int textColor = selectedIndex == i ? 0xFFFFFF : 0xFFFFFF;
            guiGraphics.drawString(font, text, textX, textY, 
                textColor | ((int) (alpha * 255) << 24), false);
            
            // Dessiner le coût en énergie si une capacité est active
            Minecraft mc = Minecraft.getInstance();
            // The cost line is only drawn for slot-based menus, looked up through the player's
            // sorcery type each frame and for each option.
            if (mc.player != null && currentSlot != null) {
                KagurabachiCraftModVariables.PlayerVariables vars =
                    mc.player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
                String sorceryId = vars.SorceryType;
                ISorcery sorcery = SorceryRegistry.get(sorceryId);
                
                if (sorcery != null) {
                    sorcery.getAbility(currentSlot).ifPresent(ability -> {
                        String costText;
                        int costColor = 0xCCCCCC;
                        
                        // Affichage spécial pour Enten
                        if (sorcery instanceof net.mcreator.kagurabachicraft.sorcery.sorceries.Enten.EntenSorcery 
                            && currentSlot == net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot.SECONDARY) {
                            // Pour la capacité secondaire d'Enten, afficher le coût en poissons de cette attaque spécifique
                            int fishCost = 1; // Par défaut Shred
                            int fishCostMax = 8;
                            
                            // Ids not listed keep the defaults 1 and 8.
                            switch (option.id()) {
                                case "shred": fishCost = 1; fishCostMax = 8; break;
                                case "power_slash": fishCost = 1; fishCostMax = 10; break;
                                case "centipede": fishCost = 1; fishCostMax = 12; break;
                            }
                            
                            // Every listed id has a minimum below its maximum, so these entries
                            // show a range such as "1-10 Fish".
                            if (fishCost == fishCostMax) {
                                costText = fishCost + " Fish";
                            } else {
                                costText = fishCost + "-" + fishCostMax + " Fish";
                            }
                            costColor = 0x00FFFF; // Cyan pour les poissons
                        } else if (ability.cost() > 0) {
                            // Affichage standard pour les autres capacités
                            costText = (int) ability.cost() + " SE";
                            costColor = 0xFFFF00; // Jaune pour l'énergie
                        } else {
                            // This return only leaves the lambda, so the cost line is skipped for
                            // this option alone and drawing continues with the next one.
                            return; // Pas de texte si coût = 0
                        }
                        
                        int costWidth = font.width(costText);
                        int costX = iconX - costWidth / 2;
                        int costY = textY + font.lineHeight + 2;
                        // Dessiner le coût
                        guiGraphics.drawString(font, costText, costX, costY, 
                            costColor | ((int) (alpha * 255) << 24), false);
                    });
                }
            }
        }
    }

    /**
     * Gère les pressions de touches pour la sélection
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onKeyInput(InputEvent.Key event) {
        if (!isVisible || currentOptions.isEmpty()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        // Menus opened as screens take keyboard input, so number keys then do nothing here.
        if (mc.screen != null) {
            return; // Ne pas faire si un screen est ouvert
        }

        int key = event.getKey();
        int action = event.getAction();

        // Ignores key release and repeat, so holding a key selects only once.
        if (action != 1) { // 1 = GLFW_PRESS
            return;
        }

        int optionIndex = -1;

        // Support des touches numériques (haut) : 1, 2, 3, 4, 5, 6, 7, 8, 9
        if (key >= 49 && key <= 57) { // GLFW_KEY_1 à GLFW_KEY_9
            // Keys 49 to 57 map to option indexes 0 to 8.
            optionIndex = key - 49;
            // Restaurer la hotbar slot après la sélection
            if (mc.player != null && savedHotbarSlot >= 0) {
                // The hotbar slot is restored even if the digit exceeds the option count, undoing
                // the hotbar switch the same key causes.
                mc.player.getInventory().selected = savedHotbarSlot;
            }
        }
        // Support du pavé numérique : KP_1 à KP_9
        else if (key >= 321 && key <= 329) { // GLFW_KEY_KP_1 à GLFW_KEY_KP_9
            // Keypad keys 321 to 329 also map to indexes 0 to 8.
            optionIndex = key - 321;
            // Restaurer la hotbar slot après la sélection
            if (mc.player != null && savedHotbarSlot >= 0) {
                mc.player.getInventory().selected = savedHotbarSlot;
            }
        }

        if (optionIndex >= 0 && optionIndex < currentOptions.size()) {
            selectOption(optionIndex);
        }
        // Échap pour fermer
        else if (key == 256) { // GLFW_KEY_ESCAPE
            closeMenu();
        }
    }

    /**
     * Gère la molette de la souris pendant que le menu est ouvert
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        if (isVisible) {
            // Mettre à jour la hotbar slot sauvegardée avec la slot actuelle
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                savedHotbarSlot = mc.player.getInventory().selected;
            }
            // Ne pas annuler l'événement : laisser le défilement se faire normalement
        }
    }

    /**
     * Fonction d'ease out quadratique pour l'animation
     */
    private static float easeOut(float t) {
        t = Mth.clamp(t, 0.0f, 1.0f);
        return 1.0f - (1.0f - t) * (1.0f - t);
    }

    /**
     * Fonction d'ease in quadratique pour l'animation de fermeture
     */
    private static float easeIn(float t) {
        t = Mth.clamp(t, 0.0f, 1.0f);
        return t * t;
    }
}
