/*
 * Resolves an entity's impact: a living entity takes 4 self-damage, an explosion emitter particle
 * and an explosion sound play at its block position, and the 3x3 face of blocks next to it on the
 * side opposite its facing is scanned. Positions whose block is in the breakable_by_impact tag and
 * that FloorProtectionRules does not protect are collected, then sent as explicit candidates to
 * DestructionExecutor with the BURST_ARC profile and item drops. No blocks are requested unless
 * the world is a Level and at least one candidate was found.
 */
package net.mcreator.kagurabachicraft.combat.damage;

import java.util.LinkedHashSet;
import java.util.Set;

import net.mcreator.kagurabachicraft.combat.destruction.DestructionExecutor;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionRequest;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.FloorProtectionRules;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class HandleImpactProcedureProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null) return;
		BlockPos impactPos = entity.blockPosition();

		// El impacto contra el muro daña a la propia entidad.
		if (entity instanceof LivingEntity impactedLiving) {
			AttackData.dealSelfDamage(impactedLiving, 4f, "legacy_impact_wall", null);
		}

		if (world instanceof ServerLevel sl) {
			sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, impactPos.getX() + 0.5, impactPos.getY() + 0.5, impactPos.getZ() + 0.5, 1, 0.1, 0.1, 0.1, 0.0);
		}
		world.playSound(null, impactPos, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.8F, 1.1F);

		// Rejilla 3x3 de bloques delante de la entidad que pueden romperse por impacto.
		Direction facing = entity.getDirection().getOpposite();
		ResourceLocation breakableTag = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "breakable_by_impact");
		// LinkedHashSet keeps scan order and drops duplicate positions, and its size later becomes
		// the block cap override.
		Set<BlockPos> candidates = new LinkedHashSet<>();
		// Both stay null when world isn't a Level or the entity isn't living; a null sourceLevel
		// skips destruction below, while both are still passed to the protection check.
		Level sourceLevel = world instanceof Level level ? level : null;
		LivingEntity sourceAttacker = entity instanceof LivingEntity living ? living : null;
		// layer walks Y from -1 to +1 and side walks along the clockwise axis of facing, giving 9
		// positions centred one block out; e.g. facing south, side +1 is one block west.
		for (int layer = -1; layer <= 1; layer++) {
			for (int side = -1; side <= 1; side++) {
				BlockPos check = impactPos.relative(facing)
						.offset(new BlockPos(0, layer, 0))
						.relative(facing.getClockWise(), side);
				BlockState state = world.getBlockState(check);
				if (state.is(BlockTags.create(breakableTag)) && !FloorProtectionRules.shouldProtectDestruction(sourceLevel, sourceAttacker, check, 2, 2)) {
					// immutable() makes sure the stored key can't change afterwards if check is a
					// mutable position.
					candidates.add(check.immutable());
				}
			}
		}
		if (sourceLevel != null && !candidates.isEmpty()) {
			// The block cap override equals the candidate count, e.g. 4 tagged blocks give 4, and
			// direction is the unit normal of facing.
			DestructionRequest.Builder request = DestructionRequest.builder(sourceLevel, DestructionProfile.BURST_ARC)
					.attacker(entity)
					.origin(Vec3.atCenterOf(impactPos))
					.direction(Vec3.atLowerCornerOf(facing.getNormal()))
					.radius(2.0D)
					.maxBlocksOverride(candidates.size())
					.dropItems(true);
			request.addCandidates(candidates);
			DestructionExecutor.execute(request.build());
		}
	}
}
