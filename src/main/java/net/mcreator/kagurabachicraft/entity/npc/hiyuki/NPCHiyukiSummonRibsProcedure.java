/*
 * Summons a rib construct for the caster. It records a SUPPORTIVE_1 use and aims at the nearest
 * non-allied living entity within 16 blocks, falling back to the caster's gaze when there is none.
 * It then spawns the construct 3 blocks along that direction. The owner UUID and an attack delay
 * are written into the construct's persistent data before it is added to the world.
 */
package net.mcreator.kagurabachicraft.entity.npc.hiyuki;

import net.mcreator.kagurabachicraft.entity.construct.RikuoRibsEntity;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.mcreator.kagurabachicraft.sorcery.sorceries.FlameBone.FlameBoneSorcery;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public class NPCHiyukiSummonRibsProcedure {

	public static void execute(LivingEntity entity) {
		if (entity == null)
			return;
		if (entity.level().isClientSide())
			return;

		// Record ability usage
		LevelAccessor world = entity.level();
		if (world instanceof ServerLevel serverLevel) {
			CompoundTag npcData = entity.getPersistentData();
			npcData.putString("kbc_npc_last_used_ability_slot", "SUPPORTIVE_1");
			npcData.putLong("kbc_npc_last_used_ability_tick", serverLevel.getGameTime());
		}

		// Find nearest enemy for targeting
		LivingEntity target = findNearestEnemy(entity);

		Vec3 direction;
		if (target != null) {
			// When aimed at a target, the direction keeps its vertical part, so the spawn point
			// can sit above or below the caster's feet.
			direction = target.position().subtract(entity.position()).normalize();
		} else {
			direction = entity.getLookAngle();
		}

		// Spawn summon 3 blocks in front of Hiyuki
		Vec3 spawnPos = entity.position().add(direction.scale(3));
		// The sound position is rounded down to a block, while the entity itself is placed at the
		// exact spawnPos.
		BlockPos blockPos = BlockPos.containing(spawnPos.x, spawnPos.y, spawnPos.z);

		// Summoning effects
		world.playSound(null, blockPos, SoundEvents.BONE_MEAL_USE, SoundSource.BLOCKS, 1, 0.8f);
		// Both sounds play even if creating the entity below fails.
		world.playSound(null, blockPos, SoundEvents.WITHER_SKELETON_HURT, SoundSource.NEUTRAL, 1, 0.5f);

		// Spawn RikuoRibsEntity
		if (world instanceof ServerLevel serverLevel) {
			// Create RikuoRibsEntity
			RikuoRibsEntity summonedEntity = KagurabachiCraftModEntities.RIKUO_RIBS.get().create(serverLevel);
			if (summonedEntity != null) {
				// Store owner
				summonedEntity.getPersistentData().putString("owner", entity.getStringUUID());
				// Position entity
				summonedEntity.moveTo(spawnPos.x, spawnPos.y, spawnPos.z, 0, 0);
				// Yaw comes from the negated direction. For direction (0,0,1) it is atan2(-1,
				// -0.0), which is -90 degrees, and it replaces the 0 passed to moveTo.
				float yaw = (float) Math.toDegrees(Math.atan2(-direction.z, -direction.x));
				summonedEntity.setYRot(yaw);
				// Written before addFreshEntity, so the delay is already stored when the entity
				// joins the world.
				summonedEntity.getPersistentData().putInt(FlameBoneSorcery.RIBS_ATTACK_DELAY_KEY, 4);

				// Spawn in world
				serverLevel.addFreshEntity(summonedEntity);
			}
		}
	}

	private static LivingEntity findNearestEnemy(LivingEntity entity) {
		LevelAccessor world = entity.level();
		double searchRadius = 16;
		// The search box is the caster's bounding box grown by 16 blocks each way. Allies are
		// filtered only by isAlliedTo here, without the faction check the blasts use.
		java.util.List<LivingEntity> nearbyEntities = world.getEntitiesOfClass(
				LivingEntity.class,
				entity.getBoundingBox().inflate(searchRadius),
				e -> e.isAlive() && !e.is(entity) && !entity.isAlliedTo(e));

		// The smallest squared distance wins. An empty list yields null, which makes the caller
		// use the look direction.
		return nearbyEntities.stream()
				.min((e1, e2) -> Double.compare(e1.distanceToSqr(entity), e2.distanceToSqr(entity)))
				.orElse(null);
	}
}
