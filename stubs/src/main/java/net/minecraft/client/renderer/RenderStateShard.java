// Stand-in for the host (Minecraft 1.21.1): a named piece of render state (its set-up and clear-up actions).
package net.minecraft.client.renderer;

/**
 * Shader and cull shards here run empty actions; the game's set the shader and switch face culling
 * on or off.
 */
public abstract class RenderStateShard {
    protected final String name;
    private final Runnable setupState;
    private final Runnable clearState;

    protected static final ShaderStateShard POSITION_COLOR_SHADER = new ShaderStateShard("position_color");
    protected static final CullStateShard NO_CULL = new CullStateShard(false);

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public void setupRenderState() {
        setupState.run();
    }

    public void clearRenderState() {
        clearState.run();
    }

    @Override
    public String toString() {
        return name;
    }

    protected static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(String shaderName) {
            super("shader[" + shaderName + "]", () -> { }, () -> { });
        }
    }

    protected static class CullStateShard extends RenderStateShard {
        public CullStateShard(boolean useCull) {
            super("cull[" + useCull + "]", () -> { }, () -> { });
        }
    }
}
