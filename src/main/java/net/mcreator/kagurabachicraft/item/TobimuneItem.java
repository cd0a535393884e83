/*
 * Defines a fire-resistant sword with a custom tier and no durability, whose stacks carry a
 * sheathed flag that chooses its model. A mod-bus handler removes the max-damage component and
 * sets the sheathed component to 1 by default, and a client-only handler registers an item
 * property that reads that flag.
 */
package net.mcreator.kagurabachicraft.item;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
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
public class TobimuneItem extends SwordItem {
	/**
	 * Zero uses, speed and damage bonus, with drops limited like Netherite tools; the empty repair
	 * ingredient means no material can repair it.
	 */
	private static final Tier TOOL_TIER = new Tier() {
		@Override
		public int getUses() {
			return 0;
		}

		@Override
		public float getSpeed() {
			return 0f;
		}

		@Override
		public float getAttackDamageBonus() {
			return 0f;
		}

		@Override
		public TagKey<Block> getIncorrectBlocksForDrops() {
			return BlockTags.INCORRECT_FOR_NETHERITE_TOOL;
		}

		@Override
		public int getEnchantmentValue() {
			return 2;
		}

		@Override
		public Ingredient getRepairIngredient() {
			return Ingredient.of();
		}
	};

	public TobimuneItem() {
		// Attack damage modifier 7 plus the tier bonus of 0; the -10 speed modifier is set against
		// the player's base attack speed of 4.
		super(TOOL_TIER, new Item.Properties().attributes(SwordItem.createAttributes(TOOL_TIER, 7, -10f)).fireResistant());
	}

	@SubscribeEvent
	public static void handleToolDamage(ModifyDefaultComponentsEvent event) {
		event.modify(KagurabachiCraftModItems.TOBIMUNE.get(), builder -> {
			// Removing MAX_DAMAGE leaves the item without durability, which the zero-use tier
			// would otherwise break.
			builder.remove(DataComponents.MAX_DAMAGE);
			// New stacks start sheathed; other code must change this component to unsheathe.
			builder.set(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 1);
		});
	}

	@EventBusSubscriber(value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
	public static class ClientSideEvents {
		@SubscribeEvent
		public static void onClientSetup(FMLClientSetupEvent event) {
			// Property registration is deferred through enqueueWork so it runs on the main thread
			// after setup.
			event.enqueueWork(() -> {
				// The sheathed property reads 1 only when the component equals 1 and 0 otherwise,
				// a missing component included, which model overrides can switch on.
				ItemProperties.register(KagurabachiCraftModItems.TOBIMUNE.get(), ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "sheathed"),
						(itemStack, clientLevel, livingEntity, seed) -> (float) itemStack
								.getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0) == 1 ? 1 : 0);
			});
		}
	}
}
