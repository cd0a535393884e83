/*
 * Defines the persistent-data key strings for DemonBite state. Each key is built once, at class
 * load, by SorceryNbtKeys.state from the "DemonBite" namespace and a field name.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.DemonBite;

import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;

public final class DemonBiteNbtKeys {
	/**
	 * The private constructor keeps this constants-only class from being instantiated.
	 */
	private DemonBiteNbtKeys() {
	}

	public static final String GAUGE = SorceryNbtKeys.state("DemonBite", "gauge");
	public static final String GAUGE_MAX = SorceryNbtKeys.state("DemonBite", "gauge_max");
	public static final String SECONDARY_CHARGE_START = SorceryNbtKeys.state("DemonBite", "secondary_charge_start");
	/**
	 * Changing any second argument changes the key string these constants resolve to.
	 */
	public static final String ACTIVE_CHARMS = SorceryNbtKeys.state("DemonBite", "active_charms");
	public static final String CHARM_LOSS_STACKS = SorceryNbtKeys.state("DemonBite", "charm_loss_stacks");
	public static final String CHARM_LOSS_LAST_TICK = SorceryNbtKeys.state("DemonBite", "charm_loss_last_tick");
	public static final String CHARM_LOSS_EXPIRY_TICKS = SorceryNbtKeys.state("DemonBite", "charm_loss_expiry_ticks");
}
