/*
 * Carries a block state as a living entity that eases from a start cell to a target cell, hangs
 * there for a set time, then turns into a falling block. The server owns the countdown: each tick
 * it decrements the synced ticks-left value, switches state 0 (launch) to state 1 (suspended), and
 * calls triggerFall when the suspend countdown ends or a player-caused hit lands. Client and
 * server both compute the launch position from the synced start, target and ticks-left values, so
 * both need initialLaunchDuration, which a client derives in onSyncedDataUpdated. The carried
 * block travels in the spawn packet and in synced data, and is saved in NBT with the rest of the
 * state.
 */
package net.mcreator.kagurabachicraft.entity.construct;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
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
    /**
     * Synced so clients can render the carried block and repeat the launch interpolation; state id
     * 0 is the launch phase, 1 the suspended phase, and ticks-left counts down whichever phase is
     * active.
     */
    private static final EntityDataAccessor<BlockState> DATA_BLOCK_STATE = SynchedEntityData.defineId(SuspendedBlockEntity.class, EntityDataSerializers.BLOCK_STATE);
    private static final EntityDataAccessor<Byte> DATA_STATE_ID = SynchedEntityData.defineId(SuspendedBlockEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Integer> DATA_TICKS_LEFT = SynchedEntityData.defineId(SuspendedBlockEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<BlockPos> DATA_START_POS = SynchedEntityData.defineId(SuspendedBlockEntity.class, EntityDataSerializers.BLOCK_POS);
    private static final EntityDataAccessor<BlockPos> DATA_TARGET_POS = SynchedEntityData.defineId(SuspendedBlockEntity.class, EntityDataSerializers.BLOCK_POS);
    
    /**
     * Denominator of the launch progress; it is not synced, so the server gets it from the
     * constructor or from saved NBT (clamped to at least 1), and a client gets it from the first
     * state-0 countdown value it receives.
     */
    private int initialLaunchDuration;
    
    public SuspendedBlockEntity(EntityType<? extends SuspendedBlockEntity> type, Level level) {
        super(type, level);
        this.xpReward = 0;
        this.setNoAi(true);
    }
    
    public SuspendedBlockEntity(Level level, BlockPos startPos, BlockState blockState, Vec3 targetPos, int launchTicks, int suspendTicks) {
        this(KagurabachiCraftModEntities.SUSPENDED_BLOCK.get(), level);
        this.setPos(Vec3.atCenterOf(startPos));
        // Clamped to 1 so the progress division never uses zero, while ticks-left keeps the raw
        // value: launchTicks of 0 gives progress 1 on the first tick, and the switch to suspension
        // on the first server tick, when the countdown drops to -1.
        this.initialLaunchDuration = launchTicks > 0 ? launchTicks : 1;
        this.entityData.set(DATA_BLOCK_STATE, blockState);
        this.entityData.set(DATA_STATE_ID, (byte)0);
        this.entityData.set(DATA_TICKS_LEFT, launchTicks);
        this.entityData.set(DATA_START_POS, startPos);
        this.entityData.set(DATA_TARGET_POS, BlockPos.containing(targetPos));
        // Kept only in persistent data, not synced, because only the server reads it, when the
        // launch ends.
        this.getPersistentData().putInt("suspend_duration", suspendTicks); // Guarda a duração da suspensão no NBT
    }
    
    @Override
    public void tick() {
        super.tick();
        // Stops here if the parent tick removed the entity.
        if (this.isRemoved()) return;
        
        byte stateId = this.entityData.get(DATA_STATE_ID);
        int ticksLeft = this.entityData.get(DATA_TICKS_LEFT);
        
        if (stateId == 0) {
            Vec3 startPos = Vec3.atCenterOf(this.entityData.get(DATA_START_POS));
            Vec3 targetPos = Vec3.atCenterOf(this.entityData.get(DATA_TARGET_POS));
            
            if (startPos == null || targetPos == null) return;
            
            // Progress rises as the countdown falls and is eased with a quarter sine, so it moves
            // fast at first and slows near the target. With a 10-tick launch, ticks-left 10 gives
            // 0, 5 gives sin(0.25π) ≈ 0.71 and 1 gives sin(0.45π) ≈ 0.99.
            double progress = 1.0 - ((double)ticksLeft / (double)this.initialLaunchDuration);
            progress = Mth.sin((float) (progress * Math.PI / 2.0));
            
            Vec3 currentPos = startPos.lerp(targetPos, progress);
            // Position is set directly each tick on both sides rather than moved by velocity, so
            // the path depends only on the synced countdown.
            this.setPos(currentPos);
            ActorMovementRuntime.zeroVelocity(this);
        }

        if (!this.level().isClientSide) {
            // The decremented count is written back at the end, after any phase switch has
            // replaced it.
            ticksLeft--;
            
            if (stateId == 0 && ticksLeft <= 0) {
                this.entityData.set(DATA_STATE_ID, (byte)1);
                ticksLeft = this.getPersistentData().getInt("suspend_duration");
                // Snaps to the exact target centre because the last eased step stops just short of
                // it, about 0.99 of the way for a 10-tick launch.
                this.setPos(Vec3.atCenterOf(this.entityData.get(DATA_TARGET_POS)));
                
                BlockPos targetBlockPos = this.entityData.get(DATA_TARGET_POS);
                // A barrier is placed only in an air cell, and the flag records that this entity
                // placed it, so triggerFall removes only its own barrier; flag 3 updates
                // neighbours and sends the change to clients.
                if (this.level().getBlockState(targetBlockPos).isAir()) {
                    this.level().setBlock(targetBlockPos, Blocks.BARRIER.defaultBlockState(), 3);
                    this.getPersistentData().putBoolean("placedBarrier", true);
                }
            } else if (stateId == 1 && ticksLeft <= 0) {
                this.triggerFall(RemovalReason.DISCARDED);
            }
            
            this.entityData.set(DATA_TICKS_LEFT, ticksLeft);
        }
    }

    public void triggerFall(RemovalReason reason) {
        // Server only, and a no-op once removed, so the barrier cleanup and the falling block
        // happen at most once even if a hit and the timer both fire.
        if (this.level().isClientSide() || this.isRemoved()) return;

        if (this.getPersistentData().getBoolean("placedBarrier")) {
            BlockPos targetBlockPos = this.entityData.get(DATA_TARGET_POS);
            // Clears the cell only if it still holds a barrier, leaving alone any block placed
            // there since.
            if (this.level().getBlockState(targetBlockPos).is(Blocks.BARRIER)) {
                this.level().setBlock(targetBlockPos, Blocks.AIR.defaultBlockState(), 3);
            }
        }

        // Spawns at the entity's current block, not the target, so a hit during the launch drops
        // the block where it is. Spawning replaces that cell, so it only happens in an air cell.
        BlockPos fallPos = this.blockPosition();
        if (this.level().getBlockState(fallPos).isAir()) {
            FallingBlockEntity fallingBlock = FallingBlockEntity.fall(this.level(), fallPos, this.getBlockState());
            // No item drops if the falling block cannot land as a block.
            fallingBlock.dropItem = false;
            
            // Pequeno impulso inicial para baixo
            ActorMovementRuntime.setVelocity(fallingBlock, 0, -0.1, 0);
        }

        this.remove(reason);
    }
    
    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Only damage whose responsible entity is a player gets through; every other source leaves
        // it untouched.
        return !(source.getEntity() instanceof Player);
    }
    
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (this.isInvulnerableTo(source)) {
            return false;
        }
        // On the server any accepted hit drops the block at once, whatever the amount, so health
        // never decides removal.
        this.triggerFall(RemovalReason.KILLED);
        return true;
    }
    
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults in effect until the server constructor or synced data set real values; a loaded
        // entity whose save has no carried block keeps stone.
        builder.define(DATA_BLOCK_STATE, Blocks.STONE.defaultBlockState());
        builder.define(DATA_STATE_ID, (byte) 0);
        builder.define(DATA_TICKS_LEFT, 0);
        builder.define(DATA_START_POS, BlockPos.ZERO);
        builder.define(DATA_TARGET_POS, BlockPos.ZERO);
    }
    
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("CarriedBlockState", NbtUtils.writeBlockState(this.getBlockState()));
        tag.putByte("StateId", this.entityData.get(DATA_STATE_ID));
        tag.putInt("TicksLeft", this.entityData.get(DATA_TICKS_LEFT));
        // Positions are stored as packed longs and read back with BlockPos.of.
        tag.putLong("StartPos", this.entityData.get(DATA_START_POS).asLong());
        tag.putLong("TargetPos", this.entityData.get(DATA_TARGET_POS).asLong());
        tag.putInt("LaunchDuration", this.initialLaunchDuration);
    }
    
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Clamped to 1 so saves without this key still give a usable divisor.
        this.initialLaunchDuration = Math.max(1, tag.getInt("LaunchDuration"));
        if (tag.contains("CarriedBlockState")) {
            this.entityData.set(DATA_BLOCK_STATE, NbtUtils.readBlockState(this.level().holderLookup(Registries.BLOCK), tag.getCompound("CarriedBlockState")));
        }
        this.entityData.set(DATA_STATE_ID, tag.getByte("StateId"));
        this.entityData.set(DATA_TICKS_LEFT, tag.getInt("TicksLeft"));
        this.entityData.set(DATA_START_POS, BlockPos.of(tag.getLong("StartPos")));
        this.entityData.set(DATA_TARGET_POS, BlockPos.of(tag.getLong("TargetPos")));
    }
    
    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        // Only the first countdown value seen in state 0 sets the launch duration. Once the
        // state is 1, the suspend countdown cannot distort the interpolation.
        if (DATA_TICKS_LEFT.equals(accessor) && this.entityData.get(DATA_STATE_ID) == 0 && this.initialLaunchDuration == 0) {
            this.initialLaunchDuration = this.entityData.get(DATA_TICKS_LEFT);
            if (this.initialLaunchDuration == 0) this.initialLaunchDuration = 1;
        }
        super.onSyncedDataUpdated(accessor);
    }
    
    public BlockState getBlockState() {
        return this.entityData.get(DATA_BLOCK_STATE);
    }
    
    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        // The block id rides in the spawn packet's data field, so the client can show the right
        // block from its first frame; recreateFromPacket reads it back.
        return new ClientboundAddEntityPacket(this, serverEntity, Block.getId(this.getBlockState()));
    }
    
    @Override
    public void recreateFromPacket(ClientboundAddEntityPacket packet) {
        super.recreateFromPacket(packet);
        this.entityData.set(DATA_BLOCK_STATE, Block.stateById(packet.getData()));
    }
    
    public static void init(RegisterSpawnPlacementsEvent event) {
        // Método intencionalmente vazio.
    }
    
    /**
     * One health point and zero speed; hurt removes the entity on any accepted hit, and movement
     * comes only from tick setting the position.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0);
    }
    
    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }
    
    /**
     * Empty, together with pushEntities and isPushable, so the entity neither shoves others nor is
     * shoved off its path.
     */
    @Override
    protected void doPush(Entity entity) {
    }

    @Override
    protected void pushEntities() {
    }

    /**
     * Returns false so the parent's fall handling never damages it.
     */
    @Override
    public boolean causeFallDamage(float distance, float damageMultiplier, DamageSource source) {
        return false;
    }
}
