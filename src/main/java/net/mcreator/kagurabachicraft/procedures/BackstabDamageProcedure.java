package net.mcreator.kagurabachicraft.procedures;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * Modifies damage in the Pre phase, before it is applied, when a player hits a target from behind.
 */
@EventBusSubscriber // On s'abonne aux événements du jeu
public class BackstabDamageProcedure {

    // Cette méthode sera appelée par NeoForge avant que les dégâts ne soient appliqués.
    // L'événement PRE est idéal pour modifier les dégâts.
    @SubscribeEvent
    public static void onEntityDamaged(LivingDamageEvent.Pre event) {
        // On récupère l'entité qui subit les dégâts.
        LivingEntity target = event.getEntity();
        // The game rule is read before the client check; both sides see the rule, so the order
        // does not change the outcome.
        Level world = target.level();

        if(!world.getGameRules().getBoolean(KagurabachiCraftModGameRules.KBC_BACKSTAB_DAMAGE))
            return;

        // On s'assure que cette logique ne s'exécute que sur le serveur.
        if (world.isClientSide()) {
            return;
        }

        // On récupère l'entité responsable des dégâts (celui qui frappe).
        // Si ce n'est pas un joueur, on arrête la procédure.
        if (!(event.getSource().getEntity() instanceof Player attacker)) {
            // getSource().getEntity() is the responsible entity, so a player's arrow or other
            // projectile can also count as a backstab.
            return;
        }

        // Le joueur ne peut pas faire un backstab à lui-même.
        if (attacker == target) {
            // Self-damage with the player credited as source would otherwise compare a look vector
            // with a zero-length direction.
            return;
        }

        // --- CALCUL DE L'ANGLE ---

        // On obtient le vecteur qui représente la direction vers laquelle la cible est tournée.
        Vec3 targetLookVector = target.getLookAngle();

        // On obtient le vecteur qui représente la direction de l'attaque (de l'attaquant vers la cible).
        Vec3 attackDirectionVector = target.position().subtract(attacker.position()).normalize();

        // On utilise le produit scalaire. C'est une opération mathématique qui nous dit
        // si deux vecteurs pointent dans la même direction (résultat positif), dans des
        // directions opposées (résultat négatif), ou perpendiculairement (résultat proche de 0).
        double dotProduct = targetLookVector.dot(attackDirectionVector);

        // Le produit scalaire de deux vecteurs unitaires (comme nos deux vecteurs) est égal
        // au cosinus de l'angle qui les sépare.
        // Un produit > 0.5 signifie un angle de moins de 60 degrés environ, ce qui est large.
        // Vous pouvez ajuster `0.5` pour rendre le backstab plus ou moins strict.
        if (dotProduct > 0.5) {
            // --- EXÉCUTION DU BACKSTAB ---

            // On définit le bonus de dégâts à partir de la règle de jeu KBC_BACKSTAB_DAMAGE_MODIFIER (en pourcentage).
            int damageModifierPercent = world.getGameRules().getInt(KagurabachiCraftModGameRules.KBC_BACKSTAB_DAMAGE_MODIFIER);
            // On convertit le pourcentage en multiplicateur (ex: 50% -> 1.5f)
            float damageMultiplier = 1.0f + (damageModifierPercent / 100.0f);
            // The style bonus is granted even when the modifier rule is 0 and damage does not
            // change.
            StyleManagerProcedure.addBackstabBonus(attacker);
            // On applique les nouveaux dégâts.
            float currentDamage = event.getContainer().getNewDamage();
            // With a rule value of 50 and 8 incoming damage: 8 × 1.5 = 12. Negative values reduce
            // damage; -100 cancels it to 0.
            float backstabDamage = currentDamage * damageMultiplier;
            event.getContainer().setNewDamage(backstabDamage);

            // --- Effets de "backstab" ---

            if (target.level() instanceof ServerLevel serverLevel) {
                // On joue un son
                serverLevel.playSound(null, target.getX(), target.getY(), target.getZ(),
                        SoundEvents.PLAYER_ATTACK_CRIT, // On utilise le son d'attaque critique
                        SoundSource.PLAYERS, 1.0F, 1.2F); // On le joue plus aigu pour la différence

                // On fait apparaître des particules dans le dos de la cible.
                // On calcule une position légèrement derrière la cible.
                double x = target.getX() - (targetLookVector.x * 0.5);
                // The look vector includes pitch, but only its x and z are used, so the particles
                // sit behind the target horizontally.
                double y = target.getY(0.5); // 0.5 pour mi-hauteur
                double z = target.getZ() - (targetLookVector.z * 0.5);

                serverLevel.sendParticles(ParticleTypes.CRIT, x, y, z, 10, 0.2, 0.2, 0.2, 0.1);
            }
        }
    }
}
