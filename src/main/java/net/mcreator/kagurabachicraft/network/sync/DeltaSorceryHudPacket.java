/*
 * Sends one ability slot's HUD state from server to client, carrying only the fields that changed.
 * A bit mask names which fields follow on the wire, so a packet with two changes costs the slot,
 * the mask and two values. Builder collects values and marks the changed ones. fullUpdate sets
 * every bit for a complete resend. On the client, handleData queues the decoded record into
 * ClientSorceryState.updateDelta.
 */
package net.mcreator.kagurabachicraft.network.sync;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.client.ClientSorceryState;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Every field is present in the record, but only those whose bit is in changedFlags carry real
 * values. The rest hold decoder defaults, so a receiver must consult changedFlags before trusting
 * a field.
 */
public record DeltaSorceryHudPacket(
        AbilitySlot slot,
        int changedFlags,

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
        long nextChargeRestoreTick
) implements CustomPacketPayload {

    /**
     * Each field owns one bit, from bit 0 to bit 12, and the bit order here matches the field
     * order that write and read use.
     */
    public static final int FLAG_TOGGLED = 1 << 0;
    public static final int FLAG_CHANNELING = 1 << 1;
    public static final int FLAG_CHANNEL_START = 1 << 2;
    public static final int FLAG_MAX_CHARGE_TIME = 1 << 3;
    public static final int FLAG_ACTIVATION_TYPE = 1 << 4;
    public static final int FLAG_TIMED_ACTIVE = 1 << 5;
    public static final int FLAG_TIMED_START = 1 << 6;
    public static final int FLAG_MAX_TIMED_DURATION = 1 << 7;
    public static final int FLAG_CAN_USE = 1 << 8;
    public static final int FLAG_READY_TICK = 1 << 9;
    public static final int FLAG_CURRENT_CHARGES = 1 << 10;
    public static final int FLAG_MAX_CHARGES = 1 << 11;
    public static final int FLAG_NEXT_CHARGE_RESTORE = 1 << 12;
    /**
     * 0x1FFF sets the 13 low bits, which are exactly the flags above. A new flag at bit 13 would
     * need this mask widened, or full updates would skip it.
     */
    public static final int FLAG_FULL_UPDATE = 0x1FFF;

    public static final Type<DeltaSorceryHudPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "delta_sorcery_hud")
    );

    /**
     * The codec delegates to write and read, which must stay in step: any field written under a
     * flag has to be read under the same flag and in the same position.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DeltaSorceryHudPacket> STREAM_CODEC =
            StreamCodec.of(DeltaSorceryHudPacket::write, DeltaSorceryHudPacket::read);

    /**
     * Always writes the slot and then the mask as a VarInt. Each flagged field follows in fixed
     * order. For example, flags 5 (TOGGLED plus CHANNEL_START) produce the slot, VarInt 5, one
     * boolean and one VarLong.
     */
    private static void write(RegistryFriendlyByteBuf buf, DeltaSorceryHudPacket msg) {
        buf.writeEnum(msg.slot);
        buf.writeVarInt(msg.changedFlags);

        // Fields without their bit are left out entirely rather than written as placeholders,
        // which is what makes the packet a delta.
        if ((msg.changedFlags & FLAG_TOGGLED) != 0) {
            buf.writeBoolean(msg.toggled);
        }
        if ((msg.changedFlags & FLAG_CHANNELING) != 0) {
            buf.writeBoolean(msg.channeling);
        }
        if ((msg.changedFlags & FLAG_CHANNEL_START) != 0) {
            buf.writeVarLong(msg.channelStart);
        }
        if ((msg.changedFlags & FLAG_MAX_CHARGE_TIME) != 0) {
            buf.writeVarInt(msg.maxChargeTime);
        }
        if ((msg.changedFlags & FLAG_ACTIVATION_TYPE) != 0) {
            buf.writeEnum(msg.activationType);
        }

        if ((msg.changedFlags & FLAG_TIMED_ACTIVE) != 0) {
            buf.writeBoolean(msg.isTimedActive);
        }
        if ((msg.changedFlags & FLAG_TIMED_START) != 0) {
            buf.writeVarLong(msg.timedStartTick);
        }
        if ((msg.changedFlags & FLAG_MAX_TIMED_DURATION) != 0) {
            buf.writeVarInt(msg.maxTimedDuration);
        }

        if ((msg.changedFlags & FLAG_CAN_USE) != 0) {
            buf.writeBoolean(msg.canUse);
        }
        if ((msg.changedFlags & FLAG_READY_TICK) != 0) {
            buf.writeVarLong(msg.readyTick);
        }

        if ((msg.changedFlags & FLAG_CURRENT_CHARGES) != 0) {
            buf.writeVarInt(msg.currentCharges);
        }
        if ((msg.changedFlags & FLAG_MAX_CHARGES) != 0) {
            buf.writeVarInt(msg.maxCharges);
        }
        if ((msg.changedFlags & FLAG_NEXT_CHARGE_RESTORE) != 0) {
            buf.writeVarLong(msg.nextChargeRestoreTick);
        }
    }

    /**
     * Reads the slot and mask first, then pulls each field only if its bit is set, in the same
     * order write used. A mismatch here would shift every later field.
     */
    private static DeltaSorceryHudPacket read(RegistryFriendlyByteBuf buf) {
        AbilitySlot slot = buf.readEnum(AbilitySlot.class);
        int flags = buf.readVarInt();

        // Absent booleans become false and absent numbers become 0, so these values are
        // indistinguishable from real ones without the flags.
        boolean toggled = (flags & FLAG_TOGGLED) != 0 ? buf.readBoolean() : false;
        boolean channeling = (flags & FLAG_CHANNELING) != 0 ? buf.readBoolean() : false;
        long channelStart = (flags & FLAG_CHANNEL_START) != 0 ? buf.readVarLong() : 0;
        int maxChargeTime = (flags & FLAG_MAX_CHARGE_TIME) != 0 ? buf.readVarInt() : 0;
        // CLICK is the default for an absent activation type, matching the Builder's initial
        // value.
        ActivationType activationType = (flags & FLAG_ACTIVATION_TYPE) != 0 ? buf.readEnum(ActivationType.class) : ActivationType.CLICK;

        boolean isTimedActive = (flags & FLAG_TIMED_ACTIVE) != 0 ? buf.readBoolean() : false;
        long timedStartTick = (flags & FLAG_TIMED_START) != 0 ? buf.readVarLong() : 0;
        int maxTimedDuration = (flags & FLAG_MAX_TIMED_DURATION) != 0 ? buf.readVarInt() : 0;

        boolean canUse = (flags & FLAG_CAN_USE) != 0 ? buf.readBoolean() : false;
        long readyTick = (flags & FLAG_READY_TICK) != 0 ? buf.readVarLong() : 0;

        int currentCharges = (flags & FLAG_CURRENT_CHARGES) != 0 ? buf.readVarInt() : 0;
        int maxCharges = (flags & FLAG_MAX_CHARGES) != 0 ? buf.readVarInt() : 0;
        long nextChargeRestoreTick = (flags & FLAG_NEXT_CHARGE_RESTORE) != 0 ? buf.readVarLong() : 0;

        // The decoded mask is passed through unchanged, so the receiver sees exactly which fields
        // were sent.
        return new DeltaSorceryHudPacket(
                slot, flags,
                toggled, channeling, channelStart, maxChargeTime, activationType,
                isTimedActive, timedStartTick, maxTimedDuration,
                canUse, readyTick,
                currentCharges, maxCharges, nextChargeRestoreTick
        );
    }

    @Override
    public Type<DeltaSorceryHudPacket> type() {
        return TYPE;
    }

    /**
     * Runs the update through enqueueWork, so ClientSorceryState is modified on the main client
     * thread rather than the network thread.
     */
    public static void handleData(DeltaSorceryHudPacket msg, IPayloadContext context) {
        context.enqueueWork(() -> ClientSorceryState.updateDelta(msg));
    }

    /**
     * Each setter takes a value and a changed flag. The value is always stored, but only a true
     * flag adds the field's bit, and unflagged values are never serialized. Callers compare
     * against their previous state to decide the flag.
     */
    public static class Builder {
        private final AbilitySlot slot;
        /**
         * Starts at 0, so a builder with no setter reporting a change produces no packet from
         * buildIfChanged.
         */
        private int changedFlags = 0;

        private boolean toggled;
        private boolean channeling;
        private long channelStart;
        private int maxChargeTime;
        private ActivationType activationType = ActivationType.CLICK;

        private boolean isTimedActive;
        private long timedStartTick;
        private int maxTimedDuration;

        private boolean canUse;
        private long readyTick;

        private int currentCharges;
        private int maxCharges;
        private long nextChargeRestoreTick;

        public Builder(AbilitySlot slot) {
            this.slot = slot;
        }

        /**
         * Repeated calls overwrite the value, and the bit can only be added, never cleared, so one
         * true call marks the field as changed for the whole build.
         */
        public Builder toggled(boolean value, boolean changed) {
            this.toggled = value;
            if (changed) this.changedFlags |= FLAG_TOGGLED;
            return this;
        }

        public Builder channeling(boolean value, boolean changed) {
            this.channeling = value;
            if (changed) this.changedFlags |= FLAG_CHANNELING;
            return this;
        }

        public Builder channelStart(long value, boolean changed) {
            this.channelStart = value;
            if (changed) this.changedFlags |= FLAG_CHANNEL_START;
            return this;
        }

        public Builder maxChargeTime(int value, boolean changed) {
            this.maxChargeTime = value;
            if (changed) this.changedFlags |= FLAG_MAX_CHARGE_TIME;
            return this;
        }

        public Builder activationType(ActivationType value, boolean changed) {
            this.activationType = value;
            if (changed) this.changedFlags |= FLAG_ACTIVATION_TYPE;
            return this;
        }

        public Builder isTimedActive(boolean value, boolean changed) {
            this.isTimedActive = value;
            if (changed) this.changedFlags |= FLAG_TIMED_ACTIVE;
            return this;
        }

        public Builder timedStartTick(long value, boolean changed) {
            this.timedStartTick = value;
            if (changed) this.changedFlags |= FLAG_TIMED_START;
            return this;
        }

        public Builder maxTimedDuration(int value, boolean changed) {
            this.maxTimedDuration = value;
            if (changed) this.changedFlags |= FLAG_MAX_TIMED_DURATION;
            return this;
        }

        public Builder canUse(boolean value, boolean changed) {
            this.canUse = value;
            if (changed) this.changedFlags |= FLAG_CAN_USE;
            return this;
        }

        public Builder readyTick(long value, boolean changed) {
            this.readyTick = value;
            if (changed) this.changedFlags |= FLAG_READY_TICK;
            return this;
        }

        public Builder currentCharges(int value, boolean changed) {
            this.currentCharges = value;
            if (changed) this.changedFlags |= FLAG_CURRENT_CHARGES;
            return this;
        }

        public Builder maxCharges(int value, boolean changed) {
            this.maxCharges = value;
            if (changed) this.changedFlags |= FLAG_MAX_CHARGES;
            return this;
        }

        public Builder nextChargeRestoreTick(long value, boolean changed) {
            this.nextChargeRestoreTick = value;
            if (changed) this.changedFlags |= FLAG_NEXT_CHARGE_RESTORE;
            return this;
        }

        public boolean hasChanges() {
            return changedFlags != 0;
        }

        /**
         * Returns null when no bit is set, letting callers skip sending an empty packet.
         */
        @Nullable
        public DeltaSorceryHudPacket buildIfChanged() {
            if (!hasChanges()) return null;
            return build();
        }

        /**
         * Builds even with an empty mask. The resulting packet then carries only the slot and a
         * zero VarInt.
         */
        public DeltaSorceryHudPacket build() {
            return new DeltaSorceryHudPacket(
                    slot, changedFlags,
                    toggled, channeling, channelStart, maxChargeTime, activationType,
                    isTimedActive, timedStartTick, maxTimedDuration,
                    canUse, readyTick,
                    currentCharges, maxCharges, nextChargeRestoreTick
            );
        }

        /**
         * Bypasses the builder and sets FLAG_FULL_UPDATE, so all thirteen fields are written
         * regardless of what changed.
         */
        public static DeltaSorceryHudPacket fullUpdate(
                AbilitySlot slot,
                boolean toggled, boolean channeling, long channelStart, int maxChargeTime, ActivationType activationType,
                boolean isTimedActive, long timedStartTick, int maxTimedDuration,
                boolean canUse, long readyTick,
                int currentCharges, int maxCharges, long nextChargeRestoreTick
        ) {
            return new DeltaSorceryHudPacket(
                    slot, FLAG_FULL_UPDATE,
                    toggled, channeling, channelStart, maxChargeTime, activationType,
                    isTimedActive, timedStartTick, maxTimedDuration,
                    canUse, readyTick,
                    currentCharges, maxCharges, nextChargeRestoreTick
            );
        }
    }
}
