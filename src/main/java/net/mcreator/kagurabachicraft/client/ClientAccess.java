/*
 * Static getters that return four key mappings held in SorceryKeyMappings: the two supportive
 * skills, the special move and the awakening toggle. Callers reach those bindings through this
 * class instead of referencing SorceryKeyMappings directly.
 */
package net.mcreator.kagurabachicraft.client;

import net.mcreator.kagurabachicraft.init.SorceryKeyMappings;
import net.minecraft.client.KeyMapping;

/**
 * Client-side access helper for keybindings.
 */
public class ClientAccess {
    public static KeyMapping getSupportiveSkill1Key() {
        return SorceryKeyMappings.SUPPORTIVE_SKILL_1;
    }

    public static KeyMapping getSupportiveSkill2Key() {
        return SorceryKeyMappings.SUPPORTIVE_SKILL_2;
    }

    public static KeyMapping getSpecialMoveKey() {
        return SorceryKeyMappings.SPECIAL_MOVE;
    }

    public static KeyMapping getAwakeningToggleKey() {
        return SorceryKeyMappings.AWAKENING_TOGGLE;
    }
}
