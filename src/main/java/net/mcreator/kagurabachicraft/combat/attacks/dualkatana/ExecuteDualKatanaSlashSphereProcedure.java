/*
 * Starts the dual-katana slash sphere on the server. It plays the "dual_sword_whirlwind" animation
 * and asks for it to be cancelled after 22 ticks. It then plays a lower-pitched (0.88) sword sweep
 * and passes the move to StyleHeavyRuntimeManager.startDualSlashSphere.
 */
package net.mcreator.kagurabachicraft.combat.attacks.dualkatana;

import net.mcreator.kagurabachicraft.combat.attacks.StyleHeavyRuntimeManager;
import net.mcreator.kagurabachicraft.combat.audio.CombatSoundRouter;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public final class ExecuteDualKatanaSlashSphereProcedure {
    private ExecuteDualKatanaSlashSphereProcedure() {}

    public static void execute(LevelAccessor world, Player player) {
        if (world == null || player == null || world.isClientSide()) return;

        PlayerAnimationUtils.playAnimation(player, "dual_sword_whirlwind", true);
        // The cancel request keeps the whirlwind animation to 22 ticks.
        PlayerAnimationUtils.requestCancelAfterTicks(player, 22);

        CombatSoundRouter.playSwordSweep(player.level(), player.blockPosition(), 1F, 0.88F, SoundSource.PLAYERS);
        StyleHeavyRuntimeManager.startDualSlashSphere(player);
    }
}
