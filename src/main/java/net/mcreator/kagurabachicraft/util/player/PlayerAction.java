/*
 * Lists the player actions that availability flags and blocks are keyed on. Each has a lowercase
 * id used to build its persistent-data keys. The enum also maps each sorcery ability slot to its
 * matching sorcery action.
 */
package net.mcreator.kagurabachicraft.util.player;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;

public enum PlayerAction {
    COMBAT_MODE("combat_mode"),
    SORCERY_MODE("sorcery_mode"),
    LIGHT_ATTACK("light_attack"),
    HEAVY_ATTACK("heavy_attack"),
    JUMP("jump"),
    DASH("dash"),
    BLOCK("block"),
    PARRY("parry"),
    SORCERY_PRIMARY("sorcery_primary"),
    SORCERY_SECONDARY("sorcery_secondary"),
    SORCERY_UTILITY("sorcery_utility"),
    SORCERY_SPECIAL("sorcery_special"),
    SORCERY_SUPPORTIVE_1("sorcery_supportive_1"),
    SORCERY_SUPPORTIVE_2("sorcery_supportive_2");

    private final String id;

    PlayerAction(String id) {
        this.id = id;
    }

    public String id() {
        return this.id;
    }

    /**
     * A null slot gives null, which isSorcerySlotAllowed treats as allowed. Because this switch
     * expression has no default, it must name every AbilitySlot constant to compile.
     */
    @Nullable
    public static PlayerAction fromSorcerySlot(AbilitySlot slot) {
        if (slot == null) {
            return null;
        }
        return switch (slot) {
            case PRIMARY -> SORCERY_PRIMARY;
            case SECONDARY -> SORCERY_SECONDARY;
            case UTILITY -> SORCERY_UTILITY;
            case SPECIAL -> SORCERY_SPECIAL;
            case SUPPORTIVE_1 -> SORCERY_SUPPORTIVE_1;
            case SUPPORTIVE_2 -> SORCERY_SUPPORTIVE_2;
        };
    }
}
