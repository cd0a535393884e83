/*
 * Defines the DiAlgodze sorcery. It registers six abilities, each sending its activation to a
 * matching Execute procedure, and overrides the usability checks with the costs and cooldowns in
 * DiAlgodzeConfig. Per-tick work, cleanup and the awakening state are all delegated to
 * DiAlgodzeRuntime. The runtime is initialized when the sorcery is selected or checked, ticked
 * every server tick, and cleaned up when the sorcery is deselected or its player dies.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.DiAlgodze;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.AwakeningDisplay;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public final class DiAlgodzeSorcery extends AbstractSorcery {
	public static final String ID = "DiAlgodze";

	public DiAlgodzeSorcery() {
		super(ID);
	}

	@Override
	protected void defineAbilities() {
		// Only the primary ability carries a real cost and cooldown. The other five pass 0 and 0,
		// so their gating comes from isAbilityUsable below.
		registerAbility(new Ability(
				AbilitySlot.PRIMARY,
				ActivationType.CLICK,
				DiAlgodzeConfig.PRIMARY_SE_COST,
				DiAlgodzeConfig.PRIMARY_COOLDOWN_TICKS,
				(player, phase) -> {
					// Only the PRESS phase on the server casts; a release, and any call on the
					// client, is ignored.
					if (phase == Ability.ActivationPhase.PRESS && player instanceof ServerPlayer serverPlayer) {
						ExecuteDiAlgodzePrimaryProcedure.execute(serverPlayer);
					}
				}
		));
		// The secondary ability forwards every phase and the choice value unfiltered, including
		// client-side calls. Its procedure has to tell tap from charge and server from client
		// itself.
		registerAbility(new Ability(
				AbilitySlot.SECONDARY,
				ActivationType.TAP_OR_CHARGE,
				0.0D,
				0,
				(player, phase, choice) -> ExecuteDiAlgodzeSecondaryProcedure.execute(player, phase, this)
		));
		registerAbility(new Ability(
				AbilitySlot.UTILITY,
				ActivationType.CHARGE,
				0.0D,
				0,
				(player, phase) -> ExecuteDiAlgodzeUtilityProcedure.execute(player, phase, this)
		));
		registerAbility(new Ability(
				AbilitySlot.SUPPORTIVE_1,
				ActivationType.CHARGE,
				0.0D,
				0,
				(player, phase) -> ExecuteDiAlgodzeSupportive1Procedure.execute(player, phase, this)
		));
		registerAbility(new Ability(
				AbilitySlot.SUPPORTIVE_2,
				ActivationType.CLICK,
				0.0D,
				0,
				(player, phase) -> {
					if (phase == Ability.ActivationPhase.PRESS && player instanceof ServerPlayer serverPlayer) {
						ExecuteDiAlgodzeSupportive2Procedure.execute(serverPlayer, this);
					}
				}
		));
		registerAbility(new Ability(
				AbilitySlot.SPECIAL,
				ActivationType.CLICK,
				0.0D,
				0,
				(player, phase) -> {
					if (phase == Ability.ActivationPhase.PRESS && player instanceof ServerPlayer serverPlayer) {
						ExecuteDiAlgodzeSpecialProcedure.execute(serverPlayer, this);
					}
				}
		));
	}

	@Override
	public int getMaxChargeTime(Player player, AbilitySlot slot) {
		// Returns 20 ticks for secondary and 30 for utility and supportive 1; every other slot
		// uses the base class value.
		if (slot == AbilitySlot.SECONDARY) {
			return DiAlgodzeConfig.SECONDARY_MAX_CHARGE_TICKS;
		}
		if (slot == AbilitySlot.UTILITY) {
			return DiAlgodzeConfig.UTILITY_MAX_CHARGE_TICKS;
		}
		if (slot == AbilitySlot.SUPPORTIVE_1) {
			return DiAlgodzeConfig.SUPPORTIVE1_MAX_CHARGE_TICKS;
		}
		return super.getMaxChargeTime(player, slot);
	}

	@Override
	public boolean isAbilityUsable(Player player, AbilitySlot slot) {
		// Runs before any persistent data is read, so the checks below never see uninitialized
		// state.
		DiAlgodzeRuntime.ensureInitialized(player);
		long now = player.level().getGameTime();
		// The secondary ability counts as usable when either form is. Example: with 500 SE and
		// both cooldowns passed, tap qualifies (500 >= 420) but charge does not (500 < 900), so
		// the result is true.
		if (slot == AbilitySlot.SECONDARY) {
			long tapReady = player.getPersistentData().getLong(getTapCooldownKey(slot));
			long chargeReady = player.getPersistentData().getLong(getChargeCooldownKey(slot));
			boolean tapUsable = now >= tapReady && currentSe(player) >= DiAlgodzeConfig.SECONDARY_TAP_SE_COST;
			boolean chargeUsable = now >= chargeReady && currentSe(player) >= DiAlgodzeConfig.SECONDARY_CHARGE_SE_COST;
			return tapUsable || chargeUsable;
		}
		if (slot == AbilitySlot.SUPPORTIVE_1) {
			return now >= player.getPersistentData().getLong(getCooldownKey(slot))
					&& currentSe(player) >= DiAlgodzeConfig.SUPPORTIVE1_SE_COST;
		}
		// Putting the sword away needs only canToggleSupportive2. Drawing it also needs the
		// cooldown passed and at least 220 SE.
		if (slot == AbilitySlot.SUPPORTIVE_2) {
			return DiAlgodzeRuntime.canToggleSupportive2(player)
					&& (DiAlgodzeRuntime.isSupportive2SwordEquipped(player) || (now >= player.getPersistentData().getLong(getCooldownKey(slot))
					&& currentSe(player) >= DiAlgodzeConfig.SUPPORTIVE2_SE_COST));
		}
		if (slot == AbilitySlot.UTILITY) {
			return now >= player.getPersistentData().getLong(getCooldownKey(slot))
					&& currentSe(player) >= DiAlgodzeConfig.UTILITY_SE_COST;
		}
		if (slot == AbilitySlot.SPECIAL) {
			return now >= player.getPersistentData().getLong(getCooldownKey(slot))
					&& currentSe(player) >= DiAlgodzeConfig.SPECIAL_SE_COST;
		}
		// PRIMARY and any slot not handled above fall back to the base check.
		return super.isAbilityUsable(player, slot);
	}

	@Override
	public boolean isOffCooldown(Player player, Ability ability, boolean silent) {
		// As in isAbilityUsable, the cooldown that equipping the sword started does not hold back
		// putting it away.
		return (ability.slot() == AbilitySlot.SUPPORTIVE_2 && DiAlgodzeRuntime.isSupportive2SwordEquipped(player))
				|| super.isOffCooldown(player, ability, silent);
	}

	@Override
	public void onTick(Player player) {
		// The base class ticks first, then the runtime runs on the server with the current game
		// time.
		super.onTick(player);
		if (player instanceof ServerPlayer serverPlayer) {
			DiAlgodzeRuntime.tickOwner(serverPlayer, player.level().getGameTime());
		}
	}

	@Override
	public void onSelected(Player player, String previousSorceryId) {
		DiAlgodzeRuntime.ensureInitialized(player);
	}

	@Override
	public void onDeselected(Player player, String nextSorceryId) {
		if (player instanceof ServerPlayer serverPlayer) {
			// Owner state is cleared when the player switches to another sorcery, so nothing from
			// this sorcery keeps running afterwards.
			DiAlgodzeRuntime.cleanupOwner(serverPlayer);
		}
	}

	@Override
	public void onLivingDeath(Player player, LivingDeathEvent event) {
		if (player instanceof ServerPlayer serverPlayer) {
			// Dying clears the same owner state as deselection does.
			DiAlgodzeRuntime.cleanupOwner(serverPlayer);
		}
	}

	@Override
	protected SorceryHudInfo createHudInfo() {
		return new SorceryHudInfo(
				new ItemStack(Items.GOLD_NUGGET),
				new ItemStack(Items.GOLD_INGOT),
				new ItemStack(Items.GOLD_BLOCK),
				new ItemStack(Items.MACE),
				new ItemStack(KagurabachiCraftModItems.GOLDEN_TRIDENT.get()),
				new ItemStack(KagurabachiCraftModItems.DI_ALGODZE_GOLDEN_SWORD.get())
		);
	}

	/**
	 * Built once and returned by awakeningDisplay for every player, so it must not hold per-player
	 * state.
	 */
	private static final AwakeningDisplay AWAKENING = AwakeningDisplay.awakening(
			"ui.kagurabachi_craft.di_algodze.awakening_name",
			"ui.kagurabachi_craft.di_algodze.awakening_active",
			"ui.kagurabachi_craft.di_algodze.awakening_ready",
			0xFF857246, 0xFFD9BF74, 0xFFF3D982, 0x80FFD26A, 0xFFECD9AF, 0xFFFFF1C8, 0xFFF8EFCF);

	@Override
	public boolean toggleAwakening(ServerPlayer player) {
		return DiAlgodzeRuntime.toggleAwakening(player);
	}

	@Override
	public float getAwakeningProgress(LivingEntity entity) {
		return DiAlgodzeRuntime.getHudAwakeProgress(entity);
	}

	@Override
	public boolean isAwakeningActive(LivingEntity entity) {
		return DiAlgodzeRuntime.isAwakeActive(entity);
	}

	@Override
	public AwakeningDisplay awakeningDisplay() {
		return AWAKENING;
	}

	@Override
	public void setAwakeningProgress(ServerPlayer player, float value) {
		// The awakening progress set here is stored as gild progress, and the awake state is
		// cleared before it is written.
		DiAlgodzeRuntime.clearAwakeState(player);
		DiAlgodzeRuntime.setGildProgress(player, value);
	}

	@Override
	protected SorceryGuiInfo createGuiInfo() {
		return DiAlgodzeSorceryGui.createGuiInfo(this);
	}

	/**
	 * Reads currentSE from the player's data attachment on every check, so costs are always
	 * compared with the live value.
	 */
	private static double currentSe(Player player) {
		return player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES).currentSE;
	}
}
