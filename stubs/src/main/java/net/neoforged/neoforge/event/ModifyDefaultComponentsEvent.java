// Stand-in for the host (NeoForge 1.21.1): fired on the mod bus after registration to change items' default components
package net.neoforged.neoforge.event;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;

public class ModifyDefaultComponentsEvent extends Event {
	public void modify(ItemLike item, Consumer<DataComponentPatch.Builder> patch) {
		item.asItem().modifyDefaultComponents(patch);
	}
}
