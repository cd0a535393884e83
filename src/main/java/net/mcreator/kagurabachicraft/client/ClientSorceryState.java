/*
 * Client-side static store of sorcery HUD state, with one SlotState per ability slot. The state is
 * filled either by a full snapshot through update or by flagged partial changes through
 * updateDelta. Both write into the buttonStates map, creating a SlotState on first use. They then
 * point the matching named field, such as primaryState, at that same object, so both views share
 * one instance. Many values live in a camelCase and a snake_case field with the same meaning, and
 * every writer here sets both. The charging fields are derived from the channeling fields for
 * charge-type activations.
 */
package net.mcreator.kagurabachicraft.client;

import java.util.HashMap;
import java.util.Map;

import net.mcreator.kagurabachicraft.network.sync.DeltaSorceryHudPacket;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;

public class ClientSorceryState {
    public static boolean isCombatModeActive = false;
    /**
     * Empty until setSorceryType is called.
     */
    public static String sorceryType = "";
    public static boolean isSorceryModeActive = false;
    
    // États de chaque bouton pour les 6 slots
    public static class SlotState {
        public boolean toggled = false;
        public boolean isToggled = false;
        public boolean channeling = false;
        public boolean isChanneling = false;
        public long channelStartTick = 0;
        public long channel_start_tick = 0;
        public int maxChargeTime = 0;
        public int max_charge_time = 0;
        public ActivationType activationType = ActivationType.CLICK;
        public boolean isTimedActive = false;
        public boolean is_timed_active = false;
        public long timedStartTick = 0;
        public long timed_start_tick = 0;
        public int maxTimedDuration = 0;
        public int max_timed_duration = 0;
        public long readyTick = 0;
        public boolean canUse = false;
        public boolean isCharging = false;
        public long chargeStartTick = 0;
        /**
         * The tap/charge pair is used for TAP_OR_CHARGE and the channelTap/channelChannel pair for
         * TAP_OR_CHANNEL; update zeros whichever pair does not match the activation type.
         */
        public long tapCooldownReady = 0;
        public long chargeCooldownReady = 0;
        public long channelTapReady = 0;
        public long channelChannelReady = 0;
        public int currentCharges = 0;
        public int maxCharges = 0;
        public long nextChargeRestoreTick = 0;
        public long toggleEndTick = 0;
        public long channelEndTick = 0;
    }

    /**
     * Until the first update for a slot, each named field is a standalone default instance that is
     * not in buttonStates.
     */
    public static SlotState primaryState = new SlotState();
    public static SlotState secondaryState = new SlotState();
    public static SlotState utilityState = new SlotState();
    public static SlotState specialState = new SlotState();
    public static SlotState supportive1State = new SlotState();
    public static SlotState supportive2State = new SlotState();

    /**
     * Entries are created lazily per slot and never removed, so each slot keeps a single SlotState
     * for the session.
     */
    public static final Map<AbilitySlot, SlotState> buttonStates = new HashMap<>();

    public static void update(AbilitySlot slot, boolean toggled, boolean channeling, long channelStartTick,
    int maxChargeTime, ActivationType activationType, boolean isTimedActive,
    long timedStartTick, int maxTimedDuration, boolean canUse, long readyTick,
    long tapCooldownReady, long chargeCooldownReady,
    int currentCharges, int maxCharges, long nextChargeRestoreTick,
    long toggleEndTick, long channelEndTick) {
        // The existing SlotState is reused rather than replaced, so any reference obtained earlier
        // sees the new values.
        SlotState state = buttonStates.computeIfAbsent(slot, k -> new SlotState());
        state.toggled = toggled;
        state.isToggled = toggled;
        state.channeling = channeling;
        state.isChanneling = channeling;
        state.channel_start_tick = channelStartTick;
        state.channelStartTick = channelStartTick;
        state.max_charge_time = maxChargeTime;
        state.maxChargeTime = maxChargeTime;
        state.activationType = activationType;
        state.is_timed_active = isTimedActive;
        state.isTimedActive = isTimedActive;
        state.timed_start_tick = timedStartTick;
        state.timedStartTick = timedStartTick;
        state.max_timed_duration = maxTimedDuration;
        state.maxTimedDuration = maxTimedDuration;
        state.canUse = canUse;
        state.readyTick = readyTick;
        // The two incoming ready ticks land in different fields depending on the type. Example:
        // with tap 100 and charge 140, TAP_OR_CHARGE stores tapCooldownReady 100 and
        // chargeCooldownReady 140, while TAP_OR_CHANNEL stores channelTapReady 100 and
        // channelChannelReady 140.
        if (activationType == ActivationType.TAP_OR_CHARGE) {
            state.tapCooldownReady = tapCooldownReady;
            state.chargeCooldownReady = chargeCooldownReady;
            state.channelTapReady = 0;
            state.channelChannelReady = 0;
        } else if (activationType == ActivationType.TAP_OR_CHANNEL) {
            state.channelTapReady = tapCooldownReady;
            state.channelChannelReady = chargeCooldownReady;
            state.tapCooldownReady = 0;
            state.chargeCooldownReady = 0;
        } else {
            state.tapCooldownReady = 0;
            state.chargeCooldownReady = 0;
            state.channelTapReady = 0;
            state.channelChannelReady = 0;
        }
        state.currentCharges = currentCharges;
        state.maxCharges = maxCharges;
        state.nextChargeRestoreTick = nextChargeRestoreTick;
        state.toggleEndTick = toggleEndTick;
        state.channelEndTick = channelEndTick;

        // For the three charge-style types, the channeling flag and its start tick double as the
        // charging flag and its start; for every other type isCharging is cleared.
        if (activationType == ActivationType.CHARGE || activationType == ActivationType.DYNAMIC_CHARGE || activationType == ActivationType.TAP_OR_CHARGE) {
            state.isCharging = channeling;
            state.chargeStartTick = channelStartTick;
        } else {
            state.isCharging = false;
        }
        // Repoints the named field at the map's instance, so the field and buttonStates.get(slot)
        // are the same object.
        switch (slot) {
            case PRIMARY -> primaryState = state;
            case SECONDARY -> secondaryState = state;
            case UTILITY -> utilityState = state;
            case SPECIAL -> specialState = state;
            case SUPPORTIVE_1 -> supportive1State = state;
            case SUPPORTIVE_2 -> supportive2State = state;
        }
    }
    
    public static void setSorceryType(String type) {
        sorceryType = type;
    }

    /**
     * Each bit of changedFlags marks one field to copy from the packet, and clear bits keep the
     * old value. Example: flags 0x0003 updates only toggled and channeling. The cooldown-ready
     * pairs, toggleEndTick and channelEndTick are not touched here; they keep the values from the
     * last full update.
     */
    public static void updateDelta(DeltaSorceryHudPacket packet) {
        SlotState state = buttonStates.computeIfAbsent(packet.slot(), k -> new SlotState());
        int flags = packet.changedFlags();
        if ((flags & 0x0001) != 0) {
            state.toggled = packet.toggled();
            state.isToggled = packet.toggled();
        }
        if ((flags & 0x0002) != 0) {
            state.channeling = packet.channeling();
            state.isChanneling = packet.channeling();
        }
        if ((flags & 0x0004) != 0) {
            state.channel_start_tick = packet.channelStart();
            state.channelStartTick = packet.channelStart();
        }
        if ((flags & 0x0008) != 0) {
            state.max_charge_time = packet.maxChargeTime();
            state.maxChargeTime = packet.maxChargeTime();
        }
        // Applied before the charge check below, so a delta that changes the type also affects the
        // charging fields in the same call.
        if ((flags & 0x0010) != 0) state.activationType = packet.activationType();
        if ((flags & 0x0020) != 0) {
            state.is_timed_active = packet.isTimedActive();
            state.isTimedActive = packet.isTimedActive();
        }
        if ((flags & 0x0040) != 0) {
            state.timed_start_tick = packet.timedStartTick();
            state.timedStartTick = packet.timedStartTick();
        }
        if ((flags & 0x0080) != 0) {
            state.max_timed_duration = packet.maxTimedDuration();
            state.maxTimedDuration = packet.maxTimedDuration();
        }
        if ((flags & 0x0100) != 0) state.canUse = packet.canUse();
        if ((flags & 0x0200) != 0) state.readyTick = packet.readyTick();
        if ((flags & 0x0400) != 0) state.currentCharges = packet.currentCharges();
        if ((flags & 0x0800) != 0) state.maxCharges = packet.maxCharges();
        if ((flags & 0x1000) != 0) state.nextChargeRestoreTick = packet.nextChargeRestoreTick();

        // Reads the merged state, not the packet, so a delta that changes only channeling still
        // updates isCharging. For non-charge types isCharging and chargeStartTick are left
        // unchanged here.
        if (state.activationType == ActivationType.CHARGE || state.activationType == ActivationType.DYNAMIC_CHARGE || state.activationType == ActivationType.TAP_OR_CHARGE) {
            state.isCharging = state.channeling;
            state.chargeStartTick = state.channelStartTick;
        }
        switch (packet.slot()) {
            case PRIMARY -> primaryState = state;
            case SECONDARY -> secondaryState = state;
            case UTILITY -> utilityState = state;
            case SPECIAL -> specialState = state;
            case SUPPORTIVE_1 -> supportive1State = state;
            case SUPPORTIVE_2 -> supportive2State = state;
        }
    }
}
