/*
 * Contract id constants, three per faction, which ContractDefinitions imports statically and uses
 * as the keys of its catalogue.
 */
package net.mcreator.kagurabachicraft.progression.contracts;

public final class ProgressionContractIds {
	/**
	 * Contract ids are bare names with no namespace, unlike faction ids, and must be unique across
	 * all twelve, because ContractDefinitions.register overwrites an entry with a repeated id.
	 */
	public static final String KAMUNABI_DATENSEKI_RECOVERY = "kamunabi_datenseki_recovery";
	public static final String KAMUNABI_ROGUE_SUPPRESSION = "kamunabi_rogue_suppression";
	public static final String KAMUNABI_FIELD_RESEARCH = "kamunabi_field_research";

	public static final String HISHAKU_DATENSEKI_SMUGGLING = "hishaku_datenseki_smuggling";
	public static final String HISHAKU_KAMUNABI_PURGE = "hishaku_kamunabi_purge";
	public static final String HISHAKU_SORCERY_HARVEST = "hishaku_sorcery_harvest";

	public static final String TEAM_CHIHIRO_CIVILIAN_DEFENSE = "team_chihiro_civilian_defense";
	public static final String TEAM_CHIHIRO_BLADE_LEADS = "team_chihiro_blade_leads";
	public static final String TEAM_CHIHIRO_HISHAKU_INTERDICTION = "team_chihiro_hishaku_interdiction";

	public static final String MERCENARY_DATENSEKI_SALVAGE = "mercenary_datenseki_salvage";
	public static final String MERCENARY_BOUNTY_SWEEP = "mercenary_bounty_sweep";
	public static final String MERCENARY_REFINED_COMMISSION = "mercenary_refined_commission";

	private ProgressionContractIds() {
	}
}
