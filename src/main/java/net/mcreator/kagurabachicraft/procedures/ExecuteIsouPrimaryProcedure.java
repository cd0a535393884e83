/*
 * Fires a straight sorcery blast 16 blocks along the player's look direction. It sends an arm
 * animation to the dimension, plays a sonic boom sound, and shows its particle 2 blocks ahead of
 * the eyes. Every living entity in a box along the line takes damage, is pushed horizontally and
 * is marked wall-slappable for 40 ticks. The line is then sampled for `breakable_by_impact`
 * blocks, and each one becomes a falling-block effect.
 */
package net.mcreator.kagurabachicraft.procedures;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.EffectUtils;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class ExecuteIsouPrimaryProcedure {
	public static void execute(Player player) {
		if (player == null)
			return;
		LevelAccessor world = player.level();
		Vec3 lookVec = player.getLookAngle();
		Vec3 startPos = player.getEyePosition(1.0f);
		double distance = 16.0;

		// 1. Play Animation and Sound
		if (world instanceof ServerLevel serverLevel) {
			PacketDistributor.sendToPlayersInDimension(serverLevel, new SetupAnimationsProcedure.KagurabachiCraftModAnimationMessage("right_arm_front", player.getId(), false));
		}
		world.playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 1, 1.2f);
		// Sonic boom particle
		if (world instanceof ServerLevel serverLevel) {
			serverLevel.sendParticles(ParticleTypes.SONIC_BOOM, startPos.x + lookVec.x * 2, startPos.y + lookVec.y * 2, startPos.z + lookVec.z * 2, 1, 0, 0, 0, 0);
		}

		// `DamageHelper` scales the base damage of 4.
		float finalDamage = DamageHelper.calculate(player, 4.0f, DamageHelper.DamageType.SORCERY);

		// The box is axis-aligned, from the eyes to 16 blocks ahead, grown by 1.5 on every side.
		// Looking along +X from (0, 64, 0), it spans x from -1.5 to 17.5 and y from 62.5 to 65.5,
		// so diagonal aims cover a much wider volume.
		AABB attackBox = new AABB(startPos, startPos.add(lookVec.scale(distance))).inflate(1.5);
		List<Entity> entitiesInArea = world.getEntities(player, attackBox, e -> !e.isSpectator() && e instanceof LivingEntity && !e.is(player));
		for (Entity target : entitiesInArea) {
			AttackData.dealDamage(player, target, finalDamage, "isou_primary", null);
			// The vertical part of the look is dropped before normalizing, so the push is 2.0
			// sideways plus a fixed 0.4 lift, whatever the pitch.
			Vec3 knockbackDirection = lookVec.with(Direction.Axis.Y, 0).normalize();
			target.setDeltaMovement(knockbackDirection.x * 2.0, 0.4, knockbackDirection.z * 2.0);

			if (target instanceof LivingEntity livingTarget) {
				livingTarget.getPersistentData().putBoolean("isWallSlappable", true);
				// The wall-slam window ends 40 ticks after the current game time.
				livingTarget.getPersistentData().putLong("wallSlamCheckUntilTick", world.getLevelData().getGameTime() + 40L);
			}
		}

		// 3. Environmental Interaction
		ResourceLocation breakableTag = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "breakable_by_impact");
		Set<BlockPos> blocksToBreak = new HashSet<>();
		// This samples 30 points from 1.0 to 15.5 blocks, half a block apart. The set keeps each
		// block once when several samples land in it.
		for (double i = 1.0; i < distance; i += 0.5) {
			BlockPos checkPos = BlockPos.containing(startPos.add(lookVec.scale(i)));
			if (world.getBlockState(checkPos).is(BlockTags.create(breakableTag))) {
				blocksToBreak.add(checkPos.immutable());
			}
		}

		// The effects are started only after sampling is done, so breaking one block cannot change
		// what later samples see.
		for (BlockPos pos : blocksToBreak) {
			EffectUtils.createDirectedFallingBlockEffect(world, Vec3.atCenterOf(pos), lookVec, 2.0, 1.5, 0.5, 0.3, 1.5F, 40, player);
		}
	}
}
