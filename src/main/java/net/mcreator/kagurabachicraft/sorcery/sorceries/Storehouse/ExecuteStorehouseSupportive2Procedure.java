/*
 * Runs the second supportive Storehouse ability on the server, choosing its behaviour by whether
 * the player is in the Storehouse dimension. Outside, it moves a claimed target if the claim is
 * still valid. That claim is read from the player's persistent NBT through StorehouseCombatHelper.
 * An allied target is brought just ahead of the player, and an enemy is pushed away along the
 * player's movement direction. If there is no target or no safe spot for it, the player dashes
 * instead. Inside, it spawns two invisible armor-stand anchors in front of the player, records
 * them in a capped list in the player's NBT and slows nearby non-allies.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Storehouse;

import java.util.UUID;

import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ExecuteStorehouseSupportive2Procedure {
    private ExecuteStorehouseSupportive2Procedure() {
    }

    /**
     * Returns at once for non-server players or on the client, so every branch below may assume a
     * ServerPlayer and a ServerLevel.
     */
    public static void execute(Player player) {
        if (!(player instanceof ServerPlayer serverPlayer) || player.level().isClientSide())
            return;

        if (StorehouseContext.isInsideStorehouse(serverPlayer)) {
            executeInside(serverPlayer);
        } else {
            executeOutside(serverPlayer);
        }
    }

    private static void executeOutside(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        // getClaimedTarget clears the claim and returns null when it has expired or its entity is
        // no longer alive in this level, so a stale claim falls through to the self-dash.
        LivingEntity target = StorehouseCombatHelper.getClaimedTarget(player, now);
        PlayerAnimationUtils.playAnimation(player, "storehouse_quick_access", true);
        PlayerAnimationUtils.requestCancelAfterTicks(player, 6);

        if (target != null) {
            boolean ally = StorehouseCombatHelper.isClaimAlly(player);
            Vec3 dir = StorehouseCombatHelper.resolveMovementDirection(player);
            // The direction is the player's, not the target's. For example, with dir (0,0,1), an
            // ally is placed near player (0,64,0) at (0,64,2.2), and an enemy at (10,64,0) is sent
            // to (10,64,7).
            Vec3 desired = ally
                    ? player.position().add(dir.scale(2.2D))
                    : target.position().add(dir.scale(7.0D));
            // Searches square rings up to 4 blocks out at the same height, requiring solid ground
            // under the spot.
            Vec3 safe = StorehouseCombatHelper.findSafePosition(level, target, desired, 4, true);
            // teleportSafely returns true in both of its branches, so whether the target moves
            // depends only on a safe spot being found.
            if (safe != null && StorehouseCombatHelper.teleportSafely(target, safe)) {
                // Clears accumulated fall distance so a target moved out of a fall takes no
                // landing damage from it.
                target.fallDistance = 0.0F;
                emitDoorFx(level, safe);
                level.playSound(null, target.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS,
                        0.64F, ally ? 1.42F : 0.85F);
                // Skips the self-dash once the target has been moved.
                return;
            }
        }

        // Reached when there is no valid claim or no safe spot for the target. The animation above
        // has already played in either case.
        Vec3 selfDir = StorehouseCombatHelper.resolveMovementDirection(player);
        Vec3 desiredSelf = player.position().add(selfDir.scale(4.8D));
        // Uses a smaller search radius (3) than for the target. If nothing is found, the player
        // stays put and only the animation remains.
        Vec3 safeSelf = StorehouseCombatHelper.findSafePosition(level, player, desiredSelf, 3, true);
        if (safeSelf != null && StorehouseCombatHelper.teleportSafely(player, safeSelf)) {
            player.fallDistance = 0.0F;
            emitDoorFx(level, safeSelf);
            level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.58F, 1.35F);
        }
    }

    private static void executeInside(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // The effect centre is 5 blocks out from the eyes along the full look vector, so looking
        // down puts it below eye level.
        Vec3 center = player.getEyePosition().add(player.getLookAngle().normalize().scale(5.0D));
        // The expiry is an absolute game tick: 50 ticks, or 2.5 seconds at 20 ticks per second.
        long expiresAt = level.getGameTime() + 50L;

        // The two anchors sit mirrored about the centre, 1.6 blocks apart in x and 1.0 in z.
        UUID anchor1 = spawnFalseAnchor(level, center.add(0.8D, 0.0D, 0.5D), expiresAt);
        UUID anchor2 = spawnFalseAnchor(level, center.add(-0.8D, 0.0D, -0.5D), expiresAt);
        appendAnchor(player, anchor1, expiresAt);
        appendAnchor(player, anchor2, expiresAt);

        // With the configured radius of 4.0, the box spans 8 x 3.6 x 8 blocks around the centre.
        AABB area = new AABB(center, center).inflate(StorehouseConfig.INSIDE_FALSE_CORRIDOR_RADIUS, 1.8D, StorehouseConfig.INSIDE_FALSE_CORRIDOR_RADIUS);
        for (LivingEntity enemy : level.getEntitiesOfClass(LivingEntity.class, area,
                entity -> entity != player && entity.isAlive() && !player.isAlliedTo(entity))) {
            // Amplifier 1 is Slowness II for 30 ticks, with visible particles and an icon. Casters
            // and their allies are excluded by the filter above.
            enemy.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 1, false, true, true));
        }

        PlayerAnimationUtils.playAnimation(player, "storehouse_projection", true);
        PlayerAnimationUtils.requestCancelAfterTicks(player, 7);
        level.sendParticles(ParticleTypes.SQUID_INK, center.x, center.y, center.z, 22, 1.1D, 0.4D, 1.1D, 0.02D);
        level.playSound(null, BlockPos.containing(center), SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.PLAYERS, 0.7F, 0.9F);
    }

    /**
     * Creates an invisible, gravity-less, invulnerable armor stand with the fixed name and the
     * expiry tick in its own persistent data, and returns its UUID for the owner's list.
     */
    private static UUID spawnFalseAnchor(ServerLevel level, Vec3 pos, long expiresAt) {
        ArmorStand stand = new ArmorStand(level, pos.x, pos.y, pos.z);
        stand.setInvisible(true);
        stand.setNoGravity(true);
        stand.setInvulnerable(true);
        stand.getPersistentData().putLong("expires_at", expiresAt);
        stand.setCustomName(Component.literal("StorehouseFalseAnchor"));
        level.addFreshEntity(stand);
        level.sendParticles(ParticleTypes.END_ROD, pos.x, pos.y, pos.z, 7, 0.15D, 0.15D, 0.15D, 0.01D);
        return stand.getUUID();
    }

    private static void appendAnchor(ServerPlayer owner, UUID uuid, long expiresAt) {
        // Type id 10 asks for compound entries. An absent key or a list of another type yields an
        // empty list, so the first cast starts fresh.
        ListTag anchors = owner.getPersistentData().getList(StorehouseNbtKeys.PROJECTION_ANCHORS, 10);
        CompoundTag entry = new CompoundTag();
        entry.putUUID("uuid", uuid);
        entry.putLong("expires_at", expiresAt);
        anchors.add(entry);
        // Keep only the most recent anchors
        while (anchors.size() > 6) {
            // Entries are appended at the end, so index 0 is the oldest. Each cast adds two
            // entries, so the fourth cast starts dropping the first cast's anchors.
            anchors.remove(0);
        }
        // Stores the list back, which matters when getList returned a new empty list instead of
        // the stored one.
        owner.getPersistentData().put(StorehouseNbtKeys.PROJECTION_ANCHORS, anchors);
    }

    /**
     * Shared arrival effect for both teleport branches, placed slightly above the landing feet
     * position.
     */
    private static void emitDoorFx(ServerLevel level, Vec3 pos) {
        level.sendParticles(ParticleTypes.PORTAL, pos.x, pos.y + 0.5D, pos.z, 22, 0.25D, 0.25D, 0.25D, 0.04D);
        level.sendParticles(ParticleTypes.SQUID_INK, pos.x, pos.y + 0.35D, pos.z, 10, 0.18D, 0.12D, 0.18D, 0.015D);
    }
}
