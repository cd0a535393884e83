/*
 * Runs a hold-to-charge wave ability on the server. While the key is held, the TICK phase draws a
 * ring of red dust that grows with charge time. RELEASE starts the cooldown and stores the wave's
 * state as flat keys in the player's persistent data: active flag, position, direction, distance,
 * max distance and target id. A post-tick player handler then reads that state each tick. It moves
 * the wave, locks on to a nearby living entity, damages it and anything around the wave, breaks
 * tagged blocks, and clears every key once the wave ends; spawnSlash is a separate single hit that
 * uses none of this state.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Murasama;

import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.joml.Vector3f;

/**
 * Murasama Primary: Hold-to-charge destruction wave
 * - Hold to charge (up to 60 ticks)
 * - Red particles around player during charge
 * - On release: fire projectile along the player's look direction
 * - Damage +1 per tick to the tracked entity (scales with attack scaling)
 * - Also damages other entities near the projectile
 * - Charging drains 20 SE per charge tick
 */
public class ExecuteMurasamaPrimaryProcedure {
    /**
     * Position and direction keys are prefixes: each vector is stored as three doubles under the
     * key plus "_x", "_y" and "_z". stopProjectile must remove the same set of names.
     */
    private static final String PROJECTILE_ACTIVE_KEY = SorceryNbtKeys.state("Murasama", "projectile_active");
    private static final String PROJECTILE_POS_KEY = SorceryNbtKeys.state("Murasama", "projectile_pos");
    private static final String PROJECTILE_DIR_KEY = SorceryNbtKeys.state("Murasama", "projectile_dir");
    private static final String PROJECTILE_DISTANCE_KEY =
            SorceryNbtKeys.state("Murasama", "projectile_distance");
    private static final String PROJECTILE_MAX_DISTANCE_KEY =
            SorceryNbtKeys.state("Murasama", "projectile_max_distance");
    private static final String PROJECTILE_TARGET_KEY = SorceryNbtKeys.state("Murasama", "projectile_target");
    private static final float BASE_DAMAGE_PER_TICK = 1.0F;
    /**
     * With the 0.8 speed, a minimum-charge wave (2 blocks) moves on three ticks (0.8, 1.6, 2.4)
     * and stops on the fourth. A full-charge wave (25 blocks) moves on 32 ticks and stops on the
     * 33rd.
     */
    private static final double BASE_DISTANCE = 2.0; // 2 blocks minimum
    private static final double PROJECTILE_SPEED = 0.8; // blocks per tick

    /**
     * Only TICK and RELEASE do anything; any other phase falls through to the RELEASE check and
     * returns.
     */
    public static void execute(Player player, Ability.ActivationPhase phase, MurasamaSorcery sorcery) {
        // All state changes and particles are sent from the server, so the client returns early
        // and never starts its own copy of the wave.
        if (player.level().isClientSide())
            return;

        // Check charge duration
        long chargeDuration = player.level().getGameTime()
                - player.getPersistentData().getLong(sorcery.getChargeStartTickKey(AbilitySlot.PRIMARY));

        // Handle charging phase (tick while held). The 20 SE per tick is the slot's registered
        // cost, which the framework drains (and auto-releases on) before this, up to 60 ticks.
        if (phase == Ability.ActivationPhase.TICK) {
            // Red particles around player during charge
            float chargeProgress = (float) chargeDuration / 60.0f; // 3 seconds max (60 ticks)
            // chargeProgress is not clamped here, so it relies on the 60-tick cap described above.
            // At 30 ticks it is 0.5, which gives 2 + 7 = 9 particles on a 1.25-block ring.
            handleChargingEffects(player, chargeProgress);
            return; // Will be triggered on release
        }

        // Handle release phase - fire the wave
        if (phase != Ability.ActivationPhase.RELEASE)
            return;

        // Play charge release animation once
        PlayerAnimationUtils.playAnimation(player, "murasama_crimson_slashes", true);
        // The cooldown starts at release whatever the charge length, before any wave state is
        // written.
        sorcery.setCooldown(player, sorcery.getAbility(AbilitySlot.PRIMARY).get());

        // Calculate max distance based on charge duration (2-25 blocks)
        float chargeRatio = Math.min(1.0f, (float) chargeDuration / 60.0f);
        // Example: releasing after 30 ticks gives ratio 0.5 and 2 + 11.5 = 13.5 blocks; 60 ticks
        // or more is capped at ratio 1, which is 25 blocks.
        double maxDistance = BASE_DISTANCE + (chargeRatio * 23.0); // 2 to 25 blocks

        // Get player's look direction and keep it for the duration of the wave
        net.minecraft.world.phys.Vec3 startPos = player.getEyePosition();
        net.minecraft.world.phys.Vec3 direction = player.getLookAngle();

        // Store projectile state in player NBT
        player.getPersistentData().putBoolean(PROJECTILE_ACTIVE_KEY, true);
        player.getPersistentData().putDouble(PROJECTILE_POS_KEY + "_x", startPos.x);
        player.getPersistentData().putDouble(PROJECTILE_POS_KEY + "_y", startPos.y);
        player.getPersistentData().putDouble(PROJECTILE_POS_KEY + "_z", startPos.z);
        player.getPersistentData().putDouble(PROJECTILE_DIR_KEY + "_x", direction.x);
        player.getPersistentData().putDouble(PROJECTILE_DIR_KEY + "_y", direction.y);
        player.getPersistentData().putDouble(PROJECTILE_DIR_KEY + "_z", direction.z);
        player.getPersistentData().putDouble(PROJECTILE_DISTANCE_KEY, 0.0);
        player.getPersistentData().putDouble(PROJECTILE_MAX_DISTANCE_KEY, maxDistance);
        // -1 is the sentinel handleProjectileTick checks before it looks the target up.
        player.getPersistentData().putInt(PROJECTILE_TARGET_KEY, -1); // -1 = no target yet

        // A null player argument makes the sweep sound audible to everyone nearby, the caster
        // included.
        player.level().playSound(null, player.blockPosition(),
                net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_SWEEP,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 0.8F);
    }

    /**
     * Each particle sits at a random angle on a horizontal circle around the player's feet
     * position, at a random height within the bounding box height.
     */
    private static void handleChargingEffects(Player player, float chargeProgress) {
        if (player.level() instanceof ServerLevel level) {
            // Spawn red particles around player
            int particleCount = 2 + (int) (chargeProgress * 15); // 2-17 particles
            double radius = 0.5 + chargeProgress * 1.5; // 0.5-2 block radius

            DustParticleOptions redDust = new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 1.0f);
            for (int i = 0; i < particleCount; i++) {
                double angle = Math.random() * 2.0 * Math.PI;
                double x = player.getX() + Math.cos(angle) * radius;
                double z = player.getZ() + Math.sin(angle) * radius;
                double y = player.getY() + Math.random() * player.getBbHeight();
                level.sendParticles(redDust, x, y, z, 1, 0, 0, 0, 0);
            }
        }
    }

    /**
     * Runs every tick for every player, so it exits cheaply unless the active flag is set;
     * getBoolean reads an absent key as false.
     */
    public static void onPlayerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide())
            return;
        if (!player.getPersistentData().getBoolean(PROJECTILE_ACTIVE_KEY))
            return;

        handleProjectileTick(player);
    }

    /**
     * The order is: read the state, stop if the range is used up or the target is lost, advance,
     * write the new position and distance, then draw effects, break blocks and deal damage at the
     * new position.
     */
    private static void handleProjectileTick(Player player) {
        if (player.level() instanceof ServerLevel level) {
            // Get projectile state
            net.minecraft.world.phys.Vec3 currentPos = new net.minecraft.world.phys.Vec3(
                    player.getPersistentData().getDouble(PROJECTILE_POS_KEY + "_x"),
                    player.getPersistentData().getDouble(PROJECTILE_POS_KEY + "_y"),
                    player.getPersistentData().getDouble(PROJECTILE_POS_KEY + "_z"));
            net.minecraft.world.phys.Vec3 direction = new net.minecraft.world.phys.Vec3(
                    player.getPersistentData().getDouble(PROJECTILE_DIR_KEY + "_x"),
                    player.getPersistentData().getDouble(PROJECTILE_DIR_KEY + "_y"),
                    player.getPersistentData().getDouble(PROJECTILE_DIR_KEY + "_z"));
            double traveledDistance = player.getPersistentData().getDouble(PROJECTILE_DISTANCE_KEY);
            double maxDistance = player.getPersistentData().getDouble(PROJECTILE_MAX_DISTANCE_KEY);
            // Distance is checked before moving, so the final step can overshoot. For a 13.5-block
            // wave the traveled distance goes 12.8, then 13.6, and the wave only stops on the
            // following tick.
            int targetId = player.getPersistentData().getInt(PROJECTILE_TARGET_KEY);

            // Check if projectile should stop
            if (traveledDistance >= maxDistance) {
                stopProjectile(player);
                return;
            }

            // Resolve the tracked target; stop if it is gone
            net.minecraft.world.entity.LivingEntity target = null;
            // Once a target is locked, its death or absence from the level ends the wave
            // immediately, even with range left.
            if (targetId != -1) {
                target = (net.minecraft.world.entity.LivingEntity) level.getEntity(targetId);
                if (target == null || !target.isAlive()) {
                    stopProjectile(player);
                    return;
                }
            }

            // Move projectile forward
            net.minecraft.world.phys.Vec3 newPos;
            // Both branches advance the same way: the target never steers the wave. A locked
            // target keeps taking damage every tick wherever it is, until the range runs out or it
            // dies.
            if (target == null) {
                // No target yet - follow the direction player was looking when spawned
                newPos = currentPos.add(direction.scale(PROJECTILE_SPEED));
                // Try to find entity near the projectile
                net.minecraft.world.phys.AABB searchArea = new net.minecraft.world.phys.AABB(newPos, newPos)
                        .inflate(1.5);
                // The search box is a 3x3x3 cube centred on the new position. The first list entry
                // is taken as the target, which is whatever order the level returns rather than
                // the nearest entity. A target found here is damaged on this same tick.
                java.util.List<net.minecraft.world.entity.LivingEntity> nearbyEntities = level.getEntitiesOfClass(
                        net.minecraft.world.entity.LivingEntity.class, searchArea,
                        e -> e != player && e.isAlive());
                if (!nearbyEntities.isEmpty()) {
                    target = nearbyEntities.get(0);
                    player.getPersistentData().putInt(PROJECTILE_TARGET_KEY, target.getId());
                }
            } else {
                // Also keep moving along the direction even when targeting
                newPos = currentPos.add(direction.scale(PROJECTILE_SPEED));
            }

            // Update projectile position
            player.getPersistentData().putDouble(PROJECTILE_POS_KEY + "_x", newPos.x);
            player.getPersistentData().putDouble(PROJECTILE_POS_KEY + "_y", newPos.y);
            player.getPersistentData().putDouble(PROJECTILE_POS_KEY + "_z", newPos.z);
            // Distance is a running sum of the constant speed, not measured from the start
            // position.
            player.getPersistentData().putDouble(PROJECTILE_DISTANCE_KEY, traveledDistance + PROJECTILE_SPEED);

            // Spawn red slashes around the projectile position
            spawnSlashesAroundPosition(level, newPos, player, target);

            // Break blocks at projectile position
            breakBlocksAtPosition(level, newPos, player);

            // Damage target if hit
            if (target != null) {
                // +1 damage per tick, scaled with attack
                float damage = net.mcreator.kagurabachicraft.util.DamageHelper.calculate(
                        player, BASE_DAMAGE_PER_TICK, net.mcreator.kagurabachicraft.util.DamageHelper.DamageType.SORCERY);
                // Over a full 25-block wave the locked target can be hit up to 32 times.
                AttackData.dealDamage(player, target, damage, "murasama_projectile", null);
            }
        }
    }

    /**
     * Besides drawing slashes, this deals the area damage. It excludes the locked target so that
     * target is not hit twice per tick; with a null target the filter only excludes the caster.
     */
    private static void spawnSlashesAroundPosition(ServerLevel level, net.minecraft.world.phys.Vec3 pos,
            Player player, net.minecraft.world.entity.LivingEntity target) {
        // Spawn a few slashes around the projectile position
        DustParticleOptions redDust = new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 1.0f);

        for (int i = 0; i < 8; i++) {
            // Eight evenly spaced angles, each jittered by up to 0.5 radians, with a radius of 1
            // to 2.5 blocks and a vertical offset of up to one block either way.
            double angle = (Math.PI * 2.0 * i) / 8.0 + Math.random() * 0.5;
            double radius = 1.0 + Math.random() * 1.5;
            net.minecraft.world.phys.Vec3 slashPos = pos.add(
                    Math.cos(angle) * radius,
                    (Math.random() - 0.5) * 2.0,
                    Math.sin(angle) * radius);

            // Draw a slash line pointing toward the projectile
            net.minecraft.world.phys.Vec3 slashDir = pos.subtract(slashPos).normalize();
            // Each slash runs up to 2 blocks toward the wave centre, so slashes placed closer than
            // 2 blocks pass through or beyond the centre.
            for (double j = 0; j < 2.0; j += 0.2) {
                net.minecraft.world.phys.Vec3 particlePos = slashPos.add(slashDir.scale(j));
                level.sendParticles(redDust, particlePos.x, particlePos.y, particlePos.z, 2, 0.1, 0.1, 0.1, 0);
            }
        }

        // Damage entities near projectile
        net.minecraft.world.phys.AABB damageArea = new net.minecraft.world.phys.AABB(pos, pos).inflate(2.0);
        // inflate(2.0) gives a 4x4x4 cube, larger than the 3-block target search box, so entities
        // slightly outside lock-on range still take slash damage.
        java.util.List<net.minecraft.world.entity.LivingEntity> entities = level.getEntitiesOfClass(
                net.minecraft.world.entity.LivingEntity.class, damageArea,
                e -> e != player && e != target && e.isAlive());

        // Bystanders take half the base damage of the locked target per tick, scaled the same way.
        float damage = net.mcreator.kagurabachicraft.util.DamageHelper.calculate(player, 0.5F, net.mcreator.kagurabachicraft.util.DamageHelper.DamageType.SORCERY);
        for (net.minecraft.world.entity.LivingEntity entity : entities) {
            AttackData.dealDamage(player, entity, damage, "murasama_projectile_slash", null);
        }
    }

    /**
     * BlockPos.containing floors the wave position to a block, and the loops cover the 27 blocks
     * around it.
     */
    private static void breakBlocksAtPosition(ServerLevel level, net.minecraft.world.phys.Vec3 pos, Player player) {
        // Break tagged blocks in a 3x3x3 area around the projectile position
        net.minecraft.resources.ResourceLocation breakableTag = net.minecraft.resources.ResourceLocation
                .fromNamespaceAndPath("kagurabachi_craft", "breakable_by_hand");

        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    BlockPos blockPos = BlockPos.containing(pos).offset(x, y, z);

                    if (level.getBlockState(blockPos).is(net.minecraft.tags.BlockTags.create(breakableTag))) {
                        // Blocks this rule protects are skipped but still counted, and the loop
                        // goes on to the next offset.
                        if (net.mcreator.kagurabachicraft.util.FloorProtectionRules
                                .shouldSkipBreakUnderOwner(player, blockPos, 2, 2)) {
                            continue;
                        }
                        net.mcreator.kagurabachicraft.util.BlockBreaker.tryBreakGameplayBlock(level, blockPos, player,
                                false, net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile.LIGHT_SLASH);
                    }
                }
            }
        }
    }

    /**
     * Removing every key, rather than only clearing the flag, means the next release writes a
     * fresh state and onPlayerTick returns early until then.
     */
    private static void stopProjectile(Player player) {
        player.getPersistentData().remove(PROJECTILE_ACTIVE_KEY);
        player.getPersistentData().remove(PROJECTILE_POS_KEY + "_x");
        player.getPersistentData().remove(PROJECTILE_POS_KEY + "_y");
        player.getPersistentData().remove(PROJECTILE_POS_KEY + "_z");
        player.getPersistentData().remove(PROJECTILE_DIR_KEY + "_x");
        player.getPersistentData().remove(PROJECTILE_DIR_KEY + "_y");
        player.getPersistentData().remove(PROJECTILE_DIR_KEY + "_z");
        player.getPersistentData().remove(PROJECTILE_DISTANCE_KEY);
        player.getPersistentData().remove(PROJECTILE_MAX_DISTANCE_KEY);
        player.getPersistentData().remove(PROJECTILE_TARGET_KEY);
    }

    /**
     * A one-off hit, separate from the wave: 30 dust particles are placed at random points inside
     * the target's bounding box, then a single scaled hit is dealt. With a null target or on the
     * client nothing happens.
     */
    public static void spawnSlash(Player player, Entity target, float baseDamage) {
        if (player.level() instanceof ServerLevel serverLevel) {
            float damage = net.mcreator.kagurabachicraft.util.DamageHelper.calculate(player, baseDamage, net.mcreator.kagurabachicraft.util.DamageHelper.DamageType.SORCERY);
            DustParticleOptions redDust = new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 1.0f);
            if (target != null) {
                for (int i = 0; i < 30; i++) {
                    net.minecraft.world.phys.AABB bb = target.getBoundingBox();
                    double px = bb.minX + bb.getXsize() * serverLevel.getRandom().nextDouble();
                    double py = bb.minY + bb.getYsize() * serverLevel.getRandom().nextDouble();
                    double pz = bb.minZ + bb.getZsize() * serverLevel.getRandom().nextDouble();
                    serverLevel.sendParticles(redDust, px, py, pz, 1, 0, 0, 0, 0);
                }
                AttackData.dealDamage(player, target, damage, "murasama_slash", null);
            }
        }
    }
}
