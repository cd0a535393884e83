package net.mcreator.kagurabachicraft.sorcery.sorceries.Jobaku;

import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Заклинание техники Jobaku (Ender Eye Jobaku)
 *
 * Основная способность:
 * R + LMB: Нанесение символа и призыв колышка (100.0 SE, 0 секунд)
 *
 * Вторичная способность:
 * R + RMB: Удержание конуса щупалец (15.0 SE, 300 тиков длительность)
 *
 * Полезная способность:
 * R + Shift: Удаление всех колышков (50.0 SE, 1 секунда каст-тайм)
 */
public class JobakuSorcery extends AbstractSorcery {
    private static final String ID = "Jobaku";

    public JobakuSorcery() {
        super(ID);
    }

    @Override
    protected void defineAbilities() {
        // Основная способность - R + LMB - нанесение символа и призыв колышка
        registerAbility(new Ability(
                AbilitySlot.PRIMARY,
                ActivationType.CLICK,
                100.0,
                0,  // Мгновенная команда
                (player, phase, choice) -> ExecuteJobakuPrimaryProcedure.execute(player)
        ));

        // Вторичная способность - R + RMB - конус щупалец
        registerAbility(new Ability(
                AbilitySlot.SECONDARY,
                ActivationType.CHANNEL,
                15.0,      // 15 SE
                300,       // 300 тиков (15 секунд)
                (player, phase, choice) -> {
                    // CHANNEL abilities call this callback in phases: PRESS starts, TICK runs each
                    // tick while held, RELEASE stops. Other phases do nothing.
                    if (phase == Ability.ActivationPhase.PRESS) {
                        ExecuteJobakuSecondaryProcedure.startTendrils(player);
                    } else if (phase == Ability.ActivationPhase.TICK) {
                        ExecuteJobakuSecondaryProcedure.tickTendrils(player);
                    } else if (phase == Ability.ActivationPhase.RELEASE) {
                        ExecuteJobakuSecondaryProcedure.stopTendrils(player);
                    }
                }
        ));

        // Полезная способность - R + Shift - удаление всех колышков
        registerAbility(new Ability(
                AbilitySlot.UTILITY,
                ActivationType.CLICK,
                50.0,     // 50 SE
                20,       // 1 секунда каст-тайм
                (player, phase, choice) -> {
                    // The SE cost and cast time are applied by the ability system; if no pegs
                    // exist this callback does nothing, including no animation or sound.
                    CompoundTag nbt = player.getPersistentData();
                    if (nbt.getInt(JobakuNbtKeys.PEG_COUNT) > 0) {
                        // Анимация удаления всех колышков
                        PlayerAnimationUtils.playAnimation(player, "jobaku_clear_pegs", true);

                        // Очищаем все данные колышков
                        nbt.putInt(JobakuNbtKeys.PEG_COUNT, 0);
                        // Clears slots 1 to 4, which assumes four is the peg maximum, the same
                        // number the secondary requires.
                        for (int i = 1; i <= 4; i++) {
                            nbt.remove(JobakuNbtKeys.pegX(i));
                            nbt.remove(JobakuNbtKeys.pegY(i));
                            nbt.remove(JobakuNbtKeys.pegZ(i));
                            nbt.remove(JobakuNbtKeys.pegHp(i));
                        }

                        // Звуковой эффект
                        player.level().playSound(null, player.blockPosition(),
                                SoundEvents.ENDER_EYE_DEATH,
                                SoundSource.PLAYERS, 0.8f, 1.5f);
                    }
                }
        ));

        // Дополнительный слот Supportive-1 - Техника Чёрного Сингулярного Герцога-Обелиска
        registerAbility(new Ability(
                AbilitySlot.SUPPORTIVE_1,
                ActivationType.CLICK,
                600.0,
                100,      // 5 секунд длительность способности (100 тиков)
                (player, phase, choice) -> ExecuteJobakuSupportive1Procedure.execute(player)
        ));
    }

    /**
     * Returning 0 for every slot means no ability here charges.
     */
    @Override
    public int getMaxChargeTime(AbilitySlot slot) {
        // Все способности Jobaku не требуют зарядки
        return 0;
    }

    @Override
    public int getMaxTimedDuration(AbilitySlot slot) {
        // Jobaku не использует ограниченную по времени длительность
        return 0;
    }

    /**
     * The copied-ability flag bypasses both the peg check and the base checks in super.
     */
    @Override
    public boolean isAbilityUsable(Player player, AbilitySlot slot) {
        // При использовании скопированной способности Энтэна проверки пропускаются
        if (player.getPersistentData().getBoolean(SorceryNbtKeys.ENTEN_USING_COPIED_ABILITY)) {
            return true;
        }

        // Вторичная способность (щупальца) требует 4 колышка
        if (slot == AbilitySlot.SECONDARY) {
            int pegCount = player.getPersistentData().getInt(JobakuNbtKeys.PEG_COUNT);
            // The tendril cone needs all four pegs; with fewer it is refused before the base
            // usability checks run.
            if (pegCount < 4) {
                return false;
            }
        }

        return super.isAbilityUsable(player, slot);
    }

    // ==================== GUI Integration Methods ====================

    @Override
    protected SorceryHudInfo createHudInfo() {
        return new SorceryHudInfo(
                // Primary - Нанесение символа и призыв колышка
                new ItemStack(Items.ENDER_PEARL),

                // Secondary - Конус щупалец
                new ItemStack(Items.ENDER_EYE),

                // Utility - Удаление колышков
                new ItemStack(Items.BARRIER),

                // Supportive1 - Техника Чёрного Сингулярного Герцога-Обелиска
                new ItemStack(Items.ECHO_SHARD),

                // Supportive2 - не используется
                ItemStack.EMPTY,

                // Domain - не используется
                ItemStack.EMPTY
        );
    }

    @Override
    protected SorceryGuiInfo createGuiInfo() {
        return JobakuSorceryGui.createGuiInfo(this);
    }

    @Override
    public void onLivingDamagePre(Player player,
                                  LivingDamageEvent.Pre event) {
        // Damage to pegs is routed through the handler for every pre-damage event this sorcery
        // receives.
        JobakuPegDamageHandler.onLivingDamage(event);
    }

    /**
     * Runs once per server tick for every online player, not just the caster of this sorcery.
     */
    @Override
    public void onServerTick(ServerTickEvent.Post event) {
        if (event.getServer() == null) return;
        for (Player player : event.getServer().getPlayerList().getPlayers()) {
            // Players from the server list are normally server-side; this keeps the ServerLevel
            // casts in the procedures valid.
            if (player.level().isClientSide()) continue;
            CompoundTag nbt = player.getPersistentData();
            // Pegs are drawn whenever any exist, and tendrils only while the ACTIVE flag is set;
            // the two are independent.
            if (nbt.getInt(JobakuNbtKeys.PEG_COUNT) > 0) {
                JobakuPegVisualizerProcedure.tick(player);
            }
            if (nbt.getBoolean(JobakuNbtKeys.ACTIVE)) {
                JobakuTendrilsRendererProcedure.tick(player);
            }
        }
    }
}
