package net.mcreator.kagurabachicraft.movement.dodge;

import net.mcreator.kagurabachicraft.movement.IMovementProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/**
 * Resets fall distance while rolling or when crouching during a long fall.
 */
public class RollingOverProcedure implements IMovementProcedure {

    private static final String ROLLING_TAG = "kbc_movement_is_rolling";
    private static final double ROLL_DISTANCE = 1.5;
    private static final double ROLL_VERTICAL_MOMENTUM = 0.1;
    private static final int ROLL_DURATION = 15;

    @Override
    public void handleTick(Player player) {
        // Called every tick. Only fall distance is changed here; the ROLL_ constants and rollTicks
        // are not used by this method.
        CompoundTag nbt = player.getPersistentData();
        boolean isRolling = nbt.getBoolean(ROLLING_TAG);
        
        // Fall damage cancellation: while rolling, or when crouching during a fall of more than 4 blocks
        if (isRolling) {
            int rollTicks = nbt.getInt("kbc_movement_roll_ticks");
            player.fallDistance = 0.0f;
        } else if (!player.onGround() && player.getDeltaMovement().y < 0.0) {
            // A fall counts only while airborne and moving down. Resetting at more than 4 blocks
            // means a crouching player never builds up a damaging fall, because the counter keeps
            // being cleared.
            if (player.isShiftKeyDown() && player.fallDistance > 4.0f) {
                player.fallDistance = 0.0f;
            }
        }
    }


}
