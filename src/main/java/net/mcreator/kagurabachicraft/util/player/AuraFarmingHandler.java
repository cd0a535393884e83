/*
 * Runs a toggled standing pose for a player and awards style points while the player keeps still.
 * The pose state lives in the player's persistent data. Calls to execute on the server flip the
 * pose on or off, subject to a 20-tick cooldown; starting also needs the player to be on the
 * ground and not in sorcery mode. Start records the anchor position and plays a pose animation,
 * and stop clears the keys and plays a cancel animation. The nested subscriber advances the pose
 * every server tick while the flag is set, and ends it on sorcery mode, on movement, on damage, or
 * on an attack or interaction attempt.
 */
package net.mcreator.kagurabachicraft.util.player;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.styles.runtime.StylePointRuntime;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class AuraFarmingHandler {
    /**
     * The flag, tick counter, anchor position and cooldown are kept under these keys in each
     * player's persistent data, so every player has separate state.
     */
    private static final String AURA_FARMING_TAG = "isAuraFarming";
    private static final String AURA_FARMING_TICKS_TAG = "auraFarmingTicks";
    private static final String AURA_FARMING_POS_X_TAG = "auraFarmingPosX";
    private static final String AURA_FARMING_POS_Y_TAG = "auraFarmingPosY";
    private static final String AURA_FARMING_POS_Z_TAG = "auraFarmingPosZ";
    private static final String AURA_FARMING_COOLDOWN_TAG = "auraFarmingCooldown";
    /**
     * Ticks of standing before points begin; with 20, the first award comes on the 21st tick of
     * the pose.
     */
    private static final int FARMING_START_DELAY_TICKS = 20;
    private static final int AURA_FARMING_COOLDOWN_TICKS = 20;
    private static final TagKey<Item> SWORD_TAG = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "swords"));

    public static void execute(Player player) {
        if (player == null || player.level().isClientSide()) {
            return;
        }

        CompoundTag nbt = player.getPersistentData();
        long currentTime = player.level().getGameTime();

        // The cooldown holds an absolute game time: stopping at tick 1000 stores 1020, so any call
        // before tick 1020 is ignored, whether it would start or stop the pose.
        if (nbt.getLong(AURA_FARMING_COOLDOWN_TAG) > currentTime) {
            return;
        }

        if (nbt.getBoolean(AURA_FARMING_TAG)) {
            stopAuraFarming(player, false);
        } else {
            if (nbt.getBoolean("kbc_sorcery_mode")) return;
            if (player.onGround()) {
                startAuraFarming(player);
            }
        }
    }

    private static void startAuraFarming(Player player) {
        CompoundTag nbt = player.getPersistentData();
        long currentTime = player.level().getGameTime();

        nbt.putBoolean(AURA_FARMING_TAG, true);
        nbt.putInt(AURA_FARMING_TICKS_TAG, 0);
        nbt.putDouble(AURA_FARMING_POS_X_TAG, player.getX());
        nbt.putDouble(AURA_FARMING_POS_Y_TAG, player.getY());
        nbt.putDouble(AURA_FARMING_POS_Z_TAG, player.getZ());
        nbt.putLong(AURA_FARMING_COOLDOWN_TAG, currentTime + AURA_FARMING_COOLDOWN_TICKS);

        // The pose animation depends only on whether the main-hand item carries the mod's swords
        // tag.
        String animation = player.getMainHandItem().is(SWORD_TAG) ? "aura_farming_sword" : "aura_farming_unarmed";
        PlayerAnimationUtils.playAnimation(player, animation, true);
    }

    private static void stopAuraFarming(Player player, boolean wasInterrupted) {
        CompoundTag nbt = player.getPersistentData();
        // This guard stops several triggers in one tick, such as damage followed by a click, from
        // playing the cancel animation or restarting the cooldown more than once.
        if (!nbt.getBoolean(AURA_FARMING_TAG)) {
            return;
        }

        long currentTime = player.level().getGameTime();

        nbt.putBoolean(AURA_FARMING_TAG, false);
        nbt.remove(AURA_FARMING_TICKS_TAG);
        nbt.remove(AURA_FARMING_POS_X_TAG);
        nbt.remove(AURA_FARMING_POS_Y_TAG);
        nbt.remove(AURA_FARMING_POS_Z_TAG);
        // The cooldown is set on every stop, including interruptions, so a broken pose cannot be
        // restarted for 20 ticks.
        nbt.putLong(AURA_FARMING_COOLDOWN_TAG, currentTime + AURA_FARMING_COOLDOWN_TICKS);
        PlayerAnimationUtils.playAnimation(player, "cancel", true);
    }

    @EventBusSubscriber
    public static class AuraFarmingEvents {

        @SubscribeEvent
        public static void onPlayerTick(PlayerTickEvent.Post event) {
            Player player = event.getEntity();
            if (player.level().isClientSide()) return;

            CompoundTag nbt = player.getPersistentData();
            if (!nbt.getBoolean(AURA_FARMING_TAG)) return;

            // Entering sorcery mode while posing ends the pose on the next tick.
            if (nbt.getBoolean("kbc_sorcery_mode")) {
                stopAuraFarming(player, true);
                return;
            }

            double startX = nbt.getDouble(AURA_FARMING_POS_X_TAG);
            double startY = nbt.getDouble(AURA_FARMING_POS_Y_TAG);
            double startZ = nbt.getDouble(AURA_FARMING_POS_Z_TAG);
            // The threshold is a squared distance, so drifting more than 0.1 block from the anchor
            // in any direction ends the pose.
            if (player.position().distanceToSqr(new Vec3(startX, startY, startZ)) > 0.01) {
                stopAuraFarming(player, true);
                return;
            }

            // Horizontal velocity is zeroed each tick, and vertical velocity is zeroed only on the
            // ground, so an airborne player keeps their fall speed.
            ActorMovementRuntime.setVelocity(player, 0, player.onGround() ? 0 : player.getDeltaMovement().y, 0);

            // Particles spawn on game times divisible by 4, which is once every four ticks. They
            // are centered at half the hitbox height, with a spread scaled to the hitbox.
            if (player.level() instanceof ServerLevel serverLevel && player.level().getGameTime() % 4 == 0) {
                serverLevel.sendParticles(KagurabachiCraftModParticleTypes.RED_AURA.get(),
                        player.getX(),
                        player.getY() + player.getBbHeight() / 2.0F,
                        player.getZ(),
                        7,
                        player.getBbWidth() * 0.7,
                        player.getBbHeight() * 0.5,
                        player.getBbWidth() * 0.7,
                        0.05
                );
            }

            int ticks = nbt.getInt(AURA_FARMING_TICKS_TAG);
            ticks++;
            nbt.putInt(AURA_FARMING_TICKS_TAG, ticks);

            // The counter is incremented before the comparison, so a count of 21 is the first to
            // pass.
            if (ticks > FARMING_START_DELAY_TICKS) {
                // The points per tick come from a game rule read on every tick; a rule value of
                // zero or less awards nothing.
                int pointsToAdd = player.level().getGameRules().getInt(KagurabachiCraftModGameRules.KBC_AURA_FARMING_AMOUNT);
                if (pointsToAdd > 0) {
                    StylePointRuntime.addStylePoints(player, pointsToAdd);
                }
            }
        }

        @SubscribeEvent
        public static void onPlayerDamaged(LivingDamageEvent.Pre event) {
            if (event.getEntity() instanceof Player player) {
                if (player.getPersistentData().getBoolean(AURA_FARMING_TAG)) {
                    // Only the hit that lands while the flag is set is doubled, because the pose
                    // ends right after it.
                    event.setNewDamage(event.getNewDamage() * 2.0F);
                    stopAuraFarming(player, true);
                }
            }
        }

        @SubscribeEvent public static void onAttack(AttackEntityEvent event) { handlePlayerAction(event.getEntity(), event); }
        @SubscribeEvent public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) { handlePlayerAction(event.getEntity(), event); }
        @SubscribeEvent public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) { handlePlayerAction(event.getEntity(), event); }
        @SubscribeEvent public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) { handlePlayerAction(event.getEntity(), event); }
        @SubscribeEvent public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) { handlePlayerAction(event.getEntity(), event); }

        /**
         * Any of these five events ends the pose and is cancelled, so the first click after posing
         * only breaks the pose and has no other effect.
         */
        private static void handlePlayerAction(Player player, ICancellableEvent event) {
            if (player.getPersistentData().getBoolean(AURA_FARMING_TAG)) {
                stopAuraFarming(player, true);
                event.setCanceled(true);
            }
        }
    }
}
