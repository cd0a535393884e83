// Stand-in for the host's guide-book library (Patchouli API): a book that ships its definition gives a guide-book stack with its id.
package vazkii.patchouli.api;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class PatchouliAPI {
	private static final Item GUIDE_BOOK = Registry.register(BuiltInRegistries.ITEM,
			ResourceLocation.fromNamespaceAndPath("patchouli", "guide_book"), new Item(new Item.Properties().stacksTo(1)));
	/** The id of the book a guide-book stack opens. */
	private static final DataComponentType<String> BOOK = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
			ResourceLocation.fromNamespaceAndPath("patchouli", "book"), DataComponentType.<String>builder().build());
	/** The book NAMESPACE:PATH is defined by data/NAMESPACE/patchouli_books/PATH/book.json; without it the stack is empty. */
	private static final IPatchouliAPI INSTANCE = book -> {
		String definition = "data/" + book.getNamespace() + "/patchouli_books/" + book.getPath() + "/book.json";
		if (PatchouliAPI.class.getClassLoader().getResource(definition) == null)
			return ItemStack.EMPTY;
		ItemStack stack = new ItemStack(GUIDE_BOOK);
		stack.set(BOOK, book.toString());
		return stack;
	};

	public static IPatchouliAPI get() {
		return INSTANCE;
	}

	public interface IPatchouliAPI {
		ItemStack getBookStack(ResourceLocation book);
	}
}
