/*
 * Runs the power slash on the server. A head point travels along the player's look direction from
 * 1.5 blocks ahead of the eyes, and behind each head position a trail of ink particles weaves
 * sideways in a randomly tilted plane. The distance, trail length and weave width all grow with
 * the fish consumed. A cube around each head position damages every living entity not yet hit and
 * pushes it along the look direction, while tagged blocks met by the trail are collected and
 * passed to falling-block effects after the whole sweep.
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

public class ExecuteEntenPowerSlashProcedure {
	public static void execute(Player player, int fishConsumed) {
		// Does nothing on the client, without a player, or with no fish.
		if (player == null || player.level().isClientSide() || fishConsumed <= 0)
			return;

		LevelAccessor world = player.level();

		PlayerAnimationUtils.playAnimation(player, "sword_heavy_slash", true);

		world.playSound(null, player.blockPosition(), SoundEvents.WITHER_SHOOT, SoundSource.PLAYERS, 1.5F, 0.8F);
		world.playSound(null, player.blockPosition(), SoundEvents.WITHER_DEATH, SoundSource.PLAYERS, 0.8F, 1.2F);

		if (world instanceof ServerLevel serverLevel) {
			RandomSource random = serverLevel.getRandom();
			// For 5 fish, this gives a distance of 17.0, a trail length of 9.5 and a weave width
			// of 4.5.
			double slashDistance = 12.0 + (fishConsumed * 1.0);
			double slashLength = 8.0 + (fishConsumed * 0.3);
			double slashWidth = 4.0 + (fishConsumed * 0.1);
			// Shared by the head and trail loops, so 5 fish give about 43 head positions, each
			// with about 24 trail points.
			double step = 0.4;

			Vec3 lookVec = player.getLookAngle();
			Vec3 startPos = player.getEyePosition().add(lookVec.scale(1.5));
			double randomAngle = random.nextDouble() * 2.0 * Math.PI;
			// A horizontal unit vector at right angles to the look; upVec is then at right angles
			// to both, so the two span the plane across the look direction.
			Vec3 horizontalVec = new Vec3(-lookVec.z, 0, lookVec.x).normalize();
			Vec3 upVec = lookVec.cross(horizontalVec).normalize();
			// A unit vector in that plane at a random angle, so each cast weaves at a different
			// tilt.
			Vec3 slashPlaneVec = horizontalVec.scale(Math.cos(randomAngle)).add(upVec.scale(Math.sin(randomAngle)));

			float baseDamage = 3.0f;
			float effectiveFishCount = GameBalanceConfig.calculateEffectiveResourceCount(fishConsumed);
			// Damage is 3.0 plus 3.0 per effective fish, passed once through the player's blade
			// damage calculation and reused for all targets.
			float damage = DamageHelper.calculateEnchantedBladeDamage(player, baseDamage + effectiveFishCount * 3.0f);
			List<Entity> alreadyHit = new ArrayList<>();
			Set<BlockPos> blocksToBreak = new HashSet<>();

			ResourceLocation breakableTag = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft",
					"breakable_by_impact");

			for (double i = 0; i < slashDistance; i += step) {
				// The head is i blocks along the look from startPos, and the trail reaches j
				// blocks back from it, so early heads also draw points behind startPos.
				Vec3 headPos = startPos.add(lookVec.scale(i));

				for (double j = 0; j < slashLength; j += step) {
					Vec3 currentSegmentPos = headPos.subtract(lookVec.scale(j));
					// The offset is sin((i + j) * 1.2) times the width, so it swings between
					// -width and +width, up to 4.5 blocks either side for 5 fish.
					double wave = Math.sin((i + j) * 1.2) * slashWidth;
					Vec3 particlePos = currentSegmentPos.add(slashPlaneVec.scale(wave));

					serverLevel.sendParticles(ParticleTypes.SQUID_INK, particlePos.x, particlePos.y, particlePos.z, 3,
							0.1, 0.1, 0.1, 0.0);

					if (random.nextFloat() < 0.1) {
						serverLevel.sendParticles(ParticleTypes.SOUL, particlePos.x, particlePos.y, particlePos.z, 1,
								0.2, 0.2, 0.2, 0.05);
					}

					// Every trail point's block is checked, and the set keeps one entry per
					// position across all heads.
					BlockPos blockPos = BlockPos.containing(particlePos);
					BlockState blockState = world.getBlockState(blockPos);
					if (!blockState.isAir() && blockState.is(BlockTags.create(breakableTag))) {
						blocksToBreak.add(blockPos.immutable());
					}
				}

				// The hitbox follows only the head and not the weaving trail: a cube reaching
				// slashWidth each way, 9 blocks across for 5 fish.
				AABB currentHitbox = new AABB(headPos, headPos).inflate(slashWidth, slashWidth, slashWidth);

				// Entities already hit are skipped, so each target takes the damage once no matter
				// how many head boxes contain it.
				List<Entity> targets = world.getEntities(player, currentHitbox,
						e -> e instanceof LivingEntity && !e.is(player) && !alreadyHit.contains(e));

				for (Entity target : targets) {
					CompoundTag params = new CompoundTag();
					// The fish count and the power-slash flag go with the hit to
					// AttackData.dealDamage under the enten_power_slash id.
					params.putInt("fishConsumed", fishConsumed);
					params.putBoolean("isPowerSlash", true);

					AttackData.dealDamage(player, target, damage, "enten_power_slash", params);

					alreadyHit.add(target);

					if (target instanceof LivingEntity living) {
						// The same push for every target, the look direction scaled by 1.5,
						// including any vertical part of the look.
						Vec3 knockback = lookVec.scale(1.5);
						SorceryEffects.addVelocity(living, knockback);
					}
				}
			}

			// Runs after the sweep, so each collected block gets one effect aimed along the look
			// direction.
			for (BlockPos pos : blocksToBreak) {
				EffectUtils.createDirectedFallingBlockEffect(world, Vec3.atCenterOf(pos), lookVec, 3.0, 0.8, 1.5, 0.6,
						1.0f, 50, player);
			}
		}
	}
}
