/*
 * Gives the Tobimune code short aliases for NBT key strings defined in SorceryNbtKeys. Each alias
 * and its source name refer to the same string, so data written under one is read under the other.
 * Keys are grouped by the state they track.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Tobimune;

import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;

public final class TobimuneNbtKeys {
	private TobimuneNbtKeys() {}

	/**
	 * These three keys make up the Black Flames state in persistent data: the gauge float, the
	 * active flag and the game tick at which an active state ends.
	 */
	public static final String BLACK_FLAMES_PROGRESS = SorceryNbtKeys.TOBIMUNE_BLACK_FLAMES_PROGRESS;
	public static final String BLACK_FLAMES_ACTIVE = SorceryNbtKeys.TOBIMUNE_BLACK_FLAMES_ACTIVE;
	public static final String BLACK_FLAMES_END_TICK = SorceryNbtKeys.TOBIMUNE_BLACK_FLAMES_END_TICK;

	public static final String SECONDARY_RESERVE_TICKS = SorceryNbtKeys.TOBIMUNE_SECONDARY_FLIGHT_RESERVE_TICKS;
	public static final String SECONDARY_REGEN_TICK = SorceryNbtKeys.TOBIMUNE_SECONDARY_FLIGHT_REGEN_TICK;

	public static final String UTILITY_ZONE_ACTIVE = SorceryNbtKeys.TOBIMUNE_UTILITY_ZONE_ACTIVE;
	/**
	 * The zone centre is stored as three separate coordinate keys, with its radius under a fourth.
	 */
	public static final String UTILITY_ZONE_CENTER_X = SorceryNbtKeys.TOBIMUNE_UTILITY_ZONE_CENTER_X;
	public static final String UTILITY_ZONE_CENTER_Y = SorceryNbtKeys.TOBIMUNE_UTILITY_ZONE_CENTER_Y;
	public static final String UTILITY_ZONE_CENTER_Z = SorceryNbtKeys.TOBIMUNE_UTILITY_ZONE_CENTER_Z;
	public static final String UTILITY_ZONE_RADIUS = SorceryNbtKeys.TOBIMUNE_UTILITY_ZONE_RADIUS;

	public static final String SUPPORTIVE1_PENDING = SorceryNbtKeys.TOBIMUNE_SUPPORTIVE1_PENDING;
	public static final String SUPPORTIVE1_PENDING_TARGET_UUID = SorceryNbtKeys.TOBIMUNE_SUPPORTIVE1_PENDING_TARGET_UUID;
	public static final String SUPPORTIVE1_PENDING_EXECUTE_TICK = SorceryNbtKeys.TOBIMUNE_SUPPORTIVE1_PENDING_EXECUTE_TICK;
	public static final String SUPPORTIVE1_READY_TICK = SorceryNbtKeys.TOBIMUNE_SUPPORTIVE1_READY_TICK;
	public static final String SUPPORTIVE1_SUZAKU_READY_TICK = SorceryNbtKeys.TOBIMUNE_SUPPORTIVE1_SUZAKU_READY_TICK;
}
