package net.mcreator.kagurabachicraft.entity.ai;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

/**
 * Système de combos pour Sojo Faust
 * Gère les combos de compétences qui s'enchaînent de manière fluide
 */
public class SojoComboManager {
	/**
	 * All combo state lives in the entity's persistent NBT under these keys, so it survives saving
	 * and is shared by every caller for that entity.
	 */
	private static final String CURRENT_COMBO_KEY = "sojo_current_combo";
	private static final String COMBO_STEP_KEY = "sojo_combo_step";
	private static final String COMBO_START_TICK_KEY = "sojo_combo_start_tick";
	private static final String LAST_COMBO_TICK_KEY = "sojo_last_combo_tick";
	private static final String COMBO_NEXT_STEP_TICK_KEY = "sojo_combo_next_step_tick";
	
	// Délai entre les étapes d'un combo (en ticks)
	private static final int COMBO_STEP_DELAY_TICKS = 15;
	
	/**
	 * Types de combos disponibles
	 */
	public enum ComboType {
		LIGHTNING_RUSH,      // Combo 1 : Éclair → Coup gravitationnel → Dash → Mur de glace → Éclair
		ICE_WALL_PUNISH,     // Combo 2 : Mur de glace → Mur de brume → Onde ternie
		MIST_AMBUSH,         // Combo 3 : Mur de brume → Coup gravitationnel
		DESPERATION_BURST    // Combo 4 : Phase 3 : Mur de glace → Mur de brume → Onde ternie
	}
	
	/**
	 * Démarre un combo
	 * 
	 * @param npc Le NPC qui utilise le combo
	 * @param comboType Le type de combo à démarrer
	 */
	public static void startCombo(LivingEntity npc, ComboType comboType) {
		if (npc == null || npc.level().isClientSide()) {
			return;
		}
		
		CompoundTag nbt = npc.getPersistentData();
		long currentTick = npc.level().getGameTime();
		
		// Starting a combo overwrites any running one and resets the step to 0, but leaves the
		// next-step tick from the previous combo in place.
		nbt.putString(CURRENT_COMBO_KEY, comboType.name());
		nbt.putInt(COMBO_STEP_KEY, 0);
		nbt.putLong(COMBO_START_TICK_KEY, currentTick);
		// Setting the last-combo tick at start is what canStartCombo measures its 60-tick cooldown
		// from, so the cooldown runs from when a combo begins, not when it ends.
		nbt.putLong(LAST_COMBO_TICK_KEY, currentTick);
	}
	
	/**
	 * Obtient le combo actuel en cours
	 * 
	 * @param npc Le NPC
	 * @return Le type de combo actuel, ou null si aucun
	 */
	public static ComboType getCurrentCombo(LivingEntity npc) {
		if (npc == null || npc.level().isClientSide()) {
			return null;
		}
		
		CompoundTag nbt = npc.getPersistentData();
		if (!nbt.contains(CURRENT_COMBO_KEY)) {
			return null;
		}
		
		try {
			// A stored name that no longer matches an enum constant yields null instead of
			// throwing, so renaming a constant silently cancels combos saved under the old name.
			return ComboType.valueOf(nbt.getString(CURRENT_COMBO_KEY));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
	
	/**
	 * Obtient l'étape actuelle du combo (0 = première action)
	 * 
	 * @param npc Le NPC
	 * @return Le numéro de l'étape actuelle
	 */
	public static int getComboStep(LivingEntity npc) {
		if (npc == null || npc.level().isClientSide()) {
			return 0;
		}
		
		CompoundTag nbt = npc.getPersistentData();
		// A missing key reads as 0, so an entity that never started a combo reports step 0.
		return nbt.getInt(COMBO_STEP_KEY);
	}
	
	/**
	 * Passe à l'étape suivante du combo
	 * 
	 * @param npc Le NPC
	 */
	public static void nextComboStep(LivingEntity npc) {
		if (npc == null || npc.level().isClientSide()) {
			return;
		}
		
		CompoundTag nbt = npc.getPersistentData();
		int currentStep = nbt.getInt(COMBO_STEP_KEY);
		long currentTick = npc.level().getGameTime();
		
		nbt.putInt(COMBO_STEP_KEY, currentStep + 1);
		// The next step becomes due 15 ticks after this call; for example, advancing at tick 200
		// makes isReadyForNextStep true from tick 215.
		nbt.putLong(COMBO_NEXT_STEP_TICK_KEY, currentTick + COMBO_STEP_DELAY_TICKS);
	}
	
	/**
	 * Vérifie si le combo peut passer à l'étape suivante
	 * 
	 * @param npc Le NPC
	 * @return true si prêt pour l'étape suivante
	 */
	public static boolean isReadyForNextStep(LivingEntity npc) {
		if (npc == null || npc.level().isClientSide()) {
			return false;
		}
		
		CompoundTag nbt = npc.getPersistentData();
		long currentTick = npc.level().getGameTime();
		long nextStepTick = nbt.getLong(COMBO_NEXT_STEP_TICK_KEY);
		
		// A stored value of 0 means no step has been scheduled yet, so the first step is ready
		// immediately.
		return nextStepTick == 0L || currentTick >= nextStepTick;
	}
	
	/**
	 * Termine le combo actuel
	 * 
	 * @param npc Le NPC
	 */
	public static void endCombo(LivingEntity npc) {
		if (npc == null || npc.level().isClientSide()) {
			return;
		}
		
		CompoundTag nbt = npc.getPersistentData();
		// Only the combo name and step are cleared; start and last-combo ticks stay so the
		// cooldown in canStartCombo still applies.
		nbt.remove(CURRENT_COMBO_KEY);
		nbt.putInt(COMBO_STEP_KEY, 0);
	}
	
	/**
	 * Vérifie si un combo est en cours
	 * 
	 * @param npc Le NPC
	 * @return true si un combo est actif
	 */
	public static boolean isComboActive(LivingEntity npc) {
		if (npc == null || npc.level().isClientSide()) {
			return false;
		}
		
		CompoundTag nbt = npc.getPersistentData();
		if (!nbt.contains(CURRENT_COMBO_KEY)) {
			return false;
		}
		
		// Vérifier si le combo n'est pas expiré (max 5 secondes)
		long startTick = nbt.getLong(COMBO_START_TICK_KEY);
		long currentTick = npc.level().getGameTime();
		// Expiry is checked lazily here: a combo older than 100 ticks is ended as a side effect of
		// this query, so this method also mutates state.
		if (currentTick - startTick > 100) { // 5 secondes max
			endCombo(npc);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Sélectionne un type de combo approprié selon la situation
	 * 
	 * @param npc Le NPC
	 * @param phase La phase de combat actuelle
	 * @param distanceToTarget Distance à la cible
	 * @param hasIceSetup true si un mur de glace est en place
	 * @return Le type de combo à utiliser, ou null
	 */
	public static ComboType selectComboType(LivingEntity npc, SojoCombatPhase phase, double distanceToTarget, boolean hasIceSetup) {
		// Unlike the other methods this one does not skip the client side, since it reads no NBT
		// and only rolls random numbers.
		if (npc == null) {
			return null;
		}
		
		// Phase 3 (désespoir) : combo spécial
		if (phase == SojoCombatPhase.PHASE_3 && npc.getRandom().nextDouble() < 0.5) {
			// Checks run in order and each draws its own random number, so later combos only get a
			// chance when earlier rolls fail; in phase 3 at most half the calls reach the ice
			// checks.
			return ComboType.DESPERATION_BURST;
		}
		
		// Si le joueur est dans un mur de glace, combo de brume
		if (hasIceSetup && npc.getRandom().nextDouble() < 0.4) {
			return ComboType.MIST_AMBUSH;
		}
		
		// Combo de punition après mur de glace
		if (hasIceSetup && distanceToTarget <= 8.0 && npc.getRandom().nextDouble() < 0.5) {
			return ComboType.ICE_WALL_PUNISH;
		}
		
		// Combo d'éclair par défaut
		if (distanceToTarget >= 3.0 && distanceToTarget <= 15.0) {
			// With no ice setup, a target closer than 3 or farther than 15 blocks gets no combo at
			// all.
			return ComboType.LIGHTNING_RUSH;
		}
		
		return null;
	}
	
	/**
	 * Vérifie si un combo peut être déclenché
	 * 
	 * @param npc Le NPC
	 * @param phase La phase de combat
	 * @return true si un combo peut être déclenché
	 */
	public static boolean canStartCombo(LivingEntity npc, SojoCombatPhase phase) {
		if (npc == null || npc.level().isClientSide()) {
			return false;
		}
		
		CompoundTag nbt = npc.getPersistentData();
		long currentTick = npc.level().getGameTime();
		long lastComboTick = nbt.getLong(LAST_COMBO_TICK_KEY);
		
		// Cooldown : minimum 3 secondes entre les combos
		if (currentTick - lastComboTick < 60) {
			return false;
		}
		
		// Probabilité de combo : 80% en phase 3, 60% sinon
		double comboChance = phase == SojoCombatPhase.PHASE_3 ? 0.8 : 0.6;
		
		// The chance roll happens on every call, so calling this each tick makes a combo start
		// almost certain soon after the cooldown ends.
		return npc.getRandom().nextDouble() < comboChance;
	}
}
