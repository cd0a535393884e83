/*
 * Maps the sorcery in a player's progression snapshot to a guide entry id through the discovery
 * catalog. It then grants the advancement under the guide sorcery path for that entry.
 */
package net.mcreator.kagurabachicraft.guide;

import net.mcreator.kagurabachicraft.progression.advancement.SorceryDiscoveryCatalog;
import net.mcreator.kagurabachicraft.progression.sync.ProgressionSnapshot;
import net.mcreator.kagurabachicraft.util.AdvancementUtils;
import net.minecraft.server.level.ServerPlayer;

/*
 * Mantiene la guía alineada con el snapshot de progresión del jugador.
 */
public final class GuideUnlockSynchronizer {

    private static final String GUIDE_PREFIX = "kagurabachi_craft:guide/sorcery/";

    private GuideUnlockSynchronizer() {
    }

    public static void synchronize(ServerPlayer player, ProgressionSnapshot snapshot) {
        // Players without a sorcery, and sorceries for which the catalog has no entry, are left
        // unchanged.
        if (!snapshot.hasSorcery()) {
            return;
        }

        String entryId = SorceryDiscoveryCatalog.entryIdFor(snapshot.sorceryId());
        if (entryId == null) {
            return;
        }

        // For example, an entry id "foo" grants "kagurabachi_craft:guide/sorcery/foo".
        AdvancementUtils.grant(player, GUIDE_PREFIX + entryId);
    }
}
