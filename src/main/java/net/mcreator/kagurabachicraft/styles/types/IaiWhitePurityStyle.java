package net.mcreator.kagurabachicraft.styles.types;

import net.mcreator.kagurabachicraft.procedures.StyleIaiWhitePurityProcedure;
import net.mcreator.kagurabachicraft.styles.IStyle;
import net.mcreator.kagurabachicraft.styles.StyleGuiInfo;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The concrete implementation for the "Iai: White Purity" style.
 * This class acts as a simple bridge to the game logic located in StyleIaiWhitePurityProcedure.
 */
public class IaiWhitePurityStyle implements IStyle {

    /**
     * Registry key; it must stay unique among styles and stable, since lookups by this string
     * depend on it.
     */
    private static final String ID = "Iai_White_Purity";

    // The GUI information for this style.
    private static final StyleGuiInfo GUI_INFO = new StyleGuiInfo(
        "§fIai: White Purity",
        new ItemStack(Items.QUARTZ),
        "A lightning-fast draw that strikes all enemies around you, bypassing defenses."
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
        // Returns the procedure's own result unchanged; this class holds no state of its own.
        return StyleIaiWhitePurityProcedure.execute(player);
    }
}
