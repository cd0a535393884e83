/*
 * Fires a cold stream from the NPC's eyes toward the target's midpoint, or horizontally along its
 * facing yaw when there is no target, sampling one block at a time for 20 steps. At each step it
 * spawns mist particles, damages, freezes and slows each new living entity in a box reaching 1.5
 * blocks out, and turns nearby blocks carrying the breakable_by_impact tag into temporary packed
 * ice through NPCCloudGougerIceTerrainHelper. Two sets shared across all steps, one of entities
 * and one of converted block positions, stop the overlapping step areas from hitting an entity or
 * converting a block twice. The ability slot and game time are written to persistent data before
 * anything else.
 */
package net.mcreator.kagurabachicraft.entity.npc.sojo;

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
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class NPCCloudGougerColdStreamProcedure {

    /**
     * Only blocks in this tag, under the kagurabachi_craft namespace, are turned to ice.
     */
    private static final TagKey<net.minecraft.world.level.block.Block> BREAKABLE_TAG =
            BlockTags.create(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "breakable_by_impact"));

    public static void execute(LivingEntity npc, LivingEntity target) {
        if (npc == null || npc.level().isClientSide()) return;

        if (npc.level() instanceof ServerLevel level) {
            CompoundTag tag = npc.getPersistentData();
            tag.putString("kbc_npc_last_used_ability_slot", "SUPPORTIVE_1");
            tag.putLong("kbc_npc_last_used_ability_tick", level.getGameTime());

            Vec3 start = npc.getEyePosition();
            Vec3 direction;

            if (target != null) {
                direction = target.position().add(0, target.getBbHeight() / 2, 0).subtract(start).normalize();
            } else {
                // A pitch of 0 keeps the fallback direction horizontal, whatever the NPC's
                // vertical look angle.
                direction = Vec3.directionFromRotation(0, npc.getYRot());
            }

            int range = 20;
            double streamWidth = 1.5;

            InteractionEngine.publishCustomIntent(
                    npc,
                    "npc_cloud_gouger_cold_stream_cast",
                    InteractionProfileId.BEAM_LINE,
                    InteractionIntentShape.beam(Math.max(0.8, streamWidth), Math.max(4.0, range)),
                    EnumSet.of(InteractionVerb.BEAM, InteractionVerb.FIELD, InteractionVerb.BIND, InteractionVerb.REDIRECTABLE),
                    12
            );

            float baseDamage = 5.6f;
            float sorcery = DamageHelper.calculate(npc, baseDamage, DamageHelper.DamageType.SORCERY);
            // Example: if the sorcery calculation returned 5.6 unchanged, each entity would take
            // 1.4, a flat amount wherever it stands along the stream.
            float damage = sorcery * 0.25f;

            // Sample points are 1 block apart but each box reaches 1.5 blocks either way, so
            // consecutive boxes overlap, and without this set an entity would be damaged at
            // several steps.
            Set<LivingEntity> hit = new HashSet<>();
            Set<BlockPos> blocksProcessed = new HashSet<>();

            // Raycast forward
            for (int dist = 0; dist < range; dist++) {
                // dist runs from 0 to 19, so sample points go from the eye out to 19 blocks, plus
                // the 1.5-block reach of each box.
                Vec3 pos = start.add(direction.scale(dist));

                // Spawn ice particles along path
                spawnColdStreamParticles(level, pos, streamWidth);

                // Hit area around the current stream point
                AABB area = new AABB(pos, pos).inflate(streamWidth);

                // Slow and freeze entities
                List<LivingEntity> targets = level.getEntitiesOfClass(
                        LivingEntity.class,
                        area,
                        e -> e != npc && e.isAlive() && !hit.contains(e)
                );

                for (LivingEntity entity : targets) {
                    // Damage is dealt before the freeze and slow, and the entity is recorded
                    // straight away so later steps skip it.
                    AttackData.dealDamage(npc, entity, damage, "cloud_gouger_cold_stream", null);
                    hit.add(entity);

                    // Freeze and slow entity
                    entity.setTicksFrozen(entity.getTicksFrozen() + 20);
                    // Slowness amplifier 4 is level V for 100 ticks (5 seconds); the freeze above
                    // adds 20 ticks to whatever frozen time the entity already had.
                    entity.addEffect(new MobEffectInstance(
                            MobEffects.MOVEMENT_SLOWDOWN,
                            100,
                            4,
                            false, true, true
                    ));

                    // Ice particles on entity
                    level.sendParticles(
                            ParticleTypes.SNOWFLAKE,
                            entity.getX(), entity.getY() + entity.getBbHeight() / 2, entity.getZ(),
                            20, 0.3, 0.5, 0.3,
                            0.05
                    );
                }

                // Convert blocks to ice
                convertBlocksToIce(level, pos, streamWidth, blocksProcessed);
            }

            // The sound plays once at the NPC, whether or not anything was hit or frozen.
            CombatSoundRouter.playIceGenerate(level, npc.blockPosition(), 1.2f, 0.9f, SoundSource.HOSTILE);
        }
    }

    /**
     * Each sample point gets 4 ice, 3 snowflake and 1 mist particle, spread over half the radius,
     * or a third of it for the mist.
     */
    private static void spawnColdStreamParticles(ServerLevel level, Vec3 pos, double radius) {
        // Ice and snow particles
        level.sendParticles(
                KagurabachiCraftModParticleTypes.ICE.get(),
                pos.x, pos.y, pos.z,
                4,
                radius / 2, radius / 2, radius / 2,
                0.05
        );

        level.sendParticles(
                ParticleTypes.SNOWFLAKE,
                pos.x, pos.y, pos.z,
                3,
                radius / 2, radius / 2, radius / 2,
                0.02
        );

        // White mist
        level.sendParticles(
                ParticleTypes.CAMPFIRE_COSY_SMOKE,
                pos.x, pos.y, pos.z,
                1,
                radius / 3, radius / 3, radius / 3,
                0.01
        );
    }

    /**
     * Scans a cube of whole-block offsets out to ceil(radius) and keeps blocks whose centre lies
     * within radius, a rough sphere; with radius 1.5, r is 2 and 125 offsets are checked on each
     * call.
     */
    private static void convertBlocksToIce(ServerLevel level, Vec3 pos, double radius, Set<BlockPos> processed) {
        int r = (int) Math.ceil(radius);

        for (int x = -r; x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    // BlockPos.containing floors the coordinates, so a point that is off the block
                    // grid maps to the block that encloses it.
                    BlockPos blockPos = BlockPos.containing(pos.x + x, pos.y + y, pos.z + z);

                    // Only converted blocks are recorded, so blocks that failed the tests are
                    // checked again at later steps, while frozen ones are skipped.
                    if (processed.contains(blockPos)) continue;

                    Vec3 blockCenter = Vec3.atCenterOf(blockPos);
                    if (blockCenter.distanceTo(pos) <= radius) {
                        BlockState state = level.getBlockState(blockPos);

                        // Air and blocks that are already packed ice are excluded as well, so a
                        // frozen block is not frozen a second time.
                        if (state.is(BREAKABLE_TAG) && !state.isAir() && !state.is(Blocks.PACKED_ICE)) {
                            // Replace with packed ice, revert after 10 seconds
                            NPCCloudGougerIceTerrainHelper.placeTemporaryIce(
                                    level,
                                    blockPos,
                                    state,
                                    Blocks.PACKED_ICE.defaultBlockState(),
                                    200
                            );

                            processed.add(blockPos);

                            // Freezing particles
                            level.sendParticles(
                                    ParticleTypes.SNOWFLAKE,
                                    blockPos.getX() + 0.5, blockPos.getY() + 0.5, blockPos.getZ() + 0.5,
                                    8,
                                    0.4, 0.4, 0.4,
                                    0.05
                            );

                            level.sendParticles(
                                    KagurabachiCraftModParticleTypes.ICE.get(),
                                    blockPos.getX() + 0.5, blockPos.getY() + 0.5, blockPos.getZ() + 0.5,
                                    5,
                                    0.3, 0.3, 0.3,
                                    0.03
                            );
                        }
                    }
                }
            }
        }
    }
}
