/*
 * Chooses the Chichiro entity's combat action on the server whenever its attack target is about to
 * change. Per-entity state lives in persistent NBT: cooldown deadlines as absolute game-time
 * ticks, an attack counter, a combo step and a fish count. Each call runs at most one action in
 * priority order: water jump, support or healing, counter-triggered special, random special, then
 * approach or a four-step melee combo. It returns after the first action that fires. The
 * counter-triggered and random specials wait on the shared "aiActionCooldown" deadline; the
 * support abilities ignore it but set it.
 */
package net.mcreator.kagurabachicraft.procedures;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.entity.ChichiroRokuhiroVSSojoArcEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

@EventBusSubscriber
public class ChichiroAIProcedure {
	@SubscribeEvent
	public static void onEntitySetsAttackTarget(LivingChangeTargetEvent event) {
		if (event.getEntity().level().isClientSide())
			return;
		execute(event, event.getEntity().level(), event.getEntity(), event.getNewAboutToBeSetTarget());
	}

	/**
	 * Overload for callers that have no event object.
	 */
	public static void execute(LevelAccessor world, LivingEntity entity, @Nullable LivingEntity newTarget) {
		execute(null, world, entity, newTarget);
	}

	private static void execute(@Nullable LivingChangeTargetEvent event, LevelAccessor world, LivingEntity entity, @Nullable LivingEntity newTarget) {
		if (!(entity instanceof ChichiroRokuhiroVSSojoArcEntity chichiro))
			return;
		// Nothing happens when the target is being cleared or is already dead.
		if (newTarget == null || !newTarget.isAlive())
			return;

		// chichiroエンティティのNBTタグを取得
		CompoundTag nbt = chichiro.getPersistentData();
		// A missing NBT key reads as 0, so every cooldown is ready the first time it is checked.
		long currentTime = world.getLevelData().getGameTime();

		// ターゲットの方を向く
		chichiro.getLookControl().setLookAt(newTarget, 30.0F, 30.0F);
		chichiro.setYHeadRot(chichiro.getYRot());

		// 水中または雨の中でジャンプ（クールダウン付き）
		if (chichiro.isInWaterOrRain() && chichiro.onGround() && currentTime > nbt.getLong("waterJumpCooldown")) {
			// Path-following is halted before the boost of 0.7 is added to vertical speed; the
			// 20-tick cooldown and early return keep other actions from running on the same call.
			chichiro.getNavigation().stop();
			chichiro.setDeltaMovement(chichiro.getDeltaMovement().add(0, 0.7, 0));
			// Flags the velocity change so it is sent to clients.
			chichiro.hurtMarked = true;
			nbt.putLong("waterJumpCooldown", currentTime + 20);
			return;
		}

		// 回復・支援能力の優先使用
		if (tryUseSupportAbilities(chichiro, nbt, currentTime)) {
			return;
		}

		// ターゲットとの距離を取得
		double distanceToTargetSqr = chichiro.distanceToSqr(newTarget);

		// カウンターベースの能力使用（攻撃回数に応じた特殊攻撃）
		if (tryUseCounterBasedAbility(world, chichiro, newTarget, nbt, currentTime, distanceToTargetSqr)) {
			return;
		}

		// 距離に応じた処理
		if (distanceToTargetSqr > 16.0) {
			// 距離が4ブロックより遠い: ターゲットに接近
			chichiro.getNavigation().stop();
			// ランダム攻撃を試行（接近中）
			if (!tryUseRandomAttackAbility(world, chichiro, newTarget, nbt, currentTime, distanceToTargetSqr)) {
				// Walks toward the target at speed 1.4 only when no random ability fired this
				// call.
				chichiro.getNavigation().moveTo(newTarget, 1.4);
			}
		} else {
			// 距離が4ブロック以内: 移動停止・攻撃サイクルに専念
			chichiro.getNavigation().stop();
			// ランダムな追加攻撃能力を試行
			if (tryUseRandomAttackAbility(world, chichiro, newTarget, nbt, currentTime, distanceToTargetSqr)) {
				return;
			}
			// 基本攻撃のクールダウン（コンボ特殊攻撃）
			if (currentTime >= nbt.getLong("lastAttackTick") + 10L) {
				// Example: with the last hit at tick 100, a call at tick 115 advances the step,
				// while a call at tick 150 (beyond 140) restarts at 1; step 5 also wraps back to
				// 1.
				int attackCounter = nbt.getInt("attackCounter");
				int comboStep = nbt.getInt("comboStep") + 1;
				if (currentTime > nbt.getLong("lastAttackTick") + 40) {
					comboStep = 1; // コンボリセット
				}
				if (comboStep > 4) {
					comboStep = 1; // 4段コンボ
				}
				NPCAreaAttackProcedure.execute(world, chichiro, comboStep);
				nbt.putInt("comboStep", comboStep);
				nbt.putLong("lastAttackTick", currentTime);
				// This counter feeds the every-8th and every-10th checks in
				// tryUseCounterBasedAbility.
				nbt.putInt("attackCounter", attackCounter + 1);
			}
		}
	}

	// 回復・支援能力の使用判定
	private static boolean tryUseSupportAbilities(LivingEntity chichiro, CompoundTag nbt, long currentTime) {
		// 体力が40%未満の時の特殊回復
		if (chichiro.getHealth() < chichiro.getMaxHealth() * 0.4 && currentTime >= nbt.getLong("nishikiSupportCooldown")) {
			// The 40% check comes first. At 30% health both branches qualify, so the 70% heal runs
			// only while the 40% cooldown is active.
			NPCEntenSupportive2Procedure.execute(chichiro);
			nbt.putLong("nishikiSupportCooldown", currentTime + 1000); // 50秒クールダウン
			nbt.putLong("aiActionCooldown", currentTime + 50);
			return true;
		}

		// 体力が70%未満の時の基本回復
		if (chichiro.getHealth() < chichiro.getMaxHealth() * 0.7 && currentTime >= nbt.getLong("nishikiCooldown")) {
			NPCEntenSpecialProcedure.execute(chichiro);
			nbt.putLong("nishikiCooldown", currentTime + 1600); // 80秒クールダウン
			nbt.putLong("aiActionCooldown", currentTime + 50);
			return true;
		}

		// 魚召喚が必要で、魚カウントが少ない場合
		int fishCount = nbt.getInt("kuroFishCount");
		if (fishCount < 3 && currentTime >= nbt.getLong("summonFishCooldown")) {
			// Repeats every 80 ticks while the stored count stays below 3; the count is cleared to
			// 0 when the fish are spent.
			NPCEntenSupportive1Procedure.execute(chichiro);
			nbt.putLong("summonFishCooldown", currentTime + 80); // 4秒クールダウン
			nbt.putLong("aiActionCooldown", currentTime + 20);
			return true;
		}

		return false;
	}

	// カウンターベースの能力使用判定（特殊パターン）
	private static boolean tryUseCounterBasedAbility(LevelAccessor world, LivingEntity chichiro, LivingEntity target, CompoundTag nbt, long currentTime, double distanceSqr) {
		if (currentTime < nbt.getLong("aiActionCooldown")) {
			return false;
		}

		int attackCounter = nbt.getInt("attackCounter");
		// A new entity starts at 0, so no counter ability fires before its first recorded attack.
		if (attackCounter <= 0) {
			return false;
		}

		// 10回ごとの特殊能力使用（殺意の残滓スーパー版）
		if (attackCounter % 10 == 0 && currentTime >= nbt.getLong("kuroShredCooldown") && distanceSqr <= 100.0 && chichiro.hasLineOfSight(target) && nbt.getInt("kuroFishCount") > 0) {
			// Needs the target within 10 blocks (100 is 10 squared), in sight, and at least one
			// fish. Since a count such as 40 is divisible by both 10 and 8, this branch wins when
			// it qualifies.
			NPCEntenSecondaryProcedure.execute(chichiro, nbt.getInt("kuroFishCount"));
			nbt.putInt("kuroFishCount", 0);
			nbt.putLong("kuroShredCooldown", currentTime + 300);
			nbt.putLong("aiActionCooldown", currentTime + 60);
			// Advancing the counter moves it off the multiple, so the same special does not fire
			// again on the next call.
			nbt.putInt("attackCounter", attackCounter + 1);
			return true;
		}

		// 8回ごとに殺意の片鱗
		if (attackCounter % 8 == 0 && currentTime >= nbt.getLong("kuroSlashCooldown") && distanceSqr > 64.0) {
			// Used only beyond 8 blocks (64 is 8 squared).
			NPCEntenPrimaryProcedure.execute(chichiro, target);
			nbt.putLong("kuroSlashCooldown", currentTime + 60);
			nbt.putLong("aiActionCooldown", currentTime + 25);
			nbt.putInt("attackCounter", attackCounter + 1);
			return true;
		}

		return false;
	}

	// ランダム攻撃能力使用判定
	private static boolean tryUseRandomAttackAbility(LevelAccessor world, LivingEntity chichiro, LivingEntity target, CompoundTag nbt, long currentTime, double distanceSqr) {
		if (currentTime < nbt.getLong("aiActionCooldown")) {
			return false;
		}

		RandomSource random = world.getRandom();
		// One roll serves both branches. For example, a roll of 0.15 with the target 6 blocks away
		// (36 > 25) fails the heavy attack but passes the under-0.3 slash check.
		float choice = random.nextFloat();
		int attackCounter = nbt.getInt("attackCounter");

		// 20%の確率で重攻撃
		if (choice < 0.2f && distanceSqr <= 25.0 && currentTime >= nbt.getLong("heavyAttackCooldown")) {
			// Needs the target within 5 blocks (25 is 5 squared).
			NPCSwordHeavyAttackProcedure.performRandomSlash(world, chichiro);
			nbt.putLong("heavyAttackCooldown", currentTime + 120);
			nbt.putLong("aiActionCooldown", currentTime + 40);
			nbt.putInt("attackCounter", attackCounter + 1);
			return true;
		}

		// 10%の確率で殺意の片鱗
		if (choice < 0.3f && currentTime >= nbt.getLong("kuroSlashCooldown")) {
			NPCEntenPrimaryProcedure.execute(chichiro, target);
			nbt.putLong("kuroSlashCooldown", currentTime + 60);
			nbt.putLong("aiActionCooldown", currentTime + 25);
			nbt.putInt("attackCounter", attackCounter + 1);
			return true;
		}

		return false;
	}
}
