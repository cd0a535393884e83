/*
 * Contract board drawn black on maps that routes uses to the Hishaku board type.
 */
package net.mcreator.kagurabachicraft.block;

import net.mcreator.kagurabachicraft.progression.contracts.ContractBoardRouter;
import net.minecraft.world.level.material.MapColor;

public class HishakuContractBoardBlock extends FactionContractBoardBlock {
	public HishakuContractBoardBlock() {
		super(MapColor.COLOR_BLACK, ContractBoardRouter.FactionBoardType.HISHAKU);
	}
}
