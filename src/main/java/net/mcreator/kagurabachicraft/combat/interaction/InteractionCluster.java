/*
 * Groups interaction intents with one primary intent and records whether fallback inference was
 * used. A null participant list counts as empty.
 */
package net.mcreator.kagurabachicraft.combat.interaction;

import java.util.List;

public record InteractionCluster(
        InteractionIntent primary,
        List<InteractionIntent> participants,
        boolean fallbackInferenceUsed
) {
    public boolean hasInteraction() {
        // A lone participant is not an interaction; at least two are needed.
        return participants != null && participants.size() > 1;
    }

    public int size() {
        return participants == null ? 0 : participants.size();
    }
}
