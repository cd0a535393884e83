/*
 * Starts a taunt on the PRESS phase, on the server only. It stores an active flag and an end tick
 * under MurasamaSorcery's keys, and forces nearby hostile-eligible mobs to target the player. When
 * at least one mob was taunted, the player gets a timed power modifier. onTauntCounter answers an
 * attacker with a primary-style slash and grants the same modifier again.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Murasama;

import java.util.List;

import net.mcreator.kagurabachicraft.combat.damage.PowerModifierEngine;
import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public class ExecuteMurasamaSupportive1Procedure {

	public static void execute(Player player, Ability.ActivationPhase phase, MurasamaSorcery sorcery) {
		if (player.level().isClientSide())
			return;
		if (phase != Ability.ActivationPhase.PRESS)
			return;

		// With a 400-tick duration, a press at game time 1000 stores an end tick of 1400.
		long endTick = player.level().getGameTime() + MurasamaConfig.SUPPORTIVE_1_TAUNT_DURATION_TICKS;

		player.getPersistentData().putBoolean(MurasamaSorcery.TAUNT_ACTIVE_KEY, true);
		player.getPersistentData().putLong(MurasamaSorcery.TAUNT_END_TICK_KEY, endTick);

		double r = MurasamaConfig.SUPPORTIVE_1_TAUNT_RADIUS;
		// The box is a cube of half-size 16 around the player. The distanceTo filter trims the
		// result to a 16-block sphere, dropping alive attackable mobs in the corners.
		AABB box = new AABB(player.getX() - r, player.getY() - r, player.getZ() - r, player.getX() + r, player.getY() + r, player.getZ() + r);
		List<Mob> mobs = player.level().getEntitiesOfClass(Mob.class, box, m -> m.isAlive() && m.isAttackable() && !player.isAlliedTo(m) && m.distanceTo(player) <= r);

		int tauntedCount = 0;
		for (Mob mob : mobs) {
			mob.setTarget(player);
			tauntedCount++;
		}

		// The 2.0 modifier lasts 200 ticks and is granted only when at least one mob was
		// retargeted.
		if (tauntedCount > 0) {
			PowerModifierEngine.setTimedModifier(player, "murasama_supportive_1", 2.0f, MurasamaConfig.SUPPORTIVE_1_STRENGTH_DURATION_TICKS, player.level().getGameTime());
		}

		SetupAnimationsHandler.setAnimationClientside(player, "murasama_supportive_1", false);
	}

	public static void onTauntCounter(Player player, LivingEntity attacker) {
		if (player.level().isClientSide())
			return;
		ExecuteMurasamaPrimaryProcedure.spawnSlash(player, attacker, MurasamaConfig.SUPPORTIVE_1_COUNTER_DAMAGE);
		// Uses the same modifier id, value and duration as the press.
		PowerModifierEngine.setTimedModifier(player, "murasama_supportive_1", 2.0f, MurasamaConfig.SUPPORTIVE_1_STRENGTH_DURATION_TICKS,
			player.level().getGameTime());
	}
}
