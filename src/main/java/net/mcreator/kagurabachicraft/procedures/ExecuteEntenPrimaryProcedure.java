/*
 * Fires a ranged ink slash from the player's eyes along the look direction. It damages living
 * entities the slash passes and queues blocks tagged breakable_by_impact for a falling-block
 * effect. A single pass moves a head point forward in half-block steps. At each step it draws a
 * trailing wavy segment of particles, records any tagged block under those particles, and hits
 * entities in a box around the head. Blocks go into a set and become effects only after the pass,
 * so each block yields one effect however many particles touched it.
 */
package net.mcreator.kagurabachicraft.procedures;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.EffectUtils;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ExecuteEntenPrimaryProcedure {
	public static void execute(Player player) {
		if (player == null || player.level().isClientSide())
			return;
		LevelAccessor world = player.level();
		if (world instanceof ServerLevel serverLevel) {
			RandomSource random = serverLevel.getRandom();

			// --- AJUSTES FINOS ---
			double slashDistance = 25.0 + random.nextDouble() * 10.0;
			double slashLength = 5.0;
			double slashWidth = 0.8;
			// The reach is randomised between 25 and 35 blocks. At this step the head visits 50 to
			// 70 points, and each point draws 10 segments of 2 particles.
			double step = 0.5;
			Vec3 lookVec = player.getLookAngle();
			Vec3 startPos = player.getEyePosition().add(lookVec.scale(1.5));

			// --- ALEATORIEDAD ---
			double randomAngle = random.nextDouble() * 2.0 * Math.PI;
			// Two vectors perpendicular to the look span the plane the wave swings in, and the
			// random angle tilts that plane around the look axis. When looking straight up or
			// down, the horizontal vector has no length and normalizes to zero, so the slash draws
			// as a straight line.
			Vec3 horizontalVec = new Vec3(-lookVec.z, 0, lookVec.x).normalize();
			Vec3 upVec = lookVec.cross(horizontalVec).normalize();
			Vec3 slashPlaneVec = horizontalVec.scale(Math.cos(randomAngle)).add(upVec.scale(Math.sin(randomAngle)));

			float damage = DamageHelper.calculateEnchantedBladeDamage(player, 6.0f);
			List<Entity> alreadyHit = new ArrayList<>();

			// Prepara el conjunto donde se guardarán los bloques a destruir
			final Set<BlockPos> blocksToBreak = new HashSet<>();

			final ResourceLocation breakableTag = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft",
					"breakable_by_impact");

			for (double i = 0; i < slashDistance; i += step) {
				Vec3 headPos = startPos.add(lookVec.scale(i));

				for (double j = 0; j < slashLength; j += step) {
					Vec3 currentSegmentPos = headPos.subtract(lookVec.scale(j));
					// The phase uses i + j, so the wave pattern slides along the trailing segment
					// as the head advances.
					double wave = Math.sin((i + j) * 1.5) * slashWidth;
					Vec3 particlePos = currentSegmentPos.add(slashPlaneVec.scale(wave));

					serverLevel.sendParticles(ParticleTypes.SQUID_INK, particlePos.x, particlePos.y, particlePos.z, 2,
							0.05, 0.05, 0.05, 0);

					// Recoger bloques con la etiqueta
					BlockPos blockPos = BlockPos.containing(particlePos);
					BlockState blockState = world.getBlockState(blockPos);
					// Comprueba si el bloque tiene la etiqueta
					if (!blockState.isAir() && blockState.is(BlockTags.create(breakableTag))) {
						blocksToBreak.add(blockPos.immutable());
					}
				}

				// The hit box is a 4-block cube centred on the head. The alreadyHit list keeps the
				// overlapping boxes of consecutive steps from damaging the same entity twice.
				AABB currentHitbox = new AABB(headPos, headPos).inflate(2.0, 2.0, 2.0);
				List<Entity> targets = world.getEntities(player, currentHitbox,
						e -> e instanceof LivingEntity && !e.is(player) && !alreadyHit.contains(e));
				for (Entity target : targets) {
					AttackData.dealDamage(player, target, damage, "enten_primary", null);
					alreadyHit.add(target);
				}
			}

			// Efecto de caída de bloques
			for (BlockPos pos : blocksToBreak) {

				EffectUtils.createDirectedFallingBlockEffect(world, Vec3.atCenterOf(pos), lookVec, 2.5, 0.6, 1.2, 0.5,
						1.0f, 40,
						player);

			}

		}
	}
}
