/*
 * Draws a floating mask item beside each player whose Jikai awakening is active on this client,
 * with ink and smoke particles trailing from it. onRenderLevel runs after entities, derives one
 * animation clock, calls renderAuraForPlayer for each active player, and then flushes the buffers.
 * renderAuraForPlayer places the mask on a swaying path around the shoulders relative to the look
 * direction, turns it to face the camera and renders it full-bright.
 */
package net.mcreator.kagurabachicraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.mcreator.kagurabachicraft.client.ui.ClientJikaiVisualState;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@EventBusSubscriber(value = Dist.CLIENT, modid = "kagurabachi_craft")
public final class JikaiAwakeningAuraRenderer {
    private JikaiAwakeningAuraRenderer() {
    }

    /**
     * A new mask stack is built on each call, which is once per active player per frame.
     */
    private static ItemStack createMaskStack() {
        return new ItemStack(KagurabachiCraftModItems.JIKAI_MASK.get());
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES)
            return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null)
            return;

        double partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        Vec3 cam = event.getCamera().getPosition();

        // The clock advances 0.11 per tick and moves smoothly between ticks; game time 100 at
        // partial tick 0.5 gives 11.055.
        double time = (mc.level.getGameTime() + partialTick) * 0.11;

        for (Player player : mc.level.players()) {
            if (!ClientJikaiVisualState.isAwakeningActive(player.getUUID()))
                continue;
            renderAuraForPlayer(mc, pose, buffers, event, player, cam, time, partialTick);
        }

        // Flushing draws everything renderStatic queued into the shared buffers during this stage.
        buffers.endBatch();
    }

    private static void renderAuraForPlayer(Minecraft mc, PoseStack pose, MultiBufferSource.BufferSource buffers, RenderLevelStageEvent event, Player player, Vec3 cam, double time,
            double partialTick) {
        boolean localFirstPerson = player == mc.player && mc.options.getCameraType().isFirstPerson();
        // Interpolating between the last and current tick positions keeps the mask from stepping
        // once per tick at high frame rates.
        double x = player.xOld + (player.getX() - player.xOld) * partialTick;
        double y = player.yOld + (player.getY() - player.yOld) * partialTick;
        double z = player.zOld + (player.getZ() - player.zOld) * partialTick;

        Vec3 look = player.getLookAngle();
        Vec3 horizontal = new Vec3(look.x, 0.0, look.z);
        // Looking straight up or down leaves almost no horizontal component, so +Z is used instead
        // of normalising a near-zero vector.
        if (horizontal.lengthSqr() <= 1.0E-6) {
            horizontal = new Vec3(0.0, 0.0, 1.0);
        } else {
            horizontal = horizontal.normalize();
        }
        // A quarter turn of the forward vector about Y gives the sideways axis; forward (0,0,1)
        // yields (-1,0,0).
        Vec3 right = new Vec3(-horizontal.z, 0.0, horizontal.x);

        double orbit = time * 0.34;
        // 轨道不是死扣在头上，而是围绕肩部和后方飘动。
        double sideOffset = Math.sin(orbit);
        // In third person with the orbit at π/2, the side offset is 0.82 and the back offset is
        // -0.42; first person uses the larger 1.04 and -0.82.
        double backOffset = -Math.abs(Math.cos(orbit)) * (localFirstPerson ? 0.24 : 0.14);
        double shoulderOffsetSide = sideOffset * (localFirstPerson ? 1.04 : 0.82);
        double shoulderOffsetBack = (localFirstPerson ? -0.82 : -0.42) + backOffset;
        Vec3 orbitOffset = right.scale(shoulderOffsetSide).add(horizontal.scale(shoulderOffsetBack));

        double hover = Math.sin(time * 1.7) * 0.08;
        double renderX = orbitOffset.x;
        // For a player 1.8 tall in third person, the mask sits 1.584 above the feet, give or take
        // 0.08 of hover.
        double renderY = player.getBbHeight() * (localFirstPerson ? 0.74 : 0.88) + hover;
        double renderZ = orbitOffset.z;
        pose.pushPose();
        pose.translate(x - cam.x + renderX, y - cam.y + renderY, z - cam.z + renderZ);
        pose.mulPose(event.getCamera().rotation());
        double tilt = Math.sin(time * 1.15) * 8.0 + sideOffset * 10.0;
        pose.mulPose(Axis.ZP.rotationDegrees((float) tilt));
        pose.scale(0.70F, 0.70F, 0.70F);

        ItemStack maskStack = createMaskStack();
        mc.getItemRenderer().renderStatic(
                maskStack,
                ItemDisplayContext.FIXED,
                LightTexture.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY,
                pose,
                buffers,
                mc.level,
                player.getId());
        pose.popPose();

        // Particles reuse the mask's offset in world coordinates: ink is added in frames whose
        // game time is a multiple of 4, and smoke in frames whose game time is a multiple of 8.
        if ((mc.level.getGameTime() & 3L) == 0L) {
            mc.level.addParticle(ParticleTypes.SQUID_INK,
                    x + renderX,
                    y + renderY - 0.05,
                    z + renderZ,
                    0.008,
                    -0.012,
                    0.008);
        }
        if ((mc.level.getGameTime() & 7L) == 0L) {
            mc.level.addParticle(ParticleTypes.SMOKE,
                    x + renderX,
                    y + renderY - 0.08,
                    z + renderZ,
                    0.0,
                    -0.006,
                    0.0);
        }
    }
}
