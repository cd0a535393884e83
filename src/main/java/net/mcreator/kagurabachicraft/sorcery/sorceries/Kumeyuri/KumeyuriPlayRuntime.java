/*
 * Server-side logic for three Kumeyuri casts and their per-tick follow-ups. String pull tears
 * breakable blocks out of the world near the caster, makes them orbit briefly, then fires them at
 * targets as falling blocks. Designated guest marks enemies and later counts their fresh combat
 * actions to raise banquet depth. Puppet riot breaks blocks in budgeted pulses around a chosen
 * center and flings the debris. All lasting state lives in the caster's persistent NBT:
 * castDesignatedGuest fills the DESIGNATED_GUESTS list that tickDesignatedGuests reads, and
 * castPuppetRiot writes the PUPPET_RIOT_* keys that tickPuppetRiot pulses from and finally clears.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Kumeyuri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.destruction.CombatBreakRules;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionExecutionResult;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionExecutor;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;
import net.mcreator.kagurabachicraft.combat.destruction.DestructionRequest;
import net.mcreator.kagurabachicraft.combat.reaction.ImpactSystem;
import net.mcreator.kagurabachicraft.core.KagurabachiCraftMod;
import net.mcreator.kagurabachicraft.entity.sorcery.KumeyuriGeishaEntity;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Tobimune.TobimuneSuzakuRepairRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.EffectUtils;
import net.mcreator.kagurabachicraft.util.player.PlayerAction;
import net.mcreator.kagurabachicraft.util.player.PlayerActionBlockSource;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Stateless holder of static methods; every piece of state is kept in entity persistent NBT, not
 * in fields.
 */
public final class KumeyuriPlayRuntime {
	/**
	 * Keys inside each guest compound of the caster's DESIGNATED_GUESTS list; the LAST_* entries
	 * snapshot the target's combat NBT so a tick can tell a new action from one it already
	 * counted.
	 */
	private static final String GUEST_TARGET_UUID = "target_uuid";
	private static final String GUEST_STRENGTH = "strength";
	private static final String GUEST_EXPIRE_AT = "expire_at";
	private static final String GUEST_LAST_DASH_UNTIL = "last_dash_until";
	private static final String GUEST_LAST_HEAVY_UNTIL = "last_heavy_until";
	private static final String GUEST_LAST_PARRY_UNTIL = "last_parry_until";
	private static final String GUEST_LAST_ABILITY_TICK = "last_ability_tick";
	private static final String GUEST_LAST_BLOCKING = "last_blocking";
	/**
	 * Tick before which this guest cannot trigger another blackout opening; the cast sets it to
	 * the cast tick, so the first qualifying tick may trigger at once.
	 */
	private static final String GUEST_OPENING_COOLDOWN_UNTIL = "opening_cooldown_until";

	private KumeyuriPlayRuntime() {
	}

	/**
	 * Returns false with no effect when not on the server or when nothing is selected. The focused
	 * target is always tried first; in hold mode cone targets are added until the set holds 4. The
	 * LinkedHashSet keeps that order and ignores the focused target if the cone finds it again.
	 */
	public static boolean castStringPull(Player caster, long now, boolean holdCast) {
		if (!(caster instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level))
			return false;
		Vec3 origin = KumeyuriBanquetHelper.resolvePlayOrigin(player);
		Set<LivingEntity> selected = new LinkedHashSet<>();
		KumeyuriBanquetHelper.findFocusedTarget(player, 13.0D, 0.8D).ifPresent(selected::add);
		if (holdCast) {
			List<LivingEntity> coneTargets = KumeyuriBanquetHelper.findConeTargets(player, origin, player.getLookAngle(), 13.0D, 0.2D);
			for (LivingEntity living : coneTargets) {
				selected.add(living);
				// The cap counts the focused target, and re-adding an entity already in the set
				// does not grow it.
				if (selected.size() >= 4)
					break;
			}
		}
		if (selected.isEmpty())
			return false;
		for (LivingEntity target : selected) {
			throwObjectAtTarget(player, level, origin, target, now, holdCast);
		}
		if (holdCast) {
			// Hold mode always produces four throws in total: for example 1 focused plus 2 cone
			// targets gives 3 selected and 1 untargeted burst.
			int extraBursts = Math.max(0, 4 - selected.size());
			for (int i = 0; i < extraBursts; i++) {
				// Each burst aims along the look direction with random spread, from a jittered
				// point around the play origin, toward a point 8 blocks ahead.
				Vec3 burstDir = randomDirection(level, player.getLookAngle(), 0.45D, 0.35D);
				Vec3 burstOrigin = origin.add(randomOffset(level, 1.1D, 0.6D));
				Vec3 burstAim = burstOrigin.add(burstDir.scale(8.0D));
				// With a null tracked target the volley flies at burstAim; if no blocks could be
				// pulled near burstOrigin, the directed falling-block effect is used along the
				// same direction.
				if (!launchManipulatedVolley(player, level, burstOrigin, burstAim, null, burstDir, 3.4D, 4, 1.95D, 2.15D, 2.2F, 24)) {
					EffectUtils.createDirectedFallingBlockEffect(level, burstOrigin, burstDir, 2.5D, 1.95D, 0.75D, 0.45D, 2.2F, 24, player);
				}
			}
		}
		level.playSound(null, BlockPos.containing(origin), SoundEvents.CHAIN_HIT, SoundSource.PLAYERS, 0.75F, holdCast ? 0.9F : 1.05F);
		return true;
	}

	/**
	 * Tap marks the single focused target within 16 blocks. Hold marks up to 3 of the nearest
	 * non-allied entities in a 16 by 4 by 16 box, and only those this caster has already given a
	 * banquet depth above 0. Returns false when none qualify.
	 */
	public static boolean castDesignatedGuest(Player caster, long now, boolean holdCast) {
		if (!(caster instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level))
			return false;
		List<LivingEntity> targets = new ArrayList<>();
		if (holdCast) {
			List<LivingEntity> nearby = level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(16.0D, 4.0D, 16.0D),
					entity -> entity != player && entity.isAlive() && !player.isAlliedTo(entity));
			// Nearest first, so the cap of three keeps the closest entities with depth.
			nearby.sort(Comparator.comparingDouble(entity -> entity.distanceToSqr(player)));
			for (LivingEntity target : nearby) {
				if (KumeyuriBanquetHelper.getBanquetDepth(target, player, now) > 0)
					targets.add(target);
				if (targets.size() >= 3)
					break;
			}
		} else {
			KumeyuriBanquetHelper.findFocusedTarget(player, 16.0D, 0.9D).ifPresent(targets::add);
		}
		if (targets.isEmpty())
			return false;

		// 10 is the NBT compound type id. The copy is edited and stored back with one put after
		// the loop.
		ListTag guests = player.getPersistentData().getList(KumeyuriNbtKeys.DESIGNATED_GUESTS, 10).copy();
		// Tap marks are stronger and last longer: strength 2 for 260 ticks, against strength 1 for
		// 180 ticks in hold mode.
		int strength = holdCast ? 1 : 2;
		long duration = holdCast ? 180L : 260L;
		for (LivingEntity target : targets) {
			CompoundTag guest = findOrCreateGuest(guests, target.getUUID());
			guest.putString(GUEST_TARGET_UUID, target.getUUID().toString());
			guest.putInt(GUEST_STRENGTH, strength);
			guest.putLong(GUEST_EXPIRE_AT, now + duration);
			guest.putLong(GUEST_OPENING_COOLDOWN_UNTIL, now);
			// Snapshot the target's current combat flags so actions taken before the mark do not
			// count on the first tick.
			guest.putLong(GUEST_LAST_DASH_UNTIL, target.getPersistentData().getLong("kbc_combat_is_dashing_until_tick"));
			guest.putLong(GUEST_LAST_HEAVY_UNTIL, target.getPersistentData().getLong("kbc_combat_heavy_attack_active_until_tick"));
			guest.putLong(GUEST_LAST_PARRY_UNTIL, target.getPersistentData().getLong("kbc_combat_parry_window_until"));
			guest.putLong(GUEST_LAST_ABILITY_TICK, target.getPersistentData().getLong("kbc_last_used_ability_tick"));
			guest.putBoolean(GUEST_LAST_BLOCKING, target.getPersistentData().getBoolean("kbc_combat_is_blocking"));
			// Re-marking a target replaces its entry instead of adding a second one.
			upsertGuest(guests, guest);
			KumeyuriBanquetHelper.applyBanquet(player, target, holdCast ? 1 : 2, now);
			if (target instanceof ServerPlayer targetPlayer) {
				CompoundTag cue = new CompoundTag();
				// The cue depth is at least 1 even if the helper reports 0.
				cue.putInt("depth", Math.max(1, KumeyuriBanquetHelper.getBanquetDepth(target, player, now)));
				cue.putInt("duration", 18);
				KumeyuriIllusionPacket.sendToPlayer(targetPlayer, "banquet_mark", cue);
			}
		}
		player.getPersistentData().put(KumeyuriNbtKeys.DESIGNATED_GUESTS, guests);
		level.playSound(null, player.blockPosition(), SoundEvents.ALLAY_AMBIENT_WITHOUT_ITEM, SoundSource.PLAYERS, 0.9F, holdCast ? 0.85F : 1.2F);
		return true;
	}

	/**
	 * Sets up a timed riot, spawns the sky geisha and runs the first pulse at once; later pulses
	 * come from tickPuppetRiot. Always returns true on the server.
	 */
	public static boolean castPuppetRiot(Player caster, long now, boolean holdCast) {
		if (!(caster instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level))
			return false;
		// The center is the first block the look ray hits within 42 blocks, or the ray's end
		// point.
		Vec3 center = findRiotCenter(player, 42.0D);
		if (center == null)
			center = player.position().add(player.getLookAngle().normalize().scale(6.0D));
		// Keeps the center between 2 blocks below and 4 above the caster's feet; for example,
		// aiming at a ledge 20 blocks up puts the center at player Y + 4.
		double minCenterY = player.getY() + -2.0D;
		double maxCenterY = player.getY() + 4.0D;
		center = new Vec3(center.x, Mth.clamp(center.y, minCenterY, maxCenterY), center.z);

		CompoundTag nbt = player.getPersistentData();
		long activeUntil = now + (holdCast ? 260 : 200);
		nbt.putLong(KumeyuriNbtKeys.PUPPET_RIOT_ACTIVE_UNTIL, activeUntil);
		// The next pulse is due immediately; tickPuppetRiot later spaces pulses 2 ticks apart.
		nbt.putLong(KumeyuriNbtKeys.PUPPET_RIOT_NEXT_PULSE_TICK, now);
		nbt.putInt(KumeyuriNbtKeys.PUPPET_RIOT_MODE, holdCast ? 2 : 1);
		nbt.putDouble(KumeyuriNbtKeys.PUPPET_RIOT_CENTER_X, center.x);
		nbt.putDouble(KumeyuriNbtKeys.PUPPET_RIOT_CENTER_Y, center.y);
		nbt.putDouble(KumeyuriNbtKeys.PUPPET_RIOT_CENTER_Z, center.z);
		// The break budget counts from zero for each new cast.
		nbt.putInt(KumeyuriNbtKeys.PUPPET_RIOT_BROKEN_TOTAL, 0);
		spawnDestructivePlaySkyGeisha(level, player, center, holdCast, now, activeUntil);
		pulsePuppetRiot(player, level, now, center, holdCast ? 2 : 1);
		level.playSound(null, BlockPos.containing(center), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.45F, holdCast ? 0.75F : 0.95F);
		return true;
	}

	/**
	 * Expected once per tick for the caster. Each stored guest is copied, then dropped when its
	 * UUID is blank or malformed, it has expired, it is not found in this level, it is dead, or it
	 * is now allied. Survivors are scored by comparing the target's combat NBT with the snapshot.
	 */
	public static void tickDesignatedGuests(Player caster, long now) {
		if (!(caster instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level))
			return;
		ListTag guests = player.getPersistentData().getList(KumeyuriNbtKeys.DESIGNATED_GUESTS, 10);
		if (guests.isEmpty()) {
			player.getPersistentData().remove(KumeyuriNbtKeys.DESIGNATED_GUESTS);
			return;
		}
		ListTag updated = new ListTag();
		for (int i = 0; i < guests.size(); i++) {
			CompoundTag guest = guests.getCompound(i).copy();
			UUID targetId = parseUuid(guest.getString(GUEST_TARGET_UUID));
			if (targetId == null || now > guest.getLong(GUEST_EXPIRE_AT))
				continue;
			Entity entity = level.getEntity(targetId);
			if (!(entity instanceof LivingEntity target) || !target.isAlive() || player.isAlliedTo(target))
				continue;

			int actionScore = 0;
			CompoundTag targetNbt = target.getPersistentData();
			long dashUntil = targetNbt.getLong("kbc_combat_is_dashing_until_tick");
			long heavyUntil = targetNbt.getLong("kbc_combat_heavy_attack_active_until_tick");
			long parryUntil = targetNbt.getLong("kbc_combat_parry_window_until");
			long abilityTick = targetNbt.getLong("kbc_last_used_ability_tick");
			boolean blocking = targetNbt.getBoolean("kbc_combat_is_blocking");
			// Each of the five signals adds 1 when a timestamp moved past its snapshot or blocking
			// just started; holding block across ticks counts only once.
			if (dashUntil > guest.getLong(GUEST_LAST_DASH_UNTIL))
				actionScore++;
			if (heavyUntil > guest.getLong(GUEST_LAST_HEAVY_UNTIL))
				actionScore++;
			if (parryUntil > guest.getLong(GUEST_LAST_PARRY_UNTIL))
				actionScore++;
			if (abilityTick > guest.getLong(GUEST_LAST_ABILITY_TICK))
				actionScore++;
			if (blocking && !guest.getBoolean(GUEST_LAST_BLOCKING))
				actionScore++;

			// Refreshing the snapshot every tick makes each action count only on the tick it first
			// appears.
			guest.putLong(GUEST_LAST_DASH_UNTIL, dashUntil);
			guest.putLong(GUEST_LAST_HEAVY_UNTIL, heavyUntil);
			guest.putLong(GUEST_LAST_PARRY_UNTIL, parryUntil);
			guest.putLong(GUEST_LAST_ABILITY_TICK, abilityTick);
			guest.putBoolean(GUEST_LAST_BLOCKING, blocking);
			// Strength 2 always gains 2 per scoring tick, since actionScore + 1 is at least 2;
			// strength 1 gains 1 however many actions occur.
			int strength = Mth.clamp(guest.getInt(GUEST_STRENGTH), 1, 2);
			if (actionScore > 0) {
				int gain = strength >= 2 ? Math.min(2, actionScore + 1) : 1;
				int depth = KumeyuriBanquetHelper.applyBanquet(player, target, gain, now);
				maybeSendFalseCue(player, target, depth);
				// The opening needs depth 5 and an elapsed cooldown, and then blocks further
				// openings from this guest for 100 ticks.
				if (depth >= 5 && now >= guest.getLong(GUEST_OPENING_COOLDOWN_UNTIL)) {
					triggerBlackoutOpening(player, target, now, true);
					guest.putLong(GUEST_OPENING_COOLDOWN_UNTIL, now + 100L);
				}
			}
			// Particles on every fourth tick only.
			if ((now & 3L) == 0L) {
				level.sendParticles(ParticleTypes.ENCHANT, target.getX(), target.getY() + 1.0D, target.getZ(), 2, 0.22D, 0.3D, 0.22D, 0.01D);
			}
			updated.add(guest);
		}
		// Only surviving guests are written back; the key is removed when none remain.
		if (updated.isEmpty()) {
			player.getPersistentData().remove(KumeyuriNbtKeys.DESIGNATED_GUESTS);
		} else {
			player.getPersistentData().put(KumeyuriNbtKeys.DESIGNATED_GUESTS, updated);
		}
	}

	/**
	 * Clears all riot state once the end tick has passed; a missing key reads as 0, so a player
	 * without a riot is cleared too. Otherwise it pulses when the stored pulse tick is reached and
	 * schedules the next one 2 ticks later.
	 */
	public static void tickPuppetRiot(Player caster, long now) {
		if (!(caster instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level))
			return;
		CompoundTag nbt = player.getPersistentData();
		long activeUntil = nbt.getLong(KumeyuriNbtKeys.PUPPET_RIOT_ACTIVE_UNTIL);
		if (activeUntil <= now) {
			clearPuppetRiotState(player);
			return;
		}
		long nextPulse = nbt.getLong(KumeyuriNbtKeys.PUPPET_RIOT_NEXT_PULSE_TICK);
		if (now < nextPulse)
			return;
		// The stored mode is clamped to 1 (tap) or 2 (hold).
		int mode = Mth.clamp(nbt.getInt(KumeyuriNbtKeys.PUPPET_RIOT_MODE), 1, 2);
		Vec3 center = new Vec3(
				nbt.getDouble(KumeyuriNbtKeys.PUPPET_RIOT_CENTER_X),
				nbt.getDouble(KumeyuriNbtKeys.PUPPET_RIOT_CENTER_Y),
				nbt.getDouble(KumeyuriNbtKeys.PUPPET_RIOT_CENTER_Z));
		pulsePuppetRiot(player, level, now, center, mode);
		nbt.putLong(KumeyuriNbtKeys.PUPPET_RIOT_NEXT_PULSE_TICK, now + 2L);
	}

	/**
	 * Skips targets whose eyes are within 0.1 blocks of the origin. Damage is 4.2 (+1.6 in hold)
	 * plus 0.55 per banquet depth before blade scaling; for example hold at depth 3 gives 5.8 +
	 * 1.65 = 7.45.
	 */
	private static void throwObjectAtTarget(ServerPlayer caster, ServerLevel level, Vec3 origin, LivingEntity target, long now, boolean holdCast) {
		Vec3 toTarget = target.getEyePosition().subtract(origin);
		if (toTarget.lengthSqr() < 0.01D)
			return;
		int depthBefore = KumeyuriBanquetHelper.getBanquetDepth(target, caster, now);
		int depthAfter = depthBefore;
		float base = 4.2F + (holdCast ? 1.6F : 0.0F);
		float damage = DamageHelper.calculateEnchantedBladeDamage(caster, base + depthBefore * 0.55F);
		AttackData.dealDamage(caster, target, damage, "kumeyuri_play_string_pull", createStabilityParams(1.2F + depthAfter * 0.08F));
		// Impact force is 1.05 + 0.16 per depth (+0.25 in hold); depth 3 in hold gives 1.78.
		ImpactSystem.setImpactForce(target, (float) (1.05D + depthAfter * 0.16D + (holdCast ? 0.25D : 0.0D)), caster);

		// Hold gathers up to 5 blocks within 3.5 of the origin, tap up to 3 within 2.7; if nothing
		// can be pulled, the directed effect is used instead.
		if (!launchManipulatedVolley(caster, level, origin, target.getEyePosition(), target, toTarget.normalize(),
				holdCast ? 3.5D : 2.7D, holdCast ? 5 : 3, holdCast ? 1.95D : 1.45D, holdCast ? 2.35D : 1.9D,
				2.1F + depthAfter * 0.2F, 24)) {
			EffectUtils.createDirectedFallingBlockEffect(level, origin, toTarget.normalize(),
					holdCast ? 2.5D : 1.9D, holdCast ? 1.95D : 1.45D, 0.75D, 0.45D, 2.1F + depthAfter * 0.2F, 24, caster);
		}

		// Unlike the guest tick, this path has no cooldown: each throw at depth 5 or more rolls a
		// 35% chance.
		if (depthAfter >= 5 && caster.getRandom().nextDouble() < 0.35D) {
			triggerBlackoutOpening(caster, target, now, false);
		}
	}

	/**
	 * One riot pulse: breaks up to a per-pulse cap of blocks within the remaining per-cast budget,
	 * flings debris, then damages everyone in range. Hold allows 26000 blocks per cast and 4200
	 * per pulse, tap 13000 and 2100. For example, hold with 24000 already broken leaves 2000, so
	 * this pulse breaks at most 2000.
	 */
	private static void pulsePuppetRiot(ServerPlayer caster, ServerLevel level, long now, Vec3 center, int mode) {
		boolean holdMode = mode >= 2;
		CompoundTag state = caster.getPersistentData();
		double radius = holdMode ? 18.0D : 12.0D;
		double breakHeight = holdMode ? 50.0D : 50.0D;

		int brokenTotal = Math.max(0, state.getInt(KumeyuriNbtKeys.PUPPET_RIOT_BROKEN_TOTAL));
		int breakTargetTotal = holdMode ? 26000 : 13000;
		int remainingBreakBudget = Math.max(0, breakTargetTotal - brokenTotal);
		int baseMaxBlocks = holdMode ? 4200 : 2100;
		int maxBlocks = Math.min(baseMaxBlocks, remainingBreakBudget);
		Vec3 sweepDirection = randomDirection(level, caster.getLookAngle(), 0.95D, 0.25D);
		DestructionExecutionResult destructionResult = DestructionExecutionResult.empty();

		if (maxBlocks > 0) {
			List<BlockPos> candidates = collectDestructivePlayCandidates(level, center, radius, breakHeight, maxBlocks, holdMode, caster);
			destructionResult = executeDestructivePlayBreak(level, caster, center, sweepDirection, candidates, holdMode, radius);
		}

		// Broken states go to the Tobimune repair runtime, and the running total is advanced by
		// the count actually broken, not by the count requested.
		if (destructionResult.brokenCount() > 0) {
			TobimuneSuzakuRepairRuntime.onKumeyuriManipulatedBlocks(level, destructionResult.brokenStates());
			state.putInt(KumeyuriNbtKeys.PUPPET_RIOT_BROKEN_TOTAL, brokenTotal + destructionResult.brokenCount());
		}

		// Debris spawns only when blocks broke; with budget left but nothing broken the directed
		// effect plays instead, and once the budget is spent neither happens.
		if (destructionResult.brokenCount() > 0) {
			int physicalCap = holdMode ? 420 : 220;
			spawnDestructivePlayDebris(level, center, destructionResult.brokenStates(), holdMode, physicalCap);
		} else if (remainingBreakBudget > 0) {
			EffectUtils.createDirectedFallingBlockEffect(level, center, sweepDirection,
					holdMode ? 3.8D : 2.8D, holdMode ? 2.15D : 1.6D, 0.85D, 0.45D,
					(holdMode ? 3.2F : 2.5F) * 0.35F, 28, caster);
		}

		// Targets are taken from radius horizontally and 2.5 blocks vertically around the center.
		AABB area = new AABB(center, center).inflate(radius, 2.5D, radius);
		List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, area,
				entity -> entity != caster && entity.isAlive() && !caster.isAlliedTo(entity));
		for (LivingEntity target : targets) {
			int depthBefore = KumeyuriBanquetHelper.getBanquetDepth(target, caster, now);
			int depthAfter = depthBefore;
			// Destruction adds 0.08 per broken block up to 2.6, and the total is scaled by 0.35;
			// for example tap at depth 0 with 100 blocks broken gives (2.8 + 2.6) × 0.35 = 1.89.
			float pulseDamage = 2.8F + (holdMode ? 1.2F : 0.0F) + depthBefore * 0.45F
					+ Math.min(2.6F, destructionResult.brokenCount() * 0.08F);
			pulseDamage *= 0.35F;
			float damage = DamageHelper.calculateEnchantedBladeDamage(caster, pulseDamage);
			AttackData.dealDamage(caster, target, damage, "kumeyuri_destructive_play", createStabilityParams(1.35F + depthAfter * 0.12F));
			ImpactSystem.setImpactForce(target, (float) (1.2D + depthAfter * 0.12D + (holdMode ? 0.35D : 0.1D)), caster);
		}

		level.sendParticles(ParticleTypes.CLOUD, center.x, center.y + 0.7D, center.z, holdMode ? 36 : 20, radius * 0.4D, 1.6D, radius * 0.4D, 0.015D);
		level.sendParticles(ParticleTypes.SMOKE, center.x, center.y + 1.1D, center.z, holdMode ? 28 : 16, radius * 0.35D, 1.2D, radius * 0.35D, 0.03D);
	}

	/**
	 * A block position paired with its selection score, used only for ranking.
	 */
	private record ScoredCandidate(BlockPos pos, double score) {
	}

	/**
	 * Scans a cylinder of the given radius from the center's block level upward through height
	 * blocks. It keeps loaded, non-air blocks breakable under ULTIMATE_STAGE that are at least 1.5
	 * blocks from the caster, scores them, and returns a random pick from the best-scored pool.
	 */
	private static List<BlockPos> collectDestructivePlayCandidates(ServerLevel level, Vec3 center, double radius, double height,
			int maxBlocks, boolean holdMode, ServerPlayer caster) {
		if (maxBlocks <= 0)
			return List.of();
		BlockPos centerPos = BlockPos.containing(center);
		int horizontalRange = Mth.ceil(radius + 1.5D);
		int verticalRange = Mth.ceil(height);
		DestructionProfile profile = DestructionProfile.ULTIMATE_STAGE;
		List<ScoredCandidate> scored = new ArrayList<>();
		double maxRadiusSqr = radius * radius;
		for (int x = -horizontalRange; x <= horizontalRange; x++) {
			for (int z = -horizontalRange; z <= horizontalRange; z++) {
				double horizontalDistanceSqr = x * x + z * z;
				// The scan square is a little wider than the radius, but only columns inside the
				// circle are kept.
				if (horizontalDistanceSqr > maxRadiusSqr)
					continue;
				for (int y = 0; y <= verticalRange; y++) {
					BlockPos pos = centerPos.offset(x, y, z);
					if (!level.isLoaded(pos))
						continue;
					BlockState state = level.getBlockState(pos);
					if (state.isAir())
						continue;
					if (!CombatBreakRules.isCombatBreakable(level, pos, state, profile))
						continue;
					Vec3 blockCenter = Vec3.atCenterOf(pos);
					if (caster.position().distanceToSqr(blockCenter) < 2.25D)
						continue;
					// Score example: 2 exposed faces give 4.8, a block center 3 above the riot
					// center gives (3 + 1) × 0.55 = 2.2, and a column at 72% of the radius gives
					// 2.0, so the score is 9.0 plus up to 0.9 jitter in hold. Buried blocks still
					// get 0.2 × 2.4 = 0.48 from faces.
					int exposedFaces = countExposedFaces(level, pos);
					double verticalBias = Math.max(0.0D, (blockCenter.y - center.y) + 1.0D);
					double radial = Math.sqrt(horizontalDistanceSqr) / Math.max(1.0D, radius);
					// Ring bias peaks at 72% of the radius, so the ring is favored over the middle
					// and the rim.
					double ringBias = 1.0D - Math.abs(radial - 0.72D);
					double score = (Math.max(0.2D, exposedFaces) * 2.4D)
							+ (verticalBias * 0.55D)
							+ (ringBias * 2.0D)
							+ (level.getRandom().nextDouble() * (holdMode ? 0.9D : 0.55D));
					scored.add(new ScoredCandidate(pos.immutable(), score));
				}
			}
		}
		if (scored.isEmpty())
			return List.of();
		scored.sort(Comparator.comparingDouble(ScoredCandidate::score).reversed());
		int desired = Math.min(scored.size(), maxBlocks);
		// The pool is the top 3× (tap) or 4× (hold) of the desired count; shuffling it spreads
		// breaks among good blocks. For example tap with 10000 scored and 2100 desired draws 2100
		// from the top 6300.
		int topPoolSize = Math.min(scored.size(), Math.max(desired, desired * (holdMode ? 4 : 3)));
		List<ScoredCandidate> topPool = new ArrayList<>(scored.subList(0, topPoolSize));
		// The shuffle is seeded from the level's random source.
		Collections.shuffle(topPool, new Random(level.getRandom().nextLong()));
		List<BlockPos> selected = new ArrayList<>(desired);
		for (int i = 0; i < desired; i++) {
			selected.add(topPool.get(i).pos());
		}
		return selected;
	}

	/**
	 * Breaks exactly the given candidates under ULTIMATE_STAGE with no item drops, capped at their
	 * count. A zero sweep direction falls back to the caster's look. An empty list returns the
	 * empty result without calling the executor.
	 */
	private static DestructionExecutionResult executeDestructivePlayBreak(ServerLevel level, ServerPlayer caster, Vec3 center,
			Vec3 direction, List<BlockPos> candidates, boolean holdMode, double radius) {
		if (candidates.isEmpty())
			return DestructionExecutionResult.empty();
		return DestructionExecutor.execute(
				DestructionRequest.builder(level, DestructionProfile.ULTIMATE_STAGE)
						.attacker(caster)
						.origin(center)
						.direction(direction.lengthSqr() < 0.0001D ? caster.getLookAngle() : direction.normalize())
						.radius(radius + 1.5D)
						.maxBlocksOverride(candidates.size())
						.dropItems(false)
						.addCandidates(candidates)
						.build());
	}

	/**
	 * Turns a shuffled subset of broken states, up to physicalCap (220 tap, 420 hold), into
	 * falling blocks thrown outward from the center with random sideways drift and lift. Debris
	 * damage settings are 4.0 (hold) or 2.8 (tap) scaled by 0.35, with a cap of 28.
	 */
	private static void spawnDestructivePlayDebris(ServerLevel level, Vec3 center, Map<BlockPos, BlockState> brokenStates,
			boolean holdMode, int physicalCap) {
		if (brokenStates.isEmpty() || physicalCap <= 0)
			return;
		double baseSpeed = holdMode ? 1.75D : 1.35D;
		double baseLift = holdMode ? 0.44D : 0.3D;
		float debrisDamage = holdMode ? 4.0F : 2.8F;
		debrisDamage *= 0.35F;
		List<Map.Entry<BlockPos, BlockState>> candidates = new ArrayList<>(brokenStates.entrySet());
		Collections.shuffle(candidates, new Random(level.getRandom().nextLong()));
		int spawnCount = Math.min(physicalCap, candidates.size());
		for (int i = 0; i < spawnCount; i++) {
			Map.Entry<BlockPos, BlockState> entry = candidates.get(i);
			FallingBlockEntity fallingBlock = FallingBlockEntity.fall(level, entry.getKey(), entry.getValue());
			fallingBlock.dropItem = false;
			fallingBlock.time = 1;
			fallingBlock.setHurtsEntities(debrisDamage, 28);
			Vec3 offset = Vec3.atCenterOf(entry.getKey()).subtract(center);
			Vec3 outward = horizontal(offset);
			// A block directly above or below the center has no horizontal offset, so a random
			// horizontal direction is used.
			if (outward.lengthSqr() < 0.0001D)
				outward = new Vec3(level.getRandom().nextDouble() - 0.5D, 0.0D, level.getRandom().nextDouble() - 0.5D);
			outward = outward.normalize();
			Vec3 tangent = new Vec3(-outward.z, 0.0D, outward.x)
					.scale((level.getRandom().nextDouble() - 0.5D) * (holdMode ? 0.7D : 0.45D));
			// Outward speed varies from 82% to 112% of base; in hold that is about 1.44 to 1.96
			// blocks per tick.
			Vec3 velocity = outward.scale(baseSpeed * (0.82D + level.getRandom().nextDouble() * 0.3D))
					.add(tangent)
					.add(0.0D, baseLift + level.getRandom().nextDouble() * 0.16D, 0.0D);
			ActorMovementRuntime.setVelocity(fallingBlock, velocity);
		}
	}

	/**
	 * Counts air among the six neighbors, so the result is 0 to 6.
	 */
	private static int countExposedFaces(ServerLevel level, BlockPos pos) {
		int exposedFaces = 0;
		for (Direction direction : Direction.values()) {
			if (level.getBlockState(pos.relative(direction)).isAir())
				exposedFaces++;
		}
		return exposedFaces;
	}

	/**
	 * Only player targets, and only on a 22% roll. The wobble lasts 20 + 4 × depth ticks at
	 * strength 0.35 + 0.08 × depth capped at 0.95; depth 5 gives 40 ticks at 0.75.
	 */
	private static void maybeSendFalseCue(ServerPlayer caster, LivingEntity target, int depth) {
		if (!(target instanceof ServerPlayer targetPlayer))
			return;
		if (caster.getRandom().nextDouble() > 0.22D)
			return;
		CompoundTag data = new CompoundTag();
		data.putInt("duration", 20 + depth * 4);
		data.putFloat("rotation_strength", Math.min(0.95F, 0.35F + depth * 0.08F));
		data.putString("rotation_type", "wobble");
		data.putInt("rotation_interval", 3);
		KumeyuriIllusionPacket.sendToPlayer(targetPlayer, "rotate_camera", data);
	}

	/**
	 * Fixed 5.5 base damage with high stability. Player targets cannot dash, block or parry for 18
	 * ticks under the Kumeyuri bind source, and server players also get a strong camera shake.
	 */
	private static void triggerBlackoutOpening(ServerPlayer caster, LivingEntity target, long now, boolean designatedGuest) {
		float damage = DamageHelper.calculateEnchantedBladeDamage(caster, 5.5F);
		AttackData.dealDamage(caster, target, damage, designatedGuest ? "kumeyuri_designated_guest_opening" : "kumeyuri_play_opening", createStabilityParams(1.85F));
		ImpactSystem.setImpactForce(target, 1.95F, caster);
		if (target instanceof Player targetPlayer) {
			int blockTicks = 18;
			PlayerActionFlags.blockForTicks(targetPlayer, PlayerAction.DASH, PlayerActionBlockSource.KUMEYURI_BIND, blockTicks);
			PlayerActionFlags.blockForTicks(targetPlayer, PlayerAction.BLOCK, PlayerActionBlockSource.KUMEYURI_BIND, blockTicks);
			PlayerActionFlags.blockForTicks(targetPlayer, PlayerAction.PARRY, PlayerActionBlockSource.KUMEYURI_BIND, blockTicks);
		}
		if (target instanceof ServerPlayer targetPlayer) {
			CompoundTag data = new CompoundTag();
			data.putInt("duration", 24);
			data.putFloat("rotation_strength", 0.95F);
			data.putString("rotation_type", "shake");
			data.putInt("rotation_interval", 2);
			KumeyuriIllusionPacket.sendToPlayer(targetPlayer, "rotate_camera", data);
		}
		caster.level().playSound(null, target.blockPosition(), SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.PLAYERS, 0.7F, 0.6F);
	}

	/**
	 * Builds the extra parameter tag given to AttackData.dealDamage with a stability multiplier.
	 */
	private static CompoundTag createStabilityParams(float multiplier) {
		CompoundTag params = new CompoundTag();
		params.putFloat("stability_multiplier", multiplier);
		return params;
	}

	/**
	 * Ray from the eyes against block collision shapes, ignoring fluids; returns the hit point or
	 * the ray's end, never null.
	 */
	private static Vec3 findRiotCenter(ServerPlayer player, double range) {
		Vec3 start = player.getEyePosition(1.0F);
		Vec3 end = start.add(player.getLookAngle().normalize().scale(range));
		BlockHitResult hit = player.level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
		if (hit.getType() == HitResult.Type.BLOCK) {
			return hit.getLocation();
		}
		return end;
	}

	/**
	 * Spawns the geisha above the riot center, 30 blocks up at scale 9.2 in hold and 18 up at 5.8
	 * on tap, facing the caster's yaw. manifestEnd is at least 100 ticks ahead; riot ends of 200
	 * or 260 ticks mean it equals activeUntil. Nothing spawns if entity creation returns null.
	 */
	private static void spawnDestructivePlaySkyGeisha(ServerLevel level, ServerPlayer caster, Vec3 center, boolean holdMode, long now, long activeUntil) {
		KumeyuriGeishaEntity geisha = KagurabachiCraftModEntities.KUMEYURI_GEISHA.get().create(level);
		if (geisha == null)
			return;
		double height = holdMode ? 30.0D : 18.0D;
		float scale = holdMode ? 9.2F : 5.8F;
		long configDuration = holdMode ? 100L : 100L;
		long manifestEnd = Math.max(activeUntil, now + configDuration);
		geisha.setPos(center.x, center.y + height, center.z);
		geisha.setYRot(caster.getYRot());
		geisha.bindToOwner(caster, manifestEnd);
		geisha.startSceneManifestation(scale, manifestEnd);
		level.addFreshEntity(geisha);
	}

	/**
	 * Returns false when no block was broken so callers can use their fallback. Each broken block
	 * becomes a gravity-free falling block orbiting around the origin. After a queued 4 to 7 tick
	 * delay it regains gravity and is fired at the tracked target or fallbackAim.
	 */
	private static boolean launchManipulatedVolley(ServerPlayer caster, ServerLevel level, Vec3 origin, Vec3 fallbackAim,
			LivingEntity trackedTarget, Vec3 forward, double gatherRadius, int maxBlocks, double orbitSpeed,
			double fireSpeed, float damage, int hurtTicks) {
		Map<BlockPos, BlockState> brokenBlocks = pullManipulatedBlocks(level, origin, forward, gatherRadius, maxBlocks, caster);
		if (brokenBlocks.isEmpty())
			return false;
		int index = 0;
		for (Map.Entry<BlockPos, BlockState> entry : brokenBlocks.entrySet()) {
			FallingBlockEntity fallingBlock = FallingBlockEntity.fall(level, entry.getKey(), entry.getValue());
			fallingBlock.time = 1;
			fallingBlock.dropItem = false;
			fallingBlock.setHurtsEntities(damage, hurtTicks);
			fallingBlock.setNoGravity(true);
			Vec3 spawnPos = Vec3.atCenterOf(entry.getKey());
			Vec3 radial = spawnPos.subtract(origin);
			Vec3 horizontal = horizontal(radial);
			if (horizontal.lengthSqr() < 0.0001D)
				horizontal = horizontal(randomOffset(level, 1.0D, 0.3D));
			// The tangent is perpendicular to the horizontal offset, so the initial push is
			// sideways around the origin.
			Vec3 tangent = new Vec3(-horizontal.z, 0.0D, horizontal.x);
			if (tangent.lengthSqr() < 0.0001D)
				tangent = new Vec3(0.0D, 0.0D, 1.0D);
			else
				tangent = tangent.normalize();
			// Odd-indexed blocks orbit the opposite way, splitting the swirl.
			if ((index & 1) == 1)
				tangent = tangent.scale(-1.0D);
			// Orbit speed is 85% to 120% of orbitSpeed, with a small inward pull of 0.06 to 0.12
			// and an upward lift of 0.12 to 0.22.
			Vec3 initialVelocity = tangent.scale(orbitSpeed * (0.85D + level.getRandom().nextDouble() * 0.35D))
					.add(horizontal.normalize().scale(-0.06D - level.getRandom().nextDouble() * 0.06D))
					.add(0.0D, 0.12D + level.getRandom().nextDouble() * 0.1D, 0.0D);
			ActorMovementRuntime.setVelocity(fallingBlock, initialVelocity);
			// nextInt(4) gives 0 to 3, so the delay is 4 to 7 ticks.
			int launchDelay = 4 + level.getRandom().nextInt(4);
			KagurabachiCraftMod.queueServerWork(launchDelay, () -> {
				// A block that already landed or was removed during the delay is not relaunched.
				if (!fallingBlock.isAlive())
					return;
				Vec3 aimPoint = resolveVolleyAimPoint(trackedTarget, fallbackAim, launchDelay);
				Vec3 fireDirection = aimPoint.subtract(fallingBlock.position());
				// If the block sits on its aim point, it fires along forward, or mostly along +Z
				// when forward is zero.
				if (fireDirection.lengthSqr() < 0.0001D) {
					fireDirection = forward.lengthSqr() < 0.0001D ? new Vec3(0.0D, 0.15D, 1.0D) : forward.normalize();
				} else {
					fireDirection = fireDirection.normalize();
				}
				fallingBlock.setNoGravity(false);
				ActorMovementRuntime.setVelocity(fallingBlock, fireDirection.scale(fireSpeed * (0.9D + level.getRandom().nextDouble() * 0.2D))
						.add(0.0D, 0.16D + level.getRandom().nextDouble() * 0.08D, 0.0D));
			});
			index++;
		}
		return true;
	}

	/**
	 * Collects loaded, non-air blocks breakable under BURST_ARC inside a sphere of gatherRadius
	 * (at least 2 blocks tall either way) and at least 2 blocks from the caster. It breaks a
	 * random pick from the nearest ones and returns the states actually broken, or an empty map.
	 */
	private static Map<BlockPos, BlockState> pullManipulatedBlocks(ServerLevel level, Vec3 center, Vec3 direction, double gatherRadius, int maxBlocks, ServerPlayer caster) {
		if (maxBlocks <= 0 || gatherRadius <= 0.1D)
			return Map.of();
		BlockPos centerPos = BlockPos.containing(center);
		int horizontalRange = Mth.ceil(gatherRadius);
		int verticalRange = Math.max(2, Mth.ceil(gatherRadius * 0.75D));
		List<BlockPos> candidates = new ArrayList<>();
		double maxDistanceSqr = gatherRadius * gatherRadius;
		for (int x = -horizontalRange; x <= horizontalRange; x++) {
			for (int y = -verticalRange; y <= verticalRange; y++) {
				for (int z = -horizontalRange; z <= horizontalRange; z++) {
					BlockPos pos = centerPos.offset(x, y, z);
					if (!level.isLoaded(pos))
						continue;
					Vec3 blockCenter = Vec3.atCenterOf(pos);
					if (blockCenter.distanceToSqr(center) > maxDistanceSqr)
						continue;
					if (caster.position().distanceToSqr(blockCenter) < 4.0D)
						continue;
					BlockState state = level.getBlockState(pos);
					if (state.isAir())
						continue;
					if (!CombatBreakRules.isCombatBreakable(level, pos, state, DestructionProfile.BURST_ARC))
						continue;
					candidates.add(pos.immutable());
				}
			}
		}
		if (candidates.isEmpty())
			return Map.of();
		candidates.sort(Comparator.comparingDouble(candidate -> Vec3.atCenterOf(candidate).distanceToSqr(center)));
		// The pool is the nearest 4 × maxBlocks; for example maxBlocks 3 picks 3 at random from
		// the nearest 12.
		int poolSize = Math.min(candidates.size(), Math.max(maxBlocks, maxBlocks * 4));
		List<BlockPos> pool = new ArrayList<>(candidates.subList(0, poolSize));
		Collections.shuffle(pool, new Random(level.getRandom().nextLong()));
		List<BlockPos> selected = new ArrayList<>(pool.subList(0, Math.min(maxBlocks, pool.size())));
		DestructionExecutionResult result = DestructionExecutor.execute(
				DestructionRequest.builder(level, DestructionProfile.BURST_ARC)
						.attacker(caster)
						.origin(center)
						.direction(direction.lengthSqr() < 0.0001D ? caster.getLookAngle() : direction.normalize())
						.radius(gatherRadius + 1.0D)
						.maxBlocksOverride(selected.size())
						.dropItems(false)
						.addCandidates(selected)
						.build());
		if (result.brokenCount() <= 0)
			return Map.of();
		Map<BlockPos, BlockState> broken = result.brokenStates();
		// Pulled blocks go to the repair runtime just as riot breaks do.
		TobimuneSuzakuRepairRuntime.onKumeyuriManipulatedBlocks(level, broken);
		return broken;
	}

	/**
	 * Leads a living target by its current motion for at least one tick, 0.85 per tick of delay; a
	 * 6 tick delay gives 5.1 ticks. Dead or null targets use fallbackAim.
	 */
	private static Vec3 resolveVolleyAimPoint(LivingEntity trackedTarget, Vec3 fallbackAim, int leadTicks) {
		if (trackedTarget != null && trackedTarget.isAlive()) {
			return trackedTarget.getEyePosition().add(trackedTarget.getDeltaMovement().scale(Math.max(1.0D, leadTicks * 0.85D)));
		}
		return fallbackAim;
	}

	/**
	 * Drops the vertical component so directions lie in the XZ plane.
	 */
	private static Vec3 horizontal(Vec3 vector) {
		return new Vec3(vector.x, 0.0D, vector.z);
	}

	/**
	 * Removes every riot key, so a later tick finds no riot until the next cast.
	 */
	private static void clearPuppetRiotState(ServerPlayer player) {
		CompoundTag nbt = player.getPersistentData();
		nbt.remove(KumeyuriNbtKeys.PUPPET_RIOT_ACTIVE_UNTIL);
		nbt.remove(KumeyuriNbtKeys.PUPPET_RIOT_NEXT_PULSE_TICK);
		nbt.remove(KumeyuriNbtKeys.PUPPET_RIOT_MODE);
		nbt.remove(KumeyuriNbtKeys.PUPPET_RIOT_CENTER_X);
		nbt.remove(KumeyuriNbtKeys.PUPPET_RIOT_CENTER_Y);
		nbt.remove(KumeyuriNbtKeys.PUPPET_RIOT_CENTER_Z);
		nbt.remove(KumeyuriNbtKeys.PUPPET_RIOT_BROKEN_TOTAL);
	}

	/**
	 * An existing entry is returned as a copy, so the list is untouched until upsertGuest;
	 * otherwise a new compound holding only the UUID is made.
	 */
	private static CompoundTag findOrCreateGuest(ListTag guests, UUID targetId) {
		for (int i = 0; i < guests.size(); i++) {
			CompoundTag guest = guests.getCompound(i);
			if (targetId.toString().equals(guest.getString(GUEST_TARGET_UUID)))
				return guest.copy();
		}
		CompoundTag guest = new CompoundTag();
		guest.putString(GUEST_TARGET_UUID, targetId.toString());
		return guest;
	}

	/**
	 * Walks backward so removals do not shift unvisited indices, drops every entry with the same
	 * UUID, then appends the new state.
	 */
	private static void upsertGuest(ListTag guests, CompoundTag guestState) {
		String targetId = guestState.getString(GUEST_TARGET_UUID);
		for (int i = guests.size() - 1; i >= 0; i--) {
			if (targetId.equals(guests.getCompound(i).getString(GUEST_TARGET_UUID))) {
				guests.remove(i);
			}
		}
		guests.add(guestState);
	}

	/**
	 * Null, blank or malformed text yields null, which makes the guest tick drop the entry.
	 */
	private static UUID parseUuid(String value) {
		try {
			return value == null || value.isBlank() ? null : UUID.fromString(value);
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	/**
	 * Adds random jitter to a unit forward vector. Vertical jitter ranges from -0.35 to +0.65 of
	 * the spread, so it leans upward. A zero forward uses +Z, and a zero result falls back to a
	 * slightly raised +Z direction.
	 */
	private static Vec3 randomDirection(ServerLevel level, Vec3 forward, double horizontalSpread, double verticalSpread) {
		Vec3 base = forward.lengthSqr() < 0.0001D ? new Vec3(0.0D, 0.0D, 1.0D) : forward.normalize();
		Vec3 random = new Vec3(
				(level.getRandom().nextDouble() - 0.5D) * horizontalSpread,
				(level.getRandom().nextDouble() - 0.35D) * verticalSpread,
				(level.getRandom().nextDouble() - 0.5D) * horizontalSpread);
		Vec3 mixed = base.add(random);
		if (mixed.lengthSqr() < 0.0001D)
			return new Vec3(0.0D, 0.3D, 1.0D);
		return mixed.normalize();
	}

	/**
	 * Horizontal offsets are centered on zero; vertical ones run from -0.2 to +0.8 of the given
	 * height, so they mostly rise.
	 */
	private static Vec3 randomOffset(ServerLevel level, double horizontal, double vertical) {
		return new Vec3(
				(level.getRandom().nextDouble() - 0.5D) * horizontal,
				(level.getRandom().nextDouble() - 0.2D) * vertical,
				(level.getRandom().nextDouble() - 0.5D) * horizontal);
	}
}
