/*
 * Casts a chain lightning attack for an NPC that spends one or two thunder charges, strikes one
 * target along a particle beam and can arc on to wet entities. execute records the ability slot
 * and game time in the NPC's persistent data before it checks charges, so the record is written
 * even when the cast then stops for lack of charges or a target. With no target given, it picks
 * the nearest living entity within a 20-block box. A wet primary target takes 1.5x damage, loses
 * its wetness and seeds chainToWetTargets, which spreads weaker hits recursively through one
 * shared hit set, so each entity is struck at most once per cast.
 */
package net.mcreator.kagurabachicraft.entity.npc.sojo;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.combat.audio.CombatSoundRouter;
import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.entity.ai.SojoThunderManager;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.potion.WetnessMobEffect;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class NPCCloudGougerChainLightningProcedure {
    public static void execute(LivingEntity npc, LivingEntity target) {
        if (npc == null || npc.level().isClientSide()) return;

        if (npc.level() instanceof ServerLevel level) {
            CompoundTag tag = npc.getPersistentData();
            tag.putString("kbc_npc_last_used_ability_slot", "SECONDARY");
            tag.putLong("kbc_npc_last_used_ability_tick", level.getGameTime());

            // Requires at least 1 charge
            if (!SojoThunderManager.hasCharges(npc, 1)) return;

            int current = SojoThunderManager.getCharges(npc);
            // Picks 1 or 2 charges at random, capped by what the NPC holds: with 1 charge toUse is
            // 1, and with 3 charges a nextInt(2) of 0 gives 1 while 1 gives 2.
            int toUse = Math.min(2, Math.min(current, 1 + npc.getRandom().nextInt(2)));
            // Charges are spent before the target search, so a cast that then finds no target has
            // still used them.
            if (!SojoThunderManager.consumeCharges(npc, toUse)) return;

            if (target == null) {
                Vec3 pos = npc.position();
                // The box reaches 20 blocks from the NPC's feet along each axis, so its corners
                // lie farther than 20 blocks in straight-line distance.
                List<LivingEntity> nearby = level.getEntitiesOfClass(
                        LivingEntity.class,
                        new AABB(pos, pos).inflate(20.0),
                        e -> e != npc && e.isAlive()
                );
                if (!nearby.isEmpty()) {
                    // Nearest is judged by squared distance, which orders entities the same as
                    // true distance without taking a square root.
                    target = nearby.stream()
                            .min(java.util.Comparator.comparingDouble(e -> e.distanceToSqr(npc)))
                            .orElse(null);
                }
            }
            if (target == null) return;

            // Announces the cast to the interaction engine before any damage is dealt;
            // Math.max(4.0, 20.0) evaluates to 20.
            InteractionEngine.publishCustomIntent(
                    npc,
                    "npc_cloud_gouger_chain_lightning_cast",
                    InteractionProfileId.BEAM_LINE,
                    InteractionIntentShape.beam(0.9, Math.max(4.0, 20.0)),
                    EnumSet.of(InteractionVerb.BEAM, InteractionVerb.PROJECTILE, InteractionVerb.REDIRECTABLE),
                    10
            );

            // Primary lightning line from npc to target
            Vec3 start = npc.getEyePosition();
            // Aims at the target's vertical midpoint rather than at its feet.
            Vec3 end = target.position().add(0, target.getBbHeight() / 2, 0);

            // Create lightning beam particles
            createLightningBeam(level, start, end);

            // Base damage scales with charges used
            float baseDamage = 12.0f * toUse;
            float sorcery = DamageHelper.calculate(npc, baseDamage, DamageHelper.DamageType.SORCERY);
            // Worked example: with 2 charges baseDamage is 24, and if the sorcery calculation
            // returned 24 unchanged, damage would be 8.4, rising to 12.6 against a wet target,
            // with chains starting at 12.6 × 0.7 = 8.82.
            float damage = sorcery * 0.35f;

            // Track hit entities to prevent duplicate hits
            Set<LivingEntity> hit = new HashSet<>();
            // The primary target goes into the set first, so the chain search never arcs back to
            // it.
            hit.add(target);

            // Check if primary target is wet
            if (WetnessMobEffect.isWet(target)) {
                // Amplified damage against wet targets
                damage *= 1.5f;

                // Remove wetness status
                WetnessMobEffect.removeWetness(target);

                // Chain to nearby wet targets
                chainToWetTargets(level, npc, target, damage * 0.7f, hit);
            }

            // Primary damage is dealt after the chain has run, so wet neighbours are struck before
            // the main target.
            AttackData.dealDamage(npc, target, damage, "cloud_gouger_chain_lightning", null);

            CombatSoundRouter.playThunderImpact(level, npc.blockPosition(), 0.8f, 1.3f, SoundSource.HOSTILE);
        }
    }

    /**
     * Draws a jagged line of thunder particles from start to end in 0.5-block steps, with each
     * point jittered by up to 0.15 on each axis.
     */
    private static void createLightningBeam(ServerLevel level, Vec3 start, Vec3 end) {
        Vec3 direction = end.subtract(start);
        double distance = direction.length();
        Vec3 step = direction.normalize().scale(0.5);

        // Example: a 5.2-block line gives particleCount 10, and the inclusive loop bound draws 11
        // points, from start out to 5.0 blocks; when start equals end, Vec3 normalizes to the zero
        // vector and one point is drawn at start.
        int particleCount = (int)(distance / 0.5);

        for (int i = 0; i <= particleCount; i++) {
            Vec3 pos = start.add(step.scale(i));

            // Add some randomness for jagged effect
            double offsetX = (Math.random() - 0.5) * 0.3;
            double offsetY = (Math.random() - 0.5) * 0.3;
            double offsetZ = (Math.random() - 0.5) * 0.3;

            level.sendParticles(
                    KagurabachiCraftModParticleTypes.THUNDER.get(),
                    pos.x + offsetX, pos.y + offsetY, pos.z + offsetZ,
                    3, 0.1, 0.1, 0.1, 0.0
            );
        }
    }

    /**
     * Finds living wet entities, other than the NPC or anything already hit, within an 8-block box
     * around the source's midpoint; it arcs to the nearest of them and recurses from each one
     * struck.
     */
    private static void chainToWetTargets(ServerLevel level, LivingEntity npc, LivingEntity source, float chainDamage, Set<LivingEntity> alreadyHit) {
        double chainRadius = 8.0;
        Vec3 sourcePos = source.position().add(0, source.getBbHeight() / 2, 0);

        AABB area = new AABB(sourcePos, sourcePos).inflate(chainRadius);
        List<LivingEntity> wetTargets = level.getEntitiesOfClass(
                LivingEntity.class,
                area,
                e -> e != npc && e.isAlive() && !alreadyHit.contains(e) && WetnessMobEffect.isWet(e)
        );

        if (!wetTargets.isEmpty()) {
            // The arc intent is published only when there is at least one candidate, once per call
            // rather than once per arc.
            InteractionEngine.publishCustomIntent(
                    npc,
                    "npc_cloud_gouger_chain_lightning_arc",
                    InteractionProfileId.BEAM_LINE,
                    InteractionIntentShape.beam(0.85, Math.max(3.0, chainRadius)),
                    EnumSet.of(InteractionVerb.BEAM, InteractionVerb.PROJECTILE, InteractionVerb.REDIRECTABLE),
                    8
            );
        }

        // Chain to up to 3 additional wet targets
        int maxChains = 3;
        // chained counts only this call's own arcs, so with recursion the total struck in a cast
        // can exceed three.
        int chained = 0;

        // Sorting nearest first means the three arcs go to the closest wet entities around this
        // source.
        wetTargets.sort(java.util.Comparator.comparingDouble(e -> e.distanceToSqr(source)));

        for (LivingEntity wetTarget : wetTargets) {
            if (chained >= maxChains) break;
            if (alreadyHit.contains(wetTarget)) continue;

            Vec3 targetPos = wetTarget.position().add(0, wetTarget.getBbHeight() / 2, 0);

            // Create lightning beam
            createLightningBeam(level, sourcePos, targetPos);

            // Deal chain damage
            AttackData.dealDamage(npc, wetTarget, chainDamage, "cloud_gouger_chain_lightning", null);

            // Remove wetness
            WetnessMobEffect.removeWetness(wetTarget);

            // Added before recursing so deeper chains skip this target; one a deeper chain struck is
            // skipped above.
            alreadyHit.add(wetTarget);
            chained++;

            // Reduce damage for further chains
            if (chainDamage > 2.0f) {
                // Each level multiplies damage by 0.6: from 8.82 the hits go 8.82, 5.29, 3.18 and
                // 1.91, and a call at 1.91 still strikes but no longer recurses, so the depth is
                // finite.
                chainToWetTargets(level, npc, wetTarget, chainDamage * 0.6f, alreadyHit);
            }
        }
    }
}
