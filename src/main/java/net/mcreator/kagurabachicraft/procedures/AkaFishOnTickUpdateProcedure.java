package net.mcreator.kagurabachicraft.procedures;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Per-tick driver for a summoned fish that orbits its owner, burns out after a countdown, and
 * emits flame particles.
 */
public class AkaFishOnTickUpdateProcedure {

	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;

		// Only entities flagged at spawn are driven here; any other entity sharing this tick hook
		// is left alone.
		if (!entity.getPersistentData().getBoolean("isAkaAbilityFish"))
			return; // pas notre entité

		 int timer = entity.getPersistentData().getInt("akaDespawnTimer");

        // The timer is checked before decrementing, so a fish spawned with timer N lives N+1
        // ticks; an absent tag reads 0 and discards immediately.
        if (timer <= 0) {
            entity.discard();

            return;
        }

        entity.getPersistentData().putInt("akaDespawnTimer", timer - 1);

        // Récupérer le propriétaire (le joueur)
        Player owner = null;
        if (!world.isClientSide()) {
            // The cast assumes a server-side LevelAccessor is a ServerLevel. getUUID on a missing
            // "ownerUUID" tag is expected to fail, so the spawner must always set it.
            Entity ownerEntity = ((ServerLevel) world).getEntity(entity.getPersistentData().getUUID("ownerUUID"));
            if (ownerEntity instanceof Player) {
                owner = (Player) ownerEntity;
            }
        }

        // Si le joueur n'existe plus/est déconnecté, supprimer le poisson.
        if (owner == null) {
            // On the client the owner is never resolved, so this path always returns without
            // moving the fish; positioning is server-only.
            if (!world.isClientSide()) {
                entity.discard();
            }
            return;
        }

        // --- ALGORITHME DE COMPORTEMENT DU POISSON ---

        // 1. CALCULER LA POSITION CIBLE
        // On récupère l'angle actuel et on l'incrémente pour faire tourner le poisson.
        double angle = entity.getPersistentData().getDouble("currentAngle");
        // 18 degrees per tick is 20 ticks per full orbit, one revolution per second at 20 TPS. The
        // modulo keeps the stored angle in [0, 2π).
        angle = (angle + Math.toRadians(18)) % (2 * Math.PI); // Tourne de 18 degrés par tick
        entity.getPersistentData().putDouble("currentAngle", angle);

        double radius = 2.0; // Le poisson orbite à 2 blocs du joueur
        // For a 1.8-block-tall player this is 1.35 blocks above the feet.
        double heightOffset = owner.getBbHeight() * 0.75; // Un peu au-dessus du milieu du corps

        // Calculer les coordonnées cibles sur le cercle
        double targetX = owner.getX() + (Math.cos(angle) * radius);
        double targetY = owner.getY() + heightOffset;
        double targetZ = owner.getZ() + (Math.sin(angle) * radius);

        // 2. CALCULER L'ORIENTATION
        // Calculer le vecteur de déplacement tangentiel au cercle.
        Vec3 tangentialDirection = new Vec3(-Math.sin(angle), 0, Math.cos(angle)).normalize();

        // Convertir ce vecteur en angle pour Minecraft (yaw)
        float yaw = (float) Math.toDegrees(Mth.atan2(tangentialDirection.z, tangentialDirection.x)) - 90.0F;
        // The tangent to (cos a, sin a) is (-sin a, cos a); atan2 gives its heading and
        // subtracting 90 converts to Minecraft yaw, so the fish faces along its orbit.
        entity.setYRot(yaw); // C'est ce qui fait que la tête du poisson est tournée !

        // Position is set directly each tick rather than through motion, so the fish snaps onto
        // the circle and ignores its own physics.
        entity.setPos(targetX, targetY, targetZ);

        // --- EFFETS VISUELS ---
        if (world instanceof ServerLevel serverLevel) {
            // Le "feu" qui le suit, comme son nom de code
            serverLevel.sendParticles(ParticleTypes.FLAME, targetX, targetY, targetZ, 5, 0.15, 0.15, 0.15, 0.02);

            // ... et des braises projetées dans quatre directions
            Vec3 backDirection = new Vec3(Math.cos(angle), 0, Math.sin(angle)).normalize();
            // The count argument of 1 makes the offset arguments act as a direction and 0.1 as
            // speed, so each ember flies outward along its own angle.
            for (int i = 0; i < 4; i++) {
                double particleAngle = angle + i * (Math.PI / 2.0); // séparés de 90°
                double dirX = Math.cos(particleAngle) * 0.3;
                double dirZ = Math.sin(particleAngle) * 0.3;
                serverLevel.sendParticles(ParticleTypes.FLAME, targetX, targetY, targetZ, 1, dirX, 0.1, dirZ, 0.1);
            }
            // Flammes d'âme juste derrière le poisson.
            Vec3 behind = tangentialDirection.reverse().scale(0.5);
            // Half a block opposite the direction of travel, so the soul flames trail behind the
            // fish.
            serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, targetX + behind.x, targetY + behind.y, targetZ + behind.z, 3, 0.1, 0.1, 0.1, 0.01);
        }
	}
}
