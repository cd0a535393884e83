/*
 * A projectile fired for its owner. It moves itself along its motion vector each tick and, on the
 * server, first looks for living entities on that segment and then for blocks. It detonates on the
 * first hit, or once a range or lifetime limit is reached, damaging and knocking back everything
 * nearby. The caller must give it an owner with setOwner and a non-zero motion before it ticks: a
 * shot with no motion is discarded on both sides, and a server shot with no owner, or a dead or
 * offline one, is discarded too. configure supplies the damage, radius, attack id and charged
 * flag, and createInteractionIntent presents the live shot to the combat interaction system.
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
import net.mcreator.kagurabachicraft.combat.reaction.ReactionRuntimeManager;
import net.mcreator.kagurabachicraft.util.AttackData;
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
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class DiAlgodzeSwordShotEntity extends Entity implements InteractionIntentProvider {

    /**
     * NBT keys for the saved fields; the charged flag is written under the literal key "charged"
     * instead of a constant.
     */
    private static final String OWNER_UUID_TAG = "owner_uuid";
    private static final String LIFE_TICKS_TAG = "life_ticks";
    private static final String DISTANCE_TRAVELED_TAG = "distance_traveled";
    private static final String DAMAGE_TAG = "damage";
    private static final String AOE_RADIUS_TAG = "aoe_radius";
    private static final String ATTACK_ID_TAG = "attack_id";

    /**
     * Synced flag so clients can read isCharged as well; charged shots use larger particle counts,
     * lower impact pitch, stronger knockback and higher intent power.
     */
    private static final EntityDataAccessor<Boolean> DATA_CHARGED =
            SynchedEntityData.defineId(DiAlgodzeSwordShotEntity.class, EntityDataSerializers.BOOLEAN);

    @Nullable
    private UUID ownerUUID;
    /**
     * Server ticks flown; impact is forced at 36.
     */
    private int lifeTicks;
    /**
     * Sum of per-tick motion lengths; impact is forced at 54 blocks. At a speed of 1.5 blocks per
     * tick, both limits are reached on the same tick.
     */
    private double distanceTraveled;
    private float damage;
    /**
     * Stays 0 until configure is called; it also scales the path search width, particle spread and
     * intent shape.
     */
    private double aoeRadius;
    private String attackId = "diagoldze_secondary_sword_shot";

    public DiAlgodzeSwordShotEntity(EntityType<? extends DiAlgodzeSwordShotEntity> entityType, Level level) {
        super(entityType, level);
        // With noPhysics set, the engine does no movement or collision, so tick moves the shot
        // itself with setPos and checks hits with clip and entity queries.
        this.noPhysics = true;
    }

    public void setOwner(ServerPlayer owner) {
        // A null owner clears the UUID, so the shot discards itself on its next server tick.
        this.ownerUUID = owner == null ? null : owner.getUUID();
    }

    public void configure(float damage, double aoeRadius, String attackId, boolean charged) {
        this.damage = damage;
        this.aoeRadius = aoeRadius;
        // A null or blank id falls back to the default id. readAdditionalSaveData applies no such
        // fallback.
        this.attackId = attackId == null || attackId.isBlank() ? "diagoldze_secondary_sword_shot" : attackId;
        this.entityData.set(DATA_CHARGED, charged);
    }

    public boolean isCharged() {
        return this.entityData.get(DATA_CHARGED);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_CHARGED, false);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // If the tag has no owner, the current ownerUUID is left unchanged.
        if (tag.hasUUID(OWNER_UUID_TAG)) {
            this.ownerUUID = tag.getUUID(OWNER_UUID_TAG);
        }
        this.lifeTicks = tag.getInt(LIFE_TICKS_TAG);
        this.distanceTraveled = tag.getDouble(DISTANCE_TRAVELED_TAG);
        this.damage = tag.getFloat(DAMAGE_TAG);
        this.aoeRadius = tag.getDouble(AOE_RADIUS_TAG);
        this.attackId = tag.getString(ATTACK_ID_TAG);
        this.entityData.set(DATA_CHARGED, tag.getBoolean("charged"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.ownerUUID != null) {
            tag.putUUID(OWNER_UUID_TAG, this.ownerUUID);
        }
        tag.putInt(LIFE_TICKS_TAG, this.lifeTicks);
        tag.putDouble(DISTANCE_TRAVELED_TAG, this.distanceTraveled);
        tag.putFloat(DAMAGE_TAG, this.damage);
        tag.putDouble(AOE_RADIUS_TAG, this.aoeRadius);
        tag.putString(ATTACK_ID_TAG, this.attackId);
        tag.putBoolean("charged", this.isCharged());
    }

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        return new ClientboundAddEntityPacket(this, serverEntity);
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        return true;
    }

    @Override
    public boolean isAttackable() {
        return true;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    public void tick() {
        super.tick();

        Vec3 motion = this.getDeltaMovement();
        // This runs on both sides before anything else. A motion of squared length 1.0E-6 or less
        // (length 0.001) ends the shot at once.
        if (motion.lengthSqr() <= 1.0E-6) {
            this.discard();
            return;
        }

        if (this.level().isClientSide()) {
            // The client moves the shot along the same motion without any hit checks and adds a
            // wax particle on even tick counts only, so every second tick.
            this.setPos(this.position().add(motion));
            if ((this.tickCount & 1) == 0) {
                this.level().addParticle(
                        ParticleTypes.WAX_ON,
                        this.getX(),
                        this.getY(),
                        this.getZ(),
                        motion.x * 0.01D,
                        motion.y * 0.01D,
                        motion.z * 0.01D);
            }
            return;
        }

        if (!(this.level() instanceof ServerLevel serverLevel)) {
            this.discard();
            return;
        }

        ServerPlayer owner = this.resolveOwner(serverLevel);
        if (owner == null || !owner.isAlive()) {
            this.discard();
            return;
        }

        // The counters are advanced before the hit checks and the limit test below, so both use
        // this tick's totals.
        Vec3 previous = this.position();
        Vec3 next = previous.add(motion);
        this.distanceTraveled += motion.length();
        this.lifeTicks++;

        // Entities are tested before blocks, so an entity on the segment is hit even if a wall
        // lies earlier on the same segment.
        LivingEntity target = this.findTargetOnPath(owner, previous, next);
        if (target != null) {
            // The impact point is raised to 45% of the target's height; for a 1.8-block-tall
            // target that is 0.81 above its feet.
            this.impact(serverLevel, owner, target.position().add(0.0D, target.getBbHeight() * 0.45D, 0.0D));
            return;
        }

        // Uses block collision shapes and ignores fluids, so the shot passes through water.
        BlockHitResult blockHit = serverLevel.clip(new ClipContext(
                previous,
                next,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this));
        if (blockHit.getType() == HitResult.Type.BLOCK) {
            this.impact(serverLevel, owner, blockHit.getLocation());
            return;
        }

        this.setPos(next);
        // Yaw is taken from the horizontal direction: motion (0, 0, 1) gives atan2 = 90°, minus 90
        // = 0. Pitch is the negated elevation, so straight-up motion gives -90.
        this.setYRot((float) Mth.wrapDegrees(Math.toDegrees(Math.atan2(motion.z, motion.x)) - 90.0D));
        this.setXRot((float) Mth.wrapDegrees(-Math.toDegrees(Math.atan2(motion.y, Math.sqrt(motion.x * motion.x + motion.z * motion.z)))));
        serverLevel.sendParticles(
                ParticleTypes.WAX_ON,
                next.x,
                next.y,
                next.z,
                this.isCharged() ? 4 : 2,
                0.05D,
                0.05D,
                0.05D,
                0.003D);
        serverLevel.sendParticles(
                ParticleTypes.ENCHANTED_HIT,
                next.x,
                next.y,
                next.z,
                this.isCharged() ? 2 : 1,
                0.04D,
                0.04D,
                0.04D,
                0.001D);

        // Reaching either limit detonates the shot at its new position, so a shot that hits
        // nothing still explodes and is not simply removed.
        if (this.distanceTraveled >= 54.0D || this.lifeTicks >= 36) {
            this.impact(serverLevel, owner, next);
        }
    }

    private void impact(ServerLevel level, ServerPlayer owner, Vec3 impactPos) {
        // Charged shots sound lower, at a pitch of 0.75 instead of 1.08.
        level.playSound(null, BlockPos.containing(impactPos), SoundEvents.TRIDENT_HIT, SoundSource.PLAYERS, 0.75F, this.isCharged() ? 0.75F : 1.08F);
        // Particle spread is 8% of aoeRadius; a radius of 3 gives 0.24 on each axis.
        level.sendParticles(
                ParticleTypes.WAX_ON,
                impactPos.x,
                impactPos.y,
                impactPos.z,
                this.isCharged() ? 14 : 7,
                this.aoeRadius * 0.08D,
                this.aoeRadius * 0.08D,
                this.aoeRadius * 0.08D,
                0.01D);
        level.sendParticles(
                ParticleTypes.ENCHANTED_HIT,
                impactPos.x,
                impactPos.y,
                impactPos.z,
                this.isCharged() ? 10 : 5,
                this.aoeRadius * 0.08D,
                this.aoeRadius * 0.08D,
                this.aoeRadius * 0.08D,
                0.01D);

        // The box reaches aoeRadius horizontally and 0.75 of it vertically; radius 4 gives an 8 ×
        // 6 × 8 box. Its corners are included, since it is a box and not a sphere.
        AABB area = new AABB(impactPos, impactPos).inflate(this.aoeRadius, this.aoeRadius * 0.75D, this.aoeRadius);
        for (LivingEntity target : level.getEntitiesOfClass(
                LivingEntity.class,
                area,
                living -> living.isAlive() && living != owner && !owner.isAlliedTo(living))) {
            // Damage goes through AttackData with this shot's attack id. Every target in the box
            // takes the full damage, with no falloff by distance.
            AttackData.dealDamage(owner, target, this.damage, this.attackId, null);
            Vec3 away = target.position().subtract(impactPos);
            // For a target standing exactly on the impact point, the owner's look direction is
            // used instead, so normalize never receives a zero vector.
            if (away.lengthSqr() <= 1.0E-6) {
                away = owner.getLookAngle();
            }
            away = away.normalize();
            ReactionRuntimeManager.applyImpactCollision(target, this.isCharged() ? 1.8F : 1.05F, owner);
            // The horizontal push is 0.72 per unit direction when charged and 0.34 otherwise, with
            // a vertical lift of 0.18 or 0.08.
            target.push(
                    away.x * (this.isCharged() ? 0.72D : 0.34D),
                    this.isCharged() ? 0.18D : 0.08D,
                    away.z * (this.isCharged() ? 0.72D : 0.34D));
            // Marks the target's velocity as changed, so the push reaches the client.
            target.hurtMarked = true;
        }

        // The shot is removed after one impact, so it never hits twice.
        this.discard();
    }

    @Nullable
    private LivingEntity findTargetOnPath(ServerPlayer owner, Vec3 start, Vec3 end) {
        // The coarse search box covers the segment, widened by the larger of 0.8 and 0.35 ×
        // aoeRadius; radius 4 gives 1.4.
        AABB searchArea = new AABB(start, end).inflate(Math.max(0.8D, this.aoeRadius * 0.35D));
        List<LivingEntity> candidates = this.level().getEntitiesOfClass(
                LivingEntity.class,
                searchArea,
                living -> living.isAlive() && living != owner && !owner.isAlliedTo(living));
        // Keeps candidates whose bounding box, grown by 0.18, intersects the segment, and picks
        // the one nearest the segment's start.
        return candidates.stream()
                .filter(candidate -> candidate.getBoundingBox().inflate(0.18D).clip(start, end).isPresent())
                .min(Comparator.comparingDouble(candidate -> candidate.distanceToSqr(start)))
                .orElse(null);
    }

    @Nullable
    private ServerPlayer resolveOwner(ServerLevel level) {
        if (this.ownerUUID == null) {
            return null;
        }
        // The player list returns null for a player who is not online, and tick then discards the
        // shot.
        return level.getServer().getPlayerList().getPlayer(this.ownerUUID);
    }

    @Override
    public InteractionIntent createInteractionIntent() {
        // No intent is produced on the client or once the shot has been removed.
        if (this.level().isClientSide() || this.isRemoved()) {
            return null;
        }

        ServerPlayer owner = this.level() instanceof ServerLevel serverLevel ? this.resolveOwner(serverLevel) : null;
        InteractionProfile profile = InteractionProfiles.get(InteractionProfileId.SORCERY_IMPACT);
        // The profile's verbs are copied into a new set before PROJECTILE and REDIRECTABLE are
        // added.
        EnumSet<InteractionVerb> verbs = EnumSet.copyOf(profile.verbs());
        verbs.add(InteractionVerb.PROJECTILE);
        verbs.add(InteractionVerb.REDIRECTABLE);

        Vec3 direction = this.getDeltaMovement();
        // A stationary shot reports +Z as its direction, so the normalize call below never gets a
        // zero vector.
        if (direction.lengthSqr() <= 1.0E-6) {
            direction = new Vec3(0.0D, 0.0D, 1.0D);
        }

        long now = this.level().getGameTime();
        // Without an owner, the style defaults to SWORD. The shape's first argument is 0.35 ×
        // aoeRadius with a floor of 0.9. Power rises by 0.32 when charged or 0.08 otherwise, and
        // integrity by 0.24 or 0.08. Clinch and pin biases are scaled down, guard pressure and
        // shear are raised, and the priority band is at least 2. The intent's time window runs
        // from one tick before now to three ticks after.
        return new InteractionIntent(
                owner,
                this,
                this.attackId,
                owner == null
                        ? net.mcreator.kagurabachicraft.combat.CombatStyleDetector.CombatStyle.SWORD
                        : CombatStyleDetector.detectStyle(owner),
                InteractionProfileId.SORCERY_IMPACT,
                InteractionIntentShape.projectile(Math.max(0.9D, (float) (this.aoeRadius * 0.35D)), 2.2F),
                profile.power() + (this.isCharged() ? 0.32F : 0.08F),
                profile.integrity() + (this.isCharged() ? 0.24F : 0.08F),
                profile.redirectability(),
                profile.splitBias(),
                profile.clinchBias() * 0.4F,
                profile.pinBias() * 0.35F,
                profile.carryStrength(),
                profile.guardPressure() + 0.08F,
                profile.shearPower() + 0.12F,
                Math.max(2, profile.priorityBand()),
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
}
