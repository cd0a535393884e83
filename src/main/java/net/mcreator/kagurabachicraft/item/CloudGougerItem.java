/*
 * Defines a fire-resistant sword on a zero-valued custom tier. Its stacks never wear down and
 * start out sheathed, and a client model property reads that state. The mod-bus handler removes
 * MAX_DAMAGE and sets SHEATHED_COMPONENT to 1 in the item's default components. The client-only
 * nested class registers a "sheathed" predicate that item models can switch on.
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
public class CloudGougerItem extends SwordItem {
	/**
	 * Read by createAttributes in the constructor. An enchantment value of 2 sets enchantability,
	 * and the empty Ingredient leaves no repair material.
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

	public CloudGougerItem() {
		// The attack damage modifier is 7 plus the tier bonus of 0, and -10 is the attack-speed
		// modifier.
		super(TOOL_TIER, new Item.Properties().attributes(SwordItem.createAttributes(TOOL_TIER, 7f, -10f)).fireResistant());
	}

	@SubscribeEvent
	public static void handleToolDamage(ModifyDefaultComponentsEvent event) {
		event.modify(KagurabachiCraftModItems.CLOUD_GOUGER.get(), builder -> {
			// Without MAX_DAMAGE the stack is not damageable, so hits never use up durability.
			builder.remove(DataComponents.MAX_DAMAGE);
			// New stacks start sheathed, which the client predicate reports as 1.
			builder.set(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 1);
		});
	}

	@EventBusSubscriber(value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
	public static class ClientSideEvents {
		@SubscribeEvent
		public static void onClientSetup(FMLClientSetupEvent event) {
			// enqueueWork moves registration onto the main thread because client setup handlers
			// run in parallel. A missing component reads as 0, and any value other than 1 also
			// gives 0.
			event.enqueueWork(() -> ItemProperties.register(KagurabachiCraftModItems.CLOUD_GOUGER.get(), ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "sheathed"), (itemStack, clientLevel, livingEntity, seed) -> itemStack.getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0) == 1 ? 1 : 0));
		}
	}
}
