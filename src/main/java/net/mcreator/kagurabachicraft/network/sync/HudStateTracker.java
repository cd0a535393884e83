/*
 * Decides, per player and ability slot, whether a HUD update needs sending, and sends a full or
 * delta DeltaSorceryHudPacket. It keeps the last sent values of each slot in a static map and
 * compares the new values against them. A slot's first update, and any update made
 * FULL_UPDATE_INTERVAL ticks after the last full one, sends everything. Otherwise only differing
 * fields go out. clearPlayerState, clearAll and forceFullUpdate let other code reset that cache.
 */
package net.mcreator.kagurabachicraft.network.sync;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public class HudStateTracker {

    /**
     * Keyed by player UUID, then by slot. The outer map is concurrent, while each inner per-player
     * map is an EnumMap.
     */
    private static final Map<UUID, Map<AbilitySlot, SlotState>> playerStates = new ConcurrentHashMap<>();
    /**
     * Measured in the currentTick units callers pass to sendDeltaUpdate.
     */
    private static final int FULL_UPDATE_INTERVAL = 100;

    /**
     * Mirrors the packet fields plus the tick of the last full send. The fields are public and
     * mutated in place by updateCachedState.
     */
    public static class SlotState {
        public boolean toggled;
        public boolean channeling;
        public long channelStart;
        public int maxChargeTime;
        public ActivationType activationType = ActivationType.CLICK;

        public boolean isTimedActive;
        public long timedStartTick;
        public int maxTimedDuration;

        public boolean canUse;
        public long readyTick;

        public int currentCharges;
        public int maxCharges;
        public long nextChargeRestoreTick;

        /**
         * Only full sends set this. Delta sends write the old value back, so the periodic resend
         * timer keeps running.
         */
        public long lastFullUpdateTick;

        /**
         * Field-by-field copy, including lastFullUpdateTick, so changes to the copy leave the
         * cached state untouched.
         */
        public SlotState copy() {
            SlotState copy = new SlotState();
            copy.toggled = this.toggled;
            copy.channeling = this.channeling;
            copy.channelStart = this.channelStart;
            copy.maxChargeTime = this.maxChargeTime;
            copy.activationType = this.activationType;
            copy.isTimedActive = this.isTimedActive;
            copy.timedStartTick = this.timedStartTick;
            copy.maxTimedDuration = this.maxTimedDuration;
            copy.canUse = this.canUse;
            copy.readyTick = this.readyTick;
            copy.currentCharges = this.currentCharges;
            copy.maxCharges = this.maxCharges;
            copy.nextChargeRestoreTick = this.nextChargeRestoreTick;
            copy.lastFullUpdateTick = this.lastFullUpdateTick;
            return copy;
        }
    }

    /**
     * Returns true when a packet was sent and false when every field matched the cache. The cache
     * is updated only after a send, so it always reflects what the client was last told.
     */
    public static boolean sendDeltaUpdate(
            ServerPlayer player,
            AbilitySlot slot,
            boolean toggled,
            boolean channeling,
            long channelStart,
            int maxChargeTime,
            ActivationType activationType,
            boolean isTimedActive,
            long timedStartTick,
            int maxTimedDuration,
            boolean canUse,
            long readyTick,
            int currentCharges,
            int maxCharges,
            long nextChargeRestoreTick,
            long currentTick
    ) {
        UUID playerId = player.getUUID();
        // Creates the per-player slot map on the first update for that player.
        Map<AbilitySlot, SlotState> slotStates = playerStates.computeIfAbsent(
                playerId, k -> new EnumMap<>(AbilitySlot.class)
        );

        SlotState prevState = slotStates.get(slot);
        boolean forceFullUpdate = false;

        // A new blank state is stored before sending, and the full update then fills it, so the
        // next call compares against real values rather than defaults.
        if (prevState == null) {
            prevState = new SlotState();
            slotStates.put(slot, prevState);
            forceFullUpdate = true;
        } else if (currentTick - prevState.lastFullUpdateTick >= FULL_UPDATE_INTERVAL) {
            forceFullUpdate = true;
        }

        if (forceFullUpdate) {
            DeltaSorceryHudPacket packet = DeltaSorceryHudPacket.Builder.fullUpdate(
                    slot,
                    toggled, channeling, channelStart, maxChargeTime, activationType,
                    isTimedActive, timedStartTick, maxTimedDuration,
                    canUse, readyTick,
                    currentCharges, maxCharges, nextChargeRestoreTick
            );
            PacketDistributor.sendToPlayer(player, packet);
            // Records currentTick as the new full-update tick, restarting the interval.
            updateCachedState(prevState, toggled, channeling, channelStart, maxChargeTime, activationType,
                    isTimedActive, timedStartTick, maxTimedDuration, canUse, readyTick,
                    currentCharges, maxCharges, nextChargeRestoreTick, currentTick);
            return true;
        }

        // Every field is set on the builder, but its changed flag is true only when the value
        // differs from the cache, so only differing fields reach the wire.
        DeltaSorceryHudPacket.Builder builder = new DeltaSorceryHudPacket.Builder(slot);

        builder.toggled(toggled, toggled != prevState.toggled);
        builder.channeling(channeling, channeling != prevState.channeling);
        builder.channelStart(channelStart, channelStart != prevState.channelStart);
        builder.maxChargeTime(maxChargeTime, maxChargeTime != prevState.maxChargeTime);
        builder.activationType(activationType, activationType != prevState.activationType);

        builder.isTimedActive(isTimedActive, isTimedActive != prevState.isTimedActive);
        builder.timedStartTick(timedStartTick, timedStartTick != prevState.timedStartTick);
        builder.maxTimedDuration(maxTimedDuration, maxTimedDuration != prevState.maxTimedDuration);

        builder.canUse(canUse, canUse != prevState.canUse);
        builder.readyTick(readyTick, readyTick != prevState.readyTick);

        builder.currentCharges(currentCharges, currentCharges != prevState.currentCharges);
        builder.maxCharges(maxCharges, maxCharges != prevState.maxCharges);
        builder.nextChargeRestoreTick(nextChargeRestoreTick, nextChargeRestoreTick != prevState.nextChargeRestoreTick);

        // A null result means nothing differed, so no packet is sent and the cache is left as is.
        DeltaSorceryHudPacket packet = builder.buildIfChanged();
        if (packet != null) {
            PacketDistributor.sendToPlayer(player, packet);
            // Passes prevState.lastFullUpdateTick back in so a delta send does not postpone the
            // next periodic full update.
            updateCachedState(prevState, toggled, channeling, channelStart, maxChargeTime, activationType,
                    isTimedActive, timedStartTick, maxTimedDuration, canUse, readyTick,
                    currentCharges, maxCharges, nextChargeRestoreTick, prevState.lastFullUpdateTick);
            return true;
        }

        return false;
    }

    private static void updateCachedState(SlotState state,
                                          boolean toggled, boolean channeling, long channelStart,
                                          int maxChargeTime, ActivationType activationType,
                                          boolean isTimedActive, long timedStartTick, int maxTimedDuration,
                                          boolean canUse, long readyTick,
                                          int currentCharges, int maxCharges, long nextChargeRestoreTick,
                                          long lastFullUpdateTick) {
        state.toggled = toggled;
        state.channeling = channeling;
        state.channelStart = channelStart;
        state.maxChargeTime = maxChargeTime;
        state.activationType = activationType;
        state.isTimedActive = isTimedActive;
        state.timedStartTick = timedStartTick;
        state.maxTimedDuration = maxTimedDuration;
        state.canUse = canUse;
        state.readyTick = readyTick;
        state.currentCharges = currentCharges;
        state.maxCharges = maxCharges;
        state.nextChargeRestoreTick = nextChargeRestoreTick;
        state.lastFullUpdateTick = lastFullUpdateTick;
    }

    /**
     * Drops every cached slot for the player, so their next update for any slot is sent in full.
     */
    public static void clearPlayerState(UUID playerId) {
        playerStates.remove(playerId);
    }

    public static void clearAll() {
        playerStates.clear();
    }

    /**
     * Setting the tick to 0 makes the next call for each cached slot send in full once currentTick
     * is at least FULL_UPDATE_INTERVAL. A player with no cache is left alone, since their first
     * update is full anyway.
     */
    public static void forceFullUpdate(UUID playerId) {
        Map<AbilitySlot, SlotState> slotStates = playerStates.get(playerId);
        if (slotStates != null) {
            for (SlotState state : slotStates.values()) {
                state.lastFullUpdateTick = 0;
            }
        }
    }
}
