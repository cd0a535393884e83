/*
 * Sends a charged sorcery wave forward whose reach, width and damage grow with charge time. The
 * charge is turned into a ratio from 0.1 to 1. The wave then steps 0.75 blocks at a time along the
 * look direction, its radius growing from 1 to a charge-based end radius. At each step it draws a
 * ring of particles, damages living entities not yet hit inside a cube of that radius and collects
 * breakable blocks. Falling-block effects run once the whole path is done.
 */
package net.mcreator.kagurabachicraft.procedures;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.kagurabachicraft.EffectUtils;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class ExecuteIsouSecondaryProcedure {
	public static void execute(Player player, long chargeDuration) {
		if (player == null || !(player.level() instanceof ServerLevel serverLevel))
			return;

		PacketDistributor.sendToPlayersInDimension(serverLevel, new SetupAnimationsProcedure.KagurabachiCraftModAnimationMessage("isou_use", player.getId(), true));

		// Float division is used, so a 30-tick charge gives 0.5. Very short charges are raised to
		// 0.1, and anything over 60 ticks is capped at 1. The sound pitch runs from 0.55 to 1.0.
		float chargeRatio = Mth.clamp(chargeDuration / 60.0f, 0.1f, 1.0f);
		player.level().playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_CHARGE, SoundSource.PLAYERS, 1.5f, 0.5f + (chargeRatio * 0.5f));

		float baseDamage = 6.0f;
		// At ratio 0.5 the base becomes 6 × 1.75 = 10.5 before `DamageHelper` scales it.
		float chargedBaseDamage = baseDamage * (1.0f + 1.5f * chargeRatio); // Max 2.5x
		float finalDamage = DamageHelper.calculate(player, chargedBaseDamage, DamageHelper.DamageType.SORCERY);

		// 3. Define Wave Properties & Collection Sets
		float maxDistance = 8.0f + 12.0f * chargeRatio;
		// At ratio 0.5 the wave reaches 14 blocks and its end radius is 5.
		float startRadius = 1.0f;
		float endRadius = 3.0f + 4.0f * chargeRatio;

		Vec3 lookVec = player.getLookAngle();
		Vec3 startPos = player.getEyePosition(1.0f);
		// The cubes of neighbouring steps overlap, so this list makes sure each entity is damaged
		// once per cast.
		final List<Entity> alreadyHit = new ArrayList<>();
		final Set<BlockPos> blocksToBreak = new HashSet<>();
		final ResourceLocation breakableTag = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "breakable_by_impact");

		// 4. Wave Propagation Loop
		for (double i = 0; i < maxDistance; i += 0.75) {
			// At full charge, steps run from 0 to 19.5, which makes 27 of them, and at 10 blocks
			// the radius is lerp(0.5, 1, 7) = 4.
			Vec3 waveCenter = startPos.add(lookVec.scale(i));
			float currentRadius = Mth.lerp((float) (i / maxDistance), startRadius, endRadius);

			// --- Particle Effects (Advanced Solid Ring) ---
			spawnWaveParticles(serverLevel, waveCenter, lookVec, currentRadius);

			// --- Environmental Interaction Logic ---
			// We need to check all blocks within the current radius.
			AABB waveSegmentHitbox = new AABB(waveCenter, waveCenter).inflate(currentRadius, currentRadius, currentRadius);

			// --- Entity Interaction Logic ---
			List<Entity> entitiesInWave = player.level().getEntities(player, waveSegmentHitbox, e -> e instanceof LivingEntity && !e.is(player) && !alreadyHit.contains(e));
			// The charge duration goes to `dealDamage` as a parameter. Knockback points from this
			// step's centre toward the target, at 1.2 sideways and 0.5 up.
			for (Entity target : entitiesInWave) {
				CompoundTag params = new CompoundTag();
				params.putLong("chargeDuration", chargeDuration);
				AttackData.dealDamage(player, target, finalDamage, "isou_secondary", params);
				Vec3 knockbackDir = target.position().subtract(waveCenter).normalize();
				target.setDeltaMovement(knockbackDir.x * 1.2, 0.5, knockbackDir.z * 1.2);
				target.hurtMarked = true;
				alreadyHit.add(target);
			}

			// Every block in the cube counts, not just those in a sphere, and the set removes
			// blocks seen by several steps.
			BlockPos.betweenClosedStream(waveSegmentHitbox).forEach(pos -> {
				if (player.level().getBlockState(pos).is(BlockTags.create(breakableTag))) {
					// We could add a distance check here to make it spherical,
					// but for the effect, just collecting all touched blocks is fine.
					blocksToBreak.add(pos.immutable());
				}
			});
		}

		// Each collected block is launched once along the look direction, and three of the
		// effect's values grow with the charge ratio.
		for (BlockPos pos : blocksToBreak) {
			EffectUtils.createDirectedFallingBlockEffect(
					serverLevel,
					Vec3.atCenterOf(pos),
					lookVec, // Direction is the wave's forward vector
					1.5,
					1.0 + 0.4 * chargeRatio,
					0.8 + 0.3 * chargeRatio,
					0.3 + 0.2 * chargeRatio,
					1.5F,
					40,
					player);
		}
	}

	// Helper method to draw the advanced ring
	private static void spawnWaveParticles(ServerLevel level, Vec3 center, Vec3 direction, double radius) {
		// The method builds two axes perpendicular to the direction. When the direction is almost
		// vertical, world up would be nearly parallel to it and the cross product would collapse,
		// so the X axis is used.
		Vec3 up = new Vec3(0, 1, 0);
		if (Math.abs(direction.y) > 0.99) {
			up = new Vec3(1, 0, 0);
		}
		Vec3 side = direction.cross(up).normalize();
		Vec3 ringUp = side.cross(direction).normalize();

		// The ring is made of 24 particles placed 15 degrees apart.
		for (int i = 0; i < 360; i += 15) {
			double angle = Math.toRadians(i);
			double x_offset = Math.cos(angle) * radius;
			double y_offset = Math.sin(angle) * radius;
			Vec3 particlePos = center.add(side.scale(x_offset)).add(ringUp.scale(y_offset));
			level.sendParticles(ParticleTypes.SQUID_INK, particlePos.x, particlePos.y, particlePos.z, 1, 0, 0, 0, 0);
		}
	}
}
