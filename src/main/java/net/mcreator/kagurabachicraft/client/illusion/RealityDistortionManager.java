package net.mcreator.kagurabachicraft.client.illusion;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Gerenciador central para efeitos de Reality Distortion do lado cliente.
 * Coordena a execução e transição entre diferentes tipos de ilusões.
 */
@OnlyIn(Dist.CLIENT)
public class RealityDistortionManager {
    
    // Gerenciadores específicos para cada tipo de ilusão
    private static final VoidRealmManager voidRealmManager = new VoidRealmManager();
    /**
     * Single shared instances, so all distortions of one kind share one saved block area.
     */
    private static final MirrorWorldManager mirrorWorldManager = new MirrorWorldManager();
    private static final CameraRotationManager cameraRotationManager = new CameraRotationManager();
    private static final ControlInversionManager controlInversionManager = new ControlInversionManager();
    
    // Estado global de distorção
    private static boolean distortionActive = false;
    /**
     * Empty string means no distortion; the tick switch then matches no case.
     */
    private static String currentDistortionType = "";
    private static long distortionEndTime = 0;
    private static BlockPos distortionCenter = BlockPos.ZERO;
    private static int distortionRadius = 0;
    
    /**
     * Ativa efeito de Void Realm.
     */
    public static void activateVoidRealm(CompoundTag data) {
        // Deactivates a running mirror effect, then clears the global fields.
        if ("mirror_world".equals(currentDistortionType)) mirrorWorldManager.deactivate();
        endCurrentDistortion(); // Termina distorção anterior
        
        distortionActive = true;
        currentDistortionType = "void_realm";
        // Ticks become milliseconds at 50 ms per tick, for example 100 ticks gives 5000 ms; the
        // end time follows wall clock time, so it keeps running while the game is paused.
        distortionEndTime = System.currentTimeMillis() + (data.getLong("duration") * 50); // Converte ticks para ms
        distortionCenter = new BlockPos(data.getInt("center_x"), data.getInt("center_y"), data.getInt("center_z"));
        distortionRadius = data.getInt("radius");
        
        // The raw tick duration is passed on as well; the end time above is what triggers the
        // automatic stop.
        voidRealmManager.activate(distortionCenter, distortionRadius, data.getInt("height"), data.getLong("duration"));
        
        // Feedback no chat
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.sendSystemMessage(Component.literal("\u00a78[DEBUG] Void Realm activated - Radius: " + distortionRadius + " blocks"));
        }
    }
    
    /**
     * Ativa efeito de Mirror World.
     */
    public static void activateMirrorWorld(CompoundTag data) {
        // As for Void Realm, a running void effect is deactivated and the global state reset first.
        if ("void_realm".equals(currentDistortionType)) voidRealmManager.deactivate();
        endCurrentDistortion();
        
        distortionActive = true;
        currentDistortionType = "mirror_world";
        distortionEndTime = System.currentTimeMillis() + (data.getLong("duration") * 50);
        distortionCenter = new BlockPos(data.getInt("center_x"), data.getInt("center_y"), data.getInt("center_z"));
        distortionRadius = data.getInt("radius");
        
        mirrorWorldManager.activate(distortionCenter, distortionRadius, data.getInt("height"), data.getLong("duration"));
        
        // Feedback no chat
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.sendSystemMessage(Component.literal("\u00a78[DEBUG] Mirror World activated - Radius: " + distortionRadius + " blocks"));
        }
    }
    
    /**
     * Ativa efeito de rotação gradual da câmera.
     */
    public static void activateCameraRotation(CompoundTag data) {
        // These effects do not touch the global distortion fields, so they can run alongside a
        // realm or mirror effect.
        cameraRotationManager.startRotation(data);
        
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.sendSystemMessage(Component.literal("\u00a78[ILLUSION] Camera rotation effect started"));
        }
    }
    
    /**
     * Ativa efeito de inversão de controles.
     */
    public static void activateControlInversion(CompoundTag data) {
        controlInversionManager.startInversion(data);
        
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.sendSystemMessage(Component.literal("\u00a78[ILLUSION] Control inversion effect started"));
        }
    }
    
    /**
     * Encerra um efeito específico de distorção.
     */
    public static void endDistortion(CompoundTag data) {
        String distortionType = data.getString("distortion_type");
        
        // An unknown or missing type deactivates no manager, but the global state below is still
        // cleared.
        switch (distortionType) {
            case "void_realm":
                voidRealmManager.deactivate();
                break;
            case "mirror_world":
                mirrorWorldManager.deactivate();
                break;
        }
        
        // After this the ticker skips realm and mirror updates; camera and control effects keep
        // being ticked.
        endCurrentDistortion();
        
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.sendSystemMessage(Component.literal("\u00a78[DEBUG] Reality distortion ended: " + distortionType));
        }
    }
    
    /**
     * Termina a distorção atual.
     */
    private static void endCurrentDistortion() {
        distortionActive = false;
        currentDistortionType = "";
        distortionEndTime = 0;
        distortionCenter = BlockPos.ZERO;
        distortionRadius = 0;
    }
    
    /**
     * Atualiza todos os efeitos ativos a cada tick.
     */
    @EventBusSubscriber(Dist.CLIENT)
    public static class ClientTicker {
        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            // Atualiza efeitos gerais
            cameraRotationManager.tick();
            controlInversionManager.tick();
            
            // The realm and mirror ticks below run only while such a distortion is active.
            if (!distortionActive) return;
            
            // Verifica se a distorção ainda está ativa
            long currentTime = System.currentTimeMillis();
            // Checked before ticking, so a manager never gets a tick after its end time.
            if (currentTime > distortionEndTime) {
                // Finaliza distorção automaticamente
                switch (currentDistortionType) {
                    case "void_realm":
                        voidRealmManager.deactivate();
                        break;
                    case "mirror_world":
                        mirrorWorldManager.deactivate();
                        break;
                }
                endCurrentDistortion();
                // Camera and control effects were already ticked above.
                return;
            }
            
            // Atualiza efeitos específicos
            switch (currentDistortionType) {
                case "void_realm":
                    voidRealmManager.tick();
                    break;
                case "mirror_world":
                    mirrorWorldManager.tick();
                    break;
            }
        }
    }
    
    // Métodos utilitários para outros sistemas
    public static boolean isDistortionActive() {
        return distortionActive;
    }
    
    public static String getCurrentDistortionType() {
        return currentDistortionType;
    }
    
    public static BlockPos getDistortionCenter() {
        return distortionCenter;
    }
    
    public static int getDistortionRadius() {
        return distortionRadius;
    }
    
    /**
     * Verifica se uma posição está dentro da zona de distorção.
     */
    public static boolean isPositionInDistortion(BlockPos pos) {
        if (!distortionActive) return false;
        // Squared comparison avoids a square root; for example radius 10 allows distSqr up to 100.
        return pos.distSqr(distortionCenter) <= (distortionRadius * distortionRadius);
    }
}
