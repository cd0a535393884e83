/*
 * Freezes one player's look at a chosen world position so it can be drawn later as an after-image.
 * Rotations, walk animation, attack and swim progress and age are copied once at construction. A
 * fresh player model is baked and flagged to match the player. life is the only field that changes
 * afterwards, counting down from the config's life value.
 */
package net.mcreator.kagurabachicraft.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.phys.Vec3;

public class AfterImageSnapshot {
    public final AbstractClientPlayer player;
    public final Vec3 position;
    public final float yBodyRot;
    public final float yHeadRot;
    public final float xRot;
    public final PlayerModel<AbstractClientPlayer> model;
    public final AfterImageConfig config;
    public final int maxLife;
    public int life;

    // --- ESTADO DE ANIMACIÓN DEL JUGADOR CAPTURADO ---
    public final float limbSwing;
    public final float limbSwingAmount;
    public final float attackAnim;
    public final int ageInTicks;
    public final float swimAmount;


    public AfterImageSnapshot(AbstractClientPlayer player, Vec3 position, AfterImageConfig config) {
        this.player = player;
        this.position = position;
        this.yBodyRot = player.yBodyRot;
        this.yHeadRot = player.yHeadRot;
        this.xRot = player.getXRot();
        this.config = config;
        // life and maxLife both start at the config's life. The manager decrements life each tick
        // and removes the snapshot at zero, while maxLife stays fixed so life/maxLife gives a
        // 1-to-0 fade factor.
        this.life = config.life();
        this.maxLife = config.life();

        // Captura del estado de animación del jugador para el frame actual
        this.limbSwing = player.walkAnimation.position();
        this.limbSwingAmount = player.walkAnimation.speed();
        // A partial tick of 0.0f reads these values uninterpolated, without blending toward the
        // next tick.
        this.attackAnim = player.getAttackAnim(0.0f);
        this.ageInTicks = player.tickCount;
        this.swimAmount = player.getSwimAmount(0.0f);

        boolean isSlim = player.getSkin().model() == PlayerSkin.Model.SLIM;
        // Each snapshot bakes its own model from the slim or default player layer that matches the
        // skin. Posing it for rendering therefore never touches the model used to draw the live
        // player.
        this.model = new PlayerModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(isSlim ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER), isSlim);
        // These flags are copied onto the model because they change how it is posed and drawn when
        // setupAnim and rendering run later.
        this.model.riding = player.isPassenger();
        this.model.young = player.isBaby();
        this.model.swimAmount = this.swimAmount;
        this.model.crouching = player.isCrouching();
    }
}
