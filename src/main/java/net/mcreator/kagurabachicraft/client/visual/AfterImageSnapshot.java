/*
 * Freezes one moment of a living entity so it can be redrawn later as a ghost. It captures
 * position, rotations, walk animation, age and pose flags, together with a texture and a humanoid
 * model of its own. The manager counts life down each tick and calls setupModelPose and then
 * renderModel each frame, which replays the captured pose rather than the entity's current one.
 */
package net.mcreator.kagurabachicraft.client.visual;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class AfterImageSnapshot {
    public final LivingEntity entity;
    public final Vec3 position;
    public final float yBodyRot;
    public final float yHeadRot;
    public final float xRot;
    public final AfterImageConfig config;
    /**
     * maxLife stays fixed while life is lowered by the manager; their ratio drives the fade, so
     * both start at the config's life.
     */
    public final int maxLife;
    public int life;

    public final ResourceLocation texture;
    private final HumanoidModel<LivingEntity> model;
    /**
     * Set only by the player constructor, so mob afterimages are never hidden by the first-person
     * check.
     */
    private final boolean skipInFirstPerson;
    private final float limbSwing;
    private final float limbSwingAmount;
    private final int ageInTicks;
    private final float swimAmount;

    /**
     * Takes the texture and the slim or wide arm model from the player's skin. The pose flags are
     * written into this snapshot's own model right away.
     */
    public AfterImageSnapshot(AbstractClientPlayer player, Vec3 position, AfterImageConfig config) {
        this.entity = player;
        this.position = position;
        this.yBodyRot = player.yBodyRot;
        this.yHeadRot = player.yHeadRot;
        this.xRot = player.getXRot();
        this.config = config;
        this.life = config.life();
        this.maxLife = config.life();
        this.texture = player.getSkin().texture();
        this.skipInFirstPerson = true;
        this.limbSwing = player.walkAnimation.position();
        this.limbSwingAmount = player.walkAnimation.speed();
        this.ageInTicks = player.tickCount;
        this.swimAmount = player.getSwimAmount(0.0F);

        boolean isSlim = player.getSkin().model() == PlayerSkin.Model.SLIM;
        this.model = new PlayerModel(Minecraft.getInstance().getEntityModels().bakeLayer(isSlim ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER), isSlim);
        this.model.riding = player.isPassenger();
        this.model.young = player.isBaby();
        this.model.swimAmount = this.swimAmount;
        this.model.crouching = player.isCrouching();
    }

    /**
     * The caller supplies both the texture and a model that is not shared with other snapshots,
     * because the pose flags set here stay on that model.
     */
    public AfterImageSnapshot(LivingEntity entity, Vec3 position, AfterImageConfig config, ResourceLocation texture,
                              HumanoidModel<LivingEntity> model) {
        this.entity = entity;
        this.position = position;
        this.yBodyRot = entity.yBodyRot;
        this.yHeadRot = entity.yHeadRot;
        this.xRot = entity.getXRot();
        this.config = config;
        this.life = config.life();
        this.maxLife = config.life();
        this.texture = texture;
        this.model = model;
        this.skipInFirstPerson = false;
        this.limbSwing = entity.walkAnimation.position();
        this.limbSwingAmount = entity.walkAnimation.speed();
        this.ageInTicks = entity.tickCount;
        this.swimAmount = entity.getSwimAmount(0.0F);
        this.model.riding = entity.isPassenger();
        this.model.young = entity.isBaby();
        this.model.swimAmount = this.swimAmount;
        this.model.crouching = entity.isCrouching();
    }

    /**
     * Hides the local player's own afterimages only in first person, where they would otherwise be
     * drawn around the camera.
     */
    public boolean shouldSkipRender(Player localPlayer, boolean firstPerson) {
        return firstPerson && this.skipInFirstPerson && this.entity.equals(localPlayer);
    }

    /**
     * Passes the head yaw relative to the body as the net head yaw and the captured pitch as the
     * head pitch. It runs before every render so the model parts return to the stored pose.
     */
    public void setupModelPose() {
        this.model.setupAnim(this.entity, this.limbSwing, this.limbSwingAmount, this.ageInTicks, this.yHeadRot - this.yBodyRot,
                this.xRot);
    }

    /**
     * Uses no overlay, so no hurt tint is applied. The packed ARGB colour tints and fades the
     * whole model.
     */
    public void renderModel(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedColor) {
        this.model.renderToBuffer(poseStack, vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY, packedColor);
    }
}
