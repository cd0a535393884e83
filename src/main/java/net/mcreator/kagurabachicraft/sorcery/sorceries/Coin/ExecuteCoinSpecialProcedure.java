/*
 * Activates a timed coin buff and later ends it with a cooldown. execute hurts the caster and
 * stamps a buff end tick 400 ticks ahead in the player's persistent data. It then registers a
 * 30-point timed power modifier under the "coin_special" source and plays sounds, a dimension-wide
 * animation, particles and a chat message. removeBuff removes that modifier and stamps the
 * cooldown end, so the 1200-tick cooldown counts from when removeBuff runs, not from activation.
 * Both methods do nothing on the client or for a null player.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Coin;

import java.util.Optional;

import net.mcreator.kagurabachicraft.combat.damage.PowerModifierEngine;
import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.sorcery.SorceryRegistry;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.neoforge.network.PacketDistributor;

// ============================================================================
// SPECIAL ABILITY PROCEDURE
// ============================================================================
// Enhanced Speed (20s duration, 60s cooldown)
// ============================================================================
public class ExecuteCoinSpecialProcedure {
    public static void execute(Player player) {
        if (player == null)
            return;
        if (player.level().isClientSide())
            return;
        // The cast costs health: a base of 6.0 goes through DamageHelper's sorcery scaling and is
        // then dealt to the caster, with no extra damage data.
        float selfDamage = DamageHelper.calculate(player, 6.0, DamageHelper.DamageType.SORCERY);
        AttackData.dealSelfDamage(player, selfDamage, "coin_special_self_damage_legacy", null);

        // Track special buff end time (20 seconds = 400 ticks)
        long gameTime = player.level().getGameTime();
        CompoundTag nbt = player.getPersistentData();
        // The stored value is an absolute tick: cast at game time 1000 and the key holds 1400.
        nbt.putLong(CoinSorcery.SPECIAL_BUFF_END_KEY, gameTime + 400);
        // Timed power modifier of 30 for the buff duration.
        PowerModifierEngine.clearSource(player, "coin_special");
        // The source is cleared before the add, so a recast during the buff replaces the earlier
        // "coin_special" entry with one that runs 400 ticks from the current tick.
        PowerModifierEngine.addTimedModifier(player, "coin_special", 30.0f, 400, gameTime);
        LevelAccessor world = player.level();
        // Play special activation sounds
        world.playSound(null, player.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 1.5F, 0.8F);
        world.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0F, 2.0F);
        // Play player animation
        if (player instanceof ServerPlayer) {
            // A ServerPlayer's level is a ServerLevel, so the cast holds; every player in the
            // dimension receives the animation, keyed by the caster's entity id.
            PacketDistributor.sendToPlayersInDimension((ServerLevel) world, new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage("coin_special", player.getId(), false));
        }

        // Visual effects - lightning burst around player
        if (world instanceof ServerLevel serverLevel) {
            // All three bursts are centred at half the player's bounding-box height.
            serverLevel.sendParticles(KagurabachiCraftModParticleTypes.THUNDER.get(), player.getX(), player.getY() + player.getBbHeight() * 0.5, player.getZ(), 100, 1.0, 1.0, 1.0, 0.2);
            serverLevel.sendParticles(ParticleTypes.EXPLOSION_EMITTER, player.getX(), player.getY() + player.getBbHeight() * 0.5, player.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
            serverLevel.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + player.getBbHeight() * 0.5, player.getZ(), 30, 0.5, 0.5, 0.5, 0.1);
        }

        // Feedback message
        player.sendSystemMessage(Component.literal("Enhanced Speed Activated!").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
    }

    /**
     * Removes the special buff and starts its cooldown
     */
    public static void removeBuff(Player player) {
        if (player == null || player.level().isClientSide())
            return;
        // The modifier is cleared before the registry lookup, so it is removed even when no
        // cooldown can be written.
        PowerModifierEngine.clearSource(player, "coin_special");

        // Start cooldown
        CoinSorcery sorcery = (CoinSorcery) net.mcreator.kagurabachicraft.sorcery.SorceryRegistry.get("Coin");
        if (sorcery != null) {
            Optional<Ability> ability = sorcery.getAbility(AbilitySlot.SPECIAL);
            if (ability.isPresent()) {
                long gameTime = player.level().getGameTime();
                // The cooldown is written only when the "Coin" sorcery is registered and has a
                // special ability; called at tick 1400, the key becomes 2600.
                player.getPersistentData().putLong(CoinSorcery.SPECIAL_COOLDOWN_END_KEY, gameTime + 1200); // 60 seconds = 1200 ticks
            }
        }
    }
}
