package net.mcreator.kagurabachicraft.util;

import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Player Animation Utilities
 * 
 * Provides centralized animation management for players.
 * Used by sorceries to play ability-specific animations.
 */
public final class PlayerAnimationUtils {
	/**
	 * The legacy key is still written alongside the new one, so readers of either key see the same
	 * value.
	 */
	private static final String LEGACY_CURRENT_ANIMATION_KEY = "currentAnimation";
	private static final String CURRENT_ANIMATION_KEY = "kbc_animation_current";
	private static final String CANCEL_ANIMATION_AT_TICK_KEY = "kbc_cancel_animation_at_tick";
    
    private PlayerAnimationUtils() {
        // Utility class - no instantiation
    }
    
    /**
     * Play animation on a player entity; other entities are ignored.
     * Handles both client-side and server-side animation playback
     * 
     * @param entity The entity to animate
     * @param animationName The animation name to play
     * @param override If true, replaces the current animation. If false, nothing is played while another animation is set.
     */
    public static void playAnimation(Entity entity, String animationName, boolean override) {
        if (!(entity instanceof Player player)) {
            return; // Only play animations on players
        }
        
		CompoundTag nbt = player.getPersistentData();
		String currentAnimation = nbt.getString(CURRENT_ANIMATION_KEY);
		// Falls back to the legacy key only when the new key is empty. The value is copied forward
		// only if the new key is absent entirely.
		if (currentAnimation.isEmpty() && nbt.contains(LEGACY_CURRENT_ANIMATION_KEY)) {
			currentAnimation = nbt.getString(LEGACY_CURRENT_ANIMATION_KEY);
			if (!currentAnimation.isEmpty() && !nbt.contains(CURRENT_ANIMATION_KEY)) {
				nbt.putString(CURRENT_ANIMATION_KEY, currentAnimation);
			}
		}

		// Without override, an animation plays only when none is set or the current one is
		// "cancel". With override, anything plays except the animation already current.
		if (animationName.equals(currentAnimation) && !override) {
			return;
		}

		if (!override && !currentAnimation.isEmpty() && !"cancel".equals(currentAnimation)) {
			return;
		}

		if (override && animationName.equals(currentAnimation)) {
			return;
		}
        
		// Store current animation
		nbt.putString(CURRENT_ANIMATION_KEY, animationName);
		// Keep backward compatibility for legacy checks/readers.
		nbt.putString(LEGACY_CURRENT_ANIMATION_KEY, animationName);
        
		// Handle both client-side and server-side animations
        LevelAccessor world = player.level();
        // The client plays the animation locally. The server sends it to every player in the same
        // dimension, including the animated player.
        if (world.isClientSide()) {
            SetupAnimationsHandler.setAnimationClientside(player, animationName, override);
        } else if (world instanceof ServerLevel serverLevel) {
            PacketDistributor.sendToPlayersInDimension(serverLevel,
                new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage(animationName, player.getId(), override));
        }
    }
    
    /**
     * Stop current animation and return to default idle state
     * 
     * @param entity The entity whose animation to stop
     */
    public static void stopAnimation(Entity entity) {
        if (!(entity instanceof Player)) {
            return;
        }
        
        // Play empty/"cancel" animation to reset to idle
		playAnimation(entity, "cancel", true);
    }

	/**
	 * Requests a delayed animation cancel for the given player.
	 * The cancel is carried out by processPendingCancel once the target tick is reached.
	 */
	public static void requestCancelAfterTicks(Player player, int delayTicks) {
		if (player == null || player.level().isClientSide()) {
			return;
		}

		// The delay is clamped to at least 1 tick. At game time 1000 with a delay of 0, the target
		// becomes 1001.
		int safeDelay = Math.max(1, delayTicks);
		long targetTick = player.level().getGameTime() + safeDelay;
		CompoundTag nbt = player.getPersistentData();
		long existingTick = nbt.getLong(CANCEL_ANIMATION_AT_TICK_KEY);
		// Keeps the later of the existing and new targets; 0 means nothing is scheduled.
		if (existingTick == 0L || targetTick > existingTick) {
			nbt.putLong(CANCEL_ANIMATION_AT_TICK_KEY, targetTick);
		}
	}

	/**
	 * Processes delayed animation cancellation if the scheduled game tick has been reached.
	 */
	public static void processPendingCancel(Player player) {
		if (player == null || player.level().isClientSide()) {
			return;
		}

		CompoundTag nbt = player.getPersistentData();
		if (!nbt.contains(CANCEL_ANIMATION_AT_TICK_KEY)) {
			return;
		}

		long cancelAtTick = nbt.getLong(CANCEL_ANIMATION_AT_TICK_KEY);
		// A stored 0 counts as no schedule and is cleared.
		if (cancelAtTick == 0L) {
			nbt.remove(CANCEL_ANIMATION_AT_TICK_KEY);
			return;
		}

		// The cancel fires on the first call at or after the target tick, then the key is removed
		// so it fires only once.
		if (player.level().getGameTime() >= cancelAtTick) {
			stopAnimation(player);
			nbt.remove(CANCEL_ANIMATION_AT_TICK_KEY);
		}
	}
}
