package net.mcreator.kagurabachicraft.procedures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Marks any living entity that takes knockback, then checks it each tick until it either hits a
 * wall or lands.
 */
@EventBusSubscriber
public class UniversalSlamImpactHandler {

    // Tag NBT que marca a la entidad como empujada por un knockback.
    private static final String IS_KNOCKED_BACK_TAG = "is_slam_knocked_back";
    private static final String KNOCKBACK_X_TAG = "slam_knockback_x";
    private static final String KNOCKBACK_Z_TAG = "slam_knockback_z";

    /**
     * Paso 1: Detecta y MARCA a la entidad que acaba de recibir un knockback.
     */
    @SubscribeEvent
    public static void onKnockback(LivingKnockBackEvent event) {
        // No necesitamos una fuerza específica, solo saber que fue golpeado.
        LivingEntity entity = event.getEntity();

        // Colocamos la etiqueta en el NBT de la entidad
        entity.getPersistentData().putBoolean(IS_KNOCKED_BACK_TAG, true);
        // Guardamos el empuje horizontal, porque el motor anula la velocidad al chocar.
        Vec3 push = new Vec3(event.getRatioX(), 0, event.getRatioZ()).normalize().scale(-event.getStrength());
        entity.getPersistentData().putDouble(KNOCKBACK_X_TAG, push.x);
        entity.getPersistentData().putDouble(KNOCKBACK_Z_TAG, push.z);
    }

    /**
     * Paso 2: Revisa las entidades marcadas cada tick para ver si chocan.
     */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Runs for every entity every tick, so the cheap type, side and tag checks come before any
        // vector math.
        Entity entity = event.getEntity();

        if (!(entity instanceof LivingEntity livingEntity)) {
            return;
        }

        // Si es el cliente, ignorar.
        if (livingEntity.level().isClientSide())
            return;

        // Verificar si la entidad tiene la etiqueta de knockback
        if (!livingEntity.getPersistentData().getBoolean(IS_KNOCKED_BACK_TAG)) {
            return;
        }

        // --- CONDICIÓN DE COLISIÓN Y DIRECCIÓN ---
        if (livingEntity.horizontalCollision) {
            Vec3 motion = new Vec3(livingEntity.getPersistentData().getDouble(KNOCKBACK_X_TAG), 0,
                    livingEntity.getPersistentData().getDouble(KNOCKBACK_Z_TAG));
            Vec3 viewVec = livingEntity.getLookAngle(); // Hacia donde mira la entidad

            // Si el empuje del knockback es MUY OPUESTO a su mirada (choque frontal)
            if (motion.dot(viewVec) < -0.3) { // -0.3 es una buena comprobación para un impacto decente
                executeSlamImpact(livingEntity);
            }

            // Limpiar el NBT inmediatamente después de verificar el choque o no.
            livingEntity.getPersistentData().remove(IS_KNOCKED_BACK_TAG);

        } else if (livingEntity.onGround()) {
            // Si cayó al suelo sin chocar, limpiamos la marca.
            livingEntity.getPersistentData().remove(IS_KNOCKED_BACK_TAG);
        }
    }

    /**
     * Ejecuta el daño y la destrucción de terreno.
     */
    private static void executeSlamImpact(LivingEntity entity) {
        Level world = entity.level();
        BlockPos entityPos = entity.blockPosition();

        // Damage is applied before the blocks break, so it uses the entity's position at the
        // moment of impact.
        entity.hurt(world.damageSources().flyIntoWall(), 6.0f); // Daño fijo y considerable

        // 2. Efecto visual: Explosión Emitter
        if (world instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(
                    ParticleTypes.EXPLOSION_EMITTER,
                    entity.getX(), entity.getY(0.5), entity.getZ(),
                    2,
                    0.3, 0.3, 0.3,
                    0.0);
        }

        // 3. Efecto de sonido fuerte
        world.playSound(null, entityPos, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 1.0f, 1.0f);

        // 4. Destrucción del terreno con la etiqueta 'breakable_by_impact'

        // Rango de destrucción 5x5x5 (2 bloques en cada dirección)
        int radius = 2;
        ResourceLocation breakableTag = ResourceLocation.fromNamespaceAndPath(
                "kagurabachi_craft",
                "breakable_by_impact");

        // Covers a 5x5x5 cube centred on the entity's block, 125 positions; only blocks with the
        // kagurabachi_craft breakable_by_impact tag are broken, with drops credited to the entity.
        BlockPos.betweenClosedStream(
                entityPos.offset(-radius, -radius, -radius),
                entityPos.offset(radius, radius, radius)).forEach(pos -> {
                    BlockState blockState = world.getBlockState(pos);

                    // Comprobar si el bloque tiene la etiqueta de rompible
                    if (blockState.is(BlockTags.create(breakableTag)) && !blockState.isAir()) {
                        // Destruir bloque, dropeando items, con la entidad como causante
                        world.destroyBlock(pos.immutable(), true, entity);
                    }
                });
    }
}
