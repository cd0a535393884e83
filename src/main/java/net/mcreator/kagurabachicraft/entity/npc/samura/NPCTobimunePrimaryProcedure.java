/*
 * Performs a one-shot teleport strike for an NPC: it records the ability use, moves the NPC next
 * to its target (or straight ahead), then damages non-friendly living entities around the landing
 * point. When the NPC's SuzakuActive flag is set, each hit also applies a one-second ember burn.
 * The only state it writes is the last-used slot and tick.
 */
package net.mcreator.kagurabachicraft.entity.npc.samura;

import java.util.List;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.effects.CombatBurningHelper;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.entity.faction.FactionManager;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class NPCTobimunePrimaryProcedure {
	public static void execute(LivingEntity npc, LivingEntity target) {
		if (npc == null || npc.level().isClientSide()) return;

		if (npc.level() instanceof ServerLevel serverLevel) {
			// Registra a última habilidade usada pelo NPC
			CompoundTag data = npc.getPersistentData();
			data.putString("kbc_npc_last_used_ability_slot", "PRIMARY");
			data.putLong("kbc_npc_last_used_ability_tick", serverLevel.getGameTime());
			InteractionEngine.publishLivingAttackIntent(npc, "Tobimune_primary", false);

			Vec3 teleportPos;

			// --- 1. TELEPORTE ---
			if (target != null) {
				Vec3 targetPos = target.getBoundingBox().getCenter();
				// The direction runs from the NPC's feet to the target's box center;
				// Vec3.normalize returns a zero vector when both points coincide, and the landing
				// point is then the target center itself.
				Vec3 dir = targetPos.subtract(npc.position()).normalize();

				// Teleporta para 2 blocos DE DISTÂNCIA do alvo
				Vec3 targetTeleportPos = targetPos.subtract(dir.scale(2.0));

				// Limite de segurança de 12 blocos
				Vec3 relativeTp = targetTeleportPos.subtract(npc.position());
				double maxTpDist = 12.0;

				// Caps the jump at 12 blocks along the same line: with a target 20 blocks away,
				// the 18-block landing point is cut to 12.
				if (relativeTp.lengthSqr() > (maxTpDist * maxTpDist)) {
					teleportPos = npc.position().add(relativeTp.normalize().scale(maxTpDist));
				} else {
					teleportPos = targetTeleportPos;
				}
			} else {
				// Teleporte para frente
				Vec3 lookVec = Vec3.directionFromRotation(0, npc.getYRot());
				// Without a target, the NPC moves 12 blocks along its level facing with no
				// collision or ground check.
				teleportPos = npc.position().add(lookVec.scale(12.0));
			}

			// Executa Teleporte
			npc.teleportTo(teleportPos.x, teleportPos.y, teleportPos.z);
			npc.fallDistance = 0;

			// --- 2. EFEITOS E SONS ---
			serverLevel.sendParticles(KagurabachiCraftModParticleTypes.CROW_FEATHER.get(), teleportPos.x, teleportPos.y + 1.0, teleportPos.z, 4, 0.5, 1.0, 0.5, 0.2);
			// npc.blockPosition() is read after the teleport, so the sound plays at the landing
			// spot.
			serverLevel.playSound(null, npc.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 1.0F, 1.5F);

			// --- 3. AÇÃO ---
			AABB aabb = new AABB(teleportPos, teleportPos).inflate(2.5);
			List<Entity> entities = serverLevel.getEntities(npc, aabb, e -> e instanceof LivingEntity && e.isAlive() && e.isAttackable());

			// Dano base
			float baseDamage = 7.0f;

			// APLICAÇÃO DO ESCALONAMENTO (0.25F)
			float finalDamage = DamageHelper.calculate(npc, baseDamage, DamageHelper.DamageType.SORCERY) * 0.25F;

			for (Entity entity : entities) {
				// The entity query already excludes the NPC; this check also skips allies and
				// friendly factions.
				if (!entity.is(npc) && !npc.isAlliedTo(entity) && !FactionManager.areFriendly(npc, entity)) {
					AttackData.dealDamage(npc, entity, finalDamage, "Tobimune_primary", null);
					if (entity instanceof LivingEntity le && npc.getPersistentData().getBoolean("SuzakuActive")) {
						CombatBurningHelper.applyBurn(npc, le, CombatBurningHelper.BurnTier.EMBER, CombatBurningHelper.durationFromSeconds(CombatBurningHelper.BurnTier.EMBER, 1), "Tobimune_primary_suzaku");
					}
				}
			}
		}
	}
}
