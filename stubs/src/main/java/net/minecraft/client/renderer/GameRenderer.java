// Stand-in for the host (Minecraft 1.21.1): the game renderer: camera, current post effect, and a frame that runs the
// level-stage events, the entity renderers, the HUD events and the open screen against buffers that draw nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import javax.annotation.Nullable;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR_SHADER = new ShaderInstance("position_color");
    private final Camera mainCamera = new Camera();
    @Nullable
    private PostChain postEffect;

    public static ShaderInstance getPositionColorShader() {
        return POSITION_COLOR_SHADER;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    /**
     * Loads a post effect from its file (assets/NAMESPACE/PATH of the id); the effect is known by name (its id as text).
     * Without the file the load fails, as in the game: a warning, and the current effect stays what it was.
     */
    public void loadEffect(ResourceLocation resourceLocation) {
        if (Minecraft.getInstance().getResourceManager().getResource(resourceLocation).isEmpty()) {
            System.err.println("Failed to load shader: " + resourceLocation);
            return;
        }
        postEffect = new PostChain(resourceLocation.toString());
    }

    @Nullable
    public PostChain currentEffect() {
        return postEffect;
    }

    public void shutdownEffect() {
        // Only drops the reference; the game also closes the chain before clearing it.
        postEffect = null;
    }

    /** One frame: the level (sky, entities, particles stages) when there is one, then the HUD and the open screen. */
    public void render(DeltaTracker deltaTracker, boolean renderLevel) {
        Minecraft minecraft = Minecraft.getInstance();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        if (renderLevel && minecraft.level != null && minecraft.player != null) {
            PoseStack poseStack = new PoseStack();
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_SKY, poseStack, deltaTracker, mainCamera));
            Vec3 camera = mainCamera.getPosition();
            for (Entity entity : minecraft.level.entitiesForRendering()) {
                if (entity == minecraft.player && minecraft.options.getCameraType().isFirstPerson()) {
                    continue;
                }
                EntityRenderer<? super Entity> renderer = minecraft.getEntityRenderDispatcher().getRenderer(entity);
                ResourceLocation type = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
                if (renderer == null && (type == null || !type.getNamespace().equals("minecraft"))) {
                    // as in the game, an entity whose type has no renderer cannot be drawn (the game's own types have
                    // renderers that are not rebuilt here, so they draw nothing)
                    throw new IllegalStateException("No renderer for entity type " + (type != null ? type : entity.getType()));
                }
                if (renderer != null) {
                    poseStack.pushPose();
                    poseStack.translate(entity.getX() - camera.x, entity.getY() - camera.y, entity.getZ() - camera.z);
                    renderer.render(entity, entity.getYRot(), partialTick, poseStack, buffers,
                            minecraft.getEntityRenderDispatcher().getPackedLightCoords(entity, partialTick));
                    poseStack.popPose();
                }
            }
            // Unlike the game, ending the batch here only drops what the renderers wrote, so
            // nothing is drawn.
            buffers.endBatch();
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, poseStack, deltaTracker, mainCamera));
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, poseStack, deltaTracker, mainCamera));
        }
        GuiGraphics guiGraphics = new GuiGraphics(minecraft, buffers);
        if (renderLevel && minecraft.level != null && !minecraft.options.hideGui) {
            RenderGuiEvent.Pre pre = NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(guiGraphics, deltaTracker));
            if (!pre.isCanceled()) {
                NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(guiGraphics, deltaTracker));
            }
        }
        if (minecraft.screen != null) {
            int mouseX = (int) (minecraft.mouseHandler.xpos() * guiGraphics.guiWidth() / minecraft.getWindow().getScreenWidth());
            int mouseY = (int) (minecraft.mouseHandler.ypos() * guiGraphics.guiHeight() / minecraft.getWindow().getScreenHeight());
            minecraft.screen.render(guiGraphics, mouseX, mouseY, partialTick);
        }
        buffers.endBatch();
    }
}
