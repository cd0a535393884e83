/*
 * Runs the server-side logic of the DiAlgodze sorcery. Each ability entry point finds a target or
 * an area, then applies damage, gild stacks, stuns or block transmutation, and keeps every lasting
 * effect in entity persistent NBT rather than in fields. Gild stacks are stored on each target as
 * per-caster entries, and the special ability spends them to make the target a timed or permanent
 * gold statue. Gild progress on the owner climbs to 100 and unlocks a precast, which tickOwner
 * turns into an awake phase with a temporary weapon and three shard drones that are republished to
 * InteractionEngine every tick. Transmuted blocks are recorded with their old states on the owner,
 * held as gold until a revert tick, and then restored.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.DiAlgodze;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionSceneSpec;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionSceneType;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.entity.sorcery.DiAlgodzeSwordShotEntity;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationPhenomenonCatalog;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationPhenomenonTracker;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.mcreator.kagurabachicraft.util.player.PlayerActionBlockSource;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Static-only utility: the constants below are the only fields, and all runtime state is read from
 * and written to entity persistent data on each call.
 */
public final class DiAlgodzeRuntime {
	/**
	 * Key for a target's list of gild stack entries, each holding caster_uuid, count and
	 * last_tick, so several casters can stack one target independently.
	 */
	private static final String STACK_LIST = DiAlgodzeNbtKeys.TARGET_GILD_STACKS;
	/**
	 * Owner-side list of {pos, state} compounds for blocks replaced by gold; isProtectedGoldBlock
	 * scans these lists across all players in a level.
	 */
	private static final String TRANSMUTED_BLOCKS = SorceryNbtKeys.state("DiAlgodze", "utility_transmuted_blocks");
	/**
	 * Game tick at which tickUtilityRestore puts the recorded blocks back; each transmute sets it
	 * 90 ticks after the cast.
	 */
	private static final String TRANSMUTE_REVERT_AT = SorceryNbtKeys.state("DiAlgodze", "utility_transmute_revert_at");
	/**
	 * The drone NBT list key doubles as the publisher id, so drone intents are published and
	 * cleared under the same string that stores their state.
	 */
	private static final String AWAKE_SHARD_RUNTIME_PUBLISHER =
			DiAlgodzeNbtKeys.AWAKE_SHARD_DRONES;
	/**
	 * Animation id broadcast to the dimension when the awakening precast begins.
	 */
	private static final String AWAKE_ANIMATION = "diagoldze_awake_plant_trident";
	/**
	 * Ceiling on a statue's vertical velocity: applyGoldStatueEffects takes the minimum with the
	 * current y speed, so a rising entity is pulled down to -0.02 while a falling one keeps its
	 * faster fall.
	 */
	private static final double STATUE_FROZEN_Y = -0.02D;
	/**
	 * Number of drones; it also spaces their orbit phases 2π/3 apart and sizes the list that
	 * ensureAwakeShardDrones keeps.
	 */
	private static final int AWAKE_SHARD_DRONE_COUNT = 3;
	/**
	 * Ticks an engaging drone takes to interpolate from its anchor to the target point.
	 */
	private static final int AWAKE_SHARD_DRONE_FLIGHT_TICKS = 7;
	/**
	 * Ticks a returning drone takes to interpolate back to its moving orbit point.
	 */
	private static final int AWAKE_SHARD_DRONE_RETURN_TICKS = 5;

	private DiAlgodzeRuntime() {}

	/**
	 * Writes 0 only when no float progress exists, so saved progress survives; it runs at the
	 * start of every owner tick.
	 */
	public static void ensureInitialized(Player owner) {
		if (owner == null)
			return;
		CompoundTag nbt = owner.getPersistentData();
		if (!nbt.contains(DiAlgodzeNbtKeys.GILD_PROGRESS, CompoundTag.TAG_FLOAT)) {
			nbt.putFloat(DiAlgodzeNbtKeys.GILD_PROGRESS, 0.0F);
		}
	}

	/**
	 * Precast and awake expiry are handled before the block restore check on each tick.
	 */
	public static void tickOwner(ServerPlayer owner, long now) {
		ensureInitialized(owner);
		tickAwake(owner, now);
		tickUtilityRestore(owner, now);
	}

	/**
	 * Tears down all owner-side sorcery state: awake keys, both kinds of marked weapon, the weapon
	 * mode, and any transmuted blocks, which are restored before their records are dropped.
	 */
	public static void cleanupOwner(ServerPlayer owner) {
		if (owner == null)
			return;
		clearAwakeState(owner);
		removeTemporaryWeapon(owner, KagurabachiCraftModItems.DI_ALGODZE_GOLDEN_SWORD.get());
		removeTemporaryWeapon(owner, KagurabachiCraftModItems.GOLDEN_TRIDENT.get());
		owner.getPersistentData().remove(DiAlgodzeNbtKeys.GOLDEN_WEAPON_MODE);
		revertUtilityBlocks(owner);
		InteractionEngine.clearPublishedRuntimeObjects(owner, AWAKE_SHARD_RUNTIME_PUBLISHER);
	}

	public static boolean executePrimary(ServerPlayer owner) {
		// Short, fairly wide cone: up to 7 blocks with a minimum look dot of 0.2.
		LivingEntity target = resolveTarget(owner, 7.0D, 1.8D, 0.2D);
		if (target == null)
			return false;
		// Awake raises the base damage from 11 to 16.5 before DamageHelper scales it.
		float powerScale = isAwakeActive(owner) ? 1.5F : 1.0F;
		float damage = DamageHelper.calculate(owner, 11.0F * powerScale);
		CompoundTag params = new CompoundTag();
		params.putDouble("stability_multiplier", 1.15D);
		AttackData.dealDamage(owner, target, damage, "diagoldze_primary_transmute_bite", params);
		// Adds 2 stacks, or 3 while awake, because applyGildStacks turns 2 into max(3, ceil(3)).
		applyGildStacks(owner, target, 2);
		// Ignored while awake; otherwise 25 landed primaries take progress from 0 to the full 100.
		addGildProgress(owner, 4.0F);
		DiAlgodzeVisualEffects.spawnGoldenBurst(owner.serverLevel(),
				target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D), 10);
		return true;
	}

	/**
	 * A hold of SECONDARY_CHARGE_THRESHOLD_TICKS (10) or more charges the shot. Over ticks 10-20
	 * the charge ratio goes from 0 to 1; for example, 15 ticks gives ratio 0.5, 5 swords and a
	 * 4-block area.
	 */
	public static boolean executeSecondary(ServerPlayer owner, int heldTicks) {
		if (owner == null)
			return false;
		int threshold = DiAlgodzeConfig.SECONDARY_CHARGE_THRESHOLD_TICKS;
		boolean charged = heldTicks >= threshold;
		// The denominator is at least 1, so a max-charge setting not above the threshold cannot
		// divide by zero; a hold below the threshold gives ratio 0.
		double chargeRatio = charged ? Mth.clamp((heldTicks - (double) threshold) / Math.max(1.0D, DiAlgodzeConfig.SECONDARY_MAX_CHARGE_TICKS - threshold), 0.0D, 1.0D) : 0.0D;
		// Uncharged fires a single sword; charged fires 2 plus one more per sixth of ratio, so a
		// full charge fires 8.
		int swordCount = charged ? Mth.clamp(2 + Mth.floor(chargeRatio * 6.0D), 2, 8) : 1;
		// An uncharged shot has ratio 0 and so the smallest radius, 2.
		double aoeRadius = Mth.lerp(chargeRatio, 2.0D, 6.0D);
		// Base damage is 18 charged or 10.5 uncharged, and awake multiplies either by 1.5.
		float damage = DamageHelper.calculate(owner,
				(charged ? 18.0F : 10.5F) * (isAwakeActive(owner) ? 1.5F : 1.0F));
		// Swords spawn 0.7 blocks ahead of the eyes so they do not start inside the caster.
		Vec3 start = owner.getEyePosition().add(owner.getLookAngle().normalize().scale(0.7D));
		Vec3 look = normalizeLook(owner);
		ServerLevel level = owner.serverLevel();
		for (int i = 0; i < swordCount; i++) {
			// Each sword gets its own fan direction from applySpread; an uncharged shot keeps the
			// plain look vector.
			Vec3 direction = applySpread(look, charged, i, swordCount);
			spawnSecondarySword(owner, start, direction, damage, aoeRadius, charged);
		}
		level.playSound(null, owner.blockPosition(), SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 0.8F,
				charged ? 0.78F : 1.12F);
		DiAlgodzeVisualEffects.spawnGoldenBurst(level, start.add(look.scale(1.2D)),
				charged ? 12 + swordCount * 2 : 8);
		return true;
	}

	/**
	 * Gold block cylinder plus area stun; a ticked hold sets size, e.g. 15 ticks gives ratio 0.5,
	 * radius 12, a stun of floor(26) = 26 ticks, and a block budget of max(260, ceil(144 * 8)) =
	 * 1152.
	 */
	public static boolean executeUtility(ServerPlayer owner, int heldTicks) {
		if (owner == null)
			return false;
		double chargeRatio = Mth.clamp(heldTicks / 30.0D, 0.0D, 1.0D);
		double radius = Mth.lerp(chargeRatio, 8.0D, 16.0D);
		int stunTicks = Mth.floor(Mth.lerp(chargeRatio, 12.0D, 40.0D));
		ServerLevel level = owner.serverLevel();
		// The radius is at least 8, so the budget is at least 512 and the 260 floor does not come
		// into play.
		int budget = Math.max(260, Mth.ceil(radius * radius * 8.0D));
		int mutated = transmuteCylinderAroundOwner(owner, radius, budget);
		// When no block could be changed the cast fails before any entity is hit, so casting in
		// open air does nothing.
		if (mutated <= 0)
			return false;
		Vec3 torso = owner.position().add(0.0D, owner.getBbHeight() * 0.35D, 0.0D);
		// Entity box is the owner's box grown by radius horizontally and 0.6 of it vertically.
		for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class,
				owner.getBoundingBox().inflate(radius, radius * 0.6D, radius),
				living -> living.isAlive() && living != owner && !owner.isAlliedTo(living))) {
			// 5 stacks per entity, or 8 while awake (max(6, ceil(7.5))).
			applyGildStacks(owner, living, 5);
			applyGoldStun(owner, living, AbilitySlot.UTILITY, stunTicks);
		}
		DiAlgodzeVisualEffects.spawnGoldenBurst(level, torso, 26);
		level.playSound(null, owner.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.85F,
				0.72F);
		return true;
	}

	/**
	 * Aims up to 64 blocks with a tight cone (dot 0.55); with a target it gilds and turns the area
	 * around it to gold, otherwise it turns the area at the looked-at block to gold.
	 */
	public static boolean executeSupportive1(ServerPlayer owner, int heldTicks) {
		if (owner == null)
			return false;
		double chargeRatio = Mth.clamp(heldTicks / 30.0D, 0.0D, 1.0D);
		LivingEntity target = resolveTarget(owner, 64.0D, 2.2D, 0.55D);
		if (target != null) {
			// Stacks go from 2 to 10 and radius from 2 to 7; at ratio 0.5 that is 6 stacks and
			// radius 4.5.
			int stacks = Mth.floor(Mth.lerp(chargeRatio, 2.0D, 10.0D));
			double radius = Mth.lerp(chargeRatio, 2.0D, 7.0D);
			applyGildStacks(owner, target, stacks);
			// Zone centre sits 0.3 of the target's height above its feet, capped at 180 changed
			// blocks.
			int mutated = transmuteZoneTemporarily(owner,
					target.position().add(0.0D, target.getBbHeight() * 0.3D, 0.0D), radius, 180);
			if (mutated <= 0 && stacks <= 0)
				return false;
			DiAlgodzeVisualEffects.spawnGoldenBurst(owner.serverLevel(),
					target.position().add(0.0D, target.getBbHeight() * 0.55D, 0.0D), 18);
			owner.serverLevel().playSound(null, target.blockPosition(), SoundEvents.AMETHYST_CLUSTER_BREAK,
					SoundSource.PLAYERS, 0.75F, 0.88F);
			return true;
		}
		// Fallback when no entity is in the cone: a block raycast, and failure when it hits
		// nothing.
		Vec3 lookPoint = resolveBlockLookPoint(owner, 64.0D);
		if (lookPoint == null)
			return false;
		// The block-only zone is larger, radius 2 to 9, and may change up to 260 blocks.
		double radius = Mth.lerp(chargeRatio, 2.0D, 9.0D);
		int mutated = transmuteZoneTemporarily(owner, lookPoint, radius, 260);
		if (mutated <= 0)
			return false;
		DiAlgodzeVisualEffects.spawnGoldenBurst(owner.serverLevel(), lookPoint, 20);
		owner.serverLevel().playSound(null, BlockPos.containing(lookPoint), SoundEvents.AMETHYST_CLUSTER_BREAK,
				SoundSource.PLAYERS, 0.75F, 1.0F);
		return true;
	}

	/**
	 * Toggles a marked sword in the main hand: a held marked sword is removed and mode becomes
	 * NONE; otherwise the held item is stashed first and mode becomes SWORD.
	 */
	public static boolean toggleSupportive2Sword(ServerPlayer owner) {
		CompoundTag nbt = owner.getPersistentData();
		ItemStack main = owner.getMainHandItem();
		if (main.is(KagurabachiCraftModItems.DI_ALGODZE_GOLDEN_SWORD.get()) && isTemporaryWeapon(main)) {
			removeTemporaryWeapon(owner, KagurabachiCraftModItems.DI_ALGODZE_GOLDEN_SWORD.get());
			nbt.putString(DiAlgodzeNbtKeys.GOLDEN_WEAPON_MODE, "NONE");
			return true;
		}
		// If the held item cannot be stashed the hand stays as it was and the toggle fails.
		if (!moveMainHandToInventory(owner))
			return false;
		owner.setItemInHand(InteractionHand.MAIN_HAND,
				createTemporaryWeapon(new ItemStack(KagurabachiCraftModItems.DI_ALGODZE_GOLDEN_SWORD.get())));
		nbt.putString(DiAlgodzeNbtKeys.GOLDEN_WEAPON_MODE, "SWORD");
		return true;
	}

	/**
	 * Mirrors toggleSupportive2Sword's preconditions without changing anything; non-server players
	 * always get false.
	 */
	public static boolean canToggleSupportive2(Player player) {
		if (player instanceof ServerPlayer serverPlayer) {
			if (isSupportive2SwordEquipped(serverPlayer)) {
				return true;
			}
			return canMoveMainHandToInventory(serverPlayer);
		}
		return false;
	}

	/**
	 * True only for a server player whose main hand holds the sword marked by
	 * createTemporaryWeapon.
	 */
	public static boolean isSupportive2SwordEquipped(Player player) {
		if (player instanceof ServerPlayer serverPlayer) {
			ItemStack main = serverPlayer.getMainHandItem();
			return main.is(KagurabachiCraftModItems.DI_ALGODZE_GOLDEN_SWORD.get()) && isTemporaryWeapon(main);
		}
		return false;
	}

	/**
	 * Spends all of this owner's stacks on the target: a full 100 makes a permanent statue, any
	 * lower positive count a timed one.
	 */
	public static boolean executeSpecial(ServerPlayer owner) {
		LivingEntity target = resolveTarget(owner, 48.0D, 2.2D, 0.5D);
		if (target == null)
			return false;
		int stacks = getOwnerGildStackDepth(target, owner, owner.level().getGameTime());
		if (stacks <= 0)
			return false;
		// Stacks are removed before the branch, so they are spent whichever outcome follows.
		consumeOwnerStacks(owner, target);
		// applyGildStacks caps counts at 100, so only a maxed target reaches this branch.
		if (stacks >= 100) {
			setPermaGoldState(target, owner.getUUID(), true);
			DiAlgodzeVisualEffects.spawnGoldenBurst(owner.serverLevel(),
					target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D), 28);
			owner.serverLevel().playSound(null, target.blockPosition(), SoundEvents.BEACON_POWER_SELECT,
					SoundSource.PLAYERS, 0.9F, 0.65F);
			return true;
		}
		// Duration grows with stacks: 1 stack gives 10 + round(0.7) = 11 ticks, 50 gives 45, 99
		// gives 79, clamped to 10..80.
		int temporaryStunTicks = Mth.clamp(10 + Math.round(stacks / 100.0F * 70.0F), 10, 80);
		setTemporaryGoldStatueState(target, owner.getUUID(), temporaryStunTicks);
		DiAlgodzeVisualEffects.spawnGoldenBurst(owner.serverLevel(),
				target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D), 14 + Mth.floor(stacks * 0.18F));
		owner.serverLevel().playSound(null, target.blockPosition(), SoundEvents.AMETHYST_CLUSTER_BREAK,
				SoundSource.PLAYERS, 0.82F, 0.7F);
		return true;
	}

	/**
	 * Active awake is switched off at once; otherwise a full bar starts a 32-tick precast, and
	 * tickAwake enters the awake state when it ends.
	 */
	public static boolean toggleAwakening(ServerPlayer owner) {
		if (owner == null || owner.level().isClientSide())
			return false;
		if (!owner.serverLevel().getGameRules().getBoolean(KagurabachiCraftModGameRules.KBC_AWAKENINGS_ENABLED)) {
			return false;
		}
		CompoundTag nbt = owner.getPersistentData();
		long now = owner.level().getGameTime();
		// Turning off goes through setAwakeActive, which also zeroes gild progress and removes the
		// trident.
		if (nbt.getBoolean(DiAlgodzeNbtKeys.AWAKE_ACTIVE)) {
			setAwakeActive(owner, false);
			owner.serverLevel().playSound(null, owner.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS,
					0.8F, 0.9F);
			return true;
		}
		if (nbt.getBoolean(DiAlgodzeNbtKeys.AWAKE_PRECAST_ACTIVE))
			return false;
		// The 0.001 margin lets a float stored just under 100 count as full.
		if (getGildProgress(owner) + 0.001F < 100.0F)
			return false;
		// Only checks for room; the held item is actually stashed when the precast ends, and if
		// room is gone then setAwakeActive returns without activating.
		if (!canMoveMainHandToInventory(owner))
			return false;
		nbt.putBoolean(DiAlgodzeNbtKeys.AWAKE_PRECAST_ACTIVE, true);
		// The animation cancel comes 36 ticks out, 4 ticks after the precast ends at 32.
		nbt.putLong(DiAlgodzeNbtKeys.AWAKE_PRECAST_END_TICK, now + 32L);
		owner.serverLevel().playSound(null, owner.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(),
				SoundSource.PLAYERS, 0.8F, 0.58F);
		PlayerAnimationUtils.requestCancelAfterTicks(owner, 36);
		PacketDistributor.sendToPlayersInDimension(owner.serverLevel(),
				new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage(AWAKE_ANIMATION, owner.getId(), true));
		return true;
	}

	public static boolean isAwakeActive(LivingEntity entity) {
		return entity != null && entity.getPersistentData().getBoolean(DiAlgodzeNbtKeys.AWAKE_ACTIVE);
	}

	/**
	 * Clamped on read, so a stored value outside 0..100 never leaks to callers.
	 */
	public static float getGildProgress(LivingEntity entity) {
		if (entity == null)
			return 0.0F;
		return Mth.clamp(entity.getPersistentData().getFloat(DiAlgodzeNbtKeys.GILD_PROGRESS), 0.0F, 100.0F);
	}

	/**
	 * While awake the HUD shows the remaining share of the 600-tick duration, e.g. 150 ticks left
	 * gives 25; otherwise it shows gild progress.
	 */
	public static float getHudAwakeProgress(LivingEntity entity) {
		if (entity == null) {
			return 0.0F;
		}
		if (isAwakeActive(entity) && entity.level() != null) {
			long endTick = entity.getPersistentData().getLong(DiAlgodzeNbtKeys.AWAKE_END_TICK);
			// A missing end tick reads 0 and shows an empty bar.
			if (endTick <= 0L) {
				return 0.0F;
			}
			long now = entity.level().getGameTime();
			int duration = Math.max(1, getAwakeDurationTicks(null));
			float ratio = Mth.clamp((float) (endTick - now) / (float) duration, 0.0F, 1.0F);
			return ratio * 100.0F;
		}
		return getGildProgress(entity);
	}

	public static void setGildProgress(ServerPlayer owner, float value) {
		if (owner == null)
			return;
		owner.getPersistentData().putFloat(DiAlgodzeNbtKeys.GILD_PROGRESS, Mth.clamp(value, 0.0F, 100.0F));
	}

	/**
	 * Unlike setAwakeActive(false) this leaves gild progress, the weapon mode and held items
	 * alone; it only drops the awake keys and published drones.
	 */
	public static void clearAwakeState(ServerPlayer owner) {
		if (owner == null)
			return;
		CompoundTag nbt = owner.getPersistentData();
		nbt.remove(DiAlgodzeNbtKeys.AWAKE_ACTIVE);
		nbt.remove(DiAlgodzeNbtKeys.AWAKE_END_TICK);
		nbt.remove(DiAlgodzeNbtKeys.AWAKE_PRECAST_ACTIVE);
		nbt.remove(DiAlgodzeNbtKeys.AWAKE_PRECAST_END_TICK);
		nbt.remove(DiAlgodzeNbtKeys.AWAKE_NEXT_SHARD_TICK);
		nbt.remove(DiAlgodzeNbtKeys.AWAKE_SHARD_DRONES);
		InteractionEngine.clearPublishedRuntimeObjects(owner, AWAKE_SHARD_RUNTIME_PUBLISHER);
	}

	/**
	 * Returns the count of the viewer's first entry on the target, floored at 0; a non-living
	 * target, null viewer, empty list or no match gives 0.
	 */
	public static int getOwnerGildStackDepth(Entity target, Entity viewer, long now) {
		if (!(target instanceof LivingEntity livingTarget) || viewer == null)
			return 0;
		CompoundTag nbt = livingTarget.getPersistentData();
		ListTag states = nbt.getList(STACK_LIST, Tag.TAG_COMPOUND);
		if (states.isEmpty())
			return 0;
		UUID viewerId = viewer.getUUID();
		for (int i = 0; i < states.size(); i++) {
			CompoundTag entry = states.getCompound(i);
			UUID casterId = parseUuid(entry.getString("caster_uuid"));
			if (viewerId.equals(casterId)) {
				return Math.max(0, entry.getInt("count"));
			}
		}
		return 0;
	}

	/**
	 * Client-side calls are ignored. Deactivation clears awake keys, zeroes progress and removes
	 * the trident; activation stashes the held item, then sets a 600-tick end, full progress, the
	 * trident and three drones.
	 */
	public static void setAwakeActive(ServerPlayer owner, boolean active) {
		if (owner == null || owner.level().isClientSide())
			return;
		CompoundTag nbt = owner.getPersistentData();
		if (!active) {
			nbt.remove(DiAlgodzeNbtKeys.AWAKE_ACTIVE);
			nbt.remove(DiAlgodzeNbtKeys.AWAKE_END_TICK);
			nbt.remove(DiAlgodzeNbtKeys.AWAKE_NEXT_SHARD_TICK);
			nbt.remove(DiAlgodzeNbtKeys.AWAKE_SHARD_DRONES);
			nbt.putFloat(DiAlgodzeNbtKeys.GILD_PROGRESS, 0.0F);
			InteractionEngine.clearPublishedRuntimeObjects(owner, AWAKE_SHARD_RUNTIME_PUBLISHER);
			removeTemporaryWeapon(owner, KagurabachiCraftModItems.GOLDEN_TRIDENT.get());
			// Only a TRIDENT mode is reset, so a SWORD mode set by the supportive toggle is kept.
			if ("TRIDENT".equals(nbt.getString(DiAlgodzeNbtKeys.GOLDEN_WEAPON_MODE))) {
				nbt.putString(DiAlgodzeNbtKeys.GOLDEN_WEAPON_MODE, "NONE");
			}
			return;
		}
		// If stashing fails, nothing below runs and the owner stays inactive.
		if (!moveMainHandToInventory(owner))
			return;
		nbt.putBoolean(DiAlgodzeNbtKeys.AWAKE_ACTIVE, true);
		nbt.putLong(DiAlgodzeNbtKeys.AWAKE_END_TICK, owner.level().getGameTime() + getAwakeDurationTicks(owner));
		nbt.putFloat(DiAlgodzeNbtKeys.GILD_PROGRESS, 100.0F);
		owner.setItemInHand(InteractionHand.MAIN_HAND,
				createTemporaryWeapon(new ItemStack(KagurabachiCraftModItems.GOLDEN_TRIDENT.get())));
		nbt.putString(DiAlgodzeNbtKeys.GOLDEN_WEAPON_MODE, "TRIDENT");
		// Creates or repairs the drone list so the first drone tick has three entries.
		ensureAwakeShardDrones(owner);
	}

	/**
	 * Runs on even ticks only and re-applies statue effects to every living entity with a live
	 * permanent or timed state; the 12-tick effects outlast the 2-tick gap.
	 */
	public static void tickGoldStatueStates(ServerLevel level, long now) {
		if (level == null)
			return;
		if (now % 2L != 0L)
			return;
		for (Entity entity : level.getAllEntities()) {
			if (!(entity instanceof LivingEntity living))
				continue;
			CompoundTag nbt = living.getPersistentData();
			// A timed state counts only while its until-tick is still ahead of now.
			boolean perma = nbt.getBoolean(DiAlgodzeNbtKeys.PERMA_GOLD_STATE);
			long tempUntil = nbt.getLong(DiAlgodzeNbtKeys.TEMP_GOLD_STATUE_UNTIL_TICK);
			boolean temporary = tempUntil > now;
			// When both states have lapsed the keys are dropped, but effects and saved flags are
			// restored only for entities that had effects applied, so untouched entities stay as
			// they were.
			if (!perma && !temporary) {
				nbt.remove(DiAlgodzeNbtKeys.TEMP_GOLD_STATUE_UNTIL_TICK);
				nbt.remove(DiAlgodzeNbtKeys.GOLD_STATUE_OWNER);
				nbt.remove(DiAlgodzeNbtKeys.GOLD_STATUE_SINCE_TICK);
				nbt.remove(DiAlgodzeNbtKeys.GOLD_STATUE_STATUS);
				if (nbt.getBoolean(DiAlgodzeNbtKeys.GOLD_STATUE_APPLIED)) {
					clearGoldStatueEffects(living);
				}
				continue;
			}
			if (!nbt.getBoolean(DiAlgodzeNbtKeys.GOLD_STATUE_STATUS)) {
				nbt.putBoolean(DiAlgodzeNbtKeys.GOLD_STATUE_STATUS, true);
			}
			// Keeps the first since-tick; it is written here only if a setter did not write one.
			if (!nbt.contains(DiAlgodzeNbtKeys.GOLD_STATUE_SINCE_TICK)) {
				nbt.putLong(DiAlgodzeNbtKeys.GOLD_STATUE_SINCE_TICK, now);
			}
			applyGoldStatueEffects(living);
		}
	}

	/**
	 * Same teardown as setPermaGoldState(false), open to callers outside this class.
	 */
	public static void clearPermaGoldState(LivingEntity target) {
		if (target == null)
			return;
		target.getPersistentData().remove(DiAlgodzeNbtKeys.PERMA_GOLD_STATE);
		target.getPersistentData().remove(DiAlgodzeNbtKeys.TEMP_GOLD_STATUE_UNTIL_TICK);
		target.getPersistentData().remove(DiAlgodzeNbtKeys.GOLD_STATUE_OWNER);
		target.getPersistentData().remove(DiAlgodzeNbtKeys.GOLD_STATUE_SINCE_TICK);
		target.getPersistentData().remove(DiAlgodzeNbtKeys.GOLD_STATUE_STATUS);
		clearGoldStatueEffects(target);
	}

	/**
	 * A duration of zero or less makes a permanent statue; a positive one makes a timed statue of
	 * that length.
	 */
	public static void debugSetGoldStatue(LivingEntity target, @Nullable UUID ownerId, int durationTicks) {
		if (target == null)
			return;
		UUID statueOwner = ownerId != null ? ownerId : new UUID(0L, 0L);
		if (durationTicks <= 0) {
			setPermaGoldState(target, statueOwner, true);
			return;
		}
		setTemporaryGoldStatueState(target, statueOwner, durationTicks);
	}

	/**
	 * Read straight from the permanent flag and until-tick rather than from the status flag, so it
	 * is correct between ticks of tickGoldStatueStates.
	 */
	public static boolean isGoldStatueActive(@Nullable LivingEntity entity) {
		if (entity == null)
			return false;
		CompoundTag nbt = entity.getPersistentData();
		if (nbt.getBoolean(DiAlgodzeNbtKeys.PERMA_GOLD_STATE))
			return true;
		long tempUntil = nbt.getLong(DiAlgodzeNbtKeys.TEMP_GOLD_STATUE_UNTIL_TICK);
		return tempUntil > entity.level().getGameTime();
	}

	private static void tickAwake(ServerPlayer owner, long now) {
		CompoundTag nbt = owner.getPersistentData();
		// Precast particles on even ticks only.
		if (nbt.getBoolean(DiAlgodzeNbtKeys.AWAKE_PRECAST_ACTIVE) && now % 2L == 0L) {
			emitAwakePrecastTelegraph(owner);
		}
		// The precast keys are removed before activation, so a failed activation ends the precast
		// without entering awake.
		if (nbt.getBoolean(DiAlgodzeNbtKeys.AWAKE_PRECAST_ACTIVE)
				&& now >= nbt.getLong(DiAlgodzeNbtKeys.AWAKE_PRECAST_END_TICK)) {
			nbt.remove(DiAlgodzeNbtKeys.AWAKE_PRECAST_ACTIVE);
			nbt.remove(DiAlgodzeNbtKeys.AWAKE_PRECAST_END_TICK);
			setAwakeActive(owner, true);
			owner.serverLevel().playSound(null, owner.blockPosition(),
					SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.8F, 1.25F);
		}
		if (!nbt.getBoolean(DiAlgodzeNbtKeys.AWAKE_ACTIVE))
			return;
		long endTick = nbt.getLong(DiAlgodzeNbtKeys.AWAKE_END_TICK);
		// The infinite-awakenings game rule suspends expiry, as does an end tick of 0.
		boolean infinite = owner.serverLevel().getGameRules().getBoolean(KagurabachiCraftModGameRules.KBC_INFINITE_AWAKENINGS);
		if (!infinite && endTick > 0L && now >= endTick) {
			setAwakeActive(owner, false);
			owner.serverLevel().playSound(null, owner.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS,
					0.8F, 0.75F);
			return;
		}
		// Drones tick only while awake and not expired this tick.
		tickAwakeShardDrones(owner, now);
	}


	/**
	 * Advances each drone through ORBIT, ENGAGE, RETURN and DISABLED modes, deals shard damage on
	 * arrival, and republishes all visible drones as runtime intents. For example, a drone that
	 * hits at tick t is sent to RETURN with cooldown until t+10; it is skipped while cooling down,
	 * and at t+10 its return progress is already 1, so it goes straight back to ORBIT.
	 */
	private static void tickAwakeShardDrones(ServerPlayer owner, long now) {
		List<CompoundTag> published = new ArrayList<>(AWAKE_SHARD_DRONE_COUNT);
		ListTag drones = ensureAwakeShardDrones(owner);
		ServerLevel level = owner.serverLevel();
		boolean stateChanged = false;
		// Targets already locked by earlier drones are reserved, so each drone seeks a different
		// entity.
		Set<UUID> reservedTargets = new LinkedHashSet<>();
		for (int index = 0; index < AWAKE_SHARD_DRONE_COUNT; index++) {
			CompoundTag drone = drones.getCompound(index);
			if (drone.isEmpty())
				continue;
			UUID lockedTarget = parseUuid(drone.getString("target_uuid"));
			if (lockedTarget != null) {
				reservedTargets.add(lockedTarget);
			}
			// A cooling-down drone is neither moved nor published, so it drops out of the
			// interaction set.
			if (now < drone.getLong("cooldown_until")) {
				continue;
			}
			Vec3 currentPosition = resolveAwakeShardDronePosition(owner, drone, index, now);
			LivingEntity target = resolveAwakeShardDroneTarget(level, owner, currentPosition, reservedTargets);
			// Only an orbiting drone takes a new target; its current position becomes the anchor
			// of the flight.
			if (target != null && drone.getString("mode").equals("ORBIT")) {
				drone.putString("mode", "ENGAGE");
				drone.putLong("progress", now);
				drone.putDouble("anchor_x", currentPosition.x);
				drone.putDouble("anchor_y", currentPosition.y);
				drone.putDouble("anchor_z", currentPosition.z);
				drone.putString("target_uuid", target.getUUID().toString());
				reservedTargets.add(target.getUUID());
				stateChanged = true;
			}
			String mode = drone.getString("mode");
			if ("ENGAGE".equals(mode)) {
				target = resolveAwakeShardDroneTargetByUuid(level, owner, drone.getString("target_uuid"));
				// A target that died, left 30 blocks or became allied sends the drone back from
				// where it was.
				if (target == null) {
					drone.putString("mode", "RETURN");
					drone.putLong("progress", now);
					drone.putDouble("anchor_x", currentPosition.x);
					drone.putDouble("anchor_y", currentPosition.y);
					drone.putDouble("anchor_z", currentPosition.z);
					drone.remove("target_uuid");
					stateChanged = true;
				} else {
					Vec3 targetPoint = target.position().add(0.0D, target.getBbHeight() * 0.55D, 0.0D);
					// Progress is ticks since engage over 7, e.g. 3 ticks in puts the drone 3/7 ≈
					// 0.43 of the way from anchor to target.
					double progress = Mth.clamp((now - drone.getLong("progress")) / (double) AWAKE_SHARD_DRONE_FLIGHT_TICKS, 0.0D, 1.0D);
					currentPosition = lerpPosition(new Vec3(drone.getDouble("anchor_x"), drone.getDouble("anchor_y"), drone.getDouble("anchor_z")), targetPoint, progress);
					// A hit needs near-arrival (98% of the flight or within 1.2 blocks) and at
					// least 4 ticks since the last hit.
					if ((progress >= 0.98D || currentPosition.distanceToSqr(targetPoint) <= 1.44D) && now >= drone.getLong("hit_mark") + 4L) {
						float damage = DamageHelper.calculate(owner, 4.5D);
						CompoundTag params = new CompoundTag();
						params.putDouble("stability_multiplier", 1.1D);
						AttackData.dealDamage(owner, target, damage, "diagoldze_awake_shard_drone", params);
						drone.putString("mode", "RETURN");
						drone.putLong("progress", now);
						drone.putDouble("anchor_x", currentPosition.x);
						drone.putDouble("anchor_y", currentPosition.y);
						drone.putDouble("anchor_z", currentPosition.z);
						drone.putLong("progress", now);
						drone.putLong("hit_mark", now);
						drone.putLong("cooldown_until", now + 10L);
						drone.remove("target_uuid");
						stateChanged = true;
					}
				}
			} else if ("RETURN".equals(mode)) {
				Vec3 orbitPosition = resolveAwakeShardDroneOrbitPosition(owner, index, now);
				// The orbit point moves with the owner, so the return aims at its current spot
				// each tick.
				double progress = Mth.clamp((now - drone.getLong("progress")) / (double) AWAKE_SHARD_DRONE_RETURN_TICKS, 0.0D, 1.0D);
				currentPosition = lerpPosition(new Vec3(drone.getDouble("anchor_x"), drone.getDouble("anchor_y"), drone.getDouble("anchor_z")), orbitPosition, progress);
				if (progress >= 1.0D) {
					drone.putString("mode", "ORBIT");
					drone.putLong("progress", 0L);
					drone.remove("target_uuid");
					drone.remove("anchor_x");
					drone.remove("anchor_y");
					drone.remove("anchor_z");
					stateChanged = true;
				}
			} else if ("DISABLED".equals(mode)) {
				continue;
			}
			if (!"DISABLED".equals(drone.getString("mode"))) {
				DiAlgodzeVisualEffects.emitAwakeShardDroneParticles(level, currentPosition);
				published.add(buildAwakeShardDroneIntent(owner, drone, index, now, currentPosition));
			}
		}
		// The list is stored back under its key when any drone changed mode.
		if (stateChanged) {
			owner.getPersistentData().put(DiAlgodzeNbtKeys.AWAKE_SHARD_DRONES, drones);
		}
		// An empty set clears the publisher rather than publishing nothing.
		if (published.isEmpty()) {
			InteractionEngine.clearPublishedRuntimeObjects(owner, AWAKE_SHARD_RUNTIME_PUBLISHER);
		} else {
			InteractionEngine.replacePublishedRuntimeObjects(owner, AWAKE_SHARD_RUNTIME_PUBLISHER, published);
		}
	}

	/**
	 * A list of exactly three entries is kept and only missing id or mode fields are filled; any
	 * other size is replaced by three fresh ORBIT drones with zeroed timers.
	 */
	private static ListTag ensureAwakeShardDrones(ServerPlayer owner) {
		CompoundTag nbt = owner.getPersistentData();
		ListTag drones = nbt.getList(DiAlgodzeNbtKeys.AWAKE_SHARD_DRONES, Tag.TAG_COMPOUND);
		if (drones.size() == AWAKE_SHARD_DRONE_COUNT) {
			for (int index = 0; index < drones.size(); index++) {
				CompoundTag entry = drones.getCompound(index);
				if (!entry.contains("id", Tag.TAG_STRING)) {
					entry.putString("id", createAwakeShardDroneId(owner, index));
				}
				if (!entry.contains("mode", Tag.TAG_STRING)) {
					entry.putString("mode", "ORBIT");
				}
			}
			return drones;
		}
		ListTag rebuilt = new ListTag();
		for (int index = 0; index < AWAKE_SHARD_DRONE_COUNT; index++) {
			CompoundTag drone = new CompoundTag();
			drone.putString("id", createAwakeShardDroneId(owner, index));
			drone.putString("mode", "ORBIT");
			drone.putLong("progress", 0L);
			drone.putLong("cooldown_until", 0L);
			drone.putLong("hit_mark", 0L);
			rebuilt.add(drone);
		}
		nbt.put(DiAlgodzeNbtKeys.AWAKE_SHARD_DRONES, rebuilt);
		return rebuilt;
	}

	/**
	 * Name-based UUID from owner UUID and index, so a drone keeps the same intent id across
	 * rebuilds and reloads; removal and redirect match on it.
	 */
	private static String createAwakeShardDroneId(ServerPlayer owner, int index) {
		return UUID.nameUUIDFromBytes((owner.getUUID() + ":diagoldze_awake_shard_drone:" + index)
				.getBytes(StandardCharsets.UTF_8)).toString();
	}

	/**
	 * Builds a right/up frame from the look direction, falling back to world axes when looking
	 * straight up or down. Each drone swings along the right axis with radius 1.05, 1.23 or 1.41
	 * and bobs by up to 0.22 on the up axis around a point 1.45 blocks behind the eyes; phases are
	 * spaced 2π/3 apart, advance 0.17 radians per tick and are offset per owner by UUID bits.
	 */
	private static Vec3 resolveAwakeShardDroneOrbitPosition(ServerPlayer owner, int index, long now) {
		Vec3 look = normalizeLook(owner);
		Vec3 worldUp = new Vec3(0.0D, 1.0D, 0.0D);
		Vec3 right = look.cross(worldUp);
		if (right.lengthSqr() <= 1.0E-6D) {
			right = new Vec3(1.0D, 0.0D, 0.0D);
		} else {
			right = right.normalize();
		}
		Vec3 up = right.cross(look);
		if (up.lengthSqr() <= 1.0E-6D) {
			up = worldUp;
		} else {
			up = up.normalize();
		}
		Vec3 anchor = owner.getEyePosition().add(look.scale(-1.45D)).add(up.scale(0.18D));
		double phase = (index * (Math.PI * 2.0D / AWAKE_SHARD_DRONE_COUNT)) + now * 0.17D + owner.getUUID()
			.getLeastSignificantBits() * 1.0E-10D;
		double orbitRadius = 1.05D + index * 0.18D;
		double lift = Math.sin(phase * 1.25D) * 0.22D;
		Vec3 lateral = right.scale(Math.cos(phase) * orbitRadius);
		return anchor.add(lateral).add(up.scale(lift)).add(look.scale(-0.12D));
	}

	/**
	 * Mirrors the mode-based interpolation in tickAwakeShardDrones without changing state; an
	 * ENGAGE drone whose target is gone reports its orbit position.
	 */
	private static Vec3 resolveAwakeShardDronePosition(ServerPlayer owner, CompoundTag drone, int index, long now) {
		String mode = drone.getString("mode");
		if ("ENGAGE".equals(mode)) {
			Vec3 origin = new Vec3(drone.getDouble("anchor_x"), drone.getDouble("anchor_y"), drone.getDouble("anchor_z"));
			LivingEntity target = resolveAwakeShardDroneTargetByUuid(owner.serverLevel(), owner, drone.getString("target_uuid"));
			if (target != null) {
				Vec3 targetPoint = target.position().add(0.0D, target.getBbHeight() * 0.55D, 0.0D);
				double progress = Mth.clamp((now - drone.getLong("progress")) / (double) AWAKE_SHARD_DRONE_FLIGHT_TICKS, 0.0D, 1.0D);
				return lerpPosition(origin, targetPoint, progress);
			}
		} else if ("RETURN".equals(mode)) {
			Vec3 origin = new Vec3(drone.getDouble("anchor_x"), drone.getDouble("anchor_y"), drone.getDouble("anchor_z"));
			Vec3 orbit = resolveAwakeShardDroneOrbitPosition(owner, index, now);
			double progress = Mth.clamp((now - drone.getLong("progress")) / (double) AWAKE_SHARD_DRONE_RETURN_TICKS, 0.0D, 1.0D);
			return lerpPosition(origin, orbit, progress);
		}
		return resolveAwakeShardDroneOrbitPosition(owner, index, now);
	}

	/**
	 * Picks the unreserved hostile with the lowest score: distance from the drone plus 8 times an
	 * angle penalty from the owner's look. The dot is floored at -0.25, so the penalty adds at
	 * most 10; a target 10 blocks ahead scores 10 and beats one 6 blocks behind, which scores 16.
	 */
	private static LivingEntity resolveAwakeShardDroneTarget(ServerLevel level, ServerPlayer owner, Vec3 sourcePosition,
			Set<UUID> reservedTargets) {
		List<LivingEntity> candidates = level.getEntitiesOfClass(LivingEntity.class, owner.getBoundingBox().inflate(30.0D),
				living -> living.isAlive() && living != owner && !owner.isAlliedTo(living));
		LivingEntity best = null;
		double bestScore = Double.MAX_VALUE;
		Vec3 look = normalizeLook(owner);
		for (LivingEntity candidate : candidates) {
			if (reservedTargets != null && reservedTargets.contains(candidate.getUUID())) {
				continue;
			}
			Vec3 targetPoint = candidate.position().add(0.0D, candidate.getBbHeight() * 0.45D, 0.0D);
			double distance = sourcePosition.distanceTo(targetPoint);
			if (distance > 30.0D) {
				continue;
			}
			Vec3 offset = targetPoint.subtract(sourcePosition).normalize();
			double anglePenalty = 1.0D - Math.max(-0.25D, look.dot(offset));
			double score = distance + anglePenalty * 8.0D;
			if (score < bestScore) {
				bestScore = score;
				best = candidate;
			}
		}
		return best;
	}

	/**
	 * Looks the UUID up only within 30 blocks of the owner's box and drops dead, allied or owner
	 * matches; null makes an engaging drone return.
	 */
	@Nullable
	private static LivingEntity resolveAwakeShardDroneTargetByUuid(ServerLevel level, ServerPlayer owner, String targetUuid) {
		if (targetUuid == null || targetUuid.isBlank())
			return null;
		UUID uuid = parseUuid(targetUuid);
		if (uuid == null)
			return null;
		for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class, owner.getBoundingBox().inflate(30.0D),
				living -> living.isAlive() && living.getUUID().equals(uuid) && living != owner && !owner.isAlliedTo(living))) {
			return candidate;
		}
		return null;
	}

	/**
	 * Points the intent toward the target while engaging or the orbit point while returning,
	 * falling back to the look vector when that offset is near zero. The intent covers one tick
	 * before to two ticks after now, which is why the drones are republished every tick.
	 */
	private static CompoundTag buildAwakeShardDroneIntent(ServerPlayer owner, CompoundTag drone, int index, long now, Vec3 position) {
		Vec3 direction = normalizeLook(owner);
		if ("ENGAGE".equals(drone.getString("mode"))) {
			LivingEntity target = resolveAwakeShardDroneTargetByUuid(owner.serverLevel(), owner, drone.getString("target_uuid"));
			if (target != null) {
				Vec3 targetPoint = target.position().add(0.0D, target.getBbHeight() * 0.55D, 0.0D);
				direction = targetPoint.subtract(position);
			}
		} else if ("RETURN".equals(drone.getString("mode"))) {
			Vec3 orbit = resolveAwakeShardDroneOrbitPosition(owner, index, now);
			direction = orbit.subtract(position);
		}
		if (direction.lengthSqr() <= 1.0E-6D) {
			direction = normalizeLook(owner);
		} else {
			direction = direction.normalize();
		}
		return InteractionEngine.buildRuntimeObjectIntent(
			AWAKE_SHARD_RUNTIME_PUBLISHER,
			drone.getString("id"),
			"diagoldze_awake_shard_drone",
			InteractionProfileId.PROJECTILE_LIGHT,
			CombatStyleDetector.detectStyle(owner),
			InteractionIntentShape.projectile(0.7D, 2.2D),
			1.10F,
			0.85F,
			0.65F,
			0.12F,
			0.18F,
			0.12F,
			0.45F,
			0.35F,
			0.90F,
			2,
			0.75F,
			InteractionSceneType.BREACH_LANE,
			java.util.Set.of(InteractionVerb.PROJECTILE, InteractionVerb.CUT, InteractionVerb.REDIRECTABLE, InteractionVerb.STRUCTURE_SHEAR),
			position,
			direction,
			now - 1L,
			now + 2L);
	}

	/**
	 * Puts the matching drone back in ORBIT with a 12-tick cooldown and runs a drone tick at once,
	 * so the cooling drone is dropped from the published set straight away; non-server owners and
	 * blank ids are ignored.
	 */
	public static void removeAwakeShardDroneByIntentId(LivingEntity owner, String intentId) {
		if (!(owner instanceof ServerPlayer serverPlayer) || intentId == null || intentId.isBlank()) {
			return;
		}
		ListTag drones = ensureAwakeShardDrones(serverPlayer);
		long now = serverPlayer.level().getGameTime();
		boolean changed = false;
		for (int index = 0; index < drones.size(); index++) {
			CompoundTag drone = drones.getCompound(index);
			if (intentId.equals(drone.getString("id"))) {
				drone.putString("mode", "ORBIT");
				drone.putLong("cooldown_until", now + 12L);
				drone.putLong("progress", 0L);
				drone.remove("anchor_x");
				drone.remove("anchor_y");
				drone.remove("anchor_z");
				drone.remove("target_uuid");
				changed = true;
			}
		}
		if (changed) {
			serverPlayer.getPersistentData().put(DiAlgodzeNbtKeys.AWAKE_SHARD_DRONES, drones);
			tickAwakeShardDrones(serverPlayer, now);
		}
	}

	/**
	 * Knocks the matching drone off course: its current position is shifted along the scene
	 * direction (or the look, if no scene), reversed for a negative sign, by at least 0.4 blocks,
	 * and it returns to orbit from there after a 2-tick cooldown.
	 */
	public static void redirectAwakeShardDroneByIntentId(LivingEntity owner, String intentId, InteractionSceneSpec sceneSpec, int sign, double strength) {
		if (!(owner instanceof ServerPlayer serverPlayer) || intentId == null || intentId.isBlank()) {
			return;
		}
		ListTag drones = ensureAwakeShardDrones(serverPlayer);
		long now = serverPlayer.level().getGameTime();
		boolean changed = false;
		for (int index = 0; index < drones.size(); index++) {
			CompoundTag drone = drones.getCompound(index);
			if (intentId.equals(drone.getString("id"))) {
				Vec3 current = resolveAwakeShardDronePosition(serverPlayer, drone, index, now);
				Vec3 redirected = current.add(normalizeRicochetDirection(
					sceneSpec == null ? serverPlayer.getLookAngle() : sceneSpec.direction(),
					sign).scale(Math.max(0.4D, strength)));
				drone.putString("mode", "RETURN");
				drone.putLong("progress", now);
				drone.putDouble("anchor_x", redirected.x);
				drone.putDouble("anchor_y", redirected.y);
				drone.putDouble("anchor_z", redirected.z);
				drone.remove("target_uuid");
				drone.putLong("cooldown_until", now + 2L);
				changed = true;
			}
		}
		if (changed) {
			serverPlayer.getPersistentData().put(DiAlgodzeNbtKeys.AWAKE_SHARD_DRONES, drones);
			tickAwakeShardDrones(serverPlayer, now);
		}
	}

	private static Vec3 lerpPosition(Vec3 start, Vec3 end, double progress) {
		return new Vec3(
				Mth.lerp(progress, start.x, end.x),
				Mth.lerp(progress, start.y, end.y),
				Mth.lerp(progress, start.z, end.z));
	}

	/**
	 * Two particle puffs at the feet and just above them mark the precast.
	 */
	private static void emitAwakePrecastTelegraph(ServerPlayer owner) {
		ServerLevel level = owner.serverLevel();
		Vec3 center = owner.position().add(0.0D, 0.2D, 0.0D);
		level.sendParticles(ParticleTypes.WAX_ON,
				center.x, center.y, center.z,
				10, 0.55D, 0.15D, 0.55D, 0.005D);
		level.sendParticles(ParticleTypes.ENCHANTED_HIT,
				center.x, center.y + 0.45D, center.z,
				4, 0.2D, 0.2D, 0.2D, 0.002D);
	}

	/**
	 * Awake duration is fixed at 600 ticks, 30 seconds at the normal 20 ticks per second.
	 */
	private static int getAwakeDurationTicks(ServerPlayer owner) {
		return Math.max(40, 600);
	}

	/**
	 * No gain while awake or for a non-positive amount; the total is capped at 100.
	 */
	private static void addGildProgress(ServerPlayer owner, float amount) {
		if (owner == null || amount <= 0.0F || isAwakeActive(owner))
			return;
		CompoundTag nbt = owner.getPersistentData();
		float next = Math.min(100.0F, nbt.getFloat(DiAlgodzeNbtKeys.GILD_PROGRESS) + amount);
		nbt.putFloat(DiAlgodzeNbtKeys.GILD_PROGRESS, next);
	}

	/**
	 * Rebuilds the list keeping other casters' entries in order, drops this caster's entries and
	 * appends one fresh entry with count min(100, old + add). Awake boosts the add to max(add + 1,
	 * ceil(1.5 × add)): 2 becomes 3, 5 becomes 8, 10 becomes 15. With several entries for one
	 * caster, the last one's count is the one carried over.
	 */
	private static void applyGildStacks(ServerPlayer owner, LivingEntity target, int addCount) {
		if (owner == null || target == null || addCount <= 0)
			return;
		int effectiveAddCount = isAwakeActive(owner) ? Math.max(addCount + 1, Mth.ceil(addCount * 1.5F)) : addCount;
		CompoundTag nbt = target.getPersistentData();
		ListTag states = nbt.getList(STACK_LIST, Tag.TAG_COMPOUND);
		ListTag updated = new ListTag();
		UUID caster = owner.getUUID();
		int ownerStacks = 0;
		long now = owner.level().getGameTime();
		for (int i = 0; i < states.size(); i++) {
			CompoundTag entry = states.getCompound(i).copy();
			UUID casterId = parseUuid(entry.getString("caster_uuid"));
			if (caster.equals(casterId)) {
				ownerStacks = Math.max(0, entry.getInt("count"));
				continue;
			}
			updated.add(entry);
		}
		CompoundTag ownerEntry = new CompoundTag();
		ownerEntry.putString("caster_uuid", caster.toString());
		ownerEntry.putInt("count", Math.min(100, ownerStacks + effectiveAddCount));
		ownerEntry.putLong("last_tick", now);
		updated.add(ownerEntry);
		nbt.put(STACK_LIST, updated);
	}

	/**
	 * Sums and removes every entry for this owner, and removes the key when no other caster
	 * remains.
	 */
	private static int consumeOwnerStacks(ServerPlayer owner, LivingEntity target) {
		if (owner == null || target == null)
			return 0;
		CompoundTag nbt = target.getPersistentData();
		ListTag states = nbt.getList(STACK_LIST, Tag.TAG_COMPOUND);
		if (states.isEmpty())
			return 0;
		ListTag kept = new ListTag();
		UUID ownerId = owner.getUUID();
		int consumed = 0;
		for (int i = 0; i < states.size(); i++) {
			CompoundTag entry = states.getCompound(i).copy();
			UUID casterId = parseUuid(entry.getString("caster_uuid"));
			int count = Math.max(0, entry.getInt("count"));
			if (ownerId.equals(casterId)) {
				consumed += count;
				continue;
			}
			kept.add(entry);
		}
		if (kept.isEmpty()) {
			nbt.remove(STACK_LIST);
		} else {
			nbt.put(STACK_LIST, kept);
		}
		return consumed;
	}

	/**
	 * An empty hand or a marked weapon needs no room; a real item needs a stack with space or a
	 * free slot.
	 */
	private static boolean canMoveMainHandToInventory(ServerPlayer owner) {
		if (owner == null)
			return false;
		ItemStack main = owner.getMainHandItem();
		if (main.isEmpty() || isTemporaryWeapon(main))
			return true;
		return owner.getInventory()
				.getSlotWithRemainingSpace(main) >= 0
				|| owner.getInventory().getFreeSlot() >= 0;
	}

	/**
	 * A marked weapon in hand is discarded rather than stashed. A real item is copied into the
	 * inventory; whatever did not fit goes back to the hand and the call fails, while the part
	 * that fit stays in the inventory.
	 */
	private static boolean moveMainHandToInventory(ServerPlayer owner) {
		if (owner == null)
			return false;
		ItemStack main = owner.getMainHandItem();
		if (main.isEmpty())
			return true;
		if (isTemporaryWeapon(main)) {
			owner.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
			owner.containerMenu.broadcastChanges();
			return true;
		}
		ItemStack copy = main.copy();
		// A marked placeholder holds the selected slot so the copy cannot merge back into it.
		owner.setItemInHand(InteractionHand.MAIN_HAND,
				createTemporaryWeapon(new ItemStack(KagurabachiCraftModItems.DI_ALGODZE_GOLDEN_SWORD.get())));
		owner.getInventory().add(copy);
		if (!copy.isEmpty()) {
			owner.setItemInHand(InteractionHand.MAIN_HAND, copy);
			owner.containerMenu.broadcastChanges();
			return false;
		}
		owner.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
		owner.containerMenu.broadcastChanges();
		return true;
	}

	/**
	 * Marks the stack with a boolean in its custom data, replacing any custom data it had.
	 */
	private static ItemStack createTemporaryWeapon(ItemStack stack) {
		CompoundTag tag = new CompoundTag();
		tag.putBoolean("diagoldze_temp_weapon", true);
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
		return stack;
	}

	/**
	 * False for null, empty or unmarked stacks.
	 */
	private static boolean isTemporaryWeapon(ItemStack stack) {
		if (stack == null || stack.isEmpty() || !stack.has(DataComponents.CUSTOM_DATA))
			return false;
		CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
		if (customData == null)
			return false;
		return customData.copyTag().getBoolean("diagoldze_temp_weapon");
	}

	/**
	 * Empties the main hand if it holds a marked copy of the item, then removes one unit from the
	 * first inventory slot still holding a marked copy.
	 */
	private static void removeTemporaryWeapon(ServerPlayer owner, Item item) {
		if (owner == null || item == null)
			return;
		ItemStack main = owner.getMainHandItem();
		if (main.is(item) && isTemporaryWeapon(main)) {
			owner.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
		}
		for (int slot = 0; slot < owner.getInventory().getContainerSize(); slot++) {
			ItemStack stack = owner.getInventory().getItem(slot);
			if (stack.is(item) && isTemporaryWeapon(stack)) {
				owner.getInventory().removeItem(slot, 1);
				break;
			}
		}
		owner.containerMenu.broadcastChanges();
	}

	/**
	 * Null for null, blank or malformed strings, so callers can compare with equals without a
	 * guard.
	 */
	@Nullable
	private static UUID parseUuid(String raw) {
		if (raw == null || raw.isBlank())
			return null;
		try {
			return UUID.fromString(raw);
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	/**
	 * Searches a box around the eye-to-range segment, widened by radius + 1.6, and keeps entities
	 * inside the range and cone. Score is (1 - dot) × 80 + distance, so aim outweighs distance: a
	 * target at 10 blocks with dot 0.95 scores 14 and beats one dead ahead at 20 blocks.
	 */
	@Nullable
	private static LivingEntity resolveTarget(ServerPlayer owner, double range, double radius, double minDot) {
		Vec3 start = owner.getEyePosition();
		Vec3 look = normalizeLook(owner);
		Vec3 end = start.add(look.scale(range));
		AABB search = new AABB(start, end).inflate(radius + 1.6D);
		List<LivingEntity> targets = owner.serverLevel().getEntitiesOfClass(LivingEntity.class, search,
				living -> living.isAlive() && living != owner && !owner.isAlliedTo(living));
		LivingEntity best = null;
		double bestScore = Double.MAX_VALUE;
		for (LivingEntity target : targets) {
			Vec3 center = target.position().add(0.0D, target.getBbHeight() * 0.45D, 0.0D);
			Vec3 to = center.subtract(start);
			double dist = to.length();
			if (dist > range || dist < 0.01D)
				continue;
			Vec3 dir = to.normalize();
			double dot = look.dot(dir);
			if (dot < minDot)
				continue;
			double score = (1.0D - dot) * 80.0D + dist;
			if (score < bestScore) {
				bestScore = score;
				best = target;
			}
		}
		return best;
	}

	/**
	 * A zero look vector falls back to +Z so later normalizing and crossing stay defined.
	 */
	private static Vec3 normalizeLook(ServerPlayer owner) {
		Vec3 look = owner.getLookAngle();
		if (look.lengthSqr() <= 1.0E-6D)
			return new Vec3(0.0D, 0.0D, 1.0D);
		return look.normalize();
	}

	/**
	 * A negative sign reverses the direction; a zero direction becomes +Z first.
	 */
	private static Vec3 normalizeRicochetDirection(Vec3 direction, int sign) {
		Vec3 normalized = direction.lengthSqr() > 1.0E-6D ? direction.normalize() : new Vec3(0.0D, 0.0D, 1.0D);
		return sign < 0 ? normalized.scale(-1.0D) : normalized;
	}

	/**
	 * Fans charged swords across the right axis: t runs 0..1 over the swords and the offset is (t
	 * - 0.5) × 0.18 × count, so 5 swords get -0.45, -0.225, 0, 0.225 and 0.45, plus a small up
	 * wobble of sin(index × 1.7) × 0.04 × count, then the result is renormalized.
	 */
	private static Vec3 applySpread(Vec3 base, boolean charged, int index, int count) {
		if (!charged || count <= 1)
			return base;
		double t = count <= 1 ? 0.0D : (double) index / (double) (count - 1);
		double yawOffset = (t - 0.5D) * (0.18D * count);
		Vec3 right = base.cross(new Vec3(0.0D, 1.0D, 0.0D));
		if (right.lengthSqr() <= 1.0E-6D) {
			right = new Vec3(1.0D, 0.0D, 0.0D);
		} else {
			right = right.normalize();
		}
		Vec3 up = right.cross(base).normalize();
		Vec3 spread = base.add(right.scale(yawOffset)).add(up.scale(Math.sin(index * 1.7D) * 0.04D * count));
		return spread.normalize();
	}

	/**
	 * Sends one sword at 1.95 blocks per tick with yaw and pitch taken from the direction so it
	 * faces its flight; the shot is skipped if the entity type cannot be created.
	 */
	private static void spawnSecondarySword(ServerPlayer owner, Vec3 start, Vec3 direction, float damage,
			double aoeRadius, boolean charged) {
		DiAlgodzeSwordShotEntity sword = KagurabachiCraftModEntities.DI_ALGODZE_SWORD_SHOT.get()
				.create(owner.serverLevel());
		if (sword == null)
			return;
		sword.setOwner(owner);
		sword.configure(damage, aoeRadius,
				charged ? "diagoldze_secondary_sword_volley" : "diagoldze_secondary_sword_shot", charged);
		sword.setPos(start.x, start.y, start.z);
		sword.setDeltaMovement(direction.scale(1.95D));
		sword.setYRot((float) Mth.wrapDegrees(Math.toDegrees(Math.atan2(direction.z, direction.x)) - 90.0D));
		sword.setXRot((float) Mth.wrapDegrees(-Math.toDegrees(Math.atan2(direction.y,
				Math.sqrt(direction.x * direction.x + direction.z * direction.z)))));
		owner.serverLevel().addFreshEntity(sword);
	}

	/**
	 * Raycasts against block collision shapes, ignoring fluids; a miss gives null.
	 */
	@Nullable
	private static Vec3 resolveBlockLookPoint(ServerPlayer owner, double range) {
		Vec3 start = owner.getEyePosition();
		Vec3 end = start.add(normalizeLook(owner).scale(range));
		BlockHitResult hit = owner.level().clip(
				new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
		if (hit.getType() == HitResult.Type.BLOCK)
			return hit.getLocation();
		return null;
	}

	private static int transmuteZoneTemporarily(ServerPlayer owner, Vec3 center, double radius, int maxBlocks) {
		return transmuteZoneTemporarily(owner, List.of(center), radius, maxBlocks);
	}

	/**
	 * Restores any earlier set first, so an owner tracks one set at a time. Turns every eligible
	 * block in a cylinder of 5 layers, from one below the owner's feet to three above, into gold
	 * and records each old state. Columns are tested from their offsets plus 0.5, so radius 8
	 * checks a 17×17 grid per layer.
	 */
	private static int transmuteCylinderAroundOwner(ServerPlayer owner, double radius, int maxBlocks) {
		if (!(owner.level() instanceof ServerLevel level))
			return 0;
		revertUtilityBlocks(owner);
		ListTag list = new ListTag();
		BlockPos center = owner.blockPosition();
		int ir = Math.max(1, Mth.ceil(radius));
		int mutated = 0;
		int minY = center.getY() - 1;
		int maxY = center.getY() + 3;
		for (int y = minY; y <= maxY; y++) {
			for (int x = -ir; x <= ir; x++) {
				for (int z = -ir; z <= ir; z++) {
					double dx = x + 0.5D;
					double dz = z + 0.5D;
					if (dx * dx + dz * dz > radius * radius) {
						continue;
					}
					BlockPos pos = new BlockPos(center.getX() + x, y, center.getZ() + z);
					BlockState state = level.getBlockState(pos);
					// Air, bedrock, barriers and existing gold are skipped, so only blocks this
					// cast changed are recorded for restore.
					if (state.isAir() || state.is(Blocks.BEDROCK) || state.is(Blocks.BARRIER)
							|| state.is(Blocks.GOLD_BLOCK)) {
						continue;
					}
					CompoundTag entry = new CompoundTag();
					entry.put("pos", NbtUtils.writeBlockPos(pos));
					entry.put("state", NbtUtils.writeBlockState(state));
					list.add(entry);
					level.setBlock(pos, Blocks.GOLD_BLOCK.defaultBlockState(), 3);
					mutated++;
					// Reaching the budget stores the partial list with the same 90-tick revert as
					// a full pass.
					if (mutated >= maxBlocks) {
						CompoundTag ownerNbt = owner.getPersistentData();
						ownerNbt.put(TRANSMUTED_BLOCKS, list);
						ownerNbt.putLong(TRANSMUTE_REVERT_AT, level.getGameTime() + 90L);
						return mutated;
					}
				}
			}
		}
		if (mutated <= 0)
			return 0;
		CompoundTag ownerNbt = owner.getPersistentData();
		ownerNbt.put(TRANSMUTED_BLOCKS, list);
		ownerNbt.putLong(TRANSMUTE_REVERT_AT, level.getGameTime() + 90L);
		return mutated;
	}

	/**
	 * Scans every player's transmute list in the level; true only for a gold block at a tracked
	 * position.
	 */
	public static boolean isProtectedGoldBlock(@Nullable ServerLevel level, @Nullable BlockPos pos) {
		if (level == null || pos == null || !level.getBlockState(pos).is(Blocks.GOLD_BLOCK)) {
			return false;
		}
		for (ServerPlayer player : level.players()) {
			CompoundTag nbt = player.getPersistentData();
			if (!nbt.contains(TRANSMUTED_BLOCKS, Tag.TAG_LIST)) {
				continue;
			}
			ListTag list = nbt.getList(TRANSMUTED_BLOCKS, Tag.TAG_COMPOUND);
			for (int i = 0; i < list.size(); i++) {
				CompoundTag entry = list.getCompound(i);
				if (!entry.contains("pos", Tag.TAG_COMPOUND)) {
					continue;
				}
				BlockPos trackedPos = NbtUtils.readBlockPos(entry, "pos").orElse(null);
				if (trackedPos != null && trackedPos.equals(pos)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Collects positions in a sphere around each centre, stopping once it has twice maxBlocks,
	 * then changes eligible blocks in the order collected until maxBlocks. The vertical span is
	 * -max(2, ir/2) to max(3, ir/2), so radius 9 checks y -4..4 and flattens the sphere.
	 */
	private static int transmuteZoneTemporarily(ServerPlayer owner, List<Vec3> centers, double radius, int maxBlocks) {
		if (!(owner.level() instanceof ServerLevel level))
			return 0;
		revertUtilityBlocks(owner);
		ListTag list = new ListTag();
		Set<BlockPos> candidates = new LinkedHashSet<>();
		int ir = Math.max(1, Mth.ceil(radius));
		for (Vec3 center : centers) {
			if (center == null)
				continue;
			BlockPos centerPos = BlockPos.containing(center);
			for (int x = -ir; x <= ir; x++) {
				for (int y = -Math.max(2, ir / 2); y <= Math.max(3, ir / 2); y++) {
					for (int z = -ir; z <= ir; z++) {
						BlockPos pos = centerPos.offset(x, y, z);
						double dx = (pos.getX() + 0.5D) - center.x;
						double dy = (pos.getY() + 0.5D) - center.y;
						double dz = (pos.getZ() + 0.5D) - center.z;
						if (dx * dx + dy * dy + dz * dz > radius * radius) {
							continue;
						}
						candidates.add(pos.immutable());
						// The breaks at each loop level stop the scan once enough candidates
						// exist, bounding the work for large radii.
						if (candidates.size() >= maxBlocks * 2) {
							break;
						}
					}
					if (candidates.size() >= maxBlocks * 2)
						break;
				}
				if (candidates.size() >= maxBlocks * 2)
					break;
			}
		}
		int mutated = 0;
		for (BlockPos pos : candidates) {
			BlockState state = level.getBlockState(pos);
			if (state.isAir() || state.is(Blocks.BEDROCK) || state.is(Blocks.BARRIER) || state.is(Blocks.GOLD_BLOCK)) {
				continue;
			}
			CompoundTag entry = new CompoundTag();
			entry.put("pos", NbtUtils.writeBlockPos(pos));
			entry.put("state", NbtUtils.writeBlockState(state));
			list.add(entry);
			level.setBlock(pos, Blocks.GOLD_BLOCK.defaultBlockState(), 3);
			mutated++;
			if (mutated >= maxBlocks) {
				break;
			}
		}
		if (mutated <= 0)
			return 0;
		CompoundTag ownerNbt = owner.getPersistentData();
		ownerNbt.put(TRANSMUTED_BLOCKS, list);
		ownerNbt.putLong(TRANSMUTE_REVERT_AT, level.getGameTime() + 90L);
		return mutated;
	}

	/**
	 * A player can be exempted by adaptation; otherwise all actions are blocked for the duration
	 * and the contact is recorded. Other entities get slowness amplifier 5, horizontal speed cut
	 * to 18% and vertical speed zeroed.
	 */
	private static void applyGoldStun(ServerPlayer owner, LivingEntity target, AbilitySlot slot, int durationTicks) {
		if (target instanceof Player targetPlayer) {
			if (AdaptationRuntime.shouldIgnoreStatusApplication(targetPlayer, null,
					AdaptationPhenomenonCatalog.buildPhenomenonId("DiAlgodze", slot))) {
				return;
			}
			PlayerActionFlags.blockAllForTicks(targetPlayer, PlayerActionBlockSource.DI_ALGODZE_GOLD_STUN, durationTicks);
			AdaptationPhenomenonTracker.recordControlContact(targetPlayer, owner,
					AdaptationPhenomenonCatalog.buildPhenomenonId("DiAlgodze", slot));
			return;
		}
		target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, durationTicks, 5, false, true, true));
		target.setDeltaMovement(target.getDeltaMovement().multiply(0.18D, 0.0D, 0.18D));
		// Flags the changed velocity so it is sent to clients.
		target.hurtMarked = true;
	}

	/**
	 * Samples the segment at least 6 times, about 1.6 samples per block, collects positions within
	 * radius of each sample, and turns up to 100 eligible ones to gold; these changes are not
	 * recorded for restore.
	 */
	private static void transmuteLineBlocks(ServerPlayer owner, Vec3 start, Vec3 end, double radius) {
		ServerLevel level = owner.serverLevel();
		Vec3 delta = end.subtract(start);
		int steps = Math.max(6, (int) Math.ceil(delta.length() * 1.6D));
		List<BlockPos> candidates = new ArrayList<>();
		int ir = Math.max(1, (int) Math.ceil(radius));
		for (int i = 0; i <= steps; i++) {
			double t = (double) i / steps;
			Vec3 point = start.add(delta.scale(t));
			BlockPos center = BlockPos.containing(point);
			for (int x = -ir; x <= ir; x++) {
				for (int y = -ir; y <= ir; y++) {
					for (int z = -ir; z <= ir; z++) {
						BlockPos pos = center.offset(x, y, z);
						if (pos.distSqr(center) > radius * radius)
							continue;
						candidates.add(pos);
					}
				}
			}
		}
		int changed = 0;
		for (BlockPos pos : candidates) {
			BlockState state = level.getBlockState(pos);
			if (state.isAir() || state.is(Blocks.BEDROCK) || state.is(Blocks.BARRIER) || state.is(Blocks.GOLD_BLOCK))
				continue;
			level.setBlock(pos, Blocks.GOLD_BLOCK.defaultBlockState(), 3);
			changed++;
			if (changed >= 100)
				break;
		}
	}

	/**
	 * Before the revert tick, any tracked block that changed is set back to gold; at or after it,
	 * or with no revert tick stored, the old blocks are restored.
	 */
	private static void tickUtilityRestore(ServerPlayer owner, long now) {
		CompoundTag nbt = owner.getPersistentData();
		if (!nbt.contains(TRANSMUTED_BLOCKS, Tag.TAG_LIST))
			return;
		long revertAt = nbt.getLong(TRANSMUTE_REVERT_AT);
		if (revertAt > 0L && now < revertAt) {
			enforceTransmutedGoldBlocks(owner);
			return;
		}
		revertUtilityBlocks(owner);
	}

	/**
	 * Sets gold again at tracked positions that are no longer gold, holding the area until the
	 * revert tick.
	 */
	private static void enforceTransmutedGoldBlocks(ServerPlayer owner) {
		if (owner == null || !(owner.level() instanceof ServerLevel level))
			return;
		CompoundTag nbt = owner.getPersistentData();
		if (!nbt.contains(TRANSMUTED_BLOCKS, Tag.TAG_LIST))
			return;
		ListTag list = nbt.getList(TRANSMUTED_BLOCKS, Tag.TAG_COMPOUND);
		for (int i = 0; i < list.size(); i++) {
			CompoundTag entry = list.getCompound(i);
			if (!entry.contains("pos", Tag.TAG_COMPOUND))
				continue;
			BlockPos pos = NbtUtils.readBlockPos(entry, "pos").orElse(null);
			if (pos == null)
				continue;
			if (!level.getBlockState(pos).is(Blocks.GOLD_BLOCK)) {
				level.setBlock(pos, Blocks.GOLD_BLOCK.defaultBlockState(), 3);
			}
		}
	}

	/**
	 * Writes back each recorded state and then drops both keys, even for entries that could not be
	 * read. In a non-server level only the keys are dropped.
	 */
	private static void revertUtilityBlocks(ServerPlayer owner) {
		if (owner == null)
			return;
		CompoundTag nbt = owner.getPersistentData();
		if (!(owner.level() instanceof ServerLevel level)) {
			nbt.remove(TRANSMUTED_BLOCKS);
			nbt.remove(TRANSMUTE_REVERT_AT);
			return;
		}
		ListTag list = nbt.getList(TRANSMUTED_BLOCKS, Tag.TAG_COMPOUND);
		for (int i = 0; i < list.size(); i++) {
			CompoundTag entry = list.getCompound(i);
			if (!entry.contains("pos", Tag.TAG_COMPOUND) || !entry.contains("state", Tag.TAG_COMPOUND))
				continue;
			BlockPos pos = NbtUtils.readBlockPos(entry, "pos").orElse(null);
			BlockState state = NbtUtils.readBlockState(level.holderLookup(Registries.BLOCK), entry.getCompound("state"));
			if (pos == null || state == null)
				continue;
			// Only restore blocks that are still gold
			if (level.getBlockState(pos).is(Blocks.GOLD_BLOCK)) {
				level.setBlock(pos, state, 3);
			}
		}
		nbt.remove(TRANSMUTED_BLOCKS);
		nbt.remove(TRANSMUTE_REVERT_AT);
	}

	/**
	 * Turning on keeps an existing since-tick; turning off removes all statue keys and restores
	 * the saved flags and effects.
	 */
	private static void setPermaGoldState(LivingEntity target, UUID ownerId, boolean active) {
		CompoundTag nbt = target.getPersistentData();
		if (!active) {
			nbt.remove(DiAlgodzeNbtKeys.PERMA_GOLD_STATE);
			nbt.remove(DiAlgodzeNbtKeys.TEMP_GOLD_STATUE_UNTIL_TICK);
			nbt.remove(DiAlgodzeNbtKeys.GOLD_STATUE_OWNER);
			nbt.remove(DiAlgodzeNbtKeys.GOLD_STATUE_SINCE_TICK);
			nbt.remove(DiAlgodzeNbtKeys.GOLD_STATUE_STATUS);
			clearGoldStatueEffects(target);
			return;
		}
		nbt.putBoolean(DiAlgodzeNbtKeys.PERMA_GOLD_STATE, true);
		nbt.putString(DiAlgodzeNbtKeys.GOLD_STATUE_OWNER, ownerId.toString());
		nbt.putBoolean(DiAlgodzeNbtKeys.GOLD_STATUE_STATUS, true);
		if (!nbt.contains(DiAlgodzeNbtKeys.GOLD_STATUE_SINCE_TICK)) {
			nbt.putLong(DiAlgodzeNbtKeys.GOLD_STATUE_SINCE_TICK, target.level().getGameTime());
		}
		applyGoldStatueEffects(target);
	}

	/**
	 * Resets the since-tick and overwrites the until-tick on each call, so a later shorter cast
	 * shortens a running one; the permanent flag is left untouched.
	 */
	private static void setTemporaryGoldStatueState(LivingEntity target, UUID ownerId, int durationTicks) {
		if (target == null || durationTicks <= 0)
			return;
		CompoundTag nbt = target.getPersistentData();
		nbt.putString(DiAlgodzeNbtKeys.GOLD_STATUE_OWNER, ownerId.toString());
		nbt.putBoolean(DiAlgodzeNbtKeys.GOLD_STATUE_STATUS, true);
		nbt.putLong(DiAlgodzeNbtKeys.GOLD_STATUE_SINCE_TICK, target.level().getGameTime());
		nbt.putLong(DiAlgodzeNbtKeys.TEMP_GOLD_STATUE_UNTIL_TICK, target.level().getGameTime() + durationTicks);
		applyGoldStatueEffects(target);
	}

	/**
	 * Freezes the entity in place. The first call saves rotation, invulnerability, invisibility,
	 * any invisibility effect and mob AI, each only if not yet saved; every call then pins
	 * rotations, including the previous-tick values, and refreshes 12-tick effects. Players also
	 * get a 6-tick action block, renewed every second tick by tickGoldStatueStates.
	 */
	private static void applyGoldStatueEffects(LivingEntity target) {
		if (target == null)
			return;
		CompoundTag nbt = target.getPersistentData();
		nbt.putBoolean(DiAlgodzeNbtKeys.GOLD_STATUE_APPLIED, true);
		nbt.putBoolean(DiAlgodzeNbtKeys.GOLD_STATUE_STATUS, true);
		if (!nbt.contains(DiAlgodzeNbtKeys.GOLD_STATUE_FROZEN_YAW, Tag.TAG_FLOAT)) {
			nbt.putFloat(DiAlgodzeNbtKeys.GOLD_STATUE_FROZEN_YAW, target.getYRot());
		}
		if (!nbt.contains(DiAlgodzeNbtKeys.GOLD_STATUE_FROZEN_PITCH, Tag.TAG_FLOAT)) {
			nbt.putFloat(DiAlgodzeNbtKeys.GOLD_STATUE_FROZEN_PITCH, target.getXRot());
		}
		if (!nbt.contains(DiAlgodzeNbtKeys.GOLD_STATUE_FROZEN_HEAD_YAW, Tag.TAG_FLOAT)) {
			nbt.putFloat(DiAlgodzeNbtKeys.GOLD_STATUE_FROZEN_HEAD_YAW, target.getYHeadRot());
		}
		if (!nbt.contains(DiAlgodzeNbtKeys.GOLD_STATUE_FROZEN_BODY_YAW, Tag.TAG_FLOAT)) {
			nbt.putFloat(DiAlgodzeNbtKeys.GOLD_STATUE_FROZEN_BODY_YAW, target.yBodyRot);
		}
		target.setDeltaMovement(0.0D, Math.min(STATUE_FROZEN_Y, target.getDeltaMovement().y), 0.0D);
		target.hurtMarked = true;
		float frozenYaw = nbt.getFloat(DiAlgodzeNbtKeys.GOLD_STATUE_FROZEN_YAW);
		float frozenPitch = nbt.getFloat(DiAlgodzeNbtKeys.GOLD_STATUE_FROZEN_PITCH);
		float frozenHeadYaw = nbt.getFloat(DiAlgodzeNbtKeys.GOLD_STATUE_FROZEN_HEAD_YAW);
		float frozenBodyYaw = nbt.getFloat(DiAlgodzeNbtKeys.GOLD_STATUE_FROZEN_BODY_YAW);
		target.setYRot(frozenYaw);
		target.setXRot(frozenPitch);
		target.setYHeadRot(frozenHeadYaw);
		target.setYBodyRot(frozenBodyYaw);
		// The previous-tick rotations are pinned too, so interpolation between ticks shows no
		// turning.
		target.yRotO = frozenYaw;
		target.xRotO = frozenPitch;
		target.yHeadRotO = frozenHeadYaw;
		target.yBodyRotO = frozenBodyYaw;
		target.setOnGround(true);
		target.fallDistance = 0.0F;
		target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 12, 9, false, false, false));
		target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 12, 6, false, false, false));
		target.addEffect(new MobEffectInstance(MobEffects.JUMP, 12, 250, false, false, false));
		// The flags are saved before being forced on below, so clearGoldStatueEffects restores the
		// values from before the statue.
		if (!nbt.contains(DiAlgodzeNbtKeys.GOLD_STATUE_HAD_INVULNERABLE, Tag.TAG_BYTE)) {
			nbt.putBoolean(DiAlgodzeNbtKeys.GOLD_STATUE_HAD_INVULNERABLE, target.isInvulnerable());
		}
		if (!nbt.contains(DiAlgodzeNbtKeys.GOLD_STATUE_HAD_INVISIBLE, Tag.TAG_BYTE)) {
			nbt.putBoolean(DiAlgodzeNbtKeys.GOLD_STATUE_HAD_INVISIBLE, target.isInvisible());
		}
		if (!nbt.contains(DiAlgodzeNbtKeys.GOLD_STATUE_HAD_INVISIBILITY_EFFECT, Tag.TAG_BYTE)) {
			MobEffectInstance existingInvisibility = target.getEffect(MobEffects.INVISIBILITY);
			boolean hadEffect = existingInvisibility != null;
			nbt.putBoolean(DiAlgodzeNbtKeys.GOLD_STATUE_HAD_INVISIBILITY_EFFECT, hadEffect);
			if (hadEffect) {
				nbt.putInt(DiAlgodzeNbtKeys.GOLD_STATUE_INVISIBILITY_DURATION,
						existingInvisibility.getDuration());
				nbt.putInt(DiAlgodzeNbtKeys.GOLD_STATUE_INVISIBILITY_AMPLIFIER,
						existingInvisibility.getAmplifier());
				nbt.putBoolean(DiAlgodzeNbtKeys.GOLD_STATUE_INVISIBILITY_AMBIENT,
						existingInvisibility.isAmbient());
				nbt.putBoolean(DiAlgodzeNbtKeys.GOLD_STATUE_INVISIBILITY_VISIBLE,
						existingInvisibility.isVisible());
				nbt.putBoolean(DiAlgodzeNbtKeys.GOLD_STATUE_INVISIBILITY_ICON,
						existingInvisibility.showIcon());
			}
		}
		// Invisible and invulnerable while frozen; the saved flags undo this on clear.
		target.setInvulnerable(true);
		target.setInvisible(true);
		target.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 12, 0, false, false, false));
		if (target instanceof Mob mob) {
			if (!nbt.contains(DiAlgodzeNbtKeys.GOLD_STATUE_HAD_NO_AI, Tag.TAG_BYTE)) {
				nbt.putBoolean(DiAlgodzeNbtKeys.GOLD_STATUE_HAD_NO_AI, mob.isNoAi());
			}
			// Mobs stop acting; the saved no-AI flag puts back whatever setting they had.
			mob.setNoAi(true);
		}
		if (target instanceof Player player) {
			PlayerActionFlags.blockAllForTicks(player, PlayerActionBlockSource.DI_ALGODZE_GOLD_STATUE, 6);
			AdaptationPhenomenonTracker.recordControlContact(player, null,
					AdaptationPhenomenonCatalog.buildPhenomenonId("DiAlgodze", AbilitySlot.SPECIAL));
		}
	}

	/**
	 * Undoes applyGoldStatueEffects from its saved values. Slowness, weakness and jump effects are
	 * removed whatever their source, and a saved invisibility effect is reinstated with the
	 * duration it had at first application, at least 1 tick. All saved keys are dropped so the
	 * next statue takes a fresh snapshot.
	 */
	private static void clearGoldStatueEffects(LivingEntity target) {
		if (target == null)
			return;
		CompoundTag nbt = target.getPersistentData();
		nbt.remove(DiAlgodzeNbtKeys.GOLD_STATUE_APPLIED);
		nbt.remove(DiAlgodzeNbtKeys.GOLD_STATUE_STATUS);
		target.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
		target.removeEffect(MobEffects.WEAKNESS);
		target.removeEffect(MobEffects.JUMP);
		// A missing saved flag reads false, so an entity with no snapshot ends up vulnerable and
		// visible.
		target.setInvulnerable(nbt.getBoolean(DiAlgodzeNbtKeys.GOLD_STATUE_HAD_INVULNERABLE));
		nbt.remove(DiAlgodzeNbtKeys.GOLD_STATUE_HAD_INVULNERABLE);
		target.setInvisible(nbt.getBoolean(DiAlgodzeNbtKeys.GOLD_STATUE_HAD_INVISIBLE));
		nbt.remove(DiAlgodzeNbtKeys.GOLD_STATUE_HAD_INVISIBLE);
		boolean hadInvisibilityEffect = nbt.getBoolean(DiAlgodzeNbtKeys.GOLD_STATUE_HAD_INVISIBILITY_EFFECT);
		target.removeEffect(MobEffects.INVISIBILITY);
		if (hadInvisibilityEffect) {
			target.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY,
					Math.max(1, nbt.getInt(DiAlgodzeNbtKeys.GOLD_STATUE_INVISIBILITY_DURATION)),
					nbt.getInt(DiAlgodzeNbtKeys.GOLD_STATUE_INVISIBILITY_AMPLIFIER),
					nbt.getBoolean(DiAlgodzeNbtKeys.GOLD_STATUE_INVISIBILITY_AMBIENT),
					nbt.getBoolean(DiAlgodzeNbtKeys.GOLD_STATUE_INVISIBILITY_VISIBLE),
					nbt.getBoolean(DiAlgodzeNbtKeys.GOLD_STATUE_INVISIBILITY_ICON)));
		}
		nbt.remove(DiAlgodzeNbtKeys.GOLD_STATUE_HAD_INVISIBILITY_EFFECT);
		nbt.remove(DiAlgodzeNbtKeys.GOLD_STATUE_INVISIBILITY_DURATION);
		nbt.remove(DiAlgodzeNbtKeys.GOLD_STATUE_INVISIBILITY_AMPLIFIER);
		nbt.remove(DiAlgodzeNbtKeys.GOLD_STATUE_INVISIBILITY_AMBIENT);
		nbt.remove(DiAlgodzeNbtKeys.GOLD_STATUE_INVISIBILITY_VISIBLE);
		nbt.remove(DiAlgodzeNbtKeys.GOLD_STATUE_INVISIBILITY_ICON);
		nbt.remove(DiAlgodzeNbtKeys.GOLD_STATUE_FROZEN_YAW);
		nbt.remove(DiAlgodzeNbtKeys.GOLD_STATUE_FROZEN_PITCH);
		nbt.remove(DiAlgodzeNbtKeys.GOLD_STATUE_FROZEN_HEAD_YAW);
		nbt.remove(DiAlgodzeNbtKeys.GOLD_STATUE_FROZEN_BODY_YAW);
		// The saved AI flag is read before its key is removed; a missing key turns AI back on.
		if (target instanceof Mob mob) {
			boolean hadNoAi = nbt.getBoolean(DiAlgodzeNbtKeys.GOLD_STATUE_HAD_NO_AI);
			mob.setNoAi(hadNoAi);
			nbt.remove(DiAlgodzeNbtKeys.GOLD_STATUE_HAD_NO_AI);
		}
		if (target instanceof Player player) {
			// Clears only the statue's block source, so other blocks such as the gold stun remain.
			PlayerActionFlags.clearAllBlocked(player, PlayerActionBlockSource.DI_ALGODZE_GOLD_STATUE);
		}
	}

}
