/*
 * Runs a hold-to-charge wind spike on the server. Press starts a charging animation and stores the
 * charge start tick and a charging flag in the player's persistent NBT under the sorcery's
 * utility-slot keys. Each tick while the flag is set draws a growing enchant glow in front of the
 * chest. Release clears the flag and fires one straight spike that breaks tagged blocks, stops at
 * any other block, and strikes one living target per step while piercing on.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.AirborneSpikes;

import java.util.List;

import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;
import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.util.SorceryEffects;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.BlockBreaker;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.mcreator.kagurabachicraft.util.FloorProtectionRules;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ExecuteAirborneSpikesUtilityProcedure {

    /**
     * Block tag in the kagurabachi_craft namespace; a block the spike hits must carry it, and pass
     * the look-angle and floor checks, to be broken instead of ending the spike.
     */
    private static final TagKey<Block> BREAKABLE_BY_IMPACT_TAG = TagKey.create(
        Registries.BLOCK,
        ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "breakable_by_impact")
    );

    // Maximum angle below horizontal to allow breaking (-0.5 = about 30 degrees downward)
    private static final double LOOK_DOWN_BREAK_THRESHOLD = -0.5;

    /**
     * Client-side calls and a null player do nothing, so NBT, particles and damage happen only on
     * the server. Release never reads the flag or the start tick, so the spike is the same
     * whatever the charge length.
     */
    public static void execute(Player player, Ability.ActivationPhase phase, AbstractSorcery sorcery) {
        if (player == null || player.level().isClientSide()) return;

        if (phase == Ability.ActivationPhase.PRESS) {
            // Trigger holding animation
            PlayerAnimationUtils.playAnimation(player, "airborne_spikes_power_charge", true);

            // The per-tick effects subtract this start tick from the current game time; the flag
            // gates those effects until release clears it.
            CompoundTag nbt = player.getPersistentData();
            nbt.putLong(sorcery.getChargeStartTickKey(AbilitySlot.UTILITY), player.level().getGameTime());
            nbt.putBoolean(sorcery.getIsChargingKey(AbilitySlot.UTILITY), true);
        } else if (phase == Ability.ActivationPhase.TICK) {
            handleChargingEffects(player, sorcery);
        } else if (phase == Ability.ActivationPhase.RELEASE) {
            launchChargedSpike(player, sorcery);
        }
    }

    private static void handleChargingEffects(Player player, AbstractSorcery sorcery) {
        if (!(player.level() instanceof ServerLevel level)) return;

        CompoundTag nbt = player.getPersistentData();
        // Ticks before any press or after release find the flag false and draw nothing.
        if (!nbt.getBoolean(sorcery.getIsChargingKey(AbilitySlot.UTILITY))) return;

        long chargeStartTick = nbt.getLong(sorcery.getChargeStartTickKey(AbilitySlot.UTILITY));
        long chargeDuration = level.getGameTime() - chargeStartTick;

        // Charge lengths 0 to 79 ticks draw effects; from 80 on the player may keep holding but
        // nothing more is drawn or played.
        if (chargeDuration >= 80) return; // Stop adding particles after max charge

        // Position spike in front of player's chest
        Vec3 playerPos = player.position();
        Vec3 lookVec = player.getLookAngle();
        // Anchor is the feet raised by 70% of eye height, then 1.5 blocks along the look; the
        // launch uses the same formula, so the spike leaves from the glow.
        Vec3 spikePos = playerPos.add(0, player.getEyeHeight() * 0.7, 0).add(lookVec.scale(1.5));

        // Charge progress (0.0 to 1.0)
        float chargeProgress = chargeDuration / 80.0f;

        // More compact spike as we charge - smaller range and density
        float spikeSize = 0.5f + (chargeProgress * 1.5f); // 0.5 to 2.0 blocks (compact!)
        // Example: at 40 ticks progress is 0.5, so spikeSize is 1.25 and the count is 2 + (int)
        // 2.5 = 4; at 79 ticks progress is 0.9875, so spikeSize is about 1.98 and the count is 2 +
        // (int) 4.94 = 6.
        int particleCount = 2 + (int) (chargeProgress * 5); // 2 to 7 particles (fewer, more focused)

        // Draw dense, bright enchant particles in a small area
        for (int i = 0; i < particleCount; i++) {
            // Each particle lands at a random point in a horizontal disc of radius spikeSize, with
            // height spread spikeSize/2 either way.
            double angle = Math.random() * Math.PI * 2;
            double distance = Math.random() * spikeSize;

            double x = spikePos.x + Math.cos(angle) * distance;
            double z = spikePos.z + Math.sin(angle) * distance;
            double y = spikePos.y + (Math.random() - 0.5) * spikeSize;

            // Enchant particles - ultra bright and dense
            level.sendParticles(
                ParticleTypes.ENCHANT,
                x, y, z,
                1, // Single particle at a time
                0.03, 0.03, 0.03, // Virtually no spread for maximum density
                0.005 // Very slow, controlled
            );
        }

        // Play charging sound
        if (chargeDuration % 10 == 0) {
            // Plays on charge ticks 0, 10, ... 70; at 40 ticks volume is 0.5 and pitch 1.25. The
            // null player sends it to every nearby client, the caster included.
            level.playSound(null, player.blockPosition(),
                SoundEvents.WIND_CHARGE_BURST.value(),
                SoundSource.PLAYERS,
                0.3f + (chargeProgress * 0.4f),
                1.0f + (chargeProgress * 0.5f));
        }
    }

    private static void launchChargedSpike(Player player, AbstractSorcery sorcery) {
        if (!(player.level() instanceof ServerLevel level)) return;

        CompoundTag nbt = player.getPersistentData();
        // Clearing the flag first stops further tick effects; the whole spike is then traced
        // within this one call.
        nbt.putBoolean(sorcery.getIsChargingKey(AbilitySlot.UTILITY), false);

        Vec3 playerPos = player.position();
        Vec3 lookVec = player.getLookAngle();
        Vec3 startPos = playerPos.add(0, player.getEyeHeight() * 0.7, 0).add(lookVec.scale(1.5));

        // Always launch a powerful, dense spike
        launchPowerfulSpike(level, player, startPos, lookVec);

        // Release sound
        level.playSound(null, player.blockPosition(),
            SoundEvents.WIND_CHARGE_BURST.value(),
            SoundSource.PLAYERS,
            1.5f,
            0.8f);
    }

    /**
     * Traces the spike synchronously: distance takes 0, 3, 6, ... 57, so there are at most 20
     * steps, all resolved in the same server tick. Each step emits trail particles, checks blocks,
     * then checks entities; a broken block or a struck target moves on to the next step, and an
     * unbreakable block ends the loop.
     */
    private static void launchPowerfulSpike(ServerLevel level, Player player, Vec3 startPos, Vec3 direction) {
        double distance = 0;
        Vec3 currentPos = startPos;
        double speed = 3.0; // Distance advanced per step
        double maxRange = 60.0; // Maximum travel distance

        // Dense, powerful spike
        while (distance < maxRange) {
            currentPos = startPos.add(direction.scale(distance));

            // Dense trail of cloud particles
            if (distance % 0.2 < speed) {
                // The remainder of distance by 0.2 is always below 0.2, and speed is 3, so this
                // test and the 0.4 one below pass on every step.
                level.sendParticles(
                    ParticleTypes.CLOUD,
                    currentPos.x, currentPos.y, currentPos.z,
                    4, // Dense
                    0.05, 0.05, 0.05, // Tight spread for powerful look
                    0.01 // Slow drift
                );
            }

            // Additional dense wind particles
            if (distance % 0.4 < speed) {
                level.sendParticles(
                    ParticleTypes.SMOKE,
                    currentPos.x, currentPos.y, currentPos.z,
                    2,
                    0.03, 0.03, 0.03, 0.005
                );
            }

            // Check for block collision
            BlockHitResult blockHit = level.clip(new ClipContext(
                startPos,
                currentPos,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
            ));

            // Hit a block
            if (blockHit.getType() != HitResult.Type.MISS) {
                // The trace just above always runs from startPos, not from the previous step, so
                // it reports the nearest collider on the whole path so far; once a block is
                // broken, later traces pass through its now-empty space.
                BlockPos hitBlockPos = blockHit.getBlockPos();
                BlockState blockState = level.getBlockState(hitBlockPos);

                // Check if it's breakable by impact and user is not looking steeply downward
                if (direction.y >= LOOK_DOWN_BREAK_THRESHOLD &&
                    blockState.is(BREAKABLE_BY_IMPACT_TAG) &&
                    !blockState.isAir() && !FloorProtectionRules.shouldSkipBreakUnderOwner(player, hitBlockPos)) {

                    // Break the block
                    BlockBreaker.tryBreakGameplayBlock(level, hitBlockPos, player, false, DestructionProfile.BEAM_PATH);

                    // Debris particles with block texture
                    level.sendParticles(
                        new BlockParticleOption(ParticleTypes.BLOCK, blockState),
                        hitBlockPos.getX() + 0.5, hitBlockPos.getY() + 0.5, hitBlockPos.getZ() + 0.5,
                        30,
                        0.3, 0.3, 0.3, 0.15
                    );

                    // Play break sound
                    level.playSound(null, hitBlockPos,
                        blockState.getSoundType().getBreakSound(),
                        SoundSource.BLOCKS, 1.0F, 1.0F);

                    // Continue the spike past the broken block
                    distance += speed;
                    // Continuing here skips the entity check for this step.
                    continue;
                } else {
                    // Hit a non-breakable block, stop spike
                    Vec3 hitPos = blockHit.getLocation();
                    level.sendParticles(
                        ParticleTypes.CLOUD,
                        hitPos.x, hitPos.y, hitPos.z,
                        40, // Dense impact
                        0.4, 0.4, 0.4, 0.2
                    );
                    level.sendParticles(
                        ParticleTypes.SMOKE,
                        hitPos.x, hitPos.y, hitPos.z,
                        20,
                        0.3, 0.3, 0.3, 0.1
                    );
                    level.playSound(null, hitBlockPos,
                        SoundEvents.ARROW_HIT,
                        SoundSource.PLAYERS, 1.0f, 1.5f);
                    // Ending here also skips the entity check, so no entity is damaged on the step
                    // that meets the wall.
                    break;
                }
            }

            // Check for entity collisions. The box reaches back 1 block and is inflated by 1, so the
            // 3-block steps meet without gaps or overlap along the path.
            AABB checkBox = new AABB(startPos.add(direction.scale(Math.max(0, distance - 1.0))), currentPos).inflate(1.0);
            // Example: at distance 6 the box runs from 5 to 6 blocks along the path before
            // inflation; at distance 0 it is the start point alone, inflated by 1 on every side.
            // The filter leaves out the caster, dead or non-attackable entities and the caster's
            // allies.
            List<LivingEntity> nearbyEntities = level.getEntitiesOfClass(
                LivingEntity.class,
                checkBox,
                entity -> entity != player && entity.isAlive() && entity.isAttackable() && !player.isAlliedTo(entity)
            );

            if (!nearbyEntities.isEmpty()) {
                // Only the first entity returned is struck on each step, however many the box
                // holds.
                LivingEntity target = nearbyEntities.get(0);

                // Apply SORCERY damage with a base damage of 25
                float baseDamage = 25.0f * 1.0f;

                // The base 25 is scaled from the caster by the shared sorcery damage calculation
                // before it is dealt.
                float finalDamage = DamageHelper.calculate(player, baseDamage, DamageHelper.DamageType.SORCERY);
                AttackData.dealDamage(player, target, finalDamage, "airborne_spike_utility", null);

                // Dense impact particles
                Vec3 hitPos = target.position().add(0, target.getBbHeight() / 2, 0);
                level.sendParticles(
                    ParticleTypes.CLOUD,
                    hitPos.x, hitPos.y, hitPos.z,
                    50, // Very dense
                    0.6, 0.6, 0.6, 0.25
                );
                level.sendParticles(
                    ParticleTypes.SMOKE,
                    hitPos.x, hitPos.y, hitPos.z,
                    25,
                    0.5, 0.5, 0.5, 0.15
                );

                // Impact sound
                level.playSound(null, target.blockPosition(),
                    SoundEvents.ARROW_HIT,
                    SoundSource.PLAYERS, 1.5f, 1.0f);

                // Strong knockback for charged spike
                Vec3 knockbackDir = direction.normalize();
                // Normalizing keeps the added velocity at length 0.8 along the aim.
                SorceryEffects.addVelocity(target, knockbackDir.scale(0.8));

                // Continue piercing through enemies!
                distance += speed;
                // The spike keeps going after a hit, so a target further along can be struck on a
                // later step.
                continue;
            }

            distance += speed;
        }
    }
}
