/*
 * Persistent-data key names for the last combat scene context and the tick at which it expires.
 */
package net.mcreator.kagurabachicraft.combat.scene;

public final class CombatSceneNbtKeys {
    public static final String LAST_SCENE_CONTEXT = "kbc_combat_scene_context";
    public static final String LAST_SCENE_CONTEXT_UNTIL = "kbc_combat_scene_context_until";

    private CombatSceneNbtKeys() {
    }
}
