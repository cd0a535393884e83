/*
 * Moves the player along the look at speed 1.8, first trying to pass through an obstacle when the
 * player is colliding sideways or bumping a ceiling while rising. The new velocity is sent to the
 * client. Crow feathers, plus flames in the Suzaku state, are emitted 2.5 blocks behind the
 * player. Attackable living entities within 1.5 blocks of the player's box take 2 damage, or, in
 * the Suzaku state, allies heal 1 while others take 2 damage and burn for 5 seconds.
 */
package net.mcreator.kagurabachicraft.procedures;

import java.util.List;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ExecuteTobimuneSecondaryProcedure {
	public static void execute(Player player) {
		if (player == null || player.level().isClientSide())
			return;

		// 1. 壁抜け処理
		if (player.horizontalCollision || (player.verticalCollision && player.getDeltaMovement().y > 0)) {
			teleportThroughObstacle(player);
		}

		CompoundTag nbt = player.getPersistentData();
		Vec3 lookVec = player.getLookAngle();

		double speed = 1.8;

		player.setDeltaMovement(lookVec.scale(speed));
		player.fallDistance = 0;

		if (player instanceof ServerPlayer sp) {
			// The client simulates its own player's motion, so the motion packet is needed for the
			// server-set velocity to take effect there.
			sp.connection.send(new ClientboundSetEntityMotionPacket(sp));
		}

		// The cast holds because client-side calls returned at the top.
		ServerLevel level = (ServerLevel) player.level();
		boolean isSuzaku = nbt.getBoolean("tobimuneSuzakuActive");

		// 背中に羽
		double trailOffset = 2.5;
		// The trail point sits 2.5 blocks behind along the look's horizontal components, at half
		// body height regardless of pitch.
		double trailX = player.getX() - lookVec.x * trailOffset;
		double trailY = player.getY(0.5);
		double trailZ = player.getZ() - trailOffset * lookVec.z;

		level.sendParticles(KagurabachiCraftModParticleTypes.CROW_FEATHER.get(), trailX, trailY, trailZ, 100, 0.8, 1.0, 0.8, 0.15);
		if (isSuzaku) {
			level.sendParticles(ParticleTypes.FLAME, trailX, trailY, trailZ, 50, 0.8, 1.0, 0.8, 0.1);
		}

		// ダメージ処理
		AABB trailBox = player.getBoundingBox().inflate(1.5);
		List<Entity> targets = level.getEntities(player, trailBox, e -> e instanceof LivingEntity && e.isAttackable());
		float damage = 2.0f;

		for (Entity target : targets) {
			if (isSuzaku) {
				// 【スザク版】モブには攻撃、味方（プレイヤー含む）は回復
				if (target instanceof LivingEntity livingTarget && player.isAlliedTo(livingTarget)) {
					livingTarget.heal(damage * 0.5f);
				} else if (!target.is(player)) {
					AttackData.dealDamage(player, target, damage, "Tobimune_secondary_trail", null);
					target.igniteForSeconds(5.0f);
				}
			} else {
				// 【通常】敵にのみ攻撃
				if (!target.is(player) && !player.isAlliedTo(target)) {
					AttackData.dealDamage(player, target, damage, "Tobimune_secondary_trail", null);
				}
			}
		}
	}

	/**
	 * Steps along the look in whole blocks up to 8, counting consecutive blocks with a collision
	 * shape. For example, solid blocks at distances 1 and 2 with an empty one at 3 give a
	 * thickness of 2, so the search for a free spot starts at 3 in 0.5 steps. If distance 1 is
	 * already empty, the thickness is 0 and nothing moves.
	 */
	private static void teleportThroughObstacle(Player player) {
		Vec3 startPos = player.position();
		Vec3 lookVec = player.getLookAngle();
		double maxTeleportDist = 8.0;
		int wallThickness = 0;

		// まず壁の厚さをチェック
		for (int i = 1; i <= maxTeleportDist; i++) {
			Vec3 checkPosVec = startPos.add(lookVec.scale(i));
			BlockPos checkPos = BlockPos.containing(checkPosVec);
			if (player.level().getBlockState(checkPos).getCollisionShape(player.level(), checkPos).isEmpty()) {
				break; // 壁の終わりを見つけた
			}
			wallThickness = i;
		}

		if (wallThickness > 0) {
			// 壁の終わりからさらに前方に安全な地形を探す
			for (double d = wallThickness + 1; d <= maxTeleportDist; d += 0.5) {
				Vec3 tpVec = startPos.add(lookVec.scale(d));
				BlockPos tpPos = BlockPos.containing(tpVec);
				BlockState bodyState = player.level().getBlockState(tpPos);
				BlockState headState = player.level().getBlockState(tpPos.above());

				// A spot is usable only when both the feet block and the block above it have no
				// collision. If none is found within 8 blocks, the player stays put.
				if (bodyState.getCollisionShape(player.level(), tpPos).isEmpty() && headState.getCollisionShape(player.level(), tpPos.above()).isEmpty()) {
					if (player instanceof ServerPlayer sp) {
						// Teleports to the exact fractional point along the look, not the block
						// centre, and plays the sound at the new position.
						sp.teleportTo(tpVec.x, tpVec.y, tpVec.z);
						sp.level().playSound(null, sp.blockPosition(), SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 0.6f, 1.8f);
						player.fallDistance = 0;
					}
					return;
				}
			}
		}
	}
}
