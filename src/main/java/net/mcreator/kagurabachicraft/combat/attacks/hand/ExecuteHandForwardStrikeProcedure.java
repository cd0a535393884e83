/*
 * Runs the server side of a heavy forward hand strike. It broadcasts the strike animation, then
 * plays a sonic-boom particle and sound two blocks in front of the eyes. It damages every living,
 * non-allied, non-spectating entity in a short box ahead of the player. Hit targets share one
 * damage value and each gets an impact force; the attack type is stored only when something was
 * hit, while the falling-block effect runs either way.
 */
package net.mcreator.kagurabachicraft.combat.attacks.hand;

import java.util.List;

import net.mcreator.kagurabachicraft.combat.reaction.ImpactSystem;
import net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.mcreator.kagurabachicraft.util.EffectUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class ExecuteHandForwardStrikeProcedure {
	public static void execute(LevelAccessor world, Player player) {
		if (player == null || world.isClientSide())
			return;

		// The look angle is a unit vector, so the scales below are distances in blocks.
		Vec3 lookVec = player.getLookAngle();
		Vec3 startPos = player.getEyePosition(1.0F);
		String animation = "hand_forward_strike";

		playAnimation(world, player, animation, true);

		// --- VISUAL EFFECTS ---
		Vec3 centerOfExplosion = startPos.add(lookVec.scale(2.0));

		if (world instanceof ServerLevel serverLevel) {
			// A massive sonic boom for the impact.
			serverLevel.sendParticles(ParticleTypes.SONIC_BOOM, centerOfExplosion.x, centerOfExplosion.y, centerOfExplosion.z, 1, 0.0D, 0.0D, 0.0D,
					0.0D);
		}
		world.playSound(null, BlockPos.containing(centerOfExplosion), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 1.0f, 1.2f);

		// --- DAMAGE LOGIC ---
		AABB attackBox = new AABB(startPos, startPos.add(lookVec.scale(4.0))).inflate(1.2);
		// The box is axis-aligned, spanning eye to 4 blocks along the look vector and then padded
		// 1.2 each way, so a diagonal look covers a wider area than a straight one; there is no
		// line-of-sight test here.
		List<Entity> entitiesInArea = world.getEntities(player, attackBox, e -> !e.isSpectator() && e instanceof LivingEntity && !e.isAlliedTo(player));

		// Damage uses a base of 8.5 with the UNARMED type and is computed once for all targets.
		if (!entitiesInArea.isEmpty()) {
			// --- DAMAGE CALCULATION ---
			float finalDamage = DamageHelper.calculate(player, 8.5, DamageHelper.DamageType.UNARMED);

			for (Entity target : entitiesInArea) {
				AttackData.dealDamage(player, target, finalDamage, "heavy_hand_forward_strike", null);

				if (target instanceof LivingEntity livingTarget) {
					ImpactSystem.setImpactForce(livingTarget, 1.75f, player);
				}
			}
			// Tell the engine what kind of attack this was
			player.getPersistentData().putString("kbc_combat_last_attack_type", "Heavy");
		}

		// Runs even when nothing was hit, centred on the boom point and aimed along the look
		// vector.
		EffectUtils.createDirectedFallingBlockEffect(world, centerOfExplosion, lookVec, 3.0, 1.4, 0.7, 0.4, 1.5f, 40, player);
	}

	// --- HELPER METHOD TO HANDLE SERVER/CLIENT ROUTING ---
	// isHeavy is not used; the packet is always sent with 'true'.
	private static void playAnimation(LevelAccessor world, Player player, String animation, boolean isHeavy) {
		if (world.isClientSide()) {
			// CLIENT SIDE: Play the animation locally.
			SetupAnimationsHandler.setAnimationClientside(player, animation, true);
		} else {
			// SERVER SIDE: Send a network packet to all players in the dimension.
			if (world instanceof ServerLevel serverLevel) {
				PacketDistributor.sendToPlayersInDimension(serverLevel,
						new SetupAnimationsHandler.KagurabachiCraftModAnimationMessage(animation, player.getId(), true));
			}
		}
	}
}
