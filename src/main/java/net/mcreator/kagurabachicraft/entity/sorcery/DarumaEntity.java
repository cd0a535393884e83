/*
 * Runs a thrown object that flies under gravity until it meets an unbreakable block or a living
 * entity other than its owner. It then stops and stays as a stationary trap until its fixed
 * lifetime runs out. A synchronized moving flag separates the two states: tick sets it to false on
 * impact, and createInteractionIntent reads it to present the object to the combat system as
 * either a light projectile or an anchoring field. Breakable blocks in its path are destroyed
 * instead of stopping it. Owner, lifetime, spawn time and the flag are saved and restored, and the
 * owner is resolved from its UUID only on the server.
 */
package net.mcreator.kagurabachicraft.entity.sorcery;

import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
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
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.util.BlockBreaker;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

// This entity manages the daruma's state as either a swift projectile or a stationary trap.
public class DarumaEntity extends Entity implements InteractionIntentProvider {

    /**
     * Starts true, so every new daruma begins in flight; within this class only tick sets it to
     * false, and only loading save data can set it back.
     */
    private static final EntityDataAccessor<Boolean> IS_MOVING =
            SynchedEntityData.defineId(DarumaEntity.class, EntityDataSerializers.BOOLEAN);
    private UUID ownerUUID;
    /**
     * Equals 600 ticks, counted against elapsed game time rather than tickCount; with spawnTick
     * 1000, removal happens on the first server tick at game time 1600 or later.
     */
    private int lifetimeTicks = 200 * 3;
    private long spawnTick;

    public DarumaEntity(EntityType<? extends DarumaEntity> type, Level world) {
        super(type, world);
        // Collision stays on so move() stops at blocks and raises the collision flags that tick
        // checks.
        this.noPhysics = false;
        // Stamped at construction; readAdditionalSaveData overwrites it for loaded entities, so
        // elapsed time carries across saves.
        this.spawnTick = world.getGameTime();
    }

    // Creates a new daruma with a starting velocity and an owner.
    public DarumaEntity(Level world, Vec3 pos, Vec3 velocity, Player owner) {
        this(KagurabachiCraftModEntities.DARUMA.get(), world);
        this.setPos(pos.x, pos.y, pos.z);
        ActorMovementRuntime.setVelocity(this, velocity);
        if (owner != null) {
            this.ownerUUID = owner.getUUID();
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(IS_MOVING, true);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("ownerUUID")) {
            this.ownerUUID = tag.getUUID("ownerUUID");
        }
        // Keys absent from the tag read back as 0 or false.
        this.lifetimeTicks = tag.getInt("lifetimeTicks");
        this.spawnTick = tag.getLong("spawnTick");
        this.setIsMoving(tag.getBoolean("isMoving"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.ownerUUID != null) {
            tag.putUUID("ownerUUID", this.ownerUUID);
        }
        tag.putInt("lifetimeTicks", this.lifetimeTicks);
        tag.putLong("spawnTick", this.spawnTick);
        tag.putBoolean("isMoving", this.isMoving());
    }

    public boolean isMoving() {
        return this.entityData.get(IS_MOVING);
    }

    public void setIsMoving(boolean moving) {
        this.entityData.set(IS_MOVING, moving);
    }

    public UUID getOwnerUUID() {
        return this.ownerUUID;
    }

    public Player getOwner() {
        if (this.ownerUUID != null && this.level() instanceof ServerLevel serverLevel) {
            return serverLevel.getPlayerByUUID(this.ownerUUID);
        }
        return null;
    }

    @Override
    public InteractionIntent createInteractionIntent() {
        // Gives no intent on the client or once the entity has been removed; callers receive null
        // in those cases.
        if (this.level().isClientSide() || this.isRemoved()) return null;
        Player owner = getOwner();
        InteractionProfileId profileId = this.isMoving()
                ? InteractionProfileId.PROJECTILE_LIGHT
                : InteractionProfileId.FIELD_TRAP;
        InteractionProfile profile = InteractionProfiles.get(profileId);
        // Copied so that adding ANCHOR for a stationary daruma leaves the profile's own verb set
        // unchanged.
        EnumSet<InteractionVerb> verbs = EnumSet.copyOf(profile.verbs());
        if (!this.isMoving()) {
            verbs.add(InteractionVerb.ANCHOR);
        }
        Vec3 direction = this.getDeltaMovement();
        // A squared length of 1.0E-6 matches a speed of 0.001; at or below that, as with a resting
        // trap, the owner's look direction is used, or +Z when there is no owner.
        if (direction.lengthSqr() <= 1.0E-6D) {
            direction = owner != null ? owner.getLookAngle() : new Vec3(0.0D, 0.0D, 1.0D);
        }
        // This second check catches a near-zero look vector, so the direction handed on is never
        // near zero.
        if (direction.lengthSqr() <= 1.0E-6D) {
            direction = new Vec3(0.0D, 0.0D, 1.0D);
        }
        long now = this.level().getGameTime();
        // Profile sizes only act as values above fixed floors: a profile radius of 0.3 becomes 0.5
        // in flight while 1.5 stays 1.5, and a trap gets at least radius 1.1 and length 1.8.
        InteractionIntentShape shape = this.isMoving()
                ? InteractionIntentShape.projectile(Math.max(0.5D, profile.defaultShape().radius()), Math.max(2.0D, profile.defaultShape().length()))
                : InteractionIntentShape.field(Math.max(1.1D, profile.defaultShape().radius()), Math.max(1.8D, profile.defaultShape().length()));
        // With no owner the intent carries a null owner and HAND style; its two time values span
        // from one tick before now to runtimeTicks after now.
        return new InteractionIntent(
                owner,
                this,
                this.isMoving() ? "daruma_projectile" : "daruma_anchor",
                owner == null ? CombatStyleDetector.CombatStyle.HAND : CombatStyleDetector.detectStyle(owner),
                profileId,
                shape,
                profile.power(),
                profile.integrity(),
                profile.redirectability(),
                profile.splitBias(),
                profile.clinchBias(),
                profile.pinBias(),
                profile.carryStrength(),
                profile.guardPressure(),
                profile.shearPower(),
                profile.priorityBand(),
                profile.sceneWeight(),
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

    @Override
    public void tick() {
        super.tick();
        // Expire after its lifetime is reached.
        if (!this.level().isClientSide() && this.level().getGameTime() - this.spawnTick >= this.lifetimeTicks) {
            this.discard();
            return;
        }
        // Apply gravity while moving.
        if (this.isMoving() && !this.isNoGravity()) {
            // Subtracts 0.02 from vertical speed each tick, so a flat throw reaches -0.2 after ten
            // ticks; this and the move below run on both client and server.
            Vec3 motion = this.getDeltaMovement();
            ActorMovementRuntime.setVelocity(this, motion.x, motion.y - 0.02D, motion.z);
        }
        // Otherwise stay stationary as a trap.
        if (!this.isMoving()) {
            // Re-zeroed every tick so no leftover delta movement can shift a stationary trap.
            ActorMovementRuntime.zeroVelocity(this);
        }
        Vec3 travel = this.getDeltaMovement();
        // MoverType.SELF with physics enabled clips travel against blocks and sets
        // horizontalCollision or verticalCollision for the check below.
        this.move(MoverType.SELF, travel);
        // Break through combat-breakable blocks in the travel path, otherwise settle.
        if (!this.level().isClientSide() && this.isMoving()) {
            // Without a collision, the probed block is the one at the entity's own position.
            BlockPos blockPos = this.blockPosition();
            if ((this.horizontalCollision || this.verticalCollision) && travel.lengthSqr() > 1.0E-6D) {
                // The probe is the bounding-box centre pushed along the travel direction by half
                // the larger box dimension plus 0.1; a width of 0.5 and height of 1.0 give 0.6
                // ahead, reaching the block that stopped the move.
                blockPos = BlockPos.containing(this.getBoundingBox().getCenter().add(travel.normalize().scale(Math.max(this.getBbWidth(), this.getBbHeight()) * 0.5D + 0.1D)));
            }
            // Checks the block at its current position after moving, or the block just ahead when
            // a collision stopped the move. A breakable block is broken
            // and the daruma keeps flying; the early return skips the entity-impact check for this
            // tick.
            if (!this.level().getBlockState(blockPos).isAir()) {
                Player owner = getOwner();
                if (CombatBreakRules.isCombatBreakable(this.level(), blockPos, this.level().getBlockState(blockPos), DestructionProfile.DASH_PATH)) {
                    // The resolved owner, which may be null, is passed as the breaker.
                    BlockBreaker.tryBreakGameplayBlock(this.level(), blockPos, owner, false, DestructionProfile.DASH_PATH);
                    return;
                }
                // Hit a wall and become a trap.
                this.setIsMoving(false);
                ActorMovementRuntime.zeroVelocity(this);
            }
        }
        // Check for impacts with living entities other than the owner.
        if (!this.level().isClientSide() && this.isMoving()) {
            // The box grows by 0.3 on every side, and any alive living entity inside other than
            // the owner ends the flight; getOwner runs again for each candidate inside the filter.
            for (Entity entity : this.level().getEntities(this, this.getBoundingBox().inflate(0.3), e -> e instanceof LivingEntity && e.isAlive() && !e.is(getOwner()))) {
                // On impact, become stationary.
                this.setIsMoving(false);
                ActorMovementRuntime.zeroVelocity(this);
                // One contact is enough, and only the state changes here: this loop applies no
                // damage or effect.
                break;
            }
        }
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    // No custom spawn placement is required.
    public static void init(RegisterSpawnPlacementsEvent event) {}
}
