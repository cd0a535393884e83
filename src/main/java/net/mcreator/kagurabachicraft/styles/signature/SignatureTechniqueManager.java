/*
 * Runs the signature combat techniques on the server. An input tap either opens a selector or
 * fires the player's chosen technique, and a per-tick pass moves on whatever that firing left
 * behind. All state lives in the player's persistent NBT: the two sword techniques store a pending
 * precast (technique id, fire tick, optional target UUID), the hand-style technique stores a dash
 * record (active flag, end tick, direction, impact flag), and the cigarette technique stores a
 * thrown anchor's UUID and expiry. Starting a technique checks combat mode, cooldown and style
 * points, then spends points and sets action blocks. tick() resolves pending precasts, drives the
 * dash until impact, and expires the anchor; forceCleanup tears all of it down.
 */
package net.mcreator.kagurabachicraft.styles.signature;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.client.visual.AfterImageConfig;
import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.mcreator.kagurabachicraft.combat.condition.CombatConditionRuntime;
import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionExecutor;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionRequest;
import net.mcreator.kagurabachicraft.combat.stability.StabilityManager;
import net.mcreator.kagurabachicraft.combat.stats.CombatStatsTracker;
import net.mcreator.kagurabachicraft.entity.sorcery.SignatureCigaretteAnchorEntity;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModMobEffects;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.network.client.RadialMenuDataPacket;
import net.mcreator.kagurabachicraft.network.sync.UpdateSignatureCooldownsPacket;
import net.mcreator.kagurabachicraft.network.sync.UpdateStyleDataPacket;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.RadialMenuOption;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Jobaku.ExecuteJobakuSecondaryProcedure;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Jobaku.JobakuNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.sorceries.YellowChains.YellowChainsBindingManager;
import net.mcreator.kagurabachicraft.sorcery.sorceries.YellowChains.YellowChainsNbtKeys;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.mcreator.kagurabachicraft.util.player.AfterImageEffects;
import net.mcreator.kagurabachicraft.util.player.PlayerAction;
import net.mcreator.kagurabachicraft.util.player.PlayerActionBlockSource;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Keeps no per-player data in its own fields. Every piece of runtime state is read from and
 * written to the player's persistent NBT or player variables, so any method can pick up where
 * another left off.
 */
public final class SignatureTechniqueManager {
	/**
	 * Item tag that decides whether the main hand holds a sword. Both the sword-context check and
	 * the iai sheath save/restore test against it.
	 */
	private static final TagKey<Item> SWORDS_TAG = ItemTags.create(
			ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "swords"));
	/**
	 * Minimum dot product between the normalized look vector and the normalized direction to a
	 * target in resolvePrimaryTarget. A value of 0.40 accepts targets up to roughly 66 degrees off
	 * the line of sight.
	 */
	private static final double TARGETING_DEFAULT_DOT = 0.40;
	/**
	 * Base half-width of the iai slash corridor. Each target adds half its own width, so a
	 * 0.6-wide mob is hit when its center is within 1.40 blocks of the travelled segment.
	 */
	private static final double IAI_HIT_RADIUS = 1.10;
	/**
	 * Horizontal reach around the anchor for the fallback target search; the vertical reach is
	 * fixed at 1.8 in findFallbackAnchorTarget.
	 */
	private static final double ANCHOR_TARGET_RANGE = 2.50;

	/**
	 * Actions locked under the SIGNATURE_PRECAST source between a sword technique's start and its
	 * fire tick. processPending lifts them before the technique fires.
	 */
	private static final PlayerAction[] PRECAST_BLOCKED_ACTIONS = {
			PlayerAction.DASH,
			PlayerAction.JUMP,
			PlayerAction.LIGHT_ATTACK,
			PlayerAction.HEAVY_ATTACK,
			PlayerAction.BLOCK,
			PlayerAction.PARRY,
			PlayerAction.SORCERY_PRIMARY,
			PlayerAction.SORCERY_SECONDARY,
			PlayerAction.SORCERY_UTILITY,
			PlayerAction.SORCERY_SPECIAL,
			PlayerAction.SORCERY_SUPPORTIVE_1,
			PlayerAction.SORCERY_SUPPORTIVE_2
					};

	/**
	 * Same action set as the precast list, but registered under SIGNATURE_EXECUTION. Because the
	 * sources differ, clearing the precast blocks every idle tick does not lift an active dash's
	 * blocks, and the reverse also holds.
	 */
	private static final PlayerAction[] EXECUTION_BLOCKED_ACTIONS = {
			PlayerAction.DASH,
			PlayerAction.JUMP,
			PlayerAction.LIGHT_ATTACK,
			PlayerAction.HEAVY_ATTACK,
			PlayerAction.BLOCK,
			PlayerAction.PARRY,
			PlayerAction.SORCERY_PRIMARY,
			PlayerAction.SORCERY_SECONDARY,
			PlayerAction.SORCERY_UTILITY,
			PlayerAction.SORCERY_SPECIAL,
			PlayerAction.SORCERY_SUPPORTIVE_1,
			PlayerAction.SORCERY_SUPPORTIVE_2
					};
	/**
	 * Crowd-control sources that the dash strips when it starts. cleanseExecutionCrowdControl
	 * clears every PlayerAction under each of them, not only the actions listed above.
	 */
	private static final PlayerActionBlockSource[] EXECUTION_CLEANSE_SOURCES = {
			PlayerActionBlockSource.COIN_STUN,
			PlayerActionBlockSource.MAGATSUMI_WEB,
			PlayerActionBlockSource.YELLOW_CHAINS,
			PlayerActionBlockSource.JOBAKU_TRAP,
			PlayerActionBlockSource.CLOUD_GOUGER_ICE,
			PlayerActionBlockSource.KUMEYURI_BIND,
			PlayerActionBlockSource.LIGHT_BIND,
			PlayerActionBlockSource.LIGHT_IMPALE
					};

	private SignatureTechniqueManager() {
	}

	/**
	 * Server-side entry point for the signature key, active only in combat mode. A tap shorter
	 * than 200 ms first tries to detonate a live anchor with manualTap true, which refuses when no
	 * teleport spot is found; otherwise it fires the selected technique. Longer presses and event
	 * types other than 1 and 2 do nothing.
	 */
	public static void handleInput(Player player, int eventType, int pressedMs) {
		if (player == null || player.level().isClientSide() || !(player instanceof ServerPlayer serverPlayer))
			return;
		if (!player.getPersistentData().getBoolean("kbc_combat_mode"))
			return;

		// event 2 opens the technique selector; a short event 1 (under 200 ms) fires the selected technique
		if (eventType == 2) {
			openSelector(serverPlayer);
			return;
		}

		if (eventType != 1)
			return;
		if (pressedMs >= 200)
			return;

		// A live anchor takes priority over the selected technique. This call returns false when
		// there is no anchor, when the style is not a sword style, or when no air or ground spot
		// exists near the anchor; in those cases control falls through to executeSelected.
		if (tryConsumeAnchor(serverPlayer, true))
			return;
		executeSelected(serverPlayer);
	}

	/**
	 * Stores a radial-menu choice after sanitizing the id. A locked or unknown id is dropped
	 * silently and the previous selection stays in place.
	 */
	public static void onSelectorSelection(ServerPlayer player, String techniqueId) {
		if (player == null)
			return;
		String safeTechniqueId = SignatureTechniqueRegistry.sanitizeId(techniqueId);
		if (!isTechniqueUnlocked(player, safeTechniqueId))
			return;
		setSelectedTechniqueId(player, safeTechniqueId);
	}

	/**
	 * Walks the registry in its own order and keeps each definition whose unlock flag is set. A
	 * null player gets an empty immutable list.
	 */
	public static List<SignatureTechniqueRegistry.Definition> getUnlockedDefinitions(Player player) {
		if (player == null)
			return List.of();
		List<SignatureTechniqueRegistry.Definition> unlocked = new ArrayList<>();
		for (SignatureTechniqueRegistry.Definition definition : SignatureTechniqueRegistry.ordered()) {
			if (isTechniqueUnlocked(player, definition.id()))
				unlocked.add(definition);
		}
		return unlocked;
	}

	/**
	 * Gives the effective selection: the stored id if it is unlocked, otherwise the first unlocked
	 * id in resolveSelectedTechniqueId's fallback order. Unlike ensureSelectedTechniqueId, it
	 * never writes the fallback back to the player variables.
	 */
	public static @Nullable SignatureTechniqueRegistry.Definition getSelectedDefinition(Player player) {
		if (player == null)
			return null;
		String selectedId = resolveSelectedTechniqueId(player);
		if (selectedId.isEmpty())
			return null;
		SignatureTechniqueRegistry.Definition definition = SignatureTechniqueRegistry.get(selectedId);
		if (definition == null || !isTechniqueUnlocked(player, definition.id()))
			return null;
		return definition;
	}

	/**
	 * Per-tick server driver. A dead player, or one out of combat mode, gets a full cleanup that
	 * also ends any anchor with its cooldown. Otherwise the pending precast, the dash and the
	 * anchor are processed in that order, all against the same game tick.
	 */
	public static void tick(Player player) {
		if (player == null || player.level().isClientSide() || !(player instanceof ServerPlayer serverPlayer))
			return;
		CompoundTag persistentData = serverPlayer.getPersistentData();
		if (!serverPlayer.isAlive() || !persistentData.getBoolean("kbc_combat_mode")) {
			// This runs on every tick the player is out of combat. Repeated calls change nothing
			// once the state is empty, because the animation is stopped only when a pending
			// technique or a dash was present.
			forceCleanup(serverPlayer, true);
			return;
		}

		long gameTime = serverPlayer.level().getGameTime();
		processPending(serverPlayer, gameTime);
		processExecution(serverPlayer, gameTime);
		tickAnchorState(serverPlayer, gameTime);
	}

	public static void onPlayerDeath(Player player) {
		if (player instanceof ServerPlayer serverPlayer)
			forceCleanup(serverPlayer, true);
	}

	public static void onPlayerLogout(Player player) {
		if (player instanceof ServerPlayer serverPlayer)
			forceCleanup(serverPlayer, true);
	}

	/**
	 * Callback from the anchor when it touches a living entity. The owner is looked up by UUID
	 * among online players, and the anchor detonates automatically (manualTap false) only against
	 * a live, non-allied target.
	 */
	public static void onAnchorHitTarget(SignatureCigaretteAnchorEntity anchor, LivingEntity target) {
		if (anchor == null || target == null || anchor.level().isClientSide())
			return;
		ServerPlayer owner = resolveOwner(anchor);
		if (owner == null)
			return;
		if (!target.isAlive() || owner.isAlliedTo(target))
			return;
		tryConsumeAnchor(owner, false);
	}

	/**
	 * End of the anchor's lifetime. Its stored state is cleared and the cigarette cooldown starts
	 * from the current tick, so a throw that never detonates still costs its cooldown.
	 */
	public static void onAnchorExpired(SignatureCigaretteAnchorEntity anchor) {
		if (anchor == null || anchor.level().isClientSide())
			return;
		ServerPlayer owner = resolveOwner(anchor);
		if (owner == null)
			return;
		clearAnchorState(owner);
		SignatureTechniqueRegistry.Definition definition = SignatureTechniqueRegistry.get("cigarette_cross_slash");
		if (definition != null)
			applyCooldown(owner, definition, owner.level().getGameTime());
	}

	/**
	 * Sends the unlocked techniques to the client as radial options. Nothing is sent when none are
	 * unlocked, so the client gets no empty menu.
	 */
	private static void openSelector(ServerPlayer player) {
		List<SignatureTechniqueRegistry.Definition> unlocked = getUnlockedDefinitions(player);
		if (unlocked.isEmpty())
			return;
		List<RadialMenuOption> options = new ArrayList<>(unlocked.size());
		for (SignatureTechniqueRegistry.Definition definition : unlocked) {
			options.add(new RadialMenuOption(definition.id(), definition.displayName(),
					definition.iconCopy()));
		}
		PacketDistributor.sendToPlayer(player, RadialMenuDataPacket.signature(options));
	}

	/**
	 * Resolves the effective selection and persists it, refuses while a precast is pending or a
	 * dash is active, then dispatches by id. Each start method runs its own context, cooldown and
	 * style checks, so a refusal there costs nothing.
	 */
	private static void executeSelected(ServerPlayer player) {
		String selectedId = ensureSelectedTechniqueId(player);
		if (selectedId.isEmpty())
			return;
		SignatureTechniqueRegistry.Definition definition = SignatureTechniqueRegistry.get(selectedId);
		if (definition == null || !isTechniqueUnlocked(player, definition.id()))
			return;
		if (isTechniqueBusy(player))
			return;
		long now = player.level().getGameTime();
		switch (definition.id()) {
		case "iai" -> startIaiPrecast(player, definition, now);
		case "hiruhiko" -> startHiruhikoPrecast(player, definition, now);
		case "execution" -> startExecutionRuntime(player, definition, now);
		// With an anchor already out, this press detonates it instead of throwing a second one.
		// The anchor can reach this point only when handleInput's manual attempt found no teleport
		// spot; this call uses manualTap false, so the player strikes from where they stand.
		case "cigarette_cross_slash" -> {
			if (!isCigaretteCrossSlashContext(player))
				return;
			if (tryConsumeAnchor(player, false))
				return;
			startCigaretteThrow(player, definition, now);
		}
		default -> {}
		}
	}

	/**
	 * Fires a queued sword technique once its tick arrives. The pending keys are removed and the
	 * precast blocks lifted before the perform method runs, so the pending state is already gone
	 * whatever that method does.
	 */
	private static void processPending(ServerPlayer player, long now) {
		CompoundTag data = player.getPersistentData();
		String pendingTechnique = SignatureTechniqueRegistry
				.sanitizeId(data.getString("kbc_style_signature_pending_technique_id"));
		// With nothing pending, the precast blocks are cleared on every tick. That also lifts them
		// when the pending keys were removed by some other path.
		if (pendingTechnique.isEmpty()) {
			clearPrecastBlocks(player);
			return;
		}
		// Both sword precasts queue now + 6. A technique started at tick 1000 therefore fires on
		// the first processed tick where now is at least 1006.
		long executeAt = data.getLong("kbc_style_signature_pending_execute_at_tick");
		if (now < executeAt)
			return;

		// The target UUID is read before the keys are removed. A missing key gives null, which
		// lets performHiruhiko pick a fresh target.
		UUID pendingTargetUUID = data.hasUUID("kbc_style_signature_pending_target_uuid")
				? data.getUUID("kbc_style_signature_pending_target_uuid")
				: null;

		data.remove("kbc_style_signature_pending_technique_id");
		data.remove("kbc_style_signature_pending_execute_at_tick");
		data.remove("kbc_style_signature_pending_target_uuid");
		clearPrecastBlocks(player);

		if ("iai".equals(pendingTechnique)) {
			performIai(player);
		} else if ("hiruhiko".equals(pendingTechnique)) {
			performHiruhiko(player, pendingTargetUUID);
		}
	}

	/**
	 * Advances the dash by one tick. It stops on a recorded impact, at the end tick, or on a
	 * degenerate stored direction. Otherwise it reapplies the velocity and checks, in this order,
	 * an entity along this tick's path, a block within 1.6 blocks of the eyes, and the player's
	 * own collision flags; the first hit triggers the impact.
	 */
	private static void processExecution(ServerPlayer player, long now) {
		CompoundTag data = player.getPersistentData();
		if (!data.getBoolean("kbc_style_signature_execution_active")) {
			clearExecutionBlocks(player);
			return;
		}
		if (data.getBoolean("kbc_style_signature_execution_impact_done")) {
			stopExecutionRuntime(player, true);
			return;
		}
		// A dash started at tick 500 has end tick 516. It is driven through tick 515 and stopped,
		// with its animation, at tick 516.
		long endTick = data.getLong("kbc_style_signature_execution_end_tick");
		if (now >= endTick) {
			stopExecutionRuntime(player, true);
			return;
		}

		Vec3 direction = new Vec3(
				data.getDouble("kbc_style_signature_execution_dir_x"),
				data.getDouble("kbc_style_signature_execution_dir_y"),
				data.getDouble("kbc_style_signature_execution_dir_z"));
		if (direction.lengthSqr() <= 1.0E-6) {
			stopExecutionRuntime(player, true);
			return;
		}
		direction = direction.normalize();

		// The velocity is reapplied every tick so the dash holds 1.75 blocks per tick for its
		// whole window, matching the value set when it started.
		double dashSpeed = 1.75;
		Vec3 velocity = direction.scale(dashSpeed);
		ActorMovementRuntime.setVelocity(player, velocity);
		// Resetting fall distance on each dash tick keeps a downward dash from building up fall
		// damage.
		player.fallDistance = 0.0f;

		ServerLevel level = player.serverLevel();
		// The entity sweep starts at 45% of body height and spans exactly one tick of travel
		// ahead.
		Vec3 from = player.position().add(0.0D, player.getBbHeight() * 0.45D, 0.0D);
		Vec3 to = from.add(velocity);
		// The 1.1 inflation widens both the broad search box and each candidate's own box in
		// findDashCollisionTarget.
		LivingEntity collidedEntity = findDashCollisionTarget(player, from, to, 1.1D);
		if (collidedEntity != null) {
			applyExecutionImpact(player, collidedEntity.position().add(0.0D, collidedEntity.getBbHeight() * 0.5D, 0.0D),
					collidedEntity, now);
			return;
		}

		// Probes 1.6 blocks ahead from the eyes along the fixed dash direction, using block
		// colliders and ignoring fluids.
		BlockHitResult blockHit = level.clip(new ClipContext(
				player.getEyePosition(),
				player.getEyePosition().add(direction.scale(1.6D)),
				ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE,
				player));
		if (blockHit.getType() == HitResult.Type.BLOCK) {
			applyExecutionImpact(player, blockHit.getLocation(), null, now);
			return;
		}

		// Catches obstacles that the eye-height ray misses, such as low walls or the floor under a
		// downward dash. The impact point is set 0.3 above the feet.
		if (player.horizontalCollision || player.verticalCollision) {
			applyExecutionImpact(player, player.position().add(0.0D, 0.3D, 0.0D), null, now);
			return;
		}

		level.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY() + 0.6D, player.getZ(), 2, 0.2D, 0.1D, 0.2D, 0.01D);
	}

	/**
	 * Teleports the owner to the live anchor, turns them to face a target there, and strikes it.
	 * It then destroys the anchor, clears its state, starts the cigarette cooldown and counts one
	 * use. It returns false with no changes when there is no anchor or the style is wrong. With no
	 * safe spot, it also returns false on a manual tap, but an automatic trigger stays put.
	 */
	private static boolean tryConsumeAnchor(ServerPlayer player, boolean manualTap) {
		SignatureCigaretteAnchorEntity anchor = getActiveAnchor(player);
		if (anchor == null)
			return false;
		if (!isCigaretteCrossSlashContext(player))
			return false;

		Vec3 teleportPos = resolveCigaretteTeleportPosition(player, anchor.position());
		if (teleportPos == null) {
			if (manualTap)
				return false;
			teleportPos = player.position();
		}

		// Prefers the entity the anchor is stuck in, then the nearest live non-allied entity
		// around the anchor.
		LivingEntity target = resolveAnchorTarget(player, anchor);
		if (target == null)
			target = findFallbackAnchorTarget(player, anchor.position(), ANCHOR_TARGET_RANGE);

		if (target != null) {
			// Aims from the arrival point to the target's box center. Subtracting 90 from atan2(z,
			// x) converts to the game's yaw: a target straight toward +z gives atan2(1, 0) = 90
			// degrees, so yaw 0. Pitch is the negated elevation angle, so a target above gives a
			// negative pitch.
			Vec3 look = target.getBoundingBox().getCenter().subtract(teleportPos);
			float yaw = (float) Mth.wrapDegrees(Math.toDegrees(Math.atan2(look.z, look.x)) - 90.0D);
			float pitch = (float) Mth.wrapDegrees(-Math.toDegrees(
					Math.atan2(look.y, Math.sqrt(look.x * look.x + look.z * look.z))));
			ActorMovementRuntime.moveTraversalEntity(player, teleportPos, yaw, pitch);
		} else {
			ActorMovementRuntime.moveTraversalEntity(player, teleportPos);
		}

		// Damage needs a live, non-allied target. The teleport, animation, sound, cooldown and use
		// count still happen without one.
		if (target != null && target.isAlive() && !player.isAlliedTo(target)) {
			float damage = DamageHelper.calculate(player, 11.050000190734863);
			AttackData.dealDamage(player, target, damage, "signature_cigarette_cross_slash", null);
			player.serverLevel().sendParticles(ParticleTypes.SWEEP_ATTACK,
					target.getX(), target.getY() + target.getBbHeight() * 0.5D, target.getZ(),
					1, 0.0D, 0.0D, 0.0D, 0.0D);
		}
		PlayerAnimationUtils.playAnimation(player, "cigarette_smoke_slash", true);
		PlayerAnimationUtils.requestCancelAfterTicks(player, 6);
		player.serverLevel().playSound(null, player.blockPosition(),
				SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0F, 1.1F);

		anchor.markConsumed();
		anchor.discard();
		clearAnchorState(player);

		SignatureTechniqueRegistry.Definition definition = SignatureTechniqueRegistry.get("cigarette_cross_slash");
		if (definition != null)
			applyCooldown(player, definition, player.level().getGameTime());
		CombatStatsTracker.incrementSignatureTechniqueUseCount(player);
		return true;
	}

	/**
	 * Watches the stored anchor. If its entity is gone, the state is cleared, and the cooldown is
	 * applied only when the stored expiry had already passed. A live anchor past its expiry is
	 * discarded. For example, at expiry tick N the anchor is discarded; on tick N+1
	 * getActiveAnchor returns null because the anchor is removed, the expiry has passed, and so
	 * the cooldown starts.
	 */
	private static void tickAnchorState(ServerPlayer player, long now) {
		CompoundTag data = player.getPersistentData();
		if (!data.hasUUID("kbc_style_signature_cigarette_anchor_uuid"))
			return;

		SignatureCigaretteAnchorEntity anchor = getActiveAnchor(player);
		if (anchor == null) {
			long expiresAt = data.getLong("kbc_style_signature_cigarette_anchor_expires_at");
			clearAnchorState(player);
			if (expiresAt > 0L && now >= expiresAt) {
				SignatureTechniqueRegistry.Definition definition = SignatureTechniqueRegistry.get("cigarette_cross_slash");
				if (definition != null)
					applyCooldown(player, definition, now);
			}
			return;
		}

		long expiresAt = data.getLong("kbc_style_signature_cigarette_anchor_expires_at");
		// A live anchor with no stored expiry (0) gets a fresh 80-tick window counted from now.
		if (expiresAt <= 0L)
			data.putLong("kbc_style_signature_cigarette_anchor_expires_at", now + 80L);
		else if (now >= expiresAt)
			anchor.discard();
	}

	/**
	 * Removes every pending and dash key and both block sources. When clearAnchorWithCooldown is
	 * set, a live anchor is destroyed, and a stored anchor UUID starts the cigarette cooldown. The
	 * sheath is always restored. The animation is stopped only when a pending technique or a dash
	 * was present, so calling this on idle ticks leaves other animations alone.
	 */
	public static void forceCleanup(ServerPlayer player, boolean clearAnchorWithCooldown) {
		CompoundTag data = player.getPersistentData();
		// Both flags are captured before the removals below erase the keys they are read from.
		boolean hadPending = !SignatureTechniqueRegistry
				.sanitizeId(data.getString("kbc_style_signature_pending_technique_id")).isEmpty();
		boolean hadExecution = data.getBoolean("kbc_style_signature_execution_active");

		data.remove("kbc_style_signature_pending_technique_id");
		data.remove("kbc_style_signature_pending_execute_at_tick");
		data.remove("kbc_style_signature_pending_target_uuid");
		data.remove("kbc_style_signature_execution_active");
		data.remove("kbc_style_signature_execution_start_tick");
		data.remove("kbc_style_signature_execution_end_tick");
		data.remove("kbc_style_signature_execution_dir_x");
		data.remove("kbc_style_signature_execution_dir_y");
		data.remove("kbc_style_signature_execution_dir_z");
		data.remove("kbc_style_signature_execution_impact_done");

		clearPrecastBlocks(player);
		clearExecutionBlocks(player);

		if (clearAnchorWithCooldown) {
			SignatureCigaretteAnchorEntity anchor = getActiveAnchor(player);
			if (anchor != null) {
				anchor.markConsumed();
				anchor.discard();
			}
			// The cooldown depends on the stored UUID, not on a live entity. An anchor that has
			// already vanished still costs the cooldown here.
			if (data.hasUUID("kbc_style_signature_cigarette_anchor_uuid")) {
				SignatureTechniqueRegistry.Definition definition = SignatureTechniqueRegistry.get("cigarette_cross_slash");
				if (definition != null)
					applyCooldown(player, definition, player.level().getGameTime());
			}
			clearAnchorState(player);
		}

		restoreIaiSheathState(player);
		if (hadPending || hadExecution)
			PlayerAnimationUtils.stopAnimation(player);
	}

	/**
	 * Maps each of the four known ids to its own player-variable flag. Any other id, including an
	 * empty one, counts as locked.
	 */
	private static boolean isTechniqueUnlocked(Player player, String techniqueId) {
		KagurabachiCraftModVariables.PlayerVariables vars = player
				.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		String id = SignatureTechniqueRegistry.sanitizeId(techniqueId);
		return switch (id) {
		case "iai" -> vars.StyleIaiWhitePurity;
		case "hiruhiko" -> vars.SignatureTechniqueHiruhikoUnlocked;
		case "execution" -> vars.StyleVillainsExecution;
		case "cigarette_cross_slash" -> vars.StyleCigarreteCrossSlash;
		default -> false;
		};
	}

	/**
	 * Gives the same result as resolveSelectedTechniqueId. When that result differs from the
	 * stored id, it also writes it back to the player variables and syncs them.
	 */
	private static String ensureSelectedTechniqueId(ServerPlayer player) {
		String resolved = resolveSelectedTechniqueId(player);
		if (resolved.isEmpty())
			return "";
		KagurabachiCraftModVariables.PlayerVariables vars = player
				.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		String current = SignatureTechniqueRegistry.sanitizeId(vars.selectedSignatureTechniqueId);
		if (!resolved.equals(current))
			setSelectedTechniqueId(player, resolved);
		return resolved;
	}

	/**
	 * Keeps the stored id if it is unlocked, otherwise falls back in the order iai, execution,
	 * hiruhiko, cigarette. For example, a stored "hiruhiko" that is now locked, with only
	 * execution and cigarette unlocked, resolves to "execution". An empty string means nothing is
	 * unlocked.
	 */
	private static String resolveSelectedTechniqueId(Player player) {
		KagurabachiCraftModVariables.PlayerVariables vars = player
				.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		String current = SignatureTechniqueRegistry.sanitizeId(vars.selectedSignatureTechniqueId);
		if (isTechniqueUnlocked(player, current))
			return current;
		for (String ordered : List.of("iai", "execution", "hiruhiko", "cigarette_cross_slash")) {
			if (isTechniqueUnlocked(player, ordered))
				return ordered;
		}
		return "";
	}

	/**
	 * The id is sanitized again, so callers may pass raw input. The sync sends the updated
	 * variables to the player.
	 */
	private static void setSelectedTechniqueId(ServerPlayer player, String techniqueId) {
		KagurabachiCraftModVariables.PlayerVariables vars = player
				.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		vars.selectedSignatureTechniqueId = SignatureTechniqueRegistry.sanitizeId(techniqueId);
		vars.syncPlayerVariables(player);
	}

	/**
	 * Looks up the owner by UUID among online players. A client-side level, an anchor with no
	 * owner, or an offline owner yields null, and the callbacks then do nothing.
	 */
	private static @Nullable ServerPlayer resolveOwner(SignatureCigaretteAnchorEntity anchor) {
		if (!(anchor.level() instanceof ServerLevel serverLevel) || anchor.getOwnerUUID() == null)
			return null;
		return serverLevel.getServer().getPlayerList().getPlayer(anchor.getOwnerUUID());
	}

	/**
	 * An anchor counts only when the stored UUID resolves, in the player's current server level,
	 * to a non-removed anchor entity owned by this player. A removed or foreign entity yields
	 * null.
	 */
	private static @Nullable SignatureCigaretteAnchorEntity getActiveAnchor(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		if (!data.hasUUID("kbc_style_signature_cigarette_anchor_uuid"))
			return null;
		UUID anchorId = data.getUUID("kbc_style_signature_cigarette_anchor_uuid");
		var entity = player.serverLevel().getEntity(anchorId);
		if (!(entity instanceof SignatureCigaretteAnchorEntity anchor) || anchor.isRemoved())
			return null;
		if (!player.getUUID().equals(anchor.getOwnerUUID()))
			return null;
		return anchor;
	}

	/**
	 * Only a pending precast or an active dash counts as busy. A live anchor does not, which is
	 * what lets a second press detonate it.
	 */
	private static boolean isTechniqueBusy(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		String pending = SignatureTechniqueRegistry
				.sanitizeId(data.getString("kbc_style_signature_pending_technique_id"));
		return !pending.isEmpty() || data.getBoolean("kbc_style_signature_execution_active");
	}

	/**
	 * Checks run in this order: sword context, then cooldown and style, then spending. The
	 * cooldown starts at cast time, not at the fire tick. The technique fires 6 ticks later
	 * through processPending, and during that windup the held sword's sheath component is forced
	 * to 1.
	 */
	private static void startIaiPrecast(ServerPlayer player, SignatureTechniqueRegistry.Definition definition, long now) {
		if (!isSwordTechniqueContext(player))
			return;
		if (!canStartTechnique(player, definition, now))
			return;
		if (!spendStyle(player, definition.styleCost()))
			return;
		applyCooldown(player, definition, now);

		CompoundTag data = player.getPersistentData();
		data.putString("kbc_style_signature_pending_technique_id", definition.id());
		data.putLong("kbc_style_signature_pending_execute_at_tick", now + 6L);
		// The iai does not use a target, and removing the key keeps a stale one from an earlier
		// cast out of processPending.
		data.remove("kbc_style_signature_pending_target_uuid");

		ItemStack mainHand = player.getMainHandItem();
		if (!mainHand.isEmpty() && mainHand.is(SWORDS_TAG)) {
			// The original sheath value is saved with a default of 0 when the component is absent.
			// It is the presence of this key that later makes restoreIaiSheathState write the
			// value back.
			data.putInt("kbc_style_signature_iai_original_sheathed",
					mainHand.getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0));
			mainHand.set(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 1);
		} else {
			// With no tagged sword in hand, no key is kept, so the restore step leaves whatever
			// item is held untouched.
			data.remove("kbc_style_signature_iai_original_sheathed");
		}

		setActionBlocks(player, PlayerActionBlockSource.SIGNATURE_PRECAST, PRECAST_BLOCKED_ACTIONS, true);
		PlayerAnimationUtils.playAnimation(player, "iai_white_purity", true);

		CombatConditionRuntime.addFatigue(player, 6.0F, now);
		CombatStatsTracker.incrementSignatureTechniqueUseCount(player);
	}

	/**
	 * The target is captured at cast time within 8.5 blocks and the look cone. performHiruhiko
	 * checks it again on fire and retargets if it has died or can no longer be found.
	 */
	private static void startHiruhikoPrecast(ServerPlayer player, SignatureTechniqueRegistry.Definition definition, long now) {
		if (!isSwordTechniqueContext(player))
			return;
		if (!canStartTechnique(player, definition, now))
			return;
		if (!spendStyle(player, definition.styleCost()))
			return;
		applyCooldown(player, definition, now);

		LivingEntity target = resolvePrimaryTarget(player, 8.5D, TARGETING_DEFAULT_DOT);
		CompoundTag data = player.getPersistentData();
		data.putString("kbc_style_signature_pending_technique_id", definition.id());
		data.putLong("kbc_style_signature_pending_execute_at_tick", now + 6L);
		if (target != null)
			data.putUUID("kbc_style_signature_pending_target_uuid", target.getUUID());
		else
			data.remove("kbc_style_signature_pending_target_uuid");

		setActionBlocks(player, PlayerActionBlockSource.SIGNATURE_PRECAST, PRECAST_BLOCKED_ACTIONS, true);
		PlayerAnimationUtils.playAnimation(player, "hiruhiko_blind_angle", true);

		CombatConditionRuntime.addFatigue(player, 6.0F, now);
		CombatStatsTracker.incrementSignatureTechniqueUseCount(player);
	}

	/**
	 * Available only in the hand style. After spending and the cooldown, the player's crowd
	 * control is stripped, then a 16-tick dash is recorded along a direction fixed at cast time.
	 * The direction comes from the look vector, or from the rotation when the look vector is
	 * degenerate.
	 */
	private static void startExecutionRuntime(ServerPlayer player, SignatureTechniqueRegistry.Definition definition, long now) {
		if (!isExecutionContext(player))
			return;
		if (!canStartTechnique(player, definition, now))
			return;
		if (!spendStyle(player, definition.styleCost()))
			return;
		applyCooldown(player, definition, now);
		// The cleanse runs only after the style cost is paid, so a failed check leaves any binds
		// in place.
		cleanseExecutionCrowdControl(player);

		Vec3 lookDirection = player.getLookAngle();
		if (lookDirection.lengthSqr() <= 1.0E-6)
			lookDirection = Vec3.directionFromRotation(player.getXRot(), player.getYRot());
		Vec3 direction = lookDirection.normalize();

		CompoundTag data = player.getPersistentData();
		data.putBoolean("kbc_style_signature_execution_active", true);
		data.putLong("kbc_style_signature_execution_start_tick", now);
		data.putLong("kbc_style_signature_execution_end_tick", now + 16L);
		data.putDouble("kbc_style_signature_execution_dir_x", direction.x);
		data.putDouble("kbc_style_signature_execution_dir_y", direction.y);
		data.putDouble("kbc_style_signature_execution_dir_z", direction.z);
		data.putBoolean("kbc_style_signature_execution_impact_done", false);

		setActionBlocks(player, PlayerActionBlockSource.SIGNATURE_EXECUTION, EXECUTION_BLOCKED_ACTIONS, true);

		// The first tick of velocity is applied right away; processExecution keeps it up on later
		// ticks.
		ActorMovementRuntime.setVelocity(player, direction.scale(1.75D));
		player.fallDistance = 0.0f;
		player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG,
				SoundSource.PLAYERS, 1.0F, 0.9F);

		CombatConditionRuntime.addFatigue(player, 6.0F, now);
		CombatStatsTracker.incrementSignatureTechniqueUseCount(player);
	}

	/**
	 * No style check is made here, because executeSelected already confirmed the style. The
	 * cooldown is not applied at the throw; it starts when the anchor is consumed or expires. Any
	 * existing anchor is destroyed first, so each player has at most one anchor. If the world
	 * rejects the new entity, the spent style is refunded and no anchor state is stored.
	 */
	private static void startCigaretteThrow(ServerPlayer player, SignatureTechniqueRegistry.Definition definition, long now) {
		if (!canStartTechnique(player, definition, now))
			return;
		if (!spendStyle(player, definition.styleCost()))
			return;

		SignatureCigaretteAnchorEntity existing = getActiveAnchor(player);
		if (existing != null) {
			existing.markConsumed();
			existing.discard();
			clearAnchorState(player);
		}

		SignatureCigaretteAnchorEntity anchor = new SignatureCigaretteAnchorEntity(
				KagurabachiCraftModEntities.SIGNATURE_CIGARETTE_ANCHOR.get(), player.serverLevel());
		anchor.setOwner(player);
		// Lifetime limits handed to the entity. The 80 matches the expiry stored below, which
		// tickAnchorState enforces from the player's side.
		anchor.setMaxLifetimeTicks(80);
		anchor.setBlockLifetimeTicks(40);

		Vec3 look = player.getLookAngle();
		if (look.lengthSqr() <= 1.0E-6)
			look = Vec3.directionFromRotation(player.getXRot(), player.getYRot());
		// The anchor spawns 0.35 blocks ahead of the eyes and flies at 1.35 blocks per tick along
		// the look direction.
		Vec3 spawnPos = player.getEyePosition().add(look.normalize().scale(0.35D));
		CombatConditionRuntime.addFatigue(player, 6.0F, now);
		anchor.setPos(spawnPos);
		anchor.setYRot(player.getYRot());
		anchor.setXRot(player.getXRot());
		ActorMovementRuntime.setVelocity(anchor, look.normalize().scale(1.35D));
		if (!player.serverLevel().addFreshEntity(anchor)) {
			refundStyle(player, definition.styleCost());
			return;
		}

		CompoundTag data = player.getPersistentData();
		data.putUUID("kbc_style_signature_cigarette_anchor_uuid", anchor.getUUID());
		data.putLong("kbc_style_signature_cigarette_anchor_expires_at", now + 80L);

		// A 40-tick effect at amplifier 0 that is not ambient, shows no particles and shows no
		// icon.
		player.addEffect(new MobEffectInstance(KagurabachiCraftModMobEffects.SMOKING, 40, 0, false, false, false));
		PlayerAnimationUtils.playAnimation(player, "cigarette_smoke_slash", true);
		PlayerAnimationUtils.requestCancelAfterTicks(player, 8);
		player.serverLevel().playSound(null, player.blockPosition(),
				SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 0.55F, 1.4F);
		CombatStatsTracker.incrementSignatureTechniqueUseCount(player);
	}

	/**
	 * A horizontal dash-slash of up to 11 blocks. An eye-height ray finds the first wall; the
	 * destination stops 0.85 blocks short of it, or lies the full 11 blocks out when nothing is
	 * hit. The destination is then snapped to a standing spot. If no spot exists, the player goes
	 * 3 blocks straight ahead with no ground check. Every enemy near the travelled segment is hit.
	 */
	private static void performIai(ServerPlayer player) {
		if (!isSwordTechniqueContext(player)) {
			restoreIaiSheathState(player);
			PlayerAnimationUtils.stopAnimation(player);
			return;
		}
		Vec3 horizontalLook = normalizeHorizontal(player.getLookAngle(), player.getYRot());
		Vec3 startPos = player.position();
		Vec3 eyePos = player.getEyePosition();
		Vec3 rayEnd = eyePos.add(horizontalLook.scale(11.0D));
		BlockHitResult blockHit = player.level().clip(new ClipContext(
				eyePos, rayEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
		Vec3 desired;
		if (blockHit.getType() == HitResult.Type.BLOCK) {
			// For example, a wall 6 blocks ahead gives a destination about 5.15 blocks out at eye
			// height. The grounded search then looks for a standing cell around that point.
			desired = blockHit.getLocation().subtract(horizontalLook.scale(0.85D));
		} else {
			desired = startPos.add(horizontalLook.scale(11.0D));
		}

		Vec3 safePos = resolveGroundedTeleportPosition(player, desired);
		if (safePos == null) {
			safePos = startPos.add(horizontalLook.scale(Math.min(3.0D, 11.0D)));
		}

		var afterImageConfig = new AfterImageConfig(40, 0, new Vec3(1.0D, 1.0D, 1.0D), 0.7F, 10);
		AfterImageEffects.createTeleport(player, startPos, safePos, afterImageConfig);

		ActorMovementRuntime.moveTraversalEntity(player, safePos);

		player.getMainHandItem();
		restoreIaiSheathState(player);

		float damage = DamageHelper.calculate(player, 14.399999618530273);
		// The box around the path is only a broad filter. The exact test is the squared distance
		// from each target's center to the start-to-end segment.
		AABB search = new AABB(startPos, safePos).inflate(IAI_HIT_RADIUS, 1.0D, IAI_HIT_RADIUS);
		for (LivingEntity target : player.serverLevel().getEntitiesOfClass(
				LivingEntity.class,
				search,
				entity -> entity != player && entity.isAlive() && !player.isAlliedTo(entity))) {
			Vec3 targetCenter = target.getBoundingBox().getCenter();
			double distSq = distanceToSegmentSqr(targetCenter, startPos, safePos);
			// With a 0.6-wide target the hit radius is 1.10 + 0.30 = 1.40, so any target whose
			// squared distance is at most 1.96 is damaged.
			double hitRadius = IAI_HIT_RADIUS + (target.getBbWidth() * 0.5D);
			if (distSq <= hitRadius * hitRadius)
				AttackData.dealDamage(player, target, damage, "signature_iai", null);
		}

		// Breaks blocks along the actually travelled path at 45% body height, using its real
		// length, without dropping items.
		DestructionExecutor.execute(DestructionRequest.builder(player.serverLevel(), DestructionProfile.LIGHT_SLASH)
				.attacker(player)
				.origin(startPos.add(0.0D, player.getBbHeight() * 0.45D, 0.0D))
				.direction(horizontalLook)
				.radius(0.65D)
				.length(startPos.distanceTo(safePos))
				.dropItems(false)
				.build());

		player.serverLevel().sendParticles(ParticleTypes.SWEEP_ATTACK, safePos.x, safePos.y + 0.8D, safePos.z,
				2, 0.2D, 0.1D, 0.2D, 0.0D);
		player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
				SoundSource.PLAYERS, 1.0F, 1.15F);
		PlayerAnimationUtils.requestCancelAfterTicks(player, 6);
	}

	/**
	 * Acts only when an original value was saved. If the player has since switched off the sword,
	 * the key is still removed and the new item is left unchanged.
	 */
	private static void restoreIaiSheathState(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		if (!data.contains("kbc_style_signature_iai_original_sheathed"))
			return;
		ItemStack mainHand = player.getMainHandItem();
		if (!mainHand.isEmpty() && mainHand.is(SWORDS_TAG))
			mainHand.set(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT,
					data.getInt("kbc_style_signature_iai_original_sheathed"));
		data.remove("kbc_style_signature_iai_original_sheathed");
	}

	/**
	 * Teleports to 1.25 blocks behind the target's horizontal facing, snapped to ground. If that
	 * fails, it tries a spot near the target itself, and it aborts when neither works. It then
	 * faces the target and strikes. A landing that is truly behind gives base 14 and an
	 * ignore_stability flag; otherwise the base is 11.
	 */
	private static void performHiruhiko(ServerPlayer player, @Nullable UUID preferredTargetUUID) {
		if (!isSwordTechniqueContext(player)) {
			PlayerAnimationUtils.stopAnimation(player);
			return;
		}
		LivingEntity target = null;
		if (preferredTargetUUID != null) {
			var entity = player.serverLevel().getEntity(preferredTargetUUID);
			if (entity instanceof LivingEntity living && living.isAlive() && !player.isAlliedTo(living))
				target = living;
		}
		if (target == null)
			target = resolvePrimaryTarget(player, 8.5D, TARGETING_DEFAULT_DOT);
		if (target == null) {
			PlayerAnimationUtils.stopAnimation(player);
			return;
		}

		Vec3 targetForward = normalizeHorizontal(target.getLookAngle(), target.getYRot());
		Vec3 behindDesired = target.position().subtract(targetForward.scale(1.25D));
		Vec3 safeBehind = resolveGroundedTeleportPosition(player, behindDesired);
		if (safeBehind == null) {
			safeBehind = resolveGroundedTeleportPosition(player, target.position().add(0.0D, 0.1D, 0.0D));
		}
		if (safeBehind == null) {
			PlayerAnimationUtils.stopAnimation(player);
			return;
		}

		Vec3 faceVector = target.getBoundingBox().getCenter().subtract(safeBehind);
		float yaw = (float) Mth.wrapDegrees(Math.toDegrees(Math.atan2(faceVector.z, faceVector.x)) - 90.0D);
		float pitch = (float) Mth.wrapDegrees(-Math.toDegrees(
				Math.atan2(faceVector.y, Math.sqrt(faceVector.x * faceVector.x + faceVector.z * faceVector.z))));

		Vec3 from = player.position();
		ActorMovementRuntime.moveTraversalEntity(player, safeBehind, yaw, pitch);

		var afterImageConfig = new AfterImageConfig(26, 0, new Vec3(1.0D, 1.0D, 1.0D), 0.55F, 6);
		AfterImageEffects.createTeleport(player, from, safeBehind, afterImageConfig);

		Vec3 toAttacker = player.position().subtract(target.position());
		// If the target faces +x and the player lands at -1.25 x, the direction to the attacker is
		// (-1, 0, 0) and the dot product is -1, which is below -0.20, so the strike counts as
		// behind. A fallback landing beside the target gives a dot near 0, and the base drops to
		// 11.
		boolean behindSuccess = toAttacker.lengthSqr() > 1.0E-6
				&& targetForward.dot(toAttacker.normalize()) < -0.20D;
		float baseDamage = behindSuccess ? 14.0F : 11.0F;
		float damage = DamageHelper.calculate(player, baseDamage);

		CompoundTag params = null;
		if (behindSuccess) {
			params = new CompoundTag();
			params.putBoolean("ignore_stability", true);
		}
		AttackData.dealDamage(player, target, damage, "signature_hiruhiko", params);

		// Breaks blocks along the teleport path with radius 0.45, oriented from the start point to
		// the arrival point.
		DestructionExecutor.execute(DestructionRequest.builder(player.serverLevel(), DestructionProfile.DASH_PATH)
				.attacker(player)
				.origin(from.add(0.0D, player.getBbHeight() * 0.45D, 0.0D))
				.direction(player.position().subtract(from))
				.radius(0.45D)
				.length(from.distanceTo(player.position()))
				.dropItems(false)
				.build());

		player.serverLevel().sendParticles(ParticleTypes.SWEEP_ATTACK,
				target.getX(), target.getY() + target.getBbHeight() * 0.5D, target.getZ(),
				1, 0.0D, 0.0D, 0.0D, 0.0D);
		player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
				SoundSource.PLAYERS, 1.0F, 1.0F);
		PlayerAnimationUtils.requestCancelAfterTicks(player, 6);
	}

	/**
	 * The active-flag guard means only a dash in progress can cause an impact. A live non-allied
	 * direct target has its stability broken and takes base 13. Every enemy within 4 blocks of the
	 * impact point takes base 5 splash, except the direct target. All of them, the direct target
	 * included, are launched along the dash direction at 2.4 horizontally.
	 */
	private static void applyExecutionImpact(ServerPlayer player, Vec3 impactPos,
			@Nullable LivingEntity directTarget, long now) {
		CompoundTag data = player.getPersistentData();
		if (!data.getBoolean("kbc_style_signature_execution_active"))
			return;
		data.putBoolean("kbc_style_signature_execution_impact_done", true);

		float directDamage = DamageHelper.calculate(player, 13.0D);
		float splashDamage = DamageHelper.calculate(player, 5.0D);
		ServerLevel level = player.serverLevel();
		Vec3 executionDirection = new Vec3(
				data.getDouble("kbc_style_signature_execution_dir_x"),
				data.getDouble("kbc_style_signature_execution_dir_y"),
				data.getDouble("kbc_style_signature_execution_dir_z"));
		if (executionDirection.lengthSqr() <= 1.0E-6) {
			executionDirection = player.getLookAngle();
			if (executionDirection.lengthSqr() <= 1.0E-6)
				executionDirection = Vec3.directionFromRotation(player.getXRot(), player.getYRot());
		}
		executionDirection = executionDirection.normalize();
		// Vertical launch is 0.36 plus 0.28 times the upward part of the dash direction. A dash
		// with y = 0.5 gives 0.50, and any level or downward dash gives 0.36.
		double knockbackY = 0.36D + Math.max(0.0D, executionDirection.y) * 0.28D;

		if (directTarget != null && directTarget.isAlive() && !player.isAlliedTo(directTarget)) {
			StabilityManager.breakStability(directTarget, now);
			AttackData.dealDamage(player, directTarget, directDamage, "signature_execution", null);
		}

		AABB splashArea = new AABB(impactPos, impactPos).inflate(4.0D);
		for (LivingEntity candidate : level.getEntitiesOfClass(
				LivingEntity.class,
				splashArea,
				entity -> entity != player && entity.isAlive() && !player.isAlliedTo(entity))) {
			if (directTarget == null || candidate != directTarget)
				AttackData.dealDamage(player, candidate, splashDamage, "signature_execution_splash", null);
			ActorMovementRuntime.setVelocity(
					candidate,
					executionDirection.x * 2.40D,
					knockbackY,
					executionDirection.z * 2.40D);
		}

		DestructionExecutor.execute(DestructionRequest.builder(level, DestructionProfile.BURST_ARC)
				.attacker(player)
				.origin(impactPos)
				.direction(player.getLookAngle())
				.radius(2.40D)
				.length(3.00D)
				.dropItems(false)
				.build());

		PlayerAnimationUtils.playAnimation(player, "villain_s_execution", true);
		PlayerAnimationUtils.requestCancelAfterTicks(player, 6);
		level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, impactPos.x, impactPos.y, impactPos.z,
				1, 0.2D, 0.1D, 0.2D, 0.0D);
		level.sendParticles(ParticleTypes.CLOUD, impactPos.x, impactPos.y + 0.1D, impactPos.z,
				18, 0.45D, 0.20D, 0.45D, 0.02D);
		level.playSound(null, BlockPos.containing(impactPos), SoundEvents.GENERIC_EXPLODE.value(),
				SoundSource.PLAYERS, 1.2F, 0.95F);
		// The animation is not stopped here, so the impact animation started above keeps playing.
		stopExecutionRuntime(player, false);
	}

	/**
	 * Removes every dash key, lifts the execution blocks and halts traversal movement. Callers
	 * choose whether the current animation is also stopped.
	 */
	private static void stopExecutionRuntime(ServerPlayer player, boolean stopAnimation) {
		CompoundTag data = player.getPersistentData();
		data.remove("kbc_style_signature_execution_active");
		data.remove("kbc_style_signature_execution_start_tick");
		data.remove("kbc_style_signature_execution_end_tick");
		data.remove("kbc_style_signature_execution_dir_x");
		data.remove("kbc_style_signature_execution_dir_y");
		data.remove("kbc_style_signature_execution_dir_z");
		data.remove("kbc_style_signature_execution_impact_done");

		clearExecutionBlocks(player);
		ActorMovementRuntime.haltTraversal(player);

		if (stopAnimation)
			PlayerAnimationUtils.stopAnimation(player);
	}

	/**
	 * The cooldown is stored as an absolute game tick under a per-technique key, and it is never
	 * shortened. With an existing value of 1200, a call at now 1000 with a 100-tick cooldown
	 * computes 1100 and keeps 1200. A negative cooldownTicks counts as 0. The no-cooldown debug
	 * flag deletes the key instead. Either path syncs the style HUD.
	 */
	private static void applyCooldown(ServerPlayer player, SignatureTechniqueRegistry.Definition definition, long now) {
		if (isNoCooldownDebug(player)) {
			player.getPersistentData().remove(SorceryNbtKeys.styleSignatureCooldownUntil(definition.id()));
			syncStyleHud(player);
			return;
		}
		String key = SorceryNbtKeys.styleSignatureCooldownUntil(definition.id());
		long newUntil = now + Math.max(0, definition.cooldownTicks());
		long currentUntil = player.getPersistentData().getLong(key);
		player.getPersistentData().putLong(key, Math.max(currentUntil, newUntil));
		syncStyleHud(player);
	}

	/**
	 * The player must be in combat mode, off cooldown and holding enough style points.
	 */
	private static boolean canStartTechnique(ServerPlayer player, SignatureTechniqueRegistry.Definition definition, long now) {
		if (!player.getPersistentData().getBoolean("kbc_combat_mode"))
			return false;
		if (isOnCooldown(player, definition, now))
			return false;
		return hasEnoughStyle(player, definition.styleCost());
	}

	/**
	 * Either debug flag passes the check. A negative cost counts as 0.
	 */
	private static boolean hasEnoughStyle(ServerPlayer player, int styleCost) {
		if (isNoCooldownDebug(player) || player.getPersistentData().getBoolean("kbc_style_debug_infinite_points"))
			return true;
		return player.getPersistentData().getDouble("kbc_style_points") >= Math.max(0, styleCost);
	}

	/**
	 * The 1.0E-6 tolerance lets a balance that rounds to just under the cost, such as 19.9999999
	 * against 20, still pay. The result is clamped at zero, and the new balance and the cooldowns
	 * are both sent to the client.
	 */
	private static boolean spendStyle(ServerPlayer player, int amount) {
		if (amount <= 0)
			return true;
		if (player.getPersistentData().getBoolean("kbc_style_debug_infinite_points"))
			return true;
		CompoundTag data = player.getPersistentData();
		double current = data.getDouble("kbc_style_points");
		if (current + 1.0E-6 < amount)
			return false;
		double updated = Math.max(0.0D, current - amount);
		data.putDouble("kbc_style_points", updated);
		PacketDistributor.sendToPlayer(player, new UpdateStyleDataPacket(updated));
		PacketDistributor.sendToPlayer(player, UpdateSignatureCooldownsPacket.forPlayer(player));
		return true;
	}

	/**
	 * The refund is capped at 10000. Nothing is refunded while infinite points are on, because
	 * nothing was spent in that mode.
	 */
	private static void refundStyle(ServerPlayer player, int amount) {
		if (amount <= 0 || player.getPersistentData().getBoolean("kbc_style_debug_infinite_points"))
			return;
		CompoundTag data = player.getPersistentData();
		double current = data.getDouble("kbc_style_points");
		double restored = Math.min(current + amount, 10000.0D);
		data.putDouble("kbc_style_points", restored);
		PacketDistributor.sendToPlayer(player, new UpdateStyleDataPacket(restored));
		PacketDistributor.sendToPlayer(player, UpdateSignatureCooldownsPacket.forPlayer(player));
	}

	/**
	 * The cooldown is active while the stored tick is strictly greater than now; the technique is
	 * ready again at the stored tick itself. A missing key reads as 0, which means ready.
	 */
	private static boolean isOnCooldown(ServerPlayer player, SignatureTechniqueRegistry.Definition definition, long now) {
		if (isNoCooldownDebug(player))
			return false;
		return player.getPersistentData().getLong(SorceryNbtKeys.styleSignatureCooldownUntil(definition.id())) > now;
	}

	private static boolean isNoCooldownDebug(ServerPlayer player) {
		return player.getPersistentData().getBoolean("kbc_style_signature_debug_no_cooldown");
	}

	private static void syncStyleHud(ServerPlayer player) {
		PacketDistributor.sendToPlayer(player,
				new UpdateStyleDataPacket(player.getPersistentData().getDouble("kbc_style_points")));
		PacketDistributor.sendToPlayer(player, UpdateSignatureCooldownsPacket.forPlayer(player));
	}

	/**
	 * Clears only the two stored keys; the anchor entity itself is not touched.
	 */
	private static void clearAnchorState(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		data.remove("kbc_style_signature_cigarette_anchor_uuid");
		data.remove("kbc_style_signature_cigarette_anchor_expires_at");
	}

	/**
	 * Searches in three stages. First it looks around the target within 3 blocks horizontally and
	 * 2 vertically. Next it checks 13 points along the line from the player, starting at the far
	 * end so the farthest valid point wins. Last it widens the search around the target to 5 and
	 * 3.
	 */
	private static @Nullable Vec3 resolveGroundedTeleportPosition(ServerPlayer player, Vec3 anchorPosition) {
		Vec3 aroundAnchor = findSafeSpotAround(player, anchorPosition, 3, 2);
		if (aroundAnchor != null)
			return aroundAnchor;

		Vec3 alongLine = findSafeSpotAlongLine(player, player.position(), anchorPosition, 12, 0.65D);
		if (alongLine != null)
			return alongLine;

		return findSafeSpotAround(player, anchorPosition, 5, 3);
	}

	/**
	 * Prefers a midair spot: the anchor's own position raised by 0.01, then a 0.55-spaced lattice
	 * around it, then points along the line from the player. Only after all of these does it fall
	 * back to a grounded position.
	 */
	private static @Nullable Vec3 resolveCigaretteTeleportPosition(ServerPlayer player, Vec3 anchorPosition) {
		Vec3 direct = anchorPosition.add(0.0D, 0.01D, 0.0D);
		if (isSafeAirSpot(player, direct))
			return direct;

		Vec3 aroundAir = findSafeAirSpotAround(player, anchorPosition, 3, 3, 0.55D);
		if (aroundAir != null)
			return aroundAir;

		Vec3 alongLine = findSafeAirSpotAlongLine(player, player.position(), anchorPosition, 14, 0.70D);
		if (alongLine != null)
			return alongLine;

		return resolveGroundedTeleportPosition(player, anchorPosition);
	}

	private static @Nullable LivingEntity resolveAnchorTarget(ServerPlayer player, SignatureCigaretteAnchorEntity anchor) {
		if (anchor.getStuckTargetUUID() != null) {
			var entity = player.serverLevel().getEntity(anchor.getStuckTargetUUID());
			if (entity instanceof LivingEntity living && living.isAlive() && !player.isAlliedTo(living))
				return living;
		}
		return findFallbackAnchorTarget(player, anchor.position(), ANCHOR_TARGET_RANGE);
	}

	/**
	 * Searches a box of the given horizontal range and 1.8 vertically, and returns the live
	 * non-allied entity nearest the origin by squared distance.
	 */
	private static @Nullable LivingEntity findFallbackAnchorTarget(ServerPlayer player, Vec3 origin, double range) {
		AABB search = new AABB(origin, origin).inflate(range, 1.8D, range);
		return player.serverLevel().getEntitiesOfClass(
				LivingEntity.class,
				search,
				entity -> entity != player && entity.isAlive() && !player.isAlliedTo(entity))
				.stream()
				.min(Comparator.comparingDouble(entity -> entity.distanceToSqr(origin)))
				.orElse(null);
	}

	/**
	 * A valid lock-on target within range (measured from the feet) wins. Otherwise it takes the
	 * nearest entity, by distance to the player, among those inside the look cone and within range
	 * of the eyes. The search box extends 0.45 times the range sideways and 1.6 vertically around
	 * the look segment.
	 */
	private static @Nullable LivingEntity resolvePrimaryTarget(ServerPlayer player, double range, double dotThreshold) {
		CompoundTag data = player.getPersistentData();
		if (data.getBoolean("kbc_lock_on_active")) {
			int lockedId = data.getInt("kbc_lock_on_target_id");
			// A missing lock-on id reads as 0 and is treated as no lock.
			if (lockedId > 0) {
				var entity = player.serverLevel().getEntity(lockedId);
				if (entity instanceof LivingEntity living && living.isAlive() && !player.isAlliedTo(living)
						&& player.distanceToSqr(living) <= range * range) {
					return living;
				}
			}
		}

		Vec3 eye = player.getEyePosition();
		Vec3 look = player.getLookAngle();
		if (look.lengthSqr() <= 1.0E-6)
			look = Vec3.directionFromRotation(player.getXRot(), player.getYRot());
		Vec3 normalizedLook = look.normalize();

		AABB search = new AABB(eye, eye.add(normalizedLook.scale(range)))
				.inflate(range * 0.45D, 1.6D, range * 0.45D);
		return player.serverLevel().getEntitiesOfClass(
				LivingEntity.class,
				search,
				entity -> entity != player && entity.isAlive() && !player.isAlliedTo(entity))
				.stream()
				.filter(target -> {
					Vec3 toTarget = target.getBoundingBox().getCenter().subtract(eye);
					double distance = toTarget.length();
					if (distance <= 0.01 || distance > range)
						return false;
					return normalizedLook.dot(toTarget.normalize()) >= dotThreshold;
				})
				.min(Comparator.comparingDouble(target -> target.distanceToSqr(player)))
				.orElse(null);
	}

	/**
	 * The swept box finds candidates cheaply. Each candidate's box is then inflated and clipped
	 * against the segment, and the one nearest the segment start is kept.
	 */
	private static @Nullable LivingEntity findDashCollisionTarget(ServerPlayer player, Vec3 from, Vec3 to, double inflateRadius) {
		AABB collisionBox = new AABB(from, to).inflate(inflateRadius);
		double[] bestDistance = {Double.MAX_VALUE};
		LivingEntity[] best = {null};
		for (LivingEntity candidate : player.serverLevel().getEntitiesOfClass(
				LivingEntity.class,
				collisionBox,
				entity -> entity != player && entity.isAlive() && !player.isAlliedTo(entity))) {
			if (candidate.getBoundingBox().inflate(inflateRadius).clip(from, to).isEmpty())
				continue;
			double dist = candidate.distanceToSqr(from.x, from.y, from.z);
			if (dist < bestDistance[0]) {
				bestDistance[0] = dist;
				best[0] = candidate;
			}
		}
		return best[0];
	}

	private static void clearPrecastBlocks(ServerPlayer player) {
		setActionBlocks(player, PlayerActionBlockSource.SIGNATURE_PRECAST, PRECAST_BLOCKED_ACTIONS, false);
	}

	private static void clearExecutionBlocks(ServerPlayer player) {
		setActionBlocks(player, PlayerActionBlockSource.SIGNATURE_EXECUTION, EXECUTION_BLOCKED_ACTIONS, false);
	}

	private static void setActionBlocks(ServerPlayer player, PlayerActionBlockSource source,
			PlayerAction[] actions, boolean blocked) {
		for (PlayerAction action : actions) {
			if (blocked)
				PlayerActionFlags.setBlocked(player, action, source, true);
			else
				PlayerActionFlags.clearBlocked(player, action, source);
		}
	}

	/**
	 * Clears every action block under each cleanse source, releases chain and trap bindings held
	 * by any owner, and removes the stun, web, parry-stun and binding keys. It also strips four
	 * vanilla debuffs and resets frozen ticks.
	 */
	private static void cleanseExecutionCrowdControl(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();

		for (PlayerActionBlockSource source : EXECUTION_CLEANSE_SOURCES) {
			for (PlayerAction action : PlayerAction.values())
				PlayerActionFlags.clearBlocked(player, action, source);
		}

		YellowChainsBindingManager.releaseEntityFromAnyOwner(player);
		ExecuteJobakuSecondaryProcedure.releaseTargetFromAnyOwner(player);

		data.remove(SorceryNbtKeys.COIN_STUNNED);
		data.remove(SorceryNbtKeys.COIN_STUNNED_UNTIL_TICK);
		data.remove(SorceryNbtKeys.CLOUD_GOUGER_STUNNED_UNTIL_TICK);
		data.remove(SorceryNbtKeys.MAGATSUMI_WEBBED);
		data.remove(SorceryNbtKeys.MAGATSUMI_WEBBED_UNTIL_TICK);
		data.remove(SorceryNbtKeys.MAGATSUMI_WEBBED_TRUE_WOUND);
		data.remove("kbc_combat_parry_stunned_until");

		data.remove(YellowChainsNbtKeys.TARGET_BOUND);
		data.remove(JobakuNbtKeys.TARGET_TRAPPED);

		player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
		player.removeEffect(MobEffects.WEAKNESS);
		player.removeEffect(MobEffects.DIG_SLOWDOWN);
		player.removeEffect(MobEffects.BLINDNESS);
		player.setTicksFrozen(0);
	}

	/**
	 * The dual-katana style is excluded even when a tagged sword is held. The cigarette context,
	 * by contrast, accepts dual katana and sheathed katana.
	 */
	private static boolean isSwordTechniqueContext(ServerPlayer player) {
		if (CombatStyleDetector.isDualKatanaStyle(player))
			return false;
		ItemStack mainHand = player.getMainHandItem();
		return !mainHand.isEmpty() && mainHand.is(SWORDS_TAG);
	}

	private static boolean isCigaretteCrossSlashContext(ServerPlayer player) {
		CombatStyleDetector.CombatStyle style = CombatStyleDetector.detectStyle(player);
		return style == CombatStyleDetector.CombatStyle.SWORD
				|| style == CombatStyleDetector.CombatStyle.DUAL_KATANA
				|| style == CombatStyleDetector.CombatStyle.SHEATHED_KATANA;
	}

	private static boolean isExecutionContext(ServerPlayer player) {
		return CombatStyleDetector.isHandStyle(player);
	}

	/**
	 * Drops the vertical part of the vector. When the remainder is near zero, it falls back to the
	 * yaw direction at pitch 0; a player looking straight down gets (0, -1, 0), which flattens to
	 * zero, so their yaw is used.
	 */
	private static Vec3 normalizeHorizontal(Vec3 vector, float fallbackYaw) {
		Vec3 horizontal = new Vec3(vector.x, 0.0, vector.z);
		if (horizontal.lengthSqr() <= 1.0E-6)
			return Vec3.directionFromRotation(0.0f, fallbackYaw).normalize();
		return horizontal.normalize();
	}

	/**
	 * Projects the point onto the segment and clamps the parameter to the range 0 to 1. For the
	 * segment (0,0,0) to (10,0,0) and the point (12,1,0), t = 1.2 clamps to 1, the closest point
	 * is (10,0,0), and the result is 5.
	 */
	private static double distanceToSegmentSqr(Vec3 point, Vec3 segmentStart, Vec3 segmentEnd) {
		Vec3 segment = segmentEnd.subtract(segmentStart);
		double segmentLenSqr = segment.lengthSqr();
		if (segmentLenSqr <= 1.0E-6)
			return point.distanceToSqr(segmentStart);
		double t = Mth.clamp(point.subtract(segmentStart).dot(segment) / segmentLenSqr, 0.0D, 1.0D);
		Vec3 closest = segmentStart.add(segment.scale(t));
		return point.distanceToSqr(closest);
	}

	/**
	 * Searches layer by layer, with the center layer first and +dy tried before -dy. Within each
	 * layer it walks square rings of growing radius. It returns the bottom center of the first
	 * cell that is safe to stand in; radius 3 covers a 7 by 7 area.
	 */
	private static @Nullable Vec3 findSafeSpotAround(ServerPlayer player, Vec3 center, int horizontalRadius, int verticalRadius) {
		BlockPos origin = BlockPos.containing(center);
		for (int dy = 0; dy <= Math.max(0, verticalRadius); dy++) {
			int[] yOffsets = dy == 0 ? new int[] {0} : new int[] {dy, -dy};
			for (int yOffset : yOffsets) {
				for (int radius = 0; radius <= Math.max(0, horizontalRadius); radius++) {
					for (int dx = -radius; dx <= radius; dx++) {
						for (int dz = -radius; dz <= radius; dz++) {
							// Skips the inner cells already covered by smaller rings. At radius 2,
							// (1, 0) is skipped and (2, 1) is tested.
							if (radius > 0 && Math.abs(dx) != radius && Math.abs(dz) != radius)
								continue;
							BlockPos candidate = origin.offset(dx, yOffset, dz);
							if (isSafeStandingSpot(player, candidate))
								return Vec3.atBottomCenterOf(candidate);
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Walks count + 1 samples from the destination (t = 1) back to the start (t = 0). At each
	 * sample it searches 2 out and 2 up or down, then steps stepInflate to each side at a smaller
	 * radius.
	 */
	private static @Nullable Vec3 findSafeSpotAlongLine(ServerPlayer player, Vec3 from, Vec3 to, int samples, double stepInflate) {
		Vec3 direction = to.subtract(from);
		if (direction.lengthSqr() <= 1.0E-6)
			return null;
		Vec3 normalized = direction.normalize();
		double totalDistance = from.distanceTo(to);
		int count = Math.max(1, samples);
		for (int i = count; i >= 0; i--) {
			double t = (double) i / (double) count;
			Vec3 sample = from.add(normalized.scale(totalDistance * t));
			Vec3 safe = findSafeSpotAround(player, sample, 2, 2);
			if (safe != null)
				return safe;
			if (stepInflate > 0.0D) {
				// A horizontal perpendicular to the travel direction, built by swapping x and z.
				Vec3 lateral = new Vec3(-normalized.z, 0.0D, normalized.x);
				Vec3 left = sample.add(lateral.scale(stepInflate));
				Vec3 right = sample.subtract(lateral.scale(stepInflate));
				safe = findSafeSpotAround(player, left, 1, 2);
				if (safe != null)
					return safe;
				safe = findSafeSpotAround(player, right, 1, 2);
				if (safe != null)
					return safe;
			}
		}
		return null;
	}

	/**
	 * Needs a collidable block underneath, no collision in the body and head cells, and no
	 * collision for the player's whole box moved to the cell's bottom center.
	 */
	private static boolean isSafeStandingSpot(ServerPlayer player, BlockPos pos) {
		BlockPos groundPos = pos.below();
		BlockState ground = player.level().getBlockState(groundPos);
		BlockState body = player.level().getBlockState(pos);
		BlockState head = player.level().getBlockState(pos.above());
		if (ground.getCollisionShape(player.level(), groundPos).isEmpty())
			return false;
		if (!body.getCollisionShape(player.level(), pos).isEmpty())
			return false;
		if (!head.getCollisionShape(player.level(), pos.above()).isEmpty())
			return false;
		return player.level().noCollision(player,
				player.getBoundingBox().move(pos.getX() + 0.5D - player.getX(), pos.getY() - player.getY(),
						pos.getZ() + 0.5D - player.getZ()));
	}

	/**
	 * Like findSafeSpotAround, but it tests floating-point offsets with no ground needed. The
	 * spacing is at least 0.25; with step 0.55 and radius 3, the search reaches 1.65 blocks out.
	 */
	private static @Nullable Vec3 findSafeAirSpotAround(ServerPlayer player, Vec3 center, int horizontalRadius,
			int verticalRadius, double step) {
		double spacing = Math.max(0.25D, step);
		for (int dy = 0; dy <= Math.max(0, verticalRadius); dy++) {
			int[] yOffsets = dy == 0 ? new int[] {0} : new int[] {dy, -dy};
			for (int yOffset : yOffsets) {
				for (int radius = 0; radius <= Math.max(0, horizontalRadius); radius++) {
					for (int dx = -radius; dx <= radius; dx++) {
						for (int dz = -radius; dz <= radius; dz++) {
							if (radius > 0 && Math.abs(dx) != radius && Math.abs(dz) != radius)
								continue;
							Vec3 candidate = center.add(dx * spacing, yOffset * spacing, dz * spacing);
							if (isSafeAirSpot(player, candidate))
								return candidate;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Walks from the destination back toward the player. At each sample it tries the point itself,
	 * then left, then right, then 0.55 above. When the travel is straight vertical, the sideways
	 * direction falls back to +x.
	 */
	private static @Nullable Vec3 findSafeAirSpotAlongLine(ServerPlayer player, Vec3 from, Vec3 to, int samples, double lateralStep) {
		Vec3 direction = to.subtract(from);
		if (direction.lengthSqr() <= 1.0E-6)
			return null;
		Vec3 normalized = direction.normalize();
		Vec3 flat = new Vec3(normalized.x, 0.0D, normalized.z);
		Vec3 lateral = flat.lengthSqr() <= 1.0E-6
				? new Vec3(1.0D, 0.0D, 0.0D)
				: new Vec3(-flat.z, 0.0D, flat.x).normalize();
		int count = Math.max(1, samples);
		double totalDistance = from.distanceTo(to);
		for (int i = count; i >= 0; i--) {
			double t = (double) i / (double) count;
			Vec3 sample = from.add(normalized.scale(totalDistance * t));
			if (isSafeAirSpot(player, sample))
				return sample;
			Vec3 left = sample.add(lateral.scale(lateralStep));
			if (isSafeAirSpot(player, left))
				return left;
			Vec3 right = sample.subtract(lateral.scale(lateralStep));
			if (isSafeAirSpot(player, right))
				return right;
			Vec3 above = sample.add(0.0D, 0.55D, 0.0D);
			if (isSafeAirSpot(player, above))
				return above;
		}
		return null;
	}

	/**
	 * The spot must be in a loaded chunk, more than 1 block above the minimum build height and
	 * more than 2 below the maximum, and the player's box moved there must collide with nothing.
	 */
	private static boolean isSafeAirSpot(ServerPlayer player, Vec3 position) {
		BlockPos blockPos = BlockPos.containing(position);
		if (!player.level().hasChunkAt(blockPos))
			return false;
		if (position.y <= player.level().getMinBuildHeight() + 1 || position.y >= player.level().getMaxBuildHeight() - 2)
			return false;
		return player.level().noCollision(player,
				player.getBoundingBox().move(position.x - player.getX(), position.y - player.getY(),
						position.z - player.getZ()));
	}
}
