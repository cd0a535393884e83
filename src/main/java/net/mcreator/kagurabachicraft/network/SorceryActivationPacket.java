/*
 * Carries a client's ability input, made up of a slot and a press phase, to the server and
 * forwards it to SorceryDispatcher for the sorcery named in the player's stored SorceryType. The
 * codec sends the two enums in a fixed order. The handler runs the work on the main thread and
 * looks the sorcery up in SorceryRegistry. For the PRIMARY, SECONDARY and UTILITY slots it checks
 * the "kbc_sorcery_mode" flag in persistent data before forwarding. Input for an unknown sorcery
 * id is dropped.
 */
package net.mcreator.kagurabachicraft.network;

import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryDispatcher;
import net.mcreator.kagurabachicraft.sorcery.SorceryRegistry;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SorceryActivationPacket(AbilitySlot slot, Ability.ActivationPhase phase) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SorceryActivationPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "sorcery_activation"));

    /**
     * The enums are sent by position, so both sides must have the same constant order, and the
     * slot must be written before the phase to match the read order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SorceryActivationPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeEnum(packet.slot);
                buf.writeEnum(packet.phase);
            },
            (buf) -> new SorceryActivationPacket(buf.readEnum(AbilitySlot.class), buf.readEnum(Ability.ActivationPhase.class))
    );

    @Override
    public CustomPacketPayload.Type<SorceryActivationPacket> type() {
        return TYPE;
    }

    public static void handle(final SorceryActivationPacket message, final IPayloadContext context) {
        // Clientbound deliveries of this payload are ignored.
        if (context.flow() == PacketFlow.SERVERBOUND) {
            // Deferring to the main thread lets player data and sorcery logic be touched outside
            // the network thread.
            context.enqueueWork(() -> {
                Player player = context.player();
                if (player == null) return;

                KagurabachiCraftModVariables.PlayerVariables playerVars =
                        player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
                String sorceryId = playerVars.SorceryType;

                // An id that the registry does not know yields an empty Optional, and the input is
                // silently ignored.
                AbstractSorcery sorcery = SorceryRegistry.getAbstractSorcery(sorceryId).orElse(null);
                if (sorcery != null) {
                    // Any other slot skips the mode check and is always dispatched.
                    final boolean requiresSorceryMode = switch (message.slot()) {
                        case PRIMARY, SECONDARY, UTILITY -> true;
                        default -> false;
                    };

                    // getBoolean returns false for a missing key, so a player who never had the
                    // tag counts as out of sorcery mode. For example, PRIMARY with RELEASE while
                    // the flag is false is forwarded, but PRIMARY with any other phase is dropped.
                    if (requiresSorceryMode && !player.getPersistentData().getBoolean("kbc_sorcery_mode")) {
                        // Outside sorcery mode only the release phase is still forwarded
                        if (message.phase() == Ability.ActivationPhase.RELEASE) {
                            SorceryDispatcher.onInput(player, message.slot(), message.phase());
                        }
                        // Returning here keeps the call below from forwarding the same input a
                        // second time.
                        return;
                    }

                    // The dispatcher gates the slot, migrates old NBT and calls the sorcery's own
                    // onPress / onTick / onRelease.
                    SorceryDispatcher.onInput(player, message.slot(), message.phase());
                }
            });
        }
    }
}
