package net.mcreator.kagurabachicraft.styles;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.mcreator.kagurabachicraft.styles.types.CigarreteCrossSlashStyle;
import net.mcreator.kagurabachicraft.styles.types.IaiWhitePurityStyle;

public class StyleRegistry {

    /**
     * LinkedHashMap keeps registration order, so getAll and getAllStyleIds list styles in the
     * order init registers them.
     */
    private static final Map<String, IStyle> REGISTRY = new LinkedHashMap<>();
    private static boolean isInitialized = false;

    /**
     * Performs the one-time initialization of all styles.
     */
    public static void init() {
        // Repeated calls are no-ops, so styles are registered only once even if init is called
        // from several places.
        if (isInitialized) {
            return;
        }
        
        // --- Register all styles here ---
        register(new IaiWhitePurityStyle());
        // Registration order here is the order callers see when iterating styles.
        register(new CigarreteCrossSlashStyle());
        
        // To add a new style, just instantiate its class and pass it to register().

        isInitialized = true;
    }

    /**
     * Registers a style instance.
     * @param style The style instance to register.
     */
    private static void register(IStyle style) {
        // A duplicate ID replaces the earlier style while keeping its original position in the
        // order.
        REGISTRY.put(style.getId(), style);
    }

    /**
     * Retrieves a style by its unique ID.
     * @param id The ID of the style.
     * @return The IStyle instance, or null if not found.
     */
    public static IStyle get(String id) {
        // Returns null for an unknown ID or when called before init.
        return REGISTRY.get(id);
    }

    /**
     * @return An unmodifiable collection of all registered styles.
     */
    public static Collection<IStyle> getAll() {
        // A read-only view of the live map, not a copy.
        return Collections.unmodifiableCollection(REGISTRY.values());
    }

    /**
     * Gets the set of IDs for all registered styles.
     * @return An unmodifiable set of all style IDs.
     */
    public static Set<String> getAllStyleIds() {
        return Collections.unmodifiableSet(REGISTRY.keySet());
    }
}
