/*
 * Reports which radial menu option the client picked for a slot, sent as the slot enum and the
 * option id string. On the queued task, handle records the choice in the player's persistent data
 * under per-slot keys from SorceryNbtKeys. It then calls SorceryDispatcher.onRelease for that
 * slot.
 */
package net.mcreator.kagurabachicraft.network.server;

import net.mcreator.kagurabachicraft.network.ModNetworking;
import net.mcreator.kagurabachicraft.sorcery.SorceryDispatcher;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RadialMenuSelectionPacket(AbilitySlot slot, String selectedOptionId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<RadialMenuSelectionPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "radial_menu_selection"));

    public static final StreamCodec<FriendlyByteBuf, RadialMenuSelectionPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.writeEnum(msg.slot);
                buf.writeUtf(msg.selectedOptionId);
            },
            buf -> new RadialMenuSelectionPacket(buf.readEnum(AbilitySlot.class), buf.readUtf())
    );

    @Override
    public CustomPacketPayload.Type<RadialMenuSelectionPacket> type() {
        return TYPE;
    }

    public static void handle(RadialMenuSelectionPacket message, IPayloadContext context) {
        if (!ModNetworking.isServerbound(context)) {
            return;
        }
        context.enqueueWork(() -> {
            ServerPlayer serverPlayer = ModNetworking.serverPlayer(context);
            if (serverPlayer == null) {
                return;
            }
            // Both keys are written before onRelease runs, so anything it reads from them already
            // reflects this selection.
            serverPlayer.getPersistentData().putString(SorceryNbtKeys.radialMenuSelection(message.slot()), message.selectedOptionId());
            // On this path the made flag is always set to true, next to the stored option id for
            // the same slot.
            serverPlayer.getPersistentData().putBoolean(SorceryNbtKeys.radialMenuSelectionMade(message.slot()), true);
            SorceryDispatcher.onRelease(serverPlayer, message.slot());
        });
    }
}
