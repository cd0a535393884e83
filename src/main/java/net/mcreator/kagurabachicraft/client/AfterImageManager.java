package net.mcreator.kagurabachicraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "kagurabachi_craft", value = Dist.CLIENT)
public class AfterImageManager {

    /**
     * Written from tick handlers and read while rendering; the render loop holds this list's own
     * lock so iteration cannot overlap an add or removeIf.
     */
    private static final List<AfterImageSnapshot> snapshots = Collections.synchronizedList(new ArrayList<>());
    /**
     * Keyed by entity id, so a second dash on the same player replaces the first rather than
     * stacking.
     */
    private static final Map<Integer, ActiveDashEffect> activeDashes = new ConcurrentHashMap<>();
    private static final double BEHIND_OFFSET = 0.1;

    private record ActiveDashEffect(AfterImageConfig config, int ticksRemaining) {}

    // --- API Pública ---

    /**
     * Crea o reinicia un efecto de dash en un jugador.
     * @param player El jugador sobre el que se aplica el efecto.
     * @param config La configuración del efecto.
     * @param duration La duración total del efecto en updates (ticks).
     */
    public static void createDashEffect(Player player, AfterImageConfig config, int duration) {
        if (player != null) {
            // Replaces any running dash for this player, restarting its countdown with the new
            // config and duration.
            activeDashes.put(player.getId(), new ActiveDashEffect(config, duration));
        }
    }

    /**
     * Crea una estela de afterimages entre dos posiciones para el efecto de Teletransporte.
     * @param player El jugador.
     * @param start Posición inicial.
     * @param end Posición final.
     * @param config La configuración del efecto.
     */
    public static void createTeleportEffect(Player player, Vec3 start, Vec3 end, AfterImageConfig config) {
        if (!(player instanceof AbstractClientPlayer clientPlayer)) return;

        // Starts at 1, so the start position gets no image; with count 5 the images fall at 0.25,
        // 0.5, 0.75 and 1.0 of the path, and a count of 1 or less adds none.
        for (int i = 1; i < config.count(); i++) {
            // The divisor is count - 1 so the last image lands exactly on end; the loop never runs
            // when that divisor would be zero.
            float progress = (float) i / (config.count() - 1);
            Vec3 interpolatedPos = start.lerp(end, (double) progress);
            
            AfterImageSnapshot snapshot = new AfterImageSnapshot(clientPlayer, interpolatedPos, config);
            snapshots.add(snapshot);
        }
    }


    // --- Lógica de Eventos ---

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!event.getLevel().isClientSide()) return;

        // Actualiza y limpia snapshots
        snapshots.removeIf(s -> {
            s.life--;
            return s.life <= 0;
        });

        if (activeDashes.isEmpty()) return;

        // Actualiza y procesa dashes activos
        activeDashes.forEach((playerId, effect) -> {
            int newTicks = effect.ticksRemaining() - 1;

            // A duration of 1 or less ends on the first tick without spawning any image.
            if (newTicks <= 0) {
                activeDashes.remove(playerId);
            } else {
                activeDashes.put(playerId, new ActiveDashEffect(effect.config(), newTicks));
                
                // Cada 'frequency' ticks, crea un nuevo snapshot si todavía hay duración
                if (newTicks > 0 && newTicks % effect.config().frequency() == 0) {
                    Player player = (Player) Minecraft.getInstance().level.getEntity(playerId);
                    // Spawns nothing if the id no longer resolves to a client player, for example
                    // after leaving render range; the cast succeeds on null.
                    if (player instanceof AbstractClientPlayer clientPlayer) {
                        // Calcular la posición detrás del jugador basada en su dirección
                        float yawRad = (float) Math.toRadians(clientPlayer.getYRot());
                        // Yaw 0 gives an offset of (0, -0.1) on the Z axis, so the image is placed
                        // 0.1 blocks opposite the facing direction.
                        double offsetX = Math.sin(yawRad) * BEHIND_OFFSET;
                        double offsetZ = -Math.cos(yawRad) * BEHIND_OFFSET;
                        Vec3 snapshotPos = clientPlayer.position().add(offsetX, 0, offsetZ);
                        
                        AfterImageSnapshot snapshot = new AfterImageSnapshot(clientPlayer, snapshotPos, effect.config());
                        snapshots.add(snapshot);
                    }
                }
            }
        });
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || snapshots.isEmpty()) {
            return;
        }

        MultiBufferSource.BufferSource buffer = Minecraft.getInstance().renderBuffers().bufferSource();
        PoseStack poseStack = event.getPoseStack();
        Vec3 cameraPos = event.getCamera().getPosition();
        // Full block and sky light, so images render at full brightness regardless of their
        // surroundings.
        int packedLight = 0xF000F0;

        synchronized (snapshots) {
            for (AfterImageSnapshot snapshot : snapshots) {
                poseStack.pushPose();
                
                // Mover a la posición mundial del snapshot, relativo a la cámara
                poseStack.translate(snapshot.position.x - cameraPos.x, snapshot.position.y - cameraPos.y, snapshot.position.z - cameraPos.z);

                // Rotación del modelo según la orientación de la cabeza.
                poseStack.mulPose(Axis.YP.rotationDegrees(-snapshot.yHeadRot));
                
                // Voltea el modelo sobre el eje X.
                poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));
                
                // Animación y Renderizado del modelo
                poseStack.translate(0.0, -1.5, 0.0); // Ajuste de altura para re-centrar el modelo
                
                // Aplicar animación con el estado capturado del jugador.
                snapshot.model.setupAnim(snapshot.player, snapshot.limbSwing, snapshot.limbSwingAmount, snapshot.ageInTicks, snapshot.yHeadRot - snapshot.yBodyRot, snapshot.xRot);

                // Aplicar color y transparencia al renderizar
                AfterImageConfig config = snapshot.config;
                float baseAlpha = config.alpha();
                // Fades linearly from 1 at spawn to 0 at expiry; with life 5 of 10 and alpha 0.8,
                // the final alpha is 0.4.
                float fadeAlpha = Mth.clamp((float) snapshot.life / snapshot.maxLife, 0.0f, 1.0f);
                float finalAlpha = baseAlpha * fadeAlpha;

                int intAlpha = (int) (finalAlpha * 255.0f);
                // Color components are expected in the range 0 to 1; values outside it bleed into
                // neighbouring bytes of the packed ARGB value.
                int intRed = (int) (config.color().x * 255.0);
                int intGreen = (int) (config.color().y * 255.0);
                int intBlue = (int) (config.color().z * 255.0);
                // With alpha 0.4 and color (1, 0, 0), this packs to 0x66FF0000.
                int packedColor = (intAlpha << 24) | (intRed << 16) | (intGreen << 8) | intBlue;

                // Textura de la skin del jugador del snapshot.
                RenderType renderType = RenderType.entityTranslucent(snapshot.player.getSkin().texture());
                VertexConsumer vertexConsumer = buffer.getBuffer(renderType);
                snapshot.model.renderToBuffer(poseStack, vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY, packedColor);

                poseStack.popPose();
            }
        }
    }
}
