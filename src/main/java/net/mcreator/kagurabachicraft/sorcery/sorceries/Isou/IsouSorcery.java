/*
 * Registers the three Isou abilities with their costs and cooldowns, and drives the secondary's
 * charge. Primary and utility are single clicks that call their procedures directly. For the
 * secondary, press resets the full-charge flag and broadcasts the charge animation. Each tick then
 * measures how long the charge has run, playing a hum before full charge and a one-time chime on
 * reaching it. Release starts the cooldown and fires the wave, while an interrupt clears the flag
 * and stops the animation.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Isou;

import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Isou 术式。
 *
 * <p>攻击手段 3 种：
 * <ul>
 *   <li>{@link AbilitySlot#PRIMARY PRIMARY}：发射音击，对路径上的敌人造成伤害并击退。</li>
 *   <li>{@link AbilitySlot#SECONDARY SECONDARY}：蓄力后释放持续扩张的音波。</li>
 *   <li>{@link AbilitySlot#UTILITY UTILITY}：向前突进。</li>
 * </ul>
 *
 * <p>能力效果逻辑由静态代理类实现（{@code ExecuteIsou*Procedure}）。
 *
 * @see AbstractSorcery
 */
public class IsouSorcery extends AbstractSorcery {

    public static final String ID = "Isou";
    /**
     * Per-player NBT flag that lets the full-charge chime play only once per charge. It is set on
     * reaching 60 ticks and cleared on press and on interruption.
     */
    public static final String FULLY_CHARGED_KEY = SorceryNbtKeys.state(ID, "fully_charged");

    public IsouSorcery() {
        super(ID);
    }

    @Override
    public int getMaxChargeTime(AbilitySlot slot) {
        if (slot == AbilitySlot.SECONDARY) {
            return IsouConfig.SECONDARY_MAX_CHARGE_TICKS;
        }
        return 0;
    }

    // =========================================================================
    //  抽象方法实现
    // =========================================================================

    @Override
    protected void defineAbilities() {
        registerAbility(new Ability(AbilitySlot.PRIMARY, ActivationType.CLICK, IsouConfig.PRIMARY_COST, IsouConfig.PRIMARY_COOLDOWN_TICKS, (player, phase, charge) -> {
            ExecuteIsouPrimaryProcedure.execute(player);
        }));
        registerAbility(new Ability(AbilitySlot.SECONDARY, ActivationType.DYNAMIC_CHARGE, IsouConfig.SECONDARY_COST_PER_TICK, IsouConfig.SECONDARY_COOLDOWN_TICKS, (player, phase, charge) -> {
            CompoundTag nbt = player.getPersistentData();
            if (phase == Ability.ActivationPhase.PRESS) {
                nbt.putBoolean(FULLY_CHARGED_KEY, false);
                if (player.level() instanceof ServerLevel serverLevel) {
                    net.neoforged.neoforge.network.PacketDistributor.sendToPlayersInDimension(serverLevel,
                            new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage("isou_charge", player.getId(), true));
                }
            } else if (phase == Ability.ActivationPhase.TICK) {
                // Charge time is the current game time minus the start tick stored under the
                // charge-start key for this slot.
                long chargeDuration = player.level().getGameTime() - nbt.getLong(getChargeStartTickKey(AbilitySlot.SECONDARY));
                if (chargeDuration >= IsouConfig.SECONDARY_MAX_CHARGE_TICKS) {
                    // The flag check means the chime plays on the first tick at or past 60, not on
                    // every later tick.
                    if (!nbt.getBoolean(FULLY_CHARGED_KEY)) {
                        player.level().playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_CHIME.value(), SoundSource.PLAYERS, 0.7F, 1.5F);
                        nbt.putBoolean(FULLY_CHARGED_KEY, true);
                    }
                } else if (player.level().getGameTime() % 10 == 0) {
                    // Before full charge, a hum plays every 10 game ticks, half a second, with a
                    // pitch between 1.0 and 1.4.
                    player.level().playSound(null, player.blockPosition(), SoundEvents.CONDUIT_AMBIENT_SHORT, SoundSource.PLAYERS, 0.5F, 1.0F + player.getRandom().nextFloat() * 0.4F);
                }
            } else if (phase == Ability.ActivationPhase.RELEASE) {
                long chargeDuration = player.level().getGameTime() - nbt.getLong(getChargeStartTickKey(AbilitySlot.SECONDARY));
                // A release under 3 ticks does nothing: no cooldown is set and no wave fires.
                if (chargeDuration < 3) return;
                // The cooldown is set before the wave runs, using the secondary ability registered
                // above.
                setCooldown(player, abilities.get(AbilitySlot.SECONDARY));
                ExecuteIsouSecondaryProcedure.execute(player, chargeDuration);
            }
        }));
        registerAbility(new Ability(AbilitySlot.UTILITY, ActivationType.CLICK, IsouConfig.UTILITY_COST, IsouConfig.UTILITY_COOLDOWN_TICKS, (player, phase, charge) -> {
            ExecuteIsouUtilityProcedure.execute(player);
        }));
    }

    @Override
    public void onAbilityInterrupted(Player player, AbilitySlot slot) {
        if (slot == AbilitySlot.SECONDARY) {
            player.getPersistentData().putBoolean(FULLY_CHARGED_KEY, false);
            PlayerAnimationUtils.stopAnimation(player);
        }
    }

    @Override
    protected SorceryHudInfo createHudInfo() {
        return new SorceryHudInfo(
                new ItemStack(Items.GHAST_TEAR),
                new ItemStack(Items.ECHO_SHARD),
                new ItemStack(Items.FEATHER),
                ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY
        );
    }

    @Override
    protected net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo createGuiInfo() {
        // GUI text and layout are built in IsouSorceryGui, which reads the slot icons back through
        // this sorcery's getHudInfo().
        return IsouSorceryGui.createGuiInfo(this);
    }
}
