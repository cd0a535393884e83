/*
 * Implements the Tobimune sorcery. It registers five abilities on the shared sorcery base and
 * gates each one through a blade check, per-slot cooldown ticks and SE costs, all kept in the
 * player's persistent NBT. Most ability handlers hand off to Tobimune runtime and procedure
 * classes. The Suzaku mode on the SPECIAL toggle is run here: handleSpecialToggle switches it on,
 * onTick calls handleSpecialTick while its flag is set, and deactivateSuzaku turns it off and
 * starts a reactivation delay. Incoming damage is intercepted for evasion teleports, and death or
 * deselection clears the runtime state.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Tobimune;

import java.util.List;

import net.mcreator.kagurabachicraft.combat.condition.CombatConditionRuntime;
import net.mcreator.kagurabachicraft.entity.faction.FactionManager;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModMobEffects;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.procedures.FeatherVolumeManager;
import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.AwakeningDisplay;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Magatsumi.MagatsumiWitherEnvironmentRuntime;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Holds no per-player fields; every per-player value is read from and written to the player's
 * persistent NBT or to the Tobimune runtime classes.
 */
public class TobimuneSorcery extends AbstractSorcery {

    public static final String ID = "Tobimune";
    /**
     * Game tick before which Suzaku may not be switched back on. deactivateSuzaku writes now + 60,
     * and readiness checks take the later of this tick and the base SPECIAL cooldown key.
     */
    private static final String SUZAKU_REACTIVATE_AT_KEY = SorceryNbtKeys.state("Tobimune", "suzaku_reactivate_at");
    /**
     * Game tick before which an active Suzaku may not be switched off. handleSpecialToggle sets it
     * to the activation tick + 60, so once on, the mode lasts at least 60 ticks.
     */
    private static final String SUZAKU_DEACTIVATE_ALLOWED_AT_KEY = SorceryNbtKeys.state("Tobimune", "suzaku_deactivate_allowed_at");

    public TobimuneSorcery() {
        super(ID);
    }

    /**
     * True when the target shares the player's team alliance or the faction manager reports the
     * pair as friendly; a null on either side gives false. Suzaku effects, healing and cleansing
     * reach only entities that pass this test.
     */
    public static boolean isSuzakuAlly(Player player, LivingEntity target) {
        return player != null
                && target != null
                && (player.isAlliedTo(target) || FactionManager.areFriendly(player, target));
    }

    /**
     * Allows use by any of three routes, checked in order: the copied-ability flag; a
     * stolen-sorcery record that has both its id and end-tick keys and an end tick still ahead; or
     * a Tobimune item in either hand whose sheathed component is 0. A missing component defaults
     * to 0, so a blade without one counts as drawn, while any nonzero value fails the hand check.
     */
    private boolean canUseTobimuneAbility(Player player) {
        var nbt = player.getPersistentData();
        if (nbt.getBoolean(SorceryNbtKeys.ENTEN_USING_COPIED_ABILITY)) return true;
        
        if (nbt.contains(SorceryNbtKeys.ENTEN_STOLEN_SORCERY_ID) && nbt.contains(SorceryNbtKeys.ENTEN_STOLEN_SORCERY_END_TICK)) {
            long stolenEndTime = nbt.getLong(SorceryNbtKeys.ENTEN_STOLEN_SORCERY_END_TICK);
            // The comparison is strict, so at the end tick itself the record no longer counts.
            if (player.level().getGameTime() < stolenEndTime) return true;
        }
        var mainHand = player.getMainHandItem();
        var offHand = player.getOffhandItem();
        return (mainHand.is(KagurabachiCraftModItems.TOBIMUNE.get()) && mainHand.getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0) == 0)
                || (offHand.is(KagurabachiCraftModItems.TOBIMUNE.get()) && offHand.getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0) == 0);
    }

    @Override
    public int getMaxChargeTime(AbilitySlot slot) {
        // Charge limits per slot are 60 for primary, 300 for secondary and 10 for utility; every
        // other slot gets 0. The secondary's 300 matches the reserve ceiling used in
        // getChargingOrChannelingStartTick.
        if (slot == AbilitySlot.PRIMARY) return 60;
        if (slot == AbilitySlot.SECONDARY) return 300;
        if (slot == AbilitySlot.UTILITY) return 10;
        return 0;
    }

    @Override
    public boolean isAbilityUsable(Player player, AbilitySlot slot) {
        // A copied ability skips every check below, including the base class test and the blade
        // check.
        if (player.getPersistentData().getBoolean(SorceryNbtKeys.ENTEN_USING_COPIED_ABILITY)) return true;
        if (!super.isAbilityUsable(player, slot)) return false;
        // Secondary needs at least one reserve tick left; with 0 the channel cannot start.
        if (slot == AbilitySlot.SECONDARY && ExecuteTobimuneSecondaryProcedure.getReserveTicks(player) < 1) return false;
        if (slot == AbilitySlot.SUPPORTIVE_1) {
            var nbt = player.getPersistentData();
            boolean suzaku = nbt.getBoolean(SorceryNbtKeys.TOBIMUNE_SUZAKU_ACTIVE);
            // Outside Suzaku a supportive tap that is still pending blocks a new one; inside
            // Suzaku the pending flag is ignored.
            if (!suzaku && nbt.getBoolean(TobimuneNbtKeys.SUPPORTIVE1_PENDING)) return false;
            long now = player.level().getGameTime();
            // Each mode has its own ready tick, written by the SUPPORTIVE_1 handler as now + 120
            // in Suzaku or now + 300 outside it. Example: a tap at tick 1000 outside Suzaku blocks
            // the slot until tick 1300, but switching Suzaku on makes the check read the separate
            // Suzaku tick instead.
            long readyTick = suzaku
                    ? nbt.getLong(TobimuneNbtKeys.SUPPORTIVE1_SUZAKU_READY_TICK)
                    : nbt.getLong(TobimuneNbtKeys.SUPPORTIVE1_READY_TICK);
            if (now < readyTick) return false;
        }
        if (slot == AbilitySlot.SPECIAL) {
            var nbt = player.getPersistentData();
            long currentTime = player.level().getGameTime();
            // While the mode is toggled on, the only gate is the minimum-on time. While it is off,
            // the later of the reactivation tick and the base cooldown tick applies; keys of 500
            // and 480 mean the slot is ready at 500.
            if (isToggled(player, AbilitySlot.SPECIAL)) {
                if (currentTime < nbt.getLong(SUZAKU_DEACTIVATE_ALLOWED_AT_KEY)) return false;
            } else {
                long legacyReadyAt = nbt.getLong(getCooldownKey(AbilitySlot.SPECIAL));
                long readyAt = Math.max(nbt.getLong(SUZAKU_REACTIVATE_AT_KEY), legacyReadyAt);
                if (currentTime < readyAt) return false;
            }
        }
        if (slot == AbilitySlot.UTILITY) {
            var nbt = player.getPersistentData();
            boolean suzaku = nbt.getBoolean(SorceryNbtKeys.TOBIMUNE_SUZAKU_ACTIVE);
            // Outside Suzaku the utility needs a meaningful target as judged by
            // TobimuneUtilityRuntime; in Suzaku it is allowed without one.
            if (!suzaku && !TobimuneUtilityRuntime.hasMeaningfulUtilityTargets(player)) return false;
        }
        // The special passes the blade check, as its ability below does.
        return slot == AbilitySlot.SPECIAL || canUseTobimuneAbility(player);
    }

    @Override
    public int getMaxTimedDuration(AbilitySlot slot) {
        // No slot gets a timed duration from this sorcery.
        return 0;
    }

    @Override
    protected void defineAbilities() {
        // Primary is hold-to-aim. Each TICK phase refreshes a preview target, and the attack
        // resolves on RELEASE.
        registerAbility(new Ability(AbilitySlot.PRIMARY, ActivationType.HOLD_ACTIVATION, 100.0, 30, (player, phase, choice) -> {
            if (!canUseTobimuneAbility(player)) return;
            if (phase == Ability.ActivationPhase.TICK) {
                if (player.level() instanceof ServerLevel level) {
                    var nbt = player.getPersistentData();
                    // Vec3.ZERO means no target was found. In that case the stored target
                    // coordinates keep their previous values and no particles are sent.
                    Vec3 targetPos = ExecuteTobimunePrimaryProcedure.computePreviewTargetPos(player);
                    if (!targetPos.equals(Vec3.ZERO)) {
                        // The aimed point is written to NBT on every tick, so the last valid
                        // target survives between ticks.
                        nbt.putDouble(SorceryNbtKeys.TOBIMUNE_TARGET_X, targetPos.x);
                        nbt.putDouble(SorceryNbtKeys.TOBIMUNE_TARGET_Y, targetPos.y);
                        nbt.putDouble(SorceryNbtKeys.TOBIMUNE_TARGET_Z, targetPos.z);

                        boolean isSuzaku = nbt.getBoolean(SorceryNbtKeys.TOBIMUNE_SUZAKU_ACTIVE);
                        level.sendParticles(KagurabachiCraftModParticleTypes.CROW_FEATHER.get(), 
                                targetPos.x, targetPos.y + 0.8, targetPos.z, 2, 0.28, 0.45, 0.28, 0.03);
                        // In Suzaku one flame particle is added on top of the two feathers;
                        // TobimuneBlackFlamesRuntime chooses its type.
                        if (isSuzaku) {
                            level.sendParticles(TobimuneBlackFlamesRuntime.resolveFlameParticle(player), 
                                    targetPos.x, targetPos.y + 0.8, targetPos.z, 1, 0.24, 0.35, 0.24, 0.015);
                        }
                    }
                }
            } else if (phase == Ability.ActivationPhase.RELEASE) {
                var nbt = player.getPersistentData();
                // Release resolves in priority order. A phoenix strike is tried first while
                // evasion is active, then the feather-volume teleport attack. The normal primary
                // procedure runs only if both decline. A phoenix strike that returns false falls
                // through to the next step.
                if (nbt.getBoolean(SorceryNbtKeys.TOBIMUNE_PHOENIX_EVASION_ACTIVE)) {
                    if (ExecuteTobimuneUtilityProcedure.handlePhoenixStrike(player)) return;
                }
                
                boolean specialAttackSuccess = handleLeftClickAttack(player);
                if (!specialAttackSuccess) {
                    ExecuteTobimunePrimaryProcedure.execute(player);
                }
            }
        }));
        // Secondary keeps channeling until ExecuteTobimuneSecondaryProcedure.execute reports false
        // on a TICK. The handler then triggers the RELEASE phase itself instead of waiting for the
        // player to let go.
        registerAbility(new Ability(AbilitySlot.SECONDARY, ActivationType.CHANNEL, 10.0, 0, (player, phase, choice) -> {
            if (!canUseTobimuneAbility(player)) return;
            boolean keepChanneling = ExecuteTobimuneSecondaryProcedure.execute(player, phase);
            if (phase == Ability.ActivationPhase.TICK && !keepChanneling) {
                triggerAbility(player, AbilitySlot.SECONDARY, Ability.ActivationPhase.RELEASE);
            }
        }));
        // After the blade check, utility passes every phase, along with this sorcery, to
        // TobimuneUtilityRuntime.
        registerAbility(new Ability(AbilitySlot.UTILITY, ActivationType.TAP_OR_CHARGE, 300.0, 80, (player, phase, choice) -> {
            if (!canUseTobimuneAbility(player)) return;
            TobimuneUtilityRuntime.handle(player, phase, this);
        }));
        // Special acts only on PRESS and has no blade check, which matches isAbilityUsable. Suzaku
        // can therefore be toggled with the blade sheathed or absent.
        registerAbility(new Ability(AbilitySlot.SPECIAL, ActivationType.TOGGLE, 50.0, 0, (player, phase, choice) -> {
            if (phase == Ability.ActivationPhase.PRESS) handleSpecialToggle(player);
        }));
        registerAbility(new Ability(AbilitySlot.SUPPORTIVE_1, ActivationType.CLICK, 150.0, 0, (player, phase, choice) -> {
            if (!canUseTobimuneAbility(player)) return;
            if (phase != Ability.ActivationPhase.PRESS) return;
            // The cooldown is written only when the tap reports success; a failed tap leaves the
            // slot free to use again at once.
            if (!TobimuneSupportive1Runtime.executeTap(player)) return;
            var nbt = player.getPersistentData();
            long now = player.level().getGameTime();
            boolean suzaku = nbt.getBoolean(SorceryNbtKeys.TOBIMUNE_SUZAKU_ACTIVE);
            // The Suzaku flag, read after the tap, decides which ready tick is set: 120 ticks
            // ahead in Suzaku, 300 outside it.
            if (suzaku) {
                nbt.putLong(TobimuneNbtKeys.SUPPORTIVE1_SUZAKU_READY_TICK, now + 120L);
            } else {
                nbt.putLong(TobimuneNbtKeys.SUPPORTIVE1_READY_TICK, now + 300L);
            }
        }));
    }

    @Override
    public void onTick(Player player) {
        // Per-tick order matters here. Legacy zone state is cleared first, the reserve is
        // initialised before it regenerates, and pending supportive taps advance before Suzaku and
        // evasion upkeep run.
        super.onTick(player);
        var nbt = player.getPersistentData();

        TobimuneUtilityRuntime.clearLegacyZoneStateIfPresent(player);
        ExecuteTobimuneSecondaryProcedure.ensureReserveInitialized(player);
        ExecuteTobimuneSecondaryProcedure.tickReserveRegen(player);
        TobimuneSupportive1Runtime.tickPending(player);

        if (player instanceof ServerPlayer serverPlayer) {
            // Black-flame owner upkeep runs only for server players and receives the current game
            // time.
            TobimuneBlackFlamesRuntime.tickOwner(serverPlayer, player.level().getGameTime());
        }

        // Suzaku and phoenix evasion upkeep each run only while their NBT flag is set, and both
        // can run in the same tick.
        if (nbt.getBoolean(SorceryNbtKeys.TOBIMUNE_SUZAKU_ACTIVE)) handleSpecialTick(player);
        if (nbt.getBoolean(SorceryNbtKeys.TOBIMUNE_PHOENIX_EVASION_ACTIVE)) handlePhoenixEvasionTick(player);
    }

    @Override
    public boolean isAbilityInterruptibleByDamage(Player player, AbilitySlot slot) {
        // Secondary and utility are never interrupted by damage.
        if (slot == AbilitySlot.SECONDARY || slot == AbilitySlot.UTILITY) return false;
        return super.isAbilityInterruptibleByDamage(player, slot);
    }

    private void handlePhoenixEvasionTick(Player player) {
        var vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
        // Evasion costs 15 SE per tick outside creative. If SE is below 15, the utility
        // procedure's execute is called instead of tick and nothing is charged. Creative players
        // skip both the check and the cost.
        if (vars.currentSE < 15 && !player.isCreative()) { 
            ExecuteTobimuneUtilityProcedure.execute(player); 
            return; 
        }
        if (!player.isCreative()) consumeSE(player, 15.0);
        ExecuteTobimuneUtilityProcedure.tick(player);
    }

    /**
     * Teleport strike inside the feather volume. It returns false with no side effects on the
     * client, when there is no volume, or when no living entity standing in a filled volume block
     * lies within the aim cone. Otherwise it moves the server player beside the best target,
     * attacks it and returns true.
     */
    private boolean handleLeftClickAttack(Player player) {
        if (player.level().isClientSide()) return false;
        var volume = FeatherVolumeManager.get(player);
        if (volume == null) return false;

        Vec3 startPos = player.getEyePosition();
        Vec3 lookVec = player.getLookAngle();
        
        // The search box starts as a zero-size box at the player's feet and grows by 256 in every
        // direction, so it spans 512 blocks per axis. The filter then keeps only entities whose
        // block position is a filled cell of the volume.
        List<LivingEntity> entitiesInVolume = player.level().getEntitiesOfClass(LivingEntity.class, new AABB(player.position(), player.position()).inflate(256.0),
            e -> e != null && e.isAlive() && !e.isRemoved() && !e.is(player) && volume.filledBlocks.contains(e.blockPosition()));
            
        // Pick the target closest to the crosshair (highest alignment with the look direction)
        LivingEntity finalTarget = null;
        double bestAlignment = -Double.MAX_VALUE;
        for (LivingEntity entity : entitiesInVolume) {
            if (entity == null || entity.isRemoved() || !entity.isAlive()) continue;
            Vec3 directionToEntity = entity.getEyePosition().subtract(startPos).normalize();
            double angle = lookVec.dot(directionToEntity);
            // A dot product above 0.95 keeps targets within roughly 18 degrees of the crosshair,
            // and among those the highest dot wins. Example: dots of 0.97 and 0.99 pick the 0.99
            // entity, while an entity at 0.94 is never chosen.
            if (angle > 0.95 && angle > bestAlignment) {
                bestAlignment = angle;
                finalTarget = entity;
            }
        }
        
        if (finalTarget == null || finalTarget.isRemoved() || !finalTarget.isAlive()) return false;

        if (!(player instanceof ServerPlayer sp)) return false;
        if (player.isRemoved() || !player.isAlive()) return false;
        Vec3 directionToTarget = finalTarget.position().subtract(player.position()).normalize();
        // The landing point sits 1.8 blocks short of the target, on the line from the player to
        // the target. Example: a target 10 blocks due east gives a landing point 8.2 blocks east
        // of the player.
        Vec3 teleportPos = finalTarget.position().subtract(directionToTarget.scale(1.8));
        Vec3 lookAtPos = finalTarget.getBoundingBox().getCenter();

        Vec3 lookDir = lookAtPos.subtract(teleportPos).normalize();
        // Yaw and pitch aim the player from the landing point at the centre of the target's box.
        // Example: a direction of (0, 0, 1) gives atan2 = 90 degrees, minus 90, so a yaw of 0; a
        // direction pointing down gives a positive pitch.
        float yaw = (float) Mth.wrapDegrees(Mth.atan2(lookDir.z, lookDir.x) * (180D / Math.PI) - 90.0);
        float pitch = (float) Mth.wrapDegrees(Mth.atan2(-lookDir.y, Math.sqrt(lookDir.x * lookDir.x + lookDir.z * lookDir.z)) * (180D / Math.PI));

        sp.teleportTo(sp.serverLevel(), teleportPos.x, teleportPos.y, teleportPos.z, yaw, pitch);
        
        // 触发普通攻击伤害 (不触发暴击)
        player.getPersistentData().putBoolean("kbc_skill_attack_no_crit", true);
        // The flag exists only for the duration of the attack call. The finally block removes it
        // even if attack throws, so it cannot carry over into later hits.
        try {
            player.attack(finalTarget);
        } finally {
            player.getPersistentData().remove("kbc_skill_attack_no_crit");
        }
        
        // 播放声音
        player.level().playSound(null, player.blockPosition(), SoundEvents.CHORUS_FRUIT_TELEPORT, net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.4f);
        return true;
    }

    /**
     * Suzaku toggle handler. Switching off is refused until the minimum-on tick passes. Switching
     * on is refused during the reactivation delay or, outside creative, when SE is below 1000.
     * Each refusal rewrites the base toggle key to match the real mode and sends the server player
     * a message.
     */
    private void handleSpecialToggle(Player player) {
        var nbt = player.getPersistentData();
        long now = player.level().getGameTime();
        boolean isActive = nbt.getBoolean(SorceryNbtKeys.TOBIMUNE_SUZAKU_ACTIVE);
        if (isActive) {
            if (now < nbt.getLong(SUZAKU_DEACTIVATE_ALLOWED_AT_KEY)) {
                // The toggle key is put back to true because the mode is still on. Without this,
                // the base toggle state and the Suzaku flag would disagree.
                nbt.putBoolean(getToggleKey(AbilitySlot.SPECIAL), true);
                if (player instanceof ServerPlayer sp) sp.sendSystemMessage(Component.translatable("message.kagurabachi_craft.tobimune.suzaku.cannot_disable_yet"), false);
                return;
            }
            deactivateSuzaku(player, false);
            return;
        }
        var vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);

        long legacyReadyAt = nbt.getLong(getCooldownKey(AbilitySlot.SPECIAL));
        // The same later-of-two readiness rule as in isAbilityUsable, applied again at press time.
        long readyAt = Math.max(nbt.getLong(SUZAKU_REACTIVATE_AT_KEY), legacyReadyAt);
        if (now < readyAt) {
            nbt.putBoolean(getToggleKey(AbilitySlot.SPECIAL), false);
            if (player instanceof ServerPlayer sp) sp.sendSystemMessage(Component.translatable("message.kagurabachi_craft.tobimune.suzaku.cooldown"), false);
            return;
        }
        // Activation requires at least 1000 SE outside creative. The ongoing drain of 50 per tick
        // is taken in handleSpecialTick.
        if (!player.isCreative() && vars.currentSE < 1000.0) {
            nbt.putBoolean(getToggleKey(AbilitySlot.SPECIAL), false);
            if (player instanceof ServerPlayer sp) sp.sendSystemMessage(Component.translatable("message.kagurabachi_craft.tobimune.suzaku.not_enough_se", 1000), false);
            return;
        }

        PlayerAnimationUtils.playAnimation(player, "tobimune_suzaku_activate", true);
        nbt.putBoolean(SorceryNbtKeys.TOBIMUNE_SUZAKU_ACTIVE, true);
        
        TobimuneSuzakuRepairRuntime.onSuzakuActivated(player);

        // Switching off is locked for 60 ticks from now; both handleSpecialToggle and
        // isAbilityUsable read this key.
        nbt.putLong(SUZAKU_DEACTIVATE_ALLOWED_AT_KEY, now + 60L);
        player.level().playSound(null, player.blockPosition(), SoundEvents.WITHER_SPAWN, net.minecraft.sounds.SoundSource.PLAYERS, 0.6f, 1.4f);
        if (player instanceof ServerPlayer sp) sp.sendSystemMessage(Component.translatable("message.kagurabachi_craft.tobimune.suzaku.activated"), false);
    }

    /**
     * Per-tick Suzaku upkeep, server side only. It adds mode fatigue, keeps the Suzaku effect on
     * the player and on allies in range, heals under black flames, cleanses the wither environment
     * nearby, ticks repairs, and drains SE last.
     */
    private void handleSpecialTick(Player player) {
        if (player.level().isClientSide()) return;
        CombatConditionRuntime.addModeFatigue(player, 1.6F, player.level().getGameTime());
        if (player instanceof ServerPlayer serverPlayer) {
            TobimuneBlackFlamesRuntime.onSuzakuPassiveTick(serverPlayer);
        }
        boolean blackFlames = TobimuneBlackFlamesRuntime.isBlackFlamesActive(player);
        float modeScalar = CombatConditionRuntime.getModeEffectivenessScalar(player);
        double radiusMultiplier = TobimuneBlackFlamesRuntime.getSuzakuRadiusMultiplier(player);
        // Both radii scale with the black-flame multiplier. At 1.0, allies within 20 blocks of the
        // grown bounding box are covered and cleansing reaches 6 blocks; at 1.5 these become 30
        // and 9.
        double allyRadius = 20.0 * radiusMultiplier;
        var suzaku = KagurabachiCraftModMobEffects.SUZAKU;
        int dur = 40;
        // With a 40-tick duration the threshold is max(5, 10) = 10. The effect is re-added only
        // when it is missing, has a different amplifier, or has 10 or fewer ticks left.
        int refreshThreshold = Math.max(5, dur / 4);
        refreshEffectIfNeeded(player, suzaku, dur, 0, refreshThreshold, false, false, true);
        // Heals 0.35 times the mode scalar per tick, only while black flames are active and the
        // entity is more than 0.01 below max health. At a scalar of 1.0 that is 7 health every 20
        // ticks.
        if (blackFlames && player.getHealth() < player.getMaxHealth() - 0.01F) {
            player.heal(0.35F * modeScalar);
        }
        if (player.level() instanceof ServerLevel level) {
            double cleanseRadius = 6.0 * radiusMultiplier;
            MagatsumiWitherEnvironmentRuntime.cleanseSuzakuAround(level, player.position(), cleanseRadius);
            AABB box = player.getBoundingBox().inflate(allyRadius);
            // The box query filters on alive state, and isSuzakuAlly filters below it. Non-allies
            // in the box therefore get no effect and no healing, and no cleanse is run around
            // them.
            for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, box, e -> e != player && e.isAlive() && !e.isRemoved())) {
                if (!isSuzakuAlly(player, entity)) continue;
                refreshEffectIfNeeded(entity, suzaku, dur, 0, refreshThreshold, false, false, true);
                if (blackFlames && entity.getHealth() < entity.getMaxHealth() - 0.01F) {
                    entity.heal(0.35F * modeScalar);
                }
                MagatsumiWitherEnvironmentRuntime.cleanseSuzakuAround(level, entity.position(), cleanseRadius);
            }
        }
        
        TobimuneSuzakuRepairRuntime.tickActive(player);

        // The SE drain runs after this tick's effects are already applied. Black flames or
        // creative waive it. Otherwise it costs 50 SE per tick, and a balance under 50 forces the
        // mode off instead of charging. Example: 120 SE pays for two ticks (120 to 70 to 20), and
        // on the third tick Suzaku shuts down.
        if (!blackFlames && !player.isCreative()) {
            var vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
            if (vars.currentSE < 50.0) {
                deactivateSuzaku(player, true);
                return;
            }
            consumeSE(player, 50.0);
        }
    }

    /**
     * Clears both the Suzaku flag and the base toggle key so they stay in step, notifies the
     * repair runtime, and blocks reactivation for 60 ticks. forcedBySe only selects which message
     * is sent, and a null player is ignored.
     */
    private void deactivateSuzaku(Player player, boolean forcedBySe) {
        if (player == null) return;
        var nbt = player.getPersistentData();
        long now = player.level().getGameTime();
        nbt.putBoolean(SorceryNbtKeys.TOBIMUNE_SUZAKU_ACTIVE, false);
        nbt.putBoolean(getToggleKey(AbilitySlot.SPECIAL), false);
        TobimuneSuzakuRepairRuntime.onSuzakuDeactivated(player);
        nbt.putLong(SUZAKU_REACTIVATE_AT_KEY, now + 60L);
        player.level().playSound(null, player.blockPosition(), SoundEvents.FIRE_EXTINGUISH, net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1.0f);
        if (player instanceof ServerPlayer sp) {
            sp.sendSystemMessage(Component.translatable(forcedBySe ? "message.kagurabachi_craft.tobimune.suzaku.deactivated_low_se" : "message.kagurabachi_craft.tobimune.suzaku.deactivated"), false);
        }
    }

    /**
     * Re-applies the effect only when needed, so calling it every tick does not reset the duration
     * each time. Example with duration 40 and threshold 10: at 25 ticks left nothing happens; at
     * 10 ticks left a fresh 40-tick instance is added.
     */
    private static void refreshEffectIfNeeded(LivingEntity target, DeferredHolder<MobEffect, MobEffect> effect, int duration, int amplifier, int refreshThreshold, boolean ambient, boolean showParticles, boolean showIcon) {
        MobEffectInstance existing = target.getEffect(effect);
        if (existing == null || existing.getAmplifier() != amplifier || existing.getDuration() <= refreshThreshold) {
            target.addEffect(new MobEffectInstance(effect, duration, amplifier, ambient, showParticles, showIcon));
        }
    }

    @Override
    protected long getTapOrChargeReadyTime(Player player, AbilitySlot slot) {
        long readyAt = super.getTapOrChargeReadyTime(player, slot);
        // While Suzaku is off, the SPECIAL ready time given to the base class is pushed to at
        // least the reactivation tick. While it is on, the base value is returned unchanged.
        if (slot == AbilitySlot.SPECIAL && !isToggled(player, AbilitySlot.SPECIAL)) {
            readyAt = Math.max(readyAt, player.getPersistentData().getLong(SUZAKU_REACTIVATE_AT_KEY));
        }
        return readyAt;
    }

    @Override
    protected long getChargingOrChannelingStartTick(Player player, AbilitySlot slot) {
        // While the secondary channels, the start tick is derived from the remaining reserve
        // against a 300-tick ceiling, so elapsed time equals the reserve spent. Example: at tick
        // 5000 with 120 reserve left, the start tick is 5000 - 180 = 4820. A reserve of 300 or
        // more gives the current tick.
        if (slot == AbilitySlot.SECONDARY && player.getPersistentData().getBoolean(getIsChannelingKey(slot))) {
            int reserveTicks = ExecuteTobimuneSecondaryProcedure.getReserveTicks(player);
            int maxReserveTicks = 300; 
            long now = player.level().getGameTime();
            return now - Math.max(0, maxReserveTicks - reserveTicks);
        }
        return super.getChargingOrChannelingStartTick(player, slot);
    }

    @Override
    protected long getChannelEndTick(Player player, AbilitySlot slot) {
        if (slot == AbilitySlot.SECONDARY) {
            // Returns 0 when the slot is not channeling or the reserve is empty. Otherwise the
            // channel ends when the reserve would run out; 45 reserve ticks at tick 5000 gives
            // 5045.
            if (!player.getPersistentData().getBoolean(getIsChannelingKey(slot))) return 0L;
            int reserveTicks = ExecuteTobimuneSecondaryProcedure.getReserveTicks(player);
            return reserveTicks > 0 ? player.level().getGameTime() + reserveTicks : 0L;
        }
        return super.getChannelEndTick(player, slot);
    }

    @Override
    protected SorceryHudInfo createHudInfo() {
        return new SorceryHudInfo(new ItemStack(Items.FEATHER), new ItemStack(Items.FLINT_AND_STEEL), new ItemStack(Items.ENDER_PEARL), new ItemStack(Items.BLAZE_ROD), new ItemStack(Items.BLAZE_POWDER), new ItemStack(Items.NETHER_STAR));
    }

    /**
     * Built from three translation keys and a set of colour values. The awakening itself is the
     * black-flames state held by TobimuneBlackFlamesRuntime.
     */
    private static final AwakeningDisplay AWAKENING = AwakeningDisplay.awakening(
            "ui.kagurabachi_craft.tobimune.awakening_name",
            "ui.kagurabachi_craft.tobimune.awakening_active",
            "ui.kagurabachi_craft.tobimune.awakening_ready",
            0xFF3A3A3A, 0xFF666666, 0xFF151515, 0x80222222,
            0xFFDDDDDD, 0xFFFFFFFF, 0xFFFAFAFA);

    /**
     * Toggling, progress and active state each map directly onto the matching black-flames runtime
     * call.
     */
    @Override
    public boolean toggleAwakening(ServerPlayer player) { return TobimuneBlackFlamesRuntime.toggleAwakening(player); }

    @Override
    public float getAwakeningProgress(LivingEntity entity) { return TobimuneBlackFlamesRuntime.getBlackFlamesProgress(entity); }

    @Override
    public boolean isAwakeningActive(LivingEntity entity) { return TobimuneBlackFlamesRuntime.isBlackFlamesActive(entity); }

    @Override
    public AwakeningDisplay awakeningDisplay() { return AWAKENING; }

    @Override
    public void setAwakeningProgress(ServerPlayer player, float value) {
        // Black flames are switched off before the progress is written, so setting progress always
        // leaves the awakening inactive.
        TobimuneBlackFlamesRuntime.setBlackFlamesActive(player, false);
        TobimuneBlackFlamesRuntime.setBlackFlamesProgress(player, value);
    }

    @Override
    protected SorceryGuiInfo createGuiInfo() { return TobimuneSorceryGui.createGuiInfo(this); }

    @Override
    public void onLivingDamagePre(Player player, LivingDamageEvent.Pre event) {
        // Damage interception, server side only, skipped for removed or dead players, with three
        // exclusive branches. A successful phoenix evasion teleport cancels the damage. Standing
        // in a filled feather-volume block cancels it and tries a blink. Any other positive damage
        // is reported to the black-flames runtime, so damage cancelled by the first two branches
        // never reaches that runtime.
        if (player.level().isClientSide()) return;
        if (player.isRemoved() || !player.isAlive()) return;

        var nbt = player.getPersistentData();
        if (nbt.getBoolean(SorceryNbtKeys.TOBIMUNE_PHOENIX_EVASION_ACTIVE) && ExecuteTobimuneUtilityProcedure.tryEvasionTeleport(player)) {
            event.setNewDamage(0.0F);
            return;
        }

        var volume = FeatherVolumeManager.get(player);
        if (volume != null && volume.filledBlocks.contains(player.blockPosition())) {
            // Damage is zeroed before any landing spot is searched. The hit is cancelled even if
            // all 20 attempts fail, and in that case the player stays where they are.
            event.setNewDamage(0.0F);
            player.level().playSound(null, player.blockPosition(), SoundEvents.CHORUS_FRUIT_TELEPORT, net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1.5f);
            
            // 在范围内寻找一个随机的安全点进行闪现
            for (int i = 0; i < 20; i++) {
                if (player.isRemoved() || !player.isAlive()) return;
                // Each attempt picks a random direction and a horizontal distance of at least 3
                // and below 7 blocks from the player.
                double angle = player.getRandom().nextDouble() * 2.0 * Math.PI;
                double distance = 3.0 + player.getRandom().nextDouble() * 4.0;
                double tpX = player.getX() + Math.cos(angle) * distance;
                double tpZ = player.getZ() + Math.sin(angle) * distance;

                // 寻找安全 Y 坐标
                double tpY = player.getY();
                // The mutable position floors the double coordinates to the block that contains
                // them. The inner loop then walks down from the player's own Y, testing at most 5
                // levels (Y down to Y-4).
                var testPos = new BlockPos.MutableBlockPos(tpX, tpY, tpZ);
                for (int j = 0; j < 5; j++) {
                    BlockState groundState = player.level().getBlockState(testPos.below());
                    // A spot qualifies when the block below is solid and blocks motion, and both
                    // the body block and the block above it have empty collision shapes, giving
                    // the player two free blocks.
                    if (groundState.isSolid() && groundState.blocksMotion()) {
                        BlockState bodyState = player.level().getBlockState(testPos);
                        BlockState headState = player.level().getBlockState(testPos.above());
                        if (bodyState.getCollisionShape(player.level(), testPos).isEmpty() 
                         && headState.getCollisionShape(player.level(), testPos.above()).isEmpty()) {
                            if (player instanceof ServerPlayer sp && !sp.isRemoved()) {
                                // The move goes through ActorMovementRuntime and happens only for
                                // a server player that has not been removed. In either case, the
                                // first qualifying spot ends the handler.
                                ActorMovementRuntime.moveTraversalEntity(player, new Vec3(testPos.getX() + 0.5, testPos.getY(), testPos.getZ() + 0.5));
                            }
                            return;
                        }
                    }
                    testPos.move(Direction.DOWN);
                }
            }
        } else if (player instanceof ServerPlayer serverPlayer && event.getNewDamage() > 0.0F) {
            // Reached only when the player is outside the feather volume, or has none, and the
            // damage is still above 0 after any earlier changes.
            TobimuneBlackFlamesRuntime.onIncomingHpDamageTaken(serverPlayer, event.getNewDamage());
        }
    }

    @Override
    public void onLivingDamagePost(Player player, LivingDamageEvent.Post event) {}

    @Override
    public void onStabilityDamageDealt(Player player, LivingEntity target, float stabilityDamage, String attackId) {}

    @Override
    public void onLivingDeath(Player player, LivingDeathEvent event) {
        // Death clears pending supportive, utility and black-flames state, and removes both
        // supportive ready ticks and the secondary regen tick, so those timers read as absent
        // after respawn.
        TobimuneSupportive1Runtime.clearPending(player);
        TobimuneUtilityRuntime.clearState(player);
        TobimuneBlackFlamesRuntime.clearState(player);
        player.getPersistentData().remove(TobimuneNbtKeys.SUPPORTIVE1_READY_TICK);
        player.getPersistentData().remove(TobimuneNbtKeys.SUPPORTIVE1_SUZAKU_READY_TICK);
        player.getPersistentData().remove(TobimuneNbtKeys.SECONDARY_REGEN_TICK);
    }

    @Override
    public void onDeselected(Player player, String nextSorceryId) {
        // Deselection clears pending supportive and utility state. If black flames are active on a
        // server player, they are force-ended and the method returns at once, which skips the
        // Suzaku check below. Otherwise an active Suzaku is turned off with the normal message.
        TobimuneSupportive1Runtime.clearPending(player);
        TobimuneUtilityRuntime.clearState(player);
        if (player instanceof ServerPlayer serverPlayer
                && TobimuneBlackFlamesRuntime.isBlackFlamesActive(player)) {
            TobimuneBlackFlamesRuntime.forceBlackFlamesDeath(serverPlayer, true);
            return;
        }
        if (player.getPersistentData().getBoolean(SorceryNbtKeys.TOBIMUNE_SUZAKU_ACTIVE)) {
            deactivateSuzaku(player, false);
        }
    }
}
