/*
 * Defines a sorcery with three abilities: click-activated primary and utility abilities that call
 * their procedures directly, and a dynamic-charge secondary whose lambda handles the PRESS, TICK
 * and RELEASE phases. The charge length is always the current game time minus the start tick
 * stored under getChargeStartTickKey. An isouFullyCharged flag in persistent data makes the
 * full-charge chime play once per hold.
 */
package net.mcreator.kagurabachicraft.sorcery.types;

import java.util.List;

import net.mcreator.kagurabachicraft.procedures.ExecuteIsouPrimaryProcedure;
import net.mcreator.kagurabachicraft.procedures.ExecuteIsouSecondaryProcedure;
import net.mcreator.kagurabachicraft.procedures.ExecuteIsouUtilityProcedure;
import net.mcreator.kagurabachicraft.procedures.SetupAnimationsProcedure;
import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

public class IsouSorcery extends AbstractSorcery {
    public static final String ID = "Isou";

    // Primary: Shockwave
    private static final double PRIMARY_COST = 250.0;
    private static final int PRIMARY_COOLDOWN_TICKS = 35;

    // Secondary: Charge-based Blast, cost taken per tick of charging
    private static final double SECONDARY_COST_PER_TICK = 4.0;
    private static final int SECONDARY_MAX_CHARGE_TICKS = 60;
    /**
     * 200 ticks at 20 per second is 10 seconds.
     */
    private static final int SECONDARY_COOLDOWN_TICKS = 200; // 10s

    // Utility: Aerial Dash — movement skill
    private static final double UTILITY_COST = 500.0;
    private static final int UTILITY_COOLDOWN_TICKS = 120;

    public IsouSorcery() {
        super(ID);
    }

    @Override
    public int getMaxChargeTime(AbilitySlot slot) {
        // Only the secondary reports a maximum charge time; every other slot returns 0.
        if (slot == AbilitySlot.SECONDARY) return SECONDARY_MAX_CHARGE_TICKS;
        return 0;
    }

    @Override
    protected void defineAbilities() {
        registerAbility(new Ability(AbilitySlot.PRIMARY, ActivationType.CLICK, PRIMARY_COST, PRIMARY_COOLDOWN_TICKS, (player, phase) -> ExecuteIsouPrimaryProcedure.execute(player)));

        registerAbility(new Ability(AbilitySlot.SECONDARY, ActivationType.DYNAMIC_CHARGE, SECONDARY_COST_PER_TICK, SECONDARY_COOLDOWN_TICKS, (player, phase) -> {
            CompoundTag nbt = player.getPersistentData();
            if (phase == Ability.ActivationPhase.PRESS) {
                // The flag is reset on each press so the chime can sound again on the next full
                // charge.
                nbt.putBoolean("isouFullyCharged", false);
                if (player.level() instanceof ServerLevel serverLevel) {
                    // The charge animation message goes to every player in the dimension, and only
                    // when running on a server level.
                    PacketDistributor.sendToPlayersInDimension(serverLevel, new SetupAnimationsProcedure.KagurabachiCraftModAnimationMessage("isou_charge", player.getId(), true));
                }
            } else if (phase == Ability.ActivationPhase.TICK) {
                long chargeDuration = player.level().getGameTime() - nbt.getLong(getChargeStartTickKey(AbilitySlot.SECONDARY));
                // Once the hold reaches 60 ticks, the chime plays on the first such tick and the
                // flag stops any repeat.
                if (chargeDuration >= SECONDARY_MAX_CHARGE_TICKS) {
                    if (!nbt.getBoolean("isouFullyCharged")) {
                        player.level().playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_CHIME.value(), SoundSource.PLAYERS, 0.7f, 1.5f);
                        nbt.putBoolean("isouFullyCharged", true);
                    }
                } else {
                    // The ambient sound is keyed to absolute game time, so it plays every 10 ticks
                    // but the first one can come sooner after the press. Its pitch varies between
                    // 1.0 and 1.4.
                    if (player.level().getGameTime() % 10 == 0) {
                        player.level().playSound(null, player.blockPosition(), SoundEvents.CONDUIT_AMBIENT_SHORT, SoundSource.PLAYERS, 0.5f, 1.0f + player.getRandom().nextFloat() * 0.4f);
                    }
                }
            } else if (phase == Ability.ActivationPhase.RELEASE) {
                long chargeDuration = player.level().getGameTime() - nbt.getLong(getChargeStartTickKey(AbilitySlot.SECONDARY));
                // A release under 3 ticks returns before setCooldown, so a quick tap fires nothing
                // and sets no cooldown in this lambda.
                if (chargeDuration < 3) return;

                // Set full cooldown after firing
                setCooldown(player, abilities.get(AbilitySlot.SECONDARY));
                // The duration is passed without a cap here: a 90-tick hold passes 90, not 60.
                ExecuteIsouSecondaryProcedure.execute(player, chargeDuration);
            }
        }));

        registerAbility(new Ability(AbilitySlot.UTILITY, ActivationType.CLICK, UTILITY_COST, UTILITY_COOLDOWN_TICKS, (player, phase) -> ExecuteIsouUtilityProcedure.execute(player)));
    }

    @Override
    protected SorceryHudInfo createHudInfo() {
        return new SorceryHudInfo(new ItemStack(Items.GHAST_TEAR), new ItemStack(Items.ECHO_SHARD), new ItemStack(Items.FEATHER), ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY);
    }

    @Override
    protected SorceryGuiInfo createGuiInfo() {
        // The cooldown text is worked out by hand from the tick constants: 35 ticks is "1.75s" and
        // 120 ticks is "6.0s".
        return new SorceryGuiInfo("§6Isou", new ItemStack(Items.AMETHYST_SHARD),
                List.of(
                        new SorceryGuiInfo.AbilityInfo(getHudInfo().getPrimaryIcon(), "Shockwave", "R + LMB", "Fires a powerful shockwave.", "250.0 SE", "1.75s"),
                        new SorceryGuiInfo.AbilityInfo(getHudInfo().getSecondaryIcon(), "Charge Blast", "Hold R + RMB", "Hold to charge a larger blast. Consumes energy over time for a bigger explosion.", "80.0 SE/s", "10.0s"),
                        new SorceryGuiInfo.AbilityInfo(getHudInfo().getUtilityIcon(), "Aerial Dash", "R + Shift", "Propels you through the air.", "500.0 SE", "6.0s")
                )
        );
    }
}
