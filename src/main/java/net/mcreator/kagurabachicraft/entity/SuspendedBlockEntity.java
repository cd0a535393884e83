/*
 * Carries a block state along a path from a start block to a target block over a launch duration,
 * hangs it there for a suspend duration, then drops it as a falling block. The block state, the
 * flight or hang state, the tick counter and both positions are synced entity data: the server
 * counts down and switches states, while both sides move the entity during flight from the same
 * synced values. While it hangs it fills an empty target cell with a barrier and clears that
 * barrier again when it falls. A hit from a player makes it fall early; any other damage is
 * ignored.
 */
package net.mcreator.kagurabachicraft.entity;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public class SuspendedBlockEntity extends Monster {
	private static final EntityDataAccessor<BlockState> DATA_BLOCK_STATE = SynchedEntityData.defineId(SuspendedBlockEntity.class, EntityDataSerializers.BLOCK_STATE);

	// ID состояния для синхронизации с клиентом: 0 - полёт, 1 - зависание
	private static final EntityDataAccessor<Byte> DATA_STATE_ID = SynchedEntityData.defineId(SuspendedBlockEntity.class, EntityDataSerializers.BYTE);

	private static final EntityDataAccessor<Integer> DATA_TICKS_LEFT = SynchedEntityData.defineId(SuspendedBlockEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<BlockPos> DATA_START_POS = SynchedEntityData.defineId(SuspendedBlockEntity.class, EntityDataSerializers.BLOCK_POS);
	private static final EntityDataAccessor<BlockPos> DATA_TARGET_POS = SynchedEntityData.defineId(SuspendedBlockEntity.class, EntityDataSerializers.BLOCK_POS);

	/**
	 * Divisor for flight progress, kept at 1 or more. The server sets it in the constructor or
	 * from a save; clients take it from the first synced tick count.
	 */
	private int initialLaunchDuration;

	public SuspendedBlockEntity(EntityType<? extends SuspendedBlockEntity> type, Level world) {
		super(type, world);
		this.xpReward = 0;
		this.setNoAi(true);
	}

	public SuspendedBlockEntity(Level level, BlockPos startPos, BlockState blockState, Vec3 targetPos, int launchDuration, int suspendDuration) {
		this(KagurabachiCraftModEntities.SUSPENDED_BLOCK.get(), level);
		this.setPos(Vec3.atCenterOf(startPos));
		// A launch duration of 0 or less still stores the raw count below but uses 1 as the
		// divisor.
		this.initialLaunchDuration = launchDuration > 0 ? launchDuration : 1;
		this.entityData.set(DATA_BLOCK_STATE, blockState);
		// Устанавливаем начальное состояние 0
		this.entityData.set(DATA_STATE_ID, (byte) 0);
		this.entityData.set(DATA_TICKS_LEFT, launchDuration);
		this.entityData.set(DATA_START_POS, startPos);
		this.entityData.set(DATA_TARGET_POS, BlockPos.containing(targetPos));
		// The hang duration is kept in persistent data rather than synced, since only the
		// server-side branch in tick reads it.
		this.getPersistentData().putInt("suspend_duration", suspendDuration);
	}

	@Override
	public void tick() {
		super.tick();

		// Выходим, если сущность уже удалена
		if (this.isRemoved()) {
			return;
		}

		byte currentState = this.entityData.get(DATA_STATE_ID);
		int ticksLeft = this.entityData.get(DATA_TICKS_LEFT);

		if (currentState == 0) {
			Vec3 startPos = Vec3.atCenterOf(this.entityData.get(DATA_START_POS));
			Vec3 targetPos = Vec3.atCenterOf(this.entityData.get(DATA_TARGET_POS));
			if (startPos == null || targetPos == null)
				return;
			// Sine easing makes the flight slow down near the target: launch 20, 10 ticks left
			// gives 0.5, then sin(PI/4) is about 0.707, so the block is 71% of the way along.
			double progress = 1.0 - ((double) ticksLeft / this.initialLaunchDuration);
			progress = Mth.sin((float) (progress * Math.PI / 2.0));
			Vec3 newPos = startPos.lerp(targetPos, progress);
			this.setPos(newPos);
			// Zeroing motion stops the parent tick from moving the entity off the computed path.
			this.setDeltaMovement(Vec3.ZERO);
		}

		// Only the server counts down and switches state; clients follow through the synced data.
		if (!this.level().isClientSide) {
			ticksLeft--;
			// When the flight counter reaches 0, the counter restarts at the hang duration and the
			// entity snaps to the target centre.
			if (currentState == 0 && ticksLeft <= 0) {
				// Переключаем состояние и синхронизируем его
				this.entityData.set(DATA_STATE_ID, (byte) 1);
				ticksLeft = this.getPersistentData().getInt("suspend_duration");
				this.setPos(Vec3.atCenterOf(this.entityData.get(DATA_TARGET_POS)));
				BlockPos targetPos = this.entityData.get(DATA_TARGET_POS);
				// The barrier is placed only in an air cell, and the flag records it so that
				// triggerFall removes only a barrier this entity placed. Flag 3 updates neighbours
				// and sends the change to clients.
				if (this.level().getBlockState(targetPos).isAir()) {
					this.level().setBlock(targetPos, Blocks.BARRIER.defaultBlockState(), 3);
					this.getPersistentData().putBoolean("placedBarrier", true);
				}
			} else if (currentState == 1 && ticksLeft <= 0) {
				triggerFall(RemovalReason.DISCARDED);
			}
			// Writing the count every tick syncs it. Only the first synced count sets
			// initialLaunchDuration on clients.
			this.entityData.set(DATA_TICKS_LEFT, ticksLeft);
		}
	}

	/**
	 * Runs only on the server and does nothing once the entity is removed, so a timeout and a hit
	 * in the same tick drop the block once.
	 */
	public void triggerFall(Entity.RemovalReason reason) {
		if (this.level().isClientSide() || this.isRemoved()) {
			return;
		}
		if (this.getPersistentData().getBoolean("placedBarrier")) {
			BlockPos targetPos = this.entityData.get(DATA_TARGET_POS);
			// The cell is cleared only if it still holds a barrier, so a block placed there since
			// is kept.
			if (this.level().getBlockState(targetPos).is(Blocks.BARRIER)) {
				this.level().setBlock(targetPos, Blocks.AIR.defaultBlockState(), 3);
			}
		}
		// The falling block spawns at the entity's current block, which is the target once it is
		// hanging. Spawning replaces that cell, so it only happens in an air cell.
		BlockPos fallPos = this.blockPosition();
		if (this.level().getBlockState(fallPos).isAir()) {
			FallingBlockEntity fallingBlock = FallingBlockEntity.fall(this.level(), fallPos, this.getBlockState());
			// A small downward push starts the fall at once.
			fallingBlock.setDeltaMovement(0.0, -0.1, 0.0);
		}
		// Removal uses DISCARDED when the hang times out and KILLED when a player hits it.
		this.remove(reason);
	}

	public boolean isInvulnerableTo(DamageSource source) {
		// Only damage whose source entity is a player gets through; falls, mobs without a player
		// source and the environment are ignored.
		return !(source.getEntity() instanceof Player);
	}

	@Override
	public boolean hurt(DamageSource source, float amount) {
		if (this.isInvulnerableTo(source)) {
			return false;
		}
		triggerFall(Entity.RemovalReason.KILLED);
		return true;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		// These defaults stand until the constructor, a save or a packet sets real values; stone
		// is shown until the block state arrives.
		builder.define(DATA_BLOCK_STATE, Blocks.STONE.defaultBlockState());
		builder.define(DATA_STATE_ID, (byte) 0); // Значение по умолчанию
		builder.define(DATA_TICKS_LEFT, 0);
		builder.define(DATA_START_POS, BlockPos.ZERO);
		builder.define(DATA_TARGET_POS, BlockPos.ZERO);
	}

	@Override
	public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
		// On a client the first tick count seen during flight, while the divisor is still unset,
		// becomes the launch duration; a count of 0 is raised to 1 so the division in tick cannot
		// be by zero.
		if (DATA_TICKS_LEFT.equals(key) && this.entityData.get(DATA_STATE_ID) == 0 && this.initialLaunchDuration == 0) {
			this.initialLaunchDuration = this.entityData.get(DATA_TICKS_LEFT);
			if (initialLaunchDuration == 0) {
				this.initialLaunchDuration = 1;
			}
		}
		super.onSyncedDataUpdated(key);
	}

	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		tag.put("suspended_block", NbtUtils.writeBlockState(this.getBlockState()));
		tag.putByte("suspended_state", this.entityData.get(DATA_STATE_ID));
		tag.putInt("ticks_left", this.entityData.get(DATA_TICKS_LEFT));
		tag.putLong("start_pos", this.entityData.get(DATA_START_POS).asLong());
		tag.putLong("target_pos", this.entityData.get(DATA_TARGET_POS).asLong());
		tag.putInt("launch_duration", this.initialLaunchDuration);
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		this.entityData.set(DATA_BLOCK_STATE, NbtUtils.readBlockState(this.level().holderLookup(Registries.BLOCK), tag.getCompound("suspended_block")));
		this.entityData.set(DATA_STATE_ID, tag.getByte("suspended_state"));
		this.entityData.set(DATA_START_POS, BlockPos.of(tag.getLong("start_pos")));
		this.entityData.set(DATA_TARGET_POS, BlockPos.of(tag.getLong("target_pos")));
		this.entityData.set(DATA_TICKS_LEFT, tag.getInt("ticks_left"));
		int launchDuration = tag.getInt("launch_duration");
		// A missing or zero launch duration reads as 0 and is raised to 1 for the same division.
		this.initialLaunchDuration = launchDuration > 0 ? launchDuration : 1;
	}

	public BlockState getBlockState() {
		return this.entityData.get(DATA_BLOCK_STATE);
	}

	public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
		// The spawn packet's data field carries the block state id, so clients know the block
		// before synced data arrives.
		return new ClientboundAddEntityPacket(this, serverEntity, Block.getId(this.getBlockState()));
	}

	@Override
	public void recreateFromPacket(ClientboundAddEntityPacket packet) {
		super.recreateFromPacket(packet);
		this.entityData.set(DATA_BLOCK_STATE, Block.stateById(packet.getData()));
	}

	public static void init(RegisterSpawnPlacementsEvent event) {
	}

	public static AttributeSupplier.Builder createAttributes() {
		// One health point and zero speed keep the mob static; hurt never lowers its health
		// anyway.
		return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 1D).add(Attributes.MOVEMENT_SPEED, 0D);
	}

	public boolean isPushable() {
		return false;
	}

	@Override
	public boolean isPickable() {
		return false;
	}

	protected void doPush(Entity entity) {
	}

	protected void pushEntities() {
	}

	public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
		return false;
	}
}
