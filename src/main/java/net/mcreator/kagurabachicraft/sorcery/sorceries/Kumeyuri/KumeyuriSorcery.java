/*
 * Defines the Kumeyuri sorcery: which ability runs in each slot, the HUD and GUI data, and the
 * per-player and server-wide ticking of its runtime state. Abilities can only be used while a
 * Kumeyuri item is held in either hand. Each player tick on the server cleans up and advances the
 * banquet, designated-guest and puppet-riot state. A throttled server tick syncs intoxication
 * visuals and advances banquets and NPC intoxication across all levels. Death and deselection wipe
 * the owner's stored runtime keys.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Kumeyuri;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.mcreator.kagurabachicraft.util.PlayerAnimationUtils;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class KumeyuriSorcery extends AbstractSorcery {
	public static final String ID = "Kumeyuri";

	/**
	 * These public constants are aliases of KumeyuriNbtKeys entries, so the NBT key strings come
	 * from that class, and clearOwnerRuntime removes them along with the rest.
	 */
	public static final String DECOY_ACTIVE_UNTIL_KEY = KumeyuriNbtKeys.DECOY_ACTIVE_UNTIL;

	public static final String DECOY_DEATH_FLAG = KumeyuriNbtKeys.CURTAIN_CALL_STAGED_DEATH;

	public static final String ILLUSION_ACTIVE_KEY = KumeyuriNbtKeys.CURTAIN_CALL_SCENE_ACTIVE;

	public static final String CURTAIN_CALL_TRIGGERED_KEY = KumeyuriNbtKeys.CURTAIN_CALL_TRIGGERED;

	public KumeyuriSorcery() {
		super(ID);
	}

	@Override
	public boolean isAbilityUsable(Player player, AbilitySlot slot) {
		if (!super.isAbilityUsable(player, slot)) {
			return false;
		}
		ItemStack mainHand = player.getMainHandItem();
		ItemStack offHand = player.getOffhandItem();
		return mainHand.is(KagurabachiCraftModItems.KUMEYURI.get()) || offHand.is(KagurabachiCraftModItems.KUMEYURI.get());
	}

	@Override
	public int getMaxTimedDuration(AbilitySlot slot) {
		// Only UTILITY has a timed window (300); every other slot returns 0.
		return slot == AbilitySlot.UTILITY ? 300 : 0;
	}

	@Override
	protected void defineAbilities() {
		// The cost and cooldown given here (120.0, 40 and, for UTILITY, 1000.0, 800) line up with
		// the "120.0 SE"/"2.0s" and "1000.0 SE"/"40.0s" text in KumeyuriSorceryGui, so a change
		// here needs the GUI text changed too.
		registerAbility(new Ability(AbilitySlot.PRIMARY, ActivationType.CLICK, 120.0D, 40,
				(player, phase, choice) -> {
					// PRIMARY acts on PRESS alone, so any other phase passed in does nothing.
					if (phase == Ability.ActivationPhase.PRESS) {
						ExecuteKumeyuriPrimaryProcedure.execute(player, this);
					}
				}));
		// The tap-or-charge slots register 0 cost and 0 cooldown and pass every phase through,
		// because their procedures charge SE and set cooldowns themselves.
		registerAbility(new Ability(AbilitySlot.SECONDARY, ActivationType.TAP_OR_CHARGE, 0.0D, 0,
				(player, phase, choice) -> ExecuteKumeyuriSecondaryProcedure.execute(player, phase, this)));
		registerAbility(new Ability(AbilitySlot.UTILITY, ActivationType.TIMED_ACTIVATION, 1000.0D, 800,
				(player, phase, choice) -> ExecuteKumeyuriUtilityProcedure.execute(player, phase, this)));
		registerAbility(new Ability(AbilitySlot.SUPPORTIVE_1, ActivationType.TAP_OR_CHARGE, 0.0D, 0,
				(player, phase, choice) -> ExecuteKumeyuriSupportive1Procedure.execute(player, phase, this)));
		registerAbility(new Ability(AbilitySlot.SUPPORTIVE_2, ActivationType.TAP_OR_CHARGE, 0.0D, 0,
				(player, phase, choice) -> ExecuteKumeyuriSupportive2Procedure.execute(player, phase, this)));
		// SPECIAL: no cooldown/SE; activation does nothing here.
		registerAbility(new Ability(AbilitySlot.SPECIAL, ActivationType.CLICK, 0.0D, 0, (player, phase, choice) -> {
		}));
	}

	@Override
	protected SorceryHudInfo createHudInfo() {
		return new SorceryHudInfo(
				new ItemStack(Items.AMETHYST_SHARD),
				new ItemStack(Items.PINK_PETALS),
				new ItemStack(Items.TOTEM_OF_UNDYING),
				ItemStack.EMPTY,
				new ItemStack(Items.CLOCK),
				new ItemStack(Items.END_CRYSTAL));
	}

	@Override
	protected SorceryGuiInfo createGuiInfo() {
		return KumeyuriSorceryGui.createGuiInfo(this);
	}

	@Override
	public void onTick(Player player) {
		super.onTick(player);
		// Everything below touches server-side NBT and entities, so the client side stops after
		// the base tick.
		if (player.level().isClientSide()) {
			return;
		}

		KumeyuriBanquetHelper.cleanupLegacyRuntimeState(player);
		KumeyuriBanquetHelper.getActiveGeisha(player);

		// Both runtimes get the same game time, so their expiry and pulse checks in one tick
		// compare against one clock.
		long now = player.level().getGameTime();
		KumeyuriPlayRuntime.tickDesignatedGuests(player, now);
		KumeyuriPlayRuntime.tickPuppetRiot(player, now);
		PlayerAnimationUtils.processPendingCancel(player);
	}

	@Override
	public void onLivingDamagePre(Player player, LivingDamageEvent.Pre event) {
		// Damage is handed to the utility procedure before it is applied, which lets that
		// procedure intercept it.
		ExecuteKumeyuriUtilityProcedure.tryInterceptDamage(player, event, this);
	}

	@Override
	public void onLivingDeath(Player player, LivingDeathEvent event) {
		clearOwnerRuntime(player);
	}

	@Override
	public void onDeselected(Player player, String nextSorceryId) {
		clearOwnerRuntime(player);
	}

	@Override
	public void onServerTick(ServerTickEvent.Post event) {
		int tick = event.getServer().getTickCount();
		// Visuals sync every 5 server ticks and the heavier banquet and NPC work every 20, e.g.
		// tick 40 runs both blocks, tick 45 only the sync.
		if (tick % 5 == 0) {
			for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
				KumeyuriIntoxicationRuntime.syncVisualStateForPlayer(player, player.level().getGameTime());
			}
		}

		if (tick % 20 != 0) {
			return;
		}
		for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
			KumeyuriBanquetHelper.pruneBanquetStates(player, player.level().getGameTime());
		}
		// Each level uses its own game time rather than a player's, so banquets and NPC
		// intoxication advance even in levels that hold no players.
		event.getServer().getAllLevels().forEach(level -> {
			long now = level.getGameTime();
			KumeyuriBanquetHelper.tickBanquetForLevel(level, now);
			KumeyuriNPCIntoxicationRuntime.tickForLevel(level, now);
		});
	}

	/**
	 * Runs on death and on deselection, clearing intoxication stacks (with a sync) and then every
	 * stored geisha, guest, private room, puppet riot, utility window and curtain-call key, so
	 * nothing carries over into the next life or sorcery.
	 */
	private static void clearOwnerRuntime(Player player) {
		if (player == null) {
			return;
		}
		KumeyuriIntoxicationRuntime.clearAllStacksAndSync(player);
		CompoundTag tag = player.getPersistentData();
		tag.remove(KumeyuriNbtKeys.ACTIVE_GEISHA_UUID);
		tag.remove(KumeyuriNbtKeys.DESIGNATED_GUESTS);
		tag.remove(KumeyuriNbtKeys.PRIVATE_ROOM_ACTIVE_UNTIL);
		tag.remove(KumeyuriNbtKeys.PRIVATE_ROOM_CENTER_X);
		tag.remove(KumeyuriNbtKeys.PRIVATE_ROOM_CENTER_Y);
		tag.remove(KumeyuriNbtKeys.PRIVATE_ROOM_CENTER_Z);
		tag.remove(KumeyuriNbtKeys.PRIVATE_ROOM_LAST_PULSE_TICK);
		tag.remove(KumeyuriNbtKeys.PUPPET_RIOT_ACTIVE_UNTIL);
		tag.remove(KumeyuriNbtKeys.PUPPET_RIOT_NEXT_PULSE_TICK);
		tag.remove(KumeyuriNbtKeys.PUPPET_RIOT_MODE);
		tag.remove(KumeyuriNbtKeys.PUPPET_RIOT_CENTER_X);
		tag.remove(KumeyuriNbtKeys.PUPPET_RIOT_CENTER_Y);
		tag.remove(KumeyuriNbtKeys.PUPPET_RIOT_CENTER_Z);
		tag.remove(KumeyuriNbtKeys.PUPPET_RIOT_BROKEN_TOTAL);
		tag.remove(KumeyuriNbtKeys.UTILITY_WINDOW_END);
		tag.remove(KumeyuriNbtKeys.UTILITY_REVIVE_USED);
		tag.remove(KumeyuriNbtKeys.UTILITY_COOLDOWN_DEFERRED);
		tag.remove(CURTAIN_CALL_TRIGGERED_KEY);
		tag.remove(ILLUSION_ACTIVE_KEY);
		tag.remove(DECOY_ACTIVE_UNTIL_KEY);
		tag.remove(DECOY_DEATH_FLAG);
	}
}
