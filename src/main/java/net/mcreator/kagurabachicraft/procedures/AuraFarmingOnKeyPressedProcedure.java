/*
 * Toggles a stance that is kept in the player's persistent NBT and handled only on the server.
 * Pressing the key calls execute, which respects a shared cooldown and refuses to start while
 * SorceryMode is set. Starting records the position, the tick counter and the cooldown, and plays
 * an animation chosen by the held item. While the stance is active, the nested tick handler pins
 * the player in place, emits red particles and adds style points after a 20-tick delay. Taking
 * damage, attacking or interacting all end the stance through stopAuraFarming, which clears the
 * tags and starts a new cooldown.
 */
package net.mcreator.kagurabachicraft.procedures;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class AuraFarmingOnKeyPressedProcedure {
    // Constantes NBT
    private static final String AURA_FARMING_TAG = "isAuraFarming";
    /**
     * Counter that starts at 0 and is raised once per server tick in onPlayerTick; it is removed
     * on stop, so each session restarts the delay.
     */
    private static final String AURA_FARMING_TICKS_TAG = "auraFarmingTicks";
    /**
     * Anchor coordinates captured at start; the tick handler teleports the player back to them
     * whenever the position differs.
     */
    private static final String AURA_FARMING_POS_X_TAG = "auraFarmingPosX";
    private static final String AURA_FARMING_POS_Y_TAG = "auraFarmingPosY";
    private static final String AURA_FARMING_POS_Z_TAG = "auraFarmingPosZ";
    /**
     * Absolute game time, as a long, before which execute ignores presses; e.g. starting at game
     * time 1000 stores 1020, so presses at 1000–1019 do nothing.
     */
    private static final String AURA_FARMING_COOLDOWN_TAG = "auraFarmingCooldown";
    /**
     * Only read here, never written; while it is true the stance cannot start, and an active
     * stance ends on the next tick.
     */
    private static final String SORCERY_MODE_TAG = "SorceryMode";
    // Constantes de jeu
    private static final int FARMING_START_DELAY_TICKS = 20; // 1 seconde
    /**
     * Applied after both starting and stopping, so a quick double press cannot toggle twice within
     * one second.
     */
    private static final int AURA_FARMING_COOLDOWN_TICKS = 20; // 1 seconde
    // Tag pour les épées
    private static final TagKey<Item> SWORD_TAG = TagKey.create(
            Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "swords")
    );


    // Point d'entrée principal : active ou désactive la concentration d'aura
    public static void execute(Player player) {
        // Toggling on the client would diverge from the server-side tags that the tick handler
        // reads.
        if (player == null || player.level().isClientSide()) return;

        CompoundTag nbt = player.getPersistentData();
        long currentTime = player.level().getGameTime();

        // Cooldown
        if (nbt.getLong(AURA_FARMING_COOLDOWN_TAG) > currentTime) return;

        // A press while active stops the stance; otherwise it tries to start one.
        if (nbt.getBoolean(AURA_FARMING_TAG)) {
            stopAuraFarming(player, false);
        } else {
            // Sorcery mode blocks starting but not stopping.
            if (nbt.getBoolean(SORCERY_MODE_TAG)) return;
            startAuraFarming(player);
        }
    }

    // Démarre la concentration d'aura
    private static void startAuraFarming(Player player) {
        CompoundTag nbt = player.getPersistentData();
        long currentTime = player.level().getGameTime();

        // Définit l'état de concentration
        nbt.putBoolean(AURA_FARMING_TAG, true);
        nbt.putInt(AURA_FARMING_TICKS_TAG, 0);
        nbt.putDouble(AURA_FARMING_POS_X_TAG, player.getX());
        nbt.putDouble(AURA_FARMING_POS_Y_TAG, player.getY());
        nbt.putDouble(AURA_FARMING_POS_Z_TAG, player.getZ());
        // Set here as well as on stop, so the same press cannot be followed at once by a stop.
        nbt.putLong(AURA_FARMING_COOLDOWN_TAG, currentTime + AURA_FARMING_COOLDOWN_TICKS);

        // Choisit l'animation appropriée
        String animation = player.getMainHandItem().is(SWORD_TAG) ?
                "aura_farming_sword" :
                "aura_farming_unarmed";

        // Une seule ligne pour jouer l'animation grâce à la classe utilitaire !
        PlayerAnimationUtils.playAnimation(player, animation, true);
    }

    // Arrête la concentration d'aura
    private static void stopAuraFarming(Player player, boolean wasInterrupted) {
        CompoundTag nbt = player.getPersistentData();
        // The guard lets several interrupting events in the same tick (e.g. damage and then an
        // attack) clear the state and send the cancel animation only once.
        if (!nbt.getBoolean(AURA_FARMING_TAG)) return;

        long currentTime = player.level().getGameTime();

        // Nettoie les tags
        nbt.putBoolean(AURA_FARMING_TAG, false);
        // The cooldown tag is left in place so that execute can still enforce it after the stance
        // ends.
        nbt.remove(AURA_FARMING_TICKS_TAG);
        nbt.remove(AURA_FARMING_POS_X_TAG);
        nbt.remove(AURA_FARMING_POS_Y_TAG);
        nbt.remove(AURA_FARMING_POS_Z_TAG);
        nbt.putLong(AURA_FARMING_COOLDOWN_TAG, currentTime + AURA_FARMING_COOLDOWN_TICKS);

        // Arrêt des animations
        PlayerAnimationUtils.playAnimation(player, "cancel", true);
    }

    // Classe interne pour la gestion des événements
    @EventBusSubscriber
    public static class AuraFarmingEvents {

        /**
         * Runs after each player tick, so the position correction and velocity reset below
         * override that tick's movement.
         */
        @SubscribeEvent
        public static void onPlayerTick(PlayerTickEvent.Post event) {
            Player player = event.getEntity();
            if (player.level().isClientSide()) return;

            CompoundTag nbt = player.getPersistentData();
            if (!nbt.getBoolean(AURA_FARMING_TAG)) return;

            // Sorcery mode switched on elsewhere while the stance is active ends it.
            if (nbt.getBoolean(SORCERY_MODE_TAG)) {
                stopAuraFarming(player, true);
                return;
            }

            // Immobilisation
            double startX = nbt.getDouble(AURA_FARMING_POS_X_TAG);
            double startY = nbt.getDouble(AURA_FARMING_POS_Y_TAG);
            double startZ = nbt.getDouble(AURA_FARMING_POS_Z_TAG);

            // Exact double comparison: any drift at all snaps the player back to the anchor.
            if (player.getX() != startX || player.getY() != startY || player.getZ() != startZ) {
                player.teleportTo(startX, startY, startZ);
            }

            // Horizontal velocity is always zeroed; vertical velocity is kept only while airborne.
            player.setDeltaMovement(0, player.onGround() ? 0 : player.getDeltaMovement().y, 0);

            // Particules rouges
            if (player.level() instanceof ServerLevel serverLevel) {
                // Every 4th game tick, i.e. 5 bursts per second at 20 ticks per second, spread
                // over the player's bounding box.
                if(player.level().getGameTime() % 4 == 0) {
                    serverLevel.sendParticles(
                            KagurabachiCraftModParticleTypes.RED_AURA.get(),
                            player.getX(),
                            player.getY() + player.getBbHeight() / 2,
                            player.getZ(),
                            7,
                            player.getBbWidth() * 0.7,
                            player.getBbHeight() * 0.5,
                            player.getBbWidth() * 0.7,
                            0.05
                    );
                }
            }

            // Gain de points de style
            int ticks = nbt.getInt(AURA_FARMING_TICKS_TAG);
            ticks++;
            nbt.putInt(AURA_FARMING_TICKS_TAG, ticks);

            // The counter is raised before the check, so the first points arrive on the 21st tick
            // and then on every tick; with the rule at 3 that is 60 points per second.
            if (ticks > FARMING_START_DELAY_TICKS) {
                // On récupère la valeur de la règle de jeu KBC_AURA_FARMING_AMOUNT.
                int pointsToAdd = player.level().getGameRules().getInt(KagurabachiCraftModGameRules.KBC_AURA_FARMING_AMOUNT);
                // On ajoute les points seulement si la valeur de la règle est supérieure à 0.
                if (pointsToAdd > 0) {
                    // A rule value of 0 or less turns the gain off while the stance still pins the
                    // player.
                    StyleManagerProcedure.addStylePoints(player, pointsToAdd);
                }
            }
        }

        // Gestion des actions qui interrompent la concentration
        @SubscribeEvent
        public static void onPlayerDamaged(LivingDamageEvent.Pre event) {
            // The damage is doubled before the stop, so the hit that breaks the stance is itself
            // doubled.
            if (event.getEntity() instanceof Player player && player.getPersistentData().getBoolean(AURA_FARMING_TAG)) {
                // Les dégâts subis pendant la concentration sont doublés.
                event.setNewDamage(event.getNewDamage() * 2.0f);
                stopAuraFarming(player, true);
            }
        }

        /**
         * The triggering attack is cancelled, so breaking the stance by attacking deals no damage.
         */
        @SubscribeEvent
        public static void onAttack(AttackEntityEvent event) {
            // On vérifie si l'entité qui attaque est marquée comme "en train de concentrer l'aura".
            if (event.getEntity().getPersistentData().getBoolean(AURA_FARMING_TAG)) {
                // 1. On interrompt simplement la concentration.
                stopAuraFarming(event.getEntity(), true);

                // 2. On annule l'attaque. Le joueur n'infligera aucun dégât.
                event.setCanceled(true);
            }
        }

        /**
         * All four interaction events go through one handler, which takes the shared cancellable
         * interface.
         */
        @SubscribeEvent public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock e) { handleInteract(e.getEntity(), e); }
        @SubscribeEvent public static void onRightClickItem(PlayerInteractEvent.RightClickItem e) { handleInteract(e.getEntity(), e); }
        @SubscribeEvent public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock e) { handleInteract(e.getEntity(), e); }
        @SubscribeEvent public static void onEntityInteract(PlayerInteractEvent.EntityInteract e) { handleInteract(e.getEntity(), e); }

        /**
         * Stops the stance and cancels the interaction that triggered it, so the click has no
         * in-game effect.
         */
        private static void handleInteract(Player player, net.neoforged.bus.api.ICancellableEvent event) {
            if (player.getPersistentData().getBoolean(AURA_FARMING_TAG)) {
                stopAuraFarming(player, true);
                event.setCanceled(true);
            }
        }
    }
}
