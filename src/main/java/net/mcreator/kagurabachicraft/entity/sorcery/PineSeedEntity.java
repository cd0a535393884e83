/*
 * A seed projectile that moves one velocity step per tick and, on the server, turns its first hit
 * into a Pine Tree seed through PineTreeRuntime. Each server tick it checks that the owner is
 * online and alive and counts flight time. It then clips the step against blocks and searches for
 * the nearest non-allied living entity up to any block hit. A living target gets an implanted
 * seed; otherwise a block gets an anchored seed at the hit point, and either way the entity is
 * discarded. Clients only extrapolate the position and emit particles, and setOwner must be called
 * before the first server tick or the seed discards itself at once.
 */
package net.mcreator.kagurabachicraft.entity.sorcery;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntent;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentProvider;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfile;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfiles;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.sorcery.sorceries.PineTree.PineTreeRuntime;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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

public class PineSeedEntity extends Entity implements InteractionIntentProvider {
    private static final String OWNER_UUID_TAG = "owner_uuid";
    private static final String FLIGHT_TICKS_TAG = "flight_ticks";
    private static final String MAX_FLIGHT_TICKS_TAG = "max_flight_ticks";

    @Nullable
    private UUID ownerUUID;
    /**
     * Incremented before the limit check, so with the default 24 the seed takes at most 24 steps:
     * on the tick it reaches 25 it is discarded before moving.
     */
    private int flightTicks = 0;
    private int maxFlightTicks = 24;

    public PineSeedEntity(EntityType<? extends PineSeedEntity> type, Level level) {
        super(type, level);
        // Movement is done with setPos in tick rather than move(), so block collision comes only
        // from the explicit clip on the server.
        this.noPhysics = true;
    }

    public void setOwner(Player owner) {
        // A null owner leaves ownerUUID null, which makes the next server tick discard the seed.
        this.ownerUUID = owner != null ? owner.getUUID() : null;
    }

    public void setMaxFlightTicks(int ticks) {
        // Clamped to at least 1 so a zero or negative value still allows one step of flight.
        this.maxFlightTicks = Math.max(1, ticks);
    }

    @Nullable
    public UUID getOwnerUUID() {
        return this.ownerUUID;
    }

    @Nullable
    private ServerPlayer getOwnerPlayer() {
        // Returns null on the client or when the owner is not online on this server.
        if (this.ownerUUID == null || !(this.level() instanceof ServerLevel serverLevel)) {
            return null;
        }
        return serverLevel.getServer().getPlayerList().getPlayer(this.ownerUUID);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID(OWNER_UUID_TAG)) {
            this.ownerUUID = tag.getUUID(OWNER_UUID_TAG);
        }
        this.flightTicks = tag.getInt(FLIGHT_TICKS_TAG);
        // Absent tags read as 0; a maximum of 0 means the first server tick (flightTicks 1 > 0)
        // discards the seed.
        this.maxFlightTicks = tag.getInt(MAX_FLIGHT_TICKS_TAG);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.ownerUUID != null) {
            tag.putUUID(OWNER_UUID_TAG, this.ownerUUID);
        }
        tag.putInt(FLIGHT_TICKS_TAG, this.flightTicks);
        tag.putInt(MAX_FLIGHT_TICKS_TAG, this.maxFlightTicks);
    }

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        return new ClientboundAddEntityPacket(this, serverEntity);
    }

    @Override
    public boolean shouldBeSaved() {
        // Seeds are not written with the chunk, so a seed in flight does not survive a world
        // reload.
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            // The client does no collision or hit tests; it only advances by the current delta
            // movement and adds a particle on every even tick.
            this.setPos(this.position().add(this.getDeltaMovement()));
            if ((this.tickCount & 1) == 0) {
                this.level().addParticle(ParticleTypes.CHERRY_LEAVES, this.getX(), this.getY(), this.getZ(), 0.0, 0.0, 0.0);
            }
            return;
        }

        if (!(this.level() instanceof ServerLevel serverLevel)) {
            this.discard();
            return;
        }
        if (this.ownerUUID == null) {
            this.discard();
            return;
        }

        // The owner is looked up every tick, so the seed ends as soon as the owner logs out or
        // dies.
        ServerPlayer owner = serverLevel.getServer().getPlayerList().getPlayer(this.ownerUUID);
        if (owner == null || !owner.isAlive()) {
            this.discard();
            return;
        }

        this.flightTicks++;
        if (this.flightTicks > this.maxFlightTicks) {
            this.discard();
            return;
        }

        Vec3 start = this.position();
        Vec3 movement = this.getDeltaMovement();
        Vec3 end = start.add(movement);

        // The entity sweep stops at the first block on the step, so a target standing in front of
        // a wall on the same step gets the seed instead of the wall, and one behind it does not.
        BlockHitResult blockHit = this.level().clip(new ClipContext(
                start,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this));
        Vec3 entityEnd = blockHit.getType() == HitResult.Type.BLOCK ? blockHit.getLocation() : end;
        // The entity search ends at the block hit point, if any, so it never reaches past the wall
        // on this step.
        LivingEntity target = findTargetOnPath(owner, start, entityEnd);
        if (target != null) {
            // A living target takes priority over a block on the same step.
            PineTreeRuntime.registerImplantedSeed(owner, target, serverLevel.getGameTime());
            this.discard();
            return;
        }

        if (blockHit.getType() == HitResult.Type.BLOCK) {
            PineTreeRuntime.registerAnchoredSeed(owner, serverLevel, blockHit.getLocation(), serverLevel.getGameTime());
            this.discard();
            return;
        }

        // No hit: advance the full step and send one of each particle type to clients at the new
        // position.
        this.setPos(end);
        serverLevel.sendParticles(ParticleTypes.CHERRY_LEAVES, end.x, end.y, end.z, 1, 0.02, 0.02, 0.02, 0.0);
        serverLevel.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, end.x, end.y, end.z, 1, 0.02, 0.02, 0.02, 0.0);
    }

    @Override
    public InteractionIntent createInteractionIntent() {
        // The intent uses the PROJECTILE_LIGHT profile with BIND added to its verbs, and a shape
        // of at least radius 0.3 and length 1.6 whatever the profile's defaults are.
        if (this.level().isClientSide() || this.isRemoved()) {
            return null;
        }
        ServerPlayer owner = this.getOwnerPlayer();
        InteractionProfileId profileId = InteractionProfileId.PROJECTILE_LIGHT;
        InteractionProfile profile = InteractionProfiles.get(profileId);
        EnumSet<InteractionVerb> verbs = EnumSet.copyOf(profile.verbs());
        verbs.add(InteractionVerb.BIND);
        Vec3 direction = this.getDeltaMovement();
        // A squared length of 1.0E-6 is a speed of 0.001 blocks per tick; below that the direction
        // falls back to +Z before normalizing.
        if (direction.lengthSqr() <= 1.0E-6) {
            direction = new Vec3(0.0, 0.0, 1.0);
        }
        // The intent's window runs from one tick before now to three ticks after it.
        long now = this.level().getGameTime();
        return new InteractionIntent(
                owner,
                this,
                "pine_seed_shot",
                owner == null ? CombatStyleDetector.CombatStyle.HAND : CombatStyleDetector.detectStyle(owner),
                profileId,
                InteractionIntentShape.projectile(Math.max(0.3, profile.defaultShape().radius()),
                        Math.max(1.6, profile.defaultShape().length())),
                Math.max(profile.power(), InteractionProfiles.inferPower(owner, "pine_seed_shot", profileId)),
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
                now + 3L,
                null,
                null);
    }

    @Nullable
    private LivingEntity findTargetOnPath(ServerPlayer owner, Vec3 start, Vec3 end) {
        // The box spans the step and is grown by 0.5 on every side, so any entity whose box
        // touches it counts, not only ones on the line; for example, a step from (0,0,0) to
        // (1,0,1) searches x and z from -0.5 to 1.5. The owner, dead entities and the owner's
        // allies are excluded, and the candidate closest to the start by squared distance wins.
        AABB search = new AABB(start, end).inflate(0.5);
        List<LivingEntity> candidates = this.level().getEntitiesOfClass(
                LivingEntity.class,
                search,
                entity -> entity != owner && entity.isAlive() && !owner.isAlliedTo(entity));
        return candidates.stream()
                .min(Comparator.comparingDouble(entity -> entity.distanceToSqr(start)))
                .orElse(null);
    }
}
