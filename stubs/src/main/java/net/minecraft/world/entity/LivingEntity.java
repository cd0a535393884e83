// Stand-in for the host (Minecraft 1.21.1): living entity (health, attributes, effects, equipment, damage and death)
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private ItemAttributeModifiers heldModifiers = ItemAttributeModifiers.EMPTY;
    private float health;
    private float absorptionAmount;
    protected boolean dead;
    public int deathTime;
    public int hurtTime;
    protected float lastHurt;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public float xxa;
    public float zza;
    public boolean swinging;
    private int swingTime;
    public float attackAnim;
    public float oAttackAnim;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    private LivingEntity lastHurtMob;
    @Nullable
    protected Player lastHurtByPlayer;
    /** Ticks left of the player's kill credit: 100 after its last hit. */
    protected int lastHurtByPlayerTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        this.attributes = new AttributeMap(supplier != null ? supplier : defaultAttributes());
        this.health = getMaxHealth();
        this.yHeadRot = this.yBodyRot = getYRot();
    }

    /** Attributes used when the type registered none (players and the vanilla types). */
    protected AttributeSupplier defaultAttributes() {
        return createLivingAttributes().build();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.MAX_ABSORPTION)
                .add(Attributes.STEP_HEIGHT);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    // ---- attributes ----
    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public AttributeMap getAttributes() {
        return attributes;
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    // ---- health ----
    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0.0F, getMaxHealth());
        // Unlike Minecraft, whose setHealth only clamps and stores the value, this stub also
        // clears the dead flag and deathTime whenever the new health is above zero.
        if (this.health > 0.0F) {
            dead = false;
            deathTime = 0;
        }
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        // No NeoForge LivingHealEvent is posted here, unlike the game, so listeners cannot change
        // or cancel healing.
        float current = getHealth();
        if (current > 0.0F) {
            setHealth(current + amount);
        }
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        this.absorptionAmount = Mth.clamp(amount, 0.0F, getMaxAbsorption());
    }

    public float getMaxAbsorption() {
        AttributeInstance instance = getAttribute(Attributes.MAX_ABSORPTION);
        return instance == null ? 0.0F : (float) instance.getValue();
    }

    public int getArmorValue() {
        AttributeInstance instance = getAttribute(Attributes.ARMOR);
        return instance == null ? 0 : Mth.floor(instance.getValue());
    }

    public boolean isBaby() {
        return false;
    }

    public boolean isBlocking() {
        // Always false in this stub; the game reports blocking while a shield is raised.
        return false;
    }

    public float getSwimAmount(float partialTick) {
        return 0.0F;
    }

    // ---- effects ----
    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect.value());
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect.value());
    }

    public boolean addEffect(MobEffectInstance instance) {
        return addEffect(instance, null);
    }

    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        MobEffect effect = instance.getEffect().value();
        MobEffectInstance existing = activeEffects.get(effect);
        // Unlike the game, no canBeAffected check or NeoForge applicability event runs first, so
        // every effect is accepted.
        if (existing == null) {
            activeEffects.put(effect, instance);
            effect.addAttributeModifiers(attributes, instance.getAmplifier());
            effect.onEffectStarted(this, instance.getAmplifier());
            onEffectsChanged(instance.getEffect());
            return true;
        }
        if (existing.update(instance)) {
            effect.removeAttributeModifiers(attributes);
            effect.addAttributeModifiers(attributes, existing.getAmplifier());
            onEffectsChanged(instance.getEffect());
            return true;
        }
        return false;
    }

    /** Puts the instance in place of the effect's current one, unmerged, as the client takes the server's effects. */
    public void forceAddEffect(MobEffectInstance instance, @Nullable Entity source) {
        MobEffect effect = instance.getEffect().value();
        if (activeEffects.put(effect, instance) != null) {
            effect.removeAttributeModifiers(attributes);
        }
        effect.addAttributeModifiers(attributes, instance.getAmplifier());
        onEffectsChanged(instance.getEffect());
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = activeEffects.remove(effect.value());
        if (removed == null) {
            return false;
        }
        removed.getEffect().value().removeAttributeModifiers(attributes);
        onEffectsChanged(effect);
        return true;
    }

    /** After the effect was added, changed or removed. */
    protected void onEffectsChanged(Holder<MobEffect> effect) {
        setInvisible(hasEffect(MobEffects.INVISIBILITY));
        if (getHealth() > getMaxHealth()) {
            setHealth(getMaxHealth());
        }
        if (getAbsorptionAmount() > getMaxAbsorption()) {
            setAbsorptionAmount(getMaxAbsorption());
        }
    }

    protected void tickEffects() {
        for (MobEffectInstance instance : new ArrayList<>(activeEffects.values())) {
            MobEffect effect = instance.getEffect().value();
            if (activeEffects.get(effect) != instance) {
                continue;
            }
            if (!instance.tick(this) && !level().isClientSide()) {
                removeEffect(instance.getEffect());
            }
        }
    }

    // ---- equipment ----
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    /** The main-hand item's attribute modifiers (a weapon's attack damage and speed) are in force while it is held. */
    protected void detectEquipmentUpdates() {
        // Only the main hand is watched; the game applies modifiers from every equipment slot, so
        // armour worn here adds no attributes.
        ItemAttributeModifiers now = getMainHandItem().getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        if (now.equals(heldModifiers)) {
            return;
        }
        for (ItemAttributeModifiers.Entry entry : heldModifiers.modifiers()) {
            AttributeInstance instance = getAttribute(entry.attribute());
            if (instance != null) {
                instance.removeModifier(entry.modifier().id());
            }
        }
        for (ItemAttributeModifiers.Entry entry : now.modifiers()) {
            AttributeInstance instance = getAttribute(entry.attribute());
            if (instance != null) {
                instance.removeModifier(entry.modifier().id());
                instance.addTransientModifier(entry.modifier());
            }
        }
        heldModifiers = now;
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public void swing(InteractionHand hand) {
        swing(hand, false);
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        this.swinging = true;
        this.swingTime = 0;
    }

    public float getAttackAnim(float partialTick) {
        float delta = attackAnim - oAttackAnim;
        if (delta < 0.0F) {
            delta++;
        }
        return oAttackAnim + delta * partialTick;
    }

    // ---- rotation ----
    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    // ---- combat memory ----
    @Nullable
    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    @Nullable
    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public void setLastHurtMob(Entity entity) {
        if (entity instanceof LivingEntity living) {
            this.lastHurtMob = living;
        }
    }

    @Nullable
    public LivingEntity getKillCredit() {
        if (lastHurtByPlayer != null) {
            return lastHurtByPlayer;
        }
        return lastHurtByMob;
    }

    /** Marches from eye to eye through the level's blocks; any non-air block in between blocks the view. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) {
            return false;
        }
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        double length = from.distanceTo(to);
        if (length > 128.0) {
            return false;
        }
        // The game ray-traces block collision shapes instead, so here grass, flowers and other
        // blocks without collision also block the view, and the path is sampled only four times
        // per block.
        int steps = Mth.ceil(length * 4.0);
        for (int i = 1; i < steps; i++) {
            Vec3 at = from.lerp(to, i / (double) steps);
            if (!level().getBlockState(net.minecraft.core.BlockPos.containing(at.x, at.y, at.z)).isAir()) {
                return false;
            }
        }
        return true;
    }

    // ---- damage ----
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Unlike the game, there is no incoming-damage event, shield blocking or hurt sound, and
        // the knockback below follows any direct entity, even for damage types the game marks as
        // causing none.
        if (isInvulnerableTo(source) || level().isClientSide() || isDeadOrDying()) {
            return false;
        }
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            float extra = amount - lastHurt;
            lastHurt = amount;
            actuallyHurt(source, extra);
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtTime = 10;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) {
            setLastHurtByMob(living);
            living.setLastHurtMob(this);
            if (attacker instanceof Player player) {
                lastHurtByPlayer = player;
                lastHurtByPlayerTime = 100;
            }
        }
        markHurt();
        Entity direct = source.getDirectEntity();
        if (direct != null && direct != this) {
            double dx = direct.getX() - getX();
            double dz = direct.getZ() - getZ();
            knockback(0.4, dx, dz);
        }
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /** Reduces the damage by armour, resistance and absorption, posts the damage events and lowers health. */
    protected void actuallyHurt(DamageSource source, float amount) {
        DamageContainer container = new DamageContainer(source, amount);
        // Armour is applied to every source here, including ones the game lets bypass armour, and
        // no protection enchantments reduce the damage.
        float damage = armorReduced(amount);
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null) {
            damage = Math.max(damage * (25 - (resistance.getAmplifier() + 1) * 5) / 25.0F, 0.0F);
        }
        container.setNewDamage(damage);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, container));
        damage = Math.max(container.getNewDamage(), 0.0F);
        if (damage <= 0.0F) {
            return;
        }
        float absorbed = Math.min(getAbsorptionAmount(), damage);
        setAbsorptionAmount(getAbsorptionAmount() - absorbed);
        float toHealth = damage - absorbed;
        if (toHealth > 0.0F) {
            setHealth(getHealth() - toHealth);
        }
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, container));
    }

    private float armorReduced(float damage) {
        double armor = getArmorValue();
        AttributeInstance toughnessAttr = getAttribute(Attributes.ARMOR_TOUGHNESS);
        double toughness = toughnessAttr == null ? 0.0 : toughnessAttr.getValue();
        double f = 2.0 + toughness / 4.0;
        double effective = Mth.clamp(armor - damage / f, armor * 0.2, 20.0);
        return (float) (damage * (1.0 - effective / 25.0));
    }

    public void knockback(double strength, double x, double z) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(this, (float) strength, x, z);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
            return;
        }
        AttributeInstance resistance = getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        double s = event.getStrength() * (1.0 - (resistance == null ? 0.0 : resistance.getValue()));
        if (s <= 0.0) {
            return;
        }
        hasImpulse = true;
        Vec3 motion = getDeltaMovement();
        Vec3 push = new Vec3(event.getRatioX(), 0.0, event.getRatioZ()).normalize().scale(s);
        setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + s) : motion.y, motion.z / 2.0 - push.z);
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) {
            return;
        }
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        dead = true;
        if (level() instanceof ServerLevel serverLevel) {
            List<ItemEntity> drops = new ArrayList<>();
            dropEquipment(drops);
            if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops)).isCanceled()) {
                drops.forEach(level()::addFreshEntity);
            }
            // experience drops only while a player's kill credit lasts
            if (lastHurtByPlayer != null) {
                LivingExperienceDropEvent experience = NeoForge.EVENT_BUS.post(new LivingExperienceDropEvent(this, getBaseExperienceReward()));
                if (!experience.isCanceled()) {
                    ExperienceOrb.award(serverLevel, position(), experience.getDroppedExperience());
                }
            }
        }
    }

    /** Puts what this entity drops on death into the list (no loot tables in the stand-in). */
    protected void dropEquipment(List<ItemEntity> drops) {
    }

    /** The experience it drops when a player kills it. */
    protected int getBaseExperienceReward() {
        return 0;
    }

    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    /** The void hurts it until it dies. */
    @Override
    protected void onBelowWorld() {
        hurt(damageSources().fellOutOfWorld(), 4.0F);
    }

    @Override
    public boolean causeFallDamage(float distance, float damageMultiplier, DamageSource source) {
        LivingFallEvent event = new LivingFallEvent(this, distance, damageMultiplier);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
            return false;
        }
        // A fixed 3 blocks is subtracted where the game uses the safe fall distance attribute, and
        // the game's fall damage multiplier attribute is not applied.
        int damage = Mth.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        if (damage > 0) {
            hurt(source, damage);
            return true;
        }
        return false;
    }

    // ---- ticking ----
    @Override
    public void tick() {
        super.tick();
        detectEquipmentUpdates();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        oAttackAnim = attackAnim;
        // Swings last a fixed 6 ticks here; in the game the length changes with Haste and Mining
        // Fatigue.
        if (swinging && ++swingTime >= 6) {
            swingTime = 0;
            swinging = false;
        }
        attackAnim = swinging ? swingTime / 6.0F : 0.0F;
        if (hurtTime > 0) {
            hurtTime--;
        }
        // the kill credit runs out 100 ticks after the last hit (or when the attacker is dead)
        if (lastHurtByPlayerTime > 0) {
            lastHurtByPlayerTime--;
        } else {
            lastHurtByPlayer = null;
        }
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) {
            setLastHurtByMob(null);
        }
        if (!level().isClientSide()) {
            tickEffects();
        }
        if (isDeadOrDying()) {
            tickDeath();
        } else {
            aiStep();
        }
        double dx = getX() - xo;
        double dz = getZ() - zo;
        walkAnimation.update(Math.min((float) Math.sqrt(dx * dx + dz * dz) * 4.0F, 1.0F), 0.4F);
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide() && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }

    public void aiStep() {
        if (!level().isClientSide()) {
            serverAiStep();
        }
        travel();
        if (!level().isClientSide()) {
            pushEntities();
        }
    }

    @Override
    public boolean isPushable() {
        return isAlive() && !isSpectator();
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    protected void pushEntities() {
        for (Entity other : level().getEntities(this, getBoundingBox(), Entity::isPushable)) {
            doPush(other);
        }
    }

    protected void doPush(Entity entity) {
        entity.push(this);
    }

    protected void serverAiStep() {
    }

    /** Movement of one tick: motion with gravity and drag, levitation and slow falling. */
    protected void travel() {
        // Unlike the game, travel takes no xxa/zza input, so the entity only drifts on its
        // existing motion; ground friction is a fixed 0.546 whatever the block, ice included, and
        // fluids are not handled.
        move(MoverType.SELF, getDeltaMovement());
        double dy = getDeltaMovement().y;
        MobEffectInstance levitation = getEffect(MobEffects.LEVITATION);
        if (levitation != null) {
            dy += (0.05 * (levitation.getAmplifier() + 1) - dy) * 0.2;
        } else if (!isNoGravity()) {
            dy -= dy < 0.0 && hasEffect(MobEffects.SLOW_FALLING) ? 0.01 : 0.08;
        }
        float drag = onGround() ? 0.546F : 0.91F;
        setDeltaMovement(getDeltaMovement().x * drag, dy * 0.98, getDeltaMovement().z * drag);
    }

    // ---- saving ----
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Attributes are not saved here, unlike the game, so base values and modifiers set at
        // runtime are lost on reload.
        tag.putFloat("Health", getHealth());
        tag.putFloat("AbsorptionAmount", getAbsorptionAmount());
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
        ListTag effects = new ListTag();
        for (MobEffectInstance instance : getActiveEffects()) {
            CompoundTag effect = new CompoundTag();
            effect.putString("id", String.valueOf(BuiltInRegistries.byKey(Registries.MOB_EFFECT).getKey(instance.getEffect().value())));
            effect.putByte("amplifier", (byte) instance.getAmplifier());
            effect.putInt("duration", instance.getDuration());
            effect.putBoolean("ambient", instance.isAmbient());
            effect.putBoolean("show_particles", instance.isVisible());
            effect.putBoolean("show_icon", instance.showIcon());
            effects.add(effect);
        }
        tag.put("active_effects", effects);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) {
            setHealth(tag.getFloat("Health"));
        }
        setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
        hurtTime = tag.getShort("HurtTime");
        deathTime = tag.getShort("DeathTime");
        ListTag effects = tag.getList("active_effects", Tag.TAG_COMPOUND);
        for (int i = 0; i < effects.size(); i++) {
            CompoundTag effect = effects.getCompound(i);
            // Loaded effects go through addEffect, which merges them, re-applies modifiers and
            // calls onEffectStarted; the game instead puts each loaded instance straight into its
            // effect map.
            BuiltInRegistries.byKey(Registries.MOB_EFFECT).getHolder(ResourceLocation.parse(effect.getString("id")))
                    .ifPresent(holder -> addEffect(new MobEffectInstance(holder, effect.getInt("duration"), effect.getByte("amplifier"),
                            effect.getBoolean("ambient"), effect.getBoolean("show_particles"), effect.getBoolean("show_icon"))));
        }
    }
}
