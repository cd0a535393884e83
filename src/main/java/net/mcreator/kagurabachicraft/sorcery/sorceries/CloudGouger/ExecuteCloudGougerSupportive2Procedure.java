/*
 * Runs a press-activated ice ability on the server: it plays an animation, publishes an
 * interaction intent, scatters up to 40 temporary ice columns on the ground within 32 blocks,
 * partly encases nearby living entities in ice, then damages, slows and freezes them and sprays
 * particles. The execute method drives the steps in a fixed order. The placement helpers share one
 * random source and the canPlaceIce check, and every ice block goes through
 * CloudGougerIceTerrainHelper.placeTemporaryIce with 400 as its last argument. Stun and
 * action-block timers live in entity persistent NBT and extend any time still left instead of
 * overwriting it.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.CloudGouger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.combat.audio.CombatSoundRouter;
import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.damage.PowerModifierEngine;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionSceneType;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationPhenomenonCatalog;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationPhenomenonTracker;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.FloorProtectionRules;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.mcreator.kagurabachicraft.util.player.PlayerAction;
import net.mcreator.kagurabachicraft.util.player.PlayerActionBlockSource;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

// 积云刳：技能2 • 冰锥 (ICE_SPIKES)
// 在自身周围生成冰锥阵列，击中敌人造成伤害和减速效果
public class ExecuteCloudGougerSupportive2Procedure {
    /**
     * Shared generator for spike positions, heights, leaning, branching and encasing chances; the
     * particle rings in createIceBurstEffect use Math.random instead.
     */
    private static final RandomSource random = RandomSource.create();

    /**
     * Only the PRESS phase on a server level does anything; every other phase returns at once.
     * Blocks are placed by encaseEnemies before applyAreaEffects runs, so targets are hit while
     * the ice is already around them.
     */
    public static void execute(Player player, Ability.ActivationPhase phase, CloudGougerSorcery sorcery) {
        if (player.level().isClientSide()) return;
        // The pattern binding yields the ServerLevel that the block edits and sendParticles calls
        // need.
        if (!(player.level() instanceof ServerLevel serverLevel))
            return;
        if (phase != Ability.ActivationPhase.PRESS)
            return;

        // 1. The 400 SE is the slot's registered cost, which the framework checks and takes
        // (and starts the cooldown) before this runs.

        // 2. 播放冰锥释放动画
        PlayerAnimationUtils.playAnimation(player, "aura_farming_sword", true); // 水平剑风动画
        // Cuts the animation off after 12 ticks instead of letting it run to its end.
        PlayerAnimationUtils.requestCancelAfterTicks(player, 12);

        // 3. 确定冰锥生成区域（自身周围）
        Vec3 center = player.position();
        // Horizontal reach in blocks; the entity boxes below use radius / 2 = 16 as their vertical
        // half-height through integer division.
        final int radius = 32;
        final int spikeCount = 40; // 冰锥数量

        // With radius 32 the field shape gets max(2.2, 17.6) = 17.6 and max(3.0, 32) = 32, so the
        // floors only matter for radii below 4.
        InteractionEngine.publishCustomIntent(player, "cloud_gouger_ice_spikes",
                InteractionProfileId.FIELD_TRAP,
                InteractionIntentShape.field(Math.max(2.2D, radius * 0.55D), Math.max(3.0D, radius)),
                1.15F, 1.35F, 0.35F, 0.0F, 0.25F, 0.8F, 0.55F, 0.95F, 0.7F, 1, 0.8F,
                InteractionSceneType.PIN_IMPACT,
                Set.of(InteractionVerb.FIELD, InteractionVerb.BIND, InteractionVerb.ANCHOR, InteractionVerb.PINNING, InteractionVerb.STRUCTURE_SHEAR),
                10);

        // 4. 生成冰锥阵列
        List<BlockPos> spikePositions = findSpikePositions(serverLevel, center, radius, spikeCount);

        // 5. 在地面生成冰锥方块
        for (BlockPos pos : spikePositions) {
            // Each position is the air cell just above a surface block, so the column grows upward
            // from there.
            generateIceSpike(serverLevel, pos, player);
        }

        // 6. 冰封周围敌人
        encaseEnemies(serverLevel, player, center, radius);

        // 7. 施加减速效果和伤害
        applyAreaEffects(serverLevel, player, center, radius);

        // 8. 创建视觉效果
        createIceBurstEffect(serverLevel, center, radius);

        // 9. 播放冰生成音效（中频）
        CombatSoundRouter.playIceGenerate(serverLevel, player.blockPosition(), 1.1f, 0.8f, SoundSource.PLAYERS);

        // 10. 设置冷却时间
        sorcery.getAbility(AbilitySlot.SUPPORTIVE_2).ifPresent(ability -> sorcery.setCooldown(player, ability));
    }

    // 查找冰锥生成位置（地面以上）
    private static List<BlockPos> findSpikePositions(ServerLevel level, Vec3 center, int radius, int count) {
        // Collects distinct ground cells; the result can hold fewer than count entries.
        List<BlockPos> positions = new ArrayList<>();
        BlockPos centerPos = BlockPos.containing(center);

        // 在区域内随机选择位置
        for (int i = 0; i < count * 2 && positions.size() < count; i++) {
            double angle = random.nextDouble() * 2 * Math.PI;
            // The distance falls in [2, radius), which keeps spikes from landing at the caster's
            // feet.
            double distance = 2 + random.nextDouble() * (radius - 2); // 随机距离

            // The int cast truncates toward zero, for example cos(0) * 10.7 gives an offset of 10,
            // so nearby attempts often map to the same column.
            int x = centerPos.getX() + (int)(Math.cos(angle) * distance);
            int z = centerPos.getZ() + (int)(Math.sin(angle) * distance);

            // 找到地面层（从上往下搜索上方为空气的非空气方块）
            BlockPos groundPos = findGroundLevel(level, x, centerPos.getY(), z);
            // Skips columns with no surface in the search window and cells already chosen.
            if (groundPos != null && !positions.contains(groundPos)) {
                positions.add(groundPos);
            }
        }

        return positions;
    }

    // 寻找地面层（可放置冰锥的位置）
    private static BlockPos findGroundLevel(ServerLevel level, int x, int startY, int z) {
        // 从玩家脚下上下搜索
        for (int y = startY + 5; y >= startY - 5; y--) {
            // Scans 11 layers from startY + 5 down to startY - 5 and returns at the first hit, so
            // the highest surface in that window wins.
            BlockPos pos = new BlockPos(x, y, z);
            BlockPos above = pos.above();

            // 如果下方不是空气，上方是空气，就是地面
            if (!level.getBlockState(pos).isAir() &&
                    level.getBlockState(above).isAir()) {
                // The result can be as high as startY + 6; null comes back when the column has no
                // solid-under-air pair, for example all air or fully buried.
                return above; // 返回地面上一格的空气方块
            }
        }
        return null;
    }

    // 生成冰锥
    private static void generateIceSpike(ServerLevel level, BlockPos basePos, Player owner) {
        // 随机高度（2-5格）
        int maxHeight = 5;
        // nextInt(4) yields 0 to 3, so the height is 2 to 5 layers.
        int height = 2 + random.nextInt(maxHeight - 1); // 至少2格高

        // 随机倾斜方向（创造不规则形状）
        double xDrift = (random.nextDouble() - 0.5) * 0.6;
        double zDrift = (random.nextDouble() - 0.5) * 0.6;

        // 生成冰锥
        boolean diagonal = random.nextFloat() < 0.4f;
        // About 40% of spikes pick a single lean direction. getRandom draws from all six
        // directions, so the lean can also be vertical.
        Direction sideDir = diagonal ? Direction.getRandom(random) : null;
        BlockPos currentPos = basePos;

        // 垂直或微偏生长
        for (int i = 0; i < height; i++) {
            // 根据高度选择冰块类型（顶部两格为蓝冰，其余为浮冰）
            BlockState iceState;
            // The top two layers are blue ice. A height of 2 makes both layers blue, and a height
            // of 5 gives packed ice at i = 0 to 2 and blue ice at 3 and 4.
            if (i >= height - 2) {
                iceState = Blocks.BLUE_ICE.defaultBlockState(); // 尖端使用蓝冰
            } else {
                iceState = Blocks.PACKED_ICE.defaultBlockState(); // 底部使用密实冰
            }

            // 检查是否可以放置
            if (canPlaceIce(level, currentPos, owner)) {
                // The block being replaced is read first and handed to the helper together with
                // the new state and 400.
                BlockState orig = level.getBlockState(currentPos);
                CloudGougerIceTerrainHelper.placeTemporaryIce(level, currentPos, orig, iceState, 400);

                // 粒子效果
                level.sendParticles(
                        ParticleTypes.SNOWFLAKE,
                        currentPos.getX() + 0.5,
                        currentPos.getY() + 0.5,
                        currentPos.getZ() + 0.5,
                        5, 0.2, 0.2, 0.2, 0.02
                );
            }

            // 向上生长，并可能微偏
            currentPos = currentPos.above();
            // A lean is applied only from the second step on, with a 50% chance each step, so a
            // leaning spike zigzags rather than sliding evenly.
            if (diagonal && sideDir != null && i > 0 && random.nextFloat() < 0.5f) {
                // 50%概率向某个方向偏移
                currentPos = currentPos.relative(sideDir);
            }

            // 随机分支（增加不规则性）
            if (i >= 2 && random.nextFloat() < 0.3f) {
                // Branches need i >= 2, so only spikes of height 3 or more can branch, with a 30%
                // chance per eligible layer.
                Direction branchDir = Direction.getRandom(random);
                if (branchDir != Direction.DOWN) { // 分支不向下生长
                    BlockPos branchPos = currentPos.relative(branchDir);
                    if (canPlaceIce(level, branchPos, owner)) {
                        BlockState orig = level.getBlockState(branchPos);
                        CloudGougerIceTerrainHelper.placeTemporaryIce(level, branchPos, orig, Blocks.PACKED_ICE.defaultBlockState(), 400);
                    }
                }
            }
        }

        // 在顶部生成尖端
        if (random.nextFloat() < 0.6f && canPlaceIce(level, currentPos, owner)) {
            // After the loop currentPos is one cell above the last layer, so this 60% blue-ice tip
            // can make a spike height + 1 cells tall.
            BlockState orig = level.getBlockState(currentPos);
            CloudGougerIceTerrainHelper.placeTemporaryIce(level, currentPos, orig, Blocks.BLUE_ICE.defaultBlockState(), 400);
        }
    }

    private static boolean canPlaceIce(ServerLevel level, BlockPos pos, Player owner) {
        // The floor-protection rule for the owner is checked before the block itself, and a
        // protected cell is never iced.
        if (owner != null && FloorProtectionRules.shouldSkipBreakUnderOwner(owner, pos, 2, 2)) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        // Only air or replaceable states pass, so solid terrain is never overwritten by ice.
        return state.isAir() || state.canBeReplaced();
    }

    // 冰封敌人效果
    private static void encaseEnemies(ServerLevel level, Player player, Vec3 center, int radius) {
        // Box of ±32 on x and z and ±16 on y around the cast point. Any living entity other than
        // the caster is affected, not only hostile ones.
        AABB searchArea = new AABB(center, center).inflate(radius, radius / 2, radius);
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, searchArea,
                e -> e != player && e.isAlive())) {

            // 在敌人周围放置冰块（部分冰封）
            BlockPos entityPos = entity.blockPosition();
            // The four horizontal neighbours at foot level each get ice with a 60% chance, about
            // 2.4 blocks per entity on average.
            for (Direction dir : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST}) {
                if (random.nextFloat() < 0.6f) { // 60%概率放置冰块
                    BlockPos icePos = entityPos.relative(dir);
                    if (canPlaceIce(level, icePos, player)) {
                        BlockState orig = level.getBlockState(icePos);
                        CloudGougerIceTerrainHelper.placeTemporaryIce(level, icePos, orig, Blocks.PACKED_ICE.defaultBlockState(), 400);
                    }
                }
            }

            // 40%概率在敌人头顶上方放置冰块
            if (random.nextFloat() < 0.4f) {
                // Two cells above the feet, which caps an entity about two blocks tall.
                BlockPos abovePos = entityPos.above(2);
                if (canPlaceIce(level, abovePos, player)) {
                    BlockState orig = level.getBlockState(abovePos);
                    CloudGougerIceTerrainHelper.placeTemporaryIce(level, abovePos, orig, Blocks.PACKED_ICE.defaultBlockState(), 400);
                }
            }
        }
    }

    // 应用区域效果（伤害和减速）
    private static void applyAreaEffects(ServerLevel level, Player player, Vec3 center, int radius) {
        // Uses the same box as encaseEnemies, so the same entities are hit.
        AABB effectArea = new AABB(center, center).inflate(radius, radius / 2, radius);
        // The damage is worked out once from a base of 4.0 and reused for every target.
        float damage = DamageHelper.calculate(player, 4.0, DamageHelper.DamageType.SORCERY);
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, effectArea,
                e -> e != player && e.isAlive())) {
            // 造成伤害
            AttackData.dealDamage(player, entity, damage, "cloud_gouger_ice_spikes", null);
            // The -2.0 power modifier lasts 160 ticks from the current game time and is applied
            // whatever the adaptation check below decides.
            PowerModifierEngine.addTimedModifier(entity, "cloud_gouger_ice", -2.0F, 160L, level.getGameTime());
            // Adaptation can skip the freeze, stun, slowness and player action blocks; the damage,
            // power modifier and particles still apply.
            if (!AdaptationRuntime.shouldIgnoreStatusApplication(entity, "cloud_gouger_ice_control",
                    AdaptationPhenomenonCatalog.buildPhenomenonId("CloudGouger", AbilitySlot.SUPPORTIVE_2))) {
                // Adds 20 frozen ticks on top of whatever the entity already had.
                entity.setTicksFrozen(entity.getTicksFrozen() + 20);
                markCloudGougerStunned(entity, level.getGameTime(), 20);
                // 施加减速效果（缓慢 III，持续 1 秒）
                entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 2, false, true, true));

                // Only players get the dash and jump block and the adaptation exposure and contact
                // records.
                if (entity instanceof Player targetPlayer) {
                    // 玩家施加仅禁止冲刺与跳跃的冰缚效果
                    stackIceMovementBlock(targetPlayer, level.getGameTime(), 20);
                    // 冰霜冻结：同步渗透感测暴露窗口
                    AdaptationRuntime.markStatusExposure(targetPlayer, "cloud_gouger_ice_control", level.getGameTime() + 20L);
                    AdaptationPhenomenonTracker.recordControlContact(targetPlayer, player,
                            AdaptationPhenomenonCatalog.buildPhenomenonId("CloudGouger", AbilitySlot.SUPPORTIVE_2));
                }
            }

            // 目标粒子效果
            level.sendParticles(
                    ParticleTypes.SNOWFLAKE,
                    entity.getX(), entity.getY() + entity.getBbHeight() / 2, entity.getZ(),
                    10, 0.3, 0.5, 0.3, 0.05
            );
        }
    }

    /**
     * Stores a stun end tick of max(now, existing) + duration. With now = 1000, an existing value
     * of 1010 becomes 1030 and one of 900 becomes 1020; a missing key reads as 0 and gives now +
     * duration.
     */
    private static void markCloudGougerStunned(LivingEntity target, long now, int durationTicks) {
        if (durationTicks <= 0) return;
        CompoundTag nbt = target.getPersistentData();
        long existingUntil = nbt.getLong(SorceryNbtKeys.CLOUD_GOUGER_STUNNED_UNTIL_TICK);
        long requestedUntil = Math.max(now, existingUntil) + durationTicks;
        nbt.putLong(SorceryNbtKeys.CLOUD_GOUGER_STUNNED_UNTIL_TICK, requestedUntil);
    }

    private static void stackIceMovementBlock(Player targetPlayer, long now, int durationTicks) {
        stackIceActionBlock(targetPlayer, PlayerAction.DASH, now, durationTicks);
        stackIceActionBlock(targetPlayer, PlayerAction.JUMP, now, durationTicks);
    }

    /**
     * Stacks a block on one action. Any remaining time is added to the new duration, for example
     * an existing end tick of 1015 at now = 1000 gives 15 + 20 = 35 ticks. The total is clamped to
     * Integer.MAX_VALUE and passed to blockForTicks rather than written here.
     */
    private static void stackIceActionBlock(Player targetPlayer, PlayerAction action, long now, int durationTicks) {
        if (durationTicks <= 0) return;
        CompoundTag nbt = targetPlayer.getPersistentData();
        String untilKey = SorceryNbtKeys.actionBlockedUntil(action.id(), PlayerActionBlockSource.CLOUD_GOUGER_ICE.id());
        long existingUntil = nbt.getLong(untilKey);
        long remainingTicks = Math.max(0L, existingUntil - now);
        long totalTicks = remainingTicks + durationTicks;
        int requestedTicks = (int) Math.min(Integer.MAX_VALUE, totalTicks);

        PlayerActionFlags.blockForTicks(targetPlayer, action, PlayerActionBlockSource.CLOUD_GOUGER_ICE, requestedTicks);
    }

    // 创建冰爆视觉效果
    private static void createIceBurstEffect(ServerLevel level, Vec3 center, int radius) {
        // 分环扩散冰雪粒子
        for (int ring = 1; ring <= 3; ring++) {
            // Three rings at about 10.67, 21.33 and 32 blocks hold 20, 40 and 60 points, 120 in
            // total, each with 3 snowflakes.
            double ringRadius = radius * ring / 3.0;
            int particleCount = 20 * ring;

            for (int i = 0; i < particleCount; i++) {
                double angle = Math.random() * 2 * Math.PI;
                double x = center.x + Math.cos(angle) * ringRadius;
                double z = center.z + Math.sin(angle) * ringRadius;
                // Particle heights fall between 0 and 2 blocks above the cast point.
                double y = center.y + Math.random() * 2;

                // 雪花粒子
                level.sendParticles(
                        ParticleTypes.SNOWFLAKE,
                        x, y, z,
                        3, // 每个位置生成3个粒子
                        0.1, 0.2, 0.1, // 散开范围
                        0.02 // 速度
                );

                // 额外生成自定义冰粒子
                if (KagurabachiCraftModParticleTypes.ICE != null) {
                    // Sent only when the custom particle registry object is non-null, 2 per ring
                    // point.
                    level.sendParticles(
                            KagurabachiCraftModParticleTypes.ICE.get(),
                            x, y, z,
                            2, // 每个位置生成2个粒子
                            0.1, 0.1, 0.1,
                            0.01
                    );
                }
            }
        }

        // 在中心爆发一圈白雾
        level.sendParticles(
                ParticleTypes.WHITE_SMOKE,
                center.x, center.y + 0.2, center.z,
                30, // 粒子数量
                radius / 2.0, // X轴扩散范围
                0.1, // Y轴扩散范围
                radius / 2.0, // Z轴扩散范围
                0.02 // 速度
        );
    }
}
