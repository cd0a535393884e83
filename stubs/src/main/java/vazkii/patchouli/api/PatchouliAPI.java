// Stand-in for the host's guide-book library (Patchouli API): no books are loaded, so a book stack is empty.
package vazkii.patchouli.api;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class PatchouliAPI {
	private static final IPatchouliAPI INSTANCE = book -> ItemStack.EMPTY;

	public static IPatchouliAPI get() {
		return INSTANCE;
	}

	public interface IPatchouliAPI {
		ItemStack getBookStack(ResourceLocation book);
	}
}
