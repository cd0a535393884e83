package net.mcreator.kagurabachicraft.handlers.input;

import java.util.Set;

import com.mojang.blaze3d.platform.InputConstants;

import net.mcreator.kagurabachicraft.combat.targeting.LockOnManager;
import net.mcreator.kagurabachicraft.network.LockOnPacket;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Each key is acted on once per press: the was*Pressed fields hold the last tick's state and turn
 * isDown() into a rising-edge check.
 */
@EventBusSubscriber(modid = "kagurabachi_craft", value = Dist.CLIENT)
public class LockOnKeyHandler {

    // Tecla para activar/liberar lock-on (Botón central del ratón)
    public static final KeyMapping LOCK_ON_KEY = new KeyMapping(
        "key.kagurabachi_craft.lock_on",
        InputConstants.Type.MOUSE,
        InputConstants.MOUSE_BUTTON_MIDDLE,
        "key.categories.kagurabachi_craft"
    );

    // Teclas para ciclar entre enemigos
    public static final KeyMapping CYCLE_LEFT_KEY = new KeyMapping(
        "key.kagurabachi_craft.lock_on_cycle_left",
        InputConstants.Type.KEYSYM,
        InputConstants.KEY_LEFT,
        "key.categories.kagurabachi_craft"
    );

    public static final KeyMapping CYCLE_RIGHT_KEY = new KeyMapping(
        "key.kagurabachi_craft.lock_on_cycle_right",
        InputConstants.Type.KEYSYM,
        InputConstants.KEY_RIGHT,
        "key.categories.kagurabachi_craft"
    );

    private static boolean wasLockOnPressed = false;
    private static boolean wasCycleLeftPressed = false;
    private static boolean wasCycleRightPressed = false;

    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(LOCK_ON_KEY);
        event.register(CYCLE_LEFT_KEY);
        event.register(CYCLE_RIGHT_KEY);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;

        // While a screen is open nothing is ticked, and the edge state stays as it was until the
        // screen closes.
        if (player == null || mc.screen != null)
            return;

        // Actualizar el sistema de lock-on
        LockOnManager.tick(player);

        // Detectar pulsación de la tecla de lock-on
        boolean isLockOnPressed = LOCK_ON_KEY.isDown();
        // The toggle runs only on the tick where the key goes from up to down, so holding the
        // button does not flip lock-on every tick.
        if (isLockOnPressed && !wasLockOnPressed) {
            // Recordar el estado previo antes de alternar
            int previousTargetCount = LockOnManager.getLockedTargetIds().size();
            LockOnManager.toggleLockOn(player);

            // Sincronizar con el servidor
            int targetId = LockOnManager.getLockedTargetId();
            if (LockOnManager.isLockOnActive()) {
                // Se activó lock-on: sincronizar el primer objetivo
                PacketDistributor.sendToServer(new LockOnPacket(LockOnPacket.Action.SYNC, targetId));
            } else if (previousTargetCount > 0) {
                // Se liberó lock-on
                PacketDistributor.sendToServer(new LockOnPacket(LockOnPacket.Action.RELEASE));
            }
        }
        // This is updated even when no toggle happened, so the next press is seen as a fresh edge.
        wasLockOnPressed = isLockOnPressed;

        // Ciclar entre objetivos si el lock-on está activo
        if (LockOnManager.isLockOnActive()) {
            // Cycle edges are tracked only while lock-on is active; if the key is still held when
            // lock-on starts again, its stale state can let that hold count as a new press.
            boolean isCycleLeftPressed = CYCLE_LEFT_KEY.isDown();
            if (isCycleLeftPressed && !wasCycleLeftPressed) {
                Set<Integer> before = LockOnManager.getLockedTargetIds();
                LockOnManager.cycleTargetLeft(player);
                syncLockOnToServer(before);
            }
            wasCycleLeftPressed = isCycleLeftPressed;

            boolean isCycleRightPressed = CYCLE_RIGHT_KEY.isDown();
            if (isCycleRightPressed && !wasCycleRightPressed) {
                Set<Integer> before = LockOnManager.getLockedTargetIds();
                LockOnManager.cycleTargetRight(player);
                syncLockOnToServer(before);
            }
            wasCycleRightPressed = isCycleRightPressed;
        }
    }

    /**
     * Sincroniza el objetivo actual con el servidor
     */
    private static void syncLockOnToServer(Set<Integer> before) {
        // The server receives the target the cycle moved to (the one not locked before), so both
        // sides agree on which entity is locked.
        int targetId = LockOnManager.getLockedTargetIds().stream().filter(id -> !before.contains(id)).findFirst()
                .orElse(LockOnManager.getLockedTargetId());
        PacketDistributor.sendToServer(new LockOnPacket(LockOnPacket.Action.SYNC, targetId));
    }

    /**
     * Resetea el sistema de lock-on
     */
    public static void onPlayerReset() {
        LockOnManager.reset();
    }
}
