/*
 * Grants, revokes and checks the mod's advancements by a path relative to a fixed prefix. Grants
 * and revokes run inside AdvancementSyncContext.runInternalGrant, which lets listeners tell that
 * the mod itself changed the advancement.
 */
package net.mcreator.kagurabachicraft.progression.advancement;

import net.mcreator.kagurabachicraft.util.AdvancementUtils;
import net.minecraft.server.level.ServerPlayer;

public final class AdvancementProgressAccess {
	private static final String PROGRESSION_PREFIX = "kagurabachi_craft:progression/";
	private static final String GUIDE_PREFIX = "kagurabachi_craft:guide/";

	private AdvancementProgressAccess() {
	}

	/**
	 * Marked internal so ProgressionAdvancementEventHandler ignores the earn event this raises and
	 * does not reapply side effects.
	 */
	public static void grant(ServerPlayer player, String relativeId) {
		AdvancementSyncContext.runInternalGrant(
				() -> AdvancementUtils.grant(player, PROGRESSION_PREFIX + relativeId));
	}

	public static void revoke(ServerPlayer player, String relativeId) {
		AdvancementSyncContext.runInternalGrant(
				() -> AdvancementUtils.revoke(player, PROGRESSION_PREFIX + relativeId));
	}

	/**
	 * Reads under the guide prefix, not the progression prefix, and is not wrapped because it
	 * changes nothing.
	 */
	public static boolean hasGuideUnlock(ServerPlayer player, String relativeId) {
		return AdvancementUtils.has(player, GUIDE_PREFIX + relativeId);
	}
}
