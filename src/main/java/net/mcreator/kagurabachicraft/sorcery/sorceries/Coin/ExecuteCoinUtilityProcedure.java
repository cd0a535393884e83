/*
 * Recalls the caster's coins and puts the recall on a 200-tick cooldown. execute asks CoinSorcery
 * to start the recall first. Only when that succeeds does it publish a field-trap interaction
 * intent, play the buff animation, write the cooldown end into persistent data, and emit sounds,
 * particles and a chat message. removeBuff has an empty body.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Coin;

import java.util.Set;

import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionSceneType;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

// ============================================================================
// UTILITY ABILITY PROCEDURE
// ============================================================================
// Recall all coins to the player (10s cooldown)
// ============================================================================
public class ExecuteCoinUtilityProcedure {
    public static void execute(Player player) {
        if (player == null)
            return;
        if (player.level().isClientSide())
            return;
        // Game time is read once, before the recall starts, and reused for the cooldown stamp
        // below.
        long gameTime = player.level().getGameTime();
        boolean utilityRecallStarted = CoinSorcery.startUtilityRecall(player);
        // A false result means nothing was recalled. Returning here skips the intent, animation
        // and cooldown, so an empty recall costs nothing and can be retried at once.
        if (!utilityRecallStarted) {
            player.sendSystemMessage(Component.literal("No coins to recall!").withStyle(ChatFormatting.RED));
            return;
        }
        // The inner size Math.max(1.5D, 2.35D) always evaluates to 2.35, so this field is
        // published with fixed sizes 2.35 and 2.80. The secondary discharge instead sizes its
        // field from the spread of the coins.
        InteractionEngine.publishCustomIntent(
                player,
                "coin_utility_recall",
                InteractionProfileId.FIELD_TRAP,
                InteractionIntentShape.field(Math.max(1.5D, 2.35D), 2.80D),
                1.00F,
                1.25F,
                0.85F,
                0.00F,
                0.15F,
                0.30F,
                0.25F,
                0.85F,
                0.35F,
                1,
                0.65F,
                InteractionSceneType.PIN_IMPACT,
                java.util.Set.of(
                        InteractionVerb.FIELD,
                        InteractionVerb.ANCHOR,
                        InteractionVerb.ABSORB,
                        InteractionVerb.DEFLECT,
                        InteractionVerb.REDIRECTABLE),
                10
        );
        PlayerAnimationUtils.playAnimation(player, "coin_utility_buff", true);

        // Start cooldown (10 seconds = 200 ticks)
        CompoundTag nbt = player.getPersistentData();
        // The stored value is an absolute tick: recalled at game time 5000, the ability is ready
        // again at 5200.
        nbt.putLong(CoinSorcery.UTILITY_COOLDOWN_END_KEY, gameTime + 200);

        // Play activation sound
        player.level().playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0F, 1.2F);
        player.level().playSound(null, player.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 0.7F, 1.8F);

        // Visual effects - particle burst around player
        if (player.level() instanceof ServerLevel serverLevel) {
            // Both bursts are centred at half the player's bounding-box height.
            serverLevel.sendParticles(KagurabachiCraftModParticleTypes.THUNDER.get(), player.getX(), player.getY() + player.getBbHeight() * 0.5, player.getZ(), 30, 0.5, 0.5, 0.5, 0.1);
            serverLevel.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + player.getBbHeight() * 0.5, player.getZ(), 12, 0.4, 0.3, 0.4, 0.02);
        }

        // Feedback message
        player.sendSystemMessage(Component.literal("Coin Recall Activated").withStyle(ChatFormatting.GOLD));
    }

    /**
     * Does nothing
     */
    public static void removeBuff(Player player) {
    }
}
