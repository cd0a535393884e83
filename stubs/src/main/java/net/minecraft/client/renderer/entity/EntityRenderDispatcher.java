// Stand-in for the host (Minecraft 1.21.1): the renderer of each entity type, made from the registered providers.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRendererProvider<?>> providers = new HashMap<>();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Map<Boolean, PlayerRenderer> playerRenderers = new HashMap<>();
    private final EntityRendererProvider.Context context;

    public EntityRenderDispatcher(ItemRenderer itemRenderer, BlockRenderDispatcher blockRenderer, EntityModelSet entityModels) {
        this.context = new EntityRendererProvider.Context(itemRenderer, blockRenderer, entityModels);
    }

    /** Packed light at the entity: block light 15 while it burns (the stand-in level has no light sources), open sky. */
    public <E extends Entity> int getPackedLightCoords(E entity, float partialTick) {
        return LightTexture.pack(entity.isOnFire() ? 15 : 0, 15);
    }

    /** Sets the provider of an entity type's renderer; EntityRenderersEvent.RegisterRenderers puts the mod's here. */
    public <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        providers.put(type, provider);
        renderers.remove(type);
    }

    /** The renderer of the entity's type (players: by skin model), made on first use; null if none is registered. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            boolean slim = player.getSkin().model() == net.minecraft.client.resources.PlayerSkin.Model.SLIM;
            return (EntityRenderer<? super T>) playerRenderers.computeIfAbsent(slim, s -> new PlayerRenderer(context, s));
        }
        EntityType<?> type = entity.getType();
        EntityRenderer<?> renderer = renderers.get(type);
        if (renderer == null && providers.containsKey(type)) {
            // Made on first use here; the game builds every renderer when resources reload.
            renderer = providers.get(type).create(context);
            renderers.put(type, renderer);
        }
        return (EntityRenderer<? super T>) renderer;
    }
}
