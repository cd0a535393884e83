/*
 * Carries a player's damage-indicator and combat-camera settings to the server and stores them in
 * the player's attached variables. The codec writes the eight record fields in declaration order,
 * and the decoder reads them back in that same order. On the server side only, the handler copies
 * every field into the PlayerVariables attachment on the main thread and then calls
 * syncPlayerVariables for that player.
 */
package net.mcreator.kagurabachicraft.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpdateSettingsPacket(String theme, boolean showOnHUD, boolean showInChat, boolean combatCameraEnabled, 
		double combatCameraDistance, double combatCameraShoulderX, double combatCameraShoulderY, float combatCameraFOV) implements CustomPacketPayload {
	public static final Type<UpdateSettingsPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "update_settings"));
	/**
	 * Write order must match the decoder below: one UTF string, three booleans, three doubles,
	 * then a float. Swapping any two writes would shift and misread every field after them.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, UpdateSettingsPacket> STREAM_CODEC = StreamCodec.of((RegistryFriendlyByteBuf buf, UpdateSettingsPacket packet) -> {
			buf.writeUtf(packet.theme); 
			buf.writeBoolean(packet.showOnHUD); 
			buf.writeBoolean(packet.showInChat);
			buf.writeBoolean(packet.combatCameraEnabled);
			buf.writeDouble(packet.combatCameraDistance);
			buf.writeDouble(packet.combatCameraShoulderX);
			buf.writeDouble(packet.combatCameraShoulderY);
			buf.writeFloat(packet.combatCameraFOV);
		}, (RegistryFriendlyByteBuf buf) -> new UpdateSettingsPacket(
			buf.readUtf(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
			buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat()
		));
	@Override
	public Type<UpdateSettingsPacket> type() {
		return TYPE;
	}

	public static void handleData(final UpdateSettingsPacket message, final IPayloadContext context) {
		// A packet that arrives on any other side is dropped with no effect.
		if (ModNetworking.isServerbound(context)) {
			context.enqueueWork(() -> {
				ServerPlayer player = ModNetworking.serverPlayer(context);
				// With no resolved server player there is nothing to update, so the queued work
				// ends.
				if (player != null) {
					KagurabachiCraftModVariables.PlayerVariables playerVars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
					playerVars.damageIndicatorTheme = message.theme;
					playerVars.settingsShowDamageOnHUD = message.showOnHUD;
					playerVars.settingsShowDamageInChat = message.showInChat;
					playerVars.combatCameraEnabled = message.combatCameraEnabled;
					playerVars.combatCameraDistance = message.combatCameraDistance;
					playerVars.combatCameraShoulderX = message.combatCameraShoulderX;
					playerVars.combatCameraShoulderY = message.combatCameraShoulderY;
					playerVars.combatCameraFOV = message.combatCameraFOV;
					// This runs only after all eight fields are assigned, so the sync sees the
					// complete new settings rather than a mix of old and new.
					playerVars.syncPlayerVariables(player);
				}
			});
		}
	}
}
