/*
 * Runs the server side of a heavy unarmed dash. It broadcasts the dash animation, launches the
 * player along a resolved dash direction and breaks through blocks in the way. It then sweeps the
 * path for particles, breakable blocks and targets. HeavyDashPathHelper may shorten the dash, and
 * that shortened distance drives the speed scale, the breach, the particle trail, the block scan
 * and the hit line alike. Each target hit takes the same damage, an impact force and a carry
 * tether to the player, and the player's persistent data records a heavy attack only when
 * something was hit.
 */
package net.mcreator.kagurabachicraft.combat.attacks.hand;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.combat.CombatOcclusionHelper;
import net.mcreator.kagurabachicraft.combat.attacks.HeavyDashPathHelper;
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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class ExecuteHandDashAttackProcedure {
	public static void execute(LevelAccessor world, Player player) {
		// Returns on the client, so every step below, including animation routing, runs on the
		// server only.
		if (player == null || world.isClientSide())
			return;

		// Call the generic animation player for "dash"
		playAnimation(world, player, "dash");

		Vec3 lookVec = HeavyDashPathHelper.normalizeOrFallback(player.getLookAngle());
		Vec3 dashDirection = HeavyDashPathHelper.resolveOffensiveDashDirection(player, lookVec);
		Vec3 startPos = player.getEyePosition(1.0F);

		ResourceLocation breakableTag = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "breakable_by_impact");

		// --- Vector-Based Block Pathing ---
		final double DASH_DISTANCE = 30.0;
		double effectiveDistance = DASH_DISTANCE;
		if (world instanceof ServerLevel serverLevel) {
			// Non-server levels keep the full 30 blocks; otherwise the helper may return a shorter
			// distance for this direction.
			effectiveDistance = HeavyDashPathHelper.getEffectiveDashDistance(serverLevel, player, dashDirection, DASH_DISTANCE);
		}
		// Speed scales with how much of the dash remains: a 15-block effective distance gives 0.5,
		// so the launch speed below is 3.15 × 0.5 = 1.575.
		double movementScale = Math.min(1.0, effectiveDistance / DASH_DISTANCE);
		world.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_RIPTIDE_2.value(), SoundSource.PLAYERS, 1.3f, 0.95f);
		ActorMovementRuntime.setVelocity(player,
				HeavyDashPathHelper.resolveOffensiveDashVelocity(player, dashDirection, 3.15 * movementScale));
		// Flags the player so the velocity just set is sent to its client.
		player.hurtMarked = true;
		if (world instanceof ServerLevel serverLevel) {
			Vec3 breachOrigin = player.position().add(0.0, player.getBbHeight() * 0.45, 0.0);
			// The breach radius works out to max(1.85, 1.92) = 1.92; if any block breaks, the
			// player is pushed on through the opening at the same scaled speed.
			var breach = HeavyDashPathHelper.applyOffensiveDashBreach(
					serverLevel,
					player,
					breachOrigin,
					dashDirection,
					effectiveDistance,
					Math.max(1.85, 1.6d * 1.2d),
					20);
			if (breach.brokenCount() > 0) {
				HeavyDashPathHelper.advancePlayerThroughBreach(player, dashDirection, 3.15 * movementScale, false);
			}
		}
		Set<BlockPos> blocksToBreak = new HashSet<>();
		if (world instanceof ServerLevel serverLevel) {
			// Loop along the path
			for (double i = 0; i < effectiveDistance; i += 0.4) {
				// Samples the path every 0.4 blocks from the eye position, about 75 points for a
				// full 30-block dash, and each point also checks the 3×3×3 block cube around it.
				Vec3 pathPoint = startPos.add(dashDirection.scale(i));

				// Spawn particles along the path using the world object
				serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK, pathPoint.x, pathPoint.y, pathPoint.z, 1, 0.18, 0.18, 0.18, 0);
				serverLevel.sendParticles(ParticleTypes.CLOUD, pathPoint.x, pathPoint.y, pathPoint.z, 2, 0.15, 0.15, 0.15, 0.02);

				// Check for breakable blocks
				BlockPos.betweenClosedStream(BlockPos.containing(pathPoint).offset(-1, -1, -1), BlockPos.containing(pathPoint).offset(1, 1, 1))
						.forEach(blockPos -> {
							// Neighbouring cubes overlap, so the set keeps each tagged position
							// once, and immutable copies are stored because the stream reuses one
							// mutable position.
							if (world.getBlockState(blockPos).is(BlockTags.create(breakableTag)))
								blocksToBreak.add(blockPos.immutable());
						});
			}
		}
		// Schedule all block destruction
		for (BlockPos pos : blocksToBreak) {
			// Every collected block gets a falling-block effect pushed along the dash; off a
			// server level the set is empty and nothing is thrown.
			EffectUtils.createDirectedFallingBlockEffect(world, Vec3.atCenterOf(pos), dashDirection, 2.5, 3.15, 0.5, 0.28, 2.0f, 40, player);
		}

		// --- Entity Hit Detection (Entity Path) ---
		Vec3 dashEnd = startPos.add(dashDirection.scale(effectiveDistance));
		// The box spans eye to dash end, padded by 1.6 on each axis, only to narrow the entity
		// query; the filter below also accepts entities whose padded box already encloses the eye
		// position.
		AABB dashHitBox = new AABB(startPos, dashEnd).inflate(1.6);
		// Targets must be within 1.6 blocks of the dash line, and also need a clear line from the
		// eye position, as judged by CombatOcclusionHelper.
		List<Entity> entitiesInDash = world.getEntities(player, dashHitBox, e -> !e.isSpectator()
				&& (e.getBoundingBox().inflate(1.6).contains(startPos) || e.getBoundingBox().inflate(1.6).clip(startPos, dashEnd).isPresent()) && e instanceof LivingEntity livingTarget
				&& !e.isAlliedTo(player) && CombatOcclusionHelper.canHitTarget(world, player, startPos, livingTarget));

		// Damage is worked out once, from a base of 9.0, and the same value is dealt to every
		// target.
		if (!entitiesInDash.isEmpty()) {
			float finalDamage = DamageHelper.calculate(player, 9.0);
			for (Entity target : entitiesInDash) {
				AttackData.dealDamage(player, target, finalDamage, "heavy_hand_dash_attack", null);
				// Launch the enemy
				if (target instanceof LivingEntity livingTarget) {
					ImpactSystem.setImpactForce(livingTarget, 1.96f, player);
					// Each target is tethered to the player with STRONG strength and a duration
					// argument of 10.
					ReactionRuntimeManager.startCarryTether(player, livingTarget, 10,
							ReactionRuntimeManager.CarryTetherStrength.STRONG);
				}
			}
			// Tell the engine what kind of attack this was
			player.getPersistentData().putString("kbc_combat_last_attack_type", "Heavy");
		}

	}

	// --- HELPER METHOD TO HANDLE SERVER/CLIENT ROUTING ---
	private static void playAnimation(LevelAccessor world, Player player, String animation) {
		// Since execute returns early on the client, only the packet branch runs from there; the
		// message carries the player's entity id so receivers animate that player.
		if (world.isClientSide()) {
			// CLIENT SIDE: Play the animation locally.
			SetupAnimationsHandler.setAnimationClientside(player, animation, true);
		} else {
			// SERVER SIDE: Send a network packet to all players in the dimension.
			if (world instanceof ServerLevel serverLevel) {
				PacketDistributor.sendToPlayersInDimension(serverLevel,
						new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage(animation, player.getId(), true));
			}
		}
	}
}
