/*
 * Defines the mod's creative inventory tabs through a deferred register. Each tab is built lazily
 * from a supplier that sets a translatable title, an icon, the items it lists and a search bar.
 * Because tab contents and icons are suppliers, the item holders from KagurabachiCraftModItems are
 * resolved only when the tab is built or shown, after item registration. Four tabs set an ordering
 * constraint against ENCHANTED_BLADES_MENU.
 */
package net.mcreator.kagurabachicraft.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import vazkii.patchouli.api.PatchouliAPI;

public class KagurabachiCraftModTabs {
	/**
	 * Entries exist only once this register is attached to the mod event bus.
	 */
	public static final DeferredRegister<CreativeModeTab> REGISTRY = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "kagurabachi_craft");
	/**
	 * The icon is wrapped in a supplier so ENTEN is looked up on first display rather than while
	 * the tab is being registered. Items appear in the tab in the order they are passed to accept.
	 */
	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ENCHANTED_BLADES_MENU = REGISTRY.register("enchanted_blades_menu",
			() -> CreativeModeTab.builder().title(Component.translatable("item_group.kagurabachi_craft.enchanted_blades_menu")).icon(() -> new ItemStack(KagurabachiCraftModItems.ENTEN.get())).displayItems((parameters, tabData) -> {
				tabData.accept(KagurabachiCraftModItems.FLAME_BONE.get());
				tabData.accept(KagurabachiCraftModItems.ENTEN.get());
				tabData.accept(KagurabachiCraftModItems.TOBIMUNE.get());
				tabData.accept(KagurabachiCraftModItems.CLOUD_GOUGER.get());
				tabData.accept(KagurabachiCraftModItems.MURASAMA.get());
				tabData.accept(KagurabachiCraftModItems.KUMEYURI.get());
				tabData.accept(KagurabachiCraftModItems.MAGATSUMI.get());
			}).withSearchBar().build());
	/**
	 * Title keys follow item_group.kagurabachi_craft.<tab name> and need matching language
	 * entries, otherwise the raw key is shown.
	 */
	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> OTHER_STUFF = REGISTRY.register("other_stuff", () -> CreativeModeTab.builder()
			.title(Component.translatable("item_group.kagurabachi_craft.other_stuff")).icon(() -> new ItemStack(KagurabachiCraftModItems.CIGARETTESPACK.get())).displayItems((parameters, tabData) -> {
				tabData.accept(KagurabachiCraftModItems.CIGARETTESPACK.get());
				tabData.accept(KagurabachiCraftModItems.KAMUNABI_CONTRACT_BOARD.get());
				tabData.accept(KagurabachiCraftModItems.HISHAKU_CONTRACT_BOARD.get());
				tabData.accept(KagurabachiCraftModItems.TEAM_CHIHIRO_CONTRACT_BOARD.get());
				tabData.accept(KagurabachiCraftModItems.MERCENARY_CONTRACT_BOARD.get());
				tabData.accept(KagurabachiCraftModItems.CLAN_REGISTRY_BOARD.get());
				// Asks the Patchouli API for the stack of the book with this id, so the book must
				// be defined under kagurabachi_craft:kagurabachi_guide for the entry to be the
				// right book.
				tabData.accept(PatchouliAPI.get().getBookStack(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "kagurabachi_guide")));
			}).withSearchBar().build());
	/**
	 * Uses a vanilla item as the icon, so this tab's icon does not depend on any mod item.
	 */
	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> WEAPONS = REGISTRY.register("weapons",
			() -> CreativeModeTab.builder().title(Component.translatable("item_group.kagurabachi_craft.weapons")).icon(() -> new ItemStack(Items.NETHERITE_SWORD)).displayItems((parameters, tabData) -> {
				tabData.accept(KagurabachiCraftModItems.KATANA.get());
				tabData.accept(KagurabachiCraftModItems.GOLDEN_TRIDENT.get());
				tabData.accept(KagurabachiCraftModItems.SWORD_OF_EXTERMINATION.get());
			}).withSearchBar().build());
	/**
	 * A tab with a single item; the icon and the only entry are the same helmet.
	 */
	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ARMOR = REGISTRY.register("armor",
			() -> CreativeModeTab.builder().title(Component.translatable("item_group.kagurabachi_craft.armor")).icon(() -> new ItemStack(KagurabachiCraftModItems.MAHORAGA_WHEEL_HELMET.get()))
					.displayItems((parameters, tabData) -> {
						tabData.accept(KagurabachiCraftModItems.MAHORAGA_WHEEL_HELMET.get());
					}).withSearchBar().build());
	/**
	 * withTabsBefore takes ENCHANTED_BLADES_MENU's id, which the deferred holder already knows
	 * before registration. This places the tab after that one in the creative tab order.
	 */
	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> HISHAKU_NPC = REGISTRY.register("hishaku_npc",
			() -> CreativeModeTab.builder().title(Component.translatable("item_group.kagurabachi_craft.hishaku_npc")).icon(() -> new ItemStack(KagurabachiCraftModItems.SOJO_SPAWN_EGG.get()))
					.displayItems((parameters, tabData) -> {
						tabData.accept(KagurabachiCraftModItems.SOJO_SPAWN_EGG.get());
						tabData.accept(KagurabachiCraftModItems.SAMURA_SPAWN_EGG.get());
						tabData.accept(KagurabachiCraftModItems.HIRUHIKO_SPAWN_EGG.get());
					}).withSearchBar().withTabsBefore(ENCHANTED_BLADES_MENU.getId()).build());
	/**
	 * Lists a subset of the spawn eggs grouped by faction; the same eggs are listed again in
	 * SPAWN_EGGS.
	 */
	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> KAMUNABI_NPC = REGISTRY.register("kamunabi_npc",
			() -> CreativeModeTab.builder().title(Component.translatable("item_group.kagurabachi_craft.kamunabi_npc")).icon(() -> new ItemStack(KagurabachiCraftModItems.HIYUKI_SPAWN_EGG.get()))
					.displayItems((parameters, tabData) -> {
						tabData.accept(KagurabachiCraftModItems.HIYUKI_SPAWN_EGG.get());
						tabData.accept(KagurabachiCraftModItems.HIROTO_SOGA_SPAWN_EGG.get());
					}).withSearchBar().withTabsBefore(ENCHANTED_BLADES_MENU.getId()).build());
	/**
	 * Same ordering rule as the other NPC tabs, placed after ENCHANTED_BLADES_MENU.
	 */
	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> CHICHIRO_TEAM_NPC = REGISTRY.register("chichiro_team_npc",
			() -> CreativeModeTab.builder().title(Component.translatable("item_group.kagurabachi_craft.chichiro_team_npc")).icon(() -> new ItemStack(KagurabachiCraftModItems.CHICHIRO_VS_SOJO_ARC_SPAWN_EGG.get()))
					.displayItems((parameters, tabData) -> {
						tabData.accept(KagurabachiCraftModItems.CHICHIRO_VS_SOJO_ARC_SPAWN_EGG.get());
						tabData.accept(KagurabachiCraftModItems.SHIBA_SPAWN_EGG.get());
					}).withSearchBar().withTabsBefore(ENCHANTED_BLADES_MENU.getId()).build());
	/**
	 * Gathers all seven spawn eggs from the three NPC tabs in one place. One item can be listed in
	 * several tabs, and each tab keeps its own order.
	 */
	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> SPAWN_EGGS = REGISTRY.register("spawn_eggs",
			() -> CreativeModeTab.builder().title(Component.translatable("item_group.kagurabachi_craft.spawn_eggs")).icon(() -> new ItemStack(KagurabachiCraftModItems.CHICHIRO_VS_SOJO_ARC_SPAWN_EGG.get()))
					.displayItems((parameters, tabData) -> {
						tabData.accept(KagurabachiCraftModItems.CHICHIRO_VS_SOJO_ARC_SPAWN_EGG.get());
						tabData.accept(KagurabachiCraftModItems.SAMURA_SPAWN_EGG.get());
						tabData.accept(KagurabachiCraftModItems.SHIBA_SPAWN_EGG.get());
						tabData.accept(KagurabachiCraftModItems.HIYUKI_SPAWN_EGG.get());
						tabData.accept(KagurabachiCraftModItems.SOJO_SPAWN_EGG.get());
						tabData.accept(KagurabachiCraftModItems.HIROTO_SOGA_SPAWN_EGG.get());
						tabData.accept(KagurabachiCraftModItems.HIRUHIKO_SPAWN_EGG.get());
					}).withSearchBar().withTabsBefore(ENCHANTED_BLADES_MENU.getId()).build());
	/**
	 * Holds the items that set sorcery, origin, faction and clan. They are grouped here apart from
	 * gameplay items, and the tab is ordered after ENCHANTED_BLADES_MENU.
	 */
	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> DEV_TOOLS = REGISTRY.register("dev_tools",
			() -> CreativeModeTab.builder().title(Component.translatable("item_group.kagurabachi_craft.dev_tools")).icon(() -> new ItemStack(KagurabachiCraftModItems.SORCERY_SELECTOR.get()))
					.displayItems((parameters, tabData) -> {
						tabData.accept(KagurabachiCraftModItems.SORCERY_SELECTOR.get());
						tabData.accept(KagurabachiCraftModItems.RANDOM_SORCERY.get());
						tabData.accept(KagurabachiCraftModItems.ORIGIN_CIVILIAN.get());
						tabData.accept(KagurabachiCraftModItems.ORIGIN_KAMUNABI.get());
						tabData.accept(KagurabachiCraftModItems.ORIGIN_HISHAKU.get());
						tabData.accept(KagurabachiCraftModItems.FACTION_KAMUNABI.get());
						tabData.accept(KagurabachiCraftModItems.FACTION_HISHAKU.get());
						tabData.accept(KagurabachiCraftModItems.FACTION_CHICHIRO.get());
						tabData.accept(KagurabachiCraftModItems.FACTION_MERCENARIES.get());
						tabData.accept(KagurabachiCraftModItems.FACTION_UNAFFILIATED.get());
						tabData.accept(KagurabachiCraftModItems.CLAN_NONE.get());
						tabData.accept(KagurabachiCraftModItems.CLAN_SOGA.get());
						tabData.accept(KagurabachiCraftModItems.CLAN_SAZANAMI.get());
						tabData.accept(KagurabachiCraftModItems.CLAN_KYONAGI.get());
					}).withSearchBar().withTabsBefore(ENCHANTED_BLADES_MENU.getId()).build());
}
