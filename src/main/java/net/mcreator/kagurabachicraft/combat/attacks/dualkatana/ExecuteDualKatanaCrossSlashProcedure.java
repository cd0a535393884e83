/*
 * Performs a heavy dual-katana attack made of two diagonal slashes that fan out from the player's
 * eye along the look direction. The execute method sets the reach, width and target cap from the
 * style profile. It then calls performDiagonalSlash twice, and both calls share one hit set and
 * one block set. Each slash draws particles, collects blocks tagged breakable_by_impact along its
 * band and damages eligible living entities in a box around it. After both slashes, every
 * collected block gets a falling-block effect.
 */
package net.mcreator.kagurabachicraft.combat.attacks.dualkatana;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.combat.reaction.ImpactSystem;
import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.combat.style.StyleCombatProfile;
import net.mcreator.kagurabachicraft.combat.style.StyleCombatProfiles;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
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

public class ExecuteDualKatanaCrossSlashProcedure {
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
		// Only the logical server continues, so all effects and damage below run server-side.
		if (player == null || world.isClientSide()) {
			return;
		}
		playAnimation(world, player, "dual_sword_cross");

		Vec3 lookVec = player.getLookAngle();
		Vec3 startPos = player.getEyePosition(1.0F);

		// Calcula os vetores de corte
		Vec3 upVec = new Vec3(0, 1, 0);
		// rightVec lies flat and at a right angle to the look. The two slash directions are
		// (-right + up) and (right + up), normalized, which tilts each one 45 degrees between
		// world up and one side.
		Vec3 rightVec = lookVec.cross(upVec).normalize();
		StyleCombatProfile styleProfile = StyleCombatProfiles.forEntity(player);
		// Style scaling has floors: the reach never drops below 7 * 0.80 = 5.6, the width never
		// below 4 * 0.85 = 3.4, and at least one target is always allowed.
		double range = 7.0d * Math.max(0.80f, styleProfile.heavyReachScale());
		double width = 4.0d * Math.max(0.85f, styleProfile.heavyArc());
		int maxTargets = Math.max(1, styleProfile.maxHeavyTargets());

		ResourceLocation breakableTag = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "breakable_by_impact");
		world.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1.3F, 0.8F);
		world.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0F, 1.2F);
		// Because blocks are kept in a set, a block crossed by both slashes gets only one effect.
		Set<BlockPos> blocksToBreak = new HashSet<>();

		// Track de entidades para não atingir a mesma duas vezes no chamado
		Set<Entity> hitEntities = new HashSet<>();
		// The second slash skips anything the first slash hit, and maxTargets caps the total
		// across both slashes, not each slash.
		performDiagonalSlash(world, player, startPos, lookVec, rightVec.scale(-1).add(upVec).normalize(), hitEntities, blocksToBreak, breakableTag, range, width, maxTargets);
		performDiagonalSlash(world, player, startPos, lookVec, rightVec.add(upVec).normalize(), hitEntities, blocksToBreak, breakableTag, range, width, maxTargets);

		for (BlockPos pos : blocksToBreak) {
			EffectUtils.createDirectedFallingBlockEffect(
					world,
					Vec3.atCenterOf(pos),
					lookVec,
					4.0,
					0.9,
					1.2,
					0.5,
					1.5f,
					40,
					player
			);
		}
	}

	/**
	 * Samples a grid at 0.3 steps across the width (i) and along the reach (j). With a width of 4
	 * and a reach of 7, that is about 14 by 24 points. At each point, a sweep particle appears
	 * with odds of one in two and a crit with odds of one in three.
	 */
	private static void performDiagonalSlash(LevelAccessor world, Player player, Vec3 startPos, Vec3 lookVec, Vec3 slashDirection, Set<Entity> hitEntities, Set<BlockPos> blocksToBreak, ResourceLocation breakableTag, double range, double width, int maxTargets) {
		// Renderiza partículas e checa dano dentro da área diagonal
		if (world instanceof ServerLevel serverLevel) {
			for (double i = -width / 2; i <= width / 2; i += 0.3) {
				for (double j = 0; j < range; j += 0.3) {
					Vec3 particlePos = startPos.add(lookVec.scale(j)).add(slashDirection.scale(i));
					if (world.getRandom().nextInt(2) == 0)
						serverLevel.sendParticles(net.minecraft.core.particles.ParticleTypes.SWEEP_ATTACK, particlePos.x, particlePos.y, particlePos.z, 1, 0, 0, 0, 0);
					if (world.getRandom().nextInt(3) == 0)
						serverLevel.sendParticles(ParticleTypes.CRIT, particlePos.x, particlePos.y, particlePos.z, 1, 0.1, 0.1, 0.1, 0.02);
					BlockPos blockPos = BlockPos.containing(particlePos);
					// Coleta blocos breakable ao longo da trajetória do corte diagonal
					if (world.getBlockState(blockPos).is(BlockTags.create(breakableTag))) {
						blocksToBreak.add(blockPos.immutable());
					}
				}
			}
		}
		// AABB da área do corte diagonal
		AABB slashHitBox = new AABB(
				startPos.add(slashDirection.scale(-width / 2)),
				startPos.add(lookVec.scale(range)).add(slashDirection.scale(width / 2))
		);
		// The hit test uses the axis-aligned box that spans both offset corners, so it covers more
		// than the diagonal band itself. The player, spectators, non-living entities, allies and
		// entities already hit are excluded.
		List<Entity> entitiesInSlash = world.getEntities(player, slashHitBox,
				e -> !e.isSpectator() && e instanceof LivingEntity && !e.isAlliedTo(player) && !hitEntities.contains(e));
		if (!entitiesInSlash.isEmpty()) {
			// Damage is computed once per slash from a base of 9 and dealt equally to each target.
			float finalDamage = DamageHelper.calculate(player, 9.0d, DamageHelper.DamageType.SWORD);
			for (Entity target : entitiesInSlash) {
				// Checks the shared set, so once the first slash has reached the cap, the second
				// slash damages nobody.
				if (hitEntities.size() >= maxTargets) {
					break;
				}
				AttackData.dealDamage(player, target, finalDamage, "heavy_dual_katana_cross_slash", null);
				if (target instanceof LivingEntity livingTarget) {
					ImpactSystem.setImpactForce(livingTarget, 1.25F, player);
				}
				hitEntities.add(target);
			}
			// The attack type is written whenever the box held an eligible entity, even if the cap
			// left every one of them undamaged.
			player.getPersistentData().putString("kbc_combat_last_attack_type", "Heavy");
		}
	}
}
