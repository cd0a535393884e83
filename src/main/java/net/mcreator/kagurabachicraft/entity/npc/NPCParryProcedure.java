package net.mcreator.kagurabachicraft.entity.npc;

import net.mcreator.kagurabachicraft.combat.clash.ExecuteParryProcedure;
import net.mcreator.kagurabachicraft.entity.ai.SojoReactionSystem;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * NPC Parry System
 * Handles automatic parry logic for NPC entities
 */
public class NPCParryProcedure {
	
	/**
	 * Attempt to parry an incoming attack
	 * Returns true if parry was successful
	 */
	public static boolean activateParry(LivingEntity npc, Player attacker) {
		if (npc == null || attacker == null) {
			return false;
		}
		
		// Skip for client side
		if (npc.level().isClientSide()) {
			return false;
		}
		
		// Check for incoming attack FIRST (so we don't set cooldown if not needed)
		SojoReactionSystem.ReactionResult reaction = SojoReactionSystem.analyzeIncomingAttack(npc, attacker);
		
		// The reaction is checked before the cooldown, so an attack that cannot be parried does
		// not use up the 60-tick timer.
		if (reaction.type != SojoReactionSystem.ReactionType.PARRY) {
			// Attack cannot be parried
			return false;
		}
		
		// Attack matches! Now check if we can parry (cooldown)
		CompoundTag nbt = npc.getPersistentData();
		long currentTick = npc.level().getGameTime();
		
		long lastParryTick = nbt.getLong("npc_last_parry_tick");
		// A missing key reads as 0, so the first parry is allowed once game time is at least 60.
		if (currentTick - lastParryTick < 60) {
			return false; // Wait 60 ticks (3 seconds) between parry attempts
		}
		
		// Activate parry stance
		nbt.putBoolean("npc_is_blocking", true);
		// Parry window is inclusive: set at tick 100, hits on ticks 100 through 105 can be
		// parried.
		nbt.putLong("npc_parry_window_until_tick", currentTick + 5); // 5 tick window (0.25 seconds)
		nbt.putLong("npc_last_parry_tick", currentTick);
		// This key is only written here; the gating above uses npc_last_parry_tick.
		nbt.putLong("npc_parry_attempt_cooldown_until_tick", currentTick + 60); // 3 second cooldown
		
		// Spawn parry ready particles
		if (npc.level() instanceof ServerLevel serverLevel) {
			Vec3 npcPos = npc.position().add(0, npc.getBbHeight() / 2.0f, 0);
			serverLevel.sendParticles(
				KagurabachiCraftModParticleTypes.SPARK_FIRE.get(),
				npcPos.x, npcPos.y, npcPos.z,
				10, 0.2, 0.2, 0.2, 0.05
			);
		}
		
		return true;
	}
	
	/**
	 * Check if NPC successfully parried an incoming attack
	 */
	public static void checkParry(LivingEntity npc, Player attacker) {
		if (npc == null || attacker == null) {
			return;
		}
		
		// Skip for client side
		if (npc.level().isClientSide()) {
			return;
		}
		
		CompoundTag nbt = npc.getPersistentData();
		
		// Check if NPC is in parry stance
		if (!nbt.getBoolean("npc_is_blocking")) {
			return;
		}
		
		long currentTick = npc.level().getGameTime();
		long parryWindowEnd = nbt.getLong("npc_parry_window_until_tick");
		
		// Check if parry window is still active
		if (currentTick > parryWindowEnd) {
			nbt.putBoolean("npc_is_blocking", false);
			return;
		}
		
		// Check if incoming attack just happened (within last 5 ticks)
		long lastAttackTick = attacker.getPersistentData().getLong("lastAttackTick");
		// Relies on the attacker's "lastAttackTick" being written elsewhere; if it is absent it
		// reads as 0 and the check fails on any later tick.
		if (currentTick - lastAttackTick > 5) {
			return; // Too old, not an immediate incoming attack
		}
		
		// Check if attacker is close enough (within 5 blocks)
		double distance = npc.distanceTo(attacker);
		if (distance > 5.0) {
			return;
		}
		
		// PARRY SUCCESS!
		ExecuteParryProcedure.execute(npc, attacker);
		
		// Reset parry state
		nbt.putBoolean("npc_is_blocking", false);
		// Zeroing the end tick means isParrying reports false even if the flag were set again
		// without a new window.
		nbt.putLong("npc_parry_window_until_tick", 0L);
		
		// Enable counter attack window
		nbt.putBoolean("npc_should_counter_attack", true);
		// Counter window is inclusive: a parry at tick 200 allows a counter through tick 220.
		nbt.putLong("npc_counter_attack_until_tick", currentTick + 20); // 1 second window to counterattack
	}
	
	/**
	 * Check if NPC is in parry stance
	 */
	public static boolean isParrying(LivingEntity npc) {
		if (npc == null) {
			return false;
		}
		
		if (npc.level().isClientSide()) {
			return false;
		}
		
		CompoundTag nbt = npc.getPersistentData();
		if (!nbt.getBoolean("npc_is_blocking")) {
			return false;
		}
		
		long currentTick = npc.level().getGameTime();
		long parryWindowEnd = nbt.getLong("npc_parry_window_until_tick");
		
		// This is read-only and does not clear an expired flag; checkParry does that.
		return currentTick <= parryWindowEnd;
	}
	
	/**
	 * Check if NPC should counterattack after parry
	 */
	public static boolean shouldCounterAttack(LivingEntity npc) {
		if (npc == null) {
			return false;
		}
		
		if (npc.level().isClientSide()) {
			return false;
		}
		
		CompoundTag nbt = npc.getPersistentData();
		if (!nbt.getBoolean("npc_should_counter_attack")) {
			return false;
		}
		
		long currentTick = npc.level().getGameTime();
		// An expired window is cleared on read, so later calls fail at the flag check without
		// comparing ticks.
		if (currentTick > nbt.getLong("npc_counter_attack_until_tick")) {
			nbt.putBoolean("npc_should_counter_attack", false);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Cancel counter attack window
	 */
	public static void cancelCounterAttack(LivingEntity npc) {
		if (npc == null) {
			return;
		}
		
		if (npc.level().isClientSide()) {
			return;
		}
		
		CompoundTag nbt = npc.getPersistentData();
		nbt.putBoolean("npc_should_counter_attack", false);
	}
}
