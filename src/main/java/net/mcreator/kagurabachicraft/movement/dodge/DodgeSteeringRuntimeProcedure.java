/*
 * Steers a player's airborne dodge each tick by bending its current velocity toward where the
 * player is looking while keeping its speed. It acts only in combat mode, while both the steer
 * deadline and the dashing deadline stored in persistent data are still ahead, and only off the
 * ground with nonzero motion. The dodge execution sets those deadlines 12 and 15 ticks out, so
 * steering ends after 12 ticks. Fall distance is cleared each steered tick.
 */
package net.mcreator.kagurabachicraft.movement.dodge;

import net.mcreator.kagurabachicraft.movement.IMovementProcedure;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class DodgeSteeringRuntimeProcedure implements IMovementProcedure {
    @Override
    public void handleTick(Player player) {
        if (player == null || player.isSpectator()) {
            return;
        }

        CompoundTag nbt = player.getPersistentData();
        if (!nbt.getBoolean("kbc_combat_mode")) {
            return;
        }

        long now = player.level().getGameTime();
        if (now > nbt.getLong("kbc_combat_dodge_steer_until_tick")) {
            return;
        }

        if (now > nbt.getLong("kbc_combat_is_dashing_until_tick")) {
            return;
        }

        if (player.onGround()) {
            return;
        }

        Vec3 currentVelocity = player.getDeltaMovement();
        if (currentVelocity.lengthSqr() <= 1.0E-6) {
            return;
        }

        Vec3 desired = player.getLookAngle();
        if (desired.lengthSqr() <= 1.0E-6) {
            // If the look vector is near zero length, the direction is rebuilt from pitch and yaw
            // before giving up.
            desired = Vec3.directionFromRotation(player.getXRot(), player.getYRot());
        }

        if (desired.lengthSqr() <= 1.0E-6) {
            return;
        }

        // Blends 30% toward the look direction, then rescales to the old speed so only the heading
        // changes: current (1,0,0) at speed 1.2 with look (0,0,1) lerps to (0.7,0,0.3), which
        // normalizes and scales to about (1.10,0,0.47).
        Vec3 steeredDirection = currentVelocity.normalize().lerp(desired.normalize(), 0.30D);
        if (steeredDirection.lengthSqr() <= 1.0E-6) {
            return;
        }

        double speed = currentVelocity.length();
        Vec3 nextVelocity = steeredDirection.normalize().scale(speed);
        ActorMovementRuntime.setVelocity(player, nextVelocity.x, nextVelocity.y, nextVelocity.z);
        player.fallDistance = 0.0F;
    }
}
