/*
 * Contract board drawn grey on maps that routes uses to the mercenaries board type.
 */
package net.mcreator.kagurabachicraft.block;

import net.mcreator.kagurabachicraft.progression.contracts.ContractBoardRouter;
import net.minecraft.world.level.material.MapColor;

public class MercenaryContractBoardBlock extends FactionContractBoardBlock {
	public MercenaryContractBoardBlock() {
		super(MapColor.COLOR_GRAY, ContractBoardRouter.FactionBoardType.MERCENARIES);
	}
}
