/*
 * Registers Light's five abilities and gives the procedures that run them shared helpers for
 * spirit energy, cooldowns and per-tick work. Click abilities forward only the press phase. The
 * channel and charge abilities hand every phase to their procedure, together with this instance.
 * Each server tick advances the rush. Interruptions of the secondary or supportive ability go to
 * that procedure's interrupt method.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Light;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class LightSorcery extends AbstractSorcery {
    public static final String ID = "Light";

    public LightSorcery() {
        super(ID);
    }

    @Override
    protected void defineAbilities() {
        // Cost and cooldown come from LightConfig. The lambda runs the procedure only on PRESS, so
        // every other phase is ignored.
        registerAbility(new Ability(
                AbilitySlot.PRIMARY,
                ActivationType.CLICK,
                LightConfig.PRIMARY_COST,
                LightConfig.PRIMARY_COOLDOWN_TICKS,
                (player, phase) -> {
                    if (phase == Ability.ActivationPhase.PRESS) {
                        ExecuteLightPrimaryProcedure.execute(player);
                    }
                }
        ));

        // Registered with zero cost and cooldown and passed every phase, so each phase is handled
        // inside the procedure.
        registerAbility(new Ability(
                AbilitySlot.SECONDARY,
                ActivationType.CHANNEL,
                LightConfig.SECONDARY_INITIAL_COST,
                0,
                (player, phase) -> ExecuteLightSecondaryProcedure.execute(player, phase, this)
        ));

        // Registered with zero cost and cooldown. The procedure receives this instance, which
        // exposes the custom cost and cooldown helpers below.
        registerAbility(new Ability(
                AbilitySlot.UTILITY,
                ActivationType.CLICK,
                0.0D,
                0,
                (player, phase) -> {
                    if (phase == Ability.ActivationPhase.PRESS) {
                        ExecuteLightUtilityProcedure.execute(player, this);
                    }
                }
        ));

        registerAbility(new Ability(
                AbilitySlot.SPECIAL,
                ActivationType.CLICK,
                LightConfig.SPECIAL_COST,
                LightConfig.SPECIAL_COOLDOWN_TICKS,
                (player, phase) -> {
                    if (phase == Ability.ActivationPhase.PRESS) {
                        ExecuteLightSpecialProcedure.execute(player);
                    }
                }
        ));

        registerAbility(new Ability(
                AbilitySlot.SUPPORTIVE_1,
                ActivationType.CHARGE,
                0.0D,
                0,
                (player, phase) -> ExecuteLightSupportive1Procedure.execute(player, phase, this)
        ));
    }

    @Override
    public int getMaxChargeTime(AbilitySlot slot) {
        // Charge limit per slot: 30 ticks for SUPPORTIVE_1, 100 for SECONDARY and 0 for every
        // other slot.
        return switch (slot) {
            case SUPPORTIVE_1 -> LightConfig.SUPPORTIVE1_CHARGE_TICKS;
            case SECONDARY -> LightConfig.SECONDARY_MAX_HOLD_TICKS;
            default -> 0;
        };
    }

    @Override
    protected SorceryHudInfo createHudInfo() {
        // Icons in constructor order are END_ROD, BEACON, CHAIN, END_CRYSTAL and RABBIT_FOOT,
        // followed by an empty stack for the last entry.
        return new SorceryHudInfo(
                new ItemStack(Items.END_ROD),
                new ItemStack(Items.BEACON),
                new ItemStack(Items.CHAIN),
            new ItemStack(Items.END_CRYSTAL),
            new ItemStack(Items.RABBIT_FOOT),
            ItemStack.EMPTY
        );
    }

    @Override
    protected SorceryGuiInfo createGuiInfo() {
        return LightSorceryGui.createGuiInfo(this);
    }

    public boolean canConsumeCustomCost(Player player, double cost) {
        if (player == null) {
            return false;
        }

        // Creative players and zero costs pass without reading energy.
        if (player.isCreative() || cost == 0.0D) {
            return true;
        }

        var vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
        // Passes only when the balance covers the cost; for example, 150 SE against a cost of 200
        // fails. A failure also sends the player a chat message, so calling this notifies the
        // player.
        if (vars.currentSE >= cost) {
            return true;
        }

        player.sendSystemMessage(Component.literal("§cNot enough Spirit Energy."));
        return false;
    }

    public void consumeCustomCost(Player player, double cost) {
        if (player == null || player.isCreative() || cost == 0.0D) {
            return;
        }

        var vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
        // Subtracts without a balance check, so call canConsumeCustomCost first or currentSE can
        // go negative. syncPlayerVariables is then called with the changed values.
        vars.currentSE -= cost;
        vars.syncPlayerVariables(player);
    }

    public double getCurrentSpiritEnergy(Player player) {
        if (player == null) {
            return 0.0D;
        }

        var vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
        return vars.currentSE;
    }

    public void setManualCooldown(Player player, AbilitySlot slot, int ticks) {
        if (player == null || ticks <= 0) {
            return;
        }

        // Stores an absolute expiry tick under the slot's cooldown key; for example, game time
        // 1000 plus 300 ticks stores 1300. A zero or negative duration writes nothing.
        player.getPersistentData().putLong(getCooldownKey(slot), player.level().getGameTime() + ticks);
    }

    public void cancelClickUse(Player player, AbilitySlot slot) {
        if (player == null) {
            return;
        }

        // Removing the key leaves no stored expiry for that slot.
        player.getPersistentData().remove(getCooldownKey(slot));
    }

    @Override
    public void onPlayerTick(Player player, PlayerTickEvent.Post event) {
        // Rush state is advanced on the server only.
        if (player.level().isClientSide()) {
            return;
        }

        ExecuteLightSupportive1Procedure.tickRush(player, this);
    }

    @Override
    public void onAbilityInterrupted(Player player, AbilitySlot slot) {
        // Only SECONDARY and SUPPORTIVE_1 are routed to an interrupt method. An interruption of
        // any other slot does nothing.
        if (slot == AbilitySlot.SECONDARY) {
            ExecuteLightSecondaryProcedure.interrupt(player);
        } else if (slot == AbilitySlot.SUPPORTIVE_1) {
            ExecuteLightSupportive1Procedure.interrupt(player);
        }
    }
}
