// Stand-in for the host (Minecraft 1.21.1): the name of a model layer (model id and layer).
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public record ModelLayerLocation(ResourceLocation getModel, String getLayer) {
    @Override
    public String toString() {
        return getModel + "#" + getLayer;
    }
}
