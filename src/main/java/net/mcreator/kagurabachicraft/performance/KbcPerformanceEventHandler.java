/*
 * Applies server-side performance game rules: idle, distant managed NPCs tick less often, spawner
 * and automatic mob spawns are cancelled, item and experience entities and drops are suppressed,
 * and spawners are stripped from loaded chunks. Every rule check goes through isRuleEnabled, so
 * the performance-mode rule turns all of them on at once. Spawner removal has two stages: chunk
 * loads only queue positions into a per-dimension set, and the post level tick drains that set in
 * batches of at most 64 loaded positions, rechecking each block before removing it.
 */
package net.mcreator.kagurabachicraft.performance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.mcreator.kagurabachicraft.entity.npc.NPCDefenseRuntime;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.entity.TrialSpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber
public final class KbcPerformanceEventHandler {
	/**
	 * Inclusive window after a recorded attack or ability use during which an NPC counts as active
	 * and is never throttled.
	 */
	private static final long NPC_RECENT_ACTIVITY_TICKS = 60L;
	private static final int SPAWNER_REMOVAL_BUDGET_PER_TICK = 64;
	/**
	 * Pending spawner positions per dimension; the LinkedHashSet ignores duplicate positions and
	 * keeps queue order. A dimension's entry is dropped when its set drains or the spawner rule is
	 * off.
	 */
	private static final Map<ResourceKey<Level>, LinkedHashSet<BlockPos>> PENDING_SPAWNER_REMOVALS = new HashMap<>();

	private KbcPerformanceEventHandler() {
	}

	/**
	 * Returns true when the entity should tick this game tick. Non-managed entities, the client, a
	 * disabled throttling rule, dead or active NPCs and NPCs with a player in range always get
	 * true; only idle, distant NPCs are thinned out.
	 */
	public static boolean shouldRunManagedNpcTick(LivingEntity living) {
		if (living == null || living.level().isClientSide() || !NPCDefenseRuntime.isManagedNpc(living))
			return true;
		Level level = living.level();
		if (!isRuleEnabled(level, KagurabachiCraftModGameRules.KBC_NPC_FAR_TICK_THROTTLING))
			return true;
		if (!living.isAlive() || isManagedNpcActive(living))
			return true;
		// The radius game rule is raised to at least 16 blocks if a smaller value is set.
		int radius = Math.max(16, level.getGameRules().getInt(KagurabachiCraftModGameRules.KBC_NPC_FAR_TICK_RADIUS));
		if (level.getNearestPlayer(living, radius) != null)
			return true;
		int interval = Math.max(1, level.getGameRules().getInt(KagurabachiCraftModGameRules.KBC_NPC_FAR_TICK_INTERVAL));
		long now = level.getGameTime();
		// Adding the entity id staggers throttled NPCs across ticks instead of running them all on
		// the same one. Example: interval 4, game time 1001 and id 3 give 1004 mod 4 = 0, so this
		// NPC ticks now and next at 1005. floorMod keeps the result non-negative even if the int
		// cast wraps.
		return Math.floorMod((int) (now + living.getId()), interval) == 0;
	}

	@SubscribeEvent
	public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
		Level level = event.getEntity().level();
		if (level.isClientSide())
			return;
		MobSpawnType spawnType = event.getSpawnType();
		// Spawner spawns answer only to the spawner rule and return here, so the auto-spawn rule
		// never cancels them.
		if (MobSpawnType.isSpawner(spawnType)) {
			if (isRuleEnabled(level, KagurabachiCraftModGameRules.KBC_DISABLE_SPAWNERS))
				event.setSpawnCancelled(true);
			return;
		}
		// Any spawn that is neither from a spawner nor one of the manual types, such as a natural
		// spawn, is cancelled when auto spawns are disabled.
		if (!isManualSpawnType(spawnType) && isRuleEnabled(level, KagurabachiCraftModGameRules.KBC_DISABLE_AUTO_MOB_SPAWNS))
			event.setSpawnCancelled(true);
	}

	@SubscribeEvent
	public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
		Level level = event.getLevel();
		if (level.isClientSide())
			return;
		// Cancelling the join keeps every item entity out of the level, including items dropped by
		// players.
		if (event.getEntity() instanceof ItemEntity && isRuleEnabled(level, KagurabachiCraftModGameRules.KBC_SUPPRESS_ITEM_ENTITIES)) {
			event.setCanceled(true);
			return;
		}
		if (event.getEntity() instanceof ExperienceOrb && isRuleEnabled(level, KagurabachiCraftModGameRules.KBC_SUPPRESS_EXPERIENCE_ORBS))
			event.setCanceled(true);
	}

	@SubscribeEvent
	public static void onLivingDrops(LivingDropsEvent event) {
		Level level = event.getEntity().level();
		if (level.isClientSide())
			return;
		// Players are excluded, so only non-player deaths lose their loot.
		if (!(event.getEntity() instanceof Player) && isRuleEnabled(level, KagurabachiCraftModGameRules.KBC_DISABLE_MOB_LOOT))
			event.getDrops().clear();
	}

	@SubscribeEvent
	public static void onLivingExperienceDrop(LivingExperienceDropEvent event) {
		Level level = event.getEntity().level();
		if (level.isClientSide())
			return;
		if (!(event.getEntity() instanceof Player) && isRuleEnabled(level, KagurabachiCraftModGameRules.KBC_DISABLE_EXPERIENCE_DROPS))
			event.setDroppedExperience(0);
	}

	@SubscribeEvent
	public static void onBlockDrops(BlockDropsEvent event) {
		ServerLevel level = event.getLevel();
		if (isRuleEnabled(level, KagurabachiCraftModGameRules.KBC_DISABLE_BLOCK_DROPS))
			event.getDrops().clear();
		if (isRuleEnabled(level, KagurabachiCraftModGameRules.KBC_DISABLE_EXPERIENCE_DROPS))
			event.setDroppedExperience(0);
	}

	@SubscribeEvent
	public static void onSpawnerPlaced(BlockEvent.EntityPlaceEvent event) {
		Level level = event.getLevel() instanceof Level rawLevel ? rawLevel : null;
		if (level == null || level.isClientSide())
			return;
		if (!isRuleEnabled(level, KagurabachiCraftModGameRules.KBC_DISABLE_SPAWNERS))
			return;
		if (isSpawnerBlock(event.getPlacedBlock()))
			event.setCanceled(true);
	}

	@SubscribeEvent
	public static void onChunkLoad(ChunkEvent.Load event) {
		if (!(event.getChunk() instanceof LevelChunk chunk) || !(chunk.getLevel() instanceof ServerLevel level))
			return;
		if (!isRuleEnabled(level, KagurabachiCraftModGameRules.KBC_DISABLE_SPAWNERS))
			return;
		for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
			// Positions are only queued here; the blocks are removed later by onLevelTick in
			// bounded batches.
			if (blockEntity instanceof SpawnerBlockEntity || blockEntity instanceof TrialSpawnerBlockEntity)
				queueSpawnerRemoval(level, blockEntity.getBlockPos());
		}
	}

	@SubscribeEvent
	public static void onLevelTick(LevelTickEvent.Post event) {
		if (!(event.getLevel() instanceof ServerLevel level))
			return;
		// Turning the rule off discards this dimension's pending queue, so spawners queued earlier
		// are left in place.
		if (!isRuleEnabled(level, KagurabachiCraftModGameRules.KBC_DISABLE_SPAWNERS)) {
			PENDING_SPAWNER_REMOVALS.remove(level.dimension());
			return;
		}
		LinkedHashSet<BlockPos> queued = PENDING_SPAWNER_REMOVALS.get(level.dimension());
		if (queued == null || queued.isEmpty())
			return;
		List<BlockPos> batch = new ArrayList<>(SPAWNER_REMOVAL_BUDGET_PER_TICK);
		List<BlockPos> deferred = new ArrayList<>();
		Iterator<BlockPos> iterator = queued.iterator();
		// Only loaded positions count toward the budget of 64. Example: 100 loaded queued
		// positions are cleared over two ticks, 64 and then 36.
		while (iterator.hasNext() && batch.size() < SPAWNER_REMOVAL_BUDGET_PER_TICK) {
			BlockPos pos = iterator.next();
			// Each visited position leaves the queue. Unloaded ones are appended back after the
			// loop, which avoids changing the set during iteration, and they wait there until
			// their chunk loads or the rule goes off.
			iterator.remove();
			if (!level.isLoaded(pos)) {
				deferred.add(pos);
				continue;
			}
			batch.add(pos);
		}
		if (!deferred.isEmpty())
			queued.addAll(deferred);
		for (BlockPos pos : batch) {
			BlockState state = level.getBlockState(pos);
			BlockEntity blockEntity = level.getBlockEntity(pos);
			// The block may have changed since it was queued, so it is removed only if the
			// position still holds a spawner block or a spawner block entity.
			if (!(blockEntity instanceof SpawnerBlockEntity) && !(blockEntity instanceof TrialSpawnerBlockEntity) && !isSpawnerBlock(state))
				continue;
			level.removeBlock(pos, false);
		}
		if (queued.isEmpty())
			PENDING_SPAWNER_REMOVALS.remove(level.dimension());
	}

	/**
	 * Any one sign of recent combat makes the NPC active. Recency checks are inclusive, so an
	 * attack at tick 1000 keeps it active through 1060. A missing key reads as 0, so a recency
	 * check with no stored tick passes only while game time is at most 60, and an until check with
	 * no stored tick passes only at time 0.
	 */
	private static boolean isManagedNpcActive(LivingEntity living) {
		long now = living.level().getGameTime();
		CompoundTag nbt = living.getPersistentData();
		if (living instanceof Mob mob && mob.getTarget() != null && mob.getTarget().isAlive())
			return true;
		if (living.hurtTime > 0)
			return true;
		if (now - nbt.getLong("kbc_combat_last_attack_tick") <= NPC_RECENT_ACTIVITY_TICKS)
			return true;
		if (now - nbt.getLong("kbc_npc_last_used_ability_tick") <= NPC_RECENT_ACTIVITY_TICKS)
			return true;
		if (now <= nbt.getLong("kbc_combat_reaction_runtime_until_tick"))
			return true;
		if (now <= nbt.getLong("kbc_combat_interaction_runtime_until_tick"))
			return true;
		if (now <= nbt.getLong("kbc_combat_heavy_attack_active_until_tick"))
			return true;
		if (now <= nbt.getLong("kbc_combat_heavy_attack_scheduled_tick"))
			return true;
		if (now <= nbt.getLong("kbc_npc_defense_block_active_until"))
			return true;
		return nbt.getBoolean("kbc_npc_samura_iai_active");
	}

	private static boolean isManualSpawnType(MobSpawnType spawnType) {
		return switch (spawnType) {
			// These types are exempt from the auto-spawn rule; every other non-spawner type is
			// subject to it.
			case MOB_SUMMONED, SPAWN_EGG, COMMAND, BUCKET, DISPENSER -> true;
			default -> false;
		};
	}

	private static boolean isRuleEnabled(Level level, net.minecraft.world.level.GameRules.Key<net.minecraft.world.level.GameRules.BooleanValue> key) {
		GameRules rules = level.getGameRules();
		// The performance-mode rule overrides each individual rule: while it is on, every check
		// returns true whatever the specific key holds.
		return rules.getBoolean(KagurabachiCraftModGameRules.KBC_PERFORMANCE_MODE) || rules.getBoolean(key);
	}

	private static boolean isSpawnerBlock(BlockState state) {
		return state.is(Blocks.SPAWNER) || state.is(Blocks.TRIAL_SPAWNER);
	}

	private static void queueSpawnerRemoval(ServerLevel level, BlockPos pos) {
		Set<BlockPos> queued = PENDING_SPAWNER_REMOVALS.computeIfAbsent(level.dimension(), ignored -> new LinkedHashSet<>());
		queued.add(pos.immutable());
	}
}
