package net.mcreator.kagurabachicraft.util;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logging System with Debug Toggle Support
 * 
 * Features:
 * - SLF4J integration
 * - Per-player debug mode toggle
 * - Categorized logging (combat, sorcery, network, etc.)
 * - Performance metrics logging
 * - Error logging with throwables
 * 
 * Usage:
 * - KagurabachiLogger.debug(Category.COMBAT, "Message %s", arg);
 * - KagurabachiLogger.enableDebugFor(player);
 * - KagurabachiLogger.logCombatEvent(player, eventType, damage, targetName);
 */
public final class KagurabachiLogger {
    
    /**
     * Every server-side line from this class goes through this one SLF4J logger. Chat output is
     * sent separately via sendSystemMessage.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("KagurabachiCraft");
    
    // Debug mode tracking - UUIDs of players with debug enabled
    private static final Set<UUID> debugPlayers = new HashSet<>();
    /**
     * Affects only isDebugEnabledFor, which gates chat output. It does not change what goes to the
     * server log.
     */
    private static boolean globalDebugMode = false;
    
    // Log categories
    public enum Category {
        /**
         * The second value is a Minecraft section-sign colour code. It is used only in chat
         * messages; server log lines use only the name.
         */
        COMBAT("Combat", "§c"),
        SORCERY("Sorcery", "§5"),
        NETWORK("Network", "§9"),
        AI("AI", "§6"),
        STYLE("Style", "§d"),
        DAMAGE("Damage", "§4"),
        COOLDOWN("Cooldown", "§7"),
        PERFORMANCE("Perf", "§e"),
        SYSTEM("System", "§f");
        
        private final String name;
        private final String color;
        
        Category(String name, String color) {
            this.name = name;
            this.color = color;
        }
        
        public String getName() { return name; }
        public String getColor() { return color; }
    }
    
    // Category-specific debug toggles
    private static final Set<Category> enabledCategories = new HashSet<>();
    
    // Performance tracking
    private static long profilingStartTime = 0;
    private static String profilingLabel = "";
    
    static {
        // Enable all categories by default
        for (Category cat : Category.values()) {
            // Every category starts enabled, so disableCategory is the only way to filter output.
            enabledCategories.add(cat);
        }
    }
    
    private KagurabachiLogger() {
        // Utility class
    }
    
    // ========== GLOBAL DEBUG CONTROL ==========
    
    /**
     * Set global debug mode (treats every player as having debug enabled)
     */
    public static void setGlobalDebugMode(boolean enabled) {
        globalDebugMode = enabled;
        LOGGER.info("[KBC] Global debug mode: {}", enabled ? "ENABLED" : "DISABLED");
    }
    
    public static boolean isGlobalDebugMode() {
        return globalDebugMode;
    }
    
    // ========== PER-PLAYER DEBUG CONTROL ==========
    
    /**
     * Enable debug mode for specific player
     */
    public static void enableDebugFor(Player player) {
        // Players are tracked by UUID, and only disableDebugFor removes an entry. The flag
        // therefore stays set in memory across logouts.
        debugPlayers.add(player.getUUID());
        player.sendSystemMessage(Component.literal("§a[KBC Debug] Debug mode enabled"));
    }
    
    /**
     * Disable debug mode for specific player
     */
    public static void disableDebugFor(Player player) {
        debugPlayers.remove(player.getUUID());
        player.sendSystemMessage(Component.literal("§c[KBC Debug] Debug mode disabled"));
    }
    
    /**
     * Toggle debug mode for player
     */
    public static void toggleDebugFor(Player player) {
        // Looks only at the per-player set and ignores global mode. With global mode on, toggling
        // still reports "disabled" while chat debug keeps showing.
        if (debugPlayers.contains(player.getUUID())) {
            disableDebugFor(player);
        } else {
            enableDebugFor(player);
        }
    }
    
    /**
     * Check if debug mode is enabled for player
     */
    public static boolean isDebugEnabledFor(Player player) {
        return globalDebugMode || debugPlayers.contains(player.getUUID());
    }
    
    // ========== CATEGORY FILTERING ==========
    
    /**
     * Enable specific category
     */
    public static void enableCategory(Category category) {
        enabledCategories.add(category);
    }
    
    /**
     * Disable specific category
     */
    public static void disableCategory(Category category) {
        enabledCategories.remove(category);
    }
    
    /**
     * Check if category is enabled
     */
    public static boolean isCategoryEnabled(Category category) {
        return enabledCategories.contains(category);
    }
    
    // ========== CORE LOGGING ==========
    
    /**
     * Log debug message with category
     */
    public static void debug(Category category, String message, Object... args) {
        // The category check runs before String.format, so filtered calls cost no formatting. The
        // SLF4J level is checked only after formatting.
        if (!isCategoryEnabled(category)) return;
        
        // The message is a java.util.Formatter pattern (%s, %d), not SLF4J {} placeholders. A
        // mismatched argument throws IllegalFormatException in the caller.
        String formatted = String.format(message, args);
        LOGGER.debug("[{}] {}", category.getName(), formatted);
    }
    
    /**
     * Log info message with category
     */
    public static void info(Category category, String message, Object... args) {
        if (!isCategoryEnabled(category)) return;
        
        String formatted = String.format(message, args);
        LOGGER.info("[{}] {}", category.getName(), formatted);
    }
    
    /**
     * Log warning message with category
     */
    public static void warn(Category category, String message, Object... args) {
        if (!isCategoryEnabled(category)) return;
        
        String formatted = String.format(message, args);
        LOGGER.warn("[{}] {}", category.getName(), formatted);
    }
    
    /**
     * Log error message with category
     */
    public static void error(Category category, String message, Object... args) {
        // Always log errors regardless of category filter
        String formatted = String.format(message, args);
        LOGGER.error("[{}] {}", category.getName(), formatted);
    }
    
    /**
     * Log error with throwable
     */
    public static void error(Category category, String message, Throwable throwable) {
        // The message is logged as given, without String.format, and bypasses the category filter.
        // SLF4J treats the trailing Throwable as the exception and prints its stack trace.
        LOGGER.error("[{}] {}", category.getName(), message, throwable);
    }
    
    // ========== PLAYER-SPECIFIC LOGGING ==========
    
    /**
     * Log debug message to player (visible in chat)
     */
    public static void debugToPlayer(Player player, Category category, String message, Object... args) {
        // Both the player's debug flag and the category must be on. Nothing from this method
        // reaches the server log.
        if (!isDebugEnabledFor(player)) return;
        if (!isCategoryEnabled(category)) return;
        
        String formatted = String.format(message, args);
        // For example, COMBAT with message "hit" produces "§c[Combat] §7hit".
        String chatMessage = String.format("%s[%s] §7%s", category.getColor(), category.getName(), formatted);
        player.sendSystemMessage(Component.literal(chatMessage));
    }
    
    // ========== SPECIALIZED LOGGING ==========
    
    /**
     * Log combat event
     */
    public static void logCombatEvent(Player attacker, String eventType, float damage, String targetName) {
        debug(Category.COMBAT, "%s -> %s: %s (%.1f dmg)", 
            attacker.getName().getString(), targetName, eventType, damage);
        
        // The log line above is written whether or not the player has debug on. The chat line uses
        // DAMAGE, so disabling DAMAGE hides it while COMBAT still logs.
        if (isDebugEnabledFor(attacker)) {
            debugToPlayer(attacker, Category.DAMAGE, "%s dealt §c%.1f§7 damage to %s", 
                eventType, damage, targetName);
        }
    }
    
    /**
     * Log sorcery activation
     */
    public static void logSorceryActivation(Player player, String sorceryName, String abilityName, double seCost) {
        // %.0f rounds the cost to a whole number, so 12.6 is shown as "13".
        debug(Category.SORCERY, "%s activated %s::%s (cost: %.0f SE)", 
            player.getName().getString(), sorceryName, abilityName, seCost);
        
        if (isDebugEnabledFor(player)) {
            debugToPlayer(player, Category.SORCERY, "Activated %s (%.0f SE)", abilityName, seCost);
        }
    }
    
    /**
     * Log cooldown
     */
    public static void logCooldown(Player player, String abilityName, int ticksRemaining) {
        debug(Category.COOLDOWN, "%s: %s on cooldown (%d ticks)", 
            player.getName().getString(), abilityName, ticksRemaining);
    }
    
    /**
     * Start profiling a labelled section
     */
    public static void startProfiling(String label) {
        // There is only one shared label and start time. Starting again before endProfiling
        // replaces the section being timed.
        profilingLabel = label;
        profilingStartTime = System.nanoTime();
    }
    
    /**
     * End profiling and log result
     */
    public static void endProfiling() {
        // A start time of 0 means nothing is being timed, so calling endProfiling without a start
        // does nothing.
        if (profilingStartTime == 0) return;
        
        long duration = System.nanoTime() - profilingStartTime;
        // Nanoseconds are converted to milliseconds, so 2_500_000 ns becomes 2.50 ms. A result of
        // exactly 1.0 ms is not logged.
        double ms = duration / 1_000_000.0;
        
        if (ms > 1.0) { // Only log if > 1ms
            debug(Category.PERFORMANCE, "%s took %.2f ms", profilingLabel, ms);
        }
        
        // Resetting the state makes a second endProfiling call a no-op.
        profilingStartTime = 0;
        profilingLabel = "";
    }
    
    /**
     * Profile a code block
     */
    public static void profile(String label, Runnable action) {
        startProfiling(label);
        // The finally block ends timing even if the action throws, and the exception still
        // propagates.
        try {
            action.run();
        } finally {
            endProfiling();
        }
    }
}
