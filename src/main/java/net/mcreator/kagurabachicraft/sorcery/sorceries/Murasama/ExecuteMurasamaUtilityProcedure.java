/*
 * Performs an instant spin attack on the server. It plays an animation and sound, damages every
 * living entity in the player's box grown by 7, and breaks tagged blocks on a head-height ring of
 * radius 7. It also stores an end tick. onPlayerTick then turns the player's yaw 108 degrees per
 * tick by teleporting in place until the end tick passes, then removes the key.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Murasama;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.BlockBreaker;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.mcreator.kagurabachicraft.util.FloorProtectionRules;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

public class ExecuteMurasamaUtilityProcedure {

	// --- CONFIGURAZIONE ---
	private static final int RADIUS = 7;
	/**
	 * Base value passed through calculateEnchantedBladeDamage once, then dealt to every target.
	 */
	private static final float DAMAGE = 12.0f;
	private static final int ROTATIONS = 3;
	private static final int ROTATION_DURATION_TICKS = 10; // 1/2 secondo (10 tick) per completare le 3 giravolte
	/**
	 * Holds the spin's end tick. A stored 0 or an absent key means no spin is running.
	 */
	private static final String BLENDER_END_TICK_KEY = SorceryNbtKeys.state("Murasama", "blender_end_tick");

	public static void execute(Player player, MurasamaSorcery sorcery) {
		if (!(player.level() instanceof ServerLevel level))
			return;

		// 1. ANIMAZIONE
		PlayerAnimationUtils.playAnimation(player, "murasama_reaper_flash", true);
		level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.2f, 0.7f);

		// 2. AVVIO GIRATORE (Logica Tick)
		player.getPersistentData().putLong(BLENDER_END_TICK_KEY, level.getGameTime() + ROTATION_DURATION_TICKS);

		// 3. DANNO AREA IMMEDIATO
		AABB area = player.getBoundingBox().inflate(RADIUS);
		// The damage area is the player's bounding box grown by 7 on every side, a cube rather
		// than the drawn circle. Entities near its corners are hit up to about 9.9 blocks away
		// horizontally.
		List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, area, e -> e != player && e.isAlive());

		float damage = DamageHelper.calculateEnchantedBladeDamage(player, DAMAGE);

		for (LivingEntity target : targets) {
			AttackData.dealDamage(player, target, damage, "murasama_utility", null);
		}

		// 4. EFFETTI VISIVI (Cerchio statico)
		DustParticleOptions redDust = new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 1.0f);
		Vec3 center = player.position();
		Set<BlockPos> blocksToBreak = new HashSet<>();
		ResourceLocation breakableTag = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "breakable_by_impact");
		// There are 72 samples, one every 5 degrees, each a particle and a block check on the
		// ring.
		for (int i = 0; i < 360; i += 5) {
			double angle = Math.toRadians(i);
			double x = center.x + Math.cos(angle) * RADIUS;
			double z = center.z + Math.sin(angle) * RADIUS;
			// All samples are at eye height, so only blocks at head level on the ring can break.
			double y = player.getEyeY();
			level.sendParticles(redDust, x, y, z, 1, 0, 0, 0, 0);

			// Rompi blocchi lungo il cerchio
			BlockPos blockPos = BlockPos.containing(x, y, z);
			if (level.getBlockState(blockPos).is(BlockTags.create(breakableTag))) {
				if (FloorProtectionRules.shouldSkipBreakUnderOwner(player, blockPos, 2, 2)) {
					continue;
				}
				// The set drops positions sampled twice, which is likely near the ring where
				// adjacent points share a block.
				blocksToBreak.add(blockPos.immutable());
			}
		}
		for (BlockPos pos : blocksToBreak) {
			// Protection is checked again just before each break.
			if (FloorProtectionRules.shouldSkipBreakUnderOwner(player, pos, 2, 2)) {
				continue;
			}
			BlockBreaker.tryBreakGameplayBlock(level, pos, player, false, net.mcreator.kagurabachicraft.combat.destruction.DestructionProfile.LIGHT_SLASH);
		}
		// La rotazione avviene in onPlayerTick
	}

	public static void onPlayerTick(PlayerTickEvent.Post event) {
		Player player = event.getEntity();
		if (player.level().isClientSide())
			return;

		long endTick = player.getPersistentData().getLong(BLENDER_END_TICK_KEY);
		if (endTick == 0)
			return; // Non attivo

		long gameTime = player.level().getGameTime();

		// Rotation runs on each tick while game time is below the end tick, up to 10 ticks.
		if (gameTime < endTick) {
			// Calcola rotazione. 3 giri (1080 gradi) in 10 tick.
			// 1080 / 10 = 108 gradi al tick.
			if (player instanceof ServerPlayer serverPlayer) {
				// 3 turns of 360 over 10 ticks gives 108 degrees per tick.
				float totalRotation = ROTATIONS * 360.0f;
				float yawIncrement = totalRotation / (float) ROTATION_DURATION_TICKS;

				// Modifica visiva e logica dello Yaw (rotazione orizzontale)
				float newYaw = player.getYRot() + yawIncrement;

				// Applichiamo la rotazione
				serverPlayer.teleportTo(serverPlayer.serverLevel(), serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(), newYaw, serverPlayer.getXRot());
			}
		} else {
			// Fine rotazione
			player.getPersistentData().remove(BLENDER_END_TICK_KEY);
		}
	}
}
