// Stand-in for the host (Minecraft 1.21.1): base entity (level, id, UUID, position, motion, rotation, box, data)
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class Entity extends AttachmentHolder implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    private AABB bb;
    public int tickCount;
    public boolean noPhysics;
    public boolean hasImpulse;
    public boolean hurtMarked;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public float fallDistance;
    public int invulnerableTime;
    private boolean onGround;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private CompoundTag persistentData;
    private RemovalReason removalReason;
    /**
     * These flags and the custom name are plain fields, while Minecraft keeps them in synched
     * entity data, so changing them here sends nothing to clients.
     */
    private boolean noGravity;
    private boolean invulnerable;
    private boolean invisible;
    private boolean silent;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private boolean customNameVisible;
    private Component customName;
    private int remainingFireTicks;
    private int ticksFrozen;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
        this.setPos(0.0, 0.0, 0.0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    // ---- identity ----
    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public RandomSource getRandom() {
        return random;
    }

    @Nullable
    public MinecraftServer getServer() {
        return level == null ? null : level.getServer();
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public String getScoreboardName() {
        return getStringUUID();
    }

    public boolean is(Entity other) {
        return this == other;
    }

    public boolean isAlliedTo(Entity other) {
        // Always false; Minecraft compares the teams of the two entities.
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    // ---- names ----
    public Component getName() {
        return customName != null ? customName : type.getDescription();
    }

    public Component getDisplayName() {
        // Plain name; Minecraft's version also applies team formatting and adds hover and
        // insertion text.
        return getName();
    }

    @Nullable
    public Component getCustomName() {
        return customName;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public void setCustomName(@Nullable Component name) {
        this.customName = name;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    // ---- position and box ----
    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public double getY(double heightScale) {
        return position.y + getBbHeight() * heightScale;
    }

    public double getX(double widthScale) {
        return position.x + getBbWidth() * widthScale;
    }

    public double getZ(double widthScale) {
        return position.z + getBbWidth() * widthScale;
    }

    public double getRandomX(double scale) {
        return getX((2.0 * random.nextDouble() - 1.0) * scale);
    }

    public double getRandomZ(double scale) {
        return getZ((2.0 * random.nextDouble() - 1.0) * scale);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }

    public int getBlockX() {
        return Mth.floor(position.x);
    }

    public int getBlockY() {
        return Mth.floor(position.y);
    }

    public int getBlockZ() {
        return Mth.floor(position.z);
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.bb = makeBoundingBox();
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void moveTo(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.xo = this.xOld = x;
        this.yo = this.yOld = y;
        this.zo = this.zOld = z;
        setYRot(yRot);
        setXRot(xRot);
        this.yRotO = yRot;
        this.xRotO = xRot;
    }

    public void moveTo(Vec3 pos) {
        moveTo(pos.x, pos.y, pos.z);
    }

    /**
     * Moves on either side and leaves passengers where they are; Minecraft's base teleportTo does
     * this only in a server level and then moves the passengers too.
     */
    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
    }

    protected AABB makeBoundingBox() {
        EntityDimensions d = getDimensions();
        double hw = d.width() / 2.0;
        return new AABB(position.x - hw, position.y, position.z - hw, position.x + hw, position.y + d.height(), position.z + hw);
    }

    public EntityDimensions getDimensions() {
        return type.getDimensions();
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public void setBoundingBox(AABB box) {
        this.bb = box;
    }

    public float getBbWidth() {
        return getDimensions().width();
    }

    public float getBbHeight() {
        return getDimensions().height();
    }

    public float getEyeHeight() {
        return getDimensions().eyeHeight();
    }

    public double getEyeY() {
        return position.y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(position.x, getEyeY(), position.z);
    }

    public Vec3 getEyePosition(float partialTick) {
        double x = Mth.lerp(partialTick, xo, position.x);
        double y = Mth.lerp(partialTick, yo, position.y) + getEyeHeight();
        double z = Mth.lerp(partialTick, zo, position.z);
        return new Vec3(x, y, z);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = position.x - x;
        double dy = position.y - y;
        double dz = position.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- motion ----
    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        this.deltaMovement = new Vec3(x, y, z);
    }

    public void push(double x, double y, double z) {
        this.deltaMovement = deltaMovement.add(x, y, z);
        this.hasImpulse = true;
    }

    /**
     * Skips Minecraft's checks: there, two riders of one vehicle or an entity with noPhysics are
     * not pushed, and a vehicle is never pushed.
     */
    public void push(Entity other) {
        double dx = other.getX() - getX();
        double dz = other.getZ() - getZ();
        double d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d >= 0.01) {
            d = Math.sqrt(d);
            dx = dx / d * Math.min(1.0, 1.0 / d) * 0.05;
            dz = dz / d * Math.min(1.0, 1.0 / d) * 0.05;
            if (isPushable()) {
                push(-dx, 0.0, -dz);
            }
            if (other.isPushable()) {
                other.push(dx, 0.0, dz);
            }
        }
    }

    /** Moves by the given offset; non-air blocks of the level stop it at the walls, on the ground and under a ceiling. */
    public void move(MoverType type, Vec3 offset) {
        if (noPhysics || level == null) {
            setPos(getX() + offset.x, getY() + offset.y, getZ() + offset.z);
            return;
        }
        double x = getX();
        double y = getY();
        double z = getZ();
        // Tests only the block at one point per axis, near body height; Minecraft tests the whole
        // bounding box against block shapes and colliding entities and steps up low ledges.
        double bodyY = y + Math.min(0.5, getBbHeight() / 2.0);
        double nx = offset.x != 0.0 ? stopAtWall(true, x, x + offset.x, z, bodyY) : x;
        double nz = offset.z != 0.0 ? stopAtWall(false, z, z + offset.z, nx, bodyY) : z;
        boolean wall = nx != x + offset.x || nz != z + offset.z;
        double ny = y + offset.y;
        boolean landed = false;
        if (offset.y < 0.0) {
            for (int by = Mth.floor(y - 1.0E-7); by >= Mth.floor(ny); by--) {
                if (isSolidAt(nx, by, nz)) {
                    ny = by + 1.0;
                    landed = true;
                    break;
                }
            }
        }
        boolean bumped = false;
        if (offset.y > 0.0) {
            double height = getBbHeight();
            for (int by = Mth.floor(y + height - 1.0E-7) + 1; by <= Mth.floor(ny + height - 1.0E-7); by++) {
                if (isSolidAt(nx, by, nz)) {
                    ny = Math.max(y, by - height);
                    bumped = true;
                    break;
                }
            }
        }
        this.horizontalCollision = wall;
        this.verticalCollision = landed || bumped;
        setPos(nx, ny, nz);
        if (wall) {
            this.deltaMovement = new Vec3(nx != x + offset.x ? 0.0 : deltaMovement.x, deltaMovement.y, nz != z + offset.z ? 0.0 : deltaMovement.z);
        }
        if (bumped) {
            this.deltaMovement = new Vec3(deltaMovement.x, 0.0, deltaMovement.z);
        }
        if (landed) {
            setOnGround(true);
            this.deltaMovement = new Vec3(deltaMovement.x, 0.0, deltaMovement.z);
            if (fallDistance > 0.0F) {
                float distance = fallDistance;
                resetFallDistance();
                // Calls causeFallDamage directly with multiplier 1; in Minecraft the landed-on
                // block's fallOn makes this call, so blocks such as hay bales can lower the
                // damage.
                causeFallDamage(distance, 1.0F, damageSources().fall());
            }
        } else if (offset.y != 0.0) {
            setOnGround(false);
            if (offset.y < 0.0) {
                fallDistance -= (float) offset.y;
            }
        }
    }

    /**
     * Where a move along x (else z) from one coordinate to another stops: at the first solid cell on the way the
     * entity's side comes against its face (never behind where it started), else it gets all the way.
     */
    private double stopAtWall(boolean alongX, double from, double to, double across, double bodyY) {
        int step = to > from ? 1 : -1;
        double halfWidth = getBbWidth() / 2.0;
        for (int cell = Mth.floor(from) + step; step > 0 ? cell <= Mth.floor(to) : cell >= Mth.floor(to); cell += step) {
            if (alongX ? isSolidAt(cell, bodyY, across) : isSolidAt(across, bodyY, cell)) {
                return step > 0 ? Math.max(from, cell - halfWidth) : Math.min(from, cell + 1 + halfWidth);
            }
        }
        return to;
    }

    private boolean isSolidAt(double x, double y, double z) {
        net.minecraft.world.level.block.state.BlockState state = level.getBlockState(BlockPos.containing(x, y, z));
        return !state.isAir() && state.blocksMotion();
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public void resetFallDistance() {
        this.fallDistance = 0.0F;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean causeFallDamage(float distance, float damageMultiplier, DamageSource source) {
        return false;
    }

    // ---- rotation ----
    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) {
            this.yRot = yRot;
        }
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) {
            this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot));
        }
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public void setYBodyRot(float yBodyRot) {
    }

    public float getViewYRot(float partialTick) {
        return partialTick == 1.0F ? yRot : Mth.lerp(partialTick, yRotO, yRot);
    }

    public float getViewXRot(float partialTick) {
        return partialTick == 1.0F ? xRot : Mth.lerp(partialTick, xRotO, xRot);
    }

    public Vec3 getLookAngle() {
        return calculateViewVector(xRot, yRot);
    }

    public Vec3 getViewVector(float partialTick) {
        return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick));
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * (float) (Math.PI / 180.0);
        float yaw = -yRot * (float) (Math.PI / 180.0);
        float cy = Mth.cos(yaw);
        float sy = Mth.sin(yaw);
        float cp = Mth.cos(pitch);
        float sp = Mth.sin(pitch);
        return new Vec3(sy * cp, -sp, cy * cp);
    }

    /** Turns to face the point, from the eyes or the feet. */
    public void lookAt(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == EntityAnchorArgument.Anchor.EYES ? getEyePosition() : position();
        double dx = target.x - from.x;
        double dy = target.y - from.y;
        double dz = target.z - from.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        setXRot(Mth.wrapDegrees((float) (-(Mth.atan2(dy, horizontal) * (180.0 / Math.PI)))));
        setYRot(Mth.wrapDegrees((float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F));
        setYHeadRot(getYRot());
        this.xRotO = getXRot();
        this.yRotO = getYRot();
    }

    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    // ---- state flags ----
    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isInvulnerableTo(DamageSource source) {
        // Checks only the generic_kill key; Minecraft uses the bypasses-invulnerability tag and
        // also makes fire-immune entities immune to fire damage and some types immune to fall
        // damage.
        return isRemoved() || invulnerable && !source.is(DamageTypes.GENERIC_KILL) && !source.isCreativePlayer();
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isCrouching() {
        // Same as shiftKeyDown here; Minecraft checks for the crouching pose.
        return shiftKeyDown;
    }

    public boolean isInWater() {
        // Looks only at the fluid at the block position; Minecraft uses a flag refreshed each tick
        // from the water height over the bounding box.
        return level != null && level.getFluidState(blockPosition()).is(net.minecraft.tags.FluidTags.WATER);
    }

    public boolean isInWaterOrRain() {
        return isInWater() || level != null && level.isRainingAt(blockPosition());
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean fireImmune() {
        return type.fireImmune();
    }

    // ---- fire and freezing ----
    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void igniteForSeconds(float seconds) {
        igniteForTicks(Mth.floor(seconds * 20.0F));
    }

    public void igniteForTicks(int ticks) {
        if (remainingFireTicks < ticks) {
            setRemainingFireTicks(ticks);
        }
    }

    public boolean isOnFire() {
        // Server-side view only; on the client Minecraft also counts the synced on-fire flag.
        return !fireImmune() && remainingFireTicks > 0;
    }

    public int getTicksFrozen() {
        return ticksFrozen;
    }

    public void setTicksFrozen(int ticks) {
        this.ticksFrozen = ticks;
    }

    // ---- persistent data ----
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    // ---- riding ----
    public boolean isPassenger() {
        return vehicle != null;
    }

    public boolean isPassengerOfSameVehicle(Entity other) {
        // Compares direct vehicles only; Minecraft compares root vehicles, so riders at different
        // levels of a stacked chain match there.
        return vehicle != null && vehicle == other.vehicle;
    }

    /**
     * force is ignored and no canRide or canAddPassenger check is made, unlike Minecraft.
     */
    public boolean startRiding(Entity target, boolean force) {
        if (target == this || vehicle == target) {
            return false;
        }
        stopRiding();
        this.vehicle = target;
        target.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public Vec3 getPassengerRidingPosition(Entity passenger) {
        // Puts every passenger on top at the centre; Minecraft uses passenger attachment points
        // rotated with the vehicle.
        return position.add(0.0, getBbHeight(), 0.0);
    }

    // ---- damage ----
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) {
            return false;
        }
        markHurt();
        return false;
    }

    protected void markHurt() {
        this.hurtMarked = true;
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    // ---- removal ----
    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
        stopRiding();
        new ArrayList<>(passengers).forEach(Entity::stopRiding);
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean shouldBeSaved() {
        return removalReason == null || removalReason.shouldSave();
    }

    // ---- ticking ----
    public void tick() {
        baseTick();
    }

    public void baseTick() {
        // Old position and tickCount are set here; Minecraft's level does both before calling
        // tick, so a tick override that skips baseTick still gets them there.
        this.xOld = this.xo = getX();
        this.yOld = this.yo = getY();
        this.zOld = this.zo = getZ();
        this.yRotO = yRot;
        this.xRotO = xRot;
        this.tickCount++;
        if (remainingFireTicks > 0) {
            if (fireImmune()) {
                remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            } else {
                if (remainingFireTicks % 20 == 0 && level != null && !level.isClientSide()) {
                    hurt(damageSources().onFire(), 1.0F);
                }
                remainingFireTicks--;
            }
        }
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (level != null && getY() < level.getMinBuildHeight() - 64) {
            onBelowWorld();
        }
    }

    /** Below the world's bottom: an entity goes (a living one is hurt instead). */
    protected void onBelowWorld() {
        discard();
    }

    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        return new ClientboundAddEntityPacket(this, serverEntity);
    }

    /** Takes id, UUID, position, rotation and motion from the spawn packet of the server entity. */
    public void recreateFromPacket(ClientboundAddEntityPacket packet) {
        // Copies from the server-side entity object the packet holds; Minecraft's packet carries
        // the id, UUID, position, rotation and motion as values.
        Entity source = packet.getEntity();
        setId(source.getId());
        setUUID(source.getUUID());
        moveTo(source.getX(), source.getY(), source.getZ(), source.getYRot(), source.getXRot());
        setDeltaMovement(source.getDeltaMovement());
    }

    public void startSeenByPlayer(ServerPlayer player) {
    }

    public void stopSeenByPlayer(ServerPlayer player) {
    }

    // ---- saving ----
    /** Writes the entity with its type id; a removed entity or a passenger writes nothing. */
    public boolean save(CompoundTag tag) {
        if (isRemoved() || isPassenger()) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.byKey(Registries.ENTITY_TYPE).getKey(type);
        if (id == null) {
            return false;
        }
        tag.putString("id", id.toString());
        saveWithoutId(tag);
        return true;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Fewer keys than Minecraft: custom name, silence, air, frozen ticks, tags and passengers
        // are not written.
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(getX()));
        pos.add(DoubleTag.valueOf(getY()));
        pos.add(DoubleTag.valueOf(getZ()));
        tag.put("Pos", pos);
        ListTag motion = new ListTag();
        motion.add(DoubleTag.valueOf(deltaMovement.x));
        motion.add(DoubleTag.valueOf(deltaMovement.y));
        motion.add(DoubleTag.valueOf(deltaMovement.z));
        tag.put("Motion", motion);
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(yRot));
        rotation.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rotation);
        tag.putFloat("FallDistance", fallDistance);
        tag.putShort("Fire", (short) remainingFireTicks);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putUUID("UUID", uuid);
        if (noGravity) {
            tag.putBoolean("NoGravity", true);
        }
        if (persistentData != null) {
            tag.put("NeoForgeData", persistentData.copy());
        }
        tag.put(ATTACHMENTS_NBT_KEY, serializeAttachments(registryAccess()));
        addAdditionalSaveData(tag);
        return tag;
    }

    /** Reads what saveWithoutId wrote (a player's data at its next login). */
    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        ListTag rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
        moveTo(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2), rotation.getFloat(0), rotation.getFloat(1));
        // Taken as is; Minecraft zeroes any motion component above 10 in size when loading.
        this.deltaMovement = new Vec3(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        this.fallDistance = tag.getFloat("FallDistance");
        this.remainingFireTicks = tag.getShort("Fire");
        this.onGround = tag.getBoolean("OnGround");
        this.invulnerable = tag.getBoolean("Invulnerable");
        this.uuid = tag.getUUID("UUID");
        this.noGravity = tag.getBoolean("NoGravity");
        this.persistentData = tag.contains("NeoForgeData") ? tag.getCompound("NeoForgeData").copy() : null;
        deserializeAttachments(registryAccess(), tag.getCompound(ATTACHMENTS_NBT_KEY));
        readAdditionalSaveData(tag);
    }

    public enum RemovalReason {
        KILLED(false),
        DISCARDED(false);

        private final boolean save;

        RemovalReason(boolean save) {
            this.save = save;
        }

        public boolean shouldSave() {
            return save;
        }
    }
}
