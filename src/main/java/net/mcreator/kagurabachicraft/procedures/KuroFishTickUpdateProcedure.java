/*
 * Runs each tick for a summoned fish entity. On the server it enforces an owner UUID and a
 * countdown lifetime stored in the entity's persistent data, discarding the entity when either
 * fails and lowering the owner's kuroFishCount. Then, while the fish moves fast enough, it sends
 * ink trail particles behind it.
 */
package net.mcreator.kagurabachicraft.procedures;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public class KuroFishTickUpdateProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null)
			return;
		if (!world.isClientSide()) { // サーバーサイドの処理
			CompoundTag nbt = entity.getPersistentData();

			// 1. オーナーをUUIDで特定します。
			if (!nbt.contains("ownerUUID")) {
				entity.discard(); // オーナー情報がなければ即座に消去
				return;
			}
			UUID ownerUUID = nbt.getUUID("ownerUUID");
			// The cast relies on the isClientSide check above; this lookup only finds an owner in
			// the same level.
			Entity ownerEntity = ((ServerLevel) world).getEntity(ownerUUID);

			// 2. 寿命を管理します。
			int lifetime = nbt.getInt("lifetime");
			// A missing lifetime reads as 0 and becomes -1, so the fish is discarded on its first
			// tick unless a positive lifetime was stored.
			lifetime--;
			nbt.putInt("lifetime", lifetime);
			// 3. 寿命が尽きるかオーナーがいなければ消去
			if (!(ownerEntity instanceof Player) || !ownerEntity.isAlive() || lifetime <= 0) {
				// オーナーのカウンターを減らす
				Player ownerPlayer = world.getServer().getPlayerList().getPlayer(ownerUUID);
				if (ownerPlayer != null) {
					CompoundTag playerNbt = ownerPlayer.getPersistentData();
					int count = playerNbt.getInt("kuroFishCount");
					if (count > 0) {
						playerNbt.putInt("kuroFishCount", count - 1);
					}
				}
				entity.discard();
				return;
			}
		}

        

		// 墨の跡エフェクトの生成 (クライアントとサーバーの両方で動くが、パーティクルはサーバーが送信)
		Vec3 movement = entity.getDeltaMovement();
		double velocitySq = movement.lengthSqr();
		// A squared speed above 0.005 means about 0.07 blocks per tick; slower fish leave no
		// trail.
		if (velocitySq > 0.005) {
			// 跡の表示位置：移動方向の後ろ側にずらす
			double behindMultiplier = -0.7;
			// 跡の速度倍率（移動と逆向き）
			double slowMotionFactor = -0.4;
            
			// Trail particles start at mid-height, 0.7 of one tick's movement behind the fish, and
			// drift backward at 0.4 of its velocity.
			double particleX = x + (movement.x() * behindMultiplier);
			double particleY = y + itemHeightHalf(entity) + (movement.y() * behindMultiplier);
			double particleZ = z + (movement.z() * behindMultiplier);
            
			double velocityX = movement.x() * slowMotionFactor;
			double velocityY = movement.y() * slowMotionFactor;
			double velocityZ = movement.z() * slowMotionFactor;

			// サーバーサイドからパーティクルを送信
			if (world instanceof ServerLevel _level) {
				for (int i = 0; i < 2; i++) {
					// 個数0で送ると、速度成分がパーティクルの移動方向として使われる
					_level.sendParticles(ParticleTypes.SQUID_INK, particleX, particleY, particleZ, 0, velocityX, velocityY, velocityZ, 1.0);
                }
            }
        }
    }

	private static float itemHeightHalf(Entity entity) {
		return entity.getBbHeight() / 2.0F;
	}
}
