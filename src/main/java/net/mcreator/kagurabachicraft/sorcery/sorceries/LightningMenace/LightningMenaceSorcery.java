/*
 * Defines a sorcery with four abilities, each handing off to its own procedure class. The click
 * and charges-based abilities act only on PRESS, while the secondary receives every phase. On each
 * server-side player tick it first seeds the supportive charges, then advances any dash whose
 * persistent-data flag is set, then runs both cleanup checks. The server tick repeats those
 * cleanups for every online player, and charge restoring applies to SUPPORTIVE_1 alone.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.LightningMenace;

import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class LightningMenaceSorcery extends AbstractSorcery {
	public static final String ID = "LightningMenace";

	public LightningMenaceSorcery() {
		super(ID);
	}

	@Override
	public int getMaxChargeTime(AbilitySlot slot) {
		// Only the secondary slot charges, with a maximum of 10; every other slot returns 0.
		return slot == AbilitySlot.SECONDARY ? 10 : 0;
	}

	@Override
	public int getMaxCharges(AbilitySlot slot) {
		// Only SUPPORTIVE_1 holds charges, capped at 3, the same ceiling used by the seed in
		// onTick and by restoreChargesIfNeeded.
		return slot == AbilitySlot.SUPPORTIVE_1 ? 3 : 0;
	}

	@Override
	protected void defineAbilities() {
		registerAbility(new Ability(AbilitySlot.PRIMARY, ActivationType.CLICK, 150.0D, 30, (player, phase, choice) -> {
			if (phase == Ability.ActivationPhase.PRESS)
				ExecuteLightningMenacePrimaryProcedure.execute(player);
		}));
		registerAbility(new Ability(AbilitySlot.SECONDARY, ActivationType.CHARGE, 25.0D, 200, (player, phase, choice) -> {
			// Every phase is forwarded along with this sorcery, so the procedure decides how to
			// handle each stage of the charge.
			ExecuteLightningMenaceSecondaryProcedure.execute(player, phase, this);
		}));
		registerAbility(new Ability(AbilitySlot.UTILITY, ActivationType.CLICK, 200.0D, 80, (player, phase, choice) -> {
			if (phase == Ability.ActivationPhase.PRESS)
				ExecuteLightningMenaceUtilityProcedure.execute(player);
		}));
		registerAbility(new Ability(AbilitySlot.SUPPORTIVE_1, ActivationType.CHARGES_BASED, 0.0D, 0,
				(player, phase, choice) -> {
					if (phase == Ability.ActivationPhase.PRESS)
						ExecuteLightningMenaceSupportive1Procedure.execute(player);
				}));
	}

	@Override
	public void onTick(Player player) {
		super.onTick(player);

		// The base tick still runs on the client, but charges and dash state are only changed on
		// the server.
		if (player.level().isClientSide())
			return;

		CompoundTag nbt = player.getPersistentData();

		// If the charges key is absent, as for a player who never had it, charges start full at 3
		// and the restore timer is stamped with the current tick.
		if (!nbt.contains(this.getChargesKey(AbilitySlot.SUPPORTIVE_1))) {
			this.setCharges(player, AbilitySlot.SUPPORTIVE_1, 3);
			nbt.putLong(this.getChargesRestoreTickKey(AbilitySlot.SUPPORTIVE_1), player.level().getGameTime());
		}

		// The dash handlers run only while their flags are true, but the cleanup calls below run
		// on every tick.
		if (nbt.getBoolean(ExecuteLightningMenaceSecondaryProcedure.DASH_ACTIVE_KEY))
			ExecuteLightningMenaceSecondaryProcedure.handleDashTick(player);

		if (nbt.getBoolean(ExecuteLightningMenaceSupportive1Procedure.DASH_ACTIVE_KEY))
			ExecuteLightningMenaceSupportive1Procedure.handleDashTick(player);

		ExecuteLightningMenaceSecondaryProcedure.cleanupIfInvalid(player);
		ExecuteLightningMenaceSupportive1Procedure.cleanupIfInvalid(player);
	}

	@Override
	public void onServerTick(ServerTickEvent.Post event) {
		if (event.getServer() == null)
			return;

		// Cleanup runs here for every player in the server's list, not only for those reaching
		// this sorcery's onTick.
		for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
			ExecuteLightningMenaceSecondaryProcedure.cleanupIfInvalid(player);
			ExecuteLightningMenaceSupportive1Procedure.cleanupIfInvalid(player);
		}
	}

	@Override
	protected void restoreChargesIfNeeded(Player player, AbilitySlot slot) {
		if (slot != AbilitySlot.SUPPORTIVE_1)
			return;

		CompoundTag nbt = player.getPersistentData();
		int currentCharges = this.getCharges(player, slot);
		// One charge comes back every 60 ticks; while full, the restore timer stays reset
		if (currentCharges < 3) {
			long lastRestoreTick = nbt.getLong(this.getChargesRestoreTickKey(slot));
			long currentTick = player.level().getGameTime();
			// For example, with 1 charge and the last restore at tick 1000, the count becomes 2 at
			// tick 1060 and the stamp becomes 1060; it reaches 3 at tick 1120.
			if (currentTick - lastRestoreTick >= 60L) {
				this.setCharges(player, slot, currentCharges + 1);
				nbt.putLong(this.getChargesRestoreTickKey(slot), currentTick);
			}
		} else {
			nbt.putLong(this.getChargesRestoreTickKey(slot), player.level().getGameTime());
		}
	}

	@Override
	public boolean isAbilityUsable(Player player, AbilitySlot slot) {
		// While this flag is set, the method returns true before the base check and the charge
		// count are consulted.
		if (player.getPersistentData().getBoolean(SorceryNbtKeys.ENTEN_USING_COPIED_ABILITY))
			return true;

		if (!super.isAbilityUsable(player, slot))
			return false;

		if (slot == AbilitySlot.SUPPORTIVE_1)
			return this.getCharges(player, slot) > 0;

		return true;
	}

	@Override
	protected SorceryHudInfo createHudInfo() {
		// Six icon slots, two of them left empty.
		return new SorceryHudInfo(
				new ItemStack(Items.LIGHTNING_ROD), new ItemStack(Items.TRIDENT),
				new ItemStack(Items.SPECTRAL_ARROW), ItemStack.EMPTY,
				new ItemStack(Items.ENDER_PEARL), ItemStack.EMPTY);
	}

	@Override
	protected SorceryGuiInfo createGuiInfo() {
		return LightningMenaceSorceryGui.createGuiInfo(this);
	}
}
