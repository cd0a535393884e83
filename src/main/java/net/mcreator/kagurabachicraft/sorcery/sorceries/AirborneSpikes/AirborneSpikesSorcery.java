/*
 * Registers the three Airborne Spikes abilities with AbstractSorcery, binding each slot to an
 * activation type, cost and cooldown from AirborneSpikesConfig and to a procedure. The click
 * primary passes only the player to its procedure, while the two charge abilities also pass the
 * phase and this sorcery. getMaxChargeTime gives the charge windows for those two slots, and
 * onPlayerTick forwards each post-tick event to the secondary procedure so its orbiting spikes are
 * updated between presses. AirborneSpikesSorceryGui builds the GUI info and reads the HUD icons
 * defined here.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.AirborneSpikes;

import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Airborne Spikes sorcery implementation.
 * 
 * Abilities:
 * - PRIMARY (Click): Wind Spikes - Fire 4 wind projectiles in a spread pattern with trail particles
 * - SECONDARY (Charge): Orbiting Spikes
 * - UTILITY (Charge): Wind Cage
 */
public class AirborneSpikesSorcery extends AbstractSorcery {
    public static final String ID = "AirborneSpikes";
    
    public AirborneSpikesSorcery() {
        super(ID);
    }
    
    /**
     * None of the three handlers uses the choice argument, and the primary handler also ignores
     * phase.
     */
    @Override
    protected void defineAbilities() {
        // Primary: Wind Spikes - Click
        registerAbility(new Ability(
            AbilitySlot.PRIMARY,
            ActivationType.CLICK,
            AirborneSpikesConfig.PRIMARY_COST,
            AirborneSpikesConfig.PRIMARY_COOLDOWN_TICKS,
            (player, phase, choice) -> {
                ExecuteAirborneSpikesPrimaryProcedure.execute(player);
            }
        ));
        
        // Secondary: Orbiting Spikes - Charge
        registerAbility(new Ability(
            AbilitySlot.SECONDARY,
            ActivationType.CHARGE,
            AirborneSpikesConfig.SECONDARY_COST,
            AirborneSpikesConfig.SECONDARY_COOLDOWN_TICKS,
            (player, phase, choice) -> {
                ExecuteAirborneSpikesSecondaryProcedure.execute(player, phase, this);
            }
        ));
        
        // Utility: Wind Cage - Charge
        registerAbility(new Ability(
            AbilitySlot.UTILITY,
            ActivationType.CHARGE,
            AirborneSpikesConfig.UTILITY_COST,
            AirborneSpikesConfig.UTILITY_COOLDOWN_TICKS,
            (player, phase, choice) -> {
                ExecuteAirborneSpikesUtilityProcedure.execute(player, phase, this);
            }
        ));
    }
    
    /**
     * Returns 60 ticks for the secondary, 80 for the utility and 0 for every other slot, including
     * the click primary.
     */
    @Override
    public int getMaxChargeTime(AbilitySlot slot) {
        if (slot == AbilitySlot.SECONDARY) {
            return AirborneSpikesConfig.SECONDARY_CHARGE_MAX_TICKS;
        } else if (slot == AbilitySlot.UTILITY) {
            return AirborneSpikesConfig.UTILITY_CHARGE_MAX_TICKS;
        }
        return 0;
    }
    
    /**
     * Every slot gets 0 because none of the abilities here is timed.
     */
    @Override
    public int getMaxTimedDuration(AbilitySlot slot) {
        // No timed abilities in this sorcery
        return 0;
    }
    
    @Override
    protected SorceryHudInfo createHudInfo() {
        // The arguments go in slot order: primary, secondary, utility, behaviour, special,
        // ultimate; unused slots get ItemStack.EMPTY.
        return new SorceryHudInfo(
            // Primary: Wind Spikes
            new ItemStack(Items.ARROW),
            // Secondary: Orbiting Spikes
            new ItemStack(Items.TRIDENT),
            // Utility: Wind Cage
            new ItemStack(Items.SHIELD),
            // Behaviour: Unused
            ItemStack.EMPTY,
            // Special: Unused
            ItemStack.EMPTY,
            // Ultimate: Unused
            ItemStack.EMPTY
        );
    }
    
    @Override
    protected SorceryGuiInfo createGuiInfo() {
        return AirborneSpikesSorceryGui.createGuiInfo(this);
    }
    
    /**
     * The player argument is unused; the secondary procedure gets the whole event instead.
     */
    @Override
    public void onPlayerTick(Player player, PlayerTickEvent.Post event) {
        // Maintain secondary ability orbiting spikes
        ExecuteAirborneSpikesSecondaryProcedure.onPlayerTick(event);
    }
}
