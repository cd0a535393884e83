/*
 * Turns the local player's key states into ability packets for the server, once per client player
 * tick after the tick has run. Out of combat mode it releases every held slot and resets all input
 * state. In combat, attack and use drive the primary and secondary slots only while sorcery mode
 * is on, sneaking drives utility, and dedicated keys drive the supportive and special slots.
 * handleKey detects edges against the static per-slot maps. It sends PRESS on key down, asks for a
 * radial menu after a long hold, and sends RELEASE on key up unless a radial selection or
 * markSuppressNextRelease takes the place of it. While primary or secondary is held, a raycast
 * target point is also sent each tick.
 */
package net.mcreator.kagurabachicraft.client.handlers;

import java.util.EnumMap;
import java.util.Map;

import net.mcreator.kagurabachicraft.client.ClientAccess;
import net.mcreator.kagurabachicraft.client.ClientSorceryState;
import net.mcreator.kagurabachicraft.client.gui.RadialMenuOverlay;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.network.UpdateChargeTargetPacket;
import net.mcreator.kagurabachicraft.network.server.OpenRadialMenuRequestPacket;
import net.mcreator.kagurabachicraft.network.server.RequestToggleAwakeningPacket;
import net.mcreator.kagurabachicraft.network.SorceryActivationPacket;
import net.mcreator.kagurabachicraft.sorcery.ISorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryRegistry;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "kagurabachi_craft", value = Dist.CLIENT)
public class SorceryInputHandler {

    /**
     * Measured in level game time, so 10 ticks is about half a second at the normal 20 ticks per
     * second.
     */
    private static final int RADIAL_MENU_HOLD_TICKS = 10;
    /**
     * Key state seen on the previous tick for each slot; a missing entry counts as up, and this is
     * what makes press and release edges detectable.
     */
    private static final Map<AbilitySlot, Boolean> wasKeyDown = new EnumMap<>(AbilitySlot.class);
    /**
     * Game time when a radial-menu slot was pressed; it is only set for slots whose ability uses
     * the radial menu.
     */
    private static final Map<AbilitySlot, Long> holdStartTick = new EnumMap<>(AbilitySlot.class);
    /**
     * Ensures the open-menu request goes out at most once per hold.
     */
    private static final Map<AbilitySlot, Boolean> radialRequestSent = new EnumMap<>(AbilitySlot.class);
    /**
     * The presence of an entry means the next release of that slot sends no RELEASE packet.
     */
    private static final Map<AbilitySlot, Boolean> suppressNextRelease = new EnumMap<>(AbilitySlot.class);
    private static boolean wasAwakeningKeyDown = false;

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Player tick events fire on both logical sides; only client-side ticks read input.
        if (player == null || !player.level().isClientSide()) return;
        handleClientTick(player);
    }

    /**
     * Null slots are ignored, and setting the flag twice has the same effect as setting it once.
     */
    public static void markSuppressNextRelease(AbilitySlot slot) {
        if (slot != null) {
            suppressNextRelease.put(slot, true);
        }
    }

    /**
     * remove returns the previous value, so this both reports whether the flag was set and clears
     * it.
     */
    private static boolean consumeSuppressNextRelease(AbilitySlot slot) {
        return suppressNextRelease.remove(slot) != null;
    }

    private static void handleClientTick(Player player) {
        // Remote players also tick on the client; only the local player's own input is processed.
        if (!player.equals(Minecraft.getInstance().player)) return;

        // A missing key reads as false, so a player without the flag is treated as out of combat.
        boolean isInCombatMode = player.getPersistentData().getBoolean("kbc_combat_mode");
        if (!isInCombatMode) {
            handleOutOfCombat();
            return;
        }

        boolean isSorceryModeActive = player.getPersistentData().getBoolean("kbc_sorcery_mode");
        if (isSorceryModeActive) {
            KeyMapping attackKey = Minecraft.getInstance().options.keyAttack;
            KeyMapping useKey = Minecraft.getInstance().options.keyUse;
            boolean attackDown = attackKey.isDown();
            boolean useDown = useKey.isDown();

            // Catches a click that went down and up within one tick: isDown is already false but a
            // click is queued, so PRESS and RELEASE are sent together. This only happens when the
            // slot was not already held.
            if (!attackDown && !wasKeyDown.getOrDefault(AbilitySlot.PRIMARY, false) && attackKey.consumeClick()) {
                sendInstantTap(player, AbilitySlot.PRIMARY);
            }
            if (!useDown && !wasKeyDown.getOrDefault(AbilitySlot.SECONDARY, false) && useKey.consumeClick()) {
                sendInstantTap(player, AbilitySlot.SECONDARY);
            }

            handleKey(player, AbilitySlot.PRIMARY, attackDown);
            handleKey(player, AbilitySlot.SECONDARY, useDown);
        } else {
            // Passing false here releases any primary or secondary hold that was left over from
            // when sorcery mode was on.
            handleKey(player, AbilitySlot.PRIMARY, false);
            handleKey(player, AbilitySlot.SECONDARY, false);
        }

        boolean isShiftDown = player.isShiftKeyDown();
        handleKey(player, AbilitySlot.UTILITY, isSorceryModeActive && isShiftDown);
        handleKey(player, AbilitySlot.SUPPORTIVE_1, ClientAccess.getSupportiveSkill1Key().isDown());
        handleKey(player, AbilitySlot.SUPPORTIVE_2, ClientAccess.getSupportiveSkill2Key().isDown());
        handleKey(player, AbilitySlot.SPECIAL, ClientAccess.getSpecialMoveKey().isDown());

        handleAwakeningKey(player);

        // wasKeyDown has just been updated by handleKey, so this reflects the current tick's
        // state.
        if (wasKeyDown.getOrDefault(AbilitySlot.PRIMARY, false) || wasKeyDown.getOrDefault(AbilitySlot.SECONDARY, false)) {
            sendChargeTargetToServer(player);
        }
    }

    /**
     * Sends RELEASE for every held slot so the server does not keep treating a key as held after
     * combat mode ends, then drops all radial, suppression and awakening edge state.
     */
    private static void handleOutOfCombat() {
        for (AbilitySlot slot : AbilitySlot.values()) {
            if (wasKeyDown.getOrDefault(slot, false)) {
                PacketDistributor.sendToServer(new SorceryActivationPacket(slot, Ability.ActivationPhase.RELEASE));
                wasKeyDown.put(slot, false);
            }
            clearRadialHoldState(slot);
        }
        suppressNextRelease.clear();
        wasAwakeningKeyDown = false;
    }

    private static void handleAwakeningKey(Player player) {
        var keyMapping = ClientAccess.getAwakeningToggleKey();
        // The key is ignored while any screen is open, and a null mapping counts as up.
        boolean isKeyDown = keyMapping != null && keyMapping.isDown() && Minecraft.getInstance().screen == null;

        String sorceryId = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).SorceryType;
        boolean supportsAwakening = "Jikai".equals(sorceryId) || "Tobimune".equals(sorceryId) || "DiAlgodze".equals(sorceryId)
                || "Kurotsuchi".equals(sorceryId) || "Sumika".equals(sorceryId);

        // Fires only on the rising edge. The edge state is updated even for sorceries that do not
        // support awakening, so switching sorcery while holding the key does not trigger a toggle.
        if (supportsAwakening && isKeyDown && !wasAwakeningKeyDown) {
            PacketDistributor.sendToServer(new RequestToggleAwakeningPacket());
        }
        wasAwakeningKeyDown = isKeyDown;
    }

    /**
     * Sends nothing when the slot is currently not usable.
     */
    private static void sendInstantTap(Player player, AbilitySlot slot) {
        if (player == null || slot == null || !isSlotUsableClient(player, slot)) return;
        PacketDistributor.sendToServer(new SorceryActivationPacket(slot, Ability.ActivationPhase.PRESS));
        PacketDistributor.sendToServer(new SorceryActivationPacket(slot, Ability.ActivationPhase.RELEASE));
        clearRadialHoldState(slot);
    }

    /**
     * Has three cases: rising edge, held, and falling edge. Example: a radial slot pressed at game
     * time 100 sends PRESS; at time 110, 110 - 100 = 10 meets the threshold, so the menu request
     * is sent once and then flagged.
     */
    private static void handleKey(Player player, AbilitySlot slot, boolean isKeyDown) {
        boolean slotUsable = isSlotUsableClient(player, slot);
        boolean wasDown = wasKeyDown.getOrDefault(slot, false);
        boolean isRadialMenuSlot = isRadialMenuSlot(player, slot);
        long now = player.level().getGameTime();

        if (isKeyDown && !wasDown) {
            // wasKeyDown stays false here, so while the key remains held the press is retried
            // every tick until the slot becomes usable.
            if (!slotUsable) return;
            PacketDistributor.sendToServer(new SorceryActivationPacket(slot, Ability.ActivationPhase.PRESS));
            wasKeyDown.put(slot, true);
            if (isRadialMenuSlot) {
                holdStartTick.put(slot, now);
                radialRequestSent.put(slot, false);
            } else {
                clearRadialHoldState(slot);
            }
            return;
        }

        if (isKeyDown) {
            if (!slotUsable) return;
            if (isRadialMenuSlot && !radialRequestSent.getOrDefault(slot, false)) {
                // If no start was recorded, the current time is used, which gives zero elapsed
                // ticks.
                long pressedAt = holdStartTick.getOrDefault(slot, now);
                if (now - pressedAt >= RADIAL_MENU_HOLD_TICKS) {
                    PacketDistributor.sendToServer(new OpenRadialMenuRequestPacket(slot));
                    radialRequestSent.put(slot, true);
                }
            }
            return;
        }

        // The key is up and was up, so there is nothing to do.
        if (!wasDown) return;

        boolean selectedInRadial = false;
        // Releasing the key while this slot's radial menu is open confirms the highlighted entry.
        // A confirmed selection replaces the RELEASE packet, and the menu is closed in either
        // case.
        if (RadialMenuOverlay.isMenuOpenForSlot(slot)) {
            selectedInRadial = RadialMenuOverlay.confirmCurrentSelectionForSlot(slot);
            RadialMenuOverlay.closeMenu();
        }

        // The suppression flag is consumed on every release, so it never carries over to a later
        // release.
        boolean suppressed = consumeSuppressNextRelease(slot);
        if (!selectedInRadial && !suppressed) {
            PacketDistributor.sendToServer(new SorceryActivationPacket(slot, Ability.ActivationPhase.RELEASE));
        }
        // The held state is cleared even when the RELEASE packet was skipped.
        wasKeyDown.put(slot, false);
        clearRadialHoldState(slot);
    }

    private static void clearRadialHoldState(AbilitySlot slot) {
        holdStartTick.remove(slot);
        radialRequestSent.remove(slot);
    }

    /**
     * Prefers the per-slot state the client holds in ClientSorceryState, and falls back to
     * PlayerActionFlags when no state exists for the slot.
     */
    private static boolean isSlotUsableClient(Player player, AbilitySlot slot) {
        ClientSorceryState.SlotState state = ClientSorceryState.buttonStates.get(slot);
        if (state != null) return state.canUse;
        return PlayerActionFlags.isSorcerySlotAllowed(player, slot);
    }

    /**
     * Returns false when the sorcery id is not registered or the slot has no ability.
     */
    private static boolean isRadialMenuSlot(Player player, AbilitySlot slot) {
        String sorceryId = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).SorceryType;
        ISorcery sorcery = SorceryRegistry.get(sorceryId);
        if (sorcery == null) return false;
        return sorcery.getAbility(player, slot)
                .map(ability -> ability.activationType() == ActivationType.RADIAL_MENU)
                .orElse(false);
    }

    /**
     * Casts a 32-block ray from the eyes along the look direction against block colliders,
     * ignoring fluids. On a miss, the location sent is the ray's end point.
     */
    private static void sendChargeTargetToServer(Player player) {
        Vec3 start = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 end = start.add(look.scale(32.0));
        HitResult blockResult = player.level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        PacketDistributor.sendToServer(new UpdateChargeTargetPacket(blockResult.getLocation()));
    }
}
