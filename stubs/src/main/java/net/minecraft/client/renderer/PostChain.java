// Stand-in for the host (Minecraft 1.21.1): a post-processing effect by name, with the uniform values set on it.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

public class PostChain {
    private final String name;
    private final Map<String, Float> uniforms = new HashMap<>();

    public PostChain(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setUniform(String uniformName, float value) {
        uniforms.put(uniformName, value);
    }
}
