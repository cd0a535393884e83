/*
 * Runs the special storehouse ability on the server. Outside the storehouse it casts an 18-block
 * ray and spawns an invisible, gravity-free, invulnerable armor stand as a projection anchor,
 * stamping an expiry 120 ticks ahead on both the stand and a per-player anchor list in persistent
 * data. Inside, it sets the auction end tick 120 ticks ahead, which the primary and secondary
 * procedures read through StorehouseCombatHelper.isAuctionActive to choose their empowered
 * effects.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Storehouse;

import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ExecuteStorehouseSpecialProcedure {
	private ExecuteStorehouseSpecialProcedure() {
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
		Vec3 eye = player.getEyePosition();
		Vec3 look = player.getLookAngle();
		Vec3 end = eye.add(look.scale(18.0));
		BlockHitResult hit = level.clip(new ClipContext(
				eye,
				end,
				ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE,
				player
		));

		// A block hit places the anchor one block above the hit point; a miss places it 6 blocks
		// along the view rather than at the 18-block ray end.
		Vec3 projectionPos = hit.getType() == HitResult.Type.BLOCK
				? hit.getLocation().add(0.0, 1.0, 0.0)
				: eye.add(look.scale(6.0));

		PlayerAnimationUtils.playAnimation(player, "storehouse_projection", true);
		PlayerAnimationUtils.requestCancelAfterTicks(player, 8);

		ArmorStand projection = new ArmorStand(level, projectionPos.x, projectionPos.y, projectionPos.z);
		projection.setInvisible(true);
		projection.setNoGravity(true);
		projection.setInvulnerable(true);
		projection.setCustomName(Component.literal("StorehouseProjection"));
		projection.setCustomNameVisible(false);
		level.addFreshEntity(projection);

		// Expiry is an absolute game time: cast at tick 1000 it is 1120, stored identically on the
		// stand and in the player's list.
		long expiresAt = level.getGameTime() + 120L;
		projection.getPersistentData().putLong("expires_at", expiresAt);

		//only tracks last two anchors
		ListTag anchors = player.getPersistentData().getList(StorehouseNbtKeys.PROJECTION_ANCHORS, 10);
		CompoundTag entry = new CompoundTag();
		entry.putUUID("uuid", projection.getUUID());
		entry.putLong("expires_at", expiresAt);
		anchors.add(entry);
		// Index 0 holds the oldest entry, so after a third cast the list holds the second and
		// third anchors.
		if (anchors.size() > 2) {
			anchors.remove(0);
		}
		// The list is written back because getList may have returned a new empty list that is not
		// yet stored under the key.
		player.getPersistentData().put(StorehouseNbtKeys.PROJECTION_ANCHORS, anchors);

		level.sendParticles(ParticleTypes.END_ROD,
				projectionPos.x, projectionPos.y, projectionPos.z, 18, 0.24, 0.24, 0.24, 0.04);
		level.sendParticles(ParticleTypes.SQUID_INK,
				projectionPos.x, projectionPos.y, projectionPos.z, 12, 0.2, 0.15, 0.2, 0.02);
		level.playSound(null, BlockPos.containing(projectionPos),
				SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.68f, 1.35f);
	}

	private static void executeInside(ServerPlayer player) {
		ServerLevel level = player.serverLevel();
		// Recasting overwrites the end tick rather than extending it, so the window always ends
		// 120 ticks after the latest cast.
		long untilTick = level.getGameTime() + 120L;
		player.getPersistentData().putLong(StorehouseNbtKeys.AUCTION_ACTIVE_UNTIL, untilTick);

		PlayerAnimationUtils.playAnimation(player, "storehouse_entrance", true);
		PlayerAnimationUtils.requestCancelAfterTicks(player, 10);
		level.sendParticles(ParticleTypes.SONIC_BOOM,
				player.getX(), player.getY() + 1.0, player.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
		level.sendParticles(ParticleTypes.PORTAL,
				player.getX(), player.getY() + 1.0, player.getZ(), 35, 1.3, 0.7, 1.3, 0.05);
		level.playSound(null, player.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL,
				SoundSource.PLAYERS, 0.35f, 1.4f);
	}
}
