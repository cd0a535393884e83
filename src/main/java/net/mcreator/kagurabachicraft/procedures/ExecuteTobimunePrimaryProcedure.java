/*
 * Moves a server-side player to a target point read from persistent data (tobimuneTargetX/Y/Z,
 * each 0 if absent), then strikes attackable living entities within 2.5 blocks of it and plays the
 * sword_to_right animation. The tobimuneSuzakuActive flag adds flame particles and changes who is
 * affected. In that state, allies are healed for half the damage while everyone else is damaged
 * and set on fire for 5 seconds; otherwise only non-allies are damaged.
 */
package net.mcreator.kagurabachicraft.procedures;

import java.util.List;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ExecuteTobimunePrimaryProcedure {
	public static void execute(Player player) {
		// Returning on the client keeps the teleport, damage and healing on the server side only.
		if (player == null || player.level().isClientSide())
			return;

		CompoundTag nbt = player.getPersistentData();
		Vec3 targetPos = new Vec3(nbt.getDouble("tobimuneTargetX"), nbt.getDouble("tobimuneTargetY"), nbt.getDouble("tobimuneTargetZ"));

		if (player instanceof ServerPlayer sp) {
			// サーバー側でテレポート処理
			sp.connection.teleport(targetPos.x, targetPos.y, targetPos.z, player.getYRot(), player.getXRot());
			player.fallDistance = 0;
		}

		// 飛翔エフェクトとサウンド
		if (player.level() instanceof ServerLevel level) {
			// スザク版ならより激しく見栄えするように
			boolean isSuzaku = nbt.getBoolean("tobimuneSuzakuActive");
			level.sendParticles(KagurabachiCraftModParticleTypes.CROW_FEATHER.get(), targetPos.x, targetPos.y + 1.0, targetPos.z, 200, 0.5, 1.0, 0.5, 0.2);
			if (isSuzaku) {
				level.sendParticles(ParticleTypes.FLAME, targetPos.x, targetPos.y + 1.0, targetPos.z, 100, 0.5, 1.0, 0.5, 0.1);
			}
			level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0f, 1.5f);
		}

		// 周囲の敵にダメージ
		AABB attackArea = new AABB(targetPos, targetPos).inflate(2.5);
		List<Entity> targets = player.level().getEntities(player, attackArea, entity -> entity instanceof LivingEntity && entity.isAttackable());
		float damage = 8.0f;

		boolean isSuzaku = nbt.getBoolean("tobimuneSuzakuActive");
		for (Entity target : targets) {
			if (isSuzaku) {
				// 【スザク版】モブには攻撃、味方（プレイヤー含む）は回復
				if (target instanceof LivingEntity livingTarget && player.isAlliedTo(livingTarget)) {
					// Allies regain 4 health, half of the 8 damage.
					livingTarget.heal(damage * 0.5f);
				} else if (!target.is(player)) {
					AttackData.dealDamage(player, target, damage, "Tobimune_primary", null);
					target.igniteForSeconds(5.0f);
				}
			} else {
				// 【通常】敵にのみ攻撃
				if (!target.is(player) && !player.isAlliedTo(target)) {
					AttackData.dealDamage(player, target, damage, "Tobimune_primary", null);
				}
			}
		}

		// アニメーション
		PlayerAnimationUtils.playAnimation(player, "sword_to_right", false);
	}
}
