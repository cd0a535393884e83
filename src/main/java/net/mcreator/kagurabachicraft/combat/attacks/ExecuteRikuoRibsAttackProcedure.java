/*
 * Fires a one-shot sorcery burst from a ribs construct on behalf of its owner, who must be a
 * Player. It plays a sound, sprays particles, works out damage once from the owner with a base of
 * 15, then hits every living entity near the construct that passes the filter. Each target takes
 * that damage, credited to the owner, and gets a heavy slowness effect.
 */
package net.mcreator.kagurabachicraft.combat.attacks;

import java.util.List;

import net.mcreator.kagurabachicraft.entity.construct.RikuoRibsEntity;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;

public class ExecuteRikuoRibsAttackProcedure {
	public static void execute(RikuoRibsEntity entity) {
		if (entity == null || entity.level().isClientSide()) {
			return;
		}
		if (!(entity.getOwner() instanceof Player owner)) {
			return;
		}
		LevelAccessor world = entity.level();
		double radius = 4.0D;

		world.playSound(null, entity.blockPosition(), SoundEvents.WITHER_SKELETON_DEATH, SoundSource.NEUTRAL, 1.0f, 1.2f);

		if (world instanceof ServerLevel serverLevel) {
			// Sends 100 particles spread 2 blocks (half the radius) on each axis around the
			// construct.
			serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, entity.getX(), entity.getY(), entity.getZ(), 100, radius / 2.0D, radius / 2.0D, radius / 2.0D, 0.1);
		}

		float damage = DamageHelper.calculate(owner, 15.0, DamageHelper.DamageType.SORCERY);
		
		// `inflate` grows the box by 4 blocks on every side. Reach is therefore measured from the
		// construct's box edges as a box, not a sphere.
		AABB box = entity.getBoundingBox().inflate(radius);
		// Dead entities, the owner, the construct itself and anything allied to the owner are left
		// out.
		List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, box,
			e -> e.isAlive() && !e.is(owner) && !e.is(entity) && !owner.isAlliedTo(e));

		for (LivingEntity target : targets) {
			// Every target takes the same damage value, computed once before the loop. Slowness is
			// 40 ticks at amplifier 5 and shows no particles.
			AttackData.dealDamage(owner, target, damage, "rikuo_ribs_attack", null);
            // Heavily slow every target hit
            target.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, 40, 5, false, false));
		}
	}
}
