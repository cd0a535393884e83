/*
 * Binds the mod's menu types to the client screen classes that display them, on the client only.
 * When the server opens one of these menus, the client builds the screen through the matching
 * constructor.
 */
package net.mcreator.kagurabachicraft.init;

import net.mcreator.kagurabachicraft.client.gui.PlayerStatsScreen;
import net.mcreator.kagurabachicraft.client.gui.SettingsScreen;
import net.mcreator.kagurabachicraft.client.gui.SorcerySelectorMenuScreen;
import net.mcreator.kagurabachicraft.client.screens.StorehouseManagementScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class KagurabachiCraftModScreens {
	@SubscribeEvent
	public static void clientLoad(RegisterMenuScreensEvent event) {
		// The key is the registered menu type and the value is the screen constructor; the menu
		// types must already be registered when this runs.
		event.register(KagurabachiCraftModMenus.PLAYER_STATS.get(), PlayerStatsScreen::new);
		event.register(KagurabachiCraftModMenus.SETTINGS.get(), SettingsScreen::new);
		event.register(KagurabachiCraftModMenus.SORCERY_SELECTOR_MENU.get(), SorcerySelectorMenuScreen::new);
		event.register(KagurabachiCraftModMenus.STOREHOUSE.get(), StorehouseManagementScreen::new);
	}

	/**
	 * Contract for pushing a named element's state into a screen, with the state passed untyped as
	 * Object.
	 */
	public interface ScreenAccessor {
		void updateMenuState(int elementType, String name, Object elementState);
	}
}
