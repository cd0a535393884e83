package net.mcreator.kagurabachicraft.entity.npc;

import net.mcreator.kagurabachicraft.entity.fish.KuroFishEntity;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Enten.ExecuteEntenSupportiveSkill1Procedure;
import net.minecraft.world.entity.LivingEntity;

/**
 * NPC version of Enten Supportive 1: summons one Kuro fish, up to three living fish per NPC.
 */
public class NPCEntenSupportive1Procedure {
	private static final int MAX_FISH = 3;

	/**
	 * Living fish are counted instead of a stored counter, since an NPC's fish may vanish without
	 * telling it.
	 */
	public static void execute(LivingEntity entity) {
		if (entity == null || entity.level().isClientSide())
			return;
		// Only fish within 64 blocks of the NPC's box and tagged with its UUID count. Fish farther
		// away are not counted toward the limit.
		int owned = entity.level().getEntitiesOfClass(KuroFishEntity.class, entity.getBoundingBox().inflate(64),
				fish -> fish.getPersistentData().hasUUID(SorceryNbtKeys.ENTEN_FISH_OWNER_UUID)
						&& entity.getUUID().equals(fish.getPersistentData().getUUID(SorceryNbtKeys.ENTEN_FISH_OWNER_UUID))).size();
		// For example, with two owned fish in range one more is summoned; at three the call does
		// nothing.
		if (owned >= MAX_FISH)
			return;
		ExecuteEntenSupportiveSkill1Procedure.summonKuroFish(entity);
	}
}
