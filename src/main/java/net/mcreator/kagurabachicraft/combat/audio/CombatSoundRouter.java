/*
 * Turns combat events into positioned sounds: each public method picks a registered sound and, for
 * several, a fixed source, volume and pitch, then hands off to the single private play method.
 * Callers pass a level and block position, or for style-based guards a defender entity whose
 * detected combat style selects the guard sound. No state is kept, and every path ends in the same
 * guards, so calls from the client side or with missing arguments do nothing.
 */
package net.mcreator.kagurabachicraft.combat.audio;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModSounds;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class CombatSoundRouter {
    /**
     * Only static helpers exist, so the class is not meant to be instantiated.
     */
    private CombatSoundRouter() {
    }

    public static void playHpImpact(Level level, BlockPos pos) {
        play(level, pos, KagurabachiCraftModSounds.CRUSH, SoundSource.PLAYERS, 0.85F, 1.0F);
    }

    public static void playStabilityImpact(Level level, BlockPos pos) {
        play(level, pos, KagurabachiCraftModSounds.HIT_STRONG, SoundSource.PLAYERS, 0.80F, 1.0F);
    }

    public static void playGuardByStyle(LivingEntity defender, float volume, float pitch) {
        // A null defender is dropped here because the style check and the level and position
        // lookups below would need it.
        if (defender == null) {
            return;
        }
        // Any style other than HAND counts as a sword guard, so HAND yields GUARD_JUST and
        // everything else yields GUARD_SWORD.
        boolean swordGuard = CombatStyleDetector.detectStyle(defender) != CombatStyleDetector.CombatStyle.HAND;
        playGuard(defender.level(), defender.blockPosition(), swordGuard, volume, pitch, SoundSource.PLAYERS);
    }

    public static void playGuard(Level level, BlockPos pos, boolean swordGuard, float volume, float pitch, SoundSource source) {
        play(level, pos, swordGuard ? KagurabachiCraftModSounds.GUARD_SWORD : KagurabachiCraftModSounds.GUARD_JUST, source, volume, pitch);
    }

    public static void playSwordSweep(Level level, BlockPos pos, float volume, float pitch, SoundSource source) {
        play(level, pos, KagurabachiCraftModSounds.SWORD_SWEEP, source, volume, pitch);
    }

    public static void playBlockBreakCrash(Level level, BlockPos pos, boolean glass) {
        // The glass flag picks both sound and pitch: true gives GLASS_CRASH at 1.14, false gives
        // STONE_CRASH at 0.95, with volume 0.78 either way.
        play(level, pos, glass ? KagurabachiCraftModSounds.GLASS_CRASH : KagurabachiCraftModSounds.STONE_CRASH, SoundSource.BLOCKS, 0.78F, glass ? 1.14F : 0.95F);
    }

    public static void playThunderImpact(Level level, BlockPos pos, float volume, float pitch, SoundSource source) {
        play(level, pos, KagurabachiCraftModSounds.THUNDER_IMPACT, source, volume, pitch);
    }

    public static void playElectricCharge(Level level, BlockPos pos, float volume, float pitch, SoundSource source) {
        play(level, pos, KagurabachiCraftModSounds.ELECTRIC_SHOCK, source, volume, pitch);
    }

    public static void playMagnetism(Level level, BlockPos pos, float volume, float pitch, SoundSource source) {
        play(level, pos, KagurabachiCraftModSounds.MAGNETISM, source, volume, pitch);
    }

    public static void playIceGenerate(Level level, BlockPos pos, float volume, float pitch, SoundSource source) {
        play(level, pos, KagurabachiCraftModSounds.ICE_GENERATE, source, volume, pitch);
    }

    public static void playWheelTurn(Level level, BlockPos pos) {
        // Reuses the sword guard sound at volume 0.28 and pitch 0.72 rather than a dedicated
        // sound.
        play(level, pos, KagurabachiCraftModSounds.GUARD_SWORD, SoundSource.PLAYERS, 0.28F, 0.72F);
    }

    // Plays only on the server; a null player makes the sound reach every nearby client.
    private static void play(Level level, BlockPos pos, DeferredHolder<SoundEvent, SoundEvent> sound, SoundSource source,
                             float volume, float pitch) {
        if (level == null || level.isClientSide() || pos == null || sound == null) {
            return;
        }
        // The holder is resolved with get() only here, after every guard has passed.
        level.playSound(null, pos, sound.get(), source, volume, pitch);
    }
}
