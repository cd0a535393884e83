/*
 * Detects a weapon clash on the server. When a living entity attacks, the method looks for a
 * nearby entity whose own recorded attack tick is within a few ticks of now, and treats the pair
 * as clashing. On a clash it chooses a sound and particle set from whether each side holds an item
 * in the swords tag. It sends a clash effect packet to each side that is a server player, pushes
 * the two apart, and runs AirComboHandler for each side that is a player. It reads the
 * lastAttackTick long from each candidate's persistent data, so that value must be written
 * elsewhere when an entity attacks.
 */
package net.mcreator.kagurabachicraft.procedures;

import java.util.List;

import net.mcreator.kagurabachicraft.network.visual.PlayEffectPacket;
import net.mcreator.kagurabachicraft.combat.attacks.AirComboHandler;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class HandlePVPClashProcedure {

    // 攻撃者の周囲で直前に攻撃した相手がいればクラッシュとして処理し、発生したかを返す
    public static boolean execute(LevelAccessor world, LivingEntity attacker) {
        // Client-side calls never report a clash, so effects, packets and pushes are only issued
        // from the server.
        if (attacker == null || world.isClientSide()) {
            return false;
        }

        long currentTime = world.getLevelData().getGameTime();
        double clashRange = 5.0; // クラッシュを検知する範囲 (ブロック)

        // 攻撃者周辺のLivingEntityを検索
        List<LivingEntity> nearbyEntities = world.getEntitiesOfClass(LivingEntity.class, attacker.getBoundingBox().inflate(clashRange));

        // "swords"タグを取得
        ResourceLocation swordTagLoc = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "swords");

        for (LivingEntity target : nearbyEntities) {
            // 攻撃者自身はスキップ
            if (target == attacker) {
                continue;
            }

            // A target with no lastAttackTick reads as 0, so the difference equals the game time,
            // and no clash fires once the world is past tick 4.
            long targetLastAttackTime = target.getPersistentData().getLong("lastAttackTick");
            // Math.abs lets a recorded tick slightly ahead of the current one still count.
            long timeDifference = Math.abs(currentTime - targetLastAttackTime);

            // 攻撃の時間差が5tick(約0.25秒)未満ならクラッシュ
            if (timeDifference < 5) {
                // 両者の手持ちアイテムが剣タグに含まれるか判定
                boolean attackerHasSword = attacker.getMainHandItem().is(ItemTags.create(swordTagLoc));
                boolean targetHasSword = target.getMainHandItem().is(ItemTags.create(swordTagLoc));

                // The effect point is the midpoint of both feet positions, raised 1.2 blocks; an
                // attacker at (0,64,0) and a target at (4,64,0) give (2,65.2,0).
                Vec3 clashPos = attacker.position().add(target.position()).scale(0.5).add(0, 1.2, 0);

                // 両者のプレイヤーにクラッシュ演出のパケットを送信
                if (attacker instanceof ServerPlayer serverAttacker) {
                    PacketDistributor.sendToPlayer(serverAttacker, new PlayEffectPacket("clash"));
                }
                if (target instanceof ServerPlayer serverTarget) {
                    PacketDistributor.sendToPlayer(serverTarget, new PlayEffectPacket("clash"));
                }

                // パターン1: 両方剣 (火花)
                if (attackerHasSword && targetHasSword) {
                    world.playSound(null, BlockPos.containing(clashPos), SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.8f, 1.5f);
                    if (world instanceof ServerLevel serverLevel) {
                        serverLevel.sendParticles(ParticleTypes.CRIT, clashPos.x, clashPos.y, clashPos.z, 20, 0.3, 0.3, 0.3, 0.1);
                        serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK, clashPos.x, clashPos.y, clashPos.z, 3, 0.1, 0.1, 0.1, 0.0);
                    }
                }
                // パターン2: 両方非武装 (衝撃波)
                else if (!attackerHasSword && !targetHasSword) {
                    world.playSound(null, BlockPos.containing(clashPos), SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.PLAYERS, 1.0f, 0.8f);
                    if (world instanceof ServerLevel serverLevel) {
                        serverLevel.sendParticles(ParticleTypes.SONIC_BOOM, clashPos.x, clashPos.y, clashPos.z, 1, 0.0, 0.0, 0.0, 0.0);
                    }
                }
                // パターン3: その他 (ガード音など)
                else {
                    world.playSound(null, BlockPos.containing(clashPos), SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 1.0f, 1.2f);
                    if (world instanceof ServerLevel serverLevel) {
                        serverLevel.sendParticles(ParticleTypes.EXPLOSION, clashPos.x, clashPos.y, clashPos.z, 1, 0.0, 0.0, 0.0, 0.0);
                    }
                }

                // 双方のノックバック処理
                Vec3 knockbackDirection = target.position().subtract(attacker.position()).normalize();
                attacker.push(knockbackDirection.x * -0.3, 0.1, knockbackDirection.z * -0.3);
                target.push(knockbackDirection.x * 0.3, 0.1, knockbackDirection.z * 0.3);

                // 両者についてAirComboHandlerを呼び出す
                if (attacker instanceof Player attackerPlayer) {
                    AirComboHandler.execute(attackerPlayer);
                }
                if (target instanceof Player targetPlayer) {
                    AirComboHandler.execute(targetPlayer);
                }

                // Only the first matching entity in the search result is handled; later candidates
                // are not examined in this call.
                return true; // クラッシュが発生したことを返す
            }
        }

        return false; // クラッシュは発生しなかった
    }
}
