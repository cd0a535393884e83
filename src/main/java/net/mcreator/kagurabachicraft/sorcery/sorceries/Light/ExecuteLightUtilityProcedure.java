/*
 * Binds an aimed living entity within 18 blocks. When no target is found or 260 of cost cannot be
 * paid, the use is cancelled and nothing else happens. Otherwise it deals sorcery damage, marks
 * the target impaled for 50 ticks and applies heavy slowness for the same time. Player targets
 * also get jump and dash blocked for those ticks. It then attaches 5 to 7 randomly placed light
 * rods, charges the cost, sets a 200 cooldown and plays the cast animation and sound.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Light;

import java.util.Optional;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.entity.sorcery.HardLightConstructEntity;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.mcreator.kagurabachicraft.util.player.PlayerAction;
import net.mcreator.kagurabachicraft.util.player.PlayerActionBlockSource;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class ExecuteLightUtilityProcedure {
    private ExecuteLightUtilityProcedure() {
    }

    public static void execute(Player player, LightSorcery sorcery) {
        if (player == null || player.level().isClientSide()) return;

        Optional<LivingEntity> targetOptional = LightImpaleManager.findAimedTarget(player, 18.0);
        if (targetOptional.isEmpty()) {
            sorcery.cancelClickUse(player, AbilitySlot.UTILITY);
            return;
        }
        // Affordability is checked before any effect, so a failed cast applies nothing and costs
        // nothing.
        if (!sorcery.canConsumeCustomCost(player, 260.0)) {
            sorcery.cancelClickUse(player, AbilitySlot.UTILITY);
            return;
        }

        LivingEntity target = targetOptional.get();
        ServerLevel level = (ServerLevel) player.level();
        // A base value of 11.0, scaled by DamageHelper for sorcery damage.
        float damage = DamageHelper.calculate(player, 11.0, DamageHelper.DamageType.SORCERY);
        AttackData.dealDamage(player, target, damage, "light_impale", null);

        LightImpaleManager.applyImpaled(player, target, 50);
        if (target instanceof Player targetPlayer) {
            PlayerActionFlags.blockForTicks(targetPlayer, PlayerAction.JUMP, PlayerActionBlockSource.LIGHT_IMPALE, 50);
            PlayerActionFlags.blockForTicks(targetPlayer, PlayerAction.DASH, PlayerActionBlockSource.LIGHT_IMPALE, 50);
        }
        // Amplifier 5 is Slowness VI; the flags turn off ambient display, particles and the icon.
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 50, 5, false, false, false));

        spawnImpaleRods(level, player, target);
        // The cost is charged only after every effect has been applied; the earlier check already
        // confirmed it can be paid.
        sorcery.consumeCustomCost(player, 260.0);
        sorcery.setManualCooldown(player, AbilitySlot.UTILITY, 200);

        PlayerAnimationUtils.playAnimation(player, "yellow_chains_bind", true);
        PlayerAnimationUtils.requestCancelAfterTicks(player, 8);
        level.playSound(null, target.blockPosition(), SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.PLAYERS, 0.8f, 1.85f);
    }

    private static void spawnImpaleRods(ServerLevel level, Player player, LivingEntity target) {
        // Mth.nextInt includes both bounds, so 5, 6 or 7 rods are made.
        int rodCount = Mth.nextInt(level.random, 5, 7);
        // Spread scales with the target's size but has a floor. For example, a 0.6 × 1.8 box gives
        // half-extents of 0.27 and 0.756, while a very small target still gets at least 0.25 and
        // 0.45.
        double halfWidth = Math.max(0.25, target.getBbWidth() * 0.45);
        double halfHeight = Math.max(0.45, target.getBbHeight() * 0.42);

        for (int i = 0; i < rodCount; i++) {
            Vec3 offset = new Vec3(
                    Mth.nextDouble(level.random, -halfWidth, halfWidth),
                    Mth.nextDouble(level.random, -halfHeight, halfHeight),
                    Mth.nextDouble(level.random, -halfWidth, halfWidth)
            );
            // Random yaw and roll across the full circle, with pitch held within ±75 degrees.
            float yaw = level.random.nextFloat() * 360.0f;
            float pitch = Mth.nextFloat(level.random, -75.0f, 75.0f);
            float roll = level.random.nextFloat() * 360.0f;
            float length = Mth.nextFloat(level.random, 1.4f, 2.1f);
            // Each rod is given the same 50 used for the impale and slowness durations.
            HardLightConstructEntity rod = HardLightConstructEntity.createAttachedImpale(
                    level,
                    player,
                    target,
                    offset,
                    0.14f,
                    0.14f,
                    length,
                    yaw,
                    pitch,
                    roll,
                    50
            );
            level.addFreshEntity(rod);
        }
    }
}
