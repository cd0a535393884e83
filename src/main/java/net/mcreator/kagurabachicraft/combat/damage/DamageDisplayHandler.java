package net.mcreator.kagurabachicraft.combat.damage;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.network.visual.DisplayDamagePacket;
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
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Damage display system with simple number display on hit.
 * Handles both HUD display and chat logging.
 */
@EventBusSubscriber
public class DamageDisplayHandler {

    /**
     * Only the direct entity is checked. A projectile hit has the projectile as its direct entity,
     * not a Player, so it shows nothing.
     */
    @SubscribeEvent
    public static void onEntityDamaged(LivingDamageEvent.Post event) {
        if (event.getEntity() != null && event.getSource().getDirectEntity() != null) {
            execute(event, event.getEntity(), event.getSource().getDirectEntity(), event.getNewDamage());
        }
    }

    /**
     * Public entry point for callers without an event. The event argument is not read inside
     * execute.
     */
    public static void execute(Entity entity, Entity sourceentity, double amount) {
        execute(null, entity, sourceentity, amount);
    }

    private static void execute(@Nullable Event event, Entity entity, Entity sourceentity, double amount) {
        if (entity == null || sourceentity == null)
            return;

        // Don't display for 0 damage
        if (amount <= 0)
            return;

        // Only player-on-living hits are shown. Any other pairing is silently ignored.
        if (sourceentity instanceof Player attacker && entity instanceof LivingEntity target) {
            // Don't process on client, the packet will be sent to client
            if (attacker.level().isClientSide())
                return;

            // The HUD and chat settings are per attacker. Chat logging also needs the
            // kbcShowDamageInChat game rule; a victim is messaged whenever the attacker's log runs.
            KagurabachiCraftModVariables.PlayerVariables vars = attacker.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);

            if (vars.settingsShowDamageOnHUD && attacker instanceof ServerPlayer serverAttacker) {
                PacketDistributor.sendToPlayer(serverAttacker, new DisplayDamagePacket((float) amount, false));
            }

            if (vars.settingsShowDamageInChat && attacker.level().getGameRules().getBoolean(KagurabachiCraftModGameRules.KBC_SHOW_DAMAGE_IN_CHAT)) {
                logDamageToChat(attacker.level(), attacker, target, (float) amount);
            }

            if (attacker.level() instanceof ServerLevel serverLevel) {
                // One particle per 2 damage, plus one. For example, 7 damage gives 4. The cap of
                // 15 is reached at 28 damage.
                int particleCount = Math.min(1 + (int) (amount / 2.0), 15);

                // Add subtle damage number particles on the target
                serverLevel.sendParticles(ParticleTypes.DAMAGE_INDICATOR, target.getX(), target.getY(0.75), target.getZ(),
                        particleCount, 0.2, 0.2, 0.2, 0.1);

                // Add extra impact particles for powerful hits
                if (amount > 10.0) {
                    // Hits above 10 damage add half as many crit particles, using integer
                    // division, so 11 damage gives 3.
                    serverLevel.sendParticles(ParticleTypes.CRIT, target.getX(), target.getY(0.75), target.getZ(),
                            particleCount / 2, 0.3, 0.3, 0.3, 0.2);
                }
            }
        }
    }

    /**
     * Logs damage information to different chat channels based on entity types.
     */
    private static void logDamageToChat(LevelAccessor world, Player attacker, LivingEntity target, float damage) {
        // One decimal place. Damage under 0.05 is still shown, as "0.0".
        String formattedDamage = String.format("%.1f", damage);
        String targetName = target.getName().getString();
        String attackerName = attacker.getName().getString();

        // Send message to the attacker
        Component messageForAttacker = Component.literal("§7You dealt §c" + formattedDamage + "§7 damage to " + targetName);
        attacker.displayClientMessage(messageForAttacker, false);

        // If target is a player, send message to them too
        if (target instanceof Player && !target.getUUID().equals(attacker.getUUID())) {
            Component messageForVictim = Component.literal("§7You took §c" + formattedDamage + "§7 damage from " + attackerName);
            ((Player) target).displayClientMessage(messageForVictim, false);
        }

        // Send a message to all nearby players who aren't directly involved
        Component messageForOthers = Component.literal(
            "§7" + attackerName + " dealt §c" + formattedDamage + "§7 damage to " + targetName
        );
        
        // Limit to nearby players (within 32 blocks)
        int radius = 32;
        if (world instanceof ServerLevel serverLevel) {
            // inflate grows the target's box by 32 blocks on every side, so this is a cube around
            // the target, not a sphere. The attacker and target are filtered out because they
            // already got their own messages.
            List<ServerPlayer> nearbyPlayers = serverLevel.getEntitiesOfClass(ServerPlayer.class,
                    target.getBoundingBox().inflate(radius)
            ).stream()
            .filter(p -> !p.getUUID().equals(attacker.getUUID()) && !p.getUUID().equals(target.getUUID()))
            .collect(Collectors.toList());
            
            for (ServerPlayer otherPlayer : nearbyPlayers) {
                otherPlayer.displayClientMessage(messageForOthers, false);
            }
        }
    }

    /**
     * Displays stability damage with cyan color - call this from ability code.
     * 
     * @param attacker The player who dealt stability damage
     * @param target   The target taking stability damage
     * @param stabilityDamage The amount of stability damage dealt
     */
    public static void displayStabilityDamage(Player attacker, LivingEntity target, float stabilityDamage) {
        // Unlike hit damage, there is no zero check here, so 0 stability damage is still reported.
        if (attacker == null || target == null)
            return;

        if (attacker.level().isClientSide())
            return;

        KagurabachiCraftModVariables.PlayerVariables vars = attacker.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);

        if (vars.settingsShowDamageOnHUD && attacker instanceof ServerPlayer serverAttacker) {
            // The true flag marks the packet as stability damage, so the client can style it
            // differently from hit damage.
            PacketDistributor.sendToPlayer(serverAttacker, new DisplayDamagePacket(stabilityDamage, true));
        }

        if (vars.settingsShowDamageInChat) {
            logStabilityDamageToChat(attacker.level(), attacker, target, stabilityDamage);
        }
    }

    /**
     * Displays stability damage taken by a player (e.g., from environmental hazards).
     * Shows in chat only as there is no specific enemy to target.
     * 
     * @param victim The player taking stability damage
     * @param stabilityDamage The amount of stability damage taken
     */
    public static void displayEnvironmentalStabilityDamage(Player victim, float stabilityDamage) {
        // Chat only. The HUD setting is not consulted for environmental stability damage.
        if (victim == null || victim.level().isClientSide())
            return;

        KagurabachiCraftModVariables.PlayerVariables vars = victim.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);

        if (!vars.settingsShowDamageInChat)
            return;

        String formattedDamage = String.format("%.1f", stabilityDamage);
        victim.displayClientMessage(Component.literal("§7You took §b" + formattedDamage + "§7 stability damage"), false);
    }

    /**
     * Logs stability damage information to chat channels.
     * Similar to regular damage chat logging but with stability-damage-specific messaging.
     */
    private static void logStabilityDamageToChat(LevelAccessor world, Player attacker, LivingEntity target, float damage) {
        String formattedDamage = String.format("%.1f", damage);
        String targetName = target.getName().getString();
        String attackerName = attacker.getName().getString();

        // Send message to the attacker
        Component messageForAttacker = Component.literal("§7You dealt §b" + formattedDamage + "§7 stability damage to " + targetName);
        attacker.displayClientMessage(messageForAttacker, false);

        // If target is a player, send message to them too
        if (target instanceof Player victimPlayer && !target.getUUID().equals(attacker.getUUID())) {
            Component messageForVictim = Component.literal("§7You took §b" + formattedDamage + "§7 stability damage from " + attackerName);
            victimPlayer.displayClientMessage(messageForVictim, false);
        }

        // Send a message to all nearby players who aren't directly involved
        Component messageForOthers = Component.literal(
            "§7" + attackerName + " dealt §b" + formattedDamage + "§7 stability damage to " + targetName
        );
        
        // Limit to nearby players (within 32 blocks)
        int radius = 32;
        // The same 32-block cube and exclusions as the regular damage log.
        if (world instanceof ServerLevel level) {
            List<ServerPlayer> nearbyPlayers = level.getEntitiesOfClass(ServerPlayer.class,
                    target.getBoundingBox().inflate(radius)
            ).stream()
            .filter(p -> !p.getUUID().equals(attacker.getUUID()) && !p.getUUID().equals(target.getUUID()))
            .collect(Collectors.toList());
            
            for (ServerPlayer otherPlayer : nearbyPlayers) {
                otherPlayer.displayClientMessage(messageForOthers, false);
            }
        }
    }

}
