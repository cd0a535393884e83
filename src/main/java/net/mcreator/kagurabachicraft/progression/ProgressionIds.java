/*
 * Holds the string ids that progression code compares player data against, covering starting
 * origins, the unaffiliated faction and clan lineages, as StartingSorceryService and
 * ProgressionDisplayHelper do.
 */
package net.mcreator.kagurabachicraft.progression;

public final class ProgressionIds {
	public static final String ORIGIN_CIVILIAN_SORCERER = "civilian_sorcerer";
	public static final String ORIGIN_KAMUNABI_INITIATE = "kamunabi_initiate";
	public static final String ORIGIN_HISHAKU_INITIATE = "hishaku_initiate";
	public static final String FACTION_UNAFFILIATED = "unaffiliated";
	public static final String CLAN_NONE = "none";
	public static final String CLAN_SOGA = "soga";
	public static final String CLAN_SAZANAMI = "sazanami";
	public static final String CLAN_KYONAGI = "kyonagi";

	private ProgressionIds() {
	}
}
