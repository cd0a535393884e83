/*
 * Runs a server-side dash strike in two stages. The cast checks the held sword, its sheath value
 * and the player's persistent flags. It then picks a horizontal end point up to 15 blocks ahead,
 * spawns a hidden armor stand as a side camera, slows everything on the path, and stores the
 * start, target and due game tick in the player's persistent data. A player tick handler polls
 * that data: once the tick is due it teleports the player, draws a particle line, damages the
 * living entities in the path box and hands hit players the camera. Wall-clock times stored then
 * drive the camera return and the stand's removal.
 */
package net.mcreator.kagurabachicraft.procedures;

import java.util.List;

import net.mcreator.kagurabachicraft.combat.clash.ClashManager;
import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.client.visual.AfterImageConfig;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.network.visual.TriggerAfterImagePacket;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetCameraPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public class StyleIaiWhitePurityProcedure {

	/**
	 * Upper distance in blocks for both the ray cast and the end point when nothing is hit.
	 */
	private static final double MAX_RANGE = 15.0;
	private static final double BASE_DAMAGE = 25.0;
	/**
	 * Game ticks between the cast and the strike. The path slowness (30 ticks) and the caster's
	 * effects (25 ticks) are sized from it so they outlast the wait.
	 */
	private static final int CAST_DELAY_TICKS = 20;
	/**
	 * Wall-clock milliseconds after the strike before the camera returns; the stand is removed one
	 * second after that.
	 */
	private static final long CAMERA_EXTRA_MILLIS = 400L;
	private static final double CAMERA_OFFSET_DISTANCE = 8.0;
	private static final double CAMERA_HEIGHT_OFFSET = 4.0;
	private static final double CAMERA_LOOK_AHEAD = 2.0;
	private static final double PARTICLE_SPACING = 0.1;
	private static final double PARTICLE_Y_OFFSET = 1.0;
	private static final float CAMERA_ANGLE_OFFSET = 15.0f;

	/**
	 * Returns true only when the strike is scheduled. The clash attempt runs before every check,
	 * so it happens even when the cast is refused or runs on the client.
	 */
	public static boolean execute(Player player) {
		ClashManager.tryInitiateClash(player);

		if (player.level().isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
			return false;
		}

		ItemStack mainHandItem = player.getMainHandItem();
		TagKey<Item> swordsTag = TagKey.create(Registries.ITEM, ResourceLocation.tryParse("kagurabachi_craft:swords"));
		if (!mainHandItem.is(swordsTag)) {
			return false;
		}

		// A missing component reads as 1, so a sword without it counts as drawn-ready and may
		// cast; only an explicit 0 refuses.
		Integer sheathed = mainHandItem.getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 1);
		if (sheathed == 0) {
			return false;
		}

		CompoundTag nbt = player.getPersistentData();
		// Refusing while a strike is pending keeps a second cast from overwriting the stored
		// positions and camera stand id.
		if (nbt.getBoolean("isSchedulingTeleport") || nbt.getBoolean("inClash"))
			return false;

		ServerLevel serverLevel = (ServerLevel) player.level();
		PacketDistributor.sendToPlayersInDimension(serverLevel, new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage("iai_white_purity", serverPlayer.getId(), true));

		// The path starts one block above the feet; the same point anchors the particle line and
		// the path box.
		Vec3 startPos = player.position().add(0, 1.0, 0);
		Vec3 lookVec = player.getLookAngle();

		// Flatten look vector for horizontal movement
		Vec3 horizontalLookVec = new Vec3(lookVec.x, 0, lookVec.z);
		// Looking almost straight up or down leaves no usable horizontal part, so the body yaw
		// supplies a horizontal direction instead.
		if (horizontalLookVec.lengthSqr() < 0.001) {
			horizontalLookVec = Vec3.directionFromRotation(0, player.getYRot());
		} else {
			horizontalLookVec = horizontalLookVec.normalize();
		}

		Vec3 rayTraceEnd = player.getEyePosition().add(horizontalLookVec.scale(MAX_RANGE));
		BlockHitResult rayTrace = player.level().clip(new ClipContext(player.getEyePosition(), rayTraceEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));

		Vec3 endPos;
		if (rayTrace.getType() == HitResult.Type.MISS) {
			endPos = startPos.add(horizontalLookVec.scale(MAX_RANGE));
		} else {
			// On a block hit the end is pulled back by the player's width, e.g. a wall 10 blocks
			// away with width 0.6 puts the end about 9.4 blocks out, outside the block.
			endPos = rayTrace.getLocation().subtract(horizontalLookVec.scale(player.getBbWidth()));
		}

		Vec3 midpoint = startPos.add(endPos).scale(0.5);
		Vec3 moveDirection = endPos.subtract(startPos).normalize();
		// When the end lands on the start, e.g. a wall right in front, the difference is near zero
		// and the horizontal look vector is used instead.
		if (moveDirection.lengthSqr() < 0.001) {
			moveDirection = horizontalLookVec;
		}

		Vec3 perpendicular = calculatePerpendicular(moveDirection);
		// The camera sits 8 blocks to the side of the path's midpoint and 4 blocks up, so it views
		// the dash side-on.
		Vec3 cameraPos = midpoint.add(perpendicular.scale(CAMERA_OFFSET_DISTANCE)).add(0, CAMERA_HEIGHT_OFFSET, 0);

		ArmorStand cameraStand = new ArmorStand(serverLevel, cameraPos.x, cameraPos.y, cameraPos.z);
		cameraStand.setInvisible(true);
		cameraStand.setNoGravity(true);

		byte flags = cameraStand.getEntityData().get(ArmorStand.DATA_CLIENT_FLAGS);
		// Sets two extra bits in the stand's client flag byte and keeps the bits already there.
		flags = (byte) (flags | 0x10 | 0x08);
		cameraStand.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, flags);

		Vec3 lookTarget = midpoint.add(moveDirection.scale(CAMERA_LOOK_AHEAD));
		Vec3 delta = lookTarget.subtract(cameraPos);
		// atan2 minus 90 converts to Minecraft yaw, where 0 faces +z. A target straight along +z
		// gives 90 - 90 + 15 = 15 degrees. The 15-degree offset turns the view off the look
		// target. Pitch is negated because positive pitch looks down.
		float cameraYaw = (float) (Math.toDegrees(Math.atan2(delta.z, delta.x)) - 90 + CAMERA_ANGLE_OFFSET);
		float cameraPitch = (float) -Math.toDegrees(Math.atan2(delta.y, Math.sqrt(delta.x * delta.x + delta.z * delta.z)));

		cameraStand.setYRot(cameraYaw);
		cameraStand.setXRot(cameraPitch);
		cameraStand.setYHeadRot(cameraYaw);
		cameraStand.yBodyRot = cameraYaw;

		// The stand is added to the level before the camera packet refers to it.
		serverLevel.addFreshEntity(cameraStand);
		serverPlayer.connection.send(new ClientboundSetCameraPacket(cameraStand));

		long scheduledTick = player.level().getGameTime() + CAST_DELAY_TICKS;
		// These keys are the hand-off to the tick handler and performScheduledTeleport. The stand
		// id is only useful while that entity stays loaded in this level.
		nbt.putBoolean("isSchedulingTeleport", true);
		nbt.putLong("teleportScheduledTick", scheduledTick);
		nbt.putDouble("teleportStartX", startPos.x);
		nbt.putDouble("teleportStartY", startPos.y);
		nbt.putDouble("teleportStartZ", startPos.z);
		nbt.putDouble("teleportTargetX", endPos.x);
		nbt.putDouble("teleportTargetY", endPos.y);
		nbt.putDouble("teleportTargetZ", endPos.z);
		nbt.putInt("iaiCameraStand", cameraStand.getId());
		nbt.putBoolean("iaiCameraActive", true);
		nbt.putBoolean("isCastingIai", true);

		// The box wraps the segment with 2 blocks of slack sideways and 1 vertically; the strike
		// later rebuilds the same box.
		AABB pathBox = new AABB(startPos, endPos).inflate(2.0, 1.0, 2.0);
		List<LivingEntity> entitiesOnPath = serverLevel.getEntitiesOfClass(LivingEntity.class, pathBox, e -> e != player && e.isAlive());

		for (LivingEntity entity : entitiesOnPath) {
			// Amplifier 255 slowness for 30 ticks holds entities on the path in place past the
			// 20-tick delay.
			entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, CAST_DELAY_TICKS + 10, 255, false, false));
		}

		int effectDuration = CAST_DELAY_TICKS + 5;
		serverPlayer.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, effectDuration, 255, false, false, false));
		serverPlayer.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, effectDuration, 255, false, false, false));
		serverPlayer.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, effectDuration, 1, false, false, false));

		AfterImageConfig config = new AfterImageConfig(40, 0, new Vec3(1.0f, 1.0f, 1.0f), 0.7f, 10);
		// Every player in the dimension is told to draw the afterimage from the start point to the
		// end point.
		TriggerAfterImagePacket packet = new TriggerAfterImagePacket(player.getId(), config, startPos, endPos);
		PacketDistributor.sendToPlayersInDimension(serverLevel, packet);

		return true;
	}

	/**
	 * Rotates the horizontal part of the direction by 90 degrees in the xz plane: (x, z) becomes
	 * (z, -x), e.g. (0, 0, 1) gives (1, 0, 0). A nearly vertical direction (|y| > 0.9) falls back
	 * to the x axis.
	 */
	private static Vec3 calculatePerpendicular(Vec3 direction) {
		if (Math.abs(direction.y) > 0.9) {
			return new Vec3(1, 0, 0);
		}
		Vec3 horizontal = new Vec3(direction.x, 0, direction.z).normalize();
		return new Vec3(horizontal.z, 0, -horizontal.x).normalize();
	}

	/**
	 * Called by the tick handler once the due tick is reached. The null check and the flag check
	 * make any extra call do nothing.
	 */
	public static void performScheduledTeleport(ServerPlayer serverPlayer) {
		if (serverPlayer == null)
			return;

		CompoundTag nbt = serverPlayer.getPersistentData();
		if (!nbt.getBoolean("isSchedulingTeleport"))
			return;

		// A clash that cancelled the attack ends the cast with a block sound and clears the
		// schedule, and sets the camera return and stand removal times.
		if (nbt.getBoolean("clashCancelledAttack")) {
			nbt.remove("isPendingClash");
			nbt.remove("clashCancelledAttack");
			nbt.putLong("iaiCameraReturnTime", System.currentTimeMillis() + CAMERA_EXTRA_MILLIS);
			nbt.putLong("iaiCameraStandRemoveTime", System.currentTimeMillis() + CAMERA_EXTRA_MILLIS + 1000L);
			serverPlayer.level().playSound(null, serverPlayer.blockPosition(), SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 1.0f, 0.8f);
			nbt.putBoolean("isSchedulingTeleport", false);
			nbt.remove("teleportScheduledTick");
			nbt.putBoolean("isCastingIai", false);
			return;
		}

		Vec3 startPos = new Vec3(nbt.getDouble("teleportStartX"), nbt.getDouble("teleportStartY"), nbt.getDouble("teleportStartZ"));
		Vec3 endPos = new Vec3(nbt.getDouble("teleportTargetX"), nbt.getDouble("teleportTargetY"), nbt.getDouble("teleportTargetZ"));

		int cameraStandId = nbt.getInt("iaiCameraStand");
		// The stand is looked up before teleporting. If it is gone, hit players keep their own
		// view.
		Entity cameraStandEntity = serverPlayer.level().getEntity(cameraStandId);

		serverPlayer.teleportTo(endPos.x, endPos.y, endPos.z);

		ServerLevel serverLevel = (ServerLevel) serverPlayer.level();
		serverLevel.playSound(null, serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1, 1.5F);

		Vec3 particleStart = new Vec3(startPos.x, startPos.y, startPos.z);
		Vec3 particleEnd = new Vec3(endPos.x, endPos.y, endPos.z);

		spawnFireworkParticlesAlongLine(serverLevel, particleStart, particleEnd);

		AABB pathBoundingBox = new AABB(startPos, endPos).inflate(2.0, 1.0, 2.0);
		// Entities are queried again at strike time, so anything that entered the box during the
		// delay is hit and anything that left is not.
		List<LivingEntity> targets = serverLevel.getEntitiesOfClass(LivingEntity.class, pathBoundingBox, e -> e != serverPlayer && e.isAlive());

		// Damage is computed once and applied equally to every target.
		float finalDamage = DamageHelper.calculate(serverPlayer, BASE_DAMAGE, DamageHelper.DamageType.SWORD);
		DamageSource damageSource = serverPlayer.damageSources().playerAttack(serverPlayer);

		for (LivingEntity target : targets) {
			target.hurt(damageSource, finalDamage);

			// Hit players get the caster's stand and their own return time but no removal time;
			// only the caster's entry removes the stand.
			if (target instanceof ServerPlayer targetPlayer && cameraStandEntity != null) {
				targetPlayer.connection.send(new ClientboundSetCameraPacket(cameraStandEntity));
				CompoundTag targetNbt = targetPlayer.getPersistentData();
				targetNbt.putBoolean("iaiCameraActive", true);
				targetNbt.putInt("iaiCameraStand", cameraStandId);
				targetNbt.putLong("iaiCameraReturnTime", System.currentTimeMillis() + CAMERA_EXTRA_MILLIS);
			}
		}

		// Both deadlines use wall-clock milliseconds, not game ticks: return at now + 400 ms,
		// removal at now + 1400 ms, so the stand outlives the view by one second.
		nbt.putLong("iaiCameraReturnTime", System.currentTimeMillis() + CAMERA_EXTRA_MILLIS);
		nbt.putLong("iaiCameraStandRemoveTime", System.currentTimeMillis() + CAMERA_EXTRA_MILLIS + 1000L);
		nbt.putBoolean("isSchedulingTeleport", false);
		nbt.remove("teleportScheduledTick");
		nbt.putBoolean("isCastingIai", false);

		// The caster's 25-tick effects would outlast the strike at tick 20, so they are cleared
		// here.
		serverPlayer.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
		serverPlayer.removeEffect(MobEffects.DIG_SLOWDOWN);
		serverPlayer.removeEffect(MobEffects.WEAKNESS);
	}

	private static void spawnFireworkParticlesAlongLine(ServerLevel level, Vec3 start, Vec3 end) {
		Vec3 direction = end.subtract(start);
		double distance = direction.length();
		Vec3 step = direction.normalize().scale(PARTICLE_SPACING);

		// One particle every 0.1 blocks, loop inclusive: a 15-block line gives 150 steps and 151
		// particles, the last at the end. A zero-length line gives one particle at the start.
		int steps = (int) (distance / PARTICLE_SPACING);
		for (int i = 0; i <= steps; i++) {
			Vec3 pos = start.add(step.scale(i));
			level.sendParticles(ParticleTypes.FIREWORK, pos.x, pos.y, pos.z, 1, 0.0, 0.0, 0.0, 0.0);
		}
	}

	/**
	 * Server-side checks run in a fixed order every player tick: the due strike, then camera
	 * return, then stand removal.
	 */
	@EventBusSubscriber
	public static class TickSubscriber {
		@SubscribeEvent
		public static void onPlayerTick(PlayerTickEvent.Post event) {
			Player player = event.getEntity();
			if (player == null || player.level().isClientSide())
				return;

			CompoundTag nbt = player.getPersistentData();

			// Teleport scheduling
			if (nbt.getBoolean("isSchedulingTeleport")) {
				long scheduled = nbt.getLong("teleportScheduledTick");
				// Using >= means a strike still fires on a later tick if the exact tick was
				// passed.
				if (player.level().getGameTime() >= scheduled && player instanceof ServerPlayer sp) {
					performScheduledTeleport(sp);
				}
			}

			// Handle camera reset on time
			if (nbt.contains("iaiCameraReturnTime") && nbt.getBoolean("iaiCameraActive")) {
				long returnTime = nbt.getLong("iaiCameraReturnTime");
				if (System.currentTimeMillis() >= returnTime && player instanceof ServerPlayer sp) {
					sp.connection.send(new ClientboundSetCameraPacket(sp));
					nbt.remove("iaiCameraReturnTime");
					nbt.putBoolean("iaiCameraActive", false);
				}
			}

			// Handle delayed removal of camera stands
			if (nbt.contains("iaiCameraStandRemoveTime")) {
				long removeTime = nbt.getLong("iaiCameraStandRemoveTime");
				if (System.currentTimeMillis() >= removeTime) {
					int cameraId = nbt.getInt("iaiCameraStand");
					Entity cameraStand = player.level().getEntity(cameraId);
					if (cameraStand != null) {
						cameraStand.discard();
					}
					nbt.remove("iaiCameraStandRemoveTime");
					nbt.remove("iaiCameraStand");
				}
			}
		}
	}
}
