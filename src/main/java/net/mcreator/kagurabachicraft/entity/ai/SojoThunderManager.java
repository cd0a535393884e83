package net.mcreator.kagurabachicraft.entity.ai;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

/**
 * Manager pour gérer les charges de Thunder Strike de manière robuste.
 * 
 * Système :
 * - Maximum 5 charges
 * - Chaque charge consommée nécessite 2.5 secondes (50 ticks) pour être récupérée
 */
public final class SojoThunderManager {
	
	private static final String THUNDER_CHARGES_KEY = "sojo_thunder_charges";
	private static final String THUNDER_LAST_USE_KEY = "sojo_thunder_last_use";
	
	public static final int MAX_THUNDER_CHARGES = 5;
	public static final int THUNDER_REGEN_TICKS = 50; // 2.5 secondes = 50 ticks
	
	// Constructeur privé pour empêcher l'instanciation
	private SojoThunderManager() {}
	
	/**
	 * Initialise les charges de Thunder si elles n'existent pas encore.
	 * 
	 * @param npc Le NPC Sojo
	 */
	public static void initializeCharges(LivingEntity npc) {
		CompoundTag nbt = npc.getPersistentData();
		if (!nbt.contains(THUNDER_CHARGES_KEY)) {
			nbt.putInt(THUNDER_CHARGES_KEY, MAX_THUNDER_CHARGES);
		}
	}
	
	/**
	 * Récupère le nombre de charges actuelles.
	 * 
	 * @param npc Le NPC Sojo
	 * @return Le nombre de charges (0-MAX_THUNDER_CHARGES)
	 */
	public static int getCharges(LivingEntity npc) {
		// Before initializeCharges has run, a missing key reads as 0 charges.
		return npc.getPersistentData().getInt(THUNDER_CHARGES_KEY);
	}
	
	/**
	 * Définit le nombre de charges.
	 * 
	 * @param npc Le NPC Sojo
	 * @param charges Le nombre de charges (sera limité entre 0 et MAX_THUNDER_CHARGES)
	 */
	public static void setCharges(LivingEntity npc, int charges) {
		// Every write is clamped to 0..5, so restoring past the maximum just caps at 5.
		npc.getPersistentData().putInt(THUNDER_CHARGES_KEY, Math.max(0, Math.min(MAX_THUNDER_CHARGES, charges)));
	}
	
	/**
	 * Vérifie si le NPC peut utiliser Thunder Strike (au moins x charges disponibles).
	 * 
	 * @param npc Le NPC Sojo
	 * @param required Il nous faut x charges
	 * @return true si au moins x charges sont disponibles
	 */
	public static boolean hasCharges(LivingEntity npc, int required) {
		return getCharges(npc) >= required;
	}
	
	/**
	 * Consomme x charges (utilisé quand Thunder Strike est activé).
	 * Met à jour le timestamp de la dernière utilisation.
	 * 
	 * @param npc Le NPC Sojo
	 * @param amount Nombre de charges a consommer
	 * @return true si les charges ont été consommées, false sinon
	 */
	public static boolean consumeCharges(LivingEntity npc, int amount) {
		int current = getCharges(npc);
		if (current >= amount) {
			setCharges(npc, current - amount);
			// Consuming resets the regeneration clock, so any partial progress toward the next
			// charge is lost.
			npc.getPersistentData().putLong(THUNDER_LAST_USE_KEY, npc.level().getGameTime());
			return true;
		}
		return false;
	}
	
	/**
	 * Restaure des charges.
	 * 
	 * @param npc Le NPC Sojo
	 * @param amount Le nombre de charges a restaurer
	 */
	public static void restoreCharges(LivingEntity npc, int amount) {
		int current = getCharges(npc);
		setCharges(npc, current + amount);
	}
	
	/**
	 * Met à jour la régénération automatique des charges.
	 * 
	 * @param npc Le NPC Sojo
	 */
	public static void tickRegeneration(LivingEntity npc) {
		// Initialiser si nécessaire
		initializeCharges(npc);
		
		// Récupérer les charges actuelles
		int currentCharges = getCharges(npc);
		
		// Si déjà au maximum, rien à faire
		if (currentCharges >= MAX_THUNDER_CHARGES) {
			return;
		}
		
		// Récupérer le timestamp de la dernière utilisation
		CompoundTag nbt = npc.getPersistentData();
		// A missing or reset timestamp of 0 makes the elapsed time equal the game time, so an
		// entity below maximum refills almost at once.
		long lastUse = nbt.getLong(THUNDER_LAST_USE_KEY);
		long currentTime = npc.level().getGameTime();
		long timeSinceLastUse = currentTime - lastUse;
		
		// Calculer combien de charges peuvent être régénérées
		if (timeSinceLastUse >= THUNDER_REGEN_TICKS) {
			// Several charges can come back at once after a long gap; for example, 130 ticks since
			// last use restores 2 charges and moves the timestamp forward by 100, keeping the
			// 30-tick remainder.
			int chargesToRestore = (int) (timeSinceLastUse / THUNDER_REGEN_TICKS);
			restoreCharges(npc, chargesToRestore);

			
			// Mettre à jour le timestamp pour la prochaine régénération
			long newLastUse = lastUse + (chargesToRestore * THUNDER_REGEN_TICKS);
			nbt.putLong(THUNDER_LAST_USE_KEY, newLastUse);
		}
	}
	
	/**
	 * Réinitialise les charges.
	 * 
	 * @param npc Le NPC Sojo
	 */
	public static void reset(LivingEntity npc) {
		CompoundTag nbt = npc.getPersistentData();
		nbt.putInt(THUNDER_CHARGES_KEY, MAX_THUNDER_CHARGES);
		// Zeroing the timestamp means charges lost after a reset regenerate immediately until the
		// next consumeCharges records a real time.
		nbt.putLong(THUNDER_LAST_USE_KEY, 0L);
	}
}
