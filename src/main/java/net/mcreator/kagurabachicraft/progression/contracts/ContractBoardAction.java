/*
 * Lists the four requests that ContractBoardRouter.handleBoardAction dispatches to faction
 * services.
 */
package net.mcreator.kagurabachicraft.progression.contracts;

public enum ContractBoardAction {
	JOIN_FACTION,
	ACCEPT_CONTRACT,
	SUBMIT_ITEMS,
	ABANDON_CONTRACT
}
