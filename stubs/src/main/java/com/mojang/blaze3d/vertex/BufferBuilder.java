// Stand-in for the host (Minecraft 1.21.1): collects the vertices written to it (nothing is uploaded).
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each vertex as 16 floats, whatever the format: white color, zero UVs and an up normal
 * unless set. Minecraft's builder writes only the format's elements into native memory.
 */
public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final List<float[]> vertices = new ArrayList<>();
    private float[] current;

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        // x, y, z, r, g, b, a, u, v, overlay u/v, light u/v, normal x/y/z
        current = new float[] {x, y, z, 255, 255, 255, 255, 0, 0, 0, 0, 0, 0, 0, 1, 0};
        vertices.add(current);
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        current[3] = red;
        current[4] = green;
        current[5] = blue;
        current[6] = alpha;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        current[7] = u;
        current[8] = v;
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        current[9] = u;
        current[10] = v;
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        current[11] = u;
        current[12] = v;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        current[13] = x;
        current[14] = y;
        current[15] = z;
        return this;
    }

    public MeshData buildOrThrow() {
        if (vertices.isEmpty()) {
            throw new IllegalStateException("BufferBuilder was empty");
        }
        return new MeshData(mode, format, List.copyOf(vertices));
    }
}
