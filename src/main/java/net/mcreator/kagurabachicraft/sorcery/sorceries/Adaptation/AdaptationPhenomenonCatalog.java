/*
 * Lazily builds an index of Adaptation phenomena from every registered sorcery except Adaptation
 * itself. It makes one TECHNIQUE entry for each GUI ability that resolves to a slot the sorcery
 * serves, then adds five fixed MODE entries. Each entry gets a difficulty from a short hard-coded
 * list, and AdaptationConfig gives the turns and disable ticks for that tier. Lookups work by
 * phenomenon id, by sorcery and slot, or by attack id through a hint map with a substring
 * fallback, and each lookup calls ensureBuilt first. Keys pass through normalize, so case, spaces,
 * quotes and hyphens don't split matches.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.technique.TechniqueBalanceTable;
import net.mcreator.kagurabachicraft.combat.technique.TechniqueEffectTag;
import net.mcreator.kagurabachicraft.sorcery.ISorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryRegistry;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.minecraft.util.StringUtil;

public final class AdaptationPhenomenonCatalog {
    /**
     * TECHNIQUE entries come from sorcery abilities; MODE entries are the fixed list registered at
     * the end of ensureBuilt.
     */
    public enum PhenomenonKind {
        TECHNIQUE,
        MODE
    }

    /**
     * resolveDifficulty chooses the tier, and labelKey is the text key for the tier's name.
     */
    public enum AdaptationDifficulty {
        NORMAL("ui.kagurabachi_craft.adaptation.difficulty.normal"),
        MEDIUM("ui.kagurabachi_craft.adaptation.difficulty.medium"),
        EXTREME("ui.kagurabachi_craft.adaptation.difficulty.extreme");

        private final String labelKey;

        AdaptationDifficulty(String labelKey) {
            this.labelKey = labelKey;
        }

        public String labelKey() {
            return this.labelKey;
        }
    }

    /**
     * One adaptable technique or mode. MODE entries are never severable and have no attackIdHint;
     * TECHNIQUE entries take both from their TechniqueBalanceTable preset.
     */
    public record Phenomenon(
        String id,
        String sourceSorceryId,
        AbilitySlot slot,
        PhenomenonKind kind,
        String displayNameKey,
        String sorceryDisplayNameKey,
        AdaptationDifficulty difficulty,
        int requiredTurns,
        int disableDurationTicks,
        boolean severable,
        @Nullable String attackIdHint
    ) {}

    /**
     * BY_ID holds every phenomenon. BY_SORCERY_SLOT and BY_ATTACK_HINT hold only TECHNIQUE
     * entries, because registerModePhenomenon writes to BY_ID alone. Linked maps keep registration
     * order, and that order decides which hint wins in the substring scan of resolveFromAttackId.
     */
    private static final Map<String, Phenomenon> BY_ID = new LinkedHashMap<>();
    private static final Map<String, Phenomenon> BY_SORCERY_SLOT = new LinkedHashMap<>();
    private static final Map<String, Phenomenon> BY_ATTACK_HINT = new LinkedHashMap<>();
    /**
     * This flag becomes true only after a full build. An empty registry leaves it false, so the
     * next lookup tries the build again.
     */
    private static boolean built = false;

    private AdaptationPhenomenonCatalog() {}

    /**
     * Synchronized so that two first callers can't fill the maps at the same time.
     */
    public static synchronized void ensureBuilt() {
        if (built) {
            return;
        }

        Collection<ISorcery> sorceries = SorceryRegistry.getAll();
        // Returning before built is set lets a later call retry once sorceries are registered.
        // Until then the maps stay empty and every lookup returns null.
        if (sorceries.isEmpty()) {
            return;
        }

        // Clearing first drops any entries left by a build that stopped before built was set.
        BY_ID.clear();
        BY_SORCERY_SLOT.clear();
        BY_ATTACK_HINT.clear();

        // Display keys by normalized sorcery id, collected so that mode entries can reuse a
        // sorcery's GUI name.
        Map<String, String> sorceryDisplayKeys = new LinkedHashMap<>();
        for (ISorcery sorcery : sorceries) {
            if (sorcery == null || "Adaptation".equals(sorcery.getId())) {
                continue;
            }

            SorceryGuiInfo guiInfo = sorcery.getGuiInfo();
            // A sorcery without GUI info gets no entries and no recorded display key, so its mode
            // entries fall back to a built key.
            if (guiInfo == null) {
                continue;
            }
            sorceryDisplayKeys.put(normalize(sorcery.getId()), guiInfo.getDisplayName());

            for (int i = 0; i < guiInfo.getAbilities().size(); i++) {
                SorceryGuiInfo.AbilityInfo abilityInfo = guiInfo.getAbilities().get(i);
                // A GUI entry with no explicit slot takes its slot from its list position;
                // positions past 5 resolve to null and are skipped.
                AbilitySlot slot = resolveSlot(abilityInfo, i);
                if (slot == null) {
                    continue;
                }

                // Only slots for which the sorcery returns an Ability get entries.
                Ability ability = sorcery.getAbility(slot).orElse(null);
                if (ability == null) {
                    continue;
                }

                // The preset supplies the effect tags used for severability and the hint used for
                // attack-id matching.
                TechniqueBalanceTable.TechniquePreset preset = TechniqueBalanceTable.resolveForSorceryAbility(
                    sorcery.getId(),
                    slot,
                    ability.activationType(),
                    abilityInfo.getName(),
                    abilityInfo.getDescription(),
                    abilityInfo.getKeybind(),
                    abilityInfo.getCooldown()
                );

                // For example, Magatsumi SECONDARY is EXTREME, which gives 8 turns and 160 disable
                // ticks; any pair not listed is NORMAL, with 4 turns and 80 ticks.
                AdaptationDifficulty difficulty = resolveDifficulty(sorcery.getId(), slot);
                int requiredTurns = requiredTurns(difficulty);
                int disableDurationTicks = disableDuration(difficulty);
                boolean severable = isSeverable(preset.effectTags());
                String phenomenonId = buildPhenomenonId(sorcery.getId(), slot);

                Phenomenon phenomenon = new Phenomenon(
                    phenomenonId,
                    sorcery.getId(),
                    slot,
                    PhenomenonKind.TECHNIQUE,
                    abilityInfo.getName(),
                    guiInfo.getDisplayName(),
                    difficulty,
                    requiredTurns,
                    disableDurationTicks,
                    severable,
                    preset.attackIdHint()
                );

                // A later sorcery with the same normalized id and slot overwrites the earlier
                // entry in both maps.
                BY_ID.put(phenomenon.id(), phenomenon);
                BY_SORCERY_SLOT.put(buildSorcerySlotKey(sorcery.getId(), slot), phenomenon);
                // Hints are stored normalized, and a repeated hint keeps the later phenomenon.
                if (!StringUtil.isNullOrEmpty(preset.attackIdHint())) {
                    BY_ATTACK_HINT.put(normalize(preset.attackIdHint()), phenomenon);
                }
            }
        }

        // Mode ids don't use the sorcery:slot form of buildPhenomenonId, and modes go only into
        // BY_ID, so only get can return them.
        registerModePhenomenon("enten_special_nishiki_mode", "Enten", AbilitySlot.SPECIAL,
            "ui.kagurabachi_craft.adaptation.mode.enten_special_nishiki", sorceryDisplayKeys);
        registerModePhenomenon("enten_nishiki_support_mode", "Enten", AbilitySlot.SUPPORTIVE_2,
            "ui.kagurabachi_craft.adaptation.mode.enten_nishiki_support", sorceryDisplayKeys);
        registerModePhenomenon("tobimune_special_suzaku_mode", "Tobimune", AbilitySlot.SPECIAL,
            "ui.kagurabachi_craft.adaptation.mode.tobimune_special_suzaku", sorceryDisplayKeys);
        registerModePhenomenon("cloud_gouger_special_mode", "CloudGouger", AbilitySlot.SPECIAL,
            "ui.kagurabachi_craft.adaptation.mode.cloud_gouger_special", sorceryDisplayKeys);
        registerModePhenomenon("coin_special_mode", "Coin", AbilitySlot.SPECIAL,
            "ui.kagurabachi_craft.adaptation.mode.coin_special", sorceryDisplayKeys);

        // Set last, so built reads true only once every entry is in place.
        built = true;
    }

    @Nullable
    public static Phenomenon get(String phenomenonId) {
        ensureBuilt();
        // Exact match on the stored id; the argument isn't normalized, so "magatsumi:secondary"
        // matches but "Magatsumi:secondary" doesn't.
        return BY_ID.get(phenomenonId);
    }

    @Nullable
    public static Phenomenon resolveForSorcerySlot(String sorceryId, AbilitySlot slot) {
        ensureBuilt();
        // A null or empty id, or a null slot, returns null. The id is normalized, so "Cloud
        // Gouger" and "cloudgouger" find the same entry.
        if (StringUtil.isNullOrEmpty(sorceryId) || slot == null) {
            return null;
        }
        return BY_SORCERY_SLOT.get(buildSorcerySlotKey(sorceryId, slot));
    }

    @Nullable
    public static Phenomenon resolveFromAttackId(@Nullable String attackId) {
        ensureBuilt();
        if (StringUtil.isNullOrEmpty(attackId)) {
            return null;
        }

        String normalized = normalize(attackId);
        Phenomenon direct = BY_ATTACK_HINT.get(normalized);
        if (direct != null) {
            return direct;
        }

        // With no exact match, the first hint in registration order that contains the id, or is
        // contained in it, wins; a hint "magatsumi_dot" would match the id "magatsumi_dot_tick".
        for (var entry : BY_ATTACK_HINT.entrySet()) {
            String hint = entry.getKey();
            if (normalized.contains(hint) || hint.contains(normalized)) {
                return entry.getValue();
            }
        }
        return null;
    }

    public static String buildPhenomenonId(String sorceryId, AbilitySlot slot) {
        // For example, Cloud-Gouger with SECONDARY gives "cloud_gouger:secondary".
        return normalize(sorceryId) + ":" + slot.name().toLowerCase(Locale.ROOT);
    }

    private static String buildSorcerySlotKey(String sorceryId, AbilitySlot slot) {
        // Key for BY_SORCERY_SLOT only; it uses '#' and the upper-case slot name, as in
        // "cloud_gouger#SECONDARY".
        return normalize(sorceryId) + "#" + slot.name();
    }

    @Nullable
    private static AbilitySlot resolveSlot(SorceryGuiInfo.AbilityInfo abilityInfo, int index) {
        // An explicit slot takes priority over the list position.
        if (abilityInfo.getSlot() != null) {
            return abilityInfo.getSlot();
        }

        return switch (index) {
            case 0 -> AbilitySlot.PRIMARY;
            case 1 -> AbilitySlot.SECONDARY;
            case 2 -> AbilitySlot.UTILITY;
            case 3 -> AbilitySlot.SPECIAL;
            case 4 -> AbilitySlot.SUPPORTIVE_1;
            case 5 -> AbilitySlot.SUPPORTIVE_2;
            default -> null;
        };
    }

    private static AdaptationDifficulty resolveDifficulty(String sorceryId, AbilitySlot slot) {
        String normalizedSorcery = normalize(sorceryId);

        // These comparisons use normalized ids, so "CloudGouger" must be matched as "cloudgouger".
        if ("magatsumi".equals(normalizedSorcery) && (slot == AbilitySlot.SECONDARY || slot == AbilitySlot.UTILITY)) {
            return AdaptationDifficulty.EXTREME;
        }
        if ("cloudgouger".equals(normalizedSorcery) && slot == AbilitySlot.SECONDARY) {
            return AdaptationDifficulty.EXTREME;
        }
        if ("tobimune".equals(normalizedSorcery) && slot == AbilitySlot.SPECIAL) {
            return AdaptationDifficulty.EXTREME;
        }

        return AdaptationDifficulty.NORMAL;
    }

    /**
     * Maps a tier to 4, 6 or 8 turns, taken from AdaptationConfig.
     */
    private static int requiredTurns(AdaptationDifficulty difficulty) {
        return switch (difficulty) {
            case NORMAL -> AdaptationConfig.NORMAL_REQUIRED_TURNS;
            case MEDIUM -> AdaptationConfig.MEDIUM_REQUIRED_TURNS;
            case EXTREME -> AdaptationConfig.EXTREME_REQUIRED_TURNS;
        };
    }

    private static int disableDuration(AdaptationDifficulty difficulty) {
        return switch (difficulty) {
            case NORMAL -> AdaptationConfig.NORMAL_DISABLE_TICKS;
            case MEDIUM -> AdaptationConfig.MEDIUM_DISABLE_TICKS;
            case EXTREME -> AdaptationConfig.EXTREME_DISABLE_TICKS;
        };
    }

    private static boolean isSeverable(Set<TechniqueEffectTag> effectTags) {
        // A null tag set counts as empty, so the phenomenon is not severable.
        Set<TechniqueEffectTag> tags = effectTags == null ? new LinkedHashSet<>() : effectTags;
        return tags.contains(TechniqueEffectTag.BEAM)
            || tags.contains(TechniqueEffectTag.AOE)
            || tags.contains(TechniqueEffectTag.ROOT)
            || tags.contains(TechniqueEffectTag.CARRY)
            || tags.contains(TechniqueEffectTag.DEBUFF);
    }

    private static void registerModePhenomenon(String phenomenonId,
                                               String sourceSorceryId,
                                               AbilitySlot slot,
                                               String displayNameKey,
                                               Map<String, String> sorceryDisplayKeys) {
        // Modes are always NORMAL: 4 turns, 80 disable ticks, not severable, and no attack hint.
        AdaptationDifficulty difficulty = AdaptationDifficulty.NORMAL;
        Phenomenon phenomenon = new Phenomenon(
            phenomenonId,
            sourceSorceryId,
            slot,
            PhenomenonKind.MODE,
            displayNameKey,
            sorceryDisplayKeys.getOrDefault(normalize(sourceSorceryId), "kagurabachi_craft.sorcery." + normalize(sourceSorceryId) + ".name"),
            difficulty,
            requiredTurns(difficulty),
            disableDuration(difficulty),
            false,
            null
        );
        // A mode whose id already exists replaces that entry.
        BY_ID.put(phenomenon.id(), phenomenon);
    }

    private static String normalize(String value) {
        // Null becomes an empty string. Double quotes and spaces are removed, hyphens become
        // underscores, and lower-casing uses ROOT so the locale doesn't matter; Cloud-Gouger
        // becomes cloud_gouger.
        return value == null ? "" : value.replace("\"", "").replace(" ", "").replace("-", "_").toLowerCase(Locale.ROOT);
    }
}
