/*
 * Light-blue board that routes uses to the Kamunabi board type, the same type
 * KamunabiContractBoardBlock uses.
 */
package net.mcreator.kagurabachicraft.block;

import net.mcreator.kagurabachicraft.progression.contracts.ContractBoardRouter;
import net.minecraft.world.level.material.MapColor;

public class SorceryBureauBoardBlock extends FactionContractBoardBlock {
	public SorceryBureauBoardBlock() {
		super(MapColor.COLOR_LIGHT_BLUE, ContractBoardRouter.FactionBoardType.KAMUNABI);
	}
}
