package net.mcreator.kagurabachicraft.item;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ModifyDefaultComponentsEvent;

/**
 * The bone blade the Flame Bone sorcery hands out and takes back. It has no sheath, so unlike the
 * other blades it sets no sheathed component.
 */
@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD)
public class FlameBoneItem extends SwordItem {
	/**
	 * Zero uses, speed and bonus: the blade mines at no speed and adds no tier damage.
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
			// Blocks that need a tool better than netherite give no drops.
			return BlockTags.INCORRECT_FOR_NETHERITE_TOOL;
		}

		public int getEnchantmentValue() {
			// Low enchantability.
			return 2;
		}

		public Ingredient getRepairIngredient() {
			// An empty ingredient matches no material, so no item can repair the blade.
			return Ingredient.of();
		}
	};

	/**
	 * fireResistant keeps the dropped item from burning in fire or lava.
	 */
	public FlameBoneItem() {
		// Same attack values as the other enchanted blades; the combat procedures deal the real
		// damage.
		super(TOOL_TIER, new Item.Properties().attributes(SwordItem.createAttributes(TOOL_TIER, 7f, -10f)).fireResistant());
	}

	/**
	 * This runs on the mod bus after registration, so FLAME_BONE.get() is already bound here.
	 */
	@SubscribeEvent
	public static void handleToolDamage(ModifyDefaultComponentsEvent event) {
		// Removing max damage makes the stack unbreakable even though the tier has zero uses.
		event.modify(KagurabachiCraftModItems.FLAME_BONE.get(), builder -> builder.remove(DataComponents.MAX_DAMAGE));
	}
}
