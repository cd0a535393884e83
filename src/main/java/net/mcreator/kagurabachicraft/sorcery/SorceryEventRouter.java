/*
 * Single game-bus subscriber that forwards NeoForge events to the sorcery runtime. Player, server
 * and level ticks go to SorceryRuntimeTicker; login, logout, dimension change and death go to
 * SorceryRuntimeCleanup; damage, explosion and block-break events go to SorceryDamageHooks. It
 * holds no state and forwards every event unconditionally, leaving all filtering to the receiving
 * class.
 */
package net.mcreator.kagurabachicraft.sorcery;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "kagurabachi_craft")
public final class SorceryEventRouter {
	private SorceryEventRouter() {
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		SorceryRuntimeTicker.onPlayerTick(event);
	}

	@SubscribeEvent
	public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
		SorceryRuntimeCleanup.onPlayerLogin(event);
	}

	@SubscribeEvent
	public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		SorceryRuntimeCleanup.onPlayerLogout(event);
	}

	@SubscribeEvent
	public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		SorceryRuntimeCleanup.onPlayerChangedDimension(event);
	}

	@SubscribeEvent
	public static void onServerTick(ServerTickEvent.Post event) {
		SorceryRuntimeTicker.onServerTick(event);
	}

	@SubscribeEvent
	public static void onLevelTick(LevelTickEvent.Post event) {
		SorceryRuntimeTicker.onLevelTick(event);
	}

	/**
	 * SorceryDamageHooks skips client-side entities itself, so no side check is needed here.
	 */
	@SubscribeEvent
	public static void onLivingDamagePre(LivingDamageEvent.Pre event) {
		SorceryDamageHooks.onLivingDamagePre(event);
	}

	@SubscribeEvent
	public static void onLivingDamagePost(LivingDamageEvent.Post event) {
		SorceryDamageHooks.onLivingDamagePost(event);
	}

	@SubscribeEvent
	public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
		SorceryDamageHooks.onExplosionDetonate(event);
	}

	@SubscribeEvent
	public static void onBlockBreak(BlockEvent.BreakEvent event) {
		SorceryDamageHooks.onBlockBreak(event);
	}

	/**
	 * Death goes to cleanup rather than to the damage hooks.
	 */
	@SubscribeEvent
	public static void onLivingDeath(LivingDeathEvent event) {
		SorceryRuntimeCleanup.onLivingDeath(event);
	}
}
