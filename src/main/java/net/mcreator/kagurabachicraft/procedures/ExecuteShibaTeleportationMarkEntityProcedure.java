/*
 * Marks the nearest living entity in front of a player by storing its UUID in the player's
 * persistent data, where the teleport-to-entity step reads it, and reports the result in chat.
 */
package net.mcreator.kagurabachicraft.procedures;

import java.util.Comparator;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public class ExecuteShibaTeleportationMarkEntityProcedure {
	public static void execute(Entity entity) {
		if (entity == null || !(entity instanceof Player player))
			return;

		// Find the nearest living entity in front of the player
		final double range = 3.0;
		// The box stretches the player's hitbox 3 blocks along the look direction and pads it by
		// 1, so entities slightly to the side or behind can also be picked. The closest by squared
		// distance wins.
		AABB aabb = player.getBoundingBox().expandTowards(player.getLookAngle().scale(range)).inflate(1.0D);
		Optional<LivingEntity> targetOptional = player.level().getEntitiesOfClass(LivingEntity.class, aabb, e -> e != player && e.isAlive()).stream().min(Comparator.comparingDouble(e -> e.distanceToSqr(player)));

		if (!player.level().isClientSide()) {
			if (targetOptional.isPresent()) {
				Entity target = targetOptional.get();
				// Save the target's UUID in the player's NBT
				player.getPersistentData().putUUID("shiba_marked_entity_uuid", target.getUUID());
				player.sendSystemMessage(Component.literal("§bEntity marked: " + target.getName().getString()));
			} else {
				player.sendSystemMessage(Component.literal("§cNo entity found to mark."));
			}
		}
	}
}
