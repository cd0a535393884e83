/*
 * Blankets an area in fog centred on the target, or on the NPC when there is no target, and
 * weakens each living entity caught in it. execute records the ability slot and game time, sends
 * the particle cloud twice, applies blindness, slowness and weakness to each living entity other
 * than the NPC inside the fog box, then plays a hiss at the NPC. The debuffs are applied once per
 * call, so entities that enter the particles afterwards are not affected.
 */
package net.mcreator.kagurabachicraft.entity.npc.sojo;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class NPCCloudGougerFogProcedure {

    /**
     * Horizontal reach in blocks, used both for the particle scatter and for the debuff box.
     */
    private static final int FOG_RADIUS = 10;
    /**
     * Used as the length of each of the three debuffs.
     */
    private static final int FOG_DURATION_TICKS = 200; // 10 seconds

    public static void execute(LivingEntity npc, LivingEntity target) {
        if (npc == null || npc.level().isClientSide()) return;

        if (npc.level() instanceof ServerLevel level) {
            CompoundTag tag = npc.getPersistentData();
            tag.putString("kbc_npc_last_used_ability_slot", "UTILITY");
            tag.putLong("kbc_npc_last_used_ability_tick", level.getGameTime());

            // Center position - either on target or on npc
            Vec3 center;
            // Centres on the target's feet, so the fog and the debuff box start at its ground
            // level.
            if (target != null) {
                center = target.position();
            } else {
                center = npc.position();
            }

            // Create thick fog particles
            spawnFogParticles(level, center);

            // Spawn additional fog clouds
            spawnFogParticles(level, center);

            // Apply blindness, slowness and weakness to entities in fog
            applyFogDebuffs(level, npc, center);

            // Fog hiss sound
            level.playSound(null, npc.blockPosition(), SoundEvents.FIRE_EXTINGUISH,
                    SoundSource.HOSTILE, 1.0F, 0.5F);
        }
    }

    /**
     * Each call sends 50 large-smoke and 30 campfire-smoke bursts at random points in a disc of
     * radius FOG_RADIUS; drawing the distance uniformly from 0 to 10 packs points toward the
     * centre, since the outer rings hold as many points over more area.
     */
    private static void spawnFogParticles(ServerLevel level, Vec3 center) {
        // Large smoke particles for fog effect
        for (int i = 0; i < 50; i++) {
            double angle = Math.random() * 2 * Math.PI;
            double distance = Math.random() * FOG_RADIUS;
            double x = center.x + Math.cos(angle) * distance;
            double z = center.z + Math.sin(angle) * distance;
            // Heights lie 0 to 3 blocks above the centre (2.5 for the campfire smoke below),
            // keeping the cloud near the ground.
            double y = center.y + Math.random() * 3;

            level.sendParticles(
                    ParticleTypes.LARGE_SMOKE,
                    x, y, z,
                    3,
                    0.3, 0.3, 0.3,
                    0.01
            );
        }

        // Dense campfire smoke
        for (int i = 0; i < 30; i++) {
            double angle = Math.random() * 2 * Math.PI;
            double distance = Math.random() * FOG_RADIUS;
            double x = center.x + Math.cos(angle) * distance;
            double z = center.z + Math.sin(angle) * distance;
            double y = center.y + Math.random() * 2.5;

            level.sendParticles(
                    ParticleTypes.CAMPFIRE_COSY_SMOKE,
                    x, y, z,
                    2,
                    0.4, 0.2, 0.4,
                    0.005
            );
        }
    }

    private static void applyFogDebuffs(ServerLevel level, LivingEntity npc, Vec3 center) {
        // inflate(10, 5, 10) gives a box 20 wide, 10 tall and 20 deep whose corners reach about
        // 14.1 blocks horizontally, beyond the round particle disc.
        AABB area = new AABB(center, center).inflate(FOG_RADIUS, 5, FOG_RADIUS);

        List<LivingEntity> entities = level.getEntitiesOfClass(
                LivingEntity.class,
                area,
                e -> e != npc && e.isAlive()
        );

        for (LivingEntity entity : entities) {
            // Blindness
            entity.addEffect(new MobEffectInstance(
                    MobEffects.BLINDNESS,
                    FOG_DURATION_TICKS,
                    0,
                    false, true, true
            ));

            // Slowness
            entity.addEffect(new MobEffectInstance(
                    MobEffects.MOVEMENT_SLOWDOWN,
                    FOG_DURATION_TICKS,
                    0,
                    false, true, true
            ));

            // Weakness
            entity.addEffect(new MobEffectInstance(
                    MobEffects.WEAKNESS,
                    FOG_DURATION_TICKS,
                    0,
                    false, true, true
            ));

            // Fog particles on entity
            level.sendParticles(
                    ParticleTypes.SMOKE,
                    entity.getX(), entity.getY() + entity.getBbHeight() / 2, entity.getZ(),
                    10,
                    0.3, 0.5, 0.3,
                    0.02
            );
        }
    }
}
