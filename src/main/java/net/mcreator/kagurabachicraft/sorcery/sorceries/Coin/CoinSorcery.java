/*
 * Runs the Coin sorcery for one player: ability gating, two toggled upkeep modes, and up to six
 * coin projectiles kept as a list of compound tags in the player's persistent data. Every server
 * tick, onTick first charges the special and supportive_2 upkeep, then may fire one orbiting coin
 * at a nearby target, then advances every coin by its mode and drops the spent ones. After that it
 * publishes each surviving coin as a runtime interaction object, draws particles, and clears
 * expired buff keys. Other code adds, recalls, redirects or removes coins through the static
 * helpers, which read and write the same coin list.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Coin;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.mcreator.kagurabachicraft.combat.condition.CombatConditionRuntime;
import net.mcreator.kagurabachicraft.combat.damage.DamageHelper;
import net.mcreator.kagurabachicraft.combat.damage.PowerModifierEngine;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionEngine;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionIntentShape;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionProfileId;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionSceneSpec;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionSceneType;
import net.mcreator.kagurabachicraft.combat.interaction.InteractionVerb;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModGameRules;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationPhenomenonCatalog;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationPhenomenonTracker;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Adaptation.AdaptationRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.player.PlayerAction;
import net.mcreator.kagurabachicraft.util.player.PlayerActionBlockSource;
import net.mcreator.kagurabachicraft.util.player.PlayerActionFlags;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Players using a copied ability get the flag SorceryNbtKeys.ENTEN_USING_COPIED_ABILITY, which
 * skips the coin requirements here: gates pass, coin counts read as unlimited, and removals report
 * success without touching the inventory.
 */
public class CoinSorcery extends AbstractSorcery {
	
	public static final String ID = "Coin";
	
	/**
	 * Holds the ListTag of coin compounds. Each compound has position x/y/z, velocity vx/vy/vz,
	 * spawn_tick, lifetime, the mode int, the is_stopped boolean, orbit_angle and intent_id.
	 */
	private static final String COIN_PROJECTILES_KEY = SorceryNbtKeys.state(ID, "projectiles");
	public static final String UTILITY_COOLDOWN_END_KEY = SorceryNbtKeys.state(ID, "utility_cooldown_end"); // TAP/CHARGE utility lock (ticks)
	public static final String SPECIAL_COOLDOWN_END_KEY = SorceryNbtKeys.state(ID, "special_cooldown_end"); // special reopen lock
	public static final String SUPPORTIVE2_COOLDOWN_END_KEY = SorceryNbtKeys.state(ID, "supportive2_cooldown_end"); // supportive_2 reopen lock
	public static final String UTILITY_BUFF_END_KEY = SorceryNbtKeys.state(ID, "utility_buff_end");
	public static final String SPECIAL_BUFF_END_KEY = SorceryNbtKeys.state(ID, "special_buff_end");
	public static final String SPECIAL_LAST_SELF_DAMAGE_TICK_KEY = SorceryNbtKeys.state(ID, "special_last_self_damage_tick");
	public static final String SPECIAL_SELF_DAMAGE_ACTIVE_KEY = SorceryNbtKeys.state(ID, "special_self_damage_active");
	/**
	 * These mode values go in each coin's "mode" int and choose which tick method
	 * updateCoinProjectiles calls. Any value not listed here is treated as flying.
	 */
	private static final int COIN_MODE_FLYING = 0;
	private static final int COIN_MODE_STOPPED = 1;
	private static final int COIN_MODE_RECALLING = 2;
	private static final int COIN_MODE_ORBITING = 3;
	private static final int COIN_MODE_AUTO_LAUNCH = 4;
	private static final String COIN_MODE_TAG = "mode";
	private static final String COIN_ORBIT_ANGLE_TAG = "orbit_angle";
	private static final String COIN_INTENT_ID_TAG = "intent_id";
	/**
	 * The collision radius widens the swept box in findCollisionTarget. The reached distance is
	 * how close a recalling coin must get to the orbit center before it starts orbiting. The
	 * epsilon is compared against squared lengths to treat a vector as zero.
	 */
	private static final double COIN_COLLISION_RADIUS = 0.35;
	private static final double COIN_RECALL_REACHED_DISTANCE = 0.55;
	private static final double COIN_VECTOR_EPSILON = 1.0E-6;
	/**
	 * Evaluates to 1,728,000 ticks, which is 24 hours at 20 ticks per second.
	 */
	private static final long MAX_REASONABLE_CUSTOM_COOLDOWN_AHEAD_TICKS = 20L * 60L * 60L * 24L;
	// Death-safe: never resurrect custom lockouts from an absurd future tick written by corrupted/stale data.
	public static final String INTERACTION_PUBLISHER_KEY = "coin_projectiles";
	
	public CoinSorcery() {
		super(ID);
	}
	
	@Override
	protected void defineAbilities() {
		// Every handler below acts only on the PRESS phase and ignores the other activation
		// phases. SPECIAL and SUPPORTIVE_2 are toggles, so their handlers read the toggle flag to
		// tell a switch-on from a switch-off.
		registerAbility(new Ability(AbilitySlot.PRIMARY, ActivationType.CLICK, 50, 10, (player, phase, choice) -> {
			if (phase == Ability.ActivationPhase.PRESS)
				ExecuteCoinPrimaryProcedure.execute(player);
		}));
		
		registerAbility(new Ability(AbilitySlot.SECONDARY, ActivationType.CLICK, 0, 100, (player, phase, choice) -> {
			if (phase == Ability.ActivationPhase.PRESS)
				ExecuteCoinSecondaryProcedure.execute(player);
		}));
		
		registerAbility(new Ability(AbilitySlot.UTILITY, ActivationType.CLICK, 150, 0, (player, phase, choice) -> {
			if (phase == Ability.ActivationPhase.PRESS)
				ExecuteCoinUtilityProcedure.execute(player);
		}));
		
		registerAbility(new Ability(AbilitySlot.SPECIAL, ActivationType.TOGGLE, 4, 0, (player, phase, choice) -> {
			if (phase == Ability.ActivationPhase.PRESS)
				handleSpecialTogglePress(player);
		}));

		registerAbility(new Ability(AbilitySlot.SUPPORTIVE_2, ActivationType.TOGGLE, 10, 0, (player, phase, choice) -> {
			if (phase == Ability.ActivationPhase.PRESS)
				handleSupportive2TogglePress(player);
		}));
	}

	@Override
	public boolean isAbilityUsable(Player player, AbilitySlot slot) {
		if (player.getPersistentData().getBoolean(SorceryNbtKeys.ENTEN_USING_COPIED_ABILITY)) {
			return true;
		}

		if (slot == AbilitySlot.UTILITY || slot == AbilitySlot.SPECIAL || slot == AbilitySlot.SUPPORTIVE_2) {
			CompoundTag nbt = player.getPersistentData();
			// The default branch gives an empty key, but the enclosing if only lets the three
			// listed slots reach this switch.
			String cooldownKey = switch (slot) {
				case UTILITY -> UTILITY_COOLDOWN_END_KEY;
				case SPECIAL -> SPECIAL_COOLDOWN_END_KEY;
				case SUPPORTIVE_2 -> SUPPORTIVE2_COOLDOWN_END_KEY;
				default -> "";
			};
			boolean allowToggleOff = (slot == AbilitySlot.SPECIAL && isToggled(player, AbilitySlot.SPECIAL))
					|| (slot == AbilitySlot.SUPPORTIVE_2 && isToggled(player, AbilitySlot.SUPPORTIVE_2));
			if (!allowToggleOff) {
				// The read also deletes stored ends that are zero, negative, or more than a day
				// ahead, so a bad value unlocks the slot instead of locking it.
				long cooldownEnd = readSanitizedCustomCooldownEnd(nbt, cooldownKey, player.level().getGameTime());
				if (player.level().getGameTime() < cooldownEnd) {
					return false;
				}
			}
		}

		if (!super.isAbilityUsable(player, slot)) {
			return false;
		}
		if (slot == AbilitySlot.SECONDARY) {
			return !getPlayerCoinProjectiles(player).isEmpty();
		}
		return true;
	}

	@Override
	public boolean canAfford(Player player, Ability ability, boolean silent) {
		if (player.getPersistentData().getBoolean(SorceryNbtKeys.ENTEN_USING_COPIED_ABILITY)) {
			return true;
		}

		if (!super.canAfford(player, ability, silent)) {
			return false;
		}
		if (ability.slot() == AbilitySlot.SECONDARY) {
			if (getPlayerCoinProjectiles(player).isEmpty()) {
				if (!silent && !player.level().isClientSide())
					player.sendSystemMessage(Component.literal("§cNo coins to discharge!"));
				return false;
			}
		}

		return true;
	}

	@Override
	protected long getTapOrChargeReadyTime(Player player, AbilitySlot slot) {
		long readyAt = super.getTapOrChargeReadyTime(player, slot);
		if (slot == AbilitySlot.UTILITY) {
			long customReadyAt = readSanitizedCustomCooldownEnd(player.getPersistentData(), UTILITY_COOLDOWN_END_KEY, player.level().getGameTime());
			return Math.max(readyAt, customReadyAt);
		}
		return readyAt;
	}
	
	@Override
	public void onTick(Player player) {
		super.onTick(player);
		
		if (player.level().isClientSide())
			return;
		
		long now = player.level().getGameTime();
		tickCoinSpecial(player, now);
		tickSupportive2Mode(player, now);
		handleOrbitAutoDefense(player, now);
		updateCoinProjectiles(player, now);
		publishCoinInteractionObjects(player, now);
		renderCoinParticles(player, now);
		cleanupExpiredBuffs(player, now);
	}

	/**
	 * A toggle flag that reads on at press time counts as activation. The handler stamps the
	 * self-damage timer to now so the first self-hit waits a full interval, and grants an
	 * immediate flat 30 power boost. A flag that reads off counts as manual deactivation, which
	 * applies the reopen cooldown.
	 */
	private void handleSpecialTogglePress(Player player) {
		if (player == null || player.level().isClientSide())
			return;

		long now = player.level().getGameTime();
		if (isToggled(player, AbilitySlot.SPECIAL)) {
			player.getPersistentData().putLong(SPECIAL_LAST_SELF_DAMAGE_TICK_KEY, now);
			refreshTimedPowerModifier(player, "coin_special", 30.0f, 10, now);
			if (!player.level().isClientSide()) {
				player.sendSystemMessage(Component.literal("§6Coin Special Activated"));
			}
			return;
		}

		deactivateCoinSpecial(player, now, true);
		if (!player.level().isClientSide()) {
			player.sendSystemMessage(Component.literal("§cCoin Special Deactivated"));
		}
	}

	/**
	 * Per-tick upkeep while the special is on. It charges 4 SE per tick outside creative, adds
	 * mode fatigue, and rebuilds the 10-tick power boost from 30 times the current mode
	 * effectiveness scalar. Because that boost lasts only 10 ticks, it fades soon after upkeep
	 * stops.
	 */
	private void tickCoinSpecial(Player player, long now) {
		if (!isToggled(player, AbilitySlot.SPECIAL)) {
			return;
		}

		Ability special = abilities.get(AbilitySlot.SPECIAL);
		if (special == null) {
			deactivateCoinSpecial(player, now, false);
			return;
		}

		// Death-safe: hard SE gate. If player cannot keep paying upkeep, force deactivate immediately.
		if (!player.isCreative() && !canAfford(player, special, true)) {
			deactivateCoinSpecial(player, now, true);
			return;
		}
		if (!player.isCreative()) {
			consumeSE(player, 4.0);
		}

		// Refresh the power boost each upkeep tick, scaled by the current mode effectiveness.
		CombatConditionRuntime.addModeFatigue(player, 1.7f, now);
		float dynamicPowerBoost = 30.0f * CombatConditionRuntime.getModeEffectivenessScalar(player);
		refreshTimedPowerModifier(player, "coin_special", dynamicPowerBoost, 10, now);

		CompoundTag nbt = player.getPersistentData();
		long lastSelfDamageTick = nbt.getLong(SPECIAL_LAST_SELF_DAMAGE_TICK_KEY);
		// A zero stamp means there is no baseline yet. The tick records one and deals no damage,
		// so self-damage waits a full interval.
		if (lastSelfDamageTick == 0L) {
			nbt.putLong(SPECIAL_LAST_SELF_DAMAGE_TICK_KEY, now);
			return;
		}

		int selfDamageIntervalTicks = getSpecialSelfDamageIntervalTicks(player);
		// Example with a 100-tick interval: a stamp of 1000 and now 1100 deals damage and restamps
		// at 1100. At now 1099 nothing happens.
		if (now - lastSelfDamageTick >= selfDamageIntervalTicks) {
			applyCoinSpecialSelfDamage(player, now);
			nbt.putLong(SPECIAL_LAST_SELF_DAMAGE_TICK_KEY, now);
		}
	}

	/**
	 * Clears the toggle, the self-damage timer, the special buff end and every power modifier from
	 * the coin_special source. The 60-tick reopen cooldown applies only when applyCooldown is
	 * true; a missing ability definition shuts the mode off without it.
	 */
	private void deactivateCoinSpecial(Player player, long now, boolean applyCooldown) {
		CompoundTag nbt = player.getPersistentData();
		nbt.putBoolean(getToggleKey(AbilitySlot.SPECIAL), false);
		nbt.remove(SPECIAL_LAST_SELF_DAMAGE_TICK_KEY);
		nbt.remove(SPECIAL_BUFF_END_KEY);
		PowerModifierEngine.clearSource(player, "coin_special");
		if (applyCooldown) {
			nbt.putLong(SPECIAL_COOLDOWN_END_KEY, now + 60L);
		}
	}

	/**
	 * Mirrors the special toggle. Activation runs the supportive_2 procedure once, and manual
	 * deactivation applies a 60-tick reopen cooldown.
	 */
	private void handleSupportive2TogglePress(Player player) {
		if (player == null || player.level().isClientSide())
			return;

		long now = player.level().getGameTime();
		if (isToggled(player, AbilitySlot.SUPPORTIVE_2)) {
			ExecuteCoinSupportive2Procedure.execute(player);
			player.sendSystemMessage(Component.literal("§aCoin Regeneration Activated"));
			return;
		}

		deactivateSupportive2Mode(player, now, true);
		player.sendSystemMessage(Component.literal("§cCoin Regeneration Deactivated"));
	}

	/**
	 * Per-tick upkeep costs 10 SE outside creative plus 1.1 mode fatigue. If the player cannot
	 * pay, the mode switches off with its cooldown.
	 */
	private void tickSupportive2Mode(Player player, long now) {
		if (!isToggled(player, AbilitySlot.SUPPORTIVE_2)) {
			return;
		}

		Ability supportive2 = abilities.get(AbilitySlot.SUPPORTIVE_2);
		if (supportive2 == null) {
			deactivateSupportive2Mode(player, now, false);
			return;
		}

		if (!player.isCreative() && !canAfford(player, supportive2, true)) {
			deactivateSupportive2Mode(player, now, true);
			return;
		}
		if (!player.isCreative()) {
			consumeSE(player, 10.0);
		}

		CombatConditionRuntime.addModeFatigue(player, 1.1f, now);

		MobEffectInstance currentRegen = player.getEffect(MobEffects.REGENERATION);
		// The amplifier is 0 whenever the fatigue tier is 0 or higher. Only a negative tier raises
		// it, so a tier of -1 gives amplifier 1.
		int regenLevel = Math.max(0, 0 - CombatConditionRuntime.getFatigueTier(player));
		// Regeneration is reapplied only when it is missing, has the wrong amplifier, or has 40 or
		// fewer ticks left. This avoids replacing the 80-tick effect every tick while still
		// keeping it running.
		boolean shouldRefreshRegen = currentRegen == null || currentRegen.getAmplifier() != regenLevel || currentRegen.getDuration() <= 40;
		if (shouldRefreshRegen) {
			player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 80, regenLevel, false, false, true));
		}
	}

	private void deactivateSupportive2Mode(Player player, long now, boolean applyCooldown) {
		CompoundTag nbt = player.getPersistentData();
		nbt.putBoolean(getToggleKey(AbilitySlot.SUPPORTIVE_2), false);
		if (applyCooldown) {
			nbt.putLong(SUPPORTIVE2_COOLDOWN_END_KEY, now + 60L);
		}
	}

	/**
	 * Base damage comes from a game rule and is scaled by DamageHelper. The stability-ignore tick
	 * and the active flag are set only for the duration of the damage call. The finally block
	 * restores them even if the damage throws, putting back an earlier ignore tick or removing the
	 * key.
	 */
	private void applyCoinSpecialSelfDamage(Player player, long now) {
		float selfDamage = DamageHelper.calculate(player, getSpecialSelfDamageBase(player));
		CompoundTag nbt = player.getPersistentData();
		long previousIgnoreUntil = nbt.getLong("kbc_combat_ignore_stability_until_tick");
		long forcedIgnoreUntil = now + 1L;
		// The current ignore tick is only extended, never shortened. A stored 5000 with now at
		// 1000 stays 5000, while a stored 0 becomes 1001.
		nbt.putLong("kbc_combat_ignore_stability_until_tick", Math.max(previousIgnoreUntil, forcedIgnoreUntil));
		nbt.putBoolean(SPECIAL_SELF_DAMAGE_ACTIVE_KEY, true);
		try {
			AttackData.dealSelfDamage(player, selfDamage, "coin_special_self_damage", null);
		} finally {
			nbt.remove(SPECIAL_SELF_DAMAGE_ACTIVE_KEY);
			if (previousIgnoreUntil > 0L) {
				nbt.putLong("kbc_combat_ignore_stability_until_tick", previousIgnoreUntil);
			} else {
				nbt.remove("kbc_combat_ignore_stability_until_tick");
			}
		}
	}

	/**
	 * The interval is read from a game rule on the server and clamped to at least 1 tick, so a
	 * rule of 0 cannot fire self-damage on every check more than once per tick. Off the server,
	 * the fallback is 100 ticks.
	 */
	private int getSpecialSelfDamageIntervalTicks(Player player) {
		if (player.level() instanceof ServerLevel serverLevel) {
			int configured = serverLevel.getGameRules().getInt(KagurabachiCraftModGameRules.KBC_COIN_SPECIAL_SELF_DAMAGE_INTERVAL_TICKS);
			return Math.max(1, configured);
		}
		return Math.max(1, 100);
	}

	/**
	 * Negative game-rule values clamp to 0 damage. The non-server fallback base is 1.
	 */
	private float getSpecialSelfDamageBase(Player player) {
		if (player.level() instanceof ServerLevel serverLevel) {
			int configured = serverLevel.getGameRules().getInt(KagurabachiCraftModGameRules.KBC_COIN_SPECIAL_SELF_DAMAGE);
			return Math.max(0.0f, configured);
		}
		return (float) Math.max(0.0, 1.0);
	}
	
	/**
	 * Sums the stack sizes of every TEN_YEN_COIN stack across the whole inventory container.
	 * Copied-ability users read as Integer.MAX_VALUE.
	 */
	public static int countCoinsInInventory(Player player) {
		if (player.getPersistentData().getBoolean(SorceryNbtKeys.ENTEN_USING_COPIED_ABILITY)) {
			return Integer.MAX_VALUE;
		}
		int count = 0;
		for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
			ItemStack stack = player.getInventory().getItem(i);
			if (stack.is(KagurabachiCraftModItems.TEN_YEN_COIN.get())) {
				count += stack.getCount();
			}
		}
		return count;
	}
	
	/**
	 * Shrinks coin stacks in slot order until the amount is met. When fewer coins exist than
	 * requested, everything found is still removed and false is returned. An amount of 0 or less
	 * removes nothing and returns true only when it is exactly 0.
	 */
	public static boolean removeCoinsFromInventory(Player player, int amount) {
		if (player.getPersistentData().getBoolean(SorceryNbtKeys.ENTEN_USING_COPIED_ABILITY)) {
			return true;
		}
		int remaining = amount;
		for (int i = 0; i < player.getInventory().getContainerSize() && remaining > 0; i++) {
			ItemStack stack = player.getInventory().getItem(i);
			if (stack.is(KagurabachiCraftModItems.TEN_YEN_COIN.get())) {
				int toRemove = Math.min(remaining, stack.getCount());
				stack.shrink(toRemove);
				remaining -= toRemove;
			}
		}
		return remaining == 0;
	}
	
	/**
	 * Takes exactly one coin from the first non-empty coin stack in slot order.
	 */
	public static boolean findAndRemoveCoin(Player player) {
		if (player.getPersistentData().getBoolean(SorceryNbtKeys.ENTEN_USING_COPIED_ABILITY)) {
			return true;
		}
		for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
			ItemStack stack = player.getInventory().getItem(i);
			if (stack.is(KagurabachiCraftModItems.TEN_YEN_COIN.get()) && !stack.isEmpty()) {
				stack.shrink(1);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Appends a flying coin with a 200-tick lifetime and a fresh random intent id. At six or more
	 * stored coins, the oldest are dropped first; with 6 stored, index 0 is removed and the new
	 * coin becomes the sixth.
	 */
	public static void addCoinProjectile(Player player, Vec3 pos, Vec3 velocity) {
		CompoundTag nbt = player.getPersistentData();
		ListTag projectiles = nbt.getList(COIN_PROJECTILES_KEY, 10);
		while (projectiles.size() >= 6) {
			projectiles.remove(0);
		}
		CompoundTag coinTag = new CompoundTag();
		coinTag.putDouble("x", pos.x);
		coinTag.putDouble("y", pos.y);
		coinTag.putDouble("z", pos.z);
		coinTag.putDouble("vx", velocity.x);
		coinTag.putDouble("vy", velocity.y);
		coinTag.putDouble("vz", velocity.z);
		coinTag.putLong("spawn_tick", player.level().getGameTime());
		coinTag.putInt("lifetime", 200);
		coinTag.putBoolean("is_stopped", false);
		// Both the mode int and the is_stopped boolean are written so that getCoinMode reads the
		// same mode either way.
		coinTag.putInt(COIN_MODE_TAG, COIN_MODE_FLYING);
		coinTag.putDouble(COIN_ORBIT_ANGLE_TAG, 0.0);
		coinTag.putString(COIN_INTENT_ID_TAG, UUID.randomUUID().toString());
		projectiles.add(coinTag);
		nbt.put(COIN_PROJECTILES_KEY, projectiles);
	}
	
	/**
	 * Points every stored coin, including expired ones not yet pruned, at the orbit center at
	 * speed 1.6 and switches it to recalling. Returns false only when the list is empty.
	 */
	public static boolean startUtilityRecall(Player player) {
		CompoundTag nbt = player.getPersistentData();
		ListTag projectiles = nbt.getList(COIN_PROJECTILES_KEY, 10);
		if (projectiles.isEmpty()) {
			return false;
		}

		Vec3 orbitCenter = getOrbitCenter(player);
		for (int i = 0; i < projectiles.size(); i++) {
			CompoundTag coinTag = projectiles.getCompound(i);
			Vec3 coinPos = readCoinPosition(coinTag);
			Vec3 toPlayer = orbitCenter.subtract(coinPos);
			Vec3 velocity = Vec3.ZERO;
			// A coin already at the center keeps zero velocity instead of normalizing a zero
			// vector.
			if (toPlayer.lengthSqr() > COIN_VECTOR_EPSILON) {
				velocity = toPlayer.normalize().scale(1.6);
			}
			coinTag.putDouble("vx", velocity.x);
			coinTag.putDouble("vy", velocity.y);
			coinTag.putDouble("vz", velocity.z);
			setCoinMode(coinTag, COIN_MODE_RECALLING);
			// An existing orbit angle is kept. Otherwise the angle comes from the horizontal
			// offset: a coin at center plus (1, y, 1) gets atan2(1, 1) = π/4.
			if (!coinTag.contains(COIN_ORBIT_ANGLE_TAG)) {
				coinTag.putDouble(COIN_ORBIT_ANGLE_TAG, Math.atan2(coinPos.z - orbitCenter.z, coinPos.x - orbitCenter.x));
			}
		}

		nbt.put(COIN_PROJECTILES_KEY, projectiles);
		return true;
	}

	/**
	 * Returns snapshots of coins whose age (now minus spawn_tick) is below their lifetime.
	 * Copied-ability users instead get one placeholder coin at their feet with an
	 * Integer.MAX_VALUE lifetime.
	 */
	public static List<CoinProjectileData> getPlayerCoinProjectiles(Player player) {
		if (player.getPersistentData().getBoolean(SorceryNbtKeys.ENTEN_USING_COPIED_ABILITY)) {
			// Return dummy projectiles so canAfford passes for secondary ability
			List<CoinProjectileData> dummyProjectiles = new ArrayList<>();
			Vec3 playerPos = player.position();
			dummyProjectiles.add(new CoinProjectileData(playerPos, Vec3.ZERO, player.level().getGameTime(), Integer.MAX_VALUE, false));
			return dummyProjectiles;
		}
		List<CoinProjectileData> projectiles = new ArrayList<>();
		CompoundTag nbt = player.getPersistentData();
		ListTag projectilesList = nbt.getList(COIN_PROJECTILES_KEY, 10);
		for (int i = 0; i < projectilesList.size(); i++) {
			long currentTick = player.level().getGameTime();
			CompoundTag coinTag = projectilesList.getCompound(i);
			long spawnTick = coinTag.getLong("spawn_tick");
			int lifetime = coinTag.getInt("lifetime");
			if (currentTick - spawnTick < lifetime) {
				Vec3 pos = readCoinPosition(coinTag);
				Vec3 velocity = readCoinVelocity(coinTag);
				boolean isStopped = getCoinMode(coinTag) == COIN_MODE_STOPPED;
				projectiles.add(new CoinProjectileData(pos, velocity, spawnTick, lifetime, isStopped));
			}
		}
		return projectiles;
	}
	
	/**
	 * A read-only snapshot of one coin. isStopped is true only for the stopped mode, not for
	 * orbiting coins.
	 */
	public record CoinProjectileData(Vec3 position, Vec3 velocity, long spawnTick, int lifetime, boolean isStopped) {}
	
	/**
	 * Returns positions of every stored coin without a lifetime check, in list order.
	 */
	public static List<Vec3> getPlayerCoins(Player player) {
		List<Vec3> positions = new ArrayList<>();
		CompoundTag nbt = player.getPersistentData();
		ListTag projectiles = nbt.getList(COIN_PROJECTILES_KEY, 10);
		for (int i = 0; i < projectiles.size(); i++) {
			CompoundTag coinTag = projectiles.getCompound(i);
			positions.add(readCoinPosition(coinTag));
		}
		return positions;
	}
	
	/**
	 * Removes the coin list and withdraws the interaction objects published under this sorcery's
	 * publisher key, so other systems stop seeing the coins right away.
	 */
	public static void clearAllCoins(Player player) {
		player.getPersistentData().remove(COIN_PROJECTILES_KEY);
		InteractionEngine.clearPublishedRuntimeObjects(player, INTERACTION_PUBLISHER_KEY);
	}
	
	public static void applyCoinStun(LivingEntity target, long currentTick, int stunTicks) {
		applyCoinStun(target, currentTick, stunTicks, false);
	}

	/**
	 * The shorter overloads pass no source player and the PRIMARY slot, so the adaptation
	 * phenomenon id is always built for the primary slot.
	 */
	public static void applyCoinStun(LivingEntity target, long currentTick, int stunTicks, boolean applySuppressionWeakness) {
		applyCoinStun(target, null, AbilitySlot.PRIMARY, currentTick, stunTicks, applySuppressionWeakness);
	}

	/**
	 * Stun end ticks only grow: with an existing end of 1015, now 1000 and 10 stun ticks, the end
	 * stays 1015 and slowness lasts 15 ticks. Non-positive durations and targets that adaptation
	 * says to ignore are skipped before any state is written.
	 */
	public static void applyCoinStun(LivingEntity target, Player source, AbilitySlot slot, long currentTick, int stunTicks, boolean applySuppressionWeakness) {
		if (stunTicks <= 0) {
			return;
		}
		if (AdaptationRuntime.shouldIgnoreStatusApplication(target, "coin_stun",
				AdaptationPhenomenonCatalog.buildPhenomenonId(ID, slot))) {
			return;
		}
		
		CompoundTag nbt = target.getPersistentData();
		long stunnedUntil = Math.max(nbt.getLong(SorceryNbtKeys.COIN_STUNNED_UNTIL_TICK), currentTick + stunTicks);
		nbt.putBoolean(SorceryNbtKeys.COIN_STUNNED, true);
		nbt.putLong(SorceryNbtKeys.COIN_STUNNED_UNTIL_TICK, stunnedUntil);
		
		// At least 1 tick, so an existing end at or before now still yields a valid effect
		// duration.
		int remainingTicks = (int) Math.max(1, stunnedUntil - currentTick);
		// Amplifier 255 on slowness pins the target in place for the stun length.
		target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, remainingTicks, 255, false, false, true));
		
		// Players additionally get every action blocked for the same ticks, and the stun is
		// recorded as an adaptation exposure and a control contact from the source.
		if (target instanceof Player player) {
			PlayerActionFlags.blockAllForTicks(player, PlayerActionBlockSource.COIN_STUN, remainingTicks);
			AdaptationRuntime.markStatusExposure(player, "coin_stun", stunnedUntil);
			AdaptationPhenomenonTracker.recordControlContact(player, source,
					AdaptationPhenomenonCatalog.buildPhenomenonId(ID, slot));
		}
	}
	
	/**
	 * One coin hit deals 4 base sorcery damage scaled for the owner, stuns for 10 ticks, and
	 * applies a -6 power modifier to the target for 200 ticks.
	 */
	private void applyCoinPrimaryHitEffects(Player owner, LivingEntity target, long now) {
		float damage = DamageHelper.calculate(owner, 4.0, DamageHelper.DamageType.SORCERY);
		AttackData.dealDamage(owner, target, damage, "coin_primary", null);
		applyCoinStun(target, owner, AbilitySlot.PRIMARY, now, 10, false);
		PowerModifierEngine.addTimedModifier(target, "coin_hit", -6.0f, 200L, now);
	}
	
	/**
	 * Builds a new list containing only coins still inside their lifetime whose mode tick returned
	 * true. Expired and consumed coins are therefore dropped in the same pass.
	 */
	private void updateCoinProjectiles(Player player, long now) {
		if (player.level() instanceof ServerLevel serverLevel) {
			CompoundTag nbt = player.getPersistentData();
			ListTag projectiles = nbt.getList(COIN_PROJECTILES_KEY, 10);
			ListTag updatedProjectiles = new ListTag();
			
			for (int i = 0; i < projectiles.size(); i++) {
				CompoundTag coinTag = projectiles.getCompound(i);
				long spawnTick = coinTag.getLong("spawn_tick");
				int lifetime = coinTag.getInt("lifetime");
				if (now - spawnTick < lifetime) {
					int mode = getCoinMode(coinTag);
					boolean keepCoin;
					if (mode == COIN_MODE_STOPPED) {
						keepCoin = tickStoppedCoin(coinTag);
					} else if (mode == COIN_MODE_RECALLING) {
						keepCoin = tickRecallingCoin(serverLevel, player, coinTag, now);
					} else if (mode == COIN_MODE_ORBITING) {
						keepCoin = tickOrbitingCoin(player, coinTag);
					} else if (mode == COIN_MODE_AUTO_LAUNCH) {
						keepCoin = tickAutoLaunchCoin(serverLevel, player, coinTag, now);
					} else {
						keepCoin = tickFlyingCoin(serverLevel, player, coinTag, now);
					}
					if (keepCoin) {
						updatedProjectiles.add(coinTag);
					}
				}
			}
			nbt.put(COIN_PROJECTILES_KEY, updatedProjectiles);
		}
	}

	/**
	 * A zero velocity or a non-air block at the next position stops the coin at its current
	 * position; it does not advance into the block. A stopped coin stays in the list.
	 */
	private boolean tickFlyingCoin(ServerLevel level, Player owner, CompoundTag coinTag, long now) {
		Vec3 pos = readCoinPosition(coinTag);
		Vec3 velocity = readCoinVelocity(coinTag);

		if (velocity.lengthSqr() < COIN_VECTOR_EPSILON) {
			setCoinMode(coinTag, COIN_MODE_STOPPED);
			coinTag.putDouble("vx", 0.0);
			coinTag.putDouble("vy", 0.0);
			coinTag.putDouble("vz", 0.0);
			return true;
		}

		Vec3 newPos = pos.add(velocity);
		if (collidesWithBlock(level, newPos)) {
			setCoinMode(coinTag, COIN_MODE_STOPPED);
			coinTag.putDouble("vx", 0.0);
			coinTag.putDouble("vy", 0.0);
			coinTag.putDouble("vz", 0.0);
			return true;
		}

		// The hit check sweeps the box from the old to the new position, so fast coins do not skip
		// thin targets.
		LivingEntity hitTarget = findCollisionTarget(level, owner, pos, newPos);
		if (hitTarget != null) {
			// A front-facing block shows crit particles and deals no damage or stun. In both
			// branches the coin rebounds from its pre-move position.
			if (isCoinPrimaryBlockedHit(hitTarget, pos, velocity)) {
				level.sendParticles(ParticleTypes.CRIT, pos.x, pos.y, pos.z, 6, 0.12, 0.12, 0.12, 0.02);
			} else {
				applyCoinPrimaryHitEffects(owner, hitTarget, now);
				level.sendParticles(KagurabachiCraftModParticleTypes.THUNDER.get(), pos.x, pos.y, pos.z, 10, 0.2, 0.2, 0.2, 0.1);
			}
			// Rebound: reflect off the hit target at reduced speed and keep flying.
			Vec3 reflected = reflectVelocity(velocity, pos, hitTarget).scale(0.6);
			coinTag.putDouble("vx", reflected.x);
			coinTag.putDouble("vy", reflected.y);
			coinTag.putDouble("vz", reflected.z);
			coinTag.putDouble("x", pos.x);
			coinTag.putDouble("y", pos.y);
			coinTag.putDouble("z", pos.z);
			setCoinMode(coinTag, COIN_MODE_FLYING);
			return true;
		}

		coinTag.putDouble("x", newPos.x);
		coinTag.putDouble("y", newPos.y);
		coinTag.putDouble("z", newPos.z);
		setCoinMode(coinTag, COIN_MODE_FLYING);
		return true;
	}

	/**
	 * Stopped coins never move. The tick only rewrites zero velocity and the stopped flags, and
	 * the coin stays until its lifetime ends.
	 */
	private boolean tickStoppedCoin(CompoundTag coinTag) {
		setCoinMode(coinTag, COIN_MODE_STOPPED);
		coinTag.putDouble("vx", 0.0);
		coinTag.putDouble("vy", 0.0);
		coinTag.putDouble("vz", 0.0);
		return true;
	}

	/**
	 * Moves the coin up to 1.6 blocks per tick toward the center, landing exactly on it when
	 * closer than that. Enemies crossed on the way take full primary hit effects, but the coin
	 * keeps moving afterward.
	 */
	private boolean tickRecallingCoin(ServerLevel level, Player owner, CompoundTag coinTag, long now) {
		Vec3 pos = readCoinPosition(coinTag);
		Vec3 orbitCenter = getOrbitCenter(owner);
		Vec3 toCenter = orbitCenter.subtract(pos);
		double distanceToCenter = toCenter.length();
		// Within 0.55 blocks, the coin switches to orbiting and takes its first orbit step in this
		// same tick, so it does not pause at the center.
		if (distanceToCenter <= COIN_RECALL_REACHED_DISTANCE) {
			if (!coinTag.contains(COIN_ORBIT_ANGLE_TAG)) {
				coinTag.putDouble(COIN_ORBIT_ANGLE_TAG, Math.atan2(pos.z - orbitCenter.z, pos.x - orbitCenter.x));
			}
			setCoinMode(coinTag, COIN_MODE_ORBITING);
			coinTag.putDouble("vx", 0.0);
			coinTag.putDouble("vy", 0.0);
			coinTag.putDouble("vz", 0.0);
			return tickOrbitingCoin(owner, coinTag);
		}

		Vec3 step = toCenter.normalize().scale(Math.min(1.6, distanceToCenter));
		Vec3 newPos = pos.add(step);
		LivingEntity hitTarget = findCollisionTarget(level, owner, pos, newPos);
		if (hitTarget != null) {
			applyCoinPrimaryHitEffects(owner, hitTarget, now);
		}

		coinTag.putDouble("x", newPos.x);
		coinTag.putDouble("y", newPos.y);
		coinTag.putDouble("z", newPos.z);
		coinTag.putDouble("vx", step.x);
		coinTag.putDouble("vy", step.y);
		coinTag.putDouble("vz", step.z);
		setCoinMode(coinTag, COIN_MODE_RECALLING);
		return true;
	}

	/**
	 * Each tick advances the angle by 0.26 radians, so one lap takes about 24 ticks (2π / 0.26 ≈
	 * 24.2). The coin circles at radius 1.6 around the orbit center and bobs ±0.12 vertically at
	 * twice the lap frequency.
	 */
	private boolean tickOrbitingCoin(Player owner, CompoundTag coinTag) {
		double angle = coinTag.getDouble(COIN_ORBIT_ANGLE_TAG) + 0.26;
		Vec3 center = getOrbitCenter(owner);
		Vec3 newPos = new Vec3(
				center.x + Math.cos(angle) * 1.6,
				center.y + Math.sin(angle * 2.0) * 0.12,
				center.z + Math.sin(angle) * 1.6
		);
		coinTag.putDouble(COIN_ORBIT_ANGLE_TAG, angle);
		coinTag.putDouble("x", newPos.x);
		coinTag.putDouble("y", newPos.y);
		coinTag.putDouble("z", newPos.z);
		coinTag.putDouble("vx", 0.0);
		coinTag.putDouble("vy", 0.0);
		coinTag.putDouble("vz", 0.0);
		setCoinMode(coinTag, COIN_MODE_ORBITING);
		return true;
	}

	/**
	 * Auto-launched coins are single-use. Zero velocity, a non-air block, or hitting a target all
	 * return false, which removes the coin from the list. Unlike flying coins, there is no rebound
	 * and no block check on the target.
	 */
	private boolean tickAutoLaunchCoin(ServerLevel level, Player owner, CompoundTag coinTag, long now) {
		Vec3 pos = readCoinPosition(coinTag);
		Vec3 velocity = readCoinVelocity(coinTag);
		if (velocity.lengthSqr() < COIN_VECTOR_EPSILON) {
			return false;
		}

		Vec3 newPos = pos.add(velocity);
		if (collidesWithBlock(level, newPos)) {
			return false;
		}

		LivingEntity hitTarget = findCollisionTarget(level, owner, pos, newPos);
		if (hitTarget != null) {
			applyCoinPrimaryHitEffects(owner, hitTarget, now);
			level.sendParticles(KagurabachiCraftModParticleTypes.THUNDER.get(), newPos.x, newPos.y, newPos.z, 10, 0.2, 0.2, 0.2, 0.08);
			return false;
		}

		coinTag.putDouble("x", newPos.x);
		coinTag.putDouble("y", newPos.y);
		coinTag.putDouble("z", newPos.z);
		setCoinMode(coinTag, COIN_MODE_AUTO_LAUNCH);
		return true;
	}

	/**
	 * Fires at most one orbiting coin per 40 ticks. The first orbiting coin in list order is
	 * launched at 2.0 blocks per tick toward the nearest valid target within 3.5 blocks of the
	 * player's bounding box.
	 */
	private void handleOrbitAutoDefense(Player player, long now) {
		if (!(player.level() instanceof ServerLevel serverLevel)) {
			return;
		}
		CompoundTag nbt = player.getPersistentData();
		long cooldownUntil = nbt.getLong(SorceryNbtKeys.COIN_UTILITY_AUTO_LAUNCH_COOLDOWN_UNTIL_TICK);
		if (now < cooldownUntil) {
			return;
		}
		ListTag projectiles = nbt.getList(COIN_PROJECTILES_KEY, 10);
		if (projectiles.isEmpty()) {
			return;
		}

		int orbitingCoinIndex = -1;
		Vec3 orbitingCoinPos = Vec3.ZERO;
		for (int i = 0; i < projectiles.size(); i++) {
			CompoundTag coinTag = projectiles.getCompound(i);
			if (getCoinMode(coinTag) == COIN_MODE_ORBITING) {
				orbitingCoinIndex = i;
				orbitingCoinPos = readCoinPosition(coinTag);
				break;
			}
		}
		if (orbitingCoinIndex < 0) {
			return;
		}

		LivingEntity target = findNearestHostile(serverLevel, player, 3.5);
		if (target == null) {
			return;
		}

		// Aims at 45% of the target's height instead of its feet, so the swept collision box
		// overlaps the body.
		Vec3 targetPos = target.position().add(0.0, target.getBbHeight() * 0.45, 0.0);
		Vec3 direction = targetPos.subtract(orbitingCoinPos);
		// A coin already at the aim point is not launched, and no cooldown is spent.
		if (direction.lengthSqr() < COIN_VECTOR_EPSILON) {
			return;
		}

		CompoundTag coinTag = projectiles.getCompound(orbitingCoinIndex);
		Vec3 launchVelocity = direction.normalize().scale(2.0);
		coinTag.putDouble("vx", launchVelocity.x);
		coinTag.putDouble("vy", launchVelocity.y);
		coinTag.putDouble("vz", launchVelocity.z);
		setCoinMode(coinTag, COIN_MODE_AUTO_LAUNCH);

		nbt.putLong(SorceryNbtKeys.COIN_UTILITY_AUTO_LAUNCH_COOLDOWN_UNTIL_TICK, now + 40L);
		nbt.put(COIN_PROJECTILES_KEY, projectiles);
	}

	/**
	 * Valid targets are alive, not the owner, and not allied to the owner. The nearest is chosen
	 * by squared distance between foot positions; on a tie, the first candidate returned wins.
	 */
	private static LivingEntity findNearestHostile(ServerLevel level, Player owner, double range) {
		AABB searchBox = owner.getBoundingBox().inflate(range);
		List<LivingEntity> candidates = level.getEntitiesOfClass(LivingEntity.class, searchBox, target ->
				target.isAlive() && !target.is(owner) && !owner.isAlliedTo(target));
		LivingEntity closest = null;
		double closestDistanceSqr = Double.MAX_VALUE;
		Vec3 origin = owner.position();
		for (LivingEntity candidate : candidates) {
			double distanceSqr = candidate.position().distanceToSqr(origin);
			if (distanceSqr < closestDistanceSqr) {
				closestDistanceSqr = distanceSqr;
				closest = candidate;
			}
		}
		return closest;
	}

	/**
	 * Among valid targets touching the swept box, returns the one whose mid-body point is closest
	 * to the coin's starting position, which is the first body the coin would reach.
	 */
	private static LivingEntity findCollisionTarget(ServerLevel level, Player owner, Vec3 from, Vec3 to) {
		AABB collisionBox = new AABB(from, to).inflate(COIN_COLLISION_RADIUS);
		List<LivingEntity> candidates = level.getEntitiesOfClass(LivingEntity.class, collisionBox, target ->
				target.isAlive() && !target.is(owner) && !owner.isAlliedTo(target));
		if (candidates.isEmpty()) {
			return null;
		}
		LivingEntity nearest = null;
		double nearestDistanceSqr = Double.MAX_VALUE;
		for (LivingEntity candidate : candidates) {
			Vec3 hitPos = candidate.position().add(0.0, candidate.getBbHeight() * 0.5, 0.0);
			double distanceSqr = hitPos.distanceToSqr(from);
			if (distanceSqr < nearestDistanceSqr) {
				nearestDistanceSqr = distanceSqr;
				nearest = candidate;
			}
		}
		return nearest;
	}

	/**
	 * A hit is blocked only when the target has the blocking flag set, is allowed to block (for
	 * players), and faces the coin horizontally. A dot product of at least 0.1 means the coin lies
	 * within about 84° of the facing direction.
	 */
	private static boolean isCoinPrimaryBlockedHit(LivingEntity target, Vec3 coinPos, Vec3 velocity) {
		CompoundTag nbt = target.getPersistentData();
		if (!nbt.getBoolean("kbc_combat_is_blocking")) {
			return false;
		}
		if (target instanceof Player player && !PlayerActionFlags.isAllowed(player, PlayerAction.BLOCK)) {
			return false;
		}
		Vec3 facing = new Vec3(target.getLookAngle().x, 0.0, target.getLookAngle().z);
		// A target looking straight up or down has no horizontal facing and blocks from every
		// side.
		if (facing.lengthSqr() <= COIN_VECTOR_EPSILON) {
			return true;
		}
		Vec3 toCoin = coinPos.subtract(target.position());
		Vec3 toCoinHorizontal = new Vec3(toCoin.x, 0.0, toCoin.z);
		// When the coin is directly above or below the target, the reversed horizontal velocity
		// stands in for the coin's direction, since that is the side it comes from. A purely
		// vertical coin counts as blocked.
		if (toCoinHorizontal.lengthSqr() <= COIN_VECTOR_EPSILON) {
			Vec3 horizontalVelocity = new Vec3(velocity.x, 0.0, velocity.z);
			if (horizontalVelocity.lengthSqr() <= COIN_VECTOR_EPSILON) {
				return true;
			}
			toCoinHorizontal = horizontalVelocity.scale(-1.0);
		}
		return facing.normalize().dot(toCoinHorizontal.normalize()) >= 0.1;
	}

	/**
	 * Mirrors the velocity across the line from the coin to the target's mid-body, using v -
	 * 2(v·n)n. When that line or the result is near zero, the velocity is simply reversed, so the
	 * coin never ends up with zero velocity.
	 */
	private static Vec3 reflectVelocity(Vec3 velocity, Vec3 coinPos, LivingEntity target) {
		Vec3 normal = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0).subtract(coinPos);
		if (normal.lengthSqr() < COIN_VECTOR_EPSILON) {
			return velocity.scale(-1.0);
		}
		normal = normal.normalize();
		Vec3 reflected = velocity.subtract(normal.scale(2.0 * velocity.dot(normal)));
		if (reflected.lengthSqr() < COIN_VECTOR_EPSILON) {
			return velocity.scale(-1.0);
		}
		return reflected;
	}

	/**
	 * Any non-air block counts as a hit, including blocks without a collision shape such as plants
	 * or fluids.
	 */
	private static boolean collidesWithBlock(ServerLevel level, Vec3 pos) {
		return !level.getBlockState(BlockPos.containing(pos)).isAir();
	}

	private static Vec3 readCoinPosition(CompoundTag coinTag) {
		return new Vec3(coinTag.getDouble("x"), coinTag.getDouble("y"), coinTag.getDouble("z"));
	}

	private static Vec3 readCoinVelocity(CompoundTag coinTag) {
		return new Vec3(coinTag.getDouble("vx"), coinTag.getDouble("vy"), coinTag.getDouble("vz"));
	}

	/**
	 * Tag type 3 is an int tag. Coins without an int mode fall back to the is_stopped boolean, so
	 * they read as stopped or flying only.
	 */
	private static int getCoinMode(CompoundTag coinTag) {
		if (coinTag.contains(COIN_MODE_TAG, 3)) {
			return coinTag.getInt(COIN_MODE_TAG);
		}
		return coinTag.getBoolean("is_stopped") ? COIN_MODE_STOPPED : COIN_MODE_FLYING;
	}

	/**
	 * Keeps the legacy is_stopped boolean in step with the mode so both readers agree.
	 */
	private static void setCoinMode(CompoundTag coinTag, int mode) {
		coinTag.putInt(COIN_MODE_TAG, mode);
		coinTag.putBoolean("is_stopped", mode == COIN_MODE_STOPPED);
	}

	/**
	 * The center sits 1.1 blocks above the player's feet, about chest height. Both recall and
	 * orbit move coins relative to it.
	 */
	private static Vec3 getOrbitCenter(Player player) {
		return new Vec3(player.getX(), player.getY() + 1.1, player.getZ());
	}

	/**
	 * Rebuilds the full set of interaction objects each tick and replaces whatever was published
	 * before. Orbiting and stopped coins publish as field traps, with orbiting ones stronger and
	 * higher priority; all other modes publish as light projectiles, with auto-launched coins
	 * given more power and priority.
	 */
	private void publishCoinInteractionObjects(Player player, long now) {
		CompoundTag nbt = player.getPersistentData();
		ListTag projectiles = nbt.getList(COIN_PROJECTILES_KEY, 10);
		if (projectiles.isEmpty()) {
			InteractionEngine.clearPublishedRuntimeObjects(player, INTERACTION_PUBLISHER_KEY);
			return;
		}
		List<CompoundTag> runtimeObjects = new ArrayList<>();
		for (int i = 0; i < projectiles.size(); i++) {
			CompoundTag coinTag = projectiles.getCompound(i);
			String intentId = getOrAssignCoinIntentId(coinTag);
			Vec3 position = readCoinPosition(coinTag);
			Vec3 velocity = readCoinVelocity(coinTag);
			int mode = getCoinMode(coinTag);

			InteractionProfileId profileId;
			InteractionIntentShape shape;
			Set<InteractionVerb> verbs;
			float power;
			float integrity;
			float redirectability;
			float splitBias;
			float clinchBias;
			float pinBias;
			float carryStrength;
			float guardPressure;
			float shearPower;
			int priorityBand;
			float sceneBias;
			InteractionSceneType sceneType;
			Vec3 direction;

			if (mode == COIN_MODE_ORBITING) {
				profileId = InteractionProfileId.FIELD_TRAP;
				shape = InteractionIntentShape.field(0.75D, 1.25D);
				verbs = Set.copyOf(EnumSet.of(
						InteractionVerb.FIELD,
						InteractionVerb.PROJECTILE,
						InteractionVerb.ANCHOR,
						InteractionVerb.ABSORB,
						InteractionVerb.DEFLECT,
						InteractionVerb.REDIRECTABLE
				));
				power = 1.0f;
				integrity = 1.05f;
				redirectability = 0.9f;
				splitBias = 0.15f;
				clinchBias = 0.0f;
				pinBias = 0.25f;
				carryStrength = 0.15f;
				guardPressure = 0.85f;
				shearPower = 0.55f;
				priorityBand = 2;
				sceneBias = 0.55f;
				sceneType = InteractionSceneType.PIN_IMPACT;
				// Orbiting coins store zero velocity, so they normally take the player's look
				// direction.
				direction = velocity.lengthSqr() > COIN_VECTOR_EPSILON ? velocity.normalize() : player.getLookAngle();
			} else if (mode == COIN_MODE_STOPPED) {
				profileId = InteractionProfileId.FIELD_TRAP;
				shape = InteractionIntentShape.field(0.55D, 1.0D);
				verbs = Set.copyOf(EnumSet.of(
						InteractionVerb.FIELD,
						InteractionVerb.PROJECTILE,
						InteractionVerb.ANCHOR,
						InteractionVerb.REDIRECTABLE
				));
				power = 0.85f;
				integrity = 0.95f;
				redirectability = 0.6f;
				splitBias = 0.0f;
				clinchBias = 0.0f;
				pinBias = 0.15f;
				carryStrength = 0.1f;
				guardPressure = 0.45f;
				shearPower = 0.45f;
				priorityBand = 1;
				sceneBias = 0.3f;
				sceneType = InteractionSceneType.PIN_IMPACT;
				direction = player.getLookAngle();
			} else {
				profileId = InteractionProfileId.PROJECTILE_LIGHT;
				shape = InteractionIntentShape.projectile(0.45D, 2.2D);
				verbs = Set.copyOf(EnumSet.of(
						InteractionVerb.PROJECTILE,
						InteractionVerb.PIERCE,
						InteractionVerb.REDIRECTABLE,
						InteractionVerb.SPLITTABLE
				));
				power = mode == COIN_MODE_AUTO_LAUNCH ? 1.15f : 1.0f;
				integrity = mode == COIN_MODE_RECALLING ? 0.9f : 0.82f;
				redirectability = 0.8f;
				splitBias = 0.55f;
				clinchBias = 0.0f;
				pinBias = 0.0f;
				carryStrength = 0.15f;
				guardPressure = 0.3f;
				shearPower = 0.45f;
				priorityBand = mode == COIN_MODE_AUTO_LAUNCH ? 2 : 1;
				sceneBias = mode == COIN_MODE_AUTO_LAUNCH ? 0.65f : 0.4f;
				sceneType = InteractionSceneType.CLASH_FAN;
				direction = velocity.lengthSqr() > COIN_VECTOR_EPSILON ? velocity.normalize() : player.getLookAngle();
			}

			// A last fallback to +Z keeps the published direction from being a zero vector.
			if (direction.lengthSqr() <= COIN_VECTOR_EPSILON) {
				direction = new Vec3(0.0, 0.0, 1.0);
			}

			// Each object is tagged with the coin's intent id, which lets the interaction system
			// find the coin again through removeCoinProjectileByIntentId or
			// redirectCoinProjectileByIntentId. Its tick window runs from one tick before now to
			// three ticks after.
			runtimeObjects.add(InteractionEngine.buildRuntimeObjectIntent(
					INTERACTION_PUBLISHER_KEY,
					intentId,
					"coin_primary",
					profileId,
					CombatStyleDetector.detectStyle(player),
					shape,
					power,
					integrity,
					redirectability,
					splitBias,
					clinchBias,
					pinBias,
					carryStrength,
					guardPressure,
					shearPower,
					priorityBand,
					sceneBias,
					sceneType,
					verbs,
					position,
					direction,
					now - 1L,
					now + 3L
			));
		}
		// Writes the list back because getOrAssignCoinIntentId may have added ids to coins that
		// lacked one.
		nbt.put(COIN_PROJECTILES_KEY, projectiles);
		InteractionEngine.replacePublishedRuntimeObjects(player, INTERACTION_PUBLISHER_KEY, runtimeObjects);
	}

	/**
	 * Gives a coin a random UUID string when its intent id is missing or blank. The id then stays
	 * stable across ticks.
	 */
	private static String getOrAssignCoinIntentId(CompoundTag coinTag) {
		String intentId = coinTag.getString(COIN_INTENT_ID_TAG);
		if (intentId == null || intentId.isBlank()) {
			intentId = UUID.randomUUID().toString();
			coinTag.putString(COIN_INTENT_ID_TAG, intentId);
		}
		return intentId;
	}

	/**
	 * Removes only the first coin whose intent id matches; later duplicates are kept. An empty
	 * result deletes the key and withdraws all published coin objects. Non-player owners and blank
	 * ids do nothing.
	 */
	public static void removeCoinProjectileByIntentId(LivingEntity owner, String intentId) {
		if (!(owner instanceof Player player) || intentId == null || intentId.isBlank()) {
			return;
		}
		CompoundTag nbt = player.getPersistentData();
		ListTag projectiles = nbt.getList(COIN_PROJECTILES_KEY, 10);
		ListTag updated = new ListTag();
		boolean removed = false;
		for (int i = 0; i < projectiles.size(); i++) {
			CompoundTag coinTag = projectiles.getCompound(i);
			String coinIntentId = getOrAssignCoinIntentId(coinTag);
			if (!removed && intentId.equals(coinIntentId)) {
				removed = true;
				continue;
			}
			updated.add(coinTag.copy());
		}
		if (updated.isEmpty()) {
			nbt.remove(COIN_PROJECTILES_KEY);
			InteractionEngine.clearPublishedRuntimeObjects(player, INTERACTION_PUBLISHER_KEY);
		} else {
			nbt.put(COIN_PROJECTILES_KEY, updated);
		}
	}

	/**
	 * Sends the first matching coin sideways, perpendicular to the base direction in the
	 * horizontal plane. sign picks the side and strength scales the sideways part, with a 0.45 ×
	 * speed forward component. The coin becomes flying again.
	 */
	public static void redirectCoinProjectileByIntentId(LivingEntity owner, String intentId, InteractionSceneSpec sceneSpec, int sign, double strength) {
		if (!(owner instanceof Player player) || intentId == null || intentId.isBlank()) {
			return;
		}
		CompoundTag nbt = player.getPersistentData();
		ListTag projectiles = nbt.getList(COIN_PROJECTILES_KEY, 10);
		for (int i = 0; i < projectiles.size(); i++) {
			CompoundTag coinTag = projectiles.getCompound(i);
			if (!intentId.equals(getOrAssignCoinIntentId(coinTag))) {
				continue;
			}
			Vec3 current = readCoinVelocity(coinTag);
			// The base direction prefers the scene direction, then the coin's velocity, then the
			// player's look, and finally +Z, so it is never zero.
			Vec3 baseDirection = sceneSpec != null ? sceneSpec.direction() : current;
			if (baseDirection.lengthSqr() <= COIN_VECTOR_EPSILON) {
				baseDirection = player.getLookAngle();
			}
			if (baseDirection.lengthSqr() <= COIN_VECTOR_EPSILON) {
				baseDirection = new Vec3(0.0, 0.0, 1.0);
			} else {
				baseDirection = baseDirection.normalize();
			}
			Vec3 horizontal = new Vec3(baseDirection.x, 0.0, baseDirection.z);
			if (horizontal.lengthSqr() <= COIN_VECTOR_EPSILON) {
				horizontal = new Vec3(0.0, 0.0, 1.0);
			} else {
				horizontal = horizontal.normalize();
			}
			// Example: base direction (0, 0, 1), sign 1, current speed 0.5 raised to 0.7, strength
			// 1. side is (-1, 0, 0) and the result is (-0.7, 0, 0.315).
			Vec3 side = new Vec3(-horizontal.z, 0.0, horizontal.x).normalize().scale(sign);
			double speed = Math.max(0.7D, current.length());
			Vec3 redirected = side.scale(speed * strength).add(horizontal.scale(speed * 0.45D));
			coinTag.putDouble("vx", redirected.x);
			// Vertical speed is kept but floored at 0.04, so a redirected coin gets at least a
			// slight lift.
			coinTag.putDouble("vy", Math.max(current.y, 0.04D));
			coinTag.putDouble("vz", redirected.z);
			setCoinMode(coinTag, COIN_MODE_FLYING);
			break;
		}
		nbt.put(COIN_PROJECTILES_KEY, projectiles);
	}

	/**
	 * Returns 0 when the key is absent, not a long, non-positive, or more than 1,728,000 ticks
	 * past now. The last two cases also delete the key, so a bad value is repaired the first time
	 * it is read.
	 */
	private static long readSanitizedCustomCooldownEnd(CompoundTag nbt, String key, long now) {
		if (!nbt.contains(key, Tag.TAG_LONG)) {
			return 0L;
		}
		long cooldownEnd = nbt.getLong(key);
		if (cooldownEnd <= 0L) {
			nbt.remove(key);
			return 0L;
		}
		if (cooldownEnd > now + MAX_REASONABLE_CUSTOM_COOLDOWN_AHEAD_TICKS) {
			nbt.remove(key);
			return 0L;
		}
		return cooldownEnd;
	}
	
	/**
	 * Only live coins are drawn. Stopped and orbiting coins get one small dust particle and an end
	 * rod every 4th tick, while moving coins get two larger dust particles and an end rod every
	 * 3rd tick.
	 */
	private void renderCoinParticles(Player player, long now) {
		if (player.level() instanceof ServerLevel serverLevel) {
			CompoundTag nbt = player.getPersistentData();
			ListTag projectiles = nbt.getList(COIN_PROJECTILES_KEY, 10);
			for (int i = 0; i < projectiles.size(); i++) {
				CompoundTag coinTag = projectiles.getCompound(i);
				long spawnTick = coinTag.getLong("spawn_tick");
				int lifetime = coinTag.getInt("lifetime");
				if (now - spawnTick < lifetime) {
					Vec3 pos = readCoinPosition(coinTag);
					
					int mode = getCoinMode(coinTag);
					if (mode == COIN_MODE_STOPPED || mode == COIN_MODE_ORBITING) {
						serverLevel.sendParticles(new DustParticleOptions(new Vector3f(1.0f, 0.88f, 0.15f), 0.7f), pos.x, pos.y, pos.z, 1, 0.03, 0.03, 0.03, 0.0);
						if (now % 4 == 0) {
							serverLevel.sendParticles(ParticleTypes.END_ROD, pos.x, pos.y, pos.z, 1, 0.02, 0.02, 0.02, 0.0);
						}
					} else {
						serverLevel.sendParticles(new DustParticleOptions(new Vector3f(1.0f, 0.9f, 0.2f), 1.0f), pos.x, pos.y, pos.z, 2, 0.05, 0.05, 0.05, 0.0);
						if (now % 3 == 0) {
							serverLevel.sendParticles(ParticleTypes.END_ROD, pos.x, pos.y, pos.z, 1, 0.02, 0.02, 0.02, 0.0);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Removes each buff end key once the game time reaches it. Keys that were never set are
	 * skipped.
	 */
	private void cleanupExpiredBuffs(Player player, long now) {
		CompoundTag nbt = player.getPersistentData();
		if (nbt.contains(UTILITY_BUFF_END_KEY)) {
			if (now >= nbt.getLong(UTILITY_BUFF_END_KEY)) {
				nbt.remove(UTILITY_BUFF_END_KEY);
			}
		}
		if (nbt.contains(SPECIAL_BUFF_END_KEY)) {
			if (now >= nbt.getLong(SPECIAL_BUFF_END_KEY)) {
				nbt.remove(SPECIAL_BUFF_END_KEY);
			}
		}
	}

	/**
	 * Clearing the source before adding means repeated refreshes replace the boost instead of
	 * stacking copies.
	 */
	private void refreshTimedPowerModifier(Player player, String sourceId, float percentDelta, int durationTicks, long now) {
		PowerModifierEngine.clearSource(player, sourceId);
		PowerModifierEngine.addTimedModifier(player, sourceId, percentDelta, durationTicks, now);
	}

	@Override
	protected SorceryHudInfo createHudInfo() {
		// Items used as display icons for the HUD; one position is left null.
		return new SorceryHudInfo(new ItemStack(Items.GOLD_NUGGET), new ItemStack(Items.GOLD_INGOT), new ItemStack(Items.REDSTONE),
				new ItemStack(Items.FEATHER), null, new ItemStack(Items.HEART_OF_THE_SEA));
	}

	@Override
	protected SorceryGuiInfo createGuiInfo() {
		return CoinSorceryGui.createGuiInfo(this);
	}
}
