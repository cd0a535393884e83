// Stand-in for the host (Minecraft 1.21.1): collects the cubes of one part.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;

public class CubeListBuilder {
    private final List<ModelPart.Cube> cubes = new ArrayList<>();

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    /** Where the next cubes take their texture from; only drawing would need it, so it is not kept. */
    public CubeListBuilder texOffs(int xTexOffs, int yTexOffs) {
        return this;
    }

    public CubeListBuilder addBox(float originX, float originY, float originZ, float dimensionX, float dimensionY, float dimensionZ,
            CubeDeformation deformation) {
        cubes.add(new ModelPart.Cube(originX - deformation.growX(), originY - deformation.growY(), originZ - deformation.growZ(),
                originX + dimensionX + deformation.growX(), originY + dimensionY + deformation.growY(), originZ + dimensionZ + deformation.growZ()));
        return this;
    }

    public List<ModelPart.Cube> getCubes() {
        return List.copyOf(cubes);
    }
}
