/*
 * Runs the Enten shred dash on the server side. It plays the animation, the dodge effect, the
 * afterimage and the sound, then works out dash length, speed and damage from the fish consumed.
 * The dash end point and end tick go into the player's persistent data, and the player's velocity
 * is set along the look direction. It then samples the whole path in this one call, damaging
 * living entities and collecting tagged blocks near each step. Last, it launches falling-block
 * effects and stores the tick when recovery ends.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Enten;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.client.visual.AfterImageConfig;
import net.mcreator.kagurabachicraft.combat.config.GameBalanceConfig;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.network.visual.PlayEffectPacket;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.mcreator.kagurabachicraft.util.EffectUtils;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.mcreator.kagurabachicraft.util.player.AfterImageEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 円天のシュレッド（突進攻撃）の発動処理を担当するクラス。
 */
public class ExecuteEntenShredProcedure {

    /**
     * Requires a non-null player on the logical server; client calls and calls with no fish
     * consumed return before any effect, data write or movement.
     */
    public static void execute(Player player, int fishConsumed, boolean isNishikiActive) {
        if (player == null || player.level().isClientSide()) return;
        if (fishConsumed <= 0) return;

        LevelAccessor world = player.level();

        // 1. 演出用アニメーション再生
        PlayerAnimationUtils.playAnimation(player, "enten_secondary_shred", true);

        // The effect packet goes only to the acting player, and only when the player is a
        // ServerPlayer.
        if (player instanceof ServerPlayer serverPlayer) {
            PacketDistributor.sendToPlayer(serverPlayer, new PlayEffectPacket("dodge"));
        }
        
        // 2. 残像エフェクト
        AfterImageConfig entenConfig = new AfterImageConfig(
                15,
                1,
                new Vec3(0.05, 0.05, 0.05),
                0.8f,
                0
        );
        AfterImageEffects.createDash(
                player,
                entenConfig,
                8
        );

        // 3. 音
        world.playSound(null, player.blockPosition(), SoundEvents.WITHER_DEATH, SoundSource.PLAYERS, 1.2f, 1.5f);
        
        // --- パラメータ計算とNBT設定 ---
        float effectiveFishCount = GameBalanceConfig.calculateEffectiveResourceCount(fishConsumed);
        // With Nishiki active the dash is shorter and weaker. For example, an effective count of 5
        // gives distance 10.5 + 10 = 20.5 and base damage 1.5, against 15 + 10 = 25 and 2.5
        // without Nishiki.
        double baseLength = isNishikiActive ? 10.5 : 15.0;
        double damageMultiplier = isNishikiActive ? 0.6 : 1.0;
        
        // Speed does not depend on Nishiki. An effective count of 5 gives a velocity of 3.0 + 1.0
        // = 4.0 times the unit look vector.
        double dashMultiplier = 3.0 + ((double) effectiveFishCount * 0.2);
        double dashDistance = baseLength + ((double) effectiveFishCount * 2.0);
        float baseDamage = (float)(2.5 * damageMultiplier);
        // Passes the base damage together with three times that value as the second bound.
        float damage = DamageHelper.calculateStackingResourceDamage(player, fishConsumed, baseDamage, baseDamage * 3.0f);
        
        Vec3 lookVec = player.getLookAngle();

        Vec3 shredEndPosition = player.position().add(lookVec.scale(dashDistance));
        player.getPersistentData().putDouble(EntenSorcery.SHRED_END_X_KEY, shredEndPosition.x);
        player.getPersistentData().putDouble(EntenSorcery.SHRED_END_Y_KEY, shredEndPosition.y);
        player.getPersistentData().putDouble(EntenSorcery.SHRED_END_Z_KEY, shredEndPosition.z);
        // The dash end tick is the current game time plus 8. The recovery tick written at the end
        // adds 10 more to this same 8.
        player.getPersistentData().putLong(EntenSorcery.SHRED_END_TICK_KEY, world.getLevelData().getGameTime() + 8L);

        // --- ループ移動処理 ---
        
        ActorMovementRuntime.setVelocity(player, lookVec.scale(dashMultiplier));
        
        // A set, because the boxes of neighbouring 1-block steps overlap heavily and would
        // otherwise queue the same block many times.
        Set<BlockPos> blocksToBreak = new HashSet<>();
        ResourceLocation breakableTag = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "breakable_by_impact");

        if (world instanceof ServerLevel serverLevel) {
            // The cast truncates, so a distance of 20.5 gives steps i = 0 to 19. Every point is
            // measured from the eye position as it is at call time.
            for (int i = 0; i < (int)dashDistance; i++) { // 1m刻みで移動判定
		                Vec3 currentPos = player.getEyePosition().add(lookVec.scale(i));
                
                // 軌跡に墨エフェクト
                serverLevel.sendParticles(ParticleTypes.SQUID_INK, currentPos.x, currentPos.y, currentPos.z, 10, 0.5, 0.5, 0.5, 0.02);
                
                // 各移動ステップで広範囲判定
                AABB area = new AABB(currentPos, currentPos).inflate(2.5, 2.0, 2.5);
                // An entity inside several consecutive boxes is passed to dealDamage once for each
                // step that contains it.
                List<Entity> targets = world.getEntities(player, area, e -> e instanceof LivingEntity && !e.is(player));
                
                for (Entity target : targets) {
                    CompoundTag params = new CompoundTag();
                    params.putInt("fishConsumed", fishConsumed);
                    params.putBoolean("isShred", true);
                    params.putBoolean("disable_carry", true); // 本尊直撃による敵の持ち上げを抑止
                    AttackData.dealDamage(player, target, damage, "enten_shred", params);
                }
                
                // 各移動ステップで広範囲の地形破壊
                BlockPos.betweenClosedStream(area).forEach(blockPos -> {
                    BlockState blockState = world.getBlockState(blockPos);
                    if (!blockState.isAir() && blockState.is(BlockTags.create(breakableTag))) {
                        // The positions this stream yields are mutable and reused, so a frozen
                        // copy is stored.
                        blocksToBreak.add(blockPos.immutable());
                    }
                });
            }
            
            for (BlockPos pos : blocksToBreak) {
                Vec3 blockCenter = Vec3.atCenterOf(pos);
		                // Each collected block gets a falling-block effect from its centre, pushed
		                // along the dash direction.
		                EffectUtils.createDirectedFallingBlockEffect(world, blockCenter, lookVec, 2.0, 0.8, 1.0, 0.4, 1.0f, 40, player);
            }
        }
        // --- 処理ここまで ---

        // ドラッグが終わった直後から、10tick（0.5秒）の余韻（残心時間）を作る
        player.getPersistentData().putLong(
		                EntenSorcery.SHRED_RECOVERY_END_TICK_KEY,
		                world.getLevelData().getGameTime() + 8L + 10L
);
    }
}
