/*
 * Holds the immutable data that a sorcery's ability screen reads: a display name, an icon, and
 * abilities grouped into optional titled sections. Both ways of building it keep two views in
 * step: the sections as given, and a flat list of every ability in section order. Callers can read
 * either view. Each list is copied with List.copyOf, which rejects a null list or null elements
 * and makes the stored list unmodifiable. SorceryIconResolver.applyDefaults rebuilds an instance
 * through withSections to fill in missing icon textures.
 */
package net.mcreator.kagurabachicraft.sorcery;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class SorceryGuiInfo {
    private final String displayName;
    private final ItemStack sorceryIcon;
    private final List<AbilityInfo> abilities;
    private final List<AbilitySection> sections;

    public SorceryGuiInfo(String displayName, ItemStack sorceryIcon, List<AbilityInfo> abilities) {
        // A plain list of abilities becomes one section with a null title key. An instance built
        // this way therefore has exactly one section, even when the list is empty, and
        // getAbilities holds the same abilities as that section.
        this(displayName, sorceryIcon, List.of(new AbilitySection(null, abilities)), abilities);
    }

    /**
     * This constructor is private, so only this class pairs a section list with its flattened
     * ability list.
     */
    private SorceryGuiInfo(String displayName, ItemStack sorceryIcon, List<AbilitySection> sections, List<AbilityInfo> abilities) {
        this.displayName = displayName;
        this.sorceryIcon = sorceryIcon;
        this.abilities = List.copyOf(abilities);
        this.sections = List.copyOf(sections);
    }

    public String getDisplayName() { return displayName; }
    public ItemStack getSorceryIcon() { return sorceryIcon; }
    public List<AbilityInfo> getAbilities() { return abilities; }
    public List<AbilitySection> getSections() { return sections; }

    /**
     * Flattens the sections in order into the ability list. For example, sections [A, B] and [C]
     * give getAbilities() = [A, B, C]. Because the sections are copied first, later edits to the
     * caller's list don't change the result.
     */
    public static SorceryGuiInfo withSections(String displayName, ItemStack sorceryIcon, List<AbilitySection> sections) {
        List<AbilitySection> safeSections = List.copyOf(sections);
        List<AbilityInfo> flattened = new ArrayList<>();
        for (AbilitySection section : safeSections) {
            flattened.addAll(section.getAbilities());
        }
        return new SorceryGuiInfo(displayName, sorceryIcon, safeSections, List.copyOf(flattened));
    }

    /**
     * A group of abilities shown under one heading. A null title key marks an untitled group,
     * which is what the single-list constructor creates.
     */
    public static class AbilitySection {
        @Nullable private final String titleKey;
        private final List<AbilityInfo> abilities;

        public AbilitySection(@Nullable String titleKey, List<AbilityInfo> abilities) {
            this.titleKey = titleKey;
            this.abilities = List.copyOf(abilities);
        }

        @Nullable public String getTitleKey() { return titleKey; }
        public List<AbilityInfo> getAbilities() { return abilities; }
    }

    /**
     * One ability's display strings plus two optional fields: an explicit texture and the slot the
     * ability is bound to. If the texture is null, SorceryIconResolver derives one from the slot,
     * or from the ability's position when the slot is also null.
     */
    public static class AbilityInfo {
        private final ItemStack icon;
        @Nullable private final ResourceLocation iconTexture;
        private final String name;
        private final String keybind;
        private final String description;
        private final String cost;
        private final String cooldown;
        @Nullable private final AbilitySlot slot;

        /**
         * The shorter constructors all delegate to the full one, passing null for whichever of
         * iconTexture and slot they leave out.
         */
        public AbilityInfo(ItemStack icon, String name, String keybind, String description, String cost, String cooldown) {
            this(icon, null, name, keybind, description, cost, cooldown, null);
        }

        public AbilityInfo(ItemStack icon, String name, String keybind, String description, String cost, String cooldown, @Nullable AbilitySlot slot) {
            this(icon, null, name, keybind, description, cost, cooldown, slot);
        }

        public AbilityInfo(ItemStack icon, @Nullable ResourceLocation iconTexture, String name, String keybind, String description, String cost, String cooldown) {
            this(icon, iconTexture, name, keybind, description, cost, cooldown, null);
        }

        public AbilityInfo(ItemStack icon, @Nullable ResourceLocation iconTexture, String name, String keybind, String description, String cost, String cooldown, @Nullable AbilitySlot slot) {
            this.icon = icon;
            this.iconTexture = iconTexture;
            this.name = name;
            this.keybind = keybind;
            this.description = description;
            this.cost = cost;
            this.cooldown = cooldown;
            this.slot = slot;
        }

        public ItemStack getIcon() { return icon; }
        @Nullable public ResourceLocation getIconTexture() { return iconTexture; }
        public String getName() { return name; }
        public String getKeybind() { return keybind; }
        public String getDescription() { return description; }
        public String getCost() { return cost; }
        public String getCooldown() { return cooldown; }
        @Nullable public AbilitySlot getSlot() { return slot; }
    }
}
