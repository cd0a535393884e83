/*
 * Runs the second stage of the Jobaku ability, the tendrils, on top of pegs stored in the caster's
 * persistent NBT. startTendrils needs four stored peg positions; it tags every living entity
 * inside the box spanned by the pegs and records their UUIDs in a list on the caster. While the
 * caster's active flag is set, tickTendrils pulls each listed target toward the peg center and
 * damages it. It drops targets that are gone, farther than 15 blocks from the nearest peg, or
 * whose struggle value reached 100. stopTendrils releases all listed targets and resets the
 * caster's state but keeps the pegs, and releaseTargetFromAnyOwner releases one target by
 * following its owner tag back to the caster. State is split between the caster's NBT (list,
 * active flag, activation time) and each target's NBT (trapped flag, owner UUID, struggle
 * progress), and trapped players also have four combat actions blocked.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Jobaku;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.mcreator.kagurabachicraft.sorcery.SorceryNbtMigration;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationPhenomenonCatalog;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationPhenomenonTracker;
import net.mcreator.kagurabachicraft.sorcery.util.SorceryEffects;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.mcreator.kagurabachicraft.util.player.PlayerAction;
import net.mcreator.kagurabachicraft.util.player.PlayerActionBlockSource;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Jobaku Secondary Ability: Tendrils
 *
 * Captures all living entities inside the area spanned by the 4 pegs,
 * pulls them toward the center and deals damage over time.
 * Tendrils snap when a target gets too far from every peg.
 */
public class ExecuteJobakuSecondaryProcedure {

    // ============ BALANCE CONSTANTS ============
    private static final double PULL_SPEED = 0.15;

    // ============ DOT DAMAGE CONSTANTS ============
    private static final double DAMAGE_PER_SECOND = 0.5;

    // ============ CHAIN BREAK CONSTANT ============
    private static final double MAX_TENDRIL_DISTANCE = 15.0;  // Beyond this, chains snap

    // ============ RESTRICTION TAGS FOR TRAPPED ENTITIES ============
    private static final PlayerAction[] DISABLED_ACTIONS = {
        PlayerAction.LIGHT_ATTACK,
        PlayerAction.HEAVY_ATTACK,
        PlayerAction.BLOCK,
        PlayerAction.PARRY
    };

    /**
     * Start tendrils and capture all targets inside the peg area
     */
    public static void startTendrils(Player player) {
        // Client-side calls return before any NBT is read or written, so all trap state lives on
        // the server copy of the player.
        if (player == null || player.level().isClientSide()) return;

        PlayerAnimationUtils.playAnimation(player, "jobaku_tendrils_activate", true);

        CompoundTag nbt = player.getPersistentData();

        // ============ MUST HAVE ALL 4 PEGS ============
        int pegCount = nbt.getInt(JobakuNbtKeys.PEG_COUNT);
        // The count is checked against a literal 4 rather than a shared constant, so both this
        // check and the one below must change if the peg total changes.
        if (pegCount < 4) {
            player.sendSystemMessage(Component.literal("You need 4 pegs to activate tendrils!")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        // ============ GET ALL PEG POSITIONS ============
        Vec3[] pegPositions = JobakuGeometryHelper.getAllPegPositions(nbt);

        // Validate all 4 pegs exist
        int validPegs = 0;
        // The stored count is not trusted by itself: each slot returned by the helper is counted
        // only if it holds a position, so a count of 4 with a missing coordinate set is still
        // rejected below.
        for (int i = 0; i < pegPositions.length; i++) {
            if (pegPositions[i] != null) validPegs++;
        }

        if (validPegs < 4) {
            player.sendSystemMessage(Component.literal("Invalid peg configuration! Found " + validPegs + "/4 valid pegs.")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        // ============ CALCULATE CENTER IMMEDIATELY ============
        Vec3 center = JobakuGeometryHelper.calculateCenter(pegPositions);
        // A null center ends activation with no message and no NBT changes, although the animation
        // above has already played.
        if (center == null) return;

        // ============ CALCULATE BOUNDING BOX (AREA) ============
        AABB captureArea = JobakuGeometryHelper.createBoundingBox(pegPositions);

        // Client-side calls returned at the top, so the level here is the server level and the
        // cast holds.
        ServerLevel serverLevel = (ServerLevel) player.level();

        // ============ VISUAL: MARK CAPTURE AREA CORNERS ============
        serverLevel.sendParticles(ParticleTypes.END_ROD,
            captureArea.minX, captureArea.minY, captureArea.minZ, 5, 0, 0, 0, 0);
        // Only the two opposite corners of the box get particles, the min corner and the max
        // corner, not its four sides.
        serverLevel.sendParticles(ParticleTypes.END_ROD,
            captureArea.maxX, captureArea.maxY, captureArea.maxZ, 5, 0, 0, 0, 0);

        // ============ DETECT ENTITIES IN AREA (CAPTURE THEM) ============
        List<LivingEntity> targets = serverLevel.getEntitiesOfClass(LivingEntity.class,
                captureArea,
                entity -> entity != player && entity.isAlive());

        // ============ ADD TO CAPTURED SET ============
        ListTag trappedEntities = new ListTag();
        // Targets are tagged inside this loop, before the empty check below; with no targets the
        // loop never runs, so the early return has nothing to undo.
        for (LivingEntity target : targets) {
            CompoundTag targetNbt = target.getPersistentData();
            SorceryNbtMigration.migrateJobakuTargetEntityNbt(targetNbt);
            targetNbt.putBoolean(JobakuNbtKeys.TARGET_TRAPPED, true);
            targetNbt.putUUID(JobakuNbtKeys.TARGET_OWNER_UUID, player.getUUID());
            // Struggle starts at 0 on every capture, overwriting any value left from an earlier
            // trap.
            targetNbt.putInt(JobakuNbtKeys.TARGET_STRUGGLE_PROGRESS, 0);

            // Apply restrictions
            if (target instanceof Player trappedPlayer) {
                applyJobakuRestrictions(trappedPlayer);
                // Only players are reported to the adaptation tracker, with the caster as the
                // source and an id built from the ability name and the secondary slot.
                AdaptationPhenomenonTracker.recordControlContact(
                    trappedPlayer,
                    player,
                    AdaptationPhenomenonCatalog.buildPhenomenonId("Jobaku", AbilitySlot.SECONDARY)
                );
            }

            // Add to list
            CompoundTag uuidTag = new CompoundTag();
            // Each entry is a compound holding a single "uuid" key, and every reader in this file
            // looks up that same key.
            uuidTag.putUUID("uuid", target.getUUID());
            trappedEntities.add(uuidTag);
        }

        if (targets.isEmpty()) {
            player.sendSystemMessage(Component.literal("No valid targets in capture area!")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        // ============ SAVE TO NBT ============
        nbt.put(JobakuNbtKeys.TRAPPED_ENTITIES, trappedEntities);
        nbt.putBoolean(JobakuNbtKeys.ACTIVE, true);
        // The activation time is written here and removed in stopTendrils; nothing in this file
        // reads it.
        nbt.putLong(JobakuNbtKeys.ACTIVATION_TIME, player.level().getGameTime());

        player.sendSystemMessage(Component.literal("Captured " + targets.size() + " target(s)!")
                .withStyle(ChatFormatting.DARK_PURPLE));

        // ============ SOUND ============
        serverLevel.playSound(null, center.x, center.y, center.z,
            SoundEvents.WITHER_AMBIENT, SoundSource.PLAYERS, 1.0f, 0.8f);
    }

    /**
     * Update trapped targets while tendrils are active
     */
    public static void tickTendrils(Player player) {
        if (player == null || player.level().isClientSide()) return;

        CompoundTag nbt = player.getPersistentData();
        // Without the active flag the tick ends at once, so calling this every tick while no trap
        // exists costs only this lookup.
        if (!nbt.getBoolean(JobakuNbtKeys.ACTIVE)) return;

        // ============ GET PEG POSITIONS FOR DISTANCE CHECK ============
        Vec3[] pegPositions = JobakuGeometryHelper.getAllPegPositions(nbt);
        Vec3 center = JobakuGeometryHelper.calculateCenter(pegPositions);
        if (center == null) return;

        ServerLevel serverLevel = (ServerLevel) player.level();

        // Type 10 is the NBT compound tag id, matching the compound entries written in
        // startTendrils.
        ListTag trappedEntities = nbt.getList(JobakuNbtKeys.TRAPPED_ENTITIES, 10);
        // Removals are collected and applied after the loop so that indices stay valid while the
        // list is being walked.
        List<UUID> entitiesToRemove = new ArrayList<>();

        // ============ PROCESS EACH TRAPPED ENTITY ============
        for (int i = 0; i < trappedEntities.size(); i++) {
            UUID entityUUID = trappedEntities.getCompound(i).getUUID("uuid");
            Entity entity = serverLevel.getEntity(entityUUID);

            // A target that is missing, dead or not living is dropped from the list only; its own
            // tags are not touched here, since the entity may not be available.
            if (entity == null || !entity.isAlive() || !(entity instanceof LivingEntity target)) {
                entitiesToRemove.add(entityUUID);
                continue;
            }

            // ============ CHECK IF TARGET DISTANCE FROM ANY PEG > MAX ============
            double minDistanceToPeg = Double.MAX_VALUE;
            for (Vec3 peg : pegPositions) {
                if (peg != null) {
                    double dist = entity.position().distanceTo(peg);
                    minDistanceToPeg = Math.min(minDistanceToPeg, dist);
                }
            }

            if (minDistanceToPeg > MAX_TENDRIL_DISTANCE) {
                // Chains snap!
                entitiesToRemove.add(entityUUID);

                // Clear restrictions
                if (target instanceof Player trappedPlayer) {
                    clearJobakuRestrictions(trappedPlayer);
                }

                SorceryNbtMigration.clearJobakuTargetEntityNbt(target.getPersistentData());

                // Sound effect: chain break
                serverLevel.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.ITEM_BREAK, SoundSource.PLAYERS, 0.8f, 1.5f);

                serverLevel.sendParticles(ParticleTypes.CRIT,
                    entity.getX(), entity.getY() + 1, entity.getZ(), 15, 0.5, 0.5, 0.5, 0.1);

                player.sendSystemMessage(Component.literal("Tendrils snapped! " + target.getName().getString() + " escaped.")
                        .withStyle(ChatFormatting.RED));
                continue;
            }

            // ============ PULL ENTITY TOWARD CENTER ============
            Vec3 toCenter = center.subtract(entity.position()).normalize();
            // The direction is normalized, so the pull strength comes from PULL_SPEED alone and
            // does not grow with distance from the center.
            SorceryEffects.pullTarget(target, toCenter, PULL_SPEED);

            // ============ APPLY DOT DAMAGE ============
            float dotDamage = DamageHelper.calculate(player, DAMAGE_PER_SECOND, DamageHelper.DamageType.SORCERY);
            AttackData.dealDamage(player, target, dotDamage, "jobaku_secondary_dot", null);

            // ============ CHECK STRUGGLE/ESCAPE ============
            CompoundTag targetNBT = target.getPersistentData();
            SorceryNbtMigration.migrateJobakuTargetEntityNbt(targetNBT);
            int struggle = targetNBT.getInt(JobakuNbtKeys.TARGET_STRUGGLE_PROGRESS);
            // This method only lowers struggle by 5, floored at 0, so for the check below to pass
            // the stored value must already be at least 105: 110 becomes 105 and frees the target,
            // while 104 becomes 99 and keeps it.
            struggle = Math.max(0, struggle - 5);  // Damp struggle each tick
            targetNBT.putInt(JobakuNbtKeys.TARGET_STRUGGLE_PROGRESS, struggle);

            if (struggle >= 100) {
                entitiesToRemove.add(entityUUID);

                // Clear restrictions
                if (target instanceof Player trappedPlayer) {
                    clearJobakuRestrictions(trappedPlayer);
                }

                SorceryNbtMigration.clearJobakuTargetEntityNbt(target.getPersistentData());

                player.sendSystemMessage(Component.literal(target.getName().getString() + " broke free!")
                        .withStyle(ChatFormatting.RED));
            }
        }

        // Remove broken entities
        for (UUID uuid : entitiesToRemove) {
            // Only the first matching entry is removed per UUID, and the break stops the scan
            // right after the removal shifts later indices down.
            for (int i = 0; i < trappedEntities.size(); i++) {
                if (trappedEntities.getCompound(i).getUUID("uuid").equals(uuid)) {
                    trappedEntities.remove(i);
                    break;
                }
            }
        }

        // Stop tendrils if all broken
        if (trappedEntities.isEmpty()) {
            // Once no entries remain, stopTendrils resets the caster's active flag and removes the
            // list and activation time.
            stopTendrils(player);
        }
    }

    /**
     * Stop tendrils and release all trapped targets
     */
    public static void stopTendrils(Player player) {
        if (player == null || player.level().isClientSide()) return;

        CompoundTag nbt = player.getPersistentData();
        // Called from tickTendrils after the list is empty, this loop has nothing to release and
        // only the reset below takes effect.
        ListTag trappedEntities = nbt.getList(JobakuNbtKeys.TRAPPED_ENTITIES, 10);

        ServerLevel serverLevel = (ServerLevel) player.level();

        // ============ RELEASE ALL ENTITIES ============
        for (int i = 0; i < trappedEntities.size(); i++) {
            UUID entityUUID = trappedEntities.getCompound(i).getUUID("uuid");
            Entity entity = serverLevel.getEntity(entityUUID);

            // Only entities this level can resolve are released; an entry whose entity is not
            // found keeps whatever tags it carries.
            if (entity != null) {
                // Clear restrictions
                if (entity instanceof Player trappedPlayer) {
                    clearJobakuRestrictions(trappedPlayer);
                }

                SorceryNbtMigration.clearJobakuTargetEntityNbt(entity.getPersistentData());
            }
        }

        // ============ CLEAR ACTIVE FLAG (BUT KEEP PEGS!) ============
        nbt.putBoolean(JobakuNbtKeys.ACTIVE, false);
        // Peg count and positions are left in NBT, so startTendrils can run again on the same pegs
        // without placing new ones.
        nbt.remove(JobakuNbtKeys.TRAPPED_ENTITIES);
        nbt.remove(JobakuNbtKeys.ACTIVATION_TIME);

        // Note: Pegs remain in place - only tendrils are released
        // Calculate center for visual, but don't remove pegs

        Vec3[] pegPositions = JobakuGeometryHelper.getAllPegPositions(nbt);
        Vec3 center = JobakuGeometryHelper.calculateCenter(pegPositions);

        if (center != null && serverLevel != null) {
            serverLevel.playSound(null, center.x, center.y, center.z,
                SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.8f, 1.2f);
        }
    }

    /**
     * Release a target from ANY player's Jobaku trap
     */
    public static boolean releaseTargetFromAnyOwner(LivingEntity target) {
        // On the client nothing is released and the method reports false.
        if (target == null || target.level().isClientSide()) return false;

        CompoundTag targetNBT = target.getPersistentData();
        SorceryNbtMigration.migrateJobakuTargetEntityNbt(targetNBT);
        UUID ownerUuid = targetNBT.hasUUID(JobakuNbtKeys.TARGET_OWNER_UUID)
            ? targetNBT.getUUID(JobakuNbtKeys.TARGET_OWNER_UUID)
            : null;

        // Try to get the owner player and remove from their trapped list
        if (ownerUuid != null && target.level() instanceof ServerLevel level) {
            // The owner is looked up only among players in the target's own level, so an owner
            // elsewhere falls through to the tag-only release below.
            Player owner = level.getPlayerByUUID(ownerUuid);
            if (owner != null) {
                CompoundTag ownerNbt = owner.getPersistentData();
                ListTag trappedEntities = ownerNbt.getList(JobakuNbtKeys.TRAPPED_ENTITIES, 10);

                // Remove target from list
                for (int i = trappedEntities.size() - 1; i >= 0; i--) {
                    if (trappedEntities.getCompound(i).getUUID("uuid").equals(target.getUUID())) {
                        trappedEntities.remove(i);
                    }
                }

                // If this was the last trapped target, stop tendrils
                if (trappedEntities.isEmpty()) {
                    // stopTendrils does not see this target, because it is gone from the list
                    // before the call, so its tags are cleared here.
                    if (target instanceof Player trappedPlayer) {
                        clearJobakuRestrictions(trappedPlayer);
                    }
                    SorceryNbtMigration.clearJobakuTargetEntityNbt(targetNBT);
                    stopTendrils(owner);
                } else {
                    // The shortened list is written back to the owner so the next tick no longer
                    // processes this target.
                    ownerNbt.put(JobakuNbtKeys.TRAPPED_ENTITIES, trappedEntities);
                    // Clear restrictions right away
                    if (target instanceof Player trappedPlayer) {
                        clearJobakuRestrictions(trappedPlayer);
                    }
                    SorceryNbtMigration.clearJobakuTargetEntityNbt(targetNBT);
                }

                // True is returned once the owner is found, whether or not the target was still in
                // the owner's list.
                return true;
            }
        }

        // If owner not found, just clear restrictions anyway
        if (target instanceof Player trappedPlayer) {
            clearJobakuRestrictions(trappedPlayer);
        }
        SorceryNbtMigration.clearJobakuTargetEntityNbt(targetNBT);

        // With no owner online the target is still untagged; the result is true if an owner UUID
        // was recorded and false if the target carried none.
        return ownerUuid != null;
    }

    /**
     * Apply Jobaku capture restrictions to a player
     */
    private static void applyJobakuRestrictions(Player player) {
        for (PlayerAction action : DISABLED_ACTIONS) {
            // Each action is blocked under the JOBAKU_TRAP source, the same source
            // clearJobakuRestrictions removes, so both methods must use matching sources for a
            // release to lift the block.
            PlayerActionFlags.setBlocked(player, action, PlayerActionBlockSource.JOBAKU_TRAP, true);
        }
    }

    /**
     * Clear Jobaku capture restrictions from a player
     */
    private static void clearJobakuRestrictions(Player player) {
        for (PlayerAction action : DISABLED_ACTIONS) {
            // Only the JOBAKU_TRAP source is cleared for each of the four actions in
            // DISABLED_ACTIONS.
            PlayerActionFlags.clearBlocked(player, action, PlayerActionBlockSource.JOBAKU_TRAP);
        }
    }
}
