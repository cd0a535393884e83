/*
 * Runs an ability kit on the server, keeping all of its state as flags, timestamps and lists in
 * each player's persistent NBT. Input hooks such as the primary press and release, secondary,
 * utility, supportive and special calls start effects by writing keys, and tickOwner advances them
 * each tick when shouldTick finds any of them present. Hits add per-caster sand stacks to a
 * target's NBT. Those stacks lose one per 40 ticks, slow the target, shrink its outgoing damage,
 * and are spent by the implosion. Hits also raise awakening progress toward 100, which unlocks the
 * awakened variants; while awakened, progress instead tracks the time left.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Jikai;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.audio.CombatSoundRouter;
import net.mcreator.kagurabachicraft.combat.condition.CombatConditionRuntime;
import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionExecutor;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionRequest;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionRuntimeManager;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationPhenomenonCatalog;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationPhenomenonTracker;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class JikaiRuntime {
	/**
	 * Keys written only by this class; the shared keys come from JikaiNbtKeys, so clearing a state
	 * means removing keys from both sets, as cleanupAll does.
	 */
	private static final String PRIMARY_HOLD_ACTIVE = SorceryNbtKeys.state("Jikai", "primary_hold_active");
	private static final String PRIMARY_HOLD_START_TICK = SorceryNbtKeys.state("Jikai", "primary_hold_start_tick");
	private static final String AWAKEN_PRIMARY_CHARGE_BEAM_ACTIVE = SorceryNbtKeys.state("Jikai", "awaken_primary_charge_beam_active");
	private static final String AWAKEN_PRIMARY_CHARGE_BEAM_END_TICK = SorceryNbtKeys.state("Jikai", "awaken_primary_charge_beam_end_tick");
	private static final String AWAKEN_PRIMARY_CHARGE_BEAM_NEXT_TICK = SorceryNbtKeys.state("Jikai", "awaken_primary_charge_beam_next_tick");
	private static final String AWAKEN_MRI_SCAN_TARGET = SorceryNbtKeys.state("Jikai", "mri_scan_target");
	/**
	 * Used whenever no secondary selection is stored or the stored one is blank; executeSecondary
	 * sends any selection without "air_beam" or "sand_cone" in it to the magnetic pull, so this
	 * value ends up there too.
	 */
	private static final String SECONDARY_DEFAULT = "mag_pull";

	/**
	 * Never instantiated; every member is static and works on entity NBT passed in.
	 */
	private JikaiRuntime() {
	}

	/**
	 * Any one of these keys is enough to keep the owner ticking; returning false skips tickOwner
	 * altogether, so expired construct entries would stay unrestored if the list check were
	 * dropped, and progress above 0.01 keeps tickAwakening clamping it.
	 */
	public static boolean shouldTick(ServerPlayer owner) {
		CompoundTag nbt = owner.getPersistentData();
		return nbt.getBoolean(PRIMARY_HOLD_ACTIVE)
				|| nbt.getBoolean(AWAKEN_PRIMARY_CHARGE_BEAM_ACTIVE)
				|| nbt.getBoolean(JikaiNbtKeys.IRON_SAND_MODE_BASE_ACTIVE)
				|| nbt.getBoolean(JikaiNbtKeys.AWAKENING_ACTIVE)
				|| nbt.getBoolean(JikaiNbtKeys.MRI_SCAN_ACTIVE)
				|| nbt.getFloat(JikaiNbtKeys.AWAKENING_PROGRESS) > 0.01F
				|| nbt.contains(JikaiNbtKeys.CONSTRUCTS, Tag.TAG_LIST);
	}

	/**
	 * Awakening is advanced before the hold visual, charge beam and sand mode, so a lapse that
	 * clears the awakening flag this tick is already seen by those steps, and the charge beam
	 * cancels in the same tick.
	 */
	public static void tickOwner(ServerPlayer owner, long now) {
		cleanupLegacyConstructs(owner, now);
		tickAwakening(owner, now);
		tickPrimaryHoldVisual(owner, now);
		tickAwakenPrimaryChargeBeam(owner, now);
		tickIronSandMode(owner, now);
		tickMriScan(owner, now);
	}

	/**
	 * Passing Long.MAX_VALUE makes every construct count as expired, so each stored block is
	 * restored or removed before the keys go; the owner's own sand stack keys are stripped too,
	 * and clients are told the awakening visual is off.
	 */
	public static void cleanupAll(ServerPlayer owner) {
		cleanupLegacyConstructs(owner, Long.MAX_VALUE);
		CompoundTag nbt = owner.getPersistentData();
		nbt.remove(PRIMARY_HOLD_ACTIVE);
		nbt.remove(PRIMARY_HOLD_START_TICK);
		nbt.remove(AWAKEN_PRIMARY_CHARGE_BEAM_ACTIVE);
		nbt.remove(AWAKEN_PRIMARY_CHARGE_BEAM_END_TICK);
		nbt.remove(AWAKEN_PRIMARY_CHARGE_BEAM_NEXT_TICK);
		nbt.remove(JikaiNbtKeys.IRON_SAND_MODE_BASE_ACTIVE);
		nbt.remove(JikaiNbtKeys.IRON_SAND_LAST_ATTACK_TICK);
		nbt.remove(JikaiNbtKeys.SECONDARY_PULL_POINT_X);
		nbt.remove(JikaiNbtKeys.SECONDARY_PULL_POINT_Y);
		nbt.remove(JikaiNbtKeys.SECONDARY_PULL_POINT_Z);
		nbt.remove(JikaiNbtKeys.AWAKENING_PROGRESS);
		nbt.remove(JikaiNbtKeys.AWAKENING_ACTIVE);
		nbt.remove(JikaiNbtKeys.AWAKENING_END_TICK);
		nbt.remove(JikaiNbtKeys.AWAKEN_SECONDARY_SELECTED);
		nbt.remove(JikaiNbtKeys.MRI_SCAN_ACTIVE);
		nbt.remove(JikaiNbtKeys.MRI_SCAN_END_TICK);
		nbt.remove(JikaiNbtKeys.MRI_LOCKED_TARGET_UUID);
		nbt.remove(JikaiNbtKeys.MRI_COOLDOWN_UNTIL_TICK);
		nbt.remove(JikaiNbtKeys.SAND_STACK_COUNT);
		nbt.remove(JikaiNbtKeys.SAND_STACK_LAST_TICK);
		nbt.remove(JikaiNbtKeys.SAND_STACK_STATES);
		nbt.remove(AWAKEN_MRI_SCAN_TARGET);
		syncAwakeningVisualState(owner, false);
	}

	/** Primary key press edge: opens the hold channel. */
	public static void onPrimaryPress(ServerPlayer owner) {
		// A second press while the hold is already open returns early, so the start tick keeps the
		// first press's time.
		CompoundTag nbt = owner.getPersistentData();
		if (nbt.getBoolean(PRIMARY_HOLD_ACTIVE)) {
			return;
		}
		nbt.putBoolean(PRIMARY_HOLD_ACTIVE, true);
		nbt.putLong(PRIMARY_HOLD_START_TICK, owner.level().getGameTime());
	}

	/**
	 * Null-safe; only the hold keys are dropped, so an active charge beam or mode is left running.
	 */
	public static void clearPrimaryHoldState(ServerPlayer owner) {
		if (owner == null) {
			return;
		}
		CompoundTag nbt = owner.getPersistentData();
		nbt.remove(PRIMARY_HOLD_ACTIVE);
		nbt.remove(PRIMARY_HOLD_START_TICK);
	}

	/** Server tick hook: keep primary-hold visuals alive while channel active. */
	public static void onPrimaryTick(ServerPlayer owner) {
		// The hold flag is checked here as well as in tickPrimaryHoldVisual, so calls for an owner
		// without an open hold cost only the NBT read.
		if (owner == null || owner.level().isClientSide()) {
			return;
		}
		if (!owner.getPersistentData().getBoolean(PRIMARY_HOLD_ACTIVE)) {
			return;
		}
		tickPrimaryHoldVisual(owner, owner.level().getGameTime());
	}

	/** Primary key release edge: closes the hold channel and fires the blade volley. */
	public static boolean onPrimaryRelease(ServerPlayer owner) {
		// Returns false when no hold was open, so a release without a matching press fires
		// nothing.
		CompoundTag nbt = owner.getPersistentData();
		if (!nbt.getBoolean(PRIMARY_HOLD_ACTIVE)) {
			return false;
		}
		nbt.remove(PRIMARY_HOLD_ACTIVE);
		nbt.remove(PRIMARY_HOLD_START_TICK);

		// Awakened fires twice as many blades with lower per-blade damage and a wider spread: 16
		// at 9.2 over 20 degrees, against 8 at 12.4 over 9.5 degrees.
		boolean awakened = isAwakeningActive(owner);
		int bladeCount = awakened ? 16 : 8;
		float baseDamage = awakened ? 9.2F : 12.4F;
		float spread = awakened ? 20.0F : 9.5F;
		String attackId = awakened ? "jikai_awaken_primary_sand_volley" : "jikai_primary_blade_volley";
		// The intent is published before any blade is traced, so it goes out whether or not the
		// volley hits anything.
		InteractionEngine.publishCustomIntent(
				owner,
				attackId,
				InteractionProfileId.SORCERY_IMPACT,
				InteractionIntentShape.lane(3.6D, 18.0D),
				EnumSet.of(InteractionVerb.PROJECTILE, InteractionVerb.CUT, InteractionVerb.REDIRECTABLE),
				8
		);

		// Each blade that strikes a living target counts, even when several blades strike the same
		// entity; for example 3 hits add 19.5 progress, but addAwakeningProgress ignores it while
		// awakened.
		int hits = fireBladeVolley(owner, bladeCount, baseDamage, spread, attackId, awakened);
		if (hits > 0) {
			addAwakeningProgress(owner, hits * 6.5F);
		}
		owner.serverLevel().playSound(
				null,
				owner.blockPosition(),
				SoundEvents.CHAIN_PLACE,
				SoundSource.PLAYERS,
				0.75F,
				awakened ? 1.08F : 0.96F
		);
		return true;
	}

	/**
	 * Returns false and just closes the hold when not awakened; otherwise it turns the hold into a
	 * 30-tick beam that tickAwakenPrimaryChargeBeam drives.
	 */
	public static boolean executeAwakenPrimaryCharge(ServerPlayer owner, long now) {
		if (!isAwakeningActive(owner)) {
			clearPrimaryHoldState(owner);
			return false;
		}
		CompoundTag nbt = owner.getPersistentData();
		nbt.remove(PRIMARY_HOLD_ACTIVE);
		nbt.remove(PRIMARY_HOLD_START_TICK);
		nbt.putBoolean(AWAKEN_PRIMARY_CHARGE_BEAM_ACTIVE, true);
		nbt.putLong(AWAKEN_PRIMARY_CHARGE_BEAM_END_TICK, now + 30L);
		// The next damage tick is set to now, so the first beam tick that runs deals damage at
		// once instead of waiting two ticks.
		nbt.putLong(AWAKEN_PRIMARY_CHARGE_BEAM_NEXT_TICK, now);
		// This intent covers the full 72-block length, while the per-pulse intents in the tick use
		// the wall-clipped range.
		InteractionEngine.publishCustomIntent(
				owner,
				"jikai_awaken_primary_charge_beam",
				InteractionProfileId.BEAM_LINE,
				InteractionIntentShape.lane(Math.max(1.2D, 2.1D), 72.0D),
				EnumSet.of(InteractionVerb.BEAM, InteractionVerb.CUT, InteractionVerb.REDIRECTABLE),
				30
		);
		owner.serverLevel().playSound(
				null,
				owner.blockPosition(),
				SoundEvents.BREEZE_SHOOT,
				SoundSource.PLAYERS,
				0.72F,
				0.68F
		);
		return true;
	}

	/** Secondary: magnetic pull toward the aim point, or the selected awakened option. */
	public static boolean executeSecondary(ServerPlayer owner, @Nullable String selectedOptionId) {
		// In base form the option id is ignored and the plain pull always runs.
		if (!isAwakeningActive(owner)) {
			return executeMagPull(owner, false);
		}
		// An explicit non-blank option wins over the stored selection; matching is by substring,
		// so any id containing "air_beam" goes to the beam, and unmatched ids fall through to the
		// awakened pull.
		String selection = selectedOptionId == null || selectedOptionId.isBlank() ? getSecondarySelection(owner) : selectedOptionId;
		if (selection.contains("air_beam")) {
			return executeAwakenAirBeam(owner);
		}
		if (selection.contains("sand_cone")) {
			return executeAwakenSandCone(owner);
		}
		return executeMagPull(owner, true);
	}

	/** Utility: close-range repulse, plus a spike burst while awakened. */
	public static boolean executeUtility(ServerPlayer owner) {
		// The awakened repulse is 1.28 times stronger; affected adds spike hits to repulsed
		// entities, so one enemy can count twice, and the result is true when anything was
		// touched.
		boolean awakened = isAwakeningActive(owner);
		int affected = repulseAroundOwner(owner, awakened ? 1.28D : 1.0D, awakened ? "jikai_awaken_utility_repulse" : "jikai_utility_repulse");
		if (awakened) {
			affected += executeAwakenSpikes(owner);
		}
		CombatSoundRouter.playMagnetism(owner.serverLevel(), owner.blockPosition(), 0.65F, awakened ? 1.26F : 1.1F, SoundSource.PLAYERS);
		return affected > 0;
	}

	/** Supportive 1: magnetic pull (hold) or push on the priority target. */
	public static boolean executeSupportive1(ServerPlayer owner, boolean holdBranch) {
		// Picks a target in a narrow cone (dot at least 0.60, about 53 degrees) up to 128 blocks
		// away, with no wall check.
		LivingEntity target = resolvePriorityTargetThroughBlocks(owner, 128.0D, 0.60D, 2.00D);
		if (target == null) {
			return false;
		}

		// Damage is dealt even when the target blocks magnetism control; only the motion,
		// collision and exposure steps below are skipped then.
		float damage = DamageHelper.calculate(owner, 8.5D);
		CompoundTag params = new CompoundTag();
		params.putDouble("stability_multiplier", 1.26D);
		AttackData.dealDamage(owner, target, damage, holdBranch ? "jikai_supportive1_magnetic_pull" : "jikai_supportive1_magnetic_push", params);

		Vec3 axis = target.position().subtract(owner.position());
		// When owner and target stand on the same spot the look vector supplies the axis, so
		// normalize never sees a zero vector.
		if (axis.lengthSqr() <= 1.0E-6D) {
			axis = normalizeLook(owner);
		}
		axis = axis.normalize();
		if (holdBranch) {
			// The pull aims from the target's lower body to the owner's mid-body; its strength
			// scales with distance/6 clamped to 0.75..1.55, so 3 blocks gives 1.99, 6 blocks 2.65
			// and 12 or more blocks 4.11.
			Vec3 ownerCenter = owner.position().add(0.0D, owner.getBbHeight() * 0.45D, 0.0D);
			Vec3 targetCenter = target.position().add(0.0D, target.getBbHeight() * 0.35D, 0.0D);
			Vec3 toOwner = ownerCenter.subtract(targetCenter);
			Vec3 pullDir = toOwner.lengthSqr() > 1.0E-6D ? toOwner.normalize() : axis.scale(-1.0D);
			double distance = Math.sqrt(Math.max(0.0D, toOwner.lengthSqr()));
			double distanceMul = Mth.clamp(distance / 6.0D, 0.75D, 1.55D);
			Vec3 current = target.getDeltaMovement();
			// Cancels 45% of the target's current horizontal velocity, so an existing sideways
			// drift doesn't bend the pull away from the owner.
			Vec3 horizontalDamp = new Vec3(-current.x * 0.45D, 0.0D, -current.z * 0.45D);
			// Lift is 0.18 per block of height difference, clamped to -0.08..0.14; an owner 2
			// blocks higher gives 0.36, clamped to 0.14.
			double verticalAssist = Mth.clamp((ownerCenter.y - targetCenter.y) * 0.18D, -0.08D, 0.14D);
			Vec3 pull = pullDir.scale(2.65D * distanceMul).add(horizontalDamp).add(0.0D, verticalAssist, 0.0D);
			if (!isMagnetismControlBlocked(target)) {
				ActorMovementRuntime.addVelocity(target, pull);
				ReactionRuntimeManager.applyImpactCollision(target, 1.62F, owner);
				recordMagnetismExposure(target, owner, AbilitySlot.SUPPORTIVE_1, owner.level().getGameTime());
			}
		} else {
			// The push runs along the owner-to-target axis at 2.35 with a fixed 0.22 lift.
			Vec3 push = axis.scale(2.35D).add(0.0D, 0.22F, 0.0D);
			if (!isMagnetismControlBlocked(target)) {
				ActorMovementRuntime.addVelocity(target, push);
				ReactionRuntimeManager.applyImpactCollision(target, 1.42F, owner);
				recordMagnetismExposure(target, owner, AbilitySlot.SUPPORTIVE_1, owner.level().getGameTime());
			}
		}

		owner.serverLevel().sendParticles(ParticleTypes.CRIT, target.getX(), target.getY() + target.getBbHeight() * 0.52D, target.getZ(), 12, 0.18D, 0.28D, 0.18D, 0.02D);
		owner.serverLevel().sendParticles(ParticleTypes.SMOKE, target.getX(), target.getY() + target.getBbHeight() * 0.55D, target.getZ(), 10, 0.20D, 0.25D, 0.20D, 0.01D);
		// This fixed progress gain applies even when the target blocked the control step.
		addAwakeningProgress(owner, 5.2000003F);
		return true;
	}

	/** Supportive 2: stack-consuming sand implosion. */
	public static boolean executeSupportive2(ServerPlayer owner) {
		ServerLevel level = owner.serverLevel();
		long now = level.getGameTime();
		// Search is limited to 64 blocks and a 0.60 dot cone, also ignoring walls.
		LivingEntity target = resolvePriorityTargetThroughBlocks(owner, 64.0D, 0.60D, 2.20D);
		if (target == null) {
			return false;
		}

		// Removes this caster's entry from the target, and rewrites the other casters' entries
		// with decayed counts; no stacks means no implosion and a false result.
		int stacks = consumeOwnerSandStacks(owner, target, now);
		if (stacks <= 0) {
			return false;
		}

		// Everything scales with stacks: 5 stacks give radius 4.0, base damage 13 and knockback
		// 0.95, while 12 stacks give radius 6.1, damage 24.2 and knockback 1.51.
		double radius = Math.min(7.0D, 2.5D + stacks * 0.30D);
		float baseDamage = Math.min(30.0F, 5.0F + stacks * 1.6F);
		float damage = DamageHelper.calculate(owner, baseDamage);
		// Bystanders take 65% of the already scaled target damage.
		float splashDamage = damage * 0.65F;
		double knockback = 0.55D + stacks * 0.08D;

		Vec3 center = target.position().add(0.0D, target.getBbHeight() * 0.52D, 0.0D);
		CompoundTag params = new CompoundTag();
		params.putDouble("stability_multiplier", 1.20D);

		AttackData.dealDamage(owner, target, damage, "jikai_supportive2_iron_sand_implosion", params);
		ReactionRuntimeManager.applyImpactCollision(target, (float) (1.05D + stacks * 0.12D), owner);

		// The box is flattened to 70% height, so splash reaches farther sideways than up or down.
		AABB area = new AABB(center, center).inflate(radius, radius * 0.70D, radius);
		for (LivingEntity nearby : level.getEntitiesOfClass(LivingEntity.class, area, living ->
				living.isAlive() && living != target && living != owner && !owner.isAlliedTo(living))) {
			AttackData.dealDamage(owner, nearby, splashDamage, "jikai_supportive2_iron_sand_implosion", params);
			Vec3 away = nearby.position().subtract(center);
			if (away.lengthSqr() <= 1.0E-6D) {
				away = normalizeLook(owner);
			}
			away = away.normalize();
			ActorMovementRuntime.addVelocity(nearby, away.scale(knockback).add(0.0D, 0.14D, 0.0D));
			ReactionRuntimeManager.applyImpactCollision(nearby, (float) (0.75D + stacks * 0.08D), owner);
		}

		level.sendParticles(ParticleTypes.SQUID_INK, center.x, center.y, center.z, 18 + stacks * 4, radius * 0.55D, radius * 0.42D, radius * 0.55D, 0.03D);
		level.sendParticles(ParticleTypes.SMOKE, center.x, center.y, center.z, 24 + stacks * 5, radius * 0.65D, radius * 0.50D, radius * 0.65D, 0.02D);
		level.sendParticles(ParticleTypes.CRIT, center.x, center.y, center.z, 12 + stacks * 2, radius * 0.45D, radius * 0.35D, radius * 0.45D, 0.02D);

		level.playSound(null, BlockPos.containing(center), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 0.68F, 0.86F);
		// At least 1 progress, else 0.85 per stack consumed; 10 stacks give 8.5.
		addAwakeningProgress(owner, Math.max(1.0F, stacks * 0.85F));
		return true;
	}

	/** Special: toggle sand-mode base, or trigger mRI scan-lock in awakening. */
	public static boolean executeSpecial(ServerPlayer owner) {
		// While awakened the special is the scan/lock ability instead of the mode toggle.
		if (isAwakeningActive(owner)) {
			return executeAwakenMri(owner);
		}

		CompoundTag nbt = owner.getPersistentData();
		boolean active = nbt.getBoolean(JikaiNbtKeys.IRON_SAND_MODE_BASE_ACTIVE);
		nbt.putBoolean(JikaiNbtKeys.IRON_SAND_MODE_BASE_ACTIVE, !active);
		// Turning the mode on stamps the last-attack tick, so the first passive strike in
		// tickIronSandMode comes 60 ticks later rather than at once.
		if (!active) {
			nbt.putLong(JikaiNbtKeys.IRON_SAND_LAST_ATTACK_TICK, owner.level().getGameTime());
		}
		owner.serverLevel().playSound(
				null,
				owner.blockPosition(),
				active ? SoundEvents.IRON_TRAPDOOR_CLOSE : SoundEvents.IRON_TRAPDOOR_OPEN,
				SoundSource.PLAYERS,
				0.65F,
				active ? 0.90F : 1.20F
		);
		return true;
	}

	/** Toggle awakening; activation requires full progress. */
	public static boolean toggleAwakening(ServerPlayer owner) {
		// Both directions need the awakenings game rule on.
		if (owner == null || owner.level().isClientSide()) {
			return false;
		}
		if (!areAwakeningsEnabled(owner)) {
			return false;
		}

		CompoundTag nbt = owner.getPersistentData();
		// Turning off keeps whatever progress the countdown had reached and clears any scan and
		// lock state.
		if (nbt.getBoolean(JikaiNbtKeys.AWAKENING_ACTIVE)) {
			nbt.putBoolean(JikaiNbtKeys.AWAKENING_ACTIVE, false);
			nbt.remove(JikaiNbtKeys.AWAKENING_END_TICK);
			nbt.remove(JikaiNbtKeys.MRI_SCAN_ACTIVE);
			nbt.remove(JikaiNbtKeys.MRI_SCAN_END_TICK);
			nbt.remove(JikaiNbtKeys.MRI_LOCKED_TARGET_UUID);
			nbt.remove(AWAKEN_MRI_SCAN_TARGET);
			syncAwakeningVisualState(owner, false);
			owner.serverLevel().playSound(
					null,
					owner.blockPosition(),
					SoundEvents.BEACON_DEACTIVATE,
					SoundSource.PLAYERS,
					0.65F,
					0.80F
			);
			return true;
		}

		float progress = nbt.getFloat(JikaiNbtKeys.AWAKENING_PROGRESS);
		// Allows a 0.001 float tolerance, so a stored 99.9995 still counts as full.
		if (progress + 1.0E-3F < 100.0F) {
			return false;
		}
		nbt.putBoolean(JikaiNbtKeys.AWAKENING_ACTIVE, true);
		nbt.putFloat(JikaiNbtKeys.AWAKENING_PROGRESS, 100.0F);
		nbt.putLong(JikaiNbtKeys.AWAKENING_END_TICK, owner.level().getGameTime() + getAwakeningDurationTicks(owner));
		// Awakening turns base sand mode off, so its per-tick cost stops; the guard and passive
		// strike then run under the awakening flag instead.
		nbt.putBoolean(JikaiNbtKeys.IRON_SAND_MODE_BASE_ACTIVE, false);
		// Seeds the default selection only when none is stored or it is blank, so a prior choice
		// survives re-awakening.
		if (!nbt.contains(JikaiNbtKeys.AWAKEN_SECONDARY_SELECTED, Tag.TAG_STRING)
				|| nbt.getString(JikaiNbtKeys.AWAKEN_SECONDARY_SELECTED).isBlank()) {
			nbt.putString(JikaiNbtKeys.AWAKEN_SECONDARY_SELECTED, SECONDARY_DEFAULT);
		}
		syncAwakeningVisualState(owner, true);
		owner.serverLevel().playSound(
				null,
				owner.blockPosition(),
				SoundEvents.BEACON_ACTIVATE,
				SoundSource.PLAYERS,
				0.75F,
				1.15F
		);
		return true;
	}

	/**
	 * Clamped on read because the stored value is only clamped in some write paths.
	 */
	public static float getAwakeningProgress(LivingEntity entity) {
		if (entity == null) {
			return 0.0F;
		}
		return Mth.clamp(entity.getPersistentData().getFloat(JikaiNbtKeys.AWAKENING_PROGRESS), 0.0F, 100.0F);
	}

	public static boolean isAwakeningActive(LivingEntity entity) {
		return entity != null && entity.getPersistentData().getBoolean(JikaiNbtKeys.AWAKENING_ACTIVE);
	}

	public static boolean isMriScanActive(LivingEntity entity) {
		return entity != null && entity.getPersistentData().getBoolean(JikaiNbtKeys.MRI_SCAN_ACTIVE);
	}

	/**
	 * True while base sand mode is on or a scan is open; the awakening flag alone doesn't count.
	 */
	public static boolean isSpecialActive(LivingEntity entity) {
		if (entity == null) {
			return false;
		}
		CompoundTag nbt = entity.getPersistentData();
		return nbt.getBoolean(JikaiNbtKeys.IRON_SAND_MODE_BASE_ACTIVE)
				|| nbt.getBoolean(JikaiNbtKeys.MRI_SCAN_ACTIVE);
	}

	/**
	 * Falls back to the default for null entities and for missing or blank keys.
	 */
	public static String getSecondarySelection(LivingEntity entity) {
		if (entity == null) {
			return SECONDARY_DEFAULT;
		}
		String selected = entity.getPersistentData().getString(JikaiNbtKeys.AWAKEN_SECONDARY_SELECTED);
		return selected == null || selected.isBlank() ? SECONDARY_DEFAULT : selected;
	}

	/**
	 * Blank or null input stores the default, so a read never returns blank.
	 */
	public static void setSecondarySelection(LivingEntity entity, @Nullable String selected) {
		if (entity == null) {
			return;
		}
		String value = selected == null || selected.isBlank() ? SECONDARY_DEFAULT : selected;
		entity.getPersistentData().putString(JikaiNbtKeys.AWAKEN_SECONDARY_SELECTED, value);
	}

	/**
	 * Uses the highest decayed stack count from any one caster: 3.5% per stack, capped at 45%; 5
	 * stacks cut 10 damage to 8.25, and 12 stacks cut it by 42%.
	 */
	public static float applyOutgoingSandDebuff(@Nullable LivingEntity attacker, float baseDamage) {
		if (attacker == null || baseDamage <= 0.0F) {
			return baseDamage;
		}
		int stacks = getMaxEffectiveSandStacks(attacker, attacker.level().getGameTime());
		if (stacks <= 0) {
			return baseDamage;
		}
		float reduction = Math.min(0.45F, stacks * 0.035F);
		return Math.max(0.0F, baseDamage * (1.0F - reduction));
	}

	/**
	 * A flat 24% cut while in sand mode or awakened; for base mode alone it is scaled by the mode
	 * effectiveness scalar, so with scalar 1.0, 10 damage becomes 7.6.
	 */
	public static float applyIncomingIronSandGuard(@Nullable LivingEntity defender, float baseDamage) {
		if (defender == null || baseDamage <= 0.0F) {
			return baseDamage;
		}
		CompoundTag nbt = defender.getPersistentData();
		boolean baseMode = nbt.getBoolean(JikaiNbtKeys.IRON_SAND_MODE_BASE_ACTIVE);
		boolean awakening = nbt.getBoolean(JikaiNbtKeys.AWAKENING_ACTIVE);
		boolean protectedBySand = baseMode || awakening;
		if (!protectedBySand) {
			return baseDamage;
		}
		float reduction = 0.24F;
		if (baseMode && !awakening) {
			reduction *= CombatConditionRuntime.getModeEffectivenessScalar(defender);
		}
		return Math.max(0.0F, baseDamage * (1.0F - reduction));
	}

	/**
	 * Runs on any living entity carrying stacks: drops entries that decayed to zero, removes the
	 * old single-count keys, and refreshes slowness from the strongest caster's count.
	 */
	public static void tickSandStacks(LivingEntity entity, long now) {
		if (entity == null || entity.level().isClientSide()) {
			return;
		}
		CompoundTag nbt = entity.getPersistentData();
		// This rewrites every caster's entry with decayed counts and moves last_tick to now only
		// when a decay step applied, so partial 40-tick intervals are not reset each tick.
		ListTag states = nbt.getList(JikaiNbtKeys.SAND_STACK_STATES, Tag.TAG_COMPOUND);
		ListTag kept = new ListTag();
		int maxStacks = 0;
		for (int i = 0; i < states.size(); i++) {
			CompoundTag state = states.getCompound(i).copy();
			int stacks = Math.max(0, state.getInt("count"));
			long lastTick = state.getLong("last_tick");
			int decayed = computeDecayedStacks(stacks, lastTick, now);
			if (decayed > 0) {
				state.putInt("count", decayed);
				if (decayed != stacks) {
					state.putLong("last_tick", now);
				}
				kept.add(state);
				maxStacks = Math.max(maxStacks, decayed);
			}
		}
		if (kept.isEmpty()) {
			nbt.remove(JikaiNbtKeys.SAND_STACK_STATES);
		} else {
			nbt.put(JikaiNbtKeys.SAND_STACK_STATES, kept);
		}
		nbt.remove(JikaiNbtKeys.SAND_STACK_COUNT);
		nbt.remove(JikaiNbtKeys.SAND_STACK_LAST_TICK);

		if (maxStacks <= 0) {
			return;
		}
		// Amplifier is floor(max/3) capped at 3: 1-2 stacks give 0, 3-5 give 1, 9 or more give 3;
		// the 30-tick effect is reapplied each call, so it fades about 30 ticks after the last
		// call.
		int amplifier = Math.min(3, Math.max(0, (int) Math.floor(maxStacks / 3.0D)));
		entity.addEffect(new MobEffectInstance(
				MobEffects.MOVEMENT_SLOWDOWN,
				30,
				amplifier,
				false,
				false,
				true
		));
	}

	/**
	 * The old single-count keys are read only when no list entry has any stacks left.
	 */
	private static int getMaxEffectiveSandStacks(@Nullable LivingEntity entity, long now) {
		if (entity == null) {
			return 0;
		}
		CompoundTag nbt = entity.getPersistentData();
		int max = 0;
		ListTag states = nbt.getList(JikaiNbtKeys.SAND_STACK_STATES, Tag.TAG_COMPOUND);
		for (int i = 0; i < states.size(); i++) {
			CompoundTag state = states.getCompound(i);
			int decayed = computeDecayedStacks(Math.max(0, state.getInt("count")), state.getLong("last_tick"), now);
			max = Math.max(max, decayed);
		}
		if (max > 0) {
			return max;
		}
		// The same 40-tick decay applies to the old single count, measured from its own last tick.
		return computeDecayedStacks(Math.max(0, nbt.getInt(JikaiNbtKeys.SAND_STACK_COUNT)), nbt.getLong(JikaiNbtKeys.SAND_STACK_LAST_TICK), now);
	}

	/**
	 * Read-only: returns the decayed count of the first entry matching the caster, without writing
	 * the decay back.
	 */
	public static int getOwnerSandStackDepth(@Nullable LivingEntity target, @Nullable Player caster, long now) {
		if (target == null || caster == null) {
			return 0;
		}
		CompoundTag nbt = target.getPersistentData();
		ListTag states = nbt.getList(JikaiNbtKeys.SAND_STACK_STATES, Tag.TAG_COMPOUND);
		if (states.isEmpty()) {
			return 0;
		}
		UUID casterId = caster.getUUID();
		for (int i = 0; i < states.size(); i++) {
			CompoundTag state = states.getCompound(i);
			UUID stateCaster = tryParseUuid(state.getString("caster_uuid"));
			if (casterId.equals(stateCaster)) {
				return computeDecayedStacks(Math.max(0, state.getInt("count")), state.getLong("last_tick"), now);
			}
		}
		return 0;
	}

	/**
	 * Removes one stack per full 40 ticks since last_tick; a zero or negative last_tick counts as
	 * now, so it never decays. Example: 6 stacks, last 100, now 185 gives 85 elapsed, 2 steps, 4
	 * left.
	 */
	private static int computeDecayedStacks(int stacks, long lastTick, long now) {
		if (stacks <= 0) {
			return 0;
		}
		long baseline = lastTick <= 0L ? now : lastTick;
		long elapsed = Math.max(0L, now - baseline);
		long decaySteps = elapsed / Math.max(1, 40);
		if (decaySteps <= 0L) {
			return stacks;
		}
		return Math.max(0, stacks - (int) decaySteps);
	}

	/**
	 * Uses a 1.3 extra inflation and, through the overload below, a wide 0.15 dot cone (about 81
	 * degrees).
	 */
	@Nullable
	public static LivingEntity resolvePriorityTarget(ServerPlayer player, double range) {
		return resolvePriorityTarget(player, range, 1.3D);
	}

	@Nullable
	public static LivingEntity resolvePriorityTarget(ServerPlayer player, double range, double extraInflation) {
		return resolvePriorityTargetThroughBlocks(player, range, 0.15D, extraInflation);
	}

	@Nullable
	private static LivingEntity resolvePriorityTargetThroughBlocks(ServerPlayer player, double range, double minDot, double extraInflation) {
		Vec3 start = player.getEyePosition();
		Vec3 direction = normalizeLook(player);
		AABB search = player.getBoundingBox().expandTowards(direction.scale(range)).inflate(extraInflation + range * 0.12D);
		List<LivingEntity> candidates = player.serverLevel().getEntitiesOfClass(LivingEntity.class, search, candidate ->
				candidate.isAlive() && candidate != player && !player.isAlliedTo(candidate));

		LivingEntity best = null;
		double bestScore = Double.MAX_VALUE;
		for (LivingEntity candidate : candidates) {
			Vec3 center = candidate.position().add(0.0D, candidate.getBbHeight() * 0.5D, 0.0D);
			Vec3 toTarget = center.subtract(start);
			double distance = toTarget.length();
			// Candidates outside range, or whose center sits on the eye, are skipped; the second
			// check also keeps normalize off a zero vector.
			if (distance > range || distance <= 0.0001D) {
				continue;
			}
			Vec3 toNorm = toTarget.normalize();
			double dot = direction.dot(toNorm);
			if (dot < minDot) {
				continue;
			}
			double anglePenalty = 1.0D - Mth.clamp(dot, -1.0D, 1.0D);
			// Angle weighs 100 per unit of (1 - dot): a target dead ahead at 20 blocks scores 20,
			// beating one at dot 0.8 only 5 blocks away, which scores 25.
			double score = anglePenalty * 100.0D + distance;
			if (score < bestScore) {
				bestScore = score;
				best = candidate;
			}
		}
		return best;
	}

	@Nullable
	private static LivingEntity resolvePriorityTargetWithLos(ServerPlayer player, double range, double extraInflation) {
		Vec3 start = player.getEyePosition();
		Vec3 direction = normalizeLook(player);
		Vec3 end = start.add(direction.scale(range));
		AABB search = player.getBoundingBox().expandTowards(direction.scale(range)).inflate(extraInflation);
		EntityHitResult hit = ProjectileUtil.getEntityHitResult(
				player.serverLevel(),
				player,
				start,
				end,
				search,
				candidate -> candidate instanceof LivingEntity living
						&& living.isAlive()
						&& candidate != player
						&& !player.isAlliedTo(candidate)
		);
		return hit != null && hit.getEntity() instanceof LivingEntity living ? living : null;
	}

	private static int fireBladeVolley(ServerPlayer owner, int bladeCount, float baseDamage, float spreadDegrees, String attackId, boolean applySand) {
		int hits = 0;
		// The sand origin is resolved once per volley, so every blade's flight starts from the
		// same point.
		Vec3 sandOrigin = applySand
				? JikaiVisualEffects.resolveSandEmissionOrigin(owner, true, owner.level().getGameTime())
				: Vec3.ZERO;
		for (int i = 0; i < bladeCount; i++) {
			// Each blade gets its own random yaw and pitch offset around the current look vector.
			Vec3 direction = randomizeDirection(
					normalizeLook(owner),
					spreadDegrees,
					owner.getRandom().nextFloat(),
					owner.getRandom().nextFloat()
			);
			BladeTraceResult result = traceBlade(owner, direction, 18.0D);
			if (applySand) {
				JikaiVisualEffects.renderSandFlight(owner.serverLevel(), sandOrigin, result.hitPoint());
			} else {
				JikaiVisualEffects.renderBladeTrail(owner.serverLevel(), owner.getEyePosition(), result.hitPoint());
			}

			if (result.target() != null) {
				CompoundTag params = new CompoundTag();
				params.putDouble("stability_multiplier", applySand ? 1.12D : 1.05D);
				// DamageHelper scales the base damage for every blade hit, and the awakened volley
				// adds one sand stack per hit.
				AttackData.dealDamage(owner, result.target(), DamageHelper.calculate(owner, baseDamage), attackId, params);
				if (applySand) {
					applySandStacks(owner, result.target(), 1, owner.level().getGameTime());
					JikaiVisualEffects.renderSandImpact(owner.serverLevel(), result.target().position().add(0.0D, result.target().getBbHeight() * 0.52D, 0.0D), true);
				}
				hits++;
			}
		}
		return hits;
	}

	private static boolean executeMagPull(ServerPlayer owner, boolean awakened) {
		// The aim point is the nearest entity or block along a 24-block ray, or the ray's end; it
		// is stored so other code can read the pull point.
		Vec3 pullPoint = resolveAimPoint(owner, 24.0D);
		CompoundTag nbt = owner.getPersistentData();
		nbt.putDouble(JikaiNbtKeys.SECONDARY_PULL_POINT_X, pullPoint.x);
		nbt.putDouble(JikaiNbtKeys.SECONDARY_PULL_POINT_Y, pullPoint.y);
		nbt.putDouble(JikaiNbtKeys.SECONDARY_PULL_POINT_Z, pullPoint.z);

		float strengthMul = awakened ? 1.45F : 1.18F;
		int affected = 0;
		// Every entity, living or not, in an 18-block box around the point is pulled, except the
		// owner and allies.
		AABB radius = new AABB(pullPoint, pullPoint).inflate(18.0D);
		for (Entity entity : owner.serverLevel().getEntities(owner, radius, candidate -> candidate.isAlive() && candidate != owner)) {
			if (entity instanceof LivingEntity living && owner.isAlliedTo(living)) {
				continue;
			}
			Vec3 offset = pullPoint.subtract(entity.position());
			// Entities already within about 0.03 of the point are skipped, so normalize never sees
			// a zero vector.
			if (offset.lengthSqr() <= 0.001D) {
				continue;
			}
			if (entity instanceof LivingEntity living && isMagnetismControlBlocked(living)) {
				continue;
			}
			// Impulse is 2.85 times the multiplier plus a 0.34 lift: about 3.36 in base form and
			// 4.13 awakened.
			Vec3 impulse = offset.normalize().scale(2.85D * strengthMul).add(0.0D, 0.34F, 0.0D);
			ActorMovementRuntime.addVelocity(entity, impulse);
			// Only the awakened pull adds collision, a sand stack and the flight visual; both
			// branches record exposure for living targets.
			if (awakened && entity instanceof LivingEntity living) {
				ReactionRuntimeManager.applyImpactCollision(living, 1.55F * strengthMul, owner);
				applySandStacks(owner, living, 1, owner.level().getGameTime());
				JikaiVisualEffects.renderSandFlight(
						owner.serverLevel(),
						JikaiVisualEffects.resolveSandEmissionOrigin(owner, true, owner.level().getGameTime()),
						living.position().add(0.0D, living.getBbHeight() * 0.5D, 0.0D)
				);
				recordMagnetismExposure(living, owner, AbilitySlot.SECONDARY, owner.level().getGameTime());
			} else if (entity instanceof LivingEntity living) {
				recordMagnetismExposure(living, owner, AbilitySlot.SECONDARY, owner.level().getGameTime());
			}
			affected++;
		}

		// Particles and sound play even when nothing was pulled.
		owner.serverLevel().sendParticles(ParticleTypes.CRIT, pullPoint.x, pullPoint.y, pullPoint.z, awakened ? 18 : 12, 0.25D, 0.25D, 0.25D, 0.02D);
		owner.serverLevel().sendParticles(ParticleTypes.SMOKE, pullPoint.x, pullPoint.y, pullPoint.z, awakened ? 22 : 14, 0.35D, 0.35D, 0.35D, 0.01D);
		CombatSoundRouter.playMagnetism(owner.serverLevel(), BlockPos.containing(pullPoint), 0.55F, awakened ? 1.28F : 1.1F, SoundSource.PLAYERS);

		// The intent, the progress (0.65 per entity, at least 1; 4 entities give 2.6) and a true
		// result need at least one pulled entity.
		if (affected > 0) {
			InteractionEngine.publishCustomIntent(
					owner,
					awakened ? "jikai_awaken_secondary_mag_pull" : "jikai_secondary_pull_point",
					InteractionProfileId.SORCERY_IMPACT,
					InteractionIntentShape.field(18.0D, 24.0D),
					EnumSet.of(InteractionVerb.FIELD, InteractionVerb.ANCHOR, InteractionVerb.CARRY, InteractionVerb.REDIRECTABLE),
					8
			);
			addAwakeningProgress(owner, Math.max(1.0F, affected * 0.65F));
			return true;
		}
		return false;
	}

	private static boolean executeAwakenAirBeam(ServerPlayer owner) {
		ServerLevel level = owner.serverLevel();
		Vec3 start = owner.getEyePosition();
		Vec3 direction = normalizeLook(owner);
		Vec3 end = start.add(direction.scale(22.0D));
		// A 22-block ray; the box is grown by only 1, so the entity must be close to the line.
		AABB search = owner.getBoundingBox().expandTowards(direction.scale(22.0D)).inflate(1.0D);

		EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
				level,
				owner,
				start,
				end,
				search,
				entity -> entity instanceof LivingEntity living && living.isAlive() && entity != owner && !owner.isAlliedTo(entity)
		);
		BlockHitResult blockHit = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
		Vec3 impactPoint = blockHit.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK ? blockHit.getLocation() : end;

		// The nearer of entity and block wins, and a tie goes to the entity; with no block hit,
		// any entity hit counts.
		if (entityHit != null && (blockHit.getType() != net.minecraft.world.phys.HitResult.Type.BLOCK
				|| entityHit.getLocation().distanceToSqr(start) <= blockHit.getLocation().distanceToSqr(start))) {
			impactPoint = entityHit.getLocation();
			if (entityHit.getEntity() instanceof LivingEntity living) {
				CompoundTag params = new CompoundTag();
				params.putDouble("stability_multiplier", 1.10D);
				AttackData.dealDamage(owner, living, DamageHelper.calculate(owner, 9.5D), "jikai_awaken_secondary_air_beam", params);
				applySandStacks(owner, living, 2, owner.level().getGameTime());
				ReactionRuntimeManager.applyImpactCollision(living, 1.15F, owner);
				JikaiVisualEffects.renderSandImpact(level, living.position().add(0.0D, living.getBbHeight() * 0.52D, 0.0D), true);
			}
			// Progress is given on the entity path even if the hit entity is not living.
			addAwakeningProgress(owner, 5.85F);
		} else {
			// A miss carves blocks along the beam path instead, without item drops.
			DestructionExecutor.execute(DestructionRequest.builder(level, DestructionProfile.BEAM_PATH)
					.attacker(owner)
					.origin(start)
					.direction(direction)
					.length(22.0D)
					.radius(1.05D)
					.dropItems(false)
					.build());
		}

		JikaiVisualEffects.renderBeamTrail(level, start, impactPoint);
		// Always reports success, whether it hit an entity or carved blocks.
		return true;
	}

	private static boolean executeAwakenSandCone(ServerPlayer owner) {
		ServerLevel level = owner.serverLevel();
		Vec3 origin = owner.getEyePosition();
		Vec3 forward = normalizeLook(owner);
		// A cone of 29 degrees half-angle and 10 blocks, measured from the eyes to each target's
		// mid-height; walls are not checked.
		float halfAngle = 29.0F;
		double maxDistance = 10.0D;
		int hits = 0;

		// The box is the owner's box grown by 10, so its corners reach past 10 blocks; the
		// distance check below trims those back.
		for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, owner.getBoundingBox().inflate(maxDistance), entity ->
				entity.isAlive() && entity != owner && !owner.isAlliedTo(entity))) {
			Vec3 toTarget = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D).subtract(origin);
			double distance = toTarget.length();
			if (distance <= 0.001D || distance > maxDistance) {
				continue;
			}
			// The angle comes from the clamped dot product, so float drift just past ±1 cannot
			// make acos return NaN.
			float angle = (float) Math.toDegrees(Math.acos(Mth.clamp(forward.dot(toTarget.normalize()), -1.0D, 1.0D)));
			if (angle > halfAngle) {
				continue;
			}

			CompoundTag params = new CompoundTag();
			params.putDouble("stability_multiplier", 1.24D);
			AttackData.dealDamage(owner, target, DamageHelper.calculate(owner, 8.2F), "jikai_awaken_secondary_sand_cone", params);
			applySandStacks(owner, target, 2, owner.level().getGameTime());
			ReactionRuntimeManager.applyImpactCollision(target, 1.08F, owner);
			JikaiVisualEffects.renderSandFlight(
					level,
					JikaiVisualEffects.resolveSandEmissionOrigin(owner, true, owner.level().getGameTime()),
					target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D)
			);
			JikaiVisualEffects.renderSandImpact(level, target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D), true);
			hits++;
		}

		Vec3 impact = origin.add(forward.scale(maxDistance));
		level.sendParticles(ParticleTypes.CRIT, impact.x, impact.y, impact.z, 26, 1.0D, 0.60D, 1.0D, 0.04D);
		level.sendParticles(ParticleTypes.SMOKE, impact.x, impact.y, impact.z, 30, 1.2D, 0.65D, 1.2D, 0.02D);
		level.playSound(null, BlockPos.containing(impact), SoundEvents.BREEZE_SHOOT, SoundSource.PLAYERS, 0.75F, 0.80F);
		if (hits > 0) {
			addAwakeningProgress(owner, Math.max(1.0F, hits * 0.9F));
		}
		// Particles and sound play regardless, but success needs at least one hit.
		return hits > 0;
	}

	private static int executeAwakenSpikes(ServerPlayer owner) {
		ServerLevel level = owner.serverLevel();
		int hits = 0;
		// Candidates are sorted by squared distance to the owner, so the 14 closest in the 12.5
		// box are hit.
		List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, owner.getBoundingBox().inflate(12.5D), entity ->
				entity.isAlive() && entity != owner && !owner.isAlliedTo(entity));
		targets.sort(Comparator.comparingDouble(owner::distanceToSqr));
		int limit = Math.min(targets.size(), 14);

		for (int i = 0; i < limit; i++) {
			LivingEntity target = targets.get(i);
			CompoundTag params = new CompoundTag();
			params.putDouble("stability_multiplier", 1.08D);
			AttackData.dealDamage(owner, target, DamageHelper.calculate(owner, 6.0D), "jikai_awaken_utility_spike_burst", params);
			applySandStacks(owner, target, 1, owner.level().getGameTime());

			JikaiVisualEffects.renderSandFlight(
					level,
					JikaiVisualEffects.resolveSandEmissionOrigin(owner, true, owner.level().getGameTime()),
					target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D)
			);
			JikaiVisualEffects.renderSandImpact(level, target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D), true);
			hits++;
		}
		return hits;
	}

	private static int repulseAroundOwner(ServerPlayer owner, double forceMultiplier, String attackId) {
		ServerLevel level = owner.serverLevel();
		// Every entity in an 11-block box is pushed away; non-living entities are always pushed,
		// living ones only if they don't block magnetism control.
		AABB area = owner.getBoundingBox().inflate(11.0D);
		int affected = 0;
		// Tracks entity ids so each living entity is damaged at most once per repulse.
		Set<Integer> damagedIds = new HashSet<>();

		for (Entity entity : level.getEntities(owner, area, candidate -> candidate.isAlive() && candidate != owner)) {
			if (entity instanceof LivingEntity living && owner.isAlliedTo(living)) {
				continue;
			}

			Vec3 away = entity.position().subtract(owner.position());
			// An entity standing on the owner's position is pushed along the look vector instead.
			if (away.lengthSqr() <= 0.0001D) {
				away = normalizeLook(owner);
			}
			// Push is 2.36 times the force multiplier plus a 0.24 lift: 2.36 in base form and
			// about 3.02 awakened.
			Vec3 push = away.normalize().scale(2.36D * forceMultiplier).add(0.0D, 0.24F, 0.0D);
			if (entity instanceof LivingEntity living) {
				if (!isMagnetismControlBlocked(living)) {
					ActorMovementRuntime.addVelocity(entity, push);
					recordMagnetismExposure(living, owner, AbilitySlot.UTILITY, owner.level().getGameTime());
				}
			} else {
				ActorMovementRuntime.addVelocity(entity, push);
			}

			if (entity instanceof LivingEntity living && damagedIds.add(living.getId())) {
				CompoundTag params = new CompoundTag();
				params.putDouble("stability_multiplier", 1.12D);
				AttackData.dealDamage(owner, living, DamageHelper.calculate(owner, 3.6F), attackId, params);
				// The sand visuals are chosen by the attack id containing "awaken", which is how
				// the awakened caller is told apart.
				if (attackId.contains("awaken")) {
					JikaiVisualEffects.renderSandFlight(
							level,
							JikaiVisualEffects.resolveSandEmissionOrigin(owner, true, owner.level().getGameTime()),
							living.position().add(0.0D, living.getBbHeight() * 0.5D, 0.0D)
					);
					JikaiVisualEffects.renderSandImpact(level, living.position().add(0.0D, living.getBbHeight() * 0.5D, 0.0D), true);
				}
			}
			affected++;
		}

		Vec3 center = owner.position().add(0.0D, owner.getBbHeight() * 0.5D, 0.0D);
		level.sendParticles(ParticleTypes.CRIT, center.x, center.y, center.z, 20, 0.85D, 0.55D, 0.85D, 0.04D);
		level.sendParticles(ParticleTypes.SMOKE, center.x, center.y, center.z, 24, 1.0D, 0.65D, 1.0D, 0.01D);
		if (affected > 0) {
			// 0.4 progress per affected entity, at least 1: 5 entities give 2.0.
			addAwakeningProgress(owner, Math.max(1.0F, affected * 0.40F));
		}
		return affected;
	}

	/**
	 * Each entry holds expires_at, dim, pos and a stored block state; expired entries put back the
	 * stored block (or clear the spot), and the rest are copied into the kept list.
	 */
	private static void cleanupLegacyConstructs(ServerPlayer owner, long now) {
		CompoundTag ownerNbt = owner.getPersistentData();
		if (!ownerNbt.contains(JikaiNbtKeys.CONSTRUCTS, Tag.TAG_LIST)) {
			return;
		}

		ListTag constructs = ownerNbt.getList(JikaiNbtKeys.CONSTRUCTS, Tag.TAG_COMPOUND);
		if (constructs.isEmpty()) {
			ownerNbt.remove(JikaiNbtKeys.CONSTRUCTS);
			return;
		}

		MinecraftServer server = owner.getServer();
		ListTag kept = new ListTag();
		for (int i = 0; i < constructs.size(); i++) {
			CompoundTag entry = constructs.getCompound(i);
			long expiresAt = entry.getLong("expires_at");
			// A zero or missing expires_at counts as expired, as does the Long.MAX_VALUE sweep
			// from cleanupAll.
			boolean expired = now == Long.MAX_VALUE || expiresAt <= 0L || now >= expiresAt;
			if (!expired) {
				kept.add(entry.copy());
				continue;
			}

			// Expired entries are dropped without restoring when there is no server, no loadable
			// dimension or no position.
			if (server == null) {
				continue;
			}

			// Entries without a parseable dim fall back to the owner's current dimension.
			ResourceKey<Level> dimensionKey = owner.level().dimension();
			if (entry.contains("dim", Tag.TAG_STRING)) {
				ResourceLocation location = ResourceLocation.tryParse(entry.getString("dim"));
				if (location != null) {
					dimensionKey = ResourceKey.create(Registries.DIMENSION, location);
				}
			}

			ServerLevel level = server.getLevel(dimensionKey);
			if (level == null) {
				continue;
			}

			BlockPos pos = NbtUtils.readBlockPos(entry, "pos").orElse(null);
			if (pos == null) {
				continue;
			}

			BlockState restoreState = null;
			// prev_state is preferred over block_state.
			if (entry.contains("prev_state", Tag.TAG_COMPOUND)) {
				restoreState = NbtUtils.readBlockState(level.registryAccess().lookupOrThrow(Registries.BLOCK), entry.getCompound("prev_state"));
			} else if (entry.contains("block_state", Tag.TAG_COMPOUND)) {
				restoreState = NbtUtils.readBlockState(level.registryAccess().lookupOrThrow(Registries.BLOCK), entry.getCompound("block_state"));
			}

			// Flag 3 updates neighbours and sends the change to clients; an air or unreadable
			// state removes the block instead.
			if (restoreState != null && !restoreState.isAir()) {
				level.setBlock(pos, restoreState, 3);
			} else {
				level.removeBlock(pos, false);
			}
		}

		if (kept.isEmpty()) {
			ownerNbt.remove(JikaiNbtKeys.CONSTRUCTS);
		} else {
			ownerNbt.put(JikaiNbtKeys.CONSTRUCTS, kept);
		}
	}

	/**
	 * When the game rule is off, awakening is forced off but progress is kept, clamped. With the
	 * infinite rule, progress is pinned at 100. Otherwise active progress mirrors the time left.
	 */
	private static void tickAwakening(ServerPlayer owner, long now) {
		CompoundTag nbt = owner.getPersistentData();
		boolean active = nbt.getBoolean(JikaiNbtKeys.AWAKENING_ACTIVE);
		float progress = Mth.clamp(nbt.getFloat(JikaiNbtKeys.AWAKENING_PROGRESS), 0.0F, 100.0F);
		if (!areAwakeningsEnabled(owner)) {
			if (active) {
				nbt.putBoolean(JikaiNbtKeys.AWAKENING_ACTIVE, false);
				nbt.remove(JikaiNbtKeys.AWAKENING_END_TICK);
				clearMriState(nbt);
				syncAwakeningVisualState(owner, false);
			}
			nbt.putFloat(JikaiNbtKeys.AWAKENING_PROGRESS, progress);
			return;
		}
		if (active && hasInfiniteAwakening(owner)) {
			nbt.putFloat(JikaiNbtKeys.AWAKENING_PROGRESS, 100.0F);
			return;
		}

		if (active) {
			int durationTicks = getAwakeningDurationTicks(owner);
			long endTick = nbt.getLong(JikaiNbtKeys.AWAKENING_END_TICK);
			// Expiry resets progress to 0, so a new awakening must be earned again from nothing.
			if (endTick <= now) {
				progress = 0.0F;
				nbt.putBoolean(JikaiNbtKeys.AWAKENING_ACTIVE, false);
				nbt.remove(JikaiNbtKeys.AWAKENING_END_TICK);
				clearMriState(nbt);
				owner.serverLevel().playSound(
						null,
						owner.blockPosition(),
						SoundEvents.BEACON_DEACTIVATE,
						SoundSource.PLAYERS,
						0.55F,
						0.85F
				);
				syncAwakeningVisualState(owner, false);
			} else {
				// Duration is at least 20, so the division is safe. Example: duration 600 and 150
				// ticks left give 25 progress; if the rule value is lowered mid-awakening, the
				// ratio clamps at 1.
				float remainingRatio = Mth.clamp((float) (endTick - now) / durationTicks, 0.0F, 1.0F);
				progress = remainingRatio * 100.0F;
			}
		}
		nbt.putFloat(JikaiNbtKeys.AWAKENING_PROGRESS, progress);
	}

	private static void tickPrimaryHoldVisual(ServerPlayer owner, long now) {
		if (!owner.getPersistentData().getBoolean(PRIMARY_HOLD_ACTIVE)) {
			return;
		}

		Vec3 look = normalizeLook(owner);
		// The ring sits 0.72 ahead of the eyes and 0.34 below them.
		Vec3 center = owner.getEyePosition().add(look.scale(0.72D)).add(0.0D, -0.34D, 0.0D);
		int ringPoints = isAwakeningActive(owner) ? 12 : 8;
		double radius = isAwakeningActive(owner) ? 0.82D : 0.56D;

		for (int i = 0; i < ringPoints; i++) {
			// The ring turns 8 degrees per game tick; alternate points sit 0.06 above or below
			// centre, giving a zigzag.
			double angle = ((now * 8.0D) + (360.0D * i / ringPoints)) * (Math.PI / 180.0D);
			double px = center.x + Math.cos(angle) * radius;
			double pz = center.z + Math.sin(angle) * radius;
			double py = center.y + ((i & 1) == 0 ? 0.06D : -0.06D);
			if (isAwakeningActive(owner)) {
				owner.serverLevel().sendParticles(ParticleTypes.SQUID_INK, px, py, pz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
				if ((i & 1) == 0) {
					owner.serverLevel().sendParticles(ParticleTypes.SMOKE, px, py, pz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
				}
			} else {
				owner.serverLevel().sendParticles(ParticleTypes.SMOKE, px, py, pz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
				owner.serverLevel().sendParticles(ParticleTypes.CRIT, px, py, pz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
			}
		}
	}

	/**
	 * The beam is drawn every tick, but damage, the intent and block damage come only on every
	 * second tick, so a 30-tick beam gives up to 15 pulses.
	 */
	private static void tickAwakenPrimaryChargeBeam(ServerPlayer owner, long now) {
		CompoundTag nbt = owner.getPersistentData();
		if (!nbt.getBoolean(AWAKEN_PRIMARY_CHARGE_BEAM_ACTIVE)) {
			return;
		}
		// Losing awakening cancels the beam silently; normal expiry plays the break sound.
		if (!isAwakeningActive(owner)) {
			nbt.remove(AWAKEN_PRIMARY_CHARGE_BEAM_ACTIVE);
			nbt.remove(AWAKEN_PRIMARY_CHARGE_BEAM_END_TICK);
			nbt.remove(AWAKEN_PRIMARY_CHARGE_BEAM_NEXT_TICK);
			return;
		}
		long endTick = nbt.getLong(AWAKEN_PRIMARY_CHARGE_BEAM_END_TICK);
		if (endTick <= 0L || now >= endTick) {
			nbt.remove(AWAKEN_PRIMARY_CHARGE_BEAM_ACTIVE);
			nbt.remove(AWAKEN_PRIMARY_CHARGE_BEAM_END_TICK);
			nbt.remove(AWAKEN_PRIMARY_CHARGE_BEAM_NEXT_TICK);
			owner.serverLevel().playSound(null, owner.blockPosition(), SoundEvents.CHAIN_BREAK, SoundSource.PLAYERS, 0.50F, 1.28F);
			return;
		}

		ServerLevel level = owner.serverLevel();
		Vec3 look = normalizeLook(owner);
		Vec3 start = owner.getEyePosition().add(look.scale(0.92D));
		Vec3 end = start.add(look.scale(72.0D));
		BlockHitResult blockHit = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
		Vec3 impactPoint = blockHit.getType() == HitResult.Type.BLOCK ? blockHit.getLocation() : end;
		// The range is cut at the first block hit, so damage and destruction stop at walls.
		double effectiveRange = Math.min(72.0D, start.distanceTo(impactPoint));
		JikaiVisualEffects.renderAwakenPrimaryChargeBeam(level, start, impactPoint);

		if (now >= nbt.getLong(AWAKEN_PRIMARY_CHARGE_BEAM_NEXT_TICK)) {
			nbt.putLong(AWAKEN_PRIMARY_CHARGE_BEAM_NEXT_TICK, now + 2L);

			CompoundTag params = new CompoundTag();
			params.putDouble("stability_multiplier", 1.18D);
			// The box gives a rough candidate set, and isPointWithinBeamLane keeps only centers
			// within 1.05 plus half the target's width of the beam line.
			AABB lane = new AABB(start, impactPoint).inflate(2.55D);
			for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, lane, living ->
					living.isAlive() && living != owner && !owner.isAlliedTo(living))) {
				Vec3 center = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
				if (!isPointWithinBeamLane(center, start, look, effectiveRange, 1.05D + target.getBbWidth() * 0.5D)) {
					continue;
				}
				AttackData.dealDamage(owner, target, DamageHelper.calculate(owner, 4.2F), "jikai_awaken_primary_charge_beam", params);
				applySandStacks(owner, target, 1, now);
				ReactionRuntimeManager.applyImpactCollision(target, 0.95F, owner);
			}

			InteractionEngine.publishCustomIntent(
					owner,
					"jikai_awaken_primary_charge_beam",
					InteractionProfileId.BEAM_LINE,
					InteractionIntentShape.lane(Math.max(1.2D, 2.1D), effectiveRange),
					EnumSet.of(InteractionVerb.BEAM, InteractionVerb.CUT, InteractionVerb.REDIRECTABLE),
					3
			);
			DestructionExecutor.execute(DestructionRequest.builder(level, DestructionProfile.BEAM_PATH)
					.attacker(owner)
					.origin(start)
					.direction(look)
					.length(effectiveRange)
					.radius(1.05D)
					.dropItems(false)
					.build());
		}
	}

	/**
	 * Base mode spends 12 of the currentSE pool and adds 1.2 fatigue on every call; if the owner
	 * can't pay, it shuts off. Awakening runs without cost.
	 */
	private static void tickIronSandMode(ServerPlayer owner, long now) {
		CompoundTag nbt = owner.getPersistentData();
		boolean baseMode = nbt.getBoolean(JikaiNbtKeys.IRON_SAND_MODE_BASE_ACTIVE);
		boolean awakening = nbt.getBoolean(JikaiNbtKeys.AWAKENING_ACTIVE);
		if (!baseMode && !awakening) {
			return;
		}

		if (baseMode && !spendSE(owner, 12.0D)) {
			nbt.putBoolean(JikaiNbtKeys.IRON_SAND_MODE_BASE_ACTIVE, false);
			owner.serverLevel().playSound(null, owner.blockPosition(), SoundEvents.CHAIN_BREAK, SoundSource.PLAYERS, 0.45F, 0.70F);
			return;
		}

		if (baseMode) {
			CombatConditionRuntime.addModeFatigue(owner, 1.2F, now);
		}
		JikaiVisualEffects.renderActiveSandOrbit(owner.serverLevel(), owner, now, awakening);

		long lastAttackTick = nbt.getLong(JikaiNbtKeys.IRON_SAND_LAST_ATTACK_TICK);
		// Strikes at most once per 60 ticks, and the timer resets even when no target is found.
		if (now - lastAttackTick < 60L) {
			return;
		}
		nbt.putLong(JikaiNbtKeys.IRON_SAND_LAST_ATTACK_TICK, now);

		// Uses the wide default cone but only 7.5 blocks of range.
		LivingEntity target = resolvePriorityTarget(owner, 7.5D);
		if (target == null) {
			return;
		}

		// The mode scalar weakens base-mode strikes only; awakened strikes use 1.0.
		float modeScalar = baseMode && !awakening ? CombatConditionRuntime.getModeEffectivenessScalar(owner) : 1.0F;
		String attackId = awakening ? "jikai_awaken_passive_iron_sand" : "jikai_special_iron_sand_mode";
		CompoundTag params = new CompoundTag();
		params.putDouble("stability_multiplier", awakening ? 0.92D : 1.0D);
		AttackData.dealDamage(owner, target, DamageHelper.calculate(owner, 4.8F * modeScalar), attackId, params);
		ReactionRuntimeManager.applyImpactCollision(target, (awakening ? 0.92F : 0.78F) * modeScalar, owner);
		applySandStacks(owner, target, 1, now);
		JikaiVisualEffects.renderSandFlight(
				owner.serverLevel(),
				JikaiVisualEffects.resolveSandEmissionOrigin(owner, awakening, now),
				target.position().add(0.0D, target.getBbHeight() * 0.52D, 0.0D)
		);
		JikaiVisualEffects.renderSandImpact(owner.serverLevel(), target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D), awakening);
		// Ignored while awakened, so this progress counts only in base mode.
		addAwakeningProgress(owner, 2.925F);
	}

	private static void tickMriScan(ServerPlayer owner, long now) {
		CompoundTag nbt = owner.getPersistentData();
		if (!nbt.getBoolean(JikaiNbtKeys.MRI_SCAN_ACTIVE)) {
			return;
		}
		long endTick = nbt.getLong(JikaiNbtKeys.MRI_SCAN_END_TICK);
		// The scan stays open through its end tick; a missing end tick ends it on the next tick.
		if (endTick > 0L && now <= endTick) {
			return;
		}
		clearMriState(nbt);
		owner.serverLevel().playSound(null, owner.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.50F, 1.25F);
	}

	/**
	 * Two presses: the first opens a 120-tick scan for 1200 of the pool, if off cooldown; a second
	 * press during the scan locks on and impales.
	 */
	private static boolean executeAwakenMri(ServerPlayer owner) {
		CompoundTag nbt = owner.getPersistentData();
		long now = owner.level().getGameTime();

		if (!nbt.getBoolean(JikaiNbtKeys.MRI_SCAN_ACTIVE)) {
			long cooldownUntil = nbt.getLong(JikaiNbtKeys.MRI_COOLDOWN_UNTIL_TICK);
			if (now < cooldownUntil) {
				return false;
			}
			if (!spendSE(owner, 1200.0D)) {
				return false;
			}
			nbt.putBoolean(JikaiNbtKeys.MRI_SCAN_ACTIVE, true);
			nbt.putLong(JikaiNbtKeys.MRI_SCAN_END_TICK, now + 120L);
			nbt.remove(JikaiNbtKeys.MRI_LOCKED_TARGET_UUID);
			nbt.remove(AWAKEN_MRI_SCAN_TARGET);
			owner.serverLevel().playSound(
					null,
					owner.blockPosition(),
					SoundEvents.BEACON_POWER_SELECT,
					SoundSource.PLAYERS,
					0.75F,
					1.15F
			);
			return true;
		}

		// With no target found the scan stays open and the press returns false, so the player can
		// try again.
		LivingEntity target = resolveMriScanTarget(owner, 192.0D);
		if (target == null) {
			return false;
		}

		nbt.putBoolean(JikaiNbtKeys.MRI_SCAN_ACTIVE, false);
		nbt.remove(JikaiNbtKeys.MRI_SCAN_END_TICK);
		nbt.putUUID(JikaiNbtKeys.MRI_LOCKED_TARGET_UUID, target.getUUID());
		nbt.putString(AWAKEN_MRI_SCAN_TARGET, target.getName().getString());
		long cooldownUntil = now + 1200L;
		// The 1200-tick cooldown goes both to this class's key and to the shared special-slot
		// cooldown key.
		nbt.putLong(JikaiNbtKeys.MRI_COOLDOWN_UNTIL_TICK, cooldownUntil);
		nbt.putLong(SorceryNbtKeys.cooldown("Jikai", AbilitySlot.SPECIAL), cooldownUntil);

		Vec3 ownerPoint = owner.getEyePosition();
		Vec3 targetPoint = target.position().add(0.0D, target.getBbHeight() * 0.55D, 0.0D);
		Vec3 toTarget = targetPoint.subtract(ownerPoint);
		// The owner is dashed toward the target at 1.48 with a 0.18 lift, unless they are almost
		// at the same point.
		if (toTarget.lengthSqr() > 1.0E-4D) {
			ActorMovementRuntime.addVelocity(owner, toTarget.normalize().scale(1.48D).add(0.0D, 0.18D, 0.0D));
		}

		JikaiVisualEffects.renderBeamTrail(owner.serverLevel(), ownerPoint, targetPoint);
		CompoundTag params = new CompoundTag();
		double distanceToTarget = ownerPoint.distanceTo(targetPoint);
		// Beyond 30 blocks the impale ignores stability; closer in it deals 2.2 times stability.
		if (distanceToTarget > 30.0D) {
			params.putBoolean("ignore_stability", true);
		} else {
			params.putDouble("stability_multiplier", 2.2F);
		}
		AttackData.dealDamage(owner, target, DamageHelper.calculate(owner, 44.0D), "jikai_awaken_special_mri_impale", params);
		applySandStacks(owner, target, 4, now);
		ReactionRuntimeManager.applyImpactCollision(target, 1.45F, owner);

		owner.serverLevel().playSound(null, target.blockPosition(), SoundEvents.WITHER_BREAK_BLOCK, SoundSource.PLAYERS, 0.80F, 0.72F);
		return true;
	}

	private static void clearMriState(CompoundTag nbt) {
		nbt.remove(JikaiNbtKeys.MRI_SCAN_ACTIVE);
		nbt.remove(JikaiNbtKeys.MRI_SCAN_END_TICK);
		nbt.remove(JikaiNbtKeys.MRI_LOCKED_TARGET_UUID);
		nbt.remove(AWAKEN_MRI_SCAN_TARGET);
	}

	/**
	 * Creative players and non-positive costs are free; the 1e-6 tolerance lets a pool that is
	 * short only by float error still pay.
	 */
	private static boolean spendSE(ServerPlayer owner, double amount) {
		if (amount <= 0.0D || owner.isCreative()) {
			return true;
		}

		KagurabachiCraftModVariables.PlayerVariables vars =
				owner.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		if (vars.currentSE + 1.0E-6D < amount) {
			return false;
		}
		vars.currentSE -= amount;
		// Synced after each deduction, so the client sees the new value.
		vars.syncPlayerVariables(owner);
		return true;
	}

	/**
	 * 6% of confirmed HP damage, capped at 5: 40 damage gives 2.4, and 100 gives 5.
	 */
	public static void onConfirmedHpDamageDealt(ServerPlayer owner, LivingEntity target, float hpDamage, @Nullable String attackId) {
		if (!shouldGainAwakeningFromConfirmedDamage(owner, target, attackId) || hpDamage <= 0.0F) {
			return;
		}
		float gain = Math.min(5.0F, hpDamage * 0.06F);
		addAwakeningProgress(owner, gain);
	}

	/**
	 * Stability damage gives 8%, also capped at 5; 30 gives 2.4.
	 */
	public static void onConfirmedStabilityDamageDealt(ServerPlayer owner, LivingEntity target, float stabilityDamage, @Nullable String attackId) {
		if (!shouldGainAwakeningFromConfirmedDamage(owner, target, attackId) || stabilityDamage <= 0.0F) {
			return;
		}
		float gain = Math.min(5.0F, stabilityDamage * 0.08F);
		addAwakeningProgress(owner, gain);
	}

	/**
	 * Nothing is added while awakened or with the rule off; the total stops at 100.
	 */
	private static void addAwakeningProgress(ServerPlayer owner, float amount) {
		if (amount <= 0.0F || !areAwakeningsEnabled(owner) || isAwakeningActive(owner)) {
			return;
		}
		CompoundTag nbt = owner.getPersistentData();
		float next = Math.min(100.0F, nbt.getFloat(JikaiNbtKeys.AWAKENING_PROGRESS) + amount);
		nbt.putFloat(JikaiNbtKeys.AWAKENING_PROGRESS, next);
	}

	/**
	 * Ids starting with "jikai_" are excluded, so hits from this class, which add progress
	 * directly, are not counted again; null and blank ids do count.
	 */
	private static boolean shouldGainAwakeningFromConfirmedDamage(ServerPlayer owner, @Nullable LivingEntity target, @Nullable String attackId) {
		if (owner == null || target == null || target == owner) {
			return false;
		}
		if (owner.isAlliedTo(target)) {
			return false;
		}
		return attackId == null || attackId.isBlank() || !attackId.startsWith("jikai_");
	}

	/**
	 * A zero look vector falls back to +Z, so callers can always normalize and scale.
	 */
	private static Vec3 normalizeLook(ServerPlayer owner) {
		Vec3 look = owner.getLookAngle();
		if (look.lengthSqr() <= 1.0E-6D) {
			return new Vec3(0.0D, 0.0D, 1.0D);
		}
		return look.normalize();
	}

	/**
	 * Offsets are uniform in ±half the spread: with spread 20 and a yaw roll of 0.9, yaw shifts by
	 * +8 degrees. The rotation turns about world Y, then world X.
	 */
	private static Vec3 randomizeDirection(Vec3 base, float spreadDegrees, float randYaw, float randPitch) {
		float yawOffset = (randYaw - 0.5F) * spreadDegrees;
		float pitchOffset = (randPitch - 0.5F) * spreadDegrees;
		Vec3 randomized = base
				.yRot((float) Math.toRadians(yawOffset))
				.xRot((float) Math.toRadians(pitchOffset));
		if (randomized.lengthSqr() <= 1.0E-6D) {
			return base;
		}
		return randomized.normalize();
	}

	/**
	 * The nearer of entity and block wins, ties going to the entity; with neither, the hit point
	 * is the 18-block end and the target is null.
	 */
	private static BladeTraceResult traceBlade(ServerPlayer owner, Vec3 direction, double range) {
		Vec3 start = owner.getEyePosition();
		Vec3 end = start.add(direction.scale(range));
		ServerLevel level = owner.serverLevel();

		AABB search = owner.getBoundingBox().expandTowards(direction.scale(range)).inflate(1.25D);
		EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
				level,
				owner,
				start,
				end,
				search,
				entity -> entity instanceof LivingEntity living
						&& living.isAlive()
						&& entity != owner
						&& !owner.isAlliedTo(entity)
		);
		BlockHitResult blockHit = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));

		Vec3 hitPoint = blockHit.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK ? blockHit.getLocation() : end;
		LivingEntity target = null;

		if (entityHit != null && (blockHit.getType() != net.minecraft.world.phys.HitResult.Type.BLOCK
			|| entityHit.getLocation().distanceToSqr(start) <= blockHit.getLocation().distanceToSqr(start))) {
			hitPoint = entityHit.getLocation();
			if (entityHit.getEntity() instanceof LivingEntity living) {
				target = living;
			}
		}

		return new BladeTraceResult(target, hitPoint);
	}

	/**
	 * Same precedence as traceBlade with a 1.35 inflation, but it returns only the point, falling
	 * back to the ray end.
	 */
	private static Vec3 resolveAimPoint(ServerPlayer owner, double range) {
		Vec3 start = owner.getEyePosition();
		Vec3 direction = normalizeLook(owner);
		Vec3 end = start.add(direction.scale(range));
		ServerLevel level = owner.serverLevel();
		BlockHitResult blockHit = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));

		AABB search = owner.getBoundingBox().expandTowards(direction.scale(range)).inflate(1.35D);
		EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
				level,
				owner,
				start,
				end,
				search,
				entity -> entity instanceof LivingEntity living
						&& living.isAlive()
						&& entity != owner
						&& !owner.isAlliedTo(entity)
		);

		if (entityHit != null && (blockHit.getType() != net.minecraft.world.phys.HitResult.Type.BLOCK
				|| entityHit.getLocation().distanceToSqr(start) <= blockHit.getLocation().distanceToSqr(start))) {
			return entityHit.getLocation();
		}
		if (blockHit.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK) {
			return blockHit.getLocation();
		}
		return end;
	}

	/**
	 * Targets that block magnetism control gain nothing. The caster's entry becomes its decayed
	 * count plus addCount, capped at 12, and moves to the end of the list; for example 11 plus 2
	 * gives 12.
	 */
	private static void applySandStacks(ServerPlayer caster, LivingEntity target, int addCount, long now) {
		if (caster == null || target == null || addCount <= 0) {
			return;
		}
		if (isMagnetismControlBlocked(target)) {
			return;
		}
		CompoundTag nbt = target.getPersistentData();
		UUID casterId = caster.getUUID();
		ListTag states = nbt.getList(JikaiNbtKeys.SAND_STACK_STATES, Tag.TAG_COMPOUND);
		ListTag updated = new ListTag();
		int current = 0;

		for (int i = 0; i < states.size(); i++) {
			CompoundTag state = states.getCompound(i).copy();
			UUID stateCaster = tryParseUuid(state.getString("caster_uuid"));
			if (casterId.equals(stateCaster)) {
				current = computeDecayedStacks(Math.max(0, state.getInt("count")), state.getLong("last_tick"), now);
				continue;
			}

			// Other casters' entries are rewritten with their decayed count and a last_tick of
			// now; those that decayed to zero are dropped.
			int decayed = computeDecayedStacks(Math.max(0, state.getInt("count")), state.getLong("last_tick"), now);
			if (decayed > 0) {
				state.putInt("count", decayed);
				state.putLong("last_tick", now);
				updated.add(state);
			}
		}

		int next = Math.min(12, current + addCount);
		if (next > 0) {
			CompoundTag ownerState = new CompoundTag();
			ownerState.putString("caster_uuid", casterId.toString());
			ownerState.putInt("count", next);
			ownerState.putLong("last_tick", now);
			updated.add(ownerState);
		}

		if (updated.isEmpty()) {
			nbt.remove(JikaiNbtKeys.SAND_STACK_STATES);
		} else {
			nbt.put(JikaiNbtKeys.SAND_STACK_STATES, updated);
		}

		// Migration cleanup for legacy single-stack storage.
		nbt.remove(JikaiNbtKeys.SAND_STACK_COUNT);
		nbt.remove(JikaiNbtKeys.SAND_STACK_LAST_TICK);
	}

	/**
	 * Checks the control status against four of the kit's slot phenomena.
	 */
	private static boolean isMagnetismControlBlocked(@Nullable LivingEntity target) {
		return AdaptationRuntime.shouldIgnoreStatusApplication(
				target,
				"jikai_magnetism_control",
				AdaptationPhenomenonCatalog.buildPhenomenonId("Jikai", AbilitySlot.PRIMARY),
				AdaptationPhenomenonCatalog.buildPhenomenonId("Jikai", AbilitySlot.SECONDARY),
				AdaptationPhenomenonCatalog.buildPhenomenonId("Jikai", AbilitySlot.UTILITY),
				AdaptationPhenomenonCatalog.buildPhenomenonId("Jikai", AbilitySlot.SUPPORTIVE_1)
		);
	}

	/**
	 * Only players are tracked: an 80-tick exposure window plus a control contact for the given
	 * slot.
	 */
	private static void recordMagnetismExposure(@Nullable LivingEntity target, @Nullable LivingEntity owner, AbilitySlot slot, long now) {
		if (target instanceof Player player) {
			AdaptationRuntime.markStatusExposure(player, "jikai_magnetism_control", now + 80L);
			AdaptationPhenomenonTracker.recordControlContact(
					player,
					owner,
					AdaptationPhenomenonCatalog.buildPhenomenonId("Jikai", slot)
			);
		}
	}

	/**
	 * Sums every entry for this caster (duplicates too) and removes them; other casters' live
	 * entries are kept with decayed counts and last_tick set to now.
	 */
	private static int consumeOwnerSandStacks(ServerPlayer caster, LivingEntity target, long now) {
		if (caster == null || target == null) {
			return 0;
		}
		CompoundTag nbt = target.getPersistentData();
		ListTag states = nbt.getList(JikaiNbtKeys.SAND_STACK_STATES, Tag.TAG_COMPOUND);
		if (states.isEmpty()) {
			return 0;
		}

		UUID casterId = caster.getUUID();
		ListTag kept = new ListTag();
		int consumed = 0;

		for (int i = 0; i < states.size(); i++) {
			CompoundTag state = states.getCompound(i).copy();
			UUID stateCaster = tryParseUuid(state.getString("caster_uuid"));
			int decayed = computeDecayedStacks(Math.max(0, state.getInt("count")), state.getLong("last_tick"), now);
			if (decayed <= 0) {
				continue;
			}

			if (casterId.equals(stateCaster)) {
				consumed += decayed;
				continue;
			}

			state.putInt("count", decayed);
			state.putLong("last_tick", now);
			kept.add(state);
		}

		if (kept.isEmpty()) {
			nbt.remove(JikaiNbtKeys.SAND_STACK_STATES);
		} else {
			nbt.put(JikaiNbtKeys.SAND_STACK_STATES, kept);
		}
		return consumed;
	}

	@Nullable
	private static UUID tryParseUuid(String raw) {
		try {
			return raw == null || raw.isBlank() ? null : UUID.fromString(raw);
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	/**
	 * Writes the clamped value directly, with no game rule or awakening check.
	 */
	public static void setAwakeningProgress(ServerPlayer owner, float progress) {
		if (owner == null) {
			return;
		}
		owner.getPersistentData().putFloat(JikaiNbtKeys.AWAKENING_PROGRESS, Mth.clamp(progress, 0.0F, 100.0F));
	}

	/**
	 * Like toggleAwakening but without the progress or game rule checks; activation also clears
	 * any scan state.
	 */
	public static void setAwakeningActive(ServerPlayer owner, boolean active) {
		if (owner == null || owner.level().isClientSide()) {
			return;
		}
		CompoundTag nbt = owner.getPersistentData();
		if (!active) {
			nbt.putBoolean(JikaiNbtKeys.AWAKENING_ACTIVE, false);
			nbt.remove(JikaiNbtKeys.AWAKENING_END_TICK);
			clearMriState(nbt);
			syncAwakeningVisualState(owner, false);
			return;
		}

		nbt.putBoolean(JikaiNbtKeys.AWAKENING_ACTIVE, true);
		nbt.putFloat(JikaiNbtKeys.AWAKENING_PROGRESS, 100.0F);
		nbt.putLong(JikaiNbtKeys.AWAKENING_END_TICK, owner.level().getGameTime() + getAwakeningDurationTicks(owner));
		nbt.putBoolean(JikaiNbtKeys.IRON_SAND_MODE_BASE_ACTIVE, false);
		clearMriState(nbt);
		nbt.remove(JikaiNbtKeys.MRI_LOCKED_TARGET_UUID);
		nbt.remove(AWAKEN_MRI_SCAN_TARGET);
		if (!nbt.contains(JikaiNbtKeys.AWAKEN_SECONDARY_SELECTED, Tag.TAG_STRING)
				|| nbt.getString(JikaiNbtKeys.AWAKEN_SECONDARY_SELECTED).isBlank()) {
			nbt.putString(JikaiNbtKeys.AWAKEN_SECONDARY_SELECTED, SECONDARY_DEFAULT);
		}
		syncAwakeningVisualState(owner, true);
	}

	/**
	 * The packet goes to the owner and to every player tracking them, so all nearby clients switch
	 * the visual.
	 */
	private static void syncAwakeningVisualState(ServerPlayer owner, boolean active) {
		if (owner == null || owner.serverLevel() == null) {
			return;
		}
		UpdateJikaiAwakeningVisualPacket packet =
				new UpdateJikaiAwakeningVisualPacket(owner.getUUID(), active);
		PacketDistributor.sendToPlayer(owner, packet);
		PacketDistributor.sendToPlayersTrackingEntity(owner, packet);
	}

	private static boolean areAwakeningsEnabled(ServerPlayer owner) {
		return owner.serverLevel().getGameRules().getBoolean(KagurabachiCraftModGameRules.KBC_AWAKENINGS_ENABLED);
	}

	private static boolean hasInfiniteAwakening(ServerPlayer owner) {
		return owner.serverLevel().getGameRules().getBoolean(KagurabachiCraftModGameRules.KBC_INFINITE_AWAKENINGS);
	}

	/**
	 * The rule value is floored at 20 ticks, which also keeps the ratio in tickAwakening from
	 * dividing by zero.
	 */
	private static int getAwakeningDurationTicks(ServerPlayer owner) {
		return Math.max(20, owner.serverLevel().getGameRules().getInt(KagurabachiCraftModGameRules.KBC_AWAKENING_DURATION_TICKS));
	}

	/**
	 * Projects the point onto the beam direction, rejects projections behind the start or past
	 * range, then compares perpendicular distance to radius; direction must be a unit vector for
	 * this to hold.
	 */
	private static boolean isPointWithinBeamLane(Vec3 point, Vec3 start, Vec3 direction, double range, double radius) {
		Vec3 offset = point.subtract(start);
		double forward = offset.dot(direction);
		if (forward < 0.0D || forward > range) {
			return false;
		}
		Vec3 closest = start.add(direction.scale(forward));
		return point.distanceToSqr(closest) <= radius * radius;
	}

	@Nullable
	private static LivingEntity resolveMriScanTarget(ServerPlayer owner, double range) {
		Vec3 start = owner.getEyePosition();
		Vec3 direction = normalizeLook(owner);
		Vec3 end = start.add(direction.scale(range));
		AABB search = owner.getBoundingBox().expandTowards(direction.scale(range)).inflate(4.5D);

		EntityHitResult directHit = ProjectileUtil.getEntityHitResult(
				owner.serverLevel(),
				owner,
				start,
				end,
				search,
				entity -> entity instanceof LivingEntity living && living.isAlive() && entity != owner && !owner.isAlliedTo(entity)
		);
		if (directHit != null && directHit.getEntity() instanceof LivingEntity living) {
			return living;
		}

		List<LivingEntity> candidates = owner.serverLevel().getEntitiesOfClass(LivingEntity.class, owner.getBoundingBox().inflate(range), living ->
				living.isAlive() && living != owner && !owner.isAlliedTo(living));

		LivingEntity best = null;
		double bestScore = Double.MAX_VALUE;
		for (LivingEntity candidate : candidates) {
			Vec3 toCandidate = candidate.position().add(0.0D, candidate.getBbHeight() * 0.5D, 0.0D).subtract(start);
			double distance = toCandidate.length();
			if (distance > range || distance <= 0.01D) {
				continue;
			}
			Vec3 toNorm = toCandidate.normalize();
			double anglePenalty = 1.0D - Mth.clamp(direction.dot(toNorm), -1.0D, 1.0D);
			double score = anglePenalty * 100.0D + distance;
			if (score < bestScore) {
				bestScore = score;
				best = candidate;
			}
		}
		return best;
	}

	/**
	 * Target is null when the trace struck only a block or nothing; hitPoint is always set.
	 */
	private record BladeTraceResult(@Nullable LivingEntity target, Vec3 hitPoint) {
	}
}
