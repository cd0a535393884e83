/*
 * Applies a wall-impact hit to an entity: 4 fly-into-wall damage, explosion particles and a sound
 * at its block. It then breaks blocks tagged kagurabachi_craft:breakable_by_impact in a 3×3 plane
 * one block away, opposite the direction the entity faces.
 */
package net.mcreator.kagurabachicraft.procedures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class HandleImpactProcedureProcedure {

	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		BlockPos impactPos = entity.blockPosition();

		// 1. נזק וצליל
		entity.hurt(entity.level().damageSources().source(DamageTypes.FLY_INTO_WALL), 4);
		if (world instanceof ServerLevel _level)
			_level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, impactPos.getX() + 0.5, impactPos.getY() + 0.5, impactPos.getZ() + 0.5, 1, 0.1, 0.1, 0.1, 0);
		world.playSound(null, impactPos, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.8F, 1.1F);

		// 2. הגדרת המקדחה: הכיוון ההפוך למבט
		Direction facing = entity.getDirection().getOpposite();

		// קבלת מזהה מטבלת העזרה המותאמת אישית
		ResourceLocation breakableTag = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "breakable_by_impact");

		// 3x3 בעומק של בלוק אחד
		for (int i = -1; i <= 1; i++) { // 3 קומות גובה
			for (int j = -1; j <= 1; j++) { // 3 עמודות רוחב

				// For an opposite direction of north at (10,64,10), i = 1 and j = -1 give
				// (10,64,9), then (10,65,9), then a step east of -1 to (9,65,9). The plane spans x
				// 9 to 11 and y 63 to 65 at z 9.
				BlockPos checkPos = impactPos.relative(facing).offset(new BlockPos(0, i, 0)).relative(facing.getClockWise(), j);

				BlockState blockState = world.getBlockState(checkPos);

				// שוברים רק בלוקים עם התגית
				if (blockState.is(BlockTags.create(breakableTag))) {
					// Passing true drops the block's items, with the entity recorded as the
					// breaker.
					world.destroyBlock(checkPos, true, entity);
				}
			}
		}
	}
}
