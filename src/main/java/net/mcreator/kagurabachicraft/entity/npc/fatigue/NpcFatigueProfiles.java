/*
 * Maps a living entity to the fatigue tuning that NpcFatigueRuntime applies to it. Four story
 * characters get their own profile, and every other entity, including the types listed explicitly,
 * falls back to DEFAULT.
 */
package net.mcreator.kagurabachicraft.entity.npc.fatigue;

import net.mcreator.kagurabachicraft.entity.construct.ChichiroVSSojoArcEntity;
import net.mcreator.kagurabachicraft.entity.npc.ally.ShibaEntity;
import net.mcreator.kagurabachicraft.entity.npc.story.HirotoSogaEntity;
import net.mcreator.kagurabachicraft.entity.npc.story.HiruhikoEntity;
import net.mcreator.kagurabachicraft.entity.npc.story.HiyukiEntity;
import net.mcreator.kagurabachicraft.entity.npc.story.SamuraEntity;
import net.mcreator.kagurabachicraft.entity.npc.story.SojoEntity;
import net.minecraft.world.entity.LivingEntity;

public final class NpcFatigueProfiles {
    /**
     * Arguments follow the record's order. For example, HIRUHIKO gains 0.55 per second in combat,
     * decays only 1.25 per second, and at full fatigue keeps 35% potency, against 70% for DEFAULT.
     */
    private static final NpcFatigueProfile DEFAULT = new NpcFatigueProfile(0.35F, 0.45F, 1.50F, 2.50F, 4.50F, 1.20F, 2.00F, 1.75F, 0.65F, 0.70F);
    private static final NpcFatigueProfile HIRUHIKO = new NpcFatigueProfile(0.55F, 0.45F, 1.80F, 4.00F, 5.00F, 1.00F, 1.25F, 2.25F, 0.45F, 0.35F);
    private static final NpcFatigueProfile SAMURA = new NpcFatigueProfile(0.40F, 0.50F, 1.80F, 3.00F, 5.50F, 2.30F, 1.40F, 2.00F, 0.55F, 0.55F);
    private static final NpcFatigueProfile HIYUKI = new NpcFatigueProfile(0.40F, 0.45F, 1.70F, 2.80F, 4.80F, 1.40F, 1.80F, 1.85F, 0.62F, 0.65F);
    private static final NpcFatigueProfile SOJO = new NpcFatigueProfile(0.38F, 0.45F, 1.60F, 2.70F, 4.60F, 1.50F, 1.90F, 1.85F, 0.62F, 0.66F);

    private NpcFatigueProfiles() {
    }

    /**
     * Checks run top to bottom and the first matching type wins; a null entity matches no
     * instanceof test and gets DEFAULT.
     */
    public static NpcFatigueProfile forEntity(LivingEntity entity) {
        if (entity instanceof HiruhikoEntity) {
            return HIRUHIKO;
        }
        if (entity instanceof SamuraEntity) {
            return SAMURA;
        }
        if (entity instanceof HiyukiEntity) {
            return HIYUKI;
        }
        if (entity instanceof SojoEntity) {
            return SOJO;
        }

        if (entity instanceof ChichiroVSSojoArcEntity || entity instanceof ShibaEntity || entity instanceof HirotoSogaEntity) {
            return DEFAULT;
        }

        return DEFAULT;
    }
}
