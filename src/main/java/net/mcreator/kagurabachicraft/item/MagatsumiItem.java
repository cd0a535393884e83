/*
 * Defines a fire-resistant, non-damageable sword whose model property reports four states. The
 * states combine the sheathed component with a dragonfly flag in the holder's persistent data.
 * Default components are rewritten on the mod bus as for the other blades. The client-only
 * ClientSideEvents registers a "sheathed" predicate that returns 0 through 3.
 */
package net.mcreator.kagurabachicraft.item;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.event.ModifyDefaultComponentsEvent;

@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD)
public class MagatsumiItem extends SwordItem {
	/**
	 * Zero-valued tier consumed by createAttributes; its damage bonus of 0 adds nothing.
	 */
	private static final Tier TOOL_TIER = new Tier() {
		public int getUses() {
			return 0;
		}

		public float getSpeed() {
			return 0f;
		}

		public float getAttackDamageBonus() {
			return 0f;
		}

		public TagKey<Block> getIncorrectBlocksForDrops() {
			return BlockTags.INCORRECT_FOR_NETHERITE_TOOL;
		}

		public int getEnchantmentValue() {
			return 2;
		}

		public Ingredient getRepairIngredient() {
			return Ingredient.of();
		}
	};

	public MagatsumiItem() {
		// Damage modifier 8 and attack-speed modifier -2.4, unlike the -10 speed of the other
		// zero-tier blades here.
		super(TOOL_TIER, new Item.Properties().attributes(SwordItem.createAttributes(TOOL_TIER, 8f, -2.4f)).fireResistant());
	}

	@SubscribeEvent
	public static void handleToolDamage(ModifyDefaultComponentsEvent event) {
		event.modify(KagurabachiCraftModItems.MAGATSUMI.get(), builder -> {
			// Dropping MAX_DAMAGE keeps stacks from taking durability damage.
			builder.remove(DataComponents.MAX_DAMAGE);
			// New stacks start sheathed, giving a property value of 1, or 3 while the flag is
			// active.
			builder.set(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 1);
		});
	}

	@EventBusSubscriber(value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
	public static class ClientSideEvents {
		@SubscribeEvent
		public static void onClientSetup(FMLClientSetupEvent event) {
			// Queued onto the main thread because client setup handlers may run in parallel.
			event.enqueueWork(() -> ItemProperties.register(
				KagurabachiCraftModItems.MAGATSUMI.get(),
				ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "sheathed"),
				(itemStack, clientLevel, livingEntity, seed) -> {
					// 0 = drawn, 1 = sheathed, +2 while the holder's dragonfly state is active
					int sheathedValue = itemStack.getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0);
					// A null or non-player holder fails the instanceof check, so the flag counts
					// as inactive.
					boolean dragonflyActive = livingEntity instanceof Player player
							&& player.getPersistentData().getBoolean(SorceryNbtKeys.MAGATSUMI_DRAGONFLY_ACTIVE);
					// Example: sheathed with the flag set gives 1 + 2 = 3, and drawn without it
					// gives 0. Any sheathed value other than 1 is treated as drawn.
					if (sheathedValue == 1) {
						return dragonflyActive ? 3 : 1;
					}
					return dragonflyActive ? 2 : 0;
				}
			));
		}
	}
}
