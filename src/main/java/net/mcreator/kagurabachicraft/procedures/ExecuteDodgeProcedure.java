package net.mcreator.kagurabachicraft.procedures;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.network.PlayEffectPacket;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class ExecuteDodgeProcedure {
	public static void execute(LivingEntity entity, double dirX, double dirZ) {
		// Only the server applies the dodge; on the client this returns at once so charges and
		// cooldowns are never spent twice.
		if (entity == null || entity.level().isClientSide())
			return;
		// A NaN or infinite direction would carry into normalize and setDeltaMovement, so such
		// input is dropped before any state changes.
		if (!Double.isFinite(dirX) || !Double.isFinite(dirZ))
			return;

		if (entity instanceof Player player) {
			CompoundTag nbt = player.getPersistentData();
			// The escape flag is set even when the dodge is then refused by Iai, cooldown or zero
			// charges.
			if (nbt.getBoolean("inClash")) {
				nbt.putBoolean("wantsToEscapeClash", true);
			}
			if (nbt.getBoolean("isCastingIai"))
				return;

			long currentTime = player.level().getGameTime();
			if (currentTime < nbt.getLong("dodgeCooldownUntilTick"))
				return;
			int dodgeCharges = nbt.getInt("dodgeCharges");
			// Only exactly zero is refused; a negative charge count passes this check and is
			// decremented further.
			if (dodgeCharges == 0) {
				player.displayClientMessage(Component.literal("\u00a7cNo dodge charges!"), true);
				if (player instanceof ServerPlayer serverPlayer) {
					long parryReadyTick = nbt.getLong("parryAttemptCooldownUntilTick");
					long heavyReadyTick = nbt.getLong("heavyAttackCooldownUntilTick");
					double mastery = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).seMastery;
					// Extra charges come from mastery above 1 in steps of 2, so mastery 1.0 gives
					// 0 extra, 3.0 gives 1 and 5.9 gives 2.
					int cargasAdicionales = (int) Math.floor(Math.max(0, mastery - 1.0) / 2.0);
					int maxDodges = 1 + cargasAdicionales;
					PacketDistributor.sendToPlayer(serverPlayer,
							new PlayerInputHandler.UpdateHudDataPacket(nbt.getBoolean("CombatMode"),
									0, // 0 cargas de dash
									maxDodges, parryReadyTick, heavyReadyTick));

				}
				return;
			}
			if (player instanceof ServerPlayer serverPlayer) {
				PacketDistributor.sendToPlayer(serverPlayer, new PlayEffectPacket("dodge"));
			}
			String animation = ""; // La animación se decide según el input
			Vec3 movementInput = new Vec3(dirX, 0, dirZ);
			// Input shorter than 0.1 counts as standing still and gets the default dash animation.
			if (movementInput.lengthSqr() > 0.01) { // Si el jugador se está moviendo
				Vec3 normalizedMovement = movementInput.normalize();
				Vec3 flatLookDirection = player.getViewVector(1.0F).multiply(1.0D, 0.0D, 1.0D).normalize();
				double dot = normalizedMovement.dot(flatLookDirection);
				// 0.707 is about cos 45°, so only input within 45° of the look gets "dash" and
				// only within 45° of straight back gets "backstep"; sideways input gets no
				// animation.
				if (dot > 0.707) { // Movimiento hacia adelante
					animation = "dash";
				} else if (dot < -0.707) { // Movimiento hacia atrás
					animation = "backstep";
				}
			} else { // Si no hay movimiento, es un dash por defecto
				animation = "dash";
			}

			// Enviamos el packet de animación a los jugadores de la dimensión
			if (!animation.isEmpty()) {
				// The cast assumes a server level, which the client-side return above guarantees.
				PacketDistributor.sendToPlayersInDimension((ServerLevel) player.level(),
						new SetupAnimationsProcedure.KagurabachiCraftModAnimationMessage(animation, player.getId(),
								true));
			}

			// Charge and cooldown are spent before the impulse, after the effect packet and
			// animation are already sent.
			nbt.putInt("dodgeCharges", dodgeCharges - 1);
			nbt.putLong("dodgeCooldownUntilTick", currentTime + 10L); // Cooldown de 0.5 segundos (10 ticks)

			// Marcar que estamos dasheando
			nbt.putLong("isDashingUntilTick", currentTime + 15L); // Duración del dash

			// ---------- 1. Vector de input normalizado (dirección elegida por el jugador)
			// -------------------
			Vec3 normalizedInput = new Vec3(dirX, 0, dirZ).normalize();

			// Mirada horizontal del jugador
			Vec3 lookDirection = player.getLookAngle().normalize();
			Vec3 flatLookDirection = new Vec3(lookDirection.x, 0, lookDirection.z).normalize();

			// ---------- 2. Sin input o input hacia adelante → dash en la dirección de la mirada
			// ------------
			if (normalizedInput.lengthSqr() < 0.01 || normalizedInput.dot(flatLookDirection) > 0.95) {
				double power = 1.4;
				Vec3 forwardImpulse = lookDirection.scale(power);
				// Reducimos el impulso en Y
				player.setDeltaMovement(forwardImpulse.x, player.getDeltaMovement().y + forwardImpulse.y * 0.7,
						forwardImpulse.z);

			} else {
				// ---------- 3. Backstep / lateral
				// ------------------------------------------------------------
				// Dash hacia la dirección elegida
				double dashPower = 1.4;
				double verticalImpulse = 0.10D; // Pequeño impulso vertical
				Vec3 dashVector = new Vec3(normalizedInput.x * dashPower, verticalImpulse, normalizedInput.z * dashPower);
				player.setDeltaMovement(dashVector.x, player.getDeltaMovement().y + dashVector.y, dashVector.z);
			}

			// Marcamos el movimiento para sincronizarlo con el cliente
			player.hurtMarked = true;

			// Amplifier 255 for 4 ticks gives resistance far past level 5, which blocks all damage
			// during the start of the dash.
			player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 4, 255, false, false));

			if (player.level() instanceof ServerLevel _slevel)
				_slevel.sendParticles(ParticleTypes.POOF, player.getX(), player.getY(0.5), player.getZ(), 20, 0.3, 0.3,
						0.3, 0.1);
		}
	}
}
