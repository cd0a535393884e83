package net.mcreator.kagurabachicraft.sorcery.sorceries.Tobimune;

import java.util.List;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.entity.npc.samura.NPCTobimuneUtilityProcedure;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Phoenix Evasion for players. The state is the same persistent data the Samura NPC uses, so
 * activation, the feather positions, the tick and the evasion teleport are shared with
 * NPCTobimuneUtilityProcedure; only the phoenix strike is player-specific.
 */
public class ExecuteTobimuneUtilityProcedure {
	/**
	 * Half-width of the search cube around the player's feet. The cube is 48 blocks across, so its
	 * corners lie farther than 24 blocks.
	 */
	private static final double STRIKE_RANGE = 24.0;
	/**
	 * A feather farther than this from the target is not used for the strike.
	 */
	private static final double STRIKE_MAX_FEATHER_DISTANCE = 8.0;

	/**
	 * Toggles the evasion: an active one ends, otherwise it starts with fresh feather positions.
	 */
	public static void execute(Player player) {
		if (player == null || player.level().isClientSide())
			return;
		// The stored active flag alone decides between ending and starting the evasion.
		if (player.getPersistentData().getBoolean(SorceryNbtKeys.TOBIMUNE_PHOENIX_EVASION_ACTIVE))
			NPCTobimuneUtilityProcedure.deactivate(player);
		else
			NPCTobimuneUtilityProcedure.activate(player);
	}

	public static void tick(Player player) {
		NPCTobimuneUtilityProcedure.tick(player);
	}

	public static boolean tryEvasionTeleport(Player player) {
		// A null player returns false without reaching the shared procedure.
		return player != null && NPCTobimuneUtilityProcedure.tryEvasionTeleport(player);
	}

	/**
	 * Teleports to the feather nearest the target under the crosshair and strikes it. Returns false,
	 * leaving everything unchanged, when there is no such target or no feather near it.
	 */
	public static boolean handlePhoenixStrike(Player player) {
		if (!(player instanceof ServerPlayer serverPlayer) || !player.isAlive())
			return false;
		LivingEntity target = findCrosshairTarget(player);
		if (target == null)
			return false;
		Vec3 feather = null;
		// Distances are compared squared (8 × 8 = 64). Because of <=, a feather exactly 8 blocks
		// away counts, and on a tie the later feather wins.
		double bestDistance = STRIKE_MAX_FEATHER_DISTANCE * STRIKE_MAX_FEATHER_DISTANCE;
		for (Vec3 position : NPCTobimuneUtilityProcedure.getFeatherPositions(player)) {
			double distance = position.distanceToSqr(target.position());
			if (distance <= bestDistance) {
				bestDistance = distance;
				feather = position;
			}
		}
		if (feather == null)
			return false;

		// Aims from where the eyes will be after the teleport, eye height above the feather,
		// toward the centre of the target's box.
		Vec3 lookDir = target.getBoundingBox().getCenter().subtract(feather.add(0.0, player.getEyeHeight(), 0.0)).normalize();
		// In Minecraft, yaw 0 faces +z. For example, lookDir (0, 0, 1) gives atan2 = 90, minus 90
		// = 0. Pitch is positive downward, hence -y.
		float yaw = (float) Mth.wrapDegrees(Mth.atan2(lookDir.z, lookDir.x) * (180D / Math.PI) - 90.0);
		float pitch = (float) Mth.wrapDegrees(Mth.atan2(-lookDir.y, Math.sqrt(lookDir.x * lookDir.x + lookDir.z * lookDir.z)) * (180D / Math.PI));
		serverPlayer.teleportTo(serverPlayer.serverLevel(), feather.x, feather.y, feather.z, yaw, pitch);
		// Clears any fall built up before the teleport, so it is not applied on the next landing.
		player.fallDistance = 0;

		float damage = DamageHelper.calculate(player, TobimuneConfig.PHOENIX_EVASION_TP_DAMAGE, DamageHelper.DamageType.SORCERY);
		AttackData.dealDamage(player, target, damage, "tobimune_phoenix_strike", null);
		player.level().playSound(null, player.blockPosition(), SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 1.0f, 1.4f);
		return true;
	}

	/**
	 * The living entity best aligned with the look direction, within about 18 degrees of it.
	 */
	private static LivingEntity findCrosshairTarget(Player player) {
		Vec3 eye = player.getEyePosition();
		Vec3 look = player.getLookAngle();
		List<LivingEntity> candidates = player.level().getEntitiesOfClass(LivingEntity.class, new AABB(player.position(), player.position()).inflate(STRIKE_RANGE),
				e -> e != player && e.isAlive() && !e.isRemoved());
		LivingEntity best = null;
		// A dot product of 0.95 is about 18 degrees, and the check is strict. An entity whose eyes
		// coincide with the player's normalizes to a zero vector, scores 0 and is never chosen.
		double bestAlignment = 0.95;
		for (LivingEntity entity : candidates) {
			double alignment = look.dot(entity.getEyePosition().subtract(eye).normalize());
			if (alignment > bestAlignment) {
				bestAlignment = alignment;
				best = entity;
			}
		}
		return best;
	}
}
