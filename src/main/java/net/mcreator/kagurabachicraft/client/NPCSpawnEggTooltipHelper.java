/*
 * Adds spawn-egg tooltip lines. One line is always added: a grey sorcery-level label with the
 * recommended level in yellow. A second grey faction line, with the translated faction name in
 * aqua, is added only when the egg has a non-empty faction id.
 */
package net.mcreator.kagurabachicraft.client;

import java.util.List;

import net.mcreator.kagurabachicraft.item.NPCSpawnEggItem;
import net.mcreator.kagurabachicraft.progression.ProgressionDisplayHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public final class NPCSpawnEggTooltipHelper {
    /**
     * The private constructor blocks instances; the class only offers a static helper.
     */
    private NPCSpawnEggTooltipHelper() {
    }

    public static void appendTooltip(NPCSpawnEggItem spawnEgg, List<Component> tooltip) {
        tooltip.add(Component.translatable("ui.kagurabachi_craft.spawn_egg.sorcery_level")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal(String.valueOf(spawnEgg.getRecommendedLevel()))
                        .withStyle(ChatFormatting.YELLOW)));

        String factionId = spawnEgg.getFactionId();
        // A null or empty faction id adds no faction line, so the tooltip then has only the level
        // line.
        if (factionId != null && !factionId.isEmpty()) {
            tooltip.add(Component.translatable("ui.kagurabachi_craft.spawn_egg.faction")
                    .withStyle(ChatFormatting.GRAY)
                    .append(Component.translatable(ProgressionDisplayHelper.factionNameKey(factionId))
                            .withStyle(ChatFormatting.AQUA)));
        }
    }
}
