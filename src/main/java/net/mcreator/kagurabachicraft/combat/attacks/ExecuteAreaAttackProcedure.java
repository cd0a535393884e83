/*
 * Runs one server-side light attack. It advances a combo counter kept in the attacker's persistent
 * NBT, plays a swing animation, and draws a particle slash that also breaks blocks. It then finds
 * living targets in a box ahead of the attacker and damages them. execute drives everything, while
 * the three private helpers only draw effects and break blocks along quadratic Bezier curves;
 * execute picks each curve's shape from the visual combo step. State shared across calls lives in
 * NBT keys: the combo step, its decay start tick, the last hit tick, a separate visual step and
 * the cooldown end tick.
 */
package net.mcreator.kagurabachicraft.combat.attacks;

import java.util.Comparator;
import java.util.List;

import net.mcreator.kagurabachicraft.combat.CombatOcclusionHelper;
import net.mcreator.kagurabachicraft.combat.audio.CombatSoundRouter;
import net.mcreator.kagurabachicraft.combat.config.CombatConfig;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;
import net.mcreator.kagurabachicraft.combat.effects.CombatBurningHelper;
import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.combat.stats.CombatStatsTracker;
import net.mcreator.kagurabachicraft.combat.style.StyleCombatProfile;
import net.mcreator.kagurabachicraft.combat.style.StyleCombatProfiles;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.item.CloudGougerItem;
import net.mcreator.kagurabachicraft.item.EntenItem;
import net.mcreator.kagurabachicraft.item.FlameBoneItem;
import net.mcreator.kagurabachicraft.item.KumeyuriItem;
import net.mcreator.kagurabachicraft.item.MagatsumiItem;
import net.mcreator.kagurabachicraft.item.MurasamaItem;
import net.mcreator.kagurabachicraft.item.TobimuneItem;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Magatsumi.MagatsumiInfectionManager;
import net.mcreator.kagurabachicraft.procedures.FeatherVolumeManager;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Tobimune.TobimuneBlackFlamesRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.BlockBreaker;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

public class ExecuteAreaAttackProcedure {
	/**
	 * Returns true only when at least one target survived the filters. The cooldown NBT key is
	 * written whether or not anything was hit, but the last attack tick and combo step are stored
	 * only on a hit.
	 */
	public static boolean execute(LevelAccessor world, LivingEntity attacker) {
		// Everything below needs a ServerLevel for particles, game rules and randomness, so client
		// calls do nothing and report no hit.
		if (!(world instanceof ServerLevel serverLevel)) return false;
		// Called before any slash helper runs, because those helpers call
		// BlockBreaker.tryBreakGameplayBlock for every curve sample.
		BlockBreaker.newTick();
		boolean hasHitEntity = false;

		ResourceLocation swordTag = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "swords");
	    ItemStack mainHandStack = attacker.getMainHandItem();
	    Item mainHandItem = mainHandStack.getItem();
	    boolean isMagatsumi = mainHandItem instanceof MagatsumiItem;
	    // By operator precedence this reads (tagged sword and not sheathed) or Magatsumi, so a
	    // Magatsumi counts as a sword attack even when its sheathed component is 1.
	    boolean isSwordAttack = mainHandStack.is(ItemTags.create(swordTag))
		        && (int) mainHandStack.getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0) != 1
		        || isMagatsumi;
		boolean isMurasamaAttack = mainHandItem instanceof MurasamaItem;
		StyleCombatProfile styleProfile = StyleCombatProfiles.forEntity(attacker);
		boolean isFlameBone = mainHandItem instanceof FlameBoneItem;
		boolean isEnten = mainHandItem instanceof EntenItem;
		boolean isTobimune = mainHandItem instanceof TobimuneItem;
		boolean isCloudGouger = mainHandItem instanceof CloudGougerItem;
		boolean isKumeyuri = mainHandItem instanceof KumeyuriItem;

		CompoundTag nbt = attacker.getPersistentData();
		long currentTime = world.getLevelData().getGameTime();
		boolean flameBoneActive = nbt.getBoolean("flameBoneActive");
		boolean suzakuActive = nbt.getBoolean(SorceryNbtKeys.TOBIMUNE_SUZAKU_ACTIVE);

		// --- COMBO SYSTEM ---
		int comboStep = 1;
		// Reads as 0 when the key is absent. It is rewritten only when a swing hits, so misses do
		// not extend the combo window.
		long lastAttackTime = nbt.getLong("kbc_combat_last_hand_attack_tick");
		// The length of the damage table for the current attack type is the combo length, so the
		// real and visual steps both wrap at the table size.
		int maxCombo = isSwordAttack ? CombatConfig.LIGHT_ATTACK_SWORD_DAMAGE.length : CombatConfig.LIGHT_ATTACK_UNARMED_DAMAGE.length;
		int comboTimeoutTicks = 30;
		// The game rule replaces the default of 30 ticks.
		if (serverLevel != null) comboTimeoutTicks = serverLevel.getGameRules().getInt(KagurabachiCraftModGameRules.KBC_COMBO_TIMEOUT_TICKS);

		int currentComboStep = nbt.getInt("kbc_combat_combo_step");
		long comboDecayStartTick = nbt.getLong("kbc_combat_combo_decay_start_tick");

		// When a stored combo has timed out, it loses one step per 10 ticks after the decay start
		// tick, which is set on the first swing that notices the timeout.
		if (currentComboStep > 0 && currentTime >= lastAttackTime + comboTimeoutTicks) {
		    if (comboDecayStartTick == 0) {
		        comboDecayStartTick = currentTime;
		        nbt.putLong("kbc_combat_combo_decay_start_tick", comboDecayStartTick);
		    }
		    long decayElapsed = currentTime - nbt.getLong("kbc_combat_combo_decay_start_tick");
		    // For example, with stored step 4, decay start 100 and current tick 125, elapsed is
		    // 25, which gives 2 steps, so the stored step becomes 2.
		    int decaySteps = (int)(decayElapsed / 10L);
		    if (decaySteps > 0) {
		        currentComboStep = Math.max(0, currentComboStep - decaySteps);
		        nbt.putInt("kbc_combat_combo_step", currentComboStep);
		        // The start moves forward by whole 10-tick units only: 125 - (25 % 10) = 120, so
		        // the 5 leftover ticks still count toward the next step.
		        nbt.putLong("kbc_combat_combo_decay_start_tick", currentTime - (decayElapsed % 10L));
		    }
		} else if (currentTime >= lastAttackTime + comboTimeoutTicks) {
		    // With no combo stored and the window expired, the swing starts fresh at step 1 and
		    // decay tracking is cleared.
		    comboStep = 1;
		    nbt.putLong("kbc_combat_combo_decay_start_tick", 0L);
		} else {
		    // Still inside the window, so decay is cleared. The hit branch below recomputes
		    // comboStep from the stored value anyway.
		    comboStep = currentComboStep;
		    nbt.putLong("kbc_combat_combo_decay_start_tick", 0L);
		}

		// The visual step advances on every swing, hit or miss, so animation and slash shape keep
		// alternating even when the damage combo resets.
		int visualComboStep = nbt.getInt("kbc_combat_visual_combo_step");
		if (visualComboStep < 1 || visualComboStep > maxCombo) visualComboStep = 1;
		visualComboStep++;
		// An out-of-range stored value is first set to 1 and then incremented. With a table of 5,
		// stored 0 shows step 2, and stored 5 becomes 6 and wraps to 1.
		if (visualComboStep > maxCombo) visualComboStep = 1;
		nbt.putInt("kbc_combat_visual_combo_step", visualComboStep);

		double distance = isSwordAttack ? 4.5 : 3.5;
		double size = isSwordAttack ? 1.0 : 0.8;
		// Style scales never shrink reach or width below 75 percent. A sword with lightReachScale
		// 0.5 still reaches 4.5 × 0.75 = 3.375 blocks.
		distance *= Math.max(0.75F, styleProfile.lightReachScale());
		size *= Math.max(0.75F, styleProfile.lightArc());
		// At least one target is always allowed, even if the style reports zero or a negative
		// count.
		int maxTargets = Math.max(1, styleProfile.maxLightTargets());
		Vec3 lookVec = attacker.getLookAngle();
		Vec3 startPos = attacker.getEyePosition(1.0F);
		RandomSource random = serverLevel.getRandom();

		float blockAttackPower = isSwordAttack ? 5.0F : 2.5F;
		// Block power grows with the visual step. A sword on step 3 gets 5 × (1 + 1.5) = 12.5, and
		// unarmed on step 2 gets 2.5 × 2 = 5.
		blockAttackPower = blockAttackPower * (1.0F + ((float) visualComboStep / 2.0F));

		// --- Visual Effects ---
		if (attacker instanceof Player player) {
			// Odd visual steps swing to the left and even steps to the right. The message goes to
			// every player in the dimension so others see the swing.
			String animation = isSwordAttack ? ((visualComboStep % 2 != 0) ? "sword_to_left" : "sword_to_right")
					: ((visualComboStep % 2 != 0) ? "punch_left" : "punch_right");
			PacketDistributor.sendToPlayersInDimension(serverLevel,
					new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage(animation, player.getId(), true));
		}

		if (isSwordAttack) {
		    Vec3 p0_base = null;
		    Vec3 p1_base = null;
		    Vec3 p2_base = null;

		    switch (visualComboStep) {
		        case 1: // Horizontal Right to Left
		            // Control points are local offsets: x to the attacker's right, y up and z
		            // forward along the look direction, measured from just below the eyes.
		            p0_base = new Vec3(1.8, 0.2, 3.5);
		            p1_base = new Vec3(0.0, 1.2, 4.5);
		            p2_base = new Vec3(-1.8, 0.2, 3.5);
		            break;
		        case 2: // Vertical Top to Bottom
		            p0_base = new Vec3(0.2, 2.0, 3.8);
		            p1_base = new Vec3(0.0, 0.5, 4.5);
		            p2_base = new Vec3(-0.2, -1.0, 3.8);
		            break;
		        case 3: // Diagonal Top-Left to Bottom-Right
		            p0_base = new Vec3(-1.8, 1.8, 3.5);
		            p1_base = new Vec3(0.0, 0.5, 4.5);
		            p2_base = new Vec3(1.8, -0.8, 3.5);
		            break;
		        case 4: // Diagonal Top-Right to Bottom-Left
		            p0_base = new Vec3(1.8, 1.8, 3.5);
		            p1_base = new Vec3(0.0, 0.5, 4.5);
		            p2_base = new Vec3(-1.8, -0.8, 3.5);
		            break;
		        case 5: // Crossed double slash
		            // First, draw a diagonal slash from top-left to bottom-right.
		            Vec3 p0_a = new Vec3(-1.8, 1.8, 3.5);
		            Vec3 p1_a = new Vec3(0.0, 0.6, 4.8);
		            Vec3 p2_a = new Vec3(1.8, -0.8, 3.5);
		            // Step 5 draws an extra 20-particle slash first. The switch then sets up the
		            // crossing slash, which is drawn below with 25 particles like every other
		            // step.
		            drawRandomizedSlash(serverLevel, attacker, p0_a, p1_a, p2_a, 20, flameBoneActive, isMurasamaAttack, random, blockAttackPower, suzakuActive);

		            // Then, prepare the crossing slash from top-right to bottom-left.
		            p0_base = new Vec3(1.8, 1.8, 3.5);
		            p1_base = new Vec3(0.0, 0.6, 4.8);
		            p2_base = new Vec3(-1.8, -0.8, 3.5);
		            break;
		        default: // Fallback to horizontal slash
		            p0_base = new Vec3(1.5, 0.2, 3.5);
		            p1_base = new Vec3(0.0, 0.8, 4.5);
		            p2_base = new Vec3(-1.5, 0.2, 3.5);
		            break;
		    }

		    if (p0_base != null) {
		        drawRandomizedSlash(serverLevel, attacker, p0_base, p1_base, p2_base, 25, flameBoneActive, isMurasamaAttack, random, blockAttackPower, suzakuActive);
		    }
		} else {
			drawUnarmedStrikeLines(serverLevel, attacker, visualComboStep, flameBoneActive, blockAttackPower);
		}

		// --- Box Hit Detection ---
		AABB attackBox = new AABB(startPos, startPos.add(lookVec.scale(distance))).inflate(size);
		// The box spans from the eyes to the reach point and is inflated by size on every axis.
		// getEntities already leaves out the attacker. Candidates are then occlusion-checked,
		// sorted nearest first, and cut to maxTargets, so the closest targets win when the cap is
		// hit.
		List<Entity> entitiesInArea = world.getEntities(attacker,
				attackBox,
				candidate -> !candidate.isSpectator()
				&& candidate instanceof LivingEntity
				&& !candidate.isAlliedTo(attacker)).stream()
		.filter(candidate -> candidate instanceof LivingEntity livingCandidate
				&& CombatOcclusionHelper.canHitTarget(world, attacker, livingCandidate))
		.sorted(Comparator.comparingDouble(attacker::distanceToSqr))
		.limit(maxTargets)
		.toList();

		// --- Damage Calculation ---
		if (!entitiesInArea.isEmpty()) {
			hasHitEntity = true;

			// The stored step was already decayed above if it timed out, but a timed-out hit
			// resets to 1 here anyway. With a table of 5, a hit on stored step 5 within the window
			// wraps to 1.
			if (currentTime < lastAttackTime + comboTimeoutTicks) {
			    comboStep = currentComboStep + 1;
			    if (comboStep > maxCombo) comboStep = 1;
			} else {
			    comboStep = 1;
			}
			// Stored only on a hit, together with the tick that opens the next combo window.
			nbt.putInt("kbc_combat_combo_step", comboStep);
			nbt.putLong("kbc_combat_last_hand_attack_tick", currentTime);
			if (attacker instanceof Player statsPlayer) {
				CombatStatsTracker.updateMaxCombo(statsPlayer, comboStep);
			}

			// Inside a feather volume, dash towards the closest target
			if (attacker instanceof Player featherPlayer) {
				FeatherVolumeManager.FeatherVolume volume = FeatherVolumeManager.get(featherPlayer);
				// The dash applies only while the player's own block position is one of the
				// volume's filled blocks.
				if (volume != null && volume.filledBlocks.contains(featherPlayer.blockPosition())) {
					LivingEntity closestTarget = null;
					double minDistance = Double.MAX_VALUE;
					for (Entity entity : entitiesInArea) {
						if (entity instanceof LivingEntity livingEntity && livingEntity.isAlive() && !livingEntity.isRemoved()) {
							double entityDistance = featherPlayer.distanceToSqr(livingEntity);
							if (entityDistance < minDistance) {
								minDistance = entityDistance;
								closestTarget = livingEntity;
							}
						}
					}
					if (closestTarget != null) {
						if (featherPlayer instanceof ServerPlayer sp) {
							Vec3 targetPos = closestTarget.position();
							// Lands 2 blocks short of the target along the player's current look.
							// Fall distance is then reset because the teleport can start midair.
							Vec3 teleportPos = targetPos.subtract(featherPlayer.getLookAngle().scale(2.0));
							sp.teleportTo(teleportPos.x, teleportPos.y, teleportPos.z);
							featherPlayer.fallDistance = 0.0f; // prevent fall damage after teleport
						}
					}
				}
			}

			double baseDamage = 0;
			float finalDamage = 0.0F;

			if (isSwordAttack) {
				// A combo step outside the table leaves the base damage at 0 before DamageHelper
				// applies its scaling.
				if (comboStep >= 1 && comboStep <= CombatConfig.LIGHT_ATTACK_SWORD_DAMAGE.length) {
					baseDamage = CombatConfig.LIGHT_ATTACK_SWORD_DAMAGE[comboStep - 1];
				}
				finalDamage = DamageHelper.calculate(attacker, (float) baseDamage, DamageHelper.DamageType.SWORD);
			} else {
				if (comboStep >= 1 && comboStep <= CombatConfig.LIGHT_ATTACK_UNARMED_DAMAGE.length) {
					baseDamage = CombatConfig.LIGHT_ATTACK_UNARMED_DAMAGE[comboStep - 1];
				}
				finalDamage = DamageHelper.calculate(attacker, (float) baseDamage, DamageHelper.DamageType.UNARMED);
			}

			if (comboStep > 1) {
				// Adds 5 percent per step, capped at 25 percent: step 2 gives ×1.10, and step 5 or
				// higher gives ×1.25. Every target in this swing takes the same final damage.
				double comboBonus = Math.min(0.05 * comboStep, 0.25);
				finalDamage *= 1.0F + (float) comboBonus;
			}

			Player ownerPlayer = attacker instanceof Player p ? p : null;
			String attackId = isSwordAttack ? "combat_light_sword" : "combat_light_unarmed";
			for (Entity target : entitiesInArea) {
				if (target instanceof LivingEntity livingTarget) {
					// Infection tracking requires a player owner and a sheathed value of exactly
					// 0, which is stricter than the "not 1" test used for isSwordAttack.
					boolean trackMagatsumiInfection = isMagatsumi
						&& ownerPlayer != null
						&& (int) mainHandStack.getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0) == 0;
					// Health plus absorption is sampled so that damage soaked by absorption also
					// counts as damage dealt.
					float beforeHp = trackMagatsumiInfection ? (livingTarget.getHealth() + livingTarget.getAbsorptionAmount()) : 0.0F;
					AttackData.dealDamage(attacker, livingTarget, finalDamage, attackId, null);
					if (isFlameBone) {
						CombatBurningHelper.applyBurn(
								attacker,
								livingTarget,
								CombatBurningHelper.BurnTier.FLAME_BONE,
								110,
								attackId + "_flame_bone");
					} else if (isTobimune && suzakuActive) {
						CombatBurningHelper.applyBurn(attacker, livingTarget, CombatBurningHelper.BurnTier.EMBER, 60, attackId + "_suzaku");
					}
					if (trackMagatsumiInfection) {
						// Sampled after both the damage and any burn have been applied. The
						// difference is clamped at 0 in case the target healed.
						float afterHp = livingTarget.getHealth() + livingTarget.getAbsorptionAmount();
						float actualDamage = Math.max(0.0F, beforeHp - afterHp);
						MagatsumiInfectionManager.addInfectionFromDamage(ownerPlayer, livingTarget, actualDamage);
					}
					if (attacker instanceof Player hitPlayer) {
						hitPlayer.getPersistentData().putString("kbc_combat_last_attack_type", "Light");
					}

					if (isSwordAttack) {
						// Sword hits play a louder, lower sweep at each target. The miss branch
						// below plays a quieter, higher one at the attacker.
						CombatSoundRouter.playSwordSweep(serverLevel, target.blockPosition(), 0.9F, 1.18F, SoundSource.PLAYERS);
						playSwordHitEffect(serverLevel, attacker, livingTarget, flameBoneActive, isTobimune && suzakuActive);
					} else {
						// The punch effect sits at the target's vertical middle.
						Vec3 hitPos = livingTarget.position().add(0, livingTarget.getBbHeight() / 2, 0);
						serverLevel.sendParticles(ParticleTypes.SONIC_BOOM, hitPos.x, hitPos.y, hitPos.z, 1, 0, 0, 0, 0);
						serverLevel.sendParticles(ParticleTypes.POOF, hitPos.x, hitPos.y, hitPos.z, 25, 0.3, 0.3, 0.3, 0.1);
					}
				}
			}
		} else {
			if (isSwordAttack) {
				// On a miss, nothing is written to the combo keys, so the window keeps running
				// from the last hit.
				CombatSoundRouter.playSwordSweep(serverLevel, attacker.blockPosition(), 0.5F, 1.5F, SoundSource.PLAYERS);
			} else {
				world.playSound(null, attacker.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
						SoundSource.PLAYERS, 0.5F, 1.5F);
			}
		}

		// The default of 12 ticks is replaced by the game rule. The end tick uses a fresh read of
		// game time.
		int lightAttackCooldownTicks = 12;
		if (serverLevel != null) {
			lightAttackCooldownTicks = serverLevel.getGameRules().getInt(KagurabachiCraftModGameRules.KBC_LIGHT_ATTACK_COOLDOWN_TICKS);
		}
		attacker.getPersistentData().putLong(
				"kbc_combat_light_attack_cooldown_until",
				world.getLevelData().getGameTime() + lightAttackCooldownTicks);

		return hasHitEntity;
	}

	/** Draws a slash whose control points are slightly jittered at random. */
	private static void drawRandomizedSlash(ServerLevel level, LivingEntity attacker, Vec3 p0, Vec3 p1, Vec3 p2, int particleCount, boolean isFiery, boolean isMurasama, RandomSource random, float attackPower, boolean suzakuActive) {
		// Each coordinate of each control point moves by (nextFloat - 0.5) × 0.5, which is a
		// uniform offset in [-0.25, 0.25), so repeated swings of one step never trace exactly the
		// same arc.
		float jitter = 0.5F; // How much randomness to add

		// Add a small, random offset to each control point
		Vec3 p0_offset = new Vec3((random.nextFloat() - 0.5F) * jitter, (random.nextFloat() - 0.5F) * jitter, (random.nextFloat() - 0.5F) * jitter);
		Vec3 p1_offset = new Vec3((random.nextFloat() - 0.5F) * jitter, (random.nextFloat() - 0.5F) * jitter, (random.nextFloat() - 0.5F) * jitter);
		Vec3 p2_offset = new Vec3((random.nextFloat() - 0.5F) * jitter, (random.nextFloat() - 0.5F) * jitter, (random.nextFloat() - 0.5F) * jitter);

		Vec3 final_p0 = p0.add(p0_offset);
		Vec3 final_p1 = p1.add(p1_offset);
		Vec3 final_p2 = p2.add(p2_offset);

		// Draw the slash through the jittered control points
		drawSlashWithBezierCurve(level, attacker, final_p0, final_p1, final_p2, particleCount, isFiery, isMurasama, attackPower, suzakuActive);
	}

	/** Helper to draw the slash effect using a Bezier curve. */
	private static void drawSlashWithBezierCurve(ServerLevel level, LivingEntity attacker, Vec3 p0, Vec3 p1, Vec3 p2, int particleCount, boolean isFiery, boolean isMurasama, float attackPower, boolean suzakuActive) {
		// The anchor sits 0.2 below the eyes. Partial tick 0 is used here, while execute uses 1.0
		// for the hit box start.
		Vec3 anchor = attacker.getEyePosition(0.0F).subtract(0.0, 0.2, 0.0);
		Vec3 lookVec = attacker.getLookAngle();
		Vec3 upVec = new Vec3(0.0, 1.0, 0.0);
		// Right is found from world up rather than camera up, so slashes keep a level sideways
		// axis while the forward axis follows pitch. When looking straight up or down, the cross
		// product is near zero and normalize gives the zero vector, so the sideways spread
		// collapses.
		Vec3 rightVec = lookVec.cross(upVec).normalize();

		DustParticleOptions redDust = new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 1.0f);
		ItemStack mainHandStack = attacker.getMainHandItem();
		Item mainHandItem = mainHandStack.getItem();
		boolean isFlameBone = mainHandItem instanceof FlameBoneItem;
		boolean isEnten = mainHandItem instanceof EntenItem;
		boolean isTobimune = mainHandItem instanceof TobimuneItem;
		boolean isCloudGouger = mainHandItem instanceof CloudGougerItem;
		boolean isKumeyuri = mainHandItem instanceof KumeyuriItem;
		boolean isMagatsumi = mainHandItem instanceof MagatsumiItem;

		// Sampling runs from 0 to particleCount inclusive, so both endpoints are drawn and 25
		// gives 26 points.
		for (int i = 0; i <= particleCount; i++) {
			float t = (float) i / particleCount;
			// This is the quadratic Bezier (1-t)²p0 + 2(1-t)t p1 + t²p2. At t = 0.5 the unjittered
			// step 1 curve gives x = 0.45 + 0 - 0.45 = 0, y = 0.05 + 0.6 + 0.05 = 0.7 and z =
			// 0.875 + 2.25 + 0.875 = 4.0.
			double x = Math.pow(1 - t, 2) * p0.x + 2 * (1 - t) * t * p1.x + Math.pow(t, 2) * p2.x;
			double y = Math.pow(1 - t, 2) * p0.y + 2 * (1 - t) * t * p1.y + Math.pow(t, 2) * p2.y;
			double z = Math.pow(1 - t, 2) * p0.z + 2 * (1 - t) * t * p1.z + Math.pow(t, 2) * p2.z;

			Vec3 localPos = new Vec3(x, y, z);
			Vec3 worldPos = anchor.add(rightVec.scale(localPos.x)).add(upVec.scale(localPos.y)).add(lookVec.scale(localPos.z));
			// Each sampled point may break the block it falls in, so the slash's block damage
			// follows the drawn arc, not the hit box.
			BlockBreaker.tryBreakGameplayBlock(level, BlockPos.containing(worldPos), attacker, false, DestructionProfile.LIGHT_SLASH, attackPower);

			// The first match wins: Murasama, then each weapon type, then the fiery flag, then the
			// default. isFiery only matters for items that match none of the weapon types.
			if (isMurasama) {
				level.sendParticles(redDust, worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0);
			} else if (isFlameBone) {
				level.sendParticles(ParticleTypes.LAVA, worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0);
				if (i % 3 == 0) {
					level.sendParticles(ParticleTypes.FLAME, worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0.01);
				}
			} else if (isEnten) {
				level.sendParticles(ParticleTypes.SQUID_INK, worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0);
				if (i % 4 == 0) {
					level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0.01);
				}
			} else if (isTobimune) {
				if (i % 3 == 0) {
					level.sendParticles(KagurabachiCraftModParticleTypes.CROW_FEATHER.get(), worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0);
				}
				if (suzakuActive) {
					level.sendParticles(TobimuneBlackFlamesRuntime.resolveFlameParticle(attacker), worldPos.x, worldPos.y, worldPos.z, 2, 0, 0, 0, 0.03);
					if (i % 2 == 0) {
						level.sendParticles(TobimuneBlackFlamesRuntime.resolveFlameParticle(attacker), worldPos.x, worldPos.y, worldPos.z, 1, 0.08, 0.08, 0.08, 0);
					}
				} else if (i % 8 == 0) {
					level.sendParticles(ParticleTypes.FIREWORK, worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0.01);
				}
			} else if (isCloudGouger) {
				level.sendParticles(ParticleTypes.CLOUD, worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0);
				if (i % 3 == 0) {
					level.sendParticles(ParticleTypes.SMOKE, worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0.01);
				}
			} else if (isKumeyuri) {
				level.sendParticles(ParticleTypes.BUBBLE, worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0);
				if (i % 4 == 0) {
					level.sendParticles(ParticleTypes.DRIPPING_WATER, worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0.01);
				}
			} else if (isMagatsumi) {
				// The sheathed component is read again at every sample. A value of 1 draws souls
				// and anything else draws ash.
				int sheathed = (int) mainHandStack.getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0);
				if (sheathed == 1) {
					level.sendParticles(ParticleTypes.SOUL, worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0);
				} else {
					level.sendParticles(ParticleTypes.WHITE_ASH, worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0);
				}
			} else if (isFiery) {
				// Reached only by items that match no weapon branch while flameBoneActive is set
				// in NBT.
				level.sendParticles(ParticleTypes.FLAME, worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0.01);
				if (i % 5 == 0) {
					level.sendParticles(ParticleTypes.LAVA, worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0);
				}
			} else {
				level.sendParticles(ParticleTypes.END_ROD, worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0);
				if (i % 4 == 0) {
					level.sendParticles(ParticleTypes.FIREWORK, worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0.01);
				}
			}
		}
	}

	private static void playSwordHitEffect(ServerLevel level, LivingEntity attacker, LivingEntity target, boolean isFiery, boolean tobimuneSuzaku) {
		RandomSource random = level.getRandom();
		// Draws five particles 0.2 apart, from -0.4 to +0.4 along axis, centred on the target's
		// vertical middle.
		float angle = random.nextFloat() * 180;
		Vec3 axis = new Vec3(0, 1, 0).yRot((float) Math.toRadians(angle));
		// A Tobimune with Suzaku active overrides both other choices. Otherwise the fiery flag
		// passed in from flameBoneActive picks flames over sweep particles.
		ParticleOptions hitParticle = tobimuneSuzaku
			? TobimuneBlackFlamesRuntime.resolveFlameParticle(attacker)
			: (isFiery ? ParticleTypes.FLAME : ParticleTypes.SWEEP_ATTACK);

		for (int i = -2; i <= 2; i++) {
			double offset = i * 0.2;
			Vec3 particlePos = target.position().add(0, target.getBbHeight() / 2, 0).add(axis.scale(offset));
			level.sendParticles(hitParticle, particlePos.x, particlePos.y, particlePos.z, 1, 0, 0, 0, 0);
		}
	}

	/**
	 * Unlike the sword helper, it builds its control points directly in world space and always
	 * samples 16 points along one curve.
	 */
	private static void drawUnarmedStrikeLines(ServerLevel level, LivingEntity attacker, int comboStep, boolean isFiery, float attackPower) {
		Vec3 anchor = attacker.getEyePosition(0.0F).subtract(0.0, 0.4, 0.0);
		Vec3 lookVec = attacker.getLookAngle();
		Vec3 upVec = new Vec3(0.0, 1.0, 0.0);
		Vec3 rightVec = lookVec.cross(upVec).normalize();
		RandomSource random = level.getRandom();

		int side = (comboStep % 2 == 0) ? 1 : -1;
		Vec3 p0 = anchor.add(rightVec.scale(1.2 * side));
		// The middle control point sits 1.5 blocks ahead, with random side and vertical offsets of
		// up to ±0.75. The side offset is multiplied by side, so its sign flips with the hand.
		Vec3 p1 = anchor.add(lookVec.scale(1.5)).add(rightVec.scale((random.nextFloat() - 0.5) * 1.5 * side)).add(0, (random.nextFloat() - 0.5) * 1.5, 0);
		Vec3 p2 = anchor.add(lookVec.scale(3.0));

		ItemStack mainHandStack = attacker.getMainHandItem();
		Item mainHandItem = mainHandStack.getItem();
		boolean isFlameBone = mainHandItem instanceof FlameBoneItem;
		boolean isEnten = mainHandItem instanceof EntenItem;
		boolean isTobimune = mainHandItem instanceof TobimuneItem;
		boolean isCloudGouger = mainHandItem instanceof CloudGougerItem;
		boolean isKumeyuri = mainHandItem instanceof KumeyuriItem;
		boolean isMagatsumi = mainHandItem instanceof MagatsumiItem;
		// Suzaku state is read here from NBT directly instead of being passed in by execute.
		boolean tobimuneSuzaku = attacker.getPersistentData().getBoolean(SorceryNbtKeys.TOBIMUNE_SUZAKU_ACTIVE);

		// Sixteen samples, from t = 0 to t = 1 inclusive, end 3 blocks ahead of an anchor that
		// sits 0.4 below the eyes.
		for (int i = 0; i <= 15; i++) {
			float t = i / 15.0F;
			double x = Math.pow(1 - t, 2) * p0.x + 2 * (1 - t) * t * p1.x + Math.pow(t, 2) * p2.x;
			double y = Math.pow(1 - t, 2) * p0.y + 2 * (1 - t) * t * p1.y + Math.pow(t, 2) * p2.y;
			double z = Math.pow(1 - t, 2) * p0.z + 2 * (1 - t) * t * p1.z + Math.pow(t, 2) * p2.z;

			// The same block-breaking call as the sword curve, using the power execute scaled by
			// the visual step.
			BlockBreaker.tryBreakGameplayBlock(level, BlockPos.containing(x, y, z), attacker, false, DestructionProfile.LIGHT_SLASH, attackPower);

				if (isFlameBone) {
					level.sendParticles(ParticleTypes.LAVA, x, y, z, 1, 0, 0, 0, 0);
				} else if (isEnten) {
					level.sendParticles(ParticleTypes.SQUID_INK, x, y, z, 1, 0, 0, 0, 0);
				} else if (isTobimune) {
					if (i % 3 == 0) {
						level.sendParticles(KagurabachiCraftModParticleTypes.CROW_FEATHER.get(), x, y, z, 1, 0, 0, 0, 0);
					}
					if (tobimuneSuzaku) {
						level.sendParticles(TobimuneBlackFlamesRuntime.resolveFlameParticle(attacker), x, y, z, 2, 0, 0, 0, 0.02);
						if (i % 2 == 0) {
							level.sendParticles(TobimuneBlackFlamesRuntime.resolveFlameParticle(attacker), x, y, z, 1, 0.06, 0.06, 0.06, 0);
						}
					}
				} else if (isCloudGouger) {
					level.sendParticles(ParticleTypes.CLOUD, x, y, z, 1, 0, 0, 0, 0);
				} else if (isKumeyuri) {
					level.sendParticles(ParticleTypes.BUBBLE, x, y, z, 1, 0, 0, 0, 0);
				} else if (isMagatsumi) {
					int sheathed = (int) mainHandStack.getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0);
					if (sheathed == 1) {
						level.sendParticles(ParticleTypes.SOUL, x, y, z, 1, 0, 0, 0, 0);
					} else {
						level.sendParticles(ParticleTypes.WHITE_ASH, x, y, z, 1, 0, 0, 0, 0);
					}
				} else {
					// With no weapon match, the flameBoneActive flag passed in as isFiery chooses
					// flames over end rod particles.
					level.sendParticles(isFiery ? ParticleTypes.FLAME : ParticleTypes.END_ROD, x, y, z, 1, 0, 0, 0, 0);
				}
			}
	}
	}
