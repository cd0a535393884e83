/*
 * Declares four menu types as deferred holders, each built with IMenuTypeExtension.create so its
 * factory gets the extra-data buffer sent when the server opens the menu. The holders only resolve
 * once the registry has fired on the mod bus.
 */
package net.mcreator.kagurabachicraft.init;

import net.mcreator.kagurabachicraft.world.inventory.PlayerStatsMenu;
import net.mcreator.kagurabachicraft.world.inventory.SettingsMenu;
import net.mcreator.kagurabachicraft.world.inventory.SorcerySelectorMenuMenu;
import net.mcreator.kagurabachicraft.world.inventory.StorehouseMenu;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Menu types under the mod namespace; REGISTRY has to be attached to the mod bus. The screens for
 * them are bound in KagurabachiCraftModScreens.
 */
public class KagurabachiCraftModMenus {
	/**
	 * Entries become kagurabachi_craft:<name>, for example kagurabachi_craft:player_stats, and a
	 * holder cannot be read before registration runs.
	 */
	public static final DeferredRegister<MenuType<?>> REGISTRY = DeferredRegister.create(Registries.MENU, "kagurabachi_craft");
	/**
	 * IMenuTypeExtension.create hands the client the buffer written at open time, which is why
	 * each menu constructor takes (id, inventory, buffer).
	 */
	public static final DeferredHolder<MenuType<?>, MenuType<PlayerStatsMenu>> PLAYER_STATS = REGISTRY.register("player_stats",
			() -> IMenuTypeExtension.create(PlayerStatsMenu::new));
	public static final DeferredHolder<MenuType<?>, MenuType<SettingsMenu>> SETTINGS = REGISTRY.register("settings",
			() -> IMenuTypeExtension.create(SettingsMenu::new));
	public static final DeferredHolder<MenuType<?>, MenuType<SorcerySelectorMenuMenu>> SORCERY_SELECTOR_MENU = REGISTRY.register("sorcery_selector_menu",
			() -> IMenuTypeExtension.create(SorcerySelectorMenuMenu::new));
	/**
	 * StorehouseMenu is the menu whose state map MenuStateUpdateMessage fills on the client.
	 */
	public static final DeferredHolder<MenuType<?>, MenuType<StorehouseMenu>> STOREHOUSE = REGISTRY.register("storehouse",
			() -> IMenuTypeExtension.create(StorehouseMenu::new));
}
