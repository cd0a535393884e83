/*
 * Copies the server's directional-attack state to the client: the aiming flag, the selected attack
 * name, the sword-drawn flag and the sorcery-aiming flag. The handler stores them in static fields
 * of ClientDirectionalAttackState.
 */
package net.mcreator.kagurabachicraft.network;

import net.mcreator.kagurabachicraft.client.ClientDirectionalAttackState;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpdateDirectionalAttackStatePacket(boolean isAiming, String selectedAttack, boolean isSwordDrawn, boolean isSorceryAiming) implements CustomPacketPayload {
	public static final Type<UpdateDirectionalAttackStatePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "update_directional_attack_state"));

	/**
	 * The composite codec writes a boolean, a length-prefixed UTF-8 string and two booleans, in
	 * the order of the getter and codec pairs, and rebuilds the record through the canonical
	 * constructor. Reordering either the pairs or the record components changes the wire format.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, UpdateDirectionalAttackStatePacket> STREAM_CODEC = StreamCodec.composite(ByteBufCodecs.BOOL, UpdateDirectionalAttackStatePacket::isAiming, ByteBufCodecs.STRING_UTF8, UpdateDirectionalAttackStatePacket::selectedAttack, ByteBufCodecs.BOOL, UpdateDirectionalAttackStatePacket::isSwordDrawn, ByteBufCodecs.BOOL, UpdateDirectionalAttackStatePacket::isSorceryAiming, UpdateDirectionalAttackStatePacket::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public static void handle(final UpdateDirectionalAttackStatePacket message, final IPayloadContext context) {
		if (context.flow() == PacketFlow.CLIENTBOUND) {
			context.enqueueWork(() -> {
				// Every packet overwrites all four fields; nothing from an earlier update is kept
				// or merged.
				ClientDirectionalAttackState.isAiming = message.isAiming();
				ClientDirectionalAttackState.selectedAttack = message.selectedAttack();
				ClientDirectionalAttackState.isSwordDrawn = message.isSwordDrawn();
				ClientDirectionalAttackState.isSorceryAiming = message.isSorceryAiming();
			});
		}
	}
}
