// Stand-in for the host (Minecraft 1.21.1): an animal a player can own
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal {
    @Nullable
    private UUID ownerUUID;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /**
     * In this stub taming only stores the player's UUID, and being tame just means having one; the
     * game also sets a synced tame flag and fires the taming trigger.
     */
    public void tame(Player player) {
        this.ownerUUID = player.getUUID();
    }

    public boolean isTame() {
        return ownerUUID != null;
    }

    /** The owner while it is in the same level. */
    @Nullable
    public LivingEntity getOwner() {
        if (ownerUUID == null) {
            return null;
        }
        Player player = level().getPlayerByUUID(ownerUUID);
        if (player != null) {
            return player;
        }
        return level().getEntityByUuid(ownerUUID) instanceof LivingEntity living ? living : null;
    }

    public boolean isOwnedBy(LivingEntity entity) {
        return ownerUUID != null && ownerUUID.equals(entity.getUUID());
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        if (isTame()) {
            if (other instanceof LivingEntity living && isOwnedBy(living)) {
                return true;
            }
            if (other instanceof TamableAnimal tamable && ownerUUID.equals(tamable.ownerUUID)) {
                return true;
            }
        }
        return super.isAlliedTo(other);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (ownerUUID != null) {
            tag.putUUID("Owner", ownerUUID);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        ownerUUID = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
    }
}
