package net.mcreator.kagurabachicraft.entity.npc;

import net.mcreator.kagurabachicraft.combat.attacks.AttackTickRecorder;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * NPC counterpart of the player light attack: the NPC turns to face its target and swings one step
 * of its sword or unarmed combo through NPCAreaAttackProcedure. The combat goals own the cooldown.
 */
public final class NPCLightAttackProcedure {
	private NPCLightAttackProcedure() {
	}

	/**
	 * Does nothing on the client, for any null argument, or when either side is dead. A missing
	 * parry-stun entry reads 0, so an NPC never parried is not held back; a stunned NPC swings
	 * again the tick after the stored time.
	 */
	public static void execute(Level level, LivingEntity npc, LivingEntity target) {
		if (level == null || npc == null || target == null || level.isClientSide())
			return;
		if (!npc.isAlive() || !target.isAlive())
			return;
		// A parried NPC cannot swing until its stun has passed.
		if (level.getGameTime() <= npc.getPersistentData().getLong(SorceryNbtKeys.COMBAT_PARRY_STUNNED_UNTIL))
			return;

		faceTarget(npc, target);
		npc.swing(InteractionHand.MAIN_HAND, true);
		// Recorded before the swing lands, so a parry check during the hit already sees this
		// attack tick.
		AttackTickRecorder.execute(npc);
		NPCAreaAttackProcedure.execute(level, npc);
	}

	/**
	 * The slash is built from the NPC's look direction, so the body, head and pitch are turned to
	 * the target's eyes at once instead of waiting for the look control.
	 */
	private static void faceTarget(LivingEntity npc, LivingEntity target) {
		Vec3 toTarget = target.getEyePosition().subtract(npc.getEyePosition());
		double horizontal = Math.sqrt(toTarget.x * toTarget.x + toTarget.z * toTarget.z);
		// atan2 gives the angle from +X; subtracting 90 turns it into Minecraft yaw, where 0 faces
		// +Z. For a target due +Z: 90 - 90 = 0.
		float yaw = (float) (Mth.atan2(toTarget.z, toTarget.x) * (180D / Math.PI)) - 90.0F;
		// Negated because Minecraft pitch is negative when looking up; a target 1 block up and 1
		// block across gives -45.
		float pitch = (float) -(Mth.atan2(toTarget.y, horizontal) * (180D / Math.PI));
		npc.setYRot(yaw);
		npc.setXRot(pitch);
		npc.setYHeadRot(yaw);
		npc.setYBodyRot(yaw);
	}
}
