/*
 * Per-tick update for an Enten fish entity at the given position. On the server it migrates the
 * fish's NBT, discards a fish with no recorded owner, and counts the stored lifetime down by one.
 * It discards the fish and lowers the owner's Kuro fish count once the owner is not a live player
 * found in this level or the lifetime reaches zero. A fish that survives leaves an ink trail
 * opposite its motion.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Enten;

import java.util.UUID;

import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtMigration;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public class KuroFishTickUpdateProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null)
            return;

        if (!world.isClientSide()) {
            CompoundTag nbt = entity.getPersistentData();
            SorceryNbtMigration.migrateEntenFishEntityNbt(nbt);
            // No owner key means there is no count to adjust, so the fish is just discarded.
            if (!nbt.contains(SorceryNbtKeys.ENTEN_FISH_OWNER_UUID)) {
                entity.discard();
                return;
            }

            UUID ownerUUID = nbt.getUUID(SorceryNbtKeys.ENTEN_FISH_OWNER_UUID);
            Entity ownerEntity = ((ServerLevel) world).getEntity(ownerUUID);

            // A missing lifetime reads as 0, becomes -1 after the decrement, and ends the fish on
            // its first tick.
            int lifetime = nbt.getInt(SorceryNbtKeys.ENTEN_FISH_LIFETIME_TICKS);
            lifetime--;
            nbt.putInt(SorceryNbtKeys.ENTEN_FISH_LIFETIME_TICKS, lifetime);

            if (!(ownerEntity instanceof Player) || !ownerEntity.isAlive() || lifetime <= 0) {
                // The count is found through the server player list, which finds the owner even
                // when the level lookup above failed, for example in another dimension. The count
                // is never lowered below zero.
                Player ownerPlayer = world.getServer().getPlayerList().getPlayer(ownerUUID);
                if (ownerPlayer != null) {
                    CompoundTag ownerNbt = ownerPlayer.getPersistentData();
                    int currentCount = ownerNbt.getInt(SorceryNbtKeys.ENTEN_KURO_FISH_COUNT);
                    if (currentCount > 0) {
                        ownerNbt.putInt(SorceryNbtKeys.ENTEN_KURO_FISH_COUNT, currentCount - 1);
                    }
                }
                entity.discard();
                return;
            }
        }

        Vec3 motion = entity.getDeltaMovement();
        double speed = motion.lengthSqr();
        // The threshold is on squared speed, so 0.005 is about 0.07 blocks per tick. Example:
        // motion (0.1, 0, 0) squares to 0.01, so particles spawn at x - 0.07 with an x velocity of
        // -0.04.
        if (speed > 0.005) {
            // Particles spawn behind the fish and drift opposite to its motion
            double offsetMultiplier = -0.7; // Negative to spawn behind
            double velocityMultiplier = -0.4; // Moves opposite to the fish's direction

            double spawnX = x + motion.x() * offsetMultiplier;
            double spawnY = y + entity.getBbHeight() / 2 + motion.y() * offsetMultiplier;
            double spawnZ = z + motion.z() * offsetMultiplier;

            double velX = motion.x() * velocityMultiplier;
            double velY = motion.y() * velocityMultiplier;
            double velZ = motion.z() * velocityMultiplier;

            // Spawn a few particles for a nice tail effect
            if (world instanceof ServerLevel _level) {
                for (int i = 0; i < 2; i++) {
                    // A count of 0 makes sendParticles use the offset as one particle's direction
                    // and the last argument as its speed, so each call emits a single ink particle
                    // moving opposite the fish.
                    _level.sendParticles(ParticleTypes.SQUID_INK, spawnX, spawnY, spawnZ, 0, velX, velY, velZ, 1);
                }
            }
        }
    }
}
