/*
 * Turns mouse presses in combat mode into server-side light, heavy and dash attacks, and feeds a
 * combat HUD. On the client, each player tick compares the attack and use keys with the previous
 * tick and sends empty press or release payloads. The server arms an input on press, promotes a
 * primary hold to a heavy attack once it reaches five ticks, and on release picks light or heavy
 * by hold length; every action can be delayed through an input-lag queue and is buffered while its
 * cooldown runs. Every fifth game tick in combat the server gathers cooldowns, charges and
 * reaction, interaction and flow state from persistent NBT into one HUD packet, and it sends a
 * single zeroed packet when combat ends. Vanilla block and entity interactions are cancelled in
 * combat mode, and a client tick hook forces the jump key up while jumping is blocked.
 */
package net.mcreator.kagurabachicraft.handlers.input;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.mcreator.kagurabachicraft.combat.attacks.ExecuteLightAttackProcedure;
import net.mcreator.kagurabachicraft.combat.attacks.HeavyAttackHandler;
import net.mcreator.kagurabachicraft.combat.flow.CombatFlowRuntime;
import net.mcreator.kagurabachicraft.combat.flow.CombatInputBufferRuntime;
import net.mcreator.kagurabachicraft.combat.scene.CombatSceneRuntime;
import net.mcreator.kagurabachicraft.combat.state.CombatStateProcedures;
import net.mcreator.kagurabachicraft.core.KagurabachiCraftMod;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.mcreator.kagurabachicraft.movement.dodge.ExecuteDodgeProcedure;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.SorceryRegistry;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Kumeyuri.KumeyuriIntoxicationRuntime;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.mcreator.kagurabachicraft.util.player.PlayerAction;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber
public class PlayerInputHandler {
	/**
	 * Hold length in game ticks that separates a tap from a hold. Press at tick 100 and release at
	 * 104 gives 4, a light attack; release at 105 gives 5, a heavy attack. The tick promotion uses
	 * the same threshold.
	 */
	private static final int LIGHT_ATTACK_TAP_MAX_TICKS = 5;
	/**
	 * Client-only edge-detection state: whether each key was down on the previous local tick,
	 * which is also what the server was last told. These fields are static and shared, so
	 * handleClientTick only ever updates them for the local player.
	 */
	private static boolean wasLmbDown = false;
	private static boolean wasRmbDown = false;
	/**
	 * Set while sorcery mode sees a key held. A click carried out of sorcery mode then does not
	 * count as a new combat press. The flag clears only once that key is seen released.
	 */
	private static boolean ignoreLmbUntilReleaseAfterSorcery = false;
	private static boolean ignoreRmbUntilReleaseAfterSorcery = false;

	/**
	 * Runs the action at once on the client side or when the lag for this action category is zero
	 * or less. Otherwise it queues the action on the server work queue to run lagTicks ticks
	 * later. Because the action may run later, callers recheck stun and action flags inside the
	 * Runnable, not before scheduling it.
	 */
	private static void dispatchCombatInputWithLag(Player player, KumeyuriIntoxicationRuntime.InputAction action,
			Runnable immediateAction) {
		if (!(player instanceof ServerPlayer serverPlayer)) {
			immediateAction.run();
			return;
		}
		int lagTicks = KumeyuriIntoxicationRuntime.getInputLagTicks(serverPlayer, action);
		if (lagTicks <= 0) {
			immediateAction.run();
			return;
		}
		KagurabachiCraftMod.queueServerWork(lagTicks, immediateAction);
	}

	/**
	 * A stun needs slowness together with at least one of weakness, mining fatigue or blindness.
	 * Slowness alone does not count.
	 */
	private static boolean isStunned(Player player) {
		if (player == null)
			return false;
		if (!player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN))
			return false;
		return player.hasEffect(MobEffects.WEAKNESS) || player.hasEffect(MobEffects.DIG_SLOWDOWN)
				|| player.hasEffect(MobEffects.BLINDNESS);
	}

	/**
	 * Called from the client pre-tick hook with the local player. Checks run in order: a denied
	 * JUMP action flag, the coin or web NBT flags, a cloud stun end tick still ahead of the game
	 * time, a jump effect amplifier of 128 or more, weakness and slowness both at amplifier 255 or
	 * more, and finally any frozen ticks while slowed. The first match blocks the jump.
	 */
	private static boolean isJumpBlocked(Player player) {
		if (player == null)
			return false;
		if (!PlayerActionFlags.isAllowed(player, PlayerAction.JUMP))
			return true;
		CompoundTag nbt = player.getPersistentData();
		long now = player.level().getGameTime();
		if (nbt.getBoolean(SorceryNbtKeys.COIN_STUNNED) || nbt.getBoolean(SorceryNbtKeys.MAGATSUMI_WEBBED))
			return true;
		if (nbt.getLong(SorceryNbtKeys.CLOUD_GOUGER_STUNNED_UNTIL_TICK) > now)
			return true;
		var jumpBlockEffect = player.getEffect(MobEffects.JUMP);
		if (jumpBlockEffect != null && jumpBlockEffect.getAmplifier() >= 128)
			return true;
		var weaknessEffect = player.getEffect(MobEffects.WEAKNESS);
		var slownessEffect = player.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
		if (weaknessEffect != null && slownessEffect != null
				&& weaknessEffect.getAmplifier() >= 255 && slownessEffect.getAmplifier() >= 255)
			return true;
		return player.getTicksFrozen() > 0 && slownessEffect != null;
	}

	/**
	 * HUD movement code. A wall run or wall slide gives 2 and wins even on the ground; otherwise 0
	 * means on the ground and 1 means airborne.
	 */
	private static int resolveMovementState(Player player, CompoundTag nbt) {
		if (nbt.getBoolean("kbc_movement_is_wall_running") || nbt.getBoolean("kbc_movement_is_wall_sliding"))
			return 2;
		return player.onGround() ? 0 : 1;
	}

	/**
	 * Remaining ticks of a 4-tick grounded window before air options rearm. It is 0 while airborne
	 * or once rearmed, and 4 when the grounded-since tick is negative. For example, grounded since
	 * 100 at now 102 gives 2, and at now 106 gives max(0, -2) = 0. A missing key reads as 0, so
	 * elapsed is the whole game time and the result is 0.
	 */
	private static int resolveAirRearmTicks(Player player, CompoundTag nbt, long now) {
		if (!player.onGround() || nbt.getBoolean("kbc_movement_air_ground_rearmed"))
			return 0;
		long groundedSince = nbt.getLong("kbc_movement_air_grounded_since_tick");
		if (groundedSince < 0L)
			return 4;
		long elapsed = Math.max(0L, now - groundedSince);
		return (int) Math.max(0L, 4L - elapsed);
	}

	/**
	 * The reaction state is reported only while the runtime end tick is not yet in the past; a
	 * tick equal to now still counts. CompoundTag.getString yields an empty string for a missing
	 * key, which the blank check maps to NONE.
	 */
	private static String resolveReactionState(CompoundTag nbt, long now) {
		long runtimeUntil = nbt.getLong("kbc_combat_reaction_runtime_until_tick");
		if (runtimeUntil < now)
			return "NONE";
		String state = nbt.getString("kbc_combat_reaction_state");
		return state == null || state.isBlank() ? "NONE" : state;
	}

	/**
	 * Ticks left in the reaction window, clamped at 0. For example, an end tick of 210 at now 200
	 * gives 10.
	 */
	private static int resolveReactionLockTicks(CompoundTag nbt, long now) {
		long runtimeUntil = nbt.getLong("kbc_combat_reaction_runtime_until_tick");
		return (int) Math.max(0L, runtimeUntil - now);
	}

	/**
	 * Unlike the live state, the last outcome is not gated by the window, so it stays visible
	 * after the reaction ends.
	 */
	private static String resolveReactionLastOutcome(CompoundTag nbt) {
		String last = nbt.getString("kbc_combat_reaction_last_outcome");
		return last == null || last.isBlank() ? "NONE" : last;
	}

	/**
	 * The four interaction resolvers share one end-tick key. Once that tick has passed, the state,
	 * scene, cluster size and fallback flag read as NONE, NONE, 0 and false together.
	 */
	private static String resolveInteractionState(CompoundTag nbt, long now) {
		long runtimeUntil = nbt.getLong("kbc_combat_interaction_runtime_until_tick");
		if (runtimeUntil < now)
			return "NONE";
		String state = nbt.getString("kbc_combat_interaction_state");
		return state == null || state.isBlank() ? "NONE" : state;
	}

	private static String resolveInteractionScene(CompoundTag nbt, long now) {
		long runtimeUntil = nbt.getLong("kbc_combat_interaction_runtime_until_tick");
		if (runtimeUntil < now)
			return "NONE";
		String scene = nbt.getString("kbc_combat_interaction_scene");
		return scene == null || scene.isBlank() ? "NONE" : scene;
	}

	private static int resolveInteractionClusterSize(CompoundTag nbt, long now) {
		long runtimeUntil = nbt.getLong("kbc_combat_interaction_runtime_until_tick");
		return runtimeUntil < now ? 0 : nbt.getInt("kbc_combat_interaction_cluster_size");
	}

	private static boolean resolveInteractionFallbackInferenceUsed(CompoundTag nbt, long now) {
		long runtimeUntil = nbt.getLong("kbc_combat_interaction_runtime_until_tick");
		return runtimeUntil < now ? false : nbt.getBoolean("kbc_combat_interaction_fallback_inference_used");
	}

	/**
	 * Blank and null values become NONE because the HUD codec writes this field with writeUtf,
	 * which cannot take a null.
	 */
	private static String resolveFlowState(Player player, long now) {
		String state = CombatFlowRuntime.resolveFlowDebugState(player, now);
		return state == null || state.isBlank() ? "NONE" : state;
	}

	private static String resolveSceneContext(Player player, long now) {
		String state = CombatSceneRuntime.getSceneContext(player, now);
		return state == null || state.isBlank() ? "NONE" : state;
	}

	/**
	 * HUD clash code: 2 while the clash flag is set, 1 while a SYSTEM_CLASH reaction still has
	 * lock ticks, else 0. The reactionState passed in is already NONE after its window expires, so
	 * an expired clash reaction gives 0.
	 */
	private static int resolveClashState(CompoundTag nbt, String reactionState, int reactionLockTicks) {
		if (nbt.getBoolean("kbc_clash_in_clash"))
			return 2;
		if ("SYSTEM_CLASH".equals(reactionState) && reactionLockTicks > 0)
			return 1;
		return 0;
	}

	/**
	 * Runs on every server tick before the HUD snapshot. It drops all radial-menu keys and
	 * switches off the charging flag. The charge start tick is removed only when the flag was set.
	 */
	private static void tickHeavyHoldEffects(Player player, CompoundTag nbt, long now) {
		nbt.remove("kbc_combat_heavy_attack_radial_menu_open");
		nbt.remove("kbc_combat_heavy_attack_radial_menu_selection");
		nbt.remove("kbc_combat_heavy_attack_selection_made");
		nbt.remove("kbc_combat_heavy_attack_radial_armed");
		nbt.remove("kbc_combat_heavy_attack_initial_pitch");
		if (!nbt.getBoolean("kbc_combat_is_charging_heavy_attack"))
			return;
		nbt.putBoolean("kbc_combat_is_charging_heavy_attack", false);
		nbt.remove("kbc_combat_heavy_attack_charge_start_tick");
	}

	/**
	 * Server-side hold cues, shown only in combat outside sorcery mode. A primary hold of five or
	 * more ticks with heavy off cooldown shows 6 crit particles at 60% of body height. A dash hold
	 * of one or more ticks with the dash attack off cooldown shows 5 end-rod particles at 45%. The
	 * even-tick test halves the emission rate.
	 */
	private static void tickCombatHoldParticles(Player player, CompoundTag nbt, long now) {
		if (!(player instanceof ServerPlayer) || !(player.level() instanceof ServerLevel level))
			return;
		if (!nbt.getBoolean("kbc_combat_mode") || nbt.getBoolean("kbc_sorcery_mode"))
			return;
		long heavyPressTick = nbt.getLong("kbc_combat_primary_input_press_tick");
		boolean heavyOffCooldown = now >= nbt.getLong("kbc_combat_heavy_attack_cooldown_until");
		boolean heavyReadyHold = nbt.getBoolean("kbc_combat_primary_input_armed") && heavyPressTick > 0L
				&& now - heavyPressTick >= 5L;
		if (heavyReadyHold && heavyOffCooldown && ((now & 1L) == 0L)) {
			level.sendParticles(ParticleTypes.CRIT, player.getX(), player.getY() + player.getBbHeight() * 0.60D,
					player.getZ(), 6, 0.32D, 0.25D, 0.32D, 0.03D);
		}
		long dashPressTick = nbt.getLong("kbc_combat_dash_input_press_tick");
		boolean dashOffCooldown = now >= nbt.getLong("kbc_combat_dash_attack_cooldown_until");
		boolean dashHold = nbt.getBoolean("kbc_combat_dash_input_armed") && dashPressTick > 0L
				&& now - dashPressTick >= 1L;
		if (dashHold && dashOffCooldown && ((now & 1L) == 0L)) {
			level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + player.getBbHeight() * 0.45D,
					player.getZ(), 5, 0.28D, 0.20D, 0.28D, 0.028D);
		}
	}

	/**
	 * Fires for each player on both sides after its tick. The client side goes only to key edge
	 * detection; everything after that is server work on persistent NBT.
	 */
	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		Player player = event.getEntity();
		if (player == null)
			return;

		if (player.level().isClientSide()) {
			handleClientTick(player);
			return;
		}
		CompoundTag nbt = player.getPersistentData();
		long currentTime = player.level().getGameTime();
		PlayerAnimationUtils.processPendingCancel(player);
		// Set at the end of every combat tick. It lets the exit branch detect the single tick
		// where combat ends, so cleanup and the zeroed HUD packet happen once.
		boolean wasInCombat = nbt.getBoolean("kbc_combat_was_in_combat_hud");
		boolean isInCombat = nbt.getBoolean("kbc_combat_mode");
		tickHeavyHoldEffects(player, nbt, currentTime);
		tickCombatHoldParticles(player, nbt, currentTime);
		net.mcreator.kagurabachicraft.combat.attacks.StyleHeavyRuntimeManager.tick(player);
		if (isInCombat) {
			boolean isJumping;
			if (player.level().isClientSide()) {
				isJumping = net.minecraft.client.Minecraft.getInstance().options.keyJump.isDown();
			} else {
				isJumping = nbt.getBoolean("kbc_combat_is_jumping");
			}
			nbt.putBoolean("kbc_combat_is_jumping", isJumping);
		} else {
			// Outside combat, both armed inputs are cleared each tick. A press held while leaving
			// combat therefore finds nothing armed on release and cannot fire an attack later.
			nbt.remove("kbc_combat_is_jumping");
			clearPrimaryInputState(nbt);
			clearDashInputState(nbt);
		}
		if (isInCombat) {
			// Dodge charges tick even in sorcery mode. Blocking, hold promotion and replay of
			// buffered inputs run only outside it.
			CombatStateProcedures.handleDodgeCharges(player);
			if (!nbt.getBoolean("kbc_sorcery_mode")) {
				CombatStateProcedures.handleBlockingState(player);
				processPrimaryHoldPromotion(player, nbt, currentTime);
				CombatInputBufferRuntime.tick(player);
			}
			// The HUD snapshot is built every fifth game tick. Cooldowns and windows are sent as
			// absolute end ticks, not as remaining durations.
			if (player.level().getGameTime() % 5 == 0) {
				KagurabachiCraftModVariables.PlayerVariables vars = player
						.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
				long parryReady = nbt.getLong("kbc_combat_parry_attempt_cooldown_until");
				long lightReady = nbt.getLong("kbc_combat_light_attack_cooldown_until");
				long heavyReady = nbt.getLong("kbc_combat_heavy_attack_cooldown_until");
				long dashAttackReady = nbt.getLong("kbc_combat_dash_attack_cooldown_until");
				long parryWindowUntil = nbt.getLong("kbc_combat_parry_window_until");
				int currentDodges = nbt.getInt("kbc_combat_dodge_charges");
				// Integer division. Sorcery level 0 to 4 gives 1 dodge, 5 to 9 gives 2, and 12
				// gives 3.
				int maxDodges = 1 + (vars.sorceryLevel / 5);
				int thunderCharges = net.mcreator.kagurabachicraft.sorcery.sorceries.CloudGouger.CloudGougerThunderManager
						.getCharges(player);
				boolean showThunder = "CloudGouger".equals(vars.SorceryType);
				int comboStep = nbt.getInt("kbc_combat_combo_step");
				long lastAttackTime = nbt.getLong("kbc_combat_last_hand_attack_tick");
				// The default of 30 is replaced by the game rule on a server level. With a last
				// attack at tick 400 and the default timeout, the reset tick is 430.
				int comboTimeoutTicks = 30;
				if (player.level() instanceof ServerLevel serverLevel) {
					comboTimeoutTicks = serverLevel.getGameRules()
							.getInt(KagurabachiCraftModGameRules.KBC_COMBO_TIMEOUT_TICKS);
				}
				long comboResetTick = lastAttackTime + comboTimeoutTicks;
				int lastComboStep = nbt.getInt("kbc_combat_last_sent_combo_step");
				if (comboStep != lastComboStep) {
					nbt.putInt("kbc_combat_last_sent_combo_step", comboStep);
				}
				int parryChainCount = nbt.getInt("kbc_combat_parry_chain_count");
				boolean isBlocking = nbt.getBoolean("kbc_combat_is_blocking");
				// The blocking visual is synced only when it differs from the NBT flag, so the
				// sync goes out on change and not on every snapshot.
				if (vars.combatBlockingVisual != isBlocking) {
					vars.combatBlockingVisual = isBlocking;
					vars.syncPlayerVariables(player);
				}
				boolean isHeavyCharging = nbt.getBoolean("kbc_combat_is_charging_heavy_attack");
				long heavyActiveUntilTick = nbt.getLong("kbc_combat_heavy_attack_active_until_tick");
				int airOptions = nbt.getInt("kbc_movement_air_options");
				// A fixed maximum, the same value the zeroed exit packet sends.
				int airOptionsMax = 4;
				int movementState = resolveMovementState(player, nbt);
				int airRearmTicks = resolveAirRearmTicks(player, nbt, currentTime);
				String reactionState = resolveReactionState(nbt, currentTime);
				int reactionLockTicks = resolveReactionLockTicks(nbt, currentTime);
				int clashState = resolveClashState(nbt, reactionState, reactionLockTicks);
				String reactionLastOutcome = resolveReactionLastOutcome(nbt);
				String interactionState = resolveInteractionState(nbt, currentTime);
				String interactionScene = resolveInteractionScene(nbt, currentTime);
				int interactionClusterSize = resolveInteractionClusterSize(nbt, currentTime);
				boolean interactionFallbackInferenceUsed = resolveInteractionFallbackInferenceUsed(nbt, currentTime);
				float guardStress = net.mcreator.kagurabachicraft.combat.guard.GuardStressRuntime
						.getGuardStress(player);
				String flowState = resolveFlowState(player, currentTime);
				String sceneContext = resolveSceneContext(player, currentTime);
				String combatStyle = CombatStyleDetector.detectStyle(player).name();
				String selectedHeavyAttackId = HeavyAttackHandler.resolveLastSelectionOrDefault(player);
				float jikaiAwakeningProgress = 0F;
				boolean jikaiAwakeningActive = false;
				boolean jikaiMriScanActive = false;
				boolean jikaiSpecialActive = false;
				// Quote characters are stripped from the stored sorcery type before the registry
				// lookup and the Jikai comparison; a null type becomes empty. Awakening values
				// come from any registered sorcery, while the MRI and special flags are read only
				// for Jikai and otherwise stay false.
				String selectedSorceryForHud = vars.SorceryType == null ? "" : vars.SorceryType.replace("\"", "");
				var hudSorcery = SorceryRegistry.getAbstractSorcery(selectedSorceryForHud).orElse(null);
				if (hudSorcery != null) {
					jikaiAwakeningProgress = hudSorcery.getAwakeningProgress(player);
					jikaiAwakeningActive = hudSorcery.isAwakeningActive(player);
				}
				if ("Jikai".equals(selectedSorceryForHud)) {
					jikaiMriScanActive = net.mcreator.kagurabachicraft.sorcery.sorceries.Jikai.JikaiRuntime
							.isMriScanActive(player);
					jikaiSpecialActive = net.mcreator.kagurabachicraft.sorcery.sorceries.Jikai.JikaiRuntime
							.isSpecialActive(player);
				}
				boolean overlayVerbose = nbt.getBoolean("kbc_combat_overlay_verbose");
				// Argument order must match the record components exactly, since they are
				// positional and the codec reads them back in that same order.
				PacketDistributor.sendToPlayer((ServerPlayer) player,
						new UpdateHudDataPacket(true, currentDodges, maxDodges, parryReady, lightReady, heavyReady,
								dashAttackReady, parryWindowUntil, thunderCharges, showThunder, comboStep,
								comboResetTick, parryChainCount, isBlocking, isHeavyCharging, heavyActiveUntilTick,
								movementState, airOptions, airOptionsMax, airRearmTicks, clashState, reactionState,
								reactionLockTicks, reactionLastOutcome, interactionState, interactionScene,
								interactionClusterSize, interactionFallbackInferenceUsed, guardStress, flowState,
								sceneContext, combatStyle, selectedHeavyAttackId, jikaiAwakeningProgress,
								jikaiAwakeningActive, jikaiMriScanActive, jikaiSpecialActive, overlayVerbose));
			}
			nbt.putBoolean("kbc_combat_was_in_combat_hud", true);
		} else if (wasInCombat) {
			// On leaving combat, dodge charge state and its initialized marker are removed, so the
			// next entry starts fresh. Block input and the blocking flag are reset, and the
			// blocking visual is turned off and synced if it was on.
			nbt.remove("kbc_combat_dodge_charges_initialized");
			nbt.remove("kbc_combat_dodge_charges");
			nbt.remove("kbc_combat_dodge_next_regen_tick");
			nbt.putBoolean("kbc_combat_block_input_was_down", false);
			if (nbt.getBoolean("kbc_combat_is_blocking"))
				nbt.putBoolean("kbc_combat_is_blocking", false);
			KagurabachiCraftModVariables.PlayerVariables vars = player
					.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
			if (vars.combatBlockingVisual) {
				vars.combatBlockingVisual = false;
				vars.syncPlayerVariables(player);
			}
			nbt.remove("kbc_combat_was_in_combat_hud");
			// The exit packet zeroes the HUD. It sets isInCombat false, keeps airOptionsMax at 4,
			// reports style HAND, uses NONE for state strings and an empty heavy attack id.
			PacketDistributor.sendToPlayer((ServerPlayer) player,
					new UpdateHudDataPacket(false, 0, 0, 0, 0, 0, 0, 0, 0, false, 0, 0, 0, false, false, 0, 0, 0, 4, 0,
							0, "NONE", 0, "NONE", "NONE", "NONE", 0, false, 0F, "NONE", "NONE", "HAND", "", 0F, false,
							false, false, false));
		}
	}

	/**
	 * Reads only the raw combat flag. Unlike canAcceptCombatInput, it ignores sorcery mode and the
	 * combat style check.
	 */
	private static boolean isInCombatMode(net.minecraft.world.entity.Entity entity) {
		return entity.getPersistentData().getBoolean("kbc_combat_mode");
	}

	/**
	 * Client player ticks fire for every player in the client level, so only the local player
	 * drives the static key state. There are three regimes: outside combat, in sorcery mode, and
	 * active combat.
	 */
	private static void handleClientTick(Player player) {
		if (!player.equals(net.minecraft.client.Minecraft.getInstance().player))
			return;
		boolean isLmbDown = net.minecraft.client.Minecraft.getInstance().options.keyAttack.isDown();
		boolean isRmbDown = net.minecraft.client.Minecraft.getInstance().options.keyUse.isDown();
		boolean inCombatMode = player.getPersistentData().getBoolean("kbc_combat_mode");
		// Outside combat, any key still reported as held gets a release message. Ignore flags
		// clear once their key is up, so a fresh press on entering combat counts.
		if (!inCombatMode) {
			if (wasLmbDown) {
				handlePrimaryAttackInput(false);
				wasLmbDown = false;
			}
			if (wasRmbDown) {
				handleDashAttackInput(false);
				wasRmbDown = false;
			}
			if (!isLmbDown)
				ignoreLmbUntilReleaseAfterSorcery = false;
			if (!isRmbDown)
				ignoreRmbUntilReleaseAfterSorcery = false;
			return;
		}
		// In sorcery mode, held keys are marked ignored and any reported hold is released, so the
		// server never sees a press that started during sorcery.
		if (player.getPersistentData().getBoolean("kbc_sorcery_mode")) {
			if (isLmbDown)
				ignoreLmbUntilReleaseAfterSorcery = true;
			if (isRmbDown)
				ignoreRmbUntilReleaseAfterSorcery = true;
			if (wasLmbDown) {
				handlePrimaryAttackInput(false);
				wasLmbDown = false;
			}
			if (wasRmbDown) {
				handleDashAttackInput(false);
				wasRmbDown = false;
			}
			return;
		}
		// An ignored key is freed only after it is seen up. While it stays ignored, its was-down
		// flag remains false, so no press or release is sent for that hold.
		if (ignoreLmbUntilReleaseAfterSorcery && !isLmbDown) {
			ignoreLmbUntilReleaseAfterSorcery = false;
		}
		if (ignoreRmbUntilReleaseAfterSorcery && !isRmbDown) {
			ignoreRmbUntilReleaseAfterSorcery = false;
		}
		// A press goes out only on an up-to-down change and a release only on down-to-up, so each
		// physical click yields exactly one press and one release message.
		if (!ignoreLmbUntilReleaseAfterSorcery) {
			if (isLmbDown && !wasLmbDown) {
				handlePrimaryAttackInput(true);
				wasLmbDown = true;
			} else if (!isLmbDown && wasLmbDown) {
				handlePrimaryAttackInput(false);
				wasLmbDown = false;
			}
		}
		if (!ignoreRmbUntilReleaseAfterSorcery) {
			if (isRmbDown && !wasRmbDown) {
				handleDashAttackInput(true);
				wasRmbDown = true;
			} else if (!isRmbDown && wasRmbDown) {
				handleDashAttackInput(false);
				wasRmbDown = false;
			}
		}
	}

	/**
	 * The press plays local feedback before the server decides anything; the release only notifies
	 * the server.
	 */
	private static void handlePrimaryAttackInput(boolean press) {
		if (press) {
			playLocalCombatInputFeedback();
			PacketDistributor.sendToServer(new CombatPrimaryPressMessage());
		} else {
			PacketDistributor.sendToServer(new CombatPrimaryReleaseMessage());
		}
	}

	/**
	 * The use key follows the same press and release pattern as the attack key, but sends the dash
	 * messages.
	 */
	private static void handleDashAttackInput(boolean press) {
		if (press) {
			playLocalCombatInputFeedback();
			PacketDistributor.sendToServer(new CombatDashPressMessage());
		} else {
			PacketDistributor.sendToServer(new CombatDashReleaseMessage());
		}
	}

	/**
	 * Local-only cue: a main-hand swing, a quiet sweep sound at volume 0.18 and pitch 1.65, and a
	 * HUD feedback window lasting 4 ticks from the current client game time.
	 */
	private static void playLocalCombatInputFeedback() {
		Minecraft mc = Minecraft.getInstance();
		var player = mc.player;
		if (player == null || mc.level == null)
			return;
		player.swing(InteractionHand.MAIN_HAND);
		mc.level.playLocalSound(player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_ATTACK_SWEEP,
				net.minecraft.sounds.SoundSource.PLAYERS, 0.18F, 1.65F, false);
		net.mcreator.kagurabachicraft.client.ui.ClientHudState.inputFeedbackUntilTick = mc.level.getGameTime() + 4L;
	}

	@SubscribeEvent
	public static void onRightClickEmpty(PlayerInteractEvent.RightClickEmpty e) {
		if (!e.getLevel().isClientSide() || !isInCombatMode(e.getEntity())
				|| e.getEntity().getPersistentData().getBoolean("kbc_sorcery_mode"))
			return;
	}

	@SubscribeEvent
	public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock e) {
		if (!e.getLevel().isClientSide() || !isInCombatMode(e.getEntity())
				|| e.getEntity().getPersistentData().getBoolean("kbc_sorcery_mode"))
			return;
		// Right-clicking a block is cancelled only on the client side in combat outside sorcery
		// mode, so the use key drives the dash path instead of block use.
		e.setCanceled(true);
	}

	@SubscribeEvent
	public static void onRightClickEntity(PlayerInteractEvent.EntityInteract e) {
		if (!e.getLevel().isClientSide() || !isInCombatMode(e.getEntity())
				|| e.getEntity().getPersistentData().getBoolean("kbc_sorcery_mode"))
			return;
		e.setCanceled(true);
	}

	@SubscribeEvent
	public static void onLeftClickEmpty(PlayerInteractEvent.LeftClickEmpty e) {
		if (!e.getLevel().isClientSide() || !isInCombatMode(e.getEntity())
				|| e.getEntity().getPersistentData().getBoolean("kbc_sorcery_mode"))
			return;
	}

	@SubscribeEvent
	public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock e) {
		// Left-clicking a block is cancelled on both sides whenever the combat flag is set,
		// including in sorcery mode.
		if (isInCombatMode(e.getEntity()))
			e.setCanceled(true);
	}

	@SubscribeEvent
	public static void onAttackEntity(AttackEntityEvent e) {
		// Cancelled whenever the combat flag is set, so a left click on an entity applies no
		// vanilla attack in combat mode.
		if (isInCombatMode(e.getEntity()))
			e.setCanceled(true);
	}

	/**
	 * A shared gate for press, promotion and release. It requires combat mode, no sorcery mode and
	 * a passing style check; a null player is rejected.
	 */
	private static boolean canAcceptCombatInput(ServerPlayer serverPlayer) {
		if (serverPlayer == null)
			return false;
		CompoundTag nbt = serverPlayer.getPersistentData();
		if (!nbt.getBoolean("kbc_combat_mode"))
			return false;
		if (nbt.getBoolean("kbc_sorcery_mode"))
			return false;
		return CombatStyleDetector.canPerformCombat(serverPlayer);
	}

	/**
	 * Armed is written false explicitly; the press tick and promoted flag are removed and read
	 * back as 0 and false.
	 */
	private static void clearPrimaryInputState(CompoundTag nbt) {
		nbt.putBoolean("kbc_combat_primary_input_armed", false);
		nbt.remove("kbc_combat_primary_input_press_tick");
		nbt.remove("kbc_combat_primary_input_promoted_heavy");
	}

	private static void clearDashInputState(CompoundTag nbt) {
		nbt.putBoolean("kbc_combat_dash_input_armed", false);
		nbt.remove("kbc_combat_dash_input_press_tick");
	}

	/**
	 * Disarms the input and marks it promoted, so the following release only clears state and
	 * fires nothing. Removing the press tick also stops the hold particles.
	 */
	private static void markPrimaryHeavyPromoted(CompoundTag nbt) {
		nbt.putBoolean("kbc_combat_primary_input_armed", false);
		nbt.putBoolean("kbc_combat_primary_input_promoted_heavy", true);
		nbt.remove("kbc_combat_primary_input_press_tick");
	}

	/**
	 * Runs each server combat tick outside sorcery mode and fires at most one heavy attack per
	 * press. For example, a press at 200 is promoted at 205.
	 */
	private static void processPrimaryHoldPromotion(Player player, CompoundTag nbt, long now) {
		if (!(player instanceof ServerPlayer serverPlayer))
			return;
		if (!nbt.getBoolean("kbc_combat_primary_input_armed"))
			return;
		long pressTick = nbt.getLong("kbc_combat_primary_input_press_tick");
		// A press tick of 0 or less covers a missing key. Shorter holds wait for a later tick or
		// for release.
		if (pressTick <= 0L || now - pressTick < LIGHT_ATTACK_TAP_MAX_TICKS)
			return;
		// Marked before the gate check, so a rejected hold is not retried every tick and its
		// release cannot turn into a light attack.
		markPrimaryHeavyPromoted(nbt);
		if (!canAcceptCombatInput(serverPlayer))
			return;
		// Stun and the HEAVY_ATTACK flag are checked inside the action because a lagged action
		// runs on a later tick.
		dispatchCombatInputWithLag(serverPlayer, KumeyuriIntoxicationRuntime.InputAction.HEAVY_ATTACK, () -> {
			if (isStunned(serverPlayer))
				return;
			if (!PlayerActionFlags.isAllowed(serverPlayer, PlayerAction.HEAVY_ATTACK))
				return;
			executeOrBufferHeavy(serverPlayer);
		});
	}

	private static void executeOrBufferLight(ServerPlayer serverPlayer) {
		long now = serverPlayer.level().getGameTime();
		CompoundTag nbt = serverPlayer.getPersistentData();
		// Either the combo cooldown or the light cooldown still running turns the press into a
		// buffered request instead of dropping it. For example, at now 100 with a cooldown until
		// 105, the attack is buffered.
		if (now < nbt.getLong("kbc_combat_combo_cooldown_until")
				|| now < nbt.getLong("kbc_combat_light_attack_cooldown_until")) {
			CombatInputBufferRuntime.request(serverPlayer, CombatInputBufferRuntime.BufferedAction.LIGHT_ATTACK);
			return;
		}
		ExecuteLightAttackProcedure.execute(serverPlayer.level(), serverPlayer);
	}

	/**
	 * The same pattern as the light attack, but with only the heavy cooldown.
	 */
	private static void executeOrBufferHeavy(ServerPlayer serverPlayer) {
		long now = serverPlayer.level().getGameTime();
		if (now < serverPlayer.getPersistentData().getLong("kbc_combat_heavy_attack_cooldown_until")) {
			CombatInputBufferRuntime.request(serverPlayer, CombatInputBufferRuntime.BufferedAction.HEAVY_ATTACK);
			return;
		}
		HeavyAttackHandler.executeHeavyAttack(serverPlayer.level(), serverPlayer);
	}

	/**
	 * The same pattern, keyed on the dash attack cooldown.
	 */
	private static void executeOrBufferDashAttack(ServerPlayer serverPlayer) {
		long now = serverPlayer.level().getGameTime();
		if (now < serverPlayer.getPersistentData().getLong("kbc_combat_dash_attack_cooldown_until")) {
			CombatInputBufferRuntime.request(serverPlayer, CombatInputBufferRuntime.BufferedAction.DASH_ATTACK);
			return;
		}
		HeavyAttackHandler.executeDashAttack(serverPlayer.level(), serverPlayer);
	}

	/**
	 * Decides what a primary release does from the state its press left in NBT.
	 */
	private static void handlePrimaryRelease(ServerPlayer serverPlayer) {
		if (serverPlayer == null)
			return;
		CompoundTag nbt = serverPlayer.getPersistentData();
		// A promoted hold already fired its heavy attack, so the release only tidies up.
		if (nbt.getBoolean("kbc_combat_primary_input_promoted_heavy")) {
			clearPrimaryInputState(nbt);
			return;
		}
		// Not armed means the press was rejected or combat ended since, so there is nothing to
		// fire.
		if (!nbt.getBoolean("kbc_combat_primary_input_armed")) {
			clearPrimaryInputState(nbt);
			return;
		}
		long now = serverPlayer.level().getGameTime();
		// The press tick is read before clearPrimaryInputState removes it.
		long pressTick = nbt.getLong("kbc_combat_primary_input_press_tick");
		clearPrimaryInputState(nbt);
		if (!canAcceptCombatInput(serverPlayer))
			return;
		// Clamped at 0 if the press tick is ahead of now. If a hold reached five ticks without the
		// tick promotion firing, the release issues the heavy attack itself.
		int holdTicks = (int) Math.max(0L, now - pressTick);
		boolean isHeavyAttack = holdTicks >= LIGHT_ATTACK_TAP_MAX_TICKS;
		KumeyuriIntoxicationRuntime.InputAction lagAction = isHeavyAttack ? KumeyuriIntoxicationRuntime.InputAction.HEAVY_ATTACK : KumeyuriIntoxicationRuntime.InputAction.LIGHT_ATTACK;
		dispatchCombatInputWithLag(serverPlayer, lagAction, () -> {
			if (isStunned(serverPlayer))
				return;
			if (isHeavyAttack) {
				if (!PlayerActionFlags.isAllowed(serverPlayer, PlayerAction.HEAVY_ATTACK))
					return;
				executeOrBufferHeavy(serverPlayer);
			} else {
				if (!PlayerActionFlags.isAllowed(serverPlayer, PlayerAction.LIGHT_ATTACK))
					return;
				executeOrBufferLight(serverPlayer);
			}
		});
	}

	/**
	 * A dash attack fires on release whatever the hold length. It uses the DODGE lag category but
	 * checks the DASH action flag.
	 */
	private static void handleDashRelease(ServerPlayer serverPlayer) {
		if (serverPlayer == null)
			return;
		CompoundTag nbt = serverPlayer.getPersistentData();
		if (!nbt.getBoolean("kbc_combat_dash_input_armed")) {
			clearDashInputState(nbt);
			return;
		}
		// Cleared before the gate check, so a rejected release still leaves no armed state behind.
		clearDashInputState(nbt);
		if (!canAcceptCombatInput(serverPlayer))
			return;
		dispatchCombatInputWithLag(serverPlayer, KumeyuriIntoxicationRuntime.InputAction.DODGE, () -> {
			if (isStunned(serverPlayer))
				return;
			if (!PlayerActionFlags.isAllowed(serverPlayer, PlayerAction.DASH))
				return;
			executeOrBufferDashAttack(serverPlayer);
		});
	}

	/**
	 * Runs at the start of each client tick with no screen open. It clears the jump key's pressed
	 * state while isJumpBlocked holds, so the jump input reads as released for that tick.
	 */
	@EventBusSubscriber(Dist.CLIENT)
	public static class ClientJumpBlockHandler {
		@SubscribeEvent
		public static void onClientTickPre(net.neoforged.neoforge.client.event.ClientTickEvent.Pre event) {
			net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
			net.minecraft.world.entity.player.Player player = mc.player;
			if (player == null || mc.screen != null)
				return;
			if (isJumpBlocked(player)) {
				mc.options.keyJump.setDown(false);
			}
		}
	}

	/**
	 * A snapshot of combat HUD values, sent server to client. Component order, encoder order and
	 * decoder order must all stay identical, since decoding is purely positional.
	 */
	public record UpdateHudDataPacket(boolean isInCombat, int currentDodges, int maxDodges, long parryReadyTick,
			long lightReadyTick, long heavyReadyTick, long dashAttackReadyTick, long parryWindowUntilTick,
			int thunderCharges, boolean showThunder, int comboStep, long comboResetTick, int parryChainCount,
			boolean isBlocking, boolean isHeavyCharging, long heavyActiveUntilTick, int movementState, int airOptions,
			int airOptionsMax, int airRearmTicks, int clashState, String reactionState, int reactionLockTicks,
			String reactionLastOutcome, String interactionState, String interactionScene,
			int interactionClusterSize, boolean interactionFallbackInferenceUsed,
			float guardStress, String flowState, String sceneContext, String combatStyle, String selectedHeavyAttackId,
			float jikaiAwakeningProgress, boolean jikaiAwakeningActive, boolean jikaiMriScanActive,
			boolean jikaiSpecialActive, boolean overlayVerbose) implements CustomPacketPayload {

		/**
		 * The payload id; the press and release messages below use the same namespace.
		 */
		public static final Type<UpdateHudDataPacket> TYPE = new Type<>(
				ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "update_hud_data"));

		/**
		 * Strings go through writeUtf, so every string component must be non-null before sending;
		 * the resolvers above map null and blank to NONE.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, UpdateHudDataPacket> STREAM_CODEC = StreamCodec.of(
				(buf, msg) -> {
					buf.writeBoolean(msg.isInCombat);
					buf.writeInt(msg.currentDodges);
					buf.writeInt(msg.maxDodges);
					buf.writeLong(msg.parryReadyTick);
					buf.writeLong(msg.lightReadyTick);
					buf.writeLong(msg.heavyReadyTick);
					buf.writeLong(msg.dashAttackReadyTick);
					buf.writeLong(msg.parryWindowUntilTick);
					buf.writeInt(msg.thunderCharges);
					buf.writeBoolean(msg.showThunder);
					buf.writeInt(msg.comboStep);
					buf.writeLong(msg.comboResetTick);
					buf.writeInt(msg.parryChainCount);
					buf.writeBoolean(msg.isBlocking);
					buf.writeBoolean(msg.isHeavyCharging);
					buf.writeLong(msg.heavyActiveUntilTick);
					buf.writeInt(msg.movementState);
					buf.writeInt(msg.airOptions);
					buf.writeInt(msg.airOptionsMax);
					buf.writeInt(msg.airRearmTicks);
					buf.writeInt(msg.clashState);
					buf.writeUtf(msg.reactionState);
					buf.writeInt(msg.reactionLockTicks);
					buf.writeUtf(msg.reactionLastOutcome);
					buf.writeUtf(msg.interactionState);
					buf.writeUtf(msg.interactionScene);
					buf.writeInt(msg.interactionClusterSize);
					buf.writeBoolean(msg.interactionFallbackInferenceUsed);
					buf.writeFloat(msg.guardStress);
					buf.writeUtf(msg.flowState);
					buf.writeUtf(msg.sceneContext);
					buf.writeUtf(msg.combatStyle);
					buf.writeUtf(msg.selectedHeavyAttackId);
					buf.writeFloat(msg.jikaiAwakeningProgress);
					buf.writeBoolean(msg.jikaiAwakeningActive);
					buf.writeBoolean(msg.jikaiMriScanActive);
					buf.writeBoolean(msg.jikaiSpecialActive);
					buf.writeBoolean(msg.overlayVerbose);
				}, buf -> new UpdateHudDataPacket(buf.readBoolean(), buf.readInt(), buf.readInt(), buf.readLong(),
						buf.readLong(), buf.readLong(), buf.readLong(), buf.readLong(), buf.readInt(), buf.readBoolean(),
						buf.readInt(), buf.readLong(), buf.readInt(), buf.readBoolean(), buf.readBoolean(),
						buf.readLong(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(),
						buf.readUtf(), buf.readInt(), buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readInt(),
						buf.readBoolean(), buf.readFloat(), buf.readUtf(), buf.readUtf(), buf.readUtf(),
						buf.readUtf(), buf.readFloat(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
						buf.readBoolean()));

		@Override
		public Type<UpdateHudDataPacket> type() {
			return TYPE;
		}

		/**
		 * Acts only on clientbound delivery and applies the values on the main thread through
		 * enqueueWork.
		 */
		public static void handleData(final UpdateHudDataPacket message, final IPayloadContext context) {
			if (context.flow() == PacketFlow.CLIENTBOUND) {
				context.enqueueWork(() -> {
					// Compared before comboStep is overwritten below. The update tick is stamped
					// only when the step changes to a positive value, and is 0 if no level is
					// loaded.
					if (net.mcreator.kagurabachicraft.client.ui.ClientHudState.comboStep != message.comboStep
							&& message.comboStep > 0) {
						net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
						net.mcreator.kagurabachicraft.client.ui.ClientHudState.comboLastUpdateTick = mc.level != null
								? mc.level.getGameTime()
								: 0;
					}
					// Every packet overwrites all HUD fields, including with the zeroed values of
					// the exit packet.
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.isInCombat = message.isInCombat;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.currentDodges = message.currentDodges;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.maxDodges = message.maxDodges;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.parryReadyTick = message.parryReadyTick;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.lightReadyTick = message.lightReadyTick;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.heavyReadyTick = message.heavyReadyTick;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.dashAttackReadyTick = message.dashAttackReadyTick;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.parryWindowUntilTick = message.parryWindowUntilTick;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.thunderCharges = message.thunderCharges;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.showThunderCharges = message.showThunder;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.comboStep = message.comboStep;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.comboResetTick = message.comboResetTick;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.parryChainCount = message.parryChainCount;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.isBlocking = message.isBlocking;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.isHeavyCharging = message.isHeavyCharging;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.heavyActiveUntilTick = message.heavyActiveUntilTick;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.movementState = message.movementState;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.airOptions = message.airOptions;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.airOptionsMax = message.airOptionsMax;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.airRearmTicks = message.airRearmTicks;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.clashState = message.clashState;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.reactionState = message.reactionState;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.reactionLockTicks = message.reactionLockTicks;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.reactionLastOutcome = message.reactionLastOutcome;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.interactionState = message.interactionState;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.interactionScene = message.interactionScene;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.interactionClusterSize = message.interactionClusterSize;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.interactionFallbackInferenceUsed = message.interactionFallbackInferenceUsed;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.guardStress = message.guardStress;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.flowState = message.flowState;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.sceneContext = message.sceneContext;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.combatStyle = message.combatStyle;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.selectedHeavyAttackId = message.selectedHeavyAttackId;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.jikaiAwakeningProgress = message.jikaiAwakeningProgress;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.jikaiAwakeningActive = message.jikaiAwakeningActive;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.jikaiMriScanActive = message.jikaiMriScanActive;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.jikaiSpecialActive = message.jikaiSpecialActive;
					net.mcreator.kagurabachicraft.client.ui.ClientHudState.overlayVerbose = message.overlayVerbose;
				});
			}
		}
	}

	// Combat primary press (server)
	public record CombatPrimaryPressMessage() implements CustomPacketPayload {

		public static final Type<CombatPrimaryPressMessage> TYPE = new Type<>(
				ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "combat_primary_press"));
		
		/**
		 * Carries no data; the payload type alone signals the event.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, CombatPrimaryPressMessage> STREAM_CODEC = StreamCodec.of(
				(buf, msg) -> {
				}, buf -> new CombatPrimaryPressMessage());
		
		@Override 
		public Type<CombatPrimaryPressMessage> type() {
			return TYPE;
		}

		/**
		 * Ignores anything that is not serverbound. The work runs on the server thread, where the
		 * NBT state is also read by the tick.
		 */
		public static void handleData(final CombatPrimaryPressMessage message, final IPayloadContext context) {
			if (context.flow() != PacketFlow.SERVERBOUND)
				return;
			context.enqueueWork(() -> {
				Player player = context.player();
				if (!(player instanceof ServerPlayer serverPlayer))
					return;
				CompoundTag nbt = serverPlayer.getPersistentData();
				if (!canAcceptCombatInput(serverPlayer)) {
					// A rejected press clears state, so the matching release finds nothing armed.
					clearPrimaryInputState(nbt);
					return;
				}
				// Arms the input with the current game tick and drops any promoted flag left from
				// an earlier hold, so every press starts a fresh tap-or-hold measurement.
				nbt.putBoolean("kbc_combat_primary_input_armed", true);
				nbt.putLong("kbc_combat_primary_input_press_tick", serverPlayer.level().getGameTime());
				nbt.remove("kbc_combat_primary_input_promoted_heavy");
			});
		}
	}

	// Combat primary release (server)
	public record CombatPrimaryReleaseMessage() implements CustomPacketPayload {

		public static final Type<CombatPrimaryReleaseMessage> TYPE = new Type<>(
				ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "combat_primary_release"));

		public static final StreamCodec<RegistryFriendlyByteBuf, CombatPrimaryReleaseMessage> STREAM_CODEC = StreamCodec
				.of((buf, msg) -> {
				}, buf -> new CombatPrimaryReleaseMessage());

		@Override
		public Type<CombatPrimaryReleaseMessage> type() {
			return TYPE;
		}

		/**
		 * Release logic is in handlePrimaryRelease, which also serves the hold-versus-tap
		 * decision.
		 */
		public static void handleData(final CombatPrimaryReleaseMessage message, final IPayloadContext context) {
			if (context.flow() != PacketFlow.SERVERBOUND)
				return;
			context.enqueueWork(() -> {
				Player player = context.player();
				if (!(player instanceof ServerPlayer serverPlayer))
					return;
				handlePrimaryRelease(serverPlayer);
			});
		}
	}

	// Combat dash press (server)
	public record CombatDashPressMessage() implements CustomPacketPayload {

		public static final Type<CombatDashPressMessage> TYPE = new Type<>(
				ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "combat_dash_press"));

		public static final StreamCodec<RegistryFriendlyByteBuf, CombatDashPressMessage> STREAM_CODEC = StreamCodec
				.of((buf, msg) -> {
				}, buf -> new CombatDashPressMessage());

		@Override
		public Type<CombatDashPressMessage> type() {
			return TYPE;
		}

		/**
		 * Mirrors the primary press: reject and clear, or arm with the current game tick.
		 */
		public static void handleData(final CombatDashPressMessage message, final IPayloadContext context) {
			if (context.flow() != PacketFlow.SERVERBOUND)
				return;
			context.enqueueWork(() -> {
				Player player = context.player();
				if (!(player instanceof ServerPlayer serverPlayer))
					return;
				CompoundTag nbt = serverPlayer.getPersistentData();
				if (!canAcceptCombatInput(serverPlayer)) {
					clearDashInputState(nbt);
					return;
				}
				nbt.putBoolean("kbc_combat_dash_input_armed", true);
				nbt.putLong("kbc_combat_dash_input_press_tick", serverPlayer.level().getGameTime());
			});
		}
	}

	// Combat dash release (server)
	public record CombatDashReleaseMessage() implements CustomPacketPayload {

		public static final Type<CombatDashReleaseMessage> TYPE = new Type<>(
				ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "combat_dash_release"));

		public static final StreamCodec<RegistryFriendlyByteBuf, CombatDashReleaseMessage> STREAM_CODEC = StreamCodec
				.of((buf, msg) -> {
				}, buf -> new CombatDashReleaseMessage());

		@Override
		public Type<CombatDashReleaseMessage> type() {
			return TYPE;
		}

		/**
		 * Dash release logic is in handleDashRelease, run on the server thread.
		 */
		public static void handleData(final CombatDashReleaseMessage message, final IPayloadContext context) {
			if (context.flow() != PacketFlow.SERVERBOUND)
				return;
			context.enqueueWork(() -> {
				Player player = context.player();
				if (!(player instanceof ServerPlayer serverPlayer))
					return;
				handleDashRelease(serverPlayer);
			});
		}
	}

	/**
	 * A dodge request carrying the client's x and z direction components. It passes through the
	 * same input-lag queue and the DASH action flag as the dash attack.
	 */
	public record DodgeMessage(double x, double z) implements CustomPacketPayload {
		public static final Type<DodgeMessage> TYPE = new Type<>(
				ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "procedure_dodge"));
		public static final StreamCodec<RegistryFriendlyByteBuf, DodgeMessage> STREAM_CODEC = StreamCodec.of((buf, msg) -> {
			buf.writeDouble(msg.x);
			buf.writeDouble(msg.z);
		}, buf -> new DodgeMessage(buf.readDouble(), buf.readDouble()));
		@Override public Type<DodgeMessage> type() { return TYPE; }
		public static void handleData(final DodgeMessage message, final IPayloadContext context) {
			if (context.flow() == PacketFlow.SERVERBOUND) {
				context.enqueueWork(() -> {
					Player player = context.player();
					if (player == null) return;
					dispatchCombatInputWithLag(player, KumeyuriIntoxicationRuntime.InputAction.DODGE, () -> {
						if (!PlayerActionFlags.isAllowed(player, PlayerAction.DASH)) return;
						// The direction is remapped inside the lagged action, so the remap sees
						// the player's state at execution time.
						Vec3 remapped = KumeyuriIntoxicationRuntime.remapDashInput(player, message.x, message.z);
						if (player instanceof ServerPlayer serverPlayer) {
							long now = serverPlayer.level().getGameTime();
							CompoundTag nbt = serverPlayer.getPersistentData();
							// For a server player, a dodge cooldown still running or zero charges
							// buffers the dodge with the remapped direction instead of executing
							// it.
							if (now < nbt.getLong("kbc_combat_dodge_cooldown_until_tick") || nbt.getInt("kbc_combat_dodge_charges") <= 0) {
								CombatInputBufferRuntime.request(serverPlayer, CombatInputBufferRuntime.BufferedAction.DODGE, remapped.x, remapped.z);
								return;
							}
						}
						ExecuteDodgeProcedure.execute(player, remapped.x, remapped.z);
					});
				});
			}
		}
	}
}
