// Stand-in for the host (Minecraft 1.21.1): the vertices a built buffer holds.
package com.mojang.blaze3d.vertex;

import java.util.List;

public record MeshData(VertexFormat.Mode mode, VertexFormat format, List<float[]> vertices) {
}
