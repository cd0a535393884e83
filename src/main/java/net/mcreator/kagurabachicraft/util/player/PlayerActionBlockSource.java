/*
 * Names each system that can block a player action, with a string id that becomes part of the
 * block keys. Blocks from different sources are therefore stored apart, and clearing one source
 * leaves the others in place. PlayerActionFlags loops over values() when checking and resetting,
 * so any constant added here is covered by those loops.
 */
package net.mcreator.kagurabachicraft.util.player;

/**
 * Identifies what system blocked a player action.
 *
 * Keep this list exhaustive: any system that can stun/root/lockout a player
 * should have an explicit source entry.
 */
public enum PlayerActionBlockSource {
    COIN_STUN("coin_stun"),
    MAGATSUMI_WEB("magatsumi_web"),
    YELLOW_CHAINS("yellow_chains"),
    JOBAKU_TRAP("jobaku_trap"),
    CLOUD_GOUGER_ICE("cloud_gouger_ice"),
    FLAME_BONE_FORTRESS("flame_bone_fortress"),
    KUMEYURI_BIND("kumeyuri_bind"),
    PINE_TREE_ROOTS("pine_tree_roots"),
    SIGNATURE_PRECAST("signature_precast"),
    SIGNATURE_EXECUTION("signature_execution"),
    WARRIORS_PATH_INTERVENTION("warriors_path_intervention"),
    REACTION_CARRY("reaction_carry"),
    REACTION_GUARD_SLIDE("reaction_guard_slide"),
    REACTION_SPLAT("reaction_splat"),
    REACTION_CLASH_LOCK("reaction_clash_lock"),
    REACTION_RECOVERY("reaction_recovery"),
    INTERACTION_CLINCH("interaction_clinch"),
    INTERACTION_PIN("interaction_pin"),
    INTERACTION_REDIRECT_LOCK("interaction_redirect_lock"),
    INTERACTION_MULTI_CLASH("interaction_multi_clash"),
    LIGHT_BIND("light_bind"),
    LIGHT_IMPALE("light_impale"),
    DEMON_BITE_BURDEN("demon_bite_burden"),
    DEMON_BITE_PIN("demon_bite_pin"),
    DI_ALGODZE_GOLD_STATUE("di_algodze_gold_statue"),
    DI_ALGODZE_GOLD_STUN("di_algodze_gold_stun"),
    KUROTSUCHI_PRIMARY("kurotsuchi_primary");

    /**
     * This id is combined with an action id to form the stored key, so changing it leaves blocks
     * saved under the old key unread.
     */
    private final String id;

    PlayerActionBlockSource(String id) {
        this.id = id;
    }

    public String id() {
        return this.id;
    }
}
