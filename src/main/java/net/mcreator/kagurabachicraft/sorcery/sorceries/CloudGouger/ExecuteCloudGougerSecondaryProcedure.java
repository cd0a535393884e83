/*
 * Runs the server side of the Cloud Gouger secondary ability across its press, tick and release
 * phases. Press checks that at least one thunder charge exists and zeroes a consumed-charge
 * counter in the player's persistent data. Each tick spends more charges as the hold lengthens and
 * draws charge-up particles. Release reads and clears that counter, then picks either a
 * single-target chain lightning or a storm area attack. Both casts share helpers for target
 * search, particle beams, stun marking and a timed power penalty, and tap and charged casts keep
 * separate ready-at timestamps under keys supplied by the sorcery.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.CloudGouger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.combat.audio.CombatSoundRouter;
import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.damage.PowerModifierEngine;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionExecutionResult;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionExecutor;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionRequest;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionSceneType;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.potion.WetnessMobEffect;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationPhenomenonCatalog;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationPhenomenonTracker;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.mcreator.kagurabachicraft.util.player.PlayerAction;
import net.mcreator.kagurabachicraft.util.player.PlayerActionBlockSource;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Cloud Gouger Secondary Procedure
 * 
 * - Tap (held up to 6 ticks): chain lightning using one thunder charge
 * - Hold: consumes one more charge per second, up to 5 while the charge cooldown is ready
 * - Release with 3 or more charges: storm AOE around the caster (falls back to chain lightning
 *   when the charge cooldown or SE is not available)
 * - Wet targets take bonus damage and chain lightning jumps to nearby wet targets
 * - Stun effect on all hit enemies, longer with more charges
 */
public class ExecuteCloudGougerSecondaryProcedure {

	public static void execute(Player player, Ability.ActivationPhase phase, CloudGougerSorcery sorcery) {
		// Charges, cooldowns and persistent data are only touched on the logical server, so client
		// calls stop here.
		if (player.level().isClientSide()) return;

		// Initialize charge tracking on press
		if (phase == Ability.ActivationPhase.PRESS) {
			// A press with no charge at all leaves the counter as it is; the release path clears
			// it anyway before deciding what to cast.
			if (!CloudGougerThunderManager.hasCharges(player, 1)) return;
			player.getPersistentData().putInt(CloudGougerConfig.SECONDARY_CHARGES_CONSUMED_KEY, 0);
		}

		// Handle charging effects
		if (phase == Ability.ActivationPhase.TICK) {
			// TICK returns at once, so the release branch below can only run for the RELEASE
			// phase.
			handleChargingEffects(player, sorcery);
			return;
		}

		// Cast on release
		if (phase == Ability.ActivationPhase.RELEASE) {
			executeSecondary(player, sorcery);
		}
	}

	private static void handleChargingEffects(Player player, CloudGougerSorcery sorcery) {
		if (!(player.level() instanceof ServerLevel level)) return;

		// Calculate how many charges to consume based on hold time
		// Hold time determines available charges: 1 per second (20 ticks)
		long chargeDuration = player.level().getGameTime() - player.getPersistentData().getLong(sorcery.getChargeStartTickKey(AbilitySlot.SECONDARY));
		int alreadyConsumed = player.getPersistentData().getInt(CloudGougerConfig.SECONDARY_CHARGES_CONSUMED_KEY);
		long currentTime = player.level().getGameTime();
		// Uses the same ready-at timestamp that executeSecondary checks before allowing the storm.
		boolean chargeReady = currentTime >= player.getPersistentData().getLong(sorcery.getChargeCooldownKey(AbilitySlot.SECONDARY));
		int maxConsumableCharges = chargeReady ? 5 : 1;
		// One charge is due at once and one more for every full 20 ticks held; for example, 45
		// ticks held with the charge cooldown ready gives min(5, 1 + 2) = 3, and with it not ready
		// the cap is 1.
		int expectedCharges = Math.min(maxConsumableCharges, 1 + (int)(chargeDuration / 20));
			
			// Consume more charges if user continues holding
			if (expectedCharges > alreadyConsumed) {
				int toConsume = expectedCharges - alreadyConsumed;
				// Creative players advance the counter without spending stored charges.
				if (player.isCreative()) {
					player.getPersistentData().putInt(CloudGougerConfig.SECONDARY_CHARGES_CONSUMED_KEY, expectedCharges);
					CombatSoundRouter.playElectricCharge(level, player.blockPosition(), 0.5f, 1.0f + expectedCharges * 0.15f, SoundSource.PLAYERS);
				} else if (CloudGougerThunderManager.hasCharges(player, toConsume)) {
					CloudGougerThunderManager.consumeCharges(player, toConsume);
					player.getPersistentData().putInt(CloudGougerConfig.SECONDARY_CHARGES_CONSUMED_KEY, expectedCharges);
					// Pitch rises 0.15 per charge held, so three charges play at 1.45.
					CombatSoundRouter.playElectricCharge(level, player.blockPosition(), 0.5f, 1.0f + expectedCharges * 0.15f, SoundSource.PLAYERS);
				}
			}
		
		// Send HUD update
		CloudGougerThunderManager.sendHudUpdate(player);

		// VFX scales with consumed charges.
		int consumedCharges = player.getPersistentData().getInt(CloudGougerConfig.SECONDARY_CHARGES_CONSUMED_KEY);
		Vec3 pos = player.position().add(0, 1, 0);

		// Rotating ring around the player.
		double particleRadius = 1.5;
		if (consumedCharges >= 3) {
			// Higher tiers feel wider and more crackly.
			for (int i = 0; i < 4 + consumedCharges; i++) {
				// Integer division sets the step: with 3 charges it is 360/7 = 51, and the
				// doubling puts successive particles 102 degrees apart while the ring turns 2
				// degrees per tick.
				double angle = (player.tickCount + i * (360 / (4 + consumedCharges))) * Math.PI / 180 * 2;
				// Ring radius grows 0.2 per charge, so three charges give 2.1 blocks.
				double x = pos.x + Math.cos(angle) * (particleRadius + consumedCharges * 0.2);
				double z = pos.z + Math.sin(angle) * (particleRadius + consumedCharges * 0.2);
				level.sendParticles(KagurabachiCraftModParticleTypes.THUNDER.get(), x, pos.y, z, 2, 0.1, 0.1, 0.1, 0.01);
			}
		}

		// Hand particles increase with carried charge count.
		Vec3 handPos = player.getEyePosition().add(player.getLookAngle().scale(0.5));
		level.sendParticles(KagurabachiCraftModParticleTypes.THUNDER.get(), handPos.x, handPos.y, handPos.z, 2 + consumedCharges, 0.15, 0.15, 0.15, 0.02);
	}

	private static void executeSecondary(Player player, CloudGougerSorcery sorcery) {
		if (!(player.level() instanceof ServerLevel level)) return;
		int consumedCharges = player.getPersistentData().getInt(CloudGougerConfig.SECONDARY_CHARGES_CONSUMED_KEY);
		// The counter is cleared before any early return so the next press always starts from
		// zero.
		player.getPersistentData().putInt(CloudGougerConfig.SECONDARY_CHARGES_CONSUMED_KEY, 0);

		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);

		// Read cooldown state
		long currentTime = player.level().getGameTime();
		long chargeStart = player.getPersistentData().getLong(sorcery.getChargeStartTickKey(AbilitySlot.SECONDARY));
		// Clamped so a start timestamp later than the current time counts as zero hold, which is a
		// tap.
		long heldTicks = Math.max(0L, currentTime - chargeStart);
		long tapReadyAt = player.getPersistentData().getLong(sorcery.getTapCooldownKey(AbilitySlot.SECONDARY));
		long chargeReadyAt = player.getPersistentData().getLong(sorcery.getChargeCooldownKey(AbilitySlot.SECONDARY));
		boolean tapReady = currentTime >= tapReadyAt;
		boolean chargeReady = currentTime >= chargeReadyAt;
		// A release within 6 ticks counts as a tap. Because the tick path reaches a second charge
		// only after 20 ticks, a tap has at most one charge banked.
		boolean tapMode = heldTicks <= 6L;

		if (tapMode) {
			// A tap on cooldown returns here and does not give back a charge already taken by the
			// tick path.
			if (!tapReady) return;
			if (consumedCharges <= 0) {
				// Tap uses the current stored stock instead of auto-charging from zero.
				if (player.isCreative()) {
					consumedCharges = 1;
				} else {
					// Nothing was taken while holding, so the single charge is paid now; if none
					// is stored the tap does nothing.
					if (!CloudGougerThunderManager.consumeCharges(player, 1)) return;
					consumedCharges = 1;
				}
			} else if (!player.isCreative() && consumedCharges > 1) {
				// Refund charges beyond the single one a tap uses
				int currentCharges = CloudGougerThunderManager.getCharges(player);
				// Extra charges go back to the stored stock and the cast proceeds with exactly
				// one.
				CloudGougerThunderManager.setCharges(player, currentCharges + (consumedCharges - 1));
				consumedCharges = 1;
			} else {
				consumedCharges = 1;
			}
			executeChainLightning(player, level, sorcery, vars, consumedCharges);
			return;
		}

		// A zero counter after a real hold means the tick path never managed to pay. The charge
		// count is recomputed from hold time and billed here, limited to what is stored.
		if (consumedCharges <= 0) {
			long chargeDuration = heldTicks;
			int desiredByHold = Math.min(5, 1 + (int) (chargeDuration / 20));
			int desiredCharges = Math.min(chargeReady ? 5 : 1, desiredByHold);
			if (player.isCreative()) {
				consumedCharges = desiredCharges;
			} else {
				int availableCharges = CloudGougerThunderManager.getCharges(player);
				// For example, a 50-tick hold with the cooldown ready wants 3 charges; with only 2
				// stored, 2 are taken and the cast becomes chain lightning.
				int toConsume = Math.min(desiredCharges, availableCharges);
				if (toConsume <= 0) return;
				CloudGougerThunderManager.consumeCharges(player, toConsume);
				consumedCharges = toConsume;
			}
		}

		// Execute based on consumed charges
		if (consumedCharges >= 3) {
			// Storm AOE - charged cast waits on charge cooldown
			if (!chargeReady) {
				// With the charge cooldown running, a charged release falls back to chain
				// lightning, which still gets the higher stun and power penalty for its charge
				// count.
				if (tapReady) {
					executeChainLightning(player, level, sorcery, vars, consumedCharges);
				}
				return;
			}

			// Storm SE cost is 100 per charge, so 4 charges need 400 SE.
			double seCost = 100.0 * consumedCharges;
			if (vars.currentSE < seCost && !player.isCreative()) {
				// The fallback also needs the 200 SE that chain lightning charges; below that
				// nothing is cast.
				if (tapReady && vars.currentSE >= 200.0) {
					executeChainLightning(player, level, sorcery, vars, consumedCharges);
				}
				return;
			}

			executeMassiveStorm(player, level, sorcery, vars, consumedCharges);
			return;
	}
		// CHAIN LIGHTNING - uses tap skill cooldown
		if (!tapReady) return;
		// One or two charges always give chain lightning, gated by the tap cooldown.
		executeChainLightning(player, level, sorcery, vars, consumedCharges);
	}

	private static void executeChainLightning(Player player, ServerLevel level, CloudGougerSorcery sorcery,
				KagurabachiCraftModVariables.PlayerVariables vars, int chargesUsed) {
		// SE cost
		if (!player.isCreative()) {
			// SE is checked again here because the fallback paths call this method without their
			// own 200 SE test.
			if (vars.currentSE < 200.0) return;
			sorcery.consumeSE(player, 200.0);
		}

		// Play animation
		PlayerAnimationUtils.playAnimation(player, "light_attack_sword", true);
			// Ends the sword animation after 8 ticks.
			PlayerAnimationUtils.requestCancelAfterTicks(player, 8);

		// Find target
		LivingEntity target = findTargetInCone(player, level, 20.0);

		// Simple lightning beam
		Vec3 startPos = player.getEyePosition();
		Vec3 endPos;
		if (target != null) {
			// Aiming at mid-height makes the beam end at the target's body rather than at its
			// feet.
			endPos = target.position().add(0, target.getBbHeight() / 2, 0);
		} else {
			// With no target the beam still travels the full 20-block search range along the look
			// direction.
			endPos = startPos.add(player.getLookAngle().scale(20.0));
		}

		// Beam length is the distance actually covered by the bolt, but never less than 4 blocks.
		InteractionEngine.publishCustomIntent(
				player,
				"cloud_gouger_chain_lightning",
				InteractionProfileId.BEAM_LINE,
				InteractionIntentShape.beam(0.95D, Math.max(4.0D, startPos.distanceTo(endPos))),
				1.20F,
				1.10F,
				1.00F,
				0.35F,
				0.15F,
				0.20F,
				0.45F,
				0.75F,
				1.15F,
				2,
				0.90F,
				InteractionSceneType.SHEAR_PLANE,
				Set.of(
						InteractionVerb.BEAM,
						InteractionVerb.CUT,
						InteractionVerb.PIERCE,
						InteractionVerb.REDIRECTABLE,
						InteractionVerb.STRUCTURE_SHEAR
				),
				6
		);
		
		// Simple beam
		createLightningBeam(level, startPos, endPos);

		// Damage
		if (target != null) {
			// Stun length depends on the charges passed in, which for a tap is always 1, giving 60
			// ticks.
			int stunTicks = resolveLightningStunTicks(chargesUsed);
			// Calculate damage with potential wetness bonus
			float damage = DamageHelper.calculate(player, 12.0);

			// Wetness handling
			if (WetnessMobEffect.isWet(target)) {
				// A wet target takes 1.5 times damage and loses its wetness, so the bonus applies
				// once per soaking.
				damage *= 1.5F;
				WetnessMobEffect.removeWetness(target);
				
				// Chain to nearby wet targets
				chainToWetTargets(level, player, target, damage * 0.7f, chargesUsed);
			}

			// Apply damage with stability multiplier
			AttackData.dealDamage(player, target, damage, "cloud_gouger_chain_lightning",
				createStabilityParams(1.5F));

			// Stun and the power penalty use the same charge count, so both scale together with
			// the hold.
			applyLightningStun(target, player, level.getGameTime(), stunTicks);
			applySecondaryPowerReduction(level, target, chargesUsed);
		}

		// Thunder sound
		CombatSoundRouter.playThunderImpact(level, player.blockPosition(), 0.8f, 1.3f, SoundSource.PLAYERS);

		// Set tap cooldown
		long readyAt = player.level().getGameTime() + 80L;
		// The tap cooldown is 80 ticks from the moment of casting.
		player.getPersistentData().putLong(sorcery.getTapCooldownKey(AbilitySlot.SECONDARY), readyAt);
		sorcery.showTapCooldownPreview(player, AbilitySlot.SECONDARY);
	}

		/**
		 * Only reached after executeSecondary has confirmed the charge cooldown and SE, so SE is
		 * spent here without a new check.
		 */
		private static void executeMassiveStorm(Player player, ServerLevel level, CloudGougerSorcery sorcery,
				KagurabachiCraftModVariables.PlayerVariables vars, int chargesUsed) {
			double seCost = 100.0 * chargesUsed;
			if (!player.isCreative()) {
				sorcery.consumeSE(player, seCost);
			}

			// Play animation
			PlayerAnimationUtils.playAnimation(player, "aura_farming_sword", true);
			// Ends the storm animation after 12 ticks.
			PlayerAnimationUtils.requestCancelAfterTicks(player, 12);

			// Calculate damage and range
			float baseDamage = 24.0F + (float) chargesUsed * 6.0F;
			// Radius grows 12 blocks per charge, so 3 charges reach 43 blocks and 5 charges reach
			// 67.
			double radius = 7.0 + chargesUsed * 12.0;
			float finalDamage = DamageHelper.calculate(player, baseDamage);
			Vec3 center = player.position();

			InteractionEngine.publishCustomIntent(
					player,
					"cloud_gouger_storm",
					InteractionProfileId.SORCERY_IMPACT,
					InteractionIntentShape.field(Math.max(2.8D, radius * 0.55D), Math.max(3.5D, radius)),
					1.55F,
					1.20F,
					0.55F,
					0.20F,
					0.20F,
					0.55F,
					1.35F,
					1.05F,
					1.35F,
					2,
					1.05F,
					InteractionSceneType.BREACH_LANE,
					Set.of(
							InteractionVerb.FIELD,
							InteractionVerb.CARRY,
							InteractionVerb.HEAVY_COMMIT,
							InteractionVerb.STRUCTURE_SHEAR,
							InteractionVerb.REDIRECTABLE
					),
					8
			);

			createStormEffects(level, center, radius, chargesUsed);

			Set<LivingEntity> hitEntities = new HashSet<>();
			// The hit box is a flat box, as wide as the radius horizontally and half as tall,
			// centred on the caster's feet; corner entities can lie farther away than the radius.
			AABB damageArea = new AABB(center, center).inflate(radius, radius / 2.0D, radius);

			// One tag is built and shared by every damage call in this storm.
			CompoundTag stabilityParams = createStabilityParams(1.5F);

			// The caster and dead entities are left out; any other living entity in the box is
			// hit, including other players.
			for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, damageArea, e -> e != player && e.isAlive())) {
				int stunTicks = resolveLightningStunTicks(chargesUsed);
				float damage = finalDamage;

				// Damage falls off with distance, down to half at the edge
				double dist = entity.position().distanceTo(center);
				// Damage drops linearly to half at the radius: an entity at half the radius takes
				// 0.75 of the full value, and corner entities past the radius stay clamped at 0.5.
				damage = (float) (damage * Math.max(0.5D, 1.0D - (dist / radius) * 0.5D));

				// Unlike chain lightning, wet storm targets get the 1.5 bonus without chaining.
				if (WetnessMobEffect.isWet(entity)) {
					damage *= 1.5F;
					WetnessMobEffect.removeWetness(entity);
				}

				AttackData.dealDamage(player, entity, damage, "cloud_gouger_storm", stabilityParams);
				applyLightningStun(entity, player, level.getGameTime(), stunTicks);
				applySecondaryPowerReduction(level, entity, chargesUsed);
				hitEntities.add(entity);
			}

			// The block-break budget is 5 per charge, so a 3-charge storm breaks at most 15
			// blocks.
			explodeRandomBlocks(level, center, radius, chargesUsed * 5, player);

			CombatSoundRouter.playThunderImpact(level, player.blockPosition(), 2.0f, 0.7f, SoundSource.PLAYERS);

			// The storm sets the 160-tick charge cooldown, not the tap cooldown, and clears the
			// tap preview instead of showing one.
			long readyAt = player.level().getGameTime() + 160L;
			player.getPersistentData().putLong(sorcery.getChargeCooldownKey(AbilitySlot.SECONDARY), readyAt);
			sorcery.clearTapCooldownPreview(player, AbilitySlot.SECONDARY);
		}

	private static void createStormEffects(ServerLevel level, Vec3 center, double radius, int intensity) {
			int ringCount = 4;
			for (int ring = 0; ring < ringCount; ring++) {
				// Rings are evenly spaced at a quarter, half, three quarters and the full radius.
				double ringRadius = radius * (ring + 1) / ringCount;
				// Particle count per ring grows with intensity; 3 charges give 106 points, each
				// sending two bursts.
				int particleCount = 52 + intensity * 18;
				for (int i = 0; i < particleCount; i++) {
					double angle = 2 * Math.PI * i / particleCount;
					double x = center.x + Math.cos(angle) * ringRadius;
					double z = center.z + Math.sin(angle) * ringRadius;
					// Each outer ring sits 0.35 blocks higher than the one inside it.
					double y = center.y + 0.4 + ring * 0.35;
					level.sendParticles(KagurabachiCraftModParticleTypes.THUNDER.get(), x, y, z, 4, 0.22, 0.22, 0.22, 0.08);
					level.sendParticles(KagurabachiCraftModParticleTypes.THUNDER.get(), x, y, z, 3, 0.10, 0.10, 0.10, 0.04);
				}
			}

			// The central bursts spread over a half-radius and a third-radius area so the cloud
			// scales with the storm.
			level.sendParticles(KagurabachiCraftModParticleTypes.THUNDER.get(), center.x, center.y + 1.5, center.z, 140 + intensity * 36, radius / 2.0, 1.2, radius / 2.0, 0.3);
			level.sendParticles(KagurabachiCraftModParticleTypes.THUNDER.get(), center.x, center.y + 1.2, center.z, 60 + intensity * 18, radius / 3.0, 0.7, radius / 3.0, 0.16);
			level.sendParticles(ParticleTypes.FLASH, center.x, center.y + 1.4, center.z, 3, 0.2, 0.1, 0.2, 0.0);
	}

	private static CompoundTag createStabilityParams(float multiplier) {
		CompoundTag params = new CompoundTag();
		// Each call returns a fresh tag holding only the multiplier under this key.
		params.putFloat("stability_multiplier", multiplier);
		return params;
	}

	private static void explodeRandomBlocks(ServerLevel level, Vec3 center, double radius, int count, Player player) {
		// The budget is kept at least 1 so the destruction request always asks for a positive
		// block count.
		int budgetOverride = Math.max(1, count);
		DestructionExecutionResult result = DestructionExecutor.execute(
			DestructionRequest.builder(level, DestructionProfile.BURST_ARC)
				.attacker(player)
				.origin(center)
				.direction(player.getLookAngle())
				.radius(radius)
				.maxBlocksOverride(budgetOverride)
				.dropItems(false)
				.build()
		);

		// Only blocks the executor reports as broken get an explosion particle at their centre.
		for (BlockPos pos : result.brokenStates().keySet()) {
			level.sendParticles(net.minecraft.core.particles.ParticleTypes.EXPLOSION,
					pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
					1, 0, 0, 0, 0);
		}
	}

	private static LivingEntity findTargetInCone(Player player, ServerLevel level, double maxRange) {
		Vec3 eyePos = player.getEyePosition();
		Vec3 lookDir = player.getLookAngle();

		LivingEntity nearestTarget = null;
		double nearestDistance = Double.MAX_VALUE;

		// The search box spans from the eye to 20 blocks along the look direction, padded by 3
		// blocks, so it roughly covers the cone before the exact tests.
		AABB searchArea = new AABB(eyePos, eyePos.add(lookDir.scale(maxRange))).inflate(3);

		for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, searchArea, e -> e != player && e.isAlive())) {
			Vec3 toEntity = entity.position().add(0, entity.getBbHeight() / 2, 0).subtract(eyePos);
			double distance = toEntity.length();

			// Distance is measured from the eye to the entity's mid-height, not to its feet.
			if (distance <= maxRange) {
				double dot = lookDir.dot(toEntity.normalize());
				// A dot product above 0.7 keeps entities within about 45.6 degrees of the look
				// direction; of those, the closest wins.
				if (dot > 0.7 && distance < nearestDistance) {
					nearestDistance = distance;
					nearestTarget = entity;
				}
			}
		}

		// Null means nothing was inside both range and cone; callers then fire a beam with no
		// damage.
		return nearestTarget;
	}

	private static void createLightningBeam(ServerLevel level, Vec3 start, Vec3 end) {
		Vec3 direction = end.subtract(start);
		double distance = direction.length();
		Vec3 step = direction.normalize().scale(0.5);
		// One point every half block, with both ends included; a 10-block beam draws 21 points.
		int steps = (int)(distance / 0.5);

		for (int i = 0; i <= steps; i++) {
			Vec3 particlePos = start.add(step.scale(i));
			// Add some randomness to make it look like lightning
			double offsetX = (Math.random() - 0.5) * 0.4;
			// Each axis is jittered by up to 0.2 blocks either way so the line looks jagged.
			double offsetY = (Math.random() - 0.5) * 0.4;
			double offsetZ = (Math.random() - 0.5) * 0.4;
			level.sendParticles(KagurabachiCraftModParticleTypes.THUNDER.get(),
					particlePos.x + offsetX, particlePos.y + offsetY, particlePos.z + offsetZ,
					3, 0.1, 0.1, 0.1, 0.0);
		}
	}

	/**
	 * Chains only one hop from the first target; the targets hit here do not chain further.
	 */
	private static void chainToWetTargets(ServerLevel level, Player player, LivingEntity origin, float damage, int chargesUsed) {
		Vec3 originPos = origin.position().add(0, origin.getBbHeight() / 2, 0);
		int stunTicks = resolveLightningStunTicks(chargesUsed);
		
		// Searches a 16-block cube centred on the first target's mid-height, leaving out the
		// caster and the first target.
		List<LivingEntity> wetTargets = level.getEntitiesOfClass(LivingEntity.class,
				new AABB(originPos, originPos).inflate(8),
				e -> e != player && e != origin && e.isAlive() && WetnessMobEffect.isWet(e));

		for (LivingEntity target : wetTargets) {
			createLightningBeam(level, originPos, target.position().add(0, target.getBbHeight() / 2, 0));
			AttackData.dealDamage(player, target, damage, "cloud_gouger_chain_lightning",
				createStabilityParams(1.5F));
			applyLightningStun(target, player, level.getGameTime(), stunTicks);
			applySecondaryPowerReduction(level, target, chargesUsed);
			// Wetness is removed only after the hit, so later casts cannot chain through the same
			// target until it is wet again.
			WetnessMobEffect.removeWetness(target);
		}
	}

	private static void applySecondaryPowerReduction(ServerLevel level, LivingEntity target, int chargesUsed) {
		// The penalty is 2 percent per charge with a floor of one charge, so 5 charges give -10
		// for 200 ticks.
		float reductionPercent = 2.0F * Math.max(1, chargesUsed);
		PowerModifierEngine.addTimedModifier(target, "cloud_gouger_secondary", -reductionPercent, 200L, level.getGameTime());
	}

	private static int resolveLightningStunTicks(int chargesUsed) {
		// Four or five charges share the top stun of 120 ticks; zero or fewer charges fall to the
		// 60-tick base.
		if (chargesUsed >= 4) {
			return 120;
		}

		if (chargesUsed == 3) {
			return 100;
		}

		if (chargesUsed == 2) {
			return 80;
		}

		return 60;
	}

		private static void applyLightningStun(LivingEntity target, Player source, long now, int durationTicks) {
			// A null target or a non-positive duration is ignored.
			if (target == null || durationTicks <= 0) return;
			// Adaptation can veto the stun outright, in which case no mark, action block or
			// exposure is recorded.
			if (AdaptationRuntime.shouldIgnoreStatusApplication(target, "cloud_gouger_thunder_stun",
					AdaptationPhenomenonCatalog.buildPhenomenonId("CloudGouger", AbilitySlot.SECONDARY))) {
				return;
			}
			markCloudGougerStunned(target, now, durationTicks);

			// Only players get dash and jump blocked and adaptation exposure recorded; other
			// entities just carry the persistent stun mark.
			if (target instanceof Player targetPlayer) {
				PlayerActionFlags.blockForTicks(targetPlayer, PlayerAction.DASH, PlayerActionBlockSource.CLOUD_GOUGER_ICE, durationTicks);
				PlayerActionFlags.blockForTicks(targetPlayer, PlayerAction.JUMP, PlayerActionBlockSource.CLOUD_GOUGER_ICE, durationTicks);
			AdaptationRuntime.markStatusExposure(targetPlayer, "cloud_gouger_thunder_stun", now + durationTicks);
			AdaptationPhenomenonTracker.recordControlContact(targetPlayer, source,
				AdaptationPhenomenonCatalog.buildPhenomenonId("CloudGouger", AbilitySlot.SECONDARY));
			}
		}

	private static void markCloudGougerStunned(LivingEntity target, long now, int durationTicks) {
		net.minecraft.nbt.CompoundTag nbt = target.getPersistentData();
		long existingUntil = nbt.getLong(SorceryNbtKeys.CLOUD_GOUGER_STUNNED_UNTIL_TICK);
		long requestedUntil = now + durationTicks;
		// Keeps the later end tick, so a shorter stun never cuts a longer one short: existing
		// until 1100, now 1000 with 60 ticks requested gives 1060, and 1100 stays.
		nbt.putLong(SorceryNbtKeys.CLOUD_GOUGER_STUNNED_UNTIL_TICK, Math.max(existingUntil, requestedUntil));
	}
}
