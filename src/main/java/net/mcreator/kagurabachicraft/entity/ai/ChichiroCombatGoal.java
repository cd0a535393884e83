/*
 * Drives a ChichiroVSSojoArcEntity in combat on every tick while it has a living target. It walks
 * to and faces the target, releases a scheduled heavy attack once its tick arrives, and runs
 * low-health Enten buffs. It then tries a light attack, a dash and a special action, each by
 * distance. Every cooldown is an absolute game tick kept in the entity's persistent NBT; a missing
 * key reads as 0, so every action starts ready. Cooldowns pass through NpcFatigueRuntime scaling,
 * and each dash, buff or special that fires adds fatigue.
 */
package net.mcreator.kagurabachicraft.entity.ai;

import java.util.EnumSet;

import net.mcreator.kagurabachicraft.entity.construct.ChichiroVSSojoArcEntity;
import net.mcreator.kagurabachicraft.entity.npc.NPCEntenPrimaryProcedure;
import net.mcreator.kagurabachicraft.entity.npc.NPCEntenSecondaryProcedure;
import net.mcreator.kagurabachicraft.entity.npc.NPCEntenSpecialProcedure;
import net.mcreator.kagurabachicraft.entity.npc.NPCEntenSupportive1Procedure;
import net.mcreator.kagurabachicraft.entity.npc.NPCEntenSupportive2Procedure;
import net.mcreator.kagurabachicraft.entity.npc.NPCHeavyAttackProcedure;
import net.mcreator.kagurabachicraft.entity.npc.NPCLightAttackProcedure;
import net.mcreator.kagurabachicraft.entity.npc.fatigue.NpcFatigueRuntime;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Enten.EntenSorcery;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public class ChichiroCombatGoal extends Goal {
	/**
	 * Ranges are in blocks as returned by distanceTo: light attacks at 5 or closer, dashes above 6
	 * up to 18, so a target between 5 and 6 blocks gets neither.
	 */
	private static final double MELEE_RANGE = 5.0;
	private static final double DASH_MIN_RANGE = 6.0;
	private static final double DASH_MAX_RANGE = 18.0;
	/**
	 * Cooldowns are in game ticks before fatigue scaling; each is added to the current game time
	 * and stored as the next tick the action is allowed.
	 */
	private static final int LIGHT_ATTACK_COOLDOWN = 18;
	private static final int SPECIAL_COOLDOWN = 100;
	private static final int DASH_COOLDOWN = 60;

	// Ajustar cooldowns de Enten
	private static final int ENTEN_SPECIAL_COOLDOWN = 400; // 20 segundos entre Niki especiales
	private static final int ENTEN_SUPPORTIVE2_COOLDOWN = 300; // 15 segundos entre Niki buffs

	private final ChichiroVSSojoArcEntity chichiro;

	public ChichiroCombatGoal(ChichiroVSSojoArcEntity chichiro) {
		this.chichiro = chichiro;
		// The MOVE and LOOK flags keep other goals that use these flags from steering or turning
		// the entity while this goal runs.
		this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
	}

	@Override
	public boolean canUse() {
		LivingEntity target = chichiro.getTarget();
		return target != null && target.isAlive();
	}

	@Override
	public boolean canContinueToUse() {
		return this.canUse();
	}

	@Override
	public boolean requiresUpdateEveryTick() {
		// Running every tick means the stored cooldown ticks and the scheduled heavy-attack tick
		// are checked against each game tick.
		return true;
	}

	@Override
	public void tick() {
		LivingEntity target = chichiro.getTarget();
		if (target == null || !target.isAlive())
			return;

		double distance = chichiro.distanceTo(target);
		long gameTime = chichiro.level().getGameTime();
		// A fraction of max health. For example, 15 of 40 gives 0.375, which passes the below-0.5
		// heal check but not the below-0.3 self-buff check.
		float healthPercent = chichiro.getHealth() / chichiro.getMaxHealth();

		CompoundTag nbt = chichiro.getPersistentData();

		// Movement
		chichiro.getNavigation().moveTo(target, 1.45);
		chichiro.getLookControl().setLookAt(target, 35.0f, 35.0f);

		// Heavy attack
		if (nbt.getBoolean("kbc_combat_is_charging_heavy_attack")) {
			// The heavy attack is released only once its scheduled tick is reached; while the
			// charging flag stays set, light attacks and specials are skipped.
			if (gameTime >= nbt.getLong("kbc_combat_heavy_attack_scheduled_tick")) {
				NPCHeavyAttackProcedure.performHeavyAttack(chichiro.level(), chichiro);
			}
		}

		// Enten buffs más ocasionales
		checkEntenBuffs(healthPercent, gameTime);

		if (distance <= MELEE_RANGE) {
			tryLightAttack(gameTime, target);
		}

		if (distance > DASH_MIN_RANGE && distance <= DASH_MAX_RANGE) {
			tryDash(gameTime, target);
		}

		// Specials are tried on every tick at any distance; their own gates and cooldown decide
		// whether anything fires.
		trySpecialAction(gameTime, distance, target);
	}

	private void tryLightAttack(long gameTime, LivingEntity target) {
		CompoundTag nbt = chichiro.getPersistentData();
		long nextAttack = nbt.getLong("kbc_npc_next_light_attack_tick");

		if (gameTime < nextAttack)
			return;
		if (nbt.getBoolean("kbc_combat_is_charging_heavy_attack"))
			return;

		NPCLightAttackProcedure.execute(chichiro.level(), chichiro, target);
		// Example: at tick 1000 with an unscaled 18-tick cooldown, the next light attack is
		// allowed at tick 1018.
		nbt.putLong("kbc_npc_next_light_attack_tick",
				gameTime + NpcFatigueRuntime.scaleCooldown(chichiro, LIGHT_ATTACK_COOLDOWN));
	}

	private void tryDash(long gameTime, LivingEntity target) {
		CompoundTag nbt = chichiro.getPersistentData();

		// NO CASTEAR SI ESTÁ ENREDADO EN MAGATSUMI
		if (nbt.getBoolean(SorceryNbtKeys.MAGATSUMI_WEBBED))
			return;

		long nextDash = nbt.getLong("kbc_npc_next_dash_tick");

		if (gameTime < nextDash)
			return;

		// Fatigue is added before the dash cooldown is scaled and stored.
		NPCChichiroDashProcedure.execute(chichiro, target);
		NpcFatigueRuntime.addSpecialFatigue(chichiro, gameTime);
		nbt.putLong("kbc_npc_next_dash_tick", gameTime + NpcFatigueRuntime.scaleCooldown(chichiro, DASH_COOLDOWN));
	}

	private void trySpecialAction(long gameTime, double distance, LivingEntity target) {
		CompoundTag nbt = chichiro.getPersistentData();

		if (nbt.getBoolean(SorceryNbtKeys.MAGATSUMI_WEBBED))
			return;

		// NO CASTEAR SI ESTÁ CARGANDO UN HEAVY ATTACK
		if (nbt.getBoolean("kbc_combat_is_charging_heavy_attack"))
			return;

		long nextSpecial = nbt.getLong("kbc_npc_next_special_attack_tick");

		if (gameTime < nextSpecial)
			return;
		// This is the fatigue gate. If the roll is at or above the scaled chance, nothing is cast
		// and the next check is pushed back by half the special cooldown, 50 ticks before scaling.
		if (chichiro.getRandom().nextDouble() >= NpcFatigueRuntime.scaleChance(chichiro, 1.0)) {
			nbt.putLong("kbc_npc_next_special_attack_tick",
					gameTime + NpcFatigueRuntime.scaleCooldown(chichiro, SPECIAL_COOLDOWN / 2));
			return;
		}

		// Intentar usar habilidades especiales de Enten más frecuentemente
		long nextEntenSpecial = nbt.getLong("kbc_npc_next_alt_special_tick");
		long nextSupportive2 = nbt.getLong("kbc_npc_next_supportive_tick");

		boolean canUseEntenSpecial = gameTime >= nextEntenSpecial;
		boolean canUseSupportive2 = gameTime >= nextSupportive2;
		boolean hasNiki = EntenSorcery.isNishikiActiveOn(chichiro);

		// Si el target es Magatsumi Owner, priorizar habilidades especiales de Enten más
		// frecuentemente
		// PERO NO SI YA ESTÁ USANDO NIKI
		if (isTargetMagatsumiOwner(target) && !hasNiki) {
			// Against a player holding Magatsumi in either hand, a roll under the scaled 0.45
			// chance spends the turn on the Enten special if it is ready, otherwise on the
			// supportive buff. It also starts the general special cooldown and returns before the
			// distance table.
			if ((canUseEntenSpecial || canUseSupportive2)
					&& chichiro.getRandom().nextDouble() < NpcFatigueRuntime.scaleChance(chichiro, 0.45)) {
				if (canUseEntenSpecial) {
					NPCEntenSpecialProcedure.execute(chichiro);
					nbt.putLong("kbc_npc_next_alt_special_tick",
							gameTime + NpcFatigueRuntime.scaleCooldown(chichiro, ENTEN_SPECIAL_COOLDOWN));
				} else {
					NPCEntenSupportive2Procedure.execute(chichiro);
					nbt.putLong("kbc_npc_next_supportive_tick",
							gameTime + NpcFatigueRuntime.scaleCooldown(chichiro, ENTEN_SUPPORTIVE2_COOLDOWN));
				}
				NpcFatigueRuntime.addSpecialFatigue(chichiro, gameTime);
				nbt.putLong("kbc_npc_next_special_attack_tick",
						gameTime + NpcFatigueRuntime.scaleCooldown(chichiro, SPECIAL_COOLDOWN));
				return;
			}
		}

		// One roll picks the action by distance band. Example: at 10 blocks with the Enten special
		// ready, a roll of 0.5 misses the special (which needs under 0.2), casts the secondary and
		// sets a 200-tick cooldown.
		double roll = chichiro.getRandom().nextDouble();
		long specialCooldown = SPECIAL_COOLDOWN;

		// In melee, rolls split 30% heavy attack, 45% secondary and 25% primary.
		if (distance <= MELEE_RANGE) {
			if (roll < 0.3) {
				NPCHeavyAttackProcedure.execute(chichiro.level(), chichiro, true);
			} else if (roll < 0.75) {
				NPCEntenSecondaryProcedure.execute(chichiro);
				specialCooldown = 200;
			} else {
				NPCEntenPrimaryProcedure.execute(chichiro, target);
			}
		} else if (distance <= 15.0) {
			// If the Enten special is on cooldown, rolls under 0.2 fall through to the secondary.
			if (canUseEntenSpecial && roll < 0.2) {
				NPCEntenSpecialProcedure.execute(chichiro);
				nbt.putLong("kbc_npc_next_alt_special_tick",
						gameTime + NpcFatigueRuntime.scaleCooldown(chichiro, ENTEN_SPECIAL_COOLDOWN));
			} else if (roll < 0.6) {
				NPCEntenSecondaryProcedure.execute(chichiro);
				specialCooldown = 200;
			} else if (roll < 0.8) {
				NPCEntenPrimaryProcedure.execute(chichiro, target);
			} else {
				NPCEntenSupportive1Procedure.execute(chichiro);
			}
		} else {
			if (canUseEntenSpecial && roll < 0.15) {
				NPCEntenSpecialProcedure.execute(chichiro);
				nbt.putLong("kbc_npc_next_alt_special_tick",
						gameTime + NpcFatigueRuntime.scaleCooldown(chichiro, ENTEN_SPECIAL_COOLDOWN));
			} else if (roll < 0.65) {
				NPCEntenSecondaryProcedure.execute(chichiro);
				specialCooldown = 200;
			} else if (chichiro.getRandom().nextBoolean()) {
				NPCEntenSupportive1Procedure.execute(chichiro);
			} else {
				NPCEntenPrimaryProcedure.execute(chichiro, target);
			}
		}

		// Every branch that reaches this point has cast something, so fatigue and the chosen
		// cooldown always apply; specialCooldown stays 100 unless the secondary set it to 200.
		NpcFatigueRuntime.addSpecialFatigue(chichiro, gameTime);
		nbt.putLong("kbc_npc_next_special_attack_tick",
				gameTime + NpcFatigueRuntime.scaleCooldown(chichiro, specialCooldown));
	}

	/**
	 * Only players count; other entities never trigger the Magatsumi priority.
	 */
	private static boolean isTargetMagatsumiOwner(LivingEntity target) {
		if (target instanceof Player player) {
			return player.getMainHandItem().is(KagurabachiCraftModItems.MAGATSUMI.get())
					|| player.getOffhandItem().is(KagurabachiCraftModItems.MAGATSUMI.get());
		}
		return false;
	}

	private void checkEntenBuffs(float healthPercent, long gameTime) {
		CompoundTag nbt = chichiro.getPersistentData();

		// Healing más ocasional
		if (healthPercent < 0.5f) {
			long nextSupportive = nbt.getLong("kbc_npc_next_supportive_tick");
			if (gameTime >= nextSupportive) {
				NPCEntenSupportive2Procedure.execute(chichiro);
				NpcFatigueRuntime.addSpecialFatigue(chichiro, gameTime);
				nbt.putLong("kbc_npc_next_supportive_tick",
						gameTime + NpcFatigueRuntime.scaleCooldown(chichiro, ENTEN_SUPPORTIVE2_COOLDOWN));
			}
		}

		// Self-buff más selectivo
		if (healthPercent < 0.3f && !nbt.getBoolean("kbc_npc_special_runtime_used")) {
			long nextSpecial = nbt.getLong("kbc_npc_next_alt_special_tick");
			if (gameTime >= nextSpecial) {
				NPCEntenSpecialProcedure.execute(chichiro);
				NpcFatigueRuntime.addSpecialFatigue(chichiro, gameTime);
				nbt.putLong("kbc_npc_next_alt_special_tick",
						gameTime + NpcFatigueRuntime.scaleCooldown(chichiro, ENTEN_SPECIAL_COOLDOWN));
				nbt.putBoolean("kbc_npc_special_runtime_used", true);
			}
		}
	}
}
