/*
 * Sets off Hiyuki's largest blast, centred on the caster instead of ahead of it. It records a
 * SPECIAL use, shows heavy flame and lava particles, plays two sounds, throws wide debris and
 * publishes a field intent. It then damages every non-friendly living entity in a cube of side 12
 * and burns each one for 12 seconds. The steps run in the same order as the bone burst (record,
 * effects, intent, damage), with larger numbers at each step.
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

public class NPCHiyukiHeavyExplosionProcedure {

	public static void execute(LivingEntity entity) {
		if (entity == null)
			return;
		if (entity.level().isClientSide())
			return;

		double baseDamage = 11.2f;

		// Record ability usage
		LevelAccessor world = entity.level();
		// Only a ServerLevel supplies the game time, so the usage record depends on that type
		// check.
		if (world instanceof ServerLevel serverLevel) {
			CompoundTag npcData = entity.getPersistentData();
			npcData.putString("kbc_npc_last_used_ability_slot", "SPECIAL");
			npcData.putLong("kbc_npc_last_used_ability_tick", serverLevel.getGameTime());
		}
		// Create massive explosion effect
		Vec3 pos = entity.position().add(0, 1.5, 0);

		// Create huge explosion particles
		if (world instanceof ServerLevel serverLevel) {
			serverLevel.sendParticles(KagurabachiCraftModParticleTypes.FLAME_LIT.get(), pos.x, pos.y, pos.z, 300, 3, 3, 3, 0.15);
			serverLevel.sendParticles(ParticleTypes.LAVA, pos.x, pos.y, pos.z, 100, 2, 2, 2, 0.1);
		}

		// Play explosion sound
		world.playSound(null, BlockPos.containing(pos.x, pos.y, pos.z),
				SoundEvents.GENERIC_EXPLODE.value(), SoundSource.NEUTRAL, 2, 0.8f);
		// The explosion and wither-death sounds play together at the same block.
		world.playSound(null, BlockPos.containing(pos.x, pos.y, pos.z), SoundEvents.WITHER_DEATH, SoundSource.NEUTRAL, 1.5f, 1.0f);

		// Create massive falling block effect with high radius
		EffectUtils.createDirectedFallingBlockEffect(world, pos, Vec3.ZERO, 6.0, 1.5f, 2.5, 0.8, 1.0f, 60, entity);

		// Massive area damage
		double radius = 6;
		// The floors and multipliers are larger than in the other blasts. A radius of 6 gives
		// max(1.5, 3.6)=3.6 and max(2.5, 8.7)=8.7, and the last argument is 14.
		InteractionEngine.publishCustomIntent(entity,
				"hiyuki_heavy_explosion_cast",
				InteractionProfileId.SORCERY_IMPACT,
				InteractionIntentShape.field(Math.max(1.5, radius * 0.6), Math.max(2.5, radius * 1.45)),
				EnumSet.of(
						InteractionVerb.FIELD,
						InteractionVerb.STRUCTURE_SHEAR,
						InteractionVerb.CARRY,
						InteractionVerb.REDIRECTABLE),
				14);
		// The result is quartered like the other Hiyuki attacks. Every target in the box takes the
		// same amount, whatever its distance.
		float finalDamage = DamageHelper.calculate(entity, baseDamage, DamageHelper.DamageType.SORCERY) * 0.25f;
		AABB box = new AABB(pos.subtract(radius, radius, radius), pos.add(radius, radius, radius));

		// The centre has no forward offset, so the caster sits inside the box and is left out only
		// by the is-check in this filter.
		List<LivingEntity> entities = world.getEntitiesOfClass(LivingEntity.class, box,
				e -> e.isAlive() && !e.is(entity));

		for (LivingEntity living : entities) {
			// Friendly targets are skipped. The rest take damage first and then a 12-second
			// FLAME_BONE burn.
			if (entity.isAlliedTo(living) || FactionManager.areFriendly(entity, living))
				continue;

			AttackData.dealDamage(entity, living, finalDamage, "hiyuki_heavy_explosion", null);
			CombatBurningHelper.applyBurn(entity, living, CombatBurningHelper.BurnTier.FLAME_BONE,
					CombatBurningHelper.durationFromSeconds(CombatBurningHelper.BurnTier.FLAME_BONE, 12), "hiyuki_heavy_explosion");
		}
	}
}
