/*
 * Defines a sorcery with three slot abilities that work only while the Magatsumi item is held in
 * either hand, or while a copied-ability flag is set in persistent data, plus a passive that runs
 * every tick. Each ability callback reacts to the PRESS, TICK and RELEASE phases and hands the
 * work to the dragonfly, centipede or spider procedure classes. These pieces share state through
 * the player's persistent NBT. onTick drives those procedures every tick, freezes movement while
 * the secondary charge is held, and refunds SE once the charge passes its cap. While the blade is
 * unsheathed on the server, onTick also drains SE and spreads the Magatsumi effect to nearby
 * entities.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Magatsumi;

import java.util.List;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModMobEffects;
import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

public class MagatsumiSorcery extends AbstractSorcery {
    public static final String ID = "Magatsumi";

    public MagatsumiSorcery() {
        super(ID);
    }

    /**
     * The copied-ability flag short-circuits before any equipment check, so a player with that
     * flag set may use every slot without holding the item; otherwise either hand holding
     * Magatsumi is enough.
     */
    private boolean canUseMagatsumiAbility(Player player) {
        if (
            player
                .getPersistentData()
                .getBoolean(SorceryNbtKeys.ENTEN_USING_COPIED_ABILITY)
        ) {
            return true;
        }

        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();
        return (
            mainHand.is(KagurabachiCraftModItems.MAGATSUMI.get()) ||
            offHand.is(KagurabachiCraftModItems.MAGATSUMI.get())
        );
    }

    /**
     * Null-safe variant of the hand check that ignores the copied-ability flag.
     */
    private static boolean hasMagatsumiEquipped(Player player) {
        if (player == null) return false;
        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();
        return (
            mainHand.is(KagurabachiCraftModItems.MAGATSUMI.get()) ||
            offHand.is(KagurabachiCraftModItems.MAGATSUMI.get())
        );
    }

    /**
     * Key scoped to this sorcery's ID through SorceryNbtKeys.state, so it cannot collide with
     * another sorcery's state of the same name.
     */
    private static final String CENTIPEDE_ENHANCED = SorceryNbtKeys.state(
        ID,
        "centipede_enhanced"
    );

    /**
     * A stored value wins even when it is false; the unsheathed state is only a fallback when the
     * key has never been written.
     */
    private static boolean isCentipedeEnhanced(Player player) {
        if (player == null) return false;

        CompoundTag nbt = player.getPersistentData();
        if (nbt.contains(CENTIPEDE_ENHANCED)) {
            return nbt.getBoolean(CENTIPEDE_ENHANCED);
        }

        // 默认按是否为出鞘状态
        return isShinuchiUnsheathed(player);
    }

    /**
     * A missing SHEATHED component reads as 0, i.e. unsheathed, and any nonzero value counts as
     * sheathed; if the main hand holds a sheathed blade (1) and the off hand an unsheathed one
     * (0), the result is still true via the off-hand check.
     */
    public static boolean isShinuchiUnsheathed(Player player) {
        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();

        if (mainHand.is(KagurabachiCraftModItems.MAGATSUMI.get())) {
            int sheathed = mainHand.getOrDefault(
                KagurabachiCraftModDataComponents.SHEATHED_COMPONENT,
                0
            );
            if (sheathed == 0) return true;
        }
        if (offHand.is(KagurabachiCraftModItems.MAGATSUMI.get())) {
            int sheathed = offHand.getOrDefault(
                KagurabachiCraftModDataComponents.SHEATHED_COMPONENT,
                0
            );
            if (sheathed == 0) return true;
        }

        return false;
    }

    @Override
    public boolean isAbilityUsable(Player player, AbilitySlot slot) {
        if (!super.isAbilityUsable(player, slot)) {
            return false;
        }
        // While the spider web flag is set, only the PRIMARY slot stays usable; SECONDARY and
        // UTILITY are refused even when the item is held.
        if (
            player
                .getPersistentData()
                .getBoolean(SorceryNbtKeys.MAGATSUMI_SPIDER_WEB_ACTIVE) &&
            slot != AbilitySlot.PRIMARY
        ) {
            return false;
        }
        return canUseMagatsumiAbility(player);
    }

    @Override
    public int getMaxChargeTime(AbilitySlot slot) {
        // Slot-only fallback; the player-aware overload below shortens the secondary charge when
        // the blade is unsheathed.
        if (slot == AbilitySlot.PRIMARY) return 0;
        if (slot == AbilitySlot.SECONDARY) return 15;
        return 0;
    }

    @Override
    public int getMaxChargeTime(Player player, AbilitySlot slot) {
        if (slot == AbilitySlot.SECONDARY) {
            // 10 ticks unsheathed, 15 sheathed; the overflow refund picks its cap from
            // isCentipedeEnhanced rather than from this method.
            return isShinuchiUnsheathed(player) ? 10 : 15;
        }
        return getMaxChargeTime(slot);
    }

    @Override
    public int getMaxTimedDuration(AbilitySlot slot) {
        // Only UTILITY gets a timed duration, 80 ticks; every other slot reports 0.
        if (slot == AbilitySlot.UTILITY) return 80;
        return 0;
    }

    @Override
    protected void defineAbilities() {
        registerAbility(
            new Ability(
                AbilitySlot.PRIMARY,
                ActivationType.HOLD_ACTIVATION,
                500.0,
                100,
                (player, phase, choice) -> {
                    if (!canUseMagatsumiAbility(player)) return;

                    if (
                        phase == Ability.ActivationPhase.PRESS
                    ) {
                        // PRESS starts the charge animation, sets the dragonfly flag, and, on the
                        // server only, tells the owning client through a sync packet.
                        PlayerAnimationUtils.playAnimation(
                            player,
                            "magatsumi_dragonfly_charge",
                            true
                        );
                        player
                            .getPersistentData()
                            .putBoolean(SorceryNbtKeys.MAGATSUMI_DRAGONFLY_ACTIVE, true);
                        if (player instanceof ServerPlayer serverPlayer) {
                            PacketDistributor.sendToPlayer(
                                serverPlayer,
                                new MagatsumiDragonflySyncPacket(true)
                            );
                        }
                    }
                    // Rewrites the flag on every tick of the hold, so it stays true for as long as
                    // the button is held.
                    if (phase == Ability.ActivationPhase.TICK) {
                        player
                            .getPersistentData()
                            .putBoolean(SorceryNbtKeys.MAGATSUMI_DRAGONFLY_ACTIVE, true);
                    }
                    if (phase == Ability.ActivationPhase.RELEASE) {
                        // Launch happens on RELEASE, with 0L passed as the second argument.
                        ExecuteMagatsumiDragonflyProcedure.execute(player, 0L);
                    }
                }
            )
        );

        registerAbility(
            new Ability(
                AbilitySlot.SECONDARY,
                ActivationType.CHARGE,
                50.0,
                300,
                (player, phase, choice) -> {
                    if (!canUseMagatsumiAbility(player)) return;

                    if (phase == Ability.ActivationPhase.PRESS) {
                        // 蓄力开始，标记蓄力状态
                        boolean isEnhanced = isShinuchiUnsheathed(player);
                        // The charge start receives the unsheathed state as it is at press time;
                        // the release path below instead reads isCentipedeEnhanced, which prefers
                        // the stored CENTIPEDE_ENHANCED value.
                        ExecuteMagatsumiCentipedeProcedure.onChargeStart(
                            player,
                            isEnhanced
                        );
                    }
                    if (phase == Ability.ActivationPhase.RELEASE) {
                        // 读取开始蓄力的时间，计算蓄力所经过的游戏时间，并传递给释放程序
                        long startTick = player
                            .getPersistentData()
                            .getLong(
                                this.getChargeStartTickKey(AbilitySlot.SECONDARY)
                            );
                        // Elapsed game ticks since the stored start; e.g. a start of 1000 and a
                        // release at 1012 pass 12 to the procedure.
                        long chargeDuration =
                            player.level().getGameTime() - startTick;
                        boolean executed = ExecuteMagatsumiCentipedeProcedure.execute(
                            player,
                            chargeDuration,
                            isCentipedeEnhanced(player)
                        );
                        // The skip flag is keyed per slot through getChargeSkipCooldownKey, so a
                        // failed centipede release touches only the SECONDARY slot.
                        if (!executed) {
                            // 未能释放时跳过冷却
                            player
                                .getPersistentData()
                                .putBoolean(
                                    this.getChargeSkipCooldownKey(
                                            AbilitySlot.SECONDARY
                                        ),
                                    true
                                );
                        }
                    }
                }
            )
        );

        registerAbility(
            new Ability(
                AbilitySlot.UTILITY,
                ActivationType.CLICK,
                200.0,
                400,
                (player, phase, choice) -> {
                    if (!canUseMagatsumiAbility(player)) return;

                    if (phase == Ability.ActivationPhase.PRESS) {
                        boolean isEnhanced = isShinuchiUnsheathed(player);
                        // CLICK activation only delivers PRESS here, which fires the spider
                        // procedure once with the current unsheathed state.
                        ExecuteMagatsumiSpiderProcedure.execute(
                            player,
                            isEnhanced
                        );
                    }
                }
            )
        );
    }

    @Override
    public void onTick(Player player) {
        // Base tick runs first, so the charging keys read below reflect this tick's base-class
        // update.
        super.onTick(player);
        CompoundTag nbt = player.getPersistentData();

        // 蓄力超过上限后返还每 tick 的蓄力消耗
        this.refundCentipedeChargeOverflow(player, nbt);

        // 处理正在发射的蜻蛉切
        ExecuteMagatsumiDragonflyProcedure.tick(player);

        // 处理蜘蛛蛛丝逻辑
        ExecuteMagatsumiSpiderProcedure.tickWeb(player);

        // 处理电磁扩散爆
        ExecuteMagatsumiCentipedeProcedure.tickExpandingBlast(player);

        // 蓄力期间冻结位移，蓄力结束后执行松开处理
        boolean isChargingCentipede = nbt.getBoolean(
            SorceryNbtKeys.MAGATSUMI_CENTIPEDE_CHARGING
        );
        // Two flags are compared: the procedure's own centipede charging flag and the base class's
        // is-charging key for the secondary slot.
        boolean isActuallyCharging = nbt.getBoolean(
            this.getIsChargingKey(AbilitySlot.SECONDARY)
        );

        // Both set means the charge is still held, so the player is held in place; the procedure
        // flag alone still set means the base class has ended the charge, so the release handling
        // runs once it is seen.
        if (isChargingCentipede && isActuallyCharging) {
            ActorMovementRuntime.zeroVelocity(player);
            // Clearing fallDistance stops fall damage building up while frozen in mid-air, and
            // hurtMarked makes the server send the zeroed velocity to the client.
            player.fallDistance = 0.0f;
            player.hurtMarked = true;
        } else if (isChargingCentipede && !isActuallyCharging) {
            ExecuteMagatsumiCentipedeProcedure.onChargeRelease(player);
        }

        // Game time is read once and shared by the passive so all its checks use the same tick.
        long currentTick = player.level().getGameTime();

        // 出鞘状态的被动光环
        if (isShinuchiUnsheathed(player) && player.level() instanceof ServerLevel serverLevel) {
            // The passive runs only on the server, since it needs a ServerLevel for the entity
            // search.
            this.tickShinuchiUnsheathedPassive(player, serverLevel, currentTick);
        }
    }

    /**
     * Server-side only, and skipped in creative. With a cap of 15 and a start at tick 100, tick
     * 114 gives 14 held ticks and no refund, while tick 115 gives 15 and refunds; Math.max keeps a
     * start tick later than now from yielding a negative count.
     */
    private void refundCentipedeChargeOverflow(Player player, CompoundTag nbt) {
        if (player.level().isClientSide() || player.isCreative()) return;
        if (
            !nbt.getBoolean(this.getIsChargingKey(AbilitySlot.SECONDARY))
        ) {
            return;
        }

        long startTick = nbt.getLong(
            this.getChargeStartTickKey(AbilitySlot.SECONDARY)
        );
        long heldTicks = Math.max(0, player.level().getGameTime() - startTick);
        int maxChargeTicks = isCentipedeEnhanced(player) ? 10 : 15;
        if (heldTicks < maxChargeTicks) {
            return;
        }

        // 已达最大蓄力时间，返还本 tick 的 50 SE
        KagurabachiCraftModVariables.PlayerVariables vars = player.getData(
            KagurabachiCraftModVariables.PLAYER_VARIABLES
        );
        // Offsets the secondary ability's per-tick cost of 50 SE; syncing right after keeps the
        // client's SE display in step.
        vars.currentSE += 50;
        vars.syncPlayerVariables(player);
    }

    /**
     * Called every server tick while unsheathed; with less than 3 SE and no creative mode it
     * returns before doing anything, including removing Wither.
     */
    private void tickShinuchiUnsheathedPassive(Player player, ServerLevel level,
            long currentTick) {
        double seDrain = 3.0;
        KagurabachiCraftModVariables.PlayerVariables vars = player.getData(
            KagurabachiCraftModVariables.PLAYER_VARIABLES
        );

        if (!(vars.currentSE >= seDrain || player.isCreative())) return;

        // Still called in creative, where the SE guard above is bypassed.
        consumeSE(player, seDrain);

        // Records the last tick the passive actually ran, before the environment runtime is ticked
        // with the same value.
        player.getPersistentData().putLong(
            SorceryNbtKeys.MAGATSUMI_PASSIVE_LAST_ACTIVE_TICK,
            currentTick
        );
        MagatsumiWitherEnvironmentRuntime.tickUnsheathedOwner(player, level, currentTick);

        // 出鞘时去除玩家自身的凋零
        if (player.hasEffect(MobEffects.WITHER)) {
            player.removeEffect(MobEffects.WITHER);
        }

        // Aura pulses only on game ticks divisible by 20, i.e. once per second.
        if (currentTick % 20 == 0) {
            double radius = 16.0;
            // Inflating a zero-size box by 16 gives a 32-block cube centered on the player, not a
            // sphere.
            AABB auraBox = new AABB(player.position(), player.position())
                .inflate(radius);
            List<LivingEntity> nearbyEntities = level.getEntitiesOfClass(
                LivingEntity.class,
                auraBox,
                e ->
                    e != player &&
                    e.isAlive() &&
                    !e.isRemoved()
            );

            for (LivingEntity entity : nearbyEntities) {
                MobEffectInstance existing = entity.getEffect(
                    KagurabachiCraftModMobEffects.MAGATSUMI
                );
                // When the policy refuses passive stacking, only entities without the effect are
                // skipped; entities that already carry it still get refreshed.
                if (!MagatsumiCounterPolicy.allowsStackApplication(entity, MagatsumiCounterPolicy.StackSource.PASSIVE)
                    && existing == null) {
                    continue;
                }
                // Existing amplifier is kept and new targets start at 0, so the passive never
                // raises the stack level.
                int amp = existing != null
                    ? existing.getAmplifier()
                    : 0;

                // 统一使用 400 持续时间，剩余时间不足时才刷新
                int baseDuration = 400;
                // Evaluates to 40 ticks: an existing effect with 100 ticks left is left alone,
                // while one with 40 or fewer is reset to 400 at the same amplifier.
                int refreshThreshold = Math.max(40, 40);
                if (
                    existing == null ||
                    existing.getDuration() <= refreshThreshold
                ) {
                    // Arguments after the amplifier are ambient false, visible particles true and
                    // show icon true.
                    entity.addEffect(
                        new MobEffectInstance(
                            KagurabachiCraftModMobEffects.MAGATSUMI,
                            baseDuration,
                            amp,
                            false,
                            true,
                            true
                        )
                    );
                }

                CompoundTag targetNbt = entity.getPersistentData();
                // Overwritten on every pulse, so the owner is whichever unsheathed player's pulse
                // reached the entity last.
                targetNbt.putUUID(
                    SorceryNbtKeys.MAGATSUMI_EFFECT_OWNER,
                    player.getUUID()
                );
                // The stack timestamp is set only for entities that are newly affected or whose
                // stored value is still 0, so an entity already carrying the effect keeps its
                // earlier time.
                if (
                    existing == null ||
                    targetNbt.getLong(
                        SorceryNbtKeys.MAGATSUMI_STACK_LAST_TIME_TICK
                    ) ==
                    0L
                ) {
                    targetNbt.putLong(
                        SorceryNbtKeys.MAGATSUMI_STACK_LAST_TIME_TICK,
                        currentTick
                    );
                }
            }
        }
    }

    @Override
    protected SorceryHudInfo createHudInfo() {
        // Six icon slots; the last three are null because only three abilities are registered.
        return new SorceryHudInfo(
            new ItemStack(Items.FEATHER), // PRIMARY - 羽毛
            new ItemStack(Items.SPIDER_EYE), // SECONDARY - 蜘蛛眼
            new ItemStack(Items.COBWEB), // UTILITY - 蜘蛛网
            null, // Magatsumi 无第 4 技能
            null,
            null
        );
    }

    @Override
    protected SorceryGuiInfo createGuiInfo() {
        // Delegates to the companion class, which reads icons back from getHudInfo.
        return MagatsumiSorceryGui.createGuiInfo(this);
    }
}
