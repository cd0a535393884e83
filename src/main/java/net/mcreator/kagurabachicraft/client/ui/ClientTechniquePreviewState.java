package net.mcreator.kagurabachicraft.client.ui;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.technique.TechniquePreviewSnapshot;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Holds at most one technique preview at a time. A new update replaces it, regardless of which
 * technique it belongs to.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientTechniquePreviewState {

    private static TechniquePreviewSnapshot snapshot = null;

    private ClientTechniquePreviewState() {
    }

    public static void update(TechniquePreviewSnapshot newSnapshot) {
        snapshot = newSnapshot;
    }

    public static void clear() {
        snapshot = null;
    }

    /**
     * Retorna o snapshot atual, ou null se não houver preview ativo
     * ou se a tecnica/variant não batem com o solicitado.
     */
    @Nullable
    public static TechniquePreviewSnapshot get(String techniqueId, String variantId) {
        if (snapshot == null) return null;
        // The comparison ignores case. It calls equalsIgnoreCase on the snapshot's ids, so those
        // ids must not be null, while null arguments simply fail to match.
        if (!snapshot.techniqueId().equalsIgnoreCase(techniqueId)) return null;
        if (!snapshot.variantId().equalsIgnoreCase(variantId)) return null;
        return snapshot;
    }
}
