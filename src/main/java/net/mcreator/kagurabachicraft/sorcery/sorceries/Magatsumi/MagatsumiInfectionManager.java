/*
 * Turns damage a player deals into Magatsumi infection stacks on the target, and runs on the
 * server only. A hit counts only while the owner's Shinuchi is unsheathed, and
 * MagatsumiCounterPolicy can strip the effect, refuse the stack or shrink the gain. The stack
 * count is stored as the MAGATSUMI effect's amplifier, and the owner's UUID and the game time of
 * the hit are written to the target's persistent data.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Magatsumi;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModMobEffects;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class MagatsumiInfectionManager {
    private MagatsumiInfectionManager() {
    }

    public static void addInfectionFromDamage(Player owner, LivingEntity target, float actualDamageDealt) {
        if (owner == null || target == null) {
            return;
        }
        // Effects and persistent data are changed only on the server, so a call from either client
        // side returns without doing anything.
        if (owner.level().isClientSide() || target.level().isClientSide()) {
            return;
        }
        if (actualDamageDealt <= 0f) {
            return;
        }
        if (!MagatsumiSorcery.isShinuchiUnsheathed(owner)) {
            return;
        }
        // A full counter removes any existing infection instead of merely refusing the new stack.
        if (MagatsumiCounterPolicy.isFullyCountered(target)) {
            target.removeEffect(KagurabachiCraftModMobEffects.MAGATSUMI);
            return;
        }
        if (!MagatsumiCounterPolicy.allowsStackApplication(target, MagatsumiCounterPolicy.StackSource.ACTIVE)) {
            return;
        }

        // 20 damage gives floor(20 / 6) = 3 stacks; 4 damage gives 0, which is lifted to 1.
        int gain = Math.max(MagatsumiConfig.MAGATSUMI_STACK_GAIN_PER_HIT, (int) Math.floor(actualDamageDealt / MagatsumiConfig.MAGATSUMI_STACK_GAIN_DAMAGE_DIVISOR));
        gain = MagatsumiCounterPolicy.scaleActiveGain(target, gain);
        if (gain <= 0) {
            return;
        }

        MobEffectInstance existing = target.getEffect(KagurabachiCraftModMobEffects.MAGATSUMI);
        // With no existing effect, counting starts from 0, so a first hit worth 3 stacks sets
        // amplifier 3. An existing amplifier of 8 plus 3 is capped at 9.
        int currentAmp = existing != null ? existing.getAmplifier() : 0;
        int nextAmp = Math.min(MagatsumiConfig.MAGATSUMI_MAX_AMPLIFIER, currentAmp + gain);
        int baseDuration = 20 * 20;
        // The base duration is 20 * 20 = 400 ticks, or 20 seconds. A longer remaining duration is
        // kept, so a new hit never shortens the infection.
        int duration = existing != null ? Math.max(existing.getDuration(), baseDuration) : baseDuration;

        // The arguments are the effect, duration, amplifier, ambient (false), visible particles
        // (true) and show icon (true).
        target.addEffect(new MobEffectInstance(KagurabachiCraftModMobEffects.MAGATSUMI, duration, nextAmp, false, true, true));
        CompoundTag targetNbt = target.getPersistentData();
        long now = target.level().getGameTime();
        // Each hit overwrites the stored owner and time, so the most recent attacker and tick are
        // the ones recorded.
        targetNbt.putUUID(SorceryNbtKeys.MAGATSUMI_EFFECT_OWNER, owner.getUUID());
        targetNbt.putLong(SorceryNbtKeys.MAGATSUMI_STACK_LAST_TIME_TICK, now);
    }
}
