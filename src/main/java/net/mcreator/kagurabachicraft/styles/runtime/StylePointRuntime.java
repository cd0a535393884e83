/*
 * Keeps each player's style points and combo state in persistent NBT on the server and pushes the
 * total to that player's client. Scoring calls funnel into addStylePoints, which caps and syncs;
 * addComboPoint first advances a combo chain that the tick handler also clears after a timeout.
 * Each server tick runs the signature technique manager, then either holds points at the cap in
 * debug mode or drains them.
 */
package net.mcreator.kagurabachicraft.styles.runtime;

import net.mcreator.kagurabachicraft.network.sync.UpdateSignatureCooldownsPacket;
import net.mcreator.kagurabachicraft.network.sync.UpdateStyleDataPacket;
import net.mcreator.kagurabachicraft.styles.StyleTargetRules;
import net.mcreator.kagurabachicraft.styles.config.StylesConfig;
import net.mcreator.kagurabachicraft.styles.signature.SignatureTechniqueManager;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber
public class StylePointRuntime {
	/**
	 * Ignored on the client or outside combat mode, so points earned then are lost; only the upper
	 * bound is enforced here.
	 */
	public static void addStylePoints(Player player, double pointsToAdd) {
		if (player.level().isClientSide() || !player.getPersistentData().getBoolean("kbc_combat_mode")) {
			return;
		}
		CompoundTag nbt = player.getPersistentData();
		double currentPoints = nbt.getDouble("kbc_style_points");
		double newPoints = Math.min(StylesConfig.MAX_STYLE_POINTS, currentPoints + pointsToAdd);
		nbt.putDouble("kbc_style_points", newPoints);
		sendUpdateToClient(player, newPoints);
	}

	public static class LegacyRegistrationRemoved {
		public static void noop() {
		}
	}

	/**
	 * With no stored timestamp lastAttackTime reads as zero, so a first hit starts a fresh chain.
	 * Example: the third hit, a new type, airborne, 20 damage: base 20, combo 20×0.3=6, diversity
	 * 50, aerial 5, total 81.
	 */
	public static void addComboPoint(Player player, String attackType, float damageAmount) {
		CompoundTag nbt = player.getPersistentData();
		long currentTime = player.level().getGameTime();
		long lastAttackTime = nbt.getLong("kbc_style_combo_last_tick");
		int comboCount = nbt.getInt("kbc_style_combo_count");
		String attackTypes = nbt.getString("kbc_style_combo_attack_types");

		if (currentTime - lastAttackTime > StylesConfig.COMBO_TIMEOUT_TICKS) {
			comboCount = 0;
			attackTypes = "";
		}

		comboCount++;
		// Matching is by substring on the comma-joined list, so a type whose name is contained in
		// an already listed name counts as seen.
		boolean isNewType = !attackTypes.contains(attackType);
		if (isNewType) {
			attackTypes = attackTypes.isEmpty() ? attackType : attackTypes + "," + attackType;
		}

		double basePoints = damageAmount * StylesConfig.DAMAGE_TO_STYLE_RATIO;
		double comboBonus = basePoints * (comboCount * StylesConfig.COMBO_MULTIPLIER);
		double diversityBonus = isNewType ? StylesConfig.DIVERSITY_BONUS : 0.0;
		double aerialBonus = !player.onGround() ? basePoints * (StylesConfig.AERIAL_BONUS_MODIFIER - 1.0) : 0.0;
		double totalPoints = basePoints + comboBonus + diversityBonus + aerialBonus;

		nbt.putLong("kbc_style_combo_last_tick", currentTime);
		nbt.putInt("kbc_style_combo_count", comboCount);
		nbt.putString("kbc_style_combo_attack_types", attackTypes);
		addStylePoints(player, totalPoints);
	}

	public static void addImpactBonus(Player player) {
		addStylePoints(player, StylesConfig.IMPACT_BONUS);
	}

	public static void addFinisherBonus(Player player) {
		addStylePoints(player, StylesConfig.FINISHER_BONUS);
	}

	public static void addSorceryBonus(Player player, float damageAmount) {
		double points = damageAmount * StylesConfig.DAMAGE_TO_STYLE_RATIO * StylesConfig.SORCERY_BONUS_MULTIPLIER;
		addStylePoints(player, points);
	}

	public static void addBackstabBonus(Player player) {
		addStylePoints(player, StylesConfig.BACKSTAB_BONUS);
	}

	/**
	 * A finisher needs a player killer in combat mode and an eligible victim; a player killed by
	 * another player triggers both branches.
	 */
	@SubscribeEvent
	public static void onLivingDeath(LivingDeathEvent event) {
		if (event.getEntity() instanceof Player deadPlayer) {
			SignatureTechniqueManager.onPlayerDeath(deadPlayer);
		}
		if (event.getSource().getEntity() instanceof Player player && player.getPersistentData().getBoolean("kbc_combat_mode") && StyleTargetRules.isStyleEligible(event.getEntity())) {
			addFinisherBonus(player);
		}
	}

	@SubscribeEvent
	public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		SignatureTechniqueManager.onPlayerLogout(event.getEntity());
	}

	/**
	 * Login and respawn resend the stored total so the client shows the persisted value.
	 */
	@SubscribeEvent
	public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer serverPlayer) {
			sendUpdateToClient(serverPlayer, serverPlayer.getPersistentData().getDouble("kbc_style_points"));
		}
	}

	@SubscribeEvent
	public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
		if (event.getEntity() instanceof ServerPlayer serverPlayer) {
			sendUpdateToClient(serverPlayer, serverPlayer.getPersistentData().getDouble("kbc_style_points"));
		}
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		Player player = event.getEntity();
		if (player.level().isClientSide()) return;
		SignatureTechniqueManager.tick(player);

		CompoundTag nbt = player.getPersistentData();
		double currentPoints = nbt.getDouble("kbc_style_points");
		long currentTime = player.level().getGameTime();
		long lastAttackTime = nbt.getLong("kbc_style_combo_last_tick");

		// In debug mode points are held at the cap and combo reset and decay are skipped; a packet
		// is sent only when the stored value differs from the cap.
		if (nbt.getBoolean("kbc_style_debug_infinite_points")) {
			double maxPoints = StylesConfig.MAX_STYLE_POINTS;
			if (currentPoints < maxPoints || currentPoints > maxPoints) {
				nbt.putDouble("kbc_style_points", maxPoints);
				sendUpdateToClient(player, maxPoints);
			}
			return;
		}

		// Clears an idle player's chain between hits, matching the reset addComboPoint applies.
		if (currentTime - lastAttackTime > StylesConfig.COMBO_TIMEOUT_TICKS) {
			nbt.putInt("kbc_style_combo_count", 0);
			nbt.putString("kbc_style_combo_attack_types", "");
		}

		// Example: 12.3 drops to 11.8 and the whole part goes from 12 to 11, so a packet is sent;
		// 11.8 to 11.3 sends nothing; 0.3 to 0 is caught by the second clause.
		if (currentPoints > 0) {
			double newPoints = Math.max(0.0, currentPoints - StylesConfig.STYLE_POINTS_DECAY_PER_TICK);
			nbt.putDouble("kbc_style_points", newPoints);
			// Only sync when the whole-point value changes or the points run out
			if ((long) newPoints != (long) currentPoints || (newPoints == 0 && currentPoints > 0)) {
				sendUpdateToClient(player, newPoints);
			}
		}
	}

	/**
	 * Point updates always carry the signature cooldowns too, so each sync also refreshes them on
	 * the client.
	 */
	private static void sendUpdateToClient(Player player, double points) {
		if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
			PacketDistributor.sendToPlayer(serverPlayer, new UpdateStyleDataPacket(points));
			PacketDistributor.sendToPlayer(serverPlayer, UpdateSignatureCooldownsPacket.forPlayer(serverPlayer));
		}
	}
}
