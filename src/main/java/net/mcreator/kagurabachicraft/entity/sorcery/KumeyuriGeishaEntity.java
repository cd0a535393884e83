/*
 * Runs a player-bound summoned figure that the server drives in one of three modes: projection,
 * where it flies in a straight line and strikes each enemy once; scene manifestation, where it
 * holds still at an enlarged scale; and idle, where it can only fall. A caller binds an owner with
 * bindToOwner and then picks a mode with startProjectionAttack or startSceneManifestation. Each
 * server tick then moves it, applies hits, and discards it when an end tick passes or the owner
 * can no longer be found. Only the manifestation flag and visual scale are synched to clients,
 * while all state is written to and read from NBT.
 */
package net.mcreator.kagurabachicraft.entity.sorcery;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.reaction.ImpactSystem;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Kumeyuri.KumeyuriBanquetHelper;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public class KumeyuriGeishaEntity extends Mob {
    /**
     * These NBT key names are read back in readAdditionalSaveData, so renaming one makes already
     * saved entities load that value as zero or false.
     */
    private static final String OWNER_UUID_TAG = "owner_uuid";
    private static final String EXPIRES_AT_TAG = "expires_at_tick";
    private static final String PROJECTION_ACTIVE_TAG = "projection_active";
    private static final String PROJECTION_END_TAG = "projection_end_tick";
    private static final String PROJECTION_SPEED_TAG = "projection_speed";
    private static final String PROJECTION_DIR_X_TAG = "projection_dir_x";
    private static final String PROJECTION_DIR_Y_TAG = "projection_dir_y";
    private static final String PROJECTION_DIR_Z_TAG = "projection_dir_z";
    private static final String PROJECTION_DAMAGE_TAG = "projection_damage";
    private static final String PROJECTION_BLOCKING_DAMAGE_MULT_TAG = "projection_blocking_damage_mult";
    private static final String PROJECTION_IMPACT_FORCE_TAG = "projection_impact_force";
    private static final String PROJECTION_BLOCKING_IMPACT_FORCE_TAG = "projection_blocking_impact_force";
    private static final String PROJECTION_DOUBLE_STACK_CHANCE_TAG = "projection_double_stack_chance";
    private static final String SCENE_MANIFEST_TAG = "scene_manifest";
    private static final String VISUAL_SCALE_TAG = "visual_scale";

    /**
     * These two values are the only state sent to clients; every other field here exists only on
     * the server.
     */
    private static final EntityDataAccessor<Boolean> DATA_SCENE_MANIFEST =
            SynchedEntityData.defineId(KumeyuriGeishaEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> DATA_VISUAL_SCALE =
            SynchedEntityData.defineId(KumeyuriGeishaEntity.class, EntityDataSerializers.FLOAT);

    /**
     * When this is null the entity is unbound, so both the owner-loss discard and projection hit
     * processing are skipped.
     */
    private UUID ownerUUID;
    /**
     * Absolute game time; a value of 0 means the figure has no lifetime limit.
     */
    private long expiresAtTick;
    private boolean projectionActive;
    /**
     * Separate from expiresAtTick; it ends only the projection phase, and the entity is discarded
     * when it is reached.
     */
    private long projectionEndTick;
    private double projectionSpeed;
    private Vec3 projectionDirection = Vec3.ZERO;
    /**
     * Stays 0 unless startProjectionAttack sets it, so a bare startProjection carries no base
     * damage.
     */
    private float projectionDamage;
    private float projectionBlockingDamageMultiplier = 0.45F;
    private float projectionImpactForce = 1.0F;
    private float projectionBlockingImpactForce = 0.60F;
    private double projectionDoubleStackChance = 0.55D;

    /**
     * Targets already struck during the current projection; both start methods clear it, so each
     * projection hits a given entity at most once.
     */
    private final Set<UUID> hitTargets = new HashSet<>();

    /**
     * No AI and required persistence keep the figure from wandering or despawning, and gravity
     * starts off, although idle ticks switch it back on.
     */
    public KumeyuriGeishaEntity(EntityType<? extends KumeyuriGeishaEntity> type, Level world) {
        super(type, world);
        this.xpReward = 0;
        this.setNoAi(true);
        this.setPersistenceRequired();
        this.setNoGravity(true);
    }

    public void bindToOwner(Player owner, long expiresAtTick) {
        this.ownerUUID = owner.getUUID();
        this.expiresAtTick = expiresAtTick;
    }

    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public float getVisualScale() {
        return this.entityData.get(DATA_VISUAL_SCALE);
    }

    /**
     * A direction shorter than about 0.01 is stored as zero, and tick then discards the entity on
     * its next projection tick. Speed is in blocks per tick with a floor of 0.1, so 0.05 becomes
     * 0.1. Scene mode and its scale are reset so clients see the normal figure.
     */
    public void startProjection(Vec3 direction, double speed, long endTick) {
        if (direction == null || direction.lengthSqr() < 1.0E-4D) {
            this.projectionDirection = Vec3.ZERO;
        } else {
            this.projectionDirection = direction.normalize();
        }
        this.projectionSpeed = Math.max(0.1D, speed);
        this.projectionEndTick = endTick;
        this.projectionActive = true;
        this.entityData.set(DATA_SCENE_MANIFEST, false);
        this.entityData.set(DATA_VISUAL_SCALE, 1.0F);
        this.hitTargets.clear();
    }

    /**
     * Clears the motion, damage and force values so this mode cannot hit anything. An endTick of 0
     * or less keeps the existing expiry. The scale has a floor of 1, so 0.5 becomes 1.0.
     */
    public void startSceneManifestation(float visualScale, long endTick) {
        this.projectionActive = false;
        this.projectionEndTick = 0L;
        this.projectionDirection = Vec3.ZERO;
        this.projectionSpeed = 0.0D;
        this.projectionDamage = 0.0F;
        this.projectionImpactForce = 0.0F;
        this.projectionBlockingImpactForce = 0.0F;
        this.projectionDoubleStackChance = 0.0D;

        this.entityData.set(DATA_SCENE_MANIFEST, true);
        this.entityData.set(DATA_VISUAL_SCALE, Math.max(1.0F, visualScale));

        if (endTick > 0L) {
            this.expiresAtTick = endTick;
        }

        this.hitTargets.clear();
    }

    /**
     * startProjection runs first, because it clears hitTargets and sets the direction, and the
     * attack values are written afterwards. Each float has a floor of 0.1, and the chance is
     * clamped to the range 0 to 1, so 1.3 becomes 1.0.
     */
    public void startProjectionAttack(Vec3 direction,
                                      double speed,
                                      long endTick,
                                      float baseDamage,
                                      float blockingDamageMultiplier,
                                      float impactForce,
                                      float blockingImpactForce,
                                      double doubleStackChance) {
        startProjection(direction, speed, endTick);
        this.projectionDamage = Math.max(0.1F, baseDamage);
        this.projectionBlockingDamageMultiplier = Math.max(0.1F, blockingDamageMultiplier);
        this.projectionImpactForce = Math.max(0.1F, impactForce);
        this.projectionBlockingImpactForce = Math.max(0.1F, blockingImpactForce);
        this.projectionDoubleStackChance = Math.max(0.0D, Math.min(1.0D, doubleStackChance));
    }

    @Override
    public void tick() {
        // Everything below runs on the server only; clients just render the synched flag and
        // scale.
        super.tick();
        if (level().isClientSide()) {
            return;
        }

        long now = level().getGameTime();
        if (projectionActive) {
            // The projection end is checked before the entity moves, so no hit is processed on or
            // after endTick.
            if (now >= projectionEndTick) {
                discard();
                return;
            }

            // The direction is normalized again because values loaded from NBT are stored raw and
            // may not have unit length.
            Vec3 direction = projectionDirection.lengthSqr() < 1.0E-4D
                    ? Vec3.ZERO
                    : projectionDirection.normalize();
            if (direction.lengthSqr() < 1.0E-4D) {
                discard();
                return;
            }

            this.noPhysics = true;
            this.setNoGravity(true);
            Vec3 velocity = direction.scale(projectionSpeed);
            ActorMovementRuntime.setVelocity(this, velocity);
            // The position is advanced directly by the velocity, so the figure covers exactly
            // projectionSpeed blocks each tick.
            this.setPos(this.getX() + velocity.x, this.getY() + velocity.y, this.getZ() + velocity.z);
            this.hasImpulse = true;

            // Yaw faces the travel direction: with (0,0,1), atan2(1,0) gives 90, minus 90 is 0,
            // and with (1,0,0) the yaw is -90. The horizontal floor keeps a straight-up direction
            // at a pitch near -90. Copying the rotation into the previous-tick values removes the
            // turn interpolation.
            double horizontal = Math.sqrt(direction.x * direction.x + direction.z * direction.z);
            this.setYRot((float) (Mth.atan2(direction.z, direction.x) * (180D / Math.PI)) - 90.0F);
            this.setXRot((float) (-(Mth.atan2(direction.y, Math.max(1.0E-4D, horizontal)) * (180D / Math.PI))));
            this.yRotO = this.getYRot();
            this.xRotO = this.getXRot();

            processProjectionHits(now, direction);
        } else if (Boolean.TRUE.equals(this.entityData.get(DATA_SCENE_MANIFEST))) {
            this.noPhysics = true;
            this.setNoGravity(true);
            ActorMovementRuntime.setVelocity(this, Vec3.ZERO);
            this.hasImpulse = true;
        } else {
            this.noPhysics = false;
            this.setNoGravity(false);
            // In idle mode horizontal motion is zeroed and vertical motion is capped at 0, so the
            // figure can fall but never rise.
            ActorMovementRuntime.setVelocity(this, 0.0D, Math.min(getDeltaMovement().y, 0.0D), 0.0D);
        }

        // Expiry is checked after movement and hits, so a projection can still strike on the tick
        // it expires.
        if (expiresAtTick > 0 && level().getGameTime() >= expiresAtTick) {
            discard();
            return;
        }

        // The owner check runs only outside projection mode; during projection,
        // processProjectionHits discards the figure when its owner is gone.
        if (!projectionActive
                && ownerUUID != null
                && level() instanceof ServerLevel serverLevel
                && resolveOwner(serverLevel) == null) {
            discard();
        }
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        return projectionActive;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        Entity attacker = source.getEntity();
        if (!(attacker instanceof LivingEntity livingAttacker)) {
            return false;
        }

        if (ownerUUID != null && ownerUUID.equals(livingAttacker.getUUID())) {
            return false;
        }

        if (projectionActive) {
            discard();
            return true;
        }

        return false;
    }

    @Override
    protected void registerGoals() {
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults are no manifestation and a scale of 1, matching what startProjection restores.
        builder.define(DATA_SCENE_MANIFEST, false);
        builder.define(DATA_VISUAL_SCALE, 1.0F);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        if (ownerUUID != null) {
            compound.putUUID(OWNER_UUID_TAG, ownerUUID);
        }
        compound.putLong(EXPIRES_AT_TAG, expiresAtTick);
        compound.putBoolean(PROJECTION_ACTIVE_TAG, projectionActive);
        compound.putLong(PROJECTION_END_TAG, projectionEndTick);
        compound.putDouble(PROJECTION_SPEED_TAG, projectionSpeed);
        compound.putDouble(PROJECTION_DIR_X_TAG, projectionDirection.x);
        compound.putDouble(PROJECTION_DIR_Y_TAG, projectionDirection.y);
        compound.putDouble(PROJECTION_DIR_Z_TAG, projectionDirection.z);
        compound.putFloat(PROJECTION_DAMAGE_TAG, projectionDamage);
        compound.putFloat(PROJECTION_BLOCKING_DAMAGE_MULT_TAG, projectionBlockingDamageMultiplier);
        compound.putFloat(PROJECTION_IMPACT_FORCE_TAG, projectionImpactForce);
        compound.putFloat(PROJECTION_BLOCKING_IMPACT_FORCE_TAG, projectionBlockingImpactForce);
        compound.putDouble(PROJECTION_DOUBLE_STACK_CHANCE_TAG, projectionDoubleStackChance);
        compound.putBoolean(SCENE_MANIFEST_TAG, this.entityData.get(DATA_SCENE_MANIFEST));
        compound.putFloat(VISUAL_SCALE_TAG, this.entityData.get(DATA_VISUAL_SCALE));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // ownerUUID is replaced only when the tag is present, because the tag is written only for
        // a bound owner.
        if (compound.hasUUID(OWNER_UUID_TAG)) {
            ownerUUID = compound.getUUID(OWNER_UUID_TAG);
        }
        expiresAtTick = compound.getLong(EXPIRES_AT_TAG);
        projectionActive = compound.getBoolean(PROJECTION_ACTIVE_TAG);
        projectionEndTick = compound.getLong(PROJECTION_END_TAG);
        projectionSpeed = compound.getDouble(PROJECTION_SPEED_TAG);
        projectionDirection = new Vec3(
                compound.getDouble(PROJECTION_DIR_X_TAG),
                compound.getDouble(PROJECTION_DIR_Y_TAG),
                compound.getDouble(PROJECTION_DIR_Z_TAG)
        );
        projectionDamage = compound.getFloat(PROJECTION_DAMAGE_TAG);
        projectionBlockingDamageMultiplier = compound.getFloat(PROJECTION_BLOCKING_DAMAGE_MULT_TAG);
        projectionImpactForce = compound.getFloat(PROJECTION_IMPACT_FORCE_TAG);
        projectionBlockingImpactForce = compound.getFloat(PROJECTION_BLOCKING_IMPACT_FORCE_TAG);
        projectionDoubleStackChance = compound.getDouble(PROJECTION_DOUBLE_STACK_CHANCE_TAG);
        this.entityData.set(DATA_SCENE_MANIFEST, compound.getBoolean(SCENE_MANIFEST_TAG));
        this.entityData.set(DATA_VISUAL_SCALE, Math.max(1.0F, compound.getFloat(VISUAL_SCALE_TAG)));
    }

    public static void init(RegisterSpawnPlacementsEvent event) {
    }

    public static AttributeSupplier.Builder createAttributes() {
        // One health point and zero movement speed, since motion comes from tick and not from AI
        // or attributes.
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 1.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.0D)
                .add(Attributes.STEP_HEIGHT, 0.6D);
    }

    /**
     * Projection hits rely on the owner being resolvable; an unbound figure does nothing here,
     * while a missing or dead owner discards it.
     */
    private void processProjectionHits(long now, Vec3 direction) {
        if (!(level() instanceof ServerLevel serverLevel) || ownerUUID == null) {
            return;
        }

        Player owner = resolveOwner(serverLevel);
        if (owner == null) {
            discard();
            return;
        }

        // The box reaches ahead along the path by max(0.4, speed*1.4) to catch targets the next
        // move would skip. With a speed of 0.5 it reaches 0.7 blocks ahead, and with 0.2 it
        // reaches the floor of 0.4.
        AABB hitBox = getBoundingBox()
                .inflate(0.8D, 0.6D, 0.8D)
                .expandTowards(direction.scale(Math.max(0.4D, projectionSpeed * 1.4D)));
        List<LivingEntity> targets = serverLevel.getEntitiesOfClass(
                LivingEntity.class,
                hitBox,
                entity -> entity != owner && entity.isAlive() && !owner.isAlliedTo(entity)
        );
        for (LivingEntity target : targets) {
            UUID targetId = target.getUUID();
            if (hitTargets.contains(targetId)) {
                continue;
            }
            // Marking the target before applying effects keeps a target inside the box on later
            // ticks from being struck again.
            hitTargets.add(targetId);

            // A blocking target always gains one stack. Otherwise a roll at or below the chance
            // gives two, so with 0.55 about 55 percent of hits give two stacks.
            boolean blocking = target.isBlocking();
            int stackGain = blocking
                    ? 1
                    : (random.nextDouble() <= projectionDoubleStackChance ? 2 : 1);
            // Banquet stacks are applied before damage, with the current tick passed through as
            // the timestamp.
            KumeyuriBanquetHelper.applyBanquet(owner, target, stackGain, now);

            // Blocking scales only the base damage before the owner's blade calculation: a base of
            // 10 with a multiplier of 0.45 gives 4.5.
            float scaledDamage = projectionDamage * (blocking ? projectionBlockingDamageMultiplier : 1.0F);
            float damage = DamageHelper.calculateEnchantedBladeDamage(owner, scaledDamage);
            AttackData.dealDamage(owner, target, damage, "kumeyuri_first_cup", null);
            // Blocking targets receive the separate, by default weaker, impact force.
            ImpactSystem.setImpactForce(target,
                    blocking ? projectionBlockingImpactForce : projectionImpactForce,
                    owner);
        }
    }

    /**
     * Looks up the online player list first and then falls back to any entity with the UUID. An
     * owner found but dead counts as missing, which leads callers to discard the figure.
     */
    private Player resolveOwner(ServerLevel serverLevel) {
        if (ownerUUID == null) {
            return null;
        }
        Player player = serverLevel.getPlayerByUUID(ownerUUID);
        if (player != null && player.isAlive()) {
            return player;
        }
        Entity entity = serverLevel.getEntity(ownerUUID);
        if (entity instanceof Player owner && owner.isAlive()) {
            return owner;
        }
        return null;
    }
}
