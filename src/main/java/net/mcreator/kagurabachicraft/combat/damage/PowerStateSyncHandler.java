/*
 * On each server-side tick of a living entity, prunes its expired power modifiers and sends its
 * effective power percent to every server player within 32 blocks of its bounding box. A sync only
 * happens when the entity is a player, still has custom modifiers, or just lost some to expiry.
 * Steady state is sent only on game ticks divisible by 5, while an expiry change sends at once so
 * clients see the drop without waiting.
 */
package net.mcreator.kagurabachicraft.combat.damage;

import java.util.List;

import net.mcreator.kagurabachicraft.network.sync.UpdatePowerStatePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Sincroniza el porcentaje de poder efectivo de las entidades con los jugadores cercanos.
 */
@EventBusSubscriber
public final class PowerStateSyncHandler {

    private PowerStateSyncHandler() {
    }

    @SubscribeEvent
    public static void onLivingTick(EntityTickEvent.Post event) {
        // Client-side ticks are skipped so pruning and packets happen only on the server.
        if (!(event.getEntity() instanceof LivingEntity entity) || entity.level().isClientSide()) {
            return;
        }
        long gameTime = entity.level().getGameTime();
        // Pruning runs every tick for every living entity, and a change forces an immediate sync.
        boolean expiredChanged = PowerModifierEngine.pruneExpired(entity, gameTime);
        boolean shouldSync = entity instanceof Player
            || PowerModifierEngine.hasActiveCustomModifiers(entity, gameTime)
            || expiredChanged;
        if (!shouldSync) {
            return;
        }
        // Sin cambios, solo se sincroniza cada 5 ticks.
        if (!expiredChanged && gameTime % 5L != 0L) {
            return;
        }
        syncPowerToNearbyPlayers(entity, gameTime);
    }

    private static void syncPowerToNearbyPlayers(LivingEntity entity, long gameTime) {
        if (!(entity.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        UpdatePowerStatePacket packet = new UpdatePowerStatePacket(
            entity.getId(),
            PowerModifierEngine.getEffectivePowerPercent(entity, gameTime)
        );
        // inflate(32) grows the box by 32 blocks on each side, so an entity that is itself a
        // player also receives its own state.
        AABB area = entity.getBoundingBox().inflate(32.0D);
        List<ServerPlayer> players = serverLevel.getEntitiesOfClass(
            ServerPlayer.class,
            area,
            player -> true
        );
        for (ServerPlayer player : players) {
            PacketDistributor.sendToPlayer(player, packet);
        }
    }
}
