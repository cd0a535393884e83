/*
 * Starts the dual-katana razor flight on the server: it broadcasts the "dual_sword_thrust"
 * animation, plays a sword sweep at pitch 1.2, then passes the rest of the move to
 * StyleHeavyRuntimeManager.startDualRazorFlight.
 */
package net.mcreator.kagurabachicraft.combat.attacks.dualkatana;

import net.mcreator.kagurabachicraft.combat.attacks.StyleHeavyRuntimeManager;
import net.mcreator.kagurabachicraft.combat.audio.CombatSoundRouter;
import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ExecuteDualKatanaRazorFlightProcedure {
    private ExecuteDualKatanaRazorFlightProcedure() {}

    public static void execute(LevelAccessor world, Player player) {
        // Null inputs and client calls return before any effect, so the flight never starts on the
        // client.
        if (world == null || player == null || world.isClientSide()) return;

        playAnimation(world, player, "dual_sword_thrust");
        CombatSoundRouter.playSwordSweep(player.level(), player.blockPosition(), 1F, 1.2F, SoundSource.PLAYERS);
        StyleHeavyRuntimeManager.startDualRazorFlight(player);
    }

    /**
     * Reached only from execute after the client check, so only the broadcast branch runs in that
     * path.
     */
    private static void playAnimation(LevelAccessor world, Player player, String animation) {
        if (world.isClientSide()) {
            SetupAnimationsHandler.setAnimationClientside(player, animation, true);
            return;
        }
        if (world instanceof ServerLevel serverLevel) {
            PacketDistributor.sendToPlayersInDimension(
                    serverLevel,
                    new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage(animation, player.getId(), true),
                    new CustomPacketPayload[0]);
        }
    }
}
