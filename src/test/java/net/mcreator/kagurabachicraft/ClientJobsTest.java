package net.mcreator.kagurabachicraft;

import static net.mcreator.kagurabachicraft.ModHarness.LEVEL;
import static net.mcreator.kagurabachicraft.ModHarness.drawnHud;
import static net.mcreator.kagurabachicraft.ModHarness.PLAYER;
import static net.mcreator.kagurabachicraft.ModHarness.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import net.mcreator.kagurabachicraft.client.camera.CombatCameraTransition;
import net.mcreator.kagurabachicraft.client.illusion.IllusionManager;
import net.mcreator.kagurabachicraft.client.renderer.GoldStatueOverlayRenderer;
import net.mcreator.kagurabachicraft.client.ui.ClientHudState;
import net.mcreator.kagurabachicraft.client.visual.AfterImageConfig;
import net.mcreator.kagurabachicraft.client.visual.AfterImageManager;
import net.mcreator.kagurabachicraft.combat.effects.CombatBurningHelper;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModMobEffects;
import net.mcreator.kagurabachicraft.network.sync.UpdateStabilityPacket;
import net.mcreator.kagurabachicraft.network.visual.PlayEffectPacket;
import net.mcreator.kagurabachicraft.network.visual.RealityDistortionPacket;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Kumeyuri.KumeyuriIllusionPacket;
import net.mcreator.kagurabachicraft.util.player.AfterImageEffects;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client presentation, jobs J100-J106: what the HUDs draw in a frame the stand-in fires, the combat camera's offset at a
 * render stage, the post-process shader loaded on client ticks, after-images, illusions and player animations started
 * by their payloads, and the debug power panel switched on by its command.
 */
class ClientJobsTest {
	static final Minecraft MC = Minecraft.getInstance();

	@BeforeEach
	void fresh() {
		ModHarness.reset();
	}

	@AfterEach
	void clear() {
		if (PLAYER.getPersistentData().getBoolean("kbc_combat_mode"))
			run("key combat_mode");
		MC.player.getActiveEffects().clear();
		MC.options.setCameraType(CameraType.FIRST_PERSON);
		IllusionManager.clearAllIllusions();
		run("tick 40");
		ModHarness.reset();
	}

	/**
	 * J100: in combat mode the server's HUD data reaches the client and the combat HUD draws its icons; after a light
	 * attack the light icon shows its cooldown (the ready tick the server sent). Out of combat mode no icon is drawn.
	 */
	@Test
	void combatHud() {
		assertFalse(drawnHud().contains("item"));
		run("key combat_mode");
		assertTrue(drawnHud().contains("item"));
		MC.options.keyAttack.setDown(true);
		run("tick 1");
		MC.options.keyAttack.setDown(false);
		run("tick 5"); // the HUD data goes out every 5 ticks
		assertEquals(PLAYER.getPersistentData().getLong("kbc_combat_light_attack_cooldown_until"), ClientHudState.lightReadyTick);
		assertTrue(drawnHud().stream().anyMatch(t -> t.matches("\\d+\\.\\d")));
	}

	/** The pose a render stage leaves after the mod's camera handlers ran on it. */
	static Vector3f renderStage() {
		PoseStack pose = new PoseStack();
		NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_SKY, pose, MC.getTimer(), MC.gameRenderer.getMainCamera()));
		return pose.last().pose().getTranslation(new Vector3f());
	}

	/** J101: in third person, combat mode eases the camera to the shoulder offset; leaving combat mode eases it back. */
	@Test
	void combatCamera() {
		MC.options.setCameraType(CameraType.THIRD_PERSON_BACK);
		run("key combat_mode");
		renderStage();
		run("tick 40");
		assertTrue(CombatCameraTransition.isInCombat());
		assertNotEquals(0f, renderStage().x());

		run("key combat_mode");
		renderStage();
		run("tick 40");
		assertFalse(CombatCameraTransition.isInCombat());
		assertEquals(0.0, CombatCameraTransition.getCurrentShoulderX(), 0.05);
	}

	/** J101: another player ticking on the client leaves the combat camera's easing alone; only the local player's tick moves it. */
	@Test
	void combatCameraOtherPlayers() {
		MC.options.setCameraType(CameraType.THIRD_PERSON_BACK);
		run("key combat_mode");
		double shoulderX = CombatCameraTransition.getCurrentShoulderX();
		new AbstractClientPlayer(MC.level, new GameProfile(UUID.randomUUID(), "Other")) {
		}.tick();
		assertEquals(shoulderX, CombatCameraTransition.getCurrentShoulderX());
	}

	static String shader() {
		PostChain effect = MC.gameRenderer.currentEffect();
		return effect == null ? null : effect.getName();
	}

	/** J102: a burn on the player loads the burn shader on the client's ticks and its end unloads it; an impact effect payload loads the impact shader for its duration. */
	@Test
	void shaders() {
		CombatBurningHelper.applyBurn(null, PLAYER, CombatBurningHelper.BurnTier.EMBER);
		run("tick 1");
		assertEquals("kagurabachi_craft:shaders/post/burn_status.json", shader());
		PLAYER.removeEffect(KagurabachiCraftModMobEffects.BURNING);
		run("tick 1");
		assertNull(shader());

		PacketDistributor.sendToPlayer(PLAYER, new PlayEffectPacket("dodge"));
		run("tick 1");
		assertEquals("kagurabachi_craft:shaders/post/impact_effect.json", shader());
		run("tick 20");
		assertNull(shader());
	}

	/** J103: a teleport after-image sent to the client leaves ghost snapshots along the path, which a render stage draws. */
	@Test
	void afterImages() throws ReflectiveOperationException {
		var snapshots = AfterImageManager.class.getDeclaredField("SNAPSHOTS");
		snapshots.setAccessible(true);
		List<?> ghosts = (List<?>) snapshots.get(null);
		ghosts.clear();
		AfterImageEffects.createTeleport(PLAYER, new Vec3(0.5, 0, 0.5), new Vec3(0.5, 0, 8.5), new AfterImageConfig(20, 1, new Vec3(1, 1, 1), 0.5f, 5));
		assertEquals(4, ghosts.size());
		renderStage();
	}

	/** The vertices of the gold statue copies a frame adds after drawing the given entities in that order. */
	static List<String> goldCopies(Entity... drawn) {
		MultiBufferSource.BufferSource buffers = MC.renderBuffers().bufferSource();
		PoseStack pose = new PoseStack();
		for (Entity entity : drawn)
			MC.getEntityRenderDispatcher().getRenderer(entity).render(entity, entity.getYRot(), 1f, pose, buffers, 0xF000F0);
		buffers.endBatch();
		// the overlay's own listener (other listeners of the stage end the batch)
		GoldStatueOverlayRenderer.onRenderLevel(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, pose, MC.getTimer(), MC.gameRenderer.getMainCamera()));
		BufferBuilder copies = (BufferBuilder) buffers.getBuffer(RenderType.entityTranslucent(MC.player.getSkin().texture()));
		List<String> vertices = copies.buildOrThrow().vertices().stream().map(Arrays::toString).toList();
		buffers.endBatch();
		return vertices;
	}

	/** J103: a gold statue's copy takes the statue's own pose, also when another player turned otherwise is drawn after it. */
	@Test
	void goldStatuePose() {
		MC.options.setCameraType(CameraType.THIRD_PERSON_BACK);
		PacketDistributor.sendToPlayer(PLAYER, new UpdateStabilityPacket(PLAYER.getId(), 10, 10, false, false, false, List.of("gold_statue")));
		AbstractClientPlayer other = new AbstractClientPlayer(MC.level, new GameProfile(UUID.randomUUID(), "Other")) {
		};
		other.yHeadRot = 60;
		other.setXRot(30);
		try {
			assertEquals(goldCopies(MC.player), goldCopies(MC.player, other));
		} finally {
			PacketDistributor.sendToPlayer(PLAYER, new UpdateStabilityPacket(PLAYER.getId(), 10, 10, false, false, false, List.of()));
		}
	}

	/** J104: the illusion payload inverts the client's movement controls; clearing the illusions restores them. */
	@Test
	void illusions() {
		CompoundTag data = new CompoundTag();
		data.putInt("duration", 200);
		data.putString("inversion_type", "movement");
		KumeyuriIllusionPacket.sendToPlayer(PLAYER, "invert_controls", data);
		assertTrue(IllusionManager.shouldInvertMovement());
		assertFalse(IllusionManager.shouldInvertMouse());
		KumeyuriIllusionPacket.sendToPlayer(PLAYER, "clear_illusions", new CompoundTag());
		assertFalse(IllusionManager.shouldInvertMovement());
	}

	/** J105: the dance key's animation reaches the client, whose player plays it on the mod's animation layer. */
	@Test
	void playerAnimation() {
		run("key dance");
		var layer = (ModifierLayer<?>) PlayerAnimationAccess.getPlayerAssociatedData(MC.player)
				.get(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "player_animation"));
		var playing = assertInstanceOf(PlayerAnimationRegistry.PlayingAnimation.class, layer.getAnimation());
		assertEquals("kagurabachi_craft:fortnite_dance", playing.id().toString());
	}

	/**
	 * J104: a void realm, then a mirror world elsewhere; when the mirror ends, the block the void cleared is back on the
	 * client. (The block is 20 blocks out, past the void's islands.)
	 */
	@Test
	void distortionSwitch() {
		BlockPos block = new BlockPos(16, 40, 0);
		LEVEL.setBlock(block, Blocks.STONE.defaultBlockState(), 3);
		CompoundTag data = new CompoundTag();
		data.putString("type", "void_realm");
		data.putInt("center_x", -4);
		data.putInt("center_y", 40);
		data.putInt("radius", 20);
		data.putInt("height", 4);
		data.putLong("duration", 200);
		PacketDistributor.sendToPlayer(PLAYER, new RealityDistortionPacket(data.copy()));
		assertTrue(MC.level.getBlockState(block).isAir());
		data.putString("type", "mirror_world");
		data.putInt("center_x", 100);
		PacketDistributor.sendToPlayer(PLAYER, new RealityDistortionPacket(data));
		CompoundTag end = new CompoundTag();
		end.putString("type", "end_distortion");
		end.putString("distortion_type", "mirror_world");
		PacketDistributor.sendToPlayer(PLAYER, new RealityDistortionPacket(end));
		LEVEL.setBlock(block, Blocks.AIR.defaultBlockState(), 3);
		assertEquals(Blocks.STONE, MC.level.getBlockState(block).getBlock());
	}

	/** J104: a void realm over solid ground gives back every solid block when it ends, those its islands covered too. */
	@Test
	void voidRealmRestoresGround() {
		BlockPos center = new BlockPos(200, 40, 200);
		List<BlockPos> ground = BlockPos.betweenClosedStream(center.offset(-12, -1, -12), center.offset(12, 1, 12)).map(BlockPos::immutable)
				.filter(pos -> pos.distSqr(center) <= 144).toList();
		for (BlockPos pos : ground)
			LEVEL.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
		CompoundTag data = new CompoundTag();
		data.putString("type", "void_realm");
		data.putInt("center_x", 200);
		data.putInt("center_y", 40);
		data.putInt("center_z", 200);
		data.putInt("radius", 12);
		data.putInt("height", 2);
		data.putLong("duration", 200);
		PacketDistributor.sendToPlayer(PLAYER, new RealityDistortionPacket(data));
		CompoundTag end = new CompoundTag();
		end.putString("type", "end_distortion");
		end.putString("distortion_type", "void_realm");
		PacketDistributor.sendToPlayer(PLAYER, new RealityDistortionPacket(end));
		for (BlockPos pos : ground)
			LEVEL.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
		assertEquals(List.of(), ground.stream().filter(pos -> MC.level.getBlockState(pos).getBlock() != Blocks.STONE).toList());
	}

	/** J104: a camera rotation started with no realm running turns the client's camera on its ticks. */
	@Test
	void cameraRotationIllusion() throws InterruptedException {
		CompoundTag data = new CompoundTag();
		data.putString("type", "camera_rotation");
		data.putInt("duration", 20); // 1 s of wall-clock time, so a slow first tick still falls inside it
		data.putString("rotation_type", "spin");
		data.putFloat("rotation_strength", 1f);
		data.putInt("rotation_interval", 0);
		float yaw = MC.player.getYRot();
		PacketDistributor.sendToPlayer(PLAYER, new RealityDistortionPacket(data));
		Thread.sleep(5);
		run("tick 1");
		float turned = MC.player.getYRot();
		Thread.sleep(1050);
		run("tick 1"); // the effect has ended
		MC.player.setYRot(yaw);
		assertNotEquals(yaw, turned);
	}

	/** J105: after the dance's scheduled cancel, Tobimune's primary still plays its animation on the client. */
	@Test
	void animationAfterCancel() {
		run("key dance");
		run("tick 160");
		run("/kbc set sorceryType Tobimune");
		run("give tobimune");
		run("key toggle_katana_draw");
		run("key combat_mode");
		run("hold sorcery_mode");
		try {
			run("key attack 3");
			run("tick 1"); // the release goes out on the next tick
		} finally {
			run("release sorcery_mode");
		}
		var layer = (ModifierLayer<?>) PlayerAnimationAccess.getPlayerAssociatedData(MC.player)
				.get(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "player_animation"));
		var playing = assertInstanceOf(PlayerAnimationRegistry.PlayingAnimation.class, layer.getAnimation());
		assertEquals("kagurabachi_craft:sword_to_right", playing.id().toString());
	}

	/**
	 * J106: /kbc debug powerHud true shows the power panel in combat mode (with the verbose lines); false hides it; a
	 * player without operator rights cannot run it.
	 */
	@Test
	void debugPowerHud() {
		run("key combat_mode");
		assertEquals(0, ModHarness.command(ModHarness.source(0), "kbc debug powerHud true"));
		run("tick 5");
		assertTrue(drawnHud().stream().noneMatch(t -> t.startsWith("Scene: ")));
		run("/kbc debug powerHud true");
		run("tick 5");
		assertTrue(drawnHud().stream().anyMatch(t -> t.startsWith("Scene: ")));
		run("/kbc debug powerHud false");
		run("tick 5");
		assertTrue(drawnHud().stream().noneMatch(t -> t.startsWith("Scene: ")));
	}
}
