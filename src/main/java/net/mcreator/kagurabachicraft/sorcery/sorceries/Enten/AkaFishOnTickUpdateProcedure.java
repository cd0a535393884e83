package net.mcreator.kagurabachicraft.sorcery.sorceries.Enten;

import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtMigration;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Moves an Aka fish in a 2-block orbit around its owner each tick and counts down its lifetime.
 */
public class AkaFishOnTickUpdateProcedure {

    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null)
            return;

        CompoundTag fishNbt = entity.getPersistentData();

        if (!world.isClientSide()) {
            // Migration runs before the Aka flag is read, so a fish tagged under old keys is still
            // recognised.
            SorceryNbtMigration.migrateEntenFishEntityNbt(fishNbt);
        }
        
        // Only process for Aka fish
        if (!fishNbt.getBoolean(SorceryNbtKeys.ENTEN_IS_AKA_ABILITY_FISH)) {
            return;
        }

        // Check despawn timer
        int timer = fishNbt.getInt(SorceryNbtKeys.ENTEN_AKA_DESPAWN_TIMER);
        // A fish whose timer was never set reads 0 and is removed on its first tick.
        if (timer <= 0) {
            entity.discard();
            return;
        }
        fishNbt.putInt(SorceryNbtKeys.ENTEN_AKA_DESPAWN_TIMER, timer - 1);

        // Get owner
        Player owner = null;
        if (!world.isClientSide()) {
            // On the client the owner is never resolved, so the method returns here with no
            // movement. Position reaches the client only through server sync.
            Entity ownerEntity = ((ServerLevel) world).getEntity(fishNbt.getUUID(SorceryNbtKeys.ENTEN_FISH_OWNER_UUID));
            if (ownerEntity instanceof Player player) {
                owner = player;
            }
        }
        if (owner == null) {
            if (!world.isClientSide()) {
                // If the owner has left or is not a player, the fish is removed on the server.
                entity.discard();
            }
            return;
        }

        // Orbit parameters
        double angle = fishNbt.getDouble(SorceryNbtKeys.ENTEN_AKA_CURRENT_ANGLE);
        
        // Update angle for orbit (relative to player)
        angle = (angle + Math.toRadians(18.0)) % (2 * Math.PI);
        // Each tick adds 18 degrees, so one full orbit takes 360 / 18 = 20 ticks. The angle is
        // kept within [0, 2π) so it cannot grow without bound.
        fishNbt.putDouble(SorceryNbtKeys.ENTEN_AKA_CURRENT_ANGLE, angle);

        // Orbit radius and height
        double radius = 2.0;
        // The fish circles at three quarters of the owner's height. For a 1.8-block player that is
        // 1.35 blocks above their feet.
        double heightOffset = owner.getBbHeight() * 0.75;

        // Calculate position relative to player
        double targetX = owner.getX() + Math.cos(angle) * radius;
        double targetY = owner.getY() + heightOffset;
        double targetZ = owner.getZ() + Math.sin(angle) * radius;

        // Calculate direction of movement for rotation (tangential to orbit)
        // The tangent vector is perpendicular to radius
        // Tangent = (-sin(angle), 0, cos(angle))
        Vec3 tangentialDirection = new Vec3(
                -Math.sin(angle),
                0,
                Math.cos(angle)
        ).normalize();

        // Calculate yaw to face movement direction
        float yaw = (float) Math.toDegrees(Mth.atan2(tangentialDirection.z, tangentialDirection.x)) - 90.0f;
        // atan2(cos a, -sin a) minus 90 degrees turns the tangent into Minecraft yaw, so the fish
        // faces along its direction of travel.
        entity.setYRot(yaw);

        // Apply new position
        entity.setPos(targetX, targetY, targetZ);

        // Spawn fire particles at the fish's position
        if (world instanceof ServerLevel serverLevel) {
            // Main fire particles around the fish
            serverLevel.sendParticles(
                    ParticleTypes.FLAME,
                    targetX, targetY, targetZ,
                    5,
                    0.15, 0.15, 0.15,
                    0.02
            );

            // Radial direction, perpendicular to movement
            Vec3 perpendicular = new Vec3(Math.cos(angle), 0, Math.sin(angle)).normalize();
            
            // Side particles for trail effect
            for (int i = 0; i < 4; i++) {
                // Four directions 90 degrees apart, turning with the orbit. With count 1, the
                // offsets act as a velocity direction rather than a spread.
                double particleAngle = angle + (i * Math.PI / 2);
                double dirX = Math.cos(particleAngle) * 0.3;
                double dirZ = Math.sin(particleAngle) * 0.3;
                serverLevel.sendParticles(
                        ParticleTypes.FLAME,
                        targetX, targetY, targetZ,
                        1,
                        dirX, 0.1, dirZ,
                        0.1
                );
            }

            // Particles trailing behind movement
            Vec3 backOffset = tangentialDirection.reverse().scale(0.5);
            // Soul flames are placed half a block behind the fish, along the reversed tangent.
            serverLevel.sendParticles(
                    ParticleTypes.SOUL_FIRE_FLAME,
                    targetX + backOffset.x, targetY + backOffset.y, targetZ + backOffset.z,
                    3,
                    0.1, 0.1, 0.1,
                    0.01
            );
        }
    }
}
