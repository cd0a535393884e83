// Stand-in for the host (Minecraft 1.21.1): the client of the one process, with its player, level, options and screen.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.net.URL;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public Screen screen;
    @Nullable
    public HitResult hitResult;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final Gui gui = new Gui();
    public final ParticleEngine particleEngine = new ParticleEngine();
    /**
     * A fixed 854 by 480 window at GUI scale 2; the host's follows the real window and options.
     */
    private final Window window = new Window(854, 480, 2.0);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(itemRenderer, blockRenderer, entityModels);

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Opens a screen (its init runs with the GUI size) or closes the open one (null). */
    public void setScreen(@Nullable Screen newScreen) {
        if (screen != null && screen != newScreen) {
            screen.removed();
        }
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /**
     * One client tick: ClientTickEvent.Pre, the open screen, with no screen open the attack and use clicks queued
     * since the last tick (each is taken; the console's `hit` and `use` do what the game then does), the client
     * level (its player's tick, then LevelTickEvent.Pre/Post for the level), the particles, ClientTickEvent.Post.
     */
    public void tick() {
        // the server player went to another dimension: the client takes its level, as the respawn packet gives it (the
        // player is kept, with what the mod synced to it)
        ServerPlayer connected = NetworkRegistry.connectedPlayer();
        if (player != null && level != null && connected != null && level.getServerLevel() != connected.level()) {
            ClientLevel newLevel = new ClientLevel(connected.level().dimension(), connected.level());
            level.removeEntity(player);
            player.setLevel(newLevel);
            newLevel.addFreshEntity(player);
            level = newLevel;
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) {
            screen.tick();
        }
        if (screen == null) {
            while (options.keyAttack.consumeClick() || options.keyUse.consumeClick()) {
            }
        }
        if (level != null) {
            if (player != null) {
                player.tick();
                hitResult = pick(player);
            }
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(() -> true, level));
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(() -> true, level));
        }
        particleEngine.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** What the crosshair is on: the nearest entity within 3 blocks of the eyes along the view, else the block ray (4.5 blocks). */
    private static HitResult pick(LocalPlayer player) {
        // Fixed reaches; the host reads the player's block and entity interaction range
        // attributes.
        HitResult blockHit = player.pick(4.5, 1.0F, false);
        Vec3 eyes = player.getEyePosition(1.0F);
        double reach = Math.min(3.0, blockHit.getLocation().distanceTo(eyes));
        Vec3 end = eyes.add(player.getViewVector(1.0F).scale(reach));
        AABB box = player.getBoundingBox().expandTowards(player.getViewVector(1.0F).scale(reach)).inflate(1.0);
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(player, eyes, end, box,
                entity -> !entity.isSpectator() && entity.isPickable(), reach * reach);
        return entityHit != null ? entityHit : blockHit;
    }

    public Window getWindow() {
        return window;
    }

    public DeltaTracker getTimer() {
        return DeltaTracker.ONE;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    /** The client's resources: the files under assets/<namespace>/ on the classpath. */
    public ResourceManager getResourceManager() {
        return location -> {
            URL url = Minecraft.class.getClassLoader().getResource("assets/" + location.getNamespace() + "/" + location.getPath());
            return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
        };
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }
}
