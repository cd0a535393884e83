package net.mcreator.kagurabachicraft.sorcery.sorceries.Daruma;

import java.util.List;

import net.mcreator.kagurabachicraft.combat.destruction.DestructionExecutor;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionRequest;
import net.mcreator.kagurabachicraft.entity.sorcery.DarumaEntity;
import net.mcreator.kagurabachicraft.sorcery.util.SorceryEffects;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.mcreator.kagurabachicraft.util.EffectUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Helper class for Daruma explosion effects.
 * Provides reusable explosion logic for various Daruma abilities.
 */
public class DarumaExplosionHandler {

    /**
     * Creates an explosion effect at the specified position.
     * Used by all Daruma abilities to create consistent explosion visuals and damage.
     *
     * @param world The level to create the explosion in
     * @param pos The position of the explosion
     * @param owner The player who owns/launched the Daruma
     * @param damage Base damage of the explosion
     * @param radius Radius of the explosion
     */
    public static void explodeDaruma(LevelAccessor world, Vec3 pos, Player owner, double damage, double radius) {
        // All particles, sounds, block breaking and damage are server-side. A client call returns
        // before any of them run.
        if (world.isClientSide())
            return;

        // Spawn explosion particles
        if (world instanceof ServerLevel serverLevel) {
            // Main explosion emitter particle
            serverLevel.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                    pos.x, pos.y, pos.z, 3, 0, 0, 0, 0);

            // Additional smoke particles around explosion
            serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE,
                    pos.x, pos.y, pos.z, 50,
                    radius / 2, radius / 2, radius / 2, 0.1);

            // Red dust particles to match Daruma color
            serverLevel.sendParticles(new DustParticleOptions(new Vector3f(0.8f, 0.1f, 0.1f), 1.5f),
                    pos.x, pos.y, pos.z, 100,
                    radius / 2, radius / 2, radius / 2, 0.15);
        }

        // Play explosion sounds
        world.playSound(null, BlockPos.containing(pos),
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.5f, 0.9f);

        // This plays on top of the explosion sound. A null player means everyone nearby hears it,
        // including the owner.
        world.playSound(null, BlockPos.containing(pos),
                SoundEvents.TNT_PRIMED, SoundSource.PLAYERS, 1.0f, 1.2f);

        // Create falling block visual effect at explosion center
        EffectUtils.createDirectedFallingBlockEffect(
                world, pos,
                Vec3.ZERO, // No direction for explosion
                radius * 0.8, // Spread based on explosion radius
                0.5, // Upward spread
                1.0, // Downward spread
                0.3, // Minimum fall velocity (slower for dramatic effect)
                1.0f, // Particles per block
                30, // Max particles
                owner);

        // Break blocks around the explosion
        if (world instanceof ServerLevel serverLevel) {
            // Downward direction with the radius of the damage sphere. Item drops are off so
            // repeated detonations do not scatter loot.
            DestructionExecutor.execute(
                    DestructionRequest.builder(serverLevel, DestructionProfile.BURST_ARC)
                            .attacker(owner)
                            .origin(pos)
                            .direction(new Vec3(0, -1, 0))
                            .radius(radius)
                            .dropItems(false)
                            .build());
        }

        // Apply damage to nearby entities
        float finalDamage = DamageHelper.calculate(owner, damage, DamageHelper.DamageType.SORCERY);
        // The cube only pre-filters candidates. The real radius check is the Euclidean distance
        // below.
        AABB explosionBox = new AABB(
                pos.subtract(radius, radius, radius),
                pos.add(radius, radius, radius));

        // The owner is not excluded here, so a player inside the radius is also hit.
        List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, explosionBox,
                entity -> entity.isAlive());

        for (LivingEntity target : targets) {
            // Calculate distance-based damage falloff
            double distance = target.position().distanceTo(pos);
            // This skips entities in the cube's corners that lie outside the sphere.
            if (distance > radius)
                continue;

            // Linear falloff: 1.0 at the centre and 0.0 at the radius. With radius 5, a target 2
            // blocks away takes 60% of finalDamage.
            double distanceMultiplier = 1.0 - (distance / radius);
            float targetDamage = (float) (finalDamage * distanceMultiplier);

            // Deal damage
            AttackData.dealDamage(owner, target, targetDamage, "daruma_explosion", null);

            // Apply knockback away from explosion
            Vec3 knockbackDir = target.position().subtract(pos).normalize();
            // A target at the explosion centre gives a zero vector that cannot be normalized. In
            // that case the target is pushed straight up instead.
            if (knockbackDir.lengthSqr() < 0.01) {
                knockbackDir = new Vec3(0, 1, 0);
            }
            // Knockback follows the same falloff with a peak of 1.5. The second argument is 0.6 of
            // that power capped at 1.0, so at the centre it is 0.9.
            double knockbackPower = (1.0 - distance / radius) * 1.5;
            SorceryEffects.applyKnockback(target, knockbackDir, knockbackPower,
                    Math.min(1.0, knockbackPower * 0.6), null, 0.0f);
        }
    }

    /**
     * Detonates all Darumas belonging to a player.
     * Used by the Special Ability.
     *
     * @param player The player whose Darumas should be detonated
     */
    public static void explodeAllDarumas(Player player) {
        // Only Darumas within 64 blocks of the player are found, because getPlayerDarumas searches
        // that box.
        java.util.List<DarumaEntity> darumas = DarumaSorcery.getPlayerDarumas(player);

        for (DarumaEntity daruma : darumas) {
            // Each Daruma explodes at its own position, so overlapping blasts can hit one target
            // several times.
            explodeDaruma(player.level(), daruma.position(), player,
                    50.0, // High damage
                    6.0 // Large radius
            );
            // The entity is discarded right after its explosion so it cannot be picked up again.
            daruma.discard();
        }
        // This drops the stored UUID tag. The entities it finds again are already discarded.
        DarumaSorcery.clearAllDarumas(player);
    }

    /**
     * Detonates the nearest Daruma to a target position.
     * Used by the Secondary Ability.
     *
     * @param player The player with Darumas
     * @param targetPos The target position to find nearest Daruma to
     */
    public static void explodeNearestDaruma(Player player, Vec3 targetPos) {
        // This list is empty on the client and while a copied ability is in use, and the method
        // then returns below.
        java.util.List<DarumaEntity> darumas = DarumaSorcery.getPlayerDarumas(player);

        if (darumas.isEmpty())
            return;

        // Find nearest Daruma
        DarumaEntity nearest = null;
        // Starting at MAX_VALUE means the first Daruma always becomes the candidate.
        double minDistance = Double.MAX_VALUE;

        for (DarumaEntity daruma : darumas) {
            double distance = daruma.position().distanceTo(targetPos);
            // Strict less-than keeps the first found Daruma when two are at equal distance.
            if (distance < minDistance) {
                minDistance = distance;
                nearest = daruma;
            }
        }

        // Nothing happens when the nearest Daruma is beyond 64 blocks of the target.
        if (nearest != null && minDistance <= 64.0) {
            explodeDaruma(player.level(), nearest.position(), player, 50.0, 5.5);
            nearest.discard();
        }
    }
}
