package net.mcreator.kagurabachicraft.procedures;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Resets combat state whenever a player logs in or respawns after death.
 */
@EventBusSubscriber
public class PlayerJoinHandler {

	// This event is called when a player respawns (e.g., after dying)
	@SubscribeEvent
	public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
		// We only want to reset on death respawn, not return from End portal
		if (event.isEndConquered()) {
			// Coming back from the End is not a death, so combat state is kept.
			return;
		}
		resetCombatNBT(event.getEntity());
	}

	// Also reset on login for a clean state
	@SubscribeEvent
	public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
		resetCombatNBT(event.getEntity());
	}

	// This helper method safely takes any Entity
	private static void resetCombatNBT(Entity entity) {
		if (entity == null) {
			return;
		}

		CompoundTag persistentData = entity.getPersistentData();
		persistentData.putBoolean("kbc_combat_mode", false);
		persistentData.putInt("comboStep", 0);
		persistentData.putLong("lastHandToHandAttackTick", 0);
		persistentData.putDouble("internalAttackCooldown", 0.0);
		// These cooldowns are stored as doubles here, while PlayerInputHandler reads
		// heavyAttackCooldownUntilTick with getLong; the value is 0 either way.
		persistentData.putDouble("heavyAttackCooldownUntilTick", 0.0);
		persistentData.putDouble("dodgeCooldownUntilTick", 0.0);
		persistentData.putDouble("comboCooldownUntilTick", 0.0);
		persistentData.putBoolean("isChargingHeavyAttack", false);
		persistentData.putLong("heavyAttackScheduledTick", 0);
		persistentData.putBoolean("isBlocking", false);
		persistentData.putLong("parryWindowUntilTick", 0L);
		persistentData.putBoolean("isWallSlappable", false);
		persistentData.putLong("wallSlamCheckUntilTick", 0);
		persistentData.putLong("isDashingUntilTick", 0L);
		// Wall run and cling counters start full: 40 and 60 ticks.
		persistentData.putInt("wallRunTicksLeft", 40);
		persistentData.putBoolean("isWallRunning", false);
		persistentData.putInt("wallClingStamina", 60);
		persistentData.putBoolean("isClinging", false);
		persistentData.putDouble("stylePoints", 0.0);

		// Send a message to the player to confirm and notify them
		if (entity instanceof Player player && !player.level().isClientSide()) {
			player.displayClientMessage(Component.literal("\u00a7eCombat state has been reset."), true);
		}
	}
}
