/*
 * Registers the five Yellow Chains abilities. Each gets its slot, activation type, cost and
 * cooldown from YellowChainsConfig and forwards to its own procedure class. The secondary is a
 * channel whose press, tick and release phases map to start, tick and stop calls. The class also
 * supplies HUD icons, delegates GUI info to YellowChainsSorceryGui, and on each server tick drives
 * chain rendering for every player whose bound list is non-empty.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.YellowChains;

import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Yellow Chains Sorcery - Chain manipulation and binding.
 * 
 * Primary: Chain Fire - Shoot chains at targets, binding them
 * Secondary: Chain Pull / Gravity Grab - Pull bound entities toward you
 * Supportive (1): Deflection - Block and redirect chain linked attacks
 * Supportive (2): Backfire - Reflect energy attacks onto users
 * Utility: Chain Cage / Mass Snare - Trap multiple entities
 */
public class YellowChainsSorcery extends AbstractSorcery {
    /**
     * The same string is used as the NBT key prefix in YellowChainsNbtKeys.
     */
    private static final String ID = "YellowChains";

    public YellowChainsSorcery() {
        // Registers this sorcery under ID with the base class.
        super(ID);
    }

    /**
     * Click abilities ignore phase and choiceIndex, so their procedure runs on every callback the
     * framework makes for that slot.
     */
    @Override
    protected void defineAbilities() {
        // Primary - Chain Fire
        registerAbility(new Ability(AbilitySlot.PRIMARY, ActivationType.CLICK,
                YellowChainsConfig.PRIMARY_COST, YellowChainsConfig.PRIMARY_COOLDOWN_TICKS,
                (player, phase, choiceIndex) -> {
                    ExecuteYellowChainsPrimaryProcedure.execute(player);
                }));

        // Secondary - Chain Pull / Gravity Grab (Channel ability)
        registerAbility(new Ability(AbilitySlot.SECONDARY, ActivationType.CHANNEL,
                YellowChainsConfig.SECONDARY_COST_PER_TICK, YellowChainsConfig.SECONDARY_COOLDOWN_TICKS,
                (player, phase, choiceIndex) -> {
                    // The cost passed for this channel is the per-tick constant (12.0). Any phase
                    // other than PRESS, TICK or RELEASE does nothing.
                    if (phase == Ability.ActivationPhase.PRESS) {
                        ExecuteYellowChainsSecondaryProcedure.startChains(player);
                    } else if (phase == Ability.ActivationPhase.TICK) {
                        ExecuteYellowChainsSecondaryProcedure.tickChains(player);
                    } else if (phase == Ability.ActivationPhase.RELEASE) {
                        ExecuteYellowChainsSecondaryProcedure.stopChains(player);
                    }
                }));

        // Utility - Chain Cage / Mass Snare
        registerAbility(new Ability(AbilitySlot.UTILITY, ActivationType.CLICK,
                YellowChainsConfig.UTILITY_COST, YellowChainsConfig.UTILITY_COOLDOWN_TICKS,
                (player, phase, choiceIndex) -> {
                    ExecuteYellowChainsUtilityProcedure.execute(player);
                }));

        // Supportive 1 - Deflection
        registerAbility(new Ability(AbilitySlot.SUPPORTIVE_1, ActivationType.CLICK,
                YellowChainsConfig.SUPPORTIVE1_COST, YellowChainsConfig.SUPPORTIVE1_COOLDOWN_TICKS,
                (player, phase, choiceIndex) -> {
                    ExecuteYellowChainsSupportive1Procedure.execute(player);
                }));

        // Supportive 2 - Backfire
        registerAbility(new Ability(AbilitySlot.SUPPORTIVE_2, ActivationType.CLICK,
                YellowChainsConfig.SUPPORTIVE2_COST, YellowChainsConfig.SUPPORTIVE2_COOLDOWN_TICKS,
                (player, phase, choiceIndex) -> {
                    ExecuteYellowChainsSupportive2Procedure.execute(player);
                }));
    }

    /**
     * Zero for every slot: none of these abilities charge.
     */
    @Override
    public int getMaxChargeTime(AbilitySlot abilitySlot) {
        return 0; // No charge abilities
    }

    /**
     * Zero for every slot: none of these abilities run on a timed duration.
     */
    @Override
    public int getMaxTimedDuration(AbilitySlot abilitySlot) {
        return 0;
    }

    @Override
    protected SorceryHudInfo createHudInfo() {
        // The six stacks are positional constructor arguments, one of them empty. The GUI reads
        // them back through the getPrimaryIcon-style getters.
        return new SorceryHudInfo(
                new ItemStack(Items.CHAIN),
                new ItemStack(Items.LEAD),
                new ItemStack(Items.IRON_BARS),
                ItemStack.EMPTY,
                new ItemStack(Items.SHEARS),
                new ItemStack(Items.TNT)
        );
    }

    @Override
    protected SorceryGuiInfo createGuiInfo() {
        // Passes this instance so the GUI can reuse the HUD icons.
        return YellowChainsSorceryGui.createGuiInfo(this);
    }
    
    /**
     * Handle server ticks for chain visualization
     */
    @Override
    public void onServerTick(ServerTickEvent.Post event) {
        // Guard before the player list is read from the event's server.
        if (event.getServer() == null) {
            return;
        }

        for (Player player : event.getServer().getPlayerList().getPlayers()) {
            if (player.level().isClientSide()) {
                continue;
            }

            CompoundTag nbt = player.getPersistentData();
            // 10 again selects a list of compound entries.
            if (nbt.contains(YellowChainsNbtKeys.BOUND_ENTITIES)) {
                net.minecraft.nbt.ListTag boundList = nbt.getList(YellowChainsNbtKeys.BOUND_ENTITIES, 10);
                // Rendering runs only when the list exists and still has entries. A list emptied
                // by pruning but left in place triggers no rendering.
                if (!boundList.isEmpty()) {
                    YellowChainsChainRenderer.tick(player);
                }
            }
        }
    }
}
