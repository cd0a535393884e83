package net.mcreator.kagurabachicraft.entity.ai;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Système de réactions pour Sojo Faust
 * Analyse les attaques du joueur et permet à Sojo de réagir (dodge, parry, block)
 */
public class SojoReactionSystem {
	
	public enum ReactionType {
		DODGE,      // Esquive
		PARRY,      // Parade
		BLOCK,      // Block avec son épée
		NONE        // Aucune réaction
	}
	
	/**
	 * Résultat de l'analyse d'une attaque entrante
	 */
	public static class ReactionResult {
		public final ReactionType type;
		public final Vec3 direction; // Direction pour dodge/parry
		public final int ticksUntilHit; // Ticks avant impact
		
		public ReactionResult(ReactionType type, Vec3 direction, int ticksUntilHit) {
			this.type = type;
			this.direction = direction;
			this.ticksUntilHit = ticksUntilHit;
		}
	}
	
	/**
	 * Analyse une attaque entrante du joueur et détermine si Sojo peut réagir
	 * 
	 * @param npc Le NPC Sojo
	 * @param attacker Le joueur attaquant
	 * @return Le résultat de l'analyse
	 */
	public static ReactionResult analyzeIncomingAttack(LivingEntity npc, Player attacker) {
		if (npc == null || attacker == null || npc.level().isClientSide()) {
			return new ReactionResult(ReactionType.NONE, Vec3.ZERO, 0);
		}
		
		// Obtenir la dernière action du joueur
		PlayerActionTracker.PlayerAction lastAction = PlayerActionTracker.getLastAction(attacker);
		long lastActionTick = PlayerActionTracker.getLastActionTick(attacker);
		long currentTick = npc.level().getGameTime();
		
		// Si l'action est trop ancienne (plus de 0.8 seconde), c'est trop tard
		if (currentTick - lastActionTick > 16) {
			return new ReactionResult(ReactionType.NONE, Vec3.ZERO, 0);
		}
		
		// Calculer la distance et direction
		Vec3 npcPos = npc.position().add(0, npc.getBbHeight() / 2.0f, 0);
		Vec3 attackerPos = attacker.position().add(0, attacker.getBbHeight() / 2.0f, 0);
		Vec3 toNpc = npcPos.subtract(attackerPos);
		double distance = toNpc.length();
		
		// Estimer le temps avant impact selon le type d'attaque
		int ticksUntilHit = estimateTicksUntilHit(attacker, npc, lastAction, distance) - (int) (currentTick - lastActionTick);
		
		// Si l'attaque est imminente (moins de 8 ticks = 0.4s), Sojo peut réagir
		if (ticksUntilHit > 0 && ticksUntilHit <= 8) {
			// Si l'attaque est proche, Sojo peut parer
			if (distance <= 5.0 && (lastAction == PlayerActionTracker.PlayerAction.LIGHT_ATTACK || 
			                         lastAction == PlayerActionTracker.PlayerAction.HEAVY_ATTACK)) {
				// Vérifier si Sojo peut parer (cooldown)
				if (canParry(npc, attacker, ticksUntilHit)) {
					// Direction de la parade : contre l'attaque
					Vec3 parryDirection = toNpc.normalize();
					return new ReactionResult(ReactionType.PARRY, parryDirection, ticksUntilHit);
				}
				
				// Sinon, Sojo peut bloquer avec son épée
				if (shouldBlock(npc, attacker)) {
					return new ReactionResult(ReactionType.BLOCK, Vec3.ZERO, ticksUntilHit);
				}
			}
			
			// Si l'attaque est à distance, Sojo peut esquiver
			if (distance >= 3.0 && distance <= 12.0) {
				// Vérifier si Sojo peut esquiver (cooldown)
				if (shouldDodge(npc, attacker, ticksUntilHit)) {
					// Direction de l'esquive : perpendiculaire à l'attaque
					Vec3 dodgeDirection = calculateDodgeDirection(npc, attacker);
					return new ReactionResult(ReactionType.DODGE, dodgeDirection, ticksUntilHit);
				}
			}
			
			return new ReactionResult(ReactionType.NONE, Vec3.ZERO, ticksUntilHit);
		}
		
		return new ReactionResult(ReactionType.NONE, Vec3.ZERO, ticksUntilHit);
	}
	
	/**
	 * Estime le nombre de ticks avant que l'attaque du joueur touche Sojo
	 */
	private static int estimateTicksUntilHit(Player attacker, LivingEntity target, 
	                                         PlayerActionTracker.PlayerAction action, 
	                                         double distance) {
		// Temps de préparation selon le type d'attaque
		double attackSpeed;
		switch (action) {
			case LIGHT_ATTACK:
				attackSpeed = 0.5; // 0.5 bloc par tick
				break;
			case HEAVY_ATTACK:
				attackSpeed = 0.3; // 0.3 bloc par tick
				break;
			case SORCERY_ABILITY:
				attackSpeed = 1.0; // Quasi-immédiat
				break;
			default:
				return Integer.MAX_VALUE; // Pas une attaque
		}
		
		// Temps = distance / vitesse
		int ticks = (int) Math.ceil(distance / attackSpeed);
		
		// Ajouter un délai de préparation (le joueur ne frappe pas instantanément)
		ticks += 5; // 0.25 secondes de préparation
		
		return ticks;
	}
	
	/**
	 * Vérifie si Sojo peut parer (cooldown)
	 */
	private static boolean canParry(LivingEntity npc, Player attacker, int ticksUntilHit) {
		CompoundTag nbt = npc.getPersistentData();
		long currentTick = npc.level().getGameTime();
		// These cooldown keys are only read here; whatever performs the parry or dodge must write
		// them for the cooldowns to take effect.
		long lastParryTick = nbt.getLong("npc_last_parry_tick");
		
		// Cooldown de parade : 3 secondes
		if (currentTick - lastParryTick < 60) {
			return false;
		}
		
		// Sojo peut parer seulement si l'attaque arrive dans peu de temps (3-5 ticks)
		if (ticksUntilHit >= 3 && ticksUntilHit <= 5) {
			// 60% de chance de parade (pour ne pas être trop parfait)
			return npc.getRandom().nextDouble() < 0.6;
		}
		
		return false;
	}
	
	/**
	 * Vérifie si Sojo devrait bloquer avec son épée
	 */
	private static boolean shouldBlock(LivingEntity npc, Player attacker) {
		// Sojo bloque seulement si l'attaquant est proche et porte une attaque de mêlée
		double distance = npc.distanceTo(attacker);
		if (distance < 0 || distance > 5.0) {
			return false;
		}
		
		PlayerActionTracker.PlayerAction lastAction = PlayerActionTracker.getLastAction(attacker);
		if (lastAction != PlayerActionTracker.PlayerAction.LIGHT_ATTACK && 
		    lastAction != PlayerActionTracker.PlayerAction.HEAVY_ATTACK) {
			return false;
		}
		
		// 50% de chance de bloquer (pour ne pas être trop prévisible)
		return npc.getRandom().nextDouble() < 0.5;
	}
	
	/**
	 * Vérifie si Sojo devrait esquiver
	 */
	private static boolean shouldDodge(LivingEntity npc, Player attacker, int ticksUntilHit) {
		CompoundTag nbt = npc.getPersistentData();
		long currentTick = npc.level().getGameTime();
		long lastDodgeTick = nbt.getLong("npc_last_dodge_tick");
		
		// Cooldown d'esquive : 2 secondes
		if (currentTick - lastDodgeTick < 40) {
			return false;
		}
		
		// L'attaque doit arriver dans peu de temps (8 ticks = 0.4s)
		if (ticksUntilHit > 8) {
			return false;
		}
		
		// 70% de chance d'esquive (pour ne pas être trop parfait)
		return npc.getRandom().nextDouble() < 0.7;
	}
	
	/**
	 * Calcule la direction d'esquive (perpendiculaire à l'attaque, avec un léger recul)
	 */
	private static Vec3 calculateDodgeDirection(LivingEntity npc, Player attacker) {
		Vec3 npcPos = npc.position();
		Vec3 attackerPos = attacker.position();
		// Horizontal positions only matter for the perpendicular, but the y difference stays in
		// toNpc and tilts the backward part when heights differ.
		Vec3 toNpc = npcPos.subtract(attackerPos).normalize();
		
		// Direction perpendiculaire (rotation de 90°)
		Vec3 perpendicular = new Vec3(-toNpc.z, 0, toNpc.x);
		
		// Choisir aléatoirement gauche ou droite
		if (npc.getRandom().nextBoolean()) {
			perpendicular = perpendicular.scale(-1);
		}
		
		// Ajouter un peu de direction vers l'arrière
		Vec3 backward = toNpc.scale(0.3);
		
		// The 0.3 backward part pushes the dodge slightly away from the attacker; the sum is
		// normalized to unit length.
		return perpendicular.add(backward).normalize();
	}
	
	/**
	 * Vérifie si le joueur est en train d'attaquer et si Sojo peut réagir
	 */
	public static boolean hasIncomingAttack(LivingEntity npc, Player attacker) {
		// This runs the full analysis including random rolls, so repeated calls can disagree and
		// do not reproduce the reaction a separate analysis chose.
		ReactionResult result = analyzeIncomingAttack(npc, attacker);
		return result.type != ReactionType.NONE;
	}
}
