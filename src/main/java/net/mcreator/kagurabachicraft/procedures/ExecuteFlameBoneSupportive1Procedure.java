package net.mcreator.kagurabachicraft.procedures;

import net.mcreator.kagurabachicraft.entity.RikuoRibsEntity;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Spawns a tamed rib spike on the face of the block the player looks at, up to 30 blocks away, and
 * orients it to point out of that face.
 */
public class ExecuteFlameBoneSupportive1Procedure {
	public static void execute(Player player) {
		if (player == null || player.level().isClientSide())
			return;

		LevelAccessor world = player.level();

		// 1. Raycast to find out where the player is looking in the world
		BlockHitResult hitResult = player.level().clip(new ClipContext(player.getEyePosition(1.0f), player.getEyePosition(1.0f)
				.add(player.getLookAngle().scale(30.0d)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));

		// A miss means nothing solid lay within the 30-block ray, so there is no face to anchor
		// the spike and no sound is played.
		if (hitResult.getType() == HitResult.Type.MISS)
			return; // Didn't hit a block

		// 2. Get the face of the block that was hit and the position to spawn the entity
		Direction face = hitResult.getDirection();
		// Stepping one block out along the hit face puts the spike in the air cell next to the
		// surface, not inside the block.
		BlockPos spawnPos = hitResult.getBlockPos().relative(face);

		// 3. Play sound effects
		world.playSound(null, spawnPos, SoundEvents.BONE_MEAL_USE, SoundSource.BLOCKS, 1, 0.8f);
		world.playSound(null, spawnPos, SoundEvents.WITHER_SKELETON_HURT, SoundSource.NEUTRAL, 1, 0.5f);

		// 4. Spawn the entity on the server side
		if (world instanceof ServerLevel serverLevel) {
			RikuoRibsEntity ribs = KagurabachiCraftModEntities.RIKUO_RIBS.get().create(serverLevel);
			if (ribs != null) {
				ribs.tame(player);
				// The 0.5 offsets centre it on the block in X and Z; Y stays at the block's base.
				ribs.moveTo(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5, 0, 0);

				// Orient it to stick out from the correct face of the block
				switch (face) {
					// DOWN is the underside of a block, so a 180 pitch flips the spike to hang
					// from the ceiling.
					case DOWN -> ribs.setXRot(180); // Ceiling spike
					case NORTH -> {
						ribs.setXRot(90);
						ribs.setYRot(180);
					} // Wall spike (hit North face)
					case SOUTH -> {
						ribs.setXRot(90);
						ribs.setYRot(0);
					} // Wall spike (hit South face)
					case WEST -> {
						ribs.setXRot(90);
						ribs.setYRot(90);
					} // Wall spike (hit West face)
					case EAST -> {
						ribs.setXRot(90);
						ribs.setYRot(-90);
					} // Wall spike (hit East face)
					default -> {
					} // Default (UP/floor) needs no rotation
				}
				// Set a short delay before it can attack.
				ribs.getPersistentData().putInt("attack_delay", 4); // 4 ticks

				// Tame, position, rotation and the delay tag are all set before this call, so the
				// entity joins the world already configured.
				serverLevel.addFreshEntity(ribs);
			}
		}
	}
}
