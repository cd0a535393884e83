/*
 * Releases every binding the caster holds in one go. It first checks that the bound-entity list
 * exists and is non-empty, then leaves the actual release to YellowChainsBindingManager.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.YellowChains;

import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

public class ExecuteYellowChainsSupportive2Procedure {
	
	public static void execute(Player player) {
		if (player == null || player.level().isClientSide()) return;

		// Release-all animation
		PlayerAnimationUtils.playAnimation(player, "yellow_chains_release_all", true);
		
		CompoundTag playerNBT = player.getPersistentData();
		
		if (!playerNBT.contains(YellowChainsNbtKeys.BOUND_ENTITIES)) {
			player.sendSystemMessage(Component.literal("§eNo chains to release."));
			return;
		}
		
		// A key that holds an empty list, or a non-compound list that reads back empty for type
		// 10, gives the same message as a missing key.
		ListTag boundEntities = playerNBT.getList(YellowChainsNbtKeys.BOUND_ENTITIES, 10);
		if (boundEntities.isEmpty()) {
			player.sendSystemMessage(Component.literal("§eNo chains to release."));
			return;
		}
		
		// Release every bound entity
		YellowChainsBindingManager.releaseAllEntities(player);
		
		if (player.level() instanceof ServerLevel level) {
			level.playSound(null, player.blockPosition(), SoundEvents.CHAIN_BREAK, SoundSource.PLAYERS, 1.0F, 1.2F);
		}
		
		player.sendSystemMessage(Component.literal("§eAll chains released."));
	}
}
