/*
 * Runs a two-step alternating light slash, on the server only. Two cooldown keys in player
 * persistent data gate the attack. The combo step then advances, the hand-attack tick is recorded,
 * and a left or right swing is broadcast. A 4-block smoke trail from the eyes tries to break
 * blocks, and each non-allied living entity near that line takes damage read from CombatConfig by
 * combo step. Whether anything was hit picks the sound. The light cooldown and the stats counter
 * are updated on both hit and miss.
 */
package net.mcreator.kagurabachicraft.combat.attacks.sheathed;

import java.util.List;

import net.mcreator.kagurabachicraft.combat.attacks.AttackTickRecorder;
import net.mcreator.kagurabachicraft.combat.config.CombatConfig;
import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;
import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.combat.stats.CombatStatsTracker;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.BlockBreaker;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ExecuteSheathedKatanaLightAttackProcedure {

    private ExecuteSheathedKatanaLightAttackProcedure() {
    }

    public static void execute(LevelAccessor world, Player player) {
        if (world == null || player == null || world.isClientSide()) return;

        CompoundTag nbt = player.getPersistentData();
        long now = world.getLevelData().getGameTime();

        // Each cooldown key holds an end tick, and an active one returns before any state changes.
        // A key that is missing reads as 0, so the first use passes.
        if (now < nbt.getLong("kbc_combat_combo_cooldown_until")) return;
        if (now < nbt.getLong("kbc_combat_light_attack_cooldown_until")) return;

        int comboStep = nbt.getInt("kbc_combat_sheathed_katana_combo_step");
        long comboResetTick = nbt.getLong("kbc_combat_sheathed_katana_combo_reset_tick");

        // The reset tick is the previous swing's time plus 30. Swinging more than 30 ticks later
        // restarts at step 0; swinging exactly on that tick continues the combo.
        if (now > comboResetTick) {
            comboStep = 0;
        }

        // Maps 0→1, 1→2 and 2→1, so the step alternates 1, 2, 1, 2 and is never 0.
        comboStep = (comboStep % 2) + 1;

        nbt.putInt("kbc_combat_sheathed_katana_combo_step", comboStep);
        nbt.putLong("kbc_combat_sheathed_katana_combo_reset_tick", now + 30L);

        // The step and swing time are also copied to the shared combo keys used outside the
        // sheathed-katana keys.
        nbt.putInt("kbc_combat_combo_step", comboStep);
        nbt.putLong("kbc_combat_last_hand_attack_tick", now);
        AttackTickRecorder.execute(player);

        // Step 2 swings right and step 1 swings left.
        String animation = comboStep % 2 == 0
                ? "sword_to_right"
                : "sword_to_left";
        playAnimation(world, player, animation);

        Vec3 look = player.getLookAngle();
        Vec3 start = player.getEyePosition(1.0F);

        if (world instanceof ServerLevel serverLevel) {
            BlockBreaker.newTick();
            // 0.25 is exact in binary, so this loop hits exactly 17 points from 0 to 4.0.
            // Block-break strength is 2.8 + 0.4 × step, which is 3.2 on step 1 and 3.6 on step 2.
            for (double step = 0.0; step <= 4.0; step += 0.25) {
                Vec3 point = start.add(look.scale(step));
                serverLevel.sendParticles(ParticleTypes.SMOKE, point.x, point.y, point.z, 2, 0.12, 0.12, 0.12, 0.01);
                // Truncated step × 10 is divisible by 3 only at steps 0, 1.25, 1.5, 2.75 and 3.0,
                // so ash appears at those five points.
                if ((int) (step * 10.0) % 3 == 0) {
                    serverLevel.sendParticles(ParticleTypes.WHITE_ASH, point.x, point.y, point.z, 1, 0.08, 0.08, 0.08, 0.0);
                }
                BlockBreaker.tryBreakGameplayBlock(serverLevel, BlockPos.containing(point), player, false, DestructionProfile.LIGHT_SLASH, 2.8F + comboStep * 0.4F);
            }
        }

        // The hit box covers the 4-block line padded by 0.9 on every side.
        AABB attackBox = new AABB(start, start.add(look.scale(4.0))).inflate(0.9);

        List<Entity> entities = world.getEntities(
                player,
                attackBox,
                entity -> !entity.isSpectator()
                        && entity instanceof LivingEntity
                        && !entity.isAlliedTo(player)
        );

        if (!entities.isEmpty()) {
            // Step 1 reads index 0 and step 2 reads index 1, so the config array needs at least
            // two entries. Math.max keeps the index from going negative.
            double baseDamage = CombatConfig.LIGHT_ATTACK_SHEATHED_KATANA_DAMAGE[Math.max(0, comboStep - 1)];
            float finalDamage = DamageHelper.calculate(player, baseDamage);
            for (Entity entity : entities) {
                AttackData.dealDamage(player, entity, finalDamage, "light_sheathed_katana", null);
            }

            world.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1.0F, 0.85F);
            // The last attack type is recorded only when something was hit.
            nbt.putString("kbc_combat_last_attack_type", "Light");
        } else {
            world.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.7F, 0.8F);
        }

        // This 10-tick cooldown is set even on a miss. Because the 30-tick combo window outlasts
        // it, a swing between 10 and 30 ticks later moves on to the next step.
        nbt.putLong("kbc_combat_light_attack_cooldown_until", now + 10L);
        CombatStatsTracker.incrementLightAttackCount(player);
    }

    private static void playAnimation(LevelAccessor world, Player player, String animation) {
        if (world.isClientSide()) {
            SetupAnimationsHandler.setAnimationClientside(player, animation, true);
        } else if (world instanceof ServerLevel serverLevel) {
            PacketDistributor.sendToPlayersInDimension(serverLevel,
                    new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage(animation, player.getId(), true));
        }
    }
}
