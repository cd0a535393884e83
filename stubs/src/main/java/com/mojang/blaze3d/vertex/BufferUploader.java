// Stand-in for the host (Minecraft 1.21.1): takes built meshes; nothing is drawn.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static void drawWithShader(MeshData mesh) {
    }
}
