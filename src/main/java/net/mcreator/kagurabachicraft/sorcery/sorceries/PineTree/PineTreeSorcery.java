/*
 * Defines the PineTree sorcery: it registers six ability slots that hand input to their
 * procedures, builds the HUD icon set and the GUI info, and on each server tick drives
 * PineTreeRuntime for players who hold PineTree state in their persistent data. PineTreeSorceryGui
 * builds the GUI and reads its icons back from this instance's HUD info. A player's death clears
 * that runtime state through cleanupAll.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.PineTree;

import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class PineTreeSorcery extends AbstractSorcery {
	public static final String ID = "PineTree";

	public PineTreeSorcery() {
		super(ID);
	}

	@Override
	protected void defineAbilities() {
		// Click slots act only on the PRESS phase and ignore every other phase. The numbers line
		// up with the GUI text: 180 with "180 SE", and 35 ticks with "1.75s" at 20 ticks per
		// second.
		registerAbility(new Ability(AbilitySlot.PRIMARY, ActivationType.CLICK, 180, 35, (player, phase, context) -> {
			if (phase == Ability.ActivationPhase.PRESS)
				ExecutePineTreePrimaryProcedure.execute(player);
		}));
		registerAbility(new Ability(AbilitySlot.SECONDARY, ActivationType.CLICK, 320, 34, (player, phase, context) -> {
			if (phase == Ability.ActivationPhase.PRESS)
				ExecutePineTreeSecondaryProcedure.execute(player);
		}));
		registerAbility(new Ability(AbilitySlot.UTILITY, ActivationType.CLICK, 480, 120, (player, phase, context) -> {
			if (phase == Ability.ActivationPhase.PRESS)
				ExecutePineTreeUtilityProcedure.execute(player);
		}));
		// Both supportive slots pass 0 and 0. They forward every phase, plus this sorcery, to
		// their procedures, which get the phase so they can handle tap and charge.
		registerAbility(new Ability(AbilitySlot.SUPPORTIVE_1, ActivationType.TAP_OR_CHARGE, 0, 0, (player, phase, context) -> ExecutePineTreeSupportive1Procedure.execute(player, phase, this)));
		registerAbility(new Ability(AbilitySlot.SUPPORTIVE_2, ActivationType.TAP_OR_CHARGE, 0, 0, (player, phase, context) -> ExecutePineTreeSupportive2Procedure.execute(player, phase, this)));
		registerAbility(new Ability(AbilitySlot.SPECIAL, ActivationType.CLICK, 1350, 600, (player, phase, context) -> {
			if (phase == Ability.ActivationPhase.PRESS)
				ExecutePineTreeSpecialProcedure.execute(player);
		}));
	}

	@Override
	protected SorceryHudInfo createHudInfo() {
		return new SorceryHudInfo(
				new ItemStack(Items.SPRUCE_LOG),
				new ItemStack(Items.WHEAT_SEEDS),
				new ItemStack(Items.SPRUCE_FENCE),
				new ItemStack(Items.SPORE_BLOSSOM),
				new ItemStack(Items.FLOWERING_AZALEA),
				new ItemStack(Items.ROOTED_DIRT)
		);
	}

	@Override
	protected SorceryGuiInfo createGuiInfo() {
		return PineTreeSorceryGui.createGuiInfo(this);
	}

	@Override
	public void onServerTick(ServerTickEvent.Post event) {
		if (event.getServer() == null)
			return;
		// All players share one clock: overworld game time is read even for players in other
		// dimensions.
		long now = event.getServer().overworld().getGameTime();
		for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
			// A player is ticked only while they hold constructs or seeds, or while either runtime
			// flag is set, so idle players cost only these lookups.
			if (player.getPersistentData().contains(PineTreeNbtKeys.CONSTRUCTS)
					|| player.getPersistentData().contains(PineTreeNbtKeys.SEEDS)
					|| player.getPersistentData().getBoolean(PineTreeNbtKeys.UTILITY_RUNTIME_ACTIVE)
					|| player.getPersistentData().getBoolean(PineTreeNbtKeys.SPECIAL_RUNTIME_ACTIVE)) {
				PineTreeRuntime.tickOwner(player, this, now);
			}
		}
	}

	@Override
	public void onLivingDeath(Player player, LivingDeathEvent event) {
		if (player instanceof ServerPlayer serverPlayer)
			PineTreeRuntime.cleanupAll(serverPlayer);
	}

}
