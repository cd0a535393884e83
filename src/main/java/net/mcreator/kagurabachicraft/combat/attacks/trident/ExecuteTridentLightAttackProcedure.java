/*
 * Runs a server-only light stab gated by a per-player cooldown, with a two-step combo whose state
 * lives in the player's persistent NBT. Each accepted call updates the combo step and the last-hit
 * tick, records the attack tick, plays the matching swing, and hits at most the two nearest valid
 * entities in a style-scaled box. Unlike the heavy attacks, it applies no impact force and no
 * knockback. The call finishes by setting the next cooldown deadline, storing "Light" as the
 * last-attack type and bumping the light-attack counter. Calls still in cooldown change nothing.
 */
package net.mcreator.kagurabachicraft.combat.attacks.trident;

import java.util.Comparator;
import java.util.List;

import net.mcreator.kagurabachicraft.combat.CombatOcclusionHelper;
import net.mcreator.kagurabachicraft.combat.attacks.AttackTickRecorder;
import net.mcreator.kagurabachicraft.combat.audio.CombatSoundRouter;
import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.combat.stats.CombatStatsTracker;
import net.mcreator.kagurabachicraft.combat.style.StyleCombatProfile;
import net.mcreator.kagurabachicraft.combat.style.StyleCombatProfiles;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Light attack: short trident stab alternating between two combo steps.
 */
public final class ExecuteTridentLightAttackProcedure {
    private ExecuteTridentLightAttackProcedure() {
    }

    public static void execute(LevelAccessor world, Player player) {
        if (world == null || player == null || world.isClientSide()) {
            return;
        }

        long currentTime = world.getLevelData().getGameTime();
        CompoundTag nbt = player.getPersistentData();
        // An absent key reads as 0, so the first attack always passes. The comparison is strict:
        // with a deadline of 512, tick 511 is rejected and tick 512 proceeds.
        if (currentTime < nbt.getLong("kbc_combat_light_attack_cooldown_until")) {
            return;
        }

        // The value 30 is used only when the world is not a ServerLevel. Otherwise the game rule
        // decides the timeout.
        int comboTimeoutTicks = 30;
        if (world instanceof ServerLevel level) {
            comboTimeoutTicks = level.getGameRules().getInt(KagurabachiCraftModGameRules.KBC_COMBO_TIMEOUT_TICKS);
        }

        long lastAttackTime = nbt.getLong("kbc_combat_last_hand_attack_tick");
        // Within the timeout the step cycles 1→2→1; a missing key reads 0 and becomes 1. For
        // example, with the last hit at tick 100 and a timeout of 30, tick 130 continues the combo
        // while tick 131 resets it to 1.
        int comboStep = currentTime <= lastAttackTime + comboTimeoutTicks ? nbt.getInt("kbc_combat_combo_step") % 2 + 1 : 1;
        nbt.putInt("kbc_combat_combo_step", comboStep);
        nbt.putInt("kbc_combat_visual_combo_step", comboStep);
        // The last-hit tick is refreshed before the hit lands, so the combo window is measured
        // from this swing whether or not it connects.
        nbt.putLong("kbc_combat_last_hand_attack_tick", currentTime);

        StyleCombatProfile styleProfile = StyleCombatProfiles.forEntity(player);
        AttackTickRecorder.execute(player);
        String animation = comboStep == 1 ? "sword_to_left" : "sword_to_right";
        playAnimation(world, player, animation);
        CombatSoundRouter.playSwordSweep(player.level(), player.blockPosition(), 0.95F, 1.08F, SoundSource.PLAYERS);

        Vec3 start = player.getEyePosition(1.0F);
        // A local helper is used instead of HeavyDashPathHelper; it falls back to +Z.
        Vec3 look = normalize(player.getLookAngle());
        // Reach is 6.4 times the light reach scale, floored at 0.9. The box is inflated by 1.9
        // times the light arc horizontally and a fixed 1.35 vertically.
        Vec3 end = start.add(look.scale(6.4D * Math.max(0.9F, styleProfile.lightReachScale())));
        AABB hitbox = new AABB(start, end).inflate(1.9D * Math.max(0.9F, styleProfile.lightArc()), 1.35D, 1.9D * Math.max(0.9F, styleProfile.lightArc()));
        List<LivingEntity> targets = world.getEntitiesOfClass(
            LivingEntity.class,
            hitbox,
            living -> living.isAlive() && living != player && !living.isAlliedTo(player)
                && CombatOcclusionHelper.canHitTarget(world, player, start, living)
        ).stream()
            .sorted(Comparator.comparingDouble(player::distanceToSqr))
            .limit(2)
            .toList();

        float damage = DamageHelper.calculate(player, 8.7F);
        CompoundTag params = new CompoundTag();
        params.putDouble("stability_multiplier", 1.14D);

        if (world instanceof ServerLevel level) {
            for (double i = 0.0D; i <= start.distanceTo(end); i += 0.24D) {
                Vec3 p = start.add(look.scale(i));
                level.sendParticles(ParticleTypes.SWEEP_ATTACK, p.x, p.y, p.z, 1, 0.04D, 0.04D, 0.04D, 0.0D);
                level.sendParticles(ParticleTypes.CRIT, p.x, p.y, p.z, 4, 0.15D, 0.10D, 0.15D, 0.03D);
                // Sparks are drawn where the truncated tenths value is a multiple of 3. For
                // example, i=0 gives 0 and is drawn, i=0.24 gives 2 and is skipped, and i=0.96
                // gives 9 and is drawn.
                if ((int) (i * 10.0D) % 3 == 0) {
                    level.sendParticles(ParticleTypes.ENCHANTED_HIT, p.x, p.y, p.z, 1, 0.05D, 0.04D, 0.05D, 0.002D);
                }
            }
        }

        if (!targets.isEmpty()) {
            for (LivingEntity target : targets) {
                AttackData.dealDamage(player, target, damage, "heavy_trident_light_stab", params);
                if (world instanceof ServerLevel level) {
                    Vec3 pos = target.position().add(0.0D, target.getBbHeight() * 0.45D, 0.0D);
                    level.sendParticles(ParticleTypes.SWEEP_ATTACK, pos.x, pos.y, pos.z, 5, 0.2D, 0.16D, 0.2D, 0.0D);
                    level.sendParticles(ParticleTypes.CRIT, pos.x, pos.y, pos.z, 18, 0.32D, 0.24D, 0.32D, 0.06D);
                    level.sendParticles(ParticleTypes.ENCHANTED_HIT, pos.x, pos.y, pos.z, 5, 0.2D, 0.16D, 0.2D, 0.01D);
                }
            }
        }

        // The value 12 is used only outside a ServerLevel. The new deadline is the current tick
        // plus the cooldown, so a swing at tick 500 with 12 ticks blocks further swings until tick
        // 512.
        int lightAttackCooldownTicks = 12;
        if (world instanceof ServerLevel level) {
            lightAttackCooldownTicks = level.getGameRules().getInt(KagurabachiCraftModGameRules.KBC_LIGHT_ATTACK_COOLDOWN_TICKS);
        }
        nbt.putLong("kbc_combat_light_attack_cooldown_until", currentTime + lightAttackCooldownTicks);
        nbt.putString("kbc_combat_last_attack_type", "Light");
        // The stats counter counts every swing that passed the cooldown, including swings that hit
        // nothing.
        CombatStatsTracker.incrementLightAttackCount(player);
    }

    /**
     * On the client this sets the animation locally. On a ServerLevel it broadcasts the animation
     * message to players in the same dimension.
     */
    private static void playAnimation(LevelAccessor world, Player player, String animation) {
        if (world.isClientSide()) {
            SetupAnimationsHandler.setAnimationClientside(player, animation, true);
            return;
        }
        if (world instanceof ServerLevel level) {
            PacketDistributor.sendToPlayersInDimension(level,
                new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage(animation, player.getId(), true));
        }
    }

    /**
     * A null or near-zero vector (squared length ≤ 1e-6) yields the unit +Z vector, so the reach
     * scaling never works on a zero direction.
     */
    private static Vec3 normalize(Vec3 vec) {
        if (vec == null || vec.lengthSqr() <= 1.0E-6D) {
            return new Vec3(0.0D, 0.0D, 1.0D);
        }
        return vec.normalize();
    }
}
