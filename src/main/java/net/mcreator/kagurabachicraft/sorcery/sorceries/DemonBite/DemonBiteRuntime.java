/*
 * Keeps a player's Demon Bite state in the player's persistent NBT: a gauge clamped between 0 and
 * a max of at least 1, a list of summoned charm UUIDs capped at 8, and a burden made of timed
 * stacks. The gauge fills from primary hit damage, is spent together with SE through
 * consumeResources, and refills to max on a kill. The summon methods spawn charms, register them
 * and prune stale ones. tickOwner initializes the gauge, prunes the charm list and recomputes
 * burden effects; as burden stacks grow they lower power, slow movement, then block dash and jump.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.DemonBite;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.damage.PowerModifierEngine;
import net.mcreator.kagurabachicraft.entity.sorcery.DemonBiteCharmEntity;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.util.player.PlayerAction;
import net.mcreator.kagurabachicraft.util.player.PlayerActionBlockSource;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class DemonBiteRuntime {

	private DemonBiteRuntime() {
	}

	/**
	 * A fixed id lets applyBurdenSpeedModifier remove the previous modifier before adding a new
	 * one, so the attribute carries at most one burden slowdown.
	 */
	private static final ResourceLocation BURDEN_SPEED_MODIFIER_ID =
			ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "demon_bite_burden_speed");

	/**
	 * isDemonBiteAttack matches any id starting with this prefix, so the four ids below, and any
	 * id built from the prefix, count as Demon Bite attacks.
	 */
	public static final String ATTACK_ID_PREFIX = "demon_bite_";
	public static final String ATTACK_ID_PRIMARY_BITE = ATTACK_ID_PREFIX + "primary_bite";
	public static final String ATTACK_ID_SECONDARY_SMALL = ATTACK_ID_PREFIX + "secondary_small_shot";
	public static final String ATTACK_ID_SECONDARY_BIG = ATTACK_ID_PREFIX + "secondary_big_shot";
	public static final String ATTACK_ID_CHARM_BITE = ATTACK_ID_PREFIX + "charm_bite";

	/**
	 * Type 5 is the NBT float tag id. A missing or non-float entry gets a default: max 100, and a
	 * gauge that starts full at the stored max. Existing values are left untouched.
	 */
	public static void ensureInitialized(Player player) {
		if (player == null) {
			return;
		}
		CompoundTag nbt = player.getPersistentData();
		if (!nbt.contains(DemonBiteNbtKeys.GAUGE_MAX, 5)) {
			nbt.putFloat(DemonBiteNbtKeys.GAUGE_MAX, 100.0F);
		}
		if (!nbt.contains(DemonBiteNbtKeys.GAUGE, 5)) {
			nbt.putFloat(DemonBiteNbtKeys.GAUGE, nbt.getFloat(DemonBiteNbtKeys.GAUGE_MAX));
		}
	}

	public static float getGauge(Player player) {
		ensureInitialized(player);
		CompoundTag nbt = player.getPersistentData();
		// The max is floored at 1 so a zero or negative stored max can't give an empty clamp
		// range. The stored gauge is clamped on read, e.g. a stored 130 with max 100 returns 100.
		float max = Math.max(1.0F, nbt.getFloat(DemonBiteNbtKeys.GAUGE_MAX));
		return Mth.clamp(nbt.getFloat(DemonBiteNbtKeys.GAUGE), 0.0F, max);
	}

	public static float getGaugeMax(Player player) {
		ensureInitialized(player);
		return Math.max(1.0F, player.getPersistentData().getFloat(DemonBiteNbtKeys.GAUGE_MAX));
	}

	public static void setGauge(Player player, float value) {
		if (player == null) {
			return;
		}
		ensureInitialized(player);
		// getGaugeMax applies the same floor of 1, so the stored value lands in [0, max], e.g. -5
		// is stored as 0.
		player.getPersistentData().putFloat(DemonBiteNbtKeys.GAUGE, Mth.clamp(value, 0.0F, getGaugeMax(player)));
	}

	public static void addGauge(Player player, float delta) {
		// Only positive deltas are added here; spending goes through consumeGauge.
		if (player == null || delta <= 0.0F) {
			return;
		}
		setGauge(player, getGauge(player) + delta);
	}

	public static boolean canAffordGauge(Player player, float gaugeCost) {
		if (player == null) {
			return false;
		}
		// A negative cost counts as 0, so it is always affordable.
		return getGauge(player) >= Math.max(0.0F, gaugeCost);
	}

	public static boolean consumeGauge(Player player, float gaugeCost) {
		if (player == null) {
			return false;
		}
		float clampedCost = Math.max(0.0F, gaugeCost);
		// The 0.001 tolerance lets a gauge just below the cost after float rounding still pay,
		// e.g. gauge 49.9995 against cost 50 succeeds and is clamped to 0.
		if (getGauge(player) + 0.001F < clampedCost) {
			return false;
		}
		setGauge(player, getGauge(player) - clampedCost);
		return true;
	}

	public static boolean hasResources(Player player, double seCost, float gaugeCost) {
		if (player == null) {
			return false;
		}
		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		return vars.currentSE >= seCost && canAffordGauge(player, gaugeCost);
	}

	public static boolean consumeResources(Player player, AbstractSorcery sorcery, double seCost, float gaugeCost) {
		// Both pools are checked first so neither is spent when the other falls short. SE is then
		// taken through the sorcery before the gauge.
		if (!hasResources(player, seCost, gaugeCost)) {
			return false;
		}
		sorcery.consumeSE(player, seCost);
		return consumeGauge(player, gaugeCost);
	}

	public static boolean isDemonBiteAttack(@Nullable String attackId) {
		return attackId != null && attackId.startsWith(ATTACK_ID_PREFIX);
	}

	public static void onPrimaryStabilityDamage(Player player, float stabilityDamage) {
		if (stabilityDamage <= 0.0F) {
			return;
		}
		// Stability damage adds to the gauge 1:1 and HP damage at 2 per point, e.g. 6 HP adds 12,
		// capped at max.
		addGauge(player, stabilityDamage * 1.0F);
	}

	public static void onPrimaryHpDamage(Player player, float hpDamage) {
		if (hpDamage <= 0.0F) {
			return;
		}
		addGauge(player, hpDamage * 2.0F);
	}

	/**
	 * A kill refills the gauge to its max whatever its current value.
	 */
	public static void onDemonBiteKill(Player player) {
		setGauge(player, getGaugeMax(player));
	}

	public static void summonCharms(ServerPlayer owner, int count, long now) {
		// Charms are only spawned in a server level. Pruning first drops stale UUIDs, so the cap
		// of 8 in registerCharm counts only charms that still exist.
		if (!(owner.level() instanceof ServerLevel level) || count <= 0) {
			return;
		}
		pruneCharmRegistry(owner);

		Vec3 look = owner.getLookAngle();
		// A near-zero look vector can't be normalized usefully, so the direction is rebuilt from
		// pitch and yaw.
		if (look.lengthSqr() <= 1.0E-6) {
			look = Vec3.directionFromRotation(owner.getXRot(), owner.getYRot());
		}
		Vec3 baseCenter = owner.getEyePosition().add(look.normalize().scale(8.0));

		for (int i = 0; i < count; i++) {
				// Base angles split the circle evenly, with up to ±0.175 rad of jitter; e.g. count
				// 4 gives 0, π/2, π, 3π/2. Each charm sits 2.2 to 6.6 blocks from a center 8
				// blocks ahead of the eyes, between 0.8 below and 1.4 above it.
				double angle = (Math.PI * 2.0 / Math.max(1, count)) * i + (owner.getRandom().nextDouble() - 0.5) * 0.35;
				double radius = 2.2 + owner.getRandom().nextDouble() * 4.4;
				Vec3 spawn = baseCenter.add(
						Math.cos(angle) * radius,
						owner.getRandom().nextDouble() * 2.2 - 0.8,
						Math.sin(angle) * radius);
			summonSingleCharm(owner, level, spawn, now);
		}
	}

	/**
	 * Spawns one charm 5 blocks ahead of the eyes. Unlike summonCharms, it does not prune the list
	 * first.
	 */
	public static void summonSingleCharm(ServerPlayer owner, long now) {
		if (!(owner.level() instanceof ServerLevel level)) {
			return;
		}
		Vec3 look = owner.getLookAngle();
		if (look.lengthSqr() <= 1.0E-6) {
			look = Vec3.directionFromRotation(owner.getXRot(), owner.getYRot());
		}
		Vec3 spawn = owner.getEyePosition().add(look.normalize().scale(5.0));
		summonSingleCharm(owner, level, spawn, now);
	}

	public static void summonPinnedCharms(ServerPlayer owner, LivingEntity target, int count, long now) {
		if (owner == null || target == null || count <= 0 || !(owner.level() instanceof ServerLevel level)) {
			return;
		}
		pruneCharmRegistry(owner);
		// Charms ring the target at 60% of its height, 1.15 to 2.6 blocks out and 0.15 below to
		// 0.65 above, and each is pinned to that target.
		Vec3 center = target.position().add(0.0, target.getBbHeight() * 0.6, 0.0);
		for (int i = 0; i < count; i++) {
			double angle = (Math.PI * 2.0 / Math.max(1, count)) * i + (owner.getRandom().nextDouble() - 0.5) * 0.28;
			double radius = 1.15 + owner.getRandom().nextDouble() * 1.45;
			Vec3 spawn = center.add(
					Math.cos(angle) * radius,
					owner.getRandom().nextDouble() * 0.8 - 0.15,
					Math.sin(angle) * radius);
			summonSingleCharm(owner, level, spawn, now, target, true);
		}
	}

	private static void summonSingleCharm(ServerPlayer owner, ServerLevel level, Vec3 spawn, long now) {
		summonSingleCharm(owner, level, spawn, now, null, false);
	}

	/**
	 * A null target gives a free charm; with a target, pinned chooses between a pinned and a
	 * preferred target. Registration comes after addFreshEntity, and it may discard the oldest
	 * charm once more than 8 are listed.
	 */
	private static void summonSingleCharm(ServerPlayer owner, ServerLevel level, Vec3 spawn, long now, @Nullable LivingEntity target, boolean pinned) {
		DemonBiteCharmEntity charm = KagurabachiCraftModEntities.DEMON_BITE_CHARM.get().create(level);
		if (charm == null) {
			return;
		}

		charm.setOwner(owner);
		charm.setSpawnGameTime(now);
		if (target != null) {
			if (pinned) {
				charm.setPinnedTarget(target);
			} else {
				charm.setPreferredTarget(target);
			}
		}
		charm.moveTo(spawn.x, spawn.y, spawn.z, owner.getYRot(), 0.0F);
		level.addFreshEntity(charm);
		registerCharm(owner, charm.getUUID());
		level.sendParticles(ParticleTypes.SMOKE, spawn.x, spawn.y + 0.35, spawn.z, 24, 0.45, 0.45, 0.45, 0.03);
		level.sendParticles(ParticleTypes.CLOUD, spawn.x, spawn.y + 0.35, spawn.z, 14, 0.3, 0.3, 0.3, 0.02);
	}

	public static void registerCharm(ServerPlayer owner, UUID charmId) {
		if (owner == null || charmId == null) {
			return;
		}
		List<UUID> active = readCharmRegistry(owner);
		// Removing and then adding moves a re-registered UUID to the end, so the list stays
		// ordered oldest first with no duplicates.
		active.remove(charmId);
		active.add(charmId);
		enforceCharmCap(owner, active);
		writeCharmRegistry(owner, active);
	}

	public static void pruneCharmRegistry(ServerPlayer owner) {
		if (owner == null) {
			return;
		}
		List<UUID> active = readCharmRegistry(owner);
		if (active.isEmpty()) {
			owner.getPersistentData().remove(DemonBiteNbtKeys.ACTIVE_CHARMS);
			return;
		}
		List<UUID> kept = new ArrayList<>(active.size());
		for (UUID uuid : active) {
			Entity entity = findEntityByUuid(owner.getServer(), uuid);
			// A UUID is kept only if some level still returns a charm for it that isn't removed
			// and whose owner UUID matches this player.
			if (!(entity instanceof DemonBiteCharmEntity charm) || entity.isRemoved() || !owner.getUUID().equals(charm.getOwnerUUID())) {
				continue;
			}
			kept.add(uuid);
		}
		writeCharmRegistry(owner, kept);
	}

	/**
	 * Discards every listed charm that can still be found and drops the list. Unlike pruning, it
	 * does not check ownership.
	 */
	public static void cleanupOwner(ServerPlayer owner) {
		if (owner == null) {
			return;
		}
		List<UUID> active = readCharmRegistry(owner);
		for (UUID uuid : active) {
			Entity entity = findEntityByUuid(owner.getServer(), uuid);
			if (entity instanceof DemonBiteCharmEntity) {
				entity.discard();
			}
		}
		owner.getPersistentData().remove(DemonBiteNbtKeys.ACTIVE_CHARMS);
	}

	/**
	 * The gauge is initialized before anything reads it, and pruning runs before the burden is
	 * recomputed.
	 */
	public static void tickOwner(ServerPlayer owner, long now) {
		ensureInitialized(owner);
		pruneCharmRegistry(owner);
		tickBurden(owner, now);
	}

	// Discards the oldest charms until at most 8 remain.
	private static void enforceCharmCap(ServerPlayer owner, List<UUID> active) {
		// Index 0 is the oldest because registerCharm appends, e.g. 9 entries discard the first.
		// An entry leaves the list even when its entity can't be found.
		while (active.size() > 8) {
			UUID oldest = active.remove(0);
			Entity oldEntity = findEntityByUuid(owner.getServer(), oldest);
			if (oldEntity instanceof DemonBiteCharmEntity) {
				oldEntity.discard();
			}
		}
	}

	private static List<UUID> readCharmRegistry(Player owner) {
		List<UUID> result = new ArrayList<>();
		// Type 8 is the string tag id; malformed UUID strings are skipped instead of failing the
		// whole read.
		ListTag list = owner.getPersistentData().getList(DemonBiteNbtKeys.ACTIVE_CHARMS, 8);
		for (int i = 0; i < list.size(); i++) {
			String raw = list.getString(i);
			try {
				result.add(UUID.fromString(raw));
			} catch (IllegalArgumentException ignored) {
			}
		}
		return result;
	}

	private static void writeCharmRegistry(Player owner, List<UUID> values) {
		// An empty list removes the key instead of storing an empty tag, the same as
		// pruneCharmRegistry and cleanupOwner do.
		if (values.isEmpty()) {
			owner.getPersistentData().remove(DemonBiteNbtKeys.ACTIVE_CHARMS);
			return;
		}
		ListTag list = new ListTag();
		for (UUID uuid : values) {
			list.add(StringTag.valueOf(uuid.toString()));
		}
		owner.getPersistentData().put(DemonBiteNbtKeys.ACTIVE_CHARMS, list);
	}

	@Nullable
	private static Entity findEntityByUuid(@Nullable MinecraftServer server, UUID uuid) {
		if (server == null || uuid == null) {
			return null;
		}
		// Every level is searched because a charm may be in a different dimension from its owner;
		// the first match is returned.
		for (ServerLevel level : server.getAllLevels()) {
			Entity found = level.getEntity(uuid);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * A player killer gets a burden stack. Any other living killer gets a flat -2 power modifier
	 * for 240 ticks (4 × 60).
	 */
	public static void onCharmKilledBy(LivingEntity killer, long now) {
		if (killer == null || !killer.isAlive()) {
			return;
		}
		if (killer instanceof Player player) {
			addBurdenStack(player, now);
			return;
		}
		PowerModifierEngine.addTimedModifier(killer, "demon_bite_charm_killer", -2.0F, 4L * 60L, now);
	}

	public static void addBurdenStack(Player player, long now) {
		if (player == null) {
			return;
		}
		CompoundTag nbt = player.getPersistentData();
		// Reading drops expired entries, so the new stack joins only live ones and expires 240
		// ticks from now. tickBurden then applies the new stack count at once.
		List<Long> expires = readBurdenExpiryTicks(player, now);
		expires.add(now + 240L);
		writeBurdenExpiryTicks(player, expires);
		nbt.putInt(DemonBiteNbtKeys.CHARM_LOSS_STACKS, expires.size());
		nbt.putLong(DemonBiteNbtKeys.CHARM_LOSS_LAST_TICK, now);
		tickBurden(player, now);
	}

	public static void tickBurden(Player player, long now) {
		if (player == null) {
			return;
		}
		// Writing back the filtered list is what removes expired stacks from NBT.
		List<Long> expires = readBurdenExpiryTicks(player, now);
		writeBurdenExpiryTicks(player, expires);
		int stacks = expires.size();
		CompoundTag nbt = player.getPersistentData();
		if (stacks <= 0) {
			nbt.remove(DemonBiteNbtKeys.CHARM_LOSS_STACKS);
			nbt.remove(DemonBiteNbtKeys.CHARM_LOSS_LAST_TICK);
			clearBurdenEffects(player);
			return;
		}
		nbt.putInt(DemonBiteNbtKeys.CHARM_LOSS_STACKS, stacks);
		nbt.putLong(DemonBiteNbtKeys.CHARM_LOSS_LAST_TICK, now);
		// The penalty is -2 per stack, refreshed on each call as a 24-tick timed modifier. For
		// example, 4 stacks give -8 power and the slowdown but still allow dashing. At 6 stacks
		// dash is blocked and at 9 jump is blocked, each for 6 ticks and renewed on every call.
		float totalPenalty = stacks * -2.0F;
		PowerModifierEngine.setTimedModifier(player, "demon_bite_charm_killer", totalPenalty, 24L, now);
		applyBurdenSpeedModifier(player, stacks >= 3);
		if (stacks >= 6) {
			PlayerActionFlags.blockForTicks(player, PlayerAction.DASH, PlayerActionBlockSource.DEMON_BITE_BURDEN, 6);
		} else {
			PlayerActionFlags.clearBlocked(player, PlayerAction.DASH, PlayerActionBlockSource.DEMON_BITE_BURDEN);
		}
		if (stacks >= 9) {
			PlayerActionFlags.blockForTicks(player, PlayerAction.JUMP, PlayerActionBlockSource.DEMON_BITE_BURDEN, 6);
		} else {
			PlayerActionFlags.clearBlocked(player, PlayerAction.JUMP, PlayerActionBlockSource.DEMON_BITE_BURDEN);
		}
	}

	public static void clearBurden(Player player) {
		if (player == null) {
			return;
		}
		CompoundTag nbt = player.getPersistentData();
		nbt.remove(DemonBiteNbtKeys.CHARM_LOSS_STACKS);
		nbt.remove(DemonBiteNbtKeys.CHARM_LOSS_LAST_TICK);
		nbt.remove(DemonBiteNbtKeys.CHARM_LOSS_EXPIRY_TICKS);
		clearBurdenEffects(player);
	}

	private static void clearBurdenEffects(Player player) {
		PowerModifierEngine.clearSource(player, "demon_bite_charm_killer");
		applyBurdenSpeedModifier(player, false);
		PlayerActionFlags.clearBlocked(player, PlayerAction.DASH, PlayerActionBlockSource.DEMON_BITE_BURDEN);
		PlayerActionFlags.clearBlocked(player, PlayerAction.JUMP, PlayerActionBlockSource.DEMON_BITE_BURDEN);
	}

	private static void applyBurdenSpeedModifier(Player player, boolean enabled) {
		AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
		if (speed == null) {
			return;
		}
		// The old modifier is removed first so repeated calls never stack slowdowns.
		speed.removeModifier(BURDEN_SPEED_MODIFIER_ID);
		if (!enabled) {
			return;
		}
		// ADD_MULTIPLIED_TOTAL with -0.08 scales the final speed by 0.92. As a transient modifier
		// it is not saved with the player.
		speed.addTransientModifier(new AttributeModifier(
				BURDEN_SPEED_MODIFIER_ID,
				-0.08F,
				AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
	}

	private static List<Long> readBurdenExpiryTicks(Player player, long now) {
		List<Long> result = new ArrayList<>();
		// Type 4 is the long tag id. A non-long entry reads as 0, and the > now check drops it
		// along with any stack expiring exactly now.
		ListTag list = player.getPersistentData().getList(DemonBiteNbtKeys.CHARM_LOSS_EXPIRY_TICKS, 4);
		for (int i = 0; i < list.size(); i++) {
			long expiry = list.get(i) instanceof LongTag longTag ? longTag.getAsLong() : 0L;
			if (expiry > now) {
				result.add(expiry);
			}
		}
		return result;
	}

	private static void writeBurdenExpiryTicks(Player player, List<Long> expires) {
		if (expires.isEmpty()) {
			player.getPersistentData().remove(DemonBiteNbtKeys.CHARM_LOSS_EXPIRY_TICKS);
			return;
		}
		ListTag list = new ListTag();
		for (long expiry : expires) {
			list.add(LongTag.valueOf(expiry));
		}
		player.getPersistentData().put(DemonBiteNbtKeys.CHARM_LOSS_EXPIRY_TICKS, list);
	}
}
