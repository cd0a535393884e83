package net.mcreator.kagurabachicraft.styles.types;

import net.mcreator.kagurabachicraft.procedures.StyleCigarreteCrossSlashProcedure;
import net.mcreator.kagurabachicraft.styles.IStyle;
import net.mcreator.kagurabachicraft.styles.StyleGuiInfo;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The concrete implementation for the "Cigarrete Cross Slash" style.
 * This class acts as a simple bridge to the game logic located in the StyleCigarreteCrossSlashProcedure.
 */
public class CigarreteCrossSlashStyle implements IStyle {

    /**
     * Registry key; it must stay unique among styles and stable, since lookups by this string
     * depend on it.
     */
    private static final String ID = "Cigarrete_Cross_Slash";

    // The GUI information for this style.
    private static final StyleGuiInfo GUI_INFO = new StyleGuiInfo(
        "§8Cigarrete Cross Slash",
        new ItemStack(Items.FLINT_AND_STEEL),
        "Spit out a cigarrete that seeks a target. Upon impact, instantly teleport and deliver a devastating cross-shaped slash."
    );

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public StyleGuiInfo getGuiInfo() {
        return GUI_INFO;
    }

    @Override
    public boolean execute(Player player) {
        // Success or failure is whatever the procedure reports; this class adds no checks of its
        // own.
        return StyleCigarreteCrossSlashProcedure.execute(player);
    }
}
