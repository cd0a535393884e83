/*
 * Fires one coin shot on the server. It launches a projectile from the player's eyes along the
 * look direction through CoinSorcery.addCoinProjectile, then plays the cast sounds, broadcasts the
 * shot animation and sprays particles just in front of the eyes.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Coin;

import net.mcreator.kagurabachicraft.combat.audio.CombatSoundRouter;
import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class ExecuteCoinPrimaryProcedure {

    public static void execute(Player player) {
        // A null player or a client-side call returns at once, so every effect runs on the server
        // and reaches clients through sound, particle and packet broadcasts.
        if (player == null || player.level().isClientSide()) return;


        Vec3 startPos = player.getEyePosition();
        Vec3 lookVec = player.getLookAngle();
        // getLookAngle returns a unit vector, so the speed constant is in blocks per tick: 2.4
        // along the view.
        Vec3 velocity = lookVec.scale(CoinConfig.PRIMARY_PROJECTILE_SPEED);

        CoinSorcery.addCoinProjectile(player, startPos, velocity);

        // Passing null as the player makes the chime audible to everyone nearby, the shooter
        // included.
        player.level().playSound(null,
                player.blockPosition(),
                SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS,
                0.8f,
                1.5f);
        CombatSoundRouter.playThunderImpact(
                player.level(),
                player.blockPosition(),
                0.5f,
                1.8f,
                SoundSource.PLAYERS
        );

        if (player instanceof ServerPlayer) {
            // The animation message carries the name coin_shot and the shooter's entity id, and
            // goes to every player in the shooter's dimension, not only those nearby.
            PacketDistributor.sendToPlayersInDimension((ServerLevel) player.level(), new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage("coin_shot", player.getId(), false));
        }


        if (player.level() instanceof ServerLevel serverLevel) {
            // Particles spawn half a block in front of the eyes: 20 thunder particles with a
            // spread of 0.2 and 5 end-rod particles with a spread of 0.1.
            Vec3 handPos = startPos.add(lookVec.scale(0.5));
            serverLevel.sendParticles(KagurabachiCraftModParticleTypes.THUNDER.get(), handPos.x, handPos.y, handPos.z, 20, 0.2, 0.2, 0.2, 0.1);
            serverLevel.sendParticles(ParticleTypes.END_ROD, handPos.x, handPos.y, handPos.z, 5, 0.1, 0.1, 0.1, 0.02);
        }
    }
}
