/*
 * Runs the server side of the Magatsumi centipede ability in three phases. onChargeStart spawns a
 * CentipedeEntity and records its UUID and charge flags in the player's persistent data. execute
 * either cancels a charge that is too short or fires: it hits entities in a disc, sparing a rear
 * cone, and then stores the blast state under the BLAST_* keys. Each later call to
 * tickExpandingBlast grows the blast radius, publishes three lane intents to InteractionEngine,
 * breaks blocks along three fracture lanes ahead of the player, and drags the entities it finds.
 * The blast ends when the radius reaches its maximum, or when the remove or redirect handlers
 * clear the state.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Magatsumi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionSceneSpec;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionSceneType;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.entity.sorcery.CentipedeEntity;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.BlockBreaker;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.mcreator.kagurabachicraft.util.FloorProtectionRules;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ExecuteMagatsumiCentipedeProcedure {
	/**
	 * Every publish and clear in this class uses this key, so a blast only replaces or removes its
	 * own runtime objects.
	 */
	public static final String INTERACTION_PUBLISHER_KEY = "magatsumi_centipede_blast";
	/**
	 * Lane indices 0 to 2 become offsets of -1, 0 and +1 times the lane spacing, so lane 1 is the
	 * centre lane.
	 */
	private static final int FRACTURE_LANE_COUNT = 3;
	/**
	 * Distance along a lane between break and pull samples.
	 */
	private static final double FRACTURE_SAMPLE_STEP = 0.9;
	/**
	 * CENTIPEDE_* keys describe the charge phase. BLAST_* keys describe the expanding blast, and
	 * clearBlastState removes all of them together.
	 */
	private static final String CENTIPEDE_ENTITY = SorceryNbtKeys.state("Magatsumi", "centipede_entity");
	private static final String CENTIPEDE_ENHANCED = SorceryNbtKeys.state("Magatsumi", "centipede_enhanced");
	private static final String BLAST_ACTIVE = SorceryNbtKeys.state("Magatsumi", "centipede_blast_active");
	private static final String BLAST_CENTER_X = SorceryNbtKeys.state("Magatsumi", "centipede_blast_center_x");
	private static final String BLAST_CENTER_Y = SorceryNbtKeys.state("Magatsumi", "centipede_blast_center_y");
	private static final String BLAST_CENTER_Z = SorceryNbtKeys.state("Magatsumi", "centipede_blast_center_z");
	private static final String BLAST_DISC_Y = SorceryNbtKeys.state("Magatsumi", "centipede_blast_disc_y");
	private static final String BLAST_CURRENT_R = SorceryNbtKeys.state("Magatsumi", "centipede_blast_current_r");
	private static final String BLAST_MAX_R = SorceryNbtKeys.state("Magatsumi", "centipede_blast_max_r");
	private static final String BLAST_BEHIND_X = SorceryNbtKeys.state("Magatsumi", "centipede_blast_behind_x");
	private static final String BLAST_BEHIND_Z = SorceryNbtKeys.state("Magatsumi", "centipede_blast_behind_z");
	private static final String BLAST_SAFE_COS = SorceryNbtKeys.state("Magatsumi", "centipede_blast_safe_cos");
	private static final String BLAST_ENHANCED = SorceryNbtKeys.state("Magatsumi", "centipede_blast_enhanced");

	public static void onChargeStart(Player player) {
		onChargeStart(player, false);
	}

	/**
	 * The centipede spawns 0.2 above the feet. Its UUID is stored so that onChargeRelease can find
	 * and discard it later.
	 */
	public static void onChargeStart(Player player, boolean isEnhanced) {
		if (player == null || player.level().isClientSide())
			return;

		if (player.level() instanceof ServerLevel serverLevel) {
			Vec3 playerPos = player.position().add(0, 0.2, 0);

			CentipedeEntity centipede = new CentipedeEntity(serverLevel, playerPos, player, isEnhanced);
			serverLevel.addFreshEntity(centipede);

			CompoundTag nbt = player.getPersistentData();
			nbt.putBoolean(SorceryNbtKeys.MAGATSUMI_CENTIPEDE_CHARGING, true);
			nbt.putUUID(CENTIPEDE_ENTITY, centipede.getUUID());
			nbt.putBoolean(CENTIPEDE_ENHANCED, isEnhanced);
		}
	}

	/**
	 * Called both for an early release and when the ability fires. The entity lookup only searches
	 * this level, so if the centipede is gone, only the key is removed.
	 */
	public static void onChargeRelease(Player player) {
		if (player == null || player.level().isClientSide())
			return;

		CompoundTag nbt = player.getPersistentData();
		nbt.remove(SorceryNbtKeys.MAGATSUMI_CENTIPEDE_CHARGING);
		nbt.remove(CENTIPEDE_ENHANCED);

		if (player.level() instanceof ServerLevel serverLevel && nbt.hasUUID(CENTIPEDE_ENTITY)) {
			UUID entityId = nbt.getUUID(CENTIPEDE_ENTITY);
			Entity entity = serverLevel.getEntity(entityId);
			if (entity instanceof CentipedeEntity) {
				entity.discard();
			}
			nbt.remove(CENTIPEDE_ENTITY);
		}
	}

	/**
	 * Must run before onChargeRelease, which removes CENTIPEDE_ENHANCED. After that, getBoolean
	 * would read false.
	 */
	public static boolean execute(Player player, long chargeDuration) {
		CompoundTag nbt = player.getPersistentData();
		boolean isEnhanced = nbt.getBoolean(CENTIPEDE_ENHANCED);
		return execute(player, chargeDuration, isEnhanced);
	}

	public static boolean execute(Player player, long chargeDuration, boolean isEnhanced) {
		if (player == null || player.level().isClientSide())
			return false;

		// A charge of 12 ticks fires when enhanced (threshold 10) but cancels when normal
		// (threshold 15).
		int maxChargeTicks = isEnhanced ? 10 : 15;
		if (chargeDuration < maxChargeTicks) {
			onChargeRelease(player);
			return false;
		}

		// Base damage is 20, or 30 when enhanced, before the enchanted-blade scaling.
		float baseDamage = 20.0f;
		if (isEnhanced)
			baseDamage *= 1.5f;
		final float damage = DamageHelper.calculateEnchantedBladeDamage(player, baseDamage);

		final double radius = isEnhanced ? 128.0 : 36.0;
		Vec3 center = player.position().add(0, 1.0, 0);
		// The fracture breaking digs relative to this block row, covering from up to two rows
		// below it to one row above.
		final int discY = BlockPos.containing(player.getX(), player.getY() + 1.2, player.getZ()).getY();

		Vec3 lookDir = player.getLookAngle();
		// The safe cone points opposite the look direction. cos(30°) ≈ 0.866, so targets within
		// 30° of straight behind are spared.
		Vec3 behindDir = lookDir.scale(-1).normalize();

		double safeZoneCos = Math.cos(Math.toRadians(30));

		player.level().playSound(null, player.blockPosition(), SoundEvents.WITHER_SHOOT, SoundSource.PLAYERS, 1.5f,
				0.6f);
		player.level().playSound(null, player.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.PLAYERS, 1.2f,
				0.8f);

		if (player.level() instanceof ServerLevel serverLevel) {
			// Discards the centipede before the blast starts. isEnhanced was already captured, so
			// removing CENTIPEDE_ENHANCED here has no effect on the blast.
			onChargeRelease(player);

			// Only targets whose bounding box overlaps the slab from the feet to 3 blocks above
			// are damaged.
			double damageMinY = player.getY();
			double damageMaxY = damageMinY + 3.0;

			dealInstantDamage(serverLevel, player, center, behindDir, safeZoneCos, radius, damage, damageMinY,
					damageMaxY);

			CompoundTag nbt = player.getPersistentData();
			nbt.putBoolean(BLAST_ACTIVE, true);
			nbt.putDouble(BLAST_CENTER_X, center.x);
			nbt.putDouble(BLAST_CENTER_Y, center.y);
			nbt.putDouble(BLAST_CENTER_Z, center.z);
			nbt.putInt(BLAST_DISC_Y, discY);
			// The radius starts at 0, and tickExpandingBlast grows it toward BLAST_MAX_R.
			nbt.putDouble(BLAST_CURRENT_R, 0.0);
			nbt.putDouble(BLAST_MAX_R, radius);
			nbt.putDouble(BLAST_BEHIND_X, behindDir.x);
			nbt.putDouble(BLAST_BEHIND_Z, behindDir.z);
			nbt.putDouble(BLAST_SAFE_COS, safeZoneCos);
			nbt.putBoolean(BLAST_ENHANCED, isEnhanced);

			return true;
		}
		return false;
	}

	public static void tickExpandingBlast(Player player) {
		if (player == null || player.level().isClientSide())
			return;

		CompoundTag nbt = player.getPersistentData();
		// When no blast is active, clears any objects left published under this key.
		if (!nbt.getBoolean(BLAST_ACTIVE)) {
			InteractionEngine.clearPublishedRuntimeObjects(player, INTERACTION_PUBLISHER_KEY);
			return;
		}

		if (!(player.level() instanceof ServerLevel level))
			return;

		double cx = nbt.getDouble(BLAST_CENTER_X);
		double cy = nbt.getDouble(BLAST_CENTER_Y);
		double cz = nbt.getDouble(BLAST_CENTER_Z);
		int discY = nbt.getInt(BLAST_DISC_Y);
		double currentR = nbt.getDouble(BLAST_CURRENT_R);
		double maxR = nbt.getDouble(BLAST_MAX_R);
		double behindX = nbt.getDouble(BLAST_BEHIND_X);
		double behindZ = nbt.getDouble(BLAST_BEHIND_Z);
		double safeCos = nbt.getDouble(BLAST_SAFE_COS);

		double radiusPerTick = 1.2;
		// The band spans 1.2 on either side of the stored radius. For example, a stored radius of
		// 2.4 gives prevR 1.2 and currentR 3.6, so samples run from 1.35 to 3.6. A radius of 36
		// takes 30 advancing calls; 128 takes at least 107.
		double prevR = Math.max(0.0, currentR - radiusPerTick);
		currentR = Math.min(currentR + radiusPerTick, maxR);

		Vec3 center = new Vec3(cx, cy, cz);
		Vec3 behindXZ = new Vec3(behindX, 0, behindZ).normalize();
		publishBlastInteractionObjects(player, center, prevR, currentR, behindXZ, nbt.getBoolean(BLAST_ENHANCED),
				player.level().getGameTime());

		int broken = processFractureLanes(level, player, center, discY, behindXZ, prevR, currentR, nbt.getBoolean(BLAST_ENHANCED));
		// The stored radius only advances when this tick's break budget was not exhausted
		if (broken < 60) {
			nbt.putDouble(BLAST_CURRENT_R, currentR);
		}

		// Uses the locally advanced radius, so the blast ends once the band reaches maxR even if
		// that call ran out of break budget.
		if (currentR >= maxR) {
			clearBlastState(nbt);
			InteractionEngine.clearPublishedRuntimeObjects(player, INTERACTION_PUBLISHER_KEY);
		}
	}

	/**
	 * The intent id only has to be non-blank; the whole blast ends regardless of which lane intent
	 * is named.
	 */
	public static void removeBlastByIntentId(LivingEntity owner, String intentId) {
		if (!(owner instanceof Player player) || intentId == null || intentId.isBlank())
			return;
		CompoundTag nbt = player.getPersistentData();
		clearBlastState(nbt);
		InteractionEngine.clearPublishedRuntimeObjects(player, INTERACTION_PUBLISHER_KEY);
	}

	/**
	 * Ends the blast in the same way as removal.
	 */
	public static void redirectBlastByIntentId(LivingEntity owner, String intentId, InteractionSceneSpec sceneSpec, int sign, double strength) {
		if (!(owner instanceof Player player) || intentId == null || intentId.isBlank())
			return;
		CompoundTag nbt = player.getPersistentData();
		clearBlastState(nbt);
		InteractionEngine.clearPublishedRuntimeObjects(player, INTERACTION_PUBLISHER_KEY);
	}

	/**
	 * Builds one BREACH_LANE intent per lane, centred halfway through the current shell. For
	 * example, min 1.2 and max 3.6 give mid 2.4 and thickness 3.35; a normal lane is then 2.85
	 * wide and 4.8 long. The id holds the rounded shell radius times 10 plus the lane index, for
	 * example "centipede_fracture:36:1". Each intent lives from now-1 to now+3.
	 */
	private static void publishBlastInteractionObjects(Player owner, Vec3 center, double minRadius, double maxRadius,
			Vec3 safeBackDirection, boolean enhanced, long now) {
		if (owner == null || owner.level().isClientSide() || maxRadius <= 0.0)
			return;

		double shellMin = Math.max(0.0, minRadius);
		// Keeps the shell at least 0.35 thick, even on the first call, when both radii are near 0.
		double shellMax = Math.max(shellMin + 0.35, maxRadius);
		double shellMid = (shellMin + shellMax) * 0.5;
		double shellThickness = Math.max(1.1, (shellMax - shellMin) + 0.95);
		// Forward is the horizontal look direction. It falls back to +Z when the stored back
		// direction has no horizontal length, such as when the player looked straight up or down.
		Vec3 forward = safeBackDirection == null || safeBackDirection.lengthSqr() <= 1.0E-6
				? new Vec3(0.0, 0.0, 1.0)
				: safeBackDirection.normalize().scale(-1.0);
		// The horizontal perpendicular to forward, used to offset the side lanes.
		Vec3 side = new Vec3(-forward.z, 0.0, forward.x).normalize();
		List<CompoundTag> runtimeObjects = new ArrayList<>();
		double laneSpacing = enhanced ? 2.45 : 1.95;
		double laneWidth = enhanced ? 2.15 : 1.7;
		for (int laneIndex = 0; laneIndex < FRACTURE_LANE_COUNT; laneIndex++) {
			double signedLane = laneIndex - 1.0;
			Vec3 origin = center.add(forward.scale(shellMid)).add(side.scale(signedLane * laneSpacing));
			runtimeObjects.add(InteractionEngine.buildRuntimeObjectIntent(
					INTERACTION_PUBLISHER_KEY,
					"centipede_fracture:" + Math.round(shellMax * 10.0) + ":" + laneIndex,
					"magatsumi_centipede",
					InteractionProfileId.SORCERY_IMPACT,
					CombatStyleDetector.detectStyle(owner),
					InteractionIntentShape.lane(Math.max(laneWidth, shellThickness * 0.85), Math.max(2.8, shellThickness + 1.45)),
					enhanced ? 1.60F : 1.45F,
					enhanced ? 1.30F : 1.18F,
					0.55F,
					0.15F,
					0.25F,
					0.55F,
					1.20F,
					0.95F,
					enhanced ? 1.45F : 1.25F,
					2,
					enhanced ? 1.10F : 0.95F,
					InteractionSceneType.BREACH_LANE,
					Set.of(
							InteractionVerb.FIELD,
							InteractionVerb.CARRY,
							InteractionVerb.HEAVY_COMMIT,
							InteractionVerb.STRUCTURE_SHEAR,
							InteractionVerb.REDIRECTABLE),
					origin,
					forward,
					now - 1,
					now + 3));
		}
		// Replaces the previous call's set, so only the current shell's intents stay published.
		InteractionEngine.replacePublishedRuntimeObjects(owner, INTERACTION_PUBLISHER_KEY, runtimeObjects);
	}

	/**
	 * Filters in stages: a square box query, then the true horizontal distance, then vertical
	 * overlap with the slab, then the rear safe cone.
	 */
	private static void dealInstantDamage(ServerLevel level, Player player, Vec3 center, Vec3 behindDir,
			double safeZoneCos, double radius, float damage, double damageMinY, double damageMaxY) {
		Vec3 behindXZ = new Vec3(behindDir.x, 0, behindDir.z).normalize();
		AABB discBox = new AABB(center.x - radius, damageMinY, center.z - radius, center.x + radius, damageMaxY,
				center.z + radius);
		List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, discBox,
				e -> e != player && e.isAlive());

		for (LivingEntity target : targets) {
			Vec3 toTarget = target.position().subtract(center);
			double distXZ = Math.sqrt(toTarget.x * toTarget.x + toTarget.z * toTarget.z);
			if (distXZ > radius)
				continue;

			AABB targetBox = target.getBoundingBox();
			if (targetBox.maxY < damageMinY || targetBox.minY > damageMaxY)
				continue;

			Vec3 dirXZ = new Vec3(toTarget.x, 0, toTarget.z).normalize();
			// A target straight behind gives dot 1 > 0.866 and is skipped. A target at 45° gives
			// 0.707 and is hit.
			if (dirXZ.dot(behindXZ) > safeZoneCos)
				continue;

			CompoundTag params = new CompoundTag();
			params.putBoolean("isCentipede", true);
			// Health plus absorption is measured before and after the hit, so infection scales
			// with the health actually lost, never below 0.
			float beforeHp = target.getHealth() + target.getAbsorptionAmount();
			AttackData.dealDamage(player, target, damage, "magatsumi_centipede", params);
			float afterHp = target.getHealth() + target.getAbsorptionAmount();
			MagatsumiInfectionManager.addInfectionFromDamage(player, target, Math.max(0.0f, beforeHp - afterHp));
			// The drag strength is distance over radius. For example, a target 18 blocks out at
			// radius 36 gets 0.5.
			dragTargetAlongFracture(player, target, center, center, behindXZ.scale(-1.0).normalize(),
					Math.min(1.0, distXZ / Math.max(1.0, radius)), isEnhancedFromRadius(radius));
		}
	}

	/**
	 * All three lanes share one budget of 60 broken blocks. processedTargets keeps any entity from
	 * being dragged more than once per call. Returns the number of blocks broken so the caller can
	 * decide whether to advance.
	 */
	private static int processFractureLanes(ServerLevel level, Player player, Vec3 center, int discY, Vec3 behindXZ,
			double prevR, double currentR, boolean enhanced) {
		Vec3 forward = behindXZ.scale(-1.0).normalize();
		if (forward.lengthSqr() <= 1.0E-6) {
			forward = new Vec3(0.0, 0.0, 1.0);
		}
		Vec3 side = new Vec3(-forward.z, 0.0, forward.x).normalize();
		double laneSpacing = enhanced ? 2.45 : 1.95;
		double centerHalfWidth = enhanced ? 2.20 : 1.85;
		double sideHalfWidth = enhanced ? 1.75 : 1.45;
		int blocksBroken = 0;
		int maxPerTick = 60;
		Set<UUID> processedTargets = new HashSet<>();

		for (int laneIndex = 0; laneIndex < FRACTURE_LANE_COUNT && blocksBroken < maxPerTick; laneIndex++) {
			double laneOffset = (laneIndex - 1.0) * laneSpacing;
			double halfWidth = laneIndex == 1 ? centerHalfWidth : sideHalfWidth;
			for (double progress = prevR + 0.15; progress <= currentR + 0.01 && blocksBroken < maxPerTick; progress += FRACTURE_SAMPLE_STEP) {
				Vec3 sampleCenter = center.add(forward.scale(progress)).add(side.scale(laneOffset));
				double normalizedProgress = Math.max(0.0, Math.min(1.0, progress / Math.max(1.0, currentR)));
				// The centre lane digs 2 deep for the first 78% of the current radius, then 1. The
				// side lanes dig 1 for the first 55%, then 0. At currentR 10 and progress 6, the
				// centre lane gets 2 and a side lane gets 0.
				int grooveDepth = laneIndex == 1 ? (normalizedProgress < 0.78 ? 2 : 1) : (normalizedProgress < 0.55 ? 1 : 0);
				blocksBroken += breakFractureSample(level, player, sampleCenter, discY, side, halfWidth, grooveDepth, maxPerTick - blocksBroken);
				pullTargetsAlongLane(level, player, center, sampleCenter, forward, side, halfWidth + 0.65, progress, enhanced, processedTargets);
			}
		}

		return blocksBroken;
	}

	/**
	 * Samples across the lane at 0.9 spacing. For a normal side lane (half width 1.45), widthSteps
	 * is 2 and steps -2 to 2 reach 1.8. The edge steps lose one level of depth.
	 */
	private static int breakFractureSample(ServerLevel level, Player player, Vec3 sampleCenter, int discY, Vec3 side,
			double halfWidth, int grooveDepth, int remainingBudget) {
		if (remainingBudget <= 0)
			return 0;
		int broken = 0;
		int widthSteps = Math.max(1, (int) Math.ceil(halfWidth + 0.45));
		for (int sideStep = -widthSteps; sideStep <= widthSteps && broken < remainingBudget; sideStep++) {
			double sideDistance = sideStep * 0.9;
			if (Math.abs(sideDistance) > halfWidth + 0.45)
				continue;
			Vec3 sidePos = sampleCenter.add(side.scale(sideDistance));
			int localDepth = grooveDepth - (Math.abs(sideStep) >= widthSteps ? 1 : 0);
			// Rows run from discY minus the local depth up to discY+1. A groove depth of 2
			// therefore covers four rows.
			for (int depth = -Math.max(0, localDepth); depth <= 1 && broken < remainingBudget; depth++) {
				BlockPos pos = BlockPos.containing(sidePos.x, discY + depth, sidePos.z);
				BlockState state = level.getBlockState(pos);
				// Skips air, bedrock and blocks that cannot be destroyed (negative destroy speed),
				// and leaves the floor under the owner intact.
				if (state.isAir() || state.is(Blocks.BEDROCK) || state.getDestroySpeed(level, pos) < 0)
					continue;
				if (FloorProtectionRules.shouldSkipBreakUnderOwner(player, pos, 2, 2))
					continue;
				if (BlockBreaker.tryBreakGameplayBlock(level, pos, player, false, DestructionProfile.DASH_PATH)) {
					broken++;
				}
			}
		}
		return broken;
	}

	private static void pullTargetsAlongLane(ServerLevel level, Player player, Vec3 center, Vec3 sampleCenter, Vec3 forward,
			Vec3 side, double halfWidth, double progress, boolean enhanced, Set<UUID> processedTargets) {
		// The vertical range follows the player's current Y, from 0.8 below to 4.1 above, not the
		// stored blast centre.
		AABB sampleBox = new AABB(
				sampleCenter.x - halfWidth - 1.1,
				player.getY() - 0.8,
				sampleCenter.z - halfWidth - 1.1,
				sampleCenter.x + halfWidth + 1.1,
				player.getY() + 3.0 + 1.1,
				sampleCenter.z + halfWidth + 1.1);
		for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, sampleBox, e -> e != player && e.isAlive())) {
			// An entity is marked as processed before the window checks. If it is rejected at one
			// sample, later samples in the same call skip it.
			if (!processedTargets.add(target.getUUID()))
				continue;
			Vec3 relative = target.position().subtract(center);
			double forwardDot = relative.x * forward.x + relative.z * forward.z;
			// Accepts targets within 1.75 blocks ahead of or behind the current progress along the
			// lane.
			if (forwardDot < Math.max(0.0, progress - 1.75) || forwardDot > progress + 1.75)
				continue;
			double lateral = relative.x * side.x + relative.z * side.z;
			if (Math.abs(lateral) > halfWidth + target.getBbWidth() * 0.75)
				continue;
			// Strength divides by a fixed 128, whatever the blast radius. For example, progress 64
			// gives 0.5.
			dragTargetAlongFracture(player, target, center, sampleCenter, forward, Math.min(1.0, progress / Math.max(1.0, 128.0)), enhanced);
		}
	}

	/**
	 * Keeps 30% of the current velocity (55% when blocking). It then adds a forward push of (base
	 * + 0.75 × strength) × scale, a push away from the lane centre, and a lift. For example, a
	 * normal, non-blocking target at strength 0.5 gets a forward push of 1.232 and a lift of
	 * 0.114.
	 */
	private static void dragTargetAlongFracture(Player player, LivingEntity target, Vec3 center, Vec3 laneCenter, Vec3 forward,
			double strengthFactor, boolean enhanced) {
		boolean blocking = target.getPersistentData().getBoolean("kbc_combat_is_blocking");
		double baseForward = enhanced ? 1.18 : 0.92;
		double baseVertical = enhanced ? 0.20 : 0.12;
		double impulseScale = blocking ? 0.38 : 0.95;
		Vec3 laneForward = new Vec3(forward.x, 0.0, forward.z);
		if (laneForward.lengthSqr() > 1.0E-6) {
			laneForward = laneForward.normalize();
		} else {
			laneForward = new Vec3(0.0, 0.0, 1.0);
		}
		Vec3 laneOffset = target.position().subtract(laneCenter);
		Vec3 laneOffsetHorizontal = new Vec3(laneOffset.x, 0.0, laneOffset.z);
		// A target sitting exactly on the lane centre is pushed forward instead, which avoids
		// normalizing a zero vector.
		Vec3 repel = laneOffsetHorizontal.lengthSqr() > 1.0E-6
				? laneOffsetHorizontal.normalize()
				: laneForward;
		Vec3 nextVelocity = target.getDeltaMovement().scale(blocking ? 0.55 : 0.30)
				.add(laneForward.scale((baseForward + strengthFactor * 0.75) * impulseScale))
				.add(repel.scale(blocking ? 0.20 : 0.42))
				.add(0.0, baseVertical * impulseScale, 0.0);
		ActorMovementRuntime.setVelocity(target, nextVelocity);
		// Resets fall distance so the launch itself does not cause fall damage.
		target.fallDistance = 0.0f;
	}

	/**
	 * Separates the two blast radii: 36 gives false and 128 gives true.
	 */
	private static boolean isEnhancedFromRadius(double radius) {
		return radius > 36.5;
	}

	/**
	 * Once every BLAST_* key is removed, getBoolean(BLAST_ACTIVE) reads false, so
	 * tickExpandingBlast stops.
	 */
	private static void clearBlastState(CompoundTag nbt) {
		nbt.remove(BLAST_ACTIVE);
		nbt.remove(BLAST_CENTER_X);
		nbt.remove(BLAST_CENTER_Y);
		nbt.remove(BLAST_CENTER_Z);
		nbt.remove(BLAST_DISC_Y);
		nbt.remove(BLAST_CURRENT_R);
		nbt.remove(BLAST_MAX_R);
		nbt.remove(BLAST_BEHIND_X);
		nbt.remove(BLAST_BEHIND_Z);
		nbt.remove(BLAST_SAFE_COS);
		nbt.remove(BLAST_ENHANCED);
	}
}
