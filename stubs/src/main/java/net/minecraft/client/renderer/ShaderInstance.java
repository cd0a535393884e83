// Stand-in for the host (Minecraft 1.21.1): a shader program by name (nothing is compiled).
package net.minecraft.client.renderer;

public class ShaderInstance {
    public ShaderInstance(String name) {
    }
}
