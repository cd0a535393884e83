/*
 * Fires a one-shot cold stream from the player's eyes along the look direction, stepping one block
 * at a time for 20 steps. Each step spawns particles, damages living entities inside a box around
 * the sample point and turns nearby blocks tagged breakable_by_impact into temporary packed ice.
 * Hit targets take sorcery damage and a timed −2 power modifier. Unless adaptation says to ignore
 * the status, they also gain freeze ticks, a stun deadline and Slowness, and players additionally
 * get stacked dash and jump blocks and adaptation records. Two sets shared across all steps keep
 * any entity or block from being processed twice in one cast.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.CloudGouger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.combat.audio.CombatSoundRouter;
import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.damage.PowerModifierEngine;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationPhenomenonCatalog;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationPhenomenonTracker;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.FloorProtectionRules;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.mcreator.kagurabachicraft.util.player.PlayerAction;
import net.mcreator.kagurabachicraft.util.player.PlayerActionBlockSource;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ExecuteCloudGougerSupportive1Procedure {

	/**
	 * The 250 SE is the slot's registered cost, which the framework checks and takes (and starts
	 * the cooldown) before this runs.
	 */
	public static void execute(Player player, CloudGougerSorcery sorcery) {
		if (player.level().isClientSide()) {
			return;
		}
		if (!(player.level() instanceof ServerLevel level)) {
			return;
		}

		// Trigger sword light attack animation
		PlayerAnimationUtils.playAnimation(player, "light_attack_sword", true);
		// Cuts the light attack animation off after 10 ticks.
		PlayerAnimationUtils.requestCancelAfterTicks(player, 10);

		// Cold stream parameters
		Vec3 startPos = player.getEyePosition();
		Vec3 lookDir = player.getLookAngle();
		int range = 20; // Max 20 blocks
		double width = 1.5; // Stream width (1.5 blocks)
		double baseDamage = 5.0; // Base damage
		// Damage is computed once, so every target in this cast takes the same amount.
		float damage = DamageHelper.calculate(player, baseDamage, DamageHelper.DamageType.SORCERY);

		// The beam intent gets width max(0.8, 1.85) = 1.85 and length max(4.0, 20) = 20.
		net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine.publishCustomIntent(
				player,
				"cloud_gouger_cold_stream",
				net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId.BEAM_LINE,
				net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape.beam(Math.max(0.8, width + 0.35), Math.max(4.0, range)),
				1.15f,
				1.15f,
				1.0f,
				0.35f,
				0.15f,
				0.1f,
				0.35f,
				0.75f,
				1.15f,
				2,
				0.8f,
				net.mcreator.kagurabachicraft.combat.interaction.InteractionSceneType.SHEAR_PLANE,
				java.util.Set.of(
						net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb.BEAM,
						net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb.CUT,
						net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb.PIERCE,
						net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb.REDIRECTABLE,
						net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb.STRUCTURE_SHEAR
				),
				10);

		// Track already hit entities per stream so one target does not tick repeatedly.
		Set<LivingEntity> hitEntities = new HashSet<>();
		// Neighbouring step boxes overlap, so this set spans the whole cast; only converted blocks
		// are added to it.
		Set<BlockPos> processedBlocks = new HashSet<>();

		// Ray casting (per block along the beam)
		for (int step = 0; step < range; step++) {
			// Step 0 samples the eye position itself and the last sample is 19 blocks out; the
			// path is not stopped by blocks or entities.
			Vec3 currentPos = startPos.add(lookDir.scale(step));

			// Spawn cold particles along the beam
			spawnColdStreamParticles(level, currentPos, width);

			// Check for living entities within stream width
			AABB hitbox = new AABB(currentPos, currentPos).inflate(width);
			// The box reaches 1.5 blocks on each axis from the sample point, and entities already
			// hit earlier in this cast are filtered out.
			List<LivingEntity> entities = level.getEntitiesOfClass(LivingEntity.class, hitbox,
					e -> e != player && e.isAlive() && !hitEntities.contains(e));

			for (LivingEntity entity : entities) {
				// Deal damage
				AttackData.dealDamage(player, entity, damage, "cloud_gouger_cold_stream", null);
				// Applied to every hit target, including those that adaptation protects from the
				// control effects below; lasts 160 ticks.
				PowerModifierEngine.addTimedModifier(entity, "cloud_gouger_ice", -2f, 160L, level.getGameTime());

				// Track hit to prevent repeated ticks from the same beam pass.
				hitEntities.add(entity);

				// The adaptation check guards only the control effects, since the damage and power
				// modifier have already been applied.
				if (!AdaptationRuntime.shouldIgnoreStatusApplication(
						entity,
						"cloud_gouger_ice_control",
						AdaptationPhenomenonCatalog.buildPhenomenonId("CloudGouger", AbilitySlot.SUPPORTIVE_1))) {
					// Heavy freeze effect (frost accumulation)
					entity.setTicksFrozen(entity.getTicksFrozen() + 20);
					// Extends the entity's stun deadline by 20 ticks, matching the added freeze
					// ticks.
					markCloudGougerStunned(entity, level.getGameTime(), 20);
					// Slowness at amplifier 4 (level V) for 100 ticks, with visible particles and
					// an icon.
					entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 4, false, true, true));

					if (entity instanceof Player targetPlayer) {
						// Players also lose dash and jump for 20 ticks, stacked onto any remaining
						// block from this source.
						stackIceMovementBlock(targetPlayer, level.getGameTime(), 20);
						// The exposure mark expires 20 ticks from now, matching the movement
						// block.
						AdaptationRuntime.markStatusExposure(targetPlayer, "cloud_gouger_ice_control", level.getGameTime() + 20L);
						AdaptationPhenomenonTracker.recordControlContact(
								targetPlayer,
								player,
								AdaptationPhenomenonCatalog.buildPhenomenonId("CloudGouger", AbilitySlot.SUPPORTIVE_1));
					}
				}

				// Frost particles on hit
				level.sendParticles(ParticleTypes.SNOWFLAKE, entity.getX(), entity.getY() + entity.getBbHeight() / 2,
						entity.getZ(), 20, 0.3, 0.5, 0.3, 0.05);
			}

			// Convert breakable blocks to temporary ice.
			convertBlocksToIce(level, currentPos, width, processedBlocks, player);
		}

		// Play cloud-gouger ice sound
		CombatSoundRouter.playIceGenerate(level, player.blockPosition(), 1.0F, 0.95F, SoundSource.PLAYERS);

		// Only applies if the sorcery has an ability in the SUPPORTIVE_1 slot.
		sorcery.getAbility(AbilitySlot.SUPPORTIVE_1).ifPresent(ability ->
				sorcery.setCooldown(player, ability));
	}

	private static void spawnColdStreamParticles(ServerLevel level, Vec3 pos, double width) {
		// Spawn ice/frost particles for cold stream visual
		if (KagurabachiCraftModParticleTypes.ICE != null) {
			level.sendParticles(KagurabachiCraftModParticleTypes.ICE.get(),
					pos.x, pos.y, pos.z,
					5, width / 2, width / 2, width / 2, 0.02);
		}
		level.sendParticles(ParticleTypes.SNOWFLAKE,
				pos.x, pos.y, pos.z,
				8, width / 2, width / 2, width / 2, 0.05);
		level.sendParticles(ParticleTypes.WHITE_SMOKE,
				pos.x, pos.y, pos.z,
				3, width / 3, width / 3, width / 3, 0.01);
	}

	private static void convertBlocksToIce(ServerLevel level, Vec3 pos, double width,
										   Set<BlockPos> processedBlocks, Player player) {
		// The radius is ceil(1.5) = 2, so each step scans a 5×5×5 cube of 125 positions around the
		// block containing the sample point.
		BlockPos center = BlockPos.containing(pos);
		int radius = (int) Math.ceil(width);

		ResourceLocation breakableTag = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "breakable_by_impact");

		for (int x = -radius; x <= radius; x++) {
			for (int y = -radius; y <= radius; y++) {
				for (int z = -radius; z <= radius; z++) {
					BlockPos blockPos = center.offset(x, y, z);

					if (processedBlocks.contains(blockPos)) {
						continue;
					}

					BlockState blockState = level.getBlockState(blockPos);
					if (blockState.isAir()) {
						continue;
					}

					// Only convert breakable blocks.
					if (blockState.is(BlockTags.create(breakableTag))) {
						// Protected blocks under the owner are skipped without being recorded, so
						// later steps check them again.
						if (FloorProtectionRules.shouldSkipBreakUnderOwner(player, blockPos, 2, 2)) {
							// Skip protected blocks under the player.
							continue;
						}

						// The helper receives the original state and a 200-tick lifetime along
						// with the packed ice state.
						CloudGougerIceTerrainHelper.placeTemporaryIce(
								level,
								blockPos,
								blockState,
								Blocks.PACKED_ICE.defaultBlockState(),
								200
						);
						// Recorded only after conversion, so later overlapping steps do not
						// convert the same block again.
						processedBlocks.add(blockPos);

						// Spawn ice formation particles
						level.sendParticles(ParticleTypes.SNOWFLAKE,
								blockPos.getX() + 0.5, blockPos.getY() + 0.5, blockPos.getZ() + 0.5,
								5, 0.3, 0.3, 0.3, 0.02);
					}
				}
			}
		}
	}

	private static void markCloudGougerStunned(LivingEntity target, long now, int durationTicks) {
		// Non-positive durations leave the existing deadline unchanged.
		if (durationTicks <= 0) {
			return;
		}

		CompoundTag nbt = target.getPersistentData();
		long existingUntil = nbt.getLong(SorceryNbtKeys.CLOUD_GOUGER_STUNNED_UNTIL_TICK);
		// Extends from the later of now and the existing deadline. For example, at now 1000 with
		// duration 20, an existing 1010 becomes 1030, while an expired 990 becomes 1020.
		long requestedUntil = Math.max(now, existingUntil) + durationTicks;
		nbt.putLong(SorceryNbtKeys.CLOUD_GOUGER_STUNNED_UNTIL_TICK, requestedUntil);
	}

	private static void stackIceMovementBlock(Player targetPlayer, long now, int durationTicks) {
		// Both actions are stacked independently with the same duration.
		stackIceActionBlock(targetPlayer, PlayerAction.DASH, now, durationTicks);
		stackIceActionBlock(targetPlayer, PlayerAction.JUMP, now, durationTicks);
	}

	private static void stackIceActionBlock(Player targetPlayer, PlayerAction action, long now, int durationTicks) {
		if (durationTicks <= 0) {
			return;
		}

		CompoundTag nbt = targetPlayer.getPersistentData();
		// The key combines action and source, so blocks from other sources neither read nor change
		// this one.
		String untilKey = SorceryNbtKeys.actionBlockedUntil(action.id(), PlayerActionBlockSource.CLOUD_GOUGER_ICE.id());
		long existingUntil = nbt.getLong(untilKey);
		// Turns the stored deadline into remaining ticks, with 0 once it has passed. For example,
		// deadline 1015 at now 1000 leaves 15, plus 20 requested gives 35.
		long remainingTicks = Math.max(0L, existingUntil - now);
		long totalTicks = remainingTicks + durationTicks;
		// Clamped so a very long accumulated block cannot overflow the int argument.
		int requestedTicks = (int) Math.min(Integer.MAX_VALUE, totalTicks);

		PlayerActionFlags.blockForTicks(targetPlayer, action, PlayerActionBlockSource.CLOUD_GOUGER_ICE, requestedTicks);
	}
}
