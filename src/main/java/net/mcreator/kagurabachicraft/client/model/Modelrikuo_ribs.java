package net.mcreator.kagurabachicraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Rikuo's ribs: a spine rising from the ground with four pairs of ribs curving forward.
 */
public class Modelrikuo_ribs<T extends Entity> extends EntityModel<T> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "modelrikuo_ribs"), "main");
	private static final int PAIRS = 4;
	private final ModelPart spine;
	private final ModelPart[] leftRibs = new ModelPart[PAIRS];
	private final ModelPart[] rightRibs = new ModelPart[PAIRS];

	/**
	 * The ribs hang under the spine as left_rib0..3 and right_rib0..3. PAIRS must match
	 * createBodyLayer, or getChild fails.
	 */
	public Modelrikuo_ribs(ModelPart root) {
		this.spine = root.getChild("spine");
		for (int i = 0; i < PAIRS; i++) {
			this.leftRibs[i] = this.spine.getChild("left_rib" + i);
			this.rightRibs[i] = this.spine.getChild("right_rib" + i);
		}
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();
		// The spine stands 28 units tall from the ground (y 24 of the entity frame).
		PartDefinition spine = partdefinition.addOrReplaceChild("spine",
				CubeListBuilder.create().texOffs(0, 0).addBox(-1.5F, -28.0F, -1.5F, 3.0F, 28.0F, 3.0F, new CubeDeformation(0.0F)),
				PartPose.offset(0.0F, 24.0F, 0.0F));
		for (int i = 0; i < PAIRS; i++) {
			// Pairs are 6 units apart, starting 8 units above the ground; each rib is a long bar
			// with a forward-bent end, mirrored for the other side.
			float y = -8.0F - i * 6.0F;
			// The pivot at x 1.5 is the spine's half-width, so the rib starts at its surface. The
			// bent end (x 8 to 10, z -9 to -1) reaches 8 units forward. The roll of 0.2618 rad is
			// 15°. The pairs sit at y -8, -14, -20 and -26, all within the 28-unit spine.
			spine.addOrReplaceChild("left_rib" + i, CubeListBuilder.create().texOffs(12, 0).addBox(0.0F, -1.0F, -1.0F, 10.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
					.texOffs(12, 4).addBox(8.0F, -1.0F, -9.0F, 2.0F, 2.0F, 8.0F, new CubeDeformation(0.0F)),
					PartPose.offsetAndRotation(1.5F, y, 0.0F, 0.0F, 0.0F, 0.2618F));
			// Mirror of the left rib: the bar runs to x -10 and the roll is -15°.
			spine.addOrReplaceChild("right_rib" + i, CubeListBuilder.create().texOffs(12, 0).addBox(-10.0F, -1.0F, -1.0F, 10.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
					.texOffs(12, 4).addBox(-10.0F, -1.0F, -9.0F, 2.0F, 2.0F, 8.0F, new CubeDeformation(0.0F)),
					PartPose.offsetAndRotation(-1.5F, y, 0.0F, 0.0F, 0.0F, -0.2618F));
		}
		// 64x32 texture, wide enough for the 28-unit spine strip and the rib strips beside it.
		return LayerDefinition.create(meshdefinition, 64, 32);
	}

	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		// The ribs open and close a little, each pair slightly behind the one below it.
		for (int i = 0; i < PAIRS; i++) {
			// The sway peaks at 0.08 rad (about 4.6°), each pair lags 0.6 rad behind the one
			// below, and the period is 2π / 0.1 ≈ 63 ticks. The opposite signs open both sides
			// together.
			float sway = Mth.sin(ageInTicks * 0.1F - i * 0.6F) * 0.08F;
			this.leftRibs[i].yRot = -sway;
			this.rightRibs[i].yRot = sway;
		}
	}

	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int colour) {
		// Rendering the spine draws all the ribs, since they are its children.
		this.spine.render(poseStack, vertexConsumer, packedLight, packedOverlay, colour);
	}
}
