/*
 * Contract board drawn black on maps that routes uses to the Team Chihiro board type.
 */
package net.mcreator.kagurabachicraft.block;

import net.mcreator.kagurabachicraft.progression.contracts.ContractBoardRouter;
import net.minecraft.world.level.material.MapColor;

public class TeamChihiroContractBoardBlock extends FactionContractBoardBlock {
	public TeamChihiroContractBoardBlock() {
		super(MapColor.COLOR_BLACK, ContractBoardRouter.FactionBoardType.TEAM_CHIHIRO);
	}
}
