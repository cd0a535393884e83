/*
 * Fires a straight sonic blast from the player's eyes along the look direction, 16 blocks long. It
 * broadcasts an arm animation, plays a sound and one particle, and computes the damage once. It
 * then hits each non-spectator living entity in a box around the line. Each target is marked for a
 * two-second wall-slam check and pushed back horizontally. Afterwards it samples points along the
 * same line and passes each block carrying the breakable_by_impact tag to the falling-block effect
 * helper.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Isou;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.util.SorceryEffects;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.mcreator.kagurabachicraft.util.EffectUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class ExecuteIsouPrimaryProcedure {

    public static void execute(Player player) {
        if (player == null) return;

        LevelAccessor world = player.level();
        Vec3 lookVec = player.getLookAngle();
        Vec3 startPos = player.getEyePosition(1.0F);
        // Reach of the blast in blocks. Both the hit box and the block sampling loop use it, so
        // changing it moves both ranges together.
        final double distance = 16.0;

        // 播放动画
        if (world instanceof ServerLevel) {
            // Only a server level can broadcast, so a client-side call skips the animation and
            // particles while the rest of the method still runs.
            PacketDistributor.sendToPlayersInDimension((ServerLevel) world,
                    new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage("right_arm_front", player.getId(), false));
        }

        // 音效和粒子
        world.playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 1.0f, 1.2f);
        if (world instanceof ServerLevel) {
            ((ServerLevel) world).sendParticles(ParticleTypes.SONIC_BOOM, startPos.x + lookVec.x * 2, startPos.y + lookVec.y * 2, startPos.z + lookVec.z * 2, 1, 0, 0, 0, 0);
        }

        // 伤害计算
        float finalDamage = DamageHelper.calculate(player, 8.0, DamageHelper.DamageType.SORCERY);

        // 范围攻击与击飞
        AABB attackBox = new AABB(startPos, startPos.add(lookVec.scale(distance))).inflate(1.5);
        // The box is axis-aligned, so it spans the line's bounds plus 1.5 blocks on every side.
        // Looking level along +X it is about 19 by 3 by 3 blocks. Looking diagonally on the
        // horizontal plane it grows to about 14.3 by 3 by 14.3, which catches entities well off
        // the line.
        List<Entity> entitiesInArea = world.getEntities(player, attackBox,
                e -> !e.isSpectator() && e instanceof LivingEntity && !e.is(player));

        for (Entity target : entitiesInArea) {
            AttackData.dealDamage(player, target, finalDamage, "isou_primary", null);
            // Only the horizontal part of the look direction is used, so looking straight up or
            // down leaves almost no horizontal push.
            Vec3 knockbackDirection = lookVec.with(Direction.Axis.Y, 0).normalize();
            if (target instanceof LivingEntity livingTarget) {
                // 标记墙壁拍打状态，并设置2秒（40 tick）的检查截止时间
                livingTarget.getPersistentData().putBoolean(SorceryNbtKeys.ISOU_WALL_SLAPPABLE, true);
                // The deadline is the current game time plus 40 ticks, or 2 seconds. Both keys are
                // written together so the flag always has a matching deadline.
                livingTarget.getPersistentData().putLong(SorceryNbtKeys.ISOU_WALL_SLAM_CHECK_UNTIL_TICK, world.getLevelData().getGameTime() + 40);

                SorceryEffects.applyKnockback(livingTarget, knockbackDirection, 2.0, 0.4, player, 0.75f);
            }
        }

        // --- 碎块效果，与方块位置相关联 ---
        ResourceLocation breakableTag = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "breakable_by_impact");
        // A set is used because the 0.5-block steps land in most blocks twice, and each position
        // should spawn only one effect.
        Set<BlockPos> blocksToBreak = new HashSet<>();

        // 1. 沿线遍历，收集所有需要破坏的方块位置
        for (double i = 1.0; i < distance; i += 0.5) {
            // Samples run from 1 to 15.5 blocks out, 30 points in all, so the space right in front
            // of the eyes is not checked.
            BlockPos checkPos = BlockPos.containing(startPos.add(lookVec.scale(i)));
            if (world.getBlockState(checkPos).is(BlockTags.create(breakableTag))) {
                blocksToBreak.add(checkPos.immutable());
            }
        }

        // 2. 遍历收集到的方块位置，播放动画
        for (BlockPos pos : blocksToBreak) {
            // 从方块中心发射动画
            EffectUtils.createDirectedFallingBlockEffect(
                    world,
                    Vec3.atCenterOf(pos), // 源位置是方块中心
                    lookVec,              // 方向是玩家视角
                    2.0,
                    1.5,
                    0.5, 0.3,
                    1.5f,
                    40,
                    player
            );
        }
    }
}
