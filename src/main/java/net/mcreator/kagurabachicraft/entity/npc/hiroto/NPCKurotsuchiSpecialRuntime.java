/*
 * Holds Hiroto's Kurotsuchi special state as a boolean in persistent data. activate and cleanup
 * flip it on the server, playing a sound, adjusting slow falling and telling tracking clients
 * about the change. tick must be called every tick while the state lasts to keep the caster
 * floating without fall damage. damageMultiplier gives the attack procedures their 20% bonus.
 */
package net.mcreator.kagurabachicraft.entity.npc.hiroto;

import net.mcreator.kagurabachicraft.entity.npc.story.HirotoSogaEntity;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Kurotsuchi.UpdateKurotsuchiVisualPacket;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Estado especial: queda lenta sem dano de queda + 20% de dano.
 */
public final class NPCKurotsuchiSpecialRuntime {

    private static final String SPECIAL_ACTIVE_KEY = SorceryNbtKeys.state(
        "Kurotsuchi",
        "npc_hiroto_special_active"
    );

    private NPCKurotsuchiSpecialRuntime() {
    }

    public static boolean isActive(LivingEntity entity) {
        return entity != null && entity.getPersistentData().getBoolean(SPECIAL_ACTIVE_KEY);
    }

    /**
     * Returns 1.20 while active and 1.0 otherwise; a null entity counts as inactive.
     */
    public static float damageMultiplier(LivingEntity entity) {
        return isActive(entity) ? 1.20F : 1.0F;
    }

    public static void activate(HirotoSogaEntity entity) {
        setActive(entity, true);
    }

    public static void cleanup(HirotoSogaEntity entity) {
        setActive(entity, false);
    }

    public static void tick(HirotoSogaEntity entity) {
        if (entity == null || entity.level().isClientSide() || !isActive(entity)) return;

        // Resetting fall distance every tick means any landing deals no fall damage. The
        // particle-free 10-tick slow falling is refreshed on each call, so it lapses half a second
        // after ticking stops.
        entity.fallDistance = 0.0F;
        entity.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 10, 0, false, false));
    }

    private static void setActive(HirotoSogaEntity entity, boolean active) {
        if (entity == null || entity.level().isClientSide()) return;

        CompoundTag data = entity.getPersistentData();
        boolean wasActive = data.getBoolean(SPECIAL_ACTIVE_KEY);
        // Returning on an unchanged state keeps repeated activate or cleanup calls from replaying
        // sounds or resending packets.
        if (wasActive == active) return;

        data.putBoolean(SPECIAL_ACTIVE_KEY, active);

        if (active) {
            entity.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 40, 0, false, false));
            entity.level().playSound(null, entity.blockPosition(), SoundEvents.WARDEN_HEARTBEAT, SoundSource.HOSTILE, 0.9F, 0.65F);
        } else {
            entity.removeEffect(MobEffects.SLOW_FALLING);
            entity.level().playSound(null, entity.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.HOSTILE, 0.7F, 0.75F);
        }

        syncVisual(entity, active);
    }

    /**
     * Only players tracking the entity receive the update, which carries its UUID and the new
     * state.
     */
    private static void syncVisual(HirotoSogaEntity entity, boolean active) {
        if (!(entity.level() instanceof ServerLevel)) return;

        UpdateKurotsuchiVisualPacket packet = new UpdateKurotsuchiVisualPacket(entity.getUUID(), active);
        PacketDistributor.sendToPlayersTrackingEntity(entity, packet);
    }
}
