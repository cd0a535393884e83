/*
 * Sends a dodge key event from the client to the server, carrying an event type and a pressed-time
 * value as two ints. The server handler queues pressAction on the main thread and disconnects the
 * sender with the exception message if that work fails. pressAction returns early when the
 * player's chunk is not loaded. It then runs DodgeOnKeyPressedProcedure only for event type 0, so
 * other types and the pressedms value have no effect here.
 */
package net.mcreator.kagurabachicraft.network;

import net.mcreator.kagurabachicraft.core.KagurabachiCraftMod;
import net.mcreator.kagurabachicraft.movement.dodge.DodgeOnKeyPressedProcedure;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD)
public record DodgeMessage(int eventType, int pressedms) implements CustomPacketPayload {

	public static final Type<DodgeMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "key_dodge"));
	public static final StreamCodec<RegistryFriendlyByteBuf, DodgeMessage> STREAM_CODEC = StreamCodec.of((RegistryFriendlyByteBuf buffer, DodgeMessage message) -> {
		buffer.writeInt(message.eventType);
		buffer.writeInt(message.pressedms);
	}, (RegistryFriendlyByteBuf buffer) -> new DodgeMessage(buffer.readInt(), buffer.readInt()));

	@Override
	public Type<DodgeMessage> type() {
		return TYPE;
	}

	public static void handleData(final DodgeMessage message, final IPayloadContext context) {
		if (context.flow() == PacketFlow.SERVERBOUND) {
			// A failure inside pressAction ends the sender's connection, with the exception's
			// message as the disconnect reason.
			context.enqueueWork(() -> pressAction(context.player(), message.eventType, message.pressedms)).exceptionally(e -> {
				context.connection().disconnect(Component.literal(e.getMessage()));
				return null;
			});
		}
	}

	public static void pressAction(Player entity, int type, int pressedms) {
		Level world = entity.level();
		double x = entity.getX();
		double y = entity.getY();
		double z = entity.getZ();
		// A player standing in an unloaded chunk gets no dodge; the method returns before any
		// action.
		if (!world.hasChunkAt(entity.blockPosition()))	
			return;
			
		// Type 0 is the only case handled; for example, a message with eventType 1 passes the
		// chunk check and then does nothing.
		if (type == 0) {
			DodgeOnKeyPressedProcedure.execute(entity);
		}
	}

	@SubscribeEvent
	public static void registerMessage(FMLCommonSetupEvent event) {
		KagurabachiCraftMod.addNetworkMessage(TYPE, STREAM_CODEC, DodgeMessage::handleData);
	}
}
