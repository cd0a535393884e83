/*
 * Runs the cloud utility ability on the server. execute routes each activation phase: while the
 * key is held it shows a charge preview, and on release it picks fog or rain by how long the key
 * was held, then checks that mode's cooldown. Fog persists after the cast: executeFog writes a
 * center and an end tick into the caster's NBT, and tick reads them back to spawn particles,
 * publish a field intent and reapply debuffs on fixed tick intervals. Rain is a single burst that
 * applies wetness once. Both modes read the charge-start and cooldown keys supplied by the sorcery
 * object.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.CloudGouger;

import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.combat.damage.PowerModifierEngine;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionSceneType;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModMobEffects;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationPhenomenonCatalog;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationPhenomenonTracker;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Drives the utility slot: a short tap lays a fog field and a longer hold calls rain around the
 * caster. Fog state lives in the caster's persistent NBT, so there is at most one fog per player,
 * and a new cast replaces the old one.
 */
public class ExecuteCloudGougerUtilityProcedure {
    
    // 雾效果状态的NBT标签
    private static final String FOG_ACTIVE_KEY = SorceryNbtKeys.state("CloudGouger", "fog_active");
    /**
     * The center is stored as three separate doubles and the expiry as an absolute game time, so
     * tick can rebuild the fog on every call without keeping any object between calls.
     */
    private static final String FOG_CENTER_X_KEY = SorceryNbtKeys.state("CloudGouger", "fog_center_x");
    private static final String FOG_CENTER_Y_KEY = SorceryNbtKeys.state("CloudGouger", "fog_center_y");
    private static final String FOG_CENTER_Z_KEY = SorceryNbtKeys.state("CloudGouger", "fog_center_z");
    private static final String FOG_END_TICK_KEY = SorceryNbtKeys.state("CloudGouger", "fog_end_tick");
    
    // 雾的配置参数
    private static final double FOG_RADIUS = 8.0;
    /**
     * Fog lifetime in ticks. It is twice the 100-tick tap cooldown set in executeFog, so a caster
     * can recast and move the fog before the old one expires.
     */
    private static final long FOG_DURATION = 200; // 10秒 (200 ticks)
    /**
     * The debuffs last 60 ticks and tick reapplies them every 20 ticks, so an entity that stays
     * inside keeps them without a gap; they wear off up to 3 seconds after it leaves or the fog
     * ends.
     */
    private static final int BLINDNESS_DURATION = 60; // 3秒
    private static final int SLOWNESS_DURATION = 60; // 3秒

    public static void execute(net.minecraft.world.entity.player.Player player, Ability.ActivationPhase phase, CloudGougerSorcery sorcery) {
        // 只在服务器端执行
        if (player.level().isClientSide()) {
            return;
        }
        
        // PRESS does nothing, TICK previews and RELEASE fires; a phase other than these three
        // falls through with no effect.
        if (phase == Ability.ActivationPhase.PRESS) {
            // 按下时不做处理
            return;
        } else if (phase == Ability.ActivationPhase.TICK) {
            // 蓄力效果
            handleChargingEffects(player, sorcery);
        } else if (phase == Ability.ActivationPhase.RELEASE) {
            // 释放技能
            long currentTime = player.level().getGameTime();
            // If the charge-start key was never written, getLong returns 0. The duration then
            // equals the whole game time, and the release counts as a hold.
            long chargeStartTime = player.getPersistentData().getLong(sorcery.getChargeStartTickKey(AbilitySlot.UTILITY));
            long chargeDuration = currentTime - chargeStartTime;
            // Example: the charge starts at tick 1000. Releasing at 1008 gives 8 ticks, a tap
            // (fog); releasing at 1010 gives 10, a hold (rain). handleChargingEffects uses the
            // same 10-tick boundary, so its preview matches the outcome.
            boolean tapMode = chargeDuration < 10L; // 0.5秒 = 10 ticks
            
            // 检查对应模式的冷却
            long tapReadyAt = player.getPersistentData().getLong(sorcery.getTapCooldownKey(AbilitySlot.UTILITY));
            // Both ready times are read, but only the chosen mode's is checked, so a fog cooldown
            // never blocks rain and the reverse; a missing key reads as 0, which means ready.
            long chargeReadyAt = player.getPersistentData().getLong(sorcery.getChargeCooldownKey(AbilitySlot.UTILITY));
            
            if (tapMode) {
                // 点按模式：制造雾
                if (currentTime < tapReadyAt) {
                    // A release during cooldown is dropped silently: no SE is spent and no
                    // cooldown is extended.
                    return;
                }
                executeFog(player, sorcery);
            } else {
                // 蓄力模式：呼唤下雨
                if (currentTime < chargeReadyAt) {
                    return;
                }
                executeRain(player, sorcery);
            }
        }
    }
    
    public static void tick(net.minecraft.world.entity.player.Player player) {
        // 只在服务器端执行
        if (player.level().isClientSide()) {
            return;
        }
        
        if (player.level() instanceof ServerLevel level) {
            CompoundTag nbt = player.getPersistentData();
            
            // 处理维持期间的雾效果
            if (nbt.getBoolean(FOG_ACTIVE_KEY)) {
                long endTick = nbt.getLong(FOG_END_TICK_KEY);
                // On the expiry tick the method clears the flag and returns at once, so that tick
                // has no particles or debuffs. The stored center and end tick remain but are
                // ignored while the flag is false.
                if (level.getGameTime() >= endTick) {
                    // 雾效果结束
                    nbt.putBoolean(FOG_ACTIVE_KEY, false);
                    return;
                }
                
                double centerX = nbt.getDouble(FOG_CENTER_X_KEY);
                double centerY = nbt.getDouble(FOG_CENTER_Y_KEY);
                double centerZ = nbt.getDouble(FOG_CENTER_Z_KEY);
                Vec3 center = new Vec3(centerX, centerY, centerZ);

                // Every 10 game ticks the fog is published to the interaction engine as a
                // field-shaped intent built from FOG_RADIUS and 3.0, tagged with the field, bind,
                // absorb and redirectable verbs.
                if (level.getGameTime() % 10L == 0L) {
                    InteractionEngine.publishCustomIntent(
                            player,
                            "cloud_gouger_fog_field",
                            InteractionProfileId.FIELD_TRAP,
                            InteractionIntentShape.field(FOG_RADIUS, 3.0),
                            0.98F,
                            1.2F,
                            0.42F,
                            0.08F,
                            0.0F,
                            0.20F,
                            0.10F,
                            0.80F,
                            0.50F,
                            2,
                            0.45F,
                            InteractionSceneType.PIN_IMPACT,
                            Set.of(
                                    InteractionVerb.FIELD,
                                    InteractionVerb.BIND,
                                    InteractionVerb.ABSORB,
                                    InteractionVerb.REDIRECTABLE
                            ),
                            12
                    );
                }
                
                // 持续生成雾粒子
                if (level.getGameTime() % 2L == 0L) {
                    spawnFogParticles(level, center);
                }
                
                // 每秒对范围内生物施加负面效果
                if (level.getGameTime() % 20L == 0L) {
                    // The intervals key off absolute game time, not time since the cast, so the
                    // first periodic debuff can come 0 to 19 ticks after casting; executeFog
                    // covers that gap by applying one pass immediately.
                    applyFogDebuffs(level, player, center);
                }
            }
        }
    }
    
    /**
     * 处理蓄力阶段的视觉效果
     */
    private static void handleChargingEffects(net.minecraft.world.entity.player.Player player, CloudGougerSorcery sorcery) {
        // 只在服务器端执行
        if (player.level() instanceof ServerLevel level) {
            // A missing start key behaves as in execute: the duration becomes large and the rain
            // preview shows.
            long chargeDuration = player.level().getGameTime() - 
                player.getPersistentData().getLong(sorcery.getChargeStartTickKey(AbilitySlot.UTILITY));
            
            // Previews are centered one block above the player's feet.
            Vec3 pos = player.position().add(0, 1, 0);
            
            // 根据蓄力时间显示不同效果
            if (chargeDuration >= 10L) { // 蓄力模式预览
                // 显示降雨效果
                for (int i = 0; i < 5; i++) {
                    // Five rain particles per tick, scattered within ±1 block horizontally and
                    // dropped from pos.y + 2, which is 3 blocks above the feet.
                    double x = pos.x + (Math.random() - 0.5) * 2;
                    double z = pos.z + (Math.random() - 0.5) * 2;
                    level.sendParticles(ParticleTypes.RAIN, x, pos.y + 2, z, 1, 0, 0, 0, 0);
                }
            } else { // 点按模式预览
                // 显示雾气预览
                level.sendParticles(ParticleTypes.LARGE_SMOKE, pos.x, pos.y, pos.z, 3, 0.5, 0.3, 0.5, 0.01);
            }
        }
    }
    
    /**
     * 制造雾（点按效果）
     */
    private static void executeFog(net.minecraft.world.entity.player.Player player, CloudGougerSorcery sorcery) {
        // 只在服务器端执行
        if (player.level() instanceof ServerLevel level) {
            KagurabachiCraftModVariables.PlayerVariables vars =
                player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
            
            // 消耗150SE（点按）- 创造模式免疫
            if (!player.isCreative()) {
                // Too little SE aborts before any state is written, so any earlier fog, the
                // debuffs and the cooldown stay as they were; creative players skip both the check
                // and the cost.
                if (vars.currentSE < 150.0) {
                    return;
                }
                sorcery.consumeSE(player, 150.0);
            }
            
            // 在能力释放者所在位置生成雾效果
            Vec3 center = player.position();
            CompoundTag nbt = player.getPersistentData();
            // Overwriting these keys is what replaces an existing fog: the old center is lost and
            // the end tick restarts at now + 200.
            nbt.putBoolean(FOG_ACTIVE_KEY, true);
            nbt.putDouble(FOG_CENTER_X_KEY, center.x);
            nbt.putDouble(FOG_CENTER_Y_KEY, center.y);
            nbt.putDouble(FOG_CENTER_Z_KEY, center.z);
            nbt.putLong(FOG_END_TICK_KEY, level.getGameTime() + FOG_DURATION);
            
            // 立即生成一波粒子效果增强视觉冲击
            spawnFogParticles(level, center);
            // The two calls lay down 60 sample points at once, 30 each.
            spawnFogParticles(level, center); // 双倍粒子增强冲击
            
            // 立即应用一次负面效果
            applyFogDebuffs(level, player, center);
            
            // 播放音效
            level.playSound(null, player.blockPosition(), SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 1.0F, 0.5F);
            
            // The tap cooldown runs 100 ticks (5 s) from the cast. Example: a cast at tick 5000
            // lets the player cast fog again at 5100, while this fog lasts until 5200.
            long readyAt = level.getGameTime() + 100L;
            nbt.putLong(sorcery.getTapCooldownKey(AbilitySlot.UTILITY), readyAt);
            sorcery.showTapCooldownPreview(player, AbilitySlot.UTILITY);
        }
    }
    
    /**
     * 呼唤下雨（蓄力效果）
     */
    private static void executeRain(net.minecraft.world.entity.player.Player player, CloudGougerSorcery sorcery) {
        // 只在服务器端执行
        if (player.level() instanceof ServerLevel level) {
            KagurabachiCraftModVariables.PlayerVariables vars =
                player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
            
            // 消耗300SE（蓄力）- 创造模式免疫
            if (!player.isCreative()) {
                // As with fog, lacking 300 SE ends the cast with nothing spent and no cooldown
                // set.
                if (vars.currentSE < 300.0) {
                    return;
                }
                sorcery.consumeSE(player, 300.0);
            }
            
            Vec3 center = player.position();
            // 降雨范围（10格）
            double radius = 10.0;
            
            // 生成下雨粒子效果
            for (int i = 0; i < 100; i++) {
                // Distance is uniform in [0, radius) rather than weighted by area, so points
                // cluster toward the center. Each point emits 3 rain and 1 falling-water particle,
                // 3 to 5 blocks above the caster's feet.
                double angle = Math.random() * 2 * Math.PI;
                double distance = Math.random() * radius;
                double x = center.x + Math.cos(angle) * distance;
                double z = center.z + Math.sin(angle) * distance;
                double y = center.y + 3 + Math.random() * 2; // 雨从高处落下
                
                level.sendParticles(ParticleTypes.RAIN, x, y, z, 3, 0.2, 0.5, 0.2, 0);
                level.sendParticles(ParticleTypes.FALLING_WATER, x, y, z, 1, 0.1, 0.1, 0.1, 0);
            }
            
            // 给范围内的生物施加潮湿效果
            AABB effectArea = new AABB(center, center).inflate(radius, radius / 2.0, radius);
            List<LivingEntity> entities = level.getEntitiesOfClass(LivingEntity.class, effectArea, e -> e != player && e.isAlive());
            
            for (LivingEntity entity : entities) {
                // Wetness lasts 1200 ticks (60 s) at amplifier 0 with particles and icon shown. It
                // is applied once per cast, not refreshed.
                entity.addEffect(new MobEffectInstance(KagurabachiCraftModMobEffects.WETNESS, 1200, 0, false, true, true));
                // Only player targets are reported to the adaptation tracker, under the same
                // phenomenon id the fog uses.
                if (entity instanceof Player targetPlayer) {
                    AdaptationPhenomenonTracker.recordControlContact(
                            targetPlayer,
                            player,
                            AdaptationPhenomenonCatalog.buildPhenomenonId("CloudGouger", AbilitySlot.UTILITY)
                    );
                }
            }
            
            // 播放音效
            level.playSound(null, player.blockPosition(), SoundEvents.WEATHER_RAIN, SoundSource.PLAYERS, 1.5F, 1.0F);
            level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_SPLASH, SoundSource.PLAYERS, 1.0F, 0.8F);
            
            // The hold cooldown runs 140 ticks (7 s) from the cast and is stored under its own
            // key, apart from the tap cooldown.
            long readyAt = level.getGameTime() + 140L;
            player.getPersistentData().putLong(sorcery.getChargeCooldownKey(AbilitySlot.UTILITY), readyAt);
            sorcery.clearTapCooldownPreview(player, AbilitySlot.UTILITY);
        }
    }
    
    /**
     * 生成雾粒子效果
     */
    private static void spawnFogParticles(ServerLevel level, Vec3 center) {
        // 在服务器端生成雾粒子，客户端会自动显示
        double radius = FOG_RADIUS;
        // Each call places 30 points, each emitting 2 large smoke and 1 cloud particle, 0 to 3
        // blocks above the center. As with the rain, uniform distance concentrates them near the
        // middle.
        for (int i = 0; i < 30; i++) {
            double angle = Math.random() * 2 * Math.PI;
            double distance = Math.random() * radius;
            double x = center.x + Math.cos(angle) * distance;
            double z = center.z + Math.sin(angle) * distance;
            double y = center.y + Math.random() * 3; // 雾的高度稍低一些
            
            // 生成大雾粒子效果
            level.sendParticles(ParticleTypes.LARGE_SMOKE, x, y, z, 2, 0.3, 0.2, 0.3, 0.01);
            level.sendParticles(ParticleTypes.CLOUD, x, y, z, 1, 0.2, 0.1, 0.2, 0.005);
        }
    }
    
    /**
     * 对雾范围内的生物应用负面效果
     */
    private static void applyFogDebuffs(ServerLevel level, Player player, Vec3 center) {
        double radius = FOG_RADIUS;
        // The box spans ±8 horizontally and ±4 vertically around the fog center, so the affected
        // area is square and reaches above and below the 3-block particle layer.
        AABB effectArea = new AABB(center, center).inflate(radius, radius / 2.0, radius);
        List<LivingEntity> entities = level.getEntitiesOfClass(LivingEntity.class, effectArea, e -> e != player && e.isAlive());
        
        for (LivingEntity entity : entities) {
            // 施加失明效果
            entity.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, BLINDNESS_DURATION, 0, false, false, true));
            // 施加减速效果
            entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, SLOWNESS_DURATION, 0, false, false, true));
            // Also sets a -2.0 power modifier under the key cloud_gouger_fog for the same 60
            // ticks, starting at the current game time.
            PowerModifierEngine.setTimedModifier(entity, "cloud_gouger_fog", -2.0F, SLOWNESS_DURATION, level.getGameTime());
            if (entity instanceof Player targetPlayer) {
                AdaptationPhenomenonTracker.recordControlContact(
                        targetPlayer,
                        player,
                        AdaptationPhenomenonCatalog.buildPhenomenonId("CloudGouger", AbilitySlot.UTILITY)
                );
            }
        }
    }
}
