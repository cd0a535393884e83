/*
 * Throws the flame bone hand as a server-side projectile. execute spawns a FlameBoneHandEntity
 * just ahead of the player's eyes, flying along their look direction, registers it with
 * FlameBoneRuntime and plays the dash animation and sound. It returns true only when a hand was
 * spawned. forceReturn and the not-attached branch both pass recall to FlameBoneRuntime.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.FlameBone;

import net.mcreator.kagurabachicraft.entity.sorcery.FlameBoneHandEntity;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class ExecuteFlameBoneSecondaryProcedure {

    private ExecuteFlameBoneSecondaryProcedure() {
    }

    public static boolean execute(Player player) {
        if (!(player instanceof ServerPlayer serverPlayer) || player.level().isClientSide()) {
            return false;
        }

        // When the hand is not attached, this press recalls it instead of throwing, and reports
        // false.
        if (!FlameBoneRuntime.isHandAttached(serverPlayer)) {
            FlameBoneRuntime.forceHandReturn(serverPlayer);
            return false;
        }

        if (!(serverPlayer.level() instanceof ServerLevel serverLevel)) {
            return false;
        }

        FlameBoneHandEntity hand = KagurabachiCraftModEntities.FLAME_BONE_HAND.get().create(serverLevel);
        if (hand == null) {
            return false;
        }

        Vec3 look = serverPlayer.getLookAngle();
        // A near-zero look vector is rebuilt from pitch and yaw so normalize has a real direction.
        if (look.lengthSqr() <= 1.0E-6) {
            look = Vec3.directionFromRotation(serverPlayer.getXRot(), serverPlayer.getYRot());
        }
        look = look.normalize();

        // The spawn point is 0.55 blocks in front of the eyes; the starting velocity is the unit
        // look vector times 2.4.
        Vec3 spawnPos = serverPlayer.getEyePosition().add(look.scale(0.55));
        hand.setOwner(serverPlayer);
        hand.setPos(spawnPos);
        hand.setDeltaMovement(look.scale(FlameBoneConfig.SECONDARY_SPEED));
        hand.setYRot(serverPlayer.getYRot());
        hand.setXRot(serverPlayer.getXRot());

        serverLevel.addFreshEntity(hand);
        FlameBoneRuntime.registerOutboundHand(serverPlayer, hand);

        PlayerAnimationUtils.playAnimation(serverPlayer, "flame_bone_dash", true);
        PlayerAnimationUtils.requestCancelAfterTicks(serverPlayer, 10);
        serverLevel.playSound(
                null,
                serverPlayer.blockPosition(),
                SoundEvents.BLAZE_SHOOT,
                SoundSource.PLAYERS,
                1.2f,
                0.85f);
        return true;
    }

    public static void forceReturn(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            FlameBoneRuntime.forceHandReturn(serverPlayer);
        }
    }
}
