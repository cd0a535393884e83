/*
 * Registers the mod's custom network payloads with NeoForge and provides helpers that payload
 * handlers use to read the direction and sending player from an IPayloadContext. registerPayloads
 * takes the registration event and fills an unversioned registrar through registerCentralPayloads.
 * It then builds three more registrars, with versions "1.0", "1" and "1.1", and adds further
 * payloads to each. Every registration goes through serverbound, clientbound or
 * bidirectionalLegacy, which widen the codec's type with castCodec before handing it to the
 * registrar. Each handler is a lambda that forwards to a static method on the payload's class, so
 * that class decides what the received data does.
 */
package net.mcreator.kagurabachicraft.network;

import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.handlers.input.PlayerInputHandler;
import net.mcreator.kagurabachicraft.network.clash.ClashQTEInputPacket;
import net.mcreator.kagurabachicraft.network.clash.ClashQTEPacket;
import net.mcreator.kagurabachicraft.network.client.ClientboundCameraControlPacket;
import net.mcreator.kagurabachicraft.network.client.ClientboundToggleOverShoulderCameraPacket;
import net.mcreator.kagurabachicraft.network.client.OpenClanLineageSelectionScreenPacket;
import net.mcreator.kagurabachicraft.network.client.OpenContractBoardScreenPacket;
import net.mcreator.kagurabachicraft.network.client.OpenOriginSelectionScreenPacket;
import net.mcreator.kagurabachicraft.network.client.RadialMenuDataPacket;
import net.mcreator.kagurabachicraft.network.client.TechniquePreviewDataPacket;
import net.mcreator.kagurabachicraft.network.server.OpenRadialMenuRequestPacket;
import net.mcreator.kagurabachicraft.network.server.RadialMenuSelectionPacket;
import net.mcreator.kagurabachicraft.network.server.RequestContractBoardActionPacket;
import net.mcreator.kagurabachicraft.network.server.RequestTechniquePreviewPacket;
import net.mcreator.kagurabachicraft.network.server.RequestToggleAwakeningPacket;
import net.mcreator.kagurabachicraft.network.server.SelectOriginPacket;
import net.mcreator.kagurabachicraft.network.server.SignatureTechniqueSelectionPacket;
import net.mcreator.kagurabachicraft.network.server.SocialProgressionActionPacket;
import net.mcreator.kagurabachicraft.network.SorceryActivationPacket;
import net.mcreator.kagurabachicraft.network.sync.DeltaSorceryHudPacket;
import net.mcreator.kagurabachicraft.network.sync.UpdateCombatConditionPacket;
import net.mcreator.kagurabachicraft.network.sync.UpdatePowerStatePacket;
import net.mcreator.kagurabachicraft.network.sync.UpdateSignatureCooldownsPacket;
import net.mcreator.kagurabachicraft.network.sync.UpdateSorceryHudPacket;
import net.mcreator.kagurabachicraft.network.sync.UpdateSorceryTypePacket;
import net.mcreator.kagurabachicraft.network.sync.UpdateStabilityPacket;
import net.mcreator.kagurabachicraft.network.sync.UpdateStyleDataPacket;
import net.mcreator.kagurabachicraft.network.visual.DisplayDamagePacket;
import net.mcreator.kagurabachicraft.network.visual.PlayEffectPacket;
import net.mcreator.kagurabachicraft.network.visual.PlayShaderPacket;
import net.mcreator.kagurabachicraft.network.visual.RealityDistortionPacket;
import net.mcreator.kagurabachicraft.network.visual.StopAfterImagePacket;
import net.mcreator.kagurabachicraft.network.visual.TriggerAfterImagePacket;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.UpdateAdaptationStatePacket;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Enten.UpdateEntenCopiedAbilityStatePacket;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Jikai.UpdateJikaiAwakeningVisualPacket;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Kumeyuri.KumeyuriIllusionPacket;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Kurotsuchi.UpdateKurotsuchiVisualPacket;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Magatsumi.MagatsumiDragonflySyncPacket;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Storehouse.StorehouseDataSyncPacket;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Sumika.UpdateSumikaVisualPacket;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Tobimune.ClearRavensNestHighlightPacket;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Tobimune.UpdateRavensNestTargetsPacket;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public final class ModNetworking {
	private ModNetworking() {
	}

	/**
	 * Registers a payload that the client sends and the server receives, so the handler runs on
	 * the server. The codec may be declared for any FriendlyByteBuf subtype. castCodec restates it
	 * as StreamCodec<FriendlyByteBuf, T> so it fits the registrar's parameter, and nothing is
	 * checked at runtime.
	 */
	public static <T extends CustomPacketPayload> void serverbound(PayloadRegistrar registrar,
			CustomPacketPayload.Type<T> type,
			StreamCodec<? extends FriendlyByteBuf, T> codec,
			IPayloadHandler<T> handler) {
		registrar.playToServer(type, castCodec(codec), handler);
	}

	/**
	 * Mirror of serverbound for payloads the server sends to clients; here the handler runs on the
	 * receiving client.
	 */
	public static <T extends CustomPacketPayload> void clientbound(PayloadRegistrar registrar,
			CustomPacketPayload.Type<T> type,
			StreamCodec<? extends FriendlyByteBuf, T> codec,
			IPayloadHandler<T> handler) {
		registrar.playToClient(type, castCodec(codec), handler);
	}

	/**
	 * Registers one type for both directions with a single handler. That handler therefore
	 * receives traffic on both sides and can branch on isServerbound or isClientbound to tell
	 * which side it is running on.
	 */
	public static <T extends CustomPacketPayload> void bidirectionalLegacy(PayloadRegistrar registrar,
			CustomPacketPayload.Type<T> type,
			StreamCodec<? extends FriendlyByteBuf, T> codec,
			IPayloadHandler<T> handler) {
		registrar.playBidirectional(type, castCodec(codec), handler);
	}

	/**
	 * True only when a context exists and its flow points to the server. A null context gives
	 * false instead of throwing, so handlers can call this without their own guard.
	 */
	public static boolean isServerbound(IPayloadContext context) {
		return context != null && context.flow().isServerbound();
	}

	/**
	 * Handles null the same way as isServerbound, for the client-bound flow, so a null context
	 * makes both helpers return false.
	 */
	public static boolean isClientbound(IPayloadContext context) {
		return context != null && context.flow().isClientbound();
	}

	/**
	 * Narrows the context's player to ServerPlayer. It returns null when the context is null or
	 * when the player is not a ServerPlayer, as on the client side of a bidirectional payload.
	 * Callers must null-check the result before they touch server-only state.
	 */
	public static ServerPlayer serverPlayer(IPayloadContext context) {
		return context != null && context.player() instanceof ServerPlayer serverPlayer ? serverPlayer : null;
	}

	/**
	 * Unlike serverPlayer, this returns whatever player the context holds, on the client or the
	 * server, and maps only a null context to null.
	 */
	public static Player player(IPayloadContext context) {
		return context == null ? null : context.player();
	}

	/**
	 * Each payload type in this method and in registerCentralPayloads is registered once, on the
	 * registrar that fixes its version. Moving a type to a different registrar changes the version
	 * it is registered under.
	 */
	public static void registerPayloads(RegisterPayloadHandlersEvent event) {
		// This base registrar has no versioned() call applied. The central payloads and the two
		// serverbound packets below are all registered on it.
		PayloadRegistrar registrar = event.registrar("kagurabachi_craft");
		// Runs before any versioned registrar is created; all of its registrations share this
		// unversioned registrar.
		registerCentralPayloads(registrar);
		serverbound(registrar, SelectSorceryPacket.TYPE, SelectSorceryPacket.STREAM_CODEC,
				(payload, context) -> SelectSorceryPacket.handle(payload, context));
		// The server-side method of LockOnPacket is handleServer, which fits its serverbound-only
		// registration here.
		serverbound(registrar, LockOnPacket.TYPE, LockOnPacket.STREAM_CODEC,
				(payload, context) -> LockOnPacket.handleServer(payload, context));

		// The event is asked for a new registrar, and versioned gives a registrar carrying "1.0",
		// so the unversioned one above keeps its own setting. In this group the admin, gamerule
		// and settings payloads go to the server. Style data, signature cooldowns and
		// ClashQTEPacket go to clients, and ClashQTEInputPacket goes back to the server.
		PayloadRegistrar v1Registrar = event.registrar("kagurabachi_craft").versioned("1.0");
		serverbound(v1Registrar, AdminActionPacket.TYPE, AdminActionPacket.STREAM_CODEC,
				(payload, context) -> AdminActionPacket.handleData(payload, context));
		serverbound(v1Registrar, SetGamerulePacket.TYPE, SetGamerulePacket.STREAM_CODEC,
				(payload, context) -> SetGamerulePacket.handleData(payload, context));
		serverbound(v1Registrar, UpdateSettingsPacket.TYPE, UpdateSettingsPacket.STREAM_CODEC,
				(payload, context) -> UpdateSettingsPacket.handleData(payload, context));
		clientbound(v1Registrar, UpdateStyleDataPacket.TYPE, UpdateStyleDataPacket.STREAM_CODEC,
				(payload, context) -> UpdateStyleDataPacket.handleData(payload, context));
		clientbound(v1Registrar, UpdateSignatureCooldownsPacket.TYPE, UpdateSignatureCooldownsPacket.STREAM_CODEC,
				(payload, context) -> UpdateSignatureCooldownsPacket.handleData(payload, context));
		clientbound(v1Registrar, ClashQTEPacket.TYPE, ClashQTEPacket.STREAM_CODEC,
				(payload, context) -> ClashQTEPacket.handleData(payload, context));
		serverbound(v1Registrar, ClashQTEInputPacket.TYPE, ClashQTEInputPacket.STREAM_CODEC,
				(payload, context) -> ClashQTEInputPacket.handleData(payload, context));

		// "1" and "1.0" are different strings, so this registrar is separate from v1Registrar even
		// though the two names look alike. It registers two serverbound payloads first, then five
		// clientbound ones.
		PayloadRegistrar legacyV1Registrar = event.registrar("kagurabachi_craft").versioned("1");
		serverbound(legacyV1Registrar, SorceryActivationPacket.TYPE, SorceryActivationPacket.STREAM_CODEC,
				(payload, context) -> SorceryActivationPacket.handle(payload, context));
		serverbound(legacyV1Registrar, UpdateChargeTargetPacket.TYPE, UpdateChargeTargetPacket.STREAM_CODEC,
				(payload, context) -> UpdateChargeTargetPacket.handle(payload, context));
		clientbound(legacyV1Registrar, UpdateGrabbedBlocksPacket.TYPE, UpdateGrabbedBlocksPacket.STREAM_CODEC,
				(payload, context) -> UpdateGrabbedBlocksPacket.handle(payload, context));
		clientbound(legacyV1Registrar, UpdateSphereTargetsPacket.TYPE, UpdateSphereTargetsPacket.STREAM_CODEC,
				(payload, context) -> UpdateSphereTargetsPacket.handleData(payload, context));
		clientbound(legacyV1Registrar, UpdateRavensNestTargetsPacket.TYPE, UpdateRavensNestTargetsPacket.STREAM_CODEC,
				(payload, context) -> UpdateRavensNestTargetsPacket.handleData(payload, context));
		clientbound(legacyV1Registrar, ClearRavensNestHighlightPacket.TYPE,
				ClearRavensNestHighlightPacket.STREAM_CODEC,
				(payload, context) -> ClearRavensNestHighlightPacket.handleData(payload, context));
		clientbound(legacyV1Registrar, RealityDistortionPacket.TYPE, RealityDistortionPacket.STREAM_CODEC,
				(payload, context) -> RealityDistortionPacket.handle(payload, context));

		// Only DisplayDamagePacket is registered under version "1.1".
		PayloadRegistrar damageRegistrar = event.registrar("kagurabachi_craft").versioned("1.1");
		clientbound(damageRegistrar, DisplayDamagePacket.TYPE, DisplayDamagePacket.STREAM_CODEC,
				(payload, context) -> DisplayDamagePacket.handleData(payload, context));
	}

	/**
	 * Registers most of the payloads on the registrar it receives from registerPayloads, grouped
	 * by direction. The first two groups are serverbound and the last is clientbound. Whatever
	 * version the passed registrar carries applies to every type here, so it must be the
	 * unversioned one to keep these types unversioned.
	 */
	private static void registerCentralPayloads(PayloadRegistrar registrar) {
		// Serverbound input/actions.
		serverbound(registrar, AuraFarmingMessage.TYPE, AuraFarmingMessage.STREAM_CODEC,
				(payload, context) -> AuraFarmingMessage.handleData(payload, context));
		// Like its neighbours, this type registers in only one direction, so its handler never
		// runs on the client.
		serverbound(registrar, CombatModeMessage.TYPE, CombatModeMessage.STREAM_CODEC,
				(payload, context) -> CombatModeMessage.handleData(payload, context));
		serverbound(registrar, DanceMessage.TYPE, DanceMessage.STREAM_CODEC,
				(payload, context) -> DanceMessage.handleData(payload, context));
		serverbound(registrar, DebugKeyMessage.TYPE, DebugKeyMessage.STREAM_CODEC,
				(payload, context) -> DebugKeyMessage.handleData(payload, context));
		serverbound(registrar, ExtraJumpMessage.TYPE, ExtraJumpMessage.STREAM_CODEC,
				(payload, context) -> ExtraJumpMessage.handleData(payload, context));
		serverbound(registrar, KagurabachiCameraMessage.TYPE, KagurabachiCameraMessage.STREAM_CODEC,
				(payload, context) -> KagurabachiCameraMessage.handleData(payload, context));
		serverbound(registrar, OpenPlayerStatsMenuMessage.TYPE, OpenPlayerStatsMenuMessage.STREAM_CODEC,
				(payload, context) -> OpenPlayerStatsMenuMessage.handleData(payload, context));
		serverbound(registrar, OpenSettingsMessage.TYPE, OpenSettingsMessage.STREAM_CODEC,
				(payload, context) -> OpenSettingsMessage.handleData(payload, context));
		serverbound(registrar, SorceryModeMessage.TYPE, SorceryModeMessage.STREAM_CODEC,
				(payload, context) -> SorceryModeMessage.handleData(payload, context));
		serverbound(registrar, ToggleKatanaDrawMessage.TYPE, ToggleKatanaDrawMessage.STREAM_CODEC,
				(payload, context) -> ToggleKatanaDrawMessage.handleData(payload, context));
		serverbound(registrar, UseStyleMessage.TYPE, UseStyleMessage.STREAM_CODEC,
				(payload, context) -> UseStyleMessage.handleData(payload, context));
		serverbound(registrar, OpenRadialMenuRequestPacket.TYPE, OpenRadialMenuRequestPacket.STREAM_CODEC,
				(payload, context) -> OpenRadialMenuRequestPacket.handle(payload, context));
		serverbound(registrar, RadialMenuSelectionPacket.TYPE, RadialMenuSelectionPacket.STREAM_CODEC,
				(payload, context) -> RadialMenuSelectionPacket.handle(payload, context));
		serverbound(registrar, RequestContractBoardActionPacket.TYPE, RequestContractBoardActionPacket.STREAM_CODEC,
				(payload, context) -> RequestContractBoardActionPacket.handle(payload, context));
		serverbound(registrar, RequestTechniquePreviewPacket.TYPE, RequestTechniquePreviewPacket.STREAM_CODEC,
				(payload, context) -> RequestTechniquePreviewPacket.handle(payload, context));
		serverbound(registrar, RequestToggleAwakeningPacket.TYPE, RequestToggleAwakeningPacket.STREAM_CODEC,
				(payload, context) -> RequestToggleAwakeningPacket.handle(payload, context));
		serverbound(registrar, SelectOriginPacket.TYPE, SelectOriginPacket.STREAM_CODEC,
				(payload, context) -> SelectOriginPacket.handle(payload, context));
		serverbound(registrar, SignatureTechniqueSelectionPacket.TYPE, SignatureTechniqueSelectionPacket.STREAM_CODEC,
				(payload, context) -> SignatureTechniqueSelectionPacket.handle(payload, context));
		serverbound(registrar, SocialProgressionActionPacket.TYPE, SocialProgressionActionPacket.STREAM_CODEC,
				(payload, context) -> SocialProgressionActionPacket.handle(payload, context));

		// Player combat input.
		serverbound(registrar, PlayerInputHandler.CombatPrimaryPressMessage.TYPE,
				PlayerInputHandler.CombatPrimaryPressMessage.STREAM_CODEC,
				(payload, context) -> PlayerInputHandler.CombatPrimaryPressMessage.handleData(payload, context));
		// Press and release of each combat action are separate payload types, so the server
		// receives them as two distinct messages. Each one has its own codec and handler.
		serverbound(registrar, PlayerInputHandler.CombatPrimaryReleaseMessage.TYPE,
				PlayerInputHandler.CombatPrimaryReleaseMessage.STREAM_CODEC,
				(payload, context) -> PlayerInputHandler.CombatPrimaryReleaseMessage.handleData(payload, context));
		serverbound(registrar, PlayerInputHandler.CombatDashPressMessage.TYPE,
				PlayerInputHandler.CombatDashPressMessage.STREAM_CODEC,
				(payload, context) -> PlayerInputHandler.CombatDashPressMessage.handleData(payload, context));
		serverbound(registrar, PlayerInputHandler.CombatDashReleaseMessage.TYPE,
				PlayerInputHandler.CombatDashReleaseMessage.STREAM_CODEC,
				(payload, context) -> PlayerInputHandler.CombatDashReleaseMessage.handleData(payload, context));
		// Dodge has a single message type here, with no release counterpart.
		serverbound(registrar, PlayerInputHandler.DodgeMessage.TYPE, PlayerInputHandler.DodgeMessage.STREAM_CODEC,
				(payload, context) -> PlayerInputHandler.DodgeMessage.handleData(payload, context));

		// Clientbound sync and presentation.
		clientbound(registrar, KagurabachiCraftModVariables.PlayerVariablesSyncMessage.TYPE,
				KagurabachiCraftModVariables.PlayerVariablesSyncMessage.STREAM_CODEC,
				(payload, context) -> KagurabachiCraftModVariables.PlayerVariablesSyncMessage.handleData(payload,
						context));
		// The handler here is handleMenuState rather than handleData. Because each lambda names
		// its method explicitly, a payload's static handler can have any name as long as it
		// accepts (payload, context).
		clientbound(registrar, MenuStateUpdateMessage.TYPE, MenuStateUpdateMessage.STREAM_CODEC,
				(payload, context) -> MenuStateUpdateMessage.handleMenuState(payload, context));
		clientbound(registrar, PlayEffectPacket.TYPE, PlayEffectPacket.STREAM_CODEC,
				(payload, context) -> PlayEffectPacket.handleData(payload, context));
		clientbound(registrar, PlayShaderPacket.TYPE, PlayShaderPacket.STREAM_CODEC,
				(payload, context) -> PlayShaderPacket.handleData(payload, context));
		clientbound(registrar, UpdateCombatConditionPacket.TYPE, UpdateCombatConditionPacket.STREAM_CODEC,
				(payload, context) -> UpdateCombatConditionPacket.handleData(payload, context));
		clientbound(registrar, UpdatePowerStatePacket.TYPE, UpdatePowerStatePacket.STREAM_CODEC,
				(payload, context) -> UpdatePowerStatePacket.handleData(payload, context));
		clientbound(registrar, UpdateSorceryHudPacket.TYPE, UpdateSorceryHudPacket.STREAM_CODEC,
				(payload, context) -> UpdateSorceryHudPacket.handleData(payload, context));
		clientbound(registrar, UpdateStabilityPacket.TYPE, UpdateStabilityPacket.STREAM_CODEC,
				(payload, context) -> UpdateStabilityPacket.handleData(payload, context));
		// A nested payload type registers the same way as a top-level one; the enclosing class
		// only qualifies its name.
		clientbound(registrar, PlayerInputHandler.UpdateHudDataPacket.TYPE,
				PlayerInputHandler.UpdateHudDataPacket.STREAM_CODEC,
				(payload, context) -> PlayerInputHandler.UpdateHudDataPacket.handleData(payload, context));
		clientbound(registrar, TriggerAfterImagePacket.TYPE, TriggerAfterImagePacket.STREAM_CODEC,
				(payload, context) -> TriggerAfterImagePacket.handleData(payload, context));
		clientbound(registrar, StopAfterImagePacket.TYPE, StopAfterImagePacket.STREAM_CODEC,
				(payload, context) -> StopAfterImagePacket.handleData(payload, context));
		// Animation messages are clientbound only, so the server sends them and clients apply them
		// through the nested class's handleData.
		clientbound(registrar, SetupAnimationsHandler.KagurabachiCraftModAnimationMessage.TYPE,
				SetupAnimationsHandler.KagurabachiCraftModAnimationMessage.STREAM_CODEC,
				(payload, context) -> SetupAnimationsHandler.KagurabachiCraftModAnimationMessage.handleData(payload,
						context));
		clientbound(registrar, ClientboundCameraControlPacket.TYPE, ClientboundCameraControlPacket.STREAM_CODEC,
				(payload, context) -> ClientboundCameraControlPacket.handleData(payload, context));
		clientbound(registrar, ClientboundToggleOverShoulderCameraPacket.TYPE,
				ClientboundToggleOverShoulderCameraPacket.STREAM_CODEC,
				(payload, context) -> ClientboundToggleOverShoulderCameraPacket.handleData(payload, context));
		// The three screen-opening payloads are clientbound, so the server decides when a client
		// shows these screens. Their handlers are named handle.
		clientbound(registrar, OpenClanLineageSelectionScreenPacket.TYPE,
				OpenClanLineageSelectionScreenPacket.STREAM_CODEC,
				(payload, context) -> OpenClanLineageSelectionScreenPacket.handle(payload, context));
		clientbound(registrar, OpenContractBoardScreenPacket.TYPE, OpenContractBoardScreenPacket.STREAM_CODEC,
				(payload, context) -> OpenContractBoardScreenPacket.handle(payload, context));
		clientbound(registrar, OpenOriginSelectionScreenPacket.TYPE, OpenOriginSelectionScreenPacket.STREAM_CODEC,
				(payload, context) -> OpenOriginSelectionScreenPacket.handle(payload, context));
		clientbound(registrar, RadialMenuDataPacket.TYPE, RadialMenuDataPacket.STREAM_CODEC,
				(payload, context) -> RadialMenuDataPacket.handle(payload, context));
		clientbound(registrar, TechniquePreviewDataPacket.TYPE, TechniquePreviewDataPacket.STREAM_CODEC,
				(payload, context) -> TechniquePreviewDataPacket.handle(payload, context));
		// Registered as its own type next to UpdateSorceryHudPacket, so the two are sent and
		// decoded independently, each through its own codec.
		clientbound(registrar, DeltaSorceryHudPacket.TYPE, DeltaSorceryHudPacket.STREAM_CODEC,
				(payload, context) -> DeltaSorceryHudPacket.handleData(payload, context));
		clientbound(registrar, UpdateSorceryTypePacket.TYPE, UpdateSorceryTypePacket.STREAM_CODEC,
				(payload, context) -> UpdateSorceryTypePacket.handleData(payload, context));
		// From here to the end, the payloads come from the per-sorcery packages imported above.
		// All of them are clientbound on the unversioned registrar.
		clientbound(registrar, UpdateAdaptationStatePacket.TYPE, UpdateAdaptationStatePacket.STREAM_CODEC,
				(payload, context) -> UpdateAdaptationStatePacket.handleData(payload, context));
		clientbound(registrar, UpdateEntenCopiedAbilityStatePacket.TYPE, UpdateEntenCopiedAbilityStatePacket.STREAM_CODEC,
				(payload, context) -> UpdateEntenCopiedAbilityStatePacket.handleData(payload, context));
		clientbound(registrar, UpdateJikaiAwakeningVisualPacket.TYPE, UpdateJikaiAwakeningVisualPacket.STREAM_CODEC,
				(payload, context) -> UpdateJikaiAwakeningVisualPacket.handleData(payload, context));
		clientbound(registrar, KumeyuriIllusionPacket.TYPE, KumeyuriIllusionPacket.STREAM_CODEC,
				(payload, context) -> KumeyuriIllusionPacket.handle(payload, context));
		clientbound(registrar, UpdateKurotsuchiVisualPacket.TYPE, UpdateKurotsuchiVisualPacket.STREAM_CODEC,
				(payload, context) -> UpdateKurotsuchiVisualPacket.handleData(payload, context));
		clientbound(registrar, MagatsumiDragonflySyncPacket.TYPE, MagatsumiDragonflySyncPacket.STREAM_CODEC,
				(payload, context) -> MagatsumiDragonflySyncPacket.handleData(payload, context));
		clientbound(registrar, StorehouseDataSyncPacket.TYPE, StorehouseDataSyncPacket.STREAM_CODEC,
				(payload, context) -> StorehouseDataSyncPacket.handleData(payload, context));
		// This is the last registration; any payload type added here also becomes unversioned,
		// like the rest of this method.
		clientbound(registrar, UpdateSumikaVisualPacket.TYPE, UpdateSumikaVisualPacket.STREAM_CODEC,
				(payload, context) -> UpdateSumikaVisualPacket.handleData(payload, context));
	}

	/**
	 * The cast can only be written as unchecked, because Java cannot turn a wildcard bound into a
	 * concrete type argument. Type arguments are erased, so the same codec object is returned and
	 * nothing is checked at runtime. The warning suppression is limited to this one method, which
	 * keeps the three registration helpers free of unchecked casts.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends CustomPacketPayload> StreamCodec<FriendlyByteBuf, T> castCodec(
			StreamCodec<? extends FriendlyByteBuf, T> codec) {
		return (StreamCodec<FriendlyByteBuf, T>) codec;
	}
}
