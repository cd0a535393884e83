/*
 * Releases a charged, widening sonic cone. The charge time becomes a ratio between 0.1 and 1 that
 * scales the sound pitch, cone length, end radius, knockback force and flying-block effect; the
 * damage comes from the charged-damage helper. The cone is walked in 0.75-block steps. Each step
 * draws a ring of particles, hits living entities inside a cube around that point at most once per
 * cast, and collects tagged blocks. The block effects are spawned only after the whole walk.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Isou;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.combat.config.GameBalanceConfig;
import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.sorcery.util.SorceryEffects;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.mcreator.kagurabachicraft.util.EffectUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class ExecuteIsouSecondaryProcedure {

    public static void execute(Player player, long chargeDuration) {
        // Runs only on the server. The pattern variable world is then used for every broadcast and
        // particle call.
        if (player == null || !(player.level() instanceof ServerLevel world)) {
            return;
        }

        // 1. 播放动画和音效
        PacketDistributor.sendToPlayersInDimension(world,
                new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage("isou_use", player.getId(), true));
        // The ratio is measured against a 60-tick full charge. That 60 matches
        // IsouConfig.SECONDARY_MAX_CHARGE_TICKS but is written as a literal here and in the damage
        // call. The clamp keeps a very short charge at 10 percent, so every release has some reach
        // and force.
        float chargeRatio = GameBalanceConfig.calculateEffectiveChargeRatio(chargeDuration, 60);
        chargeRatio = Mth.clamp(chargeRatio, 0.1f, 1.0f);
        // Pitch runs from 0.55 at the 0.1 floor to 1.0 at full charge.
        player.level().playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_CHARGE, SoundSource.PLAYERS, 1.5f, 0.5f + (chargeRatio * 0.5f));

        // 2. 计算伤害
        float finalDamage = DamageHelper.calculateChargedDamage(player, chargeDuration, 60, 8.0F, 2.0F, 29.0F,
                DamageHelper.DamageType.SORCERY);

        // 3. 定义锥形攻击参数
        float maxDistance = 8.0f + (6.0f * chargeRatio);
        // At full charge the cone is 14 blocks long and widens from a radius of 1.5 to 5. At the
        // 0.1 floor it is 8.6 long and ends at a radius of 3.2.
        float startRadius = 1.5f;
        float endRadius = 3.0f + (2.0f * chargeRatio);
        Vec3 lookVec = player.getLookAngle();
        Vec3 startPos = player.getEyePosition(1.0F);

        // Holds entities hit by an earlier step. The segment cubes overlap, so without this list
        // one target would take damage and knockback several times.
        List<Entity> alreadyHit = new ArrayList<>();
        Set<BlockPos> blocksToBreak = new HashSet<>(); // 用于收集要破坏的方块
        ResourceLocation breakableTag = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "breakable_by_impact");

        // 4. 遍历整个攻击路径
        for (double i = 0; i < maxDistance; i += 0.75) {
            Vec3 waveCenter = startPos.add(lookVec.scale(i));
            // The radius grows linearly with distance. At full charge, step i = 7 gives 7 / 14 =
            // 0.5, so the radius is 1.5 + 0.5 × 3.5 = 3.25.
            float currentRadius = Mth.lerp((float)(i / maxDistance), startRadius, endRadius);

            spawnWaveParticles(world, waveCenter, lookVec, currentRadius);

            // A cube whose half-size equals the ring radius, so its corners reach past the drawn
            // ring.
            AABB waveSegmentHitbox = new AABB(waveCenter, waveCenter).inflate(currentRadius, currentRadius, currentRadius);

            // 检测实体
            List<Entity> entitiesInWave = player.level().getEntities(player, waveSegmentHitbox,
                    e -> e instanceof LivingEntity && !e.is(player) && !alreadyHit.contains(e) && e != player);

            for (Entity target : entitiesInWave) {
                // A fresh tag per target carries the raw charge duration into the damage call
                // under the key chargeDuration.
                CompoundTag params = new CompoundTag();
                params.putLong("chargeDuration", chargeDuration);
                AttackData.dealDamage(player, target, finalDamage, "isou_secondary", params);

                // The push points outward from the current wave point rather than along the look
                // line, so targets off-center are spread sideways.
                Vec3 knockbackDir = target.position().subtract(waveCenter).normalize();
                alreadyHit.add(target);

                if (target instanceof LivingEntity) {
                    LivingEntity livingTarget = (LivingEntity) target;
                    // Force runs from 0.75 at the 0.1 floor to 3.0 at full charge.
                    float impactForce = 0.5f + (chargeRatio * 2.5f);

                    SorceryEffects.applyKnockback(livingTarget, knockbackDir, 2.5, 0.8, player, impactForce);
                }
            }

            // 收集当前波段范围内的方块
            BlockPos.betweenClosedStream(waveSegmentHitbox).forEach(blockPos -> {
                // Every block position inside the cube is tested, including positions already seen
                // by an earlier overlapping step; the set drops those repeats.
                if (player.level().getBlockState(blockPos).is(BlockTags.create(breakableTag))) {
                    blocksToBreak.add(blockPos.immutable());
                }
            });
        }
        // 5. 统一播放飞石动画
        for (BlockPos pos : blocksToBreak) {
            // Three effect arguments grow with the charge ratio. For example, 1.0 + 0.4 × ratio
            // runs from 1.04 to 1.4.
            EffectUtils.createDirectedFallingBlockEffect(
                    world,
                    Vec3.atCenterOf(pos), // 源位置是方块中心
                    lookVec,              // 方向是玩家视角
                    1.5,
                    1.0 + (0.4 * chargeRatio),
                    0.8 + (0.3 * chargeRatio),
                    0.3 + (0.2 * chargeRatio),
                    1.5f,
                    40,
                    player
            );
        }
    }

    /**
     * Draws a ring of 24 particles, one every 15 degrees, around center in the plane perpendicular
     * to direction. side and ringUp are the two unit axes of that plane, built by cross products
     * with a reference up vector.
     */
    private static void spawnWaveParticles(ServerLevel world, Vec3 center, Vec3 direction, double radius) {
        Vec3 up = new Vec3(0, 1, 0);
        // When the look is nearly vertical, crossing it with the world up axis would give an
        // almost zero vector, so the X axis is used as the reference instead.
        if (Math.abs(direction.y) > 0.99) {
            up = new Vec3(1, 0, 0);
        }
        Vec3 side = direction.cross(up).normalize();
        Vec3 ringUp = side.cross(direction).normalize();

        for (int i = 0; i < 360; i += 15) {
            double angle = Math.toRadians(i);
            double xOffset = Math.cos(angle) * radius;
            double yOffset = Math.sin(angle) * radius;

            Vec3 particlePos = center.add(side.scale(xOffset)).add(ringUp.scale(yOffset));

            world.sendParticles(ParticleTypes.SQUID_INK, particlePos.x, particlePos.y, particlePos.z, 1, 0, 0, 0, 0);
        }
    }
}
