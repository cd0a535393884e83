package net.mcreator.kagurabachicraft.procedures;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * Post phase, so the effects scale with the damage actually dealt after all Pre modifiers such as
 * backstab and aura doubling.
 */
@EventBusSubscriber
public class BloodOnHitProcedure {

	/**
	 * S'abonne à l'événement Post pour appliquer les effets après que les dégâts
	 * ont été confirmés.
	 */
	@SubscribeEvent
	public static void onEntityDamaged(LivingDamageEvent.Post event) {
		// Any living entity, players included, can bleed.
		LivingEntity target = event.getEntity();

		// La logique ne s'exécute que sur le serveur.
		if (target.level().isClientSide())
			return;

		// On s'assure que les dégâts ne sont pas de l'environnement (chutes, feu, etc.)
		if (event.getSource().getEntity() == null)
			return;

		// On utilise les dégâts réels infligés après toutes les modifications.
		float damageDealt = event.getNewDamage();
		// Fully absorbed or cancelled hits produce no sound or blood.
		if (damageDealt <= 0)
			return;

		if (target.level() instanceof ServerLevel serverLevel) {
			// The world RNG is used so pitch and spawn point vary between hits.
			RandomSource random = serverLevel.getRandom();

			// --- 1. Calcul des paramètres dynamiques ---

			// Le nombre de particules dépend des dégâts, avec une limite à 50.
			int particleCount = Math.min(50, 2 + (int) (damageDealt * 5.0f));

			// La dispersion (spread) et la vitesse augmentent légèrement avec les dégâts
			// pour un effet plus vivant.
			double spread = Math.min(0.3, 0.05 + (damageDealt * 0.01));
			// Example at 4 damage: 22 particles, spread 0.09, speed 0.13, volume 0.7. Particle
			// count caps at 50 from 9.6 damage, speed at 0.4 from 17.5.
			double speedMultiplier = Math.min(0.4, 0.05 + (damageDealt * 0.02));

			// --- 2. Effets sonores et visuels ---

			// Le son est toujours joué pour le feedback de l'impact.
			// Son volume augmente légèrement avec les dégâts.
			float volume = Math.min(1.0f, 0.5f + damageDealt * 0.05f);
			// Pitch is randomised in [0.8, 1.2) so repeated hits do not sound identical.
			serverLevel.playSound(null, target.getX(), target.getY(), target.getZ(),
					SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS,
					volume, 0.8f + random.nextFloat() * 0.4f);

			// --- 3. Spawn des particules ---

			// On calcule une position de départ aléatoire sur le corps de la cible.
			float width = target.getBbWidth();
			float height = target.getBbHeight();

			// On génère un point aléatoire qui se concentre légèrement vers le centre du
			// corps.
			double spawnX = target.getX() + (random.nextDouble() - 0.5) * width;
			// Horizontal offset spans the full bounding-box width centred on the entity position.
			double spawnY = target.getY() + (random.nextDouble() * 0.7 + 0.2) * height; // donne une hauteur aléatoire
																						// entre 20% et 90% de la
																						// hauteur totale
			double spawnZ = target.getZ() + (random.nextDouble() - 0.5) * width;

			// On envoie le paquet de particules avec nos paramètres dynamiques.
			serverLevel.sendParticles(KagurabachiCraftModParticleTypes.BLOOD.get(),
					spawnX, spawnY, spawnZ, particleCount,
					spread, spread, spread, // Le mouvement aléatoire sur les 3 axes utilise notre 'spread'
					speedMultiplier); // La vitesse est notre 'speedMultiplier'
		}
	}
}
