/*
 * An anchor projectile that trails smoke and reports its fate to SignatureTechniqueManager: a hit
 * on a non-allied living entity, or expiry. In flight it checks entities first over the whole
 * step, then blocks. A target hit records the target, marks the anchor consumed and calls
 * onAnchorHitTarget, and the entity is discarded on the next server tick. A block hit sticks it in
 * place with its own countdown and turns its interaction intent into a field trap. Every expiry
 * path goes through notifyExpired, whose expiryNotified and consumed guards make onAnchorExpired
 * fire at most once and never after a hit or markConsumed. remove() sends removals other than
 * KILLED through the same guard.
 */
package net.mcreator.kagurabachicraft.entity.sorcery;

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
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.styles.signature.SignatureTechniqueManager;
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

public class SignatureCigaretteAnchorEntity extends Entity implements InteractionIntentProvider {
    private static final String OWNER_UUID_TAG = "owner_uuid";
    private static final String STUCK_TARGET_UUID_TAG = "stuck_target_uuid";
    private static final String CREATION_TICK_TAG = "creation_tick";
    private static final String EXPIRES_AT_TICK_TAG = "expires_at_tick";
    private static final String MAX_LIFETIME_TICKS_TAG = "max_lifetime_ticks";
    private static final String BLOCK_LIFETIME_TICKS_TAG = "block_lifetime_ticks";
    private static final String STUCK_IN_BLOCK_TAG = "stuck_in_block";
    private static final String CONSUMED_TAG = "consumed";

    @Nullable
    private UUID ownerUUID;
    @Nullable
    private UUID stuckTargetUUID;
    /**
     * -1 means unset; tick fills it with the game time on the first tick on either side, and the
     * flight lifetime is measured from it.
     */
    private long creationTick = -1;
    /**
     * Stays -1 until the anchor sticks in a block; tick only tests it when it is positive.
     */
    private long expiresAtTick = -1;
    private int maxLifetimeTicks = 80;
    /**
     * Ticks the anchor stays alive after sticking in a block, counted from the stick time.
     */
    private int blockLifetimeTicks = 40;
    private boolean stuckInBlock = false;
    private boolean consumed = false;
    /**
     * Not saved; it is the guard that keeps onAnchorExpired from being called twice.
     */
    private boolean expiryNotified = false;

    public SignatureCigaretteAnchorEntity(EntityType<? extends SignatureCigaretteAnchorEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public void setOwner(Player owner) {
        this.ownerUUID = owner != null ? owner.getUUID() : null;
    }

    @Nullable
    public UUID getOwnerUUID() {
        return this.ownerUUID;
    }

    @Nullable
    public UUID getStuckTargetUUID() {
        return this.stuckTargetUUID;
    }

    public void setMaxLifetimeTicks(int ticks) {
        // Both lifetime setters clamp to at least 1 tick, so zero or negative input still gives
        // one tick of life.
        this.maxLifetimeTicks = Math.max(1, ticks);
    }

    public void setBlockLifetimeTicks(int ticks) {
        this.blockLifetimeTicks = Math.max(1, ticks);
    }

    public long getCreationTick() {
        return this.creationTick;
    }

    public void markConsumed() {
        // Setting both flags stops tick and remove from reporting expiry; the next server tick
        // discards the anchor.
        this.consumed = true;
        this.expiryNotified = true;
    }

    @Nullable
    private ServerPlayer getOwnerPlayer() {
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
        if (tag.hasUUID(STUCK_TARGET_UUID_TAG)) {
            this.stuckTargetUUID = tag.getUUID(STUCK_TARGET_UUID_TAG);
        }
        // Missing tags read as 0, and a creationTick of 0 is not replaced by tick's first-tick
        // check because that only fires below 0.
        this.creationTick = tag.getLong(CREATION_TICK_TAG);
        this.expiresAtTick = tag.getLong(EXPIRES_AT_TICK_TAG);
        this.maxLifetimeTicks = tag.getInt(MAX_LIFETIME_TICKS_TAG);
        this.blockLifetimeTicks = tag.getInt(BLOCK_LIFETIME_TICKS_TAG);
        this.stuckInBlock = tag.getBoolean(STUCK_IN_BLOCK_TAG);
        this.consumed = tag.getBoolean(CONSUMED_TAG);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.ownerUUID != null) {
            tag.putUUID(OWNER_UUID_TAG, this.ownerUUID);
        }
        if (this.stuckTargetUUID != null) {
            tag.putUUID(STUCK_TARGET_UUID_TAG, this.stuckTargetUUID);
        }
        tag.putLong(CREATION_TICK_TAG, this.creationTick);
        tag.putLong(EXPIRES_AT_TICK_TAG, this.expiresAtTick);
        tag.putInt(MAX_LIFETIME_TICKS_TAG, this.maxLifetimeTicks);
        tag.putInt(BLOCK_LIFETIME_TICKS_TAG, this.blockLifetimeTicks);
        tag.putBoolean(STUCK_IN_BLOCK_TAG, this.stuckInBlock);
        tag.putBoolean(CONSUMED_TAG, this.consumed);
    }

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        return new ClientboundAddEntityPacket(this, serverEntity);
    }

    @Override
    public boolean shouldBeSaved() {
        // Anchors are not saved with the chunk, so one in flight or stuck does not survive a
        // reload.
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.creationTick < 0) {
            // Runs before the side split, so the client records its own creation time too.
            this.creationTick = this.level().getGameTime();
        }

        if (this.level().isClientSide()) {
            if (!this.stuckInBlock) {
                this.setPos(this.position().add(this.getDeltaMovement()));
            }
            spawnClientSmoke();
            return;
        }

        // A target hit returns without discarding, so the removal happens here on the following
        // server tick.
        if (this.consumed) {
            this.discard();
            return;
        }

        ServerLevel serverLevel = (ServerLevel) this.level();
        // A missing UUID is treated the same as an offline owner.
        ServerPlayer owner = this.ownerUUID != null
                ? serverLevel.getServer().getPlayerList().getPlayer(this.ownerUUID)
                : null;

        if (owner == null || !owner.isAlive()) {
            // Losing the owner counts as expiry, reported before discard.
            notifyExpired();
            this.discard();
            return;
        }

        if (this.stuckInBlock) {
            spawnServerSmoke(serverLevel);
            // Once stuck, the flight lifetime below no longer applies; for example, stuck at game
            // time 1000 with a block lifetime of 40, it expires at 1040.
            if (this.expiresAtTick > 0 && this.level().getGameTime() >= this.expiresAtTick) {
                notifyExpired();
                this.discard();
            }
            return;
        }

        Vec3 start = this.position();
        Vec3 movement = this.getDeltaMovement();
        Vec3 end = start.add(movement);

        // The target search is not cut short at a block on this step, and a target found takes
        // priority over sticking.
        LivingEntity hitTarget = findTargetOnPath(owner, start, end);
        if (hitTarget != null) {
            this.stuckTargetUUID = hitTarget.getUUID();
            this.consumed = true;
            // Called while the anchor still exists, with stuckTargetUUID already set for the
            // manager to read.
            SignatureTechniqueManager.onAnchorHitTarget(this, hitTarget);
            return;
        }

        BlockHitResult blockHit = this.level().clip(new ClipContext(
                start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (blockHit.getType() == HitResult.Type.BLOCK) {
            // Stick in the block — don't discard yet
            this.setPos(blockHit.getLocation());
            ActorMovementRuntime.zeroVelocity(this);
            this.stuckInBlock = true;
            // Game time plus blockLifetimeTicks; the value is always positive here, which the
            // expiry test above relies on.
            this.expiresAtTick = this.level().getGameTime() + this.blockLifetimeTicks;
            spawnServerSmoke(serverLevel);
            return;
        }

        this.setPos(end);
        spawnServerSmoke(serverLevel);

        // Checked after moving, so the last step is still taken; for example, created at 500 with
        // the default 80, the anchor expires on the tick when game time reaches 580.
        if (this.level().getGameTime() >= this.creationTick + this.maxLifetimeTicks) {
            notifyExpired();
            this.discard();
        }
    }

    @Nullable
    private LivingEntity findTargetOnPath(ServerPlayer owner, Vec3 start, Vec3 end) {
        // Same box search as a 0.5-inflated step with the owner, dead and allied entities
        // excluded; the strict comparison keeps the first of equally close candidates.
        AABB search = new AABB(start, end).inflate(0.5);
        List<LivingEntity> candidates = this.level().getEntitiesOfClass(
                LivingEntity.class, search,
                entity -> entity != owner && entity.isAlive() && !owner.isAlliedTo(entity));
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity candidate : candidates) {
            double dist = candidate.distanceToSqr(start);
            if (dist < bestDist) {
                bestDist = dist;
                best = candidate;
            }
        }
        return best;
    }

    private void notifyExpired() {
        // Skips both after a hit or markConsumed (consumed) and after an earlier report
        // (expiryNotified).
        if (!this.expiryNotified && !this.consumed) {
            this.expiryNotified = true;
            SignatureTechniqueManager.onAnchorExpired(this);
        }
    }

    private void spawnClientSmoke() {
        Vec3 pos = this.position();
        // Client smoke: a small puff every second tick and a large one every fourth.
        if (this.tickCount % 2 == 0) {
            this.level().addParticle(ParticleTypes.SMOKE, pos.x, pos.y, pos.z, 0.0, 0.015, 0.0);
        }
        if (this.tickCount % 4 == 0) {
            this.level().addParticle(ParticleTypes.LARGE_SMOKE, pos.x, pos.y, pos.z, 0.0, 0.02, 0.0);
        }
    }

    private void spawnServerSmoke(ServerLevel level) {
        Vec3 pos = this.position();
        // Two small puffs per call plus a large one on ticks divisible by 3.
        level.sendParticles(ParticleTypes.SMOKE, pos.x, pos.y, pos.z, 2, 0.05, 0.03, 0.05, 0.005);
        if (this.tickCount % 3 == 0) {
            level.sendParticles(ParticleTypes.LARGE_SMOKE, pos.x, pos.y, pos.z, 1, 0.04, 0.02, 0.04, 0.003);
        }
    }

    @Override
    public InteractionIntent createInteractionIntent() {
        // No intent on the client, after removal, or once consumed, so a hit anchor stops taking
        // part in interactions at once.
        if (this.level().isClientSide() || this.isRemoved() || this.consumed) {
            return null;
        }
        ServerPlayer owner = this.getOwnerPlayer();
        // A stuck anchor acts as a FIELD_TRAP with ANCHOR and BIND verbs added; in flight it uses
        // PROJECTILE_LIGHT verbs unchanged.
        InteractionProfileId profileId = this.stuckInBlock
                ? InteractionProfileId.FIELD_TRAP
                : InteractionProfileId.PROJECTILE_LIGHT;
        InteractionProfile profile = InteractionProfiles.get(profileId);
        EnumSet<InteractionVerb> verbs = EnumSet.copyOf(profile.verbs());
        if (this.stuckInBlock) {
            verbs.add(InteractionVerb.ANCHOR);
            verbs.add(InteractionVerb.BIND);
        }

        Vec3 direction = this.getDeltaMovement();
        // Near-zero motion, such as after sticking, falls back to the owner's look direction, and
        // the second check falls back to +Z if that is also near zero or there is no owner.
        if (direction.lengthSqr() <= 1.0E-6) {
            direction = owner != null ? owner.getLookAngle() : new Vec3(0.0, 0.0, 1.0);
        }
        if (direction.lengthSqr() <= 1.0E-6) {
            direction = new Vec3(0.0, 0.0, 1.0);
        }
        long now = this.level().getGameTime();
        // Minimum sizes override small profile defaults: a field is at least 0.85 radius and 2.4
        // long, a projectile at least 0.35 and 1.8.
        InteractionIntentShape shape = this.stuckInBlock
                ? InteractionIntentShape.field(Math.max(0.85, profile.defaultShape().radius()),
                Math.max(2.4, profile.defaultShape().length()))
                : InteractionIntentShape.projectile(Math.max(0.35, profile.defaultShape().radius()),
                Math.max(1.8, profile.defaultShape().length()));

        // The window runs from one tick ago to now plus the profile's runtimeTicks, and power and
        // scene weight each take the larger of the profile value and the inferred value.
        return new InteractionIntent(
                owner,
                this,
                "signature_cigarette_anchor",
                owner == null ? CombatStyleDetector.CombatStyle.HAND : CombatStyleDetector.detectStyle(owner),
                profileId,
                shape,
                Math.max(profile.power(), InteractionProfiles.inferPower(owner, "signature_cigarette_anchor", profileId)),
                profile.integrity(),
                profile.redirectability(),
                profile.splitBias(),
                profile.clinchBias(),
                profile.pinBias(),
                profile.carryStrength(),
                profile.guardPressure(),
                profile.shearPower(),
                profile.priorityBand(),
                Math.max(profile.sceneWeight(), InteractionProfiles.inferSceneBias("signature_cigarette_anchor", profileId)),
                profile.scenePreset(),
                false,
                Set.copyOf(verbs),
                this.position(),
                direction.normalize(),
                now - 1L,
                now + profile.runtimeTicks(),
                null,
                null);
    }

    @Override
    public void remove(RemovalReason reason) {
        // Only on the server and only if nothing was reported yet; discard() paths that already
        // called notifyExpired are not reported again.
        if (!this.level().isClientSide() && !this.consumed && !this.expiryNotified) {
            // KILLED removals end the anchor without an expiry report; other reasons such as
            // DISCARDED or unloading do report it.
            if (reason != RemovalReason.KILLED) {
                notifyExpired();
            }
        }
        super.remove(reason);
    }
}
