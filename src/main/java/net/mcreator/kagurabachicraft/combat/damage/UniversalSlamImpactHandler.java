package net.mcreator.kagurabachicraft.combat.damage;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * The handlers are still registered but do nothing. Slam impacts are handled by SlamImpactHandler.
 */
@EventBusSubscriber
public final class UniversalSlamImpactHandler {

    private UniversalSlamImpactHandler() {
    }

    /**
     * Legacy no-op.
     */
    @SubscribeEvent
    public static void onKnockback(LivingKnockBackEvent event) {
        // Legacy compatibility only. No world effects are executed here.
    }

    /**
     * Legacy no-op.
     */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Legacy compatibility only. No slam runtime is executed here.
    }
}
