/*
 * Holds client-side UI state for a technique library screen: the active tab, source and tag
 * filters, search text, selections and scroll offsets. List methods rebuild their results from
 * TechniqueCatalog on every call, applying the current filters and a locale-independent,
 * translated-name sort. Selections are stored as string keys, not object references. A screen
 * passes a freshly filtered list to an ensure* method, which returns the matching entry or falls
 * back to the first item and resets the related scrolls. Changing a filter or the search text
 * resets every scroll offset so lists start from the top again.
 */
package net.mcreator.kagurabachicraft.client.ui;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector.CombatStyle;
import net.mcreator.kagurabachicraft.combat.technique.TechniqueCatalog;
import net.mcreator.kagurabachicraft.combat.technique.TechniqueDefinition;
import net.mcreator.kagurabachicraft.combat.technique.TechniqueSourceType;
import net.mcreator.kagurabachicraft.combat.technique.TechniqueTag;
import net.mcreator.kagurabachicraft.combat.technique.TechniqueVariantDefinition;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class TechniqueLibraryViewModel {
    /**
     * Each tab carries the translation key for its label.
     */
    public enum Tab {
        TECHNIQUES("ui.kagurabachi_craft.technique.tab.techniques"),
        INTERACTIONS("ui.kagurabachi_craft.technique.tab.interactions"),
        STYLES("ui.kagurabachi_craft.technique.tab.styles");

        private final String translationKey;

        Tab(String translationKey) {
            this.translationKey = translationKey;
        }

        public String translationKey() {
            return translationKey;
        }
    }

    /**
     * ALL accepts any source type; the other two accept only the matching TechniqueSourceType.
     */
    public enum SourceFilter {
        ALL("ui.kagurabachi_craft.technique.filter.source.all"),
        SORCERY("ui.kagurabachi_craft.technique.filter.source.sorcery"),
        SIGNATURE("ui.kagurabachi_craft.technique.filter.source.signature");

        private final String translationKey;

        SourceFilter(String translationKey) {
            this.translationKey = translationKey;
        }

        public String translationKey() {
            return translationKey;
        }
    }

    private Tab currentTab = Tab.TECHNIQUES;
    private SourceFilter sourceFilter = SourceFilter.ALL;
    private @Nullable TechniqueTag techniqueTagFilter = null;
    private String searchQuery = "";

    /**
     * Empty strings mean nothing is selected; findDefinitionById and findByKey treat blank keys as
     * no match.
     */
    private String selectedDefinitionId = "";
    private String selectedTechniqueKey = "";
    private String selectedInteractionAnchorKey = "";
    private CombatStyle selectedStyle = CombatStyle.SWORD;

    private boolean detailsExpanded = false;

    private int definitionListScroll = 0;
    private int variantListScroll = 0;
    private int interactionAnchorScroll = 0;
    private int interactionListScroll = 0;
    private int detailScroll = 0;

    public Tab currentTab() {
        return currentTab;
    }

    public void setCurrentTab(Tab tab) {
        // Null or re-selecting the current tab is ignored, so scroll positions survive redundant
        // calls. A real switch resets only the detail and interaction list scrolls.
        if (tab == null || tab == currentTab) {
            return;
        }
        currentTab = tab;
        detailScroll = 0;
        interactionListScroll = 0;
    }

    public SourceFilter sourceFilter() {
        return sourceFilter;
    }

    public void cycleSourceFilter() {
        // Cycles ALL, then SORCERY, then SIGNATURE, then back to ALL.
        sourceFilter = switch (sourceFilter) {
            case ALL -> SourceFilter.SORCERY;
            case SORCERY -> SourceFilter.SIGNATURE;
            case SIGNATURE -> SourceFilter.ALL;
        };

        resetContentScroll();
    }

    public @Nullable TechniqueTag techniqueTagFilter() {
        return techniqueTagFilter;
    }

    public void cycleTechniqueTagFilter() {
        TechniqueTag[] values = TechniqueTag.values();
        // Cycles from no filter through each TechniqueTag in ordinal order and back to null.
        // Example with three tags: null, first, second, third, then null again.
        if (techniqueTagFilter == null) {
            techniqueTagFilter = values[0];
        } else {
            int nextIndex = techniqueTagFilter.ordinal() + 1;
            techniqueTagFilter = nextIndex >= values.length ? null : values[nextIndex];
        }

        resetContentScroll();
    }

    public String searchQuery() {
        return searchQuery;
    }

    public void setSearchQuery(String searchQuery) {
        // Null becomes empty and whitespace is trimmed. "fire " after "fire" therefore counts as
        // unchanged and does not reset scrolling.
        String sanitized = searchQuery == null ? "" : searchQuery.trim();
        if (sanitized.equals(this.searchQuery)) {
            return;
        }

        this.searchQuery = sanitized;
        resetContentScroll();
    }

    public boolean detailsExpanded() {
        return detailsExpanded;
    }

    public void toggleDetailsExpanded() {
        detailsExpanded = !detailsExpanded;
        detailScroll = 0;
    }

    public int definitionListScroll() {
        return definitionListScroll;
    }

    public void setDefinitionListScroll(int definitionListScroll) {
        // Scroll setters clamp only the lower bound at zero; any upper limit is left to the
        // caller.
        this.definitionListScroll = Math.max(0, definitionListScroll);
    }

    public int variantListScroll() {
        return variantListScroll;
    }

    public void setVariantListScroll(int variantListScroll) {
        this.variantListScroll = Math.max(0, variantListScroll);
    }

    public int interactionAnchorScroll() {
        return interactionAnchorScroll;
    }

    public void setInteractionAnchorScroll(int interactionAnchorScroll) {
        this.interactionAnchorScroll = Math.max(0, interactionAnchorScroll);
    }

    public int interactionListScroll() {
        return interactionListScroll;
    }

    public void setInteractionListScroll(int interactionListScroll) {
        this.interactionListScroll = Math.max(0, interactionListScroll);
    }

    public int detailScroll() {
        return detailScroll;
    }

    public void setDetailScroll(int detailScroll) {
        this.detailScroll = Math.max(0, detailScroll);
    }

    public CombatStyle selectedStyle() {
        return selectedStyle;
    }

    public CombatStyle ensureSelectedStyle() {
        if (selectedStyle == null) {
            selectedStyle = CombatStyle.SWORD;
        }
        return selectedStyle;
    }

    public void selectStyle(@Nullable CombatStyle style) {
        if (style == null) {
            return;
        }
        selectedStyle = style;
    }

    /**
     * Returns the unique definitions, filtered by the current source/tag/search
     * criteria. Only definitions with at least one matching variant are kept.
     */
    public List<TechniqueDefinition> filteredDefinitions() {
        // The source filter is checked once per definition. The tag and search filters only need
        // any one variant to match. Ordering is by source type ordinal, then by the lowercased
        // translated source name.
        return TechniqueCatalog.definitions().stream()
                .filter(definition -> matchesSourceFilter(definition.sourceType()))
                .filter(definition -> definition.variants().stream().anyMatch(this::matchesVariantFilters))
                .sorted(Comparator.comparing((TechniqueDefinition d) -> d.sourceType().ordinal())
                        .thenComparing(d -> Component.translatable(d.sourceDisplayNameKey()).getString().toLowerCase(Locale.ROOT)))
                .toList();
    }

    /**
     * Returns all variants for the given definition, filtered by current criteria.
     */
    public List<TechniqueVariantDefinition> variantsForDefinition(@Nullable TechniqueDefinition definition) {
        if (definition == null) {
            return List.of();
        }
        // Applies only the tag and search filters, sorted by lowercased translated variant name.
        return definition.variants().stream()
                .filter(this::matchesVariantFilters)
                .sorted(Comparator.comparing(v -> Component.translatable(v.displayNameKey()).getString().toLowerCase(Locale.ROOT)))
                .toList();
    }

    /**
     * Picks (or recovers) the currently selected definition from the filtered list.
     */
    public @Nullable TechniqueDefinition ensureSelectedDefinition(List<TechniqueDefinition> definitions) {
        // The lookup ignores case. If the stored id is missing from the filtered list, the first
        // definition is chosen and the variant and detail scrolls reset; an empty list clears the
        // selection and returns null.
        TechniqueDefinition selected = findDefinitionById(definitions, selectedDefinitionId);
        if (selected != null) {
            return selected;
        }

        if (definitions.isEmpty()) {
            selectedDefinitionId = "";
            return null;
        }

        selected = definitions.get(0);
        selectedDefinitionId = selected.techniqueId().toString();
        variantListScroll = 0;
        detailScroll = 0;
        return selected;
    }

    public void selectDefinition(@Nullable TechniqueDefinition definition) {
        if (definition == null) {
            return;
        }
        String nextId = definition.techniqueId().toString();
        // A new definition clears the technique key, so the next ensureSelectedTechnique call
        // falls back to that definition's first variant.
        if (!nextId.equals(selectedDefinitionId)) {
            selectedDefinitionId = nextId;
            selectedTechniqueKey = "";
            variantListScroll = 0;
            detailScroll = 0;
        }
    }

    public List<TechniqueVariantDefinition> filteredVariants() {
        // Flat list of every catalog variant, filtered per variant by source, tag and search.
        // Sorted by source ordinal, then lowercased translated name.
        return TechniqueCatalog.variants().stream()
                .filter(this::matchesSourceFilter)
                .filter(this::matchesTagFilter)
                .filter(this::matchesSearchFilter)
                .sorted(Comparator.comparing((TechniqueVariantDefinition v) -> v.sourceType().ordinal())
                        .thenComparing(v -> Component.translatable(v.displayNameKey()).getString().toLowerCase(Locale.ROOT)))
                .toList();
    }

    /**
     * Returns null when the list is empty. Otherwise it keeps the stored selection if present, or
     * picks the first variant and resets only the detail scroll.
     */
    public TechniqueVariantDefinition ensureSelectedTechnique(List<TechniqueVariantDefinition> variants) {
        TechniqueVariantDefinition selected = findByKey(variants, selectedTechniqueKey);
        if (selected != null) {
            return selected;
        }

        if (variants.isEmpty()) {
            selectedTechniqueKey = "";
            return null;
        }

        selected = variants.get(0);
        selectedTechniqueKey = variantKey(selected);
        detailScroll = 0;
        return selected;
    }

    /**
     * Tracks the interaction anchor separately from the technique selection, so the two tabs can
     * point at different variants. Falling back resets the interaction list scroll.
     */
    public TechniqueVariantDefinition ensureInteractionAnchor(List<TechniqueVariantDefinition> variants) {
        TechniqueVariantDefinition selected = findByKey(variants, selectedInteractionAnchorKey);
        if (selected != null) {
            return selected;
        }

        if (variants.isEmpty()) {
            selectedInteractionAnchorKey = "";
            return null;
        }

        selected = variants.get(0);
        selectedInteractionAnchorKey = variantKey(selected);
        interactionListScroll = 0;
        return selected;
    }

    public void selectTechnique(TechniqueVariantDefinition variant) {
        if (variant == null) {
            return;
        }

        selectedTechniqueKey = variantKey(variant);
        detailScroll = 0;
    }

    public void selectInteractionAnchor(TechniqueVariantDefinition variant) {
        if (variant == null) {
            return;
        }

        selectedInteractionAnchorKey = variantKey(variant);
        interactionListScroll = 0;
    }

    /**
     * Returns every variant except the anchor, compared by variantKey. Other variants of the
     * anchor's own technique are kept.
     */
    public List<TechniqueVariantDefinition> interactionOpponents(List<TechniqueVariantDefinition> variants, @Nullable TechniqueVariantDefinition anchor) {
        if (anchor == null) {
            return List.of();
        }

        String anchorKey = variantKey(anchor);
        return variants.stream()
                .filter(variant -> !variantKey(variant).equals(anchorKey))
                .toList();
    }

    public static String variantKey(TechniqueVariantDefinition variant) {
        // Example: techniqueId "a:b" and variantId "c" give "a:b|c". Selections compare this key
        // exactly, unlike definition ids, which match ignoring case.
        return variant.techniqueId() + "|" + variant.variantId();
    }

    private void resetContentScroll() {
        definitionListScroll = 0;
        variantListScroll = 0;
        interactionAnchorScroll = 0;
        interactionListScroll = 0;
        detailScroll = 0;
    }

    private boolean matchesSourceFilter(TechniqueSourceType sourceType) {
        return switch (sourceFilter) {
            case ALL -> true;
            case SORCERY -> sourceType == TechniqueSourceType.SORCERY;
            case SIGNATURE -> sourceType == TechniqueSourceType.SIGNATURE;
        };
    }

    private boolean matchesSourceFilter(TechniqueVariantDefinition variant) {
        return matchesSourceFilter(variant.sourceType());
    }

    private boolean matchesTagFilter(TechniqueVariantDefinition variant) {
        return techniqueTagFilter == null || variant.techniqueTags().contains(techniqueTagFilter);
    }

    private boolean matchesSearchFilter(TechniqueVariantDefinition variant) {
        // Because setSearchQuery trims, a blank query is always the empty string here and matches
        // everything.
        if (searchQuery.isBlank()) {
            return true;
        }

        String query = searchQuery.toLowerCase(Locale.ROOT);
        String display = Component.translatable(variant.displayNameKey()).getString().toLowerCase(Locale.ROOT);
        String description = Component.translatable(variant.descriptionKey()).getString().toLowerCase(Locale.ROOT);
        String source = variant.sourceId().toLowerCase(Locale.ROOT);
        // Substring match against the translated display name, the translated description, or the
        // raw sourceId, all lowercased with the root locale.
        return display.contains(query) || description.contains(query) || source.contains(query);
    }

    private boolean matchesVariantFilters(TechniqueVariantDefinition variant) {
        return matchesTagFilter(variant) && matchesSearchFilter(variant);
    }

    private @Nullable TechniqueDefinition findDefinitionById(List<TechniqueDefinition> definitions, String id) {
        if (id == null || id.isBlank()) {
            return null;
        }

        for (TechniqueDefinition definition : definitions) {
            if (definition.techniqueId().toString().equalsIgnoreCase(id)) {
                return definition;
            }
        }

        return null;
    }

    private @Nullable TechniqueVariantDefinition findByKey(List<TechniqueVariantDefinition> variants, String key) {
        if (key == null || key.isBlank()) {
            return null;
        }

        for (TechniqueVariantDefinition variant : variants) {
            if (variantKey(variant).equals(key)) {
                return variant;
            }
        }

        return null;
    }
}
