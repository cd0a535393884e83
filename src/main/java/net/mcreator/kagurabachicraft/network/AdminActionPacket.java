/*
 * Applies an admin request from a client to a named online player. handleData queues the work on
 * the server thread, requires the sender to have permission level 2, looks the target up by name
 * and dispatches on the action string. Level actions write the target's PLAYER_VARIABLES directly,
 * while mastery and sorcery actions go to MasteryProgressionService and SorceryTransitionService.
 * The variables are then synced and the sender is told the result.
 */
package net.mcreator.kagurabachicraft.network;

import net.mcreator.kagurabachicraft.progression.mastery.MasteryProgressionService;
import net.mcreator.kagurabachicraft.sorcery.SorceryTransitionService;
import net.mcreator.kagurabachicraft.ui.PlayerStatsUpdater;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record AdminActionPacket(String action, String targetPlayer, String stringValue, double doubleValue) implements CustomPacketPayload {
    public static final Type<AdminActionPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "admin_action"));
    /**
     * Field order on the wire is action, targetPlayer, stringValue, doubleValue, and the reader
     * below must consume them in exactly that order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AdminActionPacket> STREAM_CODEC = StreamCodec.of(
            (buf, m) -> {
                buf.writeUtf(m.action);
                buf.writeUtf(m.targetPlayer);
                buf.writeUtf(m.stringValue);
                buf.writeDouble(m.doubleValue);
            },
            buf -> new AdminActionPacket(buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readDouble())
    );

    @Override
    public Type<AdminActionPacket> type() {
        return TYPE;
    }

    public static void handleData(final AdminActionPacket message, final IPayloadContext context) {
        if (!ModNetworking.isServerbound(context)) return;
        context.enqueueWork(() -> {
            ServerPlayer sender = ModNetworking.serverPlayer(context);
            // A null sender is dropped silently, while a known sender below permission level 2 is
            // told why the request failed.
            if (sender == null || !sender.hasPermissions(2)) {
                if (sender != null) sender.sendSystemMessage(Component.literal("§cYou do not have permission to use admin commands."));
                return;
            }

            // Only online players are found, so an offline or misspelled name ends the request
            // here.
            ServerPlayer target = sender.getServer().getPlayerList().getPlayerByName(message.targetPlayer);
            if (target == null) {
                sender.sendSystemMessage(Component.literal("§cPlayer not found: " + message.targetPlayer));
                return;
            }

            var vars = target.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);

            switch (message.action) {
                case "set_level" -> {
                    // Truncates, then clamps to 1..20: 25.9 gives 25 and then 20, and any value
                    // below 1 gives 1.
                    vars.sorceryLevel = Math.max(1, Math.min(20, (int) message.doubleValue));
                    PlayerStatsUpdater.execute(target);
                }
                case "set_se_mastery" -> {
                    // The cast happens before doubling, so 3.7 gives 3 and then 6, while 11 gives
                    // 22, which clamps to 20.
                    vars.sorceryLevel = Math.max(1, Math.min(20, (int) message.doubleValue * 2));
                    PlayerStatsUpdater.execute(target);
                }
                case "set_sorcery_mastery" -> MasteryProgressionService.setSorceryMasteryRank(target, message.stringValue, (int) message.doubleValue);
                case "add_sorcery_mastery_xp" -> MasteryProgressionService.addSorceryMasteryRawExperience(target, message.stringValue, (int) message.doubleValue);
                case "set_style_mastery" -> MasteryProgressionService.setStyleMasteryRank(target, message.stringValue, (int) message.doubleValue);
                case "add_style_mastery_xp" -> MasteryProgressionService.addStyleMasteryRawExperience(target, message.stringValue, (int) message.doubleValue);
                case "set_sorcery_type" -> SorceryTransitionService.switchSorcery(target, message.stringValue, SorceryTransitionService.Reason.ADMIN);
                // Unrecognized actions change nothing, but they still reach the sync and
                // confirmation below.
                default -> {
                }
            }
            
            vars.syncPlayerVariables(target);
            sender.sendSystemMessage(Component.literal("§aAction '" + message.action + "' performed on " + target.getName().getString()));
        }).exceptionally(e -> {
            ServerPlayer sender = ModNetworking.serverPlayer(context);
            if (sender != null) sender.sendSystemMessage(Component.literal("§cError processing admin action: " + e.getMessage()));
            return null;
        });
    }
}
