package net.mcreator.kagurabachicraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

/**
 * Kumeyuri's dead body: a humanoid on the wide player layer, laid flat on its back. Generic over
 * the registered entity type, since only the registry names it.
 */
public class KumeyuriDeadBodyRenderer<T extends Mob> extends HumanoidMobRenderer<T, HumanoidModel<T>> {
	/**
	 * Same wide player layer as the standing NPCs, so kumeyuri_dead_body.png follows the 64x64
	 * player skin layout.
	 */
	public KumeyuriDeadBodyRenderer(EntityRendererProvider.Context context) {
		// 0.5 is the shadow radius, the same as the standing NPCs.
		super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER)), 0.5f);
	}

	/**
	 * The living-entity renderer calls scale after its yaw turn and flip. Overriding it only adds
	 * the tilt, so the body keeps normal size.
	 */
	@Override
	protected void scale(T entity, PoseStack poseStack, float partialTickTime) {
		// Tips the model 90 degrees about its feet so it lies along the ground instead of standing.
		poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
	}

	@Override
	public ResourceLocation getTextureLocation(T entity) {
		return ResourceLocation.parse("kagurabachi_craft:textures/entities/kumeyuri_dead_body.png");
	}
}
