/*
 * Creates and registers four key bindings used for sorcery actions, only on the client. The static
 * fields stay null until the registration event runs, and after that other client code can read
 * them.
 */
package net.mcreator.kagurabachicraft.init;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Client-only, because KeyMapping and GLFW input do not exist on a dedicated server.
 */
@EventBusSubscriber(modid = "kagurabachi_craft", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public class SorceryKeyMappings {
    /**
     * Null until registerKeyMappings runs; any code that polls these before then must check for
     * null.
     */
    public static KeyMapping SUPPORTIVE_SKILL_1;
    public static KeyMapping SUPPORTIVE_SKILL_2;
    public static KeyMapping SPECIAL_MOVE;
    public static KeyMapping AWAKENING_TOGGLE;

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        final String category = "key.categories.kagurabachi_craft";

        // Z is only the default binding and players can rebind it in the controls menu. The first
        // argument is the translation key for its label, and the last is the controls-menu
        // category.
        SUPPORTIVE_SKILL_1 = new KeyMapping(
                "key.kagurabachi_craft.supportive_skill_1",
                GLFW.GLFW_KEY_Z,
                "key.categories.kagurabachi_craft"
        );

        SUPPORTIVE_SKILL_2 = new KeyMapping(
                "key.kagurabachi_craft.supportive_skill_2",
                GLFW.GLFW_KEY_X,
                "key.categories.kagurabachi_craft"
        );

        SPECIAL_MOVE = new KeyMapping(
                "key.kagurabachi_craft.special_move",
                GLFW.GLFW_KEY_G,
                "key.categories.kagurabachi_craft"
        );

        AWAKENING_TOGGLE = new KeyMapping(
                "key.kagurabachi_craft.awakening_toggle",
                GLFW.GLFW_KEY_V,
                "key.categories.kagurabachi_craft"
        );

        // Register the key mappings
        event.register(SUPPORTIVE_SKILL_1);
        // Only mappings passed to register show up in the controls menu and are saved in the
        // options.
        event.register(SUPPORTIVE_SKILL_2);
        event.register(SPECIAL_MOVE);
        event.register(AWAKENING_TOGGLE);
    }
}
