/*
 * Runs a Demon Bite projectile that moves itself by a fixed velocity each tick and comes in a
 * small and a big variant. On the server, each tick finds the owner by UUID, then advances the
 * shot. A big shot first carves blocks along its path and drags any captured target. The shot then
 * tests for a living hit, then for a block hit, and detonates when its range or age limit is
 * reached. A small shot that hits a target damages it, pushes it, spawns a charm entity and
 * disappears; a big shot captures its first target and carries it until the final area explosion.
 * The client only moves the shot and emits smoke, and other combat systems can query an
 * interaction intent or destroy the shot with an attack.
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
import net.mcreator.kagurabachicraft.combat.destruction.DestructionExecutor;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionRequest;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntent;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentProvider;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfile;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfiles;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.mcreator.kagurabachicraft.sorcery.sorceries.DemonBite.DemonBiteRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.player.PlayerAction;
import net.mcreator.kagurabachicraft.util.player.PlayerActionBlockSource;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.core.BlockPos;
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
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class DemonBiteShotEntity extends Entity implements InteractionIntentProvider {
	private static final String OWNER_UUID_TAG = "owner_uuid";

	private static final String LIFE_TICKS_TAG = "life_ticks";

	private static final String DISTANCE_TRAVELED_TAG = "distance_traveled";

	private static final String CAPTURED_TARGET_UUID_TAG = "captured_target_uuid";

	private static final String CAPTURE_TICKS_TAG = "capture_ticks";

	/**
	 * Synced to clients so both sides agree on the variant, which selects speed, range, search
	 * radii and effect sizes.
	 */
	private static final EntityDataAccessor<Boolean> DATA_BIG_SHOT = SynchedEntityData.defineId(DemonBiteShotEntity.class, EntityDataSerializers.BOOLEAN);

	@Nullable
	private UUID ownerUUID;

	@Nullable
	private UUID capturedTargetUUID;

	/**
	 * Server-side age; the shot detonates once this exceeds 120, that is on its 121st server tick.
	 */
	private int lifeTicks;

	/**
	 * Sum of per-tick velocity lengths, compared against resolveRange().
	 */
	private double distanceTraveled;

	/**
	 * Ticks spent carrying the current captive; every ninth one deals periodic damage, and it
	 * restarts at 0 on capture or loss.
	 */
	private int captureTicks;

	/**
	 * Здоровье заряда; сохраняется вместе с сущностью.
	 */
	private float charmHealth = 1.0F;

	public DemonBiteShotEntity(EntityType<? extends DemonBiteShotEntity> type, Level level) {
		super(type, level);
		// Vanilla movement does not move or collide this entity; tick() moves it with setPos and
		// checks collisions itself with clip().
		this.noPhysics = true;
	}

	public void setOwner(ServerPlayer owner) {
		// A null owner clears the UUID, so the shot discards itself on its next server tick.
		this.ownerUUID = owner == null ? null : owner.getUUID();
	}

	public void setBigShot(boolean bigShot) {
		this.entityData.set(DATA_BIG_SHOT, bigShot);
	}

	public boolean isBigShot() {
		return this.entityData.get(DATA_BIG_SHOT);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(DATA_BIG_SHOT, false);
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		if (tag.hasUUID(OWNER_UUID_TAG)) {
			this.ownerUUID = tag.getUUID(OWNER_UUID_TAG);
		}

		// Absent keys read as 0, so missing counters start fresh, while the UUID fields keep their
		// current values unless their tags exist.
		this.lifeTicks = tag.getInt(LIFE_TICKS_TAG);
		this.distanceTraveled = tag.getDouble(DISTANCE_TRAVELED_TAG);

		this.captureTicks = tag.getInt(CAPTURE_TICKS_TAG);
		this.charmHealth = tag.getFloat("charm_health");

		// A zero or negative stored value, including a missing key, resets to 1.0.
		if (this.charmHealth <= 0.0F) {
			this.charmHealth = 1.0F;
		}

		if (tag.hasUUID(CAPTURED_TARGET_UUID_TAG)) {
			this.capturedTargetUUID = tag.getUUID(CAPTURED_TARGET_UUID_TAG);
		}

		// Without the key the synced flag keeps its current value instead of being forced to
		// false.
		if (tag.contains("big_shot")) {
			this.setBigShot(tag.getBoolean("big_shot"));
		}
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		if (this.ownerUUID != null) {
			tag.putUUID(OWNER_UUID_TAG, this.ownerUUID);
		}

		tag.putInt(LIFE_TICKS_TAG, this.lifeTicks);
		tag.putDouble(DISTANCE_TRAVELED_TAG, this.distanceTraveled);

		tag.putInt(CAPTURE_TICKS_TAG, this.captureTicks);
		tag.putFloat("charm_health", this.charmHealth);

		if (this.capturedTargetUUID != null) {
			tag.putUUID(CAPTURED_TARGET_UUID_TAG, this.capturedTargetUUID);
		}

		tag.putBoolean("big_shot", this.isBigShot());
	}

	@Override
	public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
		return new ClientboundAddEntityPacket(this, serverEntity);
	}

	@Override
	public boolean shouldBeSaved() {
		// Returning false keeps the shot out of chunk saves, so it does not survive unloading.
		return false;
	}

	@Override
	public boolean canBeCollidedWith() {
		// Lets attacks and ray picks select the shot, which routes player hits into hurt().
		return true;
	}

	/**
	 * Заряд может быть уничтожен атакой игрока.
	 */
	@Override
	public boolean isAttackable() {
		return true;
	}

	@Override
	public boolean hurt(DamageSource source, float amount) {
		// The client, non-positive damage and an already removed shot are all rejected without
		// effect.
		if (this.level().isClientSide() || amount <= 0.0F || !this.isAlive()) {
			return false;
		}

		if (!this.isValidCharmKiller(source)) {
			return false;
		}

		Entity sourceEntity = source.getEntity();

		if (sourceEntity instanceof LivingEntity killer) {
			// The runtime is told who destroyed the charm, and when, before the entity is removed.
			DemonBiteRuntime.onCharmKilledBy(killer, this.level().getGameTime());
		}

		this.discard();
		return true;
	}

	/**
	 * A source counts when it carries a non-blank AttackData attack id or when its causing entity
	 * is a Player; a null source never counts.
	 */
	private boolean isValidCharmKiller(DamageSource source) {
		if (source == null) {
			return false;
		}

		String attackId = AttackData.getAttackId(source);

		if (attackId != null && !attackId.isBlank()) {
			return true;
		}

		Entity sourceEntity = source.getEntity();

		return sourceEntity instanceof Player;
	}

	@Override
	public void tick() {
		super.tick();

		Vec3 velocity = this.getDeltaMovement();

		// With no stored velocity, for example on a freshly spawned shot, the velocity is rebuilt
		// from rotation and speed, so a big shot moves 1.25 blocks per tick.
		if (velocity.lengthSqr() <= 1.0E-6) {
			velocity = Vec3.directionFromRotation(this.getXRot(), this.getYRot()).normalize().scale(this.resolveSpeed());
		}

		// The client moves without collision checks and only emits smoke on even tick counts;
		// removal comes from the server.
		if (this.level().isClientSide()) {
			this.setPos(this.position().add(velocity));

			if ((this.tickCount & 1) == 0) {
				this.level().addParticle(ParticleTypes.SMOKE, this.getX(), this.getY(), this.getZ(), velocity.x * 0.02D, velocity.y * 0.02D, velocity.z * 0.02D);
			}

			return;
		}

		if (!(this.level() instanceof ServerLevel serverLevel)) {
			this.discard();
			return;
		}

		ServerPlayer owner = this.resolveOwner(serverLevel);

		// A missing or dead owner ends the shot silently, with no impact effects.
		if (owner == null || !owner.isAlive()) {
			this.discard();
			return;
		}

		Vec3 start = this.position();
		Vec3 end = start.add(velocity);

		// Storing the velocity keeps the rebuilt fallback for later ticks and for the impact and
		// intent directions.
		this.setDeltaMovement(velocity);
		this.distanceTraveled += velocity.length();
		this.lifeTicks++;

		// Block breaking runs before the hit tests, so a big shot clears its own path this tick.
		if (this.isBigShot()) {
			this.breakPath(serverLevel, owner, start, velocity);
		}

		// The captive is placed relative to the start position, because setPos(end) only runs
		// later in the tick.
		LivingEntity carried = this.resolveCapturedTarget(serverLevel, owner);

		if (carried != null) {
			this.dragCapturedTarget(owner, carried, velocity);
		}

		LivingEntity hitTarget = this.findTargetOnPath(owner, start, end);

		if (hitTarget != null) {
			// A small shot ends on its first hit; the return also skips the block test and the
			// move.
			if (!this.isBigShot()) {
				this.onSmallShotHitTarget(serverLevel, owner, hitTarget, end);
				return;
			}

			// A big shot keeps its first captive, and later hits on the path are ignored for
			// capture.
			if (this.capturedTargetUUID == null) {
				this.captureTarget(serverLevel, owner, hitTarget, end);
			}
		}

		// A big shot carrying a captive passes through blocks, relying on breakPath; otherwise the
		// first collider block triggers impact at the hit point.
		if (!this.isBigShot() || this.capturedTargetUUID == null) {
			BlockHitResult blockHit = serverLevel.clip(new ClipContext(
				start,
				end,
				ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE,
				this
			));

			if (blockHit.getType() == HitResult.Type.BLOCK) {
				this.impact(serverLevel, owner, blockHit.getLocation());
				return;
			}
		}

		this.setPos(end);
		// Yaw follows the horizontal velocity: for velocity (0, 0, 1), atan2 gives 90 degrees, and
		// subtracting 90 yields yaw 0; pitch is flattened.
		this.setYRot((float) Mth.wrapDegrees(Math.toDegrees(Math.atan2(velocity.z, velocity.x)) - 90.0D));
		this.setXRot(0.0F);

		serverLevel.sendParticles(
			ParticleTypes.SMOKE,
			end.x,
			end.y,
			end.z,
			this.isBigShot() ? 4 : 2,
			0.08D,
			0.08D,
			0.08D,
			0.01D
		);

		// A small shot at 1.40 per tick reaches 40 blocks after 29 ticks, and a big shot at 1.25
		// reaches 52 blocks after 42 ticks, both well before the 120-tick age limit.
		if (this.distanceTraveled >= this.resolveRange() || this.lifeTicks > 120) {
			this.impact(serverLevel, owner, end);
		}
	}

	/**
	 * Deals 12 base damage scaled by DamageHelper, pushes the target away from the shot with a
	 * fallback to the owner's look, and replaces the shot with a charm before discarding it.
	 */
	private void onSmallShotHitTarget(ServerLevel level, ServerPlayer owner, LivingEntity target, Vec3 at) {
		float damage = DamageHelper.calculate(owner, 12.0D);
		AttackData.dealDamage(owner, target, damage, "demon_bite_secondary_small_shot", null);

		Vec3 away = target.position().subtract(this.position());
		if (away.lengthSqr() <= 1.0E-6) {
			away = owner.getLookAngle();
		}
		away = away.normalize();
		target.push(away.x * 1.0D, 0.12D, away.z * 1.0D);
		// Marks the changed velocity to be sent to the client.
		target.hurtMarked = true;

		this.spawnConvertedCharm(level, owner, target, at);

		level.playSound(null, this.blockPosition(), SoundEvents.GENERIC_EAT, SoundSource.PLAYERS, 0.85F, 0.82F);
		level.sendParticles(ParticleTypes.SMOKE, at.x, at.y, at.z, 12, 0.16D, 0.16D, 0.16D, 0.01D);
		level.sendParticles(ParticleTypes.POOF, at.x, at.y, at.z, 6, 0.12D, 0.12D, 0.12D, 0.02D);
		this.discard();
	}

	/**
	 * If creation returns null, nothing spawns and nothing is registered. Otherwise the charm
	 * appears at the hit point, raised by 20% of the target's height, and faces the owner's yaw.
	 */
	private void spawnConvertedCharm(ServerLevel level, ServerPlayer owner, LivingEntity target, Vec3 at) {
		DemonBiteCharmEntity charm = KagurabachiCraftModEntities.DEMON_BITE_CHARM.get().create(level);

		if (charm == null) {
			return;
		}

		charm.setOwner(owner);
		charm.setSpawnGameTime(level.getGameTime());
		charm.setPreferredTarget(target);
		charm.moveTo(at.x, at.y + target.getBbHeight() * 0.2D, at.z, owner.getYRot(), 0.0F);
		level.addFreshEntity(charm);

		DemonBiteRuntime.registerCharm(owner, charm.getUUID());
	}

	/**
	 * Deals 20 base damage once; resetting captureTicks means periodic damage first lands 9
	 * carried ticks later.
	 */
	private void captureTarget(ServerLevel level, ServerPlayer owner, LivingEntity target, Vec3 at) {
		this.capturedTargetUUID = target.getUUID();
		this.captureTicks = 0;

		float damage = DamageHelper.calculate(owner, 20.0D);
		AttackData.dealDamage(owner, target, damage, "demon_bite_secondary_big_shot", null);

		level.playSound(null, this.blockPosition(), SoundEvents.GENERIC_EAT, SoundSource.PLAYERS, 0.95F, 0.72F);
		level.sendParticles(ParticleTypes.SMOKE, at.x, at.y, at.z, 18, 0.22D, 0.22D, 0.22D, 0.01D);
		level.sendParticles(ParticleTypes.CLOUD, at.x, at.y, at.z, 10, 0.14D, 0.14D, 0.14D, 0.01D);
	}

	/**
	 * Each tick the captive is teleported 1.05 blocks behind the shot and 0.08 up, and is given
	 * 92% of the shot's velocity. For players, dash and jump are blocked for 8 ticks and the block
	 * is renewed every carried tick. Extra damage of 7 base lands on carried ticks 9, 18, 27 and
	 * so on.
	 */
	private void dragCapturedTarget(ServerPlayer owner, LivingEntity target, Vec3 velocity) {
		Vec3 direction = velocity.lengthSqr() <= 1.0E-6 ? owner.getLookAngle() : velocity.normalize();

		if (direction.lengthSqr() <= 1.0E-6) {
			direction = new Vec3(0.0D, 0.0D, 1.0D);
		}

		Vec3 carryPos = this.position().subtract(direction.scale(1.05D)).add(0.0D, 0.08D, 0.0D);

		target.teleportTo(carryPos.x, carryPos.y, carryPos.z);
		target.setDeltaMovement(velocity.scale(0.92D));
		target.hurtMarked = true;

		if (target instanceof Player playerTarget) {
			PlayerActionFlags.blockForTicks(playerTarget, PlayerAction.DASH, PlayerActionBlockSource.DEMON_BITE_PIN, 8);
			PlayerActionFlags.blockForTicks(playerTarget, PlayerAction.JUMP, PlayerActionBlockSource.DEMON_BITE_PIN, 8);
			playerTarget.setSprinting(false);
		}

		this.captureTicks++;

		if (this.captureTicks % 9 == 0) {
			float tickDamage = DamageHelper.calculate(owner, 7.0D);
			AttackData.dealDamage(owner, target, tickDamage, "demon_bite_secondary_big_shot", null);
		}
	}

	/**
	 * Carves a 1.3-radius path covering one tick of travel plus 0.25, with a minimum of 0.7; at
	 * speed 1.25 that is 1.5 blocks long. The path removes at most 20 blocks per tick and drops no
	 * items.
	 */
	private void breakPath(ServerLevel level, ServerPlayer owner, Vec3 start, Vec3 velocity) {
		Vec3 direction = velocity.lengthSqr() <= 1.0E-6 ? owner.getLookAngle() : velocity.normalize();
		double length = Math.max(0.7D, velocity.length());

		DestructionExecutor.execute(
			DestructionRequest.builder(level, DestructionProfile.DASH_PATH)
				.attacker(owner)
				.origin(start)
				.direction(direction)
				.radius(1.3D)
				.length(length + 0.25D)
				.maxBlocksOverride(20)
				.dropItems(false)
				.build()
		);
	}

	private void impact(ServerLevel level, ServerPlayer owner, Vec3 impactPos) {
		// A small shot ends with sound and particles only and deals no area damage; only big shots
		// continue past this branch.
		if (!this.isBigShot()) {
			level.playSound(null, BlockPos.containing(impactPos), SoundEvents.WITHER_SHOOT, SoundSource.PLAYERS, 0.65F, 1.10F);
			level.sendParticles(ParticleTypes.SMOKE, impactPos.x, impactPos.y, impactPos.z, 9, 0.18D, 0.18D, 0.18D, 0.01D);
			level.sendParticles(ParticleTypes.POOF, impactPos.x, impactPos.y, impactPos.z, 4, 0.12D, 0.12D, 0.12D, 0.01D);
			this.discard();
			return;
		}

		float damage = DamageHelper.calculate(owner, 20.0D);
		float radius = 5.4F;
		String attackId = "demon_bite_secondary_big_shot";

		level.playSound(
			null,
			BlockPos.containing(impactPos),
			SoundEvents.GENERIC_EXPLODE.value(),
			SoundSource.PLAYERS,
			this.isBigShot() ? 1.0F : 0.75F,
			this.isBigShot() ? 0.80F : 1.10F
		);

		level.sendParticles(
			ParticleTypes.SMOKE,
			impactPos.x,
			impactPos.y,
			impactPos.z,
			this.isBigShot() ? 44 : 22,
			radius * 0.18D,
			radius * 0.18D,
			radius * 0.18D,
			0.03D
		);

		level.sendParticles(
			ParticleTypes.CLOUD,
			impactPos.x,
			impactPos.y,
			impactPos.z,
			this.isBigShot() ? 26 : 12,
			radius * 0.12D,
			radius * 0.12D,
			radius * 0.12D,
			0.015D
		);

		level.sendParticles(
			ParticleTypes.SMOKE,
			impactPos.x,
			impactPos.y,
			impactPos.z,
			this.isBigShot() ? 30 : 12,
			radius * 0.20D,
			radius * 0.20D,
			radius * 0.20D,
			0.02D
		);

		level.sendParticles(
			ParticleTypes.POOF,
			impactPos.x,
			impactPos.y,
			impactPos.z,
			this.isBigShot() ? 18 : 8,
			radius * 0.15D,
			radius * 0.15D,
			radius * 0.15D,
			0.02D
		);

		if (this.isBigShot()) {
			// Radius max(2.0, 5.4 * 0.7) gives 3.78, with up to 110 blocks removed and no drops.
			DestructionExecutor.execute(
				DestructionRequest.builder(level, DestructionProfile.BURST_ARC)
					.attacker(owner)
					.origin(impactPos)
					.direction(this.getDeltaMovement().lengthSqr() > 1.0E-6 ? this.getDeltaMovement().normalize() : owner.getLookAngle())
					.radius(Math.max(2.0D, radius * 0.7D))
					.maxBlocksOverride(110)
					.dropItems(false)
					.build()
			);
		}

		// The box reaches 5.4 horizontally and 4.59 vertically around the impact, and excludes the
		// owner and allies; a captive inside it is hit as well.
		AABB area = new AABB(impactPos, impactPos).inflate(radius, radius * 0.85D, radius);
		List<LivingEntity> targets = level.getEntitiesOfClass(
			LivingEntity.class,
			area,
			living -> living.isAlive() && living != owner && !owner.isAlliedTo(living)
		);

		for (LivingEntity target : targets) {
			AttackData.dealDamage(owner, target, damage, attackId, null);

			Vec3 away = target.position().subtract(impactPos);

			// A target exactly at the impact point is pushed along the owner's look instead of a
			// zero vector.
			if (away.lengthSqr() <= 1.0E-6) {
				away = owner.getLookAngle();
			}

			away = away.normalize();

			float knockback = this.isBigShot() ? 1.50F : 1.00F;

			target.push(
				away.x * knockback,
				this.isBigShot() ? 0.30D : 0.20D,
				away.z * knockback
			);
			target.hurtMarked = true;
		}

		this.discard();
	}

	private double resolveRange() {
		return this.isBigShot() ? 52.0D : 40.0D;
	}

	private double resolveSpeed() {
		return this.isBigShot() ? 1.25D : 1.40D;
	}

	/**
	 * A broad box around the segment, inflated by 3.10 for a big shot or 2.10 for a small one,
	 * gathers candidates. Each candidate's box is then inflated by max(0.34, radius * 0.36), which
	 * is 1.116 or 0.756, and must intersect the segment. The survivor nearest to start wins, or
	 * null if none is left.
	 */
	@Nullable
	private LivingEntity findTargetOnPath(ServerPlayer owner, Vec3 start, Vec3 end) {
		double radius = this.isBigShot() ? 3.10D : 2.10D;
		AABB search = new AABB(start, end).inflate(radius);
		List<LivingEntity> candidates = this.level().getEntitiesOfClass(
			LivingEntity.class,
			search,
			target -> target.isAlive() && target != owner && !owner.isAlliedTo(target)
		);

		double clipInflate = Math.max(0.34D, radius * 0.36D);

		return candidates.stream()
			.filter(target -> target.getBoundingBox().inflate(clipInflate).clip(start, end).isPresent())
			.min(Comparator.comparingDouble(target -> target.distanceToSqr(start)))
			.orElse(null);
	}

	/**
	 * Looks only in this level; a missing, dead, owner or allied entity clears the capture, so
	 * block collision and new captures resume.
	 */
	@Nullable
	private LivingEntity resolveCapturedTarget(ServerLevel level, ServerPlayer owner) {
		if (this.capturedTargetUUID == null) {
			return null;
		}

		Entity entity = level.getEntity(this.capturedTargetUUID);

		if (entity instanceof LivingEntity living && living.isAlive() && living != owner && !owner.isAlliedTo(living)) {
			return living;
		}

		this.capturedTargetUUID = null;
		this.captureTicks = 0;
		return null;
	}

	@Nullable
	private ServerPlayer resolveOwner(ServerLevel level) {
		if (this.ownerUUID == null) {
			return null;
		}

		// Searches all online players on the server, not just this level, and returns null when
		// the owner is offline.
		return level.getServer().getPlayerList().getPlayer(this.ownerUUID);
	}

	@Override
	public InteractionIntent createInteractionIntent() {
		// Returns null on the client and after removal, so callers get no intent from a dead shot.
		if (this.level().isClientSide() || this.isRemoved()) {
			return null;
		}

		ServerPlayer owner = this.level() instanceof ServerLevel serverLevel
			? this.resolveOwner(serverLevel)
			: null;

		InteractionProfileId profileId = this.isBigShot()
			? InteractionProfileId.SORCERY_IMPACT
			: InteractionProfileId.PROJECTILE_LIGHT;

		InteractionProfile profile = InteractionProfiles.get(profileId);
		// Verbs are copied so adding projectile and big-shot verbs does not alter the shared
		// profile.
		EnumSet<InteractionVerb> verbs = EnumSet.copyOf(profile.verbs());

		verbs.add(InteractionVerb.PROJECTILE);
		verbs.add(InteractionVerb.REDIRECTABLE);

		if (this.isBigShot()) {
			verbs.add(InteractionVerb.STRUCTURE_SHEAR);
			verbs.add(InteractionVerb.BEAM);
		}

		Vec3 direction = this.getDeltaMovement();

		if (direction.lengthSqr() <= 1.0E-6) {
			direction = new Vec3(0.0D, 0.0D, 1.0D);
		}

		double hitRadius = this.isBigShot() ? 3.10D : 2.10D;
		// The small variant gives max(profile radius + 0.20, 1.512), and the big one gives
		// max(profile radius + 0.40, 2.232); the result is later floored at 0.65.
		double intentRadius = Math.max(profile.defaultShape().radius() + (this.isBigShot() ? 0.40D : 0.20D), hitRadius * 0.72D);

		// The intent is valid from one tick before the current game time to three ticks after it.
		long now = this.level().getGameTime();

		return new InteractionIntent(
			owner,
			this,
			this.isBigShot() ? "demon_bite_secondary_big_shot" : "demon_bite_secondary_small_shot",
			owner == null ? CombatStyleDetector.CombatStyle.HAND : CombatStyleDetector.detectStyle(owner),
			profileId,
			InteractionIntentShape.projectile(
				Math.max(0.65D, intentRadius),
				Math.max(1.90D, profile.defaultShape().length() + (this.isBigShot() ? 0.80D : 0.15D))
			),
			profile.power() + (this.isBigShot() ? 0.28F : 0.10F),
			profile.integrity() + (this.isBigShot() ? 0.20F : 0.10F),
			profile.redirectability(),
			profile.splitBias(),
			profile.clinchBias(),
			profile.pinBias(),
			profile.carryStrength(),
			profile.guardPressure(),
			profile.shearPower() + (this.isBigShot() ? 0.28F : 0.08F),
			Math.max(1, profile.priorityBand()),
			profile.sceneWeight(),
			profile.scenePreset(),
			false,
			Set.copyOf(verbs),
			this.position(),
			direction.normalize(),
			now - 1L,
			now + 3L,
			null,
			null
		);
	}
}
