/*
 * Runs the server-side primary Cloud Gouger thunder strike when the ability is pressed. After
 * checking and spending 300 SE (skipped in creative) and one thunder charge, it plays an
 * animation, publishes an interaction intent, spawns particles and breaks floor blocks around a
 * point two blocks ahead of the player. Each living entity in a box around that point takes
 * damage, a 60-tick stun and a 200-tick power reduction; wet ones take 1.5x and lose their
 * wetness. Wet entities up to twice as far that were not hit then get chain lightning at half
 * damage. The stun writes a persistent "stunned until" tick and, for players, also blocks dash and
 * jump.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.CloudGouger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.combat.audio.CombatSoundRouter;
import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.damage.PowerModifierEngine;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionSceneType;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.potion.WetnessMobEffect;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationPhenomenonCatalog;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationPhenomenonTracker;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.EffectUtils;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.mcreator.kagurabachicraft.util.player.PlayerAction;
import net.mcreator.kagurabachicraft.util.player.PlayerActionBlockSource;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ExecuteCloudGougerPrimaryProcedure {
    
    public static void execute(Player player, Ability.ActivationPhase phase, CloudGougerSorcery sorcery) {
        // Only the PRESS phase casts, and only on the server, so damage, particles and charge use
        // happen once per press.
        if (player.level().isClientSide() || phase != Ability.ActivationPhase.PRESS) return;
        // The pattern binding supplies the ServerLevel that the particle and entity queries below
        // need.
        if (!(player.level() instanceof ServerLevel serverLevel)) return;
        
        // Check SE
        KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
        // Both the SE check and the charge check run before anything is spent, so a player without
        // enough SE or without a charge loses nothing.
        if (!player.isCreative() && vars.currentSE < 300) return;
        if (!CloudGougerThunderManager.hasCharges(player, 1)) return;
        
        // Consume SE and charge
        if (!player.isCreative()) {
            sorcery.consumeSE(player, 300);
        }
        // A false result here ends the cast before any animation, damage or cooldown.
        if (!CloudGougerThunderManager.consumeCharges(player, 1)) return;
        
        // Play animation
        PlayerAnimationUtils.playAnimation(player, "heavy_attack_sword", true);
        PlayerAnimationUtils.requestCancelAfterTicks(player, 8);
        
        // Calculate damage
        float baseDamage = 10.0f;
        // finalDamage comes from base 10 through DamageHelper; the wet bonus multiplies it and
        // chain lightning uses half of it.
        float finalDamage = DamageHelper.calculate(player, baseDamage);
        
        // This radius drives every area: particle spread 7.5, block breaking 3.75, a damage box of
        // 7.5 horizontally and 3.75 vertically, and a chain search of 15.
        double aoeRadius = 7.5;
        
        // Create explosion in front of player
        Vec3 lookVec = player.getLookAngle();
        // The offset follows the full look vector, pitch included, so looking straight down puts
        // the centre two blocks below the player's feet.
        Vec3 explosionCenter = player.position().add(lookVec.scale(2.0));
        // With radius 7.5 the field shape receives max(2.4, 4.125) = 4.125 and max(3.0, 7.5) =
        // 7.5; the floors only matter for small radii.
        InteractionEngine.publishCustomIntent(
                player,
                "cloud_gouger_thunder_strike",
                InteractionProfileId.SORCERY_IMPACT,
                InteractionIntentShape.field(Math.max(2.4, aoeRadius * 0.55), Math.max(3.0, aoeRadius)),
                1.5F,
                1.2F,
                0.55F,
                0.2F,
                0.25F,
                0.55F,
                1.45F,
                1.3F,
                1.4F,
                2,
                1.05F,
                InteractionSceneType.BREACH_LANE,
                Set.of(InteractionVerb.FIELD, InteractionVerb.CARRY, InteractionVerb.HEAVY_COMMIT, InteractionVerb.STRUCTURE_SHEAR),
                6
        );
        
        createThunderExplosion(serverLevel, explosionCenter, aoeRadius);
        
        // Break blocks
        EffectUtils.breakRandomFloorBlocks(serverLevel, explosionCenter, aoeRadius * 0.5, player.getLookAngle(), player);
        
        // Track hit entities for chain lightning
        Set<LivingEntity> hitEntities = new HashSet<>();
        
        // Find and damage targets
        AABB damageArea = new AABB(explosionCenter, explosionCenter).inflate(aoeRadius, aoeRadius/2, aoeRadius);
        // The query uses a box, not a sphere, so its corners reach about 10.6 blocks horizontally;
        // the caster and dead entities are excluded.
        List<LivingEntity> entities = serverLevel.getEntitiesOfClass(LivingEntity.class, damageArea, 
            entity -> entity != player && entity.isAlive());
        
        // One tag is built and passed to every hit in the loop.
        CompoundTag stabilityParams = createStabilityParams(1.5f);
        
        for (LivingEntity entity : entities) {
            // A fresh copy per entity keeps one target's wet bonus from carrying over to the next.
            float damage = finalDamage;
            
            // Bonus damage if wet
            if (WetnessMobEffect.isWet(entity)) {
                // For example, finalDamage 10 becomes 15 on a wet target, and the wetness is then
                // consumed by this hit.
                damage *= 1.5f;
                WetnessMobEffect.removeWetness(entity);
            }
            
            AttackData.dealDamage(player, entity, damage, "cloud_gouger_thunder_strike", stabilityParams);
            applyLightningStun(
                    entity,
                    player,
                    AbilitySlot.PRIMARY,
                    serverLevel.getGameTime(),
                    60
            );
            // Lightning "break" effect - timed power reduction for 200 ticks
            PowerModifierEngine.addTimedModifier(entity, "cloud_gouger_primary", -4.0f, 200L, serverLevel.getGameTime());
            // Recording the entity keeps it out of the chain pass even if it is still wet.
            hitEntities.add(entity);
        }
        
        // Chain lightning to wet targets not already hit
        chainLightningToWetTargets(serverLevel, player, explosionCenter, aoeRadius * 2.0, finalDamage * 0.5f, hitEntities);
        
        // Sound
        CombatSoundRouter.playThunderImpact(serverLevel, player.blockPosition(), 1.4f, 0.9f, SoundSource.PLAYERS);
        
        // Set cooldown
        sorcery.getAbility(AbilitySlot.PRIMARY).ifPresent(ability -> sorcery.setCooldown(player, ability));
    }
    
    private static CompoundTag createStabilityParams(float multiplier) {
        CompoundTag params = new CompoundTag();
        // The multiplier is stored under "stability_multiplier"; both callers pass 1.5.
        params.putFloat("stability_multiplier", multiplier);
        return params;
    }
    
    private static void createThunderExplosion(ServerLevel level, Vec3 center, double radius) {
        // Ninety bursts of five particles each give 450 thunder particles, plus 50 in the central
        // flash.
        int particleCount = 90;
        for (int i = 0; i < particleCount; i++) {
            double angle = Math.random() * 2 * Math.PI;
            // The distance is uniform rather than area-weighted, so particles cluster more densely
            // near the centre.
            double distance = Math.random() * radius;
            double x = center.x + Math.cos(angle) * distance;
            double z = center.z + Math.sin(angle) * distance;
            // Particles rise between 0 and 2 blocks above the centre, which is the level of the
            // player's feet offset by the look vector.
            double y = center.y + Math.random() * 2;
            
            level.sendParticles(KagurabachiCraftModParticleTypes.THUNDER.get(),
                x, y, z, 5, 0.2, 0.2, 0.2, 0.1);
        }
        
        // Central flash
        level.sendParticles(KagurabachiCraftModParticleTypes.THUNDER.get(),
            center.x, center.y + 1, center.z, 50, radius/2, 0.5, radius/2, 0.25);
        
        level.sendParticles(ParticleTypes.FLASH,
            center.x, center.y + 1, center.z, 1, 0.0, 0.0, 0.0, 0.0);
    }
    
    private static void chainLightningToWetTargets(ServerLevel level, Player player, Vec3 origin, 
                                                  double searchRadius, float damage, Set<LivingEntity> alreadyHit) {
        // inflate with one argument grows all three axes, so the search is a cube 15 blocks each
        // way from the primary cast, vertically too.
        AABB searchArea = new AABB(origin, origin).inflate(searchRadius);
        // Targets already struck by the primary hit are skipped, and only wet entities qualify.
        List<LivingEntity> wetTargets = level.getEntitiesOfClass(LivingEntity.class, searchArea,
            entity -> entity != player && entity.isAlive() && !alreadyHit.contains(entity) && 
                     WetnessMobEffect.isWet(entity));
        
        CompoundTag stabilityParams = createStabilityParams(1.5f);
        
        // Every beam starts at the explosion centre instead of hopping from target to target, and
        // each target takes the flat half damage with no wet multiplier (for example 5 when
        // finalDamage is 10).
        for (LivingEntity target : wetTargets) {
            // Create chain lightning visual
            createLightningBeam(level, origin, target.position().add(0, target.getBbHeight()/2, 0));
            
            AttackData.dealDamage(player, target, damage, "cloud_gouger_chain_lightning", stabilityParams);
            applyLightningStun(
                    target,
                    player,
                    AbilitySlot.PRIMARY,
                    level.getGameTime(),
                    60
            );
            // Lightning break effect
            PowerModifierEngine.addTimedModifier(target, "cloud_gouger_primary", -4.0f, 200L, level.getGameTime());
            // Wetness is removed only after the damage, so the hit itself still counted the target
            // as wet.
            WetnessMobEffect.removeWetness(target);
            
            // Chain lightning sound
            CombatSoundRouter.playThunderImpact(level, target.blockPosition(), 0.5f, 1.5f, SoundSource.PLAYERS);
        }
    }
    
    private static void createLightningBeam(ServerLevel level, Vec3 start, Vec3 end) {
        Vec3 direction = end.subtract(start);
        double distance = direction.length();
        // If the end equals the start, the distance is zero, steps is 0, and the loop places a
        // single particle at the start.
        Vec3 step = direction.normalize().scale(0.5);
        
        // The truncation can leave the beam short; for example a distance of 7.3 gives 14 steps,
        // so 15 points up to 7.0 blocks, ending 0.3 blocks before the target.
        int steps = (int)(distance / 0.5);
        for (int i = 0; i <= steps; i++) {
            Vec3 particlePos = start.add(step.scale(i));
            // Randomize position slightly for lightning effect
            double offsetX = (Math.random() - 0.5) * 0.3;
            double offsetY = (Math.random() - 0.5) * 0.3;
            double offsetZ = (Math.random() - 0.5) * 0.3;
            
            level.sendParticles(KagurabachiCraftModParticleTypes.THUNDER.get(),
                particlePos.x + offsetX, particlePos.y + offsetY, particlePos.z + offsetZ, 
                2, 0.05, 0.05, 0.05, 0.0);
        }
    }

    private static void applyLightningStun(LivingEntity target, Player source, AbilitySlot slot, long now,
                                           int durationTicks) {
        // A non-positive duration or a null target applies nothing.
        if (durationTicks <= 0 || target == null) {
            return;
        }
        // When adaptation ignores the stun, nothing here is applied: no stun mark, no action
        // blocks and no exposure record. The callers still apply damage and the power modifier.
        if (AdaptationRuntime.shouldIgnoreStatusApplication(
                target,
                "cloud_gouger_thunder_stun",
                AdaptationPhenomenonCatalog.buildPhenomenonId("CloudGouger", slot)
        )) {
            return;
        }

        // Every living entity gets the stun mark, while the action blocks and adaptation tracking
        // below are applied to players only.
        markCloudGougerStunned(target, now, durationTicks);
        if (target instanceof Player targetPlayer) {
            PlayerActionFlags.blockForTicks(
                    targetPlayer, PlayerAction.DASH, PlayerActionBlockSource.CLOUD_GOUGER_ICE, durationTicks);
            PlayerActionFlags.blockForTicks(
                    targetPlayer, PlayerAction.JUMP, PlayerActionBlockSource.CLOUD_GOUGER_ICE, durationTicks);
            // Exposure is recorded until the stun's end tick.
            AdaptationRuntime.markStatusExposure(targetPlayer, "cloud_gouger_thunder_stun", now + durationTicks);
            AdaptationPhenomenonTracker.recordControlContact(
                    targetPlayer,
                    source,
                    AdaptationPhenomenonCatalog.buildPhenomenonId("CloudGouger", slot)
            );
        }
    }

    private static void markCloudGougerStunned(LivingEntity target, long now, int durationTicks) {
        CompoundTag nbt = target.getPersistentData();
        // A missing key reads as 0, so an entity without a previous stun simply takes the
        // requested end tick.
        long existingUntil = nbt.getLong(SorceryNbtKeys.CLOUD_GOUGER_STUNNED_UNTIL_TICK);
        long requestedUntil = now + durationTicks;
        // Keeping the later end tick means a short stun never shortens a longer one; for example
        // an existing 1100 against now 1000 plus 60 stays at 1100.
        nbt.putLong(SorceryNbtKeys.CLOUD_GOUGER_STUNNED_UNTIL_TICK, Math.max(existingUntil, requestedUntil));
    }
}
