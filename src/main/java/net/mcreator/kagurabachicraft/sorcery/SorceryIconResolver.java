/*
 * Fills in missing ability icon textures for a sorcery's HUD and GUI data by building a resource
 * path from the sorcery id and the ability slot. Both applyDefaults overloads return new objects
 * and keep any texture that is already set. The HUD version fills a slot only when the given
 * predicate says the sorcery has that slot. The GUI version uses each ability's own slot, or
 * failing that its position among all abilities. textureFor, slotFileName and toSnakeCase together
 * build the path; for example, id "DemonBite" with PRIMARY gives
 * kagurabachi_craft:textures/icons/sorcery/demon_bite/primary.png.
 */
package net.mcreator.kagurabachicraft.sorcery;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.minecraft.resources.ResourceLocation;

public final class SorceryIconResolver {
    private static final String ICON_ROOT = "textures/icons/sorcery/";
    /**
     * The positional fallback for GUI abilities that have no slot: the nth ability across all
     * sections gets the nth entry here, and abilities from the seventh onward get none.
     */
    private static final AbilitySlot[] DEFAULT_SLOT_ORDER = new AbilitySlot[] {
            AbilitySlot.PRIMARY,
            AbilitySlot.SECONDARY,
            AbilitySlot.UTILITY,
            AbilitySlot.SPECIAL,
            AbilitySlot.SUPPORTIVE_1,
            AbilitySlot.SUPPORTIVE_2
    };

    private SorceryIconResolver() {
    }

    /**
     * Returns null for a null base. Icons are carried over unchanged, and each texture goes
     * through resolveHudTexture, so the predicate is only consulted for slots whose texture is
     * still null.
     */
    public static SorceryHudInfo applyDefaults(String sorceryId, SorceryHudInfo base, Predicate<AbilitySlot> hasAbility) {
        if (base == null) {
            return null;
        }
        return new SorceryHudInfo(
                base.getPrimaryIcon(),
                base.getSecondaryIcon(),
                base.getUtilityIcon(),
                base.getSpecialIcon(),
                base.getSupportive1Icon(),
                base.getSupportive2Icon(),
                resolveHudTexture(base.getPrimaryTexture(), sorceryId, AbilitySlot.PRIMARY, hasAbility),
                resolveHudTexture(base.getSecondaryTexture(), sorceryId, AbilitySlot.SECONDARY, hasAbility),
                resolveHudTexture(base.getUtilityTexture(), sorceryId, AbilitySlot.UTILITY, hasAbility),
                resolveHudTexture(base.getSpecialTexture(), sorceryId, AbilitySlot.SPECIAL, hasAbility),
                resolveHudTexture(base.getSupportive1Texture(), sorceryId, AbilitySlot.SUPPORTIVE_1, hasAbility),
                resolveHudTexture(base.getSupportive2Texture(), sorceryId, AbilitySlot.SUPPORTIVE_2, hasAbility)
        );
    }

    public static SorceryGuiInfo applyDefaults(String sorceryId, SorceryGuiInfo base) {
        if (base == null) {
            return null;
        }
        List<SorceryGuiInfo.AbilitySection> sections = new ArrayList<>();
        // This counter runs across all sections and is not reset per section. It also advances for
        // abilities that have an explicit slot. For example, sections [a, b] and [c] with no slots
        // map to PRIMARY, SECONDARY and UTILITY.
        int fallbackIndex = 0;
        for (SorceryGuiInfo.AbilitySection section : base.getSections()) {
            List<SorceryGuiInfo.AbilityInfo> abilities = new ArrayList<>();
            for (SorceryGuiInfo.AbilityInfo ability : section.getAbilities()) {
                AbilitySlot slot = resolveSlot(ability, fallbackIndex);
                abilities.add(withTexture(sorceryId, ability, slot));
                fallbackIndex++;
            }
            sections.add(new SorceryGuiInfo.AbilitySection(section.getTitleKey(), abilities));
        }
        // Rebuilding through withSections recomputes the flat ability list from the new sections,
        // so both views carry the filled-in textures.
        return SorceryGuiInfo.withSections(base.getDisplayName(), base.getSorceryIcon(), sections);
    }

    /**
     * Turns the id into a lowercase snake-case folder name and names the file after the slot. A
     * null slot throws, because the switch in slotFileName cannot take null.
     */
    public static net.minecraft.resources.ResourceLocation textureFor(String sorceryId, AbilitySlot slot) {
        return net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                "kagurabachi_craft",
                ICON_ROOT + toSnakeCase(sorceryId) + "/" + slotFileName(slot) + ".png"
        );
    }

    private static SorceryGuiInfo.AbilityInfo withTexture(String sorceryId, SorceryGuiInfo.AbilityInfo ability, @Nullable AbilitySlot slot) {
        // Returns the ability unchanged when it already has a texture or when no slot could be
        // resolved, so explicit textures take priority over derived ones.
        if (ability == null || ability.getIconTexture() != null || slot == null) {
            return ability;
        }
        // The copy keeps the ability's own slot value, not the resolved one, so a slot taken from
        // position shows up only in the texture path.
        return new SorceryGuiInfo.AbilityInfo(
                ability.getIcon(),
                textureFor(sorceryId, slot),
                ability.getName(),
                ability.getKeybind(),
                ability.getDescription(),
                ability.getCost(),
                ability.getCooldown(),
                ability.getSlot()
        );
    }

    private static net.minecraft.resources.ResourceLocation resolveHudTexture(
            @Nullable net.minecraft.resources.ResourceLocation existing,
            String sorceryId,
            AbilitySlot slot,
            java.util.function.Predicate<AbilitySlot> hasAbility
    ) {
        // An existing texture wins. Otherwise a default is made only for slots the predicate
        // reports, and unused slots stay null.
        if (existing != null || !hasAbility.test(slot)) {
            return existing;
        }
        return textureFor(sorceryId, slot);
    }

    @Nullable
    private static AbilitySlot resolveSlot(SorceryGuiInfo.AbilityInfo ability, int fallbackIndex) {
        // An explicit slot takes priority over position.
        if (ability.getSlot() != null) {
            return ability.getSlot();
        }
        // A position outside the six-entry table resolves to null, which makes withTexture leave
        // that ability unchanged.
        if (fallbackIndex < 0 || fallbackIndex >= DEFAULT_SLOT_ORDER.length) {
            return null;
        }
        return DEFAULT_SLOT_ORDER[fallbackIndex];
    }

    private static String slotFileName(AbilitySlot slot) {
        // A switch expression over an enum must cover every constant, so adding an AbilitySlot
        // value stops this from compiling until a file name is added here.
        return switch (slot) {
            case PRIMARY -> "primary";
            case SECONDARY -> "secondary";
            case UTILITY -> "utility";
            case SPECIAL -> "special";
            case SUPPORTIVE_1 -> "supportive1";
            case SUPPORTIVE_2 -> "supportive2";
        };
    }

    private static String toSnakeCase(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }
        // Hyphens and spaces become underscores, so they count as word breaks just like an
        // existing underscore.
        String normalized = value.replace('-', '_').replace(' ', '_');
        StringBuilder out = new StringBuilder(normalized.length() + 8);
        char prev = '\0';
        for (int i = 0; i < normalized.length(); i++) {
            char ch = normalized.charAt(i);
            if (Character.isUpperCase(ch)) {
                // An underscore is inserted before an uppercase letter that follows a
                // non-uppercase character, or before one that ends an uppercase run and is
                // followed by a lowercase letter. None is inserted at the start or after '_'. For
                // example, "HTTPServer" gives http_server and "Demon Bite" gives demon_bite.
                boolean needsUnderscore = i > 0
                        && prev != '_'
                        && (!Character.isUpperCase(prev)
                        || (i + 1 < normalized.length() && Character.isLowerCase(normalized.charAt(i + 1))));
                if (needsUnderscore) {
                    out.append('_');
                }
                out.append(Character.toLowerCase(ch));
            } else {
                out.append(Character.toLowerCase(ch));
            }
            prev = ch;
        }
        // Resource paths accept only lowercase letters, so the whole result is lowercased using
        // the root locale, which does not change with the system language.
        return out.toString().toLowerCase(Locale.ROOT);
    }
}
