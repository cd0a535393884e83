/*
 * Applies one gamerule change requested by a client. The packet carries the rule id, a flag
 * choosing boolean or integer, and both value slots, of which only the slot matching the flag is
 * used. On the server thread the handler requires permission level 2, looks up the rule key
 * through KBCGameruleMeta and sets it in the sender's level's GameRules, clamping integers to the
 * range recorded for the rule. Denied permission, unknown ids and exceptions are reported to the
 * sender as red chat messages instead of propagating.
 */
package net.mcreator.kagurabachicraft.network;

import net.mcreator.kagurabachicraft.util.KBCGameruleMeta;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet sent from client to server to modify a single gamerule.
 * Server validates permission level before applying changes.
 */
public record SetGamerulePacket(String gameruleId, boolean isBoolean, boolean boolValue, int intValue) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SetGamerulePacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "set_gamerule"));

    /**
     * Both value slots are always written; the int goes as a VarInt, so small values take one byte
     * but negatives take five. The reader consumes the fields in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetGamerulePacket> STREAM_CODEC = StreamCodec.of((buf, pkt) -> {
        buf.writeUtf(pkt.gameruleId);
        buf.writeBoolean(pkt.isBoolean);
        buf.writeBoolean(pkt.boolValue);
        buf.writeVarInt(pkt.intValue);
    }, buf -> new SetGamerulePacket(buf.readUtf(), buf.readBoolean(), buf.readBoolean(), buf.readVarInt()));

    @Override
    public CustomPacketPayload.Type<SetGamerulePacket> type() {
        return TYPE;
    }

    public static void handleData(final SetGamerulePacket message, final IPayloadContext context) {
        if (!ModNetworking.isServerbound(context)) return;
        context.enqueueWork(() -> {
            ServerPlayer sender = ModNetworking.serverPlayer(context);
            if (sender == null) return;

            // Check permission level (OP level 2)
            if (!sender.hasPermissions(2)) {
                sender.sendSystemMessage(Component.literal("§cYou do not have permission to change gamerules."));
                return;
            }

            Level level = sender.level();
            // The pattern match binds the ServerLevel needed for getGameRules; if it fails,
            // nothing changes and no message is sent.
            if (level instanceof ServerLevel serverLevel) {
                GameRules rules = serverLevel.getGameRules();
                String id = message.gameruleId();

                // Route to correct GameRules.Key data type
                try {
                    if (message.isBoolean()) {
                        // Boolean gamerule: route to getBooleanKey()
                        GameRules.Key<GameRules.BooleanValue> key = KBCGameruleMeta.getBooleanKey(id);
                        if (key != null) {
                            GameRules.BooleanValue rule = rules.getRule(key);
                            // Passing the server to set lets the rule run its change callback for
                            // the new value.
                            rule.set(message.boolValue(), sender.getServer());
                        } else {
                            sender.sendSystemMessage(Component.literal("§cUnknown boolean gamerule: " + id));
                        }
                    } else {
                        // Integer gamerule: route to getIntegerKey() 
                        KBCGameruleMeta.IntegerEntry meta = KBCGameruleMeta.getIntegerMeta(id);
                        if (meta != null) {
                            // Clamp value server-side to the gamerule's allowed range
                            int clamped = Mth.clamp(message.intValue(), meta.min(), meta.max());
                            
                            // Both lookups must succeed: the meta supplies the range and this
                            // supplies the key, so an id with meta but no key is still reported as
                            // unknown.
                            GameRules.Key<GameRules.IntegerValue> key = KBCGameruleMeta.getIntegerKey(id);
                            if (key != null) {
                                GameRules.IntegerValue rule = rules.getRule(key);
                                rule.set(clamped, sender.getServer());
                            } else {
                                sender.sendSystemMessage(Component.literal("§cUnknown integer gamerule: " + id));
                            }
                        } else {
                            sender.sendSystemMessage(Component.literal("§cUnknown gamerule: " + id));
                        }
                    }
                } catch (Exception e) {
                    // getMessage can be null, in which case the chat line reads "Error: null".
                    sender.sendSystemMessage(Component.literal("§cError: " + e.getMessage()));
                }
            }
        }).exceptionally(e -> {
            ServerPlayer sender = ModNetworking.serverPlayer(context);
            if (sender != null) {
                sender.sendSystemMessage(Component.literal("§cError: " + (e != null ? e.getMessage() : "unknown")));
            }
            return null;
        });
    }
}
