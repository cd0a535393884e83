/*
 * Performs a heavy dual-katana thrust: the player dashes forward, breaks through obstacles when it
 * can and strikes up to two targets along the path. HeavyDashPathHelper supplies the dash
 * direction, the clear distance along it, the dash velocity and the breach. That clear distance
 * then scales the dash speed, the particle trail, the block scan and the length of the hitbox.
 * DualKatanaTargetSelector picks the targets, and each target takes damage, an impact force and a
 * carry tether.
 */
package net.mcreator.kagurabachicraft.combat.attacks.dualkatana;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.combat.attacks.HeavyDashPathHelper;
import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.reaction.ImpactSystem;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionRuntimeManager;
import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.combat.style.StyleCombatProfile;
import net.mcreator.kagurabachicraft.combat.style.StyleCombatProfiles;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.EffectUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class ExecuteDualKatanaDoubleThrustProcedure {
	/**
	 * On the client, the animation is set locally. On a server level, an animation message goes to
	 * every player in the dimension.
	 */
	private static void playAnimation(LevelAccessor world, Player player, String animation) {
		if (world.isClientSide()) {
			SetupAnimationsHandler.setAnimationClientside(player, animation, true);
		} else if (world instanceof ServerLevel serverLevel) {
			PacketDistributor.sendToPlayersInDimension(serverLevel, new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage(animation, player.getId(), true));
		}
	}

	public static void execute(LevelAccessor world, Player player) {
		if (player == null || world.isClientSide()) return;
		playAnimation(world, player, "dual_sword_thrust");

		Vec3 lookVec = HeavyDashPathHelper.normalizeOrFallback(player.getLookAngle());
		Vec3 dashDirection = HeavyDashPathHelper.resolveOffensiveDashDirection(player, lookVec);
		Vec3 startPos = player.getEyePosition(1.0F);
		StyleCombatProfile styleProfile = StyleCombatProfiles.forEntity(player);
		ResourceLocation breakableTag = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "breakable_by_impact");
		// The base reach is 12.5 scaled by the style profile, with a floor of 12.5 * 0.80 = 10.
		double baseRange = 12.5d * Math.max(0.80f, styleProfile.heavyReachScale());
		// If the world is not a ServerLevel, the full base range is kept, because the clear-path
		// query needs a ServerLevel.
		double effectiveDistance = baseRange;
		if (world instanceof ServerLevel serverLevel) {
			effectiveDistance = HeavyDashPathHelper.getEffectiveDashDistance(serverLevel, player, dashDirection, baseRange);
		}
		// Shrinks the dash when the clear path is shorter than the base range, up to a maximum of
		// 1. Example: a base of 12.5 with 5 clear gives 0.4, so the dash speed becomes 4.25 * 0.4
		// = 1.7.
		double movementScale = baseRange <= 0.0d ? 0.0d : Math.min(1.0d, effectiveDistance / baseRange);

		// Som de trespasse (Trident Throw + Riptide)
		world.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 1.5F, 0.6F);
		world.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_RIPTIDE_3.value(), SoundSource.PLAYERS, 1.0F, 1.3F);

		// Dash para frente; se blocos forem quebrados no trajeto, o jogador avança pela brecha.
		ActorMovementRuntime.setVelocity(player, HeavyDashPathHelper.resolveOffensiveDashVelocity(player, dashDirection, 4.25d * movementScale));
		// Setting hurtMarked makes the server push the new motion to the client.
		player.hurtMarked = true;
		if (world instanceof ServerLevel serverLevel) {
			// The breach starts at 45% of the player's box height. Its width is 1.10 times the
			// thrust width, but the 1.95 floor takes over whenever heavyArc is below about 0.886.
			Vec3 breachOrigin = player.position().add(0.0, player.getBbHeight() * 0.45, 0.0);
			if (HeavyDashPathHelper.applyOffensiveDashBreach(serverLevel, player, breachOrigin, dashDirection, effectiveDistance, Math.max(1.95d, widthForDashBreach(styleProfile) * 1.10d), 22).brokenCount() > 0) {
				// Only a breach that reports broken blocks moves the player on through the gap at
				// the same scaled speed.
				HeavyDashPathHelper.advancePlayerThroughBreach(player, dashDirection, 4.25d * movementScale, false);
			}
		}
		Set<BlockPos> blocksToBreak = new HashSet<>();
		if (world instanceof ServerLevel serverLevel) {
			Vec3 upVec = new Vec3(0, 1, 0);
			Vec3 rightVec = dashDirection.cross(upVec).normalize();
			// The trail starts from startPos, which was taken before the dash, so it marks the
			// path from the original eye position. The blades sit 0.3 to each side, and the test i
			// % 1.0 < 0.3 fires a sonic boom about once per block.
			for (double i = 0; i < effectiveDistance; i += 0.3) {
				Vec3 pathPoint = startPos.add(dashDirection.scale(i));
				Vec3 leftBladePos = pathPoint.add(rightVec.scale(-0.3));
				Vec3 rightBladePos = pathPoint.add(rightVec.scale(0.3));
				serverLevel.sendParticles(ParticleTypes.ENCHANTED_HIT, leftBladePos.x, leftBladePos.y, leftBladePos.z, 2, 0.1, 0.1, 0.1, 0.0);
				serverLevel.sendParticles(ParticleTypes.ENCHANTED_HIT, rightBladePos.x, rightBladePos.y, rightBladePos.z, 2, 0.1, 0.1, 0.1, 0.0);
				if (i % 1.0 < 0.3) {
					serverLevel.sendParticles(ParticleTypes.SONIC_BOOM, pathPoint.x, pathPoint.y, pathPoint.z, 1, 0.0, 0.0, 0.0, 0.0);
				}
				// Collects tagged blocks from a 3x3x3 cube around each path point, and the set
				// drops the repeats where cubes overlap.
				BlockPos.betweenClosedStream(BlockPos.containing(pathPoint).offset(-1, -1, -1), BlockPos.containing(pathPoint).offset(1, 1, 1)).forEach(bp -> {
					if (world.getBlockState(bp).is(BlockTags.create(breakableTag))) {
						blocksToBreak.add(bp.immutable());
					}
				});
			}
		}

		// Cria o efeito de explosão nos blocos coletados
		for (BlockPos pos : blocksToBreak) {
			// Each collected block gets one falling-block effect aimed along dashDirection.
			EffectUtils.createDirectedFallingBlockEffect(
					world,
					Vec3.atCenterOf(pos),
					dashDirection,
					2.0,
					4.25,
					0.4,
					0.2,
					2.0f,
					40,
					player
			);
		}

		// Hitbox ao longo do avanço; o seletor escolhe o alvo primário e o secundário.
		double width = 2.0d * Math.max(0.80f, styleProfile.heavyArc());
		// The box runs from the eye to the end of the clear path and is widened by width on every
		// axis, which is at least 1.6.
		AABB thrustHitBox = new AABB(
				startPos,
				startPos.add(dashDirection.scale(effectiveDistance))
		).inflate(width, width, width);

		// The target count is clamped to 1 or 2, which matches the selector's primary and
		// secondary slots.
		int maxTargets = Math.max(1, Math.min(2, styleProfile.maxHeavyTargets()));
		List<LivingEntity> selectedTargets = DualKatanaTargetSelector.selectPrimaryAndSecondary(world, player, thrustHitBox, maxTargets);
		if (!selectedTargets.isEmpty()) {
			// The base of 11 is calculated once, and each target takes 80% of it; for example, 20
			// becomes 16 for each target.
			float finalDamage = DamageHelper.calculate(player, 11.0d);

			for (LivingEntity target : selectedTargets) {
				float splitDamage = finalDamage * 0.80f;
				AttackData.dealDamage(player, target, splitDamage, "heavy_dual_katana_double_thrust", null);
				// An impact force of 1.35 comes first, and then a strong carry tether ties the
				// target to the player's advance.
				ImpactSystem.setImpactForce(target, 1.35F, player);

				// Prende o alvo ao avanço do jogador por um curto período.
				ReactionRuntimeManager.startCarryTether(player, target, 10, ReactionRuntimeManager.CarryTetherStrength.STRONG);

				// Efeito adicional no alvo
				if (world instanceof ServerLevel serverLevel) {
					// The crit burst is centred at the target's mid-height.
					Vec3 targetPos = target.position().add(0, target.getBbHeight() / 2.0f, 0);
					serverLevel.sendParticles(ParticleTypes.CRIT, targetPos.x, targetPos.y, targetPos.z, 20, 0.3, 0.3, 0.3, 0.1);
				}
			}

			// This is written only when at least one target was selected.
			player.getPersistentData().putString("kbc_combat_last_attack_type", "Heavy");
		}
	}

	/**
	 * Uses the same formula as the hitbox width, and its result is the base for the breach width.
	 */
	private static double widthForDashBreach(final StyleCombatProfile styleProfile) {
		return 2.0d * Math.max(0.80f, styleProfile.heavyArc());
	}
}
