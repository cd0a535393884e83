/*
 * Runs a short, look-steered dash on the server and keeps its state in the player's persistent NBT
 * under keys built by SorceryNbtKeys.state. execute checks that no dash is active, stores the
 * active flag, start tick and unit direction, and applies the first velocity. handleDashTick is
 * meant to run each tick: it ends the dash on timeout or wall contact, or else blends the stored
 * heading toward the current look and applies the speed again. cleanupIfInvalid ends an active
 * dash once the player dies, leaves combat mode or switches sorcery. stopDash removes all five
 * keys and cuts horizontal speed.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.LightningMenace;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class ExecuteLightningMenaceSupportive1Procedure {

    private static final String ID = "LightningMenace";

    /**
     * The active flag gates everything: execute will not start while it is set, and handleDashTick
     * and cleanupIfInvalid do nothing while it is absent.
     */
    public static final String DASH_ACTIVE_KEY = SorceryNbtKeys.state(ID, "supportive1_dash_active");
    public static final String DASH_START_TICK_KEY = SorceryNbtKeys.state(ID, "supportive1_dash_start_tick");

    /**
     * These three values hold a unit vector that steerDashDirection rewrites every tick, so the
     * blended heading carries over from tick to tick.
     */
    public static final String DASH_DIRECTION_X_KEY = SorceryNbtKeys.state(ID, "supportive1_dash_direction_x");
    public static final String DASH_DIRECTION_Y_KEY = SorceryNbtKeys.state(ID, "supportive1_dash_direction_y");
    public static final String DASH_DIRECTION_Z_KEY = SorceryNbtKeys.state(ID, "supportive1_dash_direction_z");

    private ExecuteLightningMenaceSupportive1Procedure() { }

    public static void execute(Player player) {
        if (player == null || player.level().isClientSide()) {
            return;
        }

        CompoundTag nbt = player.getPersistentData();
        // Only one dash can run at a time, so presses during a dash are ignored instead of
        // restarting the timer.
        if (nbt.getBoolean(DASH_ACTIVE_KEY)) {
            return;
        }

        Vec3 direction = resolveDashDirection(player);
        // A zero look vector returns before any NBT is written, so no half-started dash is left
        // behind.
        if (direction.lengthSqr() <= 1.0E-6) {
            return;
        }

        nbt.putBoolean(DASH_ACTIVE_KEY, true);
        // Level game time is the clock that handleDashTick subtracts from to measure how long the
        // dash has run.
        nbt.putLong(DASH_START_TICK_KEY, player.level().getGameTime());
        nbt.putDouble(DASH_DIRECTION_X_KEY, direction.x);
        nbt.putDouble(DASH_DIRECTION_Y_KEY, direction.y);
        nbt.putDouble(DASH_DIRECTION_Z_KEY, direction.z);

        // The speed constant is 15.5 / 6, about 2.58 blocks per tick. That covers roughly the
        // configured distance over the six-tick window if nothing cuts it short.
        Vec3 velocity = direction.scale(LightningMenaceConfig.SUPPORTIVE_1_DASH_SPEED);
        ActorMovementRuntime.setVelocity(player, velocity.x, velocity.y, velocity.z);
        // Clearing fallDistance means height gained or lost during the dash does not add fall
        // damage on landing.
        player.fallDistance = 0.0F;

        PlayerAnimationUtils.playAnimation(player, "dash", true);
        // The animation cancel is asked for after 4 ticks, which is before the 6-tick dash
        // timeout.
        PlayerAnimationUtils.requestCancelAfterTicks(player, 4);

        player.level().playSound(null, player.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 0.45F, 1.65F);
    }

    public static void handleDashTick(Player player) {
        if (player == null || player.level().isClientSide()) {
            return;
        }

        CompoundTag nbt = player.getPersistentData();
        if (!nbt.getBoolean(DASH_ACTIVE_KEY)) {
            return;
        }

        // For example, a dash started at tick 1000 stops at tick 1006, when elapsed reaches 6.
        // Hitting a wall sideways ends it at once.
        long elapsed = player.level().getGameTime() - nbt.getLong(DASH_START_TICK_KEY);
        if (elapsed >= LightningMenaceConfig.SUPPORTIVE_1_DASH_DURATION_TICKS || player.horizontalCollision) {
            stopDash(player);
            return;
        }

        Vec3 direction = new Vec3(
                nbt.getDouble(DASH_DIRECTION_X_KEY),
                nbt.getDouble(DASH_DIRECTION_Y_KEY),
                nbt.getDouble(DASH_DIRECTION_Z_KEY)
        );

        // Absent keys read back as 0.0, so a zero vector here means the stored direction is gone,
        // and the dash is ended instead of moving with no heading.
        if (direction.lengthSqr() <= 1.0E-6) {
            stopDash(player);
            return;
        }

        // The stored heading is normalized again so the speed scale below always gives the same
        // magnitude.
        direction = direction.normalize();
        direction = steerDashDirection(player, nbt, direction);
        Vec3 velocity = direction.scale(LightningMenaceConfig.SUPPORTIVE_1_DASH_SPEED);
        ActorMovementRuntime.setVelocity(player, velocity.x, velocity.y, velocity.z);
        player.fallDistance = 0.0F;

        // The trail particles are placed at 45% of the player's height, near the torso.
        if (player.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(
                    KagurabachiCraftModParticleTypes.THUNDER.get(),
                    player.getX(),
                    player.getY() + player.getBbHeight() * 0.45,
                    player.getZ(),
                    5,
                    0.18,
                    0.10,
                    0.18,
                    0.01
            );
        }
    }

    public static void cleanupIfInvalid(Player player) {
        if (player == null || player.level().isClientSide()) {
            return;
        }

        CompoundTag nbt = player.getPersistentData();
        if (!nbt.getBoolean(DASH_ACTIVE_KEY)) {
            return;
        }

        // Combat mode is read straight from a persistent-data flag, separate from the dash keys.
        boolean inCombat = nbt.getBoolean("kbc_combat_mode");
        KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
        // Double quotes are stripped before the comparison, so a stored value wrapped in quotes
        // still matches ID.
        String selectedSorcery = vars.SorceryType == null ? "" : vars.SorceryType.replace("\"", "");
        boolean lightningSelected = ID.equals(selectedSorcery);

        if (!player.isAlive() || !inCombat || !lightningSelected) {
            stopDash(player);
        }
    }

    private static void stopDash(Player player) {
        CompoundTag nbt = player.getPersistentData();
        nbt.remove(DASH_ACTIVE_KEY);
        nbt.remove(DASH_START_TICK_KEY);
        nbt.remove(DASH_DIRECTION_X_KEY);
        nbt.remove(DASH_DIRECTION_Y_KEY);
        nbt.remove(DASH_DIRECTION_Z_KEY);

        // Horizontal speed is scaled to 28% and vertical speed is kept. For example, 2.58 blocks
        // per tick forward drops to about 0.72, so the player skids out instead of stopping dead
        // or falling differently.
        Vec3 slowed = player.getDeltaMovement().scale(0.28);
        ActorMovementRuntime.setVelocity(player, slowed.x, player.getDeltaMovement().y, slowed.z);
    }

    private static Vec3 resolveDashDirection(Player player) {
        Vec3 look = player.getLookAngle();
        if (look.lengthSqr() <= 1.0E-6) {
            // If the look vector is degenerate, the direction is rebuilt from pitch and yaw. If
            // that is also zero, the result is ZERO and callers treat it as "no dash".
            look = Vec3.directionFromRotation(player.getXRot(), player.getYRot());
        }
        if (look.lengthSqr() <= 1.0E-6) {
            return Vec3.ZERO;
        }
        return look.normalize();
    }

    private static Vec3 steerDashDirection(Player player, CompoundTag nbt, Vec3 currentDirection) {
        Vec3 desired = resolveDashDirection(player);
        if (desired.lengthSqr() <= 1.0E-6) {
            return currentDirection;
        }
        // Each tick the heading moves 42% of the way toward the look and is renormalized. For
        // example, current (1,0,0) and desired (0,0,1) lerp to (0.58,0,0.42), which normalizes to
        // about (0.81,0,0.59).
        Vec3 steered = currentDirection.lerp(desired.normalize(), LightningMenaceConfig.SUPPORTIVE_1_STEER_LERP).normalize();
        nbt.putDouble(DASH_DIRECTION_X_KEY, steered.x);
        nbt.putDouble(DASH_DIRECTION_Y_KEY, steered.y);
        nbt.putDouble(DASH_DIRECTION_Z_KEY, steered.z);
        return steered;
    }
}
