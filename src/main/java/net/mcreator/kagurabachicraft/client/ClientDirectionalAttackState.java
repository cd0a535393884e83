package net.mcreator.kagurabachicraft.client;

import java.util.Collections;
import java.util.Map;

import net.mcreator.kagurabachicraft.sorcery.SelectorInfo;

/**
 * This class holds the client-side state for the directional attack system.
 */
public class ClientDirectionalAttackState {
    /**
     * Written and read only on the client thread; plain statics with no locking.
     */
    public static boolean isAiming = false;
    public static boolean isSwordDrawn = false;
    public static boolean isSorceryAiming = false;
    public static String selectedAttack = "none";
    /**
     * Maps direction keys, as found in DirectionalAttackHud angles, to the options shown in the
     * sorcery selector.
     */
    public static Map<String, SelectorInfo.Option> currentSelectorOptions = Collections.emptyMap();
}
