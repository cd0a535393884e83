package net.mcreator.kagurabachicraft.procedures;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

public class ToggleKatanaDrawOnKeyPressedProcedure {
	/**
	 * Toggles only ENTEN or TOBIMUNE in the main hand; a stack with no SHEATHED_COMPONENT reads as
	 * 0, so the first press stores 1.
	 */
	public static void execute(Entity entity) {
		if (entity == null)
			return;
		if (entity instanceof Player player) {
			LevelAccessor world = player.level();

			// 1. Obtener el ítem que tiene en la mano principal
			ItemStack heldItem = player.getMainHandItem();

			// 2. Verificar si es una de tus katanas
			if (heldItem.getItem() == KagurabachiCraftModItems.ENTEN.get() || heldItem.getItem() == KagurabachiCraftModItems.TOBIMUNE.get()) {

				// 3. Obtener el componente actual de desenfunde
				// Usamos el componente personalizado SHEATHED_COMPONENT
				int currentState = heldItem.getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0);

				// 4. Alternar el estado (0 o 1)
				int newState = currentState == 0 ? 1 : 0;

				// 5. Aplicar el nuevo componente
				heldItem.set(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, newState);

				// 6. Feedback sonoro
				if (newState == 1) {
					// State 1 plays the leather-equip sound, state 0 plays a faster, quieter
					// sweep; a null player argument lets the holder hear it too.
					world.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_LEATHER.value(), net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.0F);
				} else {
					world.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_SWEEP, net.minecraft.sounds.SoundSource.PLAYERS, 0.7F, 1.5F);
				}
			}
		}
	}
}
