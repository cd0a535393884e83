/*
 * Binds up to three hostile living entities around the caster in one cast. Candidates come from a
 * 16-block cube centred on the caster's feet, filtered the same way as in the primary bind, and
 * are taken in the order the level returns them. Each new target gets an entry in the caster's
 * bound-entity list and the same owner and start-tick keys as the primary bind, but with a shorter
 * 150-tick duration and debuffs. Already bound targets are skipped without using up one of the
 * three slots, and area particles, sounds and a count message follow.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.YellowChains;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionSceneType;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationPhenomenonCatalog;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationPhenomenonTracker;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class ExecuteYellowChainsUtilityProcedure {
	
	public static void execute(Player player) {
		if (player == null || player.level().isClientSide()) return;

		// Area bind animation
		PlayerAnimationUtils.playAnimation(player, "yellow_chains_area_bind", true);
		
		ServerLevel level = (ServerLevel) player.level();
		Vec3 playerPos = player.position();
		// The field intent below uses max(2, 8 * 0.85) = 6.8 and max(3.5, 8) = 8 for its two
		// sizes.
		double radius = 8.0;
		int chainCount = 3; // maximum targets bound per cast
		
		InteractionEngine.publishCustomIntent(player, "yellow_chains_area_bind",
				InteractionProfileId.FIELD_TRAP,
				InteractionIntentShape.field(Math.max(2.0D, radius * 0.85D), Math.max(3.5D, radius)),
				1.0F, 1.3F, 0.35F, 0.0F, 0.75F, 0.45F, 0.55F, 1.0F, 0.55F, 2, 0.85F,
				InteractionSceneType.PIN_IMPACT,
				Set.of(InteractionVerb.FIELD,
						InteractionVerb.BIND,
						InteractionVerb.ANCHOR,
						InteractionVerb.ABSORB),
				10);
		
		// The box is an axis-aligned cube reaching 8 blocks each way from the feet, so its corners
		// reach farther than 8 blocks in straight-line distance.
		AABB searchArea = new AABB(
			playerPos.x - radius, playerPos.y - radius, playerPos.z - radius,
			playerPos.x + radius, playerPos.y + radius, playerPos.z + radius
		);
		List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, searchArea, entity ->
			entity != player && entity.isAlive() && entity.isAttackable() && !player.isAlliedTo(entity)
		);
		
		if (targets.isEmpty()) {
			player.sendSystemMessage(Component.literal("§eNo targets in area!"));
			return;
		}
		
		int boundCount = 0;
		CompoundTag playerNBT = player.getPersistentData();
		// Type 10 reads a list of compounds. New entries are appended to this same object, so
		// targets bound earlier in this loop are also seen by the duplicate check.
		ListTag boundEntities = playerNBT.getList(YellowChainsNbtKeys.BOUND_ENTITIES, 10);
		
		for (LivingEntity target : targets) {
			// Only successful binds increment boundCount. With five candidates of which the first
			// two are already bound, for example, the third, fourth and fifth are the ones bound.
			if (boundCount >= chainCount) break;
			
			UUID targetUUID = target.getUUID();
			
			// Skip targets that are already bound
			boolean alreadyBound = false;
			for (int i = 0; i < boundEntities.size(); i++) {
				if (boundEntities.getCompound(i).getUUID("uuid").equals(targetUUID)) {
					alreadyBound = true;
					break;
				}
			}
			if (alreadyBound) continue;
			
			// Add the new binding
			CompoundTag entityTag = new CompoundTag();
			entityTag.putUUID("uuid", targetUUID);
			entityTag.putLong("bindStartTick", level.getGameTime());
			// 150 ticks is 7.5 seconds at 20 ticks per second, matching the debuff length below.
			entityTag.putInt("durationTicks", 150);
			boundEntities.add(entityTag);
			playerNBT.put(YellowChainsNbtKeys.BOUND_ENTITIES, boundEntities);
			
			// Mark the target as bound
			CompoundTag targetNBT = target.getPersistentData();
			targetNBT.putBoolean(YellowChainsNbtKeys.TARGET_BOUND, true);
			targetNBT.putUUID(YellowChainsNbtKeys.TARGET_OWNER_UUID, player.getUUID());
			targetNBT.putLong(YellowChainsNbtKeys.TARGET_BIND_START_TICK, level.getGameTime());
			
			// Apply status effects
			YellowChainsStatusEffects.applyDisableLightAttack(target, 150);
			YellowChainsStatusEffects.applyDisableSorcery(target, 150);
			if (target instanceof Player targetPlayer) {
				AdaptationPhenomenonTracker.recordControlContact(
						targetPlayer,
						player,
						AdaptationPhenomenonCatalog.buildPhenomenonId("YellowChains", AbilitySlot.UTILITY)
				);
			}
			
			boundCount++;
			
			Vec3 targetPos = target.position().add(0, target.getBbHeight() / 2.0f, 0);
			level.sendParticles(
				new DustParticleOptions(new Vector3f(1.0F, 0.9F, 0.0F), 2.0F),
				targetPos.x, targetPos.y, targetPos.z,
				20, 0.4, 0.4, 0.4, 0.1
			);
		}
		
		// Area feedback around the caster
		level.sendParticles(
			new DustParticleOptions(new Vector3f(1.0F, 0.9F, 0.0F), 1.5F),
			playerPos.x, playerPos.y + 1.0, playerPos.z,
			50, radius, 1.0, radius, 0.05
		);
		level.playSound(null, player.blockPosition(), SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 1.2F, 0.6F);
		level.playSound(null, player.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.7F, 1.3F);
		
		// boundCount can be 0 here when every candidate was already bound, and the area effects
		// still play in that case.
		player.sendSystemMessage(Component.literal("§eBound " + boundCount + " target(s) with chains!"));
	}
}
