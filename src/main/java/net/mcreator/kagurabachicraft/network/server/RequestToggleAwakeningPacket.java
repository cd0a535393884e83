/*
 * Toggles the player's awakening on request, and the payload has no fields. On the queued task,
 * handle requires the persistent "kbc_combat_mode" flag. It then finds the player's sorcery
 * through SorceryRegistry using the SorceryType player variable and calls toggleAwakening on it. A
 * successful toggle that leaves awakening active raises the awakening use count. A failed toggle,
 * or an unknown sorcery id, sends the "cannot use now" message.
 */
package net.mcreator.kagurabachicraft.network.server;

import net.mcreator.kagurabachicraft.combat.stats.CombatStatsTracker;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.network.ModNetworking;
import net.mcreator.kagurabachicraft.sorcery.SorceryRegistry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RequestToggleAwakeningPacket() implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<RequestToggleAwakeningPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "request_toggle_awakening"));

    public static final StreamCodec<FriendlyByteBuf, RequestToggleAwakeningPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {},
            buf -> new RequestToggleAwakeningPacket()
    );

    @Override
    public CustomPacketPayload.Type<RequestToggleAwakeningPacket> type() {
        return TYPE;
    }

    public static void handle(RequestToggleAwakeningPacket message, IPayloadContext context) {
        if (!ModNetworking.isServerbound(context)) {
            return;
        }
        context.enqueueWork(() -> {
            ServerPlayer serverPlayer = ModNetworking.serverPlayer(context);
            if (serverPlayer == null) {
                return;
            }
            if (!serverPlayer.getPersistentData().getBoolean("kbc_combat_mode")) {
                return;
            }
            String sorceryId = serverPlayer.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).SorceryType;
            // An empty Optional from an unknown sorcery id maps to false, which is handled the
            // same way as a refused toggle.
            boolean used = SorceryRegistry.getAbstractSorcery(sorceryId)
                    .map(sorcery -> sorcery.toggleAwakening(serverPlayer))
                    .orElse(false);
            // If the toggle succeeds and awakening is then active, the count rises by one. If it
            // succeeds and awakening is then inactive, nothing is counted and no message is sent.
            if (used && SorceryRegistry.getAbstractSorcery(sorceryId)
                    .map(sorcery -> sorcery.isAwakeningActive(serverPlayer))
                    .orElse(false)) {
                CombatStatsTracker.incrementAwakeningUseCount(serverPlayer);
            }
            if (!used) {
                serverPlayer.sendSystemMessage(Component.translatable("message.kagurabachi_craft.ability.cannot_use_now"));
            }
        });
    }
}
