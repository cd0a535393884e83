/*
 * Handles the primary Yellow Chains cast on the server. A chain tip steps outward from the
 * caster's eyes along the look direction, drawing dust particles, until it meets a block, a
 * hostile living entity or its 32-block reach. An entity hit goes to bindEntity, which records the
 * binding on both sides through persistent data: a compound in the caster's bound list, and flag,
 * owner, tick, chain-health and position keys on the target. A block hit only gets impact
 * particles and a sound. Key names come from YellowChainsNbtKeys, so the other Yellow Chains
 * procedures read the same state.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.YellowChains;

import java.util.UUID;

import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.BlockPos;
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

public class ExecuteYellowChainsPrimaryProcedure {
	
	public static void execute(Player player) {
		// Client-side calls return here, so the ServerLevel cast below only runs on the server.
		if (player == null || player.level().isClientSide()) return;

		// Bind animation
		PlayerAnimationUtils.playAnimation(player, "yellow_chains_bind", true);
		
		ServerLevel level = (ServerLevel) player.level();
		
		// March a chain along the look direction, checking blocks and entities
		Vec3 startPos = player.getEyePosition();
		Vec3 lookVec = player.getLookAngle();
		// The tip starts at 1 and grows by speed, so it is tested at 1, 3, 5 ... 31 blocks: 16
		// samples in all, since 33 is past maxDistance and ends the loop.
		double maxDistance = 32.0;
		double speed = 2.0; // distance advanced per step
		
		// The announced lane is max(4, 32 * 0.7) = 22.4 blocks long, which is shorter than the
		// reach the loop actually marches.
		net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine.publishCustomIntent(player, "yellow_chains_primary_bind",
				net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId.FIELD_TRAP,
				net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape.lane(0.9D, Math.max(4.0D, maxDistance * 0.7D)),
				0.95F, 1.2F, 0.45F, 0.0F, 0.55F, 0.35F, 0.45F, 0.9F, 0.5F, 2, 0.7F,
				net.mcreator.kagurabachicraft.combat.interaction.InteractionSceneType.PIN_IMPACT,
				java.util.Set.of(net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb.FIELD,
						net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb.BIND,
						net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb.ANCHOR,
						net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb.REDIRECTABLE),
				8);
		
		LivingEntity targetEntity = null;
		Vec3 hitPos = null;
		
		for (double distance = 1.0; distance <= maxDistance; distance += speed) {
			Vec3 currentPos = startPos.add(lookVec.scale(distance));
			
			// Chain trail particles
			if (level != null) {
				level.sendParticles(
					new DustParticleOptions(new Vector3f(1.0F, 0.9F, 0.0F), 1.0F),
					currentPos.x, currentPos.y, currentPos.z,
					2, 0.05, 0.05, 0.05, 0.01
				);
			}
			
			// Stop at the first block in the way
			net.minecraft.world.phys.BlockHitResult blockHit = level.clip(new net.minecraft.world.level.ClipContext(startPos, currentPos, net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, player));
			// Each step clips from the eyes to the current tip rather than from the previous tip,
			// so any block between caster and tip is caught. With COLLIDER and Fluid.NONE, water
			// does not stop the chain.
			if (blockHit.getType() != net.minecraft.world.phys.HitResult.Type.MISS) {
				hitPos = blockHit.getLocation();
				break;
			}
			
			// Look for a valid target around the current chain tip
			AABB checkBox = new AABB(currentPos, currentPos).inflate(1.0);
			// The box reaches 1 block each way from the tip, so 2-block steps leave no gap along
			// the path. The caster, allies, dead entities and non-attackable entities are filtered
			// out.
			java.util.List<LivingEntity> nearbyEntities = level.getEntitiesOfClass(LivingEntity.class, checkBox, entity -> 
				entity != player && entity.isAlive() && entity.isAttackable() && !player.isAlliedTo(entity)
			);
			
			if (!nearbyEntities.isEmpty()) {
				// The first entity the level returns is taken, and it need not be the nearest one
				// in the box.
				targetEntity = nearbyEntities.get(0);
				hitPos = currentPos;
				break;
			}
		}
		
		// hitPos is only read on the block path; for an entity hit, the effects are drawn at the
		// target instead.
		if (targetEntity != null) {
			bindEntity(player, targetEntity, level);
		} else if (hitPos != null) {
			// No target hit, but the chain struck a block
			level.sendParticles(
				new DustParticleOptions(new Vector3f(1.0F, 0.9F, 0.0F), 1.5F),
				hitPos.x, hitPos.y, hitPos.z,
				20, 0.3, 0.3, 0.3, 0.1
			);
			level.playSound(null, BlockPos.containing(hitPos), SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 0.8F, 1.2F);
		}
	}

	/**
	 * Records a binding of target to player, unless the target's UUID is already in the player's
	 * list; in that case it only sends a message and changes nothing. The player entry holds uuid,
	 * bindStartTick and a 200-tick duration (10 seconds at 20 ticks per second). The target
	 * receives the matching owner and start tick, a chain HP of 100 and its position at bind time,
	 * and both debuffs run for the same 200 ticks.
	 */
	private static void bindEntity(Player player, LivingEntity target, ServerLevel level) {
		CompoundTag playerNBT = player.getPersistentData();
		
		// Get (or create) the list of bound entities
		ListTag boundEntities = playerNBT.getList(YellowChainsNbtKeys.BOUND_ENTITIES, 10);
		UUID targetUUID = target.getUUID();
		
		// Skip targets that are already bound
		for (int i = 0; i < boundEntities.size(); i++) {
			// Every entry is expected to carry a uuid field, as the entries written below do.
			if (boundEntities.getCompound(i).getUUID("uuid").equals(targetUUID)) {
				player.sendSystemMessage(Component.literal("§eTarget already bound!"));
				return;
			}
		}
		
		// Add the new binding
		CompoundTag entityTag = new CompoundTag();
		entityTag.putUUID("uuid", targetUUID);
		entityTag.putLong("bindStartTick", level.getGameTime());
		entityTag.putInt("durationTicks", 200); // 10 seconds
		boundEntities.add(entityTag);
		playerNBT.put(YellowChainsNbtKeys.BOUND_ENTITIES, boundEntities);
		
		// Mark the target as bound
		CompoundTag targetNBT = target.getPersistentData();
		targetNBT.putBoolean(YellowChainsNbtKeys.TARGET_BOUND, true);
		targetNBT.putUUID(YellowChainsNbtKeys.TARGET_OWNER_UUID, player.getUUID());
		targetNBT.putLong(YellowChainsNbtKeys.TARGET_BIND_START_TICK, level.getGameTime());
		targetNBT.putDouble(YellowChainsNbtKeys.TARGET_CHAIN_HP, 100.0);
		
		// Remember the target's position at bind time
		Vec3 targetPos = target.position();
		targetNBT.putDouble(YellowChainsNbtKeys.TARGET_LAST_POS_X, targetPos.x);
		targetNBT.putDouble(YellowChainsNbtKeys.TARGET_LAST_POS_Y, targetPos.y);
		targetNBT.putDouble(YellowChainsNbtKeys.TARGET_LAST_POS_Z, targetPos.z);
		
		// Apply status effects
		YellowChainsStatusEffects.applyDisableLightAttack(target, 200);
		YellowChainsStatusEffects.applyDisableSorcery(target, 200);
		// Only player targets are reported to the adaptation tracker, tagged with the PRIMARY
		// slot.
		if (target instanceof Player targetPlayer) {
			net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationPhenomenonTracker.recordControlContact(
					targetPlayer,
					player,
					net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationPhenomenonCatalog.buildPhenomenonId("YellowChains", net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot.PRIMARY)
			);
		}
		
		// Visual and sound feedback
		Vec3 targetEffectPos = targetPos.add(0, target.getBbHeight() / 2.0f, 0);
		// Effects are centred half the target's bounding-box height above its feet.
		level.sendParticles(
			new DustParticleOptions(new Vector3f(1.0F, 0.9F, 0.0F), 2.0F),
			targetEffectPos.x, targetEffectPos.y, targetEffectPos.z,
			30, 0.5, 0.5, 0.5, 0.1
		);
		level.playSound(null, target.blockPosition(), SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 1.0F, 0.8F);
		level.playSound(null, target.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.5F, 1.5F);
		
		player.sendSystemMessage(Component.literal("§eTarget bound with chains!"));
	}
}
