/*
 * Runs a floating charm that follows its owner player, chases or holds down living enemies, and
 * bites them on a cooldown. A second mode, head manifest, sits the charm above the owner's head
 * for a set number of ticks. Each server tick looks up the owner by UUID and discards the charm
 * when the owner is gone or dead. It then branches in priority order: head mode, pinned target,
 * current or nearest target, and otherwise idle following with spacing from the owner's other
 * charms. Bite ticks and the head-mode flag are synced data that clients can read. The charm dies
 * to a single qualifying hit, which is reported to DemonBiteRuntime.
 */
package net.mcreator.kagurabachicraft.entity.sorcery;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntent;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentProvider;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfile;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfiles;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.sorcery.sorceries.DemonBite.DemonBiteRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.player.PlayerAction;
import net.mcreator.kagurabachicraft.util.player.PlayerActionBlockSource;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class DemonBiteCharmEntity extends Entity implements InteractionIntentProvider {

	private static final String OWNER_UUID_TAG = "owner_uuid";
	private static final String LIFE_TICKS_TAG = "life_ticks";
	private static final String CHARM_HEALTH_TAG = "charm_health";
	private static final String ATTACK_COOLDOWN_TAG = "attack_cooldown";
	private static final String TARGET_UUID_TAG = "target_uuid";
	private static final String PINNED_TARGET_UUID_TAG = "pinned_target_uuid";
	private static final String HEAD_MANIFEST_TAG = "head_manifest";
	private static final String HEAD_MANIFEST_TICKS_TAG = "head_manifest_ticks";
	/**
	 * Bite countdown: set to 6 on each bite and lowered by one per server tick until it reaches 0.
	 */
	private static final EntityDataAccessor<Integer> DATA_BITE_TICKS = SynchedEntityData.defineId(DemonBiteCharmEntity.class, EntityDataSerializers.INT);
	/**
	 * Synced head-mode flag; while true, the charm cannot be collided with, attacked, damaged or
	 * turned into an interaction intent.
	 */
	private static final EntityDataAccessor<Boolean> DATA_HEAD_MANIFEST = SynchedEntityData.defineId(DemonBiteCharmEntity.class, EntityDataSerializers.BOOLEAN);

	/**
	 * Looked up in the server player list every tick; a null or offline owner makes the charm
	 * discard itself.
	 */
	@Nullable
	private UUID ownerUUID;
	/**
	 * Current chase target; cleared or replaced whenever the stored entity stops qualifying.
	 */
	@Nullable
	private UUID targetUUID;
	/**
	 * Takes priority over targetUUID and is checked first on every normal tick.
	 */
	@Nullable
	private UUID pinnedTargetUUID;
	/**
	 * Counts up only in normal mode; past 440 ticks the charm discards itself, and it also drives
	 * the orbit phase in attackOrbitAnchor.
	 */
	private int lifeTicks;
	private float charmHealth = 1.0f;
	/**
	 * Set to 14 after each bite and lowered once per normal tick; a bite is allowed only at 0 or
	 * below.
	 */
	private int attackCooldown;
	/**
	 * Remaining lifetime in head mode; the charm is discarded once this reaches 0.
	 */
	private int headManifestTicks;
	/**
	 * False until the first facing update, so the first yaw snaps instead of lerping from 0.
	 */
	private boolean hasSmoothedYaw;
	private float smoothedYaw;
	/**
	 * Offset from the owner's eye that idle following steers toward, re-rolled when its timer runs
	 * out or it is reached.
	 */
	private Vec3 idleOffset = Vec3.ZERO;
	private int idleOffsetRetargetTicks;

	public DemonBiteCharmEntity(EntityType<? extends DemonBiteCharmEntity> type, Level level) {
		super(type, level);
		// With physics off, every move is a direct setPos, on the client as well as on the server.
		this.noPhysics = true;
	}

	public void setOwner(@Nullable ServerPlayer owner) {
		this.ownerUUID = owner == null ? null : owner.getUUID();
	}

	@Nullable
	public UUID getOwnerUUID() {
		return this.ownerUUID;
	}

	/**
	 * The argument is never read; the call resets all per-life state, including both synced
	 * values. Because of this, configureHeadManifest must call it before setting head mode, or the
	 * flag would be cleared again.
	 */
	public void setSpawnGameTime(long ignored) {
		this.lifeTicks = 0;
		this.attackCooldown = 0;
		this.charmHealth = 1.0f;
		this.targetUUID = null;
		this.pinnedTargetUUID = null;
		this.headManifestTicks = 0;
		this.hasSmoothedYaw = false;
		this.smoothedYaw = 0.0f;
		this.idleOffset = Vec3.ZERO;
		this.idleOffsetRetargetTicks = 0;
		this.entityData.set(DATA_HEAD_MANIFEST, false);
		this.entityData.set(DATA_BITE_TICKS, 0);
	}

	public int getBiteTicks() {
		return this.entityData.get(DATA_BITE_TICKS);
	}

	public boolean isHeadManifest() {
		return this.entityData.get(DATA_HEAD_MANIFEST);
	}

	public void setBiteTicks(int ticks) {
		this.entityData.set(DATA_BITE_TICKS, Math.max(0, ticks));
	}

	public void setPreferredTarget(@Nullable LivingEntity target) {
		this.targetUUID = target == null ? null : target.getUUID();
	}

	/**
	 * Pinning also makes the pinned entity the chase target and caps the cooldown at 4, so a bite
	 * can land within four ticks. A null argument clears both UUIDs.
	 */
	public void setPinnedTarget(@Nullable LivingEntity target) {
		this.pinnedTargetUUID = target == null ? null : target.getUUID();
		this.targetUUID = this.pinnedTargetUUID;
		this.attackCooldown = Math.min(this.attackCooldown, 4);
	}

	/**
	 * Duration is floored at 1, and bite ticks start at min(6, duration); a duration of 3, for
	 * example, gives 3 bite ticks.
	 */
	public void configureHeadManifest(@Nullable ServerPlayer owner, int durationTicks) {
		this.setOwner(owner);
		this.setSpawnGameTime(this.level().getGameTime());
		this.entityData.set(DATA_HEAD_MANIFEST, true);
		this.headManifestTicks = Math.max(1, durationTicks);
		this.setBiteTicks(Math.min(6, this.headManifestTicks));
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(DATA_BITE_TICKS, 0);
		builder.define(DATA_HEAD_MANIFEST, false);
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		// UUID fields are only overwritten when their tag exists. Missing number tags read as 0
		// under vanilla CompoundTag rules.
		if (tag.hasUUID(OWNER_UUID_TAG))
			this.ownerUUID = tag.getUUID(OWNER_UUID_TAG);
		if (tag.hasUUID(TARGET_UUID_TAG))
			this.targetUUID = tag.getUUID(TARGET_UUID_TAG);
		if (tag.hasUUID(PINNED_TARGET_UUID_TAG))
			this.pinnedTargetUUID = tag.getUUID(PINNED_TARGET_UUID_TAG);
		this.lifeTicks = tag.getInt(LIFE_TICKS_TAG);
		this.charmHealth = tag.getFloat(CHARM_HEALTH_TAG);
		this.attackCooldown = tag.getInt(ATTACK_COOLDOWN_TAG);
		this.headManifestTicks = tag.getInt(HEAD_MANIFEST_TICKS_TAG);
		// The head flag is left untouched when the tag is absent.
		if (tag.contains(HEAD_MANIFEST_TAG))
			this.entityData.set(DATA_HEAD_MANIFEST, tag.getBoolean(HEAD_MANIFEST_TAG));
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		if (this.ownerUUID != null)
			tag.putUUID(OWNER_UUID_TAG, this.ownerUUID);
		if (this.targetUUID != null)
			tag.putUUID(TARGET_UUID_TAG, this.targetUUID);
		if (this.pinnedTargetUUID != null)
			tag.putUUID(PINNED_TARGET_UUID_TAG, this.pinnedTargetUUID);
		tag.putInt(LIFE_TICKS_TAG, this.lifeTicks);
		tag.putFloat(CHARM_HEALTH_TAG, this.charmHealth);
		tag.putInt(ATTACK_COOLDOWN_TAG, this.attackCooldown);
		tag.putBoolean(HEAD_MANIFEST_TAG, this.isHeadManifest());
		tag.putInt(HEAD_MANIFEST_TICKS_TAG, this.headManifestTicks);
	}

	@Override
	public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
		return new ClientboundAddEntityPacket(this, serverEntity);
	}

	/**
	 * Returning false keeps the charm out of chunk saves, so it does not outlive an unload.
	 */
	@Override
	public boolean shouldBeSaved() {
		return false;
	}

	@Override
	public boolean canBeCollidedWith() {
		return !this.isHeadManifest();
	}

	@Override
	public boolean isAttackable() {
		return !this.isHeadManifest();
	}

	/**
	 * Any accepted hit with positive damage kills the charm outright, whatever the amount. The
	 * killer is reported before discard, and only when the source entity is living.
	 */
	@Override
	public boolean hurt(DamageSource source, float amount) {
		if (this.isHeadManifest() || this.level().isClientSide() || amount <= 0.0f || !this.isAlive())
			return false;
		if (!this.isValidCharmKiller(source))
			return false;
		Entity sourceEntity = source.getEntity();
		if (sourceEntity instanceof LivingEntity killer)
			DemonBiteRuntime.onCharmKilledBy(killer, this.level().getGameTime());
		this.discard();
		return true;
	}

	/**
	 * Accepts a source that carries a non-blank attack id through AttackData, or one whose entity
	 * is a player; other damage, such as from the environment, is refused.
	 */
	private boolean isValidCharmKiller(DamageSource source) {
		if (source == null)
			return false;
		String attackId = AttackData.getAttackId(source);
		if (attackId != null && !attackId.isBlank())
			return true;
		Entity sourceEntity = source.getEntity();
		return sourceEntity instanceof Player;
	}

	@Override
	public void tick() {
		super.tick();
		Vec3 velocity = this.getDeltaMovement();
		// Clients move the charm by its current velocity each tick, since physics is off, and puff
		// smoke on even tick counts only.
		if (this.level().isClientSide()) {
			this.setPos(this.position().add(velocity));
			if ((this.tickCount & 1) == 0)
				this.level().addParticle(ParticleTypes.SMOKE, this.getX(), this.getY(), this.getZ(), 0.0, 0.01, 0.0);
			return;
		}
		// Anything server-side that is not a ServerLevel cannot resolve the owner, so the charm
		// removes itself.
		if (!(this.level() instanceof ServerLevel serverLevel)) {
			this.discard();
			return;
		}
		ServerPlayer owner = this.resolveOwner(serverLevel);
		if (owner == null || !owner.isAlive()) {
			this.discard();
			return;
		}
		// Head mode skips the lifetime cap, cooldown and targeting entirely.
		if (this.isHeadManifest()) {
			this.tickHeadManifest(serverLevel, owner);
			return;
		}
		++this.lifeTicks;
		if (this.lifeTicks > 440) {
			this.discard();
			return;
		}
		if (this.attackCooldown > 0)
			--this.attackCooldown;
		if (this.entityData.get(DATA_BITE_TICKS) > 0)
			this.entityData.set(DATA_BITE_TICKS, this.entityData.get(DATA_BITE_TICKS) - 1);
		// 1296 is 36 squared: beyond 36 blocks the charm snaps to 2.4 blocks in front of the
		// owner's eyes with its velocity zeroed.
		if (this.distanceToSqr(owner) > 1296.0) {
			Vec3 reset = owner.getEyePosition().add(owner.getLookAngle().normalize().scale(2.4));
			this.setPos(reset);
			this.setDeltaMovement(Vec3.ZERO);
		}
		// A valid pinned target replaces normal targeting for this tick through the early return.
		LivingEntity pinnedTarget = this.resolvePinnedTarget(serverLevel, owner);
		if (pinnedTarget != null) {
			Vec3 pinnedFacing = this.tickPinnedTarget(serverLevel, owner, pinnedTarget);
			this.updateFacingYaw(pinnedFacing);
			serverLevel.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY() + 0.15, this.getZ(), 2, 0.12, 0.12, 0.12, 0.005);
			return;
		}
		LivingEntity target = this.resolveTarget(serverLevel, owner);
		Vec3 facingVector;
		if (target != null) {
			// Aims at 55% of the target's height. Within 2 blocks (4.0 = 2²) the charm circles at
			// speed 0.44; farther out it closes in at 0.58. The bite range of 4.6225 = 2.15² lets
			// a bite fire just before the charm starts circling. Distance is measured before this
			// tick's move.
			Vec3 targetCore = target.position().add(0.0, (double) target.getBbHeight() * 0.55, 0.0);
			double distanceToCoreSqr = this.position().distanceToSqr(targetCore);
			if (distanceToCoreSqr <= 4.0) {
				this.moveTowards(this.attackOrbitAnchor(target), 0.44);
			} else {
				this.moveTowards(targetCore, 0.58);
			}
			if (distanceToCoreSqr <= 4.6225 && this.attackCooldown <= 0)
				this.performAttack(serverLevel, owner, target);
			// Facing follows the velocity that moveTowards or the bite recoil just produced.
			facingVector = this.getDeltaMovement();
		} else {
			facingVector = this.followOwner(owner);
		}
		this.updateFacingYaw(facingVector);
		serverLevel.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY() + 0.15, this.getZ(), 2, 0.12, 0.12, 0.12, 0.005);
	}

	/**
	 * Pins the charm 0.14 blocks behind the eye along the look vector and 0.72 up, using yaw only.
	 * When the look vector is zero it is rebuilt from the owner's rotation. A duration of 1 is
	 * lowered to 0 on the first tick, so the charm is discarded that same tick.
	 */
	private void tickHeadManifest(ServerLevel level, ServerPlayer owner) {
		if (this.entityData.get(DATA_BITE_TICKS) > 0)
			this.entityData.set(DATA_BITE_TICKS, this.entityData.get(DATA_BITE_TICKS) - 1);
		if (this.headManifestTicks > 0)
			--this.headManifestTicks;
		Vec3 look = owner.getLookAngle();
		if (look.lengthSqr() <= 1.0E-6)
			look = Vec3.directionFromRotation(owner.getXRot(), owner.getYRot());
		Vec3 anchor = owner.getEyePosition().add(look.normalize().scale(-0.14)).add(0.0, 0.72, 0.0);
		this.setPos(anchor);
		this.setDeltaMovement(Vec3.ZERO);
		this.setYRot(owner.getYRot());
		this.setXRot(0.0f);
		level.sendParticles(ParticleTypes.SMOKE, anchor.x, anchor.y, anchor.z, 3, 0.08, 0.08, 0.08, 0.002);
		if (this.headManifestTicks <= 0)
			this.discard();
	}

	/**
	 * Blends 45% of the old velocity with 55% of the desired one; from rest at speed 0.58 that
	 * gives 0.319 on the first step and about 0.463 on the second. Within about 0.001 blocks the
	 * charm does not move, and its velocity decays by 0.6.
	 */
	private void moveTowards(Vec3 destination, double speed) {
		Vec3 toTarget = destination.subtract(this.position());
		if (toTarget.lengthSqr() <= 1.0E-6) {
			this.setDeltaMovement(this.getDeltaMovement().scale(0.6));
			return;
		}
		Vec3 desired = toTarget.normalize().scale(speed);
		Vec3 blended = this.getDeltaMovement().scale(0.45).add(desired.scale(0.55));
		this.setDeltaMovement(blended);
		this.setPos(this.position().add(blended));
	}

	private Vec3 followOwner(ServerPlayer owner) {
		Vec3 ownerEye = owner.getEyePosition();
		Vec3 toOwner = ownerEye.subtract(this.position());
		double toOwnerSqr = toOwner.lengthSqr();
		// A new offset is rolled when the owner is more than 8.5 blocks away, the timer has run
		// out, or no offset exists; otherwise the timer counts down.
		if (toOwnerSqr > 8.5 * 8.5 || this.idleOffsetRetargetTicks <= 0 || this.idleOffset.lengthSqr() <= 1.0E-6) {
			this.retargetIdleOffset(owner, toOwnerSqr > 8.5 * 8.5);
		} else {
			--this.idleOffsetRetargetTicks;
		}
		Vec3 desiredPos = ownerEye.add(this.idleOffset);
		Vec3 toDesired = desiredPos.subtract(this.position());
		// Reaching the spot within 0.35 blocks rolls a fresh offset at once, so the charm keeps
		// drifting instead of parking.
		if (toDesired.lengthSqr() <= 0.35 * 0.35) {
			this.retargetIdleOffset(owner, false);
			desiredPos = ownerEye.add(this.idleOffset);
			toDesired = desiredPos.subtract(this.position());
		}
		// Steering speed is 0.44 × 1.2 = 0.528 when more than 3 blocks away, otherwise 0.44 × 0.92
		// = 0.4048.
		Vec3 desiredVelocity = toDesired.lengthSqr() <= 1.0E-6 ? Vec3.ZERO : toDesired.normalize().scale(0.44 * (toDesired.length() > 3.0 ? 1.2 : 0.92));
		Vec3 separation = this.computeSeparation(owner);
		Vec3 ownerAssist = owner.getDeltaMovement().scale(0.35);
		// The sum of inertia, steering, spacing push and 35% of the owner's motion is capped at a
		// length of 0.902 below.
		Vec3 blended = this.getDeltaMovement().scale(0.44).add(desiredVelocity.scale(0.56)).add(separation).add(ownerAssist);
		double maxSpeed = 0.9019999999999999;
		if (blended.lengthSqr() > maxSpeed * maxSpeed)
			blended = blended.normalize().scale(maxSpeed);
		this.setDeltaMovement(blended);
		this.setPos(this.position().add(blended));
		// Nearly zero motion would give no usable facing, so the owner's look direction is
		// returned instead.
		if (blended.lengthSqr() > 1.0E-5)
			return blended;
		Vec3 fallback = owner.getLookAngle();
		if (fallback.lengthSqr() <= 1.0E-6)
			fallback = Vec3.directionFromRotation(owner.getXRot(), owner.getYRot());
		return fallback;
	}

	/**
	 * Uses tighter ranges than free chasing: it circles within 1.9 blocks (3.61) and bites within
	 * 2.05 (4.2025), aiming at 58% of the target's height.
	 */
	private Vec3 tickPinnedTarget(ServerLevel level, ServerPlayer owner, LivingEntity target) {
		this.targetUUID = target.getUUID();
		Vec3 targetCore = target.position().add(0.0, (double) target.getBbHeight() * 0.58, 0.0);
		double distanceToCoreSqr = this.position().distanceToSqr(targetCore);
		if (distanceToCoreSqr <= 3.61) {
			this.moveTowards(this.attackOrbitAnchor(target), 0.44);
		} else {
			this.moveTowards(targetCore, 0.58);
		}
		if (distanceToCoreSqr <= 4.2025 && this.attackCooldown <= 0)
			this.performAttack(level, owner, target);
		// Each tick keeps only 6% of the target's velocity. hurtMarked makes vanilla send that
		// velocity change to clients.
		target.setDeltaMovement(target.getDeltaMovement().scale(0.06));
		target.hurtMarked = true;
		// The 8-tick blocks on dash and jump are renewed every pinned tick, so they last as long
		// as the pin plus 8 ticks.
		if (target instanceof Player playerTarget) {
			PlayerActionFlags.blockForTicks(playerTarget, PlayerAction.DASH, PlayerActionBlockSource.DEMON_BITE_PIN, 8);
			PlayerActionFlags.blockForTicks(playerTarget, PlayerAction.JUMP, PlayerActionBlockSource.DEMON_BITE_PIN, 8);
			playerTarget.setSprinting(false);
		}
		return this.getDeltaMovement();
	}

	/**
	 * Picks a random angle. The radius is 3.4 to 6.0 on far recovery and 1.8 to 5.6 otherwise; the
	 * height is -0.45 to 1.35. The offset is shifted by 1.2 times the owner's horizontal motion,
	 * and it lasts 8 to 17 or 24 to 57 ticks.
	 */
	private void retargetIdleOffset(ServerPlayer owner, boolean farRecovery) {
		double angle = this.getRandom().nextDouble() * Math.PI * 2.0;
		double radius = farRecovery ? 3.4 + this.getRandom().nextDouble() * 2.6 : 1.8 + this.getRandom().nextDouble() * 3.8;
		double y = this.getRandom().nextDouble() * 1.8 - 0.45;
		Vec3 ownerMotion = owner.getDeltaMovement();
		Vec3 motionBias = new Vec3(ownerMotion.x, 0.0, ownerMotion.z).scale(1.2);
		this.idleOffset = new Vec3(Math.cos(angle) * radius, y, Math.sin(angle) * radius).add(motionBias);
		this.idleOffsetRetargetTicks = farRecovery ? 8 + this.getRandom().nextInt(10) : 24 + this.getRandom().nextInt(34);
	}

	/**
	 * Only counts this owner's other live, non-head charms inside the box widened by 1.85
	 * horizontally and 1.25 vertically. The weight falls off linearly, so 0.925 blocks gives 0.5
	 * and 1.85 or more gives 0. Charms that exactly overlap are skipped. The result always has
	 * length 0.19, however many neighbors there are.
	 */
	private Vec3 computeSeparation(ServerPlayer owner) {
		if (!(this.level() instanceof ServerLevel serverLevel))
			return Vec3.ZERO;
		AABB nearby = this.getBoundingBox().inflate(1.85, 1.25, 1.85);
		List<DemonBiteCharmEntity> neighbors = serverLevel.getEntitiesOfClass(DemonBiteCharmEntity.class, nearby,
				candidate -> candidate != this && owner.getUUID().equals(candidate.getOwnerUUID()) && !candidate.isRemoved() && candidate.isAlive() && !candidate.isHeadManifest());
		if (neighbors.isEmpty())
			return Vec3.ZERO;
		Vec3 total = Vec3.ZERO;
		for (DemonBiteCharmEntity other : neighbors) {
			Vec3 away = this.position().subtract(other.position());
			double distance = away.length();
			if (distance <= 0.0001)
				continue;
			double weight = Mth.clamp((1.85 - distance) / 1.85, 0.0, 1.0);
			total = total.add(away.normalize().scale(weight));
		}
		if (total.lengthSqr() <= 1.0E-6)
			return Vec3.ZERO;
		return total.normalize().scale(0.19);
	}

	private void updateFacingYaw(Vec3 facingVector) {
		Vec3 horizontalFacing = new Vec3(facingVector.x, 0.0, facingVector.z);
		if (horizontalFacing.lengthSqr() <= 1.0E-5)
			return;
		// Subtracting 90 degrees from atan2(z, x) converts to Minecraft yaw; motion along +z gives
		// atan2(1, 0) = 90°, which becomes 0°. rotLerp then turns 34% of the way along the
		// shortest arc each call.
		float targetYaw = (float) Mth.wrapDegrees(Math.toDegrees(Math.atan2(horizontalFacing.z, horizontalFacing.x)) - 90.0);
		if (!this.hasSmoothedYaw) {
			this.hasSmoothedYaw = true;
			this.smoothedYaw = targetYaw;
		} else {
			this.smoothedYaw = Mth.rotLerp(0.34f, this.smoothedYaw, targetYaw);
		}
		this.setYRot(this.smoothedYaw);
		this.setXRot(0.0f);
	}

	/**
	 * The UUID hash gives each charm its own starting angle, so several charms spread around one
	 * target. The angle advances 0.12 rad per life tick, one lap in about 52 ticks, on a
	 * 0.72-block circle.
	 */
	private Vec3 attackOrbitAnchor(LivingEntity target) {
		int hash = Math.abs(this.getUUID().hashCode());
		double angle = (hash % 360) * (Math.PI / 180.0) + this.lifeTicks * 0.12;
		double radius = 0.72;
		return target.position().add(Math.cos(angle) * radius, (double) target.getBbHeight() * 0.58, Math.sin(angle) * radius);
	}

	/**
	 * A stored target is kept while it is alive, is not the owner, is not allied, and is within 28
	 * blocks of the owner. Otherwise the charm takes the living enemy nearest to itself inside a
	 * box 17 wide and 8 tall around the owner, and it stores the result, which may be null.
	 */
	@Nullable
	private LivingEntity resolveTarget(ServerLevel level, ServerPlayer owner) {
		if (this.targetUUID != null) {
			Entity existing = level.getEntity(this.targetUUID);
			if (existing instanceof LivingEntity living && living.isAlive() && living != owner && !owner.isAlliedTo(living) && living.distanceToSqr(owner) <= 28.0 * 28.0)
				return living;
			this.targetUUID = null;
		}
		AABB search = new AABB(owner.position(), owner.position()).inflate(17.0, 8.0, 17.0);
		List<LivingEntity> enemies = level.getEntitiesOfClass(LivingEntity.class, search, enemy -> enemy.isAlive() && enemy != owner && !owner.isAlliedTo(enemy));
		LivingEntity nearest = enemies.stream().min(Comparator.comparingDouble(enemy -> enemy.distanceToSqr(this.position()))).orElse(null);
		this.targetUUID = nearest == null ? null : nearest.getUUID();
		return nearest;
	}

	/**
	 * Uses the same validity test as resolveTarget, but clears only the pin, so targetUUID can
	 * still hold the entity for normal chasing.
	 */
	@Nullable
	private LivingEntity resolvePinnedTarget(ServerLevel level, ServerPlayer owner) {
		if (this.pinnedTargetUUID == null)
			return null;
		Entity entity = level.getEntity(this.pinnedTargetUUID);
		if (entity instanceof LivingEntity living && living.isAlive() && living != owner && !owner.isAlliedTo(living) && living.distanceToSqr(owner) <= 28.0 * 28.0)
			return living;
		this.pinnedTargetUUID = null;
		return null;
	}

	/**
	 * Uses the same attack id as the interaction intent. Knockback is 0.55 horizontally with a
	 * lift of 0.09 on the ground or 0.02 in the air. The charm itself recoils 0.55 blocks and
	 * gains -0.22 velocity along the bite direction.
	 */
	private void performAttack(ServerLevel level, ServerPlayer owner, LivingEntity target) {
		float damage = DamageHelper.calculate(owner, 0.85f);
		AttackData.dealDamage(owner, target, damage, "demon_bite_charm_bite", null);
		Vec3 away = target.position().subtract(this.position());
		// When the charm overlaps the target, the owner's look is used so normalize has a nonzero
		// vector.
		if (away.lengthSqr() <= 1.0E-6)
			away = owner.getLookAngle();
		away = away.normalize();
		target.push(away.x * 0.55f, target.onGround() ? 0.09 : 0.02, away.z * 0.55f);
		target.hurtMarked = true;
		this.attackCooldown = 14;
		this.entityData.set(DATA_BITE_TICKS, 6);
		this.setPos(this.position().subtract(away.scale(0.55)));
		this.setDeltaMovement(this.getDeltaMovement().add(away.scale(-0.22)));
		level.playSound(null, this.blockPosition(), SoundEvents.GENERIC_EAT, SoundSource.PLAYERS, 0.85f, 0.75f);
		level.sendParticles(ParticleTypes.SMOKE, target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(), 14, 0.22, 0.22, 0.22, 0.01);
		level.sendParticles(ParticleTypes.POOF, target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(), 8, 0.16, 0.16, 0.16, 0.02);
	}

	@Nullable
	private ServerPlayer resolveOwner(ServerLevel level) {
		if (this.ownerUUID == null)
			return null;
		return level.getServer().getPlayerList().getPlayer(this.ownerUUID);
	}

	/**
	 * Gives null on the client, for removed charms and in head mode. Otherwise it builds on the
	 * PROJECTILE_LIGHT profile, adds the PROJECTILE and CARRY verbs, and nudges several stats
	 * upward. The shape is floored at radius 0.9 and length 1.9. The time window runs from one
	 * tick ago to three ticks ahead. A still charm faces +z, and an offline owner counts as the
	 * HAND style.
	 */
	@Override
	public InteractionIntent createInteractionIntent() {
		if (this.level().isClientSide() || this.isRemoved() || this.isHeadManifest())
			return null;
		ServerPlayer owner = this.level() instanceof ServerLevel serverLevel ? this.resolveOwner(serverLevel) : null;
		InteractionProfileId profileId = InteractionProfileId.PROJECTILE_LIGHT;
		InteractionProfile profile = InteractionProfiles.get(profileId);
		EnumSet<InteractionVerb> verbs = EnumSet.copyOf(profile.verbs());
		verbs.add(InteractionVerb.PROJECTILE);
		verbs.add(InteractionVerb.CARRY);
		Vec3 direction = this.getDeltaMovement();
		if (direction.lengthSqr() <= 1.0E-6)
			direction = new Vec3(0.0, 0.0, 1.0);
		long now = this.level().getGameTime();
		return new InteractionIntent(owner, this, "demon_bite_charm_bite",
				owner == null ? CombatStyleDetector.CombatStyle.HAND : CombatStyleDetector.detectStyle(owner),
				profileId, InteractionIntentShape.projectile(Math.max(0.9, profile.defaultShape().radius() + 0.2), Math.max(1.9, profile.defaultShape().length() + 0.2)),
				profile.power() + 0.08f, profile.integrity() + 0.06f, profile.redirectability(), profile.splitBias(), profile.clinchBias(), profile.pinBias(),
				profile.carryStrength() + 0.08f, profile.guardPressure() + 0.04f, profile.shearPower() + 0.02f, profile.priorityBand(),
				profile.sceneWeight(), profile.scenePreset(), false, Set.copyOf(verbs),
				this.position(), direction.normalize(), now - 1, now + 3, null, null);
	}
}
