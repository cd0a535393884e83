/*
 * Client-side hub for illusion effects: handlers take CompoundTag payloads and either pass them to
 * the fake-block, control-inversion and camera-rotation managers or set tick countdowns that drive
 * particles, sounds and ShaderHandler calls. Countdowns are raised with Math.max, so a new packet
 * can lengthen a running effect but never shorten it. After each client tick, ClientTicker runs
 * tickSafeKumeyuriCues. That method ticks the three managers, counts down the five effect timers,
 * and draws visuals only while a level and player exist. Intoxication state is pushed to the
 * shader on sync and on each tick, and is wiped when its timer runs out.
 */
package net.mcreator.kagurabachicraft.client.illusion;

import net.mcreator.kagurabachicraft.client.ShaderHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@OnlyIn(Dist.CLIENT)
public class IllusionManager {
	/**
	 * One shared instance of each manager; the handlers, the tick loop and clearAllIllusions all
	 * act on these same objects.
	 */
	private static final FakeBlockManager fakeBlockManager = new FakeBlockManager();
	private static final ControlInversionManager controlInversionManager = new ControlInversionManager();
	private static final CameraRotationManager cameraRotationManager = new CameraRotationManager();

	/**
	 * Countdowns in client ticks, where zero means the effect is off. Each one drops by one per
	 * tick in tickSafeKumeyuriCues.
	 */
	private static int banquetTicksLeft = 0;
	/**
	 * Depth only scales visuals: particle counts cap it through Math.min(4, depth).
	 */
	private static int banquetDepth = 0;
	private static int roomPulseTicksLeft = 0;
	private static int roomPulseDepth = 0;
	private static int curtainCallTicksLeft = 0;
	private static int falseCollapseTicksLeft = 0;
	private static int legacyCueTicksLeft = 0;
	/**
	 * Intoxication fields hold the last server sync and are reset together by handleBanquetClear.
	 */
	private static int intoxicationDepth = 0;
	private static float intoxicationSeverity = 0.0F;
	private static int intoxicationTicksLeft = 0;
	private static String intoxicationProfile = "random";
	private static boolean intoxicationDashRemap = false;
	private static boolean intoxicationInputLag = false;
	private static boolean intoxicationCameraDisturbance = false;
	private static boolean intoxicationChaos = false;
	/**
	 * Counts ticks since the last clear and sets the cadence of intoxication particles (every 6)
	 * and camera jolts (every 12).
	 */
	private static int intoxicationLocalTick = 0;

	private IllusionManager() {
	}

	public static void handleFakeBlocks(CompoundTag data) {
		fakeBlockManager.createFakeBlocks(data);
	}

	public static void handleFakeMobs(CompoundTag data) {
		// 先做安全可见表现：在目标坐标显示短暂的视觉标记，不修改实体状态。
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null || mc.player == null) {
			return;
		}
		// Type 10 is the NBT compound tag id. A missing "mobs" key yields an empty list, so
		// nothing is shown.
		ListTag mobList = data.getList("mobs", 10);
		for (int i = 0; i < mobList.size(); i++) {
			CompoundTag mobData = mobList.getCompound(i);
			double x = mobData.getDouble("x");
			double y = mobData.getDouble("y");
			double z = mobData.getDouble("z");
			// Eight witch particles spread within ±0.5 blocks horizontally and 0 to 1.6 blocks
			// above the given point.
			for (int j = 0; j < 8; j++) {
				mc.level.addParticle(ParticleTypes.WITCH, x + randomOffset(mc.level.random, 1.0), y + mc.level.random.nextDouble() * 1.6, z + randomOffset(mc.level.random, 1.0), randomOffset(mc.level.random, 0.03), 0.02, randomOffset(mc.level.random, 0.03));
			}
			// A local sound heard only by this client.
			mc.level.playLocalSound(x, y, z, SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 0.35F, 1.2F, false);
		}
	}

	public static void handleInvertControls(CompoundTag data) {
		controlInversionManager.startInversion(data);
	}

	public static void handleRotateCamera(CompoundTag data) {
		cameraRotationManager.startRotation(data);
	}

	/**
	 * Player swap, wall collision and invisible blocks all reduce to the legacy cue, a timed smoke
	 * puff.
	 */
	public static void handleSwapPlayers(CompoundTag data) {
		handleLegacySafeCue(data);
	}

	public static void handleKumeyuriChaos(CompoundTag data) {
		handleBanquetMark(data);
	}

	public static void handleWallCollision(CompoundTag data) {
		handleLegacySafeCue(data);
	}

	public static void handleInvisibleBlocks(CompoundTag data) {
		handleLegacySafeCue(data);
	}

	public static void handleWorldFall(CompoundTag data) {
		handleFalseCollapse(data);
	}

	public static void handleBanquetMark(CompoundTag data) {
		// getInt returns 0 for an absent key, so depth is at least 1. Duration: with 20 ticks
		// running and a packet asking for 5, max(8, 5) gives 8 and the timer stays at 20.
		banquetDepth = Math.max(1, data.getInt("depth"));
		banquetTicksLeft = Math.max(banquetTicksLeft, Math.max(8, data.getInt("duration")));
		ShaderHandler.activateImpactShader("kumeyuri_banquet");
	}

	public static void handleBanquetStateSync(CompoundTag data) {
		intoxicationDepth = Math.max(0, data.getInt("depth"));
		// Severity is clamped to [0, 1], so 1.4 becomes 1.0 and -0.2 becomes 0.0.
		intoxicationSeverity = Math.max(0.0F, Math.min(1.0F, data.getFloat("severity")));
		// Remaining ticks only grow. A sync with ticks_left 0 still guarantees at least 6.
		intoxicationTicksLeft = Math.max(intoxicationTicksLeft, Math.max(6, data.getInt("ticks_left")));
		intoxicationProfile = data.getString("profile");
		// An absent profile reads as an empty string and falls back to "random".
		if (intoxicationProfile.isBlank()) {
			intoxicationProfile = "random";
		}
		intoxicationDashRemap = data.getBoolean("dash_remap");
		intoxicationInputLag = data.getBoolean("input_lag");
		intoxicationCameraDisturbance = data.getBoolean("camera_disturb");
		intoxicationChaos = data.getBoolean("chaos");
		ShaderHandler.setKumeyuriIntoxicationState(intoxicationDepth, intoxicationSeverity, intoxicationProfile, intoxicationTicksLeft);
	}

	public static void handleBanquetClear(CompoundTag data) {
		intoxicationDepth = 0;
		intoxicationSeverity = 0.0F;
		intoxicationTicksLeft = 0;
		intoxicationProfile = "random";
		intoxicationDashRemap = false;
		intoxicationInputLag = false;
		intoxicationCameraDisturbance = false;
		intoxicationChaos = false;
		intoxicationLocalTick = 0;
		ShaderHandler.clearKumeyuriIntoxicationState();
	}

	public static void handleRoomPulse(CompoundTag data) {
		roomPulseDepth = Math.max(1, data.getInt("depth"));
		roomPulseTicksLeft = Math.max(roomPulseTicksLeft, Math.max(8, data.getInt("duration")));
		ShaderHandler.activateImpactShader("kumeyuri_private_room");
	}

	public static void handleCurtainCall(CompoundTag data) {
		curtainCallTicksLeft = Math.max(curtainCallTicksLeft, Math.max(8, data.getInt("duration")));
		ShaderHandler.activateImpactShader("kumeyuri_curtain_call");
		Minecraft mc = Minecraft.getInstance();
		if (mc.level != null && mc.player != null) {
			mc.level.playLocalSound(mc.player.getX(), mc.player.getY(), mc.player.getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.45F, 1.45F, false);
		}
	}

	public static void handleFalseCollapse(CompoundTag data) {
		// A false collapse also guarantees at least 10 ticks of curtain-call smoke alongside its
		// own soul particles.
		falseCollapseTicksLeft = Math.max(falseCollapseTicksLeft, Math.max(12, data.getInt("duration")));
		curtainCallTicksLeft = Math.max(curtainCallTicksLeft, 10);
		ShaderHandler.activateImpactShader("kumeyuri_curtain_call");
	}

	public static void handleLegacySafeCue(CompoundTag data) {
		legacyCueTicksLeft = Math.max(legacyCueTicksLeft, Math.max(8, data.getInt("duration")));
	}

	public static void clearAllIllusions() {
		fakeBlockManager.clearAll();
		controlInversionManager.clearAll();
		cameraRotationManager.clearAll();
		banquetTicksLeft = 0;
		banquetDepth = 0;
		roomPulseTicksLeft = 0;
		roomPulseDepth = 0;
		curtainCallTicksLeft = 0;
		falseCollapseTicksLeft = 0;
		legacyCueTicksLeft = 0;
		// The empty tag is ignored; the call only reuses the reset and the shader clear.
		handleBanquetClear(new CompoundTag());
	}

	/**
	 * A mirror_world distortion forces inversion only while the player's block position lies
	 * inside it. Otherwise the control-inversion manager decides.
	 */
	public static boolean shouldInvertMovement() {
		// 优先检查现实扭曲系统（镜像世界）
		if (RealityDistortionManager.isDistortionActive() && 
		    RealityDistortionManager.getCurrentDistortionType().equals("mirror_world")) {
			Minecraft mc = Minecraft.getInstance();
			if (mc.player != null) {
				BlockPos playerPos = mc.player.blockPosition();
				if (RealityDistortionManager.isPositionInDistortion(playerPos)) {
					return true;
				}
			}
		}
		
		// 回退到普通控制反转
		return controlInversionManager.shouldInvertMovement();
	}

	public static boolean shouldInvertMouse() {
		// 优先检查现实扭曲系统（镜像世界）
		if (RealityDistortionManager.isDistortionActive() && 
		    RealityDistortionManager.getCurrentDistortionType().equals("mirror_world")) {
			Minecraft mc = Minecraft.getInstance();
			if (mc.player != null) {
				BlockPos playerPos = mc.player.blockPosition();
				if (RealityDistortionManager.isPositionInDistortion(playerPos)) {
					return true;
				}
			}
		}
		
		// 回退到普通控制反转
		return controlInversionManager.shouldInvertMouse();
	}

	/**
	 * Always null, so callers never swap players.
	 */
	public static String getPlayerSwap(String uuid) {
		// 返回 null 表示不执行玩家交换。
		return null;
	}

	public static boolean shouldBlockBeInvisible(BlockPos pos) {
		// 此处不隐藏方块。
		return false;
	}

	public static int getInvisibleBlockCount() {
		return 0;
	}

	/**
	 * The managers tick before the world check, so their timers advance even without a level or
	 * player.
	 */
	private static void tickSafeKumeyuriCues() {
		Minecraft mc = Minecraft.getInstance();
		fakeBlockManager.tick();
		controlInversionManager.tick();
		cameraRotationManager.tick();
		// Without a world, timers only count down. An effect therefore does not resume late with
		// its full length when a world appears.
		if (mc.level == null || mc.player == null) {
			banquetTicksLeft = Math.max(0, banquetTicksLeft - 1);
			roomPulseTicksLeft = Math.max(0, roomPulseTicksLeft - 1);
			curtainCallTicksLeft = Math.max(0, curtainCallTicksLeft - 1);
			falseCollapseTicksLeft = Math.max(0, falseCollapseTicksLeft - 1);
			legacyCueTicksLeft = Math.max(0, legacyCueTicksLeft - 1);
			return;
		}
		// Each visual runs before its decrement, so its modulo test sees the pre-decrement value.
		// For example, a banquet timer of 8 takes the values 8 down to 1 and draws at 6 and 3.
		if (banquetTicksLeft > 0) {
			tickBanquetVisual(mc);
			banquetTicksLeft--;
		}
		if (roomPulseTicksLeft > 0) {
			tickRoomVisual(mc);
			roomPulseTicksLeft--;
		}
		if (curtainCallTicksLeft > 0) {
			tickCurtainCallVisual(mc);
			curtainCallTicksLeft--;
		}
		if (falseCollapseTicksLeft > 0) {
			tickFalseCollapseVisual(mc);
			falseCollapseTicksLeft--;
		}
		if (legacyCueTicksLeft > 0) {
			tickLegacyCue(mc);
			legacyCueTicksLeft--;
		}
		// Runs last and only with a world present, so intoxication time pauses while there is no
		// level or player.
		tickIntoxicationState(mc);
	}

	private static void tickIntoxicationState(Minecraft mc) {
		// Once the timer is spent and depth is still above zero, state is cleared once. Depth is
		// then 0, so the clear does not repeat.
		if (intoxicationTicksLeft <= 0 || mc.level == null || mc.player == null) {
			if (intoxicationTicksLeft <= 0 && intoxicationDepth > 0) {
				handleBanquetClear(new CompoundTag());
			}
			return;
		}
		intoxicationTicksLeft--;
		intoxicationLocalTick++;
		// The shader receives the remaining tick count on every tick, not only on sync.
		ShaderHandler.setKumeyuriIntoxicationState(intoxicationDepth, intoxicationSeverity, intoxicationProfile, intoxicationTicksLeft);

		if (intoxicationLocalTick % 6 == 0) {
			Vec3 eye = mc.player.getEyePosition();
			RandomSource random = mc.level.random;
			// Ranges from 1 to 5 particles, so depth 2 gives 3.
			int particles = 1 + Math.min(4, intoxicationDepth);
			for (int i = 0; i < particles; i++) {
				mc.level.addParticle(ParticleTypes.WITCH, eye.x + randomOffset(random, 0.7), eye.y + randomOffset(random, 0.45), eye.z + randomOffset(random, 0.7), randomOffset(random, 0.02), 0.01, randomOffset(random, 0.02));
			}
		}

		// At depth 4 or more with camera_disturb set, an 8-tick rotation starts every 12 local
		// ticks. For example, severity 0.5 gives strength 0.35 + 0.3 = 0.65.
		if (intoxicationCameraDisturbance && intoxicationDepth >= 4 && intoxicationLocalTick % 12 == 0) {
			CompoundTag cameraData = new CompoundTag();
			cameraData.putInt("duration", 8);
			cameraData.putFloat("rotation_strength", Math.min(1.0F, 0.35F + intoxicationSeverity * 0.6F));
			// Chaos overrides the profile with random rotation and an interval of 1.
			cameraData.putString("rotation_type", intoxicationChaos ? "random" : profileToRotationType(intoxicationProfile));
			cameraData.putInt("rotation_interval", intoxicationChaos ? 1 : 2);
			handleRotateCamera(cameraData);
		}

		// Clears on the same tick the timer reaches zero, not one tick later.
		if (intoxicationTicksLeft <= 0) {
			handleBanquetClear(new CompoundTag());
		}
	}

	/**
	 * Any profile not listed, including "random", maps to shake.
	 */
	private static String profileToRotationType(String profile) {
		return switch (profile) {
			case "spin" -> "spin";
			case "drift" -> "tilt";
			case "desync" -> "random";
			default -> "shake";
		};
	}

	private static void tickBanquetVisual(Minecraft mc) {
		if (banquetTicksLeft % 3 != 0) {
			return;
		}
		Vec3 eye = mc.player.getEyePosition();
		RandomSource random = mc.level.random;
		// From 3 to 6 witch particles. At depth 2 or more each one also gets a portal particle, so
		// depth 3 gives 5 of each.
		int count = 2 + Math.min(4, banquetDepth);
		for (int i = 0; i < count; i++) {
			mc.level.addParticle(ParticleTypes.WITCH, eye.x + randomOffset(random, 0.8), eye.y + randomOffset(random, 0.5), eye.z + randomOffset(random, 0.8), randomOffset(random, 0.015), 0.01, randomOffset(random, 0.015));
			if (banquetDepth >= 2) {
				mc.level.addParticle(ParticleTypes.PORTAL, eye.x + randomOffset(random, 1.0), eye.y + randomOffset(random, 0.7), eye.z + randomOffset(random, 1.0), randomOffset(random, 0.03), randomOffset(random, 0.01), randomOffset(random, 0.03));
			}
		}
	}

	private static void tickRoomVisual(Minecraft mc) {
		if (roomPulseTicksLeft % 4 != 0) {
			return;
		}
		Vec3 center = mc.player.position();
		RandomSource random = mc.level.random;
		for (int i = 0; i < 6; i++) {
			// Six points evenly spaced on a ring that turns 0.1 rad per game tick. The radius is
			// 1.6 + 0.18 × depth, so depth 3 gives 2.14 blocks.
			double angle = Math.PI * 2.0D * i / 6.0D + mc.level.getGameTime() * 0.1D;
			double radius = 1.6D + roomPulseDepth * 0.18D;
			mc.level.addParticle(ParticleTypes.END_ROD, center.x + Math.cos(angle) * radius, center.y + 0.2D + random.nextDouble() * 1.2D, center.z + Math.sin(angle) * radius, 0.0D, 0.01D, 0.0D);
		}
	}

	private static void tickCurtainCallVisual(Minecraft mc) {
		// Draws smoke on every other tick of the countdown.
		if (curtainCallTicksLeft % 2 != 0) {
			return;
		}
		Vec3 center = mc.player.position();
		RandomSource random = mc.level.random;
		for (int i = 0; i < 5; i++) {
			mc.level.addParticle(ParticleTypes.SMOKE, center.x + randomOffset(random, 0.7), center.y + random.nextDouble() * 1.6D, center.z + randomOffset(random, 0.7), randomOffset(random, 0.01), 0.03, randomOffset(random, 0.01));
		}
	}

	private static void tickFalseCollapseVisual(Minecraft mc) {
		if (falseCollapseTicksLeft % 2 != 0) {
			return;
		}
		Vec3 center = mc.player.position();
		RandomSource random = mc.level.random;
		for (int i = 0; i < 8; i++) {
			mc.level.addParticle(ParticleTypes.SOUL, center.x + randomOffset(random, 1.1), center.y + random.nextDouble() * 1.9D, center.z + randomOffset(random, 1.1), randomOffset(random, 0.02), 0.04D, randomOffset(random, 0.02));
		}
	}

	private static void tickLegacyCue(Minecraft mc) {
		// Draws a single puff at eye height on every fifth tick.
		if (legacyCueTicksLeft % 5 != 0) {
			return;
		}
		Vec3 eye = mc.player.getEyePosition();
		mc.level.addParticle(ParticleTypes.SMOKE, eye.x, eye.y, eye.z, 0.0D, 0.03D, 0.0D);
	}

	/**
	 * Returns a value in [-scale/2, scale/2), so a scale of 1.0 spreads ±0.5 around the centre.
	 */
	private static double randomOffset(RandomSource random, double scale) {
		return (random.nextDouble() - 0.5D) * scale;
	}

	/**
	 * Subscribed on the client bus; the Post event fires after each client tick, which makes it
	 * the one driver of all countdowns here.
	 */
	@EventBusSubscriber(Dist.CLIENT)
	public static class ClientTicker {
		@SubscribeEvent
		public static void onClientTick(ClientTickEvent.Post event) {
			tickSafeKumeyuriCues();
		}
	}
}
