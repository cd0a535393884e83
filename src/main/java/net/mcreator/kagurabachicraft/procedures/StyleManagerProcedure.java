/*
 * Keeps a per-player style score in persistent data, capped at 1100, and mirrors it to the owning
 * client by packet. Hits reach addComboPoint, which tracks a combo count and the set of attack
 * types within a 40-tick window and turns damage into points. The flat bonuses, sorcery damage and
 * kills made in combat mode add further points. Every gain passes through addStylePoints, which
 * ignores the client side and players not in combat mode. Each server tick the score drains by 0.5
 * and a lapsed combo is reset. A nested class also registers three network payloads.
 */
package net.mcreator.kagurabachicraft.procedures;

import net.mcreator.kagurabachicraft.network.ClashQTEInputPacket;
import net.mcreator.kagurabachicraft.network.ClashQTEPacket;
import net.mcreator.kagurabachicraft.network.UpdateStyleDataPacket;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber
public class StyleManagerProcedure {
	// --- Rank Thresholds ---
	public static final double RANK_C_THRESHOLD = 0.0;
	public static final double RANK_B_THRESHOLD = 200.0;
	public static final double RANK_A_THRESHOLD = 500.0;
	public static final double RANK_S_THRESHOLD = 1000.0;
	/**
	 * 1000 + 100 = 1100, so the score can rise 100 points past the S threshold.
	 */
	public static final double MAX_STYLE_POINTS = RANK_S_THRESHOLD + 100.0;

	// --- Point Generation Balancing ---
	public static final double DAMAGE_TO_STYLE_RATIO = 1.0;
	public static final double AERIAL_BONUS_MODIFIER = 1.25;
	public static final double POINTS_FOR_PARRY = 250.0;

	// --- Combo & Style System ---
	public static final double COMBO_TIMEOUT = 40.0;
	public static final double COMBO_MULTIPLIER = 0.1;
	public static final double DIVERSITY_BONUS = 50.0;

	// --- Specific Action Bonuses ---
	public static final double IMPACT_BONUS = 150.0;
	public static final double FINISHER_BONUS = 300.0;
	public static final double SORCERY_BONUS_MULTIPLIER = 1.5;
	public static final double BACKSTAB_BONUS = 200.0;

	/**
	 * Only the upper cap is applied here. The client is updated on every call, even when the score
	 * is already at the cap.
	 */
	public static void addStylePoints(Player player, double pointsToAdd) {
		if (player.level().isClientSide() || !player.getPersistentData().getBoolean("CombatMode"))
			return;

		CompoundTag nbt = player.getPersistentData();
		double currentPoints = nbt.getDouble("stylePoints");
		double newPoints = Math.min(MAX_STYLE_POINTS, currentPoints + pointsToAdd);

		nbt.putDouble("stylePoints", newPoints);
		sendUpdateToClient(player, newPoints);
	}

	@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD)
	public static class NetworkRegistration {
		@SubscribeEvent
		public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
			// Registers two server-to-client payloads and one client-to-server payload under the
			// "kagurabachi_craft" namespace.
			final PayloadRegistrar registrar = event.registrar("kagurabachi_craft").versioned("1.0");
			registrar.playToClient(UpdateStyleDataPacket.TYPE, UpdateStyleDataPacket.STREAM_CODEC, (payload, context) -> UpdateStyleDataPacket.handleData(payload, context));
			registrar.playToClient(ClashQTEPacket.TYPE, ClashQTEPacket.STREAM_CODEC, (payload, context) -> ClashQTEPacket.handleData(payload, context));
			registrar.playToServer(ClashQTEInputPacket.TYPE, ClashQTEInputPacket.STREAM_CODEC, (payload, context) -> ClashQTEInputPacket.handleData(payload, context));
		}
	}

	/**
	 * Worked example: the third hit within the window, 10 damage, a new type, airborne. Base 10,
	 * combo 10 × 0.3 = 3, diversity 50, aerial 10 × 0.25 = 2.5, total 65.5.
	 */
	public static void addComboPoint(Player player, String attackType, float damageAmount) {
		CompoundTag nbt = player.getPersistentData();
		long currentTime = player.level().getGameTime();
		long lastAttackTime = nbt.getLong("styleComboLastTick");
		int comboCount = nbt.getInt("styleComboCount");
		String attackTypes = nbt.getString("styleComboAttackTypes");

		// A gap of more than 40 ticks starts a fresh combo. A player with no stored tick reads 0,
		// so the first hit also starts fresh.
		if (currentTime - lastAttackTime > COMBO_TIMEOUT) {
			comboCount = 0;
			attackTypes = "";
		}

		comboCount++;
		boolean isNewType = !attackTypes.contains(attackType);
		if (isNewType) {
			attackTypes = attackTypes.isEmpty() ? attackType : attackTypes + "," + attackType;
		}

		double basePoints = damageAmount * DAMAGE_TO_STYLE_RATIO;
		double comboBonus = basePoints * (comboCount * COMBO_MULTIPLIER);
		double diversityBonus = isNewType ? DIVERSITY_BONUS : 0.0;
		double aerialBonus = !player.onGround() ? (basePoints * (AERIAL_BONUS_MODIFIER - 1.0)) : 0.0;

		double totalPoints = basePoints + comboBonus + diversityBonus + aerialBonus;

		// Combo state is saved even when addStylePoints then ignores the gain outside combat mode.
		nbt.putLong("styleComboLastTick", currentTime);
		nbt.putInt("styleComboCount", comboCount);
		nbt.putString("styleComboAttackTypes", attackTypes);

		addStylePoints(player, totalPoints);
	}

	public static void addImpactBonus(Player player) {
		addStylePoints(player, IMPACT_BONUS);
	}

	public static void addFinisherBonus(Player player) {
		addStylePoints(player, FINISHER_BONUS);
	}

	public static void addSorceryBonus(Player player, float damageAmount) {
		double points = (damageAmount * DAMAGE_TO_STYLE_RATIO) * SORCERY_BONUS_MULTIPLIER;
		addStylePoints(player, points);
	}

	public static void addBackstabBonus(Player player) {
		addStylePoints(player, BACKSTAB_BONUS);
	}

	@SubscribeEvent
	public static void onLivingDeath(LivingDeathEvent event) {
		// Credits the kill to a player in combat mode; addStylePoints repeats the combat-mode
		// check.
		if (event.getSource().getEntity() instanceof Player player && player.getPersistentData().getBoolean("CombatMode")) {
			addFinisherBonus(player);
		}
	}

	/**
	 * Draining 0.5 per tick empties a score of 1000 in 2000 ticks. The combo reset here clears a
	 * lapsed combo even when no further hit arrives.
	 */
	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		Player player = event.getEntity();
		if (player.level().isClientSide()) {
			return;
		}

		CompoundTag nbt = player.getPersistentData();
		double currentPoints = nbt.getDouble("stylePoints");

		long currentTime = player.level().getGameTime();
		long lastAttackTime = nbt.getLong("styleComboLastTick");
		if (currentTime - lastAttackTime > COMBO_TIMEOUT) {
			nbt.putInt("styleComboCount", 0);
			nbt.putString("styleComboAttackTypes", "");
		}

		if (currentPoints > 0) {
			double newPoints = Math.max(0.0, currentPoints - 0.5);
			nbt.putDouble("stylePoints", newPoints);
			// The client is updated only when the whole-number part changes: 201.0 → 200.5 sends,
			// 200.5 → 200.0 does not. 0.5 → 0 keeps the whole part 0, so the zero check makes that
			// final update go out.
			if ((long) newPoints != (long) currentPoints || (newPoints == 0 && currentPoints > 0)) {
				sendUpdateToClient(player, newPoints);
			}
		}
	}

	private static void sendUpdateToClient(Player player, double points) {
		if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
			PacketDistributor.sendToPlayer(serverPlayer, new UpdateStyleDataPacket(points));
		}
	}
}
