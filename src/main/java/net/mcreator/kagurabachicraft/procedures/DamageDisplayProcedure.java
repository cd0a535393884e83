/*
 * Shows feedback after a player's hit damages a non-player living entity. On the server it spawns
 * damage-indicator particles whose count scales with the damage, and adds crit particles for hits
 * above 10. When the KBC_SHOW_DAMAGE_IN_CHAT game rule is on, it also sends one chat line to the
 * attacker and another to every other player near the target. The event handler passes the damage
 * left after reductions to a private execute; the public overload passes a null event.
 */
package net.mcreator.kagurabachicraft.procedures;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

@EventBusSubscriber
public class DamageDisplayProcedure {

    @SubscribeEvent
    public static void onEntityDamaged(LivingDamageEvent.Post event) {
        // The direct entity is used, so a hit landed through a projectile arrives with the
        // projectile as source and fails the Player check in execute.
        if (event.getEntity() != null && event.getSource().getDirectEntity() != null) {
            execute(event, event.getEntity(), event.getSource().getDirectEntity(), event.getNewDamage());
        }
    }

    public static void execute(Entity entity, Entity sourceentity, double amount) {
        execute(null, entity, sourceentity, amount);
    }

    private static void execute(@Nullable Event event, Entity entity, Entity sourceentity, double amount) {
        if (entity == null || sourceentity == null)
            return;

        // Only player-on-non-player hits are handled; damage between players or from mobs produces
        // nothing.
        if (sourceentity instanceof Player attacker && entity instanceof LivingEntity target && !(entity instanceof Player)) {
            LevelAccessor world = target.level();
            if (world instanceof ServerLevel serverLevel) {
                // One particle plus one per 2 damage, capped at 15: 7 damage gives 1 + 3 = 4, and
                // 28 or more reaches the cap.
                int particleCount = Math.min(1 + (int) (amount / 2), 15);
                serverLevel.sendParticles(ParticleTypes.DAMAGE_INDICATOR, target.getX(), target.getY(0.75), target.getZ(), particleCount, 0.2, 0.2, 0.2, 0.1);

                if (amount > 10) {
                    // Integer division halves the count, so 12 damage gives 7 indicator particles
                    // and 3 crit particles.
                    serverLevel.sendParticles(ParticleTypes.CRIT, target.getX(), target.getY(0.75), target.getZ(), particleCount / 2, 0.3, 0.3, 0.3, 0.2);
                }
            }

            if (world.isClientSide() || world.getServer() == null)
                return;

            // Reading game rules needs the server instance, which a client-side level does not
            // supply.
            if (world.getServer().getGameRules().getBoolean(KagurabachiCraftModGameRules.KBC_SHOW_DAMAGE_IN_CHAT)) {
                logDamageToChat(world, attacker, target, (float) amount);
            }
        }
    }

    private static void logDamageToChat(LevelAccessor world, Player attacker, LivingEntity target, float damage) {
        // Damage is shown with one decimal place, so 6 appears as 6.0.
        String formattedDamage = String.format("%.1f", damage);
        String targetName = target.getName().getString();

        // The § codes are Minecraft formatting codes: §7 is gray and §c is red.
        Component messageForAttacker = Component.literal("§7You dealt §c" + formattedDamage + "§7 damage to " + targetName);
        // Passing false sends the message to chat rather than the action bar.
        attacker.displayClientMessage(messageForAttacker, false);

        Component messageForOthers = Component.literal("§7" + attacker.getName().getString() + " dealt §c" + formattedDamage + "§7 damage to " + targetName);

        final int radius = 32;
        if (world instanceof ServerLevel serverLevel) {
            // The search box is the target's bounding box grown 32 blocks in each direction, so
            // the area is a cube, not a sphere. The attacker is filtered out by UUID so they get
            // only their own message.
            List<ServerPlayer> nearbyPlayers = serverLevel.getEntitiesOfClass(ServerPlayer.class, target.getBoundingBox().inflate(radius)).stream().filter(p -> !p.getUUID().equals(attacker.getUUID())).collect(Collectors.toList());

            for (ServerPlayer otherPlayer : nearbyPlayers) {
                otherPlayer.displayClientMessage(messageForOthers, false);
            }
        }
    }
}
