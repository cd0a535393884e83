/*
 * Simulates a thrown light lance on the server: it flies straight each tick, hits the nearest
 * living entity or solid block along its path, sinks in for a few ticks, then stays stuck until a
 * timer runs out or its anchor goes away. The phase, target id, block position, offsets, size and
 * embed countdown are synced entity data, so the client replays the same movement from them. While
 * alive, the server keeps one light block at or next to the lance and removes it when the lance is
 * removed. The lance also reports an interaction intent whose profile depends on whether it is
 * flying or stuck, and it is never saved to disk.
 */
package net.mcreator.kagurabachicraft.entity.sorcery;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntent;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentProvider;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfile;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfiles;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class LightLanceEntity extends Entity implements InteractionIntentProvider {
	/**
	 * Phase codes stored in DATA_STATE. The path is FLYING, then EMBEDDING_ENTITY or
	 * EMBEDDING_BLOCK, then the matching STUCK phase; any phase can end with discard().
	 */
	public static final byte STATE_FLYING = 0;
	public static final byte STATE_STUCK_IN_BLOCK = 1;
	public static final byte STATE_STUCK_IN_ENTITY = 2;
	public static final byte STATE_EMBEDDING_BLOCK = 3;
	public static final byte STATE_EMBEDDING_ENTITY = 4;

	private static final EntityDataAccessor<Byte> DATA_STATE = SynchedEntityData.defineId(LightLanceEntity.class, EntityDataSerializers.BYTE);
	/**
	 * A target id of -1 means no target; getTrackedTarget returns null for it.
	 */
	private static final EntityDataAccessor<Integer> DATA_TARGET_ID = SynchedEntityData.defineId(LightLanceEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<BlockPos> DATA_BLOCK_POS = SynchedEntityData.defineId(LightLanceEntity.class, EntityDataSerializers.BLOCK_POS);
	/**
	 * Offsets are measured from the target's bounding-box centre, not from its feet.
	 */
	private static final EntityDataAccessor<Float> DATA_OFFSET_X = SynchedEntityData.defineId(LightLanceEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Float> DATA_OFFSET_Y = SynchedEntityData.defineId(LightLanceEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Float> DATA_OFFSET_Z = SynchedEntityData.defineId(LightLanceEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Float> DATA_LENGTH = SynchedEntityData.defineId(LightLanceEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Float> DATA_RADIUS = SynchedEntityData.defineId(LightLanceEntity.class, EntityDataSerializers.FLOAT);
	/**
	 * Counts down during an embedding phase; finalizeEmbedding runs when it reaches zero.
	 */
	private static final EntityDataAccessor<Integer> DATA_EMBED_TICKS_REMAINING = SynchedEntityData.defineId(LightLanceEntity.class, EntityDataSerializers.INT);

	/**
	 * Spacing of block samples along one tick's movement; a movement of 1.0 gives ceil(1.0 / 0.15)
	 * = 7 samples.
	 */
	private static final double COLLISION_SAMPLE_STEP = 0.15D;
	/**
	 * An entity embed lasts 3 ticks at 0.18 per step and a block embed 2 ticks at 0.10, so a block
	 * lance ends 0.2 deeper than its impact point.
	 */
	private static final int ENTITY_EMBED_TICKS_BEFORE_STICK = 3;
	private static final int BLOCK_EMBED_TICKS_BEFORE_STICK = 2;
	private static final float ENTITY_EMBED_TRAVEL_PER_TICK = 0.18F;
	private static final float BLOCK_EMBED_TRAVEL_PER_TICK = 0.10F;
	/**
	 * Lower bound on the half-thickness of the rod-shaped box used while lodged in a block.
	 */
	private static final double SOLID_COLLISION_RADIUS = 0.14D;
	private static final int LIGHT_LEVEL = 12;
	/**
	 * Order in which neighbours are tried when the lance's own cell cannot take a light block; the
	 * first air or light cell wins.
	 */
	private static final Direction[] LIGHT_SEARCH_DIRECTIONS = {
			Direction.UP,
			Direction.NORTH,
			Direction.SOUTH,
			Direction.EAST,
			Direction.WEST,
			Direction.DOWN
	};

	/**
	 * Resolved to a player on every server tick; if it is null or the player is gone, a flying
	 * lance discards itself.
	 */
	private UUID ownerUuid;
	private float baseDamage = 12.0F;
	private float breakPower = 6.0F;

	/**
	 * Range is the straight-line distance from spawnPosition, compared in squared form.
	 */
	private double maxRange = 32.0D;
	private int stickDurationTicks = 80;
	/**
	 * Stays -1 until finalizeEmbedding sets it, so the timeout check in tickStuckServer cannot
	 * fire before then.
	 */
	private long stickEndTick = -1L;

	private Vec3 spawnPosition = Vec3.ZERO;
	/**
	 * The single light block this lance placed, or null; it is the only block clearLightBlock will
	 * remove.
	 */
	private BlockPos lightBlockPos;

	/**
	 * Turns off physics and gravity because all movement is done by setPos. With the default
	 * radius of 0.12, the first box is a cube of half-size 0.042.
	 */
	public LightLanceEntity(EntityType<? extends LightLanceEntity> type, Level level) {
		super(type, level);
		this.noPhysics = true;
		this.setNoGravity(true);
		this.updatePhysicalBoundingBox();
	}

	/**
	 * The velocity is the movement per tick. The spawn point is kept for the range check, and the
	 * rotation is set from the velocity so getVisualDirection still has a heading after the lance
	 * stops.
	 */
	public LightLanceEntity(Level level, Player owner, Vec3 position, Vec3 velocity) {
		this(KagurabachiCraftModEntities.LIGHT_LANCE.get(), level);
		this.ownerUuid = owner.getUUID();
		this.spawnPosition = position;
		this.setPos(position);
		ActorMovementRuntime.setVelocity(this, velocity);
		this.orientAlong(velocity);
	}

	/**
	 * The damage, range and stick time live only on the server, while length and radius are synced
	 * for the client. stickDurationTicks is read when embedding finishes, so it must be set before
	 * then.
	 */
	public void configure(float damage, float breakPower, double range, float length, float radius, int stickDurationTicks) {
		this.baseDamage = damage;
		this.breakPower = breakPower;
		this.maxRange = range;
		this.stickDurationTicks = stickDurationTicks;
		this.entityData.set(DATA_LENGTH, length);
		this.entityData.set(DATA_RADIUS, radius);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(DATA_STATE, STATE_FLYING);
		builder.define(DATA_TARGET_ID, -1);
		builder.define(DATA_BLOCK_POS, BlockPos.ZERO);
		builder.define(DATA_OFFSET_X, 0.0F);
		builder.define(DATA_OFFSET_Y, 0.0F);
		builder.define(DATA_OFFSET_Z, 0.0F);
		builder.define(DATA_LENGTH, 1.8F);
		builder.define(DATA_RADIUS, 0.12F);
		builder.define(DATA_EMBED_TICKS_REMAINING, 0);
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
	}

	@Override
	public boolean shouldBeSaved() {
		return false;
	}

	@Override
	public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
		return new ClientboundAddEntityPacket(this, serverEntity);
	}

	@Override
	public void tick() {
		super.tick();

		if (this.level().isClientSide()) {
			this.tickClient();
			this.updatePhysicalBoundingBox();
			return;
		}

		if (this.getState() == STATE_FLYING) {
			this.tickFlyingServer();
		} else if (this.isEmbeddingState()) {
			this.tickEmbeddingServer();
		} else {
			this.tickStuckServer();
		}

		if (!this.isRemoved()) {
			this.updatePhysicalBoundingBox();
			this.updateLightBlock();
		}
	}

	/**
	 * Applies the synced velocity itself, because the lance has no physics. A lance stuck in a
	 * block needs no update, since its position never changes.
	 */
	private void tickClient() {
		if (this.getState() == STATE_FLYING) {
			this.setPos(this.position().add(this.getDeltaMovement()));
			// Particles appear only on even ticks, which halves their count.
			if (this.tickCount % 2 == 0) {
				this.level().addParticle(ParticleTypes.END_ROD, this.getX(), this.getY(), this.getZ(), 0.0D, 0.0D, 0.0D);
				this.level().addParticle(ParticleTypes.ELECTRIC_SPARK, this.getX(), this.getY(), this.getZ(), 0.0D, 0.0D, 0.0D);
			}
		} else if (this.getState() == STATE_EMBEDDING_ENTITY) {
			Entity target = this.getTrackedTarget();
			if (target == null || !target.isAlive()) {
				this.discard();
				return;
			}
			// Uses the same countdown formula as the server, so both sides agree on the depth.
			this.setPos(this.getEmbeddingEntityPosition(target));
		} else if (this.getState() == STATE_EMBEDDING_BLOCK) {
			this.setPos(this.position().add(this.getDeltaMovement()));
		} else if (this.getState() == STATE_STUCK_IN_ENTITY) {
			Entity target = this.getTrackedTarget();
			if (target == null || !target.isAlive()) {
				this.discard();
				return;
			}
			Vec3 offset = this.getTrackedOffset();
			this.setPos(getTargetAnchorBase(target).add(offset));
		}
	}

	/**
	 * Tests one tick's segment against blocks and entities. The nearer hit wins and an entity wins
	 * a tie; with no hit, the lance moves and is discarded once it is maxRange or farther from its
	 * spawn point.
	 */
	private void tickFlyingServer() {
		Player owner = this.getOwnerPlayer();
		if (owner == null || !owner.isAlive()) {
			this.discard();
			return;
		}

		Vec3 start = this.position();
		Vec3 movement = this.getDeltaMovement();
		Vec3 end = start.add(movement);

		HitResult blockImpact = this.findFirstSolidBlockHit(start, end);
		EntityImpact entityImpact = this.findEntityImpact(owner, start, end);

		double blockDistanceSq = blockImpact != null ? start.distanceToSqr(blockImpact.getLocation()) : Double.MAX_VALUE;
		double entityDistanceSq = entityImpact != null ? start.distanceToSqr(entityImpact.point()) : Double.MAX_VALUE;

		// With equal squared distances, for example both 0.25, the entity branch runs and the
		// block is ignored.
		if (entityImpact != null && entityDistanceSq <= blockDistanceSq) {
			this.onEntityImpact(owner, entityImpact.target(), entityImpact.point());
			return;
		}

		if (blockImpact != null && blockImpact.getType() == HitResult.Type.BLOCK) {
			this.onBlockImpact(blockImpact);
			return;
		}

		this.setPos(end);
		// With the default range of 32, the lance is discarded once the squared distance reaches
		// 1024.
		if (this.spawnPosition.distanceToSqr(this.position()) >= this.maxRange * this.maxRange) {
			this.discard();
		}
	}

	/**
	 * Walks the segment in 0.15-block steps and returns the first sample whose block has a
	 * non-empty collision shape. The hit location is that sample point, not the exact face point.
	 * A segment of 1e-6 or shorter returns null.
	 */
	private HitResult findFirstSolidBlockHit(Vec3 start, Vec3 end) {
		ServerLevel level = (ServerLevel) this.level();
		Vec3 delta = end.subtract(start);
		double distance = delta.length();
		if (distance <= 1e-6D) {
			return null;
		}

		Vec3 direction = delta.normalize();
		int samples = Mth.ceil(distance / COLLISION_SAMPLE_STEP);
		Set<BlockPos> visited = new HashSet<>();

		for (int i = 1; i <= samples; i++) {
			// The last step is clamped to the full distance, so the end point itself is always
			// sampled.
			double stepDistance = Math.min(distance, i * COLLISION_SAMPLE_STEP);
			Vec3 sample = start.add(direction.scale(stepDistance));
			BlockPos blockPos = BlockPos.containing(sample);
			// Consecutive samples often fall in the same block; each block is checked only once.
			if (!visited.add(blockPos)) {
				continue;
			}

			BlockState blockState = level.getBlockState(blockPos);
			FluidState fluidState = level.getFluidState(blockPos);
			// Blocks that are air with no fluid are skipped early. Fluid blocks still go on to the
			// collision-shape test, and water and lava have empty shapes, so they never stop the
			// lance.
			if (blockState.isAir() && fluidState.isEmpty()) {
				continue;
			}

			if (!blockState.getCollisionShape(level, blockPos).isEmpty()) {
				Direction normal = approximateImpactNormal(direction);
				return new BlockHitResult(sample, normal, blockPos, false);
			}
		}

		return null;
	}

	/**
	 * Searches a box around the segment, inflated by max(0.15, radius + 0.12), which is 0.24 for
	 * the default radius. Each living candidate's hitbox is grown by max(0.04, radius * 0.35) and
	 * clipped against the segment, and the entry point nearest the start wins. The owner, dead
	 * entities and spectators are excluded.
	 */
	private EntityImpact findEntityImpact(Player owner, Vec3 start, Vec3 end) {
		AABB searchBox = new AABB(start, end).inflate(Math.max(0.15D, this.getRodRadius() + 0.12F));
		LivingEntity closestTarget = null;
		Vec3 closestPoint = null;
		double closestDistanceSq = Double.MAX_VALUE;

		for (Entity candidate : this.level().getEntities(this, searchBox, entity -> entity instanceof LivingEntity)) {
			if (!(candidate instanceof LivingEntity living) || !living.isAlive() || living == owner || living.isSpectator()) {
				continue;
			}

			AABB hitbox = living.getBoundingBox().inflate(Math.max(0.04D, this.getRodRadius() * 0.35F));
			Optional<Vec3> clip = hitbox.clip(start, end);
			if (clip.isEmpty()) {
				continue;
			}

			Vec3 hitPoint = clip.get();
			double distanceSq = start.distanceToSqr(hitPoint);
			if (distanceSq < closestDistanceSq) {
				closestDistanceSq = distanceSq;
				closestTarget = living;
				closestPoint = hitPoint;
			}
		}

		return closestTarget != null && closestPoint != null ? new EntityImpact(closestTarget, closestPoint) : null;
	}

	private void onEntityImpact(Player owner, LivingEntity target, Vec3 impactPoint) {
		// Damage is scaled through DamageHelper from the owner before AttackData applies it.
		float damage = DamageHelper.calculate(owner, this.baseDamage, DamageHelper.DamageType.SORCERY);
		AttackData.dealDamage(owner, target, damage, "light_primary", null);

		// The offset is stored as floats relative to the target's box centre, so the lance follows
		// the target as it moves.
		Vec3 baseOffset = impactPoint.subtract(getTargetAnchorBase(target));
		this.entityData.set(DATA_OFFSET_X, (float) baseOffset.x);
		this.entityData.set(DATA_OFFSET_Y, (float) baseOffset.y);
		this.entityData.set(DATA_OFFSET_Z, (float) baseOffset.z);
		this.entityData.set(DATA_TARGET_ID, target.getId());
		this.beginEmbedding(STATE_EMBEDDING_ENTITY, impactPoint);
		this.level().playSound(null, target.blockPosition(), SoundEvents.TRIDENT_HIT, SoundSource.PLAYERS, 0.65F, 1.9F);
	}

	private void onBlockImpact(HitResult hit) {
		// The anchor block is the one containing the sample point, which is the same cell the
		// collision test hit.
		this.entityData.set(DATA_BLOCK_POS, BlockPos.containing(hit.getLocation()));
		this.beginEmbedding(STATE_EMBEDDING_BLOCK, hit.getLocation());
		this.level().playSound(null, BlockPos.containing(hit.getLocation()), SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.PLAYERS, 0.6F, 1.7F);
	}

	/**
	 * Keeps the flight direction but swaps the speed for the short embed step. The lance is
	 * snapped to the impact point first, so the depth is counted from there.
	 */
	private void beginEmbedding(byte embeddingState, Vec3 impactPoint) {
		Vec3 direction = this.getVisualDirection(1.0F).normalize();
		int embedTicks = embeddingState == STATE_EMBEDDING_ENTITY ? ENTITY_EMBED_TICKS_BEFORE_STICK : BLOCK_EMBED_TICKS_BEFORE_STICK;
		float embedTravelPerTick = embeddingState == STATE_EMBEDDING_ENTITY ? ENTITY_EMBED_TRAVEL_PER_TICK : BLOCK_EMBED_TRAVEL_PER_TICK;
		this.entityData.set(DATA_STATE, embeddingState);
		this.entityData.set(DATA_EMBED_TICKS_REMAINING, embedTicks);
		this.setPos(impactPoint);
		ActorMovementRuntime.setVelocity(this, direction.scale(embedTravelPerTick));
	}

	/**
	 * Advances the embed by one step and ends it when the countdown reaches zero. A dead target or
	 * a block with no collision left ends the lance at once.
	 */
	private void tickEmbeddingServer() {
		if (this.getState() == STATE_EMBEDDING_ENTITY) {
			Entity target = this.getTrackedTarget();
			if (target == null || !target.isAlive()) {
				this.discard();
				return;
			}
			this.setPos(this.getEmbeddingEntityPosition(target));
		} else if (this.getState() == STATE_EMBEDDING_BLOCK) {
			BlockState state = this.level().getBlockState(this.entityData.get(DATA_BLOCK_POS));
			if (state.isAir() || state.getCollisionShape(this.level(), this.entityData.get(DATA_BLOCK_POS)).isEmpty()) {
				this.discard();
				return;
			}
			this.setPos(this.position().add(this.getDeltaMovement()));
		}

		// The counter is lowered after moving, so the first embed tick already uses one step of
		// depth.
		int ticksRemaining = this.entityData.get(DATA_EMBED_TICKS_REMAINING) - 1;
		this.entityData.set(DATA_EMBED_TICKS_REMAINING, ticksRemaining);
		if (ticksRemaining > 0) {
			return;
		}

		this.finalizeEmbedding();
	}

	/**
	 * Turns the embed into a stuck phase and starts the lifetime timer. For an entity, the offset
	 * is read after the countdown has been set to 0, so getEmbeddingEntityPosition counts 4 steps,
	 * giving 4 * 0.18 = 0.72 blocks past the impact point.
	 */
	private void finalizeEmbedding() {
		if (this.getState() == STATE_EMBEDDING_ENTITY) {
			Entity target = this.getTrackedTarget();
			if (target == null || !target.isAlive()) {
				this.discard();
				return;
			}

			Vec3 offset = this.getEmbeddingEntityPosition(target).subtract(getTargetAnchorBase(target));
			this.entityData.set(DATA_STATE, STATE_STUCK_IN_ENTITY);
			this.entityData.set(DATA_OFFSET_X, (float) offset.x);
			this.entityData.set(DATA_OFFSET_Y, (float) offset.y);
			this.entityData.set(DATA_OFFSET_Z, (float) offset.z);
		} else if (this.getState() == STATE_EMBEDDING_BLOCK) {
			this.entityData.set(DATA_STATE, STATE_STUCK_IN_BLOCK);
		}

		this.entityData.set(DATA_EMBED_TICKS_REMAINING, 0);
		// Velocity is cleared only after the offset is computed, because that computation scales
		// the velocity.
		ActorMovementRuntime.zeroVelocity(this);
		// For example, game time 1000 with the default 80 ticks gives a stickEndTick of 1080.
		this.stickEndTick = this.level().getGameTime() + this.stickDurationTicks;
	}

	/**
	 * Checks the timeout first. An entity-stuck lance then follows its target's centre plus the
	 * stored offset; a block-stuck lance stays in place and is discarded once its block loses
	 * collision.
	 */
	private void tickStuckServer() {
		if (this.stickEndTick >= 0L && this.level().getGameTime() >= this.stickEndTick) {
			this.discard();
			return;
		}

		if (this.getState() == STATE_STUCK_IN_ENTITY) {
			Entity target = this.getTrackedTarget();
			if (target == null || !target.isAlive()) {
				this.discard();
				return;
			}
			this.setPos(getTargetAnchorBase(target).add(this.getTrackedOffset()));
		} else if (this.getState() == STATE_STUCK_IN_BLOCK) {
			BlockState state = this.level().getBlockState(this.entityData.get(DATA_BLOCK_POS));
			if (state.isAir() || state.getCollisionShape(this.level(), this.entityData.get(DATA_BLOCK_POS)).isEmpty()) {
				this.discard();
			}
		}
	}

	private Player getOwnerPlayer() {
		if (this.ownerUuid == null) {
			return null;
		}

		if (this.level() instanceof ServerLevel serverLevel) {
			return serverLevel.getPlayerByUUID(this.ownerUuid);
		}
		return null;
	}

	/**
	 * Looks the target up by numeric id, which works on both client and server because the id is
	 * synced.
	 */
	private Entity getTrackedTarget() {
		int id = this.entityData.get(DATA_TARGET_ID);
		return id >= 0 ? this.level().getEntity(id) : null;
	}

	private Vec3 getTrackedOffset() {
		return new Vec3(this.entityData.get(DATA_OFFSET_X), this.entityData.get(DATA_OFFSET_Y), this.entityData.get(DATA_OFFSET_Z));
	}

	private static Vec3 getTargetAnchorBase(Entity target) {
		return target.getBoundingBox().getCenter();
	}

	/**
	 * Depth equals the steps done so far: completed = 3 - remaining + 1. With remaining values 3,
	 * 2 and 1 this gives 1, 2 and 3 steps, that is 0.18, 0.36 and 0.54 blocks along the velocity.
	 */
	private Vec3 getEmbeddingEntityPosition(Entity target) {
		int ticksRemaining = this.entityData.get(DATA_EMBED_TICKS_REMAINING);
		int completedTicks = Math.max(0, ENTITY_EMBED_TICKS_BEFORE_STICK - ticksRemaining + 1);
		Vec3 baseOffset = this.getTrackedOffset();
		Vec3 penetration = this.getDeltaMovement().scale(completedTicks);
		return getTargetAnchorBase(target).add(baseOffset).add(penetration);
	}

	public byte getState() {
		return this.entityData.get(DATA_STATE);
	}

	public float getRodLength() {
		return this.entityData.get(DATA_LENGTH);
	}

	public float getRodRadius() {
		return this.entityData.get(DATA_RADIUS);
	}

	@Override
	public InteractionIntent createInteractionIntent() {
		if (this.level().isClientSide() || this.isRemoved()) {
			return null;
		}

		Player owner = this.getOwnerPlayer();
		byte state = this.getState();
		InteractionProfileId profileId = state == STATE_STUCK_IN_BLOCK || state == STATE_STUCK_IN_ENTITY
				? InteractionProfileId.FIELD_TRAP
				: InteractionProfileId.PROJECTILE_LIGHT;
		InteractionProfile profile = InteractionProfiles.get(profileId);
		EnumSet<InteractionVerb> verbs = EnumSet.copyOf(profile.verbs());
		if (state == STATE_STUCK_IN_BLOCK || state == STATE_STUCK_IN_ENTITY) {
			verbs.add(InteractionVerb.ANCHOR);
			verbs.add(InteractionVerb.BIND);
		} else {
			verbs.add(InteractionVerb.PIERCE);
		}

		Vec3 direction = this.getVisualDirection(1.0F);
		// Falls back to the velocity and then to +Z, so normalize() always has a non-zero vector
		// to work on.
		if (direction.lengthSqr() <= 1.0e-6D) {
			direction = this.getDeltaMovement();
		}
		if (direction.lengthSqr() <= 1.0e-6D) {
			direction = new Vec3(0.0D, 0.0D, 1.0D);
		}

		// Each size takes the larger of the rod's value and the profile default. For the field
		// shape, a rod radius of 0.12 contributes 0.12 * 1.8 = 0.216.
		InteractionIntentShape shape = profileId == InteractionProfileId.FIELD_TRAP
				? InteractionIntentShape.field(Math.max(this.getRodRadius() * 1.8F, (float) profile.defaultShape().radius()), Math.max(this.getRodLength(), (float) profile.defaultShape().length()))
				: InteractionIntentShape.projectile(Math.max(this.getRodRadius(), (float) profile.defaultShape().radius()), Math.max(this.getRodLength(), (float) profile.defaultShape().length()));
		long now = this.level().getGameTime();

		return new InteractionIntent(
				owner,
				this,
				"light_primary_lance",
				owner == null ? CombatStyleDetector.CombatStyle.HAND : CombatStyleDetector.detectStyle(owner),
				profileId,
				shape,
				Math.max(profile.power(), InteractionProfiles.inferPower(owner, "light_primary_lance", profileId)),
				profile.integrity(),
				profile.redirectability(),
				profile.splitBias(),
				profile.clinchBias(),
				profile.pinBias(),
				profile.carryStrength(),
				profile.guardPressure(),
				profile.shearPower(),
				profile.priorityBand(),
				Math.max(profile.sceneWeight(), InteractionProfiles.inferSceneBias("light_primary_lance", profileId)),
				profile.scenePreset(),
				false,
				Set.copyOf(verbs),
				this.position(),
				direction.normalize(),
				now - 1L,
				now + profile.runtimeTicks(),
				null,
				null
		);
	}

	/**
	 * While flying or embedding with real movement, the direction is the velocity. Otherwise it is
	 * the rotation set by orientAlong, which is what a stuck lance keeps. partialTicks does not
	 * affect the result.
	 */
	public Vec3 getVisualDirection(float partialTicks) {
		Vec3 velocity = this.getDeltaMovement();
		if ((this.getState() == STATE_FLYING || this.isEmbeddingState()) && velocity.lengthSqr() > 1.0e-6D) {
			return velocity.normalize();
		}
		return Vec3.directionFromRotation(this.getXRot(), this.getYRot()).normalize();
	}

	private boolean isEmbeddingState() {
		byte state = this.getState();
		return state == STATE_EMBEDDING_BLOCK || state == STATE_EMBEDDING_ENTITY;
	}

	/**
	 * Only lances in or entering a block act as solid; this drives canBeCollidedWith and the
	 * larger bounding box.
	 */
	private boolean hasSolidCollision() {
		byte state = this.getState();
		return state == STATE_STUCK_IN_BLOCK || state == STATE_EMBEDDING_BLOCK;
	}

	/**
	 * A non-solid lance gets a small cube with half-size max(0.02, radius * 0.35). A solid lance
	 * gets a box from the tip back along its direction by the rod length, inflated by max(0.14,
	 * radius * 1.2); a length of 1.8 with radius 0.12 inflates by 0.144.
	 */
	private void updatePhysicalBoundingBox() {
		if (!this.hasSolidCollision()) {
			double radius = Math.max(0.02D, this.getRodRadius() * 0.35F);
			this.setBoundingBox(new AABB(this.getX() - radius, this.getY() - radius, this.getZ() - radius, this.getX() + radius, this.getY() + radius, this.getZ() + radius));
			return;
		}

		Vec3 direction = this.getVisualDirection(1.0F);
		if (direction.lengthSqr() <= 1.0e-6D) {
			direction = Vec3.directionFromRotation(this.getXRot(), this.getYRot());
		}
		direction = direction.normalize();

		Vec3 tip = this.position();
		Vec3 tail = tip.subtract(direction.scale(this.getRodLength()));
		double radius = Math.max(SOLID_COLLISION_RADIUS, this.getRodRadius() * 1.2F);
		this.setBoundingBox(new AABB(tip, tail).inflate(radius));
	}

	/**
	 * Turns a direction into yaw and pitch in degrees. The previous-rotation fields are set too,
	 * so the first rendered frame does not swing in from zero. A near-zero vector leaves the
	 * rotation unchanged.
	 */
	private void orientAlong(Vec3 direction) {
		if (direction.lengthSqr() <= 1.0e-6D) {
			return;
		}
		Vec3 normalized = direction.normalize();
		// Degrees per radian, at float precision
		float yaw = (float) (Mth.atan2(normalized.z, normalized.x) * 57.2957763671875D) - 90.0F;
		float pitch = (float) (-Mth.atan2(normalized.y, Math.sqrt(normalized.x * normalized.x + normalized.z * normalized.z)) * 57.2957763671875D);
		this.setYRot(yaw);
		this.setXRot(pitch);
		this.yRotO = yaw;
		this.xRotO = pitch;
	}

	/**
	 * Picks the face on the dominant axis that faces against the travel direction. On ties, x is
	 * checked before y and y before z.
	 */
	private static Direction approximateImpactNormal(Vec3 direction) {
		double ax = Math.abs(direction.x);
		double ay = Math.abs(direction.y);
		double az = Math.abs(direction.z);
		if (ax >= ay && ax >= az) {
			return direction.x > 0.0D ? Direction.WEST : Direction.EAST;
		}
		if (ay >= ax && ay >= az) {
			return direction.y > 0.0D ? Direction.DOWN : Direction.UP;
		}
		return direction.z > 0.0D ? Direction.NORTH : Direction.SOUTH;
	}

	/**
	 * Keeps the current light when the wanted cell is unchanged. Otherwise it removes the old
	 * light first, then places a level-12 light only in air or an existing light block, with
	 * update flag 3.
	 */
	private void updateLightBlock() {
		if (!(this.level() instanceof ServerLevel serverLevel)) {
			return;
		}

		BlockPos desired = this.findLightPlacement(serverLevel);
		if (desired != null && desired.equals(this.lightBlockPos)) {
			return;
		}

		this.clearLightBlock(serverLevel);
		if (desired == null) {
			return;
		}

		BlockState state = serverLevel.getBlockState(desired);
		if (!state.isAir() && !state.is(Blocks.LIGHT)) {
			return;
		}

		serverLevel.setBlock(desired, Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, LIGHT_LEVEL), 3);
		this.lightBlockPos = desired;
	}

	/**
	 * Uses the lance's own cell if it is air or light, otherwise the first suitable neighbour in
	 * LIGHT_SEARCH_DIRECTIONS, or null when none is found.
	 */
	private BlockPos findLightPlacement(ServerLevel serverLevel) {
		BlockPos origin = BlockPos.containing(this.position());
		BlockState originState = serverLevel.getBlockState(origin);
		if (originState.isAir() || originState.is(Blocks.LIGHT)) {
			return origin;
		}

		for (Direction direction : LIGHT_SEARCH_DIRECTIONS) {
			BlockPos candidate = origin.relative(direction);
			BlockState candidateState = serverLevel.getBlockState(candidate);
			if (candidateState.isAir() || candidateState.is(Blocks.LIGHT)) {
				return candidate;
			}
		}

		return null;
	}

	/**
	 * Removes the block only if it is still a light block, so a block placed there by something
	 * else is left alone. The field is cleared either way.
	 */
	private void clearLightBlock(ServerLevel serverLevel) {
		if (this.lightBlockPos == null) {
			return;
		}

		if (serverLevel.getBlockState(this.lightBlockPos).is(Blocks.LIGHT)) {
			serverLevel.removeBlock(this.lightBlockPos, false);
		}
		this.lightBlockPos = null;
	}

	@Override
	public boolean hurt(DamageSource source, float amount) {
		return false;
	}

	@Override
	public boolean isPushable() {
		return false;
	}

	@Override
	public boolean canBeCollidedWith() {
		return this.hasSolidCollision();
	}

	@Override
	public boolean isPickable() {
		return false;
	}

	@Override
	public void remove(RemovalReason reason) {
		if (this.level() instanceof ServerLevel serverLevel) {
			this.clearLightBlock(serverLevel);
		}
		super.remove(reason);
	}

	/**
	 * The nearest living target and its clip entry point for one tick's segment.
	 */
	private record EntityImpact(LivingEntity target, Vec3 point) {
	}
}
