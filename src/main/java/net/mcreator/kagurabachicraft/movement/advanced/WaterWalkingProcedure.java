/*
 * Keeps a player in combat mode standing on water. When the block just below the feet holds water
 * and the player is neither in water nor rising, downward motion is stopped, fall distance is
 * reset and the player is lifted to the fluid surface. While the player is moving, the server
 * occasionally shows splash particles.
 */
package net.mcreator.kagurabachicraft.movement.advanced;

import net.mcreator.kagurabachicraft.movement.IMovementProcedure;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class WaterWalkingProcedure implements IMovementProcedure {

	@Override
	public void handleTick(Player player) {
		CompoundTag nbt = player.getPersistentData();

		// 只有在战斗模式下，才能应用水上行走的逻辑
		if (!nbt.getBoolean("kbc_combat_mode") || player.isSpectator()) {
			return;
		}

		// 如果玩家正在游泳或被其他因素向上送，则不执行物理逻辑
		if (player.isInWater() || player.getDeltaMovement().y > 0) {
			return;
		}

		Level world = player.level();
		BlockPos posUnderFeet = BlockPos.containing(
				player.getX(),
				player.getY() - 0.1, // 检查略微低于脚底的位置
				player.getZ());

		BlockState stateUnderFeet = world.getBlockState(posUnderFeet);
		if (stateUnderFeet.getFluidState().is(FluidTags.WATER)) {
			// 1. 清除垂直方向的速度，防止下沉
			ActorMovementRuntime.setVerticalVelocity(player, 0.0);
			// 2. 重置摔落距离
			player.fallDistance = 0;
			// 3. 将玩家的Y坐标精确设置到水面
			// 我们需要找到水的准确高度，而不是方块的顶部
			double topOfWaterY = posUnderFeet.getY() + stateUnderFeet.getFluidState().getHeight(world, posUnderFeet);
			if (player.getY() < topOfWaterY) {
				player.setPos(player.getX(), topOfWaterY, player.getZ());
			}

			// 4. 播放粒子效果
			if (!world.isClientSide() && player.getDeltaMovement().horizontalDistanceSqr() > 0.01) {
				if (world.getRandom().nextInt(4) == 0) { // 随机播放
					((ServerLevel) world).sendParticles(
							ParticleTypes.SPLASH,
							player.getX(), player.getY(), player.getZ(),
							1, 0.0, 0.0, 0.0, 0.0);
				}
			}
		}
	}
}
