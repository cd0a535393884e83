// Stand-in for the host (Minecraft 1.21.1): a vertex format by name, and the primitive modes.
package com.mojang.blaze3d.vertex;

public record VertexFormat(String name) {
    public enum Mode {
        DEBUG_LINES, TRIANGLES, QUADS
    }
}
