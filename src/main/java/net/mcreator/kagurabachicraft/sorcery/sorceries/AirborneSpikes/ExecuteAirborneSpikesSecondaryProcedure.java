package net.mcreator.kagurabachicraft.sorcery.sorceries.AirborneSpikes;

import java.util.List;

import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Runs the charged secondary of AirborneSpikes. Holding the key builds a ring of spikes that orbit
 * behind the player. Releasing starts a volley that fires one spike every few ticks. All state
 * lives in the player's persistent NBT, so it survives between ticks without any fields.
 */
public class ExecuteAirborneSpikesSecondaryProcedure {
    private static final String SPIKES_KEY = SorceryNbtKeys.state("AirborneSpikes", "secondary_spikes"); // ListTag of spike data
    private static final String FIRING_ACTIVE_KEY = SorceryNbtKeys.state("AirborneSpikes", "secondary_firing_active");
    private static final String FIRING_INDEX_KEY = SorceryNbtKeys.state("AirborneSpikes", "secondary_firing_index"); // Current spike being fired
    private static final String LAST_FIRE_TICK_KEY = SorceryNbtKeys.state("AirborneSpikes", "secondary_last_fire_tick");
    private static final String LOOK_VEC_X_KEY = SorceryNbtKeys.state("AirborneSpikes", "secondary_look_vec_x");
    private static final String LOOK_VEC_Y_KEY = SorceryNbtKeys.state("AirborneSpikes", "secondary_look_vec_y");
    private static final String LOOK_VEC_Z_KEY = SorceryNbtKeys.state("AirborneSpikes", "secondary_look_vec_z");

    /**
     * Server-only entry point. Both null players and client-side calls are ignored, so the NBT
     * state is only ever mutated on the server.
     */
    public static void execute(Player player, Ability.ActivationPhase phase, AbstractSorcery sorcery) {
        if (player == null || player.level().isClientSide()) return;

        if (phase == Ability.ActivationPhase.PRESS) {
            startCharging(player, sorcery);
        } else if (phase == Ability.ActivationPhase.TICK) {
            tickCharging(player, sorcery);
        } else if (phase == Ability.ActivationPhase.RELEASE) {
            startFiring(player, sorcery);
        }
    }

    // Server-side: advances the staggered volley while firing is active
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player == null || player.level().isClientSide()) return;

        CompoundTag nbt = player.getPersistentData();
        if (nbt.getBoolean(FIRING_ACTIVE_KEY) && player.level() instanceof ServerLevel level) {
            tickFiring(level, player, nbt);
        }
    }

    /**
     * Resets all charge and firing state, so a new press discards leftovers from an interrupted
     * volley before a fresh empty list is stored.
     */
    private static void startCharging(Player player, AbstractSorcery sorcery) {
        // Play charging animation
        PlayerAnimationUtils.playAnimation(player, "airborne_spikes_charge", true);
        
        CompoundTag nbt = player.getPersistentData();
        nbt.remove(SPIKES_KEY);
        nbt.putBoolean(FIRING_ACTIVE_KEY, false);
        nbt.remove(FIRING_INDEX_KEY);
        nbt.remove(LAST_FIRE_TICK_KEY);
        
        // Initialize empty spikes list
        nbt.put(SPIKES_KEY, new ListTag());
    }

    /**
     * Grows and animates the orbit while the sorcery reports the secondary slot as charging. When
     * that flag is absent or false, the list is left untouched.
     */
    private static void tickCharging(Player player, AbstractSorcery sorcery) {
        if (!(player.level() instanceof ServerLevel level)) return;

        CompoundTag nbt = player.getPersistentData();
        if (!nbt.contains(sorcery.getIsChargingKey(AbilitySlot.SECONDARY)) || 
            !nbt.getBoolean(sorcery.getIsChargingKey(AbilitySlot.SECONDARY))) {
            return;
        }

        // Calculate charge duration
        long chargeStartTick = nbt.getLong(sorcery.getChargeStartTickKey(AbilitySlot.SECONDARY));
        long currentTick = level.getGameTime();
        // Charge time is clamped to 0..60 ticks, so the spike count stays in 3..18. For example,
        // 20 ticks gives 3 + 5 = 8 spikes, and 60 ticks gives exactly 18. The min below therefore
        // only matters if these constants change.
        int chargeTicks = (int) Math.min(currentTick - chargeStartTick, 60); // Max 3 seconds (60 ticks)
        
        // Number of spikes increases with charge time (1 per 4 ticks, max 18)
        int targetSpikeCount = 3 + (chargeTicks / 4);
        targetSpikeCount = Math.min(targetSpikeCount, 18); // Cap at 18 spikes
        
        // Type 10 is the compound tag id. Entries of any other type are not returned as spikes.
        ListTag spikesList = nbt.getList(SPIKES_KEY, 10);
        Vec3 lookVec = player.getLookAngle();
        
        // Add new spikes if needed (only behind player)
        while (spikesList.size() < targetSpikeCount) {
            CompoundTag spikeTag = createSpikeBehindPlayer(lookVec);
            if (spikeTag != null) {
                spikesList.add(spikeTag);
            }
        }

        // Update existing spike positions (rotate around player, only behind plane)
        Vec3 playerPos = player.position();
        double eyeHeight = player.getEyeHeight();
        Vec3 currentLookVec = player.getLookAngle();
        
        for (int i = 0; i < spikesList.size(); i++) {
            CompoundTag spikeTag = spikesList.getCompound(i);
            double theta = spikeTag.getDouble("theta");
            double phi = spikeTag.getDouble("phi");
            
            // Rotate spike around (small rotation each tick)
            theta += 0.1; // Gradual rotation
            // Keeps theta in [0, 2π) so the stored angle does not grow without bound over a long
            // charge.
            if (theta >= 2 * Math.PI) theta -= 2 * Math.PI;
            spikeTag.putDouble("theta", theta);
            
            // CRITICAL: Verify spike is still behind plane, adjust if needed
            Vec3 spikeDirection = calculateSpikeDirection(currentLookVec, theta, phi);
            // A non-negative dot product means the spike direction points at or ahead of the view
            // plane. Turning the head can rotate existing spikes forward, so they are re-rolled
            // behind the player.
            double dotProduct = spikeDirection.dot(currentLookVec);
            if (dotProduct >= 0) {
                // Spike is in front, move it behind plane
                spikeTag = createSpikeBehindPlayer(currentLookVec);
                if (spikeTag != null) {
                    spikesList.set(i, spikeTag);
                } else {
                    continue; // Skip if we couldn't create a valid spike
                }
            }
            
            // Calculate orbit position (behind plane, rotating)
            double radius = 2.5; // Orbit radius
            // The orbit is centred on eye height, not on the feet, at a fixed 2.5-block radius.
            Vec3 spikePos = playerPos.add(0, eyeHeight, 0).add(spikeDirection.scale(radius));
            
            // The world position is cached on the tag because tickFiring launches each spike from
            // its last stored x/y/z.
            spikeTag.putDouble("x", spikePos.x);
            spikeTag.putDouble("y", spikePos.y);
            spikeTag.putDouble("z", spikePos.z);
            
            // Server-side particles for charging effect
            level.sendParticles(ParticleTypes.CLOUD, spikePos.x, spikePos.y, spikePos.z, 
                1, 0.08, 0.08, 0.08, 0.005);
        }
        
        nbt.put(SPIKES_KEY, spikesList);
    }
    
    /**
     * Picks a random direction on the sphere that lies behind the look plane. It tries up to ten
     * samples, since about half of random directions fail the dot test. After that it falls back
     * to fixed angles. The radius is stored for reference only; callers use a literal 2.5.
     */
    private static CompoundTag createSpikeBehindPlayer(Vec3 lookVec) {
        // Generate random angles until we find one behind the plane
        int attempts = 0;
        while (attempts < 10) {
            double theta = Math.random() * 2 * Math.PI;
            double phi = Math.random() * Math.PI;
            
            // Check if this direction is behind plane
            Vec3 direction = calculateSpikeDirection(lookVec, theta, phi);
            double dotProduct = direction.dot(lookVec);
            
            if (dotProduct < 0) { // Behind plane
                CompoundTag spikeTag = new CompoundTag();
                spikeTag.putDouble("theta", theta);
                spikeTag.putDouble("phi", phi);
                spikeTag.putDouble("radius", 2.5);
                return spikeTag;
            }
            
            attempts++;
        }
        
        // Fallback: place spike directly behind player
        Vec3 behindDirection = lookVec.scale(-1);
        // Calculate angles from behind direction
        double theta = Math.atan2(-lookVec.z, -lookVec.x);
        double phi = Math.PI / 2; // Horizontal
        
        CompoundTag spikeTag = new CompoundTag();
        spikeTag.putDouble("theta", theta);
        spikeTag.putDouble("phi", phi);
        spikeTag.putDouble("radius", 2.5);
        return spikeTag;
    }
    
    /**
     * Maps the spherical angles (phi measured from up, theta around it) into a frame built from
     * the look vector. The local Z axis becomes the negated look direction.
     */
    private static Vec3 calculateSpikeDirection(Vec3 lookVec, double theta, double phi) {
        // Spherical coordinates: theta = horizontal angle, phi = vertical angle
        double sinPhi = Math.sin(phi);
        double cosPhi = Math.cos(phi);
        double sinTheta = Math.sin(theta);
        double cosTheta = Math.cos(theta);
        
        // Create direction in local space
        Vec3 localDir = new Vec3(
            sinPhi * cosTheta,   // X
            cosPhi,              // Y (up/down)
            sinPhi * sinTheta    // Z
        );
        
        // Rotate to align with player's look vector
        Vec3 up = new Vec3(0, 1, 0);
        // The cross product with world up collapses toward zero when looking almost straight up or
        // down, so world X is used as the reference instead.
        Vec3 right = lookVec.cross(up).normalize();
        
        // Handle edge case when looking straight up/down
        if (right.lengthSqr() < 0.1) {
            Vec3 forward = new Vec3(1, 0, 0);
            right = lookVec.cross(forward).normalize();
            up = right.cross(lookVec).normalize();
        } else {
            up = right.cross(lookVec).normalize();
        }
        
        // Transform to world space (negate Z so spikes orbit behind player)
        Vec3 worldDir = right.scale(localDir.x)
                           .add(up.scale(localDir.y))
                           .add(lookVec.scale(-localDir.z)); // Negated for behind-plane placement
        
        return worldDir.normalize();
    }

    /**
     * Snapshots the look direction and arms the volley. An empty list returns before arming, so
     * releasing without charging fires nothing. LAST_FIRE_TICK starts at release, so the first
     * spike leaves five ticks later.
     */
    private static void startFiring(Player player, AbstractSorcery sorcery) {
        if (!(player.level() instanceof ServerLevel level)) return;

        // Play volley animation
        PlayerAnimationUtils.playAnimation(player, "airborne_spikes_charged_volley", true);
        
        CompoundTag nbt = player.getPersistentData();
        ListTag spikesList = nbt.getList(SPIKES_KEY, 10);
        
        if (spikesList.size() == 0) return; // No spikes to fire

        // Store look vector (snapshot at release moment)
        Vec3 lookVec = player.getLookAngle();
        nbt.putDouble(LOOK_VEC_X_KEY, lookVec.x);
        nbt.putDouble(LOOK_VEC_Y_KEY, lookVec.y);
        nbt.putDouble(LOOK_VEC_Z_KEY, lookVec.z);

        // Start firing process
        nbt.putBoolean(FIRING_ACTIVE_KEY, true);
        nbt.putInt(FIRING_INDEX_KEY, 0);
        nbt.putLong(LAST_FIRE_TICK_KEY, level.getGameTime());
    }

    /**
     * Each call keeps the unfired spikes orbiting and fires at most one of them, at least five
     * ticks after the previous shot.
     */
    private static void tickFiring(ServerLevel level, Player player, CompoundTag nbt) {
        ListTag spikesList = nbt.getList(SPIKES_KEY, 10);
        int firingIndex = nbt.getInt(FIRING_INDEX_KEY);
        long lastFireTick = nbt.getLong(LAST_FIRE_TICK_KEY);
        long currentTick = level.getGameTime();

        // Update remaining spike positions (rotate and follow player)
        Vec3 playerPos = player.position();
        double eyeHeight = player.getEyeHeight();
        Vec3 currentLookVec = player.getLookAngle();
        
        // Entries before firingIndex would already be fired. Because fired spikes are removed from
        // the list, firingIndex stays 0 in practice and the loop covers every remaining spike.
        for (int i = firingIndex; i < spikesList.size(); i++) {
            CompoundTag spikeTag = spikesList.getCompound(i);
            double theta = spikeTag.getDouble("theta");
            double phi = spikeTag.getDouble("phi");
            
            // Rotate spike
            theta += 0.1;
            if (theta >= 2 * Math.PI) theta -= 2 * Math.PI;
            spikeTag.putDouble("theta", theta);
            
            // Calculate orbit position
            Vec3 spikeDirection = calculateSpikeDirection(currentLookVec, theta, phi);
            double radius = 2.5;
            Vec3 spikePos = playerPos.add(0, eyeHeight, 0).add(spikeDirection.scale(radius));
            
            spikeTag.putDouble("x", spikePos.x);
            spikeTag.putDouble("y", spikePos.y);
            spikeTag.putDouble("z", spikePos.z);
            
            // Particles during firing
            level.sendParticles(ParticleTypes.CLOUD, spikePos.x, spikePos.y, spikePos.z, 
                1, 0.08, 0.08, 0.08, 0.005);
        }
        
        nbt.put(SPIKES_KEY, spikesList);

        // Check if it's time to fire next spike (stagger every 5 ticks = 0.25 seconds)
        if (firingIndex < spikesList.size() && (currentTick - lastFireTick) >= 5) {
            CompoundTag spikeTag = spikesList.getCompound(firingIndex);
            
            // Spawn point is the spike's current orbit position
            Vec3 spikePos = new Vec3(
                spikeTag.getDouble("x"),
                spikeTag.getDouble("y"),
                spikeTag.getDouble("z")
            );
            
            // Aim from the spike's CURRENT spawn point to current hit point
            Vec3 aimPoint = computeAimPoint(level, player, 50.0);
            Vec3 direction = aimPoint.subtract(spikePos);
            // This guards normalize against a zero vector when the aim point coincides with the
            // spike position.
            if (direction.lengthSqr() < 1.0E-6) {
                direction = player.getLookAngle();
            } else {
                direction = direction.normalize();
            }
            
            // Calculate spike velocity and properties
            float spikeDamage = 6.0f;
            double spikeVelocity = 2.5; // step size in blocks along the path
            double maxRange = 50.0;
            
            // Launch spike with particles (moving cloud/smoke only)
            launchSpike(level, player, spikePos, direction, spikeDamage, spikeVelocity, maxRange);
            
            // Sound effect (varied for each spike)
            float pitch = 0.8f + (float) (Math.random() * 0.4);
            level.playSound(null, player.blockPosition(), SoundEvents.WIND_CHARGE_BURST.value(), 
                net.minecraft.sounds.SoundSource.PLAYERS, 0.6f, pitch);
            
            // Remove this spike from the list so it no longer remains in the charge orbit
            spikesList.remove(firingIndex);
            nbt.put(SPIKES_KEY, spikesList);
            nbt.putInt(FIRING_INDEX_KEY, firingIndex); // keep index pointing at next spike
            
            nbt.putLong(LAST_FIRE_TICK_KEY, currentTick);
        }

        // Check if all spikes fired
        if (firingIndex >= spikesList.size()) {
            // All spikes fired, cleanup
            nbt.putBoolean(FIRING_ACTIVE_KEY, false);
            nbt.remove(SPIKES_KEY);
            nbt.remove(FIRING_INDEX_KEY);
            nbt.remove(LAST_FIRE_TICK_KEY);
            nbt.remove(LOOK_VEC_X_KEY);
            nbt.remove(LOOK_VEC_Y_KEY);
            nbt.remove(LOOK_VEC_Z_KEY);
        }
    }

    /**
     * Returns the nearest target point along the view ray within maxRange. This is whichever comes
     * first of a living, attackable, non-allied entity and a solid block. If neither is hit, it
     * returns the ray end.
     */
    private static Vec3 computeAimPoint(ServerLevel level, Player player, double maxRange) {
        Vec3 startPos = player.getEyePosition();
        Vec3 lookVec = player.getLookAngle();
        Vec3 endPos = startPos.add(lookVec.scale(maxRange));
        BlockHitResult blockHit = level.clip(new ClipContext(
            startPos,
            endPos,
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            player
        ));
        // A miss is treated as infinitely far, so any entity hit wins the comparison.
        double blockDistanceSqr = blockHit.getType() == HitResult.Type.MISS
            ? Double.POSITIVE_INFINITY
            : startPos.distanceToSqr(blockHit.getLocation());
        AABB searchBox = player.getBoundingBox()
            .expandTowards(lookVec.scale(maxRange))
            .inflate(2.0);
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
            level, player, startPos, endPos, searchBox,
            e -> e instanceof LivingEntity living
                && living != player
                && living.isAlive()
                && living.isAttackable()
                && !player.isAlliedTo(living)
        );
        double entityDistanceSqr = entityHit == null
            ? Double.POSITIVE_INFINITY
            : startPos.distanceToSqr(entityHit.getLocation());
        if (entityDistanceSqr < blockDistanceSqr) {
            return entityHit.getLocation();
        }
        if (blockHit.getType() != HitResult.Type.MISS) {
            return blockHit.getLocation();
        }
        return endPos;
    }

    /**
     * An instant hitscan, with no projectile entity. It walks from startPos in steps of velocity
     * blocks. With 2.5 and a 50-block range it samples up to 20 points (0, 2.5, … 47.5). It stops
     * at the first block or entity hit.
     */
    private static void launchSpike(ServerLevel level, Player player, Vec3 startPos, Vec3 direction, 
                                    float damage, double velocity, double maxRange) {
        double distance = 0;
        Vec3 currentPos = startPos;
        
        while (distance < maxRange) {
            currentPos = startPos.add(direction.scale(distance));
            
            // Add moving cloud/smoke particles along the path
            if (distance % 0.3 < velocity) {
                level.sendParticles(ParticleTypes.CLOUD, currentPos.x, currentPos.y, currentPos.z, 
                    3, 0.05, 0.05, 0.05, 0.01);
            }
            if (distance % 0.5 < velocity) {
                level.sendParticles(ParticleTypes.SMOKE, currentPos.x, currentPos.y, currentPos.z, 
                    2, 0.03, 0.03, 0.03, 0.005);
            }
            
            // Check for block hit
            net.minecraft.world.phys.BlockHitResult blockHit = level.clip(
                new net.minecraft.world.level.ClipContext(
                    startPos, currentPos, 
                    net.minecraft.world.level.ClipContext.Block.COLLIDER,
                    net.minecraft.world.level.ClipContext.Fluid.NONE, 
                    player
                )
            );
            
            if (blockHit.getType() != net.minecraft.world.phys.HitResult.Type.MISS) {
                // Hit a block - large burst of particles
                Vec3 hitPos = blockHit.getLocation();
                level.sendParticles(ParticleTypes.CLOUD, hitPos.x, hitPos.y, hitPos.z, 
                    25, 0.3, 0.3, 0.3, 0.1);
                level.sendParticles(ParticleTypes.SMOKE, hitPos.x, hitPos.y, hitPos.z, 
                    12, 0.2, 0.2, 0.2, 0.05);
                level.playSound(null, BlockPos.containing(hitPos), 
                    SoundEvents.ARROW_HIT, SoundSource.PLAYERS, 0.7f, 1.6f);
                break;
            }
            
            // Check for entity hit. The box reaches back to where the last step's box ended, so the
            // steps leave no gap along the path.
            AABB checkBox = new AABB(startPos.add(direction.scale(Math.max(0, distance - (velocity - 1.6)))), currentPos).inflate(0.8);
            List<LivingEntity> nearbyEntities = level.getEntitiesOfClass(LivingEntity.class, checkBox,
                entity -> entity != player && entity.isAlive() && entity.isAttackable() && !player.isAlliedTo(entity)
            );
            
            if (!nearbyEntities.isEmpty()) {
                // Hit an entity
                LivingEntity target = nearbyEntities.get(0);
                // Base damage is scaled through DamageHelper before being applied, with a damage
                // tag that identifies this attack.
                float finalDamage = net.mcreator.kagurabachicraft.combat.damage.DamageHelper.calculate(player, damage);
                net.mcreator.kagurabachicraft.util.AttackData.dealDamage(
                    player, target, finalDamage, "airborne_spike_charged", null
                );
                
                // Heavy cloud/smoke burst on entity
                Vec3 hitPos = target.position().add(0, target.getBbHeight() / 2.0f, 0);
                level.sendParticles(ParticleTypes.CLOUD, hitPos.x, hitPos.y, hitPos.z, 
                    40, 0.5, 0.5, 0.5, 0.2);
                level.sendParticles(ParticleTypes.SMOKE, hitPos.x, hitPos.y, hitPos.z, 
                    20, 0.4, 0.4, 0.4, 0.15);
                level.playSound(null, target.blockPosition(), 
                    SoundEvents.ARROW_HIT, SoundSource.PLAYERS, 1.2f, 1.4f);
                
                // Apply knockback - use direction vector instead of look vector
                Vec3 knockbackDir = direction.normalize();
                net.mcreator.kagurabachicraft.sorcery.util.SorceryEffects.addVelocity(target, knockbackDir.scale(0.5));
                break;
            }
            
            distance += velocity;
        }
    }
}
