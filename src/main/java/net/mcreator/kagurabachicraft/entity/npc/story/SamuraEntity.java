/*
 * Defines a hostile sword-wielding NPC of the hishaku faction that never despawns by distance and
 * shows a yellow boss bar to every player tracking it. Incoming damage is cancelled whenever the
 * teleport-evasion procedure succeeds. On the server it runs a "Suzaku" mode built from a synced
 * tick pool, a synced cooldown and an active flag kept in persistent data. Each server tick first
 * runs down any cooldown, which refills the pool when it ends. Otherwise the tick drains the pool
 * while the effect is kept up on itself and nearby friendly entities, or, while idle, checks every
 * 40 ticks whether it or an ally has dropped below half health. All three values are saved to and
 * restored from NBT.
 */
package net.mcreator.kagurabachicraft.entity.npc.story;

import net.mcreator.kagurabachicraft.entity.ai.SamuraCombatGoal;
import net.mcreator.kagurabachicraft.entity.npc.samura.NPCTobimuneUtilityProcedure;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public class SamuraEntity extends Monster {
    /**
     * The bar's members are the players the entity is tracked by, added and removed in the two
     * seen-by callbacks, and its fill is recomputed from health on every server AI step.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(Component.translatable("entity.kagurabachi_craft.samura"), BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.PROGRESS);

    /**
     * The superclass constructor has already built entityData through defineSynchedData, which is
     * why the Suzaku setters below can run here.
     */
    public SamuraEntity(EntityType<SamuraEntity> type, Level world) {
        super(type, world);
        this.xpReward = 0;
        this.setNoAi(false);
        this.setPersistenceRequired();
        // チーム所属を初期化
        net.mcreator.kagurabachicraft.entity.faction.FactionManager.setEntityFaction(this, "kagurabachi_craft:hishaku");
        ItemStack tobimune = new ItemStack(KagurabachiCraftModItems.TOBIMUNE.get());

        tobimune.set(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0);
        this.setItemSlot(EquipmentSlot.MAINHAND, tobimune);

        this.getPersistentData().putInt("RecommendedLevel", 16);

        // デフォルトの朱雀プール (20 ticks = 1秒分)
        this.setSuzakuTicks(20);

         // A zero cooldown lets the first server tick skip the countdown branch and go straight to
         // the active or idle logic.
         this.setSuzakuCooldownTicks(0);
        this.getPersistentData().putBoolean("SuzakuActive", false);
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        this.bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Progress is health as a fraction of max health, for example 62.5 of 125 gives a
        // half-filled bar.
        this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Lower numbers win, so the custom combat goal runs ahead of the plain melee goal whenever
        // both can run.
        this.goalSelector.addGoal(1, new SamuraCombatGoal(this));
        // Chases at 1.2 times base speed, and the false flag stops pursuit once the target is out
        // of sight. The override adds a line-of-sight test to the reach check, which compares
        // squared distance with own width squared plus the target's width; with both widths at 0.6
        // that limit is 0.36 + 0.6 = 0.96.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2D, false) {
            @Override
            protected boolean canPerformAttack(LivingEntity entity) {
                // 標準の判定に加え、視線（LineOfSight）があるかチェックを追加
                return isTimeToAttack() &&
                        this.mob.distanceToSqr(entity) < (double) (this.mob.getBbWidth() * this.mob.getBbWidth() + entity.getBbWidth()) &&
                        this.mob.getSensing().hasLineOfSight(entity);
            }
        });

        // 3. その他通常ゴール
        this.goalSelector.addGoal(3, new RandomStrollGoal(this, 1.0));

        // 4. ターゲティング
        this.targetSelector.addGoal(1, new net.mcreator.kagurabachicraft.ai.FactionTargetGoal(this));
        // Faction-based target picking runs first, and retaliation against whatever hurt it is the
        // fallback.
        this.targetSelector.addGoal(2, new net.mcreator.kagurabachicraft.ai.FactionHurtByTargetGoal(this));

        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
        this.goalSelector.addGoal(5, new FloatGoal(this));
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // Together with setPersistenceRequired in the constructor, this keeps the entity from
        // being despawned by player distance.
        return false;
    }

    @Override
    public Vec3 getPassengerRidingPosition(Entity entity) {
        // Passengers sit 0.35 blocks lower than the default riding point.
        return super.getPassengerRidingPosition(entity).add(0, -0.35F, 0);
    }

    public SoundEvent getHurtSound(DamageSource ds) {
        // Both sounds are looked up by id in the sound registry on each call rather than being
        // held as constants.
        return BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("entity.generic.hurt"));
    }

    public SoundEvent getDeathSound() {
        return BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("entity.generic.death"));
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // A successful evasion cancels the hit entirely: no damage, no hurt sound and no knockback
        // from super.hurt. Otherwise the damage goes through normally.
        if (NPCTobimuneUtilityProcedure.tryEvasionTeleport(this)) {
            return false;
        }
        return super.hurt(source, amount);
    }

    public static void init(RegisterSpawnPlacementsEvent event) {
    }

    // SynchedEntityDataアクセサ
    private static final EntityDataAccessor<Integer> DATA_SUZAKU_TICKS =
            SynchedEntityData.defineId(SamuraEntity.class, EntityDataSerializers.INT);

    /**
     * Both values are synced to clients and start at 0 in defineSynchedData until the constructor
     * or a save load overwrites them.
     */
    private static final EntityDataAccessor<Integer> DATA_SUZAKU_CD =
            SynchedEntityData.defineId(SamuraEntity.class, EntityDataSerializers.INT);

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_SUZAKU_TICKS, 0);
        builder.define(DATA_SUZAKU_CD, 0);
    }

    /**
     * Values written here on the server reach clients through the synced data, so client code can
     * read the pool and cooldown.
     */
    public void setSuzakuTicks(int ticks) {
        this.entityData.set(DATA_SUZAKU_TICKS, ticks);
    }

    public int getSuzakuTicks() {
        return this.entityData.get(DATA_SUZAKU_TICKS);
    }

    public void setSuzakuCooldownTicks(int ticks) {
        this.entityData.set(DATA_SUZAKU_CD, ticks);
    }

    public int getSuzakuCooldownTicks() {
        return this.entityData.get(DATA_SUZAKU_CD);
    }

    /**
     * Uses the game rule when it is registered, clamped to at least 0, and otherwise 600 ticks.
     * The fatigue runtime then scales the result, so a rule of 600 is only the starting point.
     */
    private int getConfiguredSuzakuCooldownTicks() {
        int baseCooldown = net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules.KBC_SAMURA_SUZAKU_COOLDOWN_TICKS == null
                ? 600
                : Math.max(0, this.level().getGameRules().getInt(net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules.KBC_SAMURA_SUZAKU_COOLDOWN_TICKS));
        return net.mcreator.kagurabachicraft.entity.npc.fatigue.NpcFatigueRuntime.scaleCooldown(this, baseCooldown);
    }

    /**
     * A 20-tick base pool scaled by fatigue, never less than 8. Scaling down to 5, for example,
     * still yields 8.
     */
    private int getEffectiveSuzakuPoolTicks() {
        return Math.max(8, net.mcreator.kagurabachicraft.entity.npc.fatigue.NpcFatigueRuntime.scaleDuration(this, 4 * 5));
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putInt("SuzakuTicks", this.getSuzakuTicks());
        compound.putInt("SuzakuCooldownTicks", this.getSuzakuCooldownTicks());
        // The active flag lives in the persistent-data tag at runtime and is copied into its own
        // key so the load path can restore it.
        compound.putBoolean("SuzakuActive", this.getPersistentData().getBoolean("SuzakuActive"));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        if (compound.contains("SuzakuTicks")) {
            int t = compound.getInt("SuzakuTicks");
            // Loaded pools are capped at 20: a saved 35 comes back as 20, while smaller and
            // negative values pass through unchanged.
            this.setSuzakuTicks(Math.min(t, 20));
        }
        if (compound.contains("SuzakuCooldownTicks")) {
            this.setSuzakuCooldownTicks(compound.getInt("SuzakuCooldownTicks"));
        }
        if (compound.contains("SuzakuActive")) {
            this.getPersistentData().putBoolean("SuzakuActive", compound.getBoolean("SuzakuActive"));
        }
        // セーブ・ロード時にファクションが外れないようにします
        net.mcreator.kagurabachicraft.entity.faction.FactionManager.setEntityFaction(this, "kagurabachi_craft:hishaku");
    }

    @Override
    public void tick() {
        super.tick();
        // The whole Suzaku state machine runs only on the server, and clients see the pool and
        // cooldown through synced data.
        if (!this.level().isClientSide()) {
            int cd = this.getSuzakuCooldownTicks();
            int pool = this.getSuzakuTicks();
            boolean active = this.getPersistentData().getBoolean("SuzakuActive");

            // クールダウン中ならデクリメントのみ
            if (cd > 0) {
                // While cooling down, a tick only decrements and returns, so there is no draining
                // and no activation check. When cd is 1, the cooldown becomes 0 and the pool is
                // refilled to the effective size on that same tick.
                this.setSuzakuCooldownTicks(cd - 1);
                if (cd - 1 == 0) {
                    this.setSuzakuTicks(getEffectiveSuzakuPoolTicks());
                }
                return;
            }

            // An active tick spends one pool tick and records mode fatigue at the current game
            // time.
            if (active && pool > 0) {
                net.mcreator.kagurabachicraft.entity.npc.fatigue.NpcFatigueRuntime.addModeFatigue(this, this.level().getGameTime());
                this.setSuzakuTicks(pool - 1);

                net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.world.effect.MobEffect, net.minecraft.world.effect.MobEffect> suzaku = net.mcreator.kagurabachicraft.init.KagurabachiCraftModMobEffects.SUZAKU;
                int dur = net.mcreator.kagurabachicraft.entity.npc.fatigue.NpcFatigueRuntime.scaleDuration(this, 2 * 20);
                // The refresh threshold is a quarter of the duration with a floor of 5: an
                // unscaled 40-tick duration gives 10, and a duration scaled to 12 gives 5.
                int refreshThreshold = Math.max(5, dur / 4);
                refreshEffectIfNeeded(this, suzaku, dur, 0, refreshThreshold, false, false, true);

                if (this.level() instanceof ServerLevel level) {
                    // Allies are searched in the bounding box grown by 10 blocks on every side,
                    // and FactionManager decides which entities count as friendly.
                    AABB box = this.getBoundingBox().inflate(10.0D);
                    for (LivingEntity entity : level.getEntitiesOfClass(
                            LivingEntity.class,
                            box,
                            e -> e != this && e.isAlive() && !e.isRemoved()
                    )) {
                        if (net.mcreator.kagurabachicraft.entity.faction.FactionManager.areFriendly(this, entity)) {
                            refreshEffectIfNeeded(entity, suzaku, dur, 0, refreshThreshold, false, false, true);
                        }
                    }
                }

                // Plays a fire cue once the pool has 10 ticks left.
                if (pool - 1 == 10) {
                    this.level().playSound(null, this.blockPosition(), net.minecraft.sounds.SoundEvents.FIRE_AMBIENT, net.minecraft.sounds.SoundSource.HOSTILE, 1.0F, 1.0F);
                }

                // 持続終了判定 → クールタイム突入
                if (pool - 1 == 0) {
                    // Spending the last tick turns the mode off and starts the configured
                    // cooldown. The pool stays at 0 until a positive cooldown counts down and
                    // refills it.
                    this.getPersistentData().putBoolean("SuzakuActive", false);
                    this.setSuzakuCooldownTicks(getConfiguredSuzakuCooldownTicks());
                }
            } else if (!active && pool > 0) {
                // The idle check runs only on ticks where tickCount is a multiple of 40, which is
                // about every two seconds.
                if (this.tickCount % 40 != 0) {
                    return;
                }

                // Uses a strict below-half test, so with 125 max health Suzaku triggers below 62.5
                // and not at exactly 62.5.
                boolean shouldActivate = this.getHealth() < this.getMaxHealth() * 0.5F;
                if (!shouldActivate) {
                    for (LivingEntity entity : this.level().getEntitiesOfClass(
                            LivingEntity.class,
                            this.getBoundingBox().inflate(10.0D),
                            e -> e != this && e.isAlive() && !e.isRemoved()
                    )) {
                        if (net.mcreator.kagurabachicraft.entity.faction.FactionManager.areFriendly(this, entity)) {
                            // One friendly entity below half health within the same 10-block box
                            // is enough, and the loop stops at the first match.
                            if (entity.getHealth() < entity.getMaxHealth() * 0.5F) {
                                shouldActivate = true;
                                break;
                            }
                        }
                    }
                }
                if (shouldActivate) {
                    net.mcreator.kagurabachicraft.entity.npc.fatigue.NpcFatigueRuntime.addSignatureFatigue(this, this.level().getGameTime());
                    // The pool is clamped to the current effective size, so a stored 20 becomes 14
                    // if fatigue scaling yields 14.
                    this.setSuzakuTicks(Math.min(pool, getEffectiveSuzakuPoolTicks()));
                    this.getPersistentData().putBoolean("SuzakuActive", true);
                    this.level().playSound(null, this.blockPosition(), net.minecraft.sounds.SoundEvents.BLAZE_SHOOT, net.minecraft.sounds.SoundSource.HOSTILE, 1.0F, 0.5F);
                    if (this.level() instanceof ServerLevel sl) {
                        // A single flash particle one block above the entity's feet marks
                        // activation.
                        sl.sendParticles(net.minecraft.core.particles.ParticleTypes.FLASH, this.getX(), this.getY() + 1.0D, this.getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
                    }
                }
            }
        }
    }

    /**
     * Re-adds the effect only when it is missing, its amplifier differs, or its remaining duration
     * is at or below the threshold. With duration 40 and threshold 10, it is reapplied about every
     * 30 ticks instead of every tick.
     */
    private static void refreshEffectIfNeeded(LivingEntity target, net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.world.effect.MobEffect, net.minecraft.world.effect.MobEffect> effect,
                                              int duration, int amplifier, int refreshThreshold, boolean ambient, boolean showParticles, boolean showIcon) {
        var existing = target.getEffect(effect);
        if (existing == null
                || existing.getAmplifier() != amplifier
                || existing.getDuration() <= refreshThreshold) {
            target.addEffect(new MobEffectInstance(effect, duration, amplifier, ambient, showParticles, showIcon));
        }
    }

    /**
     * Base stats for this mob: 125 health, 1 armor, 6.3 attack damage, 0.4 movement speed, a
     * 256-block follow range and a step height of 0.6.
     */
    public static AttributeSupplier.Builder createAttributes() {
        AttributeSupplier.Builder builder = Mob.createMobAttributes();
        builder = builder.add(Attributes.MOVEMENT_SPEED, 0.4);
        builder = builder.add(Attributes.MAX_HEALTH, 125f);
        builder = builder.add(Attributes.ARMOR, 1);
        builder = builder.add(Attributes.ATTACK_DAMAGE, 6.3);
        builder = builder.add(Attributes.FOLLOW_RANGE, 256);
        builder = builder.add(Attributes.STEP_HEIGHT, 0.6);
        return builder;
    }
}
