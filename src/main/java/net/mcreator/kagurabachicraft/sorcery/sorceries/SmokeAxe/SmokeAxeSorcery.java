/*
 * Defines the Smoke Axe sorcery: it binds four ability slots to their procedures and checks the
 * cooldown and SE for two of them itself. It routes the tick, deselect, death and interrupt events
 * to SmokeAxeRuntime and the secondary procedure. Deselect and death both run the full runtime
 * cleanup, so no pending attack, field or slow outlives the sorcery.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.SmokeAxe;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Smoke Axe sorcery definition.
 */
public final class SmokeAxeSorcery extends AbstractSorcery {
	public static final String ID = "SmokeAxe";

	public SmokeAxeSorcery() {
		super(ID);
	}

	@Override
	protected void defineAbilities() {
		// 420.0 and 40 match the GUI's "420.0 SE" and "2.0s", since 40 ticks at 20 per second is 2
		// seconds; only the PRESS phase acts.
		registerAbility(new Ability(AbilitySlot.PRIMARY, ActivationType.CLICK, 420.0D, 40,
				(player, phase) -> {
					if (phase == Ability.ActivationPhase.PRESS) {
						ExecuteSmokeAxePrimaryProcedure.execute(player);
					}
				}));

		// The secondary procedure receives every phase, not only PRESS, along with the sorcery
		// itself.
		registerAbility(new Ability(AbilitySlot.SECONDARY, ActivationType.HOLD_ACTIVATION, 0.0D, 0,
				(player, phase, choice) -> ExecuteSmokeAxeSecondaryProcedure.execute(player, phase, this)));

		// 180 ticks match the GUI's "9.0s" at 20 ticks per second.
		registerAbility(new Ability(AbilitySlot.UTILITY, ActivationType.CLICK, 700.0D, 180,
				(player, phase) -> {
					if (phase == Ability.ActivationPhase.PRESS) {
						ExecuteSmokeAxeUtilityProcedure.execute(player);
					}
				}));

		registerAbility(new Ability(AbilitySlot.SUPPORTIVE_1, ActivationType.CLICK, 0.0D, 0,
				(player, phase) -> {
					// When the procedure returns false, the player is told the ability cannot be
					// used now.
					if (phase == Ability.ActivationPhase.PRESS && !ExecuteSmokeAxeSupportive1Procedure.execute(player, this)) {
						player.sendSystemMessage(Component.translatable("message.kagurabachi_craft.ability.cannot_use_now"));
					}
				}));
	}

	@Override
	public boolean isAbilityUsable(Player player, AbilitySlot slot) {
		// These two slots have no ability registered here and are always refused.
		if (slot == AbilitySlot.SPECIAL || slot == AbilitySlot.SUPPORTIVE_2) {
			return false;
		}
		// The secondary and supportive 1 slots skip the base check and read their own cooldown
		// key. Each is ready once the game time reaches the stored tick, which is 0 when unset,
		// and the player holds at least 130 or 620 SE.
		if (slot == AbilitySlot.SECONDARY) {
			long now = player.level().getGameTime();
			long readyAt = player.getPersistentData().getLong(getCooldownKey(AbilitySlot.SECONDARY));
			return now >= readyAt && currentSe(player) >= 130.0D;
		}
		if (slot == AbilitySlot.SUPPORTIVE_1) {
			long now = player.level().getGameTime();
			long readyAt = player.getPersistentData().getLong(getCooldownKey(slot));
			return now >= readyAt && currentSe(player) >= 620.0D;
		}
		return super.isAbilityUsable(player, slot);
	}

	@Override
	public void onTick(Player player) {
		// The base tick runs before the runtime tick.
		super.onTick(player);
		SmokeAxeRuntime.tick(player);
	}

	@Override
	public void onDeselected(Player player, String nextSorceryId) {
		SmokeAxeRuntime.cleanup(player);
	}

	@Override
	public void onLivingDeath(Player player, LivingDeathEvent event) {
		SmokeAxeRuntime.cleanup(player);
	}

	@Override
	public void onAbilityInterrupted(Player player, AbilitySlot slot) {
		// Only the held secondary ability has cleanup on interruption.
		if (slot == AbilitySlot.SECONDARY) {
			ExecuteSmokeAxeSecondaryProcedure.cleanupInterrupted(player, this);
		}
	}

	@Override
	protected SorceryHudInfo createHudInfo() {
		return new SorceryHudInfo(
				new ItemStack(Items.IRON_AXE),
				new ItemStack(Items.NETHERITE_AXE),
				new ItemStack(Items.CAMPFIRE),
				ItemStack.EMPTY,
				new ItemStack(Items.SPECTRAL_ARROW),
				ItemStack.EMPTY
		);
	}

	@Override
	protected SorceryGuiInfo createGuiInfo() {
		return SmokeAxeSorceryGui.createGuiInfo(this);
	}

	/**
	 * Reads the current SE from the player's attached variables.
	 */
	private static double currentSe(Player player) {
		return player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).currentSE;
	}
}
