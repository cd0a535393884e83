/*
 * Cancels or softens player fall damage while the CombatMode flag in persistent data is set, and
 * adds a sneak-held plunge that speeds up falling. Each server tick, the tick handler tracks
 * ground contact, stamps the last tick a falling player sneaked, and accelerates the fall. When
 * the fall event fires, the distance, the current sneak state and that stamp decide whether damage
 * is cancelled, halved or left alone. A cancelled sneaking fall also queues a landing effect,
 * which the tick handler runs on the first grounded tick if sneak is still held.
 */
package net.mcreator.kagurabachicraft.procedures;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber
public class OverrideFallDamageProcedure {

	private static final String SHIFT_TICK_TAG = "fallDamageShiftTick";
	private static final String WAS_ON_GROUND_TAG = "was_on_ground";
	private static final String SHOULD_DO_LANDING_EFFECT_TAG = "should_do_landing_effect";
	private static final String LANDING_EFFECT_FALLDISTANCE_TAG = "landing_effect_fallDistance";
	private static final String IS_ACCELERATED_FALL_TAG = "is_accelerated_fall";
	/**
	 * Five ticks is a quarter second: a sneak stamped at tick 1000 still counts for a fall event
	 * at tick 1005 but not at 1006.
	 */
	private static final int TIMING_WINDOW_TICKS = 5;

	@SubscribeEvent
	public static void onLivingFall(LivingFallEvent event) {
		if (event.getEntity() instanceof Player player) {
			CompoundTag nbt = player.getPersistentData();
			if (!nbt.getBoolean("CombatMode"))
				return;
			float fallDistance = event.getDistance();
			// getLong returns 0 when the tag is absent, and the shiftTick > 0 check below treats 0
			// as no recorded sneak.
			long shiftTick = nbt.getLong(SHIFT_TICK_TAG);
			long currentTime = player.level().getGameTime();

			// The checks run in order and the first match returns, so any fall up to 10 blocks is
			// cancelled and the sneak rules below only see longer falls.
			if (fallDistance <= 10.0f) {
				event.setCanceled(true);
				return;
			}
			// Sneaking at the moment of landing cancels falls up to 25 blocks, such as a 20-block
			// drop. The distance is stored so the tick handler can pass it to the landing effect.
			if (player.isShiftKeyDown() && fallDistance <= 25.0f) {
				event.setCanceled(true);
				if (fallDistance >= 5.0f) {
					nbt.putBoolean(SHOULD_DO_LANDING_EFFECT_TAG, true);
					nbt.putFloat(LANDING_EFFECT_FALLDISTANCE_TAG, fallDistance);
				}
				return;
			}
			// Otherwise, a sneak stamped within the window still helps: falls up to 40 blocks are
			// cancelled and longer ones take half damage, so a 50-block fall is scaled by 0.5. The
			// stamp is removed so that one sneak covers one landing.
			if (shiftTick > 0 && (currentTime - shiftTick <= TIMING_WINDOW_TICKS)) {
				if (fallDistance <= 40.0f) {
					event.setCanceled(true);
				} else {
					event.setDamageMultiplier(0.5f);
				}
				nbt.remove(SHIFT_TICK_TAG);
				return;
			}
			return;
		}
	}

	/**
	 * Runs after each player tick and maintains the tags that onLivingFall reads.
	 */
	@EventBusSubscriber
	public static class TickHandler {
		@SubscribeEvent
		public static void onPlayerTick(PlayerTickEvent.Post event) {
			Player player = event.getEntity();
			if (player.level().isClientSide())
				return;
			CompoundTag nbt = player.getPersistentData();
			// The previous tick's ground state is read before it is overwritten, so a landing is
			// detected only on the tick when onGround turns true.
			boolean wasOnGround = nbt.getBoolean(WAS_ON_GROUND_TAG);
			boolean nowOnGround = player.onGround();
			if (!wasOnGround && nowOnGround) {
				// The landing effect needs the queued flag, CombatMode and sneak still held on the
				// landing tick; otherwise the queued flag is left in place.
				if (nbt.getBoolean(SHOULD_DO_LANDING_EFFECT_TAG) && nbt.getBoolean("CombatMode") && player.isShiftKeyDown()) {
					float fallDistance = nbt.getFloat(LANDING_EFFECT_FALLDISTANCE_TAG);
					HandleSlamImpactProcedure.doLandingEffect(player, fallDistance);
					nbt.remove(SHOULD_DO_LANDING_EFFECT_TAG);
					nbt.remove(LANDING_EFFECT_FALLDISTANCE_TAG);
				}
				// Reset acceleration when landing
				nbt.remove(IS_ACCELERATED_FALL_TAG);
			}
			nbt.putBoolean(WAS_ON_GROUND_TAG, nowOnGround);

			// While the player is grounded, any sneak stamp is cleared, so only sneaking while
			// airborne can soften a later fall.
			if (nowOnGround) {
				if (nbt.contains(SHIFT_TICK_TAG))
					nbt.remove(SHIFT_TICK_TAG);
			} else {
				// Plunge Logic
				if (player.getDeltaMovement().y < 0) {
					// Check conditions: CombatMode ON, Shift HELD, and NOT ALREADY SLAMMING
					if (player.isShiftKeyDown() && nbt.getBoolean("CombatMode") && !nbt.getBoolean("isSlammingDown")) {
						nbt.putBoolean(IS_ACCELERATED_FALL_TAG, true);

						// Accelerate the fall, capped at a downward speed of 5.0.
						double currentY = player.getDeltaMovement().y;
						// Each tick adds 0.2 of downward speed, clamped at -5.0: from -4.9 the raw
						// result of -5.1 becomes -5.0.
						double newY = Math.max(currentY - 0.2D, -5.0D);

						player.setDeltaMovement(player.getDeltaMovement().x, newY, player.getDeltaMovement().z);
						// hurtMarked makes the server push the changed velocity to the client.
						player.hurtMarked = true;

						if (player.level() instanceof ServerLevel serverLevel) {
							// Particles spawn on even game ticks only, which halves how often they
							// are sent.
							if (player.level().getGameTime() % 2 == 0) {
								double x = player.getX();
								double y = player.getY() + 0.5;
								double z = player.getZ();
								serverLevel.sendParticles(ParticleTypes.CLOUD, x, y, z, 8, 0.4, 0.1, 0.4, 0.05);
								serverLevel.sendParticles(ParticleTypes.GLOW, x, y - 0.5, z, 3, 0.2, 0.05, 0.2, 0.1);
							}
						}
					} else {
						nbt.remove(IS_ACCELERATED_FALL_TAG);
					}
					// The sneak tick is stamped on every falling tick with sneak held, even
					// outside CombatMode or mid-slam, so the window in onLivingFall counts from
					// the last such tick.
					if (player.isShiftKeyDown())
						nbt.putLong(SHIFT_TICK_TAG, player.level().getGameTime());
				}
			}
		}
	}
}
