package net.mcreator.kagurabachicraft.sorcery.ability;

import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;

/**
 * Immutable definition of a sorcery ability.
 * <p>
 * The {@link IAbilityAction} receives the player and an {@link ActivationPhase}
 * describing whether the press happened, whether it's being held (tick) or released.
 * Simpler usage can wrap a consumer that ignores the choice argument.
 */
public record Ability(
        AbilitySlot slot,
        ActivationType activationType,
        double cost,
        int cooldownTicks,
        Ability.IAbilityAction action
) {

    /**
     * Functional interface for ability activation logic.
     */
    @FunctionalInterface
    public interface IAbilityAction {
        /**
         * The choice is null unless the activation supplies one, for example from a radial menu
         * selection.
         */
        void execute(Player player, ActivationPhase phase, @Nullable String choice);
    }

    /**
     * Phases of ability activation.
     */
    public enum ActivationPhase {
        /** Initial key press / start of channel */
        PRESS,
        /** Key released / manual release */
        RELEASE,
        /** Called every tick while ability is active (channel / charge) */
        TICK
    }

    /**
     * Secondary constructor that accepts a simple {@code BiConsumer<Player, ActivationPhase>}
     * for convenience.
     */
    public Ability(AbilitySlot slot, ActivationType activationType, double cost, int cooldownTicks,
                   BiConsumer<Player, ActivationPhase> simpleAction) {
        // This adapter drops the choice argument, so radial selections never reach a simple
        // action.
        this(slot, activationType, cost, cooldownTicks,
                (p, phase, choice) -> simpleAction.accept(p, phase));
    }
}
