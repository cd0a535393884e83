/*
 * Static helpers that sorceries call for visual, audio, hit and motion effects on behalf of a
 * casting player. Particle and sound helpers do nothing unless the player's level is a
 * ServerLevel. The three damage helpers return an empty list on the client and otherwise send each
 * hit through AttackData.dealDamage, returning the entities hit in query order. The targeting
 * helpers only query living entities and do no side check. Every movement helper ends in the
 * four-argument setVelocity, which writes motion through ActorMovementRuntime and registers impact
 * force with ImpactSystem only when that force is positive.
 */
package net.mcreator.kagurabachicraft.sorcery.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.reaction.ImpactSystem;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Centralized utility for common sorcery effects and actions
 * Provides standard implementations for particles, sounds, damage, and movement
 */
public final class SorceryEffects {
        /**
         * The private constructor keeps the class static-only.
         */
        private SorceryEffects() {
        }
        
        // ============================================
        // PARTICLE EFFECTS
        // ============================================
        
        /**
         * Spawn particle effect at a position (server-side)
         */
        public static void spawnParticles(Player player, ParticleOptions particle, double x, double y, double z, int count, double spread, double speed) {
                // The same spread is used as the offset on all three axes, so the particles fill a
                // box around the point. sendParticles broadcasts them from the server to nearby
                // clients.
                if (player.level() instanceof ServerLevel serverLevel) {
                        serverLevel.sendParticles(particle, x, y, z, count, spread, spread, spread, speed);
                }
        }
        
        /**
         * Spawn particle effect around player (server-side)
         */
        public static void spawnParticlesAroundPlayer(Player player, ParticleOptions particle, int count, double radius, double speed) {
                // Centres the burst one block above the player's feet, and passes the radius as
                // the per-axis spread.
                spawnParticles(player, particle, player.getX(), player.getY() + 1.0, player.getZ(), count, radius, speed);
        }

        /**
         * Spawn particles in a line between two points
         */
        public static void spawnParticleLine(Player player, ParticleOptions particle, Vec3 start, Vec3 end, int particleCount) {
                if (player.level() instanceof ServerLevel serverLevel) {
                        Vec3 direction = end.subtract(start).normalize();
                        double distance = start.distanceTo(end);
                        // The loop runs particleCount + 1 times so that both endpoints get a
                        // particle. For a distance of 10 and a count of 5, the step is 2 and
                        // particles land at 0, 2, 4, 6, 8 and 10 along the line. If start equals
                        // end, the step is 0 and every particle lands on start.
                        double step = distance / particleCount;

                        for (int i = 0; i <= particleCount; i++) {
                                Vec3 pos = start.add(direction.scale(step * i));
                                serverLevel.sendParticles(particle, pos.x, pos.y, pos.z, 1, 0, 0, 0, 0);
                        }
                }
        }

        /**
         * Spawn spherical burst of particles
         */
        public static void spawnParticleSphere(Player player, ParticleOptions particle, Vec3 center, double radius, int particleCount) {
                if (player.level() instanceof ServerLevel serverLevel) {
                        for (int i = 0; i < particleCount; i++) {
                                // Two random angles per particle (phi around the Y axis, theta
                                // from the +Y pole) are converted to Cartesian offsets. Each point
                                // therefore lies exactly radius away from the centre, on the
                                // surface, with a new random layout on every call.
                                double phi = Math.random() * Math.PI * 2;
                                double theta = Math.random() * Math.PI;

                                double x = center.x + radius * Math.sin(theta) * Math.cos(phi);
                                double y = center.y + radius * Math.cos(theta);
                                double z = center.z + radius * Math.sin(theta) * Math.sin(phi);

                                serverLevel.sendParticles(particle, x, y, z, 1, 0, 0, 0, 0);
                        }
                }
        }
        
        /**
         * Spawn particle burst for sorcery activation
         */
        public static void spawnActivationBurst(Player player, ParticleOptions particle) {
                // A fixed preset: 20 particles spread 0.5 blocks per axis at speed 0.1, centred as
                // in spawnParticlesAroundPlayer.
                spawnParticlesAroundPlayer(player, particle, 20, 0.5, 0.1);
        }
        
        // ============================================
        // SOUND EFFECTS
        // ============================================
        
        /**
         * Play sound effect for player (server-side)
         */
        public static void playSound(Player player, SoundEvent sound, float volume, float pitch) {
                if (player.level() instanceof ServerLevel serverLevel) {
                        // A null excluded player means everyone in range hears the sound,
                        // including the caster, at the player's block position in the PLAYERS
                        // category.
                        serverLevel.playSound(null, player.blockPosition(), sound, SoundSource.PLAYERS, volume, pitch);
                }
        }

        /**
         * Play sound effect at specific position (server-side)
         */
        public static void playSoundAt(Player player, SoundEvent sound, BlockPos pos, float volume, float pitch) {
                if (player.level() instanceof ServerLevel serverLevel) {
                        serverLevel.playSound(null, pos, sound, SoundSource.PLAYERS, volume, pitch);
                }
        }
        
        /**
         * Play standard activation sound (EVOKER_CAST_SPELL)
         */
        public static void playActivationSound(Player player) {
                // The pitch of 1.2 raises the evoker cast sound slightly above its normal pitch.
                playSound(player, SoundEvents.EVOKER_CAST_SPELL, 1.0f, 1.2f);
        }

        /**
         * Play standard hit impact sound
         */
        public static void playHitSound(Player player, BlockPos targetPos) {
                // The sound is placed at the target's block, not at the caster.
                playSoundAt(player, SoundEvents.PLAYER_ATTACK_STRONG, targetPos, 1.0f, 1.0f);
        }
        
        // ============================================
        // DAMAGE & HITBOX
        // ============================================
        
        /**
         * Deal area damage in radius around a position
         * @return List of entities hit
         */
        public static List<Entity> dealAreaDamage(Player player, Vec3 center, double radius, float damage, String attackId, @Nullable CompoundTag params, @Nullable Predicate<Entity> filter) {
                // The returned list is always a new ArrayList, so callers may modify it; on the
                // client it stays empty.
                List<Entity> hitEntities = new ArrayList<>();

                if (player.level().isClientSide()) {
                        return hitEntities;
                }

                // The area is a cube of side 2 × radius, not a sphere. With radius 2, corner
                // entities up to about 3.46 blocks away are still hit.
                AABB area = new AABB(center, center).inflate(radius);
                Predicate<Entity> defaultFilter = e -> e instanceof LivingEntity && !e.is(player);
                // A caller filter can only narrow the default, which already drops non-living
                // entities and the caster; the two are combined with AND.
                Predicate<Entity> finalFilter = filter != null ? defaultFilter.and(filter) : defaultFilter;

                List<Entity> targets = player.level().getEntities(player, area, finalFilter);

                for (Entity target : targets) {
                        // Every target gets the same damage, attack id and params; no falloff with
                        // distance is applied.
                        AttackData.dealDamage(player, target, damage, attackId, params);
                        hitEntities.add(target);
                }

                return hitEntities;
        }

        /**
         * Deal cone-shaped damage in front of player
         * @return List of entities hit
         */
        public static List<Entity> dealConeDamage(Player player, double range, double angle, float damage, String attackId) {
                List<Entity> hitEntities = new ArrayList<>();

                if (player.level().isClientSide()) {
                        return hitEntities;
                }

                Vec3 lookVec = player.getLookAngle();
                Vec3 startPos = player.getEyePosition();

                // Create AABB for initial filtering
                AABB searchArea = new AABB(startPos, startPos.add(lookVec.scale(range))).inflate(range);
                // The angle argument is the full cone width in degrees; 90 gives 45° either side
                // of the look direction, about 0.785 rad.
                double halfAngleRad = Math.toRadians(angle / 2.0);

                for (Entity target : player.level().getEntities(player, searchArea,
                                e -> e instanceof LivingEntity && !e.is(player))) {

                        // Aiming at the target's vertical midpoint rather than its feet makes the
                        // angle and distance tests match the body centre.
                        Vec3 toTarget = target.position().add(0, target.getBbHeight() / 2, 0).subtract(startPos);
                        double distance = toTarget.length();

                        // The search box is much larger than the cone, so this exact distance
                        // check turns the reach into a sphere of radius range before the angle
                        // test.
                        if (distance > range) continue;

                        // Calculate angle between look vector and target direction
                        double dotProduct = lookVec.dot(toTarget.normalize());
                        // acos of the dot product of two unit vectors gives the angle between
                        // them, from 0 (dead ahead) to π (directly behind).
                        double targetAngle = Math.acos(dotProduct);

                        if (targetAngle <= halfAngleRad) {
                                AttackData.dealDamage(player, target, damage, attackId, null);
                                hitEntities.add(target);
                        }
                }

                return hitEntities;
        }

        /**
         * Deal line damage from a start position along a direction
         * @param width AABB inflation for hitbox width
         * @return List of entities hit
         */
        public static List<Entity> dealLineDamage(Player player, Vec3 start, Vec3 direction, double distance, double width, float damage, String attackId) {
                List<Entity> hitEntities = new ArrayList<>();

                if (player.level().isClientSide()) {
                        return hitEntities;
                }

                // Check damage at small intervals along the line
                double step = 0.5;
                // Sample spacing is 0.5 times the length of direction, since direction is not
                // normalised here. With a unit direction and distance 3, samples sit at 0, 0.5 …
                // 2.5, and the last box's width still reaches past 2.5.
                for (double i = 0; i < distance; i += step) {
                        Vec3 currentPos = start.add(direction.scale(i));
                        AABB hitbox = new AABB(currentPos, currentPos).inflate(width);

                        for (Entity target : player.level().getEntities(player, hitbox,
                                        e -> e instanceof LivingEntity && !e.is(player) && !hitEntities.contains(e))) {
                                AttackData.dealDamage(player, target, damage, attackId, null);
                                hitEntities.add(target);
                        }
                }

                return hitEntities;
        }
        
        // ============================================
        // TARGETING
        // ============================================
        
        /**
         * Find nearest living entity in range
         * @return nearest entity or null if none found
         */
        @Nullable
        public static LivingEntity findNearestTarget(Player player, double range) {
                // The box grows from the player's bounding box, but distance is measured from the
                // eyes. Dead entities and the player are skipped, and null is returned when
                // nothing qualifies.
                Vec3 eyePos = player.getEyePosition();
                AABB searchArea = player.getBoundingBox().inflate(range);
                
                return player.level().getEntitiesOfClass(LivingEntity.class, searchArea,
                                e -> !e.is(player) && e.isAlive())
                                .stream()
                                .min((a, b) -> Double.compare(a.distanceToSqr(eyePos), b.distanceToSqr(eyePos)))
                                .orElse(null);
        }
        
        /**
         * Get all living entities in range
         */
        public static List<LivingEntity> findTargetsInRange(Player player, double range) {
                // The result comes from a cube-shaped search and is unsorted.
                AABB searchArea = player.getBoundingBox().inflate(range);
                
                return player.level().getEntitiesOfClass(LivingEntity.class, searchArea,
                                e -> !e.is(player) && e.isAlive());
        }
        
        // ============================================
        // MOVEMENT
        // ============================================
        
        /**
         * Set entity velocity
         */
        public static void setVelocity(LivingEntity target, Vec3 velocity) {
                // No attacker and zero force, so no impact is registered.
                setVelocity(target, velocity, null, 0f);
        }

        /**
         * Set entity velocity with impact source tracking
         */
        public static void setVelocity(LivingEntity target, Vec3 velocity, @Nullable Entity attacker, float impactForce) {
                if (target == null) {
                        return;
                }
                // Motion is written through ActorMovementRuntime rather than set on the entity
                // directly.
                ActorMovementRuntime.setVelocity(target, velocity);
                if (impactForce > 0f) {
                        ImpactSystem.setImpactForce(target, impactForce, attacker);
                }
        }
        
        /**
         * Add velocity to entity
         */
        public static void addVelocity(LivingEntity target, Vec3 impulse) {
                addVelocity(target, impulse, null, 0f);
        }

        /**
         * Add velocity to entity with impact source tracking
         */
        public static void addVelocity(LivingEntity target, Vec3 impulse, @Nullable Entity attacker, float impactForce) {
                if (target == null) {
                        return;
                }
                // Adds the impulse to the current motion, then reuses setVelocity so the movement
                // runtime and impact tracking apply the same way.
                setVelocity(target, target.getDeltaMovement().add(impulse), attacker, impactForce);
        }
        
        /**
         * Apply knockback in a direction
         */
        public static void applyKnockback(LivingEntity target, Vec3 direction, double strength) {
                // The default lift grows with strength: 0.3 + 0.1 × strength, so a strength of 2
                // gives 0.5 upward.
                applyKnockback(target, direction, strength, 0.3 + (strength * 0.1), null, 0f);
        }

        /**
         * Apply knockback in a direction with impact source tracking
         */
        public static void applyKnockback(LivingEntity target, Vec3 direction, double horizontalStrength, double verticalStrength, @Nullable Entity attacker, float impactForce) {
                // A near-zero direction falls back to straight up, which leaves x and z at zero,
                // so only the vertical strength applies. The y part of the direction counts in the
                // normalising, so (1, 1, 0) at strength 2 pushes only about 1.41 along x.
                Vec3 normalized = direction.lengthSqr() < 1.0e-6 ? new Vec3(0.0D, 1.0D, 0.0D) : direction.normalize();
                // This replaces the current motion rather than adding to it, so any earlier
                // momentum is discarded.
                setVelocity(target, new Vec3(
                                normalized.x * horizontalStrength,
                                verticalStrength,
                                normalized.z * horizontalStrength
                ), attacker, impactForce);
        }
        
        /**
         * Pull entity along a direction
         */
        public static void pullTarget(LivingEntity target, Vec3 direction, double strength) {
                // A near-zero direction becomes a zero impulse, so the call leaves motion
                // unchanged instead of normalising a degenerate vector.
                Vec3 normalized = direction.lengthSqr() < 1.0e-6 ? Vec3.ZERO : direction.normalize();
                addVelocity(target, normalized.scale(strength));
        }
        
        /**
         * Launch entity upward
         */
        public static void launchTarget(LivingEntity target, double upwardVelocity) {
                // The upward push adds to existing motion, so a falling target is only slowed by
                // its current downward speed rather than reset.
                addVelocity(target, new Vec3(0, upwardVelocity, 0));
        }
}
