/*
 * Carries the HUD icons for a sorcery's six ability slots, each as an ItemStack plus an optional
 * texture location. The six-argument constructor leaves every texture null.
 * SorceryIconResolver.applyDefaults then builds a copy through the twelve-argument constructor,
 * replacing a null texture with the default path for each slot the sorcery has. All fields are
 * final and are set only in the constructors.
 */
package net.mcreator.kagurabachicraft.sorcery;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class SorceryHudInfo {
    private final ItemStack primaryIcon;
    private final ItemStack secondaryIcon;
    private final ItemStack utilityIcon;
    private final ItemStack specialIcon;
    private final ItemStack supportive1Icon;
    private final ItemStack supportive2Icon;
    /**
     * Texture fields may be null, and the getters return them unchanged, so readers must handle
     * null.
     */
    private final ResourceLocation primaryTexture;
    private final ResourceLocation secondaryTexture;
    private final ResourceLocation utilityTexture;
    private final ResourceLocation specialTexture;
    private final ResourceLocation supportive1Texture;
    private final ResourceLocation supportive2Texture;

    public SorceryHudInfo(ItemStack primary, ItemStack secondary, ItemStack utility, ItemStack special, ItemStack supportive1, ItemStack supportive2) {
        this.primaryIcon = primary;
        this.secondaryIcon = secondary;
        this.utilityIcon = utility;
        this.specialIcon = special;
        this.supportive1Icon = supportive1;
        this.supportive2Icon = supportive2;
        // Null textures mark the slots that SorceryIconResolver may fill with a derived default.
        this.primaryTexture = null;
        this.secondaryTexture = null;
        this.utilityTexture = null;
        this.specialTexture = null;
        this.supportive1Texture = null;
        this.supportive2Texture = null;
    }

    /**
     * Takes icons and textures in the same slot order: primary, secondary, utility, special,
     * supportive 1, supportive 2. The arguments are stored exactly as given, with no null checks.
     */
    public SorceryHudInfo(ItemStack primary, ItemStack secondary, ItemStack utility, ItemStack special, ItemStack supportive1, ItemStack supportive2,
                          ResourceLocation primaryTexture, ResourceLocation secondaryTexture, ResourceLocation utilityTexture, ResourceLocation specialTexture,
                          ResourceLocation supportive1Texture, ResourceLocation supportive2Texture) {
        this.primaryIcon = primary;
        this.secondaryIcon = secondary;
        this.utilityIcon = utility;
        this.specialIcon = special;
        this.supportive1Icon = supportive1;
        this.supportive2Icon = supportive2;
        this.primaryTexture = primaryTexture;
        this.secondaryTexture = secondaryTexture;
        this.utilityTexture = utilityTexture;
        this.specialTexture = specialTexture;
        this.supportive1Texture = supportive1Texture;
        this.supportive2Texture = supportive2Texture;
    }

    public ItemStack getPrimaryIcon() {
        return primaryIcon;
    }

    public ItemStack getSecondaryIcon() {
        return secondaryIcon;
    }

    public ItemStack getUtilityIcon() {
        return utilityIcon;
    }

    public ItemStack getSpecialIcon() {
        return specialIcon;
    }

    public ItemStack getSupportive1Icon() {
        return supportive1Icon;
    }

    public ItemStack getSupportive2Icon() {
        return supportive2Icon;
    }

    /**
     * This stays null unless a texture was passed in or was filled in later by
     * SorceryIconResolver.
     */
    public ResourceLocation getPrimaryTexture() {
        return primaryTexture;
    }

    public ResourceLocation getSecondaryTexture() {
        return secondaryTexture;
    }

    public ResourceLocation getUtilityTexture() {
        return utilityTexture;
    }

    public ResourceLocation getSpecialTexture() {
        return specialTexture;
    }

    public ResourceLocation getSupportive1Texture() {
        return supportive1Texture;
    }

    public ResourceLocation getSupportive2Texture() {
        return supportive2Texture;
    }
}
