package net.mcreator.kagurabachicraft.combat.damage;

import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Reshapes fall damage for players in combat mode, using per-player persistent tags to track each
 * fall.
 */
@EventBusSubscriber
public class FallDamageHandler {
    
    // NBT Tag constants
    private static final String TOTAL_FALL_DISTANCE_TAG = "kbc_fall_total_distance";
    /**
     * This accumulates the speed of every shift-accelerated tick. Any positive value marks the
     * fall as accelerated.
     */
    private static final String SHIFT_FALL_DISTANCE_TAG = "kbc_fall_shift_distance"; 
    private static final String WAS_ON_GROUND_TAG = "kbc_fall_was_on_ground";
    private static final String SHOULD_DO_LANDING_EFFECT_TAG = "kbc_fall_should_do_landing_effect";
    private static final String LANDING_EFFECT_FALLDISTANCE_TAG = "kbc_fall_landing_effect_distance";
    private static final String IS_ACCELERATED_FALL_TAG = "kbc_combat_is_accelerated_fall";
    private static final String FALL_START_Y_TAG = "kbc_fall_start_y";

    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        if (event.getEntity() instanceof Player player) {
            // Don't apply damage modifications if not in combat mode
            CompoundTag nbt = player.getPersistentData();
            // Outside combat mode, fall damage is left entirely to vanilla handling.
            if (!nbt.getBoolean("kbc_combat_mode")) {
                return;
            }
            
            // The event's distance is used here, not the tick handler's tracked total.
            float totalFallDistance = event.getDistance();
            float shiftFallDistance = nbt.getFloat(SHIFT_FALL_DISTANCE_TAG);
            
            // Always prevent damage for falls ≤ 10 blocks
            if (totalFallDistance <= 10) {
                // Cancelling removes all damage for falls up to 10 blocks, but the landing effect
                // is still queued for 5–10 blocks.
                event.setCanceled(true);
                
                // Still trigger landing effect for moderate falls (5-10 blocks)
                if (totalFallDistance >= 5) {
                    nbt.putBoolean(SHOULD_DO_LANDING_EFFECT_TAG, true);
                    nbt.putFloat(LANDING_EFFECT_FALLDISTANCE_TAG, totalFallDistance);
                }
                return;
            }
            
            // Only reduce damage when the fall was shift-accelerated
            if (shiftFallDistance > 0) {
                // Shift-accelerated falls take 50% damage up to 30 blocks and 75% beyond that.
                // Unaccelerated falls over 10 blocks keep full damage and get no landing effect.
                if (totalFallDistance <= 30) {
                    // Shift-reduced fall damage: 50% reduction
                    event.setDamageMultiplier(0.5f);
                } else {
                    // Large fall (> 30 blocks): 75% damage
                    event.setDamageMultiplier(0.75f);
                }
                
                // Trigger landing effect for moderate falls (5+ blocks)  
                if (totalFallDistance >= 5) {
                    // The flag set here is consumed by the tick handler on the next ground
                    // contact.
                    nbt.putBoolean(SHOULD_DO_LANDING_EFFECT_TAG, true);
                    nbt.putFloat(LANDING_EFFECT_FALLDISTANCE_TAG, totalFallDistance);
                }
            }
        }
    }
    
    @EventBusSubscriber
    public static class TickHandler {
        @SubscribeEvent
        public static void onPlayerTick(PlayerTickEvent.Post event) {
            Player player = event.getEntity();
            // Fall tracking and acceleration run only on the server.
            if (player.level().isClientSide()) {
                return;
            }
            
            CompoundTag nbt = player.getPersistentData();
            boolean wasOnGround = nbt.getBoolean(WAS_ON_GROUND_TAG);
            boolean nowOnGround = player.onGround();
            
            // Landing edge detection
            if (!wasOnGround && nowOnGround) {
                // Check if we should do landing effect (for moderate falls)
                if (nbt.getBoolean(SHOULD_DO_LANDING_EFFECT_TAG) && nbt.getBoolean("kbc_combat_mode")) {
                    float fallDistance = nbt.getFloat(LANDING_EFFECT_FALLDISTANCE_TAG);
                    SlamImpactHandler.doLandingEffect(player, fallDistance);
                    
                    // Clear the landing effect flag
                    nbt.remove(SHOULD_DO_LANDING_EFFECT_TAG);
                    nbt.remove(LANDING_EFFECT_FALLDISTANCE_TAG);
                }
                
                // Clear all fall-related tracking on landing
                nbt.remove(IS_ACCELERATED_FALL_TAG);
                // All tracking is cleared on every landing, so the next fall starts from zero.
                // Until then, the tags persist for the whole fall.
                nbt.remove(TOTAL_FALL_DISTANCE_TAG);
                nbt.remove(SHIFT_FALL_DISTANCE_TAG);
                nbt.remove(FALL_START_Y_TAG);
            }
            
            // Update ground state
            nbt.putBoolean(WAS_ON_GROUND_TAG, nowOnGround);
            
            // Track fall when airborne and moving downward
            if (!nowOnGround && player.getDeltaMovement().y < 0) {
                
                // Initialize fall tracking if not already started
                if (!nbt.contains(FALL_START_Y_TAG)) {
                    nbt.putDouble(FALL_START_Y_TAG, player.getY());
                    nbt.putFloat(TOTAL_FALL_DISTANCE_TAG, 0);
                    nbt.putFloat(SHIFT_FALL_DISTANCE_TAG, 0);
                }
                
                // Update total fall distance
                double fallStartY = nbt.getDouble(FALL_START_Y_TAG);
                // The tracked total uses Y drop since descent began and is stored for other
                // readers. The damage logic above uses the event's distance instead.
                float totalFallDistance = (float)(fallStartY - player.getY());
                nbt.putFloat(TOTAL_FALL_DISTANCE_TAG, totalFallDistance);
                
                // Handle shift acceleration and tracking
                if (player.isShiftKeyDown() && nbt.getBoolean("kbc_combat_mode") && 
                    !nbt.getBoolean("kbc_combat_is_slamming_down")) {
                    
                    // Mark as accelerated fall
                    nbt.putBoolean(IS_ACCELERATED_FALL_TAG, true);
                    
                    // Track shift-fall distance for damage calculation
                    float shiftFallDistance = nbt.getFloat(SHIFT_FALL_DISTANCE_TAG);
                    // Adds this tick's vertical speed, not distance. For example, three ticks at
                    // 0.5, 0.7 and 0.9 leave 2.1.
                    nbt.putFloat(SHIFT_FALL_DISTANCE_TAG, shiftFallDistance + Math.abs((float)player.getDeltaMovement().y));
                    
                    // Apply downward acceleration
                    double currentY = player.getDeltaMovement().y;
                    // Each shift tick adds 0.2 downward, and the speed is clamped at 5 blocks per
                    // tick.
                    double newY = Math.max(currentY - 0.2, -5.0); // Increase downward velocity, cap at -5.0
                    ActorMovementRuntime.setVerticalVelocity(player, newY);
                    
                    // Add visual effects for accelerated fall (every 2 ticks to reduce spam)
                    if (player.level() instanceof ServerLevel serverLevel && player.level().getGameTime() % 2 == 0) {
                        // Cloud particles above player for wind effect
                        serverLevel.sendParticles(ParticleTypes.CLOUD,
                            player.getX(),
                            player.getY() + 0.5,
                            player.getZ(),
                            8, 0.4, 0.1, 0.4, 0.05);
                            
                        // Subtle ground effect
                        serverLevel.sendParticles(ParticleTypes.GLOW,
                            player.getX(),
                            player.getY() - 0.5,
                            player.getZ(),
                            3, 0.2, 0.05, 0.2, 0.1);
                    }
                } else {
                    // Clear acceleration flag if not shifting
                    nbt.remove(IS_ACCELERATED_FALL_TAG);
                }
            }
        }
    }
}
