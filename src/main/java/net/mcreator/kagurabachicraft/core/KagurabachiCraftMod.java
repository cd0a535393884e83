/*
 * Sets up the mod by registering this instance on the game event bus for its server tick handler,
 * and the deferred registries and networking listeners on the mod bus. Messages added through
 * addNetworkMessage are held until the payload registration event, then handed to the registrar,
 * and adding more after that throws. queueServerWork holds delayed tasks that the post server tick
 * handler counts down and runs when due.
 */
package net.mcreator.kagurabachicraft.core;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModBlocks;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModCreativeTabs;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModMenus;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModMobEffects;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModSounds;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModTabs;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.network.ModNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The mod's start: the host constructs it with the mod event bus.
 */
@Mod("kagurabachi_craft")
public class KagurabachiCraftMod {
	public static final Logger LOGGER = LogManager.getLogger(KagurabachiCraftMod.class);
	public static final String MODID = "kagurabachi_craft";

	public KagurabachiCraftMod(IEventBus modEventBus) {
		// This subscribes the instance so its @SubscribeEvent tick method receives server ticks.
		NeoForge.EVENT_BUS.register(this);
		// Both the held message list and ModNetworking's payloads are registered from the same
		// payload registration event.
		modEventBus.addListener(this::registerNetworking);
		modEventBus.addListener(ModNetworking::registerPayloads);
		KagurabachiCraftModSounds.REGISTRY.register(modEventBus);
		KagurabachiCraftModBlocks.REGISTRY.register(modEventBus);
		KagurabachiCraftModItems.REGISTRY.register(modEventBus);
		KagurabachiCraftModEntities.REGISTRY.register(modEventBus);
		KagurabachiCraftModMenus.REGISTRY.register(modEventBus);
		KagurabachiCraftModTabs.REGISTRY.register(modEventBus);
		KagurabachiCraftModCreativeTabs.CREATIVE_MODE_TABS.register(modEventBus);
		KagurabachiCraftModVariables.ATTACHMENT_TYPES.register(modEventBus);
		KagurabachiCraftModMobEffects.REGISTRY.register(modEventBus);
		KagurabachiCraftModParticleTypes.REGISTRY.register(modEventBus);
	}

	/**
	 * The flag is set once the payload event has been handled, and any later addNetworkMessage
	 * call then throws.
	 */
	private static boolean networkingRegistered = false;
	private static final List<NetworkMessage<?>> MESSAGES = new ArrayList<>();

	private record NetworkMessage<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> id, StreamCodec<? extends FriendlyByteBuf, T> reader, IPayloadHandler<T> handler) {
	}

	public static <T extends CustomPacketPayload> void addNetworkMessage(CustomPacketPayload.Type<T> id, StreamCodec<? extends FriendlyByteBuf, T> reader, IPayloadHandler<T> handler) {
		if (networkingRegistered)
			throw new IllegalStateException("Cannot register new network messages after networking has been registered");
		MESSAGES.add(new NetworkMessage<>(id, reader, handler));
	}

	private void registerNetworking(final RegisterPayloadHandlersEvent event) {
		for (NetworkMessage<?> message : MESSAGES)
			register(event, message);
		networkingRegistered = true;
	}

	private static <T extends CustomPacketPayload> void register(RegisterPayloadHandlersEvent event, NetworkMessage<T> message) {
		ModNetworking.bidirectionalLegacy(event.registrar(MODID), message.id(), message.reader(), message.handler());
	}

	/**
	 * A ConcurrentLinkedQueue does not throw when work is added while the tick handler iterates
	 * it.
	 */
	private static final Collection<Work> workQueue = new ConcurrentLinkedQueue<>();

	private static final class Work {
		private int ticksLeft;
		private final Runnable action;

		private Work(int ticks, Runnable action) {
			this.ticksLeft = ticks;
			this.action = action;
		}
	}

	/**
	 * The count is in post server ticks: with tick 3 it drops to 2, 1, 0 and runs on the third
	 * tick; 0 or a negative value runs on the next tick, since the check is <= 0.
	 */
	public static void queueServerWork(int tick, Runnable action) {
		workQueue.add(new Work(tick, action));
	}

	@SubscribeEvent
	public void tick(ServerTickEvent.Post event) {
		// Due work is collected first and run after the loop, so work queued by an action is not
		// counted down in the same pass.
		List<Work> actions = new ArrayList<>();
		workQueue.forEach(work -> {
			work.ticksLeft--;
			if (work.ticksLeft <= 0)
				actions.add(work);
		});
		actions.forEach(work -> work.action.run());
		// removeAll compares with equals, which Work leaves as identity, so only the entries just
		// run are removed.
		workQueue.removeAll(actions);
	}
}
