/*
 * Runs one server-side step of a six-step dual-katana light combo. execute checks the combat-mode
 * flag and game-time cooldowns stored in the player's persistent NBT, runs the swing for the
 * current step, then advances the step counter. tickComboReset sets the counter back to zero once
 * 40 ticks pass without a swing. Each swing plays an animation, traces two side-by-side quadratic
 * Bézier blade paths that spawn particles and try to break blocks, then damages up to two targets
 * in a box ahead of the eyes. The NBT keys are the only state kept between calls.
 */
package net.mcreator.kagurabachicraft.combat.attacks.dualkatana;

import java.util.List;

import net.mcreator.kagurabachicraft.combat.attacks.AttackTickRecorder;
import net.mcreator.kagurabachicraft.combat.config.CombatConfig;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;
import net.mcreator.kagurabachicraft.combat.reaction.ImpactSystem;
import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.combat.stats.CombatStatsTracker;
import net.mcreator.kagurabachicraft.combat.style.StyleCombatProfile;
import net.mcreator.kagurabachicraft.combat.style.StyleCombatProfiles;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.BlockBreaker;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 【双刀流 通常攻撃（6段コンボ）】
 * 軌跡上のブロック破壊判定と、前方の敵へのダメージ処理を行う。
 */
public class ExecuteDualKatanaLightAttackProcedure {

    /**
     * The stored step wraps to 0 once it reaches this count, so swings run through steps 0 to 5.
     */
    private static final int MAX_COMBO = 6;

    public static void execute(LevelAccessor world, Player player) {
        if (player == null || world.isClientSide()) {
            return;
        }
        if (!player.getPersistentData().getBoolean("kbc_combat_mode")) {
            return;
        }

        CompoundTag nbt = player.getPersistentData();
        long currentTime = world.getLevelData().getGameTime();

        // The shared combo cooldown, this attack's own 8-tick cooldown and a heavy attack being
        // charged each drop the input without touching the counter.
        if (currentTime < nbt.getLong("kbc_combat_combo_cooldown_until")) return;
        if (currentTime < nbt.getLong("kbc_combat_dual_katana_light_attack_cooldown_until")) return;
        if (nbt.getBoolean("kbc_combat_is_charging_heavy_attack")) return;

        AttackTickRecorder.execute(player);

        int comboCount = nbt.getInt("kbc_combat_dual_katana_combo_count");
        // After the finisher the stored count is 6, so the next press starts again at step 0.
        if (comboCount >= MAX_COMBO) comboCount = 0;

        performDualKatanaAttack(world, player, comboCount);

        // The counter is advanced only after the swing, so performDualKatanaAttack always receives
        // the zero-based step.
        comboCount++;
        nbt.putInt("kbc_combat_dual_katana_combo_count", comboCount);
        // Every swing pushes the reset deadline 40 ticks ahead for tickComboReset, so the combo
        // holds as long as presses come within 40 ticks.
        nbt.putLong("kbc_combat_dual_katana_combo_reset_time", currentTime + 40L);
        nbt.putLong("kbc_combat_dual_katana_light_attack_cooldown_until", currentTime + 8L);
        CombatStatsTracker.incrementLightAttackCount(player);
    }

    private static void performDualKatanaAttack(LevelAccessor world, Player player, int comboStep) {
        // Particle sending needs a ServerLevel, so any other LevelAccessor ends the swing here.
        if (!(world instanceof ServerLevel serverLevel)) return;

        // Called before this swing's block-breaking calls.
        BlockBreaker.newTick();
        Vec3 lookVec = player.getLookAngle();
        Vec3 startPos = player.getEyePosition(1.0f);
        RandomSource random = serverLevel.getRandom();

        String animation = getDualKatanaAnimation(comboStep);
        playAnimation(world, player, animation);

        // --- ダメージ計算 ---
        int damageIndex = Math.max(0, Math.min(comboStep, CombatConfig.LIGHT_ATTACK_DUAL_KATANA_DAMAGE.length - 1));
        // The index was clamped into the config array, so a shorter array reuses its last entry
        // for the later steps.
        double baseDamage = CombatConfig.LIGHT_ATTACK_DUAL_KATANA_DAMAGE[damageIndex];
        float calculatedDamage = DamageHelper.calculate(player, baseDamage, DamageHelper.DamageType.SWORD);
        boolean isFinisher = comboStep == 5;
        // Only step 5 goes through the finisher soft cap, with 12.0 as its argument.
        float finalDamage = isFinisher ? DamageHelper.applyFinisherSoftCap(calculatedDamage, 12.0F) : calculatedDamage;
        // Block power grows by half of 4.0 per step: step 0 gives 4.0, step 2 gives 8.0 and step 5
        // gives 14.0.
        float blockAttackPower = 4.0F * (1.0F + (float) comboStep / 2.0F);

        // --- 刀身の描画 ---
        drawDualKatanaSlash(serverLevel, player, comboStep, random, blockAttackPower);

        StyleCombatProfile styleProfile = StyleCombatProfiles.forEntity(player);
        // Reach is 4.5 blocks times the style's reach scale, floored at 0.75, so it is at least
        // 3.375. The box spans eye to reach point and grows by size (1.2 times the arc, arc
        // floored at 0.8) on every side.
        double distance = 4.5 * Math.max(0.75F, styleProfile.lightReachScale());
        double size = 1.2 * Math.max(0.8F, styleProfile.lightArc());
        AABB attackBox = new AABB(startPos, startPos.add(lookVec.scale(distance))).inflate(size);

        // The style's target limit is clamped to 1 or 2.
        int maxTargets = Math.max(1, Math.min(2, styleProfile.maxLightTargets()));
        List<LivingEntity> selectedTargets =
                DualKatanaTargetSelector.selectPrimaryAndSecondary(world, player, attackBox, maxTargets);
        boolean hasHitEntity = false;

        if (!selectedTargets.isEmpty()) {
            hasHitEntity = true;
            // The HUD shows the 1-based step and the damage before the 0.8 multiplier, to one
            // decimal.
            String formattedDamage = String.format("%.1f", finalDamage);
            Component hudMessage = Component.literal(
                    "Combo: §l" + (comboStep + 1) + "§r | Damage: §c" + formattedDamage
            );
            player.displayClientMessage(hudMessage, true);

            // 本体を含む複数ヒットを、同じ基準ダメージから少し軽くしてブレンドする。
            for (LivingEntity livingTarget : selectedTargets) {
                // Each target takes 80% of finalDamage rather than a share of it. With finalDamage
                // 10, each target takes 8, so two targets take 16 in total.
                float splitDamage = finalDamage * 0.8F;
                AttackData.dealDamage(player, livingTarget, splitDamage, "light_dual_katana_combo", null);
                world.playSound(null, livingTarget.blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1.0f, 1.2f);
                playDualKatanaHitEffect(serverLevel, livingTarget, comboStep);
                ImpactSystem.setImpactForce(livingTarget, 0.875F, player);
                player.getPersistentData().putString("kbc_combat_last_attack_type", "Light");
            }
        } else {
            // On a miss, only a quieter, higher-pitched sweep sound plays at the player.
            world.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.5f, 1.5f);
        }

        // This writes the general light-attack cooldown key, which is separate from the
        // dual-katana key set in execute. Both run 8 ticks.
        player.getPersistentData().putLong("kbc_combat_light_attack_cooldown_until", world.getLevelData().getGameTime() + 8L);
    }

    /**
     * 【刀身描画ロジック】
     * 各攻撃パターンの制御点（P0〜P2）を定義し、ベジェ曲線で刀身の軌跡を描く。
     */
    private static void drawDualKatanaSlash(ServerLevel level, Player player, int comboStep, RandomSource random, float attackPower) {
        // The start point is 0.2 below the eyes.
        Vec3 anchor = player.getEyePosition(0.0f).subtract(0, 0.2, 0); // 始点
        Vec3 lookVec = player.getLookAngle();
        Vec3 upVec = new Vec3(0.0, 1.0, 0.0);
        // Builds a local frame: x runs along rightVec, y along world up (not camera up), z along
        // the look direction. All control points below are given in this frame.
        Vec3 rightVec = lookVec.cross(upVec).normalize();

        // 制御点（P0〜P2）を格納する変数
        Vec3 p0_base = null;
        Vec3 p1_base = null;
        Vec3 p2_base = null;

        // Control points are (right, up, forward) offsets in blocks from the anchor. P1 sets how
        // far the curve bulges, here about 4.5 to 4.8 forward.
        switch (comboStep) {
            case 0: // 右横一閃（終点は左）
                p0_base = new Vec3(1.8, 0.2, 3.5);  // アンカーから右横から開始
                p1_base = new Vec3(0.0, 1.2, 4.5);  // 膨らみ
                p2_base = new Vec3(-1.8, 0.2, 3.5); // 終点は左横に飛ばす
                break;

            case 1: // 縦斬り（終点は下）
                p0_base = new Vec3(0.2, 2.0, 3.8);  // 頭上から開始
                p1_base = new Vec3(0.0, 0.5, 4.5);  // 膨らみ
                p2_base = new Vec3(-0.2, -1.0, 3.8); // 低空・下段へ抜ける
                break;

            case 2: // 左上から右下への斬り下ろし
                p0_base = new Vec3(-1.8, 1.8, 3.5); // 左上から開始
                p1_base = new Vec3(0.0, 0.5, 4.5);  // 膨らみ
                p2_base = new Vec3(1.8, -0.8, 3.5); // 右下へ振り抜く
                break;

            case 3: // 右上から左下への斬り下ろし
                p0_base = new Vec3(1.8, 1.8, 3.5); // 右上から開始
                p1_base = new Vec3(0.0, 0.5, 4.5);  // 膨らみ
                p2_base = new Vec3(-1.8, -0.8, 3.5); // 左下へ振り抜く
                break;

            case 4: // 十字斬り（斜め2本）
                // Step 4 draws two curves. This first diagonal uses 20 segments with no jitter.
                // The mirrored one below gets jitter and 25 segments.
                Vec3 p0_a = new Vec3(-1.8, 1.8, 3.5); // 左上から開始
                Vec3 p1_a = new Vec3(0.0, 0.6, 4.8);  // 膨らみ
                Vec3 p2_a = new Vec3(1.8, -0.8, 3.5); // 右下へ振り抜く
                // 1本目はジッタを入れずにここで描画する
                drawDualKatanaBezierCurve(level, player, anchor, rightVec, upVec, lookVec, p0_a, p1_a, p2_a, 20, random, attackPower);

                // 2本目（逆向きの斜め）は下の共通処理でジッタ付きで描画する
                p0_base = new Vec3(1.8, 1.8, 3.5);
                p1_base = new Vec3(0.0, 0.6, 4.8);
                p2_base = new Vec3(-1.8, -0.8, 3.5);
                break;

            case 5: // フィニッシュ（左上から右下への重い一閃）
                p0_base = new Vec3(-1.8, 1.8, 3.5); // 左上から開始
                p1_base = new Vec3(0.0, 0.6, 4.8);  // 膨らみ
                p2_base = new Vec3(1.8, -0.8, 3.5); // 右下へ振り抜く
                break;

            default:
                // 想定外の段数用の横一閃
                p0_base = new Vec3(1.5, 0.2, 3.5);
                p1_base = new Vec3(0.0, 0.8, 4.5);
                p2_base = new Vec3(-1.5, 0.2, 3.5);
                break;
        }

        // すべてのパターンにジッタ処理を適用
        if (p0_base != null) {
            // Each offset component is (u − 0.5) × 0.5 with u in [0, 1), so it shifts each point
            // by up to ±0.25 on each axis.
            float jitter = 0.5f; // ジッタの幅（各軸±0.25）

            Vec3 p0_offset = new Vec3((random.nextFloat() - 0.5f) * jitter, (random.nextFloat() - 0.5f) * jitter, (random.nextFloat() - 0.5f) * jitter);
            Vec3 p1_offset = new Vec3((random.nextFloat() - 0.5f) * jitter, (random.nextFloat() - 0.5f) * jitter, (random.nextFloat() - 0.5f) * jitter);
            // P2（終点）も P0・P1 と同じジッタ幅を使う
            Vec3 p2_offset = new Vec3((random.nextFloat() - 0.5f) * jitter, (random.nextFloat() - 0.5f) * jitter, (random.nextFloat() - 0.5f) * jitter);

            Vec3 final_p0 = p0_base.add(p0_offset);
            Vec3 final_p1 = p1_base.add(p1_offset);
            Vec3 final_p2 = p2_base.add(p2_offset);

            drawDualKatanaBezierCurve(level, player, anchor, rightVec, upVec, lookVec, final_p0, final_p1, final_p2, 25, random, attackPower);
        }
    }

    /**
     * ベジェ曲線を描画し、ブロック破壊判定を行うヘルパーメソッド
     */
    private static void drawDualKatanaBezierCurve(ServerLevel level, Player player, Vec3 anchor, Vec3 rightVec, Vec3 upVec, Vec3 lookVec, Vec3 p0, Vec3 p1, Vec3 p2, int particleCount, RandomSource random, float attackPower) {
        // The blades are offset sideways by 0.5 at the ends and by 0.25 at P1. They sit 1.0 apart
        // at the ends and 0.5 apart at the bulge.
        double bladeSeparation = 0.5;

        Vec3 left_p0 = new Vec3(p0.x - bladeSeparation, p0.y, p0.z);
        Vec3 left_p1 = new Vec3(p1.x - bladeSeparation * 0.5, p1.y, p1.z);
        Vec3 left_p2 = new Vec3(p2.x - bladeSeparation, p2.y, p2.z);
        Vec3 right_p0 = new Vec3(p0.x + bladeSeparation, p0.y, p0.z);
        Vec3 right_p1 = new Vec3(p1.x + bladeSeparation * 0.5, p1.y, p1.z);
        Vec3 right_p2 = new Vec3(p2.x + bladeSeparation, p2.y, p2.z);

        for (int i = 0; i <= particleCount; i++) {
            // t steps from 0 to 1 inclusive, giving particleCount + 1 samples per blade.
            float t = (float) i / particleCount;

            // 左刀の線の計算
            double left_x = Math.pow(1-t, 2) * left_p0.x + 2*(1-t)*t * left_p1.x + Math.pow(t, 2) * left_p2.x;
            double left_y = Math.pow(1-t, 2) * left_p0.y + 2*(1-t)*t * left_p1.y + Math.pow(t, 2) * left_p2.y;
            double left_z = Math.pow(1-t, 2) * left_p0.z + 2*(1-t)*t * left_p1.z + Math.pow(t, 2) * left_p2.z;
            // The quadratic Bézier is (1−t)²P0 + 2(1−t)tP1 + t²P2. For step 0 without jitter, the
            // left x at t = 0.5 is 0.25×1.3 + 0.5×(−0.25) + 0.25×(−2.3) = −0.375.
            Vec3 leftLocalPos = new Vec3(left_x, left_y, left_z);
            // Converts the local coordinates to a world position by scaling each frame axis and
            // adding it to the anchor.
            Vec3 leftWorldPos = anchor.add(rightVec.scale(leftLocalPos.x)).add(upVec.scale(leftLocalPos.y)).add(lookVec.scale(leftLocalPos.z));

            // 右刀の線の計算
            double right_x = Math.pow(1-t, 2) * right_p0.x + 2*(1-t)*t * right_p1.x + Math.pow(t, 2) * right_p2.x;
            double right_y = Math.pow(1-t, 2) * right_p0.y + 2*(1-t)*t * right_p1.y + Math.pow(t, 2) * right_p2.y;
            double right_z = Math.pow(1-t, 2) * right_p0.z + 2*(1-t)*t * right_p1.z + Math.pow(t, 2) * right_p2.z;
            Vec3 rightLocalPos = new Vec3(right_x, right_y, right_z);
            Vec3 rightWorldPos = anchor.add(rightVec.scale(rightLocalPos.x)).add(upVec.scale(rightLocalPos.y)).add(lookVec.scale(rightLocalPos.z));

            // 両刀の軌跡上のブロックに破壊判定を行う
            BlockBreaker.tryBreakGameplayBlock(level, BlockPos.containing(leftWorldPos), player, false, DestructionProfile.LIGHT_SLASH, attackPower);
            BlockBreaker.tryBreakGameplayBlock(level, BlockPos.containing(rightWorldPos), player, false, DestructionProfile.LIGHT_SLASH, attackPower);

            level.sendParticles(ParticleTypes.END_ROD, leftWorldPos.x, leftWorldPos.y, leftWorldPos.z, 1, 0.0, 0.0, 0.0, 0.0);
            // Firework particles are added only on every fourth sample.
            if (i % 4 == 0) level.sendParticles(ParticleTypes.FIREWORK, leftWorldPos.x, leftWorldPos.y, leftWorldPos.z, 1, 0.0, 0.0, 0.0, 0.01);

            level.sendParticles(ParticleTypes.END_ROD, rightWorldPos.x, rightWorldPos.y, rightWorldPos.z, 1, 0.0, 0.0, 0.0, 0.0);
            if (i % 4 == 0) level.sendParticles(ParticleTypes.FIREWORK, rightWorldPos.x, rightWorldPos.y, rightWorldPos.z, 1, 0.0, 0.0, 0.0, 0.01);

            // Every fifth sample puts a crit particle at the shared, unshifted P1 control point.
            // This point lies off the curve and stays fixed, so the bursts stack in one spot.
            if (i % 5 == 0) {
                Vec3 centerPos = anchor.add(rightVec.scale(p1.x)).add(upVec.scale(p1.y)).add(lookVec.scale(p1.z));
                level.sendParticles(ParticleTypes.CRIT, centerPos.x, centerPos.y, centerPos.z, 1, 0.05, 0.05, 0.05, 0.02);
            }
        }
    }

    private static void playDualKatanaHitEffect(ServerLevel level, LivingEntity target, int comboStep) {
        RandomSource random = level.getRandom();
        // Five sweep particles are placed at offsets −0.4 to 0.4 along axis, centred on the
        // target's mid-height.
        float angle = random.nextFloat() * 180.0f;
        Vec3 axis = new Vec3(0, 1, 0).yRot((float)Math.toRadians(angle));
        for (int i = -2; i <= 2; i++) {
            double offset = i * 0.2;
            Vec3 particlePos = target.position().add(0, target.getBbHeight() / 2, 0).add(axis.scale(offset));
            level.sendParticles(ParticleTypes.SWEEP_ATTACK, particlePos.x, particlePos.y, particlePos.z, 1, 0,0,0,0);
        }
        // Only the finisher (step 5) adds an explosion particle.
        if (comboStep == 5) {
            Vec3 targetPos = target.position().add(0, target.getBbHeight() / 2, 0);
            level.sendParticles(ParticleTypes.EXPLOSION, targetPos.x, targetPos.y, targetPos.z, 1, 0,0,0,0);
        }
    }

    /**
     * Steps 0 to 3 alternate left and right, steps 4 and 5 use the overhead swing, and any other
     * value falls back to left.
     */
    private static String getDualKatanaAnimation(int comboStep) {
        switch (comboStep) {
            case 0: return "sword_to_left";
            case 1: return "sword_to_right";
            case 2: return "sword_to_left";
            case 3: return "sword_to_right";
            case 4: return "sword_overhead";
            case 5: return "sword_overhead";
            default: return "sword_to_left";
        }
    }

    /**
     * On the client the animation plays locally. On the server a message goes to every player in
     * the dimension. Calls from execute only reach the server branch.
     */
    private static void playAnimation(LevelAccessor world, Player player, String animation) {
        if (world.isClientSide()) {
            SetupAnimationsHandler.setAnimationClientside(player, animation, true);
        } else if (world instanceof ServerLevel serverLevel) {
            PacketDistributor.sendToPlayersInDimension(serverLevel,
                    new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage(animation, player.getId(), true),
                    new CustomPacketPayload[0]);
        }
    }

    /**
     * Clears the combo once the deadline passes. For example, a last swing at tick 1000 sets the
     * deadline to 1040, so a call at 1040 resets the counter. Removing the key makes later reads
     * return 0, and the resetTime > 0 check then skips further resets.
     */
    public static void tickComboReset(LevelAccessor world, Player player) {
        long currentTime = world.getLevelData().getGameTime();
        long resetTime = player.getPersistentData().getLong("kbc_combat_dual_katana_combo_reset_time");
        if (resetTime > 0 && currentTime >= resetTime) {
            player.getPersistentData().putInt("kbc_combat_dual_katana_combo_count", 0);
            player.getPersistentData().remove("kbc_combat_dual_katana_combo_reset_time");
        }
    }
}
