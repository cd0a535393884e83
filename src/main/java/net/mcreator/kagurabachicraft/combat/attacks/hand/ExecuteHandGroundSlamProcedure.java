/*
 * Runs the server side of a heavy hand ground slam. It broadcasts the slam animation and sets off
 * explosion particles and sound at the block under the player. It damages living, non-allied,
 * non-spectating entities in a wide box around that block. Targets share one damage value and each
 * gets an impact force; the attack type is recorded only on a hit, and falling blocks are thrown
 * either way.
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

public class ExecuteHandGroundSlamProcedure {
	public static void execute(LevelAccessor world, Player player) {
		if (player == null || world.isClientSide())
			return;

		playAnimation(world, player, "hand_ground_slam", true);

		// --- IMPACT EFFECTS ---
		BlockPos impactPos = player.blockPosition().below();

		if (world instanceof ServerLevel serverLevel) {
			// Two emitters spawn at the centre of the top face of the block below, which is the
			// player's foot level.
			serverLevel.sendParticles(ParticleTypes.EXPLOSION_EMITTER, impactPos.getX() + 0.5, impactPos.getY() + 1, impactPos.getZ() + 0.5, 2, 0.0D,
					0.0D, 0.0D, 0.0D);
		}
		world.playSound(null, impactPos, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.5f, 1.0f);

		// --- DAMAGE LOGIC ---
		AABB groundSlamBox = new AABB(impactPos).inflate(5.0, 3.0, 5.0);
		// The box starts as the single block under the player and is padded 5 horizontally and 3
		// vertically, giving an 11 × 7 × 11 region with no line-of-sight check.
		List<Entity> entitiesToSlam = world.getEntities(player, groundSlamBox,
				e -> !e.isSpectator() && e instanceof LivingEntity && !e.isAlliedTo(player));

		// Damage uses a base of 9.5 with the UNARMED type and is computed once for the whole
		// group.
		if (!entitiesToSlam.isEmpty()) {
			// --- DAMAGE CALCULATION ---
			float finalDamage = DamageHelper.calculate(player, 9.5, DamageHelper.DamageType.UNARMED);

			for (Entity target : entitiesToSlam) {
				AttackData.dealDamage(player, target, finalDamage, "heavy_hand_ground_slam", null);

				if (target instanceof LivingEntity livingTarget) {
					ImpactSystem.setImpactForce(livingTarget, 1.75f, player);
				}
			}
			// Tell the engine what kind of attack this was
			player.getPersistentData().putString("kbc_combat_last_attack_type", "Heavy");
		}
		// Falling blocks spread from the centre of the impact block whether or not anything was
		// hit.
		EffectUtils.createFallingBlockEffect(world, Vec3.atCenterOf(impactPos), 5.0, 0.7, 1.0, 2.0f, 40, player);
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
