package net.mcreator.kagurabachicraft.procedures;

import java.util.UUID;

import net.mcreator.kagurabachicraft.entity.RikuoRibsShieldEntity;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

/**
 * Bone shield: execute spawns the shield and flags the player, and tick keeps the player riding it
 * until the shield is gone.
 */
public class ExecuteFlameBoneUtilityProcedure {

	// Spawns the bone shield and starts the shielded state
	public static void execute(Player player) {
		if (player == null || player.level().isClientSide())
			return;

		LevelAccessor world = player.level();
		if (world instanceof ServerLevel serverLevel) {
			// Create the shield entity
			RikuoRibsShieldEntity shield = KagurabachiCraftModEntities.RIKUO_RIBS_SHIELD.get().create(serverLevel);
			if (shield == null)
				return;

			shield.setPos(player.getX(), player.getY(), player.getZ());
			// Finalized before tame and add, so the spawn setup happens on an entity not yet in
			// the world.
			shield.finalizeSpawn(serverLevel, world.getCurrentDifficultyAt(player.blockPosition()), MobSpawnType.MOB_SUMMONED, null);
			shield.tame(player); // Make the shield "belong" to the player

			serverLevel.addFreshEntity(shield);

			// Tag the player with the shield's UUID and start the state
			player.getPersistentData().putBoolean("isShieldedByBones", true);
			// Only the UUID is stored; tick looks the shield up again each time, so a despawned
			// shield is noticed rather than held.
			player.getPersistentData().putUUID("boneShieldUUID", shield.getUUID());

			world.playSound(null, player.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 0.7f, 1.5f);
		}
	}

	// Keeps the player mounted on the shield while the state is active
	public static void tick(Player player) {
		// No client-side guard here; the cast below assumes callers run this only on the server.
		CompoundTag nbt = player.getPersistentData();
		if (!nbt.getBoolean("isShieldedByBones"))
			return;

		// Without a stored shield UUID the effect ends
		if (!nbt.hasUUID("boneShieldUUID")) {
			nbt.remove("isShieldedByBones");
			return;
		}

		UUID shieldUUID = nbt.getUUID("boneShieldUUID");
		// Returns null when the shield is unloaded or gone, which ends the effect below.
		Entity shield = ((ServerLevel) player.level()).getEntity(shieldUUID);

		// If shield is dead or missing, end the effect immediately
		if (shield == null || !shield.isAlive()) {
			nbt.remove("isShieldedByBones");
			nbt.remove("boneShieldUUID");
			return;
		}

		// Keep player mounted
		if (!player.isPassenger()) {
			// The true argument forces the mount, so the player is put back on even after
			// dismounting.
			player.startRiding(shield, true);
		}
	}
}
