/*
 * Fires a short fire blast 1.5 blocks ahead of the caster, on the server only. It records the
 * ability as used, shows particles, sound and debris, and publishes a field intent to the
 * interaction engine. It then damages and burns each non-friendly living entity in a cube around
 * the blast centre. The last-used slot and game time go under the same persistent-data keys that
 * the other Hiyuki procedures write, so the procedure that ran last decides what those keys hold.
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
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class NPCHiyukiBoneBurstProcedure {

	public static void execute(LivingEntity entity) {
		if (entity == null)
			return;
		if (entity.level().isClientSide())
			return;

		double baseDamage = 4.2f;

		// Record ability usage
		LevelAccessor world = entity.level();
		// Game time is only read from a ServerLevel, so the usage record is skipped for any other
		// level type.
		if (world instanceof ServerLevel serverLevel) {
			CompoundTag npcData = entity.getPersistentData();
			npcData.putString("kbc_npc_last_used_ability_slot", "PRIMARY");
			npcData.putLong("kbc_npc_last_used_ability_tick", serverLevel.getGameTime());
		}
		// This starts 1.5 blocks above the feet. Adding the unit look vector scaled by 1.5 moves
		// the centre 1.5 blocks ahead: looking along +x from (0,64,0) gives (1.5,65.5,0).
		Vec3 pos = entity.position().add(0, 1.5, 0);
		Vec3 lookVec = entity.getLookAngle();

		// Position explosion center in front of Hiyuki
		Vec3 explosionPos = pos.add(lookVec.scale(1.5));

		// Create explosion particles
		if (world instanceof ServerLevel serverLevel) {
			serverLevel.sendParticles(KagurabachiCraftModParticleTypes.FLAME_LIT.get(), explosionPos.x,
					explosionPos.y, explosionPos.z, 150, 1.75, 1.75, 1.75, 0.1);
		}

		// Play explosion sound
		world.playSound(null, BlockPos.containing(explosionPos.x, explosionPos.y, explosionPos.z),
				SoundEvents.GENERIC_EXPLODE.value(), SoundSource.NEUTRAL, 1, 1.2f);

		// Create debris effect around explosion
		EffectUtils.createDirectedFallingBlockEffect(world, explosionPos, Vec3.ZERO, 3.0, 1.0f, 1.5, 0.5f, 1.0f, 20, entity);

		double radius = 3.5;
		// The field shape comes from the radius with fixed floors. A radius of 3.5 gives max(1.2,
		// 1.925)=1.925 and max(2.0, 4.375)=4.375. The intent is published before any damage is
		// dealt.
		InteractionEngine.publishCustomIntent(entity, "hiyuki_bone_burst_cast", InteractionProfileId.SORCERY_IMPACT,
				InteractionIntentShape.field(Math.max(1.2, radius * 0.55), Math.max(2.0, radius * 1.25)),
				EnumSet.of(InteractionVerb.FIELD, InteractionVerb.STRUCTURE_SHEAR, InteractionVerb.REDIRECTABLE), 10);
		// The value from DamageHelper is quartered, and every target in the box takes that same
		// amount with no falloff by distance.
		float damage = DamageHelper.calculate(entity, baseDamage, DamageHelper.DamageType.SORCERY) * 0.25f;
		// The box is a cube of side 7 centred on the blast, so its corners reach past the 3.5
		// radius, and no distance check narrows it.
		AABB searchBox = new AABB(explosionPos.subtract(radius, radius, radius), explosionPos.add(radius, radius, radius));

		List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, searchBox, e -> e.isAlive() && !e.is(entity));

		for (LivingEntity target : targets) {
			// Either allegiance check is enough to spare a target. Every other target takes damage
			// first and then a 6-second FLAME_BONE burn.
			if (entity.isAlliedTo(target) || FactionManager.areFriendly(entity, target))
				continue;

			AttackData.dealDamage(entity, target, damage, "hiyuki_bone_burst", null);
			CombatBurningHelper.applyBurn(entity, target, CombatBurningHelper.BurnTier.FLAME_BONE,
					CombatBurningHelper.durationFromSeconds(CombatBurningHelper.BurnTier.FLAME_BONE, 6), "hiyuki_bone_burst");
		}
	}
}
