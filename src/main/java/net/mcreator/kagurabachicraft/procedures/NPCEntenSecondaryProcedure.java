package net.mcreator.kagurabachicraft.procedures;

import java.util.List;

import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 
 * ENTEN NPC - SECONDARY ATTACK (Kagura's Boundary Path, Shadow Cilian's Wail) - DASH
 * 
 * This attack has the NPC perform a forward dash whose speed, range and damage
 * scale with the number of fish consumed.
 * 
 */
public class NPCEntenSecondaryProcedure {
	/**
	 * Returns right away when the fish count is zero or negative. Each fish adds speed, range and
	 * damage; for example, 4 fish gives a multiplier of 4.0, 25 blocks of range and 8 base damage.
	 */
	public static void execute(LivingEntity attacker, int fishConsumed) {
		if (attacker == null || attacker.level().isClientSide() || fishConsumed <= 0)
			return;

		LevelAccessor world = attacker.level();

		// --- 1. Dash Logic ---
		world.playSound(null, attacker.blockPosition(), SoundEvents.WITHER_DEATH, SoundSource.PLAYERS, 1.2f, 1.5f); // Dash sound

		double dashMultiplier = 3.0 + (fishConsumed * 0.25);
		double dashDistance = 15.0 + (fishConsumed * 2.5);
		float baseDamage = fishConsumed * 2.0f;
		float damage = DamageHelper.calculate(attacker, baseDamage, DamageHelper.DamageType.SORCERY);

		Vec3 lookVec = attacker.getLookAngle();
		// The vertical velocity is fixed at 0.25 and the look pitch is ignored. The dash therefore
		// always hops forward horizontally.
		attacker.setDeltaMovement(lookVec.x * dashMultiplier, 0.25, lookVec.z * dashMultiplier);
		// Marking the entity as hurt makes the new velocity reach clients this tick.
		attacker.hurtMarked = true;

		// --- 2. Handle Collision in a Loop ---
		for (int i = 0; i < (int) dashDistance; i++) {
			// Hit checks run along the look line from the current eye position, all in the same
			// tick the velocity is set. The sweep covers the path ahead, not the path actually
			// travelled.
			Vec3 currentPos = attacker.getEyePosition().add(lookVec.scale(i));

			// --- Collision Check at each segment of the dash ---
			AABB area = new AABB(currentPos, currentPos).inflate(2.5, 2.0, 2.5);
			// There is no record of entities already hit. Overlapping 5×4×5 boxes spaced 1 block
			// apart can catch the same target several times, and how repeats are handled depends
			// on dealDamage.
			List<Entity> targets = world.getEntities(attacker, area, e -> e instanceof LivingEntity && !e.is(attacker) && !attacker.isAlliedTo(e));

			for (Entity target : targets) {
				CompoundTag params = new CompoundTag();
				params.putInt("fishConsumed", fishConsumed);
				// Pass the scaled damage to the utility.
				AttackData.dealDamage(attacker, target, damage, "enten_secondary", params);
			}
		}
	}
}
