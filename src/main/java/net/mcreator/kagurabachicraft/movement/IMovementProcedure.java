package net.mcreator.kagurabachicraft.movement;

import net.minecraft.world.entity.player.Player;

/**
 * Every registered procedure gets this call once per player tick, and only while combat mode is
 * on.
 */
public interface IMovementProcedure {
    /**
     * 实现此方法以执行移动逻辑。
     * 此方法在每个玩家的tick事件中被调用。
     * @param player 受事件影响的玩家
     */
    void handleTick(Player player);
}
