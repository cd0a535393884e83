/*
 * Runs the basic Kuro slash on the server. It plays one of three sword animations at random, then
 * sweeps a head point along the look direction with a short weaving ink trail behind it. The
 * Nishiki flag in the player's persistent data shortens the reach and lowers the damage. Each
 * living entity inside the box around any head position takes damage once, with no params and no
 * knockback, and tagged blocks under the trail get falling-block effects after the sweep.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Enten;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.EffectUtils;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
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
		CompoundTag nbt = player.getPersistentData();
		// Read once at the start; a missing key reads as false, so the full range and damage
		// apply.
		boolean isNishikiActive = nbt.getBoolean(SorceryNbtKeys.ENTEN_NISHIKI_ACTIVE);

		if (world instanceof ServerLevel serverLevel) {
			String[] swordAnimations = {"sword_to_left", "sword_to_right", "sword_up"};
			// nextInt(3) gives 0, 1 or 2, so each animation is equally likely.
			String selectedAnimation = swordAnimations[serverLevel.getRandom().nextInt(swordAnimations.length)];
			PlayerAnimationUtils.playAnimation(player, selectedAnimation, true);
		}

		if (world instanceof ServerLevel serverLevel) {
			RandomSource random = serverLevel.getRandom();

			double baseRange = 20.0;
			if (isNishikiActive)
				baseRange = 14.0;

			// The reach is 20 blocks, or 14 under Nishiki, plus a random 0 to 5, so 20 to 25 or 14
			// to 19 blocks.
			double slashDistance = baseRange + (random.nextDouble() * 5.0);
			double slashLength = 5.0;
			double slashWidth = 0.8;
			// With a step of 0.5, the 5-block trail has 10 points per head, and a 20-block reach
			// gives 40 head positions.
			double step = 0.5;

			Vec3 lookVec = player.getLookAngle();
			Vec3 startPos = player.getEyePosition().add(lookVec.scale(1.5));
			double randomAngle = random.nextDouble() * 2.0 * Math.PI;
			Vec3 horizontalVec = new Vec3(-lookVec.z, 0, lookVec.x).normalize();
			// At right angles to both the look and horizontalVec, so slashPlaneVec below is a unit
			// vector across the look at a random angle.
			Vec3 upVec = lookVec.cross(horizontalVec).normalize();
			Vec3 slashPlaneVec = horizontalVec.scale(Math.cos(randomAngle)).add(upVec.scale(Math.sin(randomAngle)));

			float baseDamage = 5.5f;
			// Nishiki keeps 60% of the base, so 5.5 becomes 3.3 before the blade damage
			// calculation.
			if (isNishikiActive)
				baseDamage *= 0.6f;
			float damage = DamageHelper.calculateEnchantedBladeDamage(player, baseDamage);
			List<Entity> alreadyHit = new ArrayList<>();
			Set<BlockPos> blocksToBreak = new HashSet<>();

			ResourceLocation breakableTag = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft",
					"breakable_by_impact");

			for (double i = 0; i < slashDistance; i += step) {
				Vec3 headPos = startPos.add(lookVec.scale(i));

				for (double j = 0; j < slashLength; j += step) {
					Vec3 currentSegmentPos = headPos.subtract(lookVec.scale(j));
					// The weave reaches only 0.8 blocks either side and uses a 1.5 frequency
					// factor.
					double wave = Math.sin((i + j) * 1.5) * (slashWidth);
					Vec3 particlePos = currentSegmentPos.add(slashPlaneVec.scale(wave));

					serverLevel.sendParticles(ParticleTypes.SQUID_INK, particlePos.x, particlePos.y, particlePos.z, 2,
							0.05, 0.05, 0.05, 0.0);

					BlockPos blockPos = BlockPos.containing(particlePos);
					BlockState blockState = world.getBlockState(blockPos);
					if (!blockState.isAir() && blockState.is(BlockTags.create(breakableTag))) {
						blocksToBreak.add(blockPos.immutable());
					}
				}

				// The box reaches 2.0 blocks (0.8 + 1.2) each way from the head, a 4-block cube
				// wider than the visible weave.
				AABB currentHitbox = new AABB(headPos, headPos).inflate(slashWidth + 1.2, slashWidth + 1.2,
						slashWidth + 1.2);

				List<Entity> targets = world.getEntities(player, currentHitbox,
						e -> e instanceof LivingEntity && !e.is(player) && !alreadyHit.contains(e));

				for (Entity target : targets) {
					// No params tag is sent, and nothing here pushes the target.
					AttackData.dealDamage(player, target, damage, "enten_primary", null);
					// Recorded at once, so later overlapping head boxes skip this target.
					alreadyHit.add(target);
				}
			}

			for (BlockPos pos : blocksToBreak) {
				// Blocks are handled only after the sweep, one effect per distinct position, aimed
				// along the look.
				EffectUtils.createDirectedFallingBlockEffect(world, Vec3.atCenterOf(pos), lookVec, 2.5, 0.6, 1.2, 0.5,
						1.0f, 40, player);
			}
		}
	}
}
