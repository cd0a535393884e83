/*
 * Provides server-side helpers for two matter effects: a line of damage bursts along the player's
 * flattened facing, and a temporary wall of polished blackstone bricks. rewriteAisle appends one
 * record per placed block to the TEMP_MATTER_BLOCKS list in the player's persistent data. Each
 * record holds the position, the prior state, the dimension and a restore tick. tick, given the
 * current game time, restores only the records that are due and writes the rest back. cleanupAll
 * restores every record at once. Both go through restoreEntry, which finds the level by the stored
 * dimension, so a block is put back in the dimension where it was placed.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Storehouse;

import java.util.HashSet;
import java.util.Set;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class StorehouseMatterRuntime {
	private StorehouseMatterRuntime() {
	}

	/**
	 * Damage is computed once before the loop, with 20% more when empowered. hitIds ensures each
	 * target is hit at most once across all segments, because the boxes of neighbouring segments
	 * overlap. Example: range 6 with 3 segments puts centers 2, 4 and 6 blocks ahead of the eye.
	 */
	public static void eruptShelfSpears(ServerPlayer player, double range, int segments, float baseDamage, boolean empowered) {
		ServerLevel level = player.serverLevel();
		Vec3 eye = player.getEyePosition();
		Vec3 look = player.getLookAngle();
		if (look.lengthSqr() <= 1.0E-6)
			look = Vec3.directionFromRotation(player.getXRot(), player.getYRot());
		// Dropping the vertical part keeps the bursts level whether the player looks up or down.
		// Looking straight down leaves a zero vector here, so the next check falls back to +Z.
		look = new Vec3(look.x, 0.0, look.z).normalize();
		if (look.lengthSqr() <= 1.0E-6)
			look = new Vec3(0.0, 0.0, 1.0);
		float damage = DamageHelper.calculate(player, empowered ? baseDamage * 1.2F : baseDamage);
		CompoundTag params = new CompoundTag();
		params.putDouble("stability_multiplier", empowered ? 1.3 : 1.1);
		Set<Integer> hitIds = new HashSet<>();
		// Segment counts of zero or less act as one, which also keeps the step division from
		// dividing by zero.
		for (int i = 1; i <= Math.max(1, segments); i++) {
			double step = range / Math.max(1, segments) * i;
			Vec3 center = eye.add(look.scale(step));
			BlockPos particlePos = BlockPos.containing(center.x, player.getY(), center.z);
			level.sendParticles(ParticleTypes.SQUID_INK, center.x, player.getY() + 0.2, center.z, 8, 0.2, 0.1, 0.2, 0.01);
			level.sendParticles(ParticleTypes.CRIT, center.x, player.getY() + 0.6, center.z, 6, 0.14, 0.35, 0.14, 0.015);
			// The box spans 2 by 2.8 by 2 around a center at eye height, while the particles and
			// the sound sit at the player's foot level.
			AABB hitBox = new AABB(center, center).inflate(1.0, 1.4, 1.0);
			for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, hitBox, entity -> entity != player && entity.isAlive() && !player.isAlliedTo(entity))) {
				if (!hitIds.add(target.getId()))
					continue;
				AttackData.dealDamage(player, target, damage, "storehouse_inside_shelf_spears", params);
			}
			level.playSound(null, particlePos, SoundEvents.TRIDENT_HIT_GROUND, SoundSource.PLAYERS, 0.35F, 1.6F);
		}
	}

	/**
	 * Places a wall across the forward direction, centered on center, and returns how many blocks
	 * it placed. Example: length 5 gives halfLength 2, so 5 columns from -2 to 2. Length 1 still
	 * gives halfLength 1, so 3 columns. Height 3 when empowered gives 4 rows.
	 */
	public static int rewriteAisle(ServerPlayer player, BlockPos center, Vec3 forward, int length, int height, int durationTicks, boolean empowered) {
		ServerLevel level = player.serverLevel();
		Vec3 horizontal = new Vec3(forward.x, 0.0, forward.z);
		if (horizontal.lengthSqr() <= 1.0E-6)
			horizontal = new Vec3(0.0, 0.0, 1.0);
		else
			horizontal = horizontal.normalize();
		// Rotating forward 90 degrees in the horizontal plane makes the wall run sideways to the
		// aisle.
		Vec3 right = new Vec3(-horizontal.z, 0.0, horizontal.x);
		int halfLength = Math.max(1, length / 2);
		int wallHeight = Math.max(1, height + (empowered ? 1 : 0));
		int placed = 0;
		// Every placed block gets the same restore tick, at least 20 ticks ahead.
		long restoreTick = level.getGameTime() + Math.max(20, durationTicks);
		ListTag entries = player.getPersistentData().getList(StorehouseNbtKeys.TEMP_MATTER_BLOCKS, Tag.TAG_COMPOUND);
		for (int lateral = -halfLength; lateral <= halfLength; lateral++) {
			// Rounding snaps diagonal directions to whole blocks. For example, right of (0.707, 0,
			// 0.707) at lateral 1 gives an offset of (1, 0, 1).
			BlockPos base = center.offset((int) Math.round(right.x * lateral), 0, (int) Math.round(right.z * lateral));
			for (int y = 0; y < wallHeight; y++) {
				BlockPos placePos = base.above(y);
				BlockState current = level.getBlockState(placePos);
				// Solid blocks are skipped and get no record, so restoring never overwrites them.
				if (!current.canBeReplaced() && !current.is(Blocks.AIR))
					continue;
				CompoundTag entry = new CompoundTag();
				entry.put(StorehouseNbtKeys.ENTRY_POS, NbtUtils.writeBlockPos(placePos));
				// The record is written before setBlock, so it captures the state that the brick
				// replaces.
				entry.put(StorehouseNbtKeys.ENTRY_PREV_STATE, NbtUtils.writeBlockState(current));
				entry.putString(StorehouseNbtKeys.ENTRY_DIM, level.dimension().location().toString());
				entry.putLong(StorehouseNbtKeys.ENTRY_RESTORE_TICK, restoreTick);
				entries.add(entry);
				level.setBlock(placePos, Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
				placed++;
			}
		}
		// Writing the list back stores the new records even when the key was absent and getList
		// returned a fresh list.
		player.getPersistentData().put(StorehouseNbtKeys.TEMP_MATTER_BLOCKS, entries);
		return placed;
	}

	/**
	 * Keeps records whose restore tick is still ahead and restores the rest. A record with no
	 * restore tick reads 0 and is restored on the first call. Non-compound tags are dropped.
	 */
	public static void tick(ServerPlayer player, long now) {
		ListTag entries = player.getPersistentData().getList(StorehouseNbtKeys.TEMP_MATTER_BLOCKS, Tag.TAG_COMPOUND);
		if (entries.isEmpty())
			return;
		ListTag updated = new ListTag();
		for (Tag tag : entries) {
			if (!(tag instanceof CompoundTag entry))
				continue;
			long restoreTick = entry.getLong(StorehouseNbtKeys.ENTRY_RESTORE_TICK);
			if (now < restoreTick) {
				updated.add(entry.copy());
				continue;
			}
			restoreEntry(player, entry);
		}
		// Removing the key when nothing is pending lets later calls take the early empty return.
		if (updated.isEmpty())
			player.getPersistentData().remove(StorehouseNbtKeys.TEMP_MATTER_BLOCKS);
		else
			player.getPersistentData().put(StorehouseNbtKeys.TEMP_MATTER_BLOCKS, updated);
	}

	/**
	 * Restores every record whatever its restore tick, then drops the whole list.
	 */
	public static void cleanupAll(ServerPlayer player) {
		ListTag entries = player.getPersistentData().getList(StorehouseNbtKeys.TEMP_MATTER_BLOCKS, Tag.TAG_COMPOUND);
		for (Tag tag : entries) {
			if (tag instanceof CompoundTag entry)
				restoreEntry(player, entry);
		}
		player.getPersistentData().remove(StorehouseNbtKeys.TEMP_MATTER_BLOCKS);
	}

	/**
	 * Malformed records are skipped. A record whose dimension level cannot be found is also
	 * skipped. Because tick and cleanupAll do not keep restored records, such records are
	 * discarded.
	 */
	private static void restoreEntry(ServerPlayer owner, CompoundTag entry) {
		// block positions are stored as int arrays by NbtUtils.writeBlockPos
		if (!entry.contains(StorehouseNbtKeys.ENTRY_POS, Tag.TAG_INT_ARRAY) || !entry.contains(StorehouseNbtKeys.ENTRY_PREV_STATE, Tag.TAG_COMPOUND)
				|| !entry.contains(StorehouseNbtKeys.ENTRY_DIM, Tag.TAG_STRING))
			return;
		ResourceKey<Level> levelKey = ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, ResourceLocation.parse(entry.getString(StorehouseNbtKeys.ENTRY_DIM)));
		ServerLevel level = owner.server.getLevel(levelKey);
		if (level == null)
			return;
		// If the position cannot be read, the origin is used instead.
		BlockPos pos = NbtUtils.readBlockPos(entry, StorehouseNbtKeys.ENTRY_POS).orElse(BlockPos.ZERO);
		// The saved state is decoded against the target level's block registry.
		BlockState previous = NbtUtils.readBlockState(level.registryAccess().lookupOrThrow(Registries.BLOCK), entry.getCompound(StorehouseNbtKeys.ENTRY_PREV_STATE));
		level.setBlock(pos, previous, Block.UPDATE_ALL);
	}
}
