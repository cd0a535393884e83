/*
 * Resolves a charged heavy sword attack into an upward or downward vertical slash on the server.
 * execute compares the pitch at release with the pitch stored when charging began, removes that
 * stored value, and calls performVerticalSlash. That method plays the matching animation and
 * sound, gathers targets through collectSlashTargets, damages the nearest up to the style
 * profile's heavy-target limit, and throws breakable blocks from a box above or below the eye.
 * Target gathering first tests each candidate against a slash window widened by fixed factors, and
 * only if none pass does it fall back to a short-range frontal check.
 */
package net.mcreator.kagurabachicraft.combat.attacks.sword;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.reaction.ImpactSystem;
import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.combat.style.StyleCombatProfile;
import net.mcreator.kagurabachicraft.combat.style.StyleCombatProfiles;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.EffectUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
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

public class ExecuteSwordVerticalSlashProcedure {

	public static void execute(LevelAccessor world, Player player) {
		// Server-side only; the client returns before the stored pitch is read or removed.
		if (player == null || world.isClientSide()) return;

        // Decide direction on release based on initial charge pitch
        float initialPitch = player.getPersistentData().getFloat("kbc_combat_heavy_attack_initial_pitch");
        // Minecraft pitch is negative when looking up, so starting at 10 and releasing at -20
        // gives a change of -30, an upward slash. A missing tag reads as 0.
        float finalPitch = player.getXRot();
        float pitchChange = finalPitch - initialPitch;

        // Zero change counts as downward.
        boolean isUpward = pitchChange < 0; // Pitch moved upward since the charge began = upward slash

        // Clean up the temp tag for the next charge
        player.getPersistentData().remove("kbc_combat_heavy_attack_initial_pitch");

		performVerticalSlash(world, player, isUpward);
	}
    
    private static void performVerticalSlash(LevelAccessor world, Player player, boolean isUpward) {
		// Play animation
		playAnimation(world, player, isUpward ? "sword_up" : "sword_overhead");

        Vec3 lookVec = player.getLookAngle();
        Vec3 startPos = player.getEyePosition(1.0f);
        Vec3 upVec = new Vec3(0, 1, 0);
        // Built from the full look vector. When looking straight up or down it normalizes to zero,
        // leaving the block box with no sideways width.
        Vec3 rightVec = lookVec.cross(upVec).normalize();
        ResourceLocation breakableTag = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "breakable_by_impact");

        world.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1.0F, 0.9F);

        // The block box is 1.5 wide, reaches 6 blocks along the look direction including pitch,
        // and extends 3.5 below the eye for a downward slash or 3.5 above for an upward one.
        Vec3 boxCorner1 = startPos.add(rightVec.scale(-0.75)).add(0, isUpward ? 0 : -3.5, 0);
        Vec3 boxCorner2 = startPos.add(lookVec.scale(6.0)).add(rightVec.scale(0.75)).add(0, isUpward ? 3.5 : 0, 0);
        // This box is used only for block breaking; entity hits come from collectSlashTargets.
        AABB verticalHitBox = new AABB(boxCorner1, boxCorner2);

		StyleCombatProfile styleProfile = StyleCombatProfiles.forEntity(player);
		int maxTargets = Math.max(1, styleProfile.maxHeavyTargets());
		// Passes range 6.0, width 1.5 and height 3.5, which collectSlashTargets widens further.
		List<LivingEntity> targets = collectSlashTargets(world, player, lookVec, startPos, 6.0, 1.5, 3.5, isUpward);

		if (!targets.isEmpty()) {
			CompoundTag params = new CompoundTag();
			params.putDouble("stability_multiplier", 1.18);
			float finalDamage = DamageHelper.calculate(player, 7.5600000000000005);
			String attackId = isUpward ? "heavy_sword_vertical_slash_up" : "heavy_sword_vertical_slash_down";

			int applied = 0;
			for (LivingEntity target : targets) {
				if (applied >= maxTargets) break;
				AttackData.dealDamage(player, target, finalDamage, attackId, params);
				ImpactSystem.setImpactForce(target, 1.35f, player);

				// Hit particles are placed at 55% of each target's height.
				if (world instanceof ServerLevel serverLevel) {
					Vec3 hitCenter = target.position().add(0.0, target.getBbHeight() * 0.55, 0.0);
					serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK, hitCenter.x, hitCenter.y, hitCenter.z, 2, 0.18, 0.18, 0.18, 0.0);
					serverLevel.sendParticles(ParticleTypes.CRIT, hitCenter.x, hitCenter.y, hitCenter.z, 12, 0.35, 0.40, 0.35, 0.08);
				}
				applied++;
			}

			// Heavy is recorded only when at least one target was damaged.
			if (applied > 0) {
				player.getPersistentData().putString("kbc_combat_last_attack_type", "Heavy");
			}
		}

        Set<BlockPos> blocksToBreak = new HashSet<>();
        // Visits every block position inside the box, bounds included. The stream reuses a mutable
        // position, so each match is copied with immutable before storing.
        BlockPos.betweenClosedStream(verticalHitBox).forEach(pos -> {
			if (world.getBlockState(pos).is(BlockTags.create(breakableTag))) {
				blocksToBreak.add(pos.immutable());
			}
		});

		// Keeps the horizontal look components and forces y to ±1; looking flat along +z gives
		// about (0, 0.71, 0.71) for an upward slash.
		Vec3 attackDirection = isUpward ? new Vec3(lookVec.x, 1.0, lookVec.z).normalize() : new Vec3(lookVec.x, -1.0, lookVec.z).normalize();
		// Upward throws use less force but positive lift; downward throws use more force and a
		// slight downward lift.
		double force = isUpward ? 0.8 : 1.2;
		double lift = isUpward ? 1.0 : -0.2;
		double spread = 0.8;

		for (BlockPos pos : blocksToBreak) {
			EffectUtils.createDirectedFallingBlockEffect(world, Vec3.atCenterOf(pos), attackDirection, 1.5, force, spread, lift, 1.5f, 40, player);
		}
	}

	private static void playAnimation(LevelAccessor world, Player player, String animation) {
		if (world.isClientSide()) {
			SetupAnimationsHandler.setAnimationClientside(player, animation, true);
		} else if (world instanceof ServerLevel serverLevel) {
			PacketDistributor.sendToPlayersInDimension(serverLevel,
				new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage(animation, player.getId(), true));
		}
	}

	private static List<LivingEntity> collectSlashTargets(
			LevelAccessor world,
			Player player,
			Vec3 lookVec,
			Vec3 startPos,
			double range,
			double width,
			double height,
			boolean upward
	) {
		// Only the horizontal facing is used, so pitch does not shorten the reach. A near-vertical
		// look falls back to +z.
		Vec3 horizontal = new Vec3(lookVec.x, 0.0, lookVec.z);
		Vec3 lookHorizontal = horizontal.lengthSqr() <= 0.000001
				? new Vec3(0.0, 0.0, 1.0)
				: horizontal.normalize();
		// Rotates the facing 90° in the horizontal plane; facing (0,0,1) gives (-1,0,0).
		Vec3 rightHorizontal = new Vec3(-lookHorizontal.z, 0.0, lookHorizontal.x);
		// With the caller's values: range 6.6, width 2.325, height 4.48.
		double effectiveRange = range * 1.10;
		double effectiveWidth = width * 1.55;
		double effectiveHeight = height * 1.28;

		// A coarse search around the player, 7.8 blocks horizontally and 5.98 vertically on each
		// side; the precise test follows.
		AABB queryBox = player.getBoundingBox().inflate(effectiveRange + 1.2, effectiveHeight + 1.5, effectiveRange + 1.2);
		List<LivingEntity> candidates = world.getEntitiesOfClass(LivingEntity.class, queryBox, target ->
				!target.isSpectator()
						&& target.isAlive()
						&& target != player
						&& !target.isAlliedTo(player)
		);

		// Keeps only candidates that pass the slash-window test.
		candidates.removeIf(target ->
				!isTargetInsideVerticalSlashWindow(
						target,
						startPos,
						lookHorizontal,
						rightHorizontal,
						effectiveRange,
						effectiveWidth,
						effectiveHeight,
						upward
				)
		);

		// The fallback runs only when no entity passes the window; it uses a smaller 4.8 by 2.4
		// box and a frontal check.
		if (candidates.isEmpty()) {
			AABB fallbackBox = player.getBoundingBox().inflate(4.8, 2.4, 4.8);
			candidates = world.getEntitiesOfClass(LivingEntity.class, fallbackBox, target ->
					!target.isSpectator()
							&& target.isAlive()
							&& target != player
							&& !target.isAlliedTo(player)
							&& isCloseFallbackSlashTarget(player, lookHorizontal, target)
			);
		}

		// Nearest first, so the caller's target cap keeps the closest entities.
		candidates.sort(Comparator.comparingDouble(player::distanceToSqr));
		return candidates;
	}

	private static boolean isTargetInsideVerticalSlashWindow(
			LivingEntity target,
			Vec3 origin,
			Vec3 lookHorizontal,
			Vec3 rightHorizontal,
			double range,
			double width,
			double height,
			boolean upward
	) {
		// The aim point is 45% up the target's height.
		Vec3 targetCenter = target.position().add(0.0, target.getBbHeight() * 0.45, 0.0);
		Vec3 boxCorner1 = origin.add(rightHorizontal.scale(-width / 2.0)).add(0.0, upward ? 0.0 : -height, 0.0);
		Vec3 boxCorner2 = origin.add(lookHorizontal.scale(range)).add(rightHorizontal.scale(width / 2.0)).add(0.0, upward ? height : 0.0, 0.0);
		// Padded by 45% of the target's width sideways and 0.55 vertically. The box is
		// axis-aligned, so a diagonal facing makes it cover more than the rotated slash.
		AABB slashBox = new AABB(boxCorner1, boxCorner2).inflate(target.getBbWidth() * 0.45, 0.55, target.getBbWidth() * 0.45);

		// Any overlap with the target's bounding box is enough to count as a hit.
		if (target.getBoundingBox().intersects(slashBox)) {
			return true;
		}

		// Otherwise the target is tested in the slash's own frame: distance forward, distance to
		// the side, and height.
		Vec3 toTarget = targetCenter.subtract(origin);
		double forward = toTarget.x * lookHorizontal.x + toTarget.z * lookHorizontal.z;
		// Targets behind the origin are rejected. With range 6.6 and a 0.6-wide target, the reach
		// is 7.2.
		if (forward < 0.0 || forward > range + target.getBbWidth()) {
			return false;
		}

		double side = Math.abs(toTarget.x * rightHorizontal.x + toTarget.z * rightHorizontal.z);
		// Compared against absolute side distance; with width 2.325 and a 0.6-wide target, the
		// allowance is about 2.67 + 0.45 = 3.12 on each side.
		double allowedSide = width * 1.15 + target.getBbWidth() * 0.75;
		if (side > allowedSide) {
			return false;
		}

		// Height is measured from the eye origin.
		double vertical = toTarget.y;
		if (upward) {
			// An upward slash accepts targets from 1.25 below the eye to height + 1.25 above,
			// which is 5.73 with height 4.48.
			return vertical >= -1.25 && vertical <= height + 1.25;
		}
		// A downward slash accepts targets from 1.45 above the eye down to height + 1.45 below,
		// which is -5.93 with height 4.48.
		return vertical <= 1.45 && vertical >= -(height + 1.45);
	}

	private static boolean isCloseFallbackSlashTarget(Player player, Vec3 lookHorizontal, LivingEntity target) {
		// Measured from 55% of the player's height to 45% of the target's height.
		Vec3 toTarget = target.position().add(0.0, target.getBbHeight() * 0.45, 0.0)
				.subtract(player.position().add(0.0, player.getBbHeight() * 0.55, 0.0));
		Vec3 planar = new Vec3(toTarget.x, 0.0, toTarget.z);
		// When the target is directly above or below, only distance matters: within 3 blocks (9
		// squared).
		if (planar.lengthSqr() <= 0.000001) {
			return player.distanceToSqr(target) <= 9.0;
		}

		double dot = planar.normalize().dot(lookHorizontal);
		// A dot of -0.05 allows about 93° either side of the facing, which is the front half plus
		// a sliver behind. Distance squared 22 is about 4.69 blocks, and height difference is
		// limited to 2.6.
		return dot >= -0.05
				&& player.distanceToSqr(target) <= 22.0
				&& Math.abs(toTarget.y) <= 2.6;
	}
}
