/*
 * Flame Bone is wired into the sorcery framework here: five ability slots are bound to Flame Bone
 * procedures, and every slot except SPECIAL is gated on hasFlameBone, which checks the player's
 * hands or an unexpired stolen sorcery. A press flows through onPress, where a detached hand turns
 * SECONDARY into a recall; otherwise it goes to the framework and then to the registered lambda,
 * which hands off to a procedure. Server ticks, deselection and death are forwarded to
 * FlameBoneRuntime, whose hand-attached and hand-returning state decides whether PRIMARY and
 * SECONDARY are usable and feeds the SECONDARY timed HUD.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.FlameBone;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Sorcery: Flame Bone.
 *
 * <p>This is the registered runtime entry point. Runtime state lives in {@link FlameBoneRuntime},
 * NBT constants live in {@link FlameBoneNbtKeys}, and the abilities delegate to their own procedures.</p>
 */
public class FlameBoneSorcery extends AbstractSorcery {
	/**
	 * Passed to super and to SorceryNbtKeys.state, so every state key below is derived from this
	 * value plus its own suffix.
	 */
	public static final String ID = "FlameBone";
	public static final String FLAME_DASHING_KEY = SorceryNbtKeys.state(ID, "flame_dashing");
	public static final String FLAME_DASH_TIMER_KEY = SorceryNbtKeys.state(ID, "flame_dash_timer");
	public static final String FLAME_DASH_RADIUS_KEY = SorceryNbtKeys.state(ID, "flame_dash_radius");
	public static final String FLAME_DASH_DAMAGE_KEY = SorceryNbtKeys.state(ID, "flame_dash_damage");
	public static final String RIBS_ATTACK_DELAY_KEY = SorceryNbtKeys.state(ID, "ribs_attack_delay");
	public static final String SECONDARY_JUMP_WAITING_FOR_LANDING_KEY = SorceryNbtKeys.state(ID, "secondary_jump_waiting_for_landing");
	public static final String SECONDARY_JUMP_RADIUS_KEY = SorceryNbtKeys.state(ID, "secondary_jump_radius");
	public static final String SECONDARY_JUMP_DAMAGE_KEY = SorceryNbtKeys.state(ID, "secondary_jump_damage");
	public static final String SECONDARY_SLAM_EFFECT_TICKS_KEY = SorceryNbtKeys.state(ID, "secondary_slam_effect_ticks");
	public static final String SECONDARY_SLAM_RADIUS_KEY = SorceryNbtKeys.state(ID, "secondary_slam_radius");
	public static final String SECONDARY_SLAM_X_KEY = SorceryNbtKeys.state(ID, "secondary_slam_x");
	public static final String SECONDARY_SLAM_Y_KEY = SorceryNbtKeys.state(ID, "secondary_slam_y");
	public static final String SECONDARY_SLAM_Z_KEY = SorceryNbtKeys.state(ID, "secondary_slam_z");

	public FlameBoneSorcery() {
		super(ID);
	}

	@Override
	protected void defineAbilities() {
		registerAbility(new Ability(AbilitySlot.SPECIAL, ActivationType.CLICK, 50.0, 30, (player, phase) -> {
			// Only the server-side press toggles the bone: owning one removes it and all runtime
			// state, otherwise a bone is given. The registered 50.0 is the press's price, which
			// the framework has already checked and charged before this runs.
			if (!(player instanceof ServerPlayer sp) || phase != Ability.ActivationPhase.PRESS) return;
			// Unlike hasFlameBone, this also scans the whole inventory, so a bone stored away from
			// the hands counts as owned and the press removes it instead of granting a second one;
			// an unexpired stolen sorcery also counts, so such a press cleans up rather than
			// gives.
			boolean hadFlameBone = hasFlameBone(sp) || sp.getInventory().hasAnyOf(java.util.Set.of(KagurabachiCraftModItems.FLAME_BONE.get()));
			if (hadFlameBone) {
				// Items are cleared before the runtime cleanup, so no bone is left in the
				// inventory once the runtime state is gone.
				removeAllFlameBoneItems(sp);
				FlameBoneRuntime.cleanupAll(sp);
			} else {
				giveFlameBone(sp);
				FlameBoneRuntime.attachHand(sp);
			}
		}));

		// Registered with zero cost and zero cooldown, so this registration charges nothing; the
		// 350/600 SE and 1.5/3.5s shown in the GUI are not applied here, and the procedure
		// receives this sorcery to work with its keys.
		registerAbility(new Ability(AbilitySlot.PRIMARY, ActivationType.TAP_OR_CHARGE, 0, 0, (player, phase, choice) -> {
			if (!hasFlameBone(player)) return;
			ExecuteFlameBonePrimaryProcedure.execute(player, phase, this);
		}));

		// The cooldown of 120 ticks is 6.0s at 20 ticks per second, matching the GUI entry.
		registerAbility(new Ability(AbilitySlot.SECONDARY, ActivationType.CLICK, 900, 120, (player, phase) -> {
			if (phase != Ability.ActivationPhase.PRESS || !hasFlameBone(player)) return;
			boolean success = ExecuteFlameBoneSecondaryProcedure.execute(player);
			// A failed cast returns the same 900 SE, capped at max SE, and clears every secondary
			// cooldown key; for example, a player left at 150 of 1000 after paying goes back to
			// 1000 rather than 1050.
			if (!success && player instanceof ServerPlayer serverPlayer)
				FlameBoneProcedureHelper.refundAbility(serverPlayer, this, AbilitySlot.SECONDARY, 900);
		}));

		// No phase filter here, so the procedure receives every activation phase and must decide
		// for itself which ones to act on.
		registerAbility(new Ability(AbilitySlot.SUPPORTIVE_1, ActivationType.CLICK, 1000, 220, (player, phase) -> {
			if (!hasFlameBone(player)) return;
			ExecuteFlameBoneSupportive1Procedure.execute(player, phase, this);
		}));

		// The UTILITY slot runs the Supportive2 procedure; the GUI pairs it with the supportive_2
		// translation keys.
		registerAbility(new Ability(AbilitySlot.UTILITY, ActivationType.CLICK, 1200, 300, (player, phase) -> {
			if (!hasFlameBone(player)) return;
			ExecuteFlameBoneSupportive2Procedure.execute(player, phase, this);
		}));
	}

	@Override
	public void onPress(Player player, AbilitySlot slot) {
		// A secondary press while the hand is detached recalls the Flame Bone instead of casting.
		if (slot == AbilitySlot.SECONDARY && player instanceof ServerPlayer sp && hasFlameBone(sp)
				&& !FlameBoneRuntime.isHandAttached(sp)) {
			// Returning here skips super.onPress, so the registered SECONDARY lambda and its
			// refund path do not run for a recall press.
			ExecuteFlameBoneSecondaryProcedure.forceReturn(sp);
			return;
		}
		super.onPress(player, slot);
	}

	@Override
	public boolean isAbilityUsable(Player player, AbilitySlot slot) {
		// SPECIAL skips the bone check, because it is the press that grants the bone in the first
		// place.
		if (slot != AbilitySlot.SPECIAL && !hasFlameBone(player)) return false;
		// PRIMARY is blocked while the hand is away, even when the bone item is held.
		if (slot == AbilitySlot.PRIMARY && !FlameBoneRuntime.isHandAttached(player)) return false;
		// While the hand is detached, secondary stays usable on the server as a recall button.
		if (slot == AbilitySlot.SECONDARY && !FlameBoneRuntime.isHandAttached(player)
				&& player instanceof ServerPlayer) return true;
		// A detached-hand SECONDARY on the server returned true above without consulting the
		// parent, while on the client it falls through to this parent check.
		return super.isAbilityUsable(player, slot);
	}

	@Override
	public int getMaxChargeTime(Player player, AbilitySlot slot) {
		// Primary charge is capped at 10 ticks.
		if (slot == AbilitySlot.PRIMARY) return 10;
		return super.getMaxChargeTime(player, slot);
	}

	@Override
	protected boolean isTimedActiveForPlayer(Player player, AbilitySlot slot) {
		// The shared timed HUD for SECONDARY tracks the bone's return flight.
		if (slot == AbilitySlot.SECONDARY) return FlameBoneRuntime.isHandReturning(player);
		return super.isTimedActiveForPlayer(player, slot);
	}

	@Override
	protected long getTimedStartTickForPlayer(Player player, AbilitySlot slot) {
		// Together with the duration below, this lets the shared timed HUD draw the return-flight
		// progress from runtime values instead of a fixed ability duration.
		if (slot == AbilitySlot.SECONDARY) return FlameBoneRuntime.getHandReturnStartTick(player);
		return super.getTimedStartTickForPlayer(player, slot);
	}

	@Override
	public int getMaxTimedDuration(Player player, AbilitySlot slot) {
		if (slot == AbilitySlot.SECONDARY) return FlameBoneRuntime.getHandReturnDurationTicks(player);
		return super.getMaxTimedDuration(player, slot);
	}


	@Override
	public void onTick(Player player) {
		super.onTick(player);
		// The runtime is ticked after the parent tick, using world game time so its stored ticks
		// can be compared with the same clock.
		if (player instanceof ServerPlayer sp) FlameBoneRuntime.tickOwner(sp, sp.level().getGameTime());
	}

	@Override
	public void onPlayerTick(Player player, PlayerTickEvent.Post event) {
		if (!(player instanceof ServerPlayer sp)) return;
		// Outside combat mode the Flame Bone runtime is also ticked from the player tick.
		if (!player.getPersistentData().getBoolean("kbc_combat_mode")) {
			// Whenever the combat-mode flag is set, this path does nothing, so the runtime is
			// ticked only through onTick.
			FlameBoneRuntime.tickOwner(sp, sp.level().getGameTime());
		}
	}

	@Override
	public void onDeselected(Player player, String nextSorceryId) {
		// Switching sorcery drops all runtime state, so a detached or returning hand does not
		// carry over to the next sorcery.
		if (player instanceof ServerPlayer sp) FlameBoneRuntime.cleanupAll(sp);
	}

	@Override
	public void onLivingDeath(Player player, LivingDeathEvent event) {
		if (player instanceof ServerPlayer sp) FlameBoneRuntime.cleanupAll(sp);
	}

	@Override
	public void onAbilityInterrupted(Player player, AbilitySlot slot) {
		// Clearing the hold start means an interrupted charge cannot be resumed with a stale start
		// tick on the next primary press.
		if (slot == AbilitySlot.PRIMARY) player.getPersistentData().remove(FlameBoneNbtKeys.PRIMARY_HOLD_START_TICK);
	}

	@Override
	protected SorceryHudInfo createHudInfo() {
		return new SorceryHudInfo(new ItemStack(Items.MAGMA_CREAM), new ItemStack(Items.FIRE_CHARGE), new ItemStack(Items.BONE_BLOCK), new ItemStack(Items.BLAZE_POWDER), new ItemStack(Items.BONE), ItemStack.EMPTY);
	}

	@Override
	protected SorceryGuiInfo createGuiInfo() {
		return FlameBoneSorceryGui.createGuiInfo(this);
	}

	private static void giveFlameBone(ServerPlayer player) {
		ItemStack flameBone = new ItemStack(KagurabachiCraftModItems.FLAME_BONE.get());
		// With no free slot, the selected hotbar item is dropped and replaced by the bone.
		int emptySlot = player.getInventory().getFreeSlot();
		// Vanilla getFreeSlot returns -1 when the main inventory is full, which sends control to
		// the displacement branch.
		if (emptySlot >= 0) player.getInventory().setItem(emptySlot, flameBone);
		else {
			ItemStack displaced = player.getInventory().getItem(player.getInventory().selected);
			player.getInventory().setItem(player.getInventory().selected, flameBone);
			// The displaced stack is read before the overwrite and dropped afterwards, so the item
			// that was in the selected slot is dropped rather than lost.
			player.drop(displaced, false);
		}
	}

	private static void removeAllFlameBoneItems(ServerPlayer player) {
		// The vanilla container size covers the main, armor and offhand slots, so a bone in the
		// offhand is removed too.
		for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
			ItemStack stack = player.getInventory().getItem(i);
			if (stack.is(KagurabachiCraftModItems.FLAME_BONE.get()))
				player.getInventory().setItem(i, ItemStack.EMPTY);
		}
	}

	private static boolean hasFlameBone(Player player) {
		if (player == null) return false;
		CompoundTag nbt = player.getPersistentData();
		// A stolen sorcery counts as holding Flame Bone only until its end tick has passed.
		if (nbt.contains(SorceryNbtKeys.ENTEN_STOLEN_SORCERY_ID)
				&& nbt.contains(SorceryNbtKeys.ENTEN_STOLEN_SORCERY_END_TICK)) {
			long stolenEndTime = nbt.getLong(SorceryNbtKeys.ENTEN_STOLEN_SORCERY_END_TICK);
			// The comparison is strict, so at the exact end tick the stolen grant has lapsed and
			// only the hand check below decides.
			if (player.level().getGameTime() < stolenEndTime) {
				return true;
			}
		}
		// Only the two hands count here; a bone elsewhere in the inventory does not enable
		// abilities.
		ItemStack mainHand = player.getMainHandItem();
		ItemStack offHand = player.getOffhandItem();
		return mainHand.is(KagurabachiCraftModItems.FLAME_BONE.get()) || offHand.is(KagurabachiCraftModItems.FLAME_BONE.get());
	}
}
