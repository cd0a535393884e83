/*
 * Handles a light-attack request on the server for a player in combat mode. It runs a chain of
 * early returns over persistent NBT flags, tick cooldowns and the held item. If all pass, it
 * records the attack tick, then either resolves a player-versus-player clash or falls through to
 * the area attack.
 */
package net.mcreator.kagurabachicraft.procedures;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

public class ExecuteLightAttackProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
		// --- 基本ガード ---
		if (entity == null || !(entity instanceof Player player))
			return;
		if (world.isClientSide())
			return;
		if (!player.getPersistentData().getBoolean("CombatMode"))
			return;

		// --- クールダウン管理 ---
		final CompoundTag nbt = player.getPersistentData();
		// Both cooldown keys hold an absolute game tick. A missing key reads as 0, so it never
		// blocks.
		long currentTime = world.getLevelData().getGameTime();

		// 1. コンボのクールダウン中か
		if (currentTime < nbt.getLong("comboCooldownUntilTick"))
			return;

		// 2. ライトアタックそのもののクールダウン中か
		if (currentTime < nbt.getLong("lightAttackCooldownUntilTick"))
			return;

		// --- チャージ中は通常攻撃しないようにする ---
		if (nbt.getBoolean("isChargingHeavyAttack")) {
			return; // チャージ中はライトアタック処理を完全に無視
		}

		ItemStack mainHandItem = player.getMainHandItem();
		// A drawn sword is a tagged sword whose sheathed component is anything but 1. A missing
		// component defaults to 0, which counts as drawn.
		boolean isSwordDrawn = mainHandItem.is(ItemTags.create(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "swords")))
				&& (mainHandItem.getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0)) != 1;

		// 剣を抜刀していない場合は、素手または素手判定の武器を持っているか確認
		if (!isSwordDrawn) {
			boolean canPerformUnarmedAttack = mainHandItem.isEmpty()
					|| mainHandItem.is(ItemTags.create(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "hand_weapon")));

			if (!canPerformUnarmedAttack) {
				return;
			}
		}

		// 攻撃時刻を記録します。
		RecordAttackTickProcedure.execute(player);
		// A clash, when it happens, replaces the area attack, but the attack tick has already been
		// recorded by then.
		if (HandlePVPClashProcedure.execute(world, player)) {
			return;
		}

		ExecuteAreaAttackProcedure.execute(world, player);
	}

}
