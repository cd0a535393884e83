package net.mcreator.kagurabachicraft.procedures;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

public class RecordAttackTickProcedure {

	/**
	 * Records the tick of the attacker's latest hit.
	 */
	public static void execute(LivingEntity attacker) {
		if (attacker == null)
			return;

		long currentTime = attacker.level().getGameTime();
		CompoundTag nbt = attacker.getPersistentData();

		// Save the tick of the hit for combo window logic
		nbt.putLong("lastAttackTick", currentTime);

		// Always clear the perfect-attack flag when a new hit is made
		nbt.remove("lastAttackWasPerfect");
	}
}
