/*
 * Soaks the area around the target, or around the caster, on the server. It records the slot and
 * tick, then draws 100 rain samples within 12 blocks. Every living entity in the box except the
 * caster gets the WETNESS effect. Rain and extinguish sounds then play at the caster.
 */
package net.mcreator.kagurabachicraft.entity.npc.sojo;

import java.util.List;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModMobEffects;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class NPCCloudGougerRainProcedure {
	private static final int RAIN_RADIUS = 12;
	/**
	 * 1200 ticks is 60 seconds at 20 ticks per second.
	 */
	private static final int WETNESS_DURATION_TICKS = 1200;

	public static void execute(LivingEntity entity, LivingEntity target) {
		if (entity == null || entity.level().isClientSide()) return;
		if (entity.level() instanceof ServerLevel serverLevel) {
			CompoundTag data = entity.getPersistentData();
			data.putString("kbc_npc_last_used_ability_slot", "UTILITY");
			data.putLong("kbc_npc_last_used_ability_tick", serverLevel.getGameTime());

			Vec3 center = target != null ? target.position() : entity.position();
			for (int i = 0; i < 100; i++) {
				double angle = Math.random() * 2 * Math.PI;
				double distance = Math.random() * RAIN_RADIUS;
				double x = center.x + Math.cos(angle) * distance;
				double z = center.z + Math.sin(angle) * distance;
				// Samples start 3 to 5 blocks above the centre so the particles appear to fall
				// onto the area.
				double y = center.y + 3 + Math.random() * 2;
				serverLevel.sendParticles(ParticleTypes.RAIN, x, y, z, 3, 0.2, 0.5, 0.2, 0.0);
				serverLevel.sendParticles(ParticleTypes.FALLING_WATER, x, y, z, 1, 0.1, 0.1, 0.1, 0.0);
			}

			// Half-extents are 12 blocks horizontally and 6 vertically around the centre.
			AABB effectArea = new AABB(center, center).inflate(RAIN_RADIUS, 6, RAIN_RADIUS);
			List<LivingEntity> entities = serverLevel.getEntitiesOfClass(LivingEntity.class, effectArea, e -> e != entity && e.isAlive());
			for (LivingEntity target_entity : entities) {
				// Amplifier 0 with particles and icon shown; it reaches any living entity in the
				// box, not only hostile ones.
				target_entity.addEffect(new MobEffectInstance(KagurabachiCraftModMobEffects.WETNESS, WETNESS_DURATION_TICKS, 0, false, true, true));
				serverLevel.sendParticles(
						ParticleTypes.FALLING_WATER,
						target_entity.getX(),
						target_entity.getY() + target_entity.getBbHeight() + 0.5,
						target_entity.getZ(),
						15,
						0.3,
						0.5,
						0.3,
						0.1
				);
			}

			// Both sounds play at the caster's block, not at the rain centre.
			serverLevel.playSound(null, entity.blockPosition(), SoundEvents.WEATHER_RAIN, SoundSource.HOSTILE, 1.2f, 1.0f);
			serverLevel.playSound(null, entity.blockPosition(), SoundEvents.FIRE_EXTINGUISH, SoundSource.HOSTILE, 0.8f, 1.2f);
		}
	}
}
