package net.mcreator.kagurabachicraft.procedures;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

public class ProcessHandToHandComboProcedure {

	/**
	 * Advances the combo step when a hit lands within 20 ticks of the last
	 * attack, wrapping back to 1 after step 4, and returns the new step.
	 */
	public static int execute(LivingEntity attacker, boolean hitLanded) {
		// A null attacker returns step 0 and writes nothing.
		if (attacker == null)
			return 0;

		CompoundTag nbt = attacker.getPersistentData();
		long currentTime = attacker.level().getLevelData().getGameTime();

		double lastAttackTick = nbt.getDouble("lastAttackTick");
		double comboStep = nbt.getDouble("comboStep");

		if (hitLanded) {
			// Chaining requires under 20 ticks between hits; exactly 20 starts over at 1.
			if (currentTime - lastAttackTick < 20) {
				comboStep++;
			} else {
				comboStep = 1;
			}

			// Steps run 1, 2, 3, 4, then back to 1.
			if (comboStep > 4)
				comboStep = 1;
		} else {
			// Reset the combo when the attack did not land
			comboStep = 0;
		}

		nbt.putDouble("comboStep", comboStep);
		// The tick is written on a miss as well, so the combo window restarts from the missed
		// attack.
		nbt.putDouble("lastAttackTick", currentTime);

		return (int) comboStep;
	}
}
