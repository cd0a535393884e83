/*
 * Performs a one-shot dash for an NPC: it records the ability use, sets a velocity toward the
 * target (or along its facing), spawns a feather trail behind it and damages non-friendly living
 * entities near it. The damage area uses the NPC's position at call time, before the new velocity
 * moves it. With SuzakuActive set, each hit also applies a one-second ember burn.
 */
package net.mcreator.kagurabachicraft.entity.npc.samura;

import java.util.List;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.effects.CombatBurningHelper;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.entity.faction.FactionManager;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class NPCTobimuneSecondaryProcedure {
	public static void execute(LivingEntity npc, LivingEntity target) {
		if (npc == null || npc.level().isClientSide()) return;

		if (npc.level() instanceof ServerLevel serverLevel) {
			// Atualiza estado
			CompoundTag data = npc.getPersistentData();
			data.putString("kbc_npc_last_used_ability_slot", "SECONDARY");
			data.putLong("kbc_npc_last_used_ability_tick", serverLevel.getGameTime());
			InteractionEngine.publishLivingAttackIntent(npc, "Tobimune_secondary_trail", true);

			Vec3 lookVec;
			if (target != null) {
				// Feet-to-feet direction, not flattened, so the dash can rise or fall; coincident
				// positions normalize to zero and give no dash.
				Vec3 dir = target.position().subtract(npc.position()).normalize();
				lookVec = dir;
			} else {
				lookVec = Vec3.directionFromRotation(0, npc.getYRot());
			}

			// --- 1. DASH ---
			double speed = 1.5;
			// Sets the velocity to 1.5 blocks per tick along that direction; fallDistance is reset
			// so the dash does not add fall damage.
			ActorMovementRuntime.setVelocity(npc, lookVec.scale(speed));
			npc.fallDistance = 0;

			// --- 2. RASTRO ---
			Vec3 trailPos = npc.position().subtract(lookVec.scale(2.5));
			serverLevel.sendParticles(KagurabachiCraftModParticleTypes.CROW_FEATHER.get(), trailPos.x, npc.getY(0.5), trailPos.z, 3, 0.8, 1.0, 0.8, 0.15);

			// --- 3. DANO ---
			AABB area = npc.getBoundingBox().inflate(3.0);
			List<Entity> targets = serverLevel.getEntities(npc, area, e -> e instanceof LivingEntity && e.isAlive() && e.isAttackable());

			float baseDamage = 6.86f;

			// As in the primary attack, the sorcery-scaled damage is cut to a quarter.
			float finalDamage = DamageHelper.calculate(npc, baseDamage, DamageHelper.DamageType.SORCERY) * 0.25F;

			for (Entity entity : targets) {
				if (!entity.is(npc) && !npc.isAlliedTo(entity) && !FactionManager.areFriendly(npc, entity)) {
					AttackData.dealDamage(npc, entity, finalDamage, "Tobimune_secondary_trail", null);
					if (entity instanceof LivingEntity le && npc.getPersistentData().getBoolean("SuzakuActive")) {
						CombatBurningHelper.applyBurn(npc, le, CombatBurningHelper.BurnTier.EMBER, CombatBurningHelper.durationFromSeconds(CombatBurningHelper.BurnTier.EMBER, 1), "Tobimune_secondary_trail_suzaku");
					}
				}
			}

			serverLevel.playSound(null, npc.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.HOSTILE, 0.8F, 1.5F);
		}
	}
}
