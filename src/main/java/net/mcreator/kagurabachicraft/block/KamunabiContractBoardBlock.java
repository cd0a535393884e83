/*
 * Contract board using the wood map colour that routes uses to the Kamunabi board type.
 */
package net.mcreator.kagurabachicraft.block;

import net.mcreator.kagurabachicraft.progression.contracts.ContractBoardRouter;
import net.minecraft.world.level.material.MapColor;

public class KamunabiContractBoardBlock extends FactionContractBoardBlock {
	public KamunabiContractBoardBlock() {
		super(MapColor.WOOD, ContractBoardRouter.FactionBoardType.KAMUNABI);
	}
}
