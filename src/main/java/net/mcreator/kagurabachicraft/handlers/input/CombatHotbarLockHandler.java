/*
 * Pins the client player's selected hotbar slot while the persistent kbc_combat_mode flag is set,
 * and lets only mouse scrolling move it. The three listeners share two static fields. The key and
 * tick handlers push the selection back to savedHotbarSlot. The scroll handler raises
 * allowSlotChange, and the next tick that sees a new slot adopts it and lowers the flag.
 */
package net.mcreator.kagurabachicraft.handlers.input;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(Dist.CLIENT)
public class CombatHotbarLockHandler {

    /**
     * -1 means no slot is saved; the slot is filled on the first combat-mode key or tick event and
     * reset to -1 once combat mode is off.
     */
    private static int savedHotbarSlot = -1;
    /**
     * Set by a scroll and cleared only when a tick adopts a changed slot or combat mode ends, so a
     * scroll that leaves the slot unchanged keeps the next change allowed.
     */
    private static boolean allowSlotChange = false;

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onKeyInput(InputEvent.Key event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.screen != null)
            return;

        Player player = mc.player;
        boolean isInCombatMode = player.getPersistentData().getBoolean("kbc_combat_mode");

        if (!isInCombatMode) {
            savedHotbarSlot = -1;
            return;
        }

        if (savedHotbarSlot == -1) {
            savedHotbarSlot = player.getInventory().selected;
        }

        int key = event.getKey();
        // Only key codes in these two ranges snap the selection back here; every other key passes
        // through untouched.
        boolean isHotbarKey = (key >= 49 && key <= 57) || (key >= 321 && key <= 329);

        if (isHotbarKey && event.getAction() == 1) {
            // Bloquea el cambio de slot con teclas
            if (savedHotbarSlot >= 0 && savedHotbarSlot < 9) {
                player.getInventory().selected = savedHotbarSlot;
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.screen != null)
            return;

        Player player = mc.player;
        boolean isInCombatMode = player.getPersistentData().getBoolean("kbc_combat_mode");

        if (isInCombatMode) {
            // Marca una bandera para permitir cambio de slot en el tick
            allowSlotChange = true;
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onClientTick(PlayerTickEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !event.getEntity().level().isClientSide())
            return;

        Player player = mc.player;
        boolean isInCombatMode = player.getPersistentData().getBoolean("kbc_combat_mode");

        if (isInCombatMode) {
            if (savedHotbarSlot == -1) {
                savedHotbarSlot = player.getInventory().selected;
            }

            int currentSlot = player.getInventory().selected;

            // Permite cambio de slot si la bandera está activa (scroll del mouse)
            if (allowSlotChange && currentSlot != savedHotbarSlot) {
                // Example: with saved slot 2, a scroll selects 3, so this tick stores 3 and lowers
                // the flag; a later key press to 5 with no scroll is then reverted to 3 by the
                // branch below.
                savedHotbarSlot = currentSlot;
                allowSlotChange = false;
            } else if (!allowSlotChange && currentSlot != savedHotbarSlot) {
                // Si cambia sin permiso, lo forzamos de vuelta
                player.getInventory().selected = savedHotbarSlot;
            }
        } else {
            savedHotbarSlot = -1;
            allowSlotChange = false;
        }
    }
}
