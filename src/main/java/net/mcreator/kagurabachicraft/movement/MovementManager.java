/*
 * Drives per-tick player movement. On each pre-tick it updates shared state flags in the player's
 * persistent NBT and, in combat mode, runs every registered movement procedure. Afterwards it
 * tidies wall state and advances air options, grounded or airborne. Procedures coordinate through
 * those NBT flags and through the wall contact timer, which this class counts down.
 */
package net.mcreator.kagurabachicraft.movement;

import net.mcreator.kagurabachicraft.movement.reaction.AirOptionsRuntime;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber
public class MovementManager {

	public static final String WALL_CONTACT_TIMER_TAG = "kbc_movement_wall_contact_timer";

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Pre event) {
		Player player = event.getEntity();
		if (player == null || player.isSpectator())
			return;

		CompoundTag nbt = player.getPersistentData();
		AirOptionsRuntime.initialize(player);

		long now = player.level().getGameTime();
		if (player.onGround()) {
			nbt.putLong("kbc_movement_last_on_ground_tick", now);
		}

		// Outside combat mode no procedure runs. The wall flags and timer are cleared, and the
		// animation is stopped first if either flag was set.
		if (!nbt.getBoolean("kbc_combat_mode")) {
			if (nbt.getBoolean("kbc_movement_is_wall_running")
					|| nbt.getBoolean("kbc_movement_is_wall_sliding")) {
				PlayerAnimationUtils.stopAnimation(player);
			}
			nbt.putBoolean("kbc_movement_is_wall_running", false);
			nbt.putBoolean("kbc_movement_is_wall_sliding", false);
			nbt.remove(WALL_CONTACT_TIMER_TAG);
			return;
		}

		boolean wasWallRunningBeforeTick = nbt.getBoolean("kbc_movement_is_wall_running");
		boolean wasWallSlidingBeforeTick = nbt.getBoolean("kbc_movement_is_wall_sliding");

		// Procedures reset the timer to 5 on each wall-contact tick, after this decrement. Once
		// contact ends it counts 4, 3, 2, 1, 0 and the flags clear on the following tick. The
		// flags therefore linger about six ticks, which keeps wall run and wall slide from taking
		// over from each other mid-air.
		if (!player.onGround() && nbt.contains(WALL_CONTACT_TIMER_TAG)) {
			int timer = nbt.getInt(WALL_CONTACT_TIMER_TAG);
			if (timer > 0) {
				nbt.putInt(WALL_CONTACT_TIMER_TAG, timer - 1);
			} else {
				nbt.remove(WALL_CONTACT_TIMER_TAG);
				nbt.putBoolean("kbc_movement_is_wall_running", false);
				nbt.putBoolean("kbc_movement_is_wall_sliding", false);
			}
		}

		for (IMovementProcedure procedure : MovementRegistry.getAll()) {
			procedure.handleTick(player);
		}

		boolean isNowOnWall = nbt.getBoolean("kbc_movement_is_wall_running")
				|| nbt.getBoolean("kbc_movement_is_wall_sliding");
		boolean wasOnWall = wasWallRunningBeforeTick || wasWallSlidingBeforeTick;

		// Stops the animation only when the flags went from set to clear within this tick, such as
		// when the timer expired.
		if (wasOnWall && !isNowOnWall) {
			PlayerAnimationUtils.stopAnimation(player);
		}

		nbt.putBoolean("kbc_movement_was_wall_running", false);
		nbt.putBoolean("kbc_movement_was_wall_sliding", false);

		if (player.onGround()) {
			AirOptionsRuntime.tickOnGround(player, now);
			nbt.putBoolean("kbc_movement_is_wall_running", false);
			nbt.putBoolean("kbc_movement_is_wall_sliding", false);
			nbt.remove(WALL_CONTACT_TIMER_TAG);
			// Clearing the wall run counter on landing is what allows another wall run.
			nbt.remove("kbc_movement_wall_run_ticks");
			if (!nbt.getBoolean("kbc_combat_is_accelerated_fall")) {
				player.fallDistance = 0;
			}
		} else {
			AirOptionsRuntime.tickAirborne(player);
		}
	}

	@SubscribeEvent
	public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		Player player = event.getEntity();
		AirOptionsRuntime.initialize(player);
	}
}
