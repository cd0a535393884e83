/*
 * Defines the Jikai sorcery: registers its six abilities and hands awakening state, per-tick work,
 * death cleanup and damage hooks to JikaiRuntime. Tap-or-charge slots pass every activation phase
 * to their procedure, while click slots act only on PRESS. The SPECIAL slot has its own readiness
 * rule while awakened, joining its cooldown with an MRI cooldown or skipping both during an active
 * MRI scan. Each server tick first ticks every player that JikaiRuntime accepts, then ticks sand
 * stacks on any living entity that carries them.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Jikai;

import java.util.Optional;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.AwakeningDisplay;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryNbtKeys;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Jikai sorcery implementation.
 *
 */
public final class JikaiSorcery extends AbstractSorcery {
	/**
	 * Also the namespace for this sorcery's cooldown NBT keys, via SorceryNbtKeys.cooldown(ID,
	 * slot).
	 */
	public static final String ID = "Jikai";

	public JikaiSorcery() {
		super(ID);
	}

	@Override
	protected void defineAbilities() {
		// The third and fourth numbers match the GUI's SE cost and cooldown at 20 ticks per
		// second, e.g. 84 ticks is 4.2s for SECONDARY. The two tap-or-charge slots register a
		// cooldown of 0 here.
		registerAbility(new Ability(AbilitySlot.PRIMARY, ActivationType.TAP_OR_CHARGE, 190, 0,
				(player, phase, option) -> ExecuteJikaiPrimaryProcedure.execute(player, phase, this)));
		registerAbility(new Ability(AbilitySlot.SECONDARY, ActivationType.CLICK, 440, 84,
				(player, phase, option) -> {
					// Click abilities may receive other phases too; only PRESS runs the procedure,
					// so a single click fires once.
					if (phase == Ability.ActivationPhase.PRESS) {
						ExecuteJikaiSecondaryProcedure.execute(player);
					}
				}));
		registerAbility(new Ability(AbilitySlot.UTILITY, ActivationType.CLICK, 250, 72,
				(player, phase, option) -> {
					if (phase == Ability.ActivationPhase.PRESS) {
						ExecuteJikaiUtilityProcedure.execute(player);
					}
				}));
		registerAbility(new Ability(AbilitySlot.SUPPORTIVE_1, ActivationType.TAP_OR_CHARGE, 420, 0,
				(player, phase, option) -> ExecuteJikaiSupportive1Procedure.execute(player, phase, this)));
		registerAbility(new Ability(AbilitySlot.SUPPORTIVE_2, ActivationType.CLICK, 240, 70,
				(player, phase, option) -> {
					if (phase == Ability.ActivationPhase.PRESS) {
						ExecuteJikaiSupportive2Procedure.execute(player);
					}
				}));
		registerAbility(new Ability(AbilitySlot.SPECIAL, ActivationType.CLICK, 0, 8,
				(player, phase, option) -> {
					if (phase == Ability.ActivationPhase.PRESS) {
						ExecuteJikaiSpecialProcedure.execute(player);
					}
				}));
	}

	@Override
	protected SorceryHudInfo createHudInfo() {
		return new SorceryHudInfo(new ItemStack(Items.IRON_NUGGET), new ItemStack(Items.COMPASS),
				new ItemStack(Items.LIGHTNING_ROD), new ItemStack(Items.IRON_BLOCK), new ItemStack(Items.CHAIN),
				new ItemStack(KagurabachiCraftModItems.JIKAI_MASK.get()));
	}

	private static final AwakeningDisplay AWAKENING = AwakeningDisplay.awakening(
			"ui.kagurabachi_craft.jikai.awakening_name", "ui.kagurabachi_craft.jikai.awakening_active",
			"ui.kagurabachi_craft.jikai.awakening_ready",
			0xFF6A7078, 0xFFB7E3C0, 0xFFD8DDE4, 0x76D48A,
			0xFFD6DCE3, 0xFFE6FFE9, 0xFFD8DDE4);

	@Override
	public boolean toggleAwakening(ServerPlayer player) {
		return JikaiRuntime.toggleAwakening(player);
	}

	@Override
	public float getAwakeningProgress(net.minecraft.world.entity.LivingEntity player) {
		return JikaiRuntime.getAwakeningProgress(player);
	}

	@Override
	public boolean isAwakeningActive(net.minecraft.world.entity.LivingEntity player) {
		return JikaiRuntime.isAwakeningActive(player);
	}

	@Override
	public AwakeningDisplay awakeningDisplay() {
		return AWAKENING;
	}

	/**
	 * Awakening is switched off before the progress is stored, so setting progress always leaves
	 * awakening inactive whatever value is passed.
	 */
	@Override
	public void setAwakeningProgress(ServerPlayer player, float value) {
		JikaiRuntime.setAwakeningActive(player, false);
		JikaiRuntime.setAwakeningProgress(player, value);
	}

	@Override
	protected SorceryGuiInfo createGuiInfo() {
		return JikaiSorceryGui.createGuiInfo(this);
	}

	@Override
	public boolean isAbilityUsable(Player player, AbilitySlot slot) {
		// While webbed, SPECIAL is blocked before any cost or cooldown check. Without the
		// registered ability or enough SE it also fails.
		if (slot == AbilitySlot.SPECIAL) {
			if (player.getPersistentData().getBoolean(SorceryNbtKeys.MAGATSUMI_WEBBED)) {
				return false;
			}

			Optional<Ability> optionalAbility = getAbility(slot);
			if (optionalAbility.isEmpty()) {
				return false;
			}

			Ability ability = optionalAbility.get();
			if (!canAfford(player, ability, true)) {
				return false;
			}

			// Outside awakening, SPECIAL falls through to the base cooldown rules below.
			if (JikaiRuntime.isAwakeningActive(player)) {
				// An active MRI scan makes SPECIAL usable without checking either cooldown.
				if (JikaiRuntime.isMriScanActive(player)) {
					return true;
				}

				long now = player.level().getGameTime();
				long specialUntil = player.getPersistentData().getLong(getCooldownKey(slot));
				long mriUntil = player.getPersistentData().getLong(JikaiNbtKeys.MRI_COOLDOWN_UNTIL_TICK);
				// The later of the two ready ticks wins, e.g. special ready at 1000, MRI ready at
				// 1200, now 1100 gives false.
				return now >= Math.max(specialUntil, mriUntil);
			}
		}

		return super.isAbilityUsable(player, slot);
	}

	@Override
	protected long getTapOrChargeReadyTime(Player player, AbilitySlot slot) {
		// Mirrors the SPECIAL readiness in isAbilityUsable: during a scan the ready time is the
		// current tick, otherwise it is the later of the two cooldowns.
		if (slot == AbilitySlot.SPECIAL && JikaiRuntime.isAwakeningActive(player)) {
			if (JikaiRuntime.isMriScanActive(player)) {
				return player.level().getGameTime();
			}

			long specialUntil = player.getPersistentData().getLong(getCooldownKey(slot));
			long mriUntil = player.getPersistentData().getLong(JikaiNbtKeys.MRI_COOLDOWN_UNTIL_TICK);
			return Math.max(specialUntil, mriUntil);
		}
		return super.getTapOrChargeReadyTime(player, slot);
	}

	@Override
	public int getMaxChargeTime(Player player, AbilitySlot slot) {
		if (slot == AbilitySlot.PRIMARY) {
			// Awakened PRIMARY charges fully in 4 ticks instead of 20.
			return JikaiRuntime.isAwakeningActive(player) ? 4 : 20;
		}
		if (slot == AbilitySlot.SUPPORTIVE_1) {
			return 8;
		}
		return super.getMaxChargeTime(player, slot);
	}

	@Override
	public void onAbilityInterrupted(Player player, AbilitySlot slot) {
		// Only PRIMARY keeps hold state to clear, and only for server-side players.
		if (slot == AbilitySlot.PRIMARY && player instanceof ServerPlayer serverPlayer) {
			JikaiRuntime.clearPrimaryHoldState(serverPlayer);
		}
	}

	@Override
	public void onServerTick(ServerTickEvent.Post event) {
		if (event.getServer() == null) {
			return;
		}

		// Overworld game time serves as one shared clock for every player and entity ticked below.
		long tick = event.getServer().overworld().getGameTime();
		for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
			if (!JikaiRuntime.shouldTick(player)) {
				continue;
			}
			JikaiRuntime.tickOwner(player, tick);
		}

		// Jikai can seed sand stacks on targets that are not Jikai players.
		event.getServer().getAllLevels().forEach(level -> level.getAllEntities().forEach(entity -> {
			// Either a list-typed states tag or a count key is enough to tick an entity. Every
			// entity in every loaded level is checked on each tick.
			if (entity instanceof LivingEntity living && (living.getPersistentData().contains(JikaiNbtKeys.SAND_STACK_STATES, Tag.TAG_LIST)
					|| living.getPersistentData().contains(JikaiNbtKeys.SAND_STACK_COUNT))) {
				JikaiRuntime.tickSandStacks(living, tick);
			}
		}));
	}

	@Override
	public void onLivingDeath(Player player, LivingDeathEvent event) {
		if (player instanceof ServerPlayer serverPlayer) {
			// Clears all Jikai runtime state for the player when this hook fires.
			JikaiRuntime.cleanupAll(serverPlayer);
		}
	}

	@Override
	public void onLivingDamagePost(Player player, LivingDamageEvent.Post event) {
		if (!(player instanceof ServerPlayer serverPlayer)) {
			return;
		}
		// Zero or negative damage and non-living targets are ignored. The attack id comes from the
		// damage source, so the runtime can match the hit to a specific attack.
		if (event.getNewDamage() <= 0.0F || !(event.getEntity() instanceof LivingEntity target)) {
			return;
		}

		JikaiRuntime.onConfirmedHpDamageDealt(serverPlayer, target, event.getNewDamage(),
				AttackData.getAttackId(event.getSource()));
	}

	@Override
	public void onStabilityDamageDealt(Player player, LivingEntity target, float dealtStabilityDamage,
			String attackIdSnapshot) {
		// Passes confirmed stability damage and its attack-id snapshot to the runtime, server-side
		// players only.
		if (!(player instanceof ServerPlayer serverPlayer)) {
			return;
		}

		JikaiRuntime.onConfirmedStabilityDamageDealt(serverPlayer, target, dealtStabilityDamage, attackIdSnapshot);
	}
}
