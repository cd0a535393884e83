/*
 * A temporary entity with no physics that stands for a box-shaped construct: a solid platform, a
 * static bar, a stake fixed to a living target, or a prison segment. The static factories place it
 * and call configure, which writes mode, size, solidity and an expiry game time into synched data.
 * refreshHitbox then builds the box from that size. Each tick the server discards the construct
 * once it expires, and a tracked target drags it along or removes it on death. Every mode except
 * the platform can also yield an InteractionIntent built from a shared profile.
 */
package net.mcreator.kagurabachicraft.entity.sorcery;

import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntent;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentProvider;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfile;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfiles;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModEntities;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class HardLightConstructEntity extends Entity implements InteractionIntentProvider {
   /**
    * These values are stored in DATA_MODE; createInteractionIntent maps mode 1 to the beam-line
    * profile and every other non-platform mode to the field-trap profile.
    */
   public static final byte MODE_SOLID_PLATFORM = 0;
   public static final byte MODE_STATIC_BAR = 1;
   public static final byte MODE_BIND_STAKE = 2;
   public static final byte MODE_PRISON_SEGMENT = 3;
   /**
    * Everything except the owner lives in synched entity data, so client copies see the same size
    * and target and rebuild the same hitbox in tick.
    */
   private static final EntityDataAccessor<Byte> DATA_MODE = SynchedEntityData.defineId(HardLightConstructEntity.class, EntityDataSerializers.BYTE);
   private static final EntityDataAccessor<Float> DATA_WIDTH = SynchedEntityData.defineId(HardLightConstructEntity.class, EntityDataSerializers.FLOAT);
   private static final EntityDataAccessor<Float> DATA_HEIGHT = SynchedEntityData.defineId(HardLightConstructEntity.class, EntityDataSerializers.FLOAT);
   private static final EntityDataAccessor<Float> DATA_LENGTH = SynchedEntityData.defineId(HardLightConstructEntity.class, EntityDataSerializers.FLOAT);
   private static final EntityDataAccessor<Boolean> DATA_SOLID = SynchedEntityData.defineId(HardLightConstructEntity.class, EntityDataSerializers.BOOLEAN);
   /**
    * Absolute game time, not a countdown; the default 0 means an unconfigured construct is
    * discarded on its first server tick, since game time is never below 0.
    */
   private static final EntityDataAccessor<Long> DATA_EXPIRES_AT = SynchedEntityData.defineId(HardLightConstructEntity.class, EntityDataSerializers.LONG);
   /**
    * -1 means no tracked target; getTrackedTarget looks up only ids of 0 or more.
    */
   private static final EntityDataAccessor<Integer> DATA_TARGET_ID = SynchedEntityData.defineId(HardLightConstructEntity.class, EntityDataSerializers.INT);
   /**
    * Offset from the target's bounding-box center, added in world axes with no rotation applied.
    */
   private static final EntityDataAccessor<Float> DATA_OFFSET_X = SynchedEntityData.defineId(HardLightConstructEntity.class, EntityDataSerializers.FLOAT);
   private static final EntityDataAccessor<Float> DATA_OFFSET_Y = SynchedEntityData.defineId(HardLightConstructEntity.class, EntityDataSerializers.FLOAT);
   private static final EntityDataAccessor<Float> DATA_OFFSET_Z = SynchedEntityData.defineId(HardLightConstructEntity.class, EntityDataSerializers.FLOAT);
   private static final EntityDataAccessor<Float> DATA_ROLL = SynchedEntityData.defineId(HardLightConstructEntity.class, EntityDataSerializers.FLOAT);
   private static final String OWNER_UUID_TAG = "owner_uuid";
   /**
    * Only the UUID is kept; getOwner resolves it against the server level on each call.
    */
   @Nullable
   private UUID ownerUUID;

   /**
    * Without physics or gravity the construct stays where it is placed; the first refreshHitbox
    * uses the 1x1x1 defaults until configure sets real sizes.
    */
   public HardLightConstructEntity(EntityType<? extends HardLightConstructEntity> type, Level world) {
      super(type, world);
      this.noPhysics = true;
      this.setNoGravity(true);
      this.refreshHitbox();
   }

   /**
    * Platforms are always solid and level (pitch 0), and mode 0 makes createInteractionIntent
    * return null.
    */
   public static HardLightConstructEntity createPlatform(Level level, Vec3 center, float width, float height, float length, float yRot, int durationTicks) {
      HardLightConstructEntity entity = new HardLightConstructEntity((EntityType)KagurabachiCraftModEntities.HARD_LIGHT_CONSTRUCT.get(), level);
      entity.moveTo(center.x, center.y, center.z, yRot, 0.0F);
      entity.configure(MODE_SOLID_PLATFORM, width, height, length, true, durationTicks);
      return entity;
   }

   /**
    * Delegates to the ownerless overload, then records the owner; a null owner leaves none stored.
    */
   public static HardLightConstructEntity createStaticBar(Level level, @Nullable Player owner, Vec3 center, float width, float height, float length, float yRot, float xRot, int durationTicks, byte mode, boolean solid) {
      HardLightConstructEntity entity = createStaticBar(level, center, width, height, length, yRot, xRot, durationTicks, mode, solid);
      entity.setOwner(owner);
      return entity;
   }

   /**
    * The caller picks mode and solidity, so this factory also builds prison segments or solid
    * bars.
    */
   public static HardLightConstructEntity createStaticBar(Level level, Vec3 center, float width, float height, float length, float yRot, float xRot, int durationTicks, byte mode, boolean solid) {
      HardLightConstructEntity entity = new HardLightConstructEntity((EntityType)KagurabachiCraftModEntities.HARD_LIGHT_CONSTRUCT.get(), level);
      entity.moveTo(center.x, center.y, center.z, yRot, xRot);
      entity.configure(mode, width, height, length, solid, durationTicks);
      return entity;
   }

   public static HardLightConstructEntity createAttachedImpale(Level level, @Nullable Player owner, LivingEntity target, Vec3 localOffset, float width, float height, float length, float yRot, float xRot, float roll, int durationTicks) {
      HardLightConstructEntity entity = createAttachedImpale(level, target, localOffset, width, height, length, yRot, xRot, roll, durationTicks);
      entity.setOwner(owner);
      return entity;
   }

   /**
    * The start position is the target's box center plus the offset; for example center (10, 65, 4)
    * with offset (0, 0.5, 0) gives (10, 65.5, 4). The stake is never solid. Target id and offset
    * are stored so that tick can repeat the same sum.
    */
   public static HardLightConstructEntity createAttachedImpale(Level level, LivingEntity target, Vec3 localOffset, float width, float height, float length, float yRot, float xRot, float roll, int durationTicks) {
      HardLightConstructEntity entity = new HardLightConstructEntity((EntityType)KagurabachiCraftModEntities.HARD_LIGHT_CONSTRUCT.get(), level);
      Vec3 center = target.getBoundingBox().getCenter().add(localOffset);
      entity.moveTo(center.x, center.y, center.z, yRot, xRot);
      entity.configure(MODE_BIND_STAKE, width, height, length, false, durationTicks);
      entity.entityData.set(DATA_TARGET_ID, target.getId());
      entity.entityData.set(DATA_OFFSET_X, (float)localOffset.x);
      entity.entityData.set(DATA_OFFSET_Y, (float)localOffset.y);
      entity.entityData.set(DATA_OFFSET_Z, (float)localOffset.z);
      entity.entityData.set(DATA_ROLL, roll);
      return entity;
   }

   /**
    * Expiry is current game time plus duration; at time 1000 with 60 ticks it expires at 1060. A
    * zero or negative duration makes it vanish on the next server tick. refreshHitbox comes last
    * so the box matches the new size.
    */
   public void configure(byte mode, float width, float height, float length, boolean solid, int durationTicks) {
      this.entityData.set(DATA_MODE, mode);
      this.entityData.set(DATA_WIDTH, width);
      this.entityData.set(DATA_HEIGHT, height);
      this.entityData.set(DATA_LENGTH, length);
      this.entityData.set(DATA_SOLID, solid);
      this.entityData.set(DATA_EXPIRES_AT, this.level().getGameTime() + (long)durationTicks);
      this.refreshHitbox();
   }

   public void setOwner(@Nullable Player owner) {
      this.ownerUUID = owner != null ? owner.getUUID() : null;
   }

   /**
    * Returns null on the client, when no owner is stored, or when that player is not found in this
    * server level.
    */
   @Nullable
   public Player getOwner() {
      if (this.ownerUUID != null && this.level() instanceof ServerLevel serverLevel) {
         return serverLevel.getPlayerByUUID(this.ownerUUID);
      }
      return null;
   }

   /**
    * Defaults describe a 1x1x1 non-solid static bar with no target, no offset and an expiry of 0.
    */
   protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
      builder.define(DATA_MODE, MODE_STATIC_BAR);
      builder.define(DATA_WIDTH, 1.0F);
      builder.define(DATA_HEIGHT, 1.0F);
      builder.define(DATA_LENGTH, 1.0F);
      builder.define(DATA_SOLID, false);
      builder.define(DATA_EXPIRES_AT, 0L);
      builder.define(DATA_TARGET_ID, -1);
      builder.define(DATA_OFFSET_X, 0.0F);
      builder.define(DATA_OFFSET_Y, 0.0F);
      builder.define(DATA_OFFSET_Z, 0.0F);
      builder.define(DATA_ROLL, 0.0F);
   }

   /**
    * Reads the same key that addAdditionalSaveData writes; a tag without it leaves any current
    * owner unchanged.
    */
   protected void readAdditionalSaveData(CompoundTag tag) {
      if (tag.hasUUID("owner_uuid")) {
         this.ownerUUID = tag.getUUID("owner_uuid");
      }
   }

   protected void addAdditionalSaveData(CompoundTag tag) {
      if (this.ownerUUID != null) {
         tag.putUUID("owner_uuid", this.ownerUUID);
      }
   }

   /**
    * Returning false keeps the construct out of saved world data, so it does not survive
    * unloading.
    */
   public boolean shouldBeSaved() {
      return false;
   }

   public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity entity) {
      return new ClientboundAddEntityPacket(this, entity);
   }

   /**
    * Expiry is checked only on the server, and the early return skips target following for a
    * discarded construct.
    */
   public void tick() {
      super.tick();
      if (!this.level().isClientSide() && this.level().getGameTime() >= this.entityData.get(DATA_EXPIRES_AT)) {
         this.discard();
         return;
      }

      // Runs on both sides because the target id and offset are synched.
      Entity target = this.getTrackedTarget();
      if (target instanceof LivingEntity livingTarget) {
         // A dead target removes the stake at once, even before its expiry time.
         if (!livingTarget.isAlive()) {
            this.discard();
            return;
         }
         Vec3 offset = new Vec3(this.entityData.get(DATA_OFFSET_X), this.entityData.get(DATA_OFFSET_Y), this.entityData.get(DATA_OFFSET_Z));
         this.setPos(livingTarget.getBoundingBox().getCenter().add(offset));
      }
      // Rebuilt every tick because setPos resets the box from the entity type's dimensions; this
      // restores the construct-sized box.
      this.refreshHitbox();
   }

   public byte getMode() {
      return this.entityData.get(DATA_MODE);
   }

   public float getConstructWidth() {
      return this.entityData.get(DATA_WIDTH);
   }

   public float getConstructHeight() {
      return this.entityData.get(DATA_HEIGHT);
   }

   public float getConstructLength() {
      return this.entityData.get(DATA_LENGTH);
   }

   public boolean isSolidConstruct() {
      return this.entityData.get(DATA_SOLID);
   }

   public float getRoll() {
      return this.entityData.get(DATA_ROLL);
   }

   /**
    * Returns null on the client, after removal, and for platforms, so only live server-side bars,
    * stakes and prisons take part in interactions.
    */
   @Override
   public InteractionIntent createInteractionIntent() {
      if (this.level().isClientSide() || this.isRemoved()) {
         return null;
      }

      byte mode = this.getMode();
      if (mode == MODE_SOLID_PLATFORM) {
         return null;
      }

      Player owner = this.getOwner();
      // Mode 1 uses the beam-line profile; modes 2, 3 and any other value use the field-trap
      // profile.
      InteractionProfileId profileId = mode == MODE_STATIC_BAR ? InteractionProfileId.BEAM_LINE : InteractionProfileId.FIELD_TRAP;
      InteractionProfile profile = InteractionProfiles.get(profileId);
      // The profile's verbs are copied so that adding mode-specific verbs leaves the shared
      // profile untouched.
      EnumSet<InteractionVerb> verbs = EnumSet.copyOf(profile.verbs());
      String attackId;
      if (mode == MODE_STATIC_BAR) {
         verbs.add(InteractionVerb.CUT);
         verbs.add(InteractionVerb.STRUCTURE_SHEAR);
         attackId = "light_hard_light_bar";
      } else if (mode == MODE_BIND_STAKE) {
         verbs.add(InteractionVerb.BIND);
         verbs.add(InteractionVerb.ANCHOR);
         attackId = "light_hard_light_impale";
      } else {
         verbs.add(InteractionVerb.BIND);
         verbs.add(InteractionVerb.ANCHOR);
         attackId = "light_hard_light_prison";
      }

      // Falls back to +Z when the look vector is close to zero, so the later normalize never
      // divides by zero.
      Vec3 direction = this.getLookAngle();
      if (direction.lengthSqr() <= 1.0E-6D) {
         direction = new Vec3(0.0D, 0.0D, 1.0D);
      }
      // Size never drops below the profile default: a beam's radius is the larger of 0.75 times
      // the width and the default radius (width 2 and default 1 give 1.5), while a field uses the
      // full width. Length is the larger of construct length and default length.
      InteractionIntentShape shape = profileId == InteractionProfileId.BEAM_LINE
         ? InteractionIntentShape.beam(Math.max(this.getConstructWidth() * 0.75F, (float)profile.defaultShape().radius()), Math.max(this.getConstructLength(), (float)profile.defaultShape().length()))
         : InteractionIntentShape.field(Math.max(this.getConstructWidth(), (float)profile.defaultShape().radius()), Math.max(this.getConstructLength(), (float)profile.defaultShape().length()));
      // The window starts one tick in the past, so the intent is already active in the tick that
      // creates it, and it ends after the profile's runtime.
      long now = this.level().getGameTime();
      // Power and scene weight take whichever is larger, the profile value or the inferred one;
      // with no owner the combat style is HAND.
      return new InteractionIntent(owner, this, attackId, owner == null ? CombatStyleDetector.CombatStyle.HAND : CombatStyleDetector.detectStyle(owner), profileId, shape, Math.max(profile.power(), InteractionProfiles.inferPower(owner, attackId, profileId)), profile.integrity(), profile.redirectability(), profile.splitBias(), profile.clinchBias(), profile.pinBias(), profile.carryStrength(), profile.guardPressure(), profile.shearPower(), profile.priorityBand(), Math.max(profile.sceneWeight(), InteractionProfiles.inferSceneBias(attackId, profileId)), profile.scenePreset(), false, Set.copyOf(verbs), this.position(), direction.normalize(), now - 1L, now + (long)profile.runtimeTicks(), null, null);
   }

   private Entity getTrackedTarget() {
      int id = this.entityData.get(DATA_TARGET_ID);
      // Null when no id is set or when the level holds no entity with that id.
      return id >= 0 ? this.level().getEntity(id) : null;
   }

   /**
    * The box is axis-aligned and centered on the position in all three axes, and it ignores yaw,
    * pitch and roll. For example width 4, height 1 and length 2 at (0, 64, 0) give x -2..2, y
    * 63.5..64.5 and z -1..1.
    */
   private void refreshHitbox() {
      double halfWidth = (double)this.getConstructWidth() * 0.5D;
      double halfHeight = (double)this.getConstructHeight() * 0.5D;
      double halfLength = (double)this.getConstructLength() * 0.5D;
      this.setBoundingBox(new AABB(this.getX() - halfWidth, this.getY() - halfHeight, this.getZ() - halfLength, this.getX() + halfWidth, this.getY() + halfHeight, this.getZ() + halfLength));
   }

   /**
    * Only solid constructs block movement; stakes and non-solid bars can be passed through.
    */
   public boolean canBeCollidedWith() {
      return this.isSolidConstruct();
   }

   /**
    * Collisions never push the construct, so it stays fixed.
    */
   public boolean isPushable() {
      return false;
   }

   /**
    * Not pickable, so ray picks aimed at entities pass through it.
    */
   public boolean isPickable() {
      return false;
   }

   /**
    * All damage is ignored; only expiry or a dead target removes the construct.
    */
   public boolean hurt(DamageSource source, float amount) {
      return false;
   }
}
