/*
 * A player-owned flying hand that moves only under server control. Outbound, it travels 2.4 blocks
 * per tick and steers toward where the owner is looking, breaking blocks along its path. It stops
 * when it strikes a living target or reaches its distance or tick limit. A strike sets off an
 * explosion that breaks blocks and damages, burns and knocks back nearby non-allied entities.
 * After the strike or the limit, beginReturn switches it to a returning phase: it flies back to a
 * point just in front of the owner's eyes, damages entities it crosses with a per-target cooldown,
 * and reattaches through FlameBoneRuntime.
 */
package net.mcreator.kagurabachicraft.entity.sorcery;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionExecutor;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionRequest;
import net.mcreator.kagurabachicraft.combat.effects.CombatBurningHelper;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntent;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentProvider;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfile;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfiles;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.sorcery.sorceries.FlameBone.FlameBoneRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class FlameBoneHandEntity extends Entity implements InteractionIntentProvider {
    /**
     * Keys for the owner, the counters and the phase flag in the entity's save tag; read and write
     * use the same keys.
     */
    private static final String OWNER_UUID_TAG = "owner_uuid";
    private static final String LIFE_TICKS_TAG = "life_ticks";
    private static final String RETURNING_TAG = "returning";
    private static final String DISTANCE_TRAVELED_TAG = "distance_traveled";

    /**
     * A null owner makes resolveOwner return null, so the next server tick discards the hand.
     */
    @Nullable
    private UUID ownerUUID;

    /**
     * Counts outbound ticks only; tickReturning never increments it.
     */
    private int lifeTicks;
    private boolean returning;
    /**
     * Sum of outbound step lengths; every step is exactly 2.4, so it crosses 128 on the 54th
     * outbound tick (53 × 2.4 = 127.2, 54 × 2.4 = 129.6).
     */
    private double distanceTraveled;
    /**
     * Ticks left before each entity can be hit again by the return sweep; an entry is removed once
     * it counts down to zero.
     */
    private final Map<UUID, Integer> returnHitCooldowns = new HashMap<>();

    public FlameBoneHandEntity(EntityType<? extends FlameBoneHandEntity> type, Level level) {
        super(type, level);
        // noPhysics is set so the hand is moved purely by setPos each tick, with no collision
        // against blocks.
        this.noPhysics = true;
    }

    /**
     * Passing null clears the owner, and the hand is then discarded on its next server tick.
     */
    public void setOwner(ServerPlayer owner) {
        this.ownerUUID = owner == null ? null : owner.getUUID();
    }

    /**
     * Only the first call has any effect, so a hit and a limit on the same tick cannot notify the
     * runtime twice. The flag is set even when no owner is online; the runtime is told only on the
     * server with the owner found. A forced return passes a duration of 13 and a normal one passes
     * 26.
     */
    public void beginReturn(boolean forced) {
        if (this.returning) {
            return;
        }
        this.returning = true;
        if (!this.level().isClientSide() && this.ownerUUID != null && this.level() instanceof ServerLevel serverLevel) {
            ServerPlayer owner = serverLevel.getServer().getPlayerList().getPlayer(this.ownerUUID);
            if (owner != null) {
                int duration = forced ? Math.max(8, 13) : 26;
                FlameBoneRuntime.beginHandReturning(owner, this.getUUID(), this.level().getGameTime(), duration);
            }
        }
    }

    /**
     * No tracked data is registered, so the owner and phase exist only as server-side fields.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // If the owner key is missing, any owner already set is left in place; missing numeric and
        // boolean keys read as 0 and false.
        if (tag.hasUUID(OWNER_UUID_TAG)) {
            this.ownerUUID = tag.getUUID(OWNER_UUID_TAG);
        }
        this.lifeTicks = tag.getInt(LIFE_TICKS_TAG);
        this.returning = tag.getBoolean(RETURNING_TAG);
        this.distanceTraveled = tag.getDouble(DISTANCE_TRAVELED_TAG);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.ownerUUID != null) {
            tag.putUUID(OWNER_UUID_TAG, this.ownerUUID);
        }
        tag.putInt(LIFE_TICKS_TAG, this.lifeTicks);
        tag.putBoolean(RETURNING_TAG, this.returning);
        tag.putDouble(DISTANCE_TRAVELED_TAG, this.distanceTraveled);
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
    public void tick() {
        super.tick();

        // The client only extrapolates the position from the last velocity it received and shows a
        // particle every 20 ticks; all hits and phase changes happen on the server.
        if (this.level().isClientSide()) {
            this.setPos(this.position().add(this.getDeltaMovement()));
            if (this.tickCount % 20 == 0) {
                this.level().addParticle(
                        (ParticleOptions) KagurabachiCraftModParticleTypes.FLAME_LIT.get(),
                        this.getX(), this.getY(), this.getZ(),
                        0.0, 0.0, 0.0);
            }
            return;
        }

        if (this.level() instanceof ServerLevel serverLevel) {
            ServerPlayer owner = resolveOwner(serverLevel);
            // An owner who logged out or died ends the hand immediately, with no return flight or
            // reattachment.
            if (owner == null || !owner.isAlive()) {
                this.discard();
                return;
            }
            if (this.returning) {
                tickReturning(serverLevel, owner);
                return;
            }
            tickOutbound(serverLevel, owner);
        } else {
            this.discard();
        }
    }

    private void tickOutbound(ServerLevel level, ServerPlayer owner) {
        Vec3 previousPos = this.position();
        // While nearly stationary, such as on the first tick after spawning, the current heading
        // falls back to the owner's look direction.
        Vec3 currentDir = this.getDeltaMovement().lengthSqr() <= 1.0E-6 ? owner.getLookAngle() : this.getDeltaMovement().normalize();
        Vec3 targetDir = owner.getLookAngle();
        if (targetDir.lengthSqr() <= 1.0E-6) targetDir = currentDir;
        targetDir = targetDir.normalize();

        // Each tick the heading moves 22% of the way toward the look direction, so the hand curves
        // toward a new aim over several ticks instead of snapping to it.
        Vec3 steeredDir = currentDir.lerp(targetDir, 0.22D);
        if (steeredDir.lengthSqr() <= 1.0E-6) steeredDir = targetDir;
        steeredDir = steeredDir.normalize();

        Vec3 velocity = steeredDir.scale(2.4D);
        Vec3 nextPos = previousPos.add(velocity);

        // Distance and lifetime advance before the hit test, so a tick that ends in a hit still
        // counts.
        this.distanceTraveled += velocity.length();
        this.lifeTicks++;

        // Blocks are cleared along the full step before targets are checked; on a hit tick the
        // blocks are already broken even though the hand does not move.
        breakPathBlocks(level, owner, previousPos, velocity);
        LivingEntity hitTarget = findTargetOnPath(owner, previousPos, nextPos);
        if (hitTarget != null) {
            // The explosion is centred at 45% of the target's height, which lies inside its
            // bounding box, so the struck target is also inside the damage area.
            explodeImpact(level, owner, hitTarget.position().add(0.0D, hitTarget.getBbHeight() * 0.45D, 0.0D));
            beginReturn(false);
            return;
        }

        this.setDeltaMovement(velocity);
        this.setPos(nextPos);
        // Yaw is the heading angle less 90°: velocity along +Z gives atan2(1, 0) = 90°, so yaw is
        // 0. Pitch is the negated elevation angle, so an upward climb gives a negative pitch.
        this.setYRot((float) Mth.wrapDegrees(Math.toDegrees(Math.atan2(velocity.z, velocity.x)) - 90.0D));
        this.setXRot((float) Mth.wrapDegrees(-Math.toDegrees(Math.atan2(velocity.y, Math.sqrt(velocity.x * velocity.x + velocity.z * velocity.z)))));

        level.sendParticles(
                KagurabachiCraftModParticleTypes.FLAME_LIT.get(),
                nextPos.x, nextPos.y, nextPos.z,
                1, 0.12D, 0.12D, 0.12D, 0.01D);

        if (this.distanceTraveled >= 128.0D || this.lifeTicks >= 272) {
            beginReturn(false);
        }
    }

    private void tickReturning(ServerLevel level, ServerPlayer owner) {
        // Cooldowns are counted down before this tick's sweep. An entity hit on tick t therefore
        // sits at 6, reaches 0 and is removed on tick t+6, and can be hit again that same tick.
        tickReturnHitCooldowns();
        Vec3 target = owner.getEyePosition().add(owner.getLookAngle().scale(0.45D));
        Vec3 previousPos = this.position();
        Vec3 toOwner = target.subtract(this.position());
        // A target within 1.15 blocks of the point just in front of the owner's eyes reattaches
        // the hand. The return step of up to 2.9 is capped at the remaining distance, so the hand
        // lands on the point instead of passing it.
        if (toOwner.lengthSqr() <= 1.15D * 1.15D) {
            FlameBoneRuntime.attachHand(owner);
            this.discard();
            return;
        }

        Vec3 direction = toOwner.normalize();
        // Example with a still owner: at 5.0 blocks away the hand steps 2.9, leaving 2.1. That is
        // beyond the 1.15 threshold, so the next step is capped at 2.1 and lands on the point. The
        // following tick attaches it.
        Vec3 velocity = direction.scale(Math.min(2.9D, toOwner.length()));
        Vec3 nextPos = previousPos.add(velocity);

        // Damage is applied before the move, along the same start and end points the hand is about
        // to travel.
        applyReturnPathDamage(level, owner, previousPos, nextPos, direction);

        this.setDeltaMovement(velocity);
        this.setPos(nextPos);
        this.setYRot((float) Mth.wrapDegrees(Math.toDegrees(Math.atan2(velocity.z, velocity.x)) - 90.0D));
        this.setXRot((float) Mth.wrapDegrees(-Math.toDegrees(Math.atan2(velocity.y, Math.sqrt(velocity.x * velocity.x + velocity.z * velocity.z)))));

        level.sendParticles(
                KagurabachiCraftModParticleTypes.FLAME_LIT.get(),
                this.getX(), this.getY(), this.getZ(),
                1, 0.10D, 0.10D, 0.10D, 0.005D);
    }

    private void breakPathBlocks(ServerLevel level, ServerPlayer owner, Vec3 previousPos, Vec3 velocity) {
        // Because the outbound step is always 2.4, the swept length here is 2.8. The 0.6 floor and
        // the look-direction fallback only matter for a near-zero step.
        Vec3 direction = velocity.lengthSqr() <= 1.0E-6 ? owner.getLookAngle() : velocity.normalize();
        double length = Math.max(0.6D, velocity.length());
        // The swept shape starts at the old position and reaches 0.4 past the new one. The blocks
        // it breaks drop no items and number at most 64 per tick.
        DestructionExecutor.execute(
                DestructionRequest.builder(level, DestructionProfile.DASH_PATH)
                        .attacker(owner)
                        .origin(previousPos)
                        .direction(direction)
                        .radius(1.7D)
                        .length(length + 0.4D)
                        .maxBlocksOverride(64)
                        .dropItems(false)
                        .build()
        );
    }

    private void explodeImpact(ServerLevel level, ServerPlayer owner, Vec3 impactPos) {
        level.playSound(null, BlockPos.containing(impactPos),
                SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 1.0F, 0.9F);

        level.sendParticles(
                KagurabachiCraftModParticleTypes.FLAME_LIT.get(),
                impactPos.x, impactPos.y, impactPos.z,
                5, 1.4D, 1.4D, 1.4D, 0.08D);
        level.sendParticles(
                ParticleTypes.SMOKE,
                impactPos.x, impactPos.y + 0.3D, impactPos.z,
                2, 0.8D, 0.8D, 0.8D, 0.02D);

        // The block burst uses a radius of 2.856, the larger of the two constants, and breaks at
        // most 90 blocks with no drops.
        DestructionExecutor.execute(
                DestructionRequest.builder(level, DestructionProfile.BURST_ARC)
                        .attacker(owner)
                        .origin(impactPos)
                        .direction(owner.getLookAngle())
                        .radius(Math.max(2.2D, 2.8560000000000003D))
                        .maxBlocksOverride(90)
                        .dropItems(false)
                        .build()
        );

        float damage = DamageHelper.calculate(owner, 16.5f);
        // The damage box is 8.4 × 7.56 × 8.4 blocks centred on the impact, since inflate adds each
        // amount to both sides.
        AABB area = new AABB(impactPos, impactPos).inflate(4.2D, 3.7800000000000002D, 4.2D);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area,
                living -> living.isAlive() && living != owner && !owner.isAlliedTo(living))) {
            AttackData.dealDamage(owner, target, damage, "flame_bone_secondary_hand_launch", null);
            CombatBurningHelper.applyBurn(owner, target, CombatBurningHelper.BurnTier.FLAME_BONE, 140, "flame_bone_secondary_hand_launch");
            Vec3 away = target.position().subtract(impactPos);
            // An entity standing exactly at the impact point would give a zero vector, which
            // cannot be normalised, so it is pushed along the owner's look direction instead.
            if (away.lengthSqr() <= 1.0E-6) away = owner.getLookAngle();
            away = away.normalize();
            target.push(away.x * 0.75D, 0.34D, away.z * 0.75D);
            // Setting hurtMarked makes the server send the new velocity to clients, so the
            // knockback shows up.
            target.hurtMarked = true;
        }
    }

    private void applyReturnPathDamage(ServerLevel level, ServerPlayer owner, Vec3 start, Vec3 end, Vec3 direction) {
        float damage = DamageHelper.calculate(owner, 11.55f);
        // The search box is only a broad pre-filter, widened by 1.65. The exact test is the
        // segment clip against each hitbox enlarged by 0.34.
        AABB searchArea = new AABB(start, end).inflate(Math.max(1.25D, 1.6500000000000001D));
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, searchArea,
                living -> living.isAlive() && living != owner && !owner.isAlliedTo(living));

        for (LivingEntity target : targets) {
            UUID targetId = target.getUUID();
            if (returnHitCooldowns.containsKey(targetId)) {
                continue;
            }
            if (target.getBoundingBox().inflate(0.34D).clip(start, end).isEmpty()) {
                continue;
            }

            AttackData.dealDamage(owner, target, damage, "flame_bone_secondary_return", null);
            CombatBurningHelper.applyBurn(owner, target, CombatBurningHelper.BurnTier.FLAME_BONE, 85, "flame_bone_secondary_return");
            // Knockback follows the return direction horizontally, so entities are dragged toward
            // the owner rather than thrown away from the hand.
            target.push(direction.x * 0.52D, 0.20D, direction.z * 0.52D);
            target.hurtMarked = true;
            returnHitCooldowns.put(targetId, 6);

            level.sendParticles(
                    KagurabachiCraftModParticleTypes.FLAME_LIT.get(),
                    target.getX(), target.getY() + target.getBbHeight() * 0.50D, target.getZ(),
                    2, 0.20D, 0.25D, 0.20D, 0.01D);
        }
    }

    private void tickReturnHitCooldowns() {
        if (this.returnHitCooldowns.isEmpty()) {
            return;
        }
        // An explicit iterator is used so expired entries can be removed while the map is being
        // walked.
        Iterator<Map.Entry<UUID, Integer>> iterator = this.returnHitCooldowns.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Integer> entry = iterator.next();
            int remaining = entry.getValue() - 1;
            if (remaining <= 0) {
                iterator.remove();
            } else {
                entry.setValue(remaining);
            }
        }
    }

    /**
     * Stays true from beginReturn until the hand is discarded, since nothing clears the flag.
     */
    public boolean isReturning() {
        return this.returning;
    }

    @Nullable
    private LivingEntity findTargetOnPath(ServerPlayer owner, Vec3 start, Vec3 end) {
        // The 1.1 widening only narrows the candidates. A candidate counts as hit only if the
        // segment crosses its hitbox enlarged by 0.28, and of those the one nearest the segment
        // start is returned, or null if none.
        AABB searchArea = new AABB(start, end).inflate(1.1D);
        List<LivingEntity> candidates = this.level().getEntitiesOfClass(
                LivingEntity.class, searchArea,
                living -> living.isAlive() && living != owner && !owner.isAlliedTo(living));

        return candidates.stream()
                .filter(candidate -> candidate.getBoundingBox().inflate(0.28D).clip(start, end).isPresent())
                .min(Comparator.comparingDouble(candidate -> candidate.distanceToSqr(start)))
                .orElse(null);
    }

    @Nullable
    private ServerPlayer resolveOwner(ServerLevel level) {
        if (this.ownerUUID == null) {
            return null;
        }
        return level.getServer().getPlayerList().getPlayer(this.ownerUUID);
    }

    @Override
    public InteractionIntent createInteractionIntent() {
        // No intent exists on clients or after removal. An offline owner still yields an intent,
        // with the owner set to null and the HAND style.
        if (this.level().isClientSide() || this.isRemoved()) {
            return null;
        }

        ServerPlayer owner = this.level() instanceof ServerLevel serverLevel ? resolveOwner(serverLevel) : null;
        InteractionProfile profile = InteractionProfiles.get(InteractionProfileId.SORCERY_IMPACT);
        // The profile's verbs are copied so that adding the projectile, redirect, carry and shear
        // verbs does not change the shared profile.
        EnumSet<InteractionVerb> verbs = EnumSet.copyOf(profile.verbs());
        verbs.add(InteractionVerb.PROJECTILE);
        verbs.add(InteractionVerb.REDIRECTABLE);
        verbs.add(InteractionVerb.CARRY);
        verbs.add(InteractionVerb.STRUCTURE_SHEAR);

        Vec3 direction = this.getDeltaMovement();
        // A stationary hand reports +Z as its direction, because a zero vector would normalise to
        // NaN.
        if (direction.lengthSqr() <= 1.0E-6) {
            direction = new Vec3(0.0D, 0.0D, 1.0D);
        }

        long now = this.level().getGameTime();
        return new InteractionIntent(
                owner,
                this,
                "flame_bone_secondary_hand_launch",
                owner == null ? CombatStyleDetector.CombatStyle.HAND : CombatStyleDetector.detectStyle(owner),
                InteractionProfileId.SORCERY_IMPACT,
                InteractionIntentShape.projectile(
                        Math.max(1.0D, profile.defaultShape().radius() + 0.25D),
                        Math.max(2.2D, profile.defaultShape().length())),
                profile.power() + 0.2f,
                profile.integrity() + 0.15f,
                profile.redirectability(),
                profile.splitBias(),
                profile.clinchBias() * 0.6f,
                profile.pinBias() * 0.6f,
                profile.carryStrength() + 0.2f,
                profile.guardPressure() + 0.12f,
                profile.shearPower() + 0.22f,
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
