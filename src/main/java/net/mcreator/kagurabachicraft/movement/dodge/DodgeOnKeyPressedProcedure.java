package net.mcreator.kagurabachicraft.movement.dodge;

import net.mcreator.kagurabachicraft.handlers.input.PlayerInputHandler;
import net.mcreator.kagurabachicraft.util.player.PlayerAction;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client-side entry for the dodge key. It only reads input and sends a direction; all movement,
 * charges and cooldowns are applied by the server.
 */
public class DodgeOnKeyPressedProcedure {
    public static void execute(Entity entity) {
        // Client-side input handling for dodge triggers
        if (entity != null && entity.level().isClientSide()) {
            if (entity instanceof Player player) {
                // Block input if not in combat mode
                if (!player.getPersistentData().getBoolean("kbc_combat_mode"))
                    return;

                // Block input if the dash action is restricted
                if (!PlayerActionFlags.isAllowed(player, PlayerAction.DASH))
                    return;

                // Calculate directional vector from WASD relative to camera
                float forward = player.zza;
                // zza and xxa hold the current forward and strafe input, each in the range -1 to
                // 1. Both are zero when no movement key is held.
                float strafe = player.xxa;
                Vec3 moveDirection;
                if (forward == 0 && strafe == 0) {
                    // Default to backwards dodge if no movement keys are held
                    moveDirection = player.getLookAngle().scale(-1.0);
                } else {
                    Vec3 localMove = new Vec3(strafe, 0, forward);
                    // Rotate local movement direction by player's camera yaw to get global dodge direction
                    float yaw = player.getYRot();
                    // Converts the yaw from degrees to radians and negates it so the key-relative
                    // vector points in world space. For example, at yaw 90 with only W held,
                    // (0,0,1) becomes roughly (-1,0,0).
                    moveDirection = localMove.yRot(-yaw * ((float) Math.PI / 180F));
                }
                // In the no-input case the look vector can have a vertical part, so the x and z
                // that get sent can together be shorter than 1. Looking straight up or down sends
                // about (0,0).
                Vec3 normalized = moveDirection.normalize();

                // Transmit dodge intent to server for authoritative physics execution
                PacketDistributor.sendToServer(
                    new PlayerInputHandler.DodgeMessage(normalized.x, normalized.z));
            }
        }
    }
}
