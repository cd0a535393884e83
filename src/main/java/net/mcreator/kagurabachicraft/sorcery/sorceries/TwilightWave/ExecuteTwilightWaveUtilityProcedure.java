/*
 * Blasts an area around the player on the server, scaled by how long it was charged. Power is
 * clamped to 0.1–1 and reaches full at 60 ticks. Power sets the radius from 3 to 8, the damage,
 * and the burn length. Every other living entity in range takes the damage plus a TWILIGHT burn.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.TwilightWave;

import net.mcreator.kagurabachicraft.combat.effects.CombatBurningHelper;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public class ExecuteTwilightWaveUtilityProcedure {
	public static void execute(Player player, long chargeDuration) {
		if (player == null || player.level().isClientSide()) return;
		ServerLevel serverLevel = (ServerLevel) player.level();

		// Play activation animation
		PlayerAnimationUtils.playAnimation(player, "twilight_wave_body", true);

		// With 30 ticks, power is 0.5, giving radius 5.5, base damage 12.5 and a burn of 110 + 17
		// = 127. Zero or negative charge still fires at power 0.1.
		float power = Mth.clamp((float)chargeDuration / 60.0f, 0.1f, 1.0f);
		float aoeRadius = 3.0f + (5.0f * power);

		// Damage scales with charge
		float finalDamage = DamageHelper.calculate(player, 5.0f + (power * 15.0f), DamageHelper.DamageType.SORCERY);

		player.level().playSound(null, player.blockPosition(),
				SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.0f, 0.8f + (power * 0.4f));

		serverLevel.sendParticles(ParticleTypes.EXPLOSION_EMITTER, player.getX(), player.getY(), player.getZ(), 1, 0.0, 0.0, 0.0, 0.0);

		serverLevel.sendParticles(ParticleTypes.FLAME, player.getX(), player.getY(), player.getZ(),
				(int)(100 * power), aoeRadius / 2, 0.5, aoeRadius / 2, 0.2);
		// Growing the player's bounding box on every side makes a square area, so its corners
		// reach past aoeRadius.
		AABB damageArea = player.getBoundingBox().inflate(aoeRadius);

		// The filter keeps out the caster and dead entities.
		player.level().getEntitiesOfClass(LivingEntity.class, damageArea, e -> e != player && e.isAlive()).forEach(target -> {
			// Direct Damage
			AttackData.dealDamage(player, target, finalDamage, "twilight_wave_utility_burst", null);

			// Burn that lasts longer with charge
			CombatBurningHelper.applyBurn(player, target, CombatBurningHelper.BurnTier.TWILIGHT,
					110 + (int)(power * 35), "twilight_wave_utility_burst");
		});
	}
}
