package net.mcreator.kagurabachicraft.procedures;

import java.util.List;

import net.mcreator.kagurabachicraft.entity.RikuoRibsEntity;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;

public class ExecuteRikuoRibsAttackProcedure {
	/**
	 * Detonates the ribs entity: one burst of 15 base sorcery damage plus slowness to every living
	 * entity within 4 blocks, skipping the owner, the entity itself and the owner's allies.
	 */
	public static void execute(RikuoRibsEntity entity) {
		// --- Entity and Owner Check ---
		if (entity == null || entity.level().isClientSide() || !(entity.getOwner() instanceof Player)) {
			return;
		}
		LevelAccessor world = entity.level();
		Player owner = (Player) entity.getOwner();
		double radius = 4.0;

		// --- Effects and Sounds ---
		world.playSound(null, entity.blockPosition(), SoundEvents.WITHER_SKELETON_DEATH, SoundSource.NEUTRAL, 1, 1.2f);
		if (world instanceof ServerLevel serverLevel) {
			// Particle spread is half the radius on each axis, so 4.0 gives a 2-block spread
			// around the entity.
			serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, entity.getX(), entity.getY(), entity.getZ(), 100, radius / 2, radius / 2, radius / 2, 0.1);
		}

		// Calculate the final damage using the DamageHelper.
		// Base damage is 15.
		float damageAmount = DamageHelper.calculate(owner, 15.0, DamageHelper.DamageType.SORCERY);

		// Inflating the bounding box by 4 widens it 4 blocks on every side, giving a box rather
		// than a sphere.
		AABB area = entity.getBoundingBox().inflate(radius);
		List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, area, e -> e.isAlive() && !e.is(owner) && !e.is(entity) && !owner.isAlliedTo(e));

		for (LivingEntity target : targets) {
			// Apply damage using the AttackData utility.
			// Pass the owner as the attacker, the target, the calculated damage,
			// a source ID, and null for the item.
			AttackData.dealDamage(owner, target, damageAmount, "rikuo_ribs_attack", null);

			// Apply other effects like slowness.
			target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 5, false, false));
		}
	}
}
