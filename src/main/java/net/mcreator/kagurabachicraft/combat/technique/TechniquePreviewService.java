/*
 * Builds the numbers a player sees before using a technique. It takes the variant's base HP and
 * stability damage and scales them by the player's damage calculation and the attack's balance
 * entry. If the player has a live locked-on living entity, it also runs the HP figure through the
 * NPC resistance step and caps stability at that entity's maximum stability.
 */
package net.mcreator.kagurabachicraft.combat.technique;

import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.stability.ApplyNPCResistanceProcedure;
import net.mcreator.kagurabachicraft.combat.stability.StabilityManager;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class TechniquePreviewService {
	private TechniquePreviewService() {
	}

	public static TechniquePreviewSnapshot build(Player player, TechniqueVariantDefinition variant) {
		TechniqueCombatProfile profile = variant.combatProfile();
		TechniqueBalanceTable.AttackBalance balance = TechniqueBalanceTable.resolveAttackBalance(variant.attackIdHint());
		float baseHp = profile.baseHpDamage();
		float baseStability = profile.baseStabilityDamage();
		// HP goes through DamageHelper first and the balance scale after, while stability skips
		// DamageHelper and is clamped so it is never negative.
		float currentHp = DamageHelper.calculate(player, baseHp) * balance.hpScale();
		float currentStability = Math.max(0.0F, baseStability * balance.stabilityScale());
		// Target values start equal to the current ones, so without a valid lock target the
		// snapshot repeats them.
		float targetHp = currentHp;
		float targetStability = currentStability;
		boolean hasTarget = false;
		String targetName = "";
		// A missing key reads as 0 from the persistent tag, which the check below treats as no
		// lock.
		int lockOnTargetId = player.getPersistentData().getInt("kbc_lock_on_target_id");
		if (lockOnTargetId > 0) {
			Entity entity = player.level().getEntity(lockOnTargetId);
			// An unloaded, non-living or dead entity leaves hasTarget false and the target name
			// empty.
			if (entity instanceof LivingEntity livingTarget && livingTarget.isAlive()) {
				hasTarget = true;
				targetName = livingTarget.getDisplayName().getString();
				DamageSource source = player.damageSources().playerAttack(player);
				targetHp = ApplyNPCResistanceProcedure.execute(livingTarget, source, currentHp);
				// Stability damage shown against a target never exceeds the target's maximum
				// stability.
				targetStability = Math.min(currentStability, StabilityManager.getMaxStability(livingTarget));
			}
		}
		return new TechniquePreviewSnapshot(
				variant.techniqueId().toString(),
				variant.variantId(),
				baseHp,
				baseStability,
				currentHp,
				currentStability,
				targetHp,
				targetStability,
				hasTarget,
				targetName
		);
	}
}
