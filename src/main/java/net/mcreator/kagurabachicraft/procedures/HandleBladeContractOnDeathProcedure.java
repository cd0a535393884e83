/*
 * Breaks a player's blade contracts when that player dies, unless the keep-contract game rule is
 * on. Every inventory slot is scanned for items tagged kagurabachi_craft:enchanted_blades whose
 * owner component equals the player's UUID string. For each match, the owner is removed,
 * SorceryType is restored from SorceryTypeOld, and the player is sent a message.
 */
package net.mcreator.kagurabachicraft.procedures;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

@EventBusSubscriber
public class HandleBladeContractOnDeathProcedure {

	@SubscribeEvent
	public static void onEntityDies(LivingDeathEvent event) {
		// Fires for every living death; execute ignores non-players.
		execute(event.getEntity().level(), event.getEntity());
	}

	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;

		if (entity instanceof Player player) {
			// החוזה נשמר אם ה-GameRule מופעל
			if (world instanceof Level level && level.getGameRules().getBoolean(KagurabachiCraftModGameRules.KBC_KEEP_ENCHANTED_BLADES_CONTRACT_AFTER_DEATH)) {
				// With the rule on, nothing is changed and no message is sent.
				return;
			}

			// getContainerSize covers the main, armour and offhand slots.
			for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
				ItemStack itemStack = player.getInventory().getItem(i);
				if (itemStack.is(ItemTags.create(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "enchanted_blades")))) {
					// The empty-string default never equals a UUID string, so blades with no owner
					// are skipped.
					String ownerUUID = itemStack.getOrDefault(KagurabachiCraftModDataComponents.BLADE_OWNER_COMPONENT, "");
					if (player.getUUID().toString().equals(ownerUUID)) {

						itemStack.remove(KagurabachiCraftModDataComponents.BLADE_OWNER_COMPONENT);

						KagurabachiCraftModVariables.PlayerVariables playerVars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
						// This runs once per owned blade found. Two owned blades restore the same
						// value twice and send two messages.
						playerVars.SorceryType = playerVars.SorceryTypeOld;

						if (player instanceof ServerPlayer _servPlayer) {
							_servPlayer.displayClientMessage(Component.literal("§5Your contract with " + itemStack.getHoverName().getString() + " has been broken."), false);
						}
					}
				}
			}
		}
	}
}
