/*
 * Registers one creative-mode tab in the "kagurabachi_craft" namespace through a deferred
 * register. The tab's title comes from a translation key. Its icon is built lazily from the
 * TOBIMUNE item holder, so that item must already be registered when the icon is first requested.
 */
package net.mcreator.kagurabachicraft.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class KagurabachiCraftModCreativeTabs {
	public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "kagurabachi_craft");
	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> KAGURABACHI_TAB = CREATIVE_MODE_TABS.register("kagurabachi_tab",
			() -> CreativeModeTab.builder().title(Component.translatable("creativetab.kagurabachi_tab")).icon(() -> new ItemStack(KagurabachiCraftModItems.TOBIMUNE.get()))
					.build());
}
