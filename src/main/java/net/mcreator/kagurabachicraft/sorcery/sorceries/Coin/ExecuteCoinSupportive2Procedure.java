package net.mcreator.kagurabachicraft.sorcery.sorceries.Coin;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

// ============================================================================
// SUPPORTIVE 2 ABILITY PROCEDURE
// ============================================================================
// Coin Regeneration: switching it on hands back coins and starts the regeneration
// that CoinSorcery keeps refreshing while the toggle stays on
// ============================================================================
public class ExecuteCoinSupportive2Procedure {
    /**
     * Each call hands out SUPPORTIVE_2_COINS coins and a fresh regeneration effect. This method
     * has no toggle state of its own.
     */
    public static void execute(Player player) {
        if (player == null || player.level().isClientSide())
            return;

        // A full inventory drops the coins at the player's feet, so none are lost.
        ItemStack coins = new ItemStack(KagurabachiCraftModItems.TEN_YEN_COIN.get(), CoinConfig.SUPPORTIVE_2_COINS);
        // addItem shrinks the stack by what fitted, so only the remainder is dropped.
        if (!player.addItem(coins))
            player.drop(coins, false);

        // The amplifier counts from 0, so 0 means Regeneration I. The effect shows no particles,
        // only the icon.
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, CoinConfig.SUPPORTIVE_2_REGEN_DURATION_TICKS,
                CoinConfig.SUPPORTIVE_2_REGEN_LEVEL, false, false, true));

        player.level().playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8f, 1.4f);
        // Particles can only be sent from a ServerLevel.
        if (player.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, player.getX(), player.getY() + 1.0, player.getZ(), 12, 0.4, 0.5, 0.4, 0.02);
        }
    }
}
