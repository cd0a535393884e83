/*
 * Lists the two kinds of Warriors Path mark and converts each to and from the lowercase string id
 * stored in mark NBT.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.WarriorsPath;

import java.util.Locale;

import javax.annotation.Nullable;

public enum WarriorsPathMarkType {
    RESCUE_MARK,
    PEEL_MARK;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Nullable
    public static WarriorsPathMarkType fromId(@Nullable String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        // Input is trimmed and case-folded, so " PEEL_MARK " parses as peel_mark; any other
        // unknown or blank text gives null.
        String normalized = value.trim().toLowerCase(Locale.ROOT);
        for (WarriorsPathMarkType type : values()) {
            if (type.id().equals(normalized)) {
                return type;
            }
        }
        return null;
    }
}
