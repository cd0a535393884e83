/*
 * Drives a light beam that lives only on the server side of gameplay and is mirrored on the client
 * through synced data. A factory picks one of three modes. The forward channel follows the owner's
 * look every tick, the locked channel stays at a fixed origin and direction, and the skyfall beam
 * drops straight down to a floor height. Each server tick counts down any activation delay and
 * grows the synced length. At set intervals it calls applyBeamEffects, which walks the beam to
 * find where it ends, breaking blocks that may be broken, and then damages living targets along
 * it, each target with its own cooldown. The client only repositions forward beams and spawns
 * particles at the end, and createInteractionIntent describes the live beam to the interaction
 * system.
 */
package net.mcreator.kagurabachicraft.entity.sorcery;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.destruction.CombatBreakRules;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntent;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentProvider;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfile;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfiles;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.BlockBreaker;
import net.mcreator.kagurabachicraft.util.FloorProtectionRules;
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
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class LightBeamEntity extends Entity implements InteractionIntentProvider {
	/**
	 * Stored in DATA_MODE. Only MODE_VERTICAL_SKYFALL takes the skyfall tick; both other values go
	 * through tickChannelServer, and only MODE_FORWARD_CHANNEL re-aims from the owner each tick.
	 */
	public static final byte MODE_FORWARD_CHANNEL = 0;
	public static final byte MODE_LOCKED_TARGET_CHANNEL = 1;
	public static final byte MODE_VERTICAL_SKYFALL = 2;

	private static final EntityDataAccessor<Byte> DATA_MODE = SynchedEntityData.defineId(LightBeamEntity.class, EntityDataSerializers.BYTE);
	private static final EntityDataAccessor<Float> DATA_CURRENT_LENGTH = SynchedEntityData.defineId(LightBeamEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Float> DATA_MAX_LENGTH = SynchedEntityData.defineId(LightBeamEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Float> DATA_RADIUS = SynchedEntityData.defineId(LightBeamEntity.class, EntityDataSerializers.FLOAT);
	/**
	 * Network entity id of the owner, with -1 meaning none. ownerUuid is not synced, so the client
	 * finds the owner through this id instead.
	 */
	private static final EntityDataAccessor<Integer> DATA_OWNER_ID = SynchedEntityData.defineId(LightBeamEntity.class, EntityDataSerializers.INT);
	/**
	 * Counted down by one per server tick. While it is above zero no server logic runs and
	 * createInteractionIntent returns null, yet tickCount keeps advancing.
	 */
	private static final EntityDataAccessor<Integer> DATA_ACTIVATION_DELAY = SynchedEntityData.defineId(LightBeamEntity.class, EntityDataSerializers.INT);
	/**
	 * Floor height for skyfall; the beam's centre is held at this value plus the radius when it
	 * lands.
	 */
	private static final EntityDataAccessor<Float> DATA_STOP_Y = SynchedEntityData.defineId(LightBeamEntity.class, EntityDataSerializers.FLOAT);

	/**
	 * Spacing of samples along the beam in resolveBeamEnd. A 10-block beam gives 55 samples of
	 * nine probe points each.
	 */
	private static final double SAMPLE_STEP = 0.18D;

	/**
	 * Server-only owner key. While it is null, getOwnerPlayer returns null and the beam discards
	 * itself on its next server tick.
	 */
	private UUID ownerUuid;
	/**
	 * These tuning fields are set only by the factories and are neither synced nor saved.
	 */
	private float baseDamage;
	private boolean breakTaggedBlocks;
	private int maxActiveTicks;
	private int growthTicks;
	private int damageIntervalTicks;
	/**
	 * Sent with every hit to AttackData and used as the intent's attack id; each factory replaces
	 * this default.
	 */
	private String attackId = "light_beam";
	/**
	 * Used by the locked and skyfall modes. Forward mode and orientAlong overwrite
	 * lockedDirection.
	 */
	private Vec3 lockedOrigin = Vec3.ZERO;
	private Vec3 lockedDirection = new Vec3(0.0D, 0.0D, 1.0D);
	/**
	 * Maps a target's entity id to the game time before which it cannot be hit again. Entries are
	 * only added or overwritten, never removed.
	 */
	private final Map<Integer, Long> targetCooldownUntil = new HashMap<>();
	/**
	 * Passed to FloorProtectionRules; every factory raises both values to 3.
	 */
	private int floorProtectionRadius = 1;
	private int floorProtectionDepth = 1;

	public LightBeamEntity(EntityType<? extends LightBeamEntity> type, Level level) {
		super(type, level);
		// Position is only ever set through setPos, so movement physics and gravity are switched
		// off.
		this.noPhysics = true;
		this.setNoGravity(true);
	}

	/**
	 * Starts at length 0; the first server tick sets the real length. Both intervals are clamped
	 * to at least 1 because damageIntervalTicks is used as a modulo divisor.
	 */
	public static LightBeamEntity createForwardChannel(Level level, Player owner, float damage, double length, float radius, int maxActiveTicks, int growthTicks,
			int damageIntervalTicks) {
		LightBeamEntity entity = new LightBeamEntity(KagurabachiCraftModEntities.LIGHT_BEAM.get(), level);
		Vec3 look = owner.getLookAngle().normalize();
		Vec3 origin = getChannelOrigin(owner, look);
		entity.ownerUuid = owner.getUUID();
		entity.entityData.set(DATA_OWNER_ID, owner.getId());
		entity.entityData.set(DATA_MODE, MODE_FORWARD_CHANNEL);
		// Cast to float because the length is synced as a float.
		entity.entityData.set(DATA_MAX_LENGTH, (float) length);
		entity.entityData.set(DATA_RADIUS, radius);
		entity.baseDamage = damage;
		entity.breakTaggedBlocks = true;
		entity.maxActiveTicks = maxActiveTicks;
		entity.growthTicks = Math.max(1, growthTicks);
		entity.damageIntervalTicks = Math.max(1, damageIntervalTicks);
		entity.attackId = "light_secondary_beam";
		entity.lockedDirection = look;
		entity.floorProtectionRadius = 3;
		entity.floorProtectionDepth = 3;
		entity.setPos(origin);
		entity.orientAlong(look);
		return entity;
	}

	/**
	 * The origin comes from the caller and is not tied to the owner's body; the beam is reset to
	 * it every tick.
	 */
	public static LightBeamEntity createLockedChannel(Level level, Player owner, Vec3 origin, Vec3 direction, float damage, double length, float radius, int maxActiveTicks,
			int growthTicks, int damageIntervalTicks) {
		LightBeamEntity entity = new LightBeamEntity(KagurabachiCraftModEntities.LIGHT_BEAM.get(), level);
		Vec3 normalizedDirection = direction.normalize();
		entity.ownerUuid = owner.getUUID();
		entity.entityData.set(DATA_OWNER_ID, owner.getId());
		entity.entityData.set(DATA_MODE, MODE_LOCKED_TARGET_CHANNEL);
		entity.entityData.set(DATA_MAX_LENGTH, (float) length);
		entity.entityData.set(DATA_RADIUS, radius);
		entity.baseDamage = damage;
		entity.breakTaggedBlocks = true;
		entity.maxActiveTicks = maxActiveTicks;
		entity.growthTicks = Math.max(1, growthTicks);
		entity.damageIntervalTicks = Math.max(1, damageIntervalTicks);
		entity.attackId = "light_secondary_snap";
		entity.lockedOrigin = origin;
		entity.lockedDirection = normalizedDirection;
		entity.floorProtectionRadius = 3;
		entity.floorProtectionDepth = 3;
		entity.setPos(origin);
		entity.orientAlong(normalizedDirection);
		return entity;
	}

	/**
	 * The beam drops 2.6 blocks per tick from origin down to stopY. maxActiveTicks is the descent
	 * time plus 2, with a floor of 8, plus the activation delay because activeTicks count from
	 * spawn. Example: origin.y 100, stopY 60 and no delay give ceil(40 / 2.6) + 2 =
	 * 18 ticks. The max(0.25, 2.6) always comes out as 2.6, and it must match descendStep in
	 * tickSkyfallServer.
	 */
	public static LightBeamEntity createSkyfall(Level level, Player owner, Vec3 origin, Vec3 direction, float damage, double length, float radius, float stopY,
			int activationDelayTicks, int damageIntervalTicks) {
		LightBeamEntity entity = new LightBeamEntity(KagurabachiCraftModEntities.LIGHT_BEAM.get(), level);
		Vec3 normalizedDirection = direction.normalize();
		entity.ownerUuid = owner.getUUID();
		entity.entityData.set(DATA_OWNER_ID, owner.getId());
		entity.entityData.set(DATA_MODE, MODE_VERTICAL_SKYFALL);
		entity.entityData.set(DATA_MAX_LENGTH, (float) length);
		entity.entityData.set(DATA_RADIUS, radius);
		entity.entityData.set(DATA_STOP_Y, stopY);
		entity.entityData.set(DATA_ACTIVATION_DELAY, Math.max(0, activationDelayTicks));
		entity.baseDamage = damage;
		entity.breakTaggedBlocks = true;
		entity.maxActiveTicks = Math.max(8, Mth.ceil((float) ((origin.y - stopY) / Math.max(0.25D, 2.6D))) + 2) + Math.max(0, activationDelayTicks);
		// Unused in practice: tickSkyfallServer sets the full length at once rather than growing
		// it.
		entity.growthTicks = 1;
		entity.damageIntervalTicks = Math.max(1, damageIntervalTicks);
		entity.attackId = "light_skyfall_beam";
		entity.lockedOrigin = origin;
		entity.lockedDirection = normalizedDirection;
		entity.floorProtectionRadius = 3;
		entity.floorProtectionDepth = 3;
		entity.setPos(origin);
		entity.orientAlong(normalizedDirection);
		return entity;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		// The default owner id of -1 makes getTrackedOwnerEntity return null until a factory sets
		// it.
		builder.define(DATA_MODE, MODE_FORWARD_CHANNEL);
		builder.define(DATA_CURRENT_LENGTH, 0.0F);
		builder.define(DATA_MAX_LENGTH, 1.0F);
		builder.define(DATA_RADIUS, 0.5F);
		builder.define(DATA_OWNER_ID, -1);
		builder.define(DATA_ACTIVATION_DELAY, 0);
		builder.define(DATA_STOP_Y, 0.0F);
	}

	/**
	 * Nothing is read or written, and shouldBeSaved returns false, so a beam never outlives a save
	 * and reload.
	 */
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

	/**
	 * Standard spawn packet carrying position and rotation; the synced data values reach the
	 * client separately.
	 */
	@Override
	public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity entity) {
		return new ClientboundAddEntityPacket(this, entity);
	}

	@Override
	public void tick() {
		super.tick();
		if (this.level().isClientSide()) {
			this.tickClient();
			return;
		}
		int delay = this.entityData.get(DATA_ACTIVATION_DELAY);
		if (delay > 0) {
			this.entityData.set(DATA_ACTIVATION_DELAY, delay - 1);
			return;
		}
		if (this.getMode() == MODE_VERTICAL_SKYFALL) {
			this.tickSkyfallServer();
		} else {
			this.tickChannelServer();
		}
	}

	/**
	 * Forward beams are re-placed from the owner's live look on the client too, so the visual
	 * follows the view without waiting for server position updates.
	 */
	private void tickClient() {
		if (this.getMode() == MODE_FORWARD_CHANNEL) {
			Entity ownerEntity = this.getTrackedOwnerEntity();
			if (ownerEntity instanceof LivingEntity livingOwner) {
				Vec3 look = livingOwner.getLookAngle().normalize();
				Vec3 origin = getChannelOrigin(livingOwner, look);
				this.setPos(origin);
				this.orientAlong(look);
			}
		}
		// Particles appear every other tick, and only once the beam is longer than 0.2, the same
		// threshold createInteractionIntent uses.
		if (this.tickCount % 2 == 0 && this.getCurrentLength() > 0.2F) {
			Vec3 end = this.getBeamEndPoint();
			this.level().addParticle(ParticleTypes.END_ROD, end.x, end.y, end.z, 0.0D, 0.0D, 0.0D);
			this.level().addParticle(ParticleTypes.ELECTRIC_SPARK, end.x, end.y, end.z, 0.0D, 0.0D, 0.0D);
		}
	}

	/**
	 * An owner who is missing or dead ends the beam at once, before any length or damage update.
	 */
	private void tickChannelServer() {
		Player owner = this.getOwnerPlayer();
		if (owner == null || !owner.isAlive()) {
			this.discard();
			return;
		}

		Vec3 origin;
		Vec3 direction;
		// Forward mode re-aims every tick and stores the look in lockedDirection, so it stays
		// current for createInteractionIntent's fallback.
		if (this.getMode() == MODE_FORWARD_CHANNEL) {
			direction = owner.getLookAngle().normalize();
			origin = getChannelOrigin(owner, direction);
			this.lockedDirection = direction;
			this.setPos(origin);
			this.orientAlong(direction);
		} else {
			origin = this.lockedOrigin;
			direction = this.lockedDirection;
			this.setPos(origin);
		}

		// The beam is discarded once activeTicks passes maxActiveTicks. With maxActiveTicks 20 it
		// runs for activeTicks 0 to 20.
		int activeTicks = this.tickCount - 1;
		if (activeTicks > this.maxActiveTicks) {
			this.discard();
			return;
		}

		float targetLength = this.getDesiredLength(activeTicks);
		this.entityData.set(DATA_CURRENT_LENGTH, targetLength);
		// At activeTicks 0 only the length is published; no hits happen yet.
		if (activeTicks <= 0) {
			return;
		}
		// Hits land at activeTicks 1 and then on each multiple of the interval. With interval 5
		// that is ticks 1, 5, 10 and 15.
		if (activeTicks == 1 || activeTicks % this.damageIntervalTicks == 0) {
			this.applyBeamEffects(owner, origin, direction, targetLength, false, false);
		}
	}

	/**
	 * The position is the beam's centre (centeredOrigin true), and the full length is shown from
	 * the first active tick. Each tick the beam moves down 2.6.
	 */
	private void tickSkyfallServer() {
		Player owner = this.getOwnerPlayer();
		if (owner == null || !owner.isAlive()) {
			this.discard();
			return;
		}

		int activeTicks = this.tickCount - 1;
		if (activeTicks > this.maxActiveTicks) {
			this.discard();
			return;
		}

		this.entityData.set(DATA_CURRENT_LENGTH, this.getMaxLength());
		double stopY = this.entityData.get(DATA_STOP_Y);
		double descendStep = 2.6D;
		double nextBottom = this.getY() - descendStep;
		// Landing check. With y 64, radius 1 and stopY 60, the first step gives 61.4, and 60.4 is
		// above 60, so it moves. The next step gives 58.8, and 57.8 ≤ 60, so y is clamped to 61, a
		// hit may land, and the beam is discarded.
		if ((nextBottom - this.getRadius()) <= stopY) {
			nextBottom = stopY + this.getRadius();
			this.setPos(this.getX(), nextBottom, this.getZ());
			// This branch runs even at activeTicks 0, so a beam that lands on its first tick still
			// ends then.
			if (activeTicks == 1 || activeTicks % this.damageIntervalTicks == 0) {
				this.applyBeamEffects(owner, this.position(), this.lockedDirection, this.getCurrentLength(), false, true);
			}
			this.discard();
			return;
		}

		this.setPos(this.getX(), nextBottom, this.getZ());
		if (activeTicks <= 0) {
			return;
		}
		if (activeTicks == 1 || activeTicks % this.damageIntervalTicks == 0) {
			this.applyBeamEffects(owner, this.position(), this.lockedDirection, this.getCurrentLength(), false, true);
		}
	}

	/**
	 * With centeredOrigin the start is moved back by half the length, so the beam is centred on
	 * origin. Length 10 pointing down from y 80 runs from y 85 to 75.
	 */
	private void applyBeamEffects(Player owner, Vec3 origin, Vec3 direction, float length, boolean vertical, boolean centeredOrigin) {
		Vec3 normalizedDirection = direction.normalize();
		Vec3 start = centeredOrigin ? origin.subtract(normalizedDirection.scale(length * 0.5F)) : origin;
		// Only when vertical is true does the stop height reach resolveBeamEnd as a clamp; null
		// turns the clamp off.
		BeamResolution resolution = this.resolveBeamEnd((ServerLevel) this.level(), owner, start, normalizedDirection, length, vertical ? this.entityData.get(DATA_STOP_Y) : null);
		long gameTime = this.level().getGameTime();
		for (LivingEntity target : this.collectTargets((ServerLevel) this.level(), owner, start, resolution.endPos(), this.getRadius())) {
			// A target hit at time T is skipped until the game time reaches T plus the interval,
			// so overlapping sweeps never hit twice inside one interval.
			long cooldownUntil = this.targetCooldownUntil.getOrDefault(target.getId(), 0L);
			if (cooldownUntil > gameTime) {
				continue;
			}
			float finalDamage = DamageHelper.calculate(owner, this.baseDamage, DamageHelper.DamageType.SORCERY);
			AttackData.dealDamage(owner, target, finalDamage, this.attackId, null);
			this.targetCooldownUntil.put(target.getId(), gameTime + this.damageIntervalTicks);
		}
	}

	/**
	 * Walks from start in SAMPLE_STEP increments and tests nine probe points across the beam at
	 * each step. The visited set stops overlapping probes from checking or breaking the same block
	 * twice. Blocks with no collision are passed through, and protected floor blocks are skipped.
	 * Any other solid block either ends the beam or is broken so the walk goes on.
	 */
	private BeamResolution resolveBeamEnd(ServerLevel level, Player owner, Vec3 start, Vec3 direction, float maxLength, Float stopY) {
		Vec3 fallbackEnd = start.add(direction.scale(maxLength));
		Set<BlockPos> visited = new HashSet<>();
		boolean allowCinematicDestruction = BlockBreaker.isGameplayDestructionEnabled(level);
		// The first sample lies at SAMPLE_STEP, not 0, so a beam shorter than 0.18 samples nothing
		// and returns fallbackEnd.
		for (double distance = SAMPLE_STEP; distance <= maxLength; distance += SAMPLE_STEP) {
			Vec3 point = start.add(direction.scale(distance));
			// Reaching the floor ends the beam with its centre one radius above stopY, matching
			// the skyfall landing position.
			if (stopY != null && (point.y - this.getRadius()) <= stopY) {
				return new BeamResolution(new Vec3(point.x, stopY + this.getRadius(), point.z));
			}
			for (Vec3 sampledPoint : getBeamProbePoints(point, direction, this.getRadius())) {
				BlockPos pos = BlockPos.containing(sampledPoint);
				if (!visited.add(pos)) {
					continue;
				}
				BlockState state = level.getBlockState(pos);
				FluidState fluidState = level.getFluidState(pos);
				if ((state.isAir() && fluidState.isEmpty()) || state.getCollisionShape(level, pos).isEmpty()) {
					continue;
				}
				if (FloorProtectionRules.shouldProtectDestruction(level, owner, pos, this.floorProtectionRadius, this.floorProtectionDepth)) {
					continue;
				}
				// When destruction is disabled, breaking is off for this beam, or the block isn't
				// breakable on a beam path, the beam stops here.
				if (!allowCinematicDestruction || !this.breakTaggedBlocks || !CombatBreakRules.isCombatBreakable(level, pos, state, DestructionProfile.BEAM_PATH)) {
					// Nudges the end 0.02 off the hit face toward the source. Moving along +X
					// returns WEST, so the point shifts 0.02 in -X.
					return new BeamResolution(sampledPoint.add(Vec3.atLowerCornerOf(approximateImpactNormal(direction).getNormal()).scale(0.02D)));
				}
				BlockBreaker.tryBreakGameplayBlock(level, pos, owner, false, DestructionProfile.BEAM_PATH);
			}
		}
		// The fallback end is clamped to stopY itself, unlike the sample clamp above, which adds
		// the radius.
		return new BeamResolution(stopY != null && fallbackEnd.y <= stopY ? new Vec3(fallbackEnd.x, stopY, fallbackEnd.z) : fallbackEnd);
	}

	/**
	 * A cheap box around the segment, padded by the radius plus 0.2, selects candidates. Each
	 * candidate's box is then grown by the beam radius and clipped against the segment, which
	 * accepts anything within a radius of the line.
	 */
	private List<LivingEntity> collectTargets(ServerLevel level, Player owner, Vec3 start, Vec3 end, float radius) {
		AABB searchBox = new AABB(start, end).inflate(radius + 0.2F);
		List<EntityHit> hits = new ArrayList<>();
		// The predicate already keeps only living entities; the instanceof in the body exists to
		// bind the typed variable.
		for (Entity entity : level.getEntities(this, searchBox, candidate -> candidate instanceof LivingEntity living && living.isAlive() && !candidate.isSpectator())) {
			if (!(entity instanceof LivingEntity living)) {
				continue;
			}
			if (living == owner || owner.isAlliedTo(living)) {
				continue;
			}
			Optional<Vec3> clipped = living.getBoundingBox().inflate(radius).clip(start, end);
			if (clipped.isEmpty()) {
				continue;
			}
			// Squared distance from start to the entry point orders the targets nearest first.
			hits.add(new EntityHit(living, start.distanceToSqr(clipped.get())));
		}
		hits.sort(Comparator.comparingDouble(EntityHit::distanceSq));
		return hits.stream().map(EntityHit::target).toList();
	}

	/**
	 * Server only; it returns null on the client or when no player with the UUID is found in this
	 * level.
	 */
	private Player getOwnerPlayer() {
		return this.ownerUuid != null && this.level() instanceof ServerLevel serverLevel ? serverLevel.getPlayerByUUID(this.ownerUuid) : null;
	}

	/**
	 * Works on both sides because it uses the synced network id rather than the UUID.
	 */
	private Entity getTrackedOwnerEntity() {
		int ownerId = this.entityData.get(DATA_OWNER_ID);
		return ownerId >= 0 ? this.level().getEntity(ownerId) : null;
	}

	public Entity getOwnerEntity() {
		return this.getTrackedOwnerEntity();
	}

	@Override
	public InteractionIntent createInteractionIntent() {
		if (this.level().isClientSide() || this.isRemoved() || this.entityData.get(DATA_ACTIVATION_DELAY) > 0 || this.getCurrentLength() <= 0.2F) {
			return null;
		}
		Player owner = this.getOwnerPlayer();
		InteractionProfileId profileId = InteractionProfileId.BEAM_LINE;
		InteractionProfile profile = InteractionProfiles.get(profileId);
		Vec3 visualDirection = this.getVisualDirection();
		// Falls back from the visual direction to lockedDirection and then to +Z, so the intent's
		// direction is never zero.
		if (visualDirection.lengthSqr() <= 1.0E-6D) {
			visualDirection = this.lockedDirection;
		}
		if (visualDirection.lengthSqr() <= 1.0E-6D) {
			visualDirection = new Vec3(0.0D, 0.0D, 1.0D);
		}
		// A copy is made so adding STRUCTURE_SHEAR leaves the shared profile's verb set untouched.
		EnumSet<InteractionVerb> verbs = EnumSet.copyOf(profile.verbs());
		verbs.add(InteractionVerb.STRUCTURE_SHEAR);
		long gameTime = this.level().getGameTime();
		float effectiveSceneBias = Math.max(profile.sceneWeight(), InteractionProfiles.inferSceneBias(this.attackId, profileId));
		return new InteractionIntent(
				owner,
				this,
				this.attackId,
				owner == null ? CombatStyleDetector.CombatStyle.HAND : CombatStyleDetector.detectStyle(owner),
				profileId,
				InteractionIntentShape.beam(Math.max(this.getRadius(), (float) profile.defaultShape().radius()), Math.max(this.getCurrentLength(), (float) profile.defaultShape().length())),
				Math.max(profile.power(), InteractionProfiles.inferPower(owner, this.attackId, profileId)),
				profile.integrity(),
				profile.redirectability(),
				profile.splitBias(),
				profile.clinchBias(),
				profile.pinBias(),
				profile.carryStrength(),
				profile.guardPressure(),
				profile.shearPower(),
				profile.priorityBand(),
				effectiveSceneBias,
				profile.scenePreset(),
				false,
				Set.copyOf(verbs),
				this.position(),
				visualDirection.normalize(),
				gameTime - 1L,
				gameTime + Math.max(2L, this.damageIntervalTicks + 1L),
				null,
				null);
	}

	private float getDesiredLength(int activeTicks) {
		// Linear growth. With growthTicks 4 and max 20 the length is 5 at tick 1, 10 at tick 2,
		// and stays at 20 from tick 4 on.
		float progress = Math.min(1.0F, activeTicks / (float) Math.max(1, this.growthTicks));
		return this.getMaxLength() * progress;
	}

	public byte getMode() {
		return this.entityData.get(DATA_MODE);
	}

	public float getCurrentLength() {
		return this.entityData.get(DATA_CURRENT_LENGTH);
	}

	public float getMaxLength() {
		return this.entityData.get(DATA_MAX_LENGTH);
	}

	public float getRadius() {
		return this.entityData.get(DATA_RADIUS);
	}

	/**
	 * The position plus the current length along the visual direction; the client spawns its
	 * particles here.
	 */
	public Vec3 getBeamEndPoint() {
		return this.position().add(this.getVisualDirection().scale(this.getCurrentLength()));
	}

	/**
	 * A forward beam uses the owner's live look when the owner can be found. Otherwise the
	 * direction comes from the synced rotation that orientAlong set.
	 */
	public Vec3 getVisualDirection() {
		if (this.getMode() == MODE_FORWARD_CHANNEL) {
			Entity ownerEntity = this.getTrackedOwnerEntity();
			if (ownerEntity instanceof LivingEntity livingOwner) {
				return livingOwner.getLookAngle().normalize();
			}
		}
		return Vec3.directionFromRotation(this.getXRot(), this.getYRot()).normalize();
	}

	/**
	 * Near-zero directions are ignored, leaving the previous rotation and lockedDirection
	 * unchanged.
	 */
	private void orientAlong(Vec3 direction) {
		if (direction.lengthSqr() <= 1.0E-6D) {
			return;
		}
		Vec3 normalized = direction.normalize();
		this.lockedDirection = normalized;
		// Converts radians to degrees in Minecraft's yaw and pitch convention, so
		// directionFromRotation gives the vector back. (0,0,1) gives yaw 0, pitch 0, and (0,-1,0)
		// gives pitch 90.
		float yaw = (float) (Math.atan2(normalized.z, normalized.x) * 57.2957763671875D) - 90.0F;
		float pitch = (float) (-Math.atan2(normalized.y, Math.sqrt(normalized.x * normalized.x + normalized.z * normalized.z)) * 57.2957763671875D);
		this.setYRot(yaw);
		this.setXRot(pitch);
		// The previous-tick rotation is set too, so the client does not interpolate from an old
		// angle.
		this.yRotO = yaw;
		this.xRotO = pitch;
	}

	/**
	 * Picks the dominant axis, with ties going to X and then Y, and returns the face pointing back
	 * toward where the beam came from.
	 */
	private static Direction approximateImpactNormal(Vec3 direction) {
		double absX = Math.abs(direction.x);
		double absY = Math.abs(direction.y);
		double absZ = Math.abs(direction.z);
		if (absX >= absY && absX >= absZ) {
			return direction.x > 0.0D ? Direction.WEST : Direction.EAST;
		}
		if (absY >= absX && absY >= absZ) {
			return direction.y > 0.0D ? Direction.DOWN : Direction.UP;
		}
		return direction.z > 0.0D ? Direction.NORTH : Direction.SOUTH;
	}

	/**
	 * Builds two axes perpendicular to the beam. A near-vertical beam (|y| ≥ 0.98) crosses with X
	 * instead, since crossing with up would be almost zero. The probe radius is 60% of the beam
	 * radius, at least 0.08, so radius 0.5 gives 0.3.
	 */
	private static Vec3[] getBeamProbePoints(Vec3 center, Vec3 direction, float radius) {
		Vec3 normalizedDirection = direction.normalize();
		Vec3 up = Math.abs(normalizedDirection.y) < 0.98D ? normalizedDirection.cross(new Vec3(0.0D, 1.0D, 0.0D)).normalize() : normalizedDirection.cross(new Vec3(1.0D, 0.0D, 0.0D)).normalize();
		Vec3 side = normalizedDirection.cross(up).normalize();
		double sampleRadius = Math.max(0.08D, radius * 0.6D);
		// The points are the centre, both ends of each axis, and four diagonals; the last two are
		// the negatives of the first two.
		return new Vec3[] {
				center,
				center.add(up.scale(sampleRadius)),
				center.add(up.scale(-sampleRadius)),
				center.add(side.scale(sampleRadius)),
				center.add(side.scale(-sampleRadius)),
				center.add(up.add(side).normalize().scale(sampleRadius)),
				center.add(up.subtract(side).normalize().scale(sampleRadius)),
				center.add(side.subtract(up).normalize().scale(sampleRadius)),
				center.add(up.add(side).normalize().scale(-sampleRadius))
		};
	}

	/**
	 * Places the beam at 58% of the owner's height and 0.62 ahead horizontally. A 1.8-tall owner
	 * at y 64 gives y 65.044.
	 */
	public static Vec3 getChannelOrigin(LivingEntity owner, Vec3 lookDirection) {
		Vec3 normalizedLook = lookDirection.lengthSqr() > 1.0E-6D ? lookDirection.normalize() : owner.getLookAngle().normalize();
		Vec3 horizontalDirection = new Vec3(normalizedLook.x, 0.0D, normalizedLook.z);
		// A look straight up or down has no horizontal part, so the owner's yaw supplies the
		// forward direction instead.
		if (horizontalDirection.lengthSqr() <= 1.0E-6D) {
			horizontalDirection = Vec3.directionFromRotation(0.0F, owner.getYRot());
		}
		horizontalDirection = horizontalDirection.normalize();
		Vec3 origin = new Vec3(owner.getX(), owner.getY() + owner.getBbHeight() * 0.58D, owner.getZ());
		return origin.add(horizontalDirection.scale(0.62D));
	}

	@Override
	public boolean canBeCollidedWith() {
		return false;
	}

	@Override
	public boolean isPickable() {
		return false;
	}

	@Override
	public boolean isPushable() {
		return false;
	}

	@Override
	public boolean hurt(DamageSource source, float amount) {
		return false;
	}

	/**
	 * Pairs a target with its squared entry distance so collectTargets can sort the targets.
	 */
	private record EntityHit(LivingEntity target, double distanceSq) {
	}

	/**
	 * Holds the resolved end point of the beam.
	 */
	private record BeamResolution(Vec3 endPos) {
	}
}
