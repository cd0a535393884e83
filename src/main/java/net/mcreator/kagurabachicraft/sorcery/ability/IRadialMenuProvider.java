package net.mcreator.kagurabachicraft.sorcery.ability;

import java.util.List;

/**
 * Implemented by abilities that provide radial menu options.
 *
 * @see RadialMenuOption
 */
public interface IRadialMenuProvider {

    /**
     * Returns the radial menu options this ability provides.
     *
     * @return list of radial menu options
     */
    List<RadialMenuOption> getRadialMenuOptions();
}
