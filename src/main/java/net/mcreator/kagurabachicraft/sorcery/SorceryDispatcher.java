/*
 * Routes a player's ability input to the sorcery named by the player's SorceryType variable. Each
 * entry point ignores null arguments and the client side, runs SorceryNbtMigration before the
 * lookup, and does nothing if the registry has no AbstractSorcery for that id. Press and radial
 * menu requests are dropped when the slot is not allowed, while release instead chooses between
 * finishing and interrupting the ability.
 */
package net.mcreator.kagurabachicraft.sorcery;

import java.util.Optional;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.world.entity.player.Player;

public final class SorceryDispatcher {
	private SorceryDispatcher() {
	}

	public static Optional<AbstractSorcery> getActiveSorcery(Player player) {
		if (player == null)
			return Optional.empty();
		KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
		// A registered sorcery that is not an AbstractSorcery is treated as no sorcery.
		ISorcery sorcery = SorceryRegistry.get(vars.SorceryType);
		if (sorcery instanceof AbstractSorcery abstractSorcery) {
			return Optional.of(abstractSorcery);
		}
		return Optional.empty();
	}

	@Nullable
	public static AbstractSorcery getActiveSorceryOrNull(Player player) {
		return getActiveSorcery(player).orElse(null);
	}

	public static void onPress(Player player, AbilitySlot slot) {
		if (player == null || slot == null)
			return;
		if (player.level().isClientSide())
			return;
		// A blocked slot returns before migration, so nothing is touched.
		if (!PlayerActionFlags.isSorcerySlotAllowed(player, slot))
			return;
		SorceryNbtMigration.migrateIfNeeded(player);
		getActiveSorcery(player).ifPresent(sorcery -> sorcery.onPress(player, slot));
	}

	public static void onRelease(Player player, AbilitySlot slot) {
		if (player == null || slot == null)
			return;
		if (player.level().isClientSide())
			return;
		SorceryNbtMigration.migrateIfNeeded(player);
		getActiveSorcery(player).ifPresent(sorcery -> {
			// Release only completes the ability in combat mode with the slot allowed; otherwise
			// it is interrupted, so a charge cannot finish after combat mode ends or the slot is
			// blocked mid-hold.
			boolean inCombatMode = player.getPersistentData().getBoolean("kbc_combat_mode");
			boolean slotAllowed = PlayerActionFlags.isSorcerySlotAllowed(player, slot);
			if (inCombatMode && slotAllowed) {
				sorcery.onRelease(player, slot);
			} else {
				sorcery.interruptAbility(player, slot);
			}
		});
	}

	public static void onRadialMenuRequest(Player player, AbilitySlot slot) {
		if (player == null || slot == null)
			return;
		if (player.level().isClientSide())
			return;
		if (!PlayerActionFlags.isSorcerySlotAllowed(player, slot))
			return;
		SorceryNbtMigration.migrateIfNeeded(player);
		getActiveSorcery(player).ifPresent(sorcery -> sorcery.requestOpenRadialMenu(player, slot));
	}

	public static void onInput(Player player, AbilitySlot slot, Ability.ActivationPhase phase) {
		if (player == null || slot == null || phase == null)
			return;
		switch (phase) {
			case PRESS -> onPress(player, slot);
			case TICK -> onTick(player, slot);
			case RELEASE -> onRelease(player, slot);
			// Any other phase is ignored.
			default -> {
			}
		}
	}

	/**
	 * Per-player tick with no slot, passed to the sorcery's own tick.
	 */
	public static void onTick(Player player) {
		if (player == null)
			return;
		if (player.level().isClientSide())
			return;
		SorceryNbtMigration.migrateIfNeeded(player);
		getActiveSorcery(player).ifPresent(sorcery -> sorcery.onTick(player));
	}

	public static void onTick(Player player, AbilitySlot slot) {
		if (player == null || slot == null)
			return;
		if (player.level().isClientSide())
			return;
		SorceryNbtMigration.migrateIfNeeded(player);
		getActiveSorcery(player).ifPresent(sorcery -> sorcery.onTick(player, slot));
	}
}
