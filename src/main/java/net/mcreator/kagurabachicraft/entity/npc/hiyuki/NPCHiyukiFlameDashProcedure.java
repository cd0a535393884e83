/*
 * Runs a two-phase charging attack. execute launches the caster toward a target, or along its gaze
 * when there is none, records a SECONDARY use and arms an 11-step countdown in persistent data.
 * tickDash uses up that countdown by one step per call and leaves a flame trail at each step. The
 * step that reaches zero clears the counter and sets off an area blast where the caster stands at
 * that moment, damaging and burning non-friendly entities. The countdown key is the only state
 * shared by the two methods, so the blast happens only if tickDash keeps being called.
 */
package net.mcreator.kagurabachicraft.entity.npc.hiyuki;

import java.util.EnumSet;
import java.util.List;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.effects.CombatBurningHelper;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.entity.faction.FactionManager;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.EffectUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class NPCHiyukiFlameDashProcedure {

	public static void execute(LivingEntity entity, LivingEntity target) {
		if (entity == null)
			return;
		if (entity.level().isClientSide())
			return;

		if (entity.level() instanceof ServerLevel serverLevel) {
			CompoundTag npcData = entity.getPersistentData();
			npcData.putString("kbc_npc_last_used_ability_slot", "SECONDARY");
			npcData.putLong("kbc_npc_last_used_ability_tick", serverLevel.getGameTime());
		}
		InteractionEngine.publishLivingAttackIntent(entity, "hiyuki_flame_dash", true);

		Vec3 direction;
		if (target != null) {
			// The direction is normalized, so the factor of 2 below sets the horizontal speed. Its
			// vertical part is dropped there and replaced by a fixed lift of 0.2.
			direction = target.position().subtract(entity.position()).normalize();
		} else {
			direction = entity.getLookAngle();
		}
		ActorMovementRuntime.setVelocity(entity, direction.x * 2.0, 0.2, direction.z * 2.0);
		// Marks the entity so Minecraft sends its changed motion to clients.
		entity.hurtMarked = true;

		entity.level().playSound(null, entity.blockPosition(),
				net.minecraft.sounds.SoundEvents.WITHER_SHOOT, SoundSource.NEUTRAL, 1.5f, 1.0f);

		CompoundTag persistentData = entity.getPersistentData();
		// This is set after the launch and is read by tickDash. Calling execute again during a
		// dash restarts the count at 11.
		persistentData.putInt("flameDashTicks", 11);
	}

	public static void tickDash(LivingEntity entity) {
		CompoundTag persistentData = entity.getPersistentData();
		// A missing key reads as 0, so an entity that is not dashing returns at once. Nothing here
		// checks entity for null, so callers must not pass null.
		int ticks = persistentData.getInt("flameDashTicks");

		if (ticks <= 0)
			return;

		LevelAccessor world = entity.level();

		// Flame trail effect
		if (world instanceof ServerLevel serverLevel) {
			serverLevel.sendParticles(KagurabachiCraftModParticleTypes.FLAME_LIT.get(), entity.getX(),
					entity.getY() + 1, entity.getZ(), 20, 0.3, 0.5, 0.3, 0.02);
		}

		// With 11 stored, the first call leaves a trail and saves 10. The eleventh call sees 1,
		// drops to 0 and triggers the impact, giving 11 trail bursts in all.
		ticks--;

		if (ticks <= 0) {
			// The key is removed before the blast, so a later call stops at the guard instead of
			// firing again.
			persistentData.remove("flameDashTicks");

			// Calculate landing position
			Vec3 pos = entity.position();

			// Create massive landing explosion
			if (world instanceof ServerLevel serverLevel) {
				// Blast wave particles
				serverLevel.sendParticles(ParticleTypes.LAVA, pos.x, pos.y + 1, pos.z, 50, 2.0, 1.0, 2.0, 0.5);

			}

			world.playSound(null, BlockPos.containing(pos.x, pos.y, pos.z),
					SoundEvents.GENERIC_EXPLODE.value(), SoundSource.NEUTRAL, 1.5f, 1.0f);
			world.playSound(null, BlockPos.containing(pos.x, pos.y, pos.z), SoundEvents.WITHER_DEATH, SoundSource.NEUTRAL, 0.8f, 1.5f);

			// Create massive landing impact effect
			EffectUtils.createDirectedFallingBlockEffect(world, pos, Vec3.ZERO, 5.0, 1.2, 2.0, 0.6, 1.0f, 40, entity);

			// Area damage with blast radius
			double radius = 4;
			// A radius of 4 gives a field of max(1.2, 2.2)=2.2 by max(2.0, 5.4)=5.4, and the verb
			// set includes CARRY.
			InteractionEngine.publishCustomIntent(entity,
					"hiyuki_flame_dash_impact",
					InteractionProfileId.SORCERY_IMPACT,
					InteractionIntentShape.field(Math.max(1.2, radius * 0.55), Math.max(2.0, radius * 1.35)),
					EnumSet.of(
							InteractionVerb.FIELD,
							InteractionVerb.STRUCTURE_SHEAR,
							InteractionVerb.CARRY,
							InteractionVerb.REDIRECTABLE),
					12);
			double damageFlat = 7;
			// The flat 7 goes through DamageHelper and is then quartered. The box below is a cube
			// of side 8 around the landing point.
			float finalDamage = DamageHelper.calculate(entity, damageFlat, DamageHelper.DamageType.SORCERY) * 0.25f;
			AABB box = new AABB(pos.subtract(radius, radius, radius), pos.add(radius, radius, radius));

			List<LivingEntity> entities = world.getEntitiesOfClass(LivingEntity.class, box,
					e -> e.isAlive() && !e.is(entity));

			for (LivingEntity living : entities) {
				// Allied or faction-friendly entities are skipped. The rest take damage and then
				// an 8-second FLAME_BONE burn.
				if (entity.isAlliedTo(living) || FactionManager.areFriendly(entity, living))
					continue;

				AttackData.dealDamage(entity, living, finalDamage, "hiyuki_flame_dash", null);
				CombatBurningHelper.applyBurn(entity, living, CombatBurningHelper.BurnTier.FLAME_BONE,
						CombatBurningHelper.durationFromSeconds(CombatBurningHelper.BurnTier.FLAME_BONE, 8), "hiyuki_flame_dash");
			}
		} else {
			// The decremented count is saved only while steps remain.
			persistentData.putInt("flameDashTicks", ticks);
		}
	}
}
