/*
 * Runs combat upkeep on the server each player tick and turns client clicks into combat actions.
 * While the persistent "CombatMode" flag is set, the server tick updates dodge charges, the
 * sorcery tick, blocking and any due heavy attack, and every 5 game ticks it pushes HUD state to
 * that player's client. When the flag clears, the tick cleans up once and sends inactive HUD
 * packets, using "wasInCombat_hud" as the previous-tick marker. Client click handlers skip the
 * vanilla action and, unless "SorceryMode" is set, send payloads that the server handles on its
 * main thread; stun is checked before any attack starts. The nested registrar must register these
 * payloads during common setup.
 */
package net.mcreator.kagurabachicraft.procedures;

import net.mcreator.kagurabachicraft.KagurabachiCraftMod;
import net.mcreator.kagurabachicraft.client.ui.ClientHudState;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.network.TriggerAfterImagePacket;
import net.mcreator.kagurabachicraft.network.UpdateSorceryHudPacket;
import net.mcreator.kagurabachicraft.sorcery.ISorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * React to keyboard/mouse inputs while in Combat Mode:
 * - Cancel default actions
 * - Trigger light/heavy attacks or dodges depending on context
 */
@EventBusSubscriber
public class PlayerInputHandler {

	/**
	 * The definitive stun check. A player is considered stunned if they have
	 * both the WEAKNESS and SLOWNESS effects.
	 */
	private static boolean isStunned(Player player) {
		// Both effects are required, so slowness or weakness alone does not stop attacks.
		return player.hasEffect(MobEffects.WEAKNESS) && player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN);
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		Player player = event.getEntity();
		// Only the server copy of the player is processed, which keeps NBT changes and HUD packets
		// server-driven and makes the ServerPlayer casts below valid.
		if (player == null || player.level().isClientSide())
			return;

		CompoundTag nbt = player.getPersistentData();
		// Comparing the stored marker with CombatMode finds the tick on which combat ended, so the
		// cleanup branch runs once per exit.
		boolean wasInCombat = nbt.getBoolean("wasInCombat_hud"); // Get previous state
		boolean isInCombat = nbt.getBoolean("CombatMode"); // Get current state

		if (isInCombat) {
			// --- Tick Logic ---
			CombatStateProcedures.handleDodgeCharges(player);
			// Fetched once and shared by the sorcery lookup, the dodge cap and the Enten and Isou
			// usability rules.
			KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
			// A null sorcery is tolerated: it gets no tick and no sorcery HUD slots.
			ISorcery sorcery = SorceryRegistry.get(vars.SorceryType);
			if (sorcery != null) {
				sorcery.onTick(player);
			}
			// Blocking is only updated outside SorceryMode.
			if (!nbt.getBoolean("SorceryMode")) {
				CombatStateProcedures.handleBlockingState(player);
			}

			// A charged heavy attack fires once game time reaches its scheduled tick; the check
			// uses >= and runs every combat tick, so an attack still fires after a skipped tick.
			if (nbt.getBoolean("isChargingHeavyAttack") && player.level().getGameTime() >= nbt.getLong("heavyAttackScheduledTick")) {
				ExecuteHeavyAttackProcedure.performHeavyAttack(player.level(), player);
			}

			// --- HUD State Sender (Throttled) ---
			if (player.level().getGameTime() % 5 == 0) {
				// Cooldowns are sent as the absolute ticks they end on, not as time remaining;
				// keys that were never set read as 0.
				long parryReady = nbt.getLong("parryAttemptCooldownUntilTick");
				long heavyReady = nbt.getLong("heavyAttackCooldownUntilTick");
				int currentDodges = nbt.getInt("dodgeCharges");
				// One dodge at base, plus one for each 2 mastery above 1. seMastery 1 gives 1 +
				// floor(0 / 2) = 1, 3 gives 1 + floor(2 / 2) = 2, 5 gives 3, and values below 1
				// clamp to 1 dodge.
				int maxDodges = 1 + (int) Math.floor(Math.max(0, vars.seMastery - 1.0) / 2.0);

				PacketDistributor.sendToPlayer((ServerPlayer) player, new UpdateHudDataPacket(true, currentDodges, maxDodges, parryReady, heavyReady), new CustomPacketPayload[0]);

				if (sorcery != null) {
					// The sorcery supplies its own NBT key names, so each sorcery keeps separate
					// cooldown entries.
					long primaryReady = nbt.getLong(sorcery.getPrimaryCooldownKey());
					long secondaryReady = nbt.getLong(sorcery.getSecondaryCooldownKey());
					long utilityReady = nbt.getLong(sorcery.getUtilityCooldownKey());
					long specialReady = nbt.getLong(sorcery.getSpecialCooldownKey());
					long supportive1Ready = nbt.getLong(sorcery.getSupportive1CooldownKey());
					long supportive2Ready = nbt.getLong(sorcery.getSupportive2CooldownKey());
					// 0 means not charging; otherwise this is the tick the charge began.
					long chargeStart = nbt.getBoolean(sorcery.getIsChargingKey()) ? nbt.getLong(sorcery.getChargeStartTickKey()) : 0L;

					// Default to usable to prevent greying out other HUDs
					boolean primaryCanUse = true;
					boolean secondaryCanUse = true;
					boolean utilityCanUse = true;
					boolean specialCanUse = true;
					boolean supportive1CanUse = true;
					boolean supportive2CanUse = true;

					// --- ENTEN SPECIFIC CONDITIONS ---
					if (sorcery.getId().equals("Enten")) {
						// Enten: primary and secondary need at least one stored fish.
						int fishCount = nbt.getInt("kuroFishCount");
						primaryCanUse = fishCount >= 1;
						secondaryCanUse = fishCount >= 1;
						// Utility needs 1000 SE. The fish cap on the next line is cut to an int
						// after the sum: seMastery 2 and SwordMastery 1.5 give (int)(2 + 3.0) = 5,
						// so spawning stays usable below 5 fish while SE is at least 250.
						utilityCanUse = vars.currentSE >= 1000;
						// Spawn is disabled if SE is too low OR if fish count is at max
						supportive1CanUse = vars.currentSE >= 250 && fishCount < (int) (vars.seMastery + vars.SwordMastery * 2);
					} // --- ISOU SPECIFIC CONDITIONS ---
					else if (sorcery.getId().equals("Isou")) {

						// Isou: primary needs 25 SE, utility 15, secondary is always usable, and
						// special and both supportive slots keep the default true.
						primaryCanUse = vars.currentSE >= 25;
						secondaryCanUse = true;
						utilityCanUse = vars.currentSE >= 15;
					}

					// After combat flag, sorcery id, SorceryMode and charge start, arguments come
					// in pairs of ready tick and can-use flag for primary, secondary, utility,
					// special, supportive 1 and supportive 2; this order must match the packet
					// constructor.
					PacketDistributor.sendToPlayer((ServerPlayer) player, new UpdateSorceryHudPacket(isInCombat, sorcery.getId(), nbt.getBoolean("SorceryMode"), chargeStart, primaryReady, primaryCanUse, // Pass the boolean flags
							secondaryReady, secondaryCanUse, // to the packet
							utilityReady, utilityCanUse, specialReady, specialCanUse, supportive1Ready, supportive1CanUse, supportive2Ready, supportive2CanUse), new CustomPacketPayload[0]);
				} else if (wasInCombat) {
					// Without a sorcery, send an empty packet to hide all
					// slots
					PacketDistributor.sendToPlayer((ServerPlayer) player, new UpdateSorceryHudPacket(true, "", false, 0L, 0L, true, 0L, true, 0L, true, 0L, true, 0L, true, 0L, true), new CustomPacketPayload[0]);
				}
			}
			// Written on every combat tick, after the read at the top of the method. On the first
			// combat tick the marker is still false, so the empty sorcery packet above only goes
			// out from the second tick on.
			nbt.putBoolean("wasInCombat_hud", true);

		} else if (wasInCombat) {
			// --- Cleanup Logic (Player has just left combat) ---
			nbt.remove("dodgeChargesInitialized");
			// Dodge keys are removed rather than zeroed, so they read as absent on the next entry
			// into combat.
			nbt.remove("dodgeCharges");
			nbt.remove("dodgeNextRegenTick");
			if (nbt.getBoolean("isBlocking")) {
				nbt.putBoolean("isBlocking", false);
			}
			// Removing the marker keeps this cleanup from repeating on later ticks out of combat.
			nbt.remove("wasInCombat_hud");

			// Clear both HUDs by sending inactive packets
			PacketDistributor.sendToPlayer((ServerPlayer) player, new UpdateHudDataPacket(false, 0, 0, 0, 0), new CustomPacketPayload[0]);
			// A false combat flag, an empty id and zero ticks reset the sorcery HUD.
			PacketDistributor.sendToPlayer((ServerPlayer) player, new UpdateSorceryHudPacket(false, "", false, 0L, 0L, true, 0L, true, 0L, true, 0L, true, 0L, true, 0L, true), new CustomPacketPayload[0]);
		}
	}

	private static boolean isInCombatMode(Entity entity) {
		// A missing key reads as false, so players with no combat data are out of combat.
		return entity.getPersistentData().getBoolean("CombatMode");
	}

	@SubscribeEvent
	public static void onRightClickEmpty(PlayerInteractEvent.RightClickEmpty e) {
		// Client side: right-clicking air asks the server to start a heavy attack, and holding
		// jump at that moment marks it as a slam.
		if (e.getLevel().isClientSide() && isInCombatMode(e.getEntity()) && !e.getEntity().getPersistentData().getBoolean("SorceryMode")) {
			PacketDistributor.sendToServer(new HeavyAttackStartMessage(Minecraft.getInstance().options.keyJump.isDown()), new CustomPacketPayload[0]);
		}
	}

	@SubscribeEvent
	public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock e) {
		if (e.getLevel().isClientSide() && isInCombatMode(e.getEntity()) && !e.getEntity().getPersistentData().getBoolean("SorceryMode")) {
			// Cancelled only on the client, within this check, so the block is not used.
			e.setCanceled(true);

			PacketDistributor.sendToServer(new HeavyAttackStartMessage(Minecraft.getInstance().options.keyJump.isDown()), new CustomPacketPayload[0]);
		}
	}

	@SubscribeEvent
	public static void onRightClickEntity(PlayerInteractEvent.EntityInteract e) {
		if (e.getLevel().isClientSide() && isInCombatMode(e.getEntity()) && !e.getEntity().getPersistentData().getBoolean("SorceryMode")) {
			// The entity interaction is cancelled on the client before the heavy-attack request is
			// sent.
			e.setCanceled(true);

			PacketDistributor.sendToServer(new HeavyAttackStartMessage(Minecraft.getInstance().options.keyJump.isDown()), new CustomPacketPayload[0]);
		}
	}

	@SubscribeEvent
	public static void onLeftClickEmpty(PlayerInteractEvent.LeftClickEmpty e) {
		if (e.getLevel().isClientSide() && isInCombatMode(e.getEntity()) && !e.getEntity().getPersistentData().getBoolean("SorceryMode")) {
			// Left-clicking air sends an empty payload; the server runs the light attack after its
			// own stun check.
			PacketDistributor.sendToServer(new PlayerInputHandler.OnPlayerLeftClickMessage(), new CustomPacketPayload[0]);
		}
	}

	@SubscribeEvent
	public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock e) {
		// This handler runs on both sides. Cancelling here stops block breaking even in
		// SorceryMode or while stunned, and only the server runs the light attack.
		if (isInCombatMode(e.getEntity())) {
			e.setCanceled(true);

			if (isStunned(e.getEntity())) {
				return; // Stunned players cannot attack
			}

			if (!e.getLevel().isClientSide() && !e.getEntity().getPersistentData().getBoolean("SorceryMode")) {
				ExecuteLightAttackProcedure.execute(e.getLevel(), e.getEntity());
			}
		}
	}

	@SubscribeEvent
	public static void onAttackEntity(AttackEntityEvent e) {
		if (isInCombatMode(e.getEntity())) {
			// Cancelling removes the vanilla hit, so in combat mode damage comes only from the
			// light attack procedure.
			e.setCanceled(true);

			// Stunned players cannot attack
			if (isStunned(e.getEntity())) {
				return;
			}

			if (!e.getEntity().level().isClientSide() && !e.getEntity().getPersistentData().getBoolean("SorceryMode")) {
				ExecuteLightAttackProcedure.execute(e.getEntity().level(), e.getEntity());
			}
		}
	}

	/**
	 * Server-side gate for heavy-attack requests, checked in this order: stun, light-attack
	 * cooldown, combat mode, heavy cooldown. With heavyAttackCooldownUntilTick 1200, a request at
	 * tick 1199 is dropped and one at 1200 goes through.
	 */
	private static void tryStartHeavyAttack(Player player, boolean isSlam) {
		// A central check for all heavy attacks
		if (isStunned(player)) {
			return;
		}
		long currentTime = player.level().getGameTime();
		CompoundTag nbt = player.getPersistentData();

		// Check for light attack stun
		if (currentTime < nbt.getLong("lightAttackCooldownUntilTick")) {
			return;
		}

		// Combat mode is checked again against the server's copy of the persistent data.
		if (isInCombatMode(player) && currentTime >= nbt.getLong("heavyAttackCooldownUntilTick")) {
			ExecuteHeavyAttackProcedure.execute(player.level(), player, isSlam);
		}
	}

	/**
	 * Listens on the mod bus, so registration runs once during common setup; the after-image
	 * packet is registered here too.
	 */
	@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD)
	public static class PacketRegistrar {
		@SubscribeEvent
		public static void register(FMLCommonSetupEvent event) {
			KagurabachiCraftMod.addNetworkMessage(PlayerInputHandler.OnPlayerLeftClickMessage.TYPE, PlayerInputHandler.OnPlayerLeftClickMessage.STREAM_CODEC,
					(msg, ctx) -> PlayerInputHandler.OnPlayerLeftClickMessage.handleData(msg, ctx));
			KagurabachiCraftMod.addNetworkMessage(PlayerInputHandler.HeavyAttackStartMessage.TYPE, PlayerInputHandler.HeavyAttackStartMessage.STREAM_CODEC,
					(msg, ctx) -> PlayerInputHandler.HeavyAttackStartMessage.handleData(msg, ctx));
			KagurabachiCraftMod.addNetworkMessage(PlayerInputHandler.DodgeMessage.TYPE, PlayerInputHandler.DodgeMessage.STREAM_CODEC,
					(msg, ctx) -> PlayerInputHandler.DodgeMessage.handleData(msg, ctx));
			KagurabachiCraftMod.addNetworkMessage(UpdateHudDataPacket.TYPE, UpdateHudDataPacket.STREAM_CODEC,
					(msg, ctx) -> UpdateHudDataPacket.handleData(msg, ctx));
			KagurabachiCraftMod.addNetworkMessage(TriggerAfterImagePacket.TYPE, TriggerAfterImagePacket.STREAM_CODEC,
					(msg, ctx) -> TriggerAfterImagePacket.handleData(msg, ctx));
		}
	}

	public static record OnPlayerLeftClickMessage() implements CustomPacketPayload {
		/**
		 * Both sides must register the same id for the payload to be matched.
		 */
		public static final Type<PlayerInputHandler.OnPlayerLeftClickMessage> TYPE = new Type(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "procedure_on_player_left_click"));
		/**
		 * Nothing is encoded; the packet's arrival is itself the click signal.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, PlayerInputHandler.OnPlayerLeftClickMessage> STREAM_CODEC = StreamCodec.of((buffer, message) -> {
		}, (buffer) -> new PlayerInputHandler.OnPlayerLeftClickMessage());

		public Type<PlayerInputHandler.OnPlayerLeftClickMessage> type() {
			return TYPE;
		}

		public static void handleData(PlayerInputHandler.OnPlayerLeftClickMessage message, IPayloadContext context) {
			// Only serverbound copies are handled, and enqueueWork moves the attack off the
			// network thread onto the main thread.
			if (context.flow() == PacketFlow.SERVERBOUND) {
				context.enqueueWork(() -> {
					Player player = context.player();

					// Only stun is checked on the server here; the combat and SorceryMode
					// conditions were applied by the sending client.
					if (PlayerInputHandler.isStunned(player)) {
						return; // Stunned players cannot attack
					}

					ExecuteLightAttackProcedure.execute(player.level(), player);
				});
			}
		}
	}

	public static record HeavyAttackStartMessage(boolean isSlam) implements CustomPacketPayload {
		public static final Type<PlayerInputHandler.HeavyAttackStartMessage> TYPE = new Type(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "procedure_heavy_attack_start"));
		/**
		 * One boolean, written and read in the same position.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, PlayerInputHandler.HeavyAttackStartMessage> STREAM_CODEC = StreamCodec.of((buffer, message) -> buffer.writeBoolean(message.isSlam),
				(buffer) -> new PlayerInputHandler.HeavyAttackStartMessage(buffer.readBoolean()));

		public Type<PlayerInputHandler.HeavyAttackStartMessage> type() {
			return TYPE;
		}

		public static void handleData(PlayerInputHandler.HeavyAttackStartMessage message, IPayloadContext context) {
			if (context.flow() == PacketFlow.SERVERBOUND) {
				// Runs the server-side gate on the main thread with the client's slam flag.
				context.enqueueWork(() -> PlayerInputHandler.tryStartHeavyAttack(context.player(), message.isSlam));
			}

		}
	}

	/**
	 * Carries x and z values that are passed unchanged to the dodge procedure.
	 */
	public static record DodgeMessage(double x, double z) implements CustomPacketPayload {
		public static final Type<PlayerInputHandler.DodgeMessage> TYPE = new Type(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "procedure_dodge"));
		public static final StreamCodec<RegistryFriendlyByteBuf, PlayerInputHandler.DodgeMessage> STREAM_CODEC = StreamCodec.of((buffer, message) -> {
			buffer.writeDouble(message.x);
			buffer.writeDouble(message.z);
		}, (buffer) -> new PlayerInputHandler.DodgeMessage(buffer.readDouble(), buffer.readDouble()));

		public Type<PlayerInputHandler.DodgeMessage> type() {
			return TYPE;
		}

		public static void handleData(PlayerInputHandler.DodgeMessage message, IPayloadContext context) {
			if (context.flow() == PacketFlow.SERVERBOUND) {
				context.enqueueWork(() -> {
					ExecuteDodgeProcedure.execute(context.player(), message.x, message.z);
				});
			}
		}
	}

	public static record UpdateHudDataPacket(boolean isInCombat, int currentDodges, int maxDodges, long parryReadyTick, long heavyReadyTick) implements CustomPacketPayload {
		public static final Type<UpdateHudDataPacket> TYPE = new Type(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "update_hud_data"));
		/**
		 * Field write order must match the read order in the decoder below.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, UpdateHudDataPacket> STREAM_CODEC = StreamCodec.of((buf, msg) -> {
			buf.writeBoolean(msg.isInCombat);
			buf.writeInt(msg.currentDodges);
			buf.writeInt(msg.maxDodges);
			buf.writeLong(msg.parryReadyTick);
			buf.writeLong(msg.heavyReadyTick);
		}, (buf) -> new UpdateHudDataPacket(buf.readBoolean(), buf.readInt(), buf.readInt(), buf.readLong(), buf.readLong()));

		@Override
		public Type<UpdateHudDataPacket> type() {
			return TYPE;
		}

		public static void handleData(UpdateHudDataPacket message, IPayloadContext context) {
			// Client side: each packet overwrites the static HUD fields on the main thread; values
			// are replaced, not merged.
			if (context.flow() == PacketFlow.CLIENTBOUND) {
				context.enqueueWork(() -> {
					ClientHudState.isInCombat = message.isInCombat;
					ClientHudState.currentDodges = message.currentDodges;
					ClientHudState.maxDodges = message.maxDodges;
					ClientHudState.parryReadyTick = message.parryReadyTick;
					ClientHudState.heavyReadyTick = message.heavyReadyTick;
				});
			}
		}
	}
}
