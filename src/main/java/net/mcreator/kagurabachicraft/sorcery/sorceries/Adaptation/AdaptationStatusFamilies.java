/*
 * Holds string ids for the status-effect families Adaptation can track, plus ALL as a fixed list
 * of them.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation;

import java.util.List;

public final class AdaptationStatusFamilies {
	public static final String COIN_STUN = "coin_stun";
	public static final String CLOUD_GOUGER_THUNDER_STUN = "cloud_gouger_thunder_stun";
	public static final String CLOUD_GOUGER_ICE_CONTROL = "cloud_gouger_ice_control";
	public static final String MAGATSUMI_WEB = "magatsumi_web";
	public static final String KUMEYURI_INTOXICATION = "kumeyuri_intoxication";
	public static final String JIKAI_MAGNETISM_CONTROL = "jikai_magnetism_control";

	/**
	 * List.of gives an unmodifiable list in declaration order; a new family constant must also be
	 * added here to appear in ALL.
	 */
	public static final List<String> ALL = List.of(
			COIN_STUN,
			CLOUD_GOUGER_THUNDER_STUN,
			CLOUD_GOUGER_ICE_CONTROL,
			MAGATSUMI_WEB,
			KUMEYURI_INTOXICATION,
			JIKAI_MAGNETISM_CONTROL
	);

	private AdaptationStatusFamilies() {
	}
}
