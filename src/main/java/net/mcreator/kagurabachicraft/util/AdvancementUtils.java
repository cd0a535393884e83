package net.mcreator.kagurabachicraft.util;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Grants, revokes and reads advancements by their full id string, such as
 * "kagurabachi_craft:guide/enten". An id that does not parse or names no loaded advancement is
 * ignored, and has() reports false for it.
 */
public final class AdvancementUtils {
	private AdvancementUtils() {
	}

	/**
	 * Awards every criterion still open, which completes the advancement.
	 */
	public static void grant(ServerPlayer player, String advancementId) {
		AdvancementHolder holder = find(player, advancementId);
		if (holder == null)
			return;
		AdvancementProgress progress = player.getAdvancements().getOrStartProgress(holder);
		// An advancement that is already done is left untouched.
		if (progress.isDone())
			return;
		// Copied first, because awarding a criterion changes the progress being read.
		List<String> remaining = new ArrayList<>();
		progress.getRemainingCriteria().forEach(remaining::add);
		for (String criterion : remaining)
			player.getAdvancements().award(holder, criterion);
	}

	/**
	 * Takes back every completed criterion, so the advancement can be earned again.
	 */
	public static void revoke(ServerPlayer player, String advancementId) {
		AdvancementHolder holder = find(player, advancementId);
		if (holder == null)
			return;
		AdvancementProgress progress = player.getAdvancements().getOrStartProgress(holder);
		List<String> completed = new ArrayList<>();
		// Copied before revoking, for the same reason as in grant.
		progress.getCompletedCriteria().forEach(completed::add);
		for (String criterion : completed)
			player.getAdvancements().revoke(holder, criterion);
	}

	public static boolean has(ServerPlayer player, String advancementId) {
		AdvancementHolder holder = find(player, advancementId);
		return holder != null && player.getAdvancements().getOrStartProgress(holder).isDone();
	}

	@Nullable
	private static AdvancementHolder find(ServerPlayer player, String advancementId) {
		if (player == null || advancementId == null)
			return null;
		// tryParse returns null for a malformed id. An id without a namespace is read under
		// "minecraft", not this mod's namespace.
		ResourceLocation id = ResourceLocation.tryParse(advancementId);
		// get returns null for an id with no loaded advancement.
		return id == null ? null : player.server.getAdvancements().get(id);
	}
}
