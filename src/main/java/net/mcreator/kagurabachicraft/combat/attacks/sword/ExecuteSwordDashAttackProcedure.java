/*
 * Performs the sword's dash strike. It launches the player along a resolved dash direction and
 * breaches blocks on the path through HeavyDashPathHelper. It then gives falling-block effects to
 * tagged blocks near the line, and damages and tethers every hittable entity near the dash line.
 * The effective distance starts at 32 and may be reduced by the path helper. The same value drives
 * the speed scale, the particle trail, the block scan and the hit corridor. isInDashCorridor does
 * the line test for entities, and playAnimation sends the dash animation to players in the
 * dimension.
 */
package net.mcreator.kagurabachicraft.combat.attacks.sword;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.combat.CombatOcclusionHelper;
import net.mcreator.kagurabachicraft.combat.attacks.HeavyDashPathHelper;
import net.mcreator.kagurabachicraft.combat.audio.CombatSoundRouter;
import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.reaction.ImpactSystem;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionRuntimeManager;
import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.EffectUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class ExecuteSwordDashAttackProcedure {
	public static void execute(LevelAccessor world, Player player) {
		// world must not be null, because it is used before any other check; clients return at
		// once.
		if (player == null || world.isClientSide()) {
			return;
		}

		playAnimation(world, player, "dash");

		// The look vector is normalised with a fallback before the path helper turns it into the
		// dash direction.
		Vec3 lookVec = HeavyDashPathHelper.normalizeOrFallback(player.getLookAngle());
		Vec3 dashDirection = HeavyDashPathHelper.resolveOffensiveDashDirection(player, lookVec);
		Vec3 startPos = player.getEyePosition(1.0f);
		ResourceLocation breakableTag = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "breakable_by_impact");
		double effectiveDistance = 32.0;
		if (world instanceof ServerLevel serverLevel) {
			effectiveDistance = HeavyDashPathHelper.getEffectiveDashDistance(serverLevel, player, dashDirection, effectiveDistance);
		}
		// For example, an effective distance of 8 gives a scale of 0.25 and a launch speed of
		// 0.825.
		double movementScale = Math.min(1.0, effectiveDistance / 32.0);
		CombatSoundRouter.playSwordSweep(player.level(), player.blockPosition(), 1.05F, 0.82F, SoundSource.PLAYERS);

		ActorMovementRuntime.setVelocity(player,
				HeavyDashPathHelper.resolveOffensiveDashVelocity(player, dashDirection, 3.3 * movementScale));
		player.hurtMarked = true;
		if (world instanceof ServerLevel serverLevel) {
			// The breach starts at 45% of the player's height. If it broke any blocks, the player
			// is moved on through the gap at the same scaled speed.
			Vec3 breachOrigin = player.position().add(0.0, player.getBbHeight() * 0.45, 0.0);
			var breachResult =
					HeavyDashPathHelper.applyOffensiveDashBreach(serverLevel, player, breachOrigin, dashDirection,
							effectiveDistance, Math.max(1.9, 2.3), 22);
			if (breachResult.brokenCount() > 0) {
				HeavyDashPathHelper.advancePlayerThroughBreach(player, dashDirection, 3.3 * movementScale, false);
			}
		}

		Set<BlockPos> blocksToBreak = new HashSet<>();
		if (world instanceof ServerLevel serverLevel) {
			// Samples the line from the eye every 0.4 blocks. A full 32-block dash gives 80
			// samples, each spawning two sweep particles and one sonic-boom particle and checking
			// the 3×3×3 cube of blocks around that point.
			for (double i = 0; i < effectiveDistance; i += 0.4) {
				Vec3 pathPoint = startPos.add(dashDirection.scale(i));
				serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK, pathPoint.x, pathPoint.y, pathPoint.z, 2, 0.2, 0.2, 0.2, 0);
				serverLevel.sendParticles(ParticleTypes.SONIC_BOOM, pathPoint.x, pathPoint.y, pathPoint.z, 1, 0, 0, 0, 0);

				BlockPos.betweenClosedStream(BlockPos.containing(pathPoint).offset(-1, -1, -1),
						BlockPos.containing(pathPoint).offset(1, 1, 1)).forEach(blockPos -> {
					if (world.getBlockState(blockPos).is(BlockTags.create(breakableTag))) {
						// immutable() is needed because betweenClosedStream reuses one mutable
						// position. The set also merges the overlapping cubes of neighbouring
						// samples.
						blocksToBreak.add(blockPos.immutable());
					}
				});
			}
		}

		// Each collected block gets one directed falling-block effect along the dash, credited to
		// the player. Outside a ServerLevel the set is empty and nothing happens.
		for (BlockPos pos : blocksToBreak) {
			EffectUtils.createDirectedFallingBlockEffect(world, Vec3.atCenterOf(pos), dashDirection,
					3.0, 3.3, 0.6, 0.3, 2.0f, 40, player);
		}

		// The axis-aligned box from the eye along the full effective distance, inflated by 2 on
		// every side, gathers candidates; only those within 2 of the dash line are hit.
		Vec3 dashEnd = startPos.add(dashDirection.scale(effectiveDistance));
		AABB dashHitBox = new AABB(startPos, dashEnd).inflate(2.0);
		// The corridor test runs before the living and ally checks. Non-living entities are then
		// dropped, and occlusion is judged from the eye.
		List<Entity> entitiesInDash = world.getEntities(player, dashHitBox,
				e -> !e.isSpectator()
						&& isInDashCorridor(e, startPos, dashEnd)
						&& e instanceof LivingEntity livingTarget
						&& (!e.isAlliedTo(player) && CombatOcclusionHelper.canHitTarget(world, player, startPos, livingTarget)));

		if (!entitiesInDash.isEmpty()) {
			// Computed once and dealt to every entity in the corridor; the number of targets is
			// not capped.
			float finalDamage = DamageHelper.calculate(player, 10.0);

			for (Entity target : entitiesInDash) {
				// No extra parameters are passed, unlike the other attacks' stability multiplier.
				AttackData.dealDamage(player, target, finalDamage, "heavy_sword_dash_attack", null);
				if (target instanceof LivingEntity livingTarget) {
					ImpactSystem.setImpactForce(livingTarget, 1.375f, player);
					// Each living target is tethered to the player with strength STRONG and 10 as
					// its length, so it is carried along the dash.
					ReactionRuntimeManager.startCarryTether(player, livingTarget, 10,
							ReactionRuntimeManager.CarryTetherStrength.STRONG);
				}
				// Set inside the loop, so the tag changes only when at least one entity was hit.
				player.getPersistentData().putString("kbc_combat_last_attack_type", "Heavy");
			}
		}
	}

	private static boolean isInDashCorridor(Entity entity, Vec3 start, Vec3 end) {
		// An entity counts if the eye lies inside its box grown by 2, or if the dash segment
		// crosses that box. For example, a 0.6-wide mob 2.2 blocks off the line is hit, since 0.3
		// + 2 = 2.3 is more than 2.2; one 3 blocks off is missed.
		AABB reachBox = entity.getBoundingBox().inflate(2.0);
		return reachBox.contains(start) || reachBox.clip(start, end).isPresent();
	}

	private static void playAnimation(LevelAccessor world, Player player, String animation) {
		// On a client the animation is set locally; on a server it goes to every player in the
		// caster's dimension.
		if (world.isClientSide()) {
			SetupAnimationsHandler.setAnimationClientside(player, animation, true);
		} else if (world instanceof ServerLevel serverLevel) {
			PacketDistributor.sendToPlayersInDimension(
					serverLevel,
					new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage(animation, player.getId(), true)
			);
		}
	}
}
