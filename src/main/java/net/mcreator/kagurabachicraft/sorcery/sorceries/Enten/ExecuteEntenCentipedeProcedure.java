/*
 * Runs the centipede slash on the server. Starting one block above the player's feet, it draws
 * rings of ink particles that grow outward to a radius set by the fish consumed, and notes
 * impact-breakable blocks under each ring point. On every third ring and on the last one, it
 * samples points around the ring, damages each living entity near them once and pushes it away
 * from the centre. After all rings, the noted blocks are passed to falling-block effects aimed
 * outward, and the animation is asked to stop 20 ticks later.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Enten;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.combat.config.GameBalanceConfig;
import net.mcreator.kagurabachicraft.sorcery.util.SorceryEffects;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.mcreator.kagurabachicraft.util.EffectUtils;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ExecuteEntenCentipedeProcedure {
	/**
	 * Delay before the spinning-slash animation is cancelled at the end of execute.
	 */
	private static final int CENTIPEDE_ANIMATION_DURATION_TICKS = 20;

	public static void execute(Player player, int fishConsumed) {
		// Client calls, a missing player and a count of zero or less do nothing, so a cast needs
		// at least one fish.
		if (player == null || player.level().isClientSide() || fishConsumed <= 0)
			return;

		LevelAccessor world = player.level();

		PlayerAnimationUtils.playAnimation(player, "sword_spinning_slash", true);

		world.playSound(null, player.blockPosition(), SoundEvents.WITHER_SHOOT, SoundSource.PLAYERS, 1.5F, 0.6F);
		world.playSound(null, player.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.PLAYERS, 1.2F, 0.8F);

		if (world instanceof ServerLevel serverLevel) {
			RandomSource random = serverLevel.getRandom();

			double maxRadius = 8.0 + (fishConsumed * 0.5); // BASE RADIUS: 8.0, +0.5 per fish
			float baseDamage = 2.2f;
			float effectiveFishCount = GameBalanceConfig.calculateEffectiveResourceCount(fishConsumed);
			// Damage is 2.2 plus 2.5 per effective fish from GameBalanceConfig, then goes through
			// the player's blade damage calculation; it is computed once and reused for every
			// target.
			float damage = DamageHelper.calculateEnchantedBladeDamage(player, baseDamage + effectiveFishCount * 2.5f);

			// All rings, hit points and knockback directions are measured from this point, so only
			// the one block layer at this height is checked for blocks.
			Vec3 playerPos = player.position().add(0, 1.0, 0);
			// Holds every entity already damaged by this cast, so overlapping rings and hit points
			// never hit it twice.
			List<Entity> alreadyHit = new ArrayList<>();
			// A set, because neighbouring sample points often fall in the same block; this way
			// each position gets one effect call.
			Set<BlockPos> blocksToBreak = new HashSet<>();

			ResourceLocation breakableTag = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft",
					"breakable_by_impact");

			// For 4 fish, maxRadius is 10.0, expansionSteps is 20 and radiusStep is 0.5, which
			// gives 21 rings from 0 to 10 blocks.
			int expansionSteps = (int) (maxRadius * 2);
			double radiusStep = maxRadius / expansionSteps;

			for (int step = 0; step <= expansionSteps; step++) {
				double currentRadius = step * radiusStep;
				// Grows by 0.05 per fish, so 4 fish give 0.6; it spreads the particles and also
				// sets the hit radius to twice its value.
				double lineThickness = 0.4 + (fishConsumed * 0.05);

				// A step of 0.05 radians gives about 126 points per ring; on ring 0 the radius is
				// zero, so all of them sit at the centre.
				for (double angle = 0; angle < Math.PI * 2; angle += 0.05) {
					double x = playerPos.x + Math.cos(angle) * currentRadius;
					double y = playerPos.y;
					double z = playerPos.z + Math.sin(angle) * currentRadius;

					serverLevel.sendParticles(ParticleTypes.SQUID_INK, x, y, z, 3, lineThickness * 0.5, 0.15,
							lineThickness * 0.5, 0.05);

					if (random.nextFloat() < 0.08) {
						serverLevel.sendParticles(ParticleTypes.SOUL, x, y, z, 1, lineThickness * 0.3, 0.2,
								lineThickness * 0.3, 0.03);
					}

					BlockPos blockPos = BlockPos.containing(x, y, z);
					BlockState blockState = world.getBlockState(blockPos);
					// Only non-air blocks in the kagurabachi_craft:breakable_by_impact tag are
					// collected; no block is touched while the rings are drawn.
					if (!blockState.isAir() && blockState.is(BlockTags.create(breakableTag))) {
						blocksToBreak.add(blockPos.immutable());
					}
				}

				// Hit checks only run on every third ring and the outermost one
				if (step % 3 == 0 || step == expansionSteps) {
					// With 4 fish, the check rings are steps 0, 3, ..., 18 and 20, eight in all,
					// and each point is tested with a box reaching 1.2 blocks out sideways and 1.5
					// up and down.
					double hitRadius = lineThickness * 2;

					// The points are π/8 apart; at radius 10 they sit about 3.9 blocks apart,
					// wider than the 2.4-block box, so the outer rings test separate patches
					// rather than a full circle.
					for (double angle = 0; angle < Math.PI * 2; angle += Math.PI / 8) {
						double checkX = playerPos.x + Math.cos(angle) * currentRadius;
						double checkZ = playerPos.z + Math.sin(angle) * currentRadius;
						Vec3 checkPos = new Vec3(checkX, playerPos.y, checkZ);

						AABB hitArea = new AABB(checkPos, checkPos).inflate(hitRadius, 1.5, hitRadius);

						// getEntities leaves out the entity passed as its first argument, and the
						// predicate also skips the player, non-living entities and anyone in
						// alreadyHit.
						List<Entity> targets = world.getEntities(player, hitArea,
								e -> e instanceof LivingEntity && !e.is(player) && !alreadyHit.contains(e));

						for (Entity target : targets) {
							CompoundTag params = new CompoundTag();
							// The fish count and the centipede flag go with the hit in the params
							// tag under the enten_centipede attack id.
							params.putInt("fishConsumed", fishConsumed);
							params.putBoolean("isCentipede", true);
							AttackData.dealDamage(player, target, damage, "enten_centipede", params);

							// Recorded right after the hit, so later points and rings skip this
							// target.
							alreadyHit.add(target);

							// The filter has already admitted only living entities; the pattern
							// just gives a LivingEntity reference.
							if (target instanceof LivingEntity living) {
								Vec3 awayFromPlayer = target.position().subtract(playerPos).normalize();
								// The unit direction away from the centre is scaled by 2.0, and
								// 0.5 is added upward, before it goes to
								// SorceryEffects.addVelocity.
								Vec3 knockback = awayFromPlayer.scale(2.0).add(0, 0.5, 0);
								SorceryEffects.addVelocity(living, knockback);
							}
						}
					}
				}
			}

			// Runs once, after every ring is done, so each collected block gets a single
			// falling-block effect aimed away from the centre.
			for (BlockPos pos : blocksToBreak) {
				Vec3 blockCenter = Vec3.atCenterOf(pos);
				Vec3 awayDir = blockCenter.subtract(playerPos).normalize();

				EffectUtils.createDirectedFallingBlockEffect(world, blockCenter, awayDir, 2.5, 1.0, 1.5, 0.5, 1.0f, 50,
						player);
			}

			serverLevel.sendParticles(ParticleTypes.EXPLOSION, playerPos.x, playerPos.y, playerPos.z, 3, 0.5, 0.5, 0.5,
					0.0);
		}

		// Sits outside the ServerLevel branch, so the animation stop is scheduled for every cast
		// that passed the guard.
		PlayerAnimationUtils.requestCancelAfterTicks(player, CENTIPEDE_ANIMATION_DURATION_TICKS);
	}
}
