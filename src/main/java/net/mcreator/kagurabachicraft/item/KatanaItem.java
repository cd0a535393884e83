/*
 * Defines a durable sword on a custom tier with 100 uses. It shares the sheathed model property of
 * the other blades but keeps its durability. The outer class is not an event subscriber. The
 * nested ServerSideEvents class, registered on the mod bus for both sides, sets the default
 * SHEATHED_COMPONENT, and ClientSideEvents registers the "sheathed" property on the client only.
 */
package net.mcreator.kagurabachicraft.item;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.minecraft.client.renderer.item.ItemProperties;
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

public class KatanaItem extends SwordItem {
	/**
	 * Tier with 100 uses, a speed of 4 and the wooden-tool incorrect-drops tag. Enchantability is
	 * 2, and no ingredient repairs it.
	 */
	private static final Tier TOOL_TIER = new Tier() {
		public int getUses() {
			return 100;
		}

		public float getSpeed() {
			return 4f;
		}

		public float getAttackDamageBonus() {
			return 0f;
		}

		public TagKey<Block> getIncorrectBlocksForDrops() {
			return BlockTags.INCORRECT_FOR_WOODEN_TOOL;
		}

		public int getEnchantmentValue() {
			return 2;
		}

		public Ingredient getRepairIngredient() {
			return Ingredient.of();
		}
	};

	public KatanaItem() {
		// Damage modifier 5 plus the tier bonus of 0, and attack-speed modifier -3. Unlike the
		// zero-tier blades, this one is not fire resistant.
		super(TOOL_TIER, new Item.Properties().attributes(SwordItem.createAttributes(TOOL_TIER, 5f, -3f)));
	}

	@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD)
	public static class ServerSideEvents {
		@SubscribeEvent
		public static void handleDefaultComponents(ModifyDefaultComponentsEvent event) {
			// Only the sheathed default is added. MAX_DAMAGE is left in place, so the tier's 100
			// uses still apply.
			event.modify(KagurabachiCraftModItems.KATANA.get(), builder -> {
				builder.set(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 1);
			});
		}
	}

	@EventBusSubscriber(value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
	public static class ClientSideEvents {
		@SubscribeEvent
		public static void onClientSetup(FMLClientSetupEvent event) {
			// Returns 1 only when the stored component equals 1. A missing component defaults to
			// 0.
			event.enqueueWork(() -> ItemProperties.register(KagurabachiCraftModItems.KATANA.get(), ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "sheathed"), (itemStack, clientLevel, livingEntity, seed) -> itemStack.getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0) == 1 ? 1 : 0));
		}
	}
}
