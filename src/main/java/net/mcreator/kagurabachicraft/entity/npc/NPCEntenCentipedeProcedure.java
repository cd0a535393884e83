/*
 * Runs an expanding ring attack in one call, centered one block above the attacker and scaled by
 * fishConsumed. It first publishes a field intent to InteractionEngine. It then grows a circle
 * outward in fixed steps, drawing ink particles along each ring and collecting tagged breakable
 * blocks at ring height. On every third step and on the last step, it damages living entities that
 * are not the attacker and not allied or friendly at 16 sample points on the ring. Each entity
 * takes damage at most once per call. The collected blocks are then flung outward as falling-block
 * effects, and an explosion burst ends the attack.
 */
package net.mcreator.kagurabachicraft.entity.npc;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.combat.config.GameBalanceConfig;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionSceneType;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.entity.faction.FactionManager;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.mcreator.kagurabachicraft.util.EffectUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class NPCEntenCentipedeProcedure {

    public static void execute(LivingEntity attacker, int fishConsumed) {
        // Zero or negative fish does nothing, not even the sounds.
        if (attacker == null || attacker.level().isClientSide() || fishConsumed <= 0) return;

        LevelAccessor world = attacker.level();
        // The sounds play before the ServerLevel check, so they run even if the cast stops there.
        world.playSound(null, attacker.blockPosition(), SoundEvents.WITHER_SHOOT, SoundSource.HOSTILE, 1.5f, 0.6f);
        world.playSound(null, attacker.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.HOSTILE, 1.2f, 0.8f);

        if (!(world instanceof ServerLevel serverLevel)) return;

        RandomSource random = serverLevel.getRandom();
        // With 4 fish the ring reaches radius 10.
        double maxRadius = 8.0 + (fishConsumed * 0.5);
        // The field's inner radius is 45% of the outer but at least 2: with radius 10 that is 4.5
        // and 10.
        InteractionEngine.publishCustomIntent(attacker, "enten_centipede", InteractionProfileId.SORCERY_IMPACT,
            InteractionIntentShape.field(Math.max(2.0, maxRadius * 0.45), maxRadius), 1.35f, 1.2f, 0.42f, 0.16f, 0.0f,
            0.35f, 0.95f, 1.15f, 1.2f, 2, 0.9f, InteractionSceneType.BREACH_LANE,
            Set.of(InteractionVerb.FIELD, InteractionVerb.CARRY, InteractionVerb.HEAVY_COMMIT, InteractionVerb.STRUCTURE_SHEAR), 10);

        float baseDamage = 1.232f;
        float effectiveFishCount = GameBalanceConfig.calculateEffectiveResourceCount(fishConsumed);
        // Damage is computed once, and every target takes the same amount.
        float damage = DamageHelper.calculate(attacker, baseDamage + (effectiveFishCount * 1.4f), DamageHelper.DamageType.SORCERY);

        Vec3 playerPos = attacker.position().add(0, 1.0, 0);
        // The list is checked in the target filter, so overlapping sample boxes and later steps
        // don't hit the same entity twice.
        List<Entity> alreadyHit = new ArrayList<>();
        Set<BlockPos> blocksToBreak = new HashSet<>();

        ResourceLocation breakableTag = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "breakable_by_impact");

        // maxRadius is always 8 plus a multiple of 0.5, so the step count is 16 + fishConsumed and
        // radiusStep is always exactly 0.5; with 4 fish, 21 rings run from radius 0 to 10.
        int expansionSteps = (int) (maxRadius * 2);
        double radiusStep = maxRadius / expansionSteps;

        for (int step = 0; step <= expansionSteps; step++) {
            double currentRadius = step * radiusStep;
            // With 4 fish the line thickness is 0.6; the particle spread and hit box scale from
            // it.
            double lineThickness = 0.4 + (fishConsumed * 0.05);

            // Angles from 0 to 6.25 in 0.05 steps give 126 points per ring, each emitting 3 ink
            // particles.
            for (double angle = 0; angle < Math.PI * 2; angle += 0.05) {
                double x = playerPos.x + Math.cos(angle) * currentRadius;
                double y = playerPos.y;
                double z = playerPos.z + Math.sin(angle) * currentRadius;

                serverLevel.sendParticles(ParticleTypes.SQUID_INK, x, y, z, 3, lineThickness * 0.5, 0.15, lineThickness * 0.5, 0.05);
                if (random.nextFloat() < 0.08) {
                    serverLevel.sendParticles(ParticleTypes.SOUL, x, y, z, 1, lineThickness * 0.3, 0.2, lineThickness * 0.3, 0.03);
                }

                // Only blocks at the ring's own height are examined, one layer one block above the
                // attacker's feet.
                BlockPos blockPos = BlockPos.containing(x, y, z);
                BlockState blockState = world.getBlockState(blockPos);
                // The set deduplicates positions that several ring points fall into.
                if (!blockState.isAir() && blockState.is(BlockTags.create(breakableTag))) {
                    blocksToBreak.add(blockPos.immutable());
                }
            }

            // Hit checks run on steps 0, 3, 6 and so on, plus the final step, so the outer edge is
            // always checked.
            if (step % 3 == 0 || step == expansionSteps) {
                double hitThickness = lineThickness * 2;
                for (double angle = 0; angle < Math.PI * 2; angle += Math.PI / 8) {
                    double checkX = playerPos.x + Math.cos(angle) * currentRadius;
                    double checkZ = playerPos.z + Math.sin(angle) * currentRadius;
                    Vec3 checkPos = new Vec3(checkX, playerPos.y, checkZ);

                    // With 4 fish each box reaches 1.2 blocks horizontally and 1.5 vertically
                    // around its sample point.
                    AABB hitArea = new AABB(checkPos, checkPos).inflate(hitThickness, 1.5, hitThickness);
                    List<Entity> targets = world.getEntities(attacker, hitArea,
                        e -> e instanceof LivingEntity && !e.is(attacker) && !attacker.isAlliedTo(e) && !FactionManager.areFriendly(attacker, e) && !alreadyHit.contains(e));

                    for (Entity target : targets) {
                        CompoundTag params = new CompoundTag();
                        params.putInt("fishConsumed", fishConsumed);
                        params.putBoolean("isCentipede", true);
                        AttackData.dealDamage(attacker, target, damage, "enten_centipede", params);
                        alreadyHit.add(target);
                    }
                }
            }
        }

        // Blocks break only after every ring has been drawn and all damage has been dealt.
        for (BlockPos pos : blocksToBreak) {
            Vec3 blockCenter = Vec3.atCenterOf(pos);
            // Each block is thrown along the line from the attack center to the block center.
            Vec3 awayDir = blockCenter.subtract(playerPos).normalize();
            EffectUtils.createDirectedFallingBlockEffect(
                world, blockCenter, awayDir, 2.5, 1.0, 1.5, 0.5, 1.0f, 50, attacker
            );
        }

        serverLevel.sendParticles(ParticleTypes.EXPLOSION, playerPos.x, playerPos.y, playerPos.z, 3, 0.5, 0.5, 0.5, 0.0);
    }
}
