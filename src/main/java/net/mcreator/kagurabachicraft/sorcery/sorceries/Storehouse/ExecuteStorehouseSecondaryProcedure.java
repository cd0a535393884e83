/*
 * Runs the secondary storehouse ability on the server, split by whether the caster is inside the
 * storehouse. Outside, sneaking opens the archive menu and sends storehouse counts to the client;
 * otherwise it relocates someone: the claimed target if still within 14 blocks, else a priority
 * target, or the caster itself when neither exists. Allies land a short way ahead of the caster,
 * while enemies are thrown 6 blocks along the caster's movement direction and take an impact
 * collision. Inside, it rewrites an aisle at the aimed point and, only if blocks were placed,
 * pushes nearby enemies away from it.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Storehouse;

import java.util.List;

import io.netty.buffer.Unpooled;

import net.mcreator.kagurabachicraft.combat.reaction.ReactionRuntimeManager;
import net.mcreator.kagurabachicraft.sorcery.util.SorceryEffects;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.mcreator.kagurabachicraft.world.inventory.StorehouseMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ExecuteStorehouseSecondaryProcedure {
	private ExecuteStorehouseSecondaryProcedure() {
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

		//to open storehouse menu
		if (player.isShiftKeyDown()) {
			openArchiveMenu(player);
			return;
		}

		// The claim set by the supportive ability is read with the current tick; a claim farther
		// than 14 blocks (squared distance above 196) falls back to a fresh priority search within
		// 14.
		long now = level.getGameTime();
		LivingEntity target = StorehouseCombatHelper.getClaimedTarget(player, now);
		if (target == null || player.distanceToSqr(target) > 14.0 * 14.0) {
			target = StorehouseCombatHelper.resolvePriorityTarget(player, 14.0);
		}

		PlayerAnimationUtils.playAnimation(player, "storehouse_transport", true);
		PlayerAnimationUtils.requestCancelAfterTicks(player, 7);

		//no target: teleport self
		if (target == null) {
			// With no target the caster shifts 5 blocks along its movement direction; if no safe
			// spot is found or the teleport fails, no effects play and the ability just ends.
			Vec3 dir = StorehouseCombatHelper.resolveMovementDirection(player);
			Vec3 desired = player.position().add(dir.scale(5.0));
			Vec3 safe = StorehouseCombatHelper.findSafePosition(level, player, desired, 3, true);
			if (safe != null && StorehouseCombatHelper.teleportSafely(player, safe)) {
				// Clearing fall distance keeps fall accumulated before the teleport from counting
				// at the landing spot.
				player.fallDistance = 0.0f;
				emitShiftFx(level, safe);
				level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT,
						SoundSource.PLAYERS, 0.55f, 1.35f);
			}
			return;
		}

		boolean ally = player.isAlliedTo(target);
		Vec3 direction = StorehouseCombatHelper.resolveMovementDirection(player);
		// Allies are placed 2.6 blocks ahead of the caster, enemies 6 blocks from their own
		// position, both along the caster's movement direction.
		Vec3 desired = ally
				? player.position().add(direction.scale(2.6))
				: target.position().add(direction.scale(6.0));
		// The safe position is searched for the target rather than the caster, since the target is
		// the entity being moved.
		Vec3 safe = StorehouseCombatHelper.findSafePosition(level, target, desired, 4, true);
		if (safe != null && StorehouseCombatHelper.teleportSafely(target, safe)) {
			target.fallDistance = 0.0f;
			emitShiftFx(level, safe);

			if (!ally) {
				ReactionRuntimeManager.applyImpactCollision(target, 1.15f, player);
			}

			level.playSound(null, target.blockPosition(), SoundEvents.CHORUS_FRUIT_TELEPORT,
					SoundSource.PLAYERS, 0.58f, ally ? 1.45f : 0.9f);
		}
	}

	private static void executeInside(ServerPlayer player) {
		ServerLevel level = player.serverLevel();
		boolean empowered = StorehouseCombatHelper.isAuctionActive(player, level.getGameTime());
		Vec3 eye = player.getEyePosition();
		Vec3 look = player.getLookAngle();
		Vec3 end = eye.add(look.scale(14.0));
		BlockHitResult hit = level.clip(new ClipContext(
				eye,
				end,
				ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE,
				player
		));
		// A block hit aims at the position above the struck block; a miss uses the block
		// containing the ray end 14 blocks out.
		BlockPos center = hit.getType() == HitResult.Type.BLOCK
				? hit.getBlockPos().above()
				: BlockPos.containing(end);
		int placed = StorehouseMatterRuntime.rewriteAisle(player, center, look, 5, 3, 90, empowered);
		// When rewriteAisle reports nothing placed, no knockback, animation, particles or sound
		// happen.
		if (placed <= 0) {
			return;
		}

		List<LivingEntity> nearby = level.getEntitiesOfClass(
				LivingEntity.class,
				player.getBoundingBox().inflate(7.0),
				entity -> entity != player && entity.isAlive() && !player.isAlliedTo(entity)
		);
		for (LivingEntity target : nearby) {
			Vec3 delta = target.position().subtract(Vec3.atCenterOf(center));
			// The 7-block box is a broad pass; only entities within sqrt(20) ≈ 4.47 blocks of the
			// aisle centre's block centre are pushed.
			if (delta.lengthSqr() > 20.0) {
				continue;
			}

			// A target standing on the centre has no direction away from it, so the look vector is
			// used. Horizontal push is 0.8 along that direction, and vertical speed is at least
			// 0.15 while keeping any higher upward speed.
			Vec3 push = delta.lengthSqr() <= 1.0E-6 ? player.getLookAngle() : delta.normalize();
			SorceryEffects.setVelocity(target, new Vec3(push.x * 0.8, Math.max(target.getDeltaMovement().y, 0.15), push.z * 0.8));
		}

		PlayerAnimationUtils.playAnimation(player, "storehouse_subspace_toggle", true);
		PlayerAnimationUtils.requestCancelAfterTicks(player, 7);
		level.sendParticles(ParticleTypes.PORTAL, center.getX() + 0.5, center.getY() + 0.5, center.getZ() + 0.5,
				24, 1.0, 0.6, 1.0, 0.03);
		level.playSound(null, center, SoundEvents.END_PORTAL_FRAME_FILL,
				SoundSource.PLAYERS, 0.7f, empowered ? 0.85f : 0.7f);
	}

	private static void emitShiftFx(ServerLevel level, Vec3 pos) {
		level.sendParticles(ParticleTypes.PORTAL, pos.x, pos.y + 0.5, pos.z, 24, 0.35, 0.35, 0.35, 0.05);
		level.sendParticles(ParticleTypes.SQUID_INK, pos.x, pos.y + 0.35, pos.z, 10, 0.22, 0.15, 0.22, 0.02);
	}

	private static void openArchiveMenu(ServerPlayer player) {
		BlockPos pos = player.blockPosition();
		// The menu opens at the player's block position, and the same position is written into the
		// buffer handed to StorehouseMenu.
		player.openMenu(new MenuProvider() {
			@Override
			public Component getDisplayName() {
				return Component.literal("[WIP] Storehouse Archive");
			}

			@Override
			public boolean shouldTriggerClientSideContainerClosingOnOpen() {
				// Returning false tells NeoForge not to run the client-side close of a container
				// that is already open when this menu opens.
				return false;
			}

			@Override
			public AbstractContainerMenu createMenu(int id, Inventory inventory, Player menuPlayer) {
				return new StorehouseMenu(id, inventory, new FriendlyByteBuf(Unpooled.buffer()).writeBlockPos(pos));
			}
		}, pos);
		// The archive screen shows what the storehouse holds, so its counts and names go to the
		// client once the menu is open.
		List<StorehouseManager.RegisteredEntity> entities = StorehouseManager.getRegisteredEntities(player);
		// Items only contribute a count, while entities also send their type list and blocks send
		// each block's description id.
		List<StorehouseManager.RegisteredBlock> blocks = StorehouseManager.getRegisteredBlocks(player);
		PacketDistributor.sendToPlayer(player, new StorehouseDataSyncPacket(StorehouseManager.getRegisteredItems(player).size(),
				entities.size(), blocks.size(), entities.stream().map(entity -> entity.entityType).toList(),
				blocks.stream().map(block -> block.blockState.getBlock().getDescriptionId()).toList()));
	}
}
