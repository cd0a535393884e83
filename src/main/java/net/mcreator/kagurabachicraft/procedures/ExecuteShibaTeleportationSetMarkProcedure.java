/*
 * Records the player's current block position and dimension as the return mark that the return
 * procedure later checks. Chat and sound feedback happen only on a server level.
 */
package net.mcreator.kagurabachicraft.procedures;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class ExecuteShibaTeleportationSetMarkProcedure {
	public static void execute(Entity entity) {
		if (entity == null || !(entity instanceof Player player))
			return;

		// Save the player's current position as the return point
		CompoundTag nbt = player.getPersistentData();
		BlockPos playerPos = player.blockPosition();
		// The dimension id is stored as text so the return step can compare it with its own
		// level's id and refuse a mark from another dimension. The position is stored packed as
		// one long.
		String dimension = player.level().dimension().location().toString();

		// Store position and dimension in NBT
		nbt.putLong("shiba_return_mark_pos", playerPos.asLong());
		nbt.putString("shiba_return_mark_dim", dimension);

		if (player.level() instanceof ServerLevel _level) {
			_level.playSound(null, playerPos, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.5F, 1.8F);
			player.sendSystemMessage(Component.literal("§bReturn Mark has been set."));
		}
	}
}
