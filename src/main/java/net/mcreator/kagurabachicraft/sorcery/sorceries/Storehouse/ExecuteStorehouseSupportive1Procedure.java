/*
 * Runs the first supportive storehouse ability on the server. Outside the storehouse, sneaking
 * registers something into the archive through StorehouseManager; otherwise it claims the priority
 * target within 24 blocks via StorehouseCombatHelper, the claim the secondary ability reads later,
 * or clears the claim when nothing is found. Inside, it teleports the caster up to 16 blocks
 * toward where it is looking. Registration tries a living entity, then a non-air block, then the
 * main-hand item, stopping at the first that StorehouseManager accepts.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Storehouse;

import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ExecuteStorehouseSupportive1Procedure {
	private ExecuteStorehouseSupportive1Procedure() {
	}

	public static void execute(Player player) {
		if (!(player instanceof ServerPlayer serverPlayer) || player.level().isClientSide()) {
			return;
		}

		if (StorehouseContext.isInsideStorehouse(serverPlayer)) {
			executeInside(serverPlayer);
		} else {
			executeOutside(serverPlayer);
		}
	}

	private static void executeOutside(ServerPlayer player) {
		ServerLevel level = player.serverLevel();
		
		//register to archive
		if (player.isShiftKeyDown()) {
			registerArchiveTarget(player);
			return;
		}

		long now = level.getGameTime();
		LivingEntity target = StorehouseCombatHelper.resolvePriorityTarget(player, 24.0);
		if (target == null) {
			//clear claim when theres nothingg to claim
			StorehouseCombatHelper.clearClaim(player);
			return;
		}

		//claim target
		StorehouseCombatHelper.setClaim(player, target, now);
		PlayerAnimationUtils.playAnimation(player, "storehouse_register", true);
		PlayerAnimationUtils.requestCancelAfterTicks(player, 6);

		Vec3 c = target.getBoundingBox().getCenter();
		level.sendParticles(ParticleTypes.END_ROD, c.x, c.y, c.z, 10, 0.2, 0.3, 0.2, 0.02);
		level.sendParticles(ParticleTypes.SQUID_INK, c.x, c.y, c.z, 6, 0.16, 0.16, 0.16, 0.01);
		level.playSound(null, target.blockPosition(), SoundEvents.BEACON_POWER_SELECT,
				SoundSource.PLAYERS, 0.6f, 1.6f);
	}

	private static void executeInside(ServerPlayer player) {
		ServerLevel level = player.serverLevel();
		Vec3 eye = player.getEyePosition();
		Vec3 look = player.getLookAngle();
		Vec3 end = eye.add(look.scale(16.0));

		BlockHitResult hit = level.clip(new ClipContext(
				eye,
				end,
				ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE,
				player
		));
		// Aiming at a block targets one block above the hit point so the caster lands on top; a
		// miss uses the ray end 16 blocks out.
		Vec3 desired = hit.getType() == HitResult.Type.BLOCK
				? hit.getLocation().add(0.0, 1.0, 0.0)
				: end;

		// No safe spot means no teleport and no effects; a false result from teleportSafely is
		// likewise silent.
		Vec3 safe = StorehouseCombatHelper.findSafePosition(level, player, desired, 4, true);
		if (safe == null) {
			return;
		}

		if (StorehouseCombatHelper.teleportSafely(player, safe)) {
			player.fallDistance = 0.0f;
			PlayerAnimationUtils.playAnimation(player, "storehouse_quick_access", true);
			PlayerAnimationUtils.requestCancelAfterTicks(player, 5);
			level.sendParticles(ParticleTypes.PORTAL, safe.x, safe.y + 0.5, safe.z, 24, 0.35, 0.35, 0.35, 0.05);
			level.playSound(null, BlockPos.containing(safe), SoundEvents.ENDERMAN_TELEPORT,
					SoundSource.PLAYERS, 0.62f, 1.3f);
		}
	}

	private static void registerArchiveTarget(ServerPlayer player) {
		ServerLevel level = player.serverLevel();
		Vec3 eye = player.getEyePosition();
		Vec3 look = player.getLookAngle();
		if (look.lengthSqr() <= 1.0E-6) {
			look = Vec3.directionFromRotation(player.getXRot(), player.getYRot());
		}
		// Registration only reaches 2 blocks from the eyes, for both the entity and the block
		// search.
		Vec3 end = eye.add(look.scale(2.0));

		// The search box is the hitbox swept 2 blocks along the view and grown by 1; the predicate
		// skips the caster and dead entities.
		EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
				level,
				player,
				eye,
				end,
				player.getBoundingBox().expandTowards(look.scale(2.0)).inflate(1.0),
				candidate -> candidate instanceof LivingEntity living && living.isAlive() && candidate != player
		);

		boolean registered = false;
		if (entityHit != null && entityHit.getEntity() instanceof LivingEntity living) {
			BlockPos islandPos = StorehouseManager.getIslandPosition(player);
			// Entities and blocks are both passed the island position raised 5 blocks.
			registered = StorehouseManager.registerEntity(player, living, islandPos.offset(0, 5, 0));
		}

		// The block ray also runs when an entity was hit but registerEntity returned false, not
		// only when nothing was hit.
		if (!registered) {
			BlockHitResult blockHit = level.clip(new ClipContext(
					eye,
					end,
					ClipContext.Block.COLLIDER,
					ClipContext.Fluid.NONE,
					player
			));
			if (blockHit.getType() == HitResult.Type.BLOCK) {
				BlockPos pos = blockHit.getBlockPos();
				BlockState state = level.getBlockState(pos);
				if (!state.isAir()) {
					BlockPos islandPos = StorehouseManager.getIslandPosition(player);
					registered = StorehouseManager.registerBlock(player, pos, state, islandPos.offset(0, 5, 0));
				}
			}
		}

		if (!registered) {
			ItemStack held = player.getMainHandItem();
			if (!held.isEmpty()) {
				// A copy of the held stack is passed, so this method leaves the stack in the hand
				// unchanged.
				registered = StorehouseManager.registerItem(player, held.copy());
			}
		}

		// The animation and sound play only after one of the three registrations succeeds.
		if (!registered) {
			return;
		}

		PlayerAnimationUtils.playAnimation(player, "storehouse_register", true);
		PlayerAnimationUtils.requestCancelAfterTicks(player, 6);
		level.playSound(null, player.blockPosition(), SoundEvents.ENDER_CHEST_OPEN,
				SoundSource.PLAYERS, 0.6f, 1.2f);
	}
}
