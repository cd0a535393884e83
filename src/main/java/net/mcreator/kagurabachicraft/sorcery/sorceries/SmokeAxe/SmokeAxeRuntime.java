/*
 * Drives the server-side, per-tick Smoke Axe state for one player and keeps all of it in that
 * player's persistent NBT. tick runs the dash step first, then any pending delayed crosscut, then
 * the smoke field. cleanup removes every key and lifts the slow from entities the field touched.
 * startUtilityField only records an expiry tick and a centre. Each later tick re-scans the area,
 * slows enemies inside it and lifts the slow from entities that have left, using a stored UUID
 * list to carry the record from one tick to the next.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.SmokeAxe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Central runtime for Smoke Axe state handling.
 */
public final class SmokeAxeRuntime {
	/**
	 * Fixed id for the movement-speed modifier, so the field can find and remove only its own slow
	 * without touching other modifiers.
	 */
	private static final ResourceLocation UTILITY_SPEED_MODIFIER_ID =
			ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "smoke_axe_utility_slow");

	private SmokeAxeRuntime() {
	}

	public static void tick(Player player) {
		// Only a server player in a server level is handled, so NBT, particles and attributes
		// change only on the server.
		if (!(player instanceof ServerPlayer serverPlayer) || !(serverPlayer.level() instanceof ServerLevel)) {
			return;
		}

		// The dash step runs before the pending crosscut and the smoke field within the same tick.
		ExecuteSmokeAxePrimaryProcedure.handleDashTick(serverPlayer);
		tickSupportivePending(serverPlayer);
		tickUtilityField(serverPlayer);
	}

	public static void cleanup(Player player) {
		if (!(player instanceof ServerPlayer serverPlayer)) {
			return;
		}

		ExecuteSmokeAxePrimaryProcedure.cleanupDashState(serverPlayer);
		CompoundTag nbt = serverPlayer.getPersistentData();
		nbt.remove(SmokeAxeNbtKeys.PRIMARY_PENDING_UNTIL_TICK);
		nbt.remove(SmokeAxeNbtKeys.SECONDARY_HOLD_START_TICK);
		nbt.remove(SmokeAxeNbtKeys.SECONDARY_NEXT_SLASH_TICK);
		nbt.remove(SmokeAxeNbtKeys.SECONDARY_SLASH_COUNT);
		nbt.remove(SmokeAxeNbtKeys.SUPPORTIVE1_PENDING_UNTIL_TICK);
		nbt.remove(SmokeAxeNbtKeys.SUPPORTIVE1_TARGET_UUID);
		// Passing true also drops the expiry and centre keys, so the next tick sees no field; the
		// slow on affected entities is lifted first.
		clearUtilityField(serverPlayer, true);
	}

	public static void startUtilityField(ServerPlayer owner) {
		CompoundTag nbt = owner.getPersistentData();
		// Lifts the slow from anything an earlier field affected but keeps the old keys, because
		// they are overwritten just below.
		clearUtilityField(owner, false);

		long now = owner.level().getGameTime();
		// The centre sits at half the owner's height: feet at y 64.0 with a height of 1.8 gives
		// 64.9.
		Vec3 center = owner.position().add(0.0D, owner.getBbHeight() * 0.5D, 0.0D);
		// The field lasts 100 ticks, and tickUtilityField clears it once the game time passes this
		// value.
		nbt.putLong(SmokeAxeNbtKeys.UTILITY_FIELD_UNTIL_TICK, now + 100L);
		nbt.putDouble(SmokeAxeNbtKeys.UTILITY_FIELD_CENTER_X, center.x);
		nbt.putDouble(SmokeAxeNbtKeys.UTILITY_FIELD_CENTER_Y, center.y);
		nbt.putDouble(SmokeAxeNbtKeys.UTILITY_FIELD_CENTER_Z, center.z);
	}

	private static void tickSupportivePending(ServerPlayer player) {
		CompoundTag nbt = player.getPersistentData();
		long pendingAt = nbt.getLong(SmokeAxeNbtKeys.SUPPORTIVE1_PENDING_UNTIL_TICK);
		// getLong gives 0 for a missing key, so 0 means nothing is pending; a pending tick without
		// a target UUID is also ignored.
		if (pendingAt <= 0L || !nbt.hasUUID(SmokeAxeNbtKeys.SUPPORTIVE1_TARGET_UUID)) {
			return;
		}

		UUID targetUuid = nbt.getUUID(SmokeAxeNbtKeys.SUPPORTIVE1_TARGET_UUID);
		LivingEntity target = findLivingByUuid(player.getServer(), targetUuid);
		// A target that cannot be found in any level, or that has died, cancels the crosscut
		// instead of leaving it waiting.
		if (target == null || !target.isAlive()) {
			nbt.remove(SmokeAxeNbtKeys.SUPPORTIVE1_PENDING_UNTIL_TICK);
			nbt.remove(SmokeAxeNbtKeys.SUPPORTIVE1_TARGET_UUID);
			return;
		}

		long now = player.level().getGameTime();
		if (now < pendingAt) {
			// Before the due tick, smoke marks the target on even game ticks only, at 60% of its
			// height.
			if ((now & 1L) == 0L && player.level() instanceof ServerLevel level) {
				Vec3 point = target.position().add(0.0D, target.getBbHeight() * 0.6D, 0.0D);
				level.sendParticles(ParticleTypes.SMOKE, point.x, point.y, point.z, 4, 0.18D, 0.18D, 0.18D, 0.01D);
			}
			return;
		}

		// Fires once the game time reaches pendingAt, and the keys are removed afterwards so it
		// runs a single time.
		ExecuteSmokeAxeSupportive1Procedure.executePendingCrosscut(player, target);
		nbt.remove(SmokeAxeNbtKeys.SUPPORTIVE1_PENDING_UNTIL_TICK);
		nbt.remove(SmokeAxeNbtKeys.SUPPORTIVE1_TARGET_UUID);
	}

	private static void tickUtilityField(ServerPlayer owner) {
		CompoundTag nbt = owner.getPersistentData();
		long untilTick = nbt.getLong(SmokeAxeNbtKeys.UTILITY_FIELD_UNTIL_TICK);
		// 0, which is also what a missing key reads as, means no field is active.
		if (untilTick <= 0L) {
			return;
		}

		long now = owner.level().getGameTime();
		if (now > untilTick) {
			clearUtilityField(owner, true);
			return;
		}

		if (!(owner.level() instanceof ServerLevel level)) {
			clearUtilityField(owner, true);
			return;
		}

		Vec3 center = new Vec3(
				nbt.getDouble(SmokeAxeNbtKeys.UTILITY_FIELD_CENTER_X),
				nbt.getDouble(SmokeAxeNbtKeys.UTILITY_FIELD_CENTER_Y),
				nbt.getDouble(SmokeAxeNbtKeys.UTILITY_FIELD_CENTER_Z)
		);
		// Particles appear every other tick, while the scan and the slow still run every tick.
		if ((now & 1L) == 0L) {
			level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, center.x, center.y, center.z, 8, 2.8D, 0.35D, 2.8D, 0.01D);
			level.sendParticles(ParticleTypes.SMOKE, center.x, center.y, center.z, 12, 3.6D, 0.45D, 3.6D, 0.012D);
		}

		// A zero-size box at the centre grown by 8, 3.5 and 8 gives an area 16 by 7 by 16 blocks.
		AABB fieldBox = new AABB(center, center).inflate(8.0D, 3.5D, 8.0D);
		// The owner, and anything isAlliedTo reports as an ally, are left out.
		List<LivingEntity> currentTargets = level.getEntitiesOfClass(LivingEntity.class, fieldBox,
				entity -> entity.isAlive() && entity != owner && !owner.isAlliedTo(entity));
		Set<UUID> insideNow = new HashSet<>();
		for (LivingEntity target : currentTargets) {
			// Re-applied every tick, so an entity stays slowed for as long as it stays in the box.
			applyUtilitySlow(target);
			insideNow.add(target.getUUID());
			if (target instanceof Player targetPlayer) {
				// Players inside the smoke lose their lock-on
				targetPlayer.getPersistentData().putBoolean("kbc_lock_on_active", false);
				targetPlayer.getPersistentData().remove("kbc_lock_on_target_id");
			}
		}

		// Entities slowed on the last tick but missing from this scan have left the field or died,
		// so their slow is lifted; any that cannot be found in a level are skipped.
		List<UUID> previouslyAffected = readUuidList(nbt, SmokeAxeNbtKeys.UTILITY_AFFECTED_SPEED_UUIDS);
		for (UUID uuid : previouslyAffected) {
			if (insideNow.contains(uuid)) {
				continue;
			}
			LivingEntity staleTarget = findLivingByUuid(owner.getServer(), uuid);
			if (staleTarget != null) {
				clearUtilitySlow(staleTarget);
			}
		}
		// The list is replaced with this tick's set, so the next tick compares against the latest
		// scan.
		writeUuidList(nbt, SmokeAxeNbtKeys.UTILITY_AFFECTED_SPEED_UUIDS, insideNow);
	}

	/**
	 * Lifts the slow from every entity in the stored list and drops the list. With clearStateKeys
	 * false, the expiry and centre stay so a caller can rewrite them.
	 */
	private static void clearUtilityField(ServerPlayer owner, boolean clearStateKeys) {
		CompoundTag nbt = owner.getPersistentData();
		List<UUID> affected = readUuidList(nbt, SmokeAxeNbtKeys.UTILITY_AFFECTED_SPEED_UUIDS);
		for (UUID uuid : affected) {
			LivingEntity target = findLivingByUuid(owner.getServer(), uuid);
			if (target != null) {
				clearUtilitySlow(target);
			}
		}
		nbt.remove(SmokeAxeNbtKeys.UTILITY_AFFECTED_SPEED_UUIDS);

		if (clearStateKeys) {
			nbt.remove(SmokeAxeNbtKeys.UTILITY_FIELD_UNTIL_TICK);
			nbt.remove(SmokeAxeNbtKeys.UTILITY_FIELD_CENTER_X);
			nbt.remove(SmokeAxeNbtKeys.UTILITY_FIELD_CENTER_Y);
			nbt.remove(SmokeAxeNbtKeys.UTILITY_FIELD_CENTER_Z);
		}
	}

	private static void applyUtilitySlow(LivingEntity target) {
		AttributeInstance speed = target.getAttribute(Attributes.MOVEMENT_SPEED);
		if (speed == null) {
			return;
		}
		// Removing first means the same id is never added twice when this runs each tick.
		speed.removeModifier(UTILITY_SPEED_MODIFIER_ID);
		// ADD_MULTIPLIED_TOTAL with -0.18 scales the final speed by 0.82, so 0.1 becomes 0.082;
		// transient modifiers are not saved with the entity.
		speed.addTransientModifier(new AttributeModifier(
				UTILITY_SPEED_MODIFIER_ID,
				-0.18D,
				AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
		));
	}

	private static void clearUtilitySlow(LivingEntity target) {
		AttributeInstance speed = target.getAttribute(Attributes.MOVEMENT_SPEED);
		if (speed != null) {
			speed.removeModifier(UTILITY_SPEED_MODIFIER_ID);
		}
	}

	private static List<UUID> readUuidList(CompoundTag nbt, String key) {
		List<UUID> values = new ArrayList<>();
		// getList returns an empty list when the key is missing or holds another tag type, and the
		// catch skips malformed strings.
		ListTag list = nbt.getList(key, StringTag.TAG_STRING);
		for (int i = 0; i < list.size(); i++) {
			try {
				values.add(UUID.fromString(list.getString(i)));
			} catch (IllegalArgumentException ignored) {
			}
		}
		return values;
	}

	private static void writeUuidList(CompoundTag nbt, String key, Set<UUID> values) {
		// An empty set removes the key instead of storing an empty list.
		if (values.isEmpty()) {
			nbt.remove(key);
			return;
		}
		ListTag list = new ListTag();
		for (UUID uuid : values) {
			list.add(StringTag.valueOf(uuid.toString()));
		}
		nbt.put(key, list);
	}

	@Nullable
	private static LivingEntity findLivingByUuid(@Nullable MinecraftServer server, UUID uuid) {
		if (server == null) {
			return null;
		}
		// Searches every loaded level, since the entity may be in another dimension from the
		// owner. A non-living entity with that UUID lets the search go on, and a null server gives
		// null.
		for (ServerLevel level : server.getAllLevels()) {
			Entity entity = level.getEntity(uuid);
			if (entity instanceof LivingEntity living) {
				return living;
			}
		}
		return null;
	}
}
