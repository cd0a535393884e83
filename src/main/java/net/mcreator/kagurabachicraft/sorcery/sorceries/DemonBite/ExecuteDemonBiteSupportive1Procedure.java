/*
 * Runs a targeted ability on the server. It reads the slot's ready tick from the player's
 * persistent NBT and picks a living, non-allied entity under the crosshair within 64 blocks. It
 * then spends resources through DemonBiteRuntime and has the runtime pin three charms on that
 * target. The cooldown is written only after consumeResources returns true, so a cast with no
 * target or too few resources leaves the slot ready.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.DemonBite;

import java.util.Comparator;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ExecuteDemonBiteSupportive1Procedure {
	private ExecuteDemonBiteSupportive1Procedure() {
	}

	public static void execute(Player player, DemonBiteSorcery sorcery) {
		// A client-side call returns without doing anything, so only the server instance checks,
		// spends and summons.
		if (!(player instanceof ServerPlayer serverPlayer))
			return;
		long now = player.level().getGameTime();
		CompoundTag nbt = player.getPersistentData();

		// CompoundTag.getLong returns 0 for a missing key, so a slot that has never been used
		// counts as ready.
		if (now < nbt.getLong(sorcery.getCooldownKey(AbilitySlot.SUPPORTIVE_1))) {
			player.sendSystemMessage(Component.translatable("message.kagurabachi_craft.ability.cannot_use_now"));
			return;
		}
		LivingEntity target = findTargetOnCrosshair(serverPlayer, 64.0);
		if (target == null) {
			player.sendSystemMessage(Component.translatable("message.kagurabachi_craft.ability.cannot_use_now"));
			return;
		}
		if (!DemonBiteRuntime.consumeResources(player, sorcery, 600.0, 25.0F)) {
			return;
		}
		DemonBiteRuntime.summonPinnedCharms(serverPlayer, target, 3, now);
		// The ready tick is 100 ticks after the cast: a cast at game time 1000 can be repeated at
		// 1100.
		nbt.putLong(sorcery.getCooldownKey(AbilitySlot.SUPPORTIVE_1), now + 100L);
	}

	@Nullable
	private static LivingEntity findTargetOnCrosshair(ServerPlayer player, double range) {
		Vec3 start = player.getEyePosition();
		Vec3 look = player.getLookAngle();
		// A near-zero look vector would normalize badly, so the direction is rebuilt from pitch
		// and yaw instead.
		if (look.lengthSqr() <= 1.0E-6) {
			look = Vec3.directionFromRotation(player.getXRot(), player.getYRot());
		}
		Vec3 direction = look.normalize();
		Vec3 end = start.add(direction.scale(range));
		// This box spans the whole ray and only limits the entity query; the clip against each
		// entity's own box inflated by 0.45 decides whether the ray actually passes near it.
		AABB search = new AABB(start, end).inflate(2.3, 2.0, 2.3);
		return player.level()
				.getEntitiesOfClass(LivingEntity.class, search, living -> living.isAlive() && living != player && !player.isAlliedTo(living)).stream()
				.filter(living -> living.getBoundingBox().inflate(0.45).clip(start, end).isPresent())
				.filter(player::hasLineOfSight)
				.min(Comparator.comparingDouble(living -> {
					// Ranking by the nearest point on the box rather than its centre means a large
					// entity is judged by its near face.
					Vec3 point = closestPointOnBox(living.getBoundingBox(), start);
					return point.distanceToSqr(start);
				}))
				.orElse(null);
	}

	/**
	 * Each axis is clamped on its own, so a point inside the box returns itself and has distance
	 * 0.
	 */
	private static Vec3 closestPointOnBox(AABB box, Vec3 point) {
		return new Vec3(
				Mth.clamp(point.x, box.minX, box.maxX),
				Mth.clamp(point.y, box.minY, box.maxY),
				Mth.clamp(point.z, box.minZ, box.maxZ)
		);
	}
}
