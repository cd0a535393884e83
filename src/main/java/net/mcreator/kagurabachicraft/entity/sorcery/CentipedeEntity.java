/*
 * Keeps a decorative entity pinned just above a player on the server, and removes it once that
 * player cannot be found or has died. The entity does not collide with blocks. The owner is kept
 * only as a UUID, which is saved and reloaded with the entity and turned back into a live player
 * each server tick through getOwner. A synchronized enhanced flag, set at creation or from save
 * data, reaches clients and picks which of the two idle animations plays.
 */
package net.mcreator.kagurabachicraft.entity.sorcery;

import java.util.UUID;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

// A passive cosmetic entity that follows its owner closely.
public class CentipedeEntity extends Entity {

    /**
     * Assigned only from a non-null player or from save data; if it stays null, the first server
     * tick discards the entity.
     */
    private UUID ownerUUID;
    public final AnimationState idleAnimationState = new AnimationState();
    public final AnimationState idle2AnimationState = new AnimationState();
    /**
     * Synchronized to clients so the client-side tick can choose the animation; it defaults to
     * false until a constructor or save data sets it.
     */
    private static final EntityDataAccessor<Boolean> DATA_ENHANCED =
            SynchedEntityData.defineId(CentipedeEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * The entity type uses this for both fresh and loaded instances, so every centipede ignores
     * block collision and gravity and cannot be damaged; only tick moves it.
     */
    public CentipedeEntity(EntityType<? extends CentipedeEntity> type, Level world) {
        super(type, world);
        this.noPhysics = true;
        this.setNoGravity(true);
        this.setInvulnerable(true);
    }

    public CentipedeEntity(Level world, Vec3 pos, Player owner) {
        this(world, pos, owner, false);
    }

    // Creates a new centipede attached to the given player.
    public CentipedeEntity(Level world, Vec3 pos, Player owner, boolean isEnhanced) {
        // Delegates to the registry type so spawned centipedes get the same base setup as loaded
        // ones before position, owner and flag are applied.
        this(KagurabachiCraftModEntities.CENTIPEDE.get(), world);
        this.setPos(pos.x, pos.y, pos.z);
        if (owner != null) {
            this.ownerUUID = owner.getUUID();
        }
        this.setEnhanced(isEnhanced);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ENHANCED, false);
    }

    public boolean isEnhanced() {
        return this.entityData.get(DATA_ENHANCED);
    }

    public void setEnhanced(boolean enhanced) {
        this.entityData.set(DATA_ENHANCED, enhanced);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // A missing owner key leaves ownerUUID null, and a missing isEnhanced key reads back as
        // false.
        if (tag.hasUUID("ownerUUID")) {
            this.ownerUUID = tag.getUUID("ownerUUID");
        }
        this.setEnhanced(tag.getBoolean("isEnhanced"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.ownerUUID != null) {
            tag.putUUID("ownerUUID", this.ownerUUID);
        }
        tag.putBoolean("isEnhanced", this.isEnhanced());
    }

    public UUID getOwnerUUID() {
        return this.ownerUUID;
    }

    public Player getOwner() {
        // Returns null on the client, and on the server whenever no player with that UUID is
        // present in this level.
        if (this.ownerUUID != null && this.level() instanceof ServerLevel serverLevel) {
            return serverLevel.getPlayerByUUID(this.ownerUUID);
        }
        return null;
    }

    @Override
    public void tick() {
        super.tick();
        // Exactly one of the two idle animations runs on the client, and it switches as soon as
        // the synced flag changes.
        if (this.level().isClientSide()) {
            boolean enhanced = this.isEnhanced();
            this.idleAnimationState.animateWhen(!enhanced, this.tickCount);
            this.idle2AnimationState.animateWhen(enhanced, this.tickCount);
        }
        if (!this.level().isClientSide()) {
            Player owner = getOwner();
            // The lookup runs every tick, so the centipede is discarded on the first tick its
            // owner is missing from this level or dead.
            if (owner == null || !owner.isAlive()) {
                this.discard();
                return;
            }
            // Stay slightly above the player
            Vec3 ownerPos = owner.position().add(0, 0.2, 0);
            // Position is set directly rather than moved, so it snaps onto the owner each tick
            // regardless of blocks; an owner at y 64.0 puts it at 64.2.
            this.setPos(ownerPos.x, ownerPos.y, ownerPos.z);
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
