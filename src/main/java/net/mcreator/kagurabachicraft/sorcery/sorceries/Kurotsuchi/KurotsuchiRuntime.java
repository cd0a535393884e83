package net.mcreator.kagurabachicraft.sorcery.sorceries.Kurotsuchi;

import java.util.List;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.damage.PowerModifierEngine;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.ui.PlayerStatsUpdater;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.player.PlayerAction;
import net.mcreator.kagurabachicraft.util.player.PlayerActionBlockSource;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side Kurotsuchi logic. Special and awakening state live in the player's persistent NBT
 * under these keys.
 */
public final class KurotsuchiRuntime {
	private static final String AWAKEN_PROGRESS_KEY = SorceryNbtKeys.state("Kurotsuchi", "awaken_progress");
	private static final String SPECIAL_ACTIVE_KEY = SorceryNbtKeys.state("Kurotsuchi", "special_active");

	private KurotsuchiRuntime() {
	}

	// PRIMARY — Gravity Crush: damages the looked-at target, slows it and, if it
	// is airborne, slams it straight down. Boosted if the special is active.
	public static boolean executePrimary(ServerPlayer owner) {
		LivingEntity target = resolveLookTarget(owner, KurotsuchiConfig.PRIMARY_RANGE, KurotsuchiConfig.PRIMARY_RADIUS);
		// With no target in the cone, nothing happens and the cast reports failure.
		if (target == null)
			return false;

		PlayerActionFlags.blockForTicks(owner, PlayerAction.DASH, PlayerActionBlockSource.KUROTSUCHI_PRIMARY, 8);
		PlayerActionFlags.blockForTicks(owner, PlayerAction.JUMP, PlayerActionBlockSource.KUROTSUCHI_PRIMARY, 8);

		ServerLevel level = owner.serverLevel();
		// With the special active this is 9 × 1.2 = 10.8 before DamageHelper scales it.
		float outgoing = KurotsuchiConfig.PRIMARY_DAMAGE * specialMultiplier(owner);
		float damage = DamageHelper.calculate(owner, outgoing);
		AttackData.dealDamage(owner, target, damage, "kurotsuchi_gravity_crush", null);
		target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 3));
		// Slam-like downward launch into the ground.
		if (!target.onGround()) {
			ActorMovementRuntime.setVelocity(target, target.getDeltaMovement().x * 0.3, KurotsuchiConfig.PRIMARY_SLAM_VELOCITY,
					target.getDeltaMovement().z * 0.3);
		}
		Vec3 at = target.position();
		level.sendParticles(ParticleTypes.SQUID_INK, at.x, at.y + target.getBbHeight() * 0.5, at.z, 18, 0.3, 0.4, 0.3, 0.02);
		level.sendParticles(ParticleTypes.SMOKE, at.x, at.y, at.z, 12, 0.4, 0.1, 0.4, 0.05);
		level.playSound(null, target.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.6F, 0.6F);
		addAwakenProgress(owner, 9.0F);
		return true;
	}

	// SECONDARY — Gravity Hurl: summon + hurl a ~2x2 boulder of falling blocks
	// along the look direction, and hit + knock back any look target.
	public static boolean executeSecondary(ServerPlayer owner) {
		ServerLevel level = owner.serverLevel();
		Vec3 look = normalizeLook(owner);
		// The boulder starts 1.4 blocks ahead of the eyes along the look direction.
		Vec3 start = owner.getEyePosition().add(look.scale(1.4));

		// Build a ~2x2 boulder in front of the caster by spawning 4 falling-block
		// entities with a shared forward velocity. FallingBlockEntity.dropItem=false
		// so spawning them never duplicates items.
		BlockState boulder = Blocks.COBBLESTONE.defaultBlockState();
		Vec3 right = horizontalRight(look);
		// Offsets of ±0.52 to the side and 0 or 1.04 upward place the four blocks as a 2x2.
		double spacing = 0.52;
		spawnBoulderBlock(level, boulder, start.add(right.scale(-spacing)), look);
		spawnBoulderBlock(level, boulder, start.add(right.scale(spacing)), look);
		spawnBoulderBlock(level, boulder, start.add(right.scale(-spacing)).add(0, spacing * 2, 0), look);
		spawnBoulderBlock(level, boulder, start.add(right.scale(spacing)).add(0, spacing * 2, 0), look);

		// Direct impact on any look target too (the hurl itself damages + knocks).
		LivingEntity target = resolveLookTarget(owner, KurotsuchiConfig.SECONDARY_RANGE, KurotsuchiConfig.SECONDARY_RADIUS);
		// The boulder is thrown even with no target, so Hurl always succeeds and always adds
		// progress.
		if (target != null) {
			float damage = DamageHelper.calculate(owner, KurotsuchiConfig.SECONDARY_DAMAGE * specialMultiplier(owner));
			AttackData.dealDamage(owner, target, damage, "kurotsuchi_gravity_hurl", null);
			ActorMovementRuntime.setVelocity(target, look.x * 0.6, 0.2, look.z * 0.6);
			level.sendParticles(ParticleTypes.EXPLOSION, target.getX(), target.getY() + 0.6, target.getZ(), 1, 0, 0, 0, 0);
		}
		level.playSound(null, owner.blockPosition(), SoundEvents.STONE_BREAK, SoundSource.PLAYERS, 0.9F, 0.7F);
		addAwakenProgress(owner, 14.0F);
		return true;
	}

	// UTILITY — short aerial dash along the look direction with a slow landing.
	public static boolean executeUtility(ServerPlayer owner) {
		Vec3 look = normalizeLook(owner);
		// Dash along look with a guaranteed upward component, reset the fall and
		// apply slow-fall so the landing is slow.
		ActorMovementRuntime.setVelocity(owner, look.x * KurotsuchiConfig.UTILITY_DASH_SPEED,
				Math.max(KurotsuchiConfig.UTILITY_HOVER_UPLIFT, look.y * KurotsuchiConfig.UTILITY_DASH_SPEED + KurotsuchiConfig.UTILITY_HOVER_UPLIFT),
				look.z * KurotsuchiConfig.UTILITY_DASH_SPEED);
		// Clears fall distance gathered before the dash, so it does not count toward landing
		// damage.
		owner.fallDistance = 0.0F;
		owner.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 50, 0, false, false));

		ServerLevel level = owner.serverLevel();
		Vec3 at = owner.position();
		level.sendParticles(ParticleTypes.SQUID_INK, at.x, at.y + 1.4, at.z, 10, 0.2, 0.2, 0.2, 0.02);
		level.playSound(null, owner.blockPosition(), SoundEvents.PHANTOM_FLAP, SoundSource.PLAYERS, 0.7F, 0.7F);
		return true;
	}

	// SUPPORTIVE 1 — Gravity Well: pull enemies in a field toward the well center
	// and hold them (slow + jump suppression), dealing light damage.
	public static boolean executeSupportive1(ServerPlayer owner) {
		ServerLevel level = owner.serverLevel();
		Vec3 look = normalizeLook(owner);
		// The well centre is always 10 blocks ahead of the eyes, whatever SUPPORTIVE1_RANGE says.
		Vec3 center = owner.getEyePosition().add(look.scale(10.0));
		List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class,
				new AABB(center, center).inflate(KurotsuchiConfig.SUPPORTIVE1_RADIUS), e -> e.isAlive() && e != owner && !owner.isAlliedTo(e));
		if (targets.isEmpty())
			return false;

		float damage = DamageHelper.calculate(owner, KurotsuchiConfig.SUPPORTIVE1_DAMAGE * specialMultiplier(owner));
		for (LivingEntity target : targets) {
			// Pull toward the well center with a slight downward push,
			// then held by slowness + jump effect.
			Vec3 pull = center.subtract(target.position());
			// A near-zero vector is not normalized, which avoids NaN. A target at the centre keeps
			// its tiny raw offset as its pull.
			if (pull.lengthSqr() > 1.0E-4) {
				pull = pull.normalize().scale(KurotsuchiConfig.SUPPORTIVE1_PULL_STRENGTH);
			}
			// Vertical speed is fixed at -0.2, whatever the target's height relative to the
			// centre.
			ActorMovementRuntime.setVelocity(target, pull.x, -0.2, pull.z);
			// Amplifier 5 is Slowness VI.
			target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, KurotsuchiConfig.SUPPORTIVE1_PIN_TICKS, 5));
			// Jump boost at amplifier 128 or more is the jump block that PlayerInputHandler reads for
			// players; any other entity would just jump far higher, so it gets none.
			if (target instanceof net.minecraft.world.entity.player.Player)
				target.addEffect(new MobEffectInstance(MobEffects.JUMP, KurotsuchiConfig.SUPPORTIVE1_PIN_TICKS, 128, false, false));
			AttackData.dealDamage(owner, target, damage, "kurotsuchi_gravity_well", null);
		}
		level.sendParticles(ParticleTypes.SCULK_SOUL, center.x, center.y, center.z, 40, KurotsuchiConfig.SUPPORTIVE1_RADIUS * 0.4, 1.0,
				KurotsuchiConfig.SUPPORTIVE1_RADIUS * 0.4, 0.01);
		level.playSound(null, BlockPos.containing(center), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.7F, 1.4F);
		return true;
	}

	// SUPPORTIVE 2 — launches nearby non-allied entities upward and keeps them
	// floating briefly with levitation.
	public static boolean executeSupportive2(ServerPlayer owner) {
		ServerLevel level = owner.serverLevel();
		// Searches around the caster's own box, not a look point, so the caster is excluded
		// explicitly.
		List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class,
				owner.getBoundingBox().inflate(KurotsuchiConfig.SUPPORTIVE2_RADIUS), e -> e.isAlive() && e != owner && !owner.isAlliedTo(e));
		if (targets.isEmpty())
			return false;

		for (LivingEntity target : targets) {
			// Upward launch, then levitation keeps them off the ground.
			ActorMovementRuntime.setVelocity(target, target.getDeltaMovement().x, KurotsuchiConfig.SUPPORTIVE2_LAUNCH_VELOCITY,
					target.getDeltaMovement().z);
			target.addEffect(new MobEffectInstance(MobEffects.LEVITATION, KurotsuchiConfig.SUPPORTIVE2_FLOAT_TICKS, 0, false, false));
			target.fallDistance = 0.0F;
		}
		Vec3 at = owner.position();
		level.sendParticles(ParticleTypes.CLOUD, at.x, at.y + 1.0, at.z, 18, KurotsuchiConfig.SUPPORTIVE2_RADIUS * 0.5, 0.6,
				KurotsuchiConfig.SUPPORTIVE2_RADIUS * 0.5, 0.05);
		level.playSound(null, owner.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.PLAYERS, 0.9F, 1.1F);
		return true;
	}

	// SPECIAL — toggle. While active, the caster has a long slow-fall, ability
	// damage is multiplied and a timed power bonus is refreshed every tick.
	public static void setSpecialActive(ServerPlayer owner, boolean active) {
		CompoundTag nbt = owner.getPersistentData();
		nbt.putBoolean(SPECIAL_ACTIVE_KEY, active);
		if (active) {
			// Effectively permanent slow-fall; removed again on deactivation.
			owner.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 1000000, 0, false, false));
			owner.serverLevel().playSound(null, owner.blockPosition(), SoundEvents.WARDEN_HEARTBEAT, SoundSource.PLAYERS, 0.9F, 0.6F);
		} else {
			removeSpecialBuffs(owner);
			owner.serverLevel().playSound(null, owner.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.7F, 0.7F);
		}
		// The speed effect is recomputed after the toggle so it reflects the new special state.
		PlayerStatsUpdater.refreshSpeedEffect(owner);
		syncSpecialVisual(owner, active);
	}

	// Sends the special's visual state to the owner and to everyone tracking them.
	private static void syncSpecialVisual(ServerPlayer owner, boolean active) {
		if (owner == null || owner.serverLevel() == null)
			return;
		UpdateKurotsuchiVisualPacket message = new UpdateKurotsuchiVisualPacket(owner.getUUID(), active);
		PacketDistributor.sendToPlayer(owner, message);
		PacketDistributor.sendToPlayersTrackingEntity(owner, message);
	}

	public static boolean isSpecialActive(@Nullable LivingEntity entity) {
		return entity != null && entity.getPersistentData().getBoolean(SPECIAL_ACTIVE_KEY);
	}

	// Per-tick drain. Running out of SE force-deactivates the special and clears
	// its toggled flag. Creative bypasses SE.
	public static void tickSpecial(ServerPlayer owner) {
		// Runs only on the server. When the special is off, each tick also strips its leftover
		// effects.
		if (owner == null || owner.level().isClientSide())
			return;
		if (!isSpecialActive(owner)) {
			// Ensure no leftover special-only effects.
			removeSpecialBuffs(owner);
			return;
		}
		if (!owner.isCreative()) {
			KagurabachiCraftModVariables.PlayerVariables vars = owner.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
			// If SE is below the per-tick cost, the special deactivates before anything is
			// deducted, so this drain never drives SE negative.
			if (vars.currentSE < KurotsuchiConfig.SPECIAL_SE_COST_PER_TICK) {
				forceDeactivateSpecial(owner);
				return;
			}
			vars.currentSE -= KurotsuchiConfig.SPECIAL_SE_COST_PER_TICK;
			vars.syncPlayerVariables(owner);
		}
		// Self power bonus as a short timed modifier, refreshed every tick.
		long now = owner.level().getGameTime();
		// The 10-tick modifier is renewed every tick, so the bonus lapses within half a second
		// once ticking stops.
		PowerModifierEngine.setTimedModifier(owner, "kurotsuchi_special", KurotsuchiConfig.SPECIAL_SELF_POWER_BONUS_PERCENT, 10L, now);
	}

	private static float specialMultiplier(ServerPlayer owner) {
		return isSpecialActive(owner) ? KurotsuchiConfig.SPECIAL_DAMAGE_MULTIPLIER : 1.0F;
	}

	// =================================================================
	// AWAKENING — ISLAND BREAKER
	// =================================================================

	public static boolean toggleAwakening(ServerPlayer owner) {
		if (owner == null || owner.level().isClientSide())
			return false;
		// Awakenings can be disabled globally by gamerule.
		if (!owner.serverLevel().getGameRules().getBoolean(KagurabachiCraftModGameRules.KBC_AWAKENINGS_ENABLED))
			return false;
		float progress = getAwakenProgress(owner);
		// The small epsilon accepts a value that float rounding leaves just under 100.
		if (progress + 0.001F < KurotsuchiConfig.AWAKEN_PROGRESS_MAX)
			return false;
		// Progress is zeroed before the effect runs, so it cannot be triggered again from the same
		// charge.
		owner.getPersistentData().putFloat(AWAKEN_PROGRESS_KEY, 0.0F);
		executeIslandBreaker(owner);
		return true;
	}

	// Island Breaker: gravity detonation around the caster — heavy AoE damage,
	// strong downward slam on everything in the zone, and a ring of ground
	// blocks launched upward as falling blocks.
	private static void executeIslandBreaker(ServerPlayer owner) {
		ServerLevel level = owner.serverLevel();
		Vec3 center = owner.position();
		float damage = DamageHelper.calculate(owner, KurotsuchiConfig.ISLAND_BREAKER_DAMAGE);
		// One empty tag is shared by every hit in this burst.
		CompoundTag params = new CompoundTag();
		for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
				owner.getBoundingBox().inflate(KurotsuchiConfig.ISLAND_BREAKER_RADIUS),
				e -> e.isAlive() && e != owner && !owner.isAlliedTo(e))) {
			AttackData.dealDamage(owner, target, damage, "kurotsuchi_island_breaker", params);
			ActorMovementRuntime.setVelocity(target, 0, KurotsuchiConfig.ISLAND_BREAKER_SLAM_VELOCITY, 0);
			target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 6));
		}
		// Ring of solid, non-fluid ground blocks thrown up as falling-block fragments.
		int debris = 24;
		for (int i = 0; i < debris; i++) {
			// 24 points 15° apart on a ring of radius 8.4 (12 × 0.7), sampled one block below the
			// caster's feet.
			double angle = (2 * Math.PI / debris) * i;
			double r = KurotsuchiConfig.ISLAND_BREAKER_RADIUS * 0.7;
			BlockPos pos = BlockPos.containing(center.x + Math.cos(angle) * r, center.y - 1.0, center.z + Math.sin(angle) * r);
			BlockState ground = level.getBlockState(pos);
			// Air and any block holding fluid are skipped, so those spots throw no debris.
			if (ground.isAir() || !ground.getFluidState().isEmpty())
				continue;
			// FallingBlockEntity.fall takes the block out of the world, so the ring leaves holes
			// in the ground.
			FallingBlockEntity shard = FallingBlockEntity.fall(level, pos, ground);
			shard.setPos(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
			// The shard drops no item when it breaks.
			shard.dropItem = false;
			ActorMovementRuntime.setVelocity(shard, Math.cos(angle) * 0.4, 0.9 + level.getRandom().nextDouble() * 0.5, Math.sin(angle) * 0.4);
		}
		level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, center.x, center.y + 0.5, center.z, 4,
				KurotsuchiConfig.ISLAND_BREAKER_RADIUS * 0.4, 0.5, KurotsuchiConfig.ISLAND_BREAKER_RADIUS * 0.4, 0.0);
		level.sendParticles(ParticleTypes.SONIC_BOOM, center.x, center.y + 1.0, center.z, 1, 0, 0, 0, 0);
		level.playSound(null, owner.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 1.4F, 0.5F);
		owner.sendSystemMessage(Component.translatable("message.kagurabachi_craft.kurotsuchi.island_breaker"));
	}

	// =================================================================
	// Awakening progress (awaken_progress key, capped at 100)
	// =================================================================

	public static void addAwakenProgress(ServerPlayer owner, float amount) {
		if (owner == null || amount <= 0.0F)
			return;
		CompoundTag nbt = owner.getPersistentData();
		// Progress saturates at the maximum instead of overflowing past it.
		float next = Math.min(KurotsuchiConfig.AWAKEN_PROGRESS_MAX, nbt.getFloat(AWAKEN_PROGRESS_KEY) + amount);
		nbt.putFloat(AWAKEN_PROGRESS_KEY, next);
	}

	public static float getAwakenProgress(LivingEntity entity) {
		if (entity == null)
			return 0.0F;
		// Clamped on read too, so values written elsewhere still fall within [0, 100].
		return Mth.clamp(entity.getPersistentData().getFloat(AWAKEN_PROGRESS_KEY), 0.0F, KurotsuchiConfig.AWAKEN_PROGRESS_MAX);
	}

	public static void setAwakenProgress(ServerPlayer owner, float value) {
		if (owner == null)
			return;
		owner.getPersistentData().putFloat(AWAKEN_PROGRESS_KEY, Mth.clamp(value, 0.0F, KurotsuchiConfig.AWAKEN_PROGRESS_MAX));
	}

	// Cleanup: clears the special's active/toggled flags and its transient effects.
	public static void cleanup(ServerPlayer owner) {
		if (owner == null)
			return;
		owner.getPersistentData().remove(SPECIAL_ACTIVE_KEY);
		// The toggled slot flag is cleared as well, so the slot does not show the special as on.
		owner.getPersistentData().remove(SorceryNbtKeys.toggled("Kurotsuchi", AbilitySlot.SPECIAL));
		removeSpecialBuffs(owner);
		PlayerStatsUpdater.refreshSpeedEffect(owner);
		syncSpecialVisual(owner, false);
	}

	// =================================================================
	// Helpers
	// =================================================================

	private static Vec3 normalizeLook(LivingEntity entity) {
		Vec3 look = entity.getLookAngle();
		// A degenerate look vector falls back to +Z.
		return look.lengthSqr() <= 1.0E-6 ? new Vec3(0, 0, 1) : look.normalize();
	}

	private static Vec3 horizontalRight(Vec3 look) {
		// Perpendicular to look on the horizontal plane (for positioning the 2x2 boulder).
		Vec3 right = new Vec3(-look.z, 0, look.x);
		// Looking straight up or down gives no horizontal component, so +X is used instead.
		return right.lengthSqr() <= 1.0E-6 ? new Vec3(1, 0, 0) : right.normalize();
	}

	private static void spawnBoulderBlock(ServerLevel level, BlockState boulder, Vec3 position, Vec3 look) {
		BlockPos spawnPos = BlockPos.containing(position);
		// FallingBlockEntity.fall replaces the block at its position, so only empty space is used.
		if (!level.getBlockState(spawnPos).isAir())
			return;
		FallingBlockEntity rock = FallingBlockEntity.fall(level, spawnPos, boulder);
		rock.setPos(position.x, position.y, position.z);
		rock.dropItem = false;
		// Each block deals 4 damage per block fallen, up to 24.
		rock.setHurtsEntities(4.0F, 24);
		ActorMovementRuntime.setVelocity(rock, look.x * KurotsuchiConfig.SECONDARY_BOULDER_SPEED,
				look.y * KurotsuchiConfig.SECONDARY_BOULDER_SPEED + 0.3, look.z * KurotsuchiConfig.SECONDARY_BOULDER_SPEED);
	}

	private static void forceDeactivateSpecial(ServerPlayer owner) {
		// The toggled flag is cleared first, so slot state and the active flag both read off.
		owner.getPersistentData().putBoolean(SorceryNbtKeys.toggled("Kurotsuchi", AbilitySlot.SPECIAL), false);
		setSpecialActive(owner, false);
	}

	private static void removeSpecialBuffs(ServerPlayer owner) {
		// Removes every Slow Falling effect on the owner, whatever its source.
		owner.removeEffect(MobEffects.SLOW_FALLING);
		PowerModifierEngine.clearSource(owner, "kurotsuchi_special");
	}

	@Nullable
	private static LivingEntity resolveLookTarget(ServerPlayer owner, double range, double radius) {
		Vec3 look = normalizeLook(owner);
		Vec3 start = owner.getEyePosition();
		LivingEntity best = null;
		double bestDist = Double.MAX_VALUE;
		// Steps 0.5 blocks outward from 1 to range. It returns the closest entity from the first
		// step that finds any, not the closest along the whole ray.
		for (double i = 1.0; i <= range; i += 0.5) {
			Vec3 head = start.add(look.scale(i));
			AABB box = new AABB(head, head).inflate(radius);
			// The owner is passed as the excluded entity, so the caster never targets itself.
			for (Entity e : owner.level().getEntities(owner, box, t -> t instanceof LivingEntity && t.isAlive() && !owner.isAlliedTo(t))) {
				double d = start.distanceToSqr(e.position());
				if (d < bestDist) {
					bestDist = d;
					best = (LivingEntity) e;
				}
			}
			if (best != null)
				return best;
		}
		return best;
	}
}
