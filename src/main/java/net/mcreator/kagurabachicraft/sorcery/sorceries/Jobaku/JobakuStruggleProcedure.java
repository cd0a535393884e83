/*
 * Tracks how far a trapped entity has got in breaking free, kept in its persistent NBT. onStruggle
 * adds 20 per call, capped at 100, and reports the value to players. tickStruggle drains 5 per
 * call, down to 0. Both do nothing on the client or when the entity is not flagged as trapped.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Jobaku;

import net.mcreator.kagurabachicraft.sorcery.SorceryNbtMigration;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class JobakuStruggleProcedure {
	public static void onStruggle(LivingEntity entity) {
		if (entity == null || entity.level().isClientSide()) return;
		CompoundTag nbt = entity.getPersistentData();
		// Moves older key layouts to the current keys before anything is read.
		SorceryNbtMigration.migrateJobakuTargetEntityNbt(nbt);
		if (!nbt.getBoolean(JobakuNbtKeys.TARGET_TRAPPED)) return;

		int progress = nbt.getInt(JobakuNbtKeys.TARGET_STRUGGLE_PROGRESS);
		// From 90 this gives 100, not 110; five struggles from 0 reach the cap.
		progress = Math.min(100, progress + 20);
		nbt.putInt(JobakuNbtKeys.TARGET_STRUGGLE_PROGRESS, progress);

		if (entity instanceof Player player) {
			player.sendSystemMessage(Component.literal("§aStruggle: §f" + progress + "§a/100"));
		}
	}

	public static void tickStruggle(Entity entity) {
		if (entity == null || entity.level().isClientSide()) return;
		CompoundTag nbt = entity.getPersistentData();
		SorceryNbtMigration.migrateJobakuTargetEntityNbt(nbt);
		if (!nbt.getBoolean(JobakuNbtKeys.TARGET_TRAPPED)) return;
		int progress = nbt.getInt(JobakuNbtKeys.TARGET_STRUGGLE_PROGRESS);
		if (progress > 0) {
			progress = Math.max(0, progress - 5);
			nbt.putInt(JobakuNbtKeys.TARGET_STRUGGLE_PROGRESS, progress);
		}
	}
}
