/*
 * Tracks the living entities a player holds in chains and applies the effects of being bound. The
 * player's persistent NBT holds a list of compounds, one per target, each with the target's uuid,
 * a bind start tick and a duration. Each target keeps its own bound flag, owner uuid, chain HP and
 * last position. updateBoundEntities is the per-tick pass: it refreshes the disables and drops
 * entries that are gone, unbound, expired, too far away or out of chain HP. pullBoundEntities
 * moves targets toward the player, and the release methods clean up each target through
 * releaseEntity. Every method except releaseEntity returns at once on the client.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.YellowChains;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.mcreator.kagurabachicraft.sorcery.SorceryNbtMigration;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationPhenomenonCatalog;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationPhenomenonTracker;
import net.mcreator.kagurabachicraft.sorcery.util.SorceryEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Manages bound entities for Yellow Chains sorcery.
 * Handles chain physics, damage tracking, and entity release.
 */
public class YellowChainsBindingManager {
    
    /**
     * Updates bound entities, checking chain HP and duration
     * Should be called every tick while chains are active
     */
    public static void updateBoundEntities(Player player) {
        // The early return on the client is what makes the later cast to ServerLevel valid.
        if (player == null || player.level().isClientSide()) {
            return;
        }
        
        CompoundTag playerNBT = player.getPersistentData();
        // A missing key means nothing is bound, so no work is needed.
        if (!playerNBT.contains(YellowChainsNbtKeys.BOUND_ENTITIES)) {
            return;
        }
        
        // 10 is the NBT type id for compound tags, so only a list of compound entries is read
        // here.
        ListTag boundEntities = playerNBT.getList(YellowChainsNbtKeys.BOUND_ENTITIES, 10);
        ServerLevel level = (ServerLevel) player.level();
        // Level game time is the clock that bindStartTick and durationTicks are measured against.
        long currentTick = level.getGameTime();
        
        // Update each bound entity
        List<Integer> toRemove = new ArrayList<>();
        // Indices to drop are collected and removed after the loop, because removing inside it
        // would shift the entries still to be visited.
        for (int i = 0; i < boundEntities.size(); i++) {
            CompoundTag entityTag = boundEntities.getCompound(i);
            // "uuid" is the same field name as YellowChainsNbtKeys.TAG_UUID.
            UUID entityUUID = entityTag.getUUID("uuid");
            long bindStartTick = entityTag.getLong(YellowChainsNbtKeys.TAG_BIND_START_TICK);
            int durationTicks = entityTag.getInt(YellowChainsNbtKeys.TAG_DURATION_TICKS);
            
            // getEntity only finds entities loaded in this level. Such entries are dropped without
            // releaseEntity, so the target's own NBT is left as it is.
            Entity entity = level.getEntity(entityUUID);
            if (entity == null || !entity.isAlive() || !(entity instanceof LivingEntity target)) {
                toRemove.add(i);
                continue;
            }
            
            // Check if chains are still active on this entity
            CompoundTag targetNBT = target.getPersistentData();
            // Migration runs before the bound flag is read, so targets tagged under older key
            // names are still recognised.
            SorceryNbtMigration.migrateYellowChainsTargetEntityNbt(targetNBT);
            // If the target's own bound flag is false or missing, the entry is dropped without a
            // release.
            if (!targetNBT.getBoolean(YellowChainsNbtKeys.TARGET_BOUND)) {
                toRemove.add(i);
                continue;
            }
            
            // Check duration expiration
            if (currentTick - bindStartTick >= durationTicks) {
                // Expiry example: bound at tick 1000 for 200 ticks, the target is released on the
                // first update at or after tick 1200.
                releaseEntity(player, target, i);
                toRemove.add(i);
                continue;
            }
            
            // Check distance - chains break if too far
            double distance = player.position().distanceTo(target.position());
            // Straight-line distance over CHAIN_BREAK_DISTANCE (30 blocks) snaps the chain
            // whatever HP it has left.
            if (distance > YellowChainsConfig.CHAIN_BREAK_DISTANCE) {
                releaseEntity(player, target, i);
                toRemove.add(i);
                continue;
            }
            
            // Apply statuses (centralized)
            int remainingTicks = (int) Math.max(1, durationTicks - (currentTick - bindStartTick));
            // Both disables are reapplied every tick with the time left, so they end together with
            // the bind. Example: start 1000, duration 200, now 1150 gives 50 ticks. The max(1, …)
            // keeps the value at least 1.
            YellowChainsStatusEffects.applyDisableLightAttack(target, remainingTicks);
            YellowChainsStatusEffects.applyDisableSorcery(target, remainingTicks);

            // Phenomenon: chains/disables am Spieler werden als Kontrolle mit diesem Slot erkannt
            if (target instanceof Player targetPlayer) {
                // Only player targets are recorded, always under the phenomenon id for
                // YellowChains with the UTILITY slot, whichever ability bound them.
                AdaptationPhenomenonTracker.recordControlContact(targetPlayer, player,
                        AdaptationPhenomenonCatalog.buildPhenomenonId("YellowChains", AbilitySlot.UTILITY));
            }

            // Update chain HP based on movement (simplified - only checks if entity moved)
            double chainHP = targetNBT.getDouble(YellowChainsNbtKeys.TARGET_CHAIN_HP);
            // The last position is the one saved on the previous update of this target.
            double lastX = targetNBT.getDouble(YellowChainsNbtKeys.TARGET_LAST_POS_X);
            double lastY = targetNBT.getDouble(YellowChainsNbtKeys.TARGET_LAST_POS_Y);
            double lastZ = targetNBT.getDouble(YellowChainsNbtKeys.TARGET_LAST_POS_Z);

            Vec3 currentPos = target.position();
            // Euclidean distance moved since that saved position.
            double distanceMoved = Math.sqrt(Math.pow(currentPos.x - lastX, 2) +
                    Math.pow(currentPos.y - lastY, 2) +
                    Math.pow(currentPos.z - lastZ, 2));

            // Movement of 0.01 blocks or less is ignored. Otherwise HP drops by distance ×
            // CHAIN_DAMAGE_PER_BLOCK: moving 1.5 blocks costs 3.0 HP, so chains holding 100.0 last
            // 50 blocks of total movement.
            if (distanceMoved > 0.01) { // Entity moved
                chainHP -= distanceMoved * YellowChainsConfig.CHAIN_DAMAGE_PER_BLOCK;
                targetNBT.putDouble(YellowChainsNbtKeys.TARGET_CHAIN_HP, chainHP);
            }

            // The position is saved on every update, even without movement, so the next update
            // measures only that tick's displacement.
            targetNBT.putDouble(YellowChainsNbtKeys.TARGET_LAST_POS_X, currentPos.x);
            targetNBT.putDouble(YellowChainsNbtKeys.TARGET_LAST_POS_Y, currentPos.y);
            targetNBT.putDouble(YellowChainsNbtKeys.TARGET_LAST_POS_Z, currentPos.z);

            // Check if chains broke
            if (chainHP <= 0) {
                // A target with no stored chain HP reads 0.0 here and is released on this update.
                releaseEntity(player, target, i);
                toRemove.add(i);
            }
        }
        
        // Remove released entities from list
        for (int i = toRemove.size() - 1; i >= 0; i--) {
            // Removal runs from the highest index down so earlier indices stay valid. intValue()
            // selects remove(int) rather than remove(Object).
            boundEntities.remove(toRemove.get(i).intValue());
        }
        // Stores the pruned list back under the same player key.
        playerNBT.put(YellowChainsNbtKeys.BOUND_ENTITIES, boundEntities);
    }
    
    /**
     * Pulls bound entities toward the player (Secondary ability)
     */
    public static void pullBoundEntities(Player player) {
        // Like the update, pulling runs only on the server.
        if (player == null || player.level().isClientSide()) {
            return;
        }
        
        CompoundTag playerNBT = player.getPersistentData();
        if (!playerNBT.contains(YellowChainsNbtKeys.BOUND_ENTITIES)) {
            return;
        }
        
        ListTag boundEntities = playerNBT.getList(YellowChainsNbtKeys.BOUND_ENTITIES, 10);
        ServerLevel level = (ServerLevel) player.level();
        Vec3 playerPos = player.position();
        
        // Invalid entries are skipped here, not removed; pruning is left to updateBoundEntities.
        for (int i = 0; i < boundEntities.size(); i++) {
            CompoundTag entityTag = boundEntities.getCompound(i);
            UUID entityUUID = entityTag.getUUID("uuid");
            
            Entity entity = level.getEntity(entityUUID);
            if (entity == null || !entity.isAlive() || !(entity instanceof LivingEntity target)) {
                continue;
            }
            
            // Migration: alte Tag-Keys robust übernehmen (nur falls vorhanden)
            SorceryNbtMigration.migrateYellowChainsTargetEntityNbt(target.getPersistentData());
            
            // Calculate direction to player
            Vec3 targetPos = target.position();
            // This distance decides between the strong pull (beyond MAX_CHAIN_DISTANCE, 5 blocks)
            // and the gentle pull.
            double distance = playerPos.distanceTo(targetPos);
            
            // Beyond 5 blocks the pull uses CHAIN_PULL_BACK_FORCE (0.3).
            if (distance > YellowChainsConfig.MAX_CHAIN_DISTANCE) {
                // Pull in both directions (creates tension)
                Vec3 toPlayer = playerPos.subtract(targetPos).normalize();
                
                // Pull bound entity toward player
                double pullForce = YellowChainsConfig.CHAIN_PULL_BACK_FORCE;
                // A bound player and the caster are drawn toward each other; any other entity is
                // pulled alone.
                if (target instanceof Player) {
                    // Pull both toward each other
                    Vec3 pullDir = toPlayer.scale(pullForce);
                    // The bound player gets 0.3 of velocity toward the caster.
                    SorceryEffects.addVelocity(target, pullDir);
                    
                    // Also pull player slightly toward entity
                    Vec3 toBound = targetPos.subtract(playerPos).normalize();
                    // The caster gets half the force, 0.3 × 0.5 = 0.15, toward the bound player.
                    SorceryEffects.addVelocity(player, toBound.scale(pullForce * 0.5));
                } else {
                    // Only pull entity
                    SorceryEffects.pullTarget(
                            target, toPlayer, pullForce);
                }
            } else {
                // Gentle pull to keep entity close
                Vec3 toPlayer = playerPos.subtract(targetPos).normalize();
                // Within 5 blocks the pull is SECONDARY_PULL_SPEED (0.15). When both positions
                // coincide, normalize gives the zero vector as the direction.
                double pullSpeed = YellowChainsConfig.SECONDARY_PULL_SPEED;
                SorceryEffects.pullTarget(
                        target, toPlayer, pullSpeed);
            }
        }
    }
    
    /**
     * Releases a specific entity from chains
     */
    public static void releaseEntity(Player player, LivingEntity target, int index) {
        // Cleans up only the target's side of the bind. Callers remove the entry from the player's
        // list themselves.
        if (target != null) {
            // Remove statuses (centralized)
            YellowChainsStatusEffects.removeDisableEffects(target);
            
            // Remove chain data from target
            CompoundTag targetNBT = target.getPersistentData();
            // Clearing the target NBT drops the bound flag, so later updates skip this target.
            SorceryNbtMigration.clearYellowChainsTargetEntityNbt(targetNBT);
        }
        
        // Play release sound
        if (player != null && player.level() instanceof ServerLevel level && target != null) {
            // A null source player means the sound is sent to every nearby player. It plays at the
            // target's block at volume 0.8 and pitch 1.5.
            level.playSound(null, target.blockPosition(), 
                    SoundEvents.CHAIN_BREAK, SoundSource.PLAYERS, 0.8F, 1.5F);
        }
    }
    
    /**
     * Releases all bound entities
     */
    public static void releaseAllEntities(Player player) {
        // Releases every listed target and then deletes the whole list key.
        if (player == null || player.level().isClientSide()) {
            return;
        }
        
        CompoundTag playerNBT = player.getPersistentData();
        if (!playerNBT.contains(YellowChainsNbtKeys.BOUND_ENTITIES)) {
            return;
        }
        
        ListTag boundEntities = playerNBT.getList(YellowChainsNbtKeys.BOUND_ENTITIES, 10);
        ServerLevel level = (ServerLevel) player.level();
        
        for (int i = 0; i < boundEntities.size(); i++) {
            CompoundTag entityTag = boundEntities.getCompound(i);
            UUID entityUUID = entityTag.getUUID("uuid");
            
            Entity entity = level.getEntity(entityUUID);
            // Entries whose entity is not loaded or not living are skipped. The whole list is
            // still removed below, so their target NBT is not cleared here.
            if (entity instanceof LivingEntity target) {
                releaseEntity(player, target, i);
            }
        }
        
        // Clear bound entities list
        playerNBT.remove(YellowChainsNbtKeys.BOUND_ENTITIES);
    }
    
    /**
     * Releases a specific entity by UUID
     */
    public static boolean releaseEntityByUUID(Player player, UUID targetUUID) {
        // Returns true only when an entry for targetUUID was found, released and removed.
        if (player == null || player.level().isClientSide()) {
            return false;
        }
        
        CompoundTag playerNBT = player.getPersistentData();
        if (!playerNBT.contains(YellowChainsNbtKeys.BOUND_ENTITIES)) {
            return false;
        }
        
        ListTag boundEntities = playerNBT.getList(YellowChainsNbtKeys.BOUND_ENTITIES, 10);
        ServerLevel level = (ServerLevel) player.level();
        
        for (int i = 0; i < boundEntities.size(); i++) {
            CompoundTag entityTag = boundEntities.getCompound(i);
            UUID entityUUID = entityTag.getUUID("uuid");
            
            // Only the first entry with a matching uuid is handled.
            if (entityUUID.equals(targetUUID)) {
                Entity entity = level.getEntity(entityUUID);
                // If the matching entity is not a loaded living entity, the loop goes on and the
                // method ends up returning false.
                if (entity instanceof LivingEntity target) {
                    releaseEntity(player, target, i);
                    // The entry is removed at i and the method returns at once, so the shifted
                    // indices are never visited.
                    boundEntities.remove(i);
                    playerNBT.put(YellowChainsNbtKeys.BOUND_ENTITIES, boundEntities);
                    return true;
                }
            }
        }
        
        return false;
    }

    /**
     * Releases a bound target entity from any owner by resolving owner_uuid from the target.
     *
     * @return the owner's release result if the owner is online, otherwise whether an owner UUID was stored
     */
    public static boolean releaseEntityFromAnyOwner(LivingEntity target) {
        // Works from the target's side, for callers that hold the bound entity but not its owner.
        if (target == null || target.level().isClientSide()) {
            return false;
        }

        CompoundTag targetNBT = target.getPersistentData();
        // Migration runs first so that an owner uuid stored under an older key is found.
        SorceryNbtMigration.migrateYellowChainsTargetEntityNbt(targetNBT);

        // hasUUID checks for the int-array form that putUUID writes; without it the owner is null.
        UUID ownerUuid = targetNBT.hasUUID(YellowChainsNbtKeys.TARGET_OWNER_UUID)
                ? targetNBT.getUUID(YellowChainsNbtKeys.TARGET_OWNER_UUID)
                : null;

        if (ownerUuid != null && target.level() instanceof ServerLevel level) {
            // getPlayerByUUID only searches players in this same level, so an owner in another
            // dimension counts as absent.
            Player owner = level.getPlayerByUUID(ownerUuid);
            if (owner != null) {
                // When the owner is found, their release result is returned directly; the local
                // cleanup below does not run on this path.
                return releaseEntityByUUID(owner, target.getUUID());
            }
        }

        // Owner offline/missing: still clean local effects and target NBT.
        YellowChainsStatusEffects.removeDisableEffects(target);
        // With the owner absent, the effects and target NBT are cleared here, but the entry
        // remains in the owner's own list.
        SorceryNbtMigration.clearYellowChainsTargetEntityNbt(targetNBT);
        // True when an owner uuid was stored even though no owner was found; false when the target
        // had none.
        return ownerUuid != null;
    }
}
