/*
 * Runs a heavy attack in two calls that share state through the attacker's persistent data.
 * `execute` checks that a drawn sword, an empty hand or a `hand_weapon` item is held, then records
 * a 60-tick cooldown, a charging flag, a fire tick 10 ticks ahead, the slam flag, the starting
 * rotation and look vector, and the chosen directional attack. It then tells the client and plays
 * a charge sound. `performHeavyAttack` does nothing unless that charging flag is set. It clears
 * the flag, then either launches a slam upward or hands off to the sword or unarmed procedure.
 */
package net.mcreator.kagurabachicraft.procedures;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.network.UpdateDirectionalAttackStatePacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class ExecuteHeavyAttackProcedure {
	/**
	 * `world` is used only for the sound, and all other state is read from the attacker, so a null
	 * attacker exits before anything is written.
	 */
	public static void execute(LevelAccessor world, LivingEntity attacker, boolean isSlamAttack) {
		if (attacker == null)
			return;

		ItemStack mainHandItem = attacker.getMainHandItem();

		// 1. Safety Checks (Sheath and Weapon Type)
		boolean isSwordDrawn = mainHandItem.is(ItemTags.create(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "swords"))) && mainHandItem.getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0) != 1;
		// A sword counts as drawn only when it is in the swords tag and its sheathed component is
		// not 1, so a sheathed sword falls through to the unarmed check. Holding anything that
		// fails both checks returns before any cooldown or flag is stored.
		if (!isSwordDrawn) {
			boolean canPerformUnarmed = mainHandItem.isEmpty() || mainHandItem.is(ItemTags.create(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "hand_weapon")));
			if (!canPerformUnarmed)
				return;
		}

		// 2. Set Cooldowns and Start Charging State
		long currentTime = attacker.level().getGameTime();
		// With game time 1000, the cooldown runs until 1060 and the attack is due at 1010.
		attacker.getPersistentData().putDouble("heavyAttackCooldownUntilTick", currentTime + 60);
		attacker.getPersistentData().putBoolean("isChargingHeavyAttack", true);
		attacker.getPersistentData().putLong("heavyAttackScheduledTick", currentTime + 10); // 10 tick delay
		attacker.getPersistentData().putBoolean("isPerformingSlamAttack", isSlamAttack);

		// 3. Lock in Initial Attack Direction and Rotation
		attacker.getPersistentData().putFloat("heavyAttackInitialYaw", attacker.getYRot());
		attacker.getPersistentData().putFloat("heavyAttackInitialPitch", attacker.getXRot());
		// The rotation and look vector are kept from this moment, apart from the live values,
		// which can change during the 10-tick wait.
		Vec3 initialLookVec = attacker.getLookAngle();
		attacker.getPersistentData().putDouble("heavyAttackInitialLookX", initialLookVec.x);
		attacker.getPersistentData().putDouble("heavyAttackInitialLookY", initialLookVec.y);
		attacker.getPersistentData().putDouble("heavyAttackInitialLookZ", initialLookVec.z);

		// Slam takes priority. A drawn sword gives "dash" while sprinting (and sets the dash flag)
		// or "down" otherwise, and unarmed gives "forward", so "none" is always replaced.
		String initialAttack = "none";
		if (isSlamAttack) {
			initialAttack = "slam";
		} else if (isSwordDrawn) {
			if (attacker.isSprinting()) {
				attacker.getPersistentData().putBoolean("isPerformingDashAttack", true);
				initialAttack = "dash";
			} else {
				initialAttack = "down";
			}
		} else {
			initialAttack = "forward";
		}
		attacker.getPersistentData().putString("selectedDirectionalAttack", initialAttack);

		// The packet's first flag marks charging as active for the client, and it carries the
		// chosen attack and whether a sword is drawn.
		if (attacker instanceof ServerPlayer serverPlayer) {
			// Send the initial state to the client.
			PacketDistributor.sendToPlayer(serverPlayer, new UpdateDirectionalAttackStatePacket(true, initialAttack, isSwordDrawn, false));
		}

		// 5. Play Charge-up Sound
		if (isSwordDrawn) {
			// A drawn sword and unarmed use different charge sounds at different volume and pitch.
			world.playSound(null, attacker.blockPosition(), SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 1.0F, 1.2F);
		} else {
			world.playSound(null, attacker.blockPosition(), SoundEvents.EVOKER_PREPARE_ATTACK, SoundSource.PLAYERS, 0.7F, 1.5F);
		}
	}

	/**
	 * Because the charging flag is cleared at once, a second call does nothing until `execute`
	 * starts a new charge.
	 */
	public static void performHeavyAttack(LevelAccessor world, LivingEntity attacker) {
		if (attacker == null || !attacker.getPersistentData().getBoolean("isChargingHeavyAttack"))
			return;

		attacker.getPersistentData().putBoolean("isChargingHeavyAttack", false);
		if (attacker.getPersistentData().getBoolean("isPerformingSlamAttack")) {
			attacker.getPersistentData().remove("isPerformingSlamAttack");
			// This adds 0.8 upward to the current motion, and `hurtMarked` makes the server send
			// the changed velocity to the client. `isSlammingDown` is left set for other code to
			// act on.
			attacker.setDeltaMovement(attacker.getDeltaMovement().add(0, 0.8, 0));
			attacker.hurtMarked = true;
			attacker.getPersistentData().putBoolean("isSlammingDown", true);
			if (attacker instanceof ServerPlayer serverPlayer) {
				PacketDistributor.sendToPlayer(serverPlayer, new UpdateDirectionalAttackStatePacket(false, "none", false, false));
			}
			attacker.getPersistentData().remove("selectedDirectionalAttack");
		} else {
			// --- REGULAR DIRECTIONAL ATTACK LOGIC ---
			if (attacker instanceof ServerPlayer serverPlayer) {
				PacketDistributor.sendToPlayer(serverPlayer, new UpdateDirectionalAttackStatePacket(false, "none", false, false));
			}
			// The sword check is made again at fire time, not read from a stored value, so
			// swapping items during the charge changes which procedure runs.
			boolean isSwordDrawn = attacker.getMainHandItem().is(ItemTags.create(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "swords"))) && attacker.getMainHandItem().getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0) != 1;

			if (isSwordDrawn) {
				ExecuteSwordHeavyAttackProcedure.execute(world, attacker);
			} else {
				ExecuteUnarmedHeavyAttackProcedure.execute(world, attacker);
			}

			// Both keys are cleared after the hand-off, so the next charge starts without a stale
			// selection or dash flag.
			attacker.getPersistentData().remove("selectedDirectionalAttack");
			attacker.getPersistentData().remove("isPerformingDashAttack");
		}
	}
}
